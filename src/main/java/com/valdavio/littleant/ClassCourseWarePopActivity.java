/*
 * Shows a full-screen popup where the user picks a teaching-plan material or a cloud file, each
 * hosted by its own fragment in its own container, and toggles which container is visible. Picking
 * an item, tapping outside, the delete control, a websocket warning or error, or a "clazz_error"
 * broadcast all lead to doFinishAnim. That method plays the dismiss animation, hides the content
 * and moves the task to the back without finishing the activity; a picked item's protocol is
 * broadcast only after the animation ends. onStart shows the content again when the activity
 * returns. Back presses are first offered to the nested fragments of the visible container, then
 * pop the back stack or dismiss.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for websocket events through MsgConnection and for broadcasts through
 * addOnBroadcastRecieverListener; onCreate registers both and onDestroy removes both.
 */
public class ClassCourseWarePopActivity extends BaseActivity implements View.OnClickListener, OnWSListener, BaseFragment.OnBroadcastRecieverListener {
    /**
     * 页面类型
     */
    public static int type = 3;
    /**
     * 教学计划页面
     */
    public static final int RESOURCE = 3;
    /**
     * 蚂蚁云页面
     */
    public static final int CLOUD_FILE = 4;
    //教学计划、蚂蚁云切换按钮
    private TextView tv_ant_cloud, tv_teachplan;
    //添加教学计划fragment，蚂蚁云fragment的FrameLayout
    private FrameLayout fl_plan_container, fl_cloud_container;
    //内容区域外面的点击区域
    private View outView;
    //内容区域
    private LinearLayout ll_content;
    //当前是否显示教学计划页面
    private boolean isTeacherPlan = false;
    //当前动画是否结束
    private boolean isFinished = true;
    //申明fragmentManager
    private FragmentManager fm;
    //课件
    private ClazzKejianFragment kejianFragment;
    //蚂蚁云
    private ClazzAntCloudFragment cloudFragment;
    /**
     * Read from the intent's "schedules" extra and handed to the material fragment; it is null
     * when the extra is absent.
     */
    private ArrayList<String> schedules;
    private LinearLayout ll_back, ll_delete;

