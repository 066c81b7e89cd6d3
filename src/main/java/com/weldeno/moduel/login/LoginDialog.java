/*
 * Drives the account-and-password login screen, which is also the entry point to registration,
 * password recovery and Facebook or Google sign-in. initDialog binds the views and calls setData,
 * which fills the fields from the saved password accounts in the session. A saved password is
 * never shown: the password field holds a placeholder, and checkLogin swaps in the stored value.
 * Every login path starts the loading dialog and passes this dialog as the request listener, so
 * success and failed close it and report to the LoginCallBack.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.email.ForgetDialog;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.google.android.gms.common.SignInButton;
import com.rallero.api.LoginCallBack;

import java.util.Iterator;
import java.util.List;

/**
 * 登录弹框
 */
public class LoginDialog extends BaseLoginDialog implements View.OnClickListener, IRequestListener<String> {

    /**
     * Anchor for the saved-account popup, which also takes this view's width.
     */
    private View rlAnchor;
    private CHEditText editEmail;
    private CHEditText editPwd;
    private Button btnSignUp;
    private Button btnLogIn;
    private ImageView imgFb;
    private TextView tvGuest;
    private ImageView imgOperate;
    private TextView tvForget;
    private SignInButton btnGLLogin;

    /**
     * Saved accounts from the session, with third-party and guest entries removed; the popup
     * adapter shares this same list instance.
     */
    private List<LoginUserInfo> listUsers;

    /**
     * Placeholder put in the password field when a stored password exists, so the real value never
     * reaches the UI.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    /**
     * Stored password of the account now in the email field; checkLogin sends it unchanged when
     * the field still holds the placeholder.
     */
    private String lastLoginPasswd;

    private ListView lvUsers;
    private PopupWindow popupWindow;
    private UserListAdapter userAdapter;

