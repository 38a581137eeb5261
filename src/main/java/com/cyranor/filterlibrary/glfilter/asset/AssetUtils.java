package com.cyranor.filterlibrary.glfilter.asset;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.io.File;

/** Loads a template's shader source from its folder on disk, falling back to the app's assets. */
public class AssetUtils {

    public static String loadShader(Context context, String dir, String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            return GlUtils.readFileText(file.getAbsolutePath());
        }
        return GlUtils.readAssetText(context, dir + "/" + name);
    }
}
