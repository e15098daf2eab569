/*
 * Activity that hosts a payment flow. onCreate takes the flow waiting in PayLauncher, attaches
 * itself to it and starts it, or finishes at once if no flow is waiting. Flows show
 * ViewControllers with showView, which puts a controller on top of a back stack and makes its view
 * the content; showPrevious pops the top one. Receivers registered here are tracked so that
 * onDestroy can unregister them, and then every stacked controller gets onDestory.
 */
package com.baidu.game.publish.base.viewcontroller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.baidu.game.publish.base.flow.PayFlow;
import com.baidu.game.publish.base.pay.helper.PayLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付界面容器：启动 PayLauncher 交来的流程，并以回退栈显示其 ViewController
 */
public class ViewControllerManager extends Activity {
    private final List<ViewController> stack = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayFlow flow = PayLauncher.takeFlow();
        if (flow == null) {
            finish();
            return;
        }
        flow.setViewControllerManager(this);
        flow.start();
    }

    public void showView(ViewController controller, Bundle bundle) {
        if (controller.view == null) {
            controller.view = controller.onCreateView(this);
            controller.onInitView(this, controller.view);
        }
        // Removing before adding keeps each controller in the stack only once: showing it again
        // moves it to the top instead of duplicating it.
        stack.remove(controller);
        stack.add(controller);
        setContentView(controller.view);
    }

    public void showPrevious(Bundle bundle) {
        // The bottom screen is never popped, so with zero or one entry this does nothing.
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            setContentView(stack.get(stack.size() - 1).view);
        }
    }

    public void addBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void removeBroadcastReceiver(BroadcastReceiver receiver) {
        // Only receivers registered through addBroadcastReceiver are unregistered, so an unknown
        // or already removed receiver is ignored.
        if (receivers.remove(receiver)) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Iterates over a copy because removeBroadcastReceiver removes entries from receivers
        // while the loop runs.
        for (BroadcastReceiver receiver : new ArrayList<>(receivers)) {
            removeBroadcastReceiver(receiver);
        }
        for (ViewController controller : stack) {
            controller.onDestory();
        }
        super.onDestroy();
    }
}
