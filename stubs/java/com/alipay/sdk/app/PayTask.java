package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Alipay's payment SDK (billing isn't rebuilt here): no payment is made and every
 * order answers unpaid (resultStatus 6001, cancelled), unless a test's own call to
 * answerPaidForTest has said otherwise.
 */
public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: make the next payments answer paid (resultStatus 9000). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * No payment screen or server call happens here, unlike Alipay's payV2; orderInfo is only
     * echoed back.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("memo", answerPaid ? "" : "用户取消");
        result.put("result", answerPaid ? orderInfo : "");
        return result;
    }
}
