/*
 * First step of password recovery. The user enters an account email and the code drawn by an
 * on-screen code view, and submit() checks both locally before calling
 * EmailRequestApi.sendCodeByError and parsing the raw response here. A non-200 status shows the
 * server message and, when a kf_email comes back, a contact dialog that can copy that address. A
 * 200 carrying a bound email replaces this dialog with ForgetPwdDialog for the same account. Back
 * returns to parentDialog, and the forget-ID link hands off to ForgetIdDialog.
 */
package com.weldeno.moduel.email;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetDialog extends BaseDialog implements View.OnClickListener {

    private View back;
    private View forgetId;
    private CHEditText editEmail;
    private CHEditText editCode;
    private View btn;
    private CHAuthCodeView codeView;
    /**
     * The dialog that opened this one; it is shown again on back and passed on to ForgetPwdDialog
     * and ForgetIdDialog so they can return to it.
     */
    private IDialogAction parentDialog;

    public ForgetDialog(IDialogAction parentDialog) {
        super(parentDialog.getActivity(), "ch_dialog_forget");
        this.parentDialog = parentDialog;
    }

    @Override
    protected void initDialog() {
        back = getView("ch_dialog_forget_back");
        forgetId = getView("ch_dialog_forget_tv_forget_id");
        btn = getView("ch_dialog_forget_submit");
        editEmail = getView("ch_dialog_forget_edit_email");
        editCode = getView("ch_dialog_forget_edit_code");
        codeView = getView("ch_dialog_forget_auth_view");
        back.setOnClickListener(this);
        forgetId.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            handleBackAction();
        } else if (v == btn) {
            submit();
        } else if (v == forgetId) {
            // ForgetIdDialog.showDialog dismisses this dialog only after the account lookup
            // succeeds.
            ForgetIdDialog.showDialog(this, parentDialog);
        }
    }

    @Override
    protected void handleBackAction() {
        super.handleBackAction();
        parentDialog.show();
    }


    private void submit() {
        String account = editEmail.getContentText();
        String code = editCode.getContentText();
        if(!VerifyFormatUtil.verifyEmail(account)){
            CHToast.show(activity,getString("ch_register_verify_email_format"));
            return;
        }
        // The typed text must equal the code view's current code exactly (String.equals, so case
        // matters); on a mismatch the code view is clicked and no request is sent.
        if(!codeView.getAuthCode().equals(code)){
            CHToast.show(activity,getString("ch_forget_verify_auth_code_format"));
            codeView.performClick();
            return;
        }
        // The code view is clicked again before the request even when the code matched.
        codeView.performClick();
        LoadingDialog.start(activity);
        EmailRequestApi.sendCodeByError(account, new IRequestListener<String>() {

            @Override
            public void success(String jsonData) {
                LoadingDialog.stop();

                // Any response that neither shows a server message nor opens ForgetPwdDialog falls
                // through to the failed call at the end: an empty body, text that is not JSON, or
                // status 200 without a non-empty email in its data.
                if(!TextUtils.isEmpty(jsonData)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonData);
                    } catch (JSONException e) {
                        //do nothing.
                    }
                    if(jsonObject != null ){
                        final int status = JsonUtil.getStatusCode(jsonObject);
                        final String msg = JsonUtil.getServerMsg(jsonObject);
                        // For an error status the server message is shown, and the service dialog
                        // follows only if the data map holds a non-empty kf_email.
                        if(status != 200){
                            CHToast.show(activity,msg);
                            Map<String, String> maps = JsonUtil.getMapFromJson(JsonUtil.getJsonData(jsonObject));
                            if(maps != null){
                                String serviceEmail = maps.get("kf_email");

                                if(!TextUtils.isEmpty(serviceEmail)){
                                    showServiceDialog(serviceEmail);
                                }
                            }
                            return;
                        }

                        Map<String, String> maps = JsonUtil.getMapFromJson(JsonUtil.getJsonData(jsonObject));
                        if(maps != null){
                            String bindEmail = maps.get("email");
                            if(!TextUtils.isEmpty(bindEmail)){
                                // On success the account and the returned bound email go to
                                // ForgetPwdDialog, which starts its resend countdown as soon as it
                                // opens.
                                dismiss();
                                new ForgetPwdDialog(parentDialog, account, bindEmail).show();
                                return;
                            }
                        }
                    }
                }

                // Calls this listener's own failed method, so the loading indicator stops and the
                // fixed message is shown as a toast.
                failed(0,"Unknown response error(1005)");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CHToast.show(activity,errorMsg);
            }
        });
    }

    /**
     * Alert naming the service email; the cancel button has no listener, and the ok button copies
     * the address as plain text labelled Email and then closes the alert.
     */
    private void showServiceDialog(final String email){

        final CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();

        dialog.setTitle(ViewUtil.getString(activity, "ch_login_del_dialog_title"));

        dialog.setContent("Please contact customer service at " + email);

        dialog.setCancelButton(ViewUtil.getString(activity, "ch_login_del_dialog_cancel"), null);

        dialog.setOkButton(ViewUtil.getString(activity, "ch_login_del_dialog_ok"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Email", email);
                        cm.setPrimaryClip(mClipData);
                        CHToast.show(v.getContext(), "The email has been copied to the paste board");
                        dialog.dismiss();
                    }
                });
    }
}
