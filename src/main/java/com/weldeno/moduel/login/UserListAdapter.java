/*
 * Keeps a reference to the caller's list rather than a copy, so deleting a row also removes it
 * from the list the caller holds. Rows are recycled, which is why getView resets the text,
 * background and delete handler every time. The row whose user name equals the selected value is
 * highlighted. After a delete, DeleteListener receives the removed name and whether any accounts
 * are left.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * Saved accounts in the login dialog's popup. A row shows the account and a delete button; the
 * delete is confirmed first, then the user leaves the database and this list.
 */
public class UserListAdapter extends BaseAdapter {

    private Activity activity;
    private List<LoginUserInfo> users;
    private DeleteListener deleteListener;
    /**
     * Compared against userName, never against the alias; null means no row is highlighted.
     */
    private String selected;

    public UserListAdapter(Activity activity, List<LoginUserInfo> users, DeleteListener deleteListener) {
        this.activity = activity;
        this.users = users;
        this.deleteListener = deleteListener;
    }

    /**
     * Marks the row whose user name equals the one in the input field.
     */
    public void setSelected(String name) {
        selected = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public LoginUserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "ch_item_login_user"), parent, false);
        }
        final LoginUserInfo info = getItem(position);
        TextView tvName = convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_name"));
        // Shows the alias when there is one, though deletion and selection still go by user name.
        tvName.setText(info.getAutoLoginName());
        // Both outcomes are set explicitly, because a recycled view may still carry a previous
        // row's background.
        convertView.setBackgroundColor(info.userName.equals(selected) ? Color.rgb(0xD6, 0xE8, 0xFF) : Color.WHITE);
        convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_del")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name captured at binding time decides which account is deleted, even if the
                // rows have shifted since.
                confirmDelete(info.userName);
            }
        });
        return convertView;
    }

    private void confirmDelete(final String userName) {
        final CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();
        dialog.setTitle(ViewUtil.getString(activity, "ch_login_del_dialog_title"));
        dialog.setContent("Xóa tài khoản " + userName + " khỏi thiết bị này?");
        dialog.setCancelButton(ViewUtil.getString(activity, "ch_login_del_dialog_cancel"), null);
        dialog.setOkButton(ViewUtil.getString(activity, "ch_login_del_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of steps: database first, then the in-memory list, then refresh, then the
                // listener.
                dialog.dismiss();
                UserDBHelper.deleteUser(activity, userName);
                // The row is searched for by name, not by the bound position, which may be stale;
                // names are unique, so stopping at the first match is enough.
                for (int i = 0; i < users.size(); i++) {
                    if (userName.equals(users.get(i).userName)) {
                        users.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
                if (deleteListener != null) {
                    // Example: with two accounts, deleting one reports false; deleting the last
                    // then reports true.
                    deleteListener.delete(userName, users.isEmpty());
                }
            }
        });
    }

    public interface DeleteListener {
        void delete(String userName, boolean noMoreUser);
    }
}
