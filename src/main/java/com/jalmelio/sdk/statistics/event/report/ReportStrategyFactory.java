/*
 * Hands out shared report strategies, creating each one lazily on first request and keeping it in
 * a static field for later calls. createHourlyStrategy picks by the current hour. It shares its
 * delay and standard instances with createDelayStrategy and createStandardStrategy, so both paths
 * return the same objects.
 */
package com.jalmelio.sdk.statistics.event.report;

import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.event.report.strategy.DelayReportStrategy;
import com.jalmelio.sdk.statistics.event.report.strategy.Hour23ReportStrategy;
import com.jalmelio.sdk.statistics.event.report.strategy.StandardReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.immediate.ImmediateStrategy;
import com.jalmelio.sdk.statistics.event.strategy.delayed.DelayedStrategy;

import java.util.Calendar;

public class ReportStrategyFactory {

    private static final String TAG = "com.jalmelio.sdk.statistics.event.report.ReportStrategyFactory";

    /**
     * Each field stays null until its create method first runs; after that the same object is
     * returned.
     */
    private static ReportStrategy instantStrategy;
    private static ReportStrategy delayStrategy;
    private static ReportStrategy hour23Strategy;
    private static ReportStrategy standardStrategy;

    private static ReportStrategy offlineStrategy;

    public static ReportStrategy createInstantStrategy() {
        LogUtil.debug(TAG, "createInstantReportStrategy()");
        if (instantStrategy == null) {
            instantStrategy = new ImmediateStrategy();
        }
        return instantStrategy;
    }

    /**
     * Hour 0 gives the delay strategy, hour 23 the hour-23 strategy, and hours 1 to 22 the
     * standard one. For example, 00:40 is hour 0 and gets DelayReportStrategy, 23:05 gets
     * Hour23ReportStrategy, and 14:00 gets StandardReportStrategy.
     */
    public static ReportStrategy createHourlyStrategy() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY uses the default time zone and ranges from 0 to 23, so the first two
        // branches each cover exactly one hour.
        int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour24 < 1) {
            LogUtil.debug(TAG, "createDelayCacheReportStrategy()");
            if (delayStrategy == null) {
                delayStrategy = new DelayReportStrategy();
            }
            return delayStrategy;
        } else if (hour24 >= 23) {
            LogUtil.debug(TAG, "createH23ToH24CacheReportStrategy()");
            if (hour23Strategy == null) {
                hour23Strategy = new Hour23ReportStrategy();
            }
            return hour23Strategy;
        } else {
            LogUtil.debug(TAG, "createStandardCacheReportStrategy()");
            if (standardStrategy == null) {
                standardStrategy = new StandardReportStrategy();
            }
            return standardStrategy;
        }
    }

    public static ReportStrategy createStandardStrategy() {
        LogUtil.debug(TAG, "createStandardCacheReportStrategy()");
        if (standardStrategy == null) {
            standardStrategy = new StandardReportStrategy();
        }
        return standardStrategy;
    }

    public static ReportStrategy createDelayStrategy() {
        LogUtil.debug(TAG, "createDelayCacheReportStrategy()");
        if (delayStrategy == null) {
            delayStrategy = new DelayReportStrategy();
        }
        return delayStrategy;
    }

    public static ReportStrategy createOfflineStrategy() {
        LogUtil.debug(TAG, "createOfflineReportStrategy()");
        if (offlineStrategy == null) {
            offlineStrategy = new DelayedStrategy();
        }
        return offlineStrategy;
    }

}
