/*
 * Builds, on the calling thread, an in-memory MatrixCursor of albums from one MediaStore Files
 * query over images and videos of non-zero size, newest first. Rows are grouped by bucket id in
 * the order buckets first appear, and each bucket's first item becomes its cover. The finished
 * cursor is kept and posted to the callbacks on the main looper; release drops a pending post,
 * reports a reset and closes the cursor. selectedPosition is only stored for the caller.
 */
package com.cyranor.scan.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyranor.scan.model.AlbumItem;
import com.cyranor.scan.model.MimeType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the images and videos of the MediaStore and hands back one row per album (bucket), led by
 * an "all media" row. The callback arrives on the main looper after the caller's current task.
 */
public class AlbumCursorLoader {

    public interface AlbumLoaderCallbacks {
        void onAlbumLoaded(Cursor cursor);

        void onAlbumReset();
    }

    /**
     * Either media type with size above 0; the two placeholders take the image and video values of
     * MEDIA_ARGS in that order.
     */
    static final String MEDIA_SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
    static final String[] MEDIA_ARGS = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    private final Context context;
    private AlbumLoaderCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int selectedPosition;
    private Cursor albums;

    public AlbumCursorLoader(Context context, AlbumLoaderCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    public void loadAlbums() {
        // Column order must match the row arrays below: _id, bucket id, name, cover id, count, gif
        // count; CursorAdapter needs the _id column.
        final MatrixCursor result = new MatrixCursor(new String[]{"_id", AlbumItem.COLUMN_ID,
                AlbumItem.COLUMN_NAME, AlbumItem.COLUMN_COVER, AlbumItem.COLUMN_COUNT, AlbumItem.COLUMN_GIF_COUNT});
        // LinkedHashMap keeps buckets in first-seen order, which under the DATE_MODIFIED DESC sort
        // is newest-first.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        // cover stays -1 when no media matches.
        long total = 0, gifs = 0, cover = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, "bucket_id", "bucket_display_name",
                        MediaStore.Files.FileColumns.MIME_TYPE}, MEDIA_SELECTION, MEDIA_ARGS,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                boolean gif = MimeType.GIF.mimeTypeName.equals(cursor.getString(3));
                Object[] row = buckets.get(cursor.getString(1));
                if (row == null) {
                    // A new bucket's _id is 1-based in creation order, leaving 0 for the all-media
                    // row; its first item seen becomes the cover; counts start as 0L so the Long
                    // casts below hold.
                    row = new Object[]{buckets.size() + 1, cursor.getString(1), cursor.getString(2), id, 0L, 0L};
                    buckets.put(cursor.getString(1), row);
                }
                row[4] = (Long) row[4] + 1;
                row[5] = (Long) row[5] + (gif ? 1 : 0);
                // The all-media cover is the first item of the whole query.
                if (cover < 0) {
                    cover = id;
                }
                total++;
                gifs += gif ? 1 : 0;
            }
            cursor.close();
        }
        // Example: three images in bucket A and one GIF in bucket B give an all row with count 4
        // and gif 1, then A (3, 0) and B (1, 1). With no media the all row is still added, with
        // count 0 and cover -1.
        result.addRow(new Object[]{0, AlbumItem.ALBUM_ID_ALL, "", cover, total, gifs});
        for (Object[] row : buckets.values()) {
            result.addRow(row);
        }
        // Kept so release can close it.
        albums = result;
        // The callback is deferred to the main looper even when loadAlbums runs there, which lets
        // release cancel it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    callbacks.onAlbumLoaded(result);
                }
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void release() {
        // Drops a delivery still queued, so the callbacks never get a cursor after being reset.
        handler.removeCallbacksAndMessages(null);
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
        callbacks = null;
        if (albums != null) {
            albums.close();
        }
    }
}
