/*
 * Hosts the app's fragment stack and links it to the message WebSocket connection and to
 * foreground notification broadcasts. onCreate registers this activity as a MsgConnection listener
 * and registers a receiver for the notification action; onDestroy undoes both. Notification
 * intents are routed to chat, group, topic, biu or web fragments. Back and volume key presses are
 * first offered to the nested fragments found by getCurrrentFragment. At the root, a second back
 * press within two seconds exits. A server "client_open_link" command opens a web activity, and
 * one result code from it sends the user back to the login screen.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ForceRebootUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LittleAntActivity extends BaseActivity implements
        OnWSListener {
    /**
     * Time of the last root back press that only showed the toast. It starts at 0, so the first
     * press at the root always shows the toast.
     */
    private long lastTime;
    private Handler mHandler = new Handler();
    /**
     * Double-press exit check. For example, a press at t=10000 ms shows the toast and stores
     * 10000. A press at 11500 differs by 1500 < 2000 and finishes the activity. A press at 12500
     * instead shows the toast again and restarts the window.
     */
    private Runnable finishRunnable = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() - lastTime < 2000) {
                finish();
            } else {
                lastTime = System.currentTimeMillis();
                ToastUtils.getInstance(LittleAntActivity.this).show(
                        ResUtils.getString(R.string.press_the_exit_procedure_again));
            }
        }
    };
    /**
     * The receiver instance is kept so onDestroy can unregister the same object that onCreate
     * registered.
     */
    private ForegroundMessageNotificationReciever mMessageNotificationReciever;

    @TargetApi(3)
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Keeps the soft keyboard hidden when the activity's window is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // MsgConnection is a shared instance, so this listener must be removed in onDestroy or the
        // connection keeps calling a destroyed activity.
        MsgConnection.getInstance(getApplicationContext()).addWSListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ForegroundMessageNotificationReciever.ACTION);
        mMessageNotificationReciever = new ForegroundMessageNotificationReciever(this);
        // RECEIVER_NOT_EXPORTED exists from API 33. With it, the receiver only gets broadcasts
        // from this app. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMessageNotificationReciever, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageNotificationReciever, filter);
        }
        // Sends the stored password for validation whenever a user is logged in. onMessage below
        // acts only on "client_open_link", so a reply to this command is not handled in this
        // class.
        validateAccessToken();
        NotificationUtils.clearAllNotifications(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the app's main activity on every resume. onDestroy resets it to null.
        App.getInstance(this).setMainActivity(this);
    }

    /**
     * If the logged-in user's password is too simple, shows a message dialog. Its click opens a
     * change-password fragment that matches the user type: "TEAC" opens the teacher screen and
     * "STUD" the student screen. Any other type gets no screen. The login user is read again at
     * click time and skipped if it is null by then.
     */
    protected void checkPasswordValid() {
        LoginUser user = App.getInstance(this).getLoginUsers();
        if (user != null) {
            // Because of the trim, leading or trailing spaces do not count toward the
            // eight-character minimum.
            String password = user.getColPasswd().trim();
            if (isPasswordTooSimple(password)) {
                App.showMessageDialog(this, ResUtils.getString(R.string.simple_pwd_tips), false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (App.getInstance(getApplicationContext()).getLoginUsers() != null) {
                            if (App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("TEAC")) {
                                startFragment(new TeacherChangePassWordFragment());
                            } else if (App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("STUD")) {
                                startFragment(new StudentChangePasswordFragment(false, ""));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A password is too simple if it is under 8 characters, equals one of three fixed strings, or
     * lacks either a digit or a letter. For example, "abcdefgh" has no digit, so it returns true;
     * "abc12345" returns false.
     */
    private boolean isPasswordTooSimple(String pwd) {
        if (pwd.length() < 8 ||
                pwd.equals("00000000") ||
                pwd.equals("88888888") ||
                pwd.equals("excoordxiaomayijiazhang") ||
                !hasNumberAndCharacter(pwd)) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否字母+数字
    private boolean hasNumberAndCharacter(String str) {
        // Character.isDigit and isLetter are Unicode-aware, so non-ASCII digits and letters count
        // too. An empty string returns false.
        boolean isNumber = false;
        boolean isCharacter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isNumber = true;
            }
            if (Character.isLetter(str.charAt(i))) {
                isCharacter = true;
            }
        }
        return isNumber && isCharacter;
    }

    private void validateAccessToken() {
        LoginUser user = App.getInstance(this).getLoginUsers();
        if (user != null) {
            // The command carries only the stored password, under the key "password".
            MessageProtocol protocol = new MessageProtocol("validateAccessToken");
            protocol.put("password", user.getColPasswd());
            MsgConnection.getInstance(getApplicationContext()).send(protocol);
        }
    }


    /**
     * 处理由Notification发起的跳转
     */
    protected void invokeNotificationAction(Intent intent) {
        // Each extra is checked on its own. If several are present, each non-null one opens its
        // fragment in order: user, group, topic, then biu. The SGZH_WEB branch is the exception,
        // because it returns early.
        Users users = (Users) intent.getSerializableExtra("users");
        ChatGroup chatGroup = (ChatGroup) intent.getSerializableExtra("group");
        Topic topic = (Topic) intent.getSerializableExtra("topic");
        Biu biu = (Biu) intent.getSerializableExtra("biu");
        if (users != null) {
            //按用户类型打开对应页面
            Log.e("xgw2", "userType:" + users.getColUtype());
            // Type "SGZH" and every type other than "SGZH_WEB" open a chat with the user. For
            // "SGZH_WEB", a page opens only when the message extra comes from an "SGZH_WEB"
            // sender; otherwise no fragment opens for the user.
            if (!users.getColUtype().equals("SGZH")) {
                if (users.getColUtype().equals("SGZH_WEB")) {
                    final Message message = (Message) intent.getSerializableExtra("message");
                    if (message != null && message.getFromUser() != null && message.getFromUser().getColUtype().equals("SGZH_WEB")) {
                        try {
                            String content = message.getContent();
                            // The message content is parsed as a JSON object, and every key except
                            // "messageTip" becomes a query parameter. For example,
                            // {"messageTip":"x","a":1,"b":2} yields "?a=1&b=2". The parameter
                            // order follows the map's iteration order.
                            JSONObject jsonObject = JSONObject.parseObject(content, JSONObject.class);
                            Iterator iter = jsonObject.entrySet().iterator();
                            String urlContent = "";
                            while (iter.hasNext()) {
                                Map.Entry<String, Object> entries = (Map.Entry<String, Object>) iter.next();
                                if (!"messageTip".equals(entries.getKey())) {
                                    // The first parameter is joined with "?" and each later one
                                    // with "&".
                                    if ("".equals(urlContent))
                                        urlContent = urlContent + "?" + entries.getKey() + "=" + entries.getValue();
                                    else
                                        urlContent = urlContent + "&" + entries.getKey() + "=" + entries.getValue();
                                }
                            }
                            // The URL is built as service root + "/gongzhonghao/show/" + sender
                            // uid + "/" + logged-in uid + query string.
                            startFragment(new WebViewFragment(
                                    App.PHONE_SERVICE_ROOT +
                                            "/gongzhonghao/show/" +
                                            message.getFromUser().getColUid() +
                                            "/" +
                                            App.getInstance(getApplicationContext()).getLoginUsers().getColUid() + urlContent) {

                                // When the page fragment is destroyed, the sender's badge count is
                                // reduced by 1, both in the saved counts and in the displayed
                                // badge.
                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(message.getFromUser().getColUid(), 1);
                                    BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
                                            message.getFromUser().getColUid(), 1);
                                }
                            });
                            // Returning here skips the group, topic and biu extras and the
                            // notification clearing at the end.
                            return;
                        } catch (Exception e) {
                            // If the content is not a JSON object or building the query fails, the
                            // same page opens without a query string.
                            startFragment(new WebViewFragment(
                                    App.PHONE_SERVICE_ROOT +
                                            "/gongzhonghao/show/" +
                                            message.getFromUser().getColUid() +
                                            "/" +
                                            App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {

                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(message.getFromUser().getColUid(), 1);
                                    BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
                                            message.getFromUser().getColUid(), 1);
                                }
                            });
                            return;
                        }
                    }

                } else {
                    startFragment(new UserChatFragment(users));
                }
            } else {
                startFragment(new UserChatFragment(users));
            }
        }

        if (chatGroup != null) {
            startFragment(new UserChatFragment(chatGroup));
        }

        if (topic != null) {
            startFragment(new TopicDetailFragment(topic));
        }

        if (biu != null) {
            startFragment(new DetailsBiuFragment(biu.getId()));
        }

        // Only student accounts have all notifications cleared after a notification is handled.
        if (App.getInstance(getApplicationContext()).getLoginUsers() != null && App.getInstance(getApplicationContext()).getLoginUsers().getColUtype().equals("STUD")) {
            NotificationUtils.clearAllNotifications(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onResume and onCreate in reverse: clears the main-activity reference, unregisters
        // the receiver and removes the WebSocket listener.
        App.getInstance(this).setMainActivity(null);
        unregisterReceiver(mMessageNotificationReciever);
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
    }

    /**
     * Depth-first walk that appends fragments from the outermost to the innermost. For tab hosts
     * and pagers, a content fragment is followed if there is one; otherwise the current tab or
     * page is followed. Other fragments follow only their content fragment. A null top adds
     * nothing.
     */
    protected void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
            if (top instanceof TabHostFragment) {
                BaseFragment content = top.findContentFragment();
                if (content != null)
                    getCurrrentFragment(content, con);
                else {
                    BaseFragment fr = (BaseFragment) ((TabHostFragment) top).getCurrentTabFragment();
                    if (fr != null)
                        getCurrrentFragment(fr, con);
                }
            } else if (top instanceof PagerFragment) {
                BaseFragment contentFragment = top.findContentFragment();
                if (contentFragment == null) {
                    BaseFragment fr = ((PagerFragment) top).getCurrentFragment();
                    if (fr != null)
                        getCurrrentFragment(fr, con);
                } else
                    getCurrrentFragment(contentFragment, con);
            } else {
                BaseFragment fr = top.findContentFragment();
                if (fr != null) {
                    getCurrrentFragment(fr, con);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean back = true;
        boolean intercepte = false;
        List<BaseFragment> con = new ArrayList<>();
        getCurrrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content), con);
        // After the reverse, index 0 is the deepest fragment. The downward index loop therefore
        // asks the outermost fragment first whether it intercepts back. For example, a walk [Tab,
        // Chat] becomes [Chat, Tab]; Tab is asked before Chat.
        Collections.reverse(con);
        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                // This restores the system UI on the first pass, and resetting the flag stops it
                // from repeating. It runs only when at least one fragment was found.
                if (App.getInstance().isSystemUI) {
                    App.getInstance().isSystemUI = false;
                    App.getInstance().setSystemUIVisible(true);
                }
                // The first intercepting fragment alone gets back(). If back() returns true, the
                // press is consumed. If it returns false, no other fragment is asked and the press
                // falls through to pop or exit.
                if (f.intercepteBack()) {
                    intercepte = true;
                    back = f.back() ? false : back;
                    break;
                }
            }
        }
        if (!intercepte) {
            // With no interceptor, back() is offered from the deepest fragment outward, stopping
            // at the first fragment that returns true.
            for (BaseFragment base : con) {
                back = base.back() ? false : back;
                if (!back)
                    break;
            }
        }
        if (back) {
            // One or zero back-stack entries means the root screen, so the double-press exit runs
            // instead of popping the last entry.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count <= 1) {
                postFinish();
            } else {
                FragmentManager manager = getSupportFragmentManager();
                checkOnsaved(manager);
                manager.popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same fragment chain as onBackPressed. The first fragment from the outermost
        // that wants key events gets volume up as 1 and volume down as 0, and the event is
        // consumed. Other keys leave the loop at that fragment and go to the default handling.
        List<BaseFragment> con = new ArrayList<>();
        getCurrrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content), con);
        Collections.reverse(con);
        if (con.size() > 0) {
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                if (f.isOnkeyDown()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            f.onKeyDown(1);
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            f.onKeyDown(0);
                            return true;
                    }
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the FragmentManager's private mStateSaved flag to false by reflection, so the following
     * popBackStack passes the manager's state-loss check. getDeclaredField looks only at the
     * runtime class itself, not its superclasses. If the field is missing there, the exception is
     * printed and the pop still goes ahead.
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

    /**
     * Posting runs finishRunnable after the current key dispatch finishes, not inside
     * onBackPressed.
     */
    protected void postFinish() {
        mHandler.post(finishRunnable);
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        // Only "client_open_link" is acted on; every other command is ignored here.
        String command = protocol.getCommand();
        Log.d("xgw3", "command+_____" + command);
        if (command.equals("client_open_link")) {
            onClientOpenLink(protocol);
        }
    }

    @Override
    public void onWarn(String warn) {
    }

    /**
     * A static nested class with an explicit activity reference. It receives broadcasts for ACTION
     * and hands their extras to the activity that registered it.
     */
    public static class ForegroundMessageNotificationReciever extends BroadcastReceiver {
        public static final String ACTION = "MessageNotificationReciever";
        private LittleAntActivity mActivity;

        public ForegroundMessageNotificationReciever(LittleAntActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the activity's own class to bring it forward, then routes the broadcast
            // intent's extras through invokeNotificationAction.
            Intent it = new Intent(context, mActivity.getClass());
            mActivity.startActivity(it);
            mActivity.invokeNotificationAction(intent);
        }
    }

    @Override
    public void onError(final String error) {
        // Broadcasts a "notStartService" protocol, then shows the error in a non-cancelable dialog
        // sized to the screen width. Only the left button does anything: it calls dialogOkClick.
        Log.d("xgw2", "error");
        BroadCastConnection.getInstance(this).sendBroadCast(new JsonProtocol("notStartService"));
        final ExDialogUtils exDialogUtils = new ExDialogUtils(this);
        exDialogUtils.setMessage(error);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        exDialogUtils.setDialogAndShow(false,width);
        exDialogUtils.setCancelable(false);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                dialogOkClick(error);
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    /**
     * Clears notifications, disconnects the class connection, finishes this activity and calls
     * reboot. It then reads the login user from App and saves it again, in that order.
     */
    public void dialogOkClick(String error) {
        NotificationUtils.clearAllNotifications(LittleAntActivity.this);
        ClazzConnection.getInstance(getApplicationContext()).disconnect();
        LittleAntActivity.this.finish();
        App.getInstance(LittleAntActivity.this).reboot();
        App.getInstance(LittleAntActivity.this).saveLoginUsers(App.getInstance(LittleAntActivity.this).getLoginUsers());
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onConnect(boolean connected) {
    }


    @TargetApi(16)
    private void onClientOpenLink(JsonProtocol protocol) {
        // The boolean "cancelAble" is passed to the web activity along with the URL.
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a new one. Request code 31 is matched in onActivityResult.
        String url = protocol.getObject("url", String.class);
        boolean cancelAble = protocol.getObject("cancelAble", Boolean.class);
        Intent intent = new Intent(this, WebViewSingleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("web_url", url);
        intent.putExtra("cancelAble", cancelAble);
        startActivityForResult(intent, 31);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 15 from the link activity forces a logout. It sets the force-reboot flag,
        // disconnects the message connection, stops MsgService, finishes this activity and opens
        // LoginActivity, which is looked up by class name.
        if (requestCode == 31 && resultCode == 15) {
            ForceRebootUtils.getInstance(getApplicationContext()).setForceReboot(true);
            MsgConnection.getInstance(this).disconnect();
            Intent it=new Intent(this,MsgService.class);
            stopService(it);
            this.finish();
            Intent intent = null;
            try {
                intent = new Intent(this, Class.forName("com.valdavio.littleant.LoginActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }
}
