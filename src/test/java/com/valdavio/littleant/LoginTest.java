package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start screen logs in against the server and keeps the user; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void loginKeepsUserAndOpensMainScreen() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        assertEquals("xiaoming", App.getInstance().getLoginUsers().getColAccount());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).size() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final Activity login = openLogin().get();
        typeAndLogin(login, "xiaoming", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(App.getInstance().getLoginUsers());
    }
}
