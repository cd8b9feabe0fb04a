/*
 * Runs a student's live-class screen, which stacks a whiteboard, a live video strip and a tab
 * panel (chat, notes, course) in portrait and lays them side by side in landscape.
 * onActivityPrepared sets up the window, registers for class-connection and broadcast events,
 * sizes the layout with fitScreenAnyway and only then inserts the three child fragments through
 * initToReplace. Anonymous subclasses of those fragments call back into this class to update the
 * title, show the loading spinner, enter or leave full-screen video and prompt before quitting.
 * The isCanTouch flag gates the landscape slide animations. onDestroy undoes the window flags, the
 * listener registration and the child fragments.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.UUID;

/**
 * 学生听课界面
 */
public class StudentLiveClassFragment extends BaseFragment implements View.OnClickListener, OnWSListener, BaseFragment.OnBroadcastRecieverListener {

    /**
     * Receives the SurfaceView handed over by the video fragment on entering full screen; back()
     * and onConfigurationChanged test its visibility to decide whether full screen is active.
     */
    private FrameLayout fl_full_video;// 全屏切换到横屏时显示视频的布局
    private FrameLayout fl_swich_camera;// 全屏切换camera
    private LinearLayout ll_video_loading;// 加载框

    private ImageView imShowLoading;
    /**
     * Spinner drawable cached by showVideoLoading so that dismissVideoLoading can stop the same
     * instance.
     */
    private AnimationDrawable anim;

    private FrameLayout clazz_layout;
    private ViewGroup actionBar;
    private LinearLayout topLayout;// ppt和pictureAndVideoFragment总布局（竖屏时为垂直布局横屏为水平布局）
    private FrameLayout bottomLayout;// 课程和笔记总布局
    private ImageView image_visible_tab, im_toggle_bottom;//用于展示和隐藏tab(横屏)
    private FrameLayout hideFrameLayout;//横屏时用于隐藏tab
    private FrameLayout pptFrameLayout, tabFragmentLayout, teacherPushLayout;// tabFragment课程和笔记总布局

    private NewVideoClassTabHostFragment classTabHostFragment; // chat ,note ,course 父类
    private NewVideoClassWhiteBoardFragment pptFragment;
    private NewLiveBroadcastFragment videoFragment;
    /**
     * Every slide animation clears this in onAnimationStart, and only the end of the show
     * animation in swichVideoForHorizontal sets it back to true.
     */
    private boolean isCanTouch = true;// 是否可以点击切换（屏幕动画时设为false）
    private FrameLayout allLayout;
    /**
     * Default display captured in onActivityPrepared; fitScreenAnyway divides its width or height
     * by two, so it must be assigned before the first fitScreenAnyway call.
     */
    private Display display;
    /**
     * Passed as a string ("" + mVid) to the whiteboard and video fragments, but as a number to the
     * tab host and to NotesFragment.
     */
    private Long mVid;
    private Long teacherId;
    private String type;
    /**
     * The type is forwarded unchanged to the tab host and to the live video fragment.
     */
    public StudentLiveClassFragment(long vid, long teacherId, String type) {
        this.mVid = vid;
        this.teacherId = teacherId;
        this.type = type;
    }

