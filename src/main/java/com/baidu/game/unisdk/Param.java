/*
 * Keys and the app id used by the SDK integrations, held as interface fields, which Java makes
 * public, static and final, so they cannot be reassigned at run time.
 */
package com.baidu.game.unisdk;

public interface Param {

    /*IronSource APPKEY*/
    public static String IronSource_APPKEY = "YOUR_IRONSOURCE_APP_KEY";

    /*AF*/
    public static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /*GA*/
    public static String GameAnalytics_GAMEKEY = "YOUR_GAMEANALYTICS_GAME_KEY";
    public static String GameAnalytics_SECRETKEY = "YOUR_GAMEANALYTICS_SECRET_KEY";

    /*APPID*/
    public static String APPID = "YOUR_APP_ID";
}
