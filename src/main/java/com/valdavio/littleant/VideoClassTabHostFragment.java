/*
 * Runs a student's seat in a live video class: a tab host whose tabs (whiteboard, exercise and
 * homework statistics, to-do subjects, public screen, handouts and, for users with roles, patrol)
 * sit under a video area, a scrolling danmu list and a gift button. onActivityPrepared joins the
 * class over the ClazzConnection websocket, and ClassWsRecieveListener dispatches each server
 * command by name. The "studentLogin" reply builds the tabs and starts playback. Later commands
 * push handouts, subjects, screen locks, gifts, danmu, mic changes and whiteboard state. The flags
 * isBoardLink and screenLocked gate tab switching and clicks, and static mVid, teacherId and
 * userRoles feed the no-argument nested fragments the tab host creates. onDestroy disconnects,
 * removes the video fragment and cancels both timers.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.view.WindowManager;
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
import com.valdavio.littleant.context.service.MsgService;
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
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.NoTouchListView;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.clazz.GiftSendProtocol;
import com.valdavio.littleant.ws.protocol.clazz.StudentLoginProtocol;
import com.lantavel.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Serves as the click listener for the action-bar text, the gift button and the popup's cancel
 * button, and as the item listener for the gift grid. onReceive handles the broadcast commands it
 * registers for in onCreate.
 */
public class VideoClassTabHostFragment extends TabHostFragment implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener, AdapterView.OnItemClickListener {
    /**
     * Tab tags: addTab in initFragments registers each, and setCurrentTabByTag and findTabFragment
     * look tabs up by these strings. The KAOQIN tab exists only when canTiren is true at tab
     * creation.
     */
    private static final String KAOQIN="kaoqin";
    private static final String HANDSOUT = "handsout";
    private static final String CLAZZ_TONGJI = "clazz_tongji";
    private static final String HOME_WORK_TONGJI = "home_work_tongji";
    private static final String WEIZUO_TIMU = "weizuo_timu";
    private static final String GONGPING = "gongping";
    private static final String HANDSOUT_REVIEW = "handsout_review";
    /**
     * True while the teacher's whiteboard interaction is open. It is set by "open_hand_write" or
     * by a login reply whose hand_write_state is "open", and cleared by "close_hand_write". While
     * it is true, onTabChanged forces the whiteboard tab and onClick only shows a toast.
     */
    private boolean isBoardLink = false;
    /**
     * Static so the no-argument nested fragments (StudentGongpingFragment,
     * EXVideoClassWhiteBoardFragment, StudentHandOutFragment, StudentLiveTextFragment) can read
     * the class id when the tab host instantiates them by class; every constructor of this host
     * overwrites it.
     */
    private static Long mVid;
    private ClassWsRecieveListener classWsRecieveListener;
    private LinearLayout send_gift;
    private PopupWindow window;
    private AlertDialog dialog;
    /**
     * Coin balance fetched each time the gift popup opens. It stays at its previous value (zero at
     * first) until that request answers, and the send button treats zero as a shortage.
     */
    private int antMoney;
    private VideoClassSendGiftAdapter videoClassSendGiftAdapter;
    /**
     * Patrol polling timer created by periodRequestKaoqin; it runs on its own thread and is
     * cancelled in onDestroy.
     */
    private Timer mTimer;
    /**
     * Filled from a non-empty "roles" array in the login reply and handed to XunshiKaoqinFragment
     * through its no-argument constructor, so it must be set before initFragments adds the patrol
     * tab.
     */
    private static List<UserRole> userRoles = new ArrayList<>();
    /**
     * Resolved lazily through findTabFragment, because the tab fragments may not exist yet the
     * first time a lock or handout needs them.
     */
    private StudentGongPingConfigFragment gongpingFragment;
    private HandoutNewFragment handsoutFragment;

    private Handler mHandler = new Handler();
    /**
     * Gifts chosen in the popup grid. The adapter draws a check mark for each gift in it, and
     * sending uses only element 0.
     */
    private List<Gift> mCheckGifts = new ArrayList<>();
    /**
     * Last lock state from the server. It is pushed to the public-screen fragment as
     * setIsClickPublish and decides the second erase flag when the whiteboard interaction closes.
     */
    private boolean screenLocked;
    /**
     * Video fragment currently placed in tab_ketang_shipin_kaike, either an RtmpPlayerFragment or
     * a PushRtmpFragment_JS. It is removed before each replacement and again on destroy or on a
     * connection error.
     */
    private BaseFragment mResizeFragment;
    /**
     * Fragments opened from the statistics and to-do tabs register here to close themselves when
     * the screen locks. notifyScreenLocked walks a copy of the set so that a listener removing
     * itself during the walk does not disturb the loop.
     */
    private Set<OnScreenLockListener> mLockListeners = new HashSet<>();
    /**
     * Set when the login reply carries at least one role; initFragments reads it to decide on the
     * patrol tab and its polling.
     */
    private boolean canTiren=false;
    /**
     * Optional mode string; the value "B1" makes replaceRtmpPlayerFragment build the player with
     * its extra true argument.
     */
    private String type;

    /**
     * Receives the new lock state on the UI thread from notifyScreenLocked each time the server
     * reports a lock change or login state.
     */
    public interface OnScreenLockListener {
        void screenLock(boolean lock);
    }

    /**
     * Play address taken from the login reply's "play_rtmp_url"; both video replacements read it,
     * so before that reply it is null.
     */
    private String mRtmpUrl;
    private static long teacherId;

