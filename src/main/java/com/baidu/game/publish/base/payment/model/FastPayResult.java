/*
 * Pairs openStatus with the PayOrder. queryFastPay builds it with the same order whose id it has
 * just set.
 */
package com.baidu.game.publish.base.payment.model;

/**
 * 免密查询结果：openStatus 0 已开通免密，1 只开通了快捷，2 都未开通
 */
public class FastPayResult {
    private final int openStatus;
    private final PayOrder payOrder;

    public FastPayResult(int openStatus, PayOrder payOrder) {
        this.openStatus = openStatus;
        this.payOrder = payOrder;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }
}
