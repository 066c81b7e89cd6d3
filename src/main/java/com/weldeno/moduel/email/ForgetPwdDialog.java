/*
 * Final step of password recovery, for an account whose code was already requested. It opens with
 * the resend countdown running and a line naming the bound email. submit() sends the code and new
 * password through EmailRequestApi.modifyPwd and returns to parentDialog on success, while send()
 * asks for a fresh code with EmailRequestApi.sendCode and restarts the countdown. The countdown
 * (count, showProgress, post, updateProgress) works as in BindEmailDialog: 60 one-second ticks
 * posted on the progress bar, ending early once the dialog is no longer shown.
 */
package com.weldeno.moduel.email;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwdDialog extends BaseDialog implements View.OnClickListener {

    private static final int COUNT_DOWN = 60;

    private View back;
    private TextView tvDes;
    private View btnSubmit;
    private IDialogAction parentDialog;
    private CHEditText editCode;
    private CHEditText editPwd;
    private View btnSend;
    private View progressLayout;
    private TextView tvProgress;
    private RoundProgressBar progressBar;
    private int count;
    /**
     * Account email the code was sent to; it is used for both the resend and the password change,
     * while bindEmail is only displayed.
     */
    private String account;
    private String bindEmail;

    public ForgetPwdDialog(IDialogAction parentDialog, String account,String bindEmail) {
        super(parentDialog.getActivity(),"ch_dialog_forget_pwd");
        this.parentDialog = parentDialog;
        this.account = account;
        this.bindEmail = bindEmail;
    }



    @Override
    protected void initDialog() {
        tvDes = getView("ch_dialog_forget_des");
        back = getView("ch_dialog_forget_back");
        btnSend = getView("ch_dialog_forget_btn_send");
        btnSubmit = getView("ch_dialog_forget_btn");
        editPwd = getView("ch_dialog_forget_edit_pwd");
        editCode = getView("ch_dialog_forget_edit_code");
        progressLayout = getView("ch_dialog_forget_pwd_progress_layout");
        tvProgress = getView("ch_dialog_forget_tv_progress");
        progressBar = getView("ch_dialog_forget_pgb");

        back.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        tvDes.setText("Mã xác minh đã được gửi tới " + bindEmail);
        // The countdown starts on open because ForgetDialog opens this dialog only after its code
        // request succeeded, so the send button stays hidden for the first 60 seconds.
        showProgress(true);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            handleBackAction();
        } else if (v == btnSubmit) {
            submit();
        } else if(v == btnSend){
            send();
        }
    }

    private void submit(){
        String code = editCode.getContentText();
        String password = editPwd.getContentText();
        if(TextUtils.isEmpty(code)){
            CHToast.show(activity,getString("ch_forget_verify_auth_code_null"));
            return;
        }
        // The password must pass verifyPassWord and then the pattern below, which accepts only 5
        // to 20 ASCII letters or digits; for example abc12 matches, while abc_12 and abcd do not.
        if(!VerifyFormatUtil.verifyPassWord(password)){
            CHToast.show(activity,getString("ch_register_verify_pwd_length"));
            return;
        }
        Pattern p = Pattern
                .compile("[a-zA-Z0-9]{5,20}");
        if (!p.matcher(password).matches()) {
            CHToast.show(activity,getString("ch_register_verify_pwd_format"));
            return;
        }
        LoadingDialog.start(activity);
        EmailRequestApi.modifyPwd(account,code, password, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject jsonObject) {
                LoadingDialog.stop();
                dismiss();
                // After a successful change the parent dialog is shown again before the success
                // toast.
                parentDialog.show();
                CHToast.show(activity,getString("ch_forget_modify_pwd_success"));
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CHToast.show(activity,errorMsg);
            }
        });
    }

    private void send(){
        LoadingDialog.start(activity);
        EmailRequestApi.sendCode(account, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                // The countdown restarts only when the new code request succeeds; on failure the
                // send button stays available.
                showProgress(true);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CHToast.show(activity,errorMsg);
            }
        });
    }

    @Override
    protected void handleBackAction() {
        dismiss();
        parentDialog.show();
    }


    private void showProgress(boolean visible) {
        if (visible) {
            count = COUNT_DOWN;
            tvProgress.setText(this.count + "s");
            btnSend.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            post();
        } else {
            progressBar.setProgress(0);
            btnSend.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void updateProgress() {

        count--;

        // Same arithmetic as the bind dialog: at count 30 the bar shows (60 - 30) / 60 * 100 = 50.
        float progress = (float) (COUNT_DOWN - count) / (float) COUNT_DOWN * 100.0F;
        progressBar.setProgress((int) progress);
        tvProgress.setText(this.count + "s");
    }

    private void post() {
        if (count < 1) {
            showProgress(false);
            return;
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the dialog is not shown, the tick returns without rescheduling, which ends
                // the chain.
                if (!isShowing()) {
                    return;
                }
                updateProgress();
                post();
            }
        }, 1000);
    }


}