    /**
     * Non-default constructors write the static class and teacher ids, so creating a second host
     * overwrites what the nested fragments of the first one read.
     */
    @SuppressLint("ValidFragment")
    public VideoClassTabHostFragment(long vid, long teacherId) {
        mVid = vid;
        VideoClassTabHostFragment.teacherId = teacherId;
    }
    @SuppressLint("ValidFragment")
    public VideoClassTabHostFragment(long vid, long teacherId, String type) {
        mVid = vid;
        VideoClassTabHostFragment.teacherId = teacherId;
        this.type = type;
    }

    /**
     * Marks the app as being in a video class and in class; onDestroy clears both. Registering
     * here lets onReceive show or hide the tab bar on broadcast commands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance(getActivity()).setInVideoClass(true);
        App.getInstance(getActivity()).setInclass(true);
        addOnBroadcastRecieverListener(this);
    }

    /**
     * Inflates this screen's own layout, then detaches the video container, gift button and danmu
     * list from it and re-adds them inside the parent tab host's tabcontent_parent, so they
     * overlay the tab content. Each view is removed from its old parent first, because Android
     * rejects adding a view that still has a parent.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.ex_framelayout_student_class, container, false);
        danMuListView = (NoTouchListView) rootView.findViewById(R.id.danMuListView);
        ViewGroup fragmentLayout = (ViewGroup) rootView.findViewById(R.id.tab_ketang_shipin_kaike);
        ((ViewGroup) fragmentLayout.getParent()).removeView(fragmentLayout);
        // The parent's content view holds tabcontent_parent, so it must exist before the moved
        // views can be added to it.
        View view = super.onCreateContentView(inflater, container);
        send_gift = (LinearLayout) rootView.findViewById(R.id.send_gift);
        // The gift button starts hidden, yet stays wired to onClick so showing it later opens the
        // gift popup.
        send_gift.setVisibility(View.GONE);
        send_gift.setOnClickListener(this);
        ((ViewGroup) send_gift.getParent()).removeView(send_gift);
        ((ViewGroup) view.findViewById(R.id.tabcontent_parent)).addView(send_gift);
        ((ViewGroup) view.findViewById(R.id.tabcontent_parent)).addView(fragmentLayout);
        ((ViewGroup) danMuListView.getParent()).removeView(danMuListView);
        ((ViewGroup) view.findViewById(R.id.tabcontent_parent)).addView(danMuListView);
        // Index 0 puts the tab host behind whatever remains in rootView, after the moved views
        // have left it.
        rootView.addView(view, 0);
        return rootView;
    }

    @Override
    protected boolean isScreenKeep() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {

        super.onActivityPrepared(savedInstanceState);
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRightText(getString(R.string.handwriting));
        setTitle(getString(R.string.entering_live));
        // Login is sent here, but no tab exists until the server's "studentLogin" reply reaches
        // ClassWsRecieveListener and calls initFragments.
        loginVclass(mVid);
        listAdapter = new ListAdapter();
        danMuListView.setAdapter(listAdapter);
        getRightText().setOnClickListener(this);
        getRightText().setOnCreateContextMenuListener(this);
    }
    @Override
    public boolean shouldScroll() {
        return true;
    }
    /**
     * Returns at once when the activity is gone. Otherwise it removes the current video fragment
     * straight away and, 1500 ms later, builds a fresh player for mRtmpUrl and puts it into the
     * video container. A "B1" type adds the true flag. The removal and the delayed add are
     * separate commits, so the container is empty for that interval.
     */
    protected void replaceRtmpPlayerFragment() {
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead()
                || getActivity().getSupportFragmentManager() == null) {
            return;
        }
        if (mResizeFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(mResizeFragment)
                    .commitAllowingStateLoss();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type!=null&&type.equals("B1")){
                    mResizeFragment =new RtmpPlayerFragment(mRtmpUrl, true);
                }else {
                    mResizeFragment = new RtmpPlayerFragment(mRtmpUrl);
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.tab_ketang_shipin_kaike, mResizeFragment).commitAllowingStateLoss();
            }
        }, 1500);
    }

    /**
     * Same removal and 1500 ms delayed replacement as replaceRtmpPlayerFragment, but installs
     * PushRtmpFragment_JS with mRtmpUrl and 0. changeMai chooses it when the named user is the
     * logged-in one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void replacePushRtmpFragment() {
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead()
                || getActivity().getSupportFragmentManager() == null) {
            return;
        }
        if (mResizeFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(mResizeFragment)
                    .commitAllowingStateLoss();
        }
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mResizeFragment = new PushRtmpFragment_JS(mRtmpUrl, 0);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.tab_ketang_shipin_kaike, mResizeFragment).commitAllowingStateLoss();
            }
        }, 1500);
    }

    /**
     * Consumes the back key by returning true and shows a confirmation instead. Only the dialog's
     * confirm button disconnects from the class and finishes the screen.
     */
    @Override
    public boolean back() {
        showMessageDialog(ResUtils.getString(R.string.determined_to_quit_the_classroom), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
                finish();
            }
        });
        return true;
    }

    /**
     * Locking clears the danmu list immediately. The rest runs in a posted task on the UI thread:
     * the soft keyboard closes another 100 ms later, the handout and public-screen fragments are
     * looked up if not cached, the public screen gets the lock state, and every registered lock
     * listener is told.
     */
    private void notifyScreenLocked(boolean lock) {
        if (lock) {
            listAdapter.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.closeSoftKeyboard(getActivity());
                    }
                }, 100);
                if (handsoutFragment == null)
                    handsoutFragment = (HandoutNewFragment) findTabFragment(HANDSOUT);
                if (gongpingFragment == null)
                    gongpingFragment = (StudentGongPingConfigFragment) findTabFragment(GONGPING);
                if (gongpingFragment != null)
                    gongpingFragment.setIsClickPublish(lock);
                for (OnScreenLockListener listener : new ArrayList<>(mLockListeners))
                    listener.screenLock(lock);
            }
        });


    }

    /**
     * Returns when the host has no activity or is detached, and also when tabs already exist, so a
     * second login reply adds no duplicates. The patrol tab and its ten-second polling are added
     * only when the login reply granted roles. The two final selections leave the whiteboard tab
     * current.
     */
    private void initFragments() {
        if (getActivity() == null || isDetached())
            return;
        if (mHoast.mTabs.size() != 0)
            return;
        addTab(HANDSOUT, getString(R.string.white_board), R.drawable.icon_class_baiban, EXVideoClassWhiteBoardFragment.class);
        // EmptyFragment fills the statistics and to-do tabs because onTabChanged never lets them
        // stay selected; it jumps back to the whiteboard and opens a full-screen page instead.
        addTab(CLAZZ_TONGJI, getString(R.string.statistical_exercises), R.drawable.icon_class_benjie_tongji, EmptyFragment.class);
        addTab(HOME_WORK_TONGJI, getString(R.string.homework_statistics), R.drawable.icon_class_zuoye, HomeworkDoneListFragment.class);
        addTab(WEIZUO_TIMU, getActivity().getString(R.string.todo_subject), R.drawable.icon_class_weizuo, EmptyFragment.class);
        addTab(GONGPING, getString(R.string.public_screen), R.drawable.icon_class_jiaofu, StudentGongpingFragment.class);
        addTab(HANDSOUT_REVIEW, getActivity().getString(R.string.jiangyi), R.drawable.icon_class_jiangyi, StudentHandOutFragment.class);
        if (canTiren) {
            addTab(KAOQIN,getString(R.string.patrol),R.drawable.icon_class_kaoqin,XunshiKaoqinFragment.class);
            periodRequestKaoqin();
        }

        setCurrentTabByTag(GONGPING);
        setCurrentTabByTag(HANDSOUT);
    }

    /**
     * Reads the pushed image "url" and hands it to the whiteboard tab on the UI thread. If that
     * tab's fragment cannot be found yet, the handout is dropped.
     */
    private void doPushHandout(JsonProtocol protocol) {
        final String imageUrl = (String) protocol.get("url");
        post(new Runnable() {

            @Override
            public void run() {
                if (handsoutFragment == null)
                    handsoutFragment = (HandoutNewFragment) findTabFragment(HANDSOUT);
                if (handsoutFragment != null)
                    handsoutFragment.showHandsout(imageUrl, 0, true);
            }
        });
    }

    /**
     * Only the hideTabWidget and showTabWidget commands act; any other command leaves the tab bar
     * as it is.
     */
    @Override
    public void onReceive(JsonProtocol data) {
        String command = data.getCommand();
        if (command.equals("hideTabWidget"))
            showTabWidget(false);
        else if (command.equals("showTabWidget"))
            showTabWidget(true);
    }

    /**
     * The listener is added before connect so that the server's login reply reaches it. The
     * connection goes to App.WS_URL and logs this user into class vId.
     */
    private void loginVclass(long vId) {
        Users loginUser = App.getInstance(getActivity()).getLoginUsers();
        classWsRecieveListener = new ClassWsRecieveListener();
        ClazzConnection.getInstance(getActivity()).addWSListener(classWsRecieveListener);
        StudentLoginProtocol studentLoginProtocol = new StudentLoginProtocol(loginUser, vId);
        JSONObject.toJSONString(studentLoginProtocol);
        // The login protocol sent is a new StudentLoginProtocol built from the same user and
        // class.
        ClazzConnection.getInstance(getActivity()).connect(App.WS_URL, new StudentLoginProtocol(loginUser, vId));
    }

    /**
     * Builds a custom toast with the sender's avatar and name, the gift icon and an image for the
     * count. It returns when the activity is dead or the view is gone, since the vertical offset
     * needs this view's height.
     */
    public void showToast(String userName, String avatar, GiftGiven giftGiven) {
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead() || getView() == null)
            return;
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
        App.getInstance(getActivity()).getBitmapUtils().display(gift_image, giftGiven.getGiftIcon());
        App.getInstance(getActivity()).getBitmapUtils().display(userAvatar, avatar);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The offset is the view height times 10 over a divisor, multiplied first in integer
        // arithmetic. On a phone in portrait the divisor is 36, so a 1800 px view gives 18000 / 36
        // = 500. Phone landscape uses 40 and any tablet uses 30.
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 36);
            } else {
                toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 40);
            }
        } else {
            toast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight() * 10 / 30);
        }
        toast.setView(view);
        toast.show();
    }

    /**
     * Maps counts 1 to 10 onto the matching count drawable. Any other value leaves the image as
     * the layout inflated it. The popup's plus button caps a user's own sends at 10.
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
     * Applies the login reply. It stores the play address and takes the teacher's name from the
     * required "teacher" object. If hand_write_state is "open", it enters board-link mode on the
     * whiteboard tab. It then applies the lock state, retitles with the teacher's name and starts
     * the player. A "close" state changes nothing.
     */
    private void doStudentLogin(JsonProtocol protocol) {

        mRtmpUrl = protocol.getObject("play_rtmp_url", String.class);
        JSONObject teacher = (JSONObject) protocol.get("teacher");
        String teacherName = teacher.getString("name");
        String hand_write_state = (String) protocol.get("hand_write_state");
        if ("open".equals(hand_write_state)) {
            isBoardLink = true;
            setCurrentTabByTag(HANDSOUT);
            ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interactive));
            // Posted so the lookup runs after the tab switch above has been handled; only a
            // VideoClassWhiteBoardFragment is erased.
            post(new Runnable() {

                @Override
                public void run() {
                    Fragment tabFragment = findTabFragment(HANDSOUT);
                    if (tabFragment instanceof VideoClassWhiteBoardFragment) {
                        ((VideoClassWhiteBoardFragment) tabFragment).eraseView(true, true);
                    }
                }
            });
        } else if ("close".equals(hand_write_state)) {
        }

        // The has check turns a missing key into false instead of unboxing null; a present value
        // must be a Boolean.
        screenLocked = protocol.has("screen_lock") && (Boolean) protocol.get("screen_lock");

        notifyScreenLocked(screenLocked);

        setTitle(teacherName + getString(R.string.live_broadcast));
        replaceRtmpPlayerFragment();
    }

    /**
     * Undoes onCreate and onActivityPrepared: in-class flags, the popup, the broadcast listener,
     * the socket and its listener, the video fragment and the keep-screen-on flag. It then cancels
     * the patrol and danmu timers if they were started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance(getActivity()).setInclass(false);

        App.getInstance(getActivity()).setInVideoClass(false);
        dismissPopwindow();
        removeOnBroadcastRecieverListener(this);
        disconnect();
        // The video fragment is removed only while the activity is still alive, matching the guard
        // the replace methods use.
        if (mResizeFragment != null && !((BaseActivity) getActivity()).isDead()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(mResizeFragment)
                    .commitAllowingStateLoss();
        }
        ClazzConnection.getInstance(getActivity()).removeWSListener(classWsRecieveListener);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mTimer != null){
            try {
                mTimer.cancel();
                mTimer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (periodListTimer != null) {
            try {
                periodListTimer.cancel();
                periodListTimer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier timer so only one poll runs. It then sends a "classKaoqin" request every
     * 10 s, the first 10 s from now, from the timer thread. Each answer returns as a "classKaoqin"
     * command handled by resetKaoqin.
     */
    private void periodRequestKaoqin() {
        try {
            if (mTimer!=null){
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    JsonProtocol protocal = new JsonProtocol("classKaoqin");
                    Log.d("xgw2", "send");
                    ClazzConnection.getInstance(getActivity()).send(protocal);
                }
            }, 10000, 10000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears every listener on the class connection before closing it, so no further command
     * reaches this host after the call.
     */
    private void disconnect() {
        ClazzConnection.getInstance(getActivity()).clearWSListener();
        ClazzConnection.getInstance(getActivity()).disconnect();
    }

    /**
     * Opens the pushed "class_doing_url" in a full-screen web page that keeps the screen on. Its
     * back() returns false, unlike this host's back(), which returns true after showing its
     * dialog.
     */
    private void doPushSubjects(JsonProtocol protocol) {
        String url = (String) protocol.get("class_doing_url");
        startFragment(new WebViewFragment(url) {
            @Override
            protected boolean isScreenKeep() {
                return true;
            }

            @Override
            public boolean back() {
                return false;
            }
        });
    }

    /**
     * Disconnects first so no further commands arrive, then shows the closing dialog.
     */
    private void doClassOver(JsonProtocol protocol) {
        disconnect();
        showClassOverDialog();
    }

    /**
     * The dialog can be dismissed neither by the back key nor by an outside touch. Only the
     * left-button callback acts, finishing this screen; the other three callbacks do nothing.
     */
    private void showClassOverDialog() {
        AlertDialog alertDialog = showPromptDialog(getString(R.string.after_class), false,
                new ExDialogUtils.OnDiaLogClickListener() {

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Blank placeholder tab content: an empty TextView with no action bar and no preparation work.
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

    /**
     * The host keeps its own action bar, which carries the title and the handwriting text; the
     * nested tab fragments turn theirs off.
     */
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.live_broadcast);
    }

    /**
     * The tab host can instantiate this only by class, so the no-argument constructor supplies the
     * class id from the static mVid.
     */
    @SuppressLint("ValidFragment")
    public static class StudentGongpingFragment extends StudentGongPingConfigFragment {
        public StudentGongpingFragment() {
            super(mVid);
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }

    /**
     * In board-link mode any tab change snaps back to the whiteboard with a toast. Otherwise the
     * public screen gets the current lock state, and two tabs act as launchers. Statistics returns
     * to the whiteboard and opens a results page. To-do returns to the whiteboard and fetches
     * pending subjects.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (isBoardLink) {
            setCurrentTabByTag(HANDSOUT);
            ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interaction));
        } else {
            if (gongpingFragment != null)
                gongpingFragment.setIsClickPublish(screenLocked);
            if (tabId.equals(CLAZZ_TONGJI)) {
                setCurrentTabByTag(HANDSOUT);
                // The page address carries the user and class ids; uid 42 and vid 7 give
                // "/edu/subject_result_web?uid=42&vid=7" after App.ANT_SERVICE_ROOT.
                startFragment(new WebViewFragment(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + App.getInstance(getActivity()).getLoginUsers().getColUid()
                        + "&vid=" + mVid) {

                    @Override
                    protected boolean isScreenKeep() {
                        return true;
                    }

                    // The page joins mLockListeners once prepared and closes itself when a lock
                    // arrives. On destroy it leaves the set and pushes the current lock state back
                    // to the public screen.
                    private OnScreenLockListener lockListener;

                    @Override
                    protected void onActivityPrepared(Bundle savedInstanceState) {
                        super.onActivityPrepared(savedInstanceState);
                        lockListener = new OnScreenLockListener() {
                            @Override
                            public void screenLock(boolean lock) {
                                if (lock) {
                                    finish();
                                }
                            }
                        };
                        mLockListeners.add(lockListener);
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        mLockListeners.remove(lockListener);
                        if (gongpingFragment != null)
                            gongpingFragment.setIsClickPublish(screenLocked);
                    }

                });
            } else if (tabId.equals(WEIZUO_TIMU)) {
                setCurrentTabByTag(HANDSOUT);
                // The request passes the user id, the fixed "littleant" string and the class id,
                // all as strings.
                WebService.getInsance(getActivity())
                        .getClassToDoSubjects(new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>() {
                            @Override
                            public void onResponse(QXResponse<List<PushSubject>> response) {
                                // A null or empty result only shows a toast; otherwise the
                                // subjects open in a pager that closes on a lock, as the
                                // statistics page does.
                                if (response.getResult() == null || response.getResult().size() == 0) {
                                    ToastUtils.getInstance(getActivity()).show(getActivity().getString(R.string.no_subjects_todo));
                                } else {
                                    startFragment(new SubjectDoingPagerFragmentForClass(mVid, (ArrayList<PushSubject>) response.getResult(), true) {
                                        private OnScreenLockListener lockListener;

                                        @Override
                                        protected void onActivityPrepared(Bundle savedInstanceState) {
                                            super.onActivityPrepared(savedInstanceState);
                                            lockListener = new OnScreenLockListener() {
                                                @Override
                                                public void screenLock(boolean lock) {
                                                    if (lock) {
                                                        finish();
                                                    }
                                                }
                                            };
                                            mLockListeners.add(lockListener);
                                        }

                                        @Override
                                        public void onDestroy() {
                                            super.onDestroy();
                                            mLockListeners.remove(lockListener);
                                            if (gongpingFragment != null)
                                                gongpingFragment.setIsClickPublish(screenLocked);
                                        }
                                    });
                                }

                            }
                        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", "littleant", mVid + "");
            }
        }

    }

    /**
     * In board-link mode every click only shows a toast. Otherwise the action text opens its
     * context menu, registered in onActivityPrepared. The gift button opens the popup, and the
     * popup's cancel button, which shares this listener, closes it.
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
            } else if (v.getId() == R.id.cancel) {
                dismissPopwindow();
            }
        }
    }

    /**
     * Does nothing when the popup was never built or is already closed, so onDestroy and the
     * cancel button can call it freely.
     */
    private void dismissPopwindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The selection list holds at most one gift whenever this runs, so the loop empties it and the
     * tapped gift becomes the only selection. The grid is then redrawn to move the check mark.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Gift gift = videoClassSendGiftAdapter.getItem(i);
        for (int j = 0; j < mCheckGifts.size(); j++) {
            mCheckGifts.remove(j);
        }

        mCheckGifts.add(gift);
        videoClassSendGiftAdapter.notifyDataSetChanged();
    }

    /**
     * The popup's height came from the old orientation and view height, so it is closed rather
     * than left at the wrong size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopwindow();
    }

    /**
     * Builds the gift popup and wires its count buttons, send button and grid, then fires two
     * requests: the coin balance, and the gift list. The window itself is created and shown only
     * when the gift list answers. A failed gift request shows the error and no popup.
     */
    private void showPopupWindow() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.class_liwu_popup, null);
        View cancel = popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View send_gift = popupView.findViewById(R.id.send_gift);
        final TextView antMoney_tv = (TextView) popupView.findViewById(R.id.antMoney_tv);
        View add = popupView.findViewById(R.id.add);
        final TextView num_text = (TextView) popupView.findViewById(R.id.num_text);
        View cut = popupView.findViewById(R.id.cut);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count text must stay a plain integer, since both buttons and the send path
                // parse it. Plus stops at 10 and shows a toast instead of going to 11.
                String num = num_text.getText().toString();
                int number = Integer.parseInt(num);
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
                // Minus stops silently at 1, so the count stays between 1 and 10.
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
                // Sending needs a selected gift and a positive balance. The cost is count times
                // the gift's amount; 3 gifts at 20 cost 60. If the cost exceeds the balance, or
                // the balance is zero, the popup closes and the wallet page opens. Otherwise a
                // GiftSendProtocol goes over the class connection and the selection is cleared.
                // The local balance is not reduced; the next popup refetches it.
                if (mCheckGifts != null && mCheckGifts.size() > 0) {
                    if (antMoney > 0) {
                        int buyNum = Integer.parseInt(num_text.getText().toString())
                                * mCheckGifts.get(0).getAmount();
                        if (buyNum > antMoney) {
                            dismissPopwindow();
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                            startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/" +
                                    App.getInstance(getActivity()).getLoginUsers().getColUid()));
                        } else {
                            JsonProtocol jsonProtocol = new GiftSendProtocol(App.
                                    getInstance(getActivity()).getLoginUsers(), mCheckGifts.get(0), Integer.parseInt(num_text.getText().toString()));
                            ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
                            dismissPopwindow();
                            mCheckGifts.removeAll(mCheckGifts);
                        }
                    } else {
                        dismissPopwindow();
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                        startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/" +
                                App.getInstance(getActivity()).getLoginUsers().getColUid()));
                    }
                } else {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.please_choose_gift));
                }
            }
        });
        // Stores the balance for the send check and shows it on the popup with its unit suffix.
        WebService.getInsance(getActivity()).getUserAntBoinCount(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                antMoney = response.getResult();
                antMoney_tv.setText(String.valueOf(response.getResult()) + "蚁币");
            }
        }, App.getInstance(getActivity()).getIdent());
        GridView grid_view = (GridView) popupView.findViewById(R.id.grid_view);
        videoClassSendGiftAdapter = new VideoClassSendGiftAdapter();
        grid_view.setAdapter(videoClassSendGiftAdapter);
        grid_view.setOnItemClickListener(this);
        WebService.getInsance(getActivity()).getGift(new ObjectRequest<Gift, QXResponse<List<Gift>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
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
                videoClassSendGiftAdapter.addAll(result);
                // Height is this view's height times 10 over a divisor. Phone portrait uses 19, so
                // 1900 px gives 1000. Phone landscape uses 12, tablet portrait 30 and tablet
                // landscape 25. Width always matches the parent.
                if (!App.isTablet(getActivity())) {
                    if (!isScreenChange()) {
                        window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 19);
                    } else {
                        window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 12);
                    }
                } else {
                    if (!isScreenChange()) {
                        window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 30);
                    } else {
                        window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 25);
                    }
                }

                // A focusable popup with a background drawable set is dismissed by an outside
                // touch or the back key. The transparent colour leaves the layout's own look
                // unchanged.
                window.setFocusable(true);
                ColorDrawable dw = new ColorDrawable(0x00000000);
                window.setBackgroundDrawable(dw);
                window.setAnimationStyle(R.style.pop_anim_style);
                window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the activity to half opacity while the popup is open; the dismiss listener
                // restores full opacity however the popup closes.
                setWindowAlpha(0.5f);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
            }
        });
    }

    /**
     * Fills the popup grid with each gift's price, icon and name. A check mark shows when
     * mCheckGifts contains the gift, which relies on Gift equality.
     */
    public class VideoClassSendGiftAdapter extends EXBaseAdapter<Gift> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_gift_grid_item, parent, false);
                holder.check = ((ImageView) convertView.findViewById(R.id.check));

                holder.antMoney_num = (TextView) convertView.findViewById(R.id.antMoney_num);
                holder.liwu_image = (ImageView) convertView.findViewById(R.id.liwu_image);
                holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);

                convertView.setTag(holder);
            }

            // Reads the holder from the tag for both freshly inflated and recycled cells, since
            // the branch above has just stored it.
            holder = (ViewHolder) convertView.getTag();

            Gift gift = this.getItem(position);

            holder.antMoney_num.setText("" + gift.getAmount());

            App.getInstance(getActivity()).getBitmapUtils().display(holder.liwu_image, gift.getIcon());

            holder.gift_name.setText(gift.getName());

            if (mCheckGifts.contains(gift)) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            return convertView;
        }


        private class ViewHolder {

            TextView gift_name, antMoney_num;
            ImageView liwu_image;
            ImageView check;
        }

    }

    /**
     * Danmu overlay state: the list and its adapter, the timer that ages out old lines, and two
     * flags that control that timer.
     */
    private NoTouchListView danMuListView;
    private ListAdapter listAdapter;
    private Timer periodListTimer;
    /**
     * Set when a line arrives into an empty list, so the next timer tick clears the flag instead
     * of removing that line.
     */
    private boolean isFirst;
    /**
     * Makes the first valid danmu start the aging timer; later lines reuse the same timer.
     */
    private boolean isFirstDanmu=false;

    /**
     * Danmu rows display as "name : content".
     */
    private class ListAdapter extends EXBaseAdapter<Message> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_class_danmu_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Message message = getItem(position);
            holder.name.setText(message.getFromUser().getUserName() + " : ");
            holder.title.setText(message.getContent());
            return convertView;
        }

        @Override
        public void add(Message data) {
            Log.d("xgw2", "size:::" + getDatas().size());
            synchronized (getDatas()) {
                if (getDatas().size() == 30) {
                    remove(getItem(0));
                }
                super.add(data);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    danMuListView.setSelection(getDatas().size() - 1);
                }
            });
        }

        private class ViewHolder {
            @ViewInject(R.id.name)
            private TextView name;
            @ViewInject(R.id.content)
            private TextView title;
        }
    }

    /**
     * Replaces any earlier timer, then every 5 s, starting 5 s from now, removes the oldest line
     * on the UI thread. Example: with the timer ticking at 5, 10 and 15 s, a line arriving into an
     * empty list at 3 s sets isFirst. The 5 s tick clears the flag and the 10 s tick removes the
     * line.
     */
    private void periodRequestListView() {
        try {
            if (periodListTimer != null){
                periodListTimer.cancel();
                periodListTimer = null;
            }
            periodListTimer = new Timer();
            periodListTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.d("xgw2", "______" + isFirst);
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
            }, 5000, 5000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The handwriting menu inflates only for the right action text; other views keep the parent's
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == getRightText())
            getActivity().getMenuInflater().inflate(R.menu.menu_shouxie, menu);
    }

    /**
     * Both items snapshot the tab content into a bitmap saved under a fresh random UUID, then open
     * NotesFragment with that id and the class id. The last argument is true for the
     * menu_baiye_class item and false for menu_dangqianye_class. Any other item returns false so
     * other handlers can take it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_baiye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mTabContent), uuid);
            startFragment(new NotesFragment(uuid, mVid,true));
        } else if (item.getItemId() == R.id.menu_dangqianye_class) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mTabContent), uuid);
            startFragment(new NotesFragment(uuid, mVid,false));
        } else
            return false;
        return true;
    }

    /**
     * True only in landscape; portrait and an undefined orientation both count as not rotated. The
     * toast and popup sizing switch divisors on it.
     */
    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {

            return true;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {

            return false;
        }
        return false;
    }

    /**
     * Receives every class-socket event for this host; loginVclass registers it and onDestroy
     * removes it.
     */
    private class ClassWsRecieveListener implements OnWSListener {
        /**
         * Set when a stroke arrives while NotesFragment covers the screen; the first stroke after
         * that passes true to setJsonContent and resets it.
         */
        private boolean isInOtherTab;

        @Override
        public void onClose() {

        }

        /**
         * Toasts the outcome of each connection change, either reconnected or reconnecting.
         */
        @Override
        public void onConnect(boolean connected) {ToastUtils.getInstance(getActivity()).show(connected?getString(R.string.reconnect_success):
                getString(R.string.reconnecting));
        }

        @Override
        public void onMessage(JsonProtocol protocol) {

            // Commands are compared with the literal first, so a null command matches no branch.
            String command = protocol.getCommand();
            Log.d("kk", "command:" + command);
            // Tabs are built before doStudentLogin runs, because that method selects the
            // whiteboard tab and posts a lookup of its fragment. Roles must be stored before
            // initFragments so the patrol tab can be added with them.
            if ("studentLogin".equals(command)) {
                List<UserRole> roles = protocol.getArray("roles",UserRole.class);
                if (roles!=null&&roles.size()>0){
                    userRoles = roles;
                    canTiren = true;
                }
                initFragments();
                doStudentLogin(protocol);
            }  else if ("pushHandout".equals(command)) {
                doPushHandout(protocol);
            } else if ("pushSubject".equals(command)) {
                doPushSubjects(protocol);
            } else if ("pushSubjectContent".equals(command)) {
                // This and the next command both open the subject pager straight from the raw
                // protocol.
                startFragment(new SubjectDoingPagerFragmentForClass(mVid, protocol, true));
            } else if ("pushSubjecShowContentUrl".equals(command)) {
                startFragment(new SubjectDoingPagerFragmentForClass(mVid, protocol, true));
            } else if ("classOver".equals(command)) {
                doClassOver(protocol);
            } else if ("pushUrl".equals(command)) {
                String url = protocol.getObject("url", String.class);
                if (url != null)
                    startFragment(new WebViewFragment(url));
            } else if ("screen_lock".equals(command)) {
                // Applies the same missing-means-unlocked rule as the login reply, toasts whether
                // chat is now muted, then notifies the lock listeners.
                screenLocked = protocol.has("screen_lock") && (Boolean) protocol.get("screen_lock");
                ToastUtils.getInstance(getActivity()).show(screenLocked? ResUtils.getString(R.string.Open_the_gag):ResUtils.getString(R.string.close_the_gag));
                notifyScreenLocked(screenLocked);
            } else if ("pushGiveGift".equals(command)) {
                String userName = (String) protocol.get("userName");
                String avatar = (String) protocol.get("avatar");
                //礼物信息
                GiftGiven giftGiven = protocol.getObject("giftGiven", GiftGiven.class);

                // Without a parsable "giftGiven" object no toast is shown; the sender's name and
                // avatar may be null.
                if (giftGiven != null) {
                    showToast(userName, avatar, giftGiven);
                }
            } else if ("simpleClassDanmu".equals(command)) {
                // Lines are dropped while this host is not visible. A line is kept only if it has
                // non-empty content and a sender with a non-empty name.
                if (VideoClassTabHostFragment.this.isVisible()) {
                    Message message = protocol.getObject("message", Message.class);
                    if (message != null && message.getContent() != null && !message.getContent().equals("")
                            && message.getFromUser() != null && !message.getFromUser().getName().equals("")) {
                        // Marking the first line into an empty list gives it one extra timer
                        // period before it ages out.
                        if (listAdapter.getDatas().size() == 0) {
                            isFirst = true;
                        }
                        listAdapter.add(message);
                        if (!isFirstDanmu){
                            periodRequestListView();
                            isFirstDanmu = true;
                        }
                    }
                }
            } else if ("pushKickOff".equals(command)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.kicking_success));
            } else if ("classKaoqin".equals(command)){
                resetKaoqin(protocol);
            } else if ("changeMai".equals(command)) {
                // Type 0 sends everyone back to the watching player. Any other type names a user:
                // that user, if it is the logged-in one, switches to the push fragment, and
                // everyone else keeps a player. The id is parsed from the value's text, so numeric
                // or string ids both work.
                Integer type = protocol.getObject("type", Integer.class);
                if (type == 0) {
                    replaceRtmpPlayerFragment();
                } else {
                    long userId = Long.valueOf(protocol.get("userId").toString());
                    if (userId == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                        replacePushRtmpFragment();
                    } else {
                        replaceRtmpPlayerFragment();
                    }
                }
            } else if ("send_hand_write".equals(command)) {
                // Strokes apply only while the whiteboard tab is current. If a NotesFragment fills
                // android.R.id.content, the board is told to close and the flag is set. Otherwise
                // the stroke is applied with false, or with true once for the first stroke after
                // the notes screen.
                String writeContent = (String) protocol.get("writeContent");
                if (writeContent != null) {
                    Fragment currentTabFragment = getCurrentTabFragment();
                    if (currentTabFragment instanceof VideoClassWhiteBoardFragment) {
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
                        if (fragment != null && fragment instanceof NotesFragment) {
                            ((VideoClassWhiteBoardFragment) currentTabFragment).setClose();
                            isInOtherTab = true;
                        } else if (!isInOtherTab) {
                            ((VideoClassWhiteBoardFragment) currentTabFragment).setJsonContent(writeContent, false);
                        } else {
                            ((VideoClassWhiteBoardFragment) currentTabFragment).setJsonContent(writeContent, true);
                            isInOtherTab = false;
                        }
                    }
                }
            } else if ("open_hand_write".equals(command)) {
                // Enters board-link mode: onTabChanged and onClick are blocked from here on, and
                // the whiteboard is selected and erased with both flags true.
                isBoardLink = true;
                setCurrentTabByTag(HANDSOUT);
                ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interactive));
                Fragment currentTabFragment = getCurrentTabFragment();
                if (currentTabFragment instanceof VideoClassWhiteBoardFragment) {
                    ((VideoClassWhiteBoardFragment) currentTabFragment).eraseView(true, true);
                }
            } else if ("close_hand_write".equals(command)) {
                // Leaves board-link mode and erases the whiteboard with first flag false; the
                // second flag follows screenLocked.
                isBoardLink = false;
                Fragment currentTabFragment = getCurrentTabFragment();//白板互动已关闭
                ToastUtils.getInstance(getActivity()).show(getString(R.string.whiteboard_interactive_off));
                if (currentTabFragment instanceof VideoClassWhiteBoardFragment) {
                    if (screenLocked)
                        ((VideoClassWhiteBoardFragment) currentTabFragment).eraseView(false, true);
                    else
                        ((VideoClassWhiteBoardFragment) currentTabFragment).eraseView(false, false);
                }
            }
        }

        /**
         * Rebuilds the patrol list. The logged-in user's entry is removed; if it appears twice,
         * only the last match goes. For each remaining user, the codes come from key "punishs"
         * plus the user id, so uid 15 reads "punishs15". A missing or empty punishs object stops
         * the loop before any user gets codes. A null user list leaves the patrol list untouched.
         */
        public void resetKaoqin(JsonProtocol protocal) {
            List<XunshiUsers> users = protocal.getArray("users", XunshiUsers.class);
            JSONObject maps = protocal.getObject("punishs", JSONObject.class);
            if (users!=null) {
                int position = 0;
                boolean isHasUser = false;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getColUid()==App.getInstance(getActivity()).getLoginUsers().getColUid()){
                        position = i;
                        isHasUser = true;
                    }
                }
                if (isHasUser) {
                    users.remove(position);
                }
                for (XunshiUsers user : users){
                    // Break rather than continue, since the object is the same for every user.
                    if (maps==null||maps.size()==0)
                        break;
                    ArrayList<Integer> punishCode = new ArrayList<>();
                    List<UserPunish> userPunishs = JSONObject.parseArray(maps.getString("punishs" + user.getColUid()), UserPunish.class);
                    if (userPunishs!=null&&userPunishs.size()!=0) {
                        for (int i=0;i<userPunishs.size();i++){
                            punishCode.add(userPunishs.get(i).getPunishCode());
                        }
                    }
                    user.setPunishCode(punishCode);
                }
                XunshiFragment.clear();
                XunshiFragment.addAll(users);
            }
        }

        /**
         * Shows the server's warning text in a dialog; the connection state is left alone.
         */
        @Override
        public void onWarn(String warn) {
            showMessageDialog(warn);
        }

        /**
         * Removes the video fragment while the activity lives, then shows the error text in a
         * dialog. Its button finishes this screen. When the text equals the specific string it
         * checks, that button also disconnects the message socket, stops MsgService, calls
         * changeUsers, finishes the activity and opens LoginActivity.
         */
        @Override
        public void onError(String error) {
            if (mResizeFragment != null && !((BaseActivity) getActivity()).isDead()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(mResizeFragment)
                        .commitAllowingStateLoss();
            }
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
                    } else
                        finish();
                }
            }, false);
        }
    }

    /**
     * The tab host builds this by class, so the no-argument constructor takes the class id as text
     * and the teacher id from the statics.
     */
    public static class StudentLiveTextFragment extends LiveBroadcastFragment {
        public StudentLiveTextFragment() {
            super("" + String.valueOf(mVid), teacherId);
        }
    }

    /**
     * Whiteboard tab class; the no-argument constructor supplies the class id from the static
     * mVid.
     */
    public static class EXVideoClassWhiteBoardFragment extends HandoutNewFragment {
        public EXVideoClassWhiteBoardFragment() {
            super(mVid);
        }
    }
    /**
     * Patrol tab class; it reads the static userRoles stored from the login reply.
     */
    public static class XunshiKaoqinFragment extends XunshiFragment{
        public XunshiKaoqinFragment(){
            super(userRoles);
        }

    }

    /**
     * Handout tab class; it passes the class id as a string and turns off its own action bar
     * because the host keeps one.
     */
    public static class StudentHandOutFragment extends HandOutDetailFragment {

        public StudentHandOutFragment() {
            super("" + String.valueOf(mVid));
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }
}
