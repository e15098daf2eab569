/*
 * Title-less dialog inflated from the layout named "bdp_dialog_confirm", with a message view and
 * two button views found by compiled id. The setters return the dialog, so calls can be chained
 * before show(). The positive button is always bold. The negative button is bold only when it is
 * given the suggestion style.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceIds;
import com.baidu.game.publish.core.R;

/**
 * 确认对话框：一条信息，否定和肯定两个按钮
 */
public class ConfirmDialog extends Dialog {
    /**
     * suggestion 为建议的选择，以粗体显示
     */
    public enum DialogButtonStyle {
        suggestion, notSuggestion
    }

    public ConfirmDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at runtime, but its children are reached by compiled
        // ids, so the layout must contain views with those ids or findViewById returns null.
        setContentView(ResourceIds.getLayoutId(activity, "bdp_dialog_confirm"));
    }

    public ConfirmDialog setMessage(String message) {
        ((TextView) findViewById(R.id.bdp_dialog_message)).setText(message);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener, DialogButtonStyle style) {
        return setButton(R.id.bdp_dialog_negative, text, listener, style);
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.bdp_dialog_positive, text, listener, DialogButtonStyle.suggestion);
    }

    private ConfirmDialog setButton(int id, String text, View.OnClickListener listener, DialogButtonStyle style) {
        TextView button = findViewById(id);
        button.setText(text);
        // Typeface null with a style picks the default family in bold or normal weight.
        button.setTypeface(null, style == DialogButtonStyle.suggestion ? Typeface.BOLD : Typeface.NORMAL);
        button.setOnClickListener(listener);
        return this;
    }
}
