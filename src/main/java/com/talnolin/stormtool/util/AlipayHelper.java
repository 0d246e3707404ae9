/*
 * Runs an Alipay payment off the main thread and reports the outcome through a callback. pay
 * builds a PayHandler on the calling thread, then starts a worker thread that calls PayTask.payV2
 * with the order string. The worker posts the returned result map to that handler, tagged with
 * PAY_FLAG. The handler then reads the result status on the caller's thread and calls onSuccess,
 * or shows a toast and calls onFailure.
 */
package com.talnolin.stormtool.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/*
 * 1.将orderInfo传递到pay
 * 2.成功和失败回调PayCallback
 */
public class AlipayHelper {

    /**
     * Marks a message as a payment result; handleMessage ignores messages with any other code.
     */
    public static final int PAY_FLAG = 3001;

    public static void pay(Activity activity, String orderInfo, PayHandler.PayCallback callback) {
        // The handler is created here, before the worker starts, so its no-argument constructor
        // binds it to the calling thread's Looper. pay must therefore be called from a thread that
        // has a Looper, and the callback runs on that thread.
        PayHandler handler = new PayHandler(callback);
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow ends, which is why it runs on its own thread.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("", result.toString());

            Message msg = new Message();
            msg.what = PAY_FLAG;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static class PayHandler extends Handler {

        private PayCallback callback;

        public  PayHandler(PayCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // TextUtils.equals accepts null, so a missing status goes to the failure
                    // branch; only a status exactly equal to 9000 counts as success.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callback.onSuccess();
                    } else {
                        ToastUtil.showToast(payResult.toString());
                        callback.onFailure();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Implemented by the caller of pay; exactly one of the two methods runs for each PAY_FLAG
         * message.
         */
        public interface PayCallback {
            void onSuccess();
            void onFailure();
        }
    }
}
