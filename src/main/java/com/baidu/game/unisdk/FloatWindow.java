/*
 * Shows a view as a separate window over the current screen and removes it again. show builds
 * layout parameters from the given position and size and adds the view through the context's
 * WindowManager. dismiss removes the most recently shown view, and does nothing if show was never
 * called.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private  View view;

    public void show(Context context, View view, int x, int y, int width, int height) {
        this.view = view;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(x, y, width, height);
        windowManager.addView(this.view, layoutParams);
    }

    private WindowManager.LayoutParams createLayoutParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // An application window placed over the activity; this type needs an activity's window
        // token, so the context passed to show should be an Activity.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch modal, so keys and touches outside the window reach the
        // screen underneath, while outside touches are still reported to the view.
        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = width;
        windowParams.height = height;
        // x is measured from the start edge and y from the vertical center; for example, x 20 and
        // y 0 put the window 20 pixels from the start edge, vertically centered.
        windowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        windowParams.x = x;
        windowParams.y = y;
        return windowParams;
    }

    public void dismiss() {
        if (windowManager != null && view != null) {
            windowManager.removeView(view);
        }
    }
}
