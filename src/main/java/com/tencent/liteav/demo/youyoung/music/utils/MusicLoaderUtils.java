/*
 * Queries MediaStore for external audio flagged as music, sorted by title. Each row is mapped to a
 * MusicPOJO with id, title, artist, file path and duration. A RuntimeException during the read
 * ends it early and returns whatever was collected, possibly an empty list.
 */
package com.tencent.liteav.demo.youyoung.music.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music from MediaStore: tracks marked as music, by title.
 */
public class MusicLoaderUtils {
    private final ContentResolver resolver;

    private MusicLoaderUtils(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Each call builds a new instance; nothing is cached between calls.
     */
    public static MusicLoaderUtils instance(ContentResolver resolver) {
        return new MusicLoaderUtils(resolver);
    }

    public List<MusicPOJO> getMusicList() {
        List<MusicPOJO> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // A null cursor yields an empty list; the column indexes follow the order of the
            // columns array.
            while (c != null && c.moveToNext()) {
                MusicPOJO m = new MusicPOJO();
                m.id = String.valueOf(c.getLong(0));
                m.name = c.getString(1);
                m.artist = c.getString(2);
                m.file = c.getString(3);
                // MediaStore duration in ms is narrowed to int, matching MusicPOJO's field.
                m.duration = (int) c.getLong(4);
                list.add(m);
            }
        } catch (RuntimeException e) {
            // no readable media store: an empty list
        }
        return list;
    }
}
