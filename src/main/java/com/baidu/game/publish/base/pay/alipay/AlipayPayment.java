/*
 * Runs one Alipay payment for the current order and reports the outcome through notifyPayResult.
 * start builds the view and selects the AliKuai channel, then either pays a fixed amount at once
 * or first waits for the user to pick an amount. startAliPay takes the password-free AliFast route
 * only when that channel is registered and the Alipay app is installed; otherwise it takes the
 * quick AliKuai route. The AliFast route queries the user's open status and then pays directly,
 * asks first, or offers to open an agreement, launching the Alipay app by deep link and waiting
 * for a broadcast. The quick route places an order and hands its order info to AlipayTrade.
 * payView and channel are shared across these steps, and the fast-pay steps replace channel with
 * the AliFast entry.
 */
package com.baidu.game.publish.base.pay.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.game.publish.base.PayListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.pay.AccountPayHelper;
import com.baidu.game.publish.base.pay.channel.PayChannel;
import com.baidu.game.publish.base.pay.channel.action.BasePayAction;
import com.baidu.game.publish.base.pay.channel.view.PayCallback;
import com.baidu.game.publish.base.pay.channel.view.PayMoneyListener;
import com.baidu.game.publish.base.pay.channel.view.PayView;
import com.baidu.game.publish.base.pay.helper.PayErrors;
import com.baidu.game.publish.base.pay.helper.PayLauncher;
import com.baidu.game.publish.base.pay.result.PayStatus;
import com.baidu.game.publish.base.payment.model.FastPayResult;
import com.baidu.game.publish.base.payment.model.KuaiPayResult;
import com.baidu.game.publish.base.payment.model.PayAgreementResult;
import com.baidu.game.publish.base.report.EventTracker;
import com.baidu.game.publish.base.report.ReportCode;
import com.baidu.game.publish.base.report.ReportEvent;
import com.baidu.game.publish.base.report.ReportHelper;
import com.baidu.game.publish.base.stats.PayStats;
import com.baidu.game.publish.base.utils.AppUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PayPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付
 */
public class AlipayPayment extends BasePayAction {



    @Override
    public void start() {

        // Built first because every later step takes its Context, progress indicator and activity
        // from payView.
        payView = new PayView(
                activity);
        // The quick-pay entry is the starting channel; showPayMoneySelect reads its name and
        // description, so the lookup must find an entry.
        channel = findChannel("AliKuai");
        ReportHelper.report(payView.getContext(),
                ReportEvent.create(20));
        // A fixed amount needs no user input, so payment starts immediately; otherwise the amount
        // picker must deliver a value before any order is requested.
        if (payInfo.isFixedAmount()) {
            // 定额支付
            Logger.info(AlipayPayment.class.getSimpleName(), "fix pay");
            startFixPay();
        } else {
            Logger.info(AlipayPayment.class.getSimpleName(), "nofix pay");
            // 不定额支付
            startNonFixPay();
        }
    }

    /**
     * Created in start and reused by every later step and callback, so no other method may run
     * before start.
     */
    private PayView payView;

    /**
     * 定额支付
     */
    private void startFixPay() {
        onFixedPayStart();
        startAliPay();
    }

    /**
     * 不定额支付
     */
    private void startNonFixPay() {
        showPayMoneySelect();
    }

    /**
     * 显示输入充值金额页面
     */
    private void showPayMoneySelect() {
        // 显示充值金额view界面
        Logger.info(AlipayPayment.class.getSimpleName(),
                "showPayMoneySelectView .");
        // The listener runs once the user confirms an amount, and it sets both amount and order
        // amount to that value before payment starts. For example, a pick of 600 makes both fields
        // 600.
        payView.setPayMoneyListener(new PayMoneyListener() {

            @Override
            public void onPayMoney(long money) {
                ReportHelper.report(payView.getContext(),
                        ReportEvent.create(21));
                payInfo.setAmount(money);
                payInfo.setOrderAmount(money);
                Logger.info(AlipayPayment.class.getSimpleName(), "onPayMoney ."
                        + money);
                startAliPay();
            }
        });
        payView.setChannelInfo(channel.getName(),
                channel.getDescription(), channel.getExtra());
        payView.setPayInfo(payInfo);
        payView
                .setPayTips(channelRegistry.getPayTips());
        // Only shows the picker; payment continues from the listener above.
        activity.showView(payView,
                null);
    }

