package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Shows the users and chat groups held in a selection map passed to the constructor, and lets each
 * one be removed. The adapter is filled once from the map's values in onActivityPrepared, and the
 * title shows how many remain. Each row's delete button removes the entry from both the map and
 * the list, then calls notifyContacts. The screen closes when the map becomes empty. The fragment
 * keeps the caller's map reference rather than a copy, so the caller sees every removal.
 */
public class UserChooseFragment extends BaseFragment {
    private LayerUserAdapter layerUserAdapter;
    private ListView list_view;
    private ExSwipeRefreshLayout pull_to_refresh;
    /**
     * Selection map keyed by the user's colUid for type 0 entries and by the group's chatGroupId
     * for type 1 entries; the delete handler relies on these keys.
     */
    private  Map<Long,ShareUser> mCheckMaps;
    public class LayerUserAdapter extends EXBaseAdapter<ShareUser> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are always shown in delete mode: when a row is first inflated, its checkbox is
            // hidden and its delete area shown.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_list_item, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                viewHolder.chatview = (ChatIconView) convertView.findViewById(R.id.chatview);
                viewHolder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                viewHolder.deleteLayout_contacts = (FrameLayout) convertView
                        .findViewById(R.id.deleteLayout_contacts);
                viewHolder.check_box.setVisibility(View.GONE);
                viewHolder.deleteLayout_contacts.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            }
            // 判断是否为分组的 Item
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final ShareUser item = getItem(position);

            // Type 0 rows show a single user avatar and type 1 rows show a group grid; other types
            // get no content set here.
            if (item.getType() == 0) {
                Users users = item.getUser();
                if (users != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(users.getAvatar(), holder.avatar);
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(users.getAvatar());
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(users.getName());
                }
            } else if (item.getType() == 1) {
                ChatGroup chatGroup = item.getChatGroup();
                if (chatGroup != null) {
                    holder.gridLayout.setVisibility(View.VISIBLE);
                    holder.chatview.setImageLayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10_15));
                    holder.avatar.setVisibility(View.GONE);
                    String avatar = chatGroup.getAvatar();
                    // The group avatar holds several image addresses joined by "#"; for example,
                    // "a#b#c" yields three images for the chat icon view.
                    String[] split = avatar.split("#");
                    ArrayList<String> strings = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        strings.add(split[i]);
                    }
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(chatGroup.getName() + "  " + "[群组]");
                }
            }

            // A new listener is attached on every bind, so it always captures the item this
            // recycled row currently shows.
            holder.deleteLayout_contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType() == 0) {
                        if (item.getUser() != null) {
                            // The row leaves the list only when its key was in the map, which
                            // keeps the list and the map in step.
                            if (mCheckMaps.containsKey(item.getUser().getColUid())) {
                                mCheckMaps.remove(item.getUser().getColUid());
                                remove(item);
                            }
                        }
                    } else if (item.getType() == 1) {
                        if (item.getChatGroup() != null) {
                            if (mCheckMaps.containsKey(item.getChatGroup().getChatGroupId())) {
                                mCheckMaps.remove(item.getChatGroup().getChatGroupId());
                                remove(item);
                            }
                        }
                    }
                    notifyContacts(item);
                    // Closing on an empty map happens before the title update, and the title
                    // update still runs.
                    if (mCheckMaps.size() == 0) {
                        finish();
                    }
                    setTitle("已选择数量:" + mCheckMaps.size());
                }
            });
            return convertView;
        }

        public class ViewHolder {
            /**
             * 图片
             */
            public ImageView avatar;
            public ChatIconView chatview;
            public LinearLayout gridLayout;
            /**
             * 标题
             */
            public TextView title;
            public CheckBox check_box;
            public FrameLayout deleteLayout_contacts;
        }
    }

    /**
     * Called after each delete click, whether or not anything was removed. It does nothing here,
     * and subclasses can override it to react.
     */
    public void notifyContacts(ShareUser item) {
    }

    public UserChooseFragment(Map<Long, ShareUser> mCheckMaps ) {
        this.mCheckMaps=mCheckMaps;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        pull_to_refresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        list_view = (ListView) rootView.findViewById(R.id.list_view);
        // The list is a fixed copy of the map's values, so pull-to-refresh is turned off.
        pull_to_refresh.setCanRefresh(false);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        adapterListView();
    }

    /**
     * Copies the map's values into a list in the map's iteration order. A null or empty map leaves
     * the list empty and keeps the zero count from getTitle.
     */
    private void adapterListView() {
        layerUserAdapter = new LayerUserAdapter();
        list_view.setAdapter(layerUserAdapter);
        if (mCheckMaps == null || mCheckMaps.size() == 0) {
            return;
        }
        Collection<ShareUser> shareUsers = mCheckMaps.values();
        ArrayList<ShareUser> shareUserss = new ArrayList<ShareUser>();
        shareUserss.addAll(shareUsers);
        layerUserAdapter.addAll(shareUserss);
        setTitle("已选择数量:" + shareUserss.size());
        layerUserAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Starting title; adapterListView replaces it with the real count once the list is filled.
     */
    @Override
    public String getTitle(Context context) {
        return "已选择数量:0";
    }

}
