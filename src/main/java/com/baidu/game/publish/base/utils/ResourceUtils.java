/*
 * Returns a string resource's text by name, resolving its id through ResourceIds.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

public class ResourceUtils {
    public static String getString(Context context, String name) {
        return context.getString(ResourceIds.getStringId(context, name));
    }
}
