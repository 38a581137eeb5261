/*
 * Stand-in for an unidentified obfuscated helper library (com.a.a.a, closed, no registry serves
 * it): file helpers, a(path) deletes a file or folder, b(path) tells whether it exists.
 */
package com.a.a.a.a;

import java.io.File;

public class a {
    public static boolean a(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean b(String path) {
        return path != null && new File(path).exists();
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }
}