    /**
     * Defaults to true when the intent lacks the extra; it is passed on to the cloud fragment.
     */
    private boolean isCanOpenPdf = true;

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, Color.parseColor("#333333"), 1);
        setContentView(R.layout.class_pop_layout);
        // Registers this instance with the App singleton; onDestroy clears it again.
        App.getInstance(this).saveClassCourseWareActivity(this);
        // Sizes the window to the full display before the views are looked up;
        // onConfigurationChanged repeats this.
        reSetDisplay();
        outView = findViewById(R.id.out_view);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_back = (LinearLayout) findViewById(R.id.back_pop);
        ll_delete = (LinearLayout) findViewById(R.id.delete_layout);
        tv_ant_cloud = (TextView) findViewById(R.id.tv_ant_cloud);
        tv_teachplan = (TextView) findViewById(R.id.tv_teach_plan);
        fl_plan_container = (FrameLayout) findViewById(R.id.fl_plan_container);
        fl_cloud_container = (FrameLayout) findViewById(R.id.fl_cloud_container);
        outView.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        tv_ant_cloud.setOnClickListener(this);
        tv_teachplan.setOnClickListener(this);

        Intent intent = getIntent();
        schedules = intent.getStringArrayListExtra("schedules");
        isCanOpenPdf = intent.getBooleanExtra("isCanOpenPdf", true);
        // Both fragments are added at once; switching pages only toggles container visibility, so
        // each fragment keeps its state.
        initFragment();//加载蚂蚁云和教学计划fragment

        // isTeacherPlan is still false here, so the cloud-side styling is applied first.
        notifyText();//改变文本颜色
        MsgConnection.getInstance(this).addWSListener(this);
        addOnBroadcastRecieverListener(this);
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        // The outside area and the delete control dismiss directly with no protocol, while the
        // back control goes through onBackPressed so nested fragments can consume it first.
        if (v == outView) {
            doFinishAnim(null);
        } else if (v == ll_back) {
            this.onBackPressed();
        } else if (v == ll_delete) {
            doFinishAnim(null);
        } else if (v == tv_teachplan || v == tv_ant_cloud) {
            swichContent(v);
        }
    }

    /**
     * 将窗口的宽高设置为屏幕的宽高
     */
    private void reSetDisplay() {
        // Copies the default display's width and height into the window attributes, e.g. a
        // 1920x1200 display gives a 1920x1200 window.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值
        p.width = d.getWidth();
        p.height = d.getHeight();
        getWindow().setAttributes(p);     //设置生效
    }


    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fm = getSupportFragmentManager();
        // Anonymous subclass: a chosen material is routed through sendOpendFile.
        kejianFragment = new ClazzKejianFragment(schedules) {

            @Override
            public void onStartPath(Material item) {
                sendOpendFile(item);

            }

        };
        // The first argument is null; isCanOpenPdf comes from the launching intent.
        cloudFragment = new ClazzAntCloudFragment(null, isCanOpenPdf);
        cloudFragment.setOnOPenCloudListener(new ClazzAntCloudFragment.OnOpenCloud() {
            @Override
            public void onOpen(final CloudFile item) {
                // Queued through post; the "clazz_open_file" protocol carrying the file under the
                // "CloudFile" key is sent only when the dismiss animation ends.
                post(new Runnable() {
                    @Override
                    public void run() {
                        JsonProtocol protocol = new JsonProtocol();
                        protocol.setCommand("clazz_open_file");
                        protocol.put("CloudFile", item);
                        doFinishAnim(protocol);
                    }
                });
            }
        });
        // Each container gets its own transaction, and neither transaction is added to the back
        // stack.
        fm.beginTransaction().replace(R.id.fl_plan_container, kejianFragment).commit();
        fm.beginTransaction().replace(R.id.fl_cloud_container, cloudFragment).commit();
    }

    /**
     * Wraps the material under the "Material" key in a "clazz_open_material" protocol, then
     * dismisses through post so that the protocol is broadcast after the animation.
     */
    private void sendOpendFile(Material item) {
        final JsonProtocol protocol = new JsonProtocol();
        protocol.setCommand("clazz_open_material");
        protocol.put("Material", item);
        post(new Runnable() {
            @Override
            public void run() {
                doFinishAnim(protocol);
            }
        });
    }

    /**
     * 在教学计划和蚂蚁云页面之间切换
     */
    private void swichContent(View v) {
        // Clicking the button of the page already shown changes nothing, but notifyText still
        // runs.
        if (v == tv_teachplan) {
            if (!this.isTeacherPlan) {
                fl_plan_container.setVisibility(View.VISIBLE);
                fl_cloud_container.setVisibility(View.GONE);
                isTeacherPlan = true;
                type = RESOURCE;
            }
        } else if (v == tv_ant_cloud) {
            if (isTeacherPlan) {
                fl_cloud_container.setVisibility(View.VISIBLE);
                fl_plan_container.setVisibility(View.GONE);
                isTeacherPlan = false;
                type = CLOUD_FILE;
            }
        }
        notifyText();//通知改变文本内容颜色
    }

    /**
     * 改变切换按钮的文字颜色和背景
     */
    private void notifyText() {
        // The two buttons always get opposite styles: the active page's side gets one text colour
        // and drawable, the other side the other pair.
        if (isTeacherPlan) {
            tv_ant_cloud.setTextColor(Color.WHITE);
            tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_bf);
            tv_teachplan.setTextColor(Color.rgb(111, 173, 226));
            tv_teachplan.setBackgroundResource(R.drawable.white_right_stroke_af);
        } else {
            tv_ant_cloud.setTextColor(Color.rgb(111, 173, 226));
            tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_af);
            tv_teachplan.setTextColor(Color.WHITE);
            tv_teachplan.setBackgroundResource(R.drawable.white_right_stroke_bf);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // doFinishAnim disables outside clicks and hides the content without finishing, so both
        // are restored each time the activity becomes visible again.
        outView.setClickable(true);
        ll_content.setVisibility(View.VISIBLE);
    }

    /**
     * 重写moveTaskToBack
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    /**
     * 做结束定义的动画
     *
     * @param protocol 动画结束后发送的广播，为null时不发送
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void doFinishAnim(final JsonProtocol protocol) {
        // Ignores calls while a dismiss animation is pending or runs. isFinished turns false as
        // soon as the animation is requested.
        if (isFinished) {
            isFinished = false;
            // Outside taps stay blocked until onStart runs again.
            outView.setClickable(false);

            Animation animation = AnimationUtils.loadAnimation(
                    this, R.anim.pop_dismiss);
            animation.setFillBefore(true);
            ll_content.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isFinished = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity is kept alive: the content is hidden and the task moved back,
                    // so the same instance and its fragments are reused next time.
                    ll_content.setVisibility(View.GONE);
                    App.getInstance(getApplicationContext()).setStartPlanActivity(false);
                    // With nonRoot false, Android moves the task only if this activity is the root
                    // of its task.
                    moveTaskToBack(false);
                    isFinished = true;
                    // isFinished is reset before the broadcast, so a receiver can start another
                    // dismiss right away.
                    if (protocol != null) sendBroadcast(protocol);
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate.
        App.getInstance(this).clearClassCourseWareActivity();
        MsgConnection.getInstance(this).removeWSListener(this);
        removeOnBroadcastRecieverListener(this);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void finish() {
        super.finish();
        // Reached from the "clazz_finish" broadcast; unlike doFinishAnim it really finishes, with
        // pop_dismiss as the exit transition.
        overridePendingTransition(0, R.anim.pop_dismiss);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a dismiss animation is pending or running.
        if (!isFinished) return;
        boolean back = true;
        boolean isSelfIntercepte = false;
        List<BaseFragment> con = new ArrayList<BaseFragment>();
        // Only the visible container's fragment tree is consulted; if neither container is
        // visible, con stays empty and the back-stack check below decides.
        if (fl_cloud_container.getVisibility() == View.VISIBLE) {
            BaseFragment fr = (BaseFragment) getSupportFragmentManager().findFragmentById(fl_cloud_container.getId());
            getCurrrentFragment(fr, con);
        } else if (fl_plan_container.getVisibility() == View.VISIBLE) {
            BaseFragment fr = (BaseFragment) getSupportFragmentManager().findFragmentById(fl_plan_container.getId());
            getCurrrentFragment(fr, con);
        }
        // con was filled outermost first; after reversing, a chain Tab, Pager, Leaf becomes Leaf,
        // Pager, Tab, so the loop below checks Tab, then Pager, then Leaf.
        Collections.reverse(con);

        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                // The first fragment that intercepts, from the outermost down, alone decides: if
                // its back() returns false, the press falls through to the back stack and no other
                // fragment is asked.
                if (f.intercepteBack()) {
                    isSelfIntercepte = true;
                    if (f.back()) {
                        back = false;
                    }
                    break;
                }
            }
        }
        // Without an interceptor, back() is tried from the innermost fragment outward and the
        // first true consumes the press.
        if (!isSelfIntercepte) {
            for (BaseFragment baseFragment : con) {
                if (baseFragment.back()) {
                    back = false;
                    break;
                }
            }
        }
        // With no back-stack entries the popup dismisses; otherwise the top entry is popped.
        if (back) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                doFinishAnim(null);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                //出栈前先重置mStateSaved标记
                checkOnsaved(manager);
                manager.popBackStack();
            }

        }

    }

    /**
     * Appends top, then recurses into its content fragment; a TabHostFragment or PagerFragment
     * without one recurses into its current tab or page instead. The chain stops at the first
     * null.
     */
    private void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
            if (top instanceof TabHostFragment) {
                BaseFragment content = top.findContentFragment();
                if (content != null) getCurrrentFragment(content, con);
                else {
                    BaseFragment fr = (BaseFragment) ((TabHostFragment) top).getCurrentTabFragment();
                    if (fr != null) getCurrrentFragment(fr, con);
                }
            } else if (top instanceof PagerFragment) {
                BaseFragment contentFragment = top.findContentFragment();
                if (contentFragment == null) {
                    BaseFragment fr = ((PagerFragment) top).getCurrentFragment();
                    if (fr != null) getCurrrentFragment(fr, con);
                } else {
                    getCurrrentFragment(contentFragment, con);
                }
            } else {
                BaseFragment fr = top.findContentFragment();
                if (fr != null) getCurrrentFragment(fr, con);
            }
        }
    }

    /**
     * Resets the support FragmentManager's private mStateSaved field by reflection so popBackStack
     * is not rejected as coming after state was saved. If the field is missing, the stack trace is
     * printed and the pop still proceeds.
     */
    protected void checkOnsaved(FragmentManager manager) {
        try {
            Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(JsonProtocol data) {
        // "clazz_error" gives the animated dismiss and "clazz_finish" really finishes; other
        // commands are ignored.
        String command = data.getCommand();
        if ("clazz_error".equals(command)) {
            doFinishAnim(null);
        } else if ("clazz_finish".equals(command)) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the window to the display's new size, e.g. after rotation.
        reSetDisplay();
    }

    @Override
    public void onMessage(JsonProtocol protocol) {

    }

    @Override
    public void onWarn(String warn) {
        // Any websocket warning or error closes the popup without sending a protocol.
        doFinishAnim(null);
    }

    @Override
    public void onError(String error) {
        doFinishAnim(null);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isReconnect) {

    }


}
