/*
 * Immutable description of one channel. requestOrder sends id as the "channel" form field, while
 * name, description and extra are the three strings PayView's setChannelInfo shows.
 */
package com.baidu.game.publish.base.pay.channel;

/**
 * 支付渠道，如 AliKuai（快捷）、AliFast（免密）
 */
public class PayChannel {
    private final String id;
    private final String name;
    private final String description;
    private final String extra;

    public PayChannel(String id, String name, String description, String extra) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }
}
