/*
 * Records when the rate dialog was shown, and caches its icon as a PNG in the app cache directory,
 * one file per URL. getCachedIcon decodes that file, or returns null when the file is absent.
 */
package sdk.rate.dialog.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 评分弹窗的展示时间和图标缓存；图标以 PNG 存在缓存目录，文件名由 URL 得出
 */
public class RateCache {
    public static void saveShowTime(Context context, long time) {
        context.getSharedPreferences("bdp_rate", Context.MODE_PRIVATE).edit()
                .putLong("show_time", time).apply();
    }

    /**
     * @return 缓存的图标，没有时为 null
     */
    public static Bitmap getCachedIcon(Context context, String url) {
        File file = iconFile(context, url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void cacheIcon(Context context, Bitmap icon, String url) {
        // Try-with-resources closes the stream even when compress fails; an IOException is only
        // printed, so a failed write just leaves no usable cache.
        try (FileOutputStream out = new FileOutputStream(iconFile(context, url))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File iconFile(Context context, String url) {
        // The file name is the hex form of the URL's hashCode, so the same URL always maps to the
        // same file. String.valueOf turns a null URL into "null", so it still yields a name.
        return new File(context.getCacheDir(), "rate_icon_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".png");
    }
}
