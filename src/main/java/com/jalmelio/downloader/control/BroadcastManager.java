/*
 * Handles two kinds of system broadcasts. When a package is added or replaced, it looks up the
 * FileEntity recorded for that package and sends an in-app "installed" broadcast carrying it. It
 * then reports install tracking and statistics from the entity's reportJson, and deletes the
 * database row and the downloaded installer file. When connectivity changes, it stops the shared
 * DownloadClient if no network is available and starts it again otherwise.
 */
package com.jalmelio.downloader.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.database.DownloadDao;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.downloader.util.ReportClient;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:
 * 用于监听下载文件安装的广播,收到安装的广播后
 * 会上报安装的API统计,发送安装成功的广播,并删除下载记录和安装包;
 * 同时监听网络变化
 */

public class BroadcastManager extends BroadcastReceiver {

    private  DownloadClient client;
    /**
     * Static, so the first receiver built creates one DAO and every later instance reuses it;
     * DownloadClient.appContext must already be non-null at that point, since it is handed to the
     * database helper.
     */
    private static DownloadDao dao;
    /**
     * 构造方法
     */
    public BroadcastManager(){
        if(client == null){
            client = new DownloadClient();
        }
        if(dao == null) {
            dao = new DownloadDao(DownloadClient.appContext);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Added and replaced share one handler, so an update is treated like a fresh install; any
        // other action is ignored.
        switch (action) {
            /**
             * 收到安装成功广播的action
             */
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                Logger.i("接收到 安装的广播");
                handlePackageInstalled(intent);
                break;
            /**
             * 网络状态的监听
             */
            case ConnectivityManager.CONNECTIVITY_ACTION:
                Logger.i("接收并发送网络变化广播");
                handleNetworkChange();
                break;
            default:
                break;
        }
    }

    private void handleNetworkChange() {
        // The decision comes from the current availability check rather than from the broadcast's
        // extras: no network pauses all downloads through the client singleton, and any connection
        // resumes them.
        if(!NetworkUtil.isNetworkAvailable(DownloadClient.appContext)){
            Logger.i("广播接收到网络连接断开");
            DownloadClient.getInstance().stop();

        }else {
            Logger.i("广播接收到网络连接恢复");
            DownloadClient.getInstance().start();

        }
    }


    /**
     * 处理安装的广播的方法
     * @param intent
     */
    public void handlePackageInstalled(Intent intent){
        /**
         * 根据包名在数据库中查询对应的实体,
         * 查到后发送安装成功的广播
         */
        String packageName = intent.getDataString();
        // Package broadcasts carry data of the form "package:<name>", and "package:" is 8
        // characters long. For example, "package:com.example.app" becomes "com.example.app".
        packageName = packageName.substring(8);
        packageName = packageName.trim();
        Logger.i("收到安装广播:"+packageName);
        // Only packages this downloader recorded are handled; for any other package no row is
        // found and nothing more happens.
        FileEntity fileEntity = dao.queryByPackageName(packageName);
        Logger.i("entity:"+fileEntity);
        if(fileEntity != null) {
            Intent intent1 = new Intent();
            intent1.setAction("com.jalmelio.broadcast.app.installed");
            intent1.putExtra("installfromsdk", true);
            intent1.putExtra("itemdata", fileEntity);
            // Limiting the broadcast to the host app's own package keeps other apps from receiving
            // it.
            intent1.setPackage(DownloadClient.appContext.getPackageName());
            DownloadClient.appContext.sendBroadcast(intent1);
            /**
             * 上报安装 API统计
             */
            reportInstall(fileEntity, packageName);
            // Reporting runs first because it reads the entity's report settings; removing the row
            // afterwards means a later install of the same package finds no match.
            dao.deleteById(fileEntity.fileId);
            // 删除安装包
            File file = new File(fileEntity.targetFolder, fileEntity.name + "." + fileEntity.extension);
            Logger.d("file存在么->"+file.exists());
            // The path is rebuilt as targetFolder/name.extension, the same layout the notification
            // code uses to find a finished file.
            if (file.exists()){
                System.gc();
                file.delete();
            }
        }

    }

    /**
     * Reads the "install" object of reportJson and sends up to three reports in turn: a POST to
     * service.url with source and reportData, GETs to the url array (or an existing
     * installTracking), and a Statistics event from stat. Any exception, including a reportJson
     * without "install", is logged and ends the remaining reporting.
     */
    private void reportInstall(FileEntity entity, String packageName) {

        try {
            Logger.i("installReportJson()");
            LinkedHashMap<String, String> map;
            List<String> list;
            map = new LinkedHashMap<String, String>();
            list = new ArrayList<String>();
            LinkedHashMap<String, String> serviceMap = new LinkedHashMap<String, String>();
            JSONObject json = new JSONObject(entity.reportJson).optJSONObject("install");
            JSONObject json_service = json.optJSONObject("service");
            if (json_service != null) {
                JSONObject json_body = json_service.optJSONObject("body");
                if (json_body != null) {
                    String source = json_body.optString("source");
                    String reportData = json_body.optString("reportData");
                    serviceMap.put("source", source.toString());
                    serviceMap.put("reportData", reportData.toString());
                    Logger.v("download service_map->" + serviceMap);
                }
                String NotifyUrl;
                String url = json_service.optString("url");
                int ampIndex = url.indexOf('&');
                // Inserts the timestamp after the first "&". For example "a?x=1&y=2" becomes
                // "a?x=1&event_time=<millis>&y=2". All later parts are kept, and a URL without
                // "&" gets the timestamp appended as a query parameter.
                if (ampIndex < 0) {
                    NotifyUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + "event_time=" + System.currentTimeMillis();
                } else {
                    NotifyUrl = url.substring(0, ampIndex) + "&event_time=" + System.currentTimeMillis() + url.substring(ampIndex);
                }
                // The service report is always sent as POST; the method may switch to GET below,
                // only after this report has gone out.
                entity.reportMethod = "post";

                ReportClient.reportString(entity, NotifyUrl, serviceMap);
            }
            JSONArray json_url = json.optJSONArray("url");
            if (json_url != null) {
                for (int i = 0; i < json_url.length(); i++) {
                    String url = (String) json_url.get(i);
                    if (url != null) {
                        list.add(url);
                    }
                }
                // The URLs replace any installTracking already on the entity; without a url array
                // the existing value is kept and still reported.
                entity.installTracking = joinUrls(list);
                entity.reportMethod = "get";
            }
            if (entity.installTracking != null) {
                List<String> temp = null;
                if (entity.splitToList(entity.installTracking) != null) {
                    temp = entity.splitToList(entity.installTracking);
                }
                try {
                // Tracking fires only when the installed package equals the entity's packageName.
                // This inner catch keeps a failed tracking request from skipping the statistics
                // event.
                if (packageName != null && packageName.equals(entity.packageName)) {
                    if (temp == null) {
                        ReportClient.reportString(entity,entity.installTracking,null);
                    } else {
                        ReportClient.reportList(entity, temp, null);
                    }
                }
                } catch (Exception e) {
                    Logger.i("异常是->"+e.getMessage());
                    e.printStackTrace();
                }
            }
            // From here json refers to install.stat.
            json = json.optJSONObject("stat");
            if (json != null) {

                String event = json.optString("name");
                JSONArray data = json.optJSONArray("data");
                // Keys of every object in data are merged into one map; a repeated key keeps its
                // first position but takes the later value, e.g. [{"a":"1"},{"a":"2","b":"3"}]
                // gives {a=2, b=3}.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject datajson = data.optJSONObject(i);
                    Iterator<?> keys = datajson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String value = datajson.optString(key, "");
                        if (value != null) {
                            map.put(key, value);
                        }
                    }
                }
                if (event != null) {
                    Statistics.onEvent(event, map);
                }
            }

        } catch (Exception e) {
            Logger.i("异常是->"+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Joins with commas and no trailing separator: ["u1","u2"] gives "u1,u2"; a null or empty list
     * gives "".
     */
    private String joinUrls(List<String> list) {
        StringBuilder sb = new StringBuilder();
        boolean flag = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (flag) {
                    sb.append(",");
                } else {
                    flag = true;
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

}
