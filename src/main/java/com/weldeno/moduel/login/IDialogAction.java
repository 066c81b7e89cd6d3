package com.weldeno.moduel.login;

import android.app.Activity;

/**
 * What a child dialog needs from the dialog that opened it.
 */
public interface IDialogAction {
    void show();

    void hide();

    void dismiss();

    Activity getActivity();
}
