package com.valdavio.littleant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: opens the app from its start screen against an already running backend stand-in
 * (-Dbackend.port, default 8686), logs in with -Daccount and -Dpassword and prints the texts that
 * the screen then shows (the main screen, or the dialog that refuses the login).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppTestSupport.pointAppAt(Integer.getInteger("backend.port", 8686));
        final Activity login = AppTestSupport.openLogin().get();
        AppTestSupport.typeAndLogin(login, System.getProperty("account", ""), System.getProperty("password", ""));
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(login).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = next != null ? Robolectric.buildActivity(MainActivity.class, next).setup().get().getWindow().getDecorView()
                : dialog.getWindow().getDecorView();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("---- " + (next != null ? "MainActivity" : "LoginActivity dialog"));
        for (String text : AppTestSupport.visibleTexts(screen)) System.out.println(text);
    }
}
