/*
 * Shows the account history tied to this device, as returned by EmailRequestApi.findAccount, so a
 * user who forgot an account ID can pick one. The static showDialog runs the lookup behind a
 * loading indicator. Only on success does it dismiss the calling dialog, hide the parent and open
 * this dialog with the result. Choosing a listed name passes it to the parent when that parent is
 * a LoginDialog, and every exit dismisses this dialog and shows the parent again.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 忘记ID
 */
public class ForgetIdDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvService;
    private IDialogAction parentDialog;
    private View back;
    private TextView tv;
    private View noData;
    private ListView listView;
    private UserListAdapter adapter;
    /**
     * Lookup result; its accounts list is either null or holds at least one entry, since
     * parseJsonArr never returns an empty list.
     */
    private ForgetEntry entry;

    public ForgetIdDialog(IDialogAction parentDialog, ForgetEntry entry) {
        super(parentDialog.getActivity(), "ch_dialog_forget_id");
        this.parentDialog = parentDialog;
        this.entry = entry;
    }

    @Override
    protected void initDialog() {

        tvService = getView("ch_dialog_forget_tv_custom");
        noData = getView("ch_dialog_forget_img_no_data");
        back = getView("ch_dialog_forget_back");
        listView = getView("ch_dialog_forget_lv");
        tv = getView("ch_dialog_forget_tv");

        back.setOnClickListener(this);

        // Without accounts the list stays hidden, and the empty-state image and text are shown
        // instead.
        if (this.entry != null && this.entry.accounts != null) {
            setData(this.entry.accounts);
        } else {
            tv.setText("Không có lịch sử tài khoản");
            noData.setVisibility(View.VISIBLE);
        }

        // The customer service line appears only when the lookup returned a non-empty email;
        // tapping it copies that address to the clipboard.
        if (this.entry != null && !TextUtils.isEmpty(this.entry.service)) {
            tvService.setVisibility(View.VISIBLE);
            tvService.setText("Dịch vụ khách hàng: " + this.entry.service);
            tvService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Email", entry.service);
                    cm.setPrimaryClip(mClipData);
                    CHToast.show(v.getContext(), "Các email đã được sao chép vào bảng");
                }
            });
        }

    }

    private void setData(List<LoginHistory> data) {
        tv.setText("Lịch sử tài khoản của bạn");
        adapter = new UserListAdapter(activity, data, new UserListAdapter.SelectListener() {
            @Override
            public void selected(String name) {
                selectAccount(name);
            }
        });
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        // With more than two entries the list gets a fixed height of 150dp; with two or fewer it
        // keeps its layout height.
        if (data.size() > 2) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = ViewUtil.dp2px(activity, 150);
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so any click here means back.
        handleBackAction();
    }

    @Override
    protected void handleBackAction() {
        dismiss();
        parentDialog.show();
    }


    private void selectAccount(String account) {
        // The name is passed on only to a LoginDialog parent; for any other parent the dialog just
        // closes.
        if (parentDialog instanceof LoginDialog) {
            LoginDialog dialog = (LoginDialog) parentDialog;
            dialog.setFindAccount(account);
        }
        handleBackAction();
    }

    public static void showDialog(final IDialogAction currentDialog, final IDialogAction parentDialog) {
        final Activity activity = parentDialog.getActivity();
        LoadingDialog.start(activity);

        EmailRequestApi.findAccount(new IRequestListener<ForgetEntry>() {

            @Override
            public void success(ForgetEntry data) {
                LoadingDialog.stop();
                currentDialog.dismiss();
                parentDialog.hide();
                new ForgetIdDialog(parentDialog, data).show();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CHToast.show(activity, errorMsg);
            }
        });
    }
}
