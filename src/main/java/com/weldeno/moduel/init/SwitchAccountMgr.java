/*
 * Reloads local session data during an account switch. A loading dialog shows while the shared
 * LocalDataLoader steps run in the background; then the dialog stops and the optional Runnable
 * runs. Unlike InitMgr, it sends no init request and shows no splash.
 */
package com.weldeno.moduel.init;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.weldeno.ui.widget.LoadingDialog;

public class SwitchAccountMgr extends LocalDataLoader{

    private Runnable callBack;

    public static void doSwitch(Activity activity, Runnable callBack) {
        // Unlike InitMgr.init, the session is initialised without calling SdkSession.clear()
        // first.
        SdkSession.init(activity);
        SwitchAccountMgr switchMgr = new SwitchAccountMgr(activity);
        switchMgr.setCallBack(callBack);
        switchMgr.execute();
    }


    private SwitchAccountMgr(Activity activity) {
        super(activity);
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(getActivity());
    }

    @Override
    public Object doInBackground() {
        load();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // When the activity is finishing, this returns before LoadingDialog.stop() and the
        // callback.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.stop();
        if(callBack != null) {
            callBack.run();
        }
    }

    /**
     * Runs the same steps as InitMgr.load but without postInitSdkParams.
     */
    private void load() {
        getUserList();
        getLongitudeAndLatitude();
        loadDataFromResource();
        saveMac();
        getDeviceNo();
    }

    public void setCallBack(Runnable callBack) {
        this.callBack = callBack;
    }
}
