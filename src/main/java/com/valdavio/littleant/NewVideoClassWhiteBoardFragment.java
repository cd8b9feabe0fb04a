/*
 * Shows a live-class board that swaps a drawing handout fragment and a web slide player inside one
 * FrameLayout. When the activity is ready it adds the handout, registers for class socket messages
 * and requests slide info. If that request succeeds, the player replaces the handout with a
 * drawboard page and is told the current slide 3 s later. A "class_ppt" message with control 1
 * switches to the player, and the handout calls switch back before forwarding. mContent records
 * the shown fragment so switchContent skips repeat switches, and onDestroy removes the container
 * fragment and the listener.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PPTOpenInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * Implementing OnWSListener lets ClazzConnection deliver socket commands to onMessage between the
 * registration in onActivityPrepared and the removal in onDestroy.
 */
public class NewVideoClassWhiteBoardFragment extends BaseFragment implements View.OnClickListener, OnWSListener {

    /**
     * Holds the slide value from the latest "class_ppt" message with control 1; onMessage writes
     * it after switching.
     */
    private String url;

    /**
     * Video class id, put into every drawboard URL and sent as a string to the slide-info request.
     */
    private String mVid;
    /**
     * Cached in onActivityPrepared; switchContent and onDestroy use it, so they must not run
     * before that method.
     */
    private FragmentManager fm;
    private FrameLayout fragmentLayout;
    private LinearLayout logo_container;
    private long teacherId;
    private TextView title;

    /**
     * Created in onActivityPrepared and null until then.
     */
    public FullWebViewFragment pptPlayerFragment;
    private HandoutVideoFragment handoutVideoFragment;
    /**
     * The fragment switchContent treats as currently shown: the handout at first, then the player
     * after a successful slide-info reply or a switch.
     */
    private BaseFragment mContent;
    private RelativeLayout action_bar;
    private ImageView goneImageView;
    private ImageView mLockImage;
    private boolean isClick;