    public StudentLiveClassFragment(long vid, long teacherId) {
        this.mVid = vid;
        this.teacherId = teacherId;
        // Without an explicit type, "B" is used.
        this.type = "B";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Binds the containers and sends five click targets to onClick; the bottom toggle arrow is
        // the view with id image.
        View rootView = inflater.inflate(R.layout.new_student_live_class_layout, container, false);
        im_toggle_bottom = (ImageView) rootView.findViewById(R.id.image);
        fl_full_video = (FrameLayout) rootView.findViewById(R.id.fl_full_video);
        fl_swich_camera = (FrameLayout) rootView.findViewById(R.id.fl_swich_camera);
        clazz_layout = (FrameLayout) rootView.findViewById(R.id.clazz_layout);
        allLayout = (FrameLayout) rootView.findViewById(R.id.allLayout);
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        hideFrameLayout = (FrameLayout) rootView.findViewById(R.id.hideFrameLayout);
        tabFragmentLayout = (FrameLayout) rootView.findViewById(R.id.tabFragmentLayout);
        image_visible_tab = (ImageView) rootView.findViewById(R.id.image_visible_tab);
        teacherPushLayout = (FrameLayout) rootView.findViewById(R.id.video_layout);
        bottomLayout = (FrameLayout) rootView.findViewById(R.id.bottomLayout);
        pptFrameLayout = (FrameLayout) rootView.findViewById(R.id.ppt_layout);
        ll_video_loading = (LinearLayout) rootView.findViewById(R.id.ll_video_loading);
        imShowLoading = (ImageView) rootView.findViewById(R.id.pldroidplayer_iv_show_loading);
        // bottomLayout matches no branch in onClick, so taps on it are consumed without any other
        // effect.
        bottomLayout.setOnClickListener(this);
        im_toggle_bottom.setOnClickListener(this);
        image_visible_tab.setOnClickListener(this);
        fl_swich_camera.setOnClickListener(this);
        hideFrameLayout.setOnClickListener(this);
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void fitScreenAnyway() {
        topLayout.setFocusable(true);
        hideFrameLayout.setVisibility(View.GONE);
        im_toggle_bottom.setImageResource(R.drawable.icon_top_review);
        topLayout.setVisibility(View.VISIBLE);
        getActionBar().setVisibility(View.GONE);
        if (ScreenUtils.isScreenChange(getActivity())) {
            // The layoutChanged broadcast goes out only on the side-by-side branch here;
            // swichVideo sends it on every toggle.
            Intent intent = new Intent("layoutChanged");
            getActivity().sendBroadcast(intent);
            image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
            clazz_layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            im_toggle_bottom.setVisibility(View.GONE);
            image_visible_tab.setVisibility(View.VISIBLE);

            // Side-by-side: topLayout fills the screen, the teacher video becomes a column of
            // fixed dimension width, and the tab panel takes half the display width. For a 1920 px
            // wide display that is 1920 / 2 = 960 px.
            RelativeLayout.LayoutParams l_ppt = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            l_ppt.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l_ppt.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(l_ppt);
            LinearLayout.LayoutParams l_pictureAndVideoFragment = (LinearLayout.LayoutParams) teacherPushLayout.getLayoutParams();
            l_pictureAndVideoFragment.width = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_60_100);
            l_pictureAndVideoFragment.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            teacherPushLayout.setLayoutParams(l_pictureAndVideoFragment);
            RelativeLayout.LayoutParams l_frame = (RelativeLayout.LayoutParams) tabFragmentLayout.getLayoutParams();
            // Removing BELOW undoes the stacked rule so that the panel starts at the top edge; the
            // stacked branch later removes ALIGN_PARENT_LEFT, so repeated rotations leave no stale
            // rule behind.
            l_frame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            l_frame.removeRule(RelativeLayout.BELOW);
            l_frame.width = display.getWidth() / 2;
            l_frame.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabFragmentLayout.setLayoutParams(l_frame);
        } else {
            clazz_layout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            im_toggle_bottom.setVisibility(View.VISIBLE);
            image_visible_tab.setVisibility(View.GONE);
            // Stacked: topLayout takes half the display height, for example 1920 / 2 = 960 px, and
            // the video becomes a strip of fixed dimension height.
            RelativeLayout.LayoutParams l_ppt = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            l_ppt.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l_ppt.height = display.getHeight() / 2;
            topLayout.setOrientation(LinearLayout.VERTICAL);
            topLayout.setLayoutParams(l_ppt);
            LinearLayout.LayoutParams l_pictureAndVideoFragment = (LinearLayout.LayoutParams) teacherPushLayout.getLayoutParams();
            l_pictureAndVideoFragment.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l_pictureAndVideoFragment.height = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_60_100);
            teacherPushLayout.setLayoutParams(l_pictureAndVideoFragment);
            RelativeLayout.LayoutParams l_frame = (RelativeLayout.LayoutParams) tabFragmentLayout.getLayoutParams();
            // Places the tab panel below topLayout; with MATCH_PARENT height it fills whatever
            // space topLayout leaves.
            l_frame.addRule(RelativeLayout.BELOW, R.id.topLayout);
            l_frame.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l_frame.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            l_frame.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tabFragmentLayout.setLayoutParams(l_frame);
        }
        // Clears the publish flag; onResume calls fitScreenAnyway again only while this flag is
        // false.
        App.getInstance(getActivity()).setPublishSend(false);
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Dark status bar for the class; onDestroy switches it back to white.
        StatusBarCompat.compat(getActivity(), Color.parseColor("#333333"), 1);
        // Lets the system rotate freely; rotations are handled by the re-layout in
        // onConfigurationChanged.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        // Keeps the screen awake during the class; the flag is cleared in onDestroy.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before fitScreenAnyway below, which reads display.
        display = wm.getDefaultDisplay();
        actionBar = getActionBar();
        actionBar.setVisibility(View.GONE);
        // This listener is removed in onDestroy().
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        addOnBroadcastRecieverListener(this);
        setTitle("正在上课中");
        // Clicking the handwriting text opens its context menu in onClick; onCreateContextMenu
        // inflates that menu only for this view.
        setRightText(getString(R.string.handwriting));
        getRightText().setOnClickListener(this);
        getRightText().setOnCreateContextMenuListener(this);
        fitScreenAnyway();

