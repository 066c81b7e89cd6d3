/*
 * Base for AlertDialogs whose style, layout and view ids are looked up by name through ViewUtil
 * against the owning activity. The constructor picks one of two named styles and resolves the
 * layout name. onCreate sets that layout, applies the cancelable flag, wires the back-key and
 * dismiss hooks, and lets the window take focus and show the soft keyboard. It then calls
 * initDialog for subclass setup. onCreate runs when the dialog is first shown, so setCancel only
 * takes effect if called before that.
 */
package com.weldeno.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.utils.ViewUtil;

public abstract class BaseDialog extends AlertDialog implements IDialogAction {

    protected Activity activity;
    private int layoutId;
    /**
     * Defaults to false, so outside touches and system cancel are blocked unless setCancel(true)
     * is called before onCreate.
     */
    private boolean cancelable;


    public BaseDialog(Activity activity, String layoutId) {
        this(activity, false, layoutId);
    }


    /**
     * @param noBg     是否使用无背景样式
     */
    public BaseDialog(Activity activity, boolean noBg, String layoutId) {
        super(activity, noBg ? ViewUtil.getStyleRs(activity, "ch_no_bg_style") : ViewUtil.getStyleRs(activity, "ch_base_style"));
        this.activity = activity;
        // The layout name becomes a resource id now, but it is only used by setContentView in
        // onCreate.
        this.layoutId = getResId("layout", layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        this.setOnKeyListener(new BackListener());
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissAction();
            }
        });
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许弹窗获取焦点并弹出输入法
        // Runs last, after setContentView, so subclasses can already call getView on the inflated
        // content.
        initDialog();
    }

    protected void onDismissAction() {
    }

    protected void initDialog() {

    }

    public void setCancel(boolean cancel) {
        this.cancelable = cancel;
    }

    protected <T extends View> T getView(String idName) {
        int resId = ViewUtil.getIdRs(activity, idName);
        return (T) findViewById(resId);
    }

    /**
     * 取得资源id
     */
    protected int getResId(String type, String name) {
        // Any type other than the four handled strings returns 0.
        int id = 0;
        if (type.equals("style")) {
            id = ViewUtil.getStyleRs(activity, name);
        } else if (type.equals("id")) {
            id = ViewUtil.getIdRs(activity, name);
        } else if (type.equals("layout")) {
            id = ViewUtil.getLayoutRs(activity, name);
        } else if (type.equals("drawable")) {
            id = ViewUtil.getDrawableRs(activity, name);
        }
        return id;
    }

    /**
     * Consumes only the first ACTION_DOWN of the back key (repeat count 0), so holding the key
     * triggers handleBackAction once. The dialog's key listener sees the event before its own
     * cancel handling, so this runs even when cancelable is false.
     */
    class BackListener implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handleBackAction();
                return true;
            }
            return false;
        }
    }

    /**
     * The default dismiss also fires onDismissAction through the dismiss listener set in onCreate.
     */
    protected void handleBackAction() {//如果捕获返回键，处理自定义操作
        dismiss();
    }

    public boolean cancelabel() {
        return cancelable;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    protected String getString(String name) {
        return ViewUtil.getString(activity, name);
    }

    protected <T extends View> T getView(int resId) {
        return (T) findViewById(resId);
    }
}
