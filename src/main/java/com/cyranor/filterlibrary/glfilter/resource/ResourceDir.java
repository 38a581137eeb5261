package com.cyranor.filterlibrary.glfilter.resource;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;

import java.io.File;

/** Where resources are unpacked: "resource" under the app's external (else internal) files folder. */
public class ResourceDir {
    private static final String NAME = "resource";

    public static String getDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator + NAME;
    }

    public static String getDir(Context context) {
        return getDirectory(context);
    }

    public static String getDirectoryPath(Context context) {
        return getDirectory(context);
    }

    /** The sub folder of the resource directory, e.g. "mode" for downloaded templates. */
    public static String getDir(Context context, String sub) {
        return getDirectory(context) + File.separator + sub;
    }

    public static String getResourceDirectory(Context context, String sub) {
        return getDir(context, sub);
    }

    public static void prepareDirectory(String path) {
        new File(path).mkdirs();
    }

    /**
     * An unpacked folder whose only entry is a folder (a zip made of one top folder) is
     * flattened, so the resource's files lie directly in path.
     */
    public static void prepareResourceDirectory(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null || children.length != 1 || !children[0].isDirectory()) {
            return;
        }
        File inner = children[0];
        File[] files = inner.listFiles();
        if (files != null) {
            for (File file : files) {
                file.renameTo(new File(dir, file.getName()));
            }
        }
        inner.delete();
    }

    public static void initResources(Context context) {
        prepareDirectory(getDirectory(context));
    }

    public static void saveResource(Context context, ResourceItem item, String sub) {
        ResourceManager.addResource(context, item, sub);
    }
}
