/*
 * A payment flow gets its order and hosting ViewControllerManager through setters and then runs
 * from start; PayLauncher hands flows over to ViewControllerManager.
 */
package com.baidu.game.publish.base.flow;

import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 一个支付流程，由 ViewControllerManager 启动
 */
public interface PayFlow {
    void setPayOrder(PayOrder payOrder);

    void setViewControllerManager(ViewControllerManager manager);

    void start();
}
