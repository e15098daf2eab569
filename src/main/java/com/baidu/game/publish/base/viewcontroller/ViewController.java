/*
 * Base class for one screen that ViewControllerManager shows. The manager is itself the Activity
 * and serves as this screen's context. It builds the view once through onCreateView and then
 * onInitView, and caches it in the package-private view field. Subclasses get a non-cancelable
 * progress dialog that is reused across calls, and they hand back-navigation and finishing to the
 * manager. onDestory hides that dialog.
 */
package com.baidu.game.publish.base.viewcontroller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 一个界面，由 ViewControllerManager 显示
 */
public abstract class ViewController {
    private final ViewControllerManager manager;
    private ProgressDialog loadingDialog;
    /**
     * Package-private so the manager can cache the built view here; it stays null until the screen
     * is first shown.
     */
    View view;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    public Activity getActivity() {
        return manager;
    }

    public Context getContext() {
        return manager;
    }

    protected abstract View onCreateView(Activity activity);

    protected void onInitView(Activity activity, View view) {
    }

    protected void onDestory() {
        loadStatusHide();
    }

    public void loadStatusShow(int resId) {
        loadStatusShow(getContext().getString(resId));
    }

    public void loadStatusShow(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(manager);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void loadStatusHide() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showPrevious(Bundle bundle) {
        manager.showPrevious(bundle);
    }

    public void finishActivityFromController() {
        manager.finish();
    }
}
