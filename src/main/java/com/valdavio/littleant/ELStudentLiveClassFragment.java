/*
 * Runs a student's live class screen. It places three child fragments: a whiteboard in ppt_layout,
 * live video in video_layout and a class tab host in clazz_layout. fitScreenAnyway lays these out
 * for portrait or landscape, and it runs again on configuration change and on resume. The fragment
 * listens to the ClazzConnection socket for errors and sends face emotion results back over it. A
 * resolution profile (33, 43 or 55) is saved per user and passed to the video fragment. The video
 * fragment can move a SurfaceView into fl_full_video for full screen, and back() and onLeft undo
 * that.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.shuangke.emotiondetection.model.FaceEmoji;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ElearningProfileSpUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 学生的直播课堂fragment
 */
public class ELStudentLiveClassFragment extends BaseFragment implements View.OnClickListener, OnWSListener, FaceSendUtils.OnFaceSendListener, ELearningLiveBroadcastFragment.onListener {
    /**
     * Passed to the video fragment in onActivityPrepared; made visible only when a camera view
     * goes full screen with a Long tag.
     */
    private TextView tv_camera_sum;
    private ImageView im_toggle_bottom;
    private ImageView image_visible_tab;
    /**
     * Overlay shown while the landscape tab panel is open; tapping it runs closeLeftTab.
     */
    private FrameLayout hideFrameLayout;
    /**
     * Container whose layout params are rewritten for each orientation and which is animated when
     * the landscape panel slides in or out.
     */
    private FrameLayout tabFragmentLayout;
    private View transpent_view;
    private FrameLayout fl_back_camera;
    private FrameLayout fl_full_video;
    /**
     * Receives the SurfaceView the video fragment moves to full screen; back() and onLeft inspect
     * only its first child.
     */
    private FrameLayout fl_add_camera;
    private FrameLayout fl_reduce_camera;
    private FrameLayout fl_swich_camera;
    private LinearLayout ll_fenbianlv;
    private TextView tv_fenianlv;
    private FrameLayout teacherPushLayout;
    private FrameLayout clazz_layout;
    private FrameLayout bottomLayout;
    /**
     * Not read here; only forwarded to the video fragment's constructor.
     */
    private boolean RefreshTag;
    /**
     * When true, onDestroy reopens this screen after 200 ms with the two-argument constructor.
     */
    private boolean isReOpenClass;
    private ELearningVideoClassWhiteBoardFragment pptFragment;
    private ELearningVideoClassTabHostFragment classTabHostFragment;
    private ELearningLiveBroadcastFragment videoFragment;
    /**
     * Passed to the tab host fragment; the two-argument constructor forces it to "C".
     */
    private String type = "C";
    /**
     * Maps the short quality label to its profile number; initFenbianlv rebuilds it and searches
     * it for the saved profile.
     */
    private Map<String, Integer> fenbianlv = new HashMap<String, Integer>();
     /**
      * Set false whenever a tab animation starts; only the end of the show animation sets it back
      * to true. The show branch ignores it, so after one dismiss another dismiss cannot run until
      * the panel has been shown again.
      */
     private boolean isCanTouch = true;
     /**
      * Resolution picker dialog, created on first use and reused; dismissPoppWindow closes it.
      */
     private AlertDialog dialog;



    private LinearLayout topLayout;
    private ViewGroup actionBar;
    /**
     * Default display, set in onActivityPrepared before the first fitScreenAnyway call, which
     * divides its size in half.
     */
    private Display display;
    /**
     * Class id; turned into a string with mVid + "" for the whiteboard and video fragments, and
     * passed as a number to the tab host.
     */
    private Long mVid;
    private Long teacherId;

    /**
     * Stores the class and teacher ids; type is "C" and RefreshTag stays false. onDestroy uses
     * this form to reopen the class.
     */
    @SuppressLint("ValidFragment")
    public ELStudentLiveClassFragment(long vid, long tid) {
        this.mVid = vid;
        this.teacherId = tid;
        this.type = "C";
    }

