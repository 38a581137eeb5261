package com.cyranor.filterlibrary.glfilter.resource;

import android.util.Log;

import com.cyranor.filterlibrary.ZipUtils;

import java.io.File;
import java.io.IOException;

/** Unpacks a downloaded resource zip into dir/name. */
public class ResourceExtractor {

    /** False when the zip cannot be read; the folder then holds what was unpacked so far. */
    public static boolean extract(String zipPath, String name, String dir) {
        String target = dir + File.separator + name;
        try {
            ZipUtils.unzip(zipPath, target);
            ResourceDir.prepareResourceDirectory(target);
            return true;
        } catch (IOException e) {
            Log.e("ResourceExtractor", "unzip failed: " + zipPath, e);
            return false;
        }
    }
}
