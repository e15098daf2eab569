/*
 * Stores pending order strings in the private "bdp_orders" preferences file, keyed by sku id, so a
 * flow can look an order up later and clear it once handled.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存未完成的订单，键为 sku id（商品 id）
 */
public class OrderPreferences {
    private final SharedPreferences preferences;

    private OrderPreferences(Context context) {
        preferences = context.getSharedPreferences("bdp_orders", Context.MODE_PRIVATE);
    }

    public static OrderPreferences getInstance(Context context) {
        return new OrderPreferences(context);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Uses a synchronous commit rather than apply, so the returned boolean reports whether the
     * removal was written.
     */
    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
