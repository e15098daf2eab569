/*
 * Mutable order state, with defaults of null id, zero amounts and not fixed. requestOrder sends
 * amount, and PayView displays orderAmount. The id is filled in later by queryFastPay or
 * notifyPayResult.
 */
package com.baidu.game.publish.base.payment.model;

/**
 * 游戏的支付订单，金额单位为分
 */
public class PayOrder {
    private String orderId;
    private long amount;
    private long orderAmount;
    private boolean fixedAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public boolean isFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(boolean fixedAmount) {
        this.fixedAmount = fixedAmount;
    }
}
