package com.baidu.game.publish.base.pay.result;

/**
 * 支付结果，ordinal 即回调给游戏的结果码（success 为 0）
 */
public enum PayStatus {
    success, fail, submit, cancel
}
