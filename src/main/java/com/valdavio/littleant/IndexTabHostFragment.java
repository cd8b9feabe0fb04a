/*
 * Runs the app's main tabbed screen. It builds the tabs and the custom action bar from the
 * logged-in user's account type, keeps the tab and action-bar badges up to date, and reports the
 * device's latest location over the message socket. Badge updates arrive by three routes: the
 * "badgeBroadCast" receiver, socket commands handled in onReceive, and 100 ms delayed runnables
 * posted from onActivityPrepared. Each route writes into badger views found through the tab tags.
 * onActivityPrepared registers the receiver and listeners that onDestroy removes, so the two must
 * stay paired. The nested static fragments are pages: some back the tabs added here, and others
 * are pagers of their own.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.broadcast.BadgeBroadCast;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Collect;
import com.valdavio.littleant.modle.Location;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.PageBadge;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.personaltab.PersonalStudentNewIndexWebViewFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.ExLocationUtils;
import com.valdavio.littleant.utils.LocationManager;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ContactHeaderView;
import com.valdavio.littleant.widget.TabView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lantavel.utils.Utils;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own socket listener and broadcast listener, so its lifecycle methods can register
 * and remove this same instance directly.
 */
@SuppressWarnings("ALL")
public class IndexTabHostFragment extends TabHostFragment implements OnWSListener, IndexPage, BaseFragment.OnBroadcastRecieverListener {

