/*
 * Runs one download on its own thread with OkHttp. It resumes from a partial .tmp file in the
 * target folder by sending a byte-range request and appending what arrives. State changes and
 * throttled progress go to the caller's Handler as messages, with optional notifications, and
 * AD_BROADCAST downloads report by broadcast instead. On success the .tmp is renamed to
 * name.extension and the entity is saved through DownloadDao. On an exception the error goes to a
 * daily crash file and to Statistics, and the entity is paused, cancelled or failed depending on
 * the network and the error text, with THEME downloads retried through retryUrl.
 */
package com.jalmelio.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.downloader.control.DownloadNotification;
import com.jalmelio.downloader.database.DownloadDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.Method;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.ContentTypeParser;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs a single download task and reports its state to a Handler;
 */
public class DownloadTask {

    /**
     * Receives what 5001 messages on state changes and what 50010 for PHOTO downloads; a null
     * handler suppresses both.
     */
    private Handler handler;
    private Context context;
    private DownloadDao dbHelper;
    private DownloadNotification controller;
    /**
     * The read loop checks fileState after each chunk, so setting it to anything but downloading
     * stops the transfer.
     */
    public FileEntity entity;
    /**
     * 失败信息
     */
    private String errorMessage = "下载失败，出现未知错误";
    /**
     * The pattern holds only the date, so all crashes on one day append to the same log file.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Takes the file entity out of the task. The null checks always pass because the fields start
     * null, so each task gets its own DAO and notification controller.
     */
    public DownloadTask(Handler handler, com.jalmelio.downloader.entity.DownloadTask task, Context context) {
        this.entity = task.getFileEntity();
        this.handler = handler;
        this.context = context;
        if (dbHelper == null) dbHelper = new DownloadDao(context);
        if (controller == null) controller = new DownloadNotification(context);
    }

