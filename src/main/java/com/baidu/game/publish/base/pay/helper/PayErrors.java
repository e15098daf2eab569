/*
 * isHandledError is true only for positive codes; 0 and negative codes, such as AccountPayHelper's
 * -1, give false.
 */
package com.baidu.game.publish.base.pay.helper;

public class PayErrors {
    /**
     * 支付服务端返回的错误码（大于 0）由支付结果处理，客户端自身的失败（小于 0）只提示
     */
    public static boolean isHandledError(int resultCode) {
        return resultCode > 0;
    }
}
