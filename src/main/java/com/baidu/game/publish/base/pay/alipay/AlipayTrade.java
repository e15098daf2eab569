/*
 * Wraps one call to the Alipay SDK's PayTask.payV2 and turns its result into a PayStatus for a
 * PayCallback. pay rejects empty order info, then builds an instance whose startPay shows loading
 * and runs payV2 on a new thread. The thread posts the result map as message 1, or message 5 on
 * any exception, to a Handler owned by the instance. handleMessage hides loading, maps the result
 * status code to success, submit, cancel or fail, and calls the callback once.
 */
package com.baidu.game.publish.base.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.publish.base.pay.channel.view.PayCallback;
import com.baidu.game.publish.base.pay.result.PayStatus;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceIds;

import java.util.Map;

public class AlipayTrade {
    private Activity activity;
    private String orderInfo;
    private PayCallback<String> callback;

    private AlipayTrade(Activity activity, String orderInfo, PayCallback<String> callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    /**
     * Synchronized on the class, so concurrent calls construct and start trades one at a time.
     * Payment runs on its own thread, so this method returns before the result is known.
     */
    public static synchronized void pay(Activity activity, String orderInfo,
            PayCallback<String> callback) {
        // Empty order info fails at once with a localized message, and no thread or instance is
        // created.
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.notifyResult(PayStatus.fail,
                        activity.getResources()
                                .getString(
                                        ResourceIds.getStringId(activity,
                                                "bdp_null_orderinfo")));
            }
            return;
        }
        AlipayTrade trade = new AlipayTrade(activity, orderInfo, callback);
        trade.startPay();
    }

    private void startPay() {
        if (TextUtils.isEmpty(orderInfo)) {
            callback.notifyResult(PayStatus.fail, activity.getResources()
                    .getString(ResourceIds.getStringId(activity, "bdp_null_orderinfo")));
            return;
        }
        if (callback == null) {
            return;
        }

        // The loading text is shown before the thread starts; the handler hides it before it
        // reports any outcome.
        callback.notifyLoadingShow(activity.getResources()
                .getString(ResourceIds.getStringId(activity, "bdp_payment_process_paying")));

        // 必须异步调用
        Thread payThread = new Thread() {

            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the Alipay flow finishes and returns its result as a
                    // string map, which is why it runs on this thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    // Any exception from the SDK becomes message 5, which the handler reports as a
                    // failure.
                    handler.sendEmptyMessage(5);
                }
            }
        };

        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlipayResult alipayResult;
            try {
                callback.notifyLoadingHide();
                alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                // 1：支付返回结果，5：调用支付出现异常
                if (msg.what != 1) {
                    if (msg.what == 5) {
                        callback.notifyResult(PayStatus.fail, null);
                    } else {
                        callback.notifyResult(PayStatus.submit, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (msg.what == 1) {
                try {
                    Logger.info("Alipay trade message", alipayResult.toString());
                    String resultStatus = alipayResult.getResultStatus();
                    Logger.debug("Alipay trade status", resultStatus);

                    // 9000 is reported as success, 8000 as submitted and 6001 as cancelled; any
                    // other code is a failure. Cancel and failure carry the SDK memo, or null if
                    // reading it throws.
                    if (resultStatus.equals("9000")) {
                        String msgStr = activity.getResources()
                                .getString(
                                        ResourceIds.getStringId(activity, "bdp_passport_pay"));
                        callback.notifyResult(PayStatus.success, msgStr);
                    } else if (resultStatus.equals("8000")) {
                        String msgStr = activity.getResources()
                                .getString(
                                        ResourceIds.getStringId(activity, "bdp_passport_pay_submit"));
                        callback.notifyResult(PayStatus.submit, msgStr);
                    } else if (resultStatus.equals("6001")) {
                        String msgStr = null;
                        try {
                            msgStr = alipayResult.getMemo();
                        } catch (Exception ignore) {
                            msgStr = null;
                        }
                        callback.notifyResult(PayStatus.cancel, msgStr);
                    } else {
                        String msgStr = null;
                        try {
                            msgStr = alipayResult.getMemo();
                        } catch (Exception ignore) {
                            msgStr = null;
                        }
                        callback.notifyResult(PayStatus.fail, msgStr);
                    }
                } catch (Exception e) {
                    // If the result cannot be read, the payment is reported as submitted instead
                    // of failed, so the outcome stays open rather than final.
                    try {
                        e.printStackTrace();
                        callback.notifyResult(PayStatus.submit, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
            }
            try {
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
