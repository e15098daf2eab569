/*
 * Forwards the result of lost-order handling to the game's response listener, passing the code,
 * description, product id and cooperator order serial.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public class LostOrderCallback implements PayListener<PayOrderInfo> {
    /**
     * Static, so the listener set through any instance serves every instance, and setting null
     * stops all forwarding.
     */
    private static BDUniSDKOnResponseListener listener = null;

    public LostOrderCallback(Context context) {

    }

    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(int code, String resultDesc, PayOrderInfo payOrderInfo) {
        //支付回调
        if (listener != null) {
            // payOrderInfo must be non-null whenever a listener is set.
            listener.onDealLostOrderResponse(code, resultDesc, payOrderInfo.getProductId(), payOrderInfo.getCooperatorOrderSerial());
        }
    }
}
