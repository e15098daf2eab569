/*
 * Built by requestFastPay; missing strings arrive as empty strings, and a missing payStatus
 * arrives as 0.
 */
package com.baidu.game.publish.base.payment.model;

/**
 * 免密支付请求结果：payStatus 0 已支付，1 需在支付宝中签约（url）
 */
public class PayAgreementResult {
    private final String orderId;
    private final String url;
    private final int payStatus;

    public PayAgreementResult(String orderId, String url, int payStatus) {
        this.orderId = orderId;
        this.url = url;
        this.payStatus = payStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUrl() {
        return url;
    }

    public int getPayStatus() {
        return payStatus;
    }
}
