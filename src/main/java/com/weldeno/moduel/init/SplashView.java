/*
 * Shows and later dismisses a full-screen, non-cancelable, dimmed dialog on the given activity,
 * with its style and layout resolved by name. dismissSplash only has something to close after
 * showSplash has run, and before that it does nothing.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.utils.ViewUtil;

public class SplashView{
    private AlertDialog dialog;
    private Activity activity;

    public SplashView(Activity activity) {
        this.activity = activity;
    }

    public void dismissSplash() {
        if(dialog != null) {
            dialog.dismiss();
        }

    }


    public void showSplash() {
        // The style is looked up by name at run time. The layout is inflated and set as window
        // content only after show().
        dialog = new AlertDialog.Builder(activity, getResId("style", "ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(getResId("layout", "ch_dialog_splash_view"), null);
        addView(dialog, view);
    }

    /**
     * Maps a type string to the matching ViewUtil lookup. Any other type, such as "color", yields
     * 0.
     */
    private int getResId(String type, String name) {
        return type.equals("style") ? ViewUtil.getStyleRs(this.activity, name) :
                (type.equals("id") ? ViewUtil.getIdRs(this.activity, name) :
                        (type.equals("layout") ? ViewUtil.getLayoutRs(this.activity, name) :
                                (type.equals("drawable") ? ViewUtil.getDrawableRs(this.activity, name) : 0)));
    }

    private void addView(AlertDialog dialog, View view) {
        Window window = dialog.getWindow();
        // Clears ALT_FOCUSABLE_IM, then adds FULLSCREEN and DIM_BEHIND. The dim strength is set to
        // 0.3 on the next lines.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);
        window.setContentView(view);
        // Stretches the window to match the parent in both width and height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
