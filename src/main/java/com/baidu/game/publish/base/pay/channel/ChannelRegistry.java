/*
 * Pairs the channel list a game can use with the tips text shown on the pay screen. The list is
 * kept exactly as passed in, not copied.
 */
package com.baidu.game.publish.base.pay.channel;

import java.util.List;

/**
 * 游戏可用的支付渠道和支付提示
 */
public class ChannelRegistry {
    private final List<PayChannel> channels;
    private final String payTips;

    public ChannelRegistry(List<PayChannel> channels, String payTips) {
        this.channels = channels;
        this.payTips = payTips;
    }

    public List<PayChannel> getChannels() {
        return channels;
    }

    public String getPayTips() {
        return payTips;
    }
}
