/*
 * Describes one MediaStore file by id, mime type, byte size and duration, read from a cursor row
 * or a Parcel. Its kind comes from the mime type's prefix, and its content Uri joins the matching
 * MediaStore collection with the id. Two items are equal when id and mime type match, so items
 * built from separate cursor reads of the same file compare equal.
 */
package com.cyranor.scan.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One image or video row of the MediaStore. duration is in milliseconds (0 for images).
 */
public class MediaItem implements Parcelable {

    public final long id;
    public final String mimeType;
    public final long size;
    public final long duration;

    public MediaItem(long id, String mimeType, long size, long duration) {
        this.id = id;
        // A null mime type becomes "", so the kind checks return false and equals and hashCode
        // never meet null.
        this.mimeType = mimeType == null ? "" : mimeType;
        this.size = size;
        this.duration = duration;
    }

    public static MediaItem valueOf(Cursor cursor) {
        // The duration column is optional; when the cursor lacks it, duration is 0.
        int durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
        return new MediaItem(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)),
                durationIndex >= 0 ? cursor.getLong(durationIndex) : 0);
    }

    public Uri getContentUri() {
        // Example: an image with id 42 gets the images collection uri with 42 appended; a type
        // that is neither image nor video falls back to the external files collection.
        Uri base = isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(base, id);
    }

    public Uri getUri() {
        return getContentUri();
    }

    public boolean isImage() {
        return mimeType.startsWith("image/");
    }

    public boolean isGif() {
        return MimeType.GIF.mimeTypeName.equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object obj) {
        // size and duration are not compared, and hashCode uses the same two fields, keeping the
        // two consistent.
        return obj instanceof MediaItem && ((MediaItem) obj).id == id && ((MediaItem) obj).mimeType.equals(mimeType);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode() * 31 + mimeType.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel: id, mime type, size, duration.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source.readLong(), source.readString(), source.readLong(), source.readLong());
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
