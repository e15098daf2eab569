/*
 * getInstance builds a new tracker on every call; track writes one info log line that holds the
 * package name and event.
 */
package com.baidu.game.publish.base.report;

import android.content.Context;

import com.baidu.game.publish.base.utils.Logger;

/**
 * 事件统计；不连接统计服务器，每个事件写一行日志
 */
public class EventTracker {
    private final String packageName;

    private EventTracker(Context context) {
        packageName = context.getPackageName();
    }

    public static EventTracker getInstance(Context context) {
        return new EventTracker(context);
    }

    public void track(String event) {
        Logger.info("EventTracker", packageName + " event=" + event);
    }
}