        // Runs after the layout sizing so that the fragments are attached to containers that
        // already have their final dimensions.
        initToReplace();
    }

    @Override
    public void onDestroy() {
        // Child fragments are removed with commitAllowingStateLoss because this can run after the
        // activity saved its state. The removal is skipped when the activity is gone or
        // ActivityUtils reports it dead.
        super.onDestroy();
        if (getActivity() != null) {
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        }
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            if (pptFragment != null && !pptFragment.isDetached()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(pptFragment).commitAllowingStateLoss();
            }
            if (videoFragment != null && !videoFragment.isDetached()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
            }
            if (classTabHostFragment != null && !classTabHostFragment.isDetached()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(classTabHostFragment).commitAllowingStateLoss();
            }

            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
            StatusBarCompat.compat(getActivity(), Color.parseColor("#ffffff"), 0);
        }

    }

    @Override
    public boolean back() {
        // Order matters: full-screen video is left first. Once initToReplace has run, the tab host
        // decides every other back press, so super.back is reached only before
        // classTabHostFragment exists.
        if (fl_full_video.getVisibility() == View.VISIBLE) {
            fl_full_video.setVisibility(View.GONE);
            videoFragment.reSetVideo();
            return true;
        } else if (classTabHostFragment != null) {
            return classTabHostFragment.back();
        }

        return super.back();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == getRightText()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_shouxie,
                    menu);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both items render allLayout to a bitmap saved under a fresh random UUID and open
        // NotesFragment with that UUID. The last argument is true for menu_baiye_class and false
        // for menu_dangqianye_class. Returning false for any other item leaves it to other
        // handlers.
        if (item.getItemId() == R.id.menu_baiye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(allLayout), uuid);
            startFragment(new NotesFragment(uuid, mVid, true));
        } else if (item.getItemId() == R.id.menu_dangqianye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(allLayout), uuid);
            startFragment(new NotesFragment(uuid, mVid, false));
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        // Single dispatcher for the views registered in onCreateContentView and for the right
        // title text.
        if (v == im_toggle_bottom) {
            swichVideo();
        } else if (v == fl_swich_camera) {// 切换摄像头
            if (videoFragment != null) {
                videoFragment.swichCamara();
            }
        } else if (v == image_visible_tab) {
            swichVideoForHorizontal();
        } else if (v == hideFrameLayout) {
            closeLeftTab();
        } else if (v == getRightText()) {
            v.showContextMenu();
        }
    }

    /**
     * 替换白板、视频和课堂tab的Fragment
     */
    private void initToReplace() {
        // The whiteboard's left-back action asks for confirmation and closes this fragment only
        // when the dialog's button is pressed.
        pptFragment = new NewVideoClassWhiteBoardFragment("" + mVid, teacherId) {
            @Override
            public void onLeftBack() {
                showMessageDialog(ResUtils.getString(R.string.determined_to_quit_the_classroom), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StudentLiveClassFragment.this.finish();
                    }
                });

            }
        };
        // The video fragment is created and inserted right after the whiteboard, before the tab
        // host.
        replaceFragment(R.id.ppt_layout, pptFragment);
        initVideoFragment();

        // The tab host hides its own action bar. Its login and class-over hooks call back into
        // this screen after running their normal handling.
        classTabHostFragment = new NewVideoClassTabHostFragment(mVid, teacherId, type) {
            @Override
            protected boolean hasActionBar() {
                return false;
            }

            @Override
            public void doStudentLogin(JsonProtocol protocol) {
                super.doStudentLogin(protocol);
                // Expects the login protocol to carry a teacher object with a name; that name goes
                // into both this title and the whiteboard's title.
                String teacherName = ((JSONObject) protocol.get("teacher")).getString("name");
                StudentLiveClassFragment.this.setTitle(teacherName + "正在上课");
                pptFragment.setActionbarName(teacherName + "正在上课");
            }

            @Override
            public void doClassOver() {
                super.doClassOver();
                // A class-over event shows a dialog that can be left only through its left button.
                showClassOverDialog();
            }

        };
        classTabHostFragment.setOnClickBackListener(new NewVideoClassTabHostFragment.OnClickBackListener() {
            @Override
            public void onClickBack() {
                // The tab host's back button uses the same confirmation as the whiteboard, but it
                // also disconnects the tab host before finishing.
                showElearningBackDialog();
            }
        });
        replaceFragment(R.id.clazz_layout, classTabHostFragment);
    }

    /**
     * 退出
     */
    private void showElearningBackDialog() {
        showMessageDialog(ResUtils.getString(R.string.determined_to_quit_the_classroom), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnect happens before finish, while classTabHostFragment is still attached.
                classTabHostFragment.disconnect();
                finish();
            }
        });
    }

    /**
     * Of the socket callbacks, only onError does anything on this screen.
     */
    @Override
    public void onWarn(String warn) {
    }

    @Override
    public void onMessage(JsonProtocol data) {
    }

    @Override
    public void onConnect(boolean isReconnect) {
    }

    @Override
    public void onReceive(JsonProtocol data) {
    }


    @Override
    public void onError(final String error) {
        // Shows the error text and acts only when the user presses the dialog's button. The exact
        // string compared below triggers a full logout: the message connection is closed,
        // MsgService is stopped, users are switched, the activity is finished and LoginActivity is
        // started. Any other error only closes this fragment.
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
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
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
    public void onResume() {
        super.onResume();
        // Returning to the screen re-applies the layout unless the publish flag has been set to
        // true in the meantime.
        if (!App.getInstance(getActivity()).isPublishSend()) {
            fitScreenAnyway();
        }
    }

    /**
     * 视频直播Fragment
     */
    private void initVideoFragment() {
        // Loading callbacks from the player drive the spinner overlay here, and full-screen
        // requests move the player's SurfaceView into fl_full_video.
        videoFragment = new NewLiveBroadcastFragment("" + mVid, teacherId, type) {
            @Override
            public void onVideoLoading() {
                super.onVideoLoading();
                showVideoLoading();
            }

            @Override
            public void onVideoDismiss() {
                super.onVideoDismiss();
                dismissVideoLoading();
            }

            @Override
            public void enterFullSurface(SurfaceView surfaceView) {
                fl_full_video.addView(surfaceView);
                fl_full_video.setVisibility(View.VISIBLE);
                // After the surface is moved, the video fragment re-sizes itself for full screen.
                videoFragment.fitScreenAnyway();

            }

            @Override
            public void hideFull() {
                // Leaving full screen through this hook also hides the spinner but leaves the
                // surface inside fl_full_video.
                dismissVideoLoading();
                fl_full_video.setVisibility(View.GONE);
            }
        };
        videoFragment.setOnFullListener(new NewLiveBroadcastFragment.OnFullIntoOrLeft() {
            @Override
            public void onInto(SurfaceView surfaceView) {
                // Entering through the full listener also shows the camera-switch button, which
                // onClick routes to swichCamara.
                fl_full_video.addView(surfaceView);
                fl_full_video.setVisibility(View.VISIBLE);
                fl_swich_camera.setVisibility(View.VISIBLE);// 显示摄像头切换
            }

            @Override
            public void onLeft(int uid) {
                // Removes only the first child, the surface added in onInto, then tells the video
                // fragment it is no longer full screen.
                View view = fl_full_video.getChildAt(0);
                fl_full_video.removeView(view);
                fl_full_video.setVisibility(View.GONE);
                fl_swich_camera.setVisibility(View.GONE);// 不显示摄像头切换
                videoFragment.refreshIsFull(false);
            }
        });
        replaceFragment(R.id.video_layout, videoFragment);
    }

    /**
     * 显示下课界面
     */
    private void showClassOverDialog() {
        // Not cancelable by back or outside touch, so only the left button, which finishes this
        // fragment, dismisses it.
        AlertDialog alertDialog = showPromptDialog(getString(R.string.after_class), false, new ExDialogUtils.OnDiaLogClickListener() {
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
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 竖屏时下面滑动带收发消息试图 （隐藏和显示视频和PPT）
     */
    private void swichVideo() {
        // Portrait toggle: when the top area is visible it is collapsed and the action bar is
        // shown, otherwise the reverse happens. The tab panel is set to MATCH_PARENT in both
        // branches, and the arrow icon shows which way the next tap goes.
        Intent intent = new Intent("layoutChanged");
        getActivity().sendBroadcast(intent);
        if (topLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = tabFragmentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabFragmentLayout.setLayoutParams(layoutParams);
            im_toggle_bottom.setImageResource(R.drawable.icon_bottom_review);
            topLayout.setVisibility(View.GONE);
            getActionBar().setVisibility(View.VISIBLE);
        } else {
            im_toggle_bottom.setImageResource(R.drawable.icon_top_review);
            topLayout.setVisibility(View.VISIBLE);
            getActionBar().setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = tabFragmentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabFragmentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 横屏时左侧滑动，带有chat和notes、course等父类的Fragment。（横屏实现tab显示与隐藏）
     */
    private void swichVideoForHorizontal() {
        // Landscape toggle. Hiding runs only while isCanTouch is true; showing is not gated and
        // makes clazz_layout visible before the slide-in starts, so the panel is drawn while it
        // animates.
        if (clazz_layout.getVisibility() == View.VISIBLE) {
            if (isCanTouch) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.elearning_tab_dismiss);
                // The listener is attached right after startAnimation; this still works because
                // the animation only begins on the next draw pass, when the listener is already
                // set.
                tabFragmentLayout.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isCanTouch = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Views are hidden only once the slide-out has finished, so the panel
                        // stays visible during the animation.
                        clazz_layout.setVisibility(View.GONE);
                        hideFrameLayout.setVisibility(View.GONE);
                        image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
                    }
                });
            }

        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.elearning_tab_show);
            clazz_layout.setVisibility(View.VISIBLE);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isCanTouch = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isCanTouch = true;
                }
            });
            tabFragmentLayout.startAnimation(anim);
            // The overlay shown here is the tap target for closeLeftTab, which slides the panel
            // away again.
            hideFrameLayout.setVisibility(View.VISIBLE);
            image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_dismiss);
        }
    }

    /**
     * 关闭横屏滑出的tab
     */
    private void closeLeftTab() {
        // Same slide-out as the hide path of swichVideoForHorizontal, but it also re-enables
        // topLayout when the animation ends.
        if (isCanTouch) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.elearning_tab_dismiss);
            tabFragmentLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isCanTouch = false;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {


                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clazz_layout.setVisibility(View.GONE);
                    hideFrameLayout.setVisibility(View.GONE);
                    image_visible_tab.setImageResource(R.drawable.icon_elearning_tab_show);
                    topLayout.setEnabled(true);
                }
            });
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation first leaves full-screen video and resets the player, then re-lays out the
        // screen for the new orientation.
        fl_full_video.setVisibility(View.GONE);
        videoFragment.reSetVideo();
        fitScreenAnyway();
    }

    private void showVideoLoading() {
        ll_video_loading.setVisibility(View.VISIBLE);
        // Sets the background resource on every call and starts the resulting AnimationDrawable;
        // the cast expects that resource to be an animation-list.
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        anim = (AnimationDrawable) imShowLoading.getBackground();
        anim.start();
    }

    private void dismissVideoLoading() {
        // Hides the overlay and stops the spinner. If showVideoLoading never ran, anim is still
        // null, so the drawable is read from the background first.
        ll_video_loading.setVisibility(View.GONE);
        imShowLoading.setBackgroundResource(R.drawable.pldroidplayer_media_play_loading_pl);
        if (anim == null) {
            anim = (AnimationDrawable) imShowLoading.getBackground();
            anim.stop();
        } else {
            anim.stop();
        }
    }
}