    /**
     * Only stores the arguments; views and child fragments are created later in
     * onCreateContentView and onActivityPrepared.
     */
    public NewVideoClassWhiteBoardFragment(String vid, long courseId) {
        this.mVid = vid;
        this.teacherId = courseId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflated without attaching to container; the returned view is what the caller places on
        // screen.
        View mView = inflater.inflate(R.layout.new_class_white_board_layout, container, false);
        mLockImage = (ImageView) mView.findViewById(R.id.lock_image);
        fragmentLayout = (FrameLayout) mView.findViewById(R.id.fragmentLayout);
        action_bar = (RelativeLayout) mView.findViewById(R.id.action_bar);
        fragmentLayout.setOnClickListener(this);
        logo_container = (LinearLayout) mView.findViewById(R.id.logo_container);
        logo_container.setOnClickListener(this);
        title = (TextView) mView.findViewById(R.id.title);
        goneImageView = (ImageView) mView.findViewById(R.id.goneImageView);
        goneImageView.setOnClickListener(this);
        return mView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        //画板fragment
        handoutVideoFragment = new HandoutVideoFragment() {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };
        //老师PPT fragment
        pptPlayerFragment = new FullWebViewFragment(null) {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };
        // Matches the add below: until the slide-info reply arrives, the handout is what the
        // container shows.
        mContent = handoutVideoFragment;
        // From here onMessage can run at any time, even before the slide request returns.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);

        // commitAllowingStateLoss lets the transaction go through after state is saved, at the
        // cost that this change may not be restored.
        fm.beginTransaction().add(R.id.fragmentLayout, handoutVideoFragment).commitAllowingStateLoss();
        // Called after the add so that the later replace swaps the handout out of the container.
        initppt();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initppt() {
        WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
            @Override
            public void onResponse(final QXResponse<PPTOpenInfo> response) {
                super.onResponse(response);
                // A null response or null result leaves the handout showing and mContent
                // unchanged.
                if (response != null) {

                    final PPTOpenInfo result = response.getResult();
                    // The reply can arrive after the fragment has left its activity; getActivity()
                    // then returns null and nothing is done.
                    if (result != null && getActivity() != null) {
                        String pptUrl = result.getPptUrl();
                        // With vid 12, login uid 5 and pptUrl "a.html", the page is ROOT +
                        // "/drawboard/main_app.html?vid=12&userId=5&role=student&ppt=a.html".
                        String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + pptUrl;
                        Log.d("kk", "url:" + url);
                        pptPlayerFragment.setmUrl(url);
                        // replace removes the handout from the container, so a later switchContent
                        // back to it finds it not added and takes the add branch.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, pptPlayerFragment).commitAllowingStateLoss();
                        mContent = pptPlayerFragment;
                        //延时3s跳转ppt的页面
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With current page 4, this runs "javascript:pptCheckPage(4);" in
                                // the player's page.
                                pptPlayerFragment.loadUrl("javascript:pptCheckPage(" + result.getCurrentPage() + ");");
                            }
                        }, 3000);

                    }
                }

            }
        }, mVid + "");
    }

    public void setTeacherName(String teacherName) {
        // Appends a fixed status suffix to the name; setActionbarName shows the name alone.
        title.setText(teacherName + "正在上课");
    }

    /**
     * Hides from and shows to, adding to the container first if it is not added. Nothing happens
     * if the activity is gone or to is already mContent. Because from is only hidden, both
     * fragments can stay added. Example: with the handout as mContent and the player never added,
     * a control-1 message hides the handout and adds the player.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        // An identity check, so repeated handout calls cost no transaction once the handout is
        // current.
        if (mContent != to) {
            // mContent is updated before the commit, which runs later, so it already names the
            // target.
            mContent = to;

            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fragmentLayout, to).commitAllowingStateLoss();

                // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();

                Log.d("xgw2", "-" + to.toString());
                // 隐藏当前的fragment，显示下一个
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == logo_container) {
            onLeftBack();
        } else if (v == goneImageView) {
            // Toggles the top bar: a visible bar plays the hide animation, goes GONE and gets the
            // show icon; otherwise the reverse happens.
            if (action_bar.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim_af);
                action_bar.startAnimation(animation);
                action_bar.setVisibility(View.GONE);
                goneImageView.setImageResource(R.drawable.icon_display);

            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_actionbar_anim_bf);
                action_bar.startAnimation(animation);
                action_bar.setVisibility(View.VISIBLE);
                goneImageView.setImageResource(R.drawable.icon_hide);
            }
        }
    }

    public void setActionbarName(String teacherName) {
        title.setText(teacherName);
    }


    /**
     * Loads the handout content first, then makes sure the handout is the fragment shown.
     */
    public void showHandsout(String url, long id, boolean isTeacher) {

        Log.d("xgw2", "_" + url);
        handoutVideoFragment.showHandsout(url, id, isTeacher);
        switchContent(pptPlayerFragment, handoutVideoFragment);

    }

    public void onLeftBack() {

    }


    public void setIsShowPublishButton(boolean isShowPublishButton) {

    }

    /**
     * setClose, eraseView and setJsonContent each switch to the handout before forwarding, so
     * drawing commands end up on the visible fragment.
     */
    public void setClose() {
        switchContent(pptPlayerFragment, handoutVideoFragment);
        handoutVideoFragment.setClose();
    }

    public void eraseView(boolean isTeacher, boolean isEnable) {
        switchContent(pptPlayerFragment, handoutVideoFragment);
        handoutVideoFragment.eraseView(isTeacher, isEnable);
    }

    public void setJsonContent(String object, boolean isTeacher) {

        switchContent(pptPlayerFragment, handoutVideoFragment);
        handoutVideoFragment.setJsonContent(object, isTeacher);
    }

    /**
     * TargetApi only silences lint for newer-API calls; it does not guard the method at runtime.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cleanup, listener removal included, is skipped when the fragment no longer has an
        // activity.
        if (getActivity() != null) {
            //将容器中的fragment移除
            Fragment f = fm.findFragmentById(R.id.fragmentLayout);
            if (f != null && !f.isDetached()) {
                // Skips the transaction when the activity is dead, though the listener is still
                // removed below.
                if (getActivity() != null && !((BaseActivity) getActivity()).isDead())
                    fm.beginTransaction().remove(f).commitAllowingStateLoss();
            }
            //将socket的listener移除
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onMessage(JsonProtocol data) {
        Log.d("xgw2", "----" + data.getCommand());
        // Only "class_ppt" is handled; other commands are just logged. getCommand must be
        // non-null.
        if (data.getCommand().equals("class_ppt")) {
            String ppthtml = (String) data.get("html");
            Log.d("xgw2", "html::::" + ppthtml);
            // The cast unboxes the payload value, so "control" must be present as an Integer.
            int control = (int) data.get("control");
            Log.d("xgw2", "=====" + control);
            // Any control other than 1 leaves the board unchanged.
            if (control == 1) {

                // A null or empty html is ignored, and the current fragment stays.
                if (ppthtml == null || "".equals(ppthtml)) {
                    return;
                }
                // If the player is already mContent, switchContent does nothing and only this new
                // URL is set on it.
                pptPlayerFragment.setmUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + ppthtml);
                Log.d("kk", App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + ppthtml);
                switchContent(handoutVideoFragment, pptPlayerFragment);
                url = ppthtml;
            }
        }
    }

    /**
     * Warnings, errors, close and connect events are not acted on here.
     */
    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isReconnect) {

    }
}
