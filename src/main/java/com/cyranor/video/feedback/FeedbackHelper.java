/*
 * Collects the user's feedback text and contact together with device, OS, locale and app version
 * details, and posts them as a multipart form to a fixed feedback URL. submitFeedback builds the
 * fields and postMultipart writes each one as a form part, then returns the response body, or an
 * empty string on any failure. The request blocks the calling thread for up to the connect and
 * read timeouts, so it needs a background thread.
 */
package com.cyranor.video.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 意见反馈提交帮助类
 */
public class FeedbackHelper {

    public FeedbackHelper(){

    }

    public String getDeviceId(Context ctx) {
        if (ctx == null)
            return null;
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE (and for every normal app on Android 10+) the id is refused;
        // the feedback is then sent without it.
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Left-pads the device id with zeros to 32 characters: a 15-digit id gets 17 zeros in front, a
     * null id becomes 32 zeros, and an id of 32 or more characters is returned unchanged.
     */
    public String getPaddedDeviceId(Context ctx){
        if (ctx == null)
            return null;
        String imei = getDeviceId(ctx);
        int orgLen = (imei != null) ? imei.length() : 0;
        int paddingLen = (32 - orgLen);

        StringBuilder sb = new StringBuilder();

        for (int idx = 0; idx < paddingLen; ++idx) {
            sb.append('0');
        }

        if (imei != null) {
            sb.append(imei);
        }
        return sb.toString();

    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getVersionName(Context ctx) {
        String result = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String submitFeedback(Context context, String feedback, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("content", feedback);
        params.put("contact", phone);
        params.put("model", Build.MODEL);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("cmversion", getVersionName(context));
        params.put("uuid", getPaddedDeviceId(context));
        params.put("syslang", Locale.getDefault().getLanguage());
        params.put("child", "");
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("action", "set");
        String url = "https://feedback.example/json.php?do=Main&source=app";

        return postMultipart(url, params);
    }

    /**
     * 以multipart表单提交
     */
    private String postMultipart(String url, Map<String, String> params) {

        // The same boundary must appear in the Content-Type header and before every part; the
        // final line adds two trailing dashes to end the body.
        String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线

        HttpURLConnection connection = null;
        DataOutputStream os = null;
        InputStream is = null;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection)_url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false); // post不能使用缓存
            // Connecting may take up to 10 seconds and each read up to 20 seconds before an
            // exception ends in the empty-string return.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary="+ BOUNDARY);

            os = new DataOutputStream(connection.getOutputStream());

            Set<String> keys = params.keySet();
            Iterator<String> it = keys.iterator();

            try {
                while (it.hasNext()) {
                    String key = it.next();
                    // A null value is sent as an empty field rather than the text null.
                    String value = params.get(key) == null ? "" : params.get(key);
                    os.writeBytes("--" + BOUNDARY + "\r\n");
                    // writeBytes keeps only the low byte of each char, which is fine for these
                    // ASCII keys; values are written as UTF-8 bytes instead so non-ASCII feedback
                    // survives.
                    os.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                    os.writeBytes("\r\n");
                    os.write(value.toString().getBytes("UTF-8"));
                    os.writeBytes("\r\n");
                }
            } catch (Exception e) {
                throw e;
            }
            os.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            os.flush();

            is = connection.getInputStream();

            // 流转换为字符串
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reaching this point means getInputStream succeeded; an HTTP error status makes it
            // throw, which ends in the empty-string return. The body is read in 1024-byte chunks.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            os.close();
            is.close();
            // The body bytes are decoded with the platform default charset.
            return baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The finally block closes both streams and disconnects on success and failure alike,
            // ignoring close errors.
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }
}
