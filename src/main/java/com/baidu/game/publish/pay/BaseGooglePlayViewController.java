/*
 * Base controller for Google Play billing screens: it reads the order passed to the hosting
 * activity and holds listener slots that subclasses fire from billing callbacks. Flows register
 * listeners through the setters before billing results arrive, and any slot left unset stays null.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.viewcontroller.ViewController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.List;

/**
 * google play SDK 相关核心类
 */
abstract class BaseGooglePlayViewController extends ViewController {

    /**
     * 支付订单
     */
    protected PayOrderInfo orderInfo;

    /**
     * google play 消耗商品监听
     */
    protected ConsumeResponseListener consumeListener;

    /**
     * 查询商品购买记录结果回调
     */
    protected QueryPurchaseListener queryPurchaseListener;

    /**
     * 查询商品详情结果回调
     */
    protected QuerySkuDetailListener querySkuDetailListener;

    /**
     * 处理购买结果回调
     */
    protected ProcessPurchaseListener processPurchaseListener;

    /**
     * In GooglePlayCheckViewController, onCanceled is used for a user cancel, and onFailed for any
     * other error code or for an OK result with no purchase list.
     */
    public interface ProcessPurchaseListener {
        void onSuccess(List<Purchase> purchases);

        /**
         * 处理购买结果
         *
         * @param responseCode 响应码
         * @param message      返回信息
         */
        void onCanceled(int responseCode, String message);

        void onFailed(int responseCode, String message);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<Purchase> purchaseList);

        void onFailed(String message);
    }

    public interface QuerySkuDetailListener {
        void onSuccess(List<SkuDetails> skuDetails);

        void onFailed(int code, String message);
    }

    public BaseGooglePlayViewController(ViewControllerManager viewCtrlManager) {
        super(viewCtrlManager);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // The order comes from the activity intent's "order" extra; when the extra is absent,
        // orderInfo is null, which BaseGooglePlayFlow.getOrderInfo replaces with an empty order.
        orderInfo = (PayOrderInfo) intent.getParcelableExtra("order");
    }

    abstract PayOrderInfo getOrderInfo();

    /**
     * In GooglePlayCheckViewController the return value tells whether a consume request was
     * started, not whether it succeeded; the outcome goes to consumeListener.
     */
    abstract boolean consumePurchase(Purchase purchase);

    abstract int launchBillingFlow(Activity activity, BillingFlowParams flowParams);

    public void setQueryPurchaseListener(QueryPurchaseListener queryPurchaseListener) {
        this.queryPurchaseListener = queryPurchaseListener;
    }

    public void setQuerySkuDetailListener(QuerySkuDetailListener listener) {
        this.querySkuDetailListener = listener;
    }

    public void setProcessPurchaseListener(ProcessPurchaseListener processPurchaseListener) {
        this.processPurchaseListener = processPurchaseListener;
    }

    public void setConsumeListener(ConsumeResponseListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    /**
     * Lets a flow dismiss the loading indicator that a subclass shows, such as the one
     * GooglePlayCheckViewController shows when its view is created.
     */
    public void hideLoading() {
        loadStatusHide();
    }

}
