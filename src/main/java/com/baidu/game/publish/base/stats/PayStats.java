/*
 * Singleton that logs each record with package name, event, order id and both order amounts. The
 * order must be non-null, because both amounts are read.
 */
package com.baidu.game.publish.base.stats;

import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.utils.Logger;

/**
 * 支付统计；不连接统计服务器，每条记录写一行日志
 */
public class PayStats {
    private static final PayStats INSTANCE = new PayStats();

    public static PayStats getInstance() {
        return INSTANCE;
    }

    public void record(Context context, String orderId, PayOrder order, String event) {
        Logger.info("PayStats", context.getPackageName() + " event=" + event + " orderId=" + orderId
                + " amount=" + order.getAmount() + " orderAmount=" + order.getOrderAmount());
    }
}
