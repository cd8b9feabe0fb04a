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

import com.android.volley.VolleyError;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

/**
 * Shares a page to the topics: a text over the page's title; 发送 posts a topic with the text and
 * the link (title, address, cover), then closes.
 */
@SuppressLint("ValidFragment")
public class TopicSendFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mCover, mTitle, mUrl;
    private EditText mText;

    public TopicSendFragment(String cover, String title, String url) {
        mCover = cover;
        mTitle = title;
        mUrl = url;
    }

    @Override
    public String getTitle(Context context) {
        return "分享到话题";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mText = new EditText(inflater.getContext());
        mText.setHint("说点什么吧");
        TextView link = new TextView(inflater.getContext());
        link.setText(mTitle);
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
        WebService.getInsance(getActivity()).addTopic(new ObjectRequest<Long, QXResponse<Long>>() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Long> response) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show("已发送");
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mText.getText().toString().trim(), mTitle, mUrl, mCover);
    }
}
