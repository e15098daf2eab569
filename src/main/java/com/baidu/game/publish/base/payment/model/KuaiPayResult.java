/*
 * Built by requestKuaiPay from the reply's orderId and orderInfo; either one is an empty string
 * when absent.
 */
package com.baidu.game.publish.base.payment.model;

/**
 * 快捷支付下单结果，orderInfo 交给支付宝
 */
public class KuaiPayResult {
    private final String orderId;
    private final String orderInfo;

    public KuaiPayResult(String orderId, String orderInfo) {
        this.orderId = orderId;
        this.orderInfo = orderInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
