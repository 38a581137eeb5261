/*
 * Collects quality-report events and sends them in batches through the IM network layer. A
 * QualityReportHelper instance times one operation, from construction until report(), or gathers
 * hashed device identifiers in reportDeviceID(). Either way the result becomes an EvtItem passed
 * to the shared ReportWorker from IMContext. The worker groups items into lists, which addItem or
 * a periodic timer move onto a blocking queue. Its run loop takes each list, wraps it in one
 * request and sends it while some user is online. Failures while building or sending are logged
 * and are not thrown to callers.
 */
package com.tencent.imsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMFunc;
import com.tencent.imsdk.core.IMUser;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.common;
import com.tencent.imsdk.protocol.im_quality_report;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class QualityReportHelper {
    /**
     * Producer–consumer worker. The items list and its replacement are guarded by the TAG string
     * lock, while buffers is a blocking queue that lets run() wait for a filled list without
     * holding that lock.
     */
    public static class ReportWorker extends Thread {
        private static final String TAG = "QualityReportHelper$ReportWorker";

        BlockingQueue<List<im_quality_report.EvtItem>> buffers;
        /**
         * The list currently being filled. Once it is handed to buffers it is replaced by a new
         * list, so nothing more is added to a queued list.
         */
        List<im_quality_report.EvtItem> items;

        public ReportWorker() {
            super("QualityReportWorker");
            buffers = new LinkedBlockingQueue<>();
            items = new LinkedList<>();
        }

        public void addItem (im_quality_report.EvtItem item) {
            if (item == null) return;
            synchronized (TAG) {
                items.add(item);

                // A list is handed off at 21 items, the first size above 20. A put on the
                // unbounded LinkedBlockingQueue does not wait for space.
                if (items.size() > 20) {
                    try {
                        buffers.put(items);
                        items = new ArrayList<>();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        @Override
        public void run() {

            // The timer is a daemon, so it does not keep the process alive. It flushes a partly
            // filled list one minute after run() starts and then every 30 minutes, skipping empty
            // lists, so small batches still go out.
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (TAG) {
                        if (items.isEmpty()) return;
                        try {
                            buffers.put(items);
                            items = new ArrayList<>();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            },
                    TimeUnit.MINUTES.toMillis(1), // delay
                    TimeUnit.MINUTES.toMillis(30)); // interval

            int sended = 0;

            // The loop never ends. Without an online user it polls once a minute and takes nothing
            // from the queue, so batches wait there in the meantime.
            while (true) {
                IMUser user = IMContext.getInstance().getAnyOnlineUser();
                if (user == null) {
                    try {
                        TimeUnit.MINUTES.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Counts batches taken. On the 21st pass it pauses two seconds and resets to zero,
                // so at most 20 sends go out between pauses.
                sended++;
                if (sended > 20) { //限流
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sended = 0;
                }

                try {
                    // Blocks until a batch arrives. The user was chosen before this wait, so after
                    // a long wait the batch is sent under the user found earlier.
                    List<im_quality_report.EvtItem> buffer = buffers.take();
                    im_quality_report.ReqBody req = new im_quality_report.ReqBody();
                    req.main_version.set(ByteStringMicro.copyFromUtf8("LiteIM 1.3.1"));
                    req.version.set(ByteStringMicro.copyFromUtf8("141"));
                    for (im_quality_report.EvtItem item : buffer) {
                        // Each event is serialized and added as its own bytes entry, so one
                        // request carries a whole batch.
                        req.rpt_msg_evt_item.add(ByteStringMicro.copyFrom(item.toByteArray()));
                    }
                    NetworkHelper.sendSSOMsg(user.getIdentifier(), "imopenstat.report", req.toByteArray(), null);
                } catch (Throwable e) {
                    QLog.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    private static final String TAG = QualityReportHelper.class.getSimpleName();

    /**
     * Defaults used until set: the constructor replaces eventId 99, while code 0 and the empty
     * description stay unless init changes them.
     */
    private int eventId = 99;
    private int code = 0;
    private String descr = "";
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Construction starts the clock, and report() measures the delay from here.
     */
    public QualityReportHelper(int eventId) {
        this.eventId = eventId;
        this.startTime = System.currentTimeMillis();
    }

    public void init(int code, String descr) {
        this.code = code;
        // A null or empty description keeps the previous value, so descr is never null.
        if (!TextUtils.isEmpty(descr))
            this.descr = descr;
    }

    public void report() {
        try {
            this.endTime = System.currentTimeMillis();
            im_quality_report.EvtItem item = new im_quality_report.EvtItem();

            long uid = System.currentTimeMillis();
            long serial = IMFunc.random32();
            // The unique key is the decimal text of the current millis followed by a random 32-bit
            // value; for example, uid 1000 and serial 42 give "100042".
            item.bytes_uniq_key.set(ByteStringMicro.copyFrom((""+uid + serial).getBytes()));
            item.uint32_event_id.set(eventId);
            item.uint32_report_time.set((int) IMFunc.getServerTime());
            // Milliseconds between construction and this call, narrowed to int.
            item.uint32_delay_ms.set((int) (endTime - startTime));
            item.msg_cmd_error_code.setHasFlag(true);
            item.msg_cmd_error_code.set(new common.CmdErrorCode());
            item.msg_cmd_error_code.uint32_code.set(code);
            item.msg_cmd_error_code.bytes_err_msg.set(ByteStringMicro.copyFromUtf8(descr));
            // The item goes to the shared worker, which sends it later as part of a batch rather
            // than right away.
            IMContext.getInstance().getReportWorker().addItem(item);

        } catch (Throwable e) {
            QLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void reportDeviceID() {
        try {
            im_quality_report.EvtItem item = new im_quality_report.EvtItem();

            long uid = System.currentTimeMillis();
            long serial = IMFunc.random32();
            item.bytes_uniq_key.set(ByteStringMicro.copyFrom((""+uid + serial).getBytes()));
            // Event id 23 marks a device-id item. Its three fields are MD5 hex strings, or empty
            // when a lookup fails.
            item.uint32_event_id.set(23);
            item.uint32_report_time.set((int) IMFunc.getServerTime());
            item.msg_device_id.setHasFlag(true);
            item.msg_device_id.set(new im_quality_report.DeviceID());
            item.msg_device_id.bytes_android_id.set(ByteStringMicro.copyFromUtf8(getAndroidId()));
            item.msg_device_id.bytes_imei.set(ByteStringMicro.copyFromUtf8(getIMEI()));
            item.msg_device_id.bytes_mac_md5.set(ByteStringMicro.copyFromUtf8(getMacAddress()));
            IMContext.getInstance().getReportWorker().addItem(item);

        } catch (Throwable e) {
            QLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private String getAndroidId() {
        String androidId = "";
        Context context = IMContext.getInstance().getContext();
        // A missing context yields an empty string. A null id from Settings makes getBytes throw,
        // and the catch also turns that into an empty string.
        if (context == null)  return androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(androidId.getBytes());
            androidId = IMFunc.byte2hexInternal(md5.digest());
        } catch (Throwable e) {
            androidId = "";
            QLog.e(TAG, "get android id failed: " + QLog.getStackTraceString(e));
        }
        return androidId;
    }

    private String getIMEI() {
        String imei = "";

        Context context = IMContext.getInstance().getContext();
        if (context == null)  return imei;
        try {
            TelephonyManager mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // The IMEI is read and hashed only when READ_PHONE_STATE is granted; otherwise the
            // empty string is returned without hashing.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = mTm != null ? mTm.getDeviceId() : "";

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(imei.getBytes());
                imei = IMFunc.byte2hexInternal(md5.digest());
            }
        } catch (Throwable e) {
            imei = "";
            QLog.e(TAG, "get imei failed: " + QLog.getStackTraceString(e));
        }
        return imei;
    }

    private String getMacAddress() {
        String strMacAddr = "";
        try {
            // 创建 NetworkInterface 实例
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            if (ni != null) {
                byte[] mb = ni.getHardwareAddress(); // mac 地址是放在硬件地址中的
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(mb);
                strMacAddr = IMFunc.byte2hexInternal(md5.digest());
            }
        } catch (Throwable e) {
            strMacAddr = "";
            QLog.e(TAG, "get mac address failed: " + QLog.getStackTraceString(e));
        }
        return strMacAddr;
    }
}
