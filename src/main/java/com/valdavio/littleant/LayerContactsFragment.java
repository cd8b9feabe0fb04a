package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;

import java.util.List;

/**
 * The user's contacts (from the server, kept by BusinessService), under an optional header. A tap
 * goes to onItemClick, which by default opens the chat with that contact.
 */
public class LayerContactsFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {
    protected ListView mList;
    protected final EXBaseAdapter<ShareUser> mAdapter = new EXBaseAdapter<ShareUser>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(rowLayout(), parent, false));
            ShareUser item = getItem(position);
            row.setText(item.getType() == 0 ? item.getUser().getName() : item.getChatGroup().getName());
            return row;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "联系人";
    }

    public boolean hasHeaderView() {
        return false;
    }

    public View onCreateHeaderView() {
        return null;
    }

    public void refreshHeaderView() {
    }

    protected int rowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    protected void onItemClick(int index, ShareUser user) {
        startFragment(user.getType() == 0 ? new UserChatFragment(user.getUser()) : new UserChatFragment(user.getChatGroup()));
    }

    /** Asks for the users to list: by default the user's contacts. */
    protected void loadContacts(ObjectRequest<Users, QXResponse<List<Users>>> request) {
        BusinessService.getInstance(getActivity()).getUserContacts(request);
    }

    /** Called once the contacts are in the list. */
    protected void onContactsLoaded() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mList = new ListView(inflater.getContext());
        if (hasHeaderView()) {
            mList.addHeaderView(onCreateHeaderView());
        }
        mList.setOnItemClickListener(this);
        return mList;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mList.setAdapter(mAdapter);
        if (hasHeaderView()) {
            refreshHeaderView();
        }
        loadContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                dismissLoading();
                mAdapter.clear();
                if (response.getResult() != null) {
                    for (Users user : response.getResult()) {
                        ShareUser item = new ShareUser();
                        item.setUser(user);
                        mAdapter.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0 && !hasHeaderView()) {
                    showEmptyView();
                }
                onContactsLoaded();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showEmptyView();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - mList.getHeaderViewsCount();
        if (index >= 0 && index < mAdapter.getCount()) {
            onItemClick(index, mAdapter.getItem(index));
        }
    }
}
