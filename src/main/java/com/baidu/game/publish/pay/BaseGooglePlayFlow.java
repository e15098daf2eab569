/*
 * Base for Google Play payment flows. initView binds a view controller and takes its context, and
 * must run before getOrderInfo, saveOrderToSharePreference and handlePurchase, which read vc or
 * context. When handlePurchase looks up the order, it takes the controller's order or, if that has
 * no product id, the order stored in preferences under the sku id. It then attaches the purchase
 * token, saves the order, asks the server to verify it and, in the verification callback, has the
 * controller consume a purchased item.
 */
package com.baidu.game.publish.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.account.pay.AccountPayHelper;
import com.baidu.game.publish.base.flow.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.OrderPreferences;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

abstract class BaseGooglePlayFlow implements PayFlow {
    private static final String TAG = "BaseGooglePlayFlow";

    protected Context context;

    protected ViewControllerManager mViewCtrlManager;

    protected BaseGooglePlayViewController vc;

    /**
     * 从 SharedPreference 中清理订单信息
     */
    protected boolean clearOrderFromSharePreference(Context context, String skuId) {
        // An empty or null sku id returns false without touching storage; otherwise the result is
        // whatever the preference removal reports.
        return TextUtils.isEmpty(skuId)
                ? false
                : OrderPreferences.getInstance(context).remove(skuId);
    }

    protected PayOrderInfo getOrderInfo() {
        // Never returns null. With no order in the controller, a fresh empty PayOrderInfo is built
        // on each call, so changes made to it are not kept between calls.
        return vc.getOrderInfo() != null
                ? vc.getOrderInfo()
                : new PayOrderInfo();
    }

    @Override
    public void setPayOrder(PayOrder payOrder) {

    }

    /**
     * 处理查询到的Purchase
     */
    void handlePurchase(final Purchase purchase) {
        // 通知服务端进行支付验证
        Logger.info(TAG, "handlePurchase: 通知服务端进行支付验证");
        // With no order in the controller, e.g. after a restart, the order cached under the sku is used.
        final PayOrderInfo orderInfo = getOrderInfo(purchase.getSku());
        orderInfo.setPurchaseToken(purchase.getPurchaseToken());
        // 需要缓存 purchase token
        saveOrderToSharePreference(context);
        AccountPayHelper.verifyPurchase(context, orderInfo, purchase.getPurchaseToken(), new PayListener<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                Logger.info(TAG, "handlePurchase#onCallback -> resultCode:" + resultCode + "  resultDesc:" + resultDesc);
                // Consumption depends only on the purchase state, not on resultCode, which is only
                // logged; a purchase in any other state, such as pending, is left unconsumed here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    vc.consumePurchase(purchase);
                }
            }
        });
    }

    protected void initView(BaseGooglePlayViewController vc) {
        this.vc = vc;
        this.context = vc.getContext();
    }

    /**
     * 将订单信息保存到 SharedPreference 中
     *
     * @param context 信息保存的上下文Context
     */
    protected void saveOrderToSharePreference(Context context) {
        // The key is the product id of the controller's order; if it is null or empty, nothing is
        // saved.
        String cacheKey = getOrderInfo().getProductId();
        // Saved under the sku id, which getOrderInfo(skuId) and clearOrderFromSharePreference read.
        if (!TextUtils.isEmpty(cacheKey)) {
            getOrderInfo().saveToStorage(context, cacheKey);
        }
    }

    /**
     * 返回 sku 对应的 PayOrderInfo
     */
    protected PayOrderInfo getOrderInfo(String skuId) {
        // Example: a controller order with product id "p1" is returned as is, whatever skuId is;
        // with no product id, the order stored under skuId is loaded, and if none is stored an
        // empty PayOrderInfo is returned.
        if (getOrderInfo() != null && !TextUtils.isEmpty(getOrderInfo().getProductId())) {
            return getOrderInfo();
        }
        PayOrderInfo orderInfo = PayOrderInfo.loadFromStorage(context, skuId);
        return orderInfo != null ? orderInfo : new PayOrderInfo();
    }

    @Override
    public void setViewControllerManager(ViewControllerManager manager) {
        this.mViewCtrlManager = manager;
    }
}
