/*
 * Holds one row of the album cursor: bucket id, name, cover media id, and counts of all items and
 * of GIFs. fromCursor reads it by AlbumCursorLoader's column names, and the Parcelable methods
 * write and read the same fields in the same order. The all-media album is recognised by its id
 * alone. count and gifCount are mutable so removeGifItems can take GIFs out of the total.
 */
package com.cyranor.scan.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album (a MediaStore bucket) of the album cursor that AlbumCursorLoader builds; the row with
 * id ALBUM_ID_ALL stands for all media.
 */
public class AlbumItem implements Parcelable {

    /**
     * Compared as a string; AlbumCursorLoader writes it into the bucket id column of its all-media
     * row.
     */
    public static final String ALBUM_ID_ALL = "-1";
    public static final String COLUMN_ID = "bucket_id";
    public static final String COLUMN_NAME = "bucket_display_name";
    public static final String COLUMN_COVER = "cover_id";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_GIF_COUNT = "gif_count";

    public final String id;
    public final String displayName;
    public final long coverId;
    public long count;
    public long gifCount;

    public AlbumItem(String id, String displayName, long coverId, long count, long gifCount) {
        this.id = id;
        this.displayName = displayName;
        this.coverId = coverId;
        this.count = count;
        this.gifCount = gifCount;
    }

    public static AlbumItem fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
        return new AlbumItem(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COVER)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COUNT)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_GIF_COUNT)));
    }

    public String getDisplayName(Context context) {
        // The all-media album shows a fixed label; context is not used.
        return isAllAlbum() ? "所有照片" : displayName;
    }

    public boolean isAllAlbum() {
        return ALBUM_ID_ALL.equals(id);
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    /** Takes the album's GIFs out of its count. */
    public void removeGifItems() {
        // Example: count 10 and gifCount 3 become 7 and 0; a second call changes nothing.
        count -= gifCount;
        gifCount = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel: two strings, then cover, count and
        // gifCount.
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeLong(coverId);
        dest.writeLong(count);
        dest.writeLong(gifCount);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel source) {
            return new AlbumItem(source.readString(), source.readString(), source.readLong(), source.readLong(), source.readLong());
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
