/*
 * Runs the student side of a live video class: it connects to the class WebSocket, sends a student
 * login, and builds its tabs only after the server's "studentLogin" reply arrives.
 * ClassWsRecieveListener dispatches each server command to the matching handler: it opens pushed
 * subjects and pages, shows gift toasts, adds danmaku rows to the overlay list, rebuilds the
 * attendance list and handles screen lock and class over. The class keeps mVid, screenLocked,
 * userRoles, mLockListeners and gongpingfragment in static fields so that the nested tab
 * fragments, which the tab host creates through their no-argument constructors, can read them. A
 * second flow lets the user pick a gift in a popup, checks the coin balance and sends the gift
 * over the same connection. Two Timers drive periodic work, and their tasks post back to the main
 * thread through mHandler.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.HandOutDetailFragment;
import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.GiftGiven;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.UserPunish;
import com.valdavio.littleant.modle.UserRole;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.modle.XunshiUsers;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.NoTouchListView;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.clazz.GiftSendProtocol;
import com.valdavio.littleant.ws.protocol.clazz.StudentLoginProtocol;
import com.lantavel.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 视频课堂主界面，里面有多个fragment。
 * <p/>
 * 代码中常量与fragment对应的关系
 * 常量                         fragment
 * HANDSOUT                         教案fragment
 * KAOQIN                           考勤fragment
 * GONGPING                         公屏fragment
 * CLAZZ_TONGJI                     课堂统计fragment
 * WEIZUO_TIMU                      未作答题目的fragment
 * HANDSOUT_REVIEW                  教案对比
 * HOME_WORK_TONGJI                 课后统计
 *
 * @see StudentGongpingFragment
 */
public class NewVideoClassTabHostFragment extends TabHostFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, BaseFragment.OnBroadcastRecieverListener {

    /**
     * 记录fragment的常量tag
     */
    private final static String KAOQIN = "kaoqin";
    /**
     * Tags passed to addTab, setCurrentTabByTag and findTabFragment; onTabChanged compares the tab
     * id it receives against them.
     */
    private final static String GONGPING = "gongping";
    private final static String CLAZZ_TONGJI = "clazz_tongji";
    private final static String WEIZUO_TIMU = "weizuo_timu";
    private final static String HANDSOUT= "handsout";
    private final static String HANDSOUT_REVIEW = "handsout_review";
    private final static String HOME_WORK_TONGJI = "home_work_tongji";

    /**
     * Static because StudentGongpingFragment, SubjectTongjiFragment and StudentHandOutFragment
     * read it in their no-argument constructors; each constructor below overwrites it, so the most
     * recently constructed host decides the vid every nested tab uses.
     */
    private static Long mVid;
    private static long teacherId;
    /**
     * Set from the login reply and from "screen_lock" commands, and reset to false in onDestroy;
     * the tab fragments read it to refresh the public screen's publish state.
     */
    private static boolean screenLocked;       //锁屏状态
    /**
     * Created on the thread that builds the fragment (the main thread), so runnables posted from
     * Timer threads run where adapter and view changes are allowed.
     */
    private Handler mHandler = new Handler();


    /**
     * Fragments that must react to lock changes add themselves in onActivityPrepared and remove
     * themselves in onDestroy; notifyScreenLocked calls every entry.
     */
    private static Set<OnScreenLockListener> mLockListeners = new HashSet<OnScreenLockListener>();
    private PopupWindow window;
    private String type;
    /**
     * Filled from the "roles" array of the login reply when it is non-empty, and passed to
     * XunshiKaoqinFragment when that fragment is constructed.
     */
    private static List<UserRole> userRoles = new ArrayList<UserRole>();//名单中所有老师身份

    private Timer mTimer;                    //计时器

    /**
     * Started once, on the first accepted danmaku message; every 5 seconds it drops the oldest row
     * from listAdapter.
     */
    private Timer periodListTimer;           //定时移除弹幕的计时器

    /**
     * Looked up lazily by tag in notifyScreenLocked and cleared in onDestroy; the static nested
     * fragments also read it when they are destroyed.
     */
    private static StudentGongpingFragment gongpingfragment;

    /**
     * Coin balance from the server, written by the request issued in showPopupWindow; it stays 0
     * until the first reply and keeps its last value between popups.
     */
    private int antMoney;

    /**
     * Takes the vid by argument instead of a Bundle, which is why lint's ValidFragment check is
     * suppressed.
     */
    @SuppressLint("ValidFragment")
    public NewVideoClassTabHostFragment(long vid) {
        mVid = vid;
    }

    @SuppressLint("ValidFragment")
    public NewVideoClassTabHostFragment(long vid, long teacherId, String type) {
        mVid = vid;
        // teacherId is static, so this write through this is shared by every instance.
        this.teacherId = teacherId;
        this.type = type;
    }

