/*
 * Drives the SDK end to end under Robolectric and prints what a player would see, in three steps.
 * First, a payment flow is handed to PayLauncher, and an amount is typed into the PayView it
 * opens. Second, a Google Play check flow runs against one owned purchase. Third, the rate dialog
 * is built and waits until its icon loads from the local PayServer. A single done flag links each
 * step to its callback, so every step waits for its own callback before the next one starts.
 */
package com.baidu.game.example;

import static com.baidu.game.publish.TestSupport.await;
import static com.baidu.game.publish.TestSupport.startLaunched;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.pay.alipay.AlipayPayment;
import com.baidu.game.publish.base.pay.channel.ChannelRegistry;
import com.baidu.game.publish.base.pay.channel.PayChannel;
import com.baidu.game.publish.base.pay.helper.PayLauncher;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.core.R;
import com.baidu.game.publish.pay.GooglePlayCheckFlow;
import com.baidu.game.publish.server.PayServer;
import com.baidu.game.unisdk.LostOrderCallback;
import com.baidu.game.unisdk.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The game's part, run in Robolectric: an Alipay payment typed on the money screen, a Google Play
 * lost-order check, then the rate prompt. It prints what each screen shows and each callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * This is the application context, not an Activity, so PayLauncher.launch adds
     * FLAG_ACTIVITY_NEW_TASK to the intent it starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by both callbacks and cleared again before the second step, so each await sees only its
     * own step's result.
     */
    private boolean done;

    /**
     * Reads the current text of one TextView on the given screen and prints it indented under the
     * label.
     */
    private static void print(Activity activity, String label, int id) {
        System.out.println("  " + label + ": " + ((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void run() throws Exception {
        // Serves the icon the rate dialog loads at the end, so it is stopped only after that load
        // finishes.
        PayServer server = PayServer.start(18620);
        // Flows built on BasePayAction read the login user from AccountManager when their
        // ViewControllerManager is set, so the user must exist before launching.
        AccountManager.getInstance().setLoginUser(new LoginUser("player1"));

        System.out.println("== Alipay payment, amount typed by the player");
        PayOrder order = new PayOrder();
        // The order amount is what PayView shows in its order label; the amount actually paid is
        // the one typed further down.
        order.setOrderAmount(600);
        AlipayPayment payment = new AlipayPayment();
        payment.setPayOrder(order);
        // The one channel's name, description and extra, and the tips text, are the strings
        // PayView shows in the labels printed below.
        payment.setChannelRegistry(new ChannelRegistry(Collections.singletonList(
                new PayChannel("AliKuai", "Alipay", "Pay with your Alipay account", "No fee")), "1 yuan = 10 gems"));
        payment.setPayListener((code, msg, data) -> {
            System.out.println("  pay callback: code=" + code + " msg=" + msg + " orderId=" + data.getOrderId()
                    + " amount=" + data.getAmount());
            done = true;
        });
        // No PayOrderInfo is needed here, so the intent's "order" extra is null.
        PayLauncher.launch(context, payment, null);
        Activity screen = startLaunched();
        print(screen, "channel", R.id.bdp_pay_channel_name);
        print(screen, "description", R.id.bdp_pay_channel_description);
        print(screen, "extra", R.id.bdp_pay_channel_extra);
        print(screen, "order", R.id.bdp_pay_order_amount);
        print(screen, "tips", R.id.bdp_pay_tips);
        ((TextView) screen.findViewById(R.id.bdp_pay_amount)).setText("600");
        System.out.println("  typed 600, pressed " + ((TextView) screen.findViewById(R.id.bdp_pay_button)).getText());
        // The click handler parses the typed "600" to 600, which is above zero, so onPayMoney(600)
        // fires instead of the empty-amount toast.
        screen.findViewById(R.id.bdp_pay_button).performClick();
        await(() -> done);

        System.out.println("== Google Play lost-order check, one purchase owned");
        done = false;
        BillingClient.addPurchase(new Purchase("gems100", "example-token", Purchase.PurchaseState.PURCHASED));
        LostOrderCallback lostOrders = new LostOrderCallback(context);
        lostOrders.setListener((code, msg, productId, serial) -> {
            System.out.println("  lost-order callback: code=" + code + " msg=" + msg + " productId=" + productId
                    + " cooperatorOrderSerial=" + serial);
            done = true;
        });
        // Here the PayOrderInfo travels as the intent's "order" extra, carrying the same product
        // id as the purchase added above.
        PayLauncher.launch(context, new GooglePlayCheckFlow(lostOrders), new PayOrderInfo("gems100", "serial-1"));
        Activity check = startLaunched();
        // Waits both for the lost-order callback and for the check screen to begin finishing.
        await(() -> done && check.isFinishing());
        System.out.println("  check screen closed");

        System.out.println("== Rate prompt");
        // The icon URL points at the PayServer started at the top of this test.
        Intent intent = new Intent(context, RateDialog.class).putExtra("rateLimit", 4)
                .putExtra("iconUrl", "http://localhost:18620/icon.png");
        Activity rate = Robolectric.buildActivity(RateDialog.class, intent).setup().get();
        print(rate, "title", R.id.tv_rate_title);
        print(rate, "content", R.id.tv_rate_content);
        print(rate, "later button", R.id.btn_cancel);
        print(rate, "rate button", R.id.btn_commit);
        ImageView icon = rate.findViewById(R.id.bd_iv_icon);
        // The server is stopped only after this, because the icon is fetched from it.
        await(() -> icon.getDrawable() != null);
        server.stop();
    }
}