    /**
     * 请求免密支付协议，成功后拉起支付宝
     */
    private void performAgreement() {
        Logger.info("BaiduPublishSDK", "performAgreement .");
        // Switches the shared channel, so any later step that reads channel sees AliFast.
        channel = findChannel("AliFast");
        payView.showProgress();
        // A false return means the request was not sent: progress is hidden and a request-failed
        // message is shown, and no report is made. A true return reports code 211 as a success.
        if (!AccountPayHelper.requestFastPay(payView.getContext(), channel,
                accountInfo, payInfo, new PayListener<PayAgreementResult>() {

                    @Override
                    public void onCallback(int resultCode, String msg,
                            PayAgreementResult data) {
                        Logger.info("BaiduPublishSDK",
                                "performAgreement .. onCallback resultCode:"
                                        + resultCode);
                        payView.hideProgress();
                        // An agreement is usable only with result code 0 and a non-null result,
                        // because launchAlipay needs its URL.
                        if (resultCode == 0 && data != null) {
                            // 成功获取了免密协议
                            launchAlipay(data);
                        } else {
                            // 出问题了
                            if (PayErrors.isHandledError(resultCode)) {
                                notifyPayResult(PayStatus.fail,
                                        msg, data == null ? "" : data.getOrderId());
                            } else {
                                PayLauncher
                                        .showPayFailed(payView.getContext());
                                ReportHelper.report(payView.getContext(),
                                        ReportCode.create(212)
                                        .setSuccess(false));
                            }
                        }
                    }
                })) {
            payView.hideProgress();
            PayLauncher
                    .showRequestFailed(payView.getContext());
        } else {
            ReportHelper.report(payView.getContext(), ReportCode.create(211)
                    .setSuccess(true));
        }
    }

    /**
     * 快捷支付
     */
    private void doAliPay() {
        EventTracker.getInstance(payView.getContext()).track("pay_alipayquick");
        // 执行快捷支付
        payView.showProgress();
        // Marks the payment as in progress before the order request, so the marker is set even if
        // the request is never sent.
        PayLauncher.markPaying(AlipayPayment.class,
                payInfo);
        // 进行快捷支付
        if (!AccountPayHelper.requestKuaiPay(payView.getContext(),
                channel, accountInfo, payInfo,
                new PayListener<KuaiPayResult>() {

                    @Override
                    public void onCallback(int resultCode, String msg,
                            KuaiPayResult data) {
                        Logger.info("BaiduPublishSDK",
                                "doAliPay .. onCallback resultCode:"
                                        + resultCode);
                        payView.hideProgress();
                        // Unlike the AliFast callbacks, success depends on the result code alone,
                        // so performKuaiPay may receive null data.
                        if (resultCode == 0) {
                            performKuaiPay(data);
                        } else {
                            if (PayErrors.isHandledError(resultCode)) {
                                notifyPayResult(PayStatus.fail,
                                        msg, data == null ? "" : data.getOrderId());
                            } else {
                                PayLauncher
                                        .showPayFailed(payView.getContext());
                                ReportHelper.report(payView.getContext(),
                                        ReportCode.create(212)
                                        .setSuccess(false));
                            }
                        }
                    }
                })) {
            payView.hideProgress();
            PayLauncher
                    .showRequestFailed(payView.getContext());
        } else {
            ReportHelper.report(payView.getContext(), ReportCode.create(211)
                    .setSuccess(true));
        }
    }

    /**
     * 支付宝支付，检测是否能够调起免密，如果能则进行免密调起免密，不行则进行快捷支付
     */
    private void startAliPay() {
        // Both conditions are needed: a missing AliFast channel or a missing Alipay app sends the
        // user to the quick route.
        if (findChannel("AliFast") != null
                && AppUtils.isInstalled(payView.getContext(),
                        "com.eg.android.AlipayGphone")) {

            // 发起免密
            startFastQuery();
        } else {
            // 执行快捷支付
            doAliPay();
        }
    }

    /**
     * 查询是否有权限调起支付宝免密支付
     */
    private void startFastQuery() {
        payView.showProgress();
        PayLauncher.markPaying(AlipayPayment.class,
                payInfo);
        // Queries with the current channel, which is still AliKuai when this is reached from
        // start.
        if (!AccountPayHelper.queryFastPay(payView.getContext(),
                channel, accountInfo, payInfo,
                new PayListener<FastPayResult>() {

                    @Override
                    public void onCallback(int resultCode, String msg,
                            FastPayResult data) {
                        Logger.info(AlipayPayment.class.getSimpleName(),
                                "fastQuery .. onCallback resultCode:"
                                        + resultCode);
                        payView.hideProgress();
                        if (resultCode == 0) {
                            handlePayResult(data);
                        } else {
                            if (PayErrors.isHandledError(resultCode)) {
                                notifyPayResult(PayStatus.fail,
                                        msg, data != null && data.getPayOrder() != null
                                                ? data.getPayOrder().getOrderId() : "");
                            } else {
                                // Unlike the other callbacks, this branch sends no report code.
                                PayLauncher
                                        .showPayFailed(payView.getContext());
                            }
                        }

                    }
                })) {
            payView.hideProgress();
            PayLauncher
                    .showRequestFailed(payView.getContext());
        }
    }

