/*
 * Shows saved email login history as list rows with email, game name and last time, and passes the
 * email of the row whose button is tapped to the SelectListener given at construction. The layout
 * and view ids are looked up by resource name through ViewUtil, and rows are recycled with a
 * ViewHolder kept in each view's tag.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 邮箱历史登录用户列表适配
 */
public class UserListAdapter extends BaseAdapter {

    private Activity activity;
    private List<LoginHistory> items;
    private SelectListener selectedListener;
    private LayoutInflater inflater;

    public UserListAdapter(Activity activity, List<LoginHistory> items, SelectListener selectedListener) {
        this.activity = activity;
        this.items = items;
        this.selectedListener = selectedListener;
        // Created once from the activity so getView can inflate rows without building a new
        // inflater each time.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public LoginHistory getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView email;
        TextView gameName;
        TextView time;
        Button click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row pays for the name-based id lookups; a recycled row gets its
        // cached holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ViewUtil.getLayoutRs(activity, "ch_item_login_history_info"), null);
            holder.click = convertView.findViewById(getIdForViewUtil("ch_account_btn"));
            holder.email = convertView.findViewById(getIdForViewUtil("ch_account_email"));
            holder.gameName = convertView.findViewById(getIdForViewUtil("ch_account_game"));
            holder.time = convertView.findViewById(getIdForViewUtil("ch_account_time"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's fields are read directly, so every entry in the list must be non-null.
        final LoginHistory account = getItem(position);
        holder.email.setText(account.email);
        holder.gameName.setText(account.gameName);
        holder.time.setText(account.lastTime);
        // The listener is replaced on every bind, so a recycled row reports the email of the item
        // it now shows rather than of its earlier one.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListener.selected(account.email);
            }
        });

        return convertView;
    }

    private int getIdForViewUtil(String name) {
        return ViewUtil.getIdRs(activity, name);
    }

    public interface SelectListener {
        void selected(String email);
    }
}
