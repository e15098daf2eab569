/*
 * Looks up string and layout resource ids by name through Resources.getIdentifier, searching the
 * app's own package; getIdentifier returns 0 when nothing of that name and type exists.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

/**
 * 按名字查找资源 id，资源随游戏打包在游戏自己的包名下
 */
public class ResourceIds {
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
