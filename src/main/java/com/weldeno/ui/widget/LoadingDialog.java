/*
 * Shows a loading dialog through BaseDialog with the ch_dialog_loading layout name, tracking at
 * most one instance in a static field. start creates and shows a dialog only when none is tracked,
 * and stop or dismiss clears the field so the next start can show again. Back dismisses the dialog
 * only when it is cancellable.
 */
package com.weldeno.ui.widget;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.utils.LogUtil;

public class LoadingDialog extends BaseDialog {
    /**
     * The one tracked dialog, shared by both start overloads and stop.
     */
    private static LoadingDialog loadingDialog;

    public LoadingDialog(Activity context) {
        super(context, true,"ch_dialog_loading");
    }
    public LoadingDialog(Activity context,boolean cancel) {
        this(context);
        // Applies the cancel flag after the one-argument constructor's setup.
        setCancel(cancel);
    }

    @Override
    protected void handleBackAction() {
        if(cancelabel()){
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here also covers dismissals not made through stop, such as back.
        loadingDialog=null;
    }
    /**
     * A second start while a dialog is tracked only logs. Exceptions are logged, not thrown, and
     * leave no dialog tracked.
     */
    public static void start(Activity context) {
        if(loadingDialog ==null){
            try {
                loadingDialog =new LoadingDialog(context);
                loadingDialog.show();
            }catch (Exception e){
                LogUtil.errorLog("LoadingDialog- show:"+e.getMessage());
                loadingDialog =null;
            }
        }else {
            LogUtil.errorLog("LoadingDialog- show already:"+loadingDialog);
        }
    }
    public static void start(Activity context,boolean canCancel) {
        if(loadingDialog ==null){
            try {
                loadingDialog =new LoadingDialog(context,canCancel);
                loadingDialog.show();
            }catch (Exception e){
                LogUtil.errorLog("LoadingDialog- show:"+e.getMessage());
                loadingDialog =null;
            }
        }else {
            LogUtil.errorLog("LoadingDialog- show already");
        }
    }
    public static void stop() {
        if(loadingDialog !=null){
            try {
                loadingDialog.dismiss();
            }catch (Exception e){
                LogUtil.errorLog("LoadingDialog- dismiss:"+e.getMessage());
            }
            // Cleared after the try, so a failing dismiss still leaves no dialog tracked.
            loadingDialog =null;
        }else {
            LogUtil.errorLog("LoadingDialog- dismiss already");
        }
    }
}
