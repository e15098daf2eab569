/*
 * Holds the order, host manager, login user, channel registry and listener that a channel flow
 * needs, and leaves start to subclasses. Callers set the order, manager, registry and listener
 * before start. notifyPayResult ends every flow: it stores the order id, reports the status
 * ordinal to the listener, then finishes the manager.
 */
package com.baidu.game.publish.base.pay.channel.action;

import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.flow.PayFlow;
import com.baidu.game.publish.base.pay.channel.ChannelRegistry;
import com.baidu.game.publish.base.pay.channel.PayChannel;
import com.baidu.game.publish.base.pay.result.PayStatus;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.report.ReportEvent;
import com.baidu.game.publish.base.report.ReportHelper;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 一个渠道的支付流程，start 由各渠道实现
 */
public abstract class BasePayAction implements PayFlow {
    /**
     * The ViewControllerManager, also used as the Context for ReportHelper.
     */
    protected ViewControllerManager activity;
    protected PayChannel channel;
    protected PayOrder payInfo;
    protected LoginUser accountInfo;
    protected ChannelRegistry channelRegistry;
    private PayListener<PayOrder> payListener;

    @Override
    public void setPayOrder(PayOrder payOrder) {
        this.payInfo = payOrder;
    }

    @Override
    public void setViewControllerManager(ViewControllerManager manager) {
        this.activity = manager;
        // Captures whichever user is logged in at this moment; a later setLoginUser is not seen by
        // this flow.
        this.accountInfo = AccountManager.getInstance().getLoginUser();
    }

    public void setChannelRegistry(ChannelRegistry channelRegistry) {
        this.channelRegistry = channelRegistry;
    }

    public void setPayListener(PayListener<PayOrder> payListener) {
        this.payListener = payListener;
    }

    protected void onFixedPayStart() {
        ReportHelper.report(activity, ReportEvent.create(22));
    }

    protected void onPayLaunched() {
        ReportHelper.report(activity, ReportEvent.create(23));
    }

    protected void notifyPayResult(PayStatus status, String msg, String orderId) {
        // Defaults payWay to 0.
        notifyPayResult(status, msg, orderId, 0);
    }

    /**
     * @param payWay 0 快捷支付，1 免密支付
     */
    protected void notifyPayResult(PayStatus status, String msg, String orderId, int payWay) {
        Logger.info(getClass().getSimpleName(), "pay result " + status + " payWay " + payWay);
        // Written before the callback so the listener sees the id; a null id replaces any earlier
        // one.
        payInfo.setOrderId(orderId);
        if (payListener != null) {
            // The result code is the enum ordinal: success 0, fail 1, submit 2, cancel 3.
            payListener.onCallback(status.ordinal(), msg, payInfo);
        }
        // Finishes the host even when no listener is set.
        activity.finish();
    }
}
