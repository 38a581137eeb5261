package com.cyranor.utilslibrary.utils;

import java.io.IOException;

/** Copies a resource package file to a working path. */
public class AssetCopier {

    public static void copy(String from, String to) throws IOException {
        FileUtils.copyFile(from, to);
    }
}
