/*
 * Screen that reads already owned in-app purchases. Creating the view builds a BillingClient with
 * this object as both its purchase and connection listener, starts the connection and shows a
 * loading indicator. A successful setup triggers the purchase query, whose result or failure goes
 * to queryPurchaseListener. Purchase updates go to processPurchaseListener, consumption results go
 * to consumeListener, and destroying the view ends the connection. The loading indicator is not
 * hidden here; hideLoading is there for the flow to call.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.baidu.game.publish.base.report.EventTracker;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceIds;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.List;

/**
 * 处理查询商品已购买记录请求
 * <p>
 * Connects a BillingClient when the view is created. After a successful setup it queries
 * in-app purchases and reports them through queryPurchaseListener.
 */
public class GooglePlayCheckViewController extends BaseGooglePlayViewController implements BillingClientStateListener, PurchasesUpdatedListener {

    private static final String TAG = "GooglePlayCheckViewController";

    private BillingClient billingClient;

    public GooglePlayCheckViewController(ViewControllerManager viewCtrlManager) {
        super(viewCtrlManager);
    }


    /**
     * 查询已购买的商品
     */
    private void queryPurchases() {
        // Guard for calls made while disconnected: the caller gets onFailed instead of a query on
        // an unready client.
        if (!billingClient.isReady()) {
            Logger.error(TAG, "queryPurchases: BillingClient is not ready");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("BillingClient is not ready");
            }
            return;
        }
        // Only in-app items are queried, so subscriptions never appear; this call returns its
        // result directly rather than through a callback.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Logger.info(TAG, "queryPurchases: null purchase result");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("null purchase result");
            }
        } else if (result.getPurchasesList() == null) {
            Logger.info(TAG, "queryPurchases: null purchase list");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("null purchase result");
            }
        } else {
            // An empty list still counts as success; with no listener set, the result is dropped
            // without logging.
            if (queryPurchaseListener != null) {
                Logger.info(TAG, "queryPurchases: purchase list size = " + result.getPurchasesList().size());
                queryPurchaseListener.onSuccess(result.getPurchasesList());
            }
        }
    }

    @Override
    protected boolean consumePurchase(Purchase purchase) {
        // Only purchased items are consumed; for a pending or unspecified state nothing is sent
        // and false is returned. true means the request was queued, and the outcome arrives later
        // on consumeListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            return true;
        }
        return false;
    }

    @Override
    public PayOrderInfo getOrderInfo() {
        // May be null when the activity was started without an order extra.
        return orderInfo;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged; no reconnect is attempted here.
        Logger.info(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int resultCode = billingResult.getResponseCode();
        String resultMessage = billingResult.getDebugMessage();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            Logger.info(TAG, "onBillingSetupFinished: is connected!");
            // The BillingClient is ready. You can query purchases here.
            queryPurchases();
        } else {
            Logger.info(TAG, "onBillingSetupFinished: " + resultCode + " " + resultMessage);
            if (queryPurchaseListener != null) {
                // Example: response code 6 with debug message "x" reaches the listener as "6: x".
                queryPurchaseListener.onFailed(resultCode + ": " + resultMessage);
            }
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(getContext(), "bdp_view_controller_google_play_check"), null);
        EventTracker.getInstance(getActivity()).track("bd_sdk_pay_start");
        Logger.info(TAG, "ON_CREATE");
        // setListener sends purchase updates to onPurchasesUpdated of this object, and
        // startConnection below reports back through onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // A freshly built client has not connected yet, so this check passes when the view is
        // first created.
        if (!billingClient.isReady()) {
            Logger.info(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        // Shown after the connection is started, so it is on screen while setup runs, and it stays
        // until something calls hideLoading.
        loadStatusShow(ResourceIds.getStringId(getContext(), "bdp_dialog_loading"));
        return view;
    }

    @Override
    protected void onDestory() {
        // billingClient is created in onCreateView, so this relies on the view having been created
        // first.
        super.onDestory();
        Logger.info(TAG, "ON_DESTROY");
        // A client still connecting is ended too, so its setup never reaches this controller.
        Logger.info(TAG, "BillingClient can only be used once -- closing connection");
        // BillingClient can only be used once.
        // After calling endConnection(), we must create a new BillingClient.
        billingClient.endConnection();
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        super.onInitView(activity, view);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // A null result is dropped without telling processPurchaseListener.
        if (billingResult == null) {
            Logger.info(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int resultCode = billingResult.getResponseCode();
        String resultMessage = billingResult.getDebugMessage();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            // An OK code with a null list is reported as a failure carrying the OK code.
            if (purchaseList == null) {
                // 购买结果为空
                Logger.info(TAG, "onPurchasesUpdated: null purchase list");
                if (processPurchaseListener != null) {
                    processPurchaseListener.onFailed(resultCode, resultMessage);
                }
            } else {
                if (processPurchaseListener != null) {
                    // The purchases are only forwarded; verification and consumption are left to
                    // the listener.
                    Logger.info(TAG, "onPurchasesUpdated: purchase list size = " + purchaseList.size());
                    processPurchaseListener.onSuccess(purchaseList);
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == resultCode) { //1
            // Handle an error caused by a user cancelling the purchase flow.
            Logger.info(TAG, "onSkuDetailsResponse: " + resultCode + " " + resultMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onCanceled(resultCode, resultMessage);
            }
        } else {
            // Handle any other error codes.
            Logger.info(TAG, "onPurchasesUpdated: code = " + resultCode + " message = " + resultMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(resultCode, resultMessage);
            }
        }
    }


    @Override
    int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // No billing flow is launched from this screen; 0 is returned without using the arguments.
        return 0;
    }
}
