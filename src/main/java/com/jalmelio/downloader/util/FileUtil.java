/*
 * Deletes files, either one at a time or as a whole tree depth-first.
 */
package com.jalmelio.downloader.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件删除
 */
public class FileUtil {

    public static boolean delete(File file) {
        return file.delete();
    }

    /** 删除文件或整个目录, 有删不掉的即抛出 */
    public static void deleteRecursive(File file) throws IOException {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            // Children go first, because a directory can only be deleted once it is empty.
            for (File child : children) deleteRecursive(child);
        }
        // A path that is already gone is not an error; only a failed delete throws.
        if (file.exists() && !file.delete()) throw new IOException("cannot delete " + file);
    }
}
