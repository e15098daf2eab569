/*
 * Sends form-encoded POST requests to the URL made by joining the bdp_pay_server string resource
 * and a path. It reads the JSON reply's code, msg and data fields, then delivers the result on the
 * main thread. Order requests go through requestOrder, which checks the channel, the user and the
 * network first and returns false without ever calling back. verifyPurchase skips those checks.
 * Each request runs on its own new thread, and a parser, called only on success, turns data into a
 * typed result.
 */
package com.baidu.game.publish.base.account.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.pay.channel.PayChannel;
import com.baidu.game.publish.base.payment.model.FastPayResult;
import com.baidu.game.publish.base.payment.model.KuaiPayResult;
import com.baidu.game.publish.base.payment.model.PayAgreementResult;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支付服务端请求：表单 POST 到 bdp_pay_server，返回 {"code":0,"msg":"","data":{}}。
 * 请求在后台线程发送，结果在主线程回调；网络或解析失败回调 -1。
 */
public class AccountPayHelper {
    private static final String TAG = "AccountPayHelper";

    /**
     * Runs on the worker thread, and only when code is 0 and data is a JSON object.
     */
    private interface Parser<T> {
        T parse(JSONObject data);
    }

    /**
     * 查询免密开通状态
     */
    public static boolean queryFastPay(Context context, PayChannel channel, LoginUser user,
            final PayOrder order, PayListener<FastPayResult> listener) {
        // The parser writes the returned orderId into the caller's PayOrder on the worker thread,
        // so the FastPayResult wraps that same updated instance.
        return requestOrder(context, "fastpay/query", channel, user, order, listener, new Parser<FastPayResult>() {
            @Override
            public FastPayResult parse(JSONObject data) {
                order.setOrderId(data.optString("orderId"));
                return new FastPayResult(data.optInt("openStatus"), order);
            }
        });
    }

    /**
     * 请求免密支付
     */
    public static boolean requestFastPay(Context context, PayChannel channel, LoginUser user,
            PayOrder order, PayListener<PayAgreementResult> listener) {
        return requestOrder(context, "fastpay/request", channel, user, order, listener, new Parser<PayAgreementResult>() {
            @Override
            public PayAgreementResult parse(JSONObject data) {
                // Missing fields become empty strings, and a missing payStatus becomes 0, through
                // optString and optInt.
                return new PayAgreementResult(data.optString("orderId"), data.optString("url"),
                        data.optInt("payStatus"));
            }
        });
    }

    /**
     * 快捷支付下单
     */
    public static boolean requestKuaiPay(Context context, PayChannel channel, LoginUser user,
            PayOrder order, PayListener<KuaiPayResult> listener) {
        return requestOrder(context, "kuaipay/request", channel, user, order, listener, new Parser<KuaiPayResult>() {
            @Override
            public KuaiPayResult parse(JSONObject data) {
                return new KuaiPayResult(data.optString("orderId"), data.optString("orderInfo"));
            }
        });
    }

    /**
     * 通知服务端验证 Google Play 购买
     */
    public static void verifyPurchase(Context context, PayOrderInfo orderInfo, String token,
            PayListener<Void> listener) {
        // The parser is null, so the listener always gets null data even when the code is 0.
        post(context, "googleplay/verify", listener, null, "token", token,
                "productId", orderInfo.getProductId(),
                "cooperatorOrderSerial", orderInfo.getCooperatorOrderSerial());
    }

    private static <T> boolean requestOrder(Context context, String path, PayChannel channel,
            LoginUser user, PayOrder order, PayListener<T> listener, Parser<T> parser) {
        // Returning false means no request was sent and the listener will never be called, so
        // callers must handle false themselves.
        if (channel == null || user == null || !NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        // Sends getAmount, not getOrderAmount; an amount of 600 goes out as "amount=600".
        post(context, path, listener, parser, "uid", user.getUid(), "channel", channel.getId(),
                "amount", String.valueOf(order.getAmount()));
        return true;
    }

    private static <T> void post(Context context, final String path, final PayListener<T> listener,
            final Parser<T> parser, final String... fields) {
        // The path is appended with no separator, so the resource value must end in one for the
        // URL to be correct.
        final String server = ResourceUtils.getString(context, "bdp_pay_server");
        // Created on the calling thread but bound to the main looper, so callbacks always run on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Stays -1 whenever anything in the try block throws.
                int code = -1;
                String msg;
                T data = null;
                try {
                    JSONObject json = new JSONObject(send(server + path, fields));
                    // getInt throws if "code" is absent or not a number, and the catch then turns
                    // that into -1.
                    code = json.getInt("code");
                    msg = json.optString("msg");
                    JSONObject body = json.optJSONObject("data");
                    // A reply with code 0 but no data object still calls back with code 0 and null
                    // data.
                    if (code == 0 && parser != null && body != null) {
                        data = parser.parse(body);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, path + " failed: " + e);
                    code = -1;
                    // If the exception has no message, String.valueOf makes msg the text "null".
                    msg = String.valueOf(e.getMessage());
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final T result = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCallback(resultCode, resultMsg, result);
                    }
                });
            }
        }.start();
    }

    /**
     * Fields are key/value pairs; a trailing unpaired element is skipped, and a null value is sent
     * as empty. For example, uid, player1, amount, 600 becomes "uid=player1&amount=600".
     */
    private static String send(String url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "utf-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // A connect or read that takes longer than 10 seconds throws, so the listener gets -1.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("utf-8"));
            out.close();
            // For an HTTP error status getInputStream throws, so such replies also end as code -1.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("utf-8");
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
