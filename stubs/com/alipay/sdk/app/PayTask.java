/* Stand-in for the Alipay SDK's PayTask, which no registry here serves: it pays nothing. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers unpaid (resultStatus 6001, cancelled by the user) unless a test's own call sets another
 * status.
 */
public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Test hook: the status of the next payments; null restores 6001. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? "6001" : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "user cancelled" : "status " + status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        return result;
    }
}
