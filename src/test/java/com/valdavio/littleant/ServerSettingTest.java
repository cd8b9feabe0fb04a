package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valdavio.littleant.activity.ApiEnvironmentActivity;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Six taps and the admin password open the server setting; debug mode's address is used, release goes back to the default. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest extends AppTestSupport {

    @Test
    public void debugAddressIsUsedAndReleaseRestoresDefault() throws Exception {
        SharePreferencesUtils.getInstance(App.getInstance()).put("changeMode", "isDebug", "1");
        App.getInstance().changeApiEnvironment();
        assertEquals("http://127.0.0.1:8686/phone", App.PHONE_SERVICE_ROOT);

        ActivityController<ApiEnvironmentActivity> c = openSetting(true);
        Activity env = c.get();
        env.findViewById(R.id.btn_debug).performClick();
        ((EditText) env.findViewById(R.id.server_edit_text)).setText("127.0.0.1:" + PORT);
        save(c);
        assertEquals("http://127.0.0.1:" + PORT + "/phone", App.PHONE_SERVICE_ROOT);
        assertEquals("ws://127.0.0.1:" + (PORT + 1) + "/class", App.WS_URL);
        login("xiaoming", "abc123");
        assertEquals("xiaoming", App.getInstance().getLoginUsers().getColAccount());

        c = openSetting(true);
        env = c.get();
        assertEquals("127.0.0.1:" + PORT, ((EditText) env.findViewById(R.id.server_edit_text)).getText().toString());
        env.findViewById(R.id.btn_release).performClick();
        assertEquals(View.INVISIBLE, env.findViewById(R.id.server_url).getVisibility());
        save(c);
        assertEquals("http://127.0.0.1:8686/phone", App.PHONE_SERVICE_ROOT);
    }

    @Test
    public void wrongAdminPasswordKeepsSettingClosed() throws Exception {
        assertNull(openSetting(false));
        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
    }

    /** Recreated as on a rotation, the setting still shows its fields and starts no other screen. */
    @Test
    public void settingSurvivesRecreate() throws Exception {
        ActivityController<ApiEnvironmentActivity> c = openSetting(true);
        c.recreate();
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        assertTrue(c.get().findViewById(R.id.server_edit_text).isShown());
    }

    /** Taps the login screen's develop view six times and types the admin password (or a wrong one). */
    private static ActivityController<ApiEnvironmentActivity> openSetting(boolean rightPassword) {
        Activity login = openLogin().get();
        for (int i = 0; i < 6; i++) login.findViewById(R.id.develop).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), EditText.class).setText(rightPassword ? "ADMIN_PASSWORD_PLACEHOLDER" : "admin");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(ApiEnvironmentActivity.class, next).setup();
    }

    /** Taps 保存; the screen finishes and, as the system then does, is destroyed. */
    private static void save(ActivityController<ApiEnvironmentActivity> c) {
        c.get().findViewById(R.id.save).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
