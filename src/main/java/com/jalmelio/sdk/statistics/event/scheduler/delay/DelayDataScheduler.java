/*
 * Runs delayed reporting only between 1:00 and 7:00 local time. schedule sets two daily repeating
 * alarms that send this service a start action at the next 1:00 and a stop action at the next
 * 7:00. onHandleIntent turns those into an hourly repeating alarm aimed at ReportIntentService
 * with the report_delay action, or cancels that alarm. Every alarm error is caught and ignored, so
 * a failed step leaves no alarm and gives no signal.
 */
package com.jalmelio.sdk.statistics.event.scheduler.delay;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.jalmelio.sdk.statistics.ReportIntentService;
import com.jalmelio.sdk.statistics.SdkConfig;

import java.util.Calendar;

public class DelayDataScheduler extends IntentService {
    private static final String TAG = DelayDataScheduler.class.getName();

    /**
     * Static so it lasts across IntentService instances in one process. It is null after a stop or
     * in a fresh process, a case cancelReportAlarm handles by rebuilding it.
     */
    private static PendingIntent pollingIntent;

    public DelayDataScheduler() {
        super("DelayDataScheduler");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        // Actions other than the two below are ignored.
        switch (action) {
            case "statistics_action_start_delay_polling":
                startReportAlarm();
                break;
            case "statistics_action_stop_delay_polling":
                cancelReportAlarm();
                break;
        }
    }

    public void schedule() {
        scheduleStartPolling(); // 延迟数据发送服务时间段 1点-7点
        scheduleStopPolling();
    }

    /**
     * Milliseconds from now to the next occurrence of the given hour on the local clock; if that
     * hour has already passed today, tomorrow's is used. E.g. at 23:30 with hour 1, today's 01:00
     * is before now, so a day is added and 5,400,000 is returned; at exactly the hour the result
     * is 0.
     */
    private long millisUntilHour(int hour) {
        Calendar start = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, hour);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        if (end.before(start)) {
            end.add(Calendar.DATE, 1);
        }

        return end.getTimeInMillis() - start.getTimeInMillis();
    }

    private void startReportAlarm() {
        Intent intent = new Intent(SdkConfig.getContext(), ReportIntentService.class);
        intent.setAction("statistics_action_report_delay");
        try {
            // FLAG_UPDATE_CURRENT with request code 0 and an equal Intent reuses one
            // PendingIntent, so a repeated start replaces the existing hourly alarm instead of
            // adding a second one.
            pollingIntent = PendingIntent.getService(SdkConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager service = (AlarmManager) SdkConfig.getContext().getSystemService(ALARM_SERVICE);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // The first report fires at once, then every hour (3,600,000 ms).
                service.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                        3600 * 1000, pollingIntent);
            } else {
                service.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                        3600 * 1000, pollingIntent);
            }
        } catch (Exception e) {
        }
    }

    private void cancelReportAlarm() {
        try {
            // A PendingIntent built from an equal Intent with the same request code matches the
            // scheduled one, so cancel works even when this process never ran startReportAlarm.
            if (pollingIntent == null) {
                Intent intent = new Intent(SdkConfig.getContext(), ReportIntentService.class);
                intent.setAction("statistics_action_report_delay");
                pollingIntent = PendingIntent.getService(SdkConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager service = (AlarmManager) SdkConfig.getContext().getSystemService(ALARM_SERVICE);
            service.cancel(pollingIntent);
        } catch (Exception e) {
        }

        pollingIntent = null;
    }

    private void scheduleStartPolling() {
        Intent intent = new Intent(SdkConfig.getContext(), DelayDataScheduler.class);
        intent.setAction("statistics_action_start_delay_polling");
        try {
            // The start and stop PendingIntents share request code 0 and target class but differ
            // in action, so Android treats them as distinct and neither replaces the other.
            PendingIntent pi = PendingIntent.getService(SdkConfig.getContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager service = (AlarmManager) SdkConfig.getContext().getSystemService(ALARM_SERVICE);

            final long intervalMillis = 24 * 3600 * 1000;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // These are elapsed-realtime alarms, so the wall-clock offset is converted only
                // once, and the daily 86,400,000 ms cadence does not follow later clock or
                // time-zone changes.
                service.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + millisUntilHour(1), intervalMillis, pi);
            } else {
                service.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + millisUntilHour(1), intervalMillis, pi);
            }

            Calendar ca = Calendar.getInstance();
            int hour = ca.get(Calendar.HOUR_OF_DAY);

            // If scheduling happens inside the 1:00–6:59 window, hourly reporting starts now
            // instead of waiting for tomorrow's 1:00 alarm.
            if (1 <= hour && hour <= 6) {
                startReportAlarm();
            }
        } catch (Exception e) {
        }
    }

    private void scheduleStopPolling() {
        Intent intent = new Intent(SdkConfig.getContext(), DelayDataScheduler.class);
        intent.setAction("statistics_action_stop_delay_polling");

        try {
            PendingIntent pi = PendingIntent.getService(SdkConfig.getContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager service = (AlarmManager) SdkConfig.getContext().getSystemService(ALARM_SERVICE);

            final long intervalMillis = 24 * 3600 * 1000;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                service.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + millisUntilHour(7), intervalMillis, pi);
            } else {
                service.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + millisUntilHour(7), intervalMillis, pi);
            }

        } catch (Exception e) {
        }
    }
}
