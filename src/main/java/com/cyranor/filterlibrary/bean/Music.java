package com.cyranor.filterlibrary.bean;

import android.database.Cursor;

/** One local audio file, read from a media-store row ("_id", "title", "_data", "duration"). */
public class Music {
    private long id;
    private String name;
    private String path;
    private long duration; // ms

    /** Reads the cursor's current row; a missing column leaves its field empty. */
    public static Music fromCursor(Cursor cursor) {
        Music music = new Music();
        int i = cursor.getColumnIndex("_id");
        if (i >= 0) music.id = cursor.getLong(i);
        i = cursor.getColumnIndex("title");
        if (i >= 0) music.name = cursor.getString(i);
        i = cursor.getColumnIndex("_data");
        if (i >= 0) music.path = cursor.getString(i);
        i = cursor.getColumnIndex("duration");
        if (i >= 0) music.duration = cursor.getLong(i);
        return music;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
