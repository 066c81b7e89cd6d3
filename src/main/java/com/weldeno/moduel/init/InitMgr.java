/*
 * Runs SDK start-up as an async task. An optional splash dialog is shown before work begins. The
 * inherited loaders and an init request then run in the background step. On completion the splash
 * is dismissed, the caller's InitCallBack is told whether an update is needed, and if so a
 * non-cancelable update dialog follows. The update decision rests on the UpdateEntry that the
 * background step stores and that onPostExecute reads afterwards.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.update.UpdateEntry;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ManualTimer;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.InitCallBack;

public class InitMgr extends LocalDataLoader {

    private SplashView splashView;

    private UpdateEntry updateEntry;
    private boolean isShowSplash;
    private InitCallBack initListener;


    /**
     * Clears the session and re-initialises it with the orientation before the task is built. The
     * splash flag and callback must be set before execute(), because onPreExecute and
     * onPostExecute read them.
     */
    public static void init(Activity activity, int orientation, boolean isShowSplash, InitCallBack initListener) {
        SdkSession.clear();
        SdkSession.init(activity, orientation);

        InitMgr initMgr = new InitMgr(activity);
        initMgr.setShowSplash(isShowSplash);
        initMgr.setCallback(initListener);
        initMgr.execute();
    }

    public void setShowSplash(boolean showSplash) {
        isShowSplash = showSplash;
    }
    public void setCallback(InitCallBack callback) {
        initListener = callback;
    }

    private InitMgr(Activity activity) {
        super(activity);
    }

    @Override
    public void onPreExecute() {
        if(isShowSplash) {
            splashView = new SplashView(getActivity());
            splashView.showSplash();
        }
    }

    @Override
    public Object doInBackground() {
        //延时
        ManualTimer timer = new ManualTimer(2 * 1000);
        // load() runs between start() and end() of a ManualTimer built with 2 * 1000 ms.
        timer.start();
        load();
        timer.end();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // When the activity is already finishing, all UI work is skipped, including the callback.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }

        boolean needUpdate = false;
        // initSdk returns null when the request fails, so a failed call and an empty updateUrl
        // both leave needUpdate false.
        if (updateEntry != null && !TextUtils.isEmpty(updateEntry.updateUrl)) {
            needUpdate = true;
        }
        if(splashView != null) {
            splashView.dismissSplash();
        }
        // The callback hears initFinished before the dialog appears. With needUpdate true it later
        // also receives updateDialogClosed.
        initListener.initFinished(needUpdate);
        if (needUpdate) {
            showUpdateDialog();
        }
    }

    /**
     * postInitSdkParams runs last, so the init request is sent after the user list, resource
     * config, MAC and device number are already in SdkSession.
     */
    private void load() {
        getUserList();
        getLongitudeAndLatitude();
        loadDataFromResource();
        saveMac();
        getDeviceNo();
        postInitSdkParams();
    }

    private void postInitSdkParams() {
        updateEntry = InitRequestApi.initSdk();
    }

    private void showUpdateDialog() {
        // Back presses do nothing and setCancel(false) is applied. Any dismissal of the dialog
        // reports updateDialogClosed.
        final CHAlertDialog dialog = new CHAlertDialog(getActivity()) {
            @Override
            protected void handleBackAction() {}
            @Override
            public void onDismissAction() {
                initListener.updateDialogClosed();
            }
        };
        dialog.setCancel(false);
        dialog.show();
        dialog.setTitle(ViewUtil.getString(getActivity(), "ch_update_dialog_title"));
        dialog.setContent(updateEntry.updateContent);
        dialog.setOkButton(ViewUtil.getString(getActivity(), "ch_update_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires updateDialogClosed, then the update URL is opened in a
                // browser.
                dialog.dismiss();
                WebActivity.openByBrowser(getActivity(), updateEntry.updateUrl);
            }
        });
    }
}
