/*
 * Places a header with the user's beat percentage and level icon above a two-page pager holding a
 * recommendation list and the recent chat list. onCreateContentView inflates the header, appends
 * it to the parent's pager view and starts loadPercent, whose two separate requests fill the
 * header. onPagerPrepared adds the pages in order. A broadcast listener, registered in
 * onActivityPrepared and removed in onDestroy, turns paging off while the chat list is in delete
 * mode, and onClick ignores the header tap in that mode.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.AntLevel;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * 最近知识互动Fragment
 */
public class StudentRecentAndKnowledgeFragment extends PagerFragment implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {

    private LinearLayout beatView;

    private ImageView levelImage;

    private TextView beatPercentView;

    private RecentChatFragment recentChatFragment;

    /**
     * Last mode taken from a delete_status broadcast: 8 for delete mode, 7 otherwise, and 0 before
     * any broadcast arrives.
     */
    private int deleteStatus;

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(com.valdavio.littleant.student.R.layout.student_level_layout, container, false);
        beatView = (LinearLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.beat);
        levelImage = (ImageView) rootView.findViewById(com.valdavio.littleant.student.R.id.level_image);
        beatPercentView = (TextView) rootView.findViewById(com.valdavio.littleant.student.R.id.beat_percent);
        // The parent's view must be a ViewGroup, and the header is appended as its last child.
        ViewGroup view = (ViewGroup) super.onCreateContentView(inflater, container);
        view.addView(rootView);
        beatView.setOnClickListener(this);
        loadPercent();
        return view;
    }


    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        //蚁王推荐
        CommendKnowledgeFragment dayRecommentCommendKnowledgeFragment = new CommendKnowledgeFragment() {
            @Override
            protected boolean hasActionBar() {
                return false;
            }

            @Override
            public String getTitle(Context context) {

                // Returns an empty title while this child has no activity, because the brand check
                // needs one; otherwise it picks the HanWang title or the string resource.
                return getActivity() == null
                        ? ""
                        : BaseActivity.isHanWangType(getActivity())
                        ? "汉王推荐"
                        : context.getString(R.string.the_ant_jun_recommended);
            }
        };

        addFragment(dayRecommentCommendKnowledgeFragment);

        // Kept in a field so refreshRecent, refreshAdapter and onClick can reach the chat page. It
        // stays null until onPagerPrepared runs, which is why those methods check it first.
        recentChatFragment = (RecentChatFragment) new RecentChatFragment() {
            @Override
            protected boolean hasActionBar() {
                return false;
            }

            @Override
            public String getTitle(Context context) {
                return context.getString(R.string.message_dynamics);
            }
        };

        addFragment(recentChatFragment);
    }

    public void refreshRecent() {
        if (recentChatFragment != null) {
            recentChatFragment.refreshRecent();
        }
    }

    public void refreshAdapter() {
        if (recentChatFragment != null) {
            recentChatFragment.refreshAdapter();
        }
    }


    public void onClick(View v) {
        // 8: recent chat list is in delete mode
        if (recentChatFragment == null || recentChatFragment.getDeleteStatus() != 8) {
            // The check above reads the chat page's own delete status, not this fragment's
            // deleteStatus field. Outside delete mode, a tap on the header opens the evaluation
            // list with an action bar.
            if (v == beatView) {
                startFragment(new EvaluationListFragment() {
                    @Override
                    protected boolean hasActionBar() {
                        return true;
                    }
                });
            }
        }
    }

    private void loadPercent() {
        LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
        // Without a logged-in user nothing is requested and the header keeps its initial state.
        if (loginUsers != null) {
            showLoading();
            StringRequest request = new StringRequest(App.ANT_SERVICE_ROOT + "/edu/percent?uid=" + loginUsers.getColUid(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply can arrive after the fragment has left its activity; getString
                    // needs one, so the update is dropped.
                    if (getActivity() == null || isDetached()) {
                        return;
                    }
                    dismissLoading();
                    beatPercentView.setVisibility(View.VISIBLE);
                    // The response body is used as is for the number: a body of 85 gives the beat
                    // text, then 85%, then the two suffix strings.
                    beatPercentView.setText(getString(R.string.congratulations_beat) + response + "%" + getString(com.valdavio.littleant.student.R.string.de) + getString(R.string.student));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    // On failure the text view is still shown, with whatever text it already had.
                    beatPercentView.setVisibility(View.VISIBLE);
                }
            });
            App.getInstance(getActivity()).getVolleyUtils().getRequestQueue().add(request);
            WebService.getInsance(getActivity()).getUserAntLevel(new ObjectRequest<AntLevel, QXResponse<AntLevel>>() {
                @Override
                public void onResponse(QXResponse<AntLevel> response) {
                    // Only a non-null result updates the icon. This level request runs alongside
                    // the percent request and does not touch the loading state.
                    if (response.getResult() != null) {
                        App.getInstance(getActivity()).getBitmapUtils().display(levelImage, response.getResult().getIcon());
                    }
                }
            }, App.getInstance(getActivity()).getIdent());
        }
    }


    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(JsonProtocol data) {
        if (data.getCommand().equals("delete_status")) {
            // Any status other than 8 is treated as normal mode and stored as 7, so a status of 3
            // becomes 7.
            int status = (int) data.get("status");
            // 8: delete mode, 7: normal mode
            if (status == 8) {
                mIndicator.setVisibility(View.GONE);
                mPager.setScrollAble(false);
                setDeleteStatus(8);
            } else {
                mIndicator.setVisibility(View.VISIBLE);
                mPager.setScrollAble(true);
                setDeleteStatus(7);
            }
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Paired with the removal in onDestroy so that broadcasts stop reaching this fragment once
        // it is destroyed.
        addOnBroadcastRecieverListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOnBroadcastRecieverListener(this);
    }
}
