/*
 * Stand-in for an unidentified obfuscated helper library (com.a.a.a, closed, no registry serves
 * it): a(context, path) saves a video to the gallery, copying it into DCIM/Camera and asking the
 * media scanner to index it.
 */
package com.a.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    public static String a(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File out = new File(dir, new File(path).getName());
        byte[] buf = new byte[8192];
        try (InputStream is = new FileInputStream(path); OutputStream os = new FileOutputStream(out)) {
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));
        return out.getPath();
    }
}
