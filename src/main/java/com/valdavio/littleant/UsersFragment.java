/*
 * Shows a fixed list of users, given to the constructor, as one page of a pager, with a name and
 * avatar on each row. The list is added to the adapter once in onActivityPrepared and
 * pull-to-refresh is turned off. The empty view appears when the list is null or empty.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class UsersFragment extends PagerItemFragment {
    private ExSwipeRefreshLayout pull_to_refresh;
    private ListView list_view;
    private MessageUserReadUserAdapter mAdapter;
    private List<Users> users;

    /**
     * Keeps the caller's list, which is read only when onActivityPrepared fills the adapter.
     */
    public UsersFragment(List<Users> users) {
        this.users = users;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        pull_to_refresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        list_view = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new MessageUserReadUserAdapter();
        list_view.setAdapter(mAdapter);
        // Divider height is given in pixels, so rows are separated by a one-pixel line.
        list_view.setDividerHeight(1);
        pull_to_refresh.setCanRefresh(false);
        mAdapter.addAll(users);
        // Checked after addAll, so the adapter is set even for a null or empty list, and the empty
        // view then shows the message from onCreateEmptyMessage.
        if (users == null || users.size() == 0) {
            showEmptyView();
        }
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "暂无数据";
    }

    /**
     * Returns false, so this page shows no action bar of its own.
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    public class MessageUserReadUserAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The checkbox and catalog are hidden once, at inflation, which keeps the list
            // read-only and without letter headers; reused rows stay that way.
            if (view == null) {
                ViewHolder viewHolder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contacts_item_layout, viewGroup,
                        false);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
                viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
                viewHolder.lineView = view.findViewById(R.id.lineView);
                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
                viewHolder.checkbox.setVisibility(View.GONE);
                viewHolder.catalog.setVisibility(View.GONE);
                view.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            final Users item = getItem(position);
            holder.tvTitle.setText(item.getName());
            // The avatar is loaded through the app-wide bitmap utility, reached through the
            // parent's context.
            App.getInstance(viewGroup.getContext()).getBitmapUtils().display(holder.avatar, item.getAvatar());
            // The separator view is hidden on every bind, and the list divider set in
            // onActivityPrepared separates rows instead.
            holder.lineView.setVisibility(View.GONE);
            return view;
        }

        public class ViewHolder {
            public CircleImageView avatar;
            /**
             * 首字母
             */
            public TextView catalog;
            /**
             * 标题
             */
            public TextView tvTitle;
            public CheckBox checkbox;
            public View lineView;
        }
    }
}
