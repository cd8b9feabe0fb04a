package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.javascript.inf.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27: web screens and the "phone" bridge that their pages call. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestSupport {

    @Test
    public void pageCallsOpenScreensAndAnswerThePage() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        JSInterface js = bridge(main);
        WebView page = find(top(main).getView(), WebView.class);
        js.showMessage("欢迎来到营养池");
        assertEquals("欢迎来到营养池", ShadowToast.getTextOfLatestToast());

        // a key of the app's math keyboard goes back to the page's callback
        js.callHandler("{\"method\":\"openNewKeyboard\",\"callbackId\":\"k1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "7").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:Bridge.cb[\"k1\"](\"7\");", shadowOf(page).getLastLoadedUrl());
        // a method the app does not know goes back to the page's error callback
        js.callHandler("{\"method\":\"flyAway\",\"errorbackId\":\"e1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:Bridge.cb[\"e1\"](\"没有找到flyAway处理逻辑！\");", shadowOf(page).getLastLoadedUrl());

        // the error book: the user's video-platform login first, then its page for both ids
        js.callHandler("{\"method\":\"openNativePage_Errorbook_Stu\"}");
        waitFor(() -> top(main) instanceof WebViewFragment);
        assertEquals(1001, App.getInstance().mLittleVideoUser.getUid());
        WebView book = find(top(main).getView(), WebView.class);
        assertTrue(shadowOf(book).getLastLoadedUrl().startsWith(App.WRONGSUBJECT_TOPICWRONGLIST + "?userId=1001&uid=1001&access_user="));
        // a page of its own: a new web screen, which its page can close
        JSInterface bookJs = (JSInterface) shadowOf(book).getJavascriptInterface("phone");
        bookJs.callHandler("{\"method\":\"openNewPage\",\"url\":\"" + App.PHONE_SERVICE_ROOT + "/user/getUserWallet/1001\"}");
        WebView wallet = find(top(main).getView(), WebView.class);
        assertTrue(shadowOf(wallet).getLastLoadedUrl().startsWith(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/1001?access_user="));
        ((JSInterface) shadowOf(wallet).getJavascriptInterface("phone")).finish();
        assertSame(book, find(top(main).getView(), WebView.class));
    }

    /** A link the school pushes over the message socket opens a web screen that back cannot leave; 退出账号 logs out. */
    @Test
    public void pushedLinkOpensSingleWebScreen() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        Robolectric.buildService(MsgService.class, shadowOf(main).getNextStartedService()).create();
        final String url = App.PHONE_SERVICE_ROOT + "/user/getUserWallet/1001";
        waitFor(() -> server.messageSocket.deliver(1001, "{\"command\":\"client_open_link\",\"url\":\"" + url + "\",\"cancelAble\":false}"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity single = Robolectric.buildActivity(WebViewSingleActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(find(single.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().startsWith(url));
        single.onBackPressed();
        assertFalse(single.isFinishing());
        find(single.getWindow().getDecorView(), "退出账号").performClick();
        assertTrue(single.isFinishing());
        assertNull(App.getInstance().getLoginUsers());
        shadowOf(main).receiveResult(open, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The "phone" bridge of the student's 营养池 tab, the web page that callPage acts as. */
    static JSInterface bridge(MainActivity main) {
        ((IndexTabHostFragment) top(main)).setCurrentTabByTag("personal");
        return (JSInterface) shadowOf(find(top(main).getView(), WebView.class)).getJavascriptInterface("phone");
    }
}
