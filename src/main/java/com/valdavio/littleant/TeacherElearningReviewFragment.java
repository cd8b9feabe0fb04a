/*
 * Shows a review screen for one teacher's recorded lesson, identified by a vid. On start it
 * fetches the lesson info and collects each video path. It places a PlayVideosFragment in the top
 * frame and a TeacherReviewTabFragment in the tab frame, both through the activity's fragment
 * manager. Tapping the playing video switches a full-screen mode: the tab area and action bar hide
 * and the orientation is set from the player's isVertical flag; back undoes it. The arrow area
 * collapses or expands the video frame. A dark status bar is set on creation; onDestroy restores
 * white, removes both child fragments and clears the orientation lock.
 */
package com.valdavio.littleant;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LiveVideo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;

public class TeacherElearningReviewFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout videoFragment;
    private ImageView image;
    private FrameLayout imageLayout;
    private FrameLayout tabLayout;
    private FrameLayout tabImageLayout;
    private TeacherReviewTabFragment teacherReviewTabFragment;
    private long mVid;
    private String title;
    private PlayVideosFragment liveInfoPlayerMultiFragment;

    /**
     * vid is kept as a long and sent as a string to the info request; title fills the action bar
     * and is also passed to the tab fragment.
     */
    public TeacherElearningReviewFragment(long vid, String title) {
        super();
        mVid = vid;
        this.title = title;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        /*设置状态栏颜色*/
        StatusBarCompat.compat(getActivity(), Color.parseColor("#333333"), 1);
        View rootView = inflater.inflate(R.layout.teacher_elearning_review_layout, container, false);
        videoFragment = (FrameLayout) rootView.findViewById(R.id.videoPlayFrameLayout);
        image = (ImageView) rootView.findViewById(R.id.image);
        imageLayout = (FrameLayout) rootView.findViewById(R.id.imageLayout);
        tabLayout = (FrameLayout) rootView.findViewById(R.id.tabLayout);
        tabImageLayout = (FrameLayout) rootView.findViewById(R.id.tabImageLayout);
        imageLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Assigned only when the info request returns a non-null result.
     */
    private LiveInfo liveInfo;

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (hasActionBar()) {
            setTitle(title);
            getRightLogo().setVisibility(View.GONE);
            setLogo(R.drawable.icon_back_white);
            getActionBar().findViewById(R.id.actionbar_layout).setBackgroundColor(Color.parseColor("#333333"));
            getActionBar().findViewById(R.id.logo_container).setBackgroundColor(Color.parseColor("#333333"));
            TextView mTextView = (TextView) getActionBar().findViewById(R.id.title);
            mTextView.setTextColor(Color.parseColor("#ffffff"));
        }
        // Starts locked to portrait; only the full-screen toggle switches to a user-controlled
        // portrait or landscape lock.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (App.isTablet(getActivity())) {
            image.setImageResource(R.drawable.icon_top_review_large);
        } else {
            image.setImageResource(R.drawable.icon_top_review);
        }
        WebService.getInsance(getActivity()).getLiveInfoByVid(new ObjectRequest<LiveInfo, QXResponse<LiveInfo>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<LiveInfo> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The fragment may have been detached while the request was in flight; the loading
                // dialog is closed first, then the method returns before touching any views or
                // fragment managers.
                if (getActivity() == null) {
                    return;
                }
                LiveInfo liveInfo1 = response.getResult();/*liveInfo：保存视频的地址*/
                if (liveInfo1 != null) {
                    liveInfo = liveInfo1;
                    ArrayList<String> lists = new ArrayList<String>();
                    // Each LiveVideo adds its path in list order, so the player receives the
                    // videos in the order the server sent them.
                    for (LiveVideo liveVideo : liveInfo.getLiveVideos()) {
                        lists.add(liveVideo.getPath());
                    }
                    /*videoFragment：是用于video看视频的。*/

                    if (lists.size() != 0) {
                        liveInfoPlayerMultiFragment = new PlayVideosFragment(lists);
                        liveInfoPlayerMultiFragment.setOnScreenClickListener(new PlayVideosFragment.OnScreenClickListener() {
                            @Override
                            public void onScreenClick(boolean isVertical) {
                                // The tab area's visibility serves as the full-screen flag:
                                // visible means normal layout, GONE means full screen. Orientation
                                // changes sit inside the action bar branch, and hasActionBar
                                // returns true here.
                                if (tabImageLayout.getVisibility() == View.VISIBLE) {
                                    tabImageLayout.setVisibility(View.GONE);
                                    if (hasActionBar() && getActionBar() != null) {
                                        getActionBar().setVisibility(View.GONE);
                                        if (isVertical)
                                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                                        else
                                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                    }
                                } else {
                                    tabImageLayout.setVisibility(View.VISIBLE);
                                    if (hasActionBar() && getActionBar() != null) {
                                        getActionBar().setVisibility(View.VISIBLE);
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                }
                            }
                        });
                        // commitAllowingStateLoss lets this commit go through even if the activity
                        // saved its state before the asynchronous response arrived.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.videoPlayFrameLayout, liveInfoPlayerMultiFragment).commitAllowingStateLoss();
                    } else {
                        ToastUtils.getInstance(getActivity()).show("该老师没有上传视频");
                    }
                    teacherReviewTabFragment = new TeacherReviewTabFragment(mVid, title);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.tabLayout, teacherReviewTabFragment).commitAllowingStateLoss();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();

                Log.d("kk", String.valueOf(error.getMessage()));
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, "" + mVid);
    }

    @Override
    public boolean back() {
        // The tab area becomes GONE only through the player's screen-click callback, so
        // liveInfoPlayerMultiFragment is set whenever this branch runs. Returning false when not
        // in full screen leaves back handling to the caller.
        if (tabImageLayout.getVisibility() == View.GONE) {
            tabImageLayout.setVisibility(View.VISIBLE);
            liveInfoPlayerMultiFragment.setVideoSmall();
            if (hasActionBar() && getActionBar() != null) {
                getActionBar().setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
    @Override
    public void onClick(View v) {
        if (v == imageLayout) {
            // Toggles the video frame; the arrow shows the bottom image when collapsed and the top
            // image when expanded. The large tablet versions are used only while the activity is
            // alive, and the phone versions otherwise.
            if (videoFragment.getVisibility() == View.VISIBLE) {
                videoFragment.setVisibility(View.GONE);
                if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
                    if (App.isTablet(getActivity())) {
                        image.setImageResource(R.drawable.icon_bottom_review_large);
                    } else {
                        image.setImageResource(R.drawable.icon_bottom_review);
                    }
                } else {
                    image.setImageResource(R.drawable.icon_bottom_review);
                }
            } else {
                videoFragment.setVisibility(View.VISIBLE);
                if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
                    if (App.isTablet(getActivity())) {
                        image.setImageResource(R.drawable.icon_top_review_large);
                    } else {
                        image.setImageResource(R.drawable.icon_top_review);
                    }
                } else {
                    image.setImageResource(R.drawable.icon_top_review);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*恢复状态栏颜色*/
        StatusBarCompat.compat(getActivity(), Color.parseColor("#ffffff"), 1);
        // Both child fragments were added to the activity's fragment manager, not a child manager,
        // so they are removed here by container id, or they would stay attached to the activity
        // after this fragment is gone.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (videoFragment != null) {
                Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.videoPlayFrameLayout);
                if (mFragment != null && !mFragment.isDetached())
                    getActivity().getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
            }
            if (teacherReviewTabFragment != null) {
                Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.tabLayout);
                if (mFragment != null && !mFragment.isDetached())
                    getActivity().getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
            }
            // Clears the portrait or user lock set by this screen so the activity's orientation is
            // no longer fixed.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