    /**
     * Same as the short constructor, but the caller picks the tab host type and the video
     * fragment's refresh flag.
     */
    @SuppressLint("ValidFragment")
    public ELStudentLiveClassFragment(long vid, long tid, String type, boolean RefreshTag) {
        this.mVid = vid;
        this.teacherId = tid;
        this.type = type;
        this.RefreshTag = RefreshTag;
    }


    /**
     * Returning true makes the base class supply the action bar that onActivityPrepared restyles
     * and the layout code shows and hides.
     */
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Inflates the layout, binds the views and routes nine of them to onClick. fl_full_video,
     * tv_camera_sum and clazz_layout get no click listener.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.new_student_el_live_class_layout, container, false);
        transpent_view = root.findViewById(R.id.transpent_view);
        tv_camera_sum = (TextView) root.findViewById(R.id.tv_camera_sum);
        im_toggle_bottom = (ImageView) root.findViewById(R.id.image);
        fl_full_video = (FrameLayout) root.findViewById(R.id.fl_full_video);
        fl_back_camera = (FrameLayout) root.findViewById(R.id.fl_back_camera);
        fl_add_camera = (FrameLayout) root.findViewById(R.id.fl_add_camera);
        fl_reduce_camera = (FrameLayout) root.findViewById(R.id.fl_reduce_camera);
        fl_swich_camera = (FrameLayout) root.findViewById(R.id.fl_swich_camera);
        clazz_layout = (FrameLayout) root.findViewById(R.id.clazz_layout);

        topLayout = (LinearLayout) root.findViewById(R.id.topLayout);
        hideFrameLayout = (FrameLayout) root.findViewById(R.id.hideFrameLayout);
        tabFragmentLayout = (FrameLayout) root.findViewById(R.id.tabFragmentLayout);
        image_visible_tab = (ImageView) root.findViewById(R.id.image_visible_tab);
        teacherPushLayout = (FrameLayout) root.findViewById(R.id.video_layout);
        bottomLayout = (FrameLayout) root.findViewById(R.id.bottomLayout);
        ll_fenbianlv = (LinearLayout) root.findViewById(R.id.ll_fenbianlv);
        tv_fenianlv = (TextView) root.findViewById(R.id.tv_fenianlv);
        bottomLayout.setOnClickListener(this);
        im_toggle_bottom.setOnClickListener(this);
        image_visible_tab.setOnClickListener(this);
        fl_back_camera.setOnClickListener(this);
        fl_add_camera.setOnClickListener(this);
        fl_swich_camera.setOnClickListener(this);
        fl_reduce_camera.setOnClickListener(this);
        hideFrameLayout.setOnClickListener(this);
        ll_fenbianlv.setOnClickListener(this);
        return root;
    }

    @TargetApi(17)
    private void fitScreenAnyway() {
        topLayout.setFocusable(true);
        hideFrameLayout.setVisibility(View.GONE);
        im_toggle_bottom.setImageResource(R.drawable.icon_top_review);
        topLayout.setVisibility(View.VISIBLE);
        getActionBar().setVisibility(View.GONE);

        // Tells other listeners the layout is about to change, so they can react to the new sizes.
        sendBroadcast(new JsonProtocol("layoutChanged"));
        if (ScreenUtils.isScreenChange(getActivity())) {
            image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
            // 横屏
            clazz_layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            im_toggle_bottom.setVisibility(View.GONE);
            image_visible_tab.setVisibility(View.VISIBLE);
            //父布局
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            topLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(topLayoutParams);
            //video布局
            LinearLayout.LayoutParams teacherPushParams = (LinearLayout.LayoutParams) teacherPushLayout.getLayoutParams();
            teacherPushParams.width = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
            teacherPushParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            teacherPushLayout.setLayoutParams(teacherPushParams);
            //tab布局
            RelativeLayout.LayoutParams fragmentLayoutParams = (RelativeLayout.LayoutParams) tabFragmentLayout.getLayoutParams();
            fragmentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // removeRule exists on RelativeLayout.LayoutParams only from API 17, which is why the
            // method carries @TargetApi(17).
            fragmentLayoutParams.removeRule(RelativeLayout.BELOW);
            // Half the current display width, for example 960 on a 1920-wide landscape screen, so
            // the whiteboard stays visible beside the panel.
            fragmentLayoutParams.width = display.getWidth() / 2;
            fragmentLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabFragmentLayout.setLayoutParams(fragmentLayoutParams);
        } else {
            //竖屏
            clazz_layout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            im_toggle_bottom.setVisibility(View.VISIBLE);
            image_visible_tab.setVisibility(View.GONE);
            //父布局
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            topLayoutParams.height = display.getHeight() / 2;
            topLayout.setOrientation(LinearLayout.VERTICAL);
            topLayout.setLayoutParams(topLayoutParams);
            //视频布局
            LinearLayout.LayoutParams teacherPushParams = (LinearLayout.LayoutParams) teacherPushLayout.getLayoutParams();
            teacherPushParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            teacherPushParams.height = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
            teacherPushLayout.setLayoutParams(teacherPushParams);
            //tab布局
            RelativeLayout.LayoutParams fragmentLayoutParams = (RelativeLayout.LayoutParams) tabFragmentLayout.getLayoutParams();
            // Each branch removes the rule the other branch added. Without this the panel would
            // keep its landscape left alignment, or fail to sit below topLayout, after a rotation.
            fragmentLayoutParams.addRule(RelativeLayout.BELOW, R.id.topLayout);
            fragmentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            fragmentLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            fragmentLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tabFragmentLayout.setLayoutParams(fragmentLayoutParams);
        }
        // Clears the flag that onResume checks. While it stays false, each resume reapplies this
        // layout, so code that sets it true stops the next relayout.
        App.getInstance(getActivity()).setPublishSend(false);

    }


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Darkens the status bar for the class; onDestroy sets it back to white.
        StatusBarCompat.compat(getActivity(), Color.parseColor("#333333"), 1);
        // Lets the class screen rotate freely; onDestroy locks the activity to portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        display = wm.getDefaultDisplay();
        actionBar = getActionBar();
        getActionBar().findViewById(R.id.actionbar_layout).setBackgroundColor(Color.parseColor("#333333"));
        getActionBar().findViewById(R.id.logo_container).setBackgroundColor(Color.parseColor("#333333"));
        TextView mTextView = (TextView)getActionBar().findViewById(R.id.title);
        mTextView.setTextColor(Color.parseColor("#ffffff"));
        getRightLogo().setVisibility(View.GONE);
        ImageView imageView = (ImageView) getActionBar().findViewById(R.id.logo);
        imageView.setImageResource(R.drawable.icon_back_white);
        // Starts hidden because the top video area is expanded; swichVideo shows the action bar
        // only when the top area collapses.
        actionBar.setVisibility(View.GONE);

        setTitle("正在上课中");
        // Registers for class socket callbacks (onError and the empty handlers); onDestroy
        // unregisters.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        fitScreenAnyway();
        initToReplace();
        initFenbianlv();
        videoFragment.setCameraSum(tv_camera_sum);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        StatusBarCompat.compat(getActivity(), Color.parseColor("#ffffff"), 0);
        if (getActivity() != null) {
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        }
        // Child fragments are removed and orientation is locked back to portrait only while the
        // activity is still alive. Otherwise none of this runs.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            if (pptFragment != null && !pptFragment.isDetached()) {
                // commitAllowingStateLoss is used because destruction can come after the activity
                // saved its state, and a plain commit would then throw.
                getActivity().getSupportFragmentManager().beginTransaction().remove(pptFragment).commitAllowingStateLoss();
            }
            if (videoFragment != null && !videoFragment.isDetached()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
            }

            if (classTabHostFragment != null && !classTabHostFragment.isDetached()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(classTabHostFragment).commitAllowingStateLoss();
            }
            // Undoes the unspecified orientation set in onActivityPrepared.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (isReOpenClass) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reopened instance uses the short constructor, so type returns to "C"
                        // and RefreshTag to false.
                        startFragment(new ELStudentLiveClassFragment(mVid, teacherId));
                    }
                }, 200);
            }
        }
    }


    @Override
    public boolean back() {
        if (videoFragment.getisFull()) {
            if (videoFragment.getmRtcEngineTag() && fl_full_video.getVisibility() == View.VISIBLE) {
                fl_full_video.setVisibility(View.GONE);
                videoFragment.reSetVideo();
                if (fl_back_camera.getVisibility() == View.VISIBLE) {
                    fl_back_camera.setVisibility(View.GONE);
                }
                return true;
            }
            View childAt = fl_full_video.getChildAt(0);
            if (childAt != null && childAt instanceof SurfaceView) {
                videoFragment.onSurfaceNarrow((SurfaceView) childAt);
                return true;
            }
        }
        showElearningBackDialog();
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v == im_toggle_bottom) {
            swichVideo();
        } else if (v == fl_swich_camera) {  //切换摄像头
            if (videoFragment != null) {
                videoFragment.swichCamara();
            }
        } else if (v == image_visible_tab) {
            swichVideoForHorizontal();
        } else if (v == hideFrameLayout) {
            closeLeftTab();
        } else if (v == ll_fenbianlv) {
            showFenbianDialog();
        } else if (v == fl_back_camera) {
            if (videoFragment != null) {
                videoFragment.setSteamType();
            }
        } else if (v == fl_add_camera) {
            if (videoFragment != null) {
                videoFragment.addCamera();
            }
        } else if (v == fl_reduce_camera) {
            if (videoFragment != null) {
                videoFragment.reduceCamera();
            }
        }

    }

    private void initToReplace() {
        // The whiteboard asks the video fragment for the lianmai state when one exists, and falls
        // back to its own answer before initVideoFragment runs.
        pptFragment = new ELearningVideoClassWhiteBoardFragment(mVid + "", teacherId) {
            @Override
            public boolean isLianmai() {
                if (videoFragment != null) {
                    return videoFragment.getIsLianmai();
                } else {
                    return super.isLianmai();
                }
            }


            @Override
            public void onLeftBack() {
                // While the video is full screen the whiteboard's back arrow does nothing; back()
                // handles that case instead.
                if (!videoFragment.getisFull()) {
                    showElearningBackDialog();
                }
            }
        };
        replaceFragment(R.id.ppt_layout, pptFragment);
        // The video fragment is built between the whiteboard and the tab host. The tab host's
        // class-over callback and the whiteboard's callbacks both read videoFragment.
        initVideoFragment();

        classTabHostFragment = new ELearningVideoClassTabHostFragment(mVid, teacherId, type) {
            @Override
            protected boolean hasActionBar() {
                return false;
            }

            @Override
            public void doStudentLogin(JsonProtocol protocol) {
                super.doStudentLogin(protocol);
                // Reads the name from the "teacher" object of the login message and puts
                // "<name>正在上课" in both this title and the whiteboard's action bar.
                String teacherName = ((JSONObject) protocol.get("teacher")).getString("name");
                setTitle(teacherName + "正在上课");
                pptFragment.setActionbarName(teacherName + "正在上课");
            }

            @Override
            public void doClassOver() {
                super.doClassOver();
                // Stops the stream before showing the non-cancelable class-over dialog.
                videoFragment.cleanRtmp();
                showClassOverDialog();
            }
        };
        replaceFragment(R.id.clazz_layout, classTabHostFragment);
    }


    private void initVideoFragment() {
        // The anonymous subclass overrides the full-screen hooks so the video fragment's
        // SurfaceView and this fragment's control buttons change together.
        videoFragment = new ELearningLiveBroadcastFragment(mVid + "", teacherId, this, RefreshTag) {
            @Override
            public void enterFullSurface(SurfaceView current) {
                fl_full_video.addView(current);
                fl_full_video.setVisibility(View.VISIBLE);
                Object tag = current.getTag();
                // Camera controls appear only when the tag is a Long equal to the logged-in
                // colUid, meaning the student's own camera. Any other Long tag shows no extra
                // control; a missing or non-Long tag shows just the back button.
                if (tag != null && tag instanceof Long) {
                    long myuid = App.getInstance().getLoginUsers().getColUid();
                    if (myuid == ((Long) tag).longValue()) {
                        ll_fenbianlv.setVisibility(View.GONE);
                        fl_swich_camera.setVisibility(View.VISIBLE);
                        fl_back_camera.setVisibility(View.VISIBLE);
                        tv_camera_sum.setVisibility(View.VISIBLE);
                    }
                } else {
                    fl_back_camera.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideFull() {
                // Hides the holder and all seven controls, then shows the video fragment's own
                // layout again.
                fl_full_video.setVisibility(View.GONE);
                fl_swich_camera.setVisibility(View.GONE);
                ll_fenbianlv.setVisibility(View.GONE);
                fl_add_camera.setVisibility(View.GONE);
                fl_back_camera.setVisibility(View.GONE);
                fl_reduce_camera.setVisibility(View.GONE);
                tv_camera_sum.setVisibility(View.GONE);
                videoFragment.allLayout.setVisibility(View.VISIBLE);
                showFrame();
            }

            @Override
            public void hideFullLinearLAyout() {
                videoFragment.allLayout.setVisibility(View.VISIBLE);
                showFrame();
            }
        };
        // Second route into and out of full screen. Unlike enterFullSurface, onInto shows the
        // camera controls for any Long tag without comparing it to the user id.
        videoFragment.setOnFullListener(new ELearningLiveBroadcastFragment.OnFullIntoOrLeft() {
            @Override
            public void onInto(SurfaceView current) {
                fl_full_video.addView(current);
                fl_full_video.setVisibility(View.VISIBLE);
                Object tag = current.getTag();
                if (tag != null && tag instanceof Long) {
                    ll_fenbianlv.setVisibility(View.GONE);
                    fl_swich_camera.setVisibility(View.VISIBLE);
                    fl_back_camera.setVisibility(View.VISIBLE);
                    tv_camera_sum.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLeft(int uid) {
                // Only acts when the holder contains a tagged SurfaceView; otherwise the leaving
                // user cannot be matched and nothing changes.
                View childAt = fl_full_video.getChildAt(0);
                if (childAt == null || !(childAt instanceof SurfaceView) || childAt.getTag() == null) {
                    return;
                }
                Object tag = childAt.getTag();
                // Tags can be Integer or Long. Example: uid 1005 with tag 1005L matches, so the
                // full view is torn down; with tag 7 only hideFrame runs.
                if (((tag instanceof Integer) && uid == ((Integer) childAt.getTag())) || (tag instanceof Long) && uid == (((Long) childAt.getTag())).longValue()) {
                    fl_full_video.removeView(childAt);
                    fl_full_video.setVisibility(View.GONE);
                    fl_swich_camera.setVisibility(View.GONE);
                    ll_fenbianlv.setVisibility(View.GONE);
                    fl_back_camera.setVisibility(View.GONE);
                    fl_add_camera.setVisibility(View.GONE);
                    fl_reduce_camera.setVisibility(View.GONE);
                    tv_camera_sum.setVisibility(View.GONE);
                    // Clears the full flag before hideFull, so a later back() does not try to
                    // shrink a view that is already gone.
                    videoFragment.refreshIsFull(false);
                    videoFragment.hideFrame();
                    videoFragment.hideFull();
                } else {
                    videoFragment.hideFrame();
                }
            }
        });
        replaceFragment(R.id.video_layout, videoFragment);
    }

    /**
     * 下课弹出对话框
     */
    private void showClassOverDialog() {
        AlertDialog dialog = showPromptDialog(getString(R.string.after_class), false, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                finish();
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Portrait toggle between the expanded top area and a full-height tab area. The action bar is
     * shown only while the top area is collapsed.
     */
    private void swichVideo() {
        sendBroadcast(new JsonProtocol("layoutChanged"));
        if (topLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = tabFragmentLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabFragmentLayout.setLayoutParams(layoutParams);

            im_toggle_bottom.setImageResource(R.drawable.icon_bottom_review);
            topLayout.setVisibility(View.GONE);
            getActionBar().setVisibility(View.VISIBLE);
        } else {
            im_toggle_bottom.setImageResource(R.drawable.icon_top_review);
            topLayout.setVisibility(View.VISIBLE);
            getActionBar().setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = tabFragmentLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Adds the action bar's current height to half the display. Example: 1920 / 2 + 144 =
            // 1104 px.
            layoutParams.height = display.getHeight() / 2 + getActionBar().getHeight();
            tabFragmentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Landscape panel toggle. Hiding waits for the slide-out animation before setting clazz_layout
     * to GONE; showing sets it VISIBLE first so the panel can be seen while it slides in.
     */
    private void swichVideoForHorizontal() {
        if (clazz_layout.getVisibility() == View.VISIBLE) {//如果可见执行消失动画
            if (isCanTouch) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.elearning_tab_dismiss);
                tabFragmentLayout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isCanTouch = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clazz_layout.setVisibility(View.GONE);
                        hideFrameLayout.setVisibility(View.GONE);
                        image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {//如果消失执行可见动画
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.elearning_tab_show);
            clazz_layout.setVisibility(View.VISIBLE);
            tabFragmentLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isCanTouch = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isCanTouch = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Set right away rather than when the animation ends, so the overlay can be tapped to
            // close the panel as soon as it starts showing.
            hideFrameLayout.setVisibility(View.VISIBLE);
            image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_dismiss);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the layout after returning from another screen unless the publish flag was set
        // true while away.
        if (!App.getInstance(getActivity()).isPublishSend()) {
            fitScreenAnyway();
        }
    }

    /**
     * Same slide-out as the dismiss branch of swichVideoForHorizontal, triggered by tapping the
     * overlay.
     */
    private void closeLeftTab() {//收起左侧的tab布局
        if (isCanTouch) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.elearning_tab_dismiss);
            tabFragmentLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isCanTouch = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clazz_layout.setVisibility(View.GONE);
                    hideFrameLayout.setVisibility(View.GONE);
                    image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            // Re-sizes the containers for the new orientation.
            fitScreenAnyway();
    }



    @Override
    public void onMessage(JsonProtocol protocol) {

    }

    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {
        // Shows the error text and leaves the screen when the user taps. The "用户封号" text also
        // triggers a full logout: the message socket disconnects, MsgService stops, the user is
        // switched, and both fragment and activity finish.
        Log.d("xgw2", "error:" + error);

        showMessageDialog(error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error.equals("用户封号")) {
                    MsgConnection.getInstance(getActivity()).disconnect();
                    Intent it = new Intent(getActivity(), MsgService.class);
                    getActivity().stopService(it);
                    App.getInstance(getActivity()).changeUsers();
                    finish();
                    finishActivity();
                } else {
                    finish();
                }
            }
        }, false);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isReconnect) {

    }

    /**
     * Rebuilds the label map and shows the label whose number matches the saved profile. Without a
     * logged-in user a toast appears and the label keeps its layout text.
     */
    private void initFenbianlv() {
        fenbianlv.clear();
        fenbianlv.put("超", 55);
        fenbianlv.put("高", 43);
        fenbianlv.put("标", 33);
        if (App.getInstance().getLoginUsers() != null) {
            long colUid = App.getInstance().getLoginUsers().getColUid();
            Integer userSelectProfile = ElearningProfileSpUtils.getInstance(getActivity()).getUserSelectProfile(colUid);
            Set<String> strings = fenbianlv.keySet();
            for (String s : strings) {
                Integer integer = fenbianlv.get(s);
                // Compares Integer objects with ==; for these small values the boxed cache makes
                // it behave as a number comparison.
                if (integer == userSelectProfile) {
                    tv_fenianlv.setText(s);
                }
            }
        } else {
            ToastUtils.getInstance(getActivity()).show("用户已失效，请重新登录");
        }
    }

    private void showFenbianDialog() {
        // A fresh list view is inflated on every call while the dialog is reused, so
        // setContentView at the end replaces the previous content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.profile_popup_layout, null);
        ListView popupListView = (ListView) view.findViewById(R.id.listViewProfile);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        final ProfileListAdapter profileListAdapter = new ProfileListAdapter();
        popupListView.setAdapter(profileListAdapter);
        // Listed from highest to lowest quality; the adapter turns each number into its label.
        profileListAdapter.add(55);
        profileListAdapter.add(43);
        profileListAdapter.add(33);
        profileListAdapter.notifyDataSetChanged();

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setProfileChange(profileListAdapter.getItem(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(getActivity())) {
            // On phones the dialog is 10/13 of this fragment's width, for example 1080 * 10 / 13 =
            // 830 px; tablets get a fixed 800 px.
            l.width = getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(view);
    }

    /**
     * Updates the label, saves the profile under the user's colUid, clears the full-screen holder
     * and tells the video fragment to apply it. A value other than 33, 43 or 55 leaves the label
     * unchanged but is still saved.
     */
    public void setProfileChange(int p) {
        if (p == 33) {
            tv_fenianlv.setText("标");
        } else if (p == 43) {
            tv_fenianlv.setText("高");
        } else if (p == 55) {
            tv_fenianlv.setText("超");
        }
        ElearningProfileSpUtils.getInstance(getActivity()).putUserSelectProfile(App.getInstance(getActivity()).getLoginUsers().getColUid(), p);
        fl_full_video.removeAllViews();
        if (videoFragment != null) {
            videoFragment.setProfileChange();
        }
    }

    /**
     * 分辨率的adapter
     */
    private class ProfileListAdapter extends EXBaseAdapter<Integer> {

        /**
         * Reuses rows through ViewHolder. Each row shows the resolution text for its number and is
         * drawn in main_color when it matches the saved profile.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.profile_item_layout, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            int data = getItem(position);
            if (data == 33) {//标准profile
                holder.title.setText("标清　480P");
            }
            if (data == 43) {//high profile
                holder.title.setText("高清　720P");
            }
            if (data == 55) {//super high profile
                holder.title.setText("超清　1080P");
            }
            // Reads the saved profile on every row bind, so the highlight follows the most recent
            // setProfileChange.
            if (ElearningProfileSpUtils.getInstance(parent.getContext()).getUserSelectProfile(App.getInstance(parent.getContext()).getLoginUsers().getColUid()).intValue() == data) {
                holder.title.setTextColor(ResUtils.getColor(R.color.main_color));
            } else {
                holder.title.setTextColor(ResUtils.getColor(R.color.text_all));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView title;
        }

    }

    public void dismissPoppWindow() {//关闭分辨率选择对话框
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void OnSetPPT() {
        if (pptFragment != null) {
            pptFragment.setPPTStudent();
        }
    }

    /**
     * 主动离开课程弹出的对话框
     */
    private void showElearningBackDialog() {
        // Builds a new dialog on each call. "finish_no_class" closes it and reloads the whiteboard
        // page; confirm disconnects the tab host's connection and then finishes; cancel only
        // closes it. Window sizing matches showFenbianDialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.elearning_stop_class, null);
        TextView finish_no_class = (TextView) view.findViewById(R.id.finish_no_class);
        TextView finish_close_class = (TextView) view.findViewById(R.id.finish_close_class);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("你确定要退出课堂吗？");
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        finish_no_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(pptFragment!=null){
                    pptFragment.loadWebUrl();
                }
            }
        });
        finish_close_class.setText(getString(R.string.sure));
        finish_close_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                classTabHostFragment.disconnect();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(getActivity())) {
            l.width = getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        alertDialog.setContentView(view);
    }

    @Override
    public void onFaceSend(List<FaceEmoji> faceEmojis) {
        // Emotion results can arrive after the screen is gone, so they are dropped once the
        // activity is null or dead.
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        // Sends the detected faces as a "face_emotion_push" message with the list under "emotions"
        // over the class socket.
        JsonProtocol jsonProtocol = new JsonProtocol("face_emotion_push");
        jsonProtocol.put("emotions", faceEmojis);
        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
    }
}
