/*
 * Each public notify method calls its abstract on handler directly with the same arguments, so
 * subclasses choose how the result and loading state are shown.
 */
package com.baidu.game.publish.base.pay.channel.view;

import com.baidu.game.publish.base.pay.result.PayStatus;

/**
 * 支付过程回调
 */
public abstract class PayCallback<T> {
    public void notifyResult(PayStatus status, T result) {
        onResult(status, result);
    }

    public void notifyLoadingShow(String msg) {
        onLoadingShow(msg);
    }

    public void notifyLoadingHide() {
        onLoadingHide();
    }

    public abstract void onResult(PayStatus status, T result);

    public abstract void onLoadingShow(String msg);

    public abstract void onLoadingHide();
}
