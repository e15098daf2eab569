/*
 * isInstalled asks PackageManager for the package's info and treats NameNotFoundException as "not
 * installed".
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
