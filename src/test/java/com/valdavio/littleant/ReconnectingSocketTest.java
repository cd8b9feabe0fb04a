package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The class screen's socket (ClazzConnection) reconnects after the server drops it, and is in the class again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectingSocketTest extends AppTestSupport {

    @Test
    public void classSocketReconnectsAfterDrop() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        // what the live list opens for the B1 class 501 (VideoClassFragment)
        top(main).startFragment(new VideoClassTabHostFragment(501, 3001, "B1"));
        // the first connect is no reconnect
        waitFor(() -> "正在重连…".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("重连成功"));
        server.classSocket(false);
        ShadowToast.reset();
        try {
            settle(0);
            settle(20); // the attempt 20 s after the drop finds no server; the next comes 20 s later
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.classSocket(true);
        }
        Teacher teacher = new Teacher(501, 3002, "代课老师");
        settle(20);
        waitFor(() -> "重连成功".equals(ShadowToast.getTextOfLatestToast()));
        // logged in again: the new server's answer names the teacher who is there now
        waitFor(() -> visibleTexts(top(main).getView()).contains("代课老师直播"));
        final String url = "http://127.0.0.1:" + PORT + "/phone/user/getUserWallet/1001";
        teacher.push("pushUrl", "url", url);
        waitFor(() -> top(main) instanceof WebViewFragment);
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().startsWith(url));
    }

    /** Lets the clock run s seconds, then the socket's answers arrive. */
    private static void settle(int s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
