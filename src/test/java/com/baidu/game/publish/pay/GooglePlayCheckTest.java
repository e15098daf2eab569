/*
 * Robolectric tests for GooglePlayCheckFlow. They run against a local PayServer and a
 * BillingClient whose purchases and setup result the test controls; the client is reset before
 * each case. check wraps a LostOrderCallback around a recording listener, launches the flow with
 * an optional on-screen order, and starts the activity. The cases cover lost orders being
 * verified, consumed and reported, closing without a callback, a failed billing setup, and how
 * purchase updates reach the listener methods.
 */
package com.baidu.game.publish.pay;

import static com.baidu.game.publish.TestSupport.await;
import static com.baidu.game.publish.TestSupport.startLaunched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.pay.helper.PayLauncher;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.OrderPreferences;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.server.PayServer;
import com.baidu.game.unisdk.LostOrderCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayCheckTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each entry is [code, msg, productId, serial] from one callback.
     */
    private final List<List<Object>> responses = new ArrayList<>();
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = PayServer.start(18620);
        BillingClient.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ViewControllerManager check(PayOrderInfo order) {
        LostOrderCallback callback = new LostOrderCallback(context);
        callback.setListener((code, msg, productId, serial) ->
                responses.add(Arrays.asList(code, msg, productId, serial)));
        // The last argument is the order currently on screen, or null when there is none.
        PayLauncher.launch(context, new GooglePlayCheckFlow(callback), order);
        return startLaunched();
    }

    private static List<Purchase> owned() {
        // Lists the in-app purchases the billing client still holds, so a consumed purchase no
        // longer appears.
        return BillingClient.newBuilder(null).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void lostOrdersAreVerifiedConsumedAndReported() {
        // a purchase still pending when the game's order was on screen: the order is cached under its sku
        BillingClient.addPurchase(new Purchase("gems100", "token-b", Purchase.PurchaseState.PENDING));
        // A pending purchase is not counted, so the flow closes and reports nothing.
        ViewControllerManager first = check(new PayOrderInfo("gems100", "serial-7"));
        await(() -> first.isFinishing());
        assertTrue(responses.isEmpty());

        // after a restart it has gone through, and the check runs with no order on screen
        BillingClient.reset();
        BillingClient.addPurchase(new Purchase("gems10", "token-a", Purchase.PurchaseState.PURCHASED));
        BillingClient.addPurchase(new Purchase("gems100", "token-b", Purchase.PurchaseState.PURCHASED));
        // Marks token-b as paid on the server so that its verification succeeds.
        server.markPaid("token-b");
        // Clearing the log lets the check below see only this run's messages.
        ShadowLog.clear();
        ViewControllerManager activity = check(null);
        await(() -> activity.isFinishing());
        // Two purchased items push pendingConsumes to 2. Each consume response calls back once,
        // and the second brings the count to 0 and finishes the activity.
        assertEquals(2, responses.size());
        // gems10 had no cached order, so its product id and serial are null; gems100 carries the
        // serial of the order cached in the first run.
        assertTrue(responses.contains(Arrays.asList(0, "", null, null)));
        assertTrue(responses.contains(Arrays.asList(0, "", "gems100", "serial-7")));
        // the cached order went to verification, and the server took it as paid
        assertTrue(ShadowLog.getLogsForTag("BaseGooglePlayFlow").stream()
                .anyMatch(log -> log.msg.contains("resultCode:0")));
        // A successful consume clears the cached order, and no purchase stays owned.
        assertNull(OrderPreferences.getInstance(context).get("gems100"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void nothingOwnedOrOnlyPendingClosesWithoutCallback() {
        // With no purchases the count stays 0, so the activity finishes without any callback.
        ViewControllerManager activity = check(null);
        await(() -> activity.isFinishing());

        BillingClient.addPurchase(new Purchase("gems1", "token-p", Purchase.PurchaseState.PENDING));
        ViewControllerManager second = check(null);
        await(() -> second.isFinishing());
        // Runs the looper once more, so a late callback would be caught before the check that none
        // came.
        await(() -> true);
        assertTrue(responses.isEmpty());
        // The pending purchase is left owned and is not consumed.
        assertEquals(1, owned().size());
    }

    @Test
    public void failedSetupIsReportedOnce() {
        // Setup fails with code 3. The result is expected once, with a non-zero code and a message
        // made of the code, a colon and the debug message.
        BillingClient.setSetupResult(new BillingResult(3, "billing unavailable"));
        ViewControllerManager activity = check(null);
        await(() -> activity.isFinishing());
        assertEquals(1, responses.size());
        assertTrue((Integer) responses.get(0).get(0) != 0);
        assertEquals("3: billing unavailable", responses.get(0).get(1));
    }

    @Test
    public void purchaseUpdatesReachOneListenerMethod() {
        // The activity is only created, which is enough for it to act as the controller's manager.
        ViewControllerManager manager = Robolectric.buildActivity(ViewControllerManager.class).create().get();
        GooglePlayCheckViewController controller = new GooglePlayCheckViewController(manager);
        List<String> calls = new ArrayList<>();
        controller.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                calls.add("success " + purchases.size());
            }

            @Override
            public void onCanceled(int responseCode, String message) {
                calls.add("canceled " + responseCode);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                calls.add("failed " + responseCode + " " + message);
            }
        });
        controller.onPurchasesUpdated(new BillingResult(0, ""), Collections.emptyList());
        controller.onPurchasesUpdated(new BillingResult(0, "no list"), null);
        controller.onPurchasesUpdated(new BillingResult(1, ""), null);
        controller.onPurchasesUpdated(new BillingResult(6, "error"), null);
        controller.onPurchasesUpdated(null, null);
        // OK with an empty list is success. OK with a null list is failure carrying the debug
        // message. Code 1 is canceled, code 6 is failure, and a null result produces no call at
        // all.
        assertEquals(Arrays.asList("success 0", "failed 0 no list", "canceled 1", "failed 6 error"), calls);
    }
}
