/*
 * Builds an alert dialog from the "ch_dialog_alert" layout, which BaseDialog finds by name.
 * initDialog looks up the title, content and two buttons, and gives OK a listener that dismisses
 * the dialog. The public setters then change text and listeners on those looked-up fields, so they
 * work only after initDialog has run. Any listener passed as null is replaced by one that
 * dismisses, so a button given no action still closes the dialog.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;

/**
 * Title, message, OK and an optional cancel button. The setters need the views, so call them
 * after show(). The cancel button stays hidden until setCancelButton is called.
 */
public class CHAlertDialog extends BaseDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnOk;
    private Button btnCancel;

    public CHAlertDialog(Activity activity) {
        super(activity, "ch_dialog_alert");
    }

    @Override
    protected void initDialog() {
        tvTitle = getView("ch_alert_title");
        tvContent = getView("ch_alert_content");
        btnOk = getView("ch_alert_ok");
        btnCancel = getView("ch_alert_cancel");
        // Without this default, OK would do nothing until setOkButton is called.
        btnOk.setOnClickListener(listenerOrDismiss(null));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        btnOk.setText(text);
        btnOk.setOnClickListener(listenerOrDismiss(listener));
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        btnCancel.setText(text);
        setCancelButton(listener);
    }

    public void setCancelButton(View.OnClickListener listener) {
        // Both overloads end here, so naming a cancel action always makes the button visible.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(listenerOrDismiss(listener));
    }

    /**
     * A null listener closes the dialog.
     */
    private View.OnClickListener listenerOrDismiss(View.OnClickListener listener) {
        if (listener != null) {
            return listener;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
