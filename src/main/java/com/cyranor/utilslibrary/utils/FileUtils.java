package com.cyranor.utilslibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers: output and temp paths, copy, delete, read, and content Uri to file path. */
public class FileUtils {

    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The app's output folder (rendered videos); names of outputs are relative to it. */
    public static String getOutputDir(Context context) {
        return dir(context, "output").getAbsolutePath();
    }

    /** A new file path under the app's output folder, ending in {@code ext} (".mp4"). */
    public static String getOutputPath(Context context, String ext) {
        return new File(getOutputDir(context), System.currentTimeMillis() + ext).getAbsolutePath();
    }

    /** A new file path in the cache folder, ending in {@code ext}. */
    public static String getTempFilePath(Context context, String ext) {
        return createTempFilePath(context, ext, 0);
    }

    public static String createTempFilePath(Context context, String ext, int index) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + index + ext).getAbsolutePath();
    }

    public static String getFilePath(Context context, String ext) {
        return getOutputPath(context, ext);
    }

    /** The file path behind a content or file Uri, or null. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) deleteFile(child.getAbsolutePath());
            }
        }
        return file.delete();
    }

    public static void copyFile(String from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /** The file's text, or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            return readString(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Writes {@code content} to {@code path}, replacing the file. */
    public static void writeFile(String content, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String readString(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
