/*
 * PayView calls this only with an amount above zero.
 */
package com.baidu.game.publish.base.pay.channel.view;

public interface PayMoneyListener {
    void onPayMoney(long money);
}