    /**
     * Registers for broadcasts so onReceive can hide or show the tab widget on command.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addOnBroadcastRecieverListener(this);

    }

    /**
     * 同学端和教师端TabActivity的布局不太一样，这里单独写了布局
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the student layout so that its video area, gift button and danmaku list can be
        // moved on top of the tab host built by the superclass.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.ex_framelayout_student_class, container, false);
        danMuListView = (NoTouchListView) rootView.findViewById(R.id.danMuListView);

        ViewGroup videoPart = (ViewGroup) rootView.findViewById(R.id.tab_ketang_shipin_kaike);//视频 以及以上部分的tab视图
        ((ViewGroup) videoPart.getParent()).removeView(videoPart);
        View view = super.onCreateContentView(inflater, container);
        send_gift = (LinearLayout) rootView.findViewById(R.id.send_gift);
        // The gift button starts hidden; nothing in this class makes it visible again.
        send_gift.setVisibility(View.GONE);
        send_gift.setOnClickListener(this);
        ((ViewGroup) send_gift.getParent()).removeView(send_gift);
        ((ViewGroup)view.findViewById(R.id.tabcontent_parent)).addView(send_gift);

        ((ViewGroup)view.findViewById(R.id.tabcontent_parent)).addView(videoPart);

        ((ViewGroup) danMuListView.getParent()).removeView(danMuListView);
        ((ViewGroup)view.findViewById(R.id.tabcontent_parent)).addView(danMuListView);

        //将TabHost的布局放到最底层
        rootView.addView(view, 0);

        // The root FrameLayout holds the tab host at index 0, drawn beneath any children the
        // layout still has.
        return rootView;
    }

    @Override
    protected boolean isScreenKeep() {
        return true;
    }

    /**
     * Danmaku rows shown over the video; it is created in onActivityPrepared, so
     * notifyScreenLocked and the message handlers expect it to exist by then.
     */
    private ListAdapter listAdapter;


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        setRightText(getString(R.string.handwriting));
        setTitle(getString(R.string.entering_live));

        // Connects to the class WebSocket; the tabs are added only when the login reply arrives,
        // so right after this call the tab host is still empty.
        loginVclass(mVid);
        // Marks the app as being in a class and in a video class; onDestroy sets both flags back
        // to false.
        App.getInstance(getActivity()).setInclass(true);
        App.getInstance(getActivity()).setInVideoClass(true);

        listAdapter = new ListAdapter();

