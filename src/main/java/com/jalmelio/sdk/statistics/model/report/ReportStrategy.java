/*
 * Base for sending the ModelManager's current entity to the statistics server. report takes the
 * entity's JSON and posts it synchronously through ReportApi, with app and entity fields as query
 * parameters. Once a body exists, exactly one of the abstract hooks runs afterwards, so subclasses
 * decide what becomes of the entity.
 */
package com.jalmelio.sdk.statistics.model.report;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.SdkConfig;
import com.jalmelio.sdk.statistics.model.ModelManager;
import com.jalmelio.sdk.statistics.model.net.ReportApi;
import com.jalmelio.sdk.statistics.model.net.RetrofitClient;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ReportStrategy {

    private static final String TAG = "com.jalmelio.sdk.statistics.model.report.ReportStrategy";

    /**
     * 上报数据给服务器
     * @param mgr 数据管理器
     * @return 上报成功还是失败
     */
    public boolean report(ModelManager mgr) {

        String content = mgr.getEntity().getJson();
        // A null JSON returns false before any request is made, and neither hook runs.
        if (content == null) return false; // 没取到数据

        boolean success = false;

        AppInfo appInfo = new AppInfo();

        // 网络请求
        try {

            RetrofitClient client = RetrofitClient.getInstance();
            ReportApi      api    = client.create(ReportApi.class);
            Call<String>      caller = api.report(SdkConfig.getReportUrl(),
                    AppInfo.getAppId(), AppInfo.getKey(), "0",
                    mgr.getEntity().getAction(), mgr.getEntity().getType(),
                    appInfo.getVersion(), appInfo.getChild(),content);

            // 阻塞请求
            Response<String> resp  = caller.execute();
            // Success means an HTTP status from 200 to 299; the response text is only logged and
            // never checked.
            success = resp.isSuccessful();

            if (success) {
                LogUtil.log(TAG, "report() response: " + new String(resp.body()));
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "report() error: " + e);
        }

        // The hooks run outside the try block, so an exception thrown by a hook reaches the
        // caller.
        if (success) {
            this.onReportSuccess(mgr);
        } else {
            this.onReportFailure(mgr);
        }

        LogUtil.log(TAG, "report() success: " + success);

        return success;
    }


    /**
     * 上报失败后的处理
     */
    protected abstract void onReportFailure(ModelManager mgr);

    /**
     * 上报成功后的处理
     */
    protected abstract void onReportSuccess(ModelManager mgr);

}
