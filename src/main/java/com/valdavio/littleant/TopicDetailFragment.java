package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.TopicCommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic: its content, its comments (text and voice) and, when it has a whitelist, 谁可以看:
 * the whitelist for readers, its chooser for the topic's author.
 */
@SuppressLint("ValidFragment")
public class TopicDetailFragment extends BaseFragment implements View.OnClickListener {
    private Topic mTopic;
    private final TopicCommentAdapter mAdapter = new TopicCommentAdapter();
    private TextView mContent, mWhite;

    public TopicDetailFragment(Topic topic) {
        mTopic = topic;
    }

    @Override
    public String getTitle(Context context) {
        return "话题详情";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        mContent = new TextView(context);
        mWhite = new TextView(context);
        mWhite.setText("谁可以看");
        mWhite.setVisibility(View.GONE);
        mWhite.setOnClickListener(this);
        head.addView(mContent);
        head.addView(mWhite);
        ListView list = new ListView(context);
        list.addHeaderView(head, null, false);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        load();
    }

    private void load() {
        WebService.getInsance(getActivity()).getTopic(new ObjectRequest<Topic, QXResponse<Topic>>() {
            @Override
            public void onResponse(QXResponse<Topic> response) {
                mTopic = response.getResult();
                mContent.setText(mTopic.getContent());
                mWhite.setVisibility(mTopic.isApplyWhiteList() || isMine() ? View.VISIBLE : View.GONE);
                mAdapter.clear();
                mAdapter.addAll(mTopic.getComments());
            }
        }, "" + mTopic.getId());
    }

    private boolean isMine() {
        return mTopic.getFromUserId() == App.getInstance(getActivity()).getLoginUsers().getColUid();
    }

    @Override
    public void onClick(View v) {
        if (v != mWhite) {
            return;
        }
        if (!isMine()) {
            startFragment(new YiChaoWhiteNumFragment(mTopic));
            return;
        }
        List<ShareUser> users = new ArrayList<ShareUser>();
        for (Users user : mTopic.getWhiteUserList()) {
            ShareUser share = new ShareUser();
            share.setUser(user);
            users.add(share);
        }
        startFragment(new ChooseYiChaoWhiteNumFragment(mTopic.getWhiteList(), users) {
            @Override
            public void finish4Result(List<PBClazz> chooseClazz, List<ShareUser> whiteUsers) {
                String clazzIds = "", userIds = "";
                for (PBClazz clazz : chooseClazz) {
                    clazzIds += clazz.getId() + ",";
                }
                for (ShareUser share : whiteUsers) {
                    if (share.getType() == 0) {
                        userIds += share.getUser().getColUid() + ",";
                    }
                }
                WebService.getInsance(getActivity()).updateTopicWhiteList(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        finish();
                        load();
                    }
                }, App.getInstance(getActivity()).getIdent(), "" + mTopic.getId(), clazzIds, userIds);
            }
        });
    }
}
