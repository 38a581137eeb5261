package com.cyranor.filterlibrary.glfilter.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Cuts the frames of a merged sticker out of its sprite sheet. The index is
 * {"frames":[[x, y, width, height], ...]} in the sheet's pixels.
 */
public class MergeResourceReader {
    private final String indexPath;
    private final String imagePath;
    private Bitmap sheet;
    private int[][] frames;

    public MergeResourceReader(String indexPath, String imagePath) {
        this.indexPath = indexPath;
        this.imagePath = imagePath;
    }

    public void init() throws IOException {
        String text = GlUtils.readFileText(indexPath);
        if (text == null) {
            throw new IOException("cannot read " + indexPath);
        }
        try {
            JSONArray array = new JSONObject(text).getJSONArray("frames");
            frames = new int[array.length()][];
            for (int i = 0; i < array.length(); i++) {
                JSONArray rect = array.getJSONArray(i);
                frames[i] = new int[]{rect.getInt(0), rect.getInt(1), rect.getInt(2), rect.getInt(3)};
            }
        } catch (JSONException e) {
            throw new IOException("bad index " + indexPath, e);
        }
        sheet = BitmapFactory.decodeFile(imagePath);
        if (sheet == null) {
            throw new IOException("cannot decode " + imagePath);
        }
    }

    /** Frame i as a new bitmap; null for an index outside the sheet's frames. */
    public Bitmap getBitmap(int i) {
        if (frames == null || i < 0 || i >= frames.length) {
            return null;
        }
        int[] r = frames[i];
        return Bitmap.createBitmap(sheet, r[0], r[1], r[2], r[3]);
    }
}