    /**
     * 根据免密查询结果选择支付流程
     * 
     * @param data 免密查询结果
     */
    protected void handlePayResult(final FastPayResult data) {

        final Context context = payView.getContext();
        // Open status 0 pays at once, 1 asks before paying, and 2 offers to open an agreement. Any
        // other value does nothing further, and progress has already been hidden.
        switch (data.getOpenStatus()) {
        case 0:
            // 已开通免密支付，直接进行免密支付
            performFastPay(data);
            break;
        case 1:
            // 表示未开通免密，但开通了快捷
            final ConfirmDialog dialog = new ConfirmDialog(
                    payView.getActivity());
            dialog.setMessage(
                    ResourceUtils.getString(
                            context,
                            "bdp_paycenter_alifast_confirm_pay_content")).setNegativeButton(
                    ResourceUtils.getString(payView.getContext(), "bdp_no"),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Declining password-free payment falls back to the quick route
                            // instead of ending the payment.
                            dialog.dismiss();
                            // 免密支付点击取消，继续做快捷支付
                            doAliPay();
                        }
                    }, ConfirmDialog.DialogButtonStyle.notSuggestion).setPositiveButton(
                    ResourceUtils.getString(context, "bdp_yes"), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    performFastPay(data);
                }
            });
            dialog.show();
            break;
        case 2:
            // 未做任何开通，需要先开通
            LoginUser user = AccountManager.getInstance().getLoginUser();
            // The refusal timestamp is stored per user id, so without a logged-in uid the flow
            // cannot continue and the activity is closed.
            if (user == null
                    || TextUtils.isEmpty(user.getUid())) {
                payView.finishActivityFromController();
                return;
            }
            final String userId = user.getUid();
            long lastConfirmTime = PayPreferences.getConfirmTime(context,
                    userId);
            long now = System.currentTimeMillis();
            // 60 天内拒绝过开通，直接走快捷支付
            if (now - lastConfirmTime < 60L * 1000 * 60 * 24 * 60) {
                doAliPay();
            } else {
                final ConfirmDialog dialog2 = new ConfirmDialog(
                        payView.getActivity());
                dialog2.setMessage(
                        ResourceUtils.getString(context,
                                "bdp_paycenter_alifast_confirm_open_content"))
                        .setNegativeButton(
                                ResourceUtils.getString(payView.getContext(),
                                        "bdp_paycenter_alifast_confirm_open_no"),
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog2.dismiss();
                                        // Records the refusal time so that the prompt is not shown
                                        // again for this user for 60 days.
                                        PayPreferences.saveConfirmTime(context, userId, System.currentTimeMillis());
                                        doAliPay();
                                    }
                                }, ConfirmDialog.DialogButtonStyle.notSuggestion)
                        .setPositiveButton(ResourceUtils.getString(context, "bdp_paycenter_alifast_confirm_open_yes"),
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog2.dismiss();
                                        performAgreement();
                                        // For a chosen amount, the view steps back while the
                                        // agreement request runs.
                                        if (!payInfo.isFixedAmount()) {
                                            payView.showPrevious(null);
                                        }
                                    }
                                });
                dialog2.show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Linear search that returns the first registered channel whose id matches, or null when there
     * is none.
     */
    private PayChannel findChannel(String id) {
        for (final PayChannel item : channelRegistry.getChannels()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private void registerPayReceiver(final PayAgreementResult data) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.bdgame.sdk.ali.action");
        // The receiver unregisters on its first delivery, so a single broadcast produces exactly
        // one notifyPayResult.
        activity.addBroadcastReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                activity.removeBroadcastReceiver(this);
                PayStatus status = (PayStatus) intent
                        .getSerializableExtra("RESULT_STATUS");
                // Only a cancel status gets a localized message; every other status is reported
                // with an empty message.
                String msg = status == PayStatus.cancel ? ResourceUtils.getString(context,
                        "bdp_passport_pay_cancel") : "";
                notifyPayResult(status, msg, data == null ? "" : data.getOrderId());
            }
        }, filter);
    }

    /**
     * 免密支付点击确认购买
     * 
     * @param fastData 免密查询结果
     */
    private void performFastPay(final FastPayResult fastData) {
        Logger.info("BaiduPublishSDK", "performFastPay .");
        EventTracker.getInstance(payView.getContext()).track("pay_alipayfast");
        channel = findChannel("AliFast");
        payView.showProgress();
        if (!AccountPayHelper.requestFastPay(payView.getContext(), channel,
                accountInfo, payInfo, new PayListener<PayAgreementResult>() {

                    @Override
                    public void onCallback(int resultCode, String msg,
                            PayAgreementResult data) {
                        Logger.info("BaiduPublishSDK",
                                "performFastPay .. onCallback resultCode:"
                                        + resultCode);
                        // Records stats before the result check, so failed requests are counted
                        // too, with an empty order id when no data came back.
                        PayStats.getInstance().record(payView.getContext(),
                                data == null ? "" : data.getOrderId(), payInfo, "pay_alipayfast");
                        payView.hideProgress();
                        if (resultCode == 0 && data != null) {
                            // A pay status of 0 means the payment already went through; 1 needs
                            // the user to confirm in the Alipay app; any other value is a failure
                            // and its message is also shown as a toast.
                            switch (data.getPayStatus()) {
                            case 0:
                                // 快捷查询已经支付成功
                                notifyPayResult(PayStatus.success, msg,
                                        data.getOrderId(), 1);
                                break;
                            case 1:
                                launchAlipay(data);
                                break;
                            default:
                                notifyPayResult(PayStatus.fail,
                                        msg, data.getOrderId());
                                ToastUtils.show(payView.getContext(), msg);
                                break;
                            }
                        } else {
                            // 出问题了
                            if (PayErrors.isHandledError(resultCode)) {
                                notifyPayResult(PayStatus.fail,
                                        msg, data == null ? "" : data.getOrderId());
                            } else {
                                PayLauncher
                                        .showPayFailed(payView.getContext());
                                ReportHelper.report(payView.getContext(),
                                        ReportCode.create(212)
                                        .setSuccess(false));
                            }
                        }
                    }
                })) {
            payView.hideProgress();
            PayLauncher
                    .showRequestFailed(payView.getContext());
        } else {
            ReportHelper.report(payView.getContext(), ReportCode.create(211)
                    .setSuccess(true));
        }
    }

    /**
     * 拉起支付宝免密支付录制功能
     */
    private void launchAlipay(final PayAgreementResult data) {
        // Checked again because this method is reached from network callbacks after startAliPay's
        // own check. A missing app fails the payment with its own message.
        if (!AppUtils.isInstalled(payView.getContext(),
                "com.eg.android.AlipayGphone")) {
            notifyPayResult(PayStatus.fail,
                    ResourceUtils.getString(payView.getContext(),
                            "bdp_paycenter_alifast_confirm_not_installed"),
                    data == null ? "" : data.getOrderId());
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // The agreement URL is URL-encoded so that its own query characters stay inside the
            // outer url parameter of the alipays link.
            sb.append("alipays://platformapi/startapp?appId=").append("20000067&url=")
                    .append(URLEncoder.encode(data.getUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final Intent aliIntent = new Intent();
        // setPackage restricts the intent to the Alipay app, so no other handler of the alipays
        // scheme receives it.
        aliIntent.setPackage("com.eg.android.AlipayGphone");
        aliIntent.setData(Uri.parse(sb.toString()));
        payView.getActivity().startActivity(aliIntent);
        // 注册广播接受者，等待回调
        registerPayReceiver(data);
    }

    /**
     * 快捷支付
     * 
     * @param data 快捷支付下单结果
     */
    private void performKuaiPay(final KuaiPayResult data) {
        Logger.info("BaiduPublishSDK", "performKuaiPay .");
        // Stats are recorded before the checks below, even when data is null.
        PayStats.getInstance().record(payView.getContext(),
                data == null ? "" : data.getOrderId(), payInfo, "pay_alipayquick");
        // The hand-off happens only while the shared channel is still AliKuai and an order came
        // back; otherwise nothing past the stats call happens.
        if ("AliKuai".equals(channel.getId()) && data != null) {
            Logger.info(
                    AlipayPayment.class.getSimpleName(),
                    "paychannel id ." + "AliKuai");
            // 进行快捷支付，不需要进行付款方式选择页面
            AlipayTrade.pay(payView.getActivity(), data.getOrderInfo(),
                    new PayCallback<String>() {
                        @Override
                        public void onResult(PayStatus status,
                                String msg) {
                            // The SDK result is passed through unchanged, with this order's id.
                            // The trailing 0 differs from the 1 that performFastPay sends for its
                            // success case.
                            notifyPayResult(status,
                                    msg, data == null ? ""
                                            : data.getOrderId(), 0);
                        }

                        @Override
                        public void onLoadingHide() {
                            payView.loadStatusHide();
                        }

                        @Override
                        public void onLoadingShow(String msg) {
                            payView.loadStatusShow(msg);
                        }
                    });
            // Called right after the hand-off, before any result arrives, because AlipayTrade pays
            // on its own thread.
            onPayLaunched();
        }
    }
}
