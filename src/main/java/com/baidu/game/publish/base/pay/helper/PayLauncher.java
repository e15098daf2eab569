/*
 * Passes a flow to ViewControllerManager through one static slot: launch fills the slot and starts
 * the activity, and takeFlow empties it. Only one flow can wait at a time, so a second launch
 * before takeFlow replaces the first. The toast helpers show string resources looked up by name.
 */
package com.baidu.game.publish.base.pay.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.game.publish.base.flow.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 游戏发起支付流程的入口
 */
public class PayLauncher {
    private static PayFlow pendingFlow;

    /**
     * 启动 ViewControllerManager 执行 flow，order 作为 intent 的 "order" 参数（可为 null）
     */
    public static void launch(Context context, PayFlow flow, PayOrderInfo order) {
        // Replaces any flow that has not yet been taken.
        pendingFlow = flow;
        Intent intent = new Intent(context, ViewControllerManager.class);
        intent.putExtra("order", order);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * ViewControllerManager 取走待执行的流程
     */
    public static PayFlow takeFlow() {
        PayFlow flow = pendingFlow;
        // Clearing the slot means the flow is handed over once; a second call returns null.
        pendingFlow = null;
        return flow;
    }

    public static void showPayFailed(Context context) {
        ToastUtils.show(context, ResourceUtils.getString(context, "bdp_pay_failed"));
    }

    public static void showRequestFailed(Context context) {
        ToastUtils.show(context, ResourceUtils.getString(context, "bdp_request_failed"));
    }

    public static void markPaying(Class<?> payClass, PayOrder order) {
        Logger.info("PayLauncher", "paying with " + payClass.getSimpleName());
    }
}
