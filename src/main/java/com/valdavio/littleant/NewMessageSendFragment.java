package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shares a page: its title and address, the chosen users or groups and a text; 发送 sends each of them
 * a link message (attachment type 4) with the page's title, address and cover and the text, then closes.
 */
@SuppressLint("ValidFragment")
public class NewMessageSendFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mCover, mTitle, mUrl;
    private final List<ShareUser> mUsers;
    private EditText mText;

    public NewMessageSendFragment(String cover, String title, String url, List<ShareUser> users) {
        mCover = cover;
        mTitle = title;
        mUrl = url;
        mUsers = users;
    }

    @Override
    public String getTitle(Context context) {
        return "分享";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        StringBuilder names = new StringBuilder("发送给：");
        for (ShareUser user : mUsers) {
            names.append(user.getType() == 0 ? user.getUser().getName() : user.getChatGroup().getName()).append(' ');
        }
        TextView to = new TextView(inflater.getContext());
        to.setText(names.toString().trim());
        mText = new EditText(inflater.getContext());
        mText.setHint("说点什么吧");
        TextView link = new TextView(inflater.getContext());
        link.setText(mTitle + "\n" + mUrl);
        layout.addView(to);
        layout.addView(mText);
        layout.addView(link);
        return layout;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("发送");
        getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Users me = App.getInstance(getActivity()).getLoginUsers();
        String text = mText.getText().toString().trim();
        for (ShareUser user : mUsers) {
            Message message = new Message();
            message.setCommand("message");
            message.setContent(text.length() > 0 ? text : mTitle);
            message.setCreateTime(new Date());
            message.setFromUser(me);
            message.setUuid(UUID.randomUUID().toString());
            if (user.getType() == 0) {
                message.setToType(1);
                message.setToId(user.getUser().getColUid());
                message.setToUser(user.getUser());
            } else {
                message.setToType(4);
                message.setToId(user.getChatGroup().getChatGroupId());
                message.setToChatGroup(user.getChatGroup());
            }
            MessageAttachMent link = new MessageAttachMent();
            link.setType(4);
            link.setAddress(mUrl);
            link.setCover(mCover);
            link.setContent(mTitle);
            link.setCreateTime(new Date());
            link.setUser(me);
            message.setAttachment(link);
            MessageProtocol protocol = new MessageProtocol("message");
            protocol.put("message", message);
            MsgConnection.getInstance(getActivity()).send(protocol);
        }
        ToastUtils.getInstance(getActivity()).show("已发送");
        finish();
    }
}