    public LoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, "ch_dialog_new_login");
    }

    @Override
    protected void initDialog() {
        rlAnchor = getView("ch_dialog_login_anchor");
        imgOperate = getView("ch_dialog_login_operate");
        tvForget = getView("ch_dialog_login_forget");

        editEmail = getView("ch_dialog_login_edit_user");
        editPwd = getView("ch_dialog_login_edit_pwd");
        btnSignUp = getView("ch_dialog_login_phone");
        btnLogIn = getView("ch_dialog_login_entergame");

        imgFb = getView("ch_dialog_login_qq");
        tvGuest = getView("ch_dialog_login_back");
        btnGLLogin = getView("dialog_login_google");

        imgOperate.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnLogIn.setOnClickListener(this);
        imgFb.setOnClickListener(this);
        tvGuest.setOnClickListener(this);

        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        btnGLLogin.setOnClickListener(this);
        tvGuest.setVisibility(View.GONE);
        setData();

        // Google sign-in is initialised here, when the dialog is built, ahead of any click on the
        // Google button.
        GoogleLoginLogic.init(activity);
    }

    /**
     * 设置文本框数据或显示行为
     */
    private void setData() {
        // 判断是否平台账号，与第三方账号 不显示保存本地账号
        listUsers = session.getUserList();
        // Types 1 and 2 are the values RequestListener.success stores for third-party and guest
        // logins, so only password accounts (type 0) stay. The iterator's remove is used to avoid
        // a ConcurrentModificationException.
        if (listUsers != null && listUsers.size() != 0) {
            for (Iterator<LoginUserInfo> iterator = listUsers.iterator(); iterator.hasNext(); ) {
                LoginUserInfo info = iterator.next();
                if (info.type == 2 || info.type == 1) {
                    iterator.remove();
                }
            }
        }
        if (listUsers == null || listUsers.size() == 0) {
            imgOperate.setVisibility(View.INVISIBLE);
        } else {
            imgOperate.setVisibility(View.VISIBLE);
            // The first remaining entry is treated as the last-used account, and its name and
            // password fill the form.
            String lastLoginUser = listUsers.get(0).userName;
            lastLoginPasswd = listUsers.get(0).passwd;

            editEmail.setContentText(lastLoginUser);
            if (!TextUtils.isEmpty(lastLoginPasswd)) {
                editPwd.setContentText(SPECIAL_PWD);
            }
        }

        // Focus goes to the email field only when it is empty, so a prefilled account does not
        // open the keyboard on the email field.
        if (!TextUtils.isEmpty(editEmail.getContentText())) {
            editEmail.clearFocus();
        } else {
            editEmail.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            // 显示保存本地账号
            showPopUp();
        } else if (v == tvForget) {
            forget();//忘记密码
        } else if (v == btnSignUp) {
            // 切换到注册页面
            RegisterDialog registerDialog = new RegisterDialog(this, callback);
            // The register dialog gets this dialog as its parent; it hides this one on show and
            // shows it again on back.
            registerDialog.show();
        } else if (v == btnLogIn) {
            // 普通登录
            checkLogin();
        } else if (v == imgFb) {
            fbLogin();
        } else if (v == tvGuest) {
            guestLogin();
        } else if (v == btnGLLogin) {
            glLogin();
        }
    }

    /**
     * 登录验证
     */
    private void checkLogin() {
        String userName = editEmail.getContentText();
        String password = editPwd.getContentText();

        // Both checks run on the raw field text before hashing, so a blank field is rejected
        // without a request.
        if (TextUtils.isEmpty(userName)) {
            CHToast.show(activity, getString("ch_login_verify_user_null"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            CHToast.show(activity, getString("ch_login_verify_psw_null"));
            return;
        }

        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);

        // Any password text equal to the placeholder means the stored value is used. That value is
        // what was sent at its last successful login (an MD5 hash for password accounts), so it is
        // not hashed again. Typed text is MD5-hashed before sending.
        if (SPECIAL_PWD.equals(password)) {// 登陆过的用户直接使用保存的密码
            password = lastLoginPasswd;
        } else {
            password = CryptionUtil.encodeMd5(password);
        }

        normalLogin(userName, password);
    }

    /**
     * 忘记密码
     */
    private void forget() {// forget password
        // This dialog is hidden, not dismissed, so the forget dialog can return to it.
        hide();
        new ForgetDialog(this).show();
    }

    /**
     * Puts an account into the email field and clears the password. If the account is in the saved
     * list with a stored password, the placeholder is shown and lastLoginPasswd is updated.
     * Otherwise the password stays empty, and lastLoginPasswd keeps its old value but goes unused
     * until a placeholder is set again. A null or empty account changes nothing.
     */
    public void setFindAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        editPwd.setContentText("");
        editEmail.setContentText(account);

        // 取出输入账号在列表里的密码
        if (listUsers != null && listUsers.size() > 0) {
            for (LoginUserInfo info : listUsers) {
                if (account.equals(info.userName)) {
                    lastLoginPasswd = info.passwd;
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        editPwd.setContentText(SPECIAL_PWD);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Single-method callback that hands back an account name.
     */
    public interface FindAccountCallback {
        void findAccount(String account);
    }

    /**
     * Builds a new popup and adapter on each call, listing listUsers below the anchor with the
     * current email text marked as selected.
     */
    private void showPopUp() {
        imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(activity).inflate(getResId("layout", "ch_view_pop_login_user"), null);
        lvUsers = contentView.findViewById(getResId("id", "ch_pop_list"));
        userAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean noMoreUser) {
                // After a delete: if the removed account is the one typed in, both fields are
                // cleared. The popup is closed, and then either the arrow is hidden (no accounts
                // left) or the form is refilled from the first entry in listUsers.
                String inputUserName = editEmail.getContentText();
                if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(userName)) {
                    editEmail.setContentText("");
                    editPwd.setContentText("");
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (noMoreUser) {// 已经没有本地账号
                    imgOperate.setVisibility(View.INVISIBLE);
                } else {
                    if (listUsers != null && listUsers.size() > 0) {
                        String name = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;

                        editEmail.setContentText(name);
                        if (!TextUtils.isEmpty(lastLoginPasswd)) {
                            editPwd.setContentText(SPECIAL_PWD);
                        }
                    }
                }
            }
        });

        String username = editEmail.getContentText();
        userAdapter.setSelected(username);
        lvUsers.setAdapter(userAdapter);
        // The width matches the anchor, and the height wraps the list.
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
            }
        });

        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes listUsers directly, so it relies on the adapter showing
                // that list in the same order. If the chosen entry has no stored password, the
                // password field is left as it was.
                String name = listUsers.get(position).userName;
                editEmail.setContentText(name);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    editPwd.setContentText(SPECIAL_PWD);
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 普通登录
     */
    private void normalLogin(String userName, String passwd) {
        LoadingDialog.start(activity);//show loading dialog
        // The name is lower-cased before sending, so the name stored in the local user table after
        // login is lower-case too.
        LoginRequestApi.loginNormal(userName.toLowerCase(), passwd, this);
    }

    /**
     * 游客登录
     */
    private void guestLogin() {
        LoadingDialog.start(activity); //show loading
        LoginRequestApi.loginGuest(this);
    }

    /**
     * 第三方登录 facebook
     */
    private void fbLogin() {
        LoadingDialog.start(activity);
        // Loading is started here and is expected to be stopped by this dialog's success or
        // failed, since the dialog is passed as the listener.
        FbLogic.getInstance().click(activity, this);
    }

    /**
     * 第三方登录 google
     */

    private void glLogin() {
        LoadingDialog.start(activity);
        GoogleLoginLogic.click(activity,this);
    }

    @Override
    public void success(String token) {
        LoadingDialog.stop();
        dismiss();
        callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
        AdjustMgr.getInstance().loginEvent();
        FirebaseMgr.getInstance().loginEvent();
    }

    @Override
    public void failed(int code, String error) {
        LoadingDialog.stop();
        CHToast.show(activity, error);
        callbackFailed(error);
    }
}
