package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's conversations, each with its last message, from the delivered (state 1) messages kept
 * on the device. A tap opens the conversation.
 */
public class RecentChatFragment extends RequestFragment<Message> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Message> mAdapter = new EXBaseAdapter<Message>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            Message message = getItem(position);
            row.setText((message.getToType() == 4 ? message.getToChatGroup().getName() : other(message).getName())
                    + "：" + message.getContent());
            return row;
        }
    };

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.message_dynamics);
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPull;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pagination) {
        BusinessService.getInstance(getActivity()).getMessagesByState(request, 1);
    }

    /** Keeps the last message of each conversation (a group, or the other user). */
    @Override
    protected void responseData(QXResponse<List<Message>> response) {
        Map<String, Message> last = new LinkedHashMap<>();
        if (response.getResult() != null) {
            for (Message message : response.getResult()) {
                if (message.getToType() == 3) continue; // a class's public screen is no conversation
                String key = message.getToType() == 4 ? "g" + message.getToId() : "u" + other(message).getColUid();
                last.remove(key);
                last.put(key, message);
            }
        }
        List<Message> conversations = new ArrayList<>(last.values());
        Collections.reverse(conversations);
        response.setResult(conversations);
        super.responseData(response);
    }

    private Users other(Message message) {
        return message.getFromUser().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()
                ? message.getToUser() : message.getFromUser();
    }

    public void refreshRecent() {
        onRefresh();
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = mAdapter.getItem(position);
        startFragment(message.getToType() == 4 ? new UserChatFragment(message.getToChatGroup()) : new UserChatFragment(other(message)));
    }
}
