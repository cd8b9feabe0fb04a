/*
 * Shows a class whiteboard as a web page inside a child FullWebViewFragment and keeps that page's
 * URL in step with the class state. When the host activity is ready, the fragment registers on the
 * shared ClazzConnection, adds the web fragment, then asks WebService for the PPT open info of
 * mVid and builds the drawboard URL from the answer. Socket messages later switch the URL between
 * the student and subManager roles. The boolean tag remembers the last role granted, so reloads
 * through loadWebUrl keep it. onDestroy unregisters the listener and removes the web fragment
 * again.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Intent;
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

import com.example.shuangke.emotiondetection.FaceEmojiActivity;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PPTOpenInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

public class ELearningVideoClassWhiteBoardFragment extends BaseFragment implements View.OnClickListener, OnWSListener {
    private LinearLayout logo_container;
    private TextView right_text;
    /**
     * Null until onActivityPrepared runs; onMessage and setPPTStudent use it without a check, so
     * they rely on that order.
     */
    public FullWebViewFragment pptPlayerFragment;
    private FragmentManager fm;
    /**
     * Last target passed to switchContent; it starts null, so the first call always runs a
     * transaction.
     */
    private BaseFragment mContent;
    private RelativeLayout action_bar;
    private FrameLayout fragmentLayout;
    private ImageView mLockImage;
    private ImageView goneImageView;
    private boolean isClick;
    private String mVid;
    private long teacherId;
    private TextView title;
    /**
     * Set true by an agree_connect_mai message and false by disconnect_mai or setPPTStudent; the
     * class_ppt branch and loadWebUrl read it to pick role=subManager when true and role=student
     * when false.
     */
    private boolean tag;
    /**
     * Holds the last non-empty html value received in a class_ppt message with control 1.
     */
    private String url;

    /**
     * mVid is sent with every PPT info request and placed in the vid query parameter; teacherId is
     * only stored here.
     */
    public ELearningVideoClassWhiteBoardFragment(String mVid, long teacherId) {
        this.mVid = mVid;
        this.teacherId = teacherId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only binds views and click listeners; the web fragment and socket listener are set up
        // later, in onActivityPrepared.
        View v = inflater.inflate(R.layout.el_class_white_board_layout, container, false);
        mLockImage = (ImageView) v.findViewById(R.id.lock_image);
        fragmentLayout = (FrameLayout) v.findViewById(R.id.fragmentLayout);
        action_bar = (RelativeLayout) v.findViewById(R.id.action_bar);
        // onClick has no branch for this container, so clicks on it do nothing.
        fragmentLayout.setOnClickListener(this);
        logo_container = (LinearLayout) v.findViewById(R.id.logo_container);
        logo_container.setOnClickListener(this);
        title = (TextView) v.findViewById(R.id.title);
        right_text = (TextView) v.findViewById(R.id.right_text);
        right_text.setOnClickListener(this);
        goneImageView = (ImageView) v.findViewById(R.id.goneImageView);
        goneImageView.setOnClickListener(this);

        return v;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Uses the activity's fragment manager, so the web fragment is managed at activity level
        // while sitting in this fragment's fragmentLayout container.
        fm = getActivity().getSupportFragmentManager();
        // Created with a null URL; initppt sets the real URL once the server answers. The override
        // returns false, so context menu selections are not consumed by the web fragment.
        pptPlayerFragment = new FullWebViewFragment(null) {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };

        // Registered before the request is sent, so class_ppt and mai messages that arrive while
        // the first URL is loading still reach onMessage.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);

        // Added at once so the container holds the web fragment while the request is pending;
        // initppt later replaces it with the same instance after setting its URL.
        fm.beginTransaction().add(R.id.fragmentLayout, pptPlayerFragment).commitAllowingStateLoss();
        initppt();


    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initppt() {

        // The callback is asynchronous and can run after the fragment has lost its activity, which
        // is why getActivity is checked before any URL is built.
        WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
            @Override
            public void onResponse(QXResponse<PPTOpenInfo> response) {
                super.onResponse(response);
                if (getActivity() == null)
                    return;
                if (response != null) {
                    PPTOpenInfo result = response.getResult();
                    if (result != null) {
                        String ppturl = result.getPptUrl();
                        // The first load includes the teacher's current page. For example, vid 12,
                        // uid 5 and page 3 give
                        // ".../drawboard/main_app.html?vid=12&userId=5&currentPage=3&role=student&ppt="
                        // followed by the ppt URL. The ppt value is appended as is, with no
                        // encoding.
                        String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                getActivity()).getLoginUsers().getColUid() + "&currentPage=" + result.getCurrentPage() + "&role=student&ppt=" + ppturl;
                        Log.d("kk", "url:" + url);
                        pptPlayerFragment.setmUrl(url);

                        // Unlike the other URL updates in this class, this one is followed by a
                        // replace transaction on the container, with the same fragment instance.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, pptPlayerFragment).commitAllowingStateLoss();
                    }
                }
            }
        }, mVid + "");

    }


    public void setTeacherName(String teacherName) {
        // The title shows the teacher name followed by a fixed text suffix.
        title.setText(teacherName + "正在上课");
    }


    /**
     * Does nothing when the activity is gone or dead, or when to is already the current target.
     * Otherwise from is hidden and to is added to fragmentLayout on first use, or shown again if
     * already added.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity()))
            return;
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fragmentLayout, to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
                Log.d("xgw2", "-" + to.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == logo_container) {
            onLeftBack();
        } else if (v == goneImageView) {
            // Toggles the action bar: a visible bar plays the hide animation and becomes GONE with
            // the display icon; a hidden bar plays the show animation and becomes VISIBLE with the
            // hide icon.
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
        } else if (v == right_text) {
            // While isLianmai is true, face recognition is refused with a toast; otherwise
            // FaceEmojiActivity starts.
            boolean lianmai = isLianmai();
            if (lianmai) {
                EXToastUtils.getInstance(getActivity()).show("连麦中不能进行面部识别,请取消连麦");
            } else {
                Intent intent = new Intent(getActivity(), FaceEmojiActivity.class);
                startActivity(intent);
            }
        }
    }


    public void setActionbarName(String schoolName) {
        title.setText(schoolName);
    }


    /**
     * Returns false in this class, so the right text button always opens FaceEmojiActivity unless
     * a subclass overrides this.
     */
    public boolean isLianmai() {
        return false;
    }

    /**
     * Empty here; the logo container click is routed to it.
     */
    public void onLeftBack() {
    }


    /**
     * Ignores its argument; the parameter shadows the tag field, which is left unchanged.
     */
    public void setIsShowPublishButton(boolean tag) {

    }

    @TargetApi(17)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the socket listener first so no message can reach this fragment after
        // destruction, then removes whatever fragment fills fragmentLayout unless it is detached.
        if (getActivity() != null) {
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
            Fragment fragment = fm.findFragmentById(R.id.fragmentLayout);
            if (fragment != null && !fragment.isDetached()) {
                // When the activity is already dead, the fragment is not removed.
                if (getActivity() == null || ((BaseActivity) getActivity()).isDead())
                    return;
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onMessage(JsonProtocol data) {
        Log.d("xgw2", "----" + data.getCommand());
        // class_ppt pushes a new PPT page URL; the new drawboard URL carries no currentPage
        // parameter, unlike the URLs built in initppt, setPPTStudent and loadWebUrl.
        if (data.getCommand().equals("class_ppt")) {
            String url = (String) data.get("html");
            Log.d("xgw2", "html::::" + url);
            int control = (Integer) data.get("control");
            Log.d("xgw2", "=====" + control);
            // Only control value 1 changes the page; any other value, or a null or empty html,
            // leaves the current URL in place.
            if (control == 1) {
                if (url != null && !"".equals(url)) {
                    // The role follows tag, so a student granted the mai keeps subManager rights
                    // when the teacher switches slides. For example, vid 12, uid 5, tag true and
                    // html "a.pptx" give
                    // ".../main_app.html?vid=12&userId=5&role=subManager&ppt=a.pptx".
                    if (tag) {
                        pptPlayerFragment.setmUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                getActivity()).getLoginUsers().getColUid() + "&role=subManager&ppt=" + url);

                    } else {

                        pptPlayerFragment.setmUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + url);
                    }
                    Log.d("kk", App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                            getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + url);
                    this.url = url;
                }
            }

        } else if (data.getCommand().equals("agree_connect_mai")) {
            tag = true;
            WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
                @Override
                public void onResponse(QXResponse<PPTOpenInfo> response) {
                    super.onResponse(response);
                    if (response != null) {
                        PPTOpenInfo result = response.getResult();
                        if (result != null) {
                            String ppturl = result.getPptUrl();
                            String urls = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                    getActivity()).getLoginUsers().getColUid() + "&role=subManager&ppt=" + ppturl;
                            Log.d("kk", "url:" + urls);
                            pptPlayerFragment.setmUrl(urls);
                        }
                    }
                }
            }, mVid + "");

        } else if (data.getCommand().equals("disconnect_mai")) {
            // Ending the mai clears tag and reloads the PPT with role=student, again without
            // currentPage.
            tag = false;
            WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
                @Override
                public void onResponse(QXResponse<PPTOpenInfo> response) {
                    super.onResponse(response);
                    if (response != null) {
                        PPTOpenInfo result = response.getResult();
                        if (result != null) {
                            String ppturl = result.getPptUrl();
                            String urls = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                    getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + ppturl;
                            Log.d("kk", "url:" + urls);
                            pptPlayerFragment.setmUrl(urls);
                        }
                    }
                }
            }, mVid + "");
        }
    }

    /**
     * Forces the student role and reloads with the teacher's current page, so a later loadWebUrl
     * or class_ppt message also stays in the student role.
     */
    protected void setPPTStudent() {
        tag = false;
        WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
            @Override
            public void onResponse(QXResponse<PPTOpenInfo> response) {
                super.onResponse(response);
                if (response != null) {
                    PPTOpenInfo result = response.getResult();
                    if (result != null) {
                        String ppturl = result.getPptUrl();
                        String urls = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                getActivity()).getLoginUsers().getColUid() + "&currentPage=" + result.getCurrentPage() + "&role=student&ppt=" + ppturl;
                        Log.d("kk", "url:" + urls);
                        pptPlayerFragment.setmUrl(urls);
                    }
                }
            }
        }, mVid + "");
    }

    /**
     * The warning, error, close and connect callbacks are empty, so connection state changes do
     * not alter the whiteboard.
     */
    @Override
    public void onWarn(String msg) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean b) {

    }


    /**
     * Rebuilds the URL with the server's current page and the role chosen by tag. Nothing is
     * requested when pptPlayerFragment has not been created yet. For example, page 7 with tag
     * false gives "...&currentPage=7&role=student&ppt=" followed by the ppt URL.
     */
    protected void loadWebUrl() {
        if (pptPlayerFragment != null) {
            WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
                @Override
                public void onResponse(QXResponse<PPTOpenInfo> response) {
                    super.onResponse(response);
                    if (response != null) {
                        PPTOpenInfo result = response.getResult();
                        if (result != null) {
                            String ppturl = result.getPptUrl();
                            if (tag) {
                                pptPlayerFragment.setmUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                        getActivity()).getLoginUsers().getColUid() + "&currentPage=" + result.getCurrentPage() + "&role=subManager&ppt=" + ppturl);

                            } else {

                                pptPlayerFragment.setmUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html?vid=" + mVid + "&userId=" + App.getInstance(
                                        getActivity()).getLoginUsers().getColUid() + "&currentPage=" + result.getCurrentPage() + "&role=student&ppt=" + ppturl);
                            }
                        }
                    }
                }
            }, mVid + "");

        }
    }
}