        danMuListView.setAdapter(listAdapter);
    }


    private OnClickBackListener onClickBackListener;

    /**
     * 处理当前fragment的后退事件
     *
     * @return 始终为true
     */
    @Override
    public boolean back() {

        // Gives the current tab's nested content fragment the first chance to handle back; only
        // when no content fragment is open is the outer listener called.
        Fragment fragment = getCurrentTabFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment bf = (BaseFragment) fragment;
            Fragment frag = bf.findContentFragment();
            if (frag != null) {
                ((BaseFragment) frag).back();
            } else {
                if (onClickBackListener != null) {
                    onClickBackListener.onClickBack();
                }
            }
        }

        // Returns true whether anything was handled or not, so the back press never goes further
        // than this fragment.
        return true;
    }

    /**
     * True while the teacher has handwriting interaction open; while it is set, onTabChanged
     * forces the HANDSOUT tab and onClick ignores every click.
     */
    private boolean isBoardLink = false;
    //登录时返回了身份列表则为true
    private boolean canTiren = false;

    /**
     * 通知锁屏成功，要做一些相应的操作
     *
     * @param lock
     */
    private void notifyScreenLocked(final boolean lock) {
        // Locking clears the danmaku overlay at once; unlocking leaves the list as it is.
        if (lock) {
            listAdapter.clear();
        }
        // Iterates over a copy because a listener's finish can lead to its own removal from the
        // set in onDestroy, which would disturb iteration over the live set.
        for (OnScreenLockListener listener : new ArrayList<OnScreenLockListener>(mLockListeners)) {
            listener.screenLock(lock);
        }
        // Deferred with post so the work runs after the current message, by which time the tabs
        // added in initFragments can be found by tag.
        post(new Runnable() {
            @Override
            public void run() {
                //处理上课后，输入法一直显示的问题。
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.closeSoftKeyboard(getActivity());
                    }
                }, 100);

                // The public screen fragment is cached only after the first successful lookup;
                // until the GONGPING tab exists the call is skipped silently.
                if (gongpingfragment == null) {
                    Log.d("xgw4", "gongpingFragment == null");
                    gongpingfragment = (StudentGongpingFragment) findTabFragment(GONGPING);
                }
                if (gongpingfragment != null) {
                    Log.d("xgw4", "gongpingFragment != null");
                    gongpingfragment.setIsClickPublish(lock);
                }
            }
        });
    }

    private void initFragments() {
        // The empty-tabs check makes this idempotent: a second "studentLogin" reply, for example
        // after a reconnect, does not add the tabs again.
        if (getActivity() != null && !isDetached() && mHoast.mTabs.size() == 0) {
            addTab(GONGPING, getString(R.string.public_screen), R.drawable.icon_class_jiaofu, StudentGongpingFragment.class);

            addTab(CLAZZ_TONGJI, getString(R.string.statistical_exercises), R.drawable.icon_class_benjie_tongji, SubjectTongjiFragment.class);

            // WEIZUO_TIMU shows only an EmptyFragment; selecting it is handled in onTabChanged,
            // which switches back to GONGPING and opens the to-do subjects instead.
            addTab(WEIZUO_TIMU, getActivity().getString(R.string.todo_subject), R.drawable.icon_class_weizuo, EmptyFragment.class);

            //默认选中公屏的视图
            setCurrentTabByTag(GONGPING);
            setCurrentTabByTag(HANDSOUT);
        }
    }


    /**
     * 处理隐藏显示tab的页面
     *
     * @param data json数据
     */
    @Override
    public void onReceive(JsonProtocol data) {
        // Commands come in through the broadcast listener interface registered in onCreate; any
        // other command is ignored.
        String command = data.getCommand();
        if (command.equals("hideTabWidget")) {
            showTabWidget(false);
        } else if (command.equals("showTabWidget")) {
            showTabWidget(true);
        }
    }

    //启动课堂建立websocket连接并发送数据申请进入教室
    private void loginVclass(long vid) {
        Users loginUser = App.getInstance(getActivity()).getLoginUsers();
        classWsRecieveListener = new ClassWsRecieveListener();
        // The listener is registered before connect so that the "studentLogin" reply cannot arrive
        // before anyone is listening.
        ClazzConnection.getInstance(getActivity()).addWSListener(classWsRecieveListener);
        ClazzConnection.getInstance(getActivity()).connect(App.WS_URL, new StudentLoginProtocol(loginUser, vid));
    }


    /**
     * Shows a custom toast announcing a gift that another user sent; it is called from the
     * WebSocket listener when a "pushGiveGift" command arrives.
     */
    public void showToast(String userName, String avatar, final GiftGiven giftGiven) {
        // 有时服务器发送了礼物，但是由于离开此页面的时候，页面就为null，所以进不来
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead() || getView() == null) {
            return;
        }
        Toast toast = new Toast(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.toast_video_class_send_gift, null);
        TextView userNameTv = (TextView) view.findViewById(R.id.userName);
        TextView gift_content = (TextView) view.findViewById(R.id.gift_content);
        ImageView gift_num = (ImageView) view.findViewById(R.id.gift_num);
        ImageView gift_image = (ImageView) view.findViewById(R.id.gift_image);
        CircleImageView userAvatar = (CircleImageView) view.findViewById(R.id.userAvatar);
        userNameTv.setText(userName);
        setImageCounts(gift_num, giftGiven.getCounts());
        gift_content.setText("赠送给老师一个" + giftGiven.getGiftName());
        ExUploadImageUtils.getInstance(getActivity()).display(giftGiven.getGiftIcon(), gift_image);
        ExUploadImageUtils.getInstance(getActivity()).display(avatar, userAvatar);
        toast.setDuration(Toast.LENGTH_SHORT);

        // The vertical offset is a fraction of the fragment height, computed as height * 10 before
        // the integer division; for a height of 900 px, a tablet gets 300, a portrait phone 250
        // and a landscape phone 225.
        if (App.isTablet(this.getActivity())) {                         //PAD
            toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 30);
        } else {//Phone
            if (!isScreenChange()) {                //竖屏
                toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 36);
            } else {
                toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 40);
            }
        }
        toast.setView(view);
        toast.show();
    }

    /**
     * Maps a gift count of 1 to 10 onto the matching badge drawable; any other count leaves the
     * ImageView with whatever image the layout gave it. The popup's add button limits counts to
     * 10.
     */
    public void setImageCounts(ImageView image, int counts) {
        if (counts == 1) {
            image.setImageResource(R.drawable.icon_1_gift);
        } else if (counts == 2) {
            image.setImageResource(R.drawable.icon_2_gift);
        } else if (counts == 3) {
            image.setImageResource(R.drawable.icon_3_gift);
        } else if (counts == 4) {
            image.setImageResource(R.drawable.icon_4_gift);
        } else if (counts == 5) {
            image.setImageResource(R.drawable.icon_5_gift);
        } else if (counts == 6) {
            image.setImageResource(R.drawable.icon_6_gift);
        } else if (counts == 7) {
            image.setImageResource(R.drawable.icon_7_gift);
        } else if (counts == 8) {
            image.setImageResource(R.drawable.icon_8_gift);
        } else if (counts == 9) {
            image.setImageResource(R.drawable.icon_9_gift);
        } else if (counts == 10) {
            image.setImageResource(R.drawable.icon_10_gift);
        }
    }

    /**
     * Applies the login reply: it stores the RTMP play URL, titles the page with the teacher's
     * name, turns on board link mode when hand_write_state is "open", and applies the initial lock
     * state.
     */
    public void doStudentLogin(JsonProtocol protocol) {
        mRtmpUrl = protocol.getObject("play_rtmp_url", String.class);
        JSONObject teacher = (JSONObject) protocol.get("teacher");
        String teacherName = teacher.getString("name");
        String hand_write_state = (String) protocol.get("hand_write_state");
        // With board link on, the view jumps to the HANDSOUT tab and onTabChanged keeps forcing it
        // there.
        if ("open".equals(hand_write_state)) {
            isBoardLink = true;
            setCurrentTabByTag(HANDSOUT);
            ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interactive));
        }


        // A reply without a "screen_lock" key counts as unlocked; if the key is present, its value
        // is cast to Boolean.
        screenLocked = protocol.has("screen_lock") && (Boolean) protocol.get("screen_lock");
        notifyScreenLocked(screenLocked);
        setTitle(teacherName + getString(R.string.live_broadcast));

        Log.d("xgw4", "screenLocked::" + screenLocked);
    }


    /**
     * The static gongpingfragment is reset first, so the next class page does not reuse a fragment
     * from this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        gongpingfragment = null;

        // If the activity is already gone, cleanup stops here, after the static reference has been
        // reset.
        if (getActivity() == null) {
            //如果页面被销毁了，那么下面的方法全部都不要去运行。
            return;
        }
        // The listener is removed before disconnect clears all listeners, and the static lock
        // state is reset so the next class starts unlocked.
        ClazzConnection.getInstance(getActivity()).removeWSListener(classWsRecieveListener);
        gongpingfragment = null;
        screenLocked = false;
        dismissPopwindow();

        App.getInstance(getActivity()).setInclass(false);
        App.getInstance(getActivity()).setInVideoClass(false);
        removeOnBroadcastRecieverListener(NewVideoClassTabHostFragment.this);
        disconnect();


        // Both Timers are cancelled so their threads stop posting work to this destroyed fragment.
        if (mTimer != null) {
            try {
                mTimer.cancel();
                mTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (periodListTimer != null) {
            try {
                periodListTimer.cancel();
                periodListTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void periodRequestKaoqin() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    JsonProtocol protocal = new JsonProtocol("classKaoqin");
                    Log.d("xgw2", "send");
                    ClazzConnection.getInstance(getActivity()).send(protocal);
                }
            };
            mTimer.schedule(task, 10 * 1000, 10 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every listener registered on the shared ClazzConnection, not just this page's, and
     * then closes the socket.
     */
    public void disconnect() {
        ClazzConnection.getInstance(getActivity()).clearWSListener();
        ClazzConnection.getInstance(getActivity()).disconnect();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.live_broadcast);
    }





    /**
     * Runs on every tab switch; while board link is on, the selection is pushed back to HANDSOUT.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (isBoardLink) {
            setCurrentTabByTag(HANDSOUT);
            ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interaction));
        } else {
            // Refreshes the public screen's publish state each time, since a fragment opened above
            // it may have changed while the lock changed.
            if (gongpingfragment != null) {
                gongpingfragment.setIsClickPublish(screenLocked);
            }
            // WEIZUO_TIMU works as a button rather than a page: the selection goes back to
            // GONGPING and the to-do subjects are fetched for this user and vid with the
            // "elearning" source.
            if (tabId.equals(WEIZUO_TIMU)) {    // 未作答题目
                setCurrentTabByTag(GONGPING);
                WebService.getInsance(getActivity()).getClassToDoSubjects(new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>() {
                    @Override
                    public void onResponse(QXResponse<List<PushSubject>> response) {
                        Log.d("kk","weizuo response");
                        // A null or empty result only shows the "no subjects to do" toast;
                        // otherwise the subjects open in a pager that stays in mLockListeners
                        // while it lives.
                        if (response.getResult() != null && response.getResult().size() != 0) {
                            startFragment(new SubjectDoingPagerFragmentForClass(mVid, (ArrayList<PushSubject>) response
                                    .getResult(), true) {
                                // A screen lock finishes the answering page, so students cannot
                                // keep answering once the teacher locks the screen.
                                private final OnScreenLockListener lockListener = new OnScreenLockListener() {
                                    @Override
                                    public void screenLock(boolean lock) {
                                        if (lock) {
                                            finish();
                                        }
                                    }
                                };

                                @Override
                                protected void onActivityPrepared(Bundle savedInstanceState) {
                                    super.onActivityPrepared(savedInstanceState);
                                    mLockListeners.add(lockListener);
                                }

                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    mLockListeners.remove(lockListener);

                                    // When the answering page closes, the current lock state is
                                    // pushed to the public screen again.
                                    if (gongpingfragment != null) {
                                        gongpingfragment.setIsClickPublish(screenLocked);
                                    }
                                }
                            });
                        } else {
                            ToastUtils.getInstance(getActivity()).show(getActivity().getString(R.string
                                    .no_subjects_todo));
                        }

                    }
                }, App.getInstance().getLoginUsers().getColUid() + "", "elearning", mVid + "");
            }
        }

    }

    //课堂进行页面中 push下来的文本的展示
    private void doPushSubjects(JsonProtocol protocol) {
        // Opens the pushed class_doing_url in a web page that keeps the screen on.
        String url = (String) protocol.get("class_doing_url");

        startFragment(new WebViewFragment(url) {
            @Override
            protected boolean isScreenKeep() {
                return true;
            }

            @Override
            public boolean back() {
                // Returns false for back, so this fragment does not handle the back press itself.
                return false;
            }
        });

    }

    /**
     * Called when the teacher ends the class: it only closes the WebSocket and leaves this page
     * open.
     */
    public void doClassOver() {
        //下课后断开课堂的websocket连接
        disconnect();
    }

    private void showClassOverDialog() {
        AlertDialog alertDialog = showPromptDialog(getString(R.string.after_class), false, new
                ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {

                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * isFirst is true right after a danmaku arrived while the overlay was empty; the removal timer
     * then skips one tick so that message stays for an extra interval.
     */
    private AlertDialog dialog;
    private boolean isFirst;
    private LinearLayout send_gift;
    private VideoClassSendGiftAdapter videoClassSendGiftAdapter;

    /**
     * The right action-bar text opens the handwriting context menu, the gift button opens the gift
     * popup, and the popup's cancel view closes it; with board link on, every click only shows a
     * toast.
     */
    @Override
    public void onClick(View v) {
        if (isBoardLink) {
            ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interaction));
        } else {
            if (v == getRightText()) {
                v.showContextMenu();
            } else if (v == send_gift) {
                showPopupWindow();
            }else if (v.getId() == R.id.cancel){
                dismissPopwindow();
            }
        }
    }

    private void dismissPopwindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * 礼物的单选处理
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single choice: the loop empties mCheckGifts before the tapped gift is added, so the list
        // holds at most the one current choice, which the adapter then marks with a check.
        Gift gift = videoClassSendGiftAdapter.getItem(position);
        for (int i = 0; i < mCheckGifts.size(); i++) {
            mCheckGifts.remove(i);
        }
        mCheckGifts.add(gift);
        videoClassSendGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Selected gifts; the send handler reads only index 0 and empties the list after a send.
     */
    private List<Gift> mCheckGifts = new ArrayList<>();

    /**
     * Grid adapter for the gift popup; each cell shows the gift's price, icon and name, plus a
     * check mark when the gift is in mCheckGifts.
     */
    public class VideoClassSendGiftAdapter extends EXBaseAdapter<Gift> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: the child views are found once per inflated row and kept in
            // the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_gift_grid_item, parent,
                        false);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                holder.antMoney_num = (TextView) convertView.findViewById(R.id.antMoney_num);
                holder.liwu_image = (ImageView) convertView.findViewById(R.id.liwu_image);
                holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            Gift gift = getItem(position);
            holder.antMoney_num.setText("" + gift.getAmount());
            ExUploadImageUtils.getInstance(getActivity()).display(gift.getIcon(), holder.liwu_image);
            holder.gift_name.setText(gift.getName());
            // contains relies on Gift equality, so the check mark appears on the cell whose item
            // equals the stored choice.
            if (mCheckGifts.contains(gift)) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView check;
            TextView antMoney_num;
            TextView gift_name;
            ImageView liwu_image;
        }
    }

    private ClassWsRecieveListener classWsRecieveListener;

    /**
     * Implemented by fragments that must react to lock changes; lock is true when the teacher
     * locks the screen.
     */
    public interface OnScreenLockListener {
        void screenLock(boolean lock);
    }

    /**
     * Receives every WebSocket event for this class page and dispatches by command name on the
     * callback thread of ClazzConnection.
     */
    private class ClassWsRecieveListener implements OnWSListener {

        private boolean isInOtherTab;

        /**
         * resumed is true when a dropped connection came back, and the toast wording follows it.
         */
        @Override
        public void onConnect(boolean resumed) {
            ToastUtils.getInstance(getActivity()).show(resumed ? getString(R.string.reconnect_success) :
                    getString(R.string.reconnecting));
        }

        @Override
        public void onMessage(JsonProtocol data) {
            String command = data.getCommand();
            // The tabs are created before doStudentLogin runs, because that method selects tabs
            // and its lock handling looks up the GONGPING tab.
            if ("studentLogin".equals(command)) {
                List<UserRole> roles = data.getArray("roles", UserRole.class);
                // The roles list is replaced only when the reply carries a non-empty one, so an
                // empty list keeps the earlier roles and leaves canTiren unchanged.
                if (roles != null && roles.size() > 0) {
                    userRoles = roles;
                    canTiren = true;
                }
                initFragments();
                doStudentLogin(data);
            } else if ("pushSubject".equals(command)) {
                //推文本消息
                doPushSubjects(data);

            } else if ("pushSubjectContent".equals(command)) {
                //推送抢答
                startFragment(new SubjectDoingPagerFragmentForClass(mVid, data, true));
            } else if ("pushSubjecShowContentUrl".equals(command)) {
                //推送提问
                startFragment(new SubjectDoingPagerFragmentForClass(mVid, data, true));
            } else if ("classOver".equals(command)) {
                //收到教师下课后
                doClassOver();
            } else if ("pushUrl".equals(command)) {
                // A missing url is ignored.
                String url = data.getObject("url", String.class);
                if (url != null) {
                    startFragment(new WebViewFragment(url));
                }
            } else if ("screen_lock".equals(command)) {
                // Same rule as the login reply: a missing key means unlocked. The toast tells the
                // student whether posting was blocked or allowed.
                screenLocked = data.has("screen_lock") && (Boolean) data.get("screen_lock");
                ToastUtils.getInstance(getActivity()).show(screenLocked ? ResUtils.getString(R.string.Open_the_gag) :
                        ResUtils.getString(R.string.close_the_gag));
                notifyScreenLocked(screenLocked);
            } else if ("pushGiveGift".equals(command)) {
                String userName = (String) data.get("userName");
                String avatar = (String) data.get("avatar");
                GiftGiven giftGiven = data.getObject("giftGiven", GiftGiven.class);
                if (giftGiven != null) {
                    showToast(userName, avatar, giftGiven);
                }
            } else if ("simpleClassDanmu".equals(command)) {
                //弹幕
                if (isVisible()) {
                    Message message = data.getObject("message", Message.class);
                    if (message != null && message.getContent() != null && !message.getContent().equals("") && message
                            .getFromUser() != null && !message.getFromUser().getName().equals("")) {
                        // Arriving while the list is empty sets isFirst, so the removal timer
                        // spares this message on its next tick.
                        if (listAdapter.getDatas().size() == 0) {
                            isFirst = true;
                        }
                        listAdapter.add(message);
                        // The removal timer is started only for the first accepted message; after
                        // that it keeps running until onDestroy.
                        if (!isFirstDanmu) {
                            periodRequestListView();
                            isFirstDanmu = true;
                        }
                    }
                }
            } else if ("pushKickOff".equals(command)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.kicking_success));
            } else if ("classKaoqin".equals(command)) {
                resetKaoqin(data);
            } else if ("changeMai".equals(command)) {
                data.getObject("type", Integer.class).intValue();
            }
        }

        /**
         * Rebuilds the attendance list shown by XunshiFragment from the "users" array and the
         * "punishs" object of an attendance command.
         */
        public void resetKaoqin(JsonProtocol protocal) {
            List<XunshiUsers> users = protocal.getArray("users", XunshiUsers.class);
            JSONObject maps = protocal.getObject("punishs", JSONObject.class);
            if (users != null) {
                //把自己这个用户删除掉
                int posi = 0;
                boolean isHasUser = false;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getColUid() == App.getInstance().getLoginUsers().getColUid()) {
                        posi = i;
                        isHasUser = true;
                    }
                }
                if (isHasUser) {
                    users.remove(posi);
                }
                for (XunshiUsers user : users) {
                    // Without punishment data the loop stops at once, and no user has
                    // setPunishCode called.
                    if (maps == null || maps.size() == 0) {
                        break;
                    }
                    ArrayList<Integer> punishCode = new ArrayList<>();
                    // Punishments are stored under the key "punishs" followed by the user's id;
                    // users without an entry get an empty code list.
                    List<UserPunish> userPunishs = JSONObject.parseArray(maps.getString("punishs" + user.getColUid()), UserPunish.class);
                    if (userPunishs != null && userPunishs.size() != 0) {
                        for (int i = 0; i < userPunishs.size(); i++) {
                            punishCode.add(userPunishs.get(i).getPunishCode());
                        }
                    }
                    user.setPunishCode(punishCode);
                }

                // Replaces the attendance list in one step, which a command with no "users" array
                // does not do.
                XunshiFragment.clear();
                XunshiFragment.addAll(users);
            }
        }

        @Override
        public void onWarn(String warn) {
            // Warnings from the connection are shown to the user as a dialog; errors and close
            // events are ignored.
            showMessageDialog(warn);
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onClose() {
        }
    }

    private String mRtmpUrl;
    private boolean isFirstDanmu = false;

    /**
     * Restarts the danmaku removal timer: after 5 seconds and then every 5 seconds, it takes out
     * the row at index 0.
     */
    private void periodRequestListView() {
        try {
            if (periodListTimer != null) {
                periodListTimer.cancel();
                periodListTimer = null;
            }
            periodListTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the adapter change is
                    // posted to the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("xgw2", "______" + isFirst);
                            // Example: a message arrives at an empty list at 0 s and sets isFirst;
                            // the next tick only clears the flag, and the tick after that removes
                            // the message.
                            if (!isFirst) {
                                if (listAdapter.getDatas().size() != 0) {
                                    listAdapter.remove(listAdapter.getItem(0));
                                }
                            } else {
                                isFirst = false;
                            }
                        }
                    });
                }
            };
            periodListTimer.schedule(task, 5 * 1000, 5 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NoTouchListView danMuListView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's height was computed for the old orientation, so it is closed instead of
        // being resized.
        dismissPopwindow();
    }

    /**
     * Builds the gift popup: a quantity stepper, a send action that checks the coin balance, a
     * coin count fetched from the server and a grid filled by a gift request. The window itself is
     * created only when the gift list arrives.
     */
    private void showPopupWindow() {
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.class_liwu_popup, null);
        View cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View send_gift = contentView.findViewById(R.id.send_gift);
        final TextView antMoney_tv = (TextView) contentView.findViewById(R.id.antMoney_tv);
        View add = contentView.findViewById(R.id.add);
        final TextView num_text = (TextView) contentView.findViewById(R.id.num_text);
        View cut = contentView.findViewById(R.id.cut);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = num_text.getText().toString();
                int number = Integer.parseInt(num);
                // The quantity stays between 1 and 10 and starts from the number given in the
                // layout; add stops at 10 with a toast, and cut stops at 1.
                if (number < 10) {
                    num_text.setText((number + 1) + "");
                } else {
                    ToastUtils.getInstance(getActivity()).show("最多送10个礼物");
                }
            }
        });
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = num_text.getText().toString();
                int number = Integer.parseInt(num);
                if (number > 1) {
                    num_text.setText((number - 1) + "");
                }
            }
        });

        send_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckGifts != null && mCheckGifts.size() > 0) {
                    //判断拥有的蚁币是否足够
                    if (antMoney > 0) {
                        int buyNum = Integer.parseInt(num_text.getText().toString());
                        // The cost is the unit price times the quantity; for example, price 5 and
                        // quantity 3 cost 15, which exceeds a balance of 10, so the wallet page
                        // opens instead of sending.
                        int buyMoney = mCheckGifts.get(0).getAmount() * buyNum;
                        if (buyMoney > (antMoney)) {
                            dismissPopwindow();
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                            startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/"
                                    + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                        } else {
                            //符合条件，发送含有礼物的信息。
                            JsonProtocol jsonProtocol = new GiftSendProtocol(App.getInstance(getActivity())
                                    .getLoginUsers(), mCheckGifts.get(0), Integer.parseInt(num_text.getText()
                                    .toString()));

                            // The gift goes out over the class WebSocket with the sender, the
                            // chosen gift and the quantity; other users see it through
                            // "pushGiveGift".
                            ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
                            dismissPopwindow();
                            //判断完毕后，清空选中的礼物
                            mCheckGifts.removeAll(mCheckGifts);
                        }
                    } else {
                        dismissPopwindow();
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                        startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/"
                                + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                    }
                } else {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.please_choose_gift));
                }

            }
        });

        //从服务器获取蚁币的个数
        WebService.getInsance(NewVideoClassTabHostFragment.this.getActivity()).getUserAntBoinCount(new
                ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                antMoney = response.getResult();
                antMoney_tv.setText(String.valueOf(response.getResult()) + "蚁币");
            }
        }, App.getInstance(NewVideoClassTabHostFragment.this.getActivity()).getLoginUsers().getColUid() + "");


        final GridView grid_view = (GridView) contentView.findViewById(R.id.grid_view);
        videoClassSendGiftAdapter = new VideoClassSendGiftAdapter();
        grid_view.setAdapter(videoClassSendGiftAdapter);
        // Selection goes through this fragment's onItemClick, which rewrites mCheckGifts.
        grid_view.setOnItemClickListener(this);
        WebService.getInsance(getActivity()).getGift(new ObjectRequest<Gift, QXResponse<List<Gift>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // The loading indicator is shown when the request starts and dismissed on both
                // success and error.
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(getActivity()).show(error.toString());
                dismissLoading();
            }

            @Override
            public void onResponse(QXResponse<List<Gift>> response) {
                super.onResponse(response);
                dismissLoading();
                List<Gift> result = response.getResult();
                // On success the grid is filled and the window is created; on error no window is
                // shown and dismissPopwindow does nothing while window is still null.
                videoClassSendGiftAdapter.addAll(result);
                if (App.isTablet(NewVideoClassTabHostFragment.this.getActivity())) {    //PAD
                    if (isScreenChange()) {
                        // Width -1 is MATCH_PARENT; the height is a share of the fragment's
                        // height, such as 10/12 (833 px of 1000) on a landscape phone or 10/19
                        // (526 px) on a portrait phone.
                        window = new PopupWindow(contentView, -1, getView().getHeight() * 10 / 25);
                    } else {
                        window = new PopupWindow(contentView, -1, getView().getHeight() * 10 / 30);
                    }
                } else {
                    if (isScreenChange()) {             //横屏
                        window = new PopupWindow(contentView, -1, getView().getHeight() * 10 / 12);
                    } else {
                        window = new PopupWindow(contentView, -1, getView().getHeight() * 10 / 19);
                    }
                }
                // 需要设置一下此参数，点击外边可消失
                window.setFocusable(true);
                //设置透明背景
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                window.setBackgroundDrawable(dw);

                window.setAnimationStyle(R.style.pop_anim_style);
                window.showAtLocation(NewVideoClassTabHostFragment.this.getActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                // The host window is dimmed while the popup is open, and the dismiss listener sets
                // its alpha back to 1.
                setWindowAlpha(0.5f);
                //关闭时恢复窗口透明度
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        NewVideoClassTabHostFragment.this.setWindowAlpha(1.0f);
                    }
                });
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The handwriting menu is inflated only for the right action-bar text, which onClick opens
        // with showContextMenu.
        if (v == getRightText()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_shouxie, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both menu items save a bitmap of the current tab content under a new random UUID and
        // open NotesFragment with that id and the vid; they differ only in the boolean passed.
        if (item.getItemId() == R.id.menu_baiye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mTabContent), uuid);
            startFragment(new NotesFragment(uuid, mVid, true));
            return true;
        } else if (item.getItemId() == R.id.menu_dangqianye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mTabContent), uuid);
            startFragment(new NotesFragment(uuid, mVid, false));
            return true;
        }
        return false;
    }


    //判断屏幕是否横竖屏
    @Override
    public boolean isScreenChange() {
        // Only ORIENTATION_LANDSCAPE counts as rotated; portrait and any other value return false.
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }

    /**
     * The listener is called from back when the current tab has no nested content fragment open.
     */
    public void setOnClickBackListener(OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
    }

    public interface OnClickBackListener {
        void onClickBack();
    }

    /**
     * Blank content for the WEIZUO_TIMU tab, which onTabChanged never leaves selected.
     */
    public static class EmptyFragment extends BaseFragment {

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            TextView textView = new TextView(getActivity());
            return textView;
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {

        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }


    @SuppressLint("ValidFragment")
    public static class StudentGongpingFragment extends StudentGongPingConfigFragment {

        /**
         * The tab host creates this fragment through its class, so the vid comes from the static
         * mVid set by the host's constructor.
         */
        public StudentGongpingFragment() {
            super(mVid);
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }

    /**
     * Exercise statistics page for the logged-in user and the current vid; the URL is fixed when
     * the fragment is constructed.
     */
    public static class SubjectTongjiFragment extends WebViewFragment {
        private OnScreenLockListener mLockListener;

        public SubjectTongjiFragment() {
            super(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid="
                    + App.getInstance().getLoginUsers().getColUid() + "&vid=" + mVid + "&from=elearning");
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        protected boolean isScreenKeep() {
            return true;
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            // Registers itself so that a screen lock closes it, the same way the to-do answering
            // page does.
            mLockListeners.add(mLockListener = new OnScreenLockListener() {
                @Override
                public void screenLock(boolean lock) {
                    if (lock) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mLockListeners.remove(mLockListener);
            // After closing, the public screen's publish state is refreshed from the current lock
            // state.
            if (gongpingfragment != null) {
                gongpingfragment.setIsClickPublish(screenLocked);
            }
        }
    }


    public static class StudentHandOutFragment extends HandOutDetailFragment {
        public StudentHandOutFragment() {
            // Uses the static mVid as a string, read when the fragment is constructed.
            super("" + mVid);
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }

    public static class XunshiKaoqinFragment extends XunshiFragment {

        public XunshiKaoqinFragment() {
            // Receives the userRoles list held at construction time; a later login reply assigns a
            // new list to the static field, which this fragment does not see.
            super(userRoles);
        }
    }


    /**
     * Backs the danmaku overlay; rows are added by the WebSocket listener, removed by the timer,
     * and cleared on screen lock.
     */
    private class ListAdapter extends EXBaseAdapter<Message> {

        private class ViewHolder {
            @ViewInject(R.id.name)
            private TextView name;
            @ViewInject(R.id.content)
            private TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .video_class_danmu_list_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            Message message = getItem(position);
            // Each row shows the sender name followed by " : " and the message text.
            holder.name.setText(message.getFromUser().getUserName() + " : ");
            holder.title.setText(message.getContent());
            return convertView;
        }

        @Override
        public void add(Message data) {
            Log.d("xgw2", "size:::" + getDatas().size());
            // Capped at 30 rows: when the list is full, the oldest row is removed before the new
            // one is added.
            synchronized (getDatas()) {
                if (getDatas().size() == 30) {
                    remove(getItem(0));
                }
                super.add(data);
            }
            // Scrolling to the last row is posted so that it runs after the list has taken in the
            // new item.
            post(new Runnable() {
                @Override
                public void run() {
                    danMuListView.setSelection(getDatas().size() - 1);
                }
            });
        }
    }
}
