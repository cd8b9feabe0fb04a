package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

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
 * Shares a page: 发送 sends each chosen user or group a link message (attachment type 4) with the
 * page's title, address and cover.
 */
@SuppressLint("ValidFragment")
public class NewMessageSendFragment extends InfoFragment implements View.OnClickListener {
    private final String mCover, mTitle, mUrl;
    private final List<ShareUser> mUsers;

    public NewMessageSendFragment(String cover, String title, String url, List<ShareUser> users) {
        super("分享", title, url, users == null ? null : "发送给" + users.size() + "位联系人");
        mCover = cover;
        mTitle = title;
        mUrl = url;
        mUsers = users;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText("发送");
        getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Users me = App.getInstance(getActivity()).getLoginUsers();
        for (ShareUser user : mUsers) {
            Message message = new Message();
            message.setCommand("message");
            message.setContent(mTitle);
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
