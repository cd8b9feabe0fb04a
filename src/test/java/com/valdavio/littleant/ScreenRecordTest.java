package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valdavio.littleant.service.ClassRecordScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The page starts the class screen-record service, which streams to the address given and retries when it cannot. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest extends AppTestSupport {

    @Test
    public void pageStartsAndStopsScreenStream() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        ClassRecordScreenService service = record(main, "\"mid\":\"rtmp://127.0.0.1:" + PORT + "/live/1001\"");
        waitFor(() -> ShadowToast.showedToast("已连接到服务器"));
        assertTrue(new java.io.File(com.tencent.bugly.crashreport.inner.InnerAPI.context.getCacheDir(), "icon_class_water.png").length() > 0); // the watermark, copied from the app's assets
        final int shown = ShadowToast.shownToastCount();
        // the first open is torn down and made again 3 s later; that one stays
        settle(3);
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        assertTrue(ShadowToast.showedToast("重连服务器!"));
        assertEquals("已连接到服务器", ShadowToast.getTextOfLatestToast());
        settle(10);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(service).isStoppedBySelf());
        record(main, "\"stop\":true");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unreachableAddressGivesUpAfterFortyTries() throws Exception {
        ClassRecordScreenService service = record(login("xiaoming", "abc123"), "\"mid\":\"rtmp://127.0.0.1:1/live/1001\"");
        for (int i = 0; i < 45 && !"连接超时.....!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            assertFalse(shadowOf(service).isStoppedBySelf());
            settle(3);
        }
        assertEquals("连接超时.....!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private ClassRecordScreenService service;

    /** The page's openNativePage_MicroClassRecord call, handed to the service it starts (one instance, as Android keeps). */
    private ClassRecordScreenService record(MainActivity main, String args) throws Exception {
        callPage(main, "{\"method\":\"openNativePage_MicroClassRecord\"," + args + "}");
        Intent intent;
        do intent = shadowOf(main).getNextStartedService(); while (!intent.getComponent().getClassName().equals(ClassRecordScreenService.class.getName()));
        if (service == null) service = Robolectric.buildService(ClassRecordScreenService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static void settle(int s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
