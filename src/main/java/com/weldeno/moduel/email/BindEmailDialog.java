/*
 * Binds an email address to the logged-in account in two server steps. send() mails a code through
 * EmailRequestApi.sendEmail, and link() submits the email plus the code through
 * EmailRequestApi.boundEmail, then dismisses the dialog on success. A successful send starts a
 * 60-second countdown that hides the send button; showProgress, post and updateProgress share the
 * count field and reschedule one tick a second on the progress bar. The static checkBindEmail
 * counts logins per stored user and decides when to show the dialog.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.utils.VerifyFormatUtil;

import org.json.JSONObject;

/**
 * 绑定邮箱
 */
public class BindEmailDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Threshold compared with the stored login count in checkBindEmail: counts 0 and 1 keep the
     * dialog hidden, and 2 or more show it.
     */
    private static final int ALERT_COUNT = 2;
    /**
     * Countdown length in seconds, also the denominator of the progress percentage.
     */
    private static final int COUNT_DOWN = 60;

    private View back;
    private CHEditText editEmail;
    private CHEditText editVerifyCode;
    private View btnLink;
    private View btnSend;
    private View progressLayout;
    private TextView tvProgress;
    private RoundProgressBar progressBar;
    /**
     * Seconds left in the countdown; reset to COUNT_DOWN by showProgress(true) and lowered by one
     * on each tick.
     */
    private int count;

    public BindEmailDialog(Activity activity) {
        super(activity,"ch_dialog_new_bind_email");
    }

    @Override
    protected void initDialog() {

        back = getView("ch_dialog_bind_email_back");
        editEmail = getView("ch_dialog_bind_email_edit_email");
        editVerifyCode = getView("ch_dialog_bind_email_edit_code");
        btnLink = getView("ch_dialog_bind_email_link");
        btnSend = getView("ch_dialog_bind_email_btn_send");
        progressLayout = getView("ch_dialog_bind_email_progress_layout");
        tvProgress = getView("ch_dialog_bind_email_tv_progress");
        progressBar = getView("ch_dialog_bind_email_pgb");
        btnLink.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        back.setOnClickListener(this);

        // Prefills the email field only when the session user name already passes the email format
        // check.
        if(VerifyFormatUtil.verifyEmail(SdkSession.getInstance().getUserName())){
            editEmail.setContentText(SdkSession.getInstance().getUserName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLink) {
            link();
        } else if (v == btnSend) {
            send();
        } else if (v == back) {
            handleBackAction();
        }
    }

    private void send(){
        String email = editEmail.getContentText();
        if(!VerifyFormatUtil.verifyEmail(email)){
            CHToast.show(activity,getString("ch_register_verify_email_format"));
            return;
        }
        LoadingDialog.start(activity);
        EmailRequestApi.sendEmail(email, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                LoadingDialog.stop();
                CHToast.show(activity,getString("ch_bind_email_send_code_success"));
                // Only a successful send starts the countdown, so the send button stays hidden
                // until it runs out.
                showProgress(true);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CHToast.show(activity,errorMsg);
            }
        });
    }

    /**
     * The visible branch sets count to 60 and the bar to 0 before posting the first tick; the
     * other branch brings the send button back.
     */
    private void showProgress(boolean visible) {
        if (visible) {
            this.count = COUNT_DOWN;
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

        // Progress is the share of seconds elapsed: after the first tick count is 59, giving (60 -
        // 59) / 60 * 100 = 1.67, shown as 1; at count 0 it is exactly 100.
        float progress = (float) (COUNT_DOWN - count) / (float) COUNT_DOWN * 100.0F;
        progressBar.setProgress((int) progress);
        tvProgress.setText(this.count + "s");
    }

    /**
     * Schedules the next tick one second later on the progress bar's view; once count is below 1
     * it restores the send button instead, so a full run is 60 ticks.
     */
    private void post() {
        if (count < 1) {
            showProgress(false);
            return;
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog that is no longer shown ends the chain, because the tick returns
                // without rescheduling.
                if (!isShowing()) {
                    return;
                }
                updateProgress();
                post();
            }
        }, 1000);
    }

    private void link(){
        String email = editEmail.getContentText();
        String code = editVerifyCode.getContentText();
        if(!VerifyFormatUtil.verifyEmail(email)){
            CHToast.show(activity,getString("ch_register_verify_email_format"));
            return;
        }
        if(TextUtils.isEmpty(code)){
            CHToast.show(activity,getString("ch_forget_verify_auth_code_null"));
            return;
        }
        LoadingDialog.start(activity);
        EmailRequestApi.boundEmail(email, code, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject jsonObject) {
                LoadingDialog.stop();
                dismiss();
                CHToast.show(activity,getString("ch_bind_email_bind_success"));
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
    }

    /**
     * Counts logins of an unbound user and shows the bind dialog once the count reaches ALERT_COUNT.
     * @param activity
     */
    public static void checkBindEmail(Activity activity){

        // Users the session reports as phone-bound are neither counted nor prompted.
        boolean isBoundPhone = SdkSession.getInstance().isBoundPhone();
        if(isBoundPhone){
            return;
        }
        String userName = SdkSession.getInstance().getUserName();
        // No stored record for the current user name means nothing is counted and no dialog is
        // shown.
        LoginUserInfo loginUserInfo = UserDBHelper.getUser(activity, userName);

        if(loginUserInfo == null){
            return;
        }

        int loginCount = loginUserInfo.loginCount;
        // The stored count is raised only while it is at most ALERT_COUNT, so it stops at 3: 0
        // becomes 1, 1 becomes 2, 2 becomes 3, and 3 stays 3.
        if(loginCount <= ALERT_COUNT){
            loginUserInfo.loginCount = loginCount + 1;
            UserDBHelper.updateUser(activity, loginUserInfo);
        }


        // Compares the value read before the increment: 0 or 1 returns here, while 2 or more shows
        // the dialog, so from the third counted check on it appears on every call.
        if(loginCount < ALERT_COUNT){
            return;
        }

        BindEmailDialog bindEmailDialog = new BindEmailDialog(activity);
        bindEmailDialog.show();
    }
}
