package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.utils.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Web screens and the "phone" bridge that their pages call. */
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
    /** A page that asks for the location gets it only once the user allows it, and only for this time. */
    @Test
    public void pageAsksBeforeItGetsTheLocation() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        WebView page = find(tab(main, "personal").getView(), WebView.class);
        List<Object> answer = new java.util.ArrayList<>();
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1",
                (origin, allow, retain) -> answer.addAll(Arrays.asList(origin, allow, retain)));
        assertTrue(answer.isEmpty());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("http://127.0.0.1", true, false), answer);
    }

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

    /** A page asks to play an audio: its screen plays it with the app's player to its end, plays it again, and stops it on leaving. */
    @Test
    public void pagePlaysAudio() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        String audio = "http://127.0.0.1:" + PORT + "/upload/laoshi_jieti.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        callPage(main, "{\"method\":\"playMP3\",\"url\":\"" + audio + "\"}");
        View screen = top(main).getView();
        assertEquals("播放音频", top(main).getTitle(main));
        assertEquals(audio, AudioPlayer.getInstance().getPlayUrl());
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("正在播放", "停止")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("已停止", "播放")));
        find(screen, "播放").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioPlayer.getInstance().isPlaying());
    }

    /** A page shares a file with 小红 as a message: the file, the picked user and a text; 发送 sends her its link over the message socket. */
    @Test
    public void pageSharesFileWithAUser() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        ServiceController<MsgService> messages = Robolectric.buildService(MsgService.class, shadowOf(main).getNextStartedService()).create();
        SocketUser hong = new SocketUser(PORT + 2, "", "messagerConnect", "userId", 1002);
        callPage(main, "{\"method\":\"shareCloudFile\",\"ids\":\"7\",\"name\":\"分数课件.ppt\"}");
        BaseFragment page = top(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_shuoshuo).performClick();
        waitFor(() -> top(main) instanceof SelectContactsFragment);
        clickItem(find(top(main).getView(), ListView.class), "小红");
        top(main).getRightText().performClick();
        waitFor(() -> top(main) instanceof NewMessageSendFragment);
        BaseFragment send = top(main);
        List<String> texts = visibleTexts(send.getView());
        assertTrue(texts.contains("发送给：小红"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("分数课件.ppt\n" + App.MOBILE_SHARE_URL + "?shareId=")));
        find(send.getView(), EditText.class).setText("课件给你");
        send.getRightText().performClick();
        waitFor(() -> top(main) == page);
        waitFor(() -> hong.got.toString().contains("课件给你"));
        JSONObject message = hong.got("message").getJSONObject("message");
        assertEquals(1001, message.getJSONObject("fromUser").getIntValue("colUid"));
        assertEquals(4, message.getJSONObject("attachment").getIntValue("type"));
        assertEquals("分数课件.ppt", message.getJSONObject("attachment").getString("content"));
        assertTrue(message.getJSONObject("attachment").getString("address").startsWith(App.MOBILE_SHARE_URL + "?shareId="));
        hong.close();
        messages.destroy();
    }

    /** A page starts a group chat with 小刚, who has no avatar; with 小红 picked, the new group's text reaches 小刚 too. */
    @Test
    public void pageGroupChatHoldsItsUser() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        ServiceController<MsgService> messages = Robolectric.buildService(MsgService.class, shadowOf(main).getNextStartedService()).create();
        SocketUser gang = new SocketUser(PORT + 2, "", "messagerConnect", "userId", 1003);
        callPage(main, "{\"method\":\"toGroupChat\",\"toUserObj\":\"{\\\"colUid\\\":1003,\\\"name\\\":\\\"小刚\\\"}\"}");
        waitFor(() -> top(main) instanceof SelectContactsFragment);
        clickItem(find(top(main).getView(), ListView.class), "小红");
        top(main).getRightText().performClick();
        waitFor(() -> top(main) instanceof UserChatFragment);
        View chat = top(main).getView();
        find(chat, EditText.class).setText("一起做手抄报吧");
        find(chat, "发送").performClick();
        waitFor(() -> gang.got.toString().contains("一起做手抄报吧"));
        gang.close();
        messages.destroy();
    }

    /** The "phone" bridge of the student's 营养池 tab, the web page that callPage acts as. */
    static JSInterface bridge(MainActivity main) {
        ((IndexTabHostFragment) top(main)).setCurrentTabByTag("personal");
        return (JSInterface) shadowOf(find(top(main).getView(), WebView.class)).getJavascriptInterface("phone");
    }
}
