/*
 * Keeps one timestamp per user id in the private "bdp_pay" preferences file, under "confirm_time_"
 * plus the uid; getConfirmTime returns 0 until saveConfirmTime has stored a value.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录用户拒绝开通免密支付的时间
 */
public class PayPreferences {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("bdp_pay", Context.MODE_PRIVATE);
    }

    /**
     * @return 上次拒绝的时间，从未拒绝为 0
     */
    public static long getConfirmTime(Context context, String uid) {
        return preferences(context).getLong("confirm_time_" + uid, 0);
    }

    public static void saveConfirmTime(Context context, String uid, long time) {
        preferences(context).edit().putLong("confirm_time_" + uid, time).apply();
    }
}
