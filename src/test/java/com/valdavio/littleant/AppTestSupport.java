package com.valdavio.littleant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance(App.getInstance());
        sp.put("changeMode", "isDebug", "0");
        sp.put("changeApiUrl", "serverip", "127.0.0.1:" + PORT);
        App.getInstance().changeApiEnvironment();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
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

    /** Logs in from the start screen and opens the main screen that LoginActivity starts. */
    static MainActivity login(String account, String password) throws Exception {
        final Activity login = openLogin().get();
        typeAndLogin(login, account, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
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
