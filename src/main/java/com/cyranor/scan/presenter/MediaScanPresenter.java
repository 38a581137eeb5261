/*
 * Builds a MediaStore Files query from the album type, the album's bucket and the GIF switch, runs
 * it synchronously on the calling thread, and hands the cursor to ScanCallback. If the resolver
 * returns null, it calls clearMedia instead. scanMedia stores the album type and then loads.
 * loadAlbum alone reuses the last stored type, which starts as ALL. After destroy drops the
 * activity, any load returns at once without calling back.
 */
package com.cyranor.scan.presenter;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyranor.scan.fragment.PageFragment;
import com.cyranor.scan.model.AlbumItem;
import com.cyranor.scan.model.MimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the MediaStore for one album and media type and hands the cursor to the grid.
 */
public class MediaScanPresenter {

    /**
     * loadMediaItems gets a non-null cursor with the columns _ID, MIME_TYPE, SIZE and DURATION in
     * that order, newest first; clearMedia is called when the query yields null.
     */
    public interface ScanCallback {
        void loadMediaItems(Cursor cursor);

        void clearMedia();
    }

    private Activity activity;
    private ScanCallback callback;
    private PageFragment.AlbumType albumType = PageFragment.AlbumType.ALL;
    /**
     * Cursor from the latest load, replaced on every query, including by null.
     */
    private Cursor cursor;

    public MediaScanPresenter(Activity activity, ScanCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void scanMedia(PageFragment.AlbumType albumType, AlbumItem albumItem, boolean enableGif) {
        this.albumType = albumType;
        loadAlbum(albumItem, enableGif);
    }

    public void loadAlbum(AlbumItem albumItem, boolean enableGif) {
        if (activity == null) {
            return;
        }
        // Rows with zero size are always excluded. Each later clause is ANDed on, and its value is
        // appended to args in the same order as its ? placeholder, so clauses and args must be
        // added together.
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.SIZE + ">0");
        List<String> args = new ArrayList<>();
        // ALL matches images and videos. Otherwise VIDEO selects videos and any other album type
        // selects images: for example SIZE>0 AND MEDIA_TYPE=? with the single arg MEDIA_TYPE_IMAGE
        // as a string.
        if (albumType == PageFragment.AlbumType.ALL) {
            selection.append(" AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        } else {
            selection.append(" AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(albumType == PageFragment.AlbumType.VIDEO
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        // A null album or the all-album item adds no bucket clause, so the query spans every
        // bucket.
        if (albumItem != null && !albumItem.isAllAlbum()) {
            selection.append(" AND bucket_id=?");
            args.add(albumItem.id);
        }
        // With GIFs disabled, only rows whose MIME type equals the GIF string are dropped; other
        // image types stay.
        if (!enableGif) {
            selection.append(" AND " + MediaStore.MediaColumns.MIME_TYPE + "!=?");
            args.add(MimeType.GIF.mimeTypeName);
        }
        // Queries the external volume's Files table, sorted by DATE_MODIFIED descending. DURATION
        // is requested for every row, images included.
        Cursor result = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION},
                selection.toString(), args.toArray(new String[0]),
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        cursor = result;
        if (result == null) {
            callback.clearMedia();
        } else {
            callback.loadMediaItems(result);
        }
    }

    /**
     * Only clears the activity so later loads stop early; the callback and the last cursor stay
     * referenced.
     */
    public void destroy() {
        activity = null;
    }
}
