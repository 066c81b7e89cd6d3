/*
 * Confirm sends the logout request and does not wait for its result: it passes no callback,
 * dismisses, and immediately tells the listener success with null. Cancel only dismisses, and taps
 * on the header feed a hidden counter that shows EggHelper's debug toast.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;

/**
 * 确认是否退出账号,也就是退出到登录界面
 */

public class LogoutDialog extends BaseDialog implements View.OnClickListener {
    private View header;
    private Button cancel;
    private Button confirm;

    /**
     * Uptimes of the last five header taps, oldest first; created on first tap and reset to null
     * after it fires.
     */
    private long[] eggHits;

    private IRequestListener<String> listener;

    public LogoutDialog(Activity activity, IRequestListener<String> listener) {
        super(activity, "ch_dialog_new_logout");
        this.listener = listener;
        setCancel(true);
    }

    @Override
    protected void initDialog() {
        header = getView("ch_dialog_logout_header");
        cancel = getView("ch_dialog_logout_cancel");
        confirm = getView("ch_dialog_logout_ok");
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirm) {
            LogoutRequestApi.logout(activity, null);
            dismiss();
            if (listener != null) {
                listener.success(null);
            }
        } else if (v == cancel) {
            dismiss();
        } else if (v == header) {
            handleEgg();
        }
    }


    // 5 taps on the header within 800ms show the debug info
    private void handleEgg() {
        try {
            if (eggHits == null) {
                eggHits = new long[5];
            }
            // Shifts every entry left one slot, dropping the oldest, before the newest tap goes in
            // the last slot.
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length - 1);
            eggHits[eggHits.length - 1] = SystemClock.uptimeMillis();
            // Example: taps at 1000, 1150, 1300, 1450 and 1600 ms give 1000 >= 800, so it fires;
            // if the oldest were 700 it would not. Unfilled slots stay 0, so fewer than five taps
            // do not fire once uptime exceeds 800.
            if (eggHits[0] >= SystemClock.uptimeMillis() - 800) {
                eggHits = null;
                EggHelper.showMsg(activity);
            }
        } catch (Exception e) {
        }
    }

}
