/*
 * Handles a report made right away. On failure it calls markSent on the manager and registers a
 * new NetworkCheckingReceiver; on success it does nothing more.
 */
package com.jalmelio.sdk.statistics.model.report.strategy;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.model.ModelManager;
import com.jalmelio.sdk.statistics.model.report.ReportStrategy;

public class OnlineReportStrategy extends ReportStrategy {

    @Override
    protected void onReportFailure(ModelManager mgr) {
        // 保存状态
        mgr.markSent();
        // 注册网络监听
        new NetworkCheckingReceiver().register();
    }

    @Override
    protected void onReportSuccess(ModelManager mgr) {
        // NOTE 不需要干点啥
    }

}