    public void start() {
        // Each call runs the download on a new thread; an exception escaping download is only
        // printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (this) {
                        download();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void download() {
        synchronized (this) {
            Logger.debug("开启线程准备下载：");
            // Announces the start before the client is built, so listeners see STATE_ONSTART even
            // when the request then fails.
            entity.fileState = FileState.STATE_ONSTART;
            notifyProgress();
            // A new client is built per attempt, with 30-second connect, read and write timeouts;
            // each THEME retry builds another.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            builder.followRedirects(true);
            final OkHttpClient client = builder.build();
            client.dispatcher().setMaxRequests(8);

            InputStream is = null;
            RandomAccessFile randomAccessFile = null;
            try {
                entity.fileState = FileState.STATE_DOWNLOADING;
                Logger.debug("文件路径:" + entity.targetFolder + entity.name + ".tmp");
                // The partial data lives in name.tmp, and its length on disk decides where the
                // download resumes.
                File file = getCacheFile(entity.targetFolder, entity.name + ".tmp");
                // The canonical-path check rejects a name that would leave targetFolder, such as
                // one containing ../; the IOException goes to the failure handling in the catch
                // block.
                if (file != null && !isInFolder(entity.targetFolder, file)) {
                    throw new IOException("文件路径不在目标目录内:" + file.getPath());
                }
                // Creates an empty .tmp when none exists, so the first request asks for bytes=0-.
                long cachedSize = getCachedLength(file);
                Logger.debug("本地缓存文件大小:" + cachedSize);

                // The RANGE header starts at cachedSize; with 300 bytes cached it is bytes=300-.
                Request request = buildRequest(cachedSize, Method.GET);
                byte[] buffer = new byte[1024 * 4];
                Response response = client.newCall(request).execute();
                // For a non-2xx status, the response is closed and the catch block runs with the
                // status code in the message.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("服务器响应异常:" + response.code());
                }
                // A full response instead of a partial one starts the file over.
                if (response.code() != 206) {
                    cachedSize = 0;
                }

                ResponseBody body = response.body();
                Logger.debug("body" + body);
                Logger.debug("状态码：" + response.code());
                Logger.debug("文件类型：" + body.contentType());
                // OkHttp reports -1 here when the server sends no length.
                long downloadLength = body.contentLength();// 剩余文件的长度;
                is = body.byteStream();// 从服务器获取剩余的文件;
                // For AD_BROADCAST the extension comes from the response Content-Type when the
                // parser knows it, before the final file name is fixed.
                if (entity.downType == DownType.AD_BROADCAST && body.contentType() != null) {
                    //调用ContentTypeParser获取头信息类型后缀
                    String rightExt = ContentTypeParser.getExtension(body.contentType().toString());
                    if (!TextUtils.isEmpty(rightExt)) {
                        entity.extension = rightExt;
                        Logger.info("exet->" + entity.extension);
                    }
                }
                // The final name is also checked, because extension may have come from the
                // response header.
                File targetFile = new File(entity.targetFolder, entity.name + "." + entity.extension);
                if (!isInFolder(entity.targetFolder, targetFile)) {
                    throw new IOException("文件路径不在目标目录内:" + targetFile.getPath());
                }

                // The on-disk bytes plus the remaining bytes give the full size. Example: 300
                // cached plus a 700-byte response gives 1000. An unknown length stays negative
                // until the stream ends.
                entity.totalSize = downloadLength < 0 ? downloadLength : cachedSize + downloadLength;// 文件的实际总大小；
                Logger.debug("文件总大小------>" + entity.totalSize);
                // An empty response for a new download is saved and reported as a failure.
                if (entity.totalSize == 0) {
                    entity.fileState = FileState.STATE_FAIL;
                    dbHelper.saveOrUpdate(entity);
                    notifyProgress();
                    return;
                }
                randomAccessFile = new RandomAccessFile(file, "rw");
                Logger.debug("raf------>" + randomAccessFile);
                // New bytes are appended after the cached part; a full response starts over.
                randomAccessFile.setLength(cachedSize);
                randomAccessFile.seek(cachedSize);
                // count holds the last percentage reported; with 300 of 1000 bytes cached it
                // starts at 30.
                long count = cachedSize * 100 / (entity.totalSize);
                Logger.debug("count------>" + count);
                int value = 0;
                long old = System.currentTimeMillis();//下载连接时的毫秒数;
                Logger.debug("进来没------>" + entity.fileState);
                // The condition reads before it checks fileState, so a chunk read just after the
                // state changes is not written. A zero-byte read also ends the loop.
                while ((value = is.read(buffer)) != -1 && FileState.STATE_DOWNLOADING.equals(entity.fileState) && value != 0) {
                    // If the .tmp is deleted mid-download, the task fails with its own message.
                    if (!file.exists()) {
                        entity.fileState = FileState.STATE_FAIL;
                        errorMessage = "缓存文件不存在，下载失败";
                        break;
                    }

                    randomAccessFile.write(buffer, 0, value);
                    // downloadSize is the file length, cached bytes included, so it compares
                    // directly with totalSize.
                    entity.downloadSize = randomAccessFile.length();

                    long now = System.currentTimeMillis();//当前毫秒数；

                    // 进度百分比增加且距上次通知至少500ms时才通知
                    if (entity.downloadSize * 100 / entity.totalSize > count && now - old >= 500) {
                        old = now;//当前毫秒数；
                        count = entity.downloadSize * 100 / entity.totalSize;
                        if (entity.downType != DownType.AD_BROADCAST) {
                            notifyProgress();
                        } else {
                            entity.fileState = FileState.STATE_DOWNLOADING;
                            // AD_BROADCAST progress goes by broadcast to this app's own package,
                            // carrying the entity, instead of the Handler.
                            Intent in = new Intent();
                            // This percentage is divided by totalSize, the full size including
                            // cached bytes.
                            in.putExtra("filedownloadprogress", (randomAccessFile.length() * 100) / entity.totalSize);
                            in.setAction("com.jalmelio.http.download.task.state");
                            in.putExtra("itemdata", entity);
                            in.setPackage(context.getPackageName());
                            context.sendBroadcast(in);
                        }

                        // The notification is shown only when the entity asks for progress
                        // notifications, and only on the same throttled steps.
                        if (NotificationType.PROGRESS.equals(entity.notificationType))
                            controller.showNotification(entity);
                    }
                }

                // With an unknown length, a cleanly ended stream gives the full size.
                if (entity.totalSize < 0 && value == -1 && FileState.STATE_DOWNLOADING.equals(entity.fileState)) {
                    entity.totalSize = randomAccessFile.length();
                    entity.downloadSize = entity.totalSize;
                }
                Logger.debug("下载被中止：");
                // A PHOTO download is marked successful whenever the loop ends still downloading,
                // without the size comparison used below.
                if (entity.downType == DownType.PHOTO && entity.fileState == FileState.STATE_DOWNLOADING) {
                    renameFile(file, entity);
                    entity.fileState = FileState.STATE_SUCCESS;
                }

                if (entity.downType == DownType.PHOTO) {
                    // PHOTO downloads also get the 50010 message, with the live entity, before the
                    // ordinary progress message.
                    notifyFinished();
                }
                // Sends the current state whatever the loop's outcome: failed, stopped from
                // outside, or still downloading.
                notifyProgress();
                // Success needs the byte count to equal the expected total. A short stream leaves
                // the .tmp in place, so a later attempt resumes from its length.
                if (entity.totalSize == entity.downloadSize) { // 下载成功
                    Logger.debug("文件下载成功，mEntity.downloadSize->：" + entity.downloadSize);
                    Logger.debug("file->" + file);
                    // The rename happens before STATE_SUCCESS is published, so listeners see the
                    // final file name.
                    File file1 = renameFile(file, entity);
                    Logger.debug("file1->" + file1);
                    entity.fileState = FileState.STATE_SUCCESS;
                    if (NotificationType.PROGRESS.equals(entity.notificationType)) {
                        notifyProgress();
                        controller.showNotification(entity);
                    } else {
                        notifyProgress();
                    }
                    // AD_BROADCAST also gets a final broadcast; the file length equals totalSize
                    // here, so the percentage is 100.
                    if (entity.downType == DownType.AD_BROADCAST) {
                        Intent in = new Intent();
                        in.putExtra("filedownloadprogress", (randomAccessFile.length() * 100) / entity.totalSize);
                        in.setAction("com.jalmelio.http.download.task.state");
                        in.putExtra("itemdata", entity);
                        in.setPackage(context.getPackageName());
                        context.sendBroadcast(in);
                    }
                }
                // Persists the entity's state on every path that reaches this line, success or
                // not.
                dbHelper.saveOrUpdate(entity);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("异常:" + e.toString());
                // The exception text replaces the default failure message.
                errorMessage = e.toString();
                // Waits 800 ms before reporting and deciding the final state.
                SystemClock.sleep(1000 - 200);
                reportFailure("DownloadSDK_Down_Normal_Fail_DEV", e.toString());
                buildCrashLog(e);
                // Out-of-space errors are recognised only by ENOSPC in the exception text. The
                // state set here is overwritten by the branches below.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ENOSPC")) {
                    entity.fileState = FileState.STATE_FAIL;
                    Logger.debug("存储空间不够异常");
                    notifyProgress();
                }
                // With no network the task is paused and saved rather than failed.
                if (!NetworkUtil.isNetworkAvailable(context)) {//当前未连接网络；
                    Logger.debug("无网络异常");
                    entity.fileState = FileState.STATE_PAUSE;
                    dbHelper.saveOrUpdate(entity);
                    notifyProgress();
                } else {
                    // DeadObjectException in the text marks the task cancelled and skips both the
                    // THEME retries and the failure state.
                    if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("DeadObjectException")) {
                        Logger.debug("出现DeadObjectException异常");
                        entity.fileState = FileState.STATE_CANCEL;
                        notifyProgress();
                        return;
                    }

                    // THEME retries step through url suffixes. A url ending in neither &incr=2 nor
                    // &incr=3 switches to retryUrl. One ending &incr=2 switches to retryUrl with
                    // &incr=2 replaced by &incr=3. One ending &incr=3 reports a final failure.
                    // Each retry calls download recursively on this thread, before this attempt's
                    // finally closes its file and stream.
                    if (DownType.THEME.equals(entity.downType)) {
                        if (!entity.url.endsWith("&incr=2") && !entity.url.endsWith("&incr=3")) {
                            Log.e("DEV","mEntity.url1:"+entity.url);
                            entity.url = entity.retryUrl;
                            download();
                            return;
                        }
                        if (entity.url.endsWith("&incr=2")) {
                            Log.e("DEV","mEntity.url2:"+entity.url);
                            entity.url = entity.retryUrl.replaceAll("&incr=2", "&incr=3");
                            download();
                            return;
                        }
                        if (entity.url.endsWith("&incr=3")) {
                            Log.e("DEV","mEntity.url3:"+entity.url);
                            reportFailure("DownloadSDK_Down_Final_Fail_DEV", e.toString());
                            entity.fileState = FileState.STATE_FAIL;
                            notifyProgress();
                        }
                    }
                    Logger.debug("下载有异常么：" + e.toString());
                    entity.fileState = FileState.STATE_FAIL;
                    notifyProgress();
                }
            } finally {
                // Runs after every return inside the try, including the THEME retry paths.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        Logger.debug(e.toString());
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Logger.debug(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends a Statistics event. Its map gets a key specific to the download type holding the
     * exception text, where the switch lists that type, then the common fail_info and fail_url
     * keys in insertion order.
     */
    private void reportFailure(String event, String info) {
        if (entity == null) {
            return;
        }
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        switch (entity.downType) {
            case PLUGIN:
                maps.put("fail_info_plugin", info);
                break;
            case AD:
                maps.put("fail_info_ad", info);
                break;
            case THEME:
                maps.put("fail_info_theme", info);
                break;
            case AD_BROADCAST:
                maps.put("fail_info_ad_broadcast", info);
                break;
            case OTHER:
                maps.put("fail_info_other", info);
                break;
        }
        maps.put("fail_info", info);
        maps.put("fail_url", entity.url);
        Statistics.onEvent(event, maps);
    }

    /**
     * Collects a timestamped stack trace into the day's crash file. It returns writeCrashLog's
     * file name on the normal path, or null after the fallback write.
     */
    private String buildCrashLog(Exception ex) {
        StringBuffer sb = new StringBuffer();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sb.append("\r\n" + sdf.format(new Date()) + "\n");

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable b = ex.getCause();
            // Appends each cause's trace in turn after the top-level trace.
            while (b != null) {
                b.printStackTrace(printWriter);
                b = b.getCause();
            }
            printWriter.flush();
            printWriter.close();
            sb.append(writer.toString());
            return writeCrashLog(sb.toString());
        } catch (Exception e) {
            Log.e("DEV", "an error occured while writing file...", e);
            sb.append("an error occured while writing file...\r\n");
            writeCrashLog(sb.toString());
        }
        return null;
    }

    /**
     * Appends to crash-date.log under logDir, creating the directory first. An IOException is
     * printed and the name is still returned.
     */
    private String writeCrashLog(String outText) {
        String filename = null;
        try {
            filename = ("crash-" + dateFormat.format(new Date()) + ".log");
            File dir = new File(DownloadPaths.logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Append mode keeps the earlier crashes of the same day.
            FileOutputStream fos = new FileOutputStream(DownloadPaths.logDir + filename, true);
            try {
                fos.write(outText.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * 获取缓存文件；
     */
    private File getCacheFile(String parentPath, String fileName) {
        // Creates the folder first so that createNewFile on the .tmp has a parent directory.
        ensureDir(parentPath);
        File file = null;
        try {
            file = new File(parentPath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * 如果缓存目录不存在，则创建
     */
    private void ensureDir(String dirName) {
        try {
            File file = new File(dirName);
            // mkdir creates one level only, so a missing parent leaves the folder absent; any
            // error is ignored.
            if (!file.exists()) file.mkdir();
        } catch (Exception e) {
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator stops
     * a sibling like /a/bc from matching base /a/b. Example: folder /x/dl and file /x/dl/../f.apk
     * give /x/f.apk, which does not start with /x/dl/ and fails.
     */
    private boolean isInFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * A null file gives 0. A missing file is created empty, so the range starts at 0 and
     * RandomAccessFile later opens an existing file.
     */
    private long getCachedLength(File file) throws IOException {
        if (file == null) {
            return 0L;
        }
        if (file.exists() == false) {
            file.createNewFile();
            return 0L;
        } else {
            return file.length();
        }
    }

    /**
     * 构造请求;
     */
    private Request buildRequest(long range, Method method) {
        // Both methods send an open-ended RANGE from the cached length and ask for identity
        // encoding, so the server sends the file bytes uncompressed. Returns null for a null url
        // or an unhandled method.
        if (entity.url == null) {
            return null;
        }
        Request request = null;
        switch (method) {
            case POST:
                request = new Request.Builder()
                        .url(entity.url)
                        .header("RANGE", "bytes=" + range + "-")
                        .header("Accept-Encoding", "identity")
                        .post((RequestBody) null)
                        .build();
                break;
            case GET:
                request = new Request.Builder()
                        .url(entity.url)
                        .header("RANGE", "bytes=" + range + "-")
                        .header("Accept-Encoding", "identity")
                        .build();
                break;
            default:
                break;
        }

        return request;
    }

    /**
     * Moves the .tmp to name.extension in targetFolder and returns that destination path.
     */
    private File renameFile(File file, FileEntity entity) {
        Logger.debug("renameFile:" + file.getPath());
        File newFile = new File(entity.targetFolder, entity.name + "." + entity.extension);
        file.renameTo(newFile);
        return newFile;
    }

    /**
     * Sends what 5001 with a new FileEntity constructed from entity; nothing is sent when handler
     * is null.
     */
    private void notifyProgress() {
        Logger.debug("notifyService()");
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 5001;
            msg.obj = new FileEntity(entity);
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends what 50010 with the live entity object itself; only the PHOTO path calls it.
     */
    private void notifyFinished() {
        Logger.debug("notifyService()");
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 50010;
            msg.obj = entity;
            handler.sendMessage(msg);
        }
    }
}
