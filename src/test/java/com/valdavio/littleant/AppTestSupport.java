package com.valdavio.littleant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.valdavio.stub.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in once on loopback (port: -Dbackend.port, else the app's default 8686), points
 * the app at it through its own server setting, and drives the app's screens.
 */
public abstract class AppTestSupport {
    static final int PORT = Integer.getInteger("backend.port", 8686);
    static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer(PORT, "stubs/server/data.json");
            server.start();
        }
    }

    /** What ApiEnvironmentActivity stores in debug mode, applied as it applies it. */
    @Before
    public void pointAppAtServer() {
        pointAppAt(PORT);
    }

    static void pointAppAt(int port) {
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance(App.getInstance());
        sp.put("changeMode", "isDebug", "0");
        sp.put("changeApiUrl", "serverip", "127.0.0.1:" + port);
        App.getInstance().changeApiEnvironment();
    }

    /**
     * The class socket and the request queue are one for the app's life: a test's class screens
     * leave the socket as the app's end would, and its unanswered requests are cancelled so that
     * their answers do not reach the next test's screens.
     */
    @org.junit.After
    public void leaveClass() {
        com.valdavio.littleant.service.WebService.getInsance(App.getInstance()).getRequestQueue().cancelAll(request -> true);
        com.valdavio.littleant.ws.client.ClazzConnection.getInstance(App.getInstance()).clearWSListener();
        com.valdavio.littleant.ws.client.ClazzConnection.getInstance(App.getInstance()).disconnect();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads); a slow machine gets 30 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<LoginActivity> openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Types the account and password on the login screen and taps 登录. */
    static void typeAndLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(com.valdavio.littleant.student.R.id.username)).setText(account);
        ((EditText) login.findViewById(com.valdavio.littleant.student.R.id.password)).setText(password);
        login.findViewById(com.valdavio.littleant.student.R.id.login).performClick();
    }

    /** The main screen that login opened last, to turn it as the device does. */
    static ActivityController<MainActivity> mainController;

    /** Logs in from the start screen and opens the main screen that LoginActivity starts. */
    static MainActivity login(String account, String password) throws Exception {
        final Activity login = openLogin().get();
        typeAndLogin(login, account, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Robolectric only records startService: creates and starts the services the app started (MsgService after login). */
    static void startServices() throws Exception {
        Intent i;
        while ((i = shadowOf(App.getInstance()).getNextStartedService()) != null)
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
    }

    /** The fragment on top of the activity's content, where startFragment puts screens. */
    static com.valdavio.littleant.base.BaseFragment top(android.support.v4.app.FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (com.valdavio.littleant.base.BaseFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The first view under v (a View) that is a c, depth first. Object v keeps tests' own find(View, Class) apart. */
    static <T> T find(Object v, Class<T> c) {
        return c.cast(first((View) v, c));
    }

    /** The first TextView under v that shows text. */
    static View find(View v, String text) {
        return first(v, text);
    }

    private static View first(View v, Object c) {
        if (c instanceof Class ? ((Class<?>) c).isInstance(v) : v instanceof TextView && c.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = first(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** Acts as the student's home page (the personal tab's web page) calling the app's JS bridge. */
    static void callPage(MainActivity main, String json) {
        IndexTabHostFragment tabs = (IndexTabHostFragment) top(main);
        tabs.setCurrentTabByTag("personal");
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = find(tabs.getCurrentTabFragment().getView(), android.webkit.WebView.class);
        ((com.valdavio.littleant.javascript.inf.JSInterface) shadowOf(web).getJavascriptInterface("phone")).callHandler(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the student's live list's class of the given type: B1 (vid 501, 王老师's) or B (502, 李老师's live class). */
    static void openLive(MainActivity main, String clazzType) throws Exception {
        callPage(main, "{\"method\":\"openNativePage_LiveClass_Stu\"}");
        android.widget.GridView grid = find(top(main).getView(), android.widget.GridView.class);
        waitFor(() -> grid.getCount() == 2);
        int i = clazzType.equals(((com.valdavio.littleant.modle.LiveInfo) grid.getItemAtPosition(0)).getClazzType()) ? 0 : 1;
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    /** Opens the B1 class behind its password 1234. */
    static VideoClassTabHostFragment enterB1Class(MainActivity main) throws Exception {
        openLive(main, "B1");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_message)).setText("1234");
        d.findViewById(R.id.edit_sure).performClick();
        waitFor(() -> top(main) instanceof VideoClassTabHostFragment && visibleTexts(top(main).getView()).contains("王老师直播"));
        return (VideoClassTabHostFragment) top(main);
    }

    /** Opens the B class and waits for its stream. */
    static void enterLiveClass(MainActivity main) throws Exception {
        openLive(main, "B");
        waitFor(() -> top(main) instanceof StudentLiveClassFragment && main.getFragmentManager().findFragmentById(R.id.main_layout) != null);
    }

    /** A user on a socket of the stand-in (the class socket at PORT + 1, the message socket at + 2): sends its connect command, keeps what it receives. */
    static class SocketUser extends org.java_websocket.client.WebSocketClient {
        final List<com.alibaba.fastjson.JSONObject> got = new java.util.concurrent.CopyOnWriteArrayList<>();

        SocketUser(int port, String path, String command, Object... kv) throws Exception {
            super(java.net.URI.create("ws://127.0.0.1:" + port + path));
            connectBlocking();
            push(command, kv);
        }

        void push(String command, Object... kv) {
            com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject().fluentPut("command", command);
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            send(o.toJSONString());
        }

        /** The last protocol received with this command, or null. */
        com.alibaba.fastjson.JSONObject got(String command) {
            com.alibaba.fastjson.JSONObject last = null;
            for (com.alibaba.fastjson.JSONObject o : got) if (command.equals(o.getString("command"))) last = o;
            return last;
        }

        @Override public void onOpen(org.java_websocket.handshake.ServerHandshake h) {}
        @Override public void onMessage(String s) { got.add(com.alibaba.fastjson.JSON.parseObject(s)); }
        @Override public void onClose(int code, String reason, boolean remote) {}
        @Override public void onError(Exception e) {}
    }

    /** The teacher of class vid on the class socket, logged in as the teacher's app does. */
    static class Teacher extends SocketUser {
        Teacher(long vid, long uid, String name) throws Exception {
            super(PORT + 1, "/class", "teacherLiveClass", "vid", vid, "userId", uid, "name", name);
        }
    }

    /** Shows the main screen's tab and returns its page. */
    static android.support.v4.app.Fragment tab(MainActivity main, String tag) {
        ((TabHostFragment) top(main)).setCurrentTabByTag(tag);
        return ((TabHostFragment) top(main)).getCurrentTabFragment();
    }

    /** Draws a stroke on the top screen's handwriting board and taps save. */
    static void drawAndSave(MainActivity main) {
        ViewGroup notes = (ViewGroup) top(main).getView().findViewById(R.id.notes_container);
        View board = notes.getChildAt(notes.getChildCount() - 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + 30 * action, 40, 0));
        top(main).getView().findViewById(R.id.save).performClick();
    }

    /** Acts as the page in web fragment f calling the app's JS bridge with method. */
    static void page(android.support.v4.app.Fragment f, String method) {
        ((com.valdavio.littleant.javascript.inf.JSInterface) shadowOf(find(f.getView(), android.webkit.WebView.class))
                .getJavascriptInterface("phone")).callHandler("{\"method\":\"" + method + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list whose texts start with text, once the list shows it. */
    static void clickItem(final android.widget.AdapterView<?> list, final String text) throws Exception {
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (visibleTexts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.startsWith(text))) at[0] = i;
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows, in view order. */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
