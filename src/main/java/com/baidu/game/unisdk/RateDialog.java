/*
 * Activity that shows a rate-the-app dialog. Each resume records the show time, reads the rating
 * threshold and icon URL from the intent, and loads the icon on a worker thread, from the cache or
 * else the network. The bitmap is handed to ImageHandler on the main thread. The later button
 * closes the dialog; the rate button opens the app's store page only if the chosen rating reaches
 * the threshold, and closes the dialog either way.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.ResourceIds;
import com.baidu.game.publish.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.rate.dialog.cache.RateCache;

public class RateDialog extends Activity {
    private RatingBar ratingBar;
    private TextView commitButton, cancelButton, titleView, contentView;
    private ImageView iconView;
    private View rootView;
    /**
     * Minimum star rating that opens the store; 0, the value used when the intent has no
     * rateLimit, means the store is never opened.
     */
    private float rateLimit = 0;
    private String iconUrl;
    private ImageHandler handler;

    /**
     * Created in onCreate, so messages run on the main thread and may touch views; the weak
     * reference drops messages once the activity is collected. what 0 carries the bitmap in obj,
     * and every other code shows the launcher icon.
     */
    private static class ImageHandler extends Handler {
        private WeakReference<RateDialog> activityRef;
        ImageHandler(RateDialog activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RateDialog activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0: //成功
                    activity.iconView.setImageBitmap((Bitmap) msg.obj);
                    break;
                case -1:  //失败
                    activity.iconView.setImageDrawable(activity.getDrawable(R.drawable.ic_launcher));
                    break;
                case -2:  //网络错误
                    activity.iconView.setImageDrawable(activity.getDrawable(R.drawable.ic_launcher));
                    break;
                default:
                    activity.iconView.setImageDrawable(activity.getDrawable(R.drawable.ic_launcher));
                    break;
            }

        }
    }

    private void initViews() {
        iconView = rootView.findViewById(R.id.bd_iv_icon);
        titleView = rootView.findViewById(R.id.tv_rate_title);
        contentView = rootView.findViewById(R.id.tv_rate_content);
        ratingBar = rootView.findViewById(R.id.bdp_ratingBar);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        commitButton = rootView.findViewById(R.id.btn_commit);

        titleView.setText(ResourceIds.getStringId(this,"bdp_rate_us"));
        contentView.setText(ResourceIds.getStringId(this,"bdp_rate_content"));
        cancelButton.setText(ResourceIds.getStringId(this,"bdp_rate_btn_later"));
        commitButton.setText(ResourceIds.getStringId(this,"bdp_rate_btn_rating"));

        //点击了稍后评分
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击了评分
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
    }

    private boolean isRatedEnough() {
        float rating = ratingBar.getRating();
        // Example: a limit of 4 with 3.5 stars gives false and the dialog just closes; 4 or more
        // stars gives true.
        return rateLimit > 0 && rating >= rateLimit;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(ResourceIds.getLayoutId(this, "bdp_rate_dialog"), null);
        setContentView(rootView);
        // The handler must exist before onResume starts the icon load, which posts to it.
        handler = new ImageHandler(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //记录Rate展示事件
        RateCache.saveShowTime(this, SystemClock.elapsedRealtime());
        // Runs on every resume, so returning to the dialog reloads the icon on a new thread.
        readIntentExtras();
    }

    private void readIntentExtras() {
        // Read as an int and widened to float, so only whole-star thresholds can be passed.
        rateLimit = getIntent().getIntExtra("rateLimit", 0);
        iconUrl = getIntent().getStringExtra("iconUrl");
        loadIcon(iconUrl);
    }

    private void openStore() {
        if (!isRatedEnough()) {
            finish();
            return;
        }
        // 平台商店跳转
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            // First tries the store app through its market link; if that app cannot handle it, the
            // web page is opened instead, and if nothing resolves, the dialog just closes.
            storeIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            storeIntent.setPackage("com.android.vending");
            if (storeIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(storeIntent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
        // Reached after either link, after a missing handler, or after a caught exception.
        finish();
    }

    /**
     * 无缓存，加载iconUrl
     */
    private void loadIconFromUrl(String iconUrl) {
        // Runs on the worker thread started by loadIcon. No network sends -2, a non-200 reply
        // sends -1 and an I/O error sends -2, all of which show the launcher icon; a null stream
        // sends nothing and leaves the icon as laid out.
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(iconUrl).openConnection();
                connection.setRequestMethod("GET");
                // Waits up to 30 seconds to connect and up to 10 seconds between reads.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(30000);
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    InputStream is = connection.getInputStream();
                    if (is == null) {
                        return;
                    }
                    // If the bytes do not decode, showIcon gets null and falls back to the
                    // launcher icon.
                    showIcon(BitmapFactory.decodeStream(is), iconUrl);
                } else {
                    handler.sendEmptyMessage(-1);
                }

            }else {
                handler.sendEmptyMessage(-2);
            }

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-2);

        }
    }

    /**
     * 加载icon
     */
    public void loadIcon(String iconUrl) {
        new Thread() {
            @Override
            public void run() {
                // The cache lookup also runs on this worker thread, off the main thread.
                Bitmap iconBitmap = RateCache.getCachedIcon(RateDialog.this, iconUrl);
                //判断icon缓存
                if (iconBitmap == null) {
                    //download icon
                    loadIconFromUrl(iconUrl);
                } else {
                    //show icon from cache
                    showIcon(iconBitmap, iconUrl);
                }
            }
        }.start();
    }

    /**
     * 显示icon并缓存
     */
    private void showIcon(Bitmap iconBitmap, String iconUrl) {
        //显示icon
        if (iconBitmap != null) {
            Message msg = Message.obtain();
            msg.obj = iconBitmap;
            msg.what = 0;
            // The bitmap is posted before caching, so the cache write does not delay display; a
            // bitmap that came from the cache is written again.
            handler.sendMessage(msg);
            RateCache.cacheIcon(RateDialog.this, iconBitmap, iconUrl);
        } else {
            handler.sendEmptyMessage(-1);
        }

    }
}
