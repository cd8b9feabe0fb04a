package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Names a new chat group of the chosen members (the creator first); 确定 creates it and opens its
 * chat in place of this screen.
 */
@SuppressLint("ValidFragment")
public class SelectGroupChatFragment extends PagerItemFragment implements View.OnClickListener {
    private final ArrayList<Users> mMembers;
    private EditText mName;

    public SelectGroupChatFragment(ArrayList<Users> members) {
        mMembers = members;
    }

    @Override
    public String getTitle(Context context) {
        return "发起群聊";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        StringBuilder names = new StringBuilder();
        for (Users user : mMembers) {
            names.append(names.length() == 0 ? "" : "、").append(user.getName());
        }
        mName = new EditText(inflater.getContext());
        mName.setText(names);
        return mName;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getString(R.string.sure));
        getRightText().setOnClickListener(this);
    }

    /** Avatars joined by "#" (at most four), member ids by ",". */
    @Override
    public void onClick(View v) {
        StringBuilder avatars = new StringBuilder(), ids = new StringBuilder();
        for (int i = 0; i < mMembers.size(); i++) {
            if (i < 4) {
                avatars.append(i == 0 ? "" : "#").append(mMembers.get(i).getAvatar());
            }
            ids.append(i == 0 ? "" : ",").append(mMembers.get(i).getColUid());
        }
        WebService.getInsance(getActivity()).createChatGroup(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<ChatGroup> response) {
                dismissLoadingDialog();
                if (response.getResult() != null) {
                    finish();
                    startFragment(new UserChatFragment(response.getResult()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, mName.getText().toString().trim(), avatars.toString(), App.getInstance(getActivity()).getLoginUsers().getColUid() + "", ids.toString());
    }
}
