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
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.SaveBadgeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one user (message type 1) or in a chat group (type 4): the messages kept on the device,
 * oldest first, then those that come.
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
        BusinessService.getInstance(getActivity()).getMessagesByState(request, 1);
    }

    /** Keeps this chat's rows: those with the other user, or in the group. */
    @Override
    protected void responseData(QXResponse<List<Message>> response) {
        List<Message> rows = new ArrayList<>();
        if (response.getResult() != null) {
            MessageToType toType = onCreateMessageToType();
            for (Message message : response.getResult()) {
                if (isOfThisChat(message, toType)) rows.add(message);
            }
        }
        response.setResult(rows);
        super.responseData(response);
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
