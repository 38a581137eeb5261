package com.cyranor.filterlibrary;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks resource zips (templates, filters, stickers) into a folder. */
public class ZipUtils {

    /** Unpacks the zip file at zipPath into outDir, creating folders as needed. */
    public static void unzip(String zipPath, String outDir) throws IOException {
        try (InputStream in = new java.io.FileInputStream(zipPath)) {
            unzip(in, outDir);
        }
    }

    /** Unpacks a zip shipped in the app's assets into outDir. */
    public static void unzipAsset(Context context, String assetName, String outDir) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            unzip(in, outDir);
        }
    }

    /** Entries whose path would leave outDir ("../") are refused. */
    public static void unzip(InputStream input, String outDir) throws IOException {
        File root = new File(outDir);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
