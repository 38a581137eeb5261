/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a closed billing SDK that no
 * registry serves. No payment is ever made: payV2 answers "6001" (the user left without paying)
 * unless a test has set another answer with setResultForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String testStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payV2 calls answer. */
    public static void setResultForTest(String resultStatus) {
        testStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testStatus == null ? "6001" : testStatus;
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
