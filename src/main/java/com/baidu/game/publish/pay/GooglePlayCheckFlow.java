/*
 * Recovers purchases left unconsumed in Google Play. start shows a check screen; when that screen
 * reports the owned purchases, each one is passed to handlePurchase and the purchased ones are
 * counted in pendingConsumes. Every consume response calls the listener once, clears the cached
 * order on success and lowers the count. closeWhenDone finishes the host activity once nothing is
 * left to wait for.
 */
package com.baidu.game.publish.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 掉单检查：查询 Google Play 中已购买未消耗的商品，逐个验证并消耗，
 * 每个消耗结果回调一次，没有可等待的结果时关闭界面
 */
public class GooglePlayCheckFlow extends BaseGooglePlayFlow {
    private final PayListener<PayOrderInfo> listener;
    /**
     * Consume responses carry only the token, so this map recovers the sku, which keys the cached
     * order and its preference entry.
     */
    private final Map<String, String> skuByToken = new HashMap<>();
    private int pendingConsumes;

    public GooglePlayCheckFlow(PayListener<PayOrderInfo> listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        GooglePlayCheckViewController controller = new GooglePlayCheckViewController(mViewCtrlManager);
        mViewCtrlManager.showView(controller, null);
        initView(controller);
        controller.setQueryPurchaseListener(new BaseGooglePlayViewController.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                // consume answers come later on the main looper, so counting as we go is safe
                for (Purchase purchase : purchaseList) {
                    skuByToken.put(purchase.getPurchaseToken(), purchase.getSku());
                    // Only PURCHASED entries are counted. A list holding only pending ones leaves
                    // the count at 0, so the closeWhenDone call after the loop finishes at once
                    // with no callback.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        pendingConsumes++;
                    }
                    handlePurchase(purchase);
                }
                closeWhenDone();
            }

            @Override
            public void onFailed(String message) {
                // Reports -1 with an empty PayOrderInfo; nothing has been counted, so the screen
                // then closes.
                listener.onCallback(-1, message, new PayOrderInfo());
                closeWhenDone();
            }
        });
        controller.setConsumeListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                String skuId = skuByToken.get(purchaseToken);
                PayOrderInfo orderInfo = getOrderInfo(skuId);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    clearOrderFromSharePreference(context, skuId);
                }
                listener.onCallback(billingResult.getResponseCode(), billingResult.getDebugMessage(), orderInfo);
                // With two purchased items, the first response leaves 1 and keeps the screen open;
                // the second leaves 0 and finishes it.
                pendingConsumes--;
                closeWhenDone();
            }
        });
    }

    private void closeWhenDone() {
        if (pendingConsumes <= 0) {
            vc.hideLoading();
            mViewCtrlManager.finish();
        }
    }
}
