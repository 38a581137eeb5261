/*
 * Downloads an image over HTTP into a folder on external storage and announces it to the media
 * scanner. saveImage creates an empty file under a random UUID name, fetches the URL, and writes
 * the bytes gathered by readStream. It shows a success or failure toast and returns true only
 * after a 200 response has been written.
 */
package com.jallalix.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class ImageSaver {

    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().toString() + "/zaldator/picture/save/";
	/**
     * 保存网络图片
     *
     * @param url      地址
     * @param imgType  图片后缀
     * @param mContext 上下文
     */
    public static boolean saveImage(String url, String imgType, Context mContext) {
        try {
            // An empty or null imgType falls back to "jpg"; for example, "png" gives SAVE_DIR plus
            // a UUID and ".png".
            File file = new File(SAVE_DIR + UUID.randomUUID().toString() + "." + (TextUtils.isEmpty(imgType) ? "jpg" : imgType));
            if (!file.exists()) {
                //不存在就创建目录
                File dir = file.getParentFile();
                // mkdirs must run before createNewFile, which throws when the parent folder is
                // missing.
                dir.mkdirs();
                file.createNewFile();
            }

            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect timeout is set here; reading the body uses the connection's
            // default.
            conn.setConnectTimeout(6000);
            if (conn.getResponseCode() == 200) {
                InputStream fis = conn.getInputStream();
                byte[] data = readStream(fis);
                // If readStream returned null, write throws NullPointerException and the outer
                // catch reports failure.
                FileOutputStream fops = new FileOutputStream(file);
                try {
                    fops.write(data);
                } finally {
                    fops.close();
                }
                Toast.makeText(mContext, "保存图片成功~", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.fromFile(file);
                // The scan broadcast lets gallery apps pick up the new file.
                mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } else {
                // Removes the empty file created above, so a non-200 response leaves no file.
                file.delete();
                Toast.makeText(mContext, "保存图片失败~", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(mContext, "保存图片失败~", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
    }
	/**
     * 读取输入流的全部字节
     *
     * @param inStream 输入流
     * @return 字节数据，失败时为 null
     */
    public static byte[] readStream(InputStream inStream) {
        try {
            // Copies 1 KB at a time until read returns -1; closing a ByteArrayOutputStream has no
            // effect, and toByteArray still works afterwards.
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                bao.write(buffer, 0, len);
            }
            bao.close();
            return bao.toByteArray();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
