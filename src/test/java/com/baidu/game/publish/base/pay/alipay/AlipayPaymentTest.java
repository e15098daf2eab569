/*
 * Robolectric tests for the Alipay payment flow, run against a local PayServer on port 18620 with
 * user "u1" signed in. Each case builds an order and a channel list, launches AlipayPayment
 * through PayLauncher, starts the resulting activity, and records every listener call. The cases
 * cover fixed-amount quick pay, the amount-entry screen, the password-free prompts that depend on
 * the server's open status, error paths, and how AlipayTrade maps PayTask result statuses.
 */
package com.baidu.game.publish.base.pay.alipay;

import static com.baidu.game.publish.TestSupport.await;
import static com.baidu.game.publish.TestSupport.startLaunched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.pay.channel.ChannelRegistry;
import com.baidu.game.publish.base.pay.channel.PayChannel;
import com.baidu.game.publish.base.pay.channel.view.PayCallback;
import com.baidu.game.publish.base.pay.helper.PayLauncher;
import com.baidu.game.publish.base.pay.result.PayStatus;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.utils.PayPreferences;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.ConfirmDialog;
import com.baidu.game.publish.core.R;
import com.baidu.game.publish.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {code, msg, data} from one listener call, kept in arrival order.
     */
    private final List<Object[]> results = new ArrayList<>();
    private PayServer server;
    private PayOrder order;

    @Before
    public void setUp() throws Exception {
        server = PayServer.start(18620);
        AccountManager.getInstance().setLoginUser(new LoginUser("u1"));
        // Clears any status left by an earlier case; with no status set, the quick-pay cases below
        // expect a cancel result.
        PayTask.setResultStatus(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both the amount and the order amount to the given value and builds one channel per id,
     * with name, description and extra derived from the id. The fixed flag decides whether the
     * amount-entry screen is used.
     */
    private ViewControllerManager pay(boolean fixed, long amount, String... channels) {
        order = new PayOrder();
        order.setFixedAmount(fixed);
        order.setAmount(amount);
        order.setOrderAmount(amount);
        List<PayChannel> list = new ArrayList<>();
        for (String id : channels) {
            list.add(new PayChannel(id, id + " name", id + " description", id + " extra"));
        }
        AlipayPayment payment = new AlipayPayment();
        payment.setPayOrder(order);
        payment.setChannelRegistry(new ChannelRegistry(list, "tips"));
        payment.setPayListener((code, msg, data) -> results.add(new Object[] {code, msg, data}));
        // launch asks for the activity. startLaunched then builds it from the started intent, and
        // its onCreate takes the flow and starts it.
        PayLauncher.launch(context, payment, null);
        return startLaunched();
    }

    private Object[] awaitResult() {
        await(() -> !results.isEmpty());
        // Returns only the first result; later ones stay in the list until it is cleared.
        return results.get(0);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private void installAlipay() {
        PackageInfo info = new PackageInfo();
        // Registering this package name with the shadow package manager makes the Alipay app
        // appear installed, which the password-free cases need.
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void fixedKuaiPayReachesListener() {
        // With a fixed amount the payment runs with no click at all. The first run expects cancel
        // with "user cancelled"; the second, with PayTask status 9000, expects success.
        ViewControllerManager activity = pay(true, 600, "AliKuai");
        Object[] result = awaitResult();
        assertEquals(PayStatus.cancel.ordinal(), result[0]);
        assertEquals("user cancelled", result[1]);
        // The order id is filled in during the flow and is expected to start with "order".
        assertTrue(order.getOrderId().startsWith("order"));
        // The activity finishes once the result has been reported.
        assertTrue(activity.isFinishing());

        // Clearing results makes awaitResult wait for the second run instead of returning the
        // first result again.
        results.clear();
        PayTask.setResultStatus("9000");
        pay(true, 600, "AliKuai");
        result = awaitResult();
        assertEquals(PayStatus.success.ordinal(), result[0]);
        assertEquals("Payment succeeded", result[1]);
    }

    @Test
    public void moneyScreenPaysTypedAmount() {
        // With a non-fixed amount, the screen shows the channel's name, description and extra, the
        // registry tips, and the order amount.
        ViewControllerManager activity = pay(false, 1000, "AliKuai");
        assertEquals("AliKuai name", ((TextView) activity.findViewById(R.id.bdp_pay_channel_name)).getText().toString());
        assertEquals("AliKuai description", ((TextView) activity.findViewById(R.id.bdp_pay_channel_description)).getText().toString());
        assertEquals("AliKuai extra", ((TextView) activity.findViewById(R.id.bdp_pay_channel_extra)).getText().toString());
        assertEquals("tips", ((TextView) activity.findViewById(R.id.bdp_pay_tips)).getText().toString());
        assertEquals("Order amount: 1000", ((TextView) activity.findViewById(R.id.bdp_pay_order_amount)).getText().toString());

        activity.findViewById(R.id.bdp_pay_button).performClick();
        // An empty amount only shows a toast; no result is reported.
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.bdp_pay_amount)).setText("0");
        activity.findViewById(R.id.bdp_pay_button).performClick();
        // An always-true condition just runs the main looper once, so any work posted for the 0
        // amount finishes before the check that no result came.
        await(() -> true);
        assertTrue(results.isEmpty());

        ((TextView) activity.findViewById(R.id.bdp_pay_amount)).setText("300");
        activity.findViewById(R.id.bdp_pay_button).performClick();
        assertEquals(PayStatus.cancel.ordinal(), awaitResult()[0]);
        // The typed 300 replaces the initial 1000 on the order.
        assertEquals(300, order.getAmount());
    }

    @Test
    public void openStatusTwoAsksToOpenOncePerSixtyDays() {
        // With Alipay installed and a second channel "AliFast", and with no open status set on the
        // server, the flow asks whether to open password-free payment.
        installAlipay();
        pay(true, 600, "AliKuai", "AliFast");
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Open Alipay password-free payment for faster payments?",
                ((TextView) dialog.findViewById(R.id.bdp_dialog_message)).getText().toString());
        click(dialog, R.id.bdp_dialog_negative);
        assertEquals(PayStatus.cancel.ordinal(), awaitResult()[0]);
        // Declining stores a non-zero time for u1, and the payment then ends as cancel.
        assertTrue(PayPreferences.getConfirmTime(context, "u1") > 0);

        // refused within 60 days: quick pay without asking
        results.clear();
        pay(true, 600, "AliKuai", "AliFast");
        assertEquals(PayStatus.cancel.ordinal(), awaitResult()[0]);
        // Across both runs only one ConfirmDialog was ever shown, so the second run went straight
        // to quick pay.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
    }

    @Test
    public void openingPasswordFreeStartsAlipayAndWaitsForItsBroadcast() {
        installAlipay();
        ViewControllerManager activity = pay(true, 600, "AliKuai", "AliFast");
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // Accepting starts the Alipay app; no result is expected until that app broadcasts.
        click(ShadowDialog.getLatestDialog(), R.id.bdp_dialog_positive);
        Intent[] alipay = new Intent[1];
        // A one-element array lets the lambda hand back the started intent, since lambdas can only
        // capture effectively final locals.
        await(() -> (alipay[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.eg.android.AlipayGphone", alipay[0].getPackage());
        assertTrue(alipay[0].getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url=http"));
        // The broadcast is not yet sent here, so the flow must still be waiting.
        assertTrue(results.isEmpty());

        // The flow listens for this action; the RESULT_STATUS extra carries a PayStatus, and
        // cancel is expected to be reported as "Payment cancelled".
        context.sendBroadcast(new Intent("com.baidu.bdgame.sdk.ali.action")
                .putExtra("RESULT_STATUS", PayStatus.cancel));
        Object[] result = awaitResult();
        assertEquals(PayStatus.cancel.ordinal(), result[0]);
        assertEquals("Payment cancelled", result[1]);
        assertTrue(order.getOrderId().startsWith("order"));
    }

    @Test
    public void passwordFreePayStartsAlipayAndWaitsForItsBroadcast() {
        installAlipay();
        // Open status 1 for u1 makes the prompt offer paying with password-free payment instead of
        // opening it.
        server.setOpenStatus("u1", 1);
        ViewControllerManager activity = pay(true, 600, "AliKuai", "AliFast");
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pay with Alipay password-free payment?",
                ((TextView) dialog.findViewById(R.id.bdp_dialog_message)).getText().toString());
        click(dialog, R.id.bdp_dialog_positive);
        // the server answers "not paid yet": Alipay is started and its broadcast brings the one result
        await(() -> shadowOf(activity).getNextStartedActivity() != null);
        assertTrue(results.isEmpty());
        context.sendBroadcast(new Intent("com.baidu.bdgame.sdk.ali.action")
                .putExtra("RESULT_STATUS", PayStatus.success));
        assertEquals(PayStatus.success.ordinal(), awaitResult()[0]);
        // Exactly one callback, so the server's "not paid yet" answer did not report a result of
        // its own.
        assertEquals(1, results.size());

        // open status 0: already opened, so Alipay starts with no question
        server.setOpenStatus("u1", 0);
        ViewControllerManager opened = pay(true, 600, "AliKuai", "AliFast");
        Intent[] alipay = new Intent[1];
        await(() -> (alipay[0] = shadowOf(opened).getNextStartedActivity()) != null);
        assertEquals("com.eg.android.AlipayGphone", alipay[0].getPackage());
        // One ConfirmDialog in the whole test shows that the open-status-0 run started Alipay
        // without prompting.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
    }

    @Test
    public void errorPaths() {
        // With no signed-in user, the launch is expected to show the request-failed toast.
        AccountManager.getInstance().setLoginUser(null);
        pay(true, 600, "AliKuai");
        assertEquals("Request failed, please check your network and sign-in", ShadowToast.getTextOfLatestToast());

        AccountManager.getInstance().setLoginUser(new LoginUser("u1"));
        // A zero amount is expected to be reported as fail with "invalid order".
        pay(true, 0, "AliKuai");
        Object[] result = awaitResult();
        assertEquals(PayStatus.fail.ordinal(), result[0]);
        assertEquals("invalid order", result[1]);

        results.clear();
        // With the server stopped, the flow shows a retry toast, reports nothing, and keeps the
        // activity open.
        server.stop();
        ViewControllerManager activity = pay(true, 600, "AliKuai");
        // Polls for the toast because the failure surfaces asynchronously.
        await(() -> "Payment failed, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tradeMapsAlipayStatus() {
        // AlipayTrade.pay is called directly with a plain activity and a callback that records the
        // status and then the message.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> trade = new ArrayList<>();
        PayCallback<String> callback = new PayCallback<String>() {
            @Override
            public void onResult(PayStatus status, String msg) {
                trade.add(status);
                trade.add(msg);
            }

            @Override
            public void onLoadingShow(String msg) {
            }

            @Override
            public void onLoadingHide() {
            }
        };
        // An empty order string is reported synchronously, so the list is checked without
        // awaiting.
        AlipayTrade.pay(activity, "", callback);
        assertEquals(Arrays.asList(PayStatus.fail, "The order information is empty"), trade);

        // Each row holds the PayTask status, the expected PayStatus name and the expected message;
        // 4000 is expected as fail with the text "status 4000".
        String[][] cases = {{"8000", "submit", "Payment submitted, waiting for confirmation"},
                {"4000", "fail", "status 4000"}};
        for (String[] c : cases) {
            trade.clear();
            PayTask.setResultStatus(c[0]);
            AlipayTrade.pay(activity, "orderId=1", callback);
            // A non-empty order completes asynchronously, so each case waits for the callback
            // before comparing.
            await(() -> !trade.isEmpty());
            assertEquals(Arrays.asList(PayStatus.valueOf(c[1]), c[2]), trade);
        }
    }
}
