package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.SaveBadgeUtils;

import java.util.List;

/**
 * Chat with one user (message type 1) or in a chat group (type 4), from now on: the server keeps
 * no history this client asks for.
 */
@SuppressLint("ValidFragment")
public class UserChatFragment extends ChatFragment {
    private final Users mUser;
    private final ChatGroup mGroup;

    public UserChatFragment(Users user) {
        mUser = user;
        mGroup = null;
    }

    public UserChatFragment(ChatGroup group) {
        mUser = null;
        mGroup = group;
    }

    @Override
    public String getTitle(Context context) {
        return mUser != null ? mUser.getName() : mGroup.getName();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected MessageToType onCreateMessageToType() {
        MessageToType type = new MessageToType();
        if (mUser != null) {
            type.setType(1);
            type.setToId(mUser.getColUid());
            type.setToUser(mUser);
        } else {
            type.setType(4);
            type.setToId(mGroup.getChatGroupId());
            type.setChatGroup(mGroup);
        }
        return type;
    }

    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pagination) {
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        hideLoadingHeaderView();
        // Opening the chat reads it: its unread count goes, and the main screen's badge with it.
        SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(onCreateMessageToType().getToId(), mUser != null ? 1 : 2);
        BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToId(), mUser != null ? 1 : 2);
    }
}