    /**
     * Handles two independent extras that one intent may carry together. A refresh_recent value of
     * true reloads the recent list, and a notify value equal to "notifyMessage" re-reads the badge
     * counts and refreshes the list adapter. The instanceof checks pass for the index tab's
     * StudentRecentPagerFragment, which extends StudentRecentAndKnowledgeFragment, and they skip
     * quietly when the index tab has no fragment yet.
     */
    private BadgeBroadCast badgeBroadCast = new BadgeBroadCast() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String notify_msg = intent.getStringExtra("notify");
            boolean isRefreshRecent = intent.getBooleanExtra("refresh_recent", false);
            if(isRefreshRecent){
                Fragment fragment = findTabFragment(INDEX_TAB);
                if(fragment != null && fragment instanceof StudentRecentAndKnowledgeFragment){
                    ((StudentRecentAndKnowledgeFragment) fragment).refreshRecent();
                }
            }
            if (notify_msg != null && notify_msg.equals("notifyMessage")) {
                //更新消息的
                notifyMsgBadge();
                Fragment fragment = findTabFragment(INDEX_TAB);
                if(fragment != null && fragment instanceof StudentRecentAndKnowledgeFragment){
                    ((StudentRecentAndKnowledgeFragment) fragment).refreshAdapter();
                }
            }
        }
    };

    private List<Collect> collects = new ArrayList<>();

    /**
     * Must be called exactly once before stopBadgeCast, because Android's unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered; onActivityPrepared
     * and onDestroy form that pair.
     */
    private void startBadgeCast() {
        getActivity().registerReceiver(badgeBroadCast, new IntentFilter("badgeBroadCast"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launch report is sent here and again from onConnect on every socket connect, so one
        // session can produce several app_launched messages.
        super.onCreate(savedInstanceState);
        //发送app启动信息
        sendAccessInfo();
    }

    private void stopBadgeCast() {
        getActivity().unregisterReceiver(badgeBroadCast);
    }

    /**
     * Every new instance overwrites the static tabHost, so it refers to the most recently
     * constructed fragment until that fragment is destroyed.
     */
    public IndexTabHostFragment() {
        tabHost = this;
    }

    private static IndexTabHostFragment tabHost;

    /**
     * Tag strings passed to addTab and later used by getTabView, findTabFragment and
     * setCurrentTabByTag to find the same tab, so each value must stay identical across all of
     * these calls.
     */
    private static final String INDEX_TAB = "index";
    private static final String PENGYOUQUAN = "pengyouquan";
    private static final String PERSONAL = "personal";
    private static final String CONTACTS = "contacts";
    private static final String SPACE = "space";

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The receiver and listener registrations come first, then the tabs in display order.
        // Index and pengyouquan are always added. Personal is added only for STUD (nutrient pool
        // web page) or PARE (performance), contacts for any logged-in user, and space only for
        // STUD. For example, a PARE user gets four tabs, a STUD user five, a logged-in user of any
        // other type three, and no logged-in user two.
        super.onActivityPrepared(savedInstanceState);
        startBadgeCast();
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        addOnBroadcastRecieverListener(this);
        addTab(INDEX_TAB, ResUtils.getString(R.string.dynamic), R.drawable.icon_dongtai, StudentRecentPagerFragment.class);
        // The isHanWangType check picks fixed Chinese labels instead of resource strings; the tag,
        // icon and fragment class stay the same in both branches.
        if (BaseActivity.isHanWangType(getActivity())) {
            addTab(PENGYOUQUAN, "朋友圈", R.drawable.icon_yichao, TopicPagerFragment.class);
        } else {
            addTab(PENGYOUQUAN, ResUtils.getString(com.valdavio.littleant.student.R.string.formicary), R.drawable.icon_yichao, TopicPagerFragment.class);
        }

        Users loginUser = App.getInstance(getActivity()).getLoginUsers();
        if (loginUser != null) {
            if (loginUser.getColUtype().equals("STUD")) {
                addTab(PERSONAL, ResUtils.getString(R.string.nutrient_pool), R.drawable.icon_jiaoxuekongjian, PersonalStudentNewIndexWebViewFragment.class);
            } else if (loginUser.getColUtype().equals("PARE")) {
                addTab(PERSONAL, ResUtils.getString(R.string.performance), R.drawable.icon_jiaoxuekongjian, PersonalFragmentForParent.class);
            }
            if (BaseActivity.isHanWangType(getActivity())) {
                addTab(CONTACTS, "通讯录", R.drawable.icon_yiqun, DetailUserContactsFragment.class);
            } else {
                addTab(CONTACTS, ResUtils.getString(R.string.lianxiren), R.drawable.icon_yiqun, DetailUserContactsFragment.class);
            }

            if (loginUser.getColUtype().equals("STUD")) {//个人中心我要和家长登陆状态下要隐藏
                addTab(SPACE, getResources().getString(R.string.Personal_Center), R.drawable.icon_self_space_tab, StudentSpaceFragment.class);
            }


            // Kept inside the null check because checkDingBadge reads the login user's id for its
            // request.
            checkDingBadge();
        }

        // Both calls post delayed work and run even with no logged-in user; updateVideoNum checks
        // for a missing personal tab before touching it.
        notifyMsgBadge();
        updateVideoNum();
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();
        if (user != null) {
            // EADM users get a fixed principal greeting, and every other type gets welcome text
            // built around the user name. onTabChanged later replaces this greeting through
            // setTitle, whatever the user type.
            if (user.getColUtype().equals("EADM")) {
                title.setText(ResUtils.getString(R.string.welcome_principal_login));
            } else {
                String name = user.getUserName();
                title.setText(ResUtils.getString(R.string.welcome) + name + ResUtils.getString(R.string.login_in));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //只是为了让切换到朋友圈
        if (resultCode == 10) {
            setCurrentTabByTag(PENGYOUQUAN);
        }
    }

    /**
     * 更新 视频班级未阅读视频个数
     */
    private void updateVideoNum() {
        // Runs 100 ms after posting. When App statistics exist and the video-class count is
        // non-zero, the personal tab badge shows it; a count of 4, for example, shows "4". When
        // statistics are null, the badge is hidden. The null check on the tab view covers users
        // who have no personal tab.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TabView personTabView = getTabView(PERSONAL);
                if (personTabView != null) {
                    TextView badger = (TextView) personTabView.findViewById(com.valdavio.littleant.student.R.id.badger);
                    if (App.getInstance(getActivity()).getStatistics() != null) {
                        if (App.getInstance(getActivity()).getStatistics().getVideoClassCount() != 0) {
                            badger.setText("" + App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                            badger.setVisibility(View.VISIBLE);
                        }
                    } else {
                        badger.setVisibility(View.GONE);
                    }
                }
            }
        }, 100);
    }

    /**
     * Set only in onCreateActionBar. notifyMsgBadge writes to badger_actionBar, and onClick
     * anchors its popup on right_logo, so both stay null until the bar has been created.
     */
    private TextView title;
    private ImageView right_logo;
    private View logo_container, right_left_layout, right_left_logo;
    private TextView badger_actionBar;

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        // The logo container, right logo and right-left layout all report clicks to this
        // fragment's onClick, which tells them apart by view id.
        ViewGroup action_bar = (ViewGroup) inflater.inflate(R.layout.tab_host_bar, container, false);
        CircleImageView logo = (CircleImageView) action_bar.findViewById(com.valdavio.littleant.student.R.id.logo);
        logo_container = action_bar.findViewById(com.valdavio.littleant.student.R.id.logo_container);
        right_left_logo = action_bar.findViewById(com.valdavio.littleant.student.R.id.right_left_logo);


        right_left_layout = action_bar.findViewById(R.id.right_left_layout);
        logo_container.setOnClickListener(this);
        right_left_logo.setVisibility(View.VISIBLE);
        if (App.getInstance(getActivity()).getLoginUsers() != null) {
            Users user = App.getInstance(getActivity()).getLoginUsers();
            // The avatar container is visible only to PARE users, but the avatar image is loaded
            // for every logged-in user.
            if (user.getColUtype().equals("PARE")) {
                logo_container.setVisibility(View.VISIBLE);
            } else {
                logo_container.setVisibility(View.GONE);
            }
            App.getInstance(getActivity()).getBitmapUtils().display(logo, user.getAvatar());
        }

        title = (TextView) action_bar.findViewById(org.webrtc.R.id.title);
        // Fake bold makes the paint draw the title heavier without needing a bold typeface.
        title.getPaint().setFakeBoldText(true);
        badger_actionBar = (TextView) action_bar.findViewById(R.id.badger_actionBar);
        right_logo = (ImageView) action_bar.findViewById(com.valdavio.littleant.student.R.id.right_logo);

        right_logo.setOnClickListener(this);
        right_left_layout.setOnClickListener(this);

        return action_bar;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.valdavio.littleant.student.R.id.logo_container) {
            App.getInstance(getActivity()).getLoginUsers();

        } else if (v.getId() == com.valdavio.littleant.student.R.id.right_logo) {
            // The popup is anchored to right_logo. Each item title is rewrapped in an
            // AbsoluteSizeSpan that covers the whole text, sized from an integer resource; the
            // true flag makes that size dp.
            PopupMenuCompat popupMenu = PopupMenuCompat.newInstance(getActivity(), right_logo);
            popupMenu.inflate(com.valdavio.littleant.student.R.menu.menu_public);
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                SpannableString sp = new SpannableString(item.getTitle());
                sp.setSpan(new AbsoluteSizeSpan(getResources().getInteger(com.lantavel.view.R.integer.int_16_20), true), 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置字体大小 true表示单位是dp
                item.setTitle(sp);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == com.lantavel.view.R.id.menu_create_notes) {
                        showNoteDialog();
                    } else if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_sacn) {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    } else if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_chat_group) {
                        // SelectContactsFragment hands back its picks through finishForResult.
                        // Only entries of type 0 (single users) are kept, and the login user is
                        // then inserted at position 0. For example, picks of types 0, 1, 0 give
                        // members [login user, first pick, third pick]. A null or empty list
                        // returns before the group chat screen opens.
                        startFragment(new SelectContactsFragment(1) {
                            @Override
                            protected void finishForResult(Bundle resultInfo) {
                                super.finishForResult(resultInfo);
                                List<ShareUser> users = (List<ShareUser>) resultInfo.getSerializable("shareUsers");
                                ArrayList<Users> members = new ArrayList<>();
                                if (users == null || users.size() == 0) return;
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).getType() == 0) {
                                        members.add(users.get(i).getUser());
                                    }
                                }
                                members.add(0, App.getInstance(getActivity()).getLoginUsers());
                                startFragment(new SelectGroupChatFragment(members));
                            }
                        });
                    }
                    // Returns true for every item, including ids that no branch above matches.
                    return true;
                }
            });
            popupMenu.show();
        } else if (v.getId() == R.id.right_left_layout) {
            // Opens BiuListFragment with its own action bar and a fixed title for received items.
            startFragment(new BiuListFragment(false) {
                @Override
                public String getTitle(Context context) {
                    return "我收到的";
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onReceive(JsonProtocol protocol) {
        // Only the command_index_receiver command is handled. A status of video refreshes the
        // personal tab badge in the same way as updateVideoNum, but at once instead of after a
        // delay. A status of chat shows the total message badge count from BadgeUtils on the index
        // tab, or hides the badge when the count is zero.
        String command = protocol.getCommand();
        if (command.equals("command_index_receiver")) {
            String status = (String) protocol.get("status");
            if (status.equals("video")) {
                TabView personTabView = getTabView(PERSONAL);
                if (personTabView != null) {
                    TextView badger = (TextView) personTabView.findViewById(com.valdavio.littleant.student.R.id.badger);
                    if (App.getInstance(getActivity()).getStatistics() != null) {
                        if (App.getInstance(getActivity()).getStatistics().getVideoClassCount() != 0) {
                            badger.setText("" + App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                            badger.setVisibility(View.VISIBLE);
                        }
                    } else {
                        badger.setVisibility(View.GONE);
                    }
                }

            } else if (status.equals("chat")) {
                TabView indexTabView = getTabView(INDEX_TAB);
                TextView badger = (TextView) indexTabView.findViewById(com.valdavio.littleant.student.R.id.badger);
                if (BadgeUtils.getInstance(getActivity()).getAllMessageBadgeCount() > 0) {
                    badger.setText(BadgeUtils.getInstance(getActivity()).getAllMessageBadgeCount() + "");
                    badger.setVisibility(View.VISIBLE);
                } else {
                    badger.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The notes menu is added only when the context menu is opened for right_logo; any other
        // view gets just what the superclass adds.
        if (v == right_logo) {
            getActivity().getMenuInflater().inflate(com.valdavio.littleant.student.R.menu.menu_notes_shouxie, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both choices draw mContentContainer into a bitmap, save it under a fresh random UUID and
        // open NotesFragment with that same id, so each note gets a new id; the two differ only in
        // the boolean passed to NotesFragment. Any other item returns false, so Android's normal
        // context menu handling continues.
        if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_baiye) {
            final String note_id = UUID.randomUUID().toString();
            Bitmap bitmap = createViewBitmap(mContentContainer);
            saveBitmap(bitmap, note_id);
            NotesFragment fragment = new NotesFragment(note_id, true);
            startFragment(fragment);
        } else if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_dangqianye) {
            String note_id = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), note_id);
            NotesFragment fragment = new NotesFragment(note_id, false);
            startFragment(fragment);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onTabChanged(String tabId) {
        boolean flag = true;
        if (!tabId.equals(INDEX_TAB)) {
            //判断是不是正在删除的状态
            Fragment fragment = findTabFragment(INDEX_TAB);
            if (fragment instanceof StudentRecentAndKnowledgeFragment) {
                if (((StudentRecentAndKnowledgeFragment) fragment).getDeleteStatus() != 0) {
                    if (((StudentRecentAndKnowledgeFragment) fragment).getDeleteStatus() == View.GONE) {
                        setCurrentTabByTag(INDEX_TAB);
                        flag = false;
                    }
                }
            }
        }
        // On any allowed tab change with a logged-in user, setTitle receives a greeting built from
        // the user name, whatever the account type.
        if (flag && App.getInstance(getActivity()).getLoginUsers() != null) {
            String name = App.getInstance(getActivity()).getLoginUsers().getUserName();
            setTitle("欢迎" + name + "登录");
        }

    }

    private void updateBadge() {
        // Same delayed pattern as notifyMsgBadge, but it reads the total message count from
        // BadgeUtils instead of SaveBadgeUtils. It relies on the index tab existing, which
        // onActivityPrepared always adds.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TabView indexTabView = getTabView(INDEX_TAB);
                final TextView badger = (TextView) indexTabView.findViewById(com.valdavio.littleant.student.R.id.badger);
                if (BadgeUtils.getInstance(getActivity()).getAllMessageBadgeCount() > 0) {
                    badger.setText(BadgeUtils.getInstance(getActivity()).getAllMessageBadgeCount() + "");
                    badger.setVisibility(View.VISIBLE);
                } else {
                    badger.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    /**
     * Of the socket callbacks, only onReceive and onConnect do any work in this fragment.
     */
    @Override
    public void onMessage(JsonProtocol protocol) {

    }

    @Override
    public void onWarn(String type) {

    }

    @Override
    public void onError(String type) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isReconnect) {
        sendAccessInfo();
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onActivityPrepared: the socket listener, the broadcast
        // listener and the badge receiver.
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
        removeOnBroadcastRecieverListener(this);
        stopBadgeCast();
        // Cleared only while it still points at this instance, so destroying an older fragment
        // does not wipe out a newer one's reference.
        if (tabHost == this) {
            tabHost = null;
        }
    }

    /**
     * 消息动态的badge
     */
    private void notifyMsgBadge() {
        // After 100 ms, writes two SaveBadgeUtils counts: the general badge count onto the index
        // tab and the biu count onto the action bar badge. Each is shown with its number when
        // above zero (3 shows "3") and hidden at zero. It needs onCreateActionBar to have set
        // badger_actionBar and the index tab to exist.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TabView indexTabView = getTabView(INDEX_TAB);
                final TextView badger = (TextView) indexTabView.findViewById(com.valdavio.littleant.student.R.id.badger);
                if (SaveBadgeUtils.getInstance(getActivity()).getBadgeCount() > 0) {
                    badger.setText(SaveBadgeUtils.getInstance(getActivity()).getBadgeCount() + "");
                    badger.setVisibility(View.VISIBLE);
                } else {
                    badger.setVisibility(View.GONE);
                }
                if (SaveBadgeUtils.getInstance(getActivity()).getBiuBadgeCount() > 0) {
                    badger_actionBar.setText(SaveBadgeUtils.getInstance(getActivity()).getBiuBadgeCount() + "");
                    badger_actionBar.setVisibility(View.VISIBLE);
                } else {
                    badger_actionBar.setVisibility(View.GONE);
                }
                Log.d("xgw2", "______" + SaveBadgeUtils.getInstance(getActivity()).getBadgeCount());
            }
        }, 100);
    }



    /**
     * 查询 获取badge
     */
    private void checkDingBadge() {
        // Requests page badges for the login user's id and collects unreadBiuIds from every result
        // whose code is 1. It then passes each id to SaveBadgeUtils.webServiceUpdateBiu. For
        // example, two code-1 entries holding [5] and [7, 9] give three updates in that order. A
        // null or empty result changes nothing.
        WebService.getInsance(getActivity()).getPageBadges(new ObjectRequest<PageBadge, QXResponse<List<PageBadge>>>() {
            @Override
            public void onResponse(QXResponse<List<PageBadge>> response) {
                super.onResponse(response);
                List<Long> array;
                if (response.getResult() != null && response.getResult().size() != 0) {
                    ArrayList<Long> biuIds = new ArrayList<>();
                    for (int i = 0; i < response.getResult().size(); i++) {
                        if (response.getResult().get(i).getCode() == 1) {
                            array = response.getResult().get(i).getArray("unreadBiuIds", Long.class);
                            biuIds.addAll(array);
                        }
                    }
                    for (int i = 0; i < biuIds.size(); i++) {
                        SaveBadgeUtils.getInstance(getActivity()).webServiceUpdateBiu(biuIds.get(i));
                    }
                }
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
    }



    /**
     * Contacts page used as the contacts tab. back() returns false, and hasHeaderView turns on a
     * header that onCreateHeaderView builds and initHeaderView fills.
     */
    @SuppressLint("ValidFragment")
    public static class DetailUserContactsFragment extends LayerContactsFragment {
        LinearLayout headerLayout;

        @Override
        public boolean hasHeaderView() {
            return true;
        }

        @Override
        public boolean back() {
            return false;
        }

        @Override
        protected void onItemClick(int index, ShareUser user) {
            // Type 0 entries are single users, routed by account type. SGZH and unknown types open
            // a chat, TEAC and STUD open their space pages with the extra true argument, and
            // SGZH_WEB opens a web page whose URL ends with the target's id followed by the login
            // user's id. Type 1 entries open a group chat. A null user or group does nothing.
            if (user.getType() == 0) {//个人
                Users users = user.getUser();
                if (users != null) {
                    if (users.getColUtype().equals("SGZH")) {
                        startFragment(new UserChatFragment(users));
                    } else if (users.getColUtype().equals("TEAC")) {
                        startFragment(new MySelfSpaceFragment(users, true));
                    } else if (users.getColUtype().equals("STUD")) {
                        startFragment(new StudentSelfSpaceFragment(users, true));
                    } else if (users.getColUtype().equals("SGZH_WEB")) {
                        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + users.getColUid() + "" + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                    } else {
                        startFragment(new UserChatFragment(users));
                    }
                }
            } else if (user.getType() == 1) {//群
                ChatGroup chatGroup = user.getChatGroup();
                if (chatGroup != null) {
                    startFragment(new UserChatFragment(chatGroup));
                }
            }
        }

        @Override
        public View onCreateHeaderView() {
            // headerLayout must be assigned before initHeaderView runs, because the fetch it
            // starts fills that layout when the response arrives.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.index_header_layout, null);
            LinearLayout frameWorkLayout = (LinearLayout) view.findViewById(R.id.frameWorkLayout);
            LinearLayout groupLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.student.R.id.groupLayout);
            TextView title = (TextView) view.findViewById(org.webrtc.R.id.title);
            View lineView = view.findViewById(com.valdavio.littleant.student.R.id.lineView);
            LinearLayout clazzLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.student.R.id.clazzLayout);
            LinearLayout contactsLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.student.R.id.contactsLayout);
            headerLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.student.R.id.headerLayout);
            initHeaderView();
            lineView.setVisibility(View.VISIBLE);
            frameWorkLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            // The class and friends entries open existing list fragments, given their own action
            // bar and a fixed title.
            clazzLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new SelectClazzContactFragment(null) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "我的班级";
                        }
                    });
                }
            });
            contactsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new LayerContactsFragment() {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "我的好友";
                        }
                    });
                }
            });
            title.setText(ResUtils.getString(R.string.Group_chat));
            // The keyboard closing is posted as a separate runnable, while the group chat fragment
            // is started directly inside the click.
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.closeSoftKeyboard(getActivity());
                        }
                    });
                    startFragment(new SelfGroupChatFragment());
                }
            });
            return view;
        }

        @Override
        public void refreshHeaderView() {
            initHeaderView();
        }

        private void initHeaderView() {
            // Fetches account users for the login user's id and rebuilds headerLayout with one
            // ContactHeaderView per non-null user. Old views are removed only when the result has
            // entries, so a null or empty result leaves the header as it was. Clicks route by
            // account type as in onItemClick, except that TEAC and STUD open their space pages
            // without the extra true argument.
            WebService.getInsance(getActivity()).getGongZhongHaoUsers(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                @Override
                public void onResponse(QXResponse<List<Users>> response) {
                    super.onResponse(response);
                    if (response.getResult() != null && response.getResult().size() != 0) {
                        final List<Users> usersList = response.getResult();
                        headerLayout.removeAllViews();
                        for (int i = 0; i < usersList.size(); i++) {
                            // Captured as a final local on each pass, so each click listener
                            // routes its own account rather than the last one in the loop.
                            final Users users = usersList.get(i);
                            ContactHeaderView contactHeaderView;
                            if (usersList.get(i) != null) {
                                contactHeaderView = new ContactHeaderView(getActivity());
                                contactHeaderView.setAvatar(usersList.get(i).getAvatar());
                                contactHeaderView.setTitle(usersList.get(i).getName());
                                headerLayout.addView(contactHeaderView);
                                contactHeaderView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (users.getColUtype().equals("SGZH")) {
                                            startFragment(new UserChatFragment(users));
                                        } else if (users.getColUtype().equals("TEAC")) {
                                            startFragment(new MySelfSpaceFragment(users));
                                        } else if (users.getColUtype().equals("STUD")) {
                                            startFragment(new StudentSelfSpaceFragment(users));
                                        } else if (users.getColUtype().equals("SGZH_WEB")) {
                                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + users.getColUid() + "" + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                                        } else {
                                            startFragment(new UserChatFragment(users));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
        }

    }


    /**
     * 应用启动时发送位置和设备信息
     */
    private void sendAccessInfo() {
        // Builds an app_launched message, then waits for the latest known location. Only on
        // success are longitude, latitude, address and the device name (Build.BRAND and
        // Build.MODEL joined by a colon) added and the message sent. On failure nothing is sent.
        final MessageProtocol mProtocol = new MessageProtocol("app_launched");
        LocationManager.getInstance(getActivity()).findLatelyLocation(new ExLocationUtils.OnLocationSuccessListener() {
            @Override
            public void onLocationSuccess(Location location) {
                mProtocol.put("longitude", location.getLongitude());
                mProtocol.put("latitude", location.getLatitude());
                mProtocol.put("address", location.getAddress());
                String Mxnighao = Build.BRAND + ":" + Build.MODEL;
                mProtocol.put("deviceName", Mxnighao);
                MsgConnection.getInstance(getActivity()).send(mProtocol);
                Log.d("kk", "最近位置:longitude:" + location.getLongitude() + "latitude:" + location.getLatitude() + "address:" + location.getAddress() + "型号:" + Mxnighao);
            }

            @Override
            public void onFail() {

            }
        });


    }

    /**
     * Pager of five statistics and review pages in this order. The two VClassListFragment pages
     * differ only in their constructor argument, 1 for subject statistics and 0 for handout
     * review, as their titles show. The last page reads the login user's id, so it needs a
     * logged-in user.
     */
    public static class TongjiAndReViewFragment extends PagerFragment {
        @Override
        public void onPagerPrepared(Bundle savedInstanceState) {
            addFragment(new HomeworkDoneListFragment() {
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.homework_tongj);
                }

            });
            addFragment(new VClassListFragment(1) {

                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.class_subjects_tongji);
                }
            });
            addFragment(new VClassListFragment(0) {

                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.class_handout_review);
                }
            });

            addFragment(new NotesCategoryListFragment());
            addFragment(new TeachScheduleFragmentForWrongSubjects(App.getInstance(getActivity()).getLoginUsers().getColUid()));
        }
    }

    /**
     * Pager of three resource lists in a fixed order: teaching plans, JiangTang and JiaoFu.
     */
    public static  class ResourceFragment extends PagerFragment {
        @Override
        public void onPagerPrepared(Bundle savedInstanceState) {
            addFragment(new TeachPlansListFragment());
            addFragment(new JiangTangListFragment());
            addFragment(new JiaoFuListFragment());
        }
    }

    /**
     * Index tab content, shown without its own action bar. The badge receiver and onTabChanged
     * reach it through its StudentRecentAndKnowledgeFragment base.
     */
    public static class StudentRecentPagerFragment extends StudentRecentAndKnowledgeFragment {
        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }

    /**
     * Space tab content for STUD users. The no-argument constructor lets the tab be created from
     * its class alone, as addTab receives only the class. It reads the login user at creation
     * time.
     */
    public static class StudentSpaceFragment extends StudentSelfSpaceFragment {
        public StudentSpaceFragment() {
            super(App.getInstance(App.getContext()).getLoginUsers());
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }
    }
    
    
}
