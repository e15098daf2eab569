package com.baidu.game.unisdk;

/**
 * 游戏接收 SDK 结果的监听
 */
public interface BDUniSDKOnResponseListener {
    /**
     * 掉单处理结果
     */
    void onDealLostOrderResponse(int code, String msg, String productId, String cooperatorOrderSerial);
}
