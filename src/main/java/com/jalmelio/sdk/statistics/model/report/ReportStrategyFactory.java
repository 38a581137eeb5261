/*
 * Hands out a new OnlineReportStrategy or OfflineReportStrategy on each call and logs which one
 * was made.
 */
package com.jalmelio.sdk.statistics.model.report;

import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.model.report.strategy.OfflineReportStrategy;
import com.jalmelio.sdk.statistics.model.report.strategy.OnlineReportStrategy;

public class ReportStrategyFactory {

    /**
     * Uses ReportStrategy's class name, the same tag string that ReportStrategy and
     * OfflineReportStrategy log under, not this class's own name.
     */
    private static final String TAG = ReportStrategy.class.getName();

    /**
     * 返回{@link OnlineReportStrategy}实例
     * @return 实例
     */
    public ReportStrategy createOnlineStrategy() {
        LogUtil.log(TAG, "createOnlineReportStrategy()");
        return new OnlineReportStrategy();
    }

    /**
     * 返回{@link OfflineReportStrategy}实例
     * @return 实例
     */
    public ReportStrategy createOfflineStrategy() {
        LogUtil.log(TAG, "createOfflineReportStrategy()");
        return new OfflineReportStrategy();
    }

}
