package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;

/**
 * One Biu message from the server: sender, time and content. Reading it clears its badge.
 */
@SuppressLint("ValidFragment")
public class DetailsBiuFragment extends PagerItemFragment {
    private final long mId;
    private TextView mFrom, mTime, mContent;

    public DetailsBiuFragment(long id) {
        mId = id;
    }

    @Override
    public String getTitle(Context context) {
        return "Biu详情";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mFrom = new TextView(inflater.getContext());
        mTime = new TextView(inflater.getContext());
        mContent = new TextView(inflater.getContext());
        layout.addView(mFrom);
        layout.addView(mTime);
        layout.addView(mContent);
        return layout;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        WebService.getInsance(getActivity()).getBiu(new ObjectRequest<Biu, QXResponse<Biu>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<Biu> response) {
                dismissLoading();
                Biu biu = response.getResult();
                mFrom.setText("来自" + biu.getUser().getName());
                mTime.setText(DateUtil.formatPretty(biu.getCreateTime(), true));
                mContent.setText(biu.getContent());
                SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(mId, 3);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, "" + mId, "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
    }
}
