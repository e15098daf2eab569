/*
 * Logs the context's package name followed by the event's toString, such as "code=22".
 */
package com.baidu.game.publish.base.report;

import android.content.Context;

import com.baidu.game.publish.base.utils.Logger;

/**
 * 上报；不连接上报服务器，每次上报写一行日志
 */
public class ReportHelper {
    public static void report(Context context, ReportEvent event) {
        Logger.info("ReportHelper", context.getPackageName() + " " + event);
    }
}
