/*
 * Amount-entry screen that shows channel info, pay tips and the order amount. The setters only
 * store values, and onInitView copies them into the views once, so they must be called before the
 * view is built. On click, the typed text is parsed and a positive amount is passed to the
 * PayMoneyListener.
 */
package com.baidu.game.publish.base.pay.channel.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.utils.ResourceIds;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.core.R;

/**
 * 输入充值金额的界面
 */
public class PayView extends ViewController {
    private PayMoneyListener payMoneyListener;
    private String channelName;
    private String channelDescription;
    private String channelExtra;
    private String payTips;
    private PayOrder payInfo;

    public PayView(ViewControllerManager manager) {
        super(manager);
    }

    public void setPayMoneyListener(PayMoneyListener listener) {
        this.payMoneyListener = listener;
    }

    public void setChannelInfo(String name, String description, String extra) {
        this.channelName = name;
        this.channelDescription = description;
        this.channelExtra = extra;
    }

    public void setPayInfo(PayOrder payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayTips(String payTips) {
        this.payTips = payTips;
    }

    public void showProgress() {
        // The loading text is looked up by resource name.
        loadStatusShow(ResourceIds.getStringId(getContext(), "bdp_dialog_loading"));
    }

    public void hideProgress() {
        loadStatusHide();
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Inflates with no parent, from a layout found by name.
        return LayoutInflater.from(activity)
                .inflate(ResourceIds.getLayoutId(activity, "bdp_view_controller_pay"), null);
    }

    /**
     * payInfo must be set before this runs, since its order amount is formatted into the
     * bdp_pay_order_amount string.
     */
    @Override
    protected void onInitView(Activity activity, View view) {
        ((TextView) view.findViewById(R.id.bdp_pay_channel_name)).setText(channelName);
        ((TextView) view.findViewById(R.id.bdp_pay_channel_description)).setText(channelDescription);
        ((TextView) view.findViewById(R.id.bdp_pay_channel_extra)).setText(channelExtra);
        ((TextView) view.findViewById(R.id.bdp_pay_tips)).setText(payTips);
        ((TextView) view.findViewById(R.id.bdp_pay_order_amount)).setText(activity.getString(
                ResourceIds.getStringId(activity, "bdp_pay_order_amount"), payInfo.getOrderAmount()));
        final EditText amount = view.findViewById(R.id.bdp_pay_amount);
        view.findViewById(R.id.bdp_pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = amount.getText().toString().trim();
                // Empty or blank input counts as 0.
                long money = TextUtils.isEmpty(text) ? 0 : Long.parseLong(text);
                // Zero or a negative number, such as "-5", shows the bdp_pay_amount_empty toast
                // and does not call back.
                if (money <= 0) {
                    ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "bdp_pay_amount_empty"));
                } else if (payMoneyListener != null) {
                    payMoneyListener.onPayMoney(money);
                }
            }
        });
    }
}
