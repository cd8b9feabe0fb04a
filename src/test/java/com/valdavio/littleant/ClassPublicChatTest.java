package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.photoselector.model.PhotoModel;
import com.valdavio.littleant.utils.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** In class the public screen sends text and photos to the class over the message socket and shows what the class sends (an audio plays on tap), following it at the list's bottom; empty text and a gag send nothing. */
@RunWith(RobolectricTestRunner.class)
public class ClassPublicChatTest extends AppTestSupport {

    @Test
    public void publicScreenSendsAndShowsClassMessages() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        MainActivity main = login("xiaoming", "abc123");
        StudentElearningGongpingFragment chat = openPublicScreen(main);
        View publish = chat.getView().findViewById(R.id.publish);

        say(chat, "老师好");

        String audio = "http://127.0.0.1:" + PORT + "/upload/laoshi_jieti.wav";
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000"); // the clip's length as the device reads it
        server.messageSocket.deliver(1001, "{\"command\":\"message\",\"message\":{\"uuid\":\"a-1\",\"command\":\"message\",\"content\":\"\",\"toType\":3,\"toId\":501,\"state\":1,"
                + "\"fromUser\":{\"colUid\":1002,\"name\":\"小红\"},\"attachment\":{\"type\":2,\"address\":\"" + audio + "\"},\"createTime\":" + System.currentTimeMillis() + "}}");
        server.messageSocket.deliver(1001, "{\"command\":\"message\",\"message\":{\"uuid\":\"r-1\",\"command\":\"message\",\"content\":\"王老师发了红包\",\"toType\":3,\"toId\":501,\"state\":1,"
                + "\"fromUser\":{\"colUid\":3001,\"name\":\"王老师\"},\"attachment\":{\"type\":3},\"redEnvelopes\":{\"uuid\":\"e-1\"},\"createTime\":" + System.currentTimeMillis() + "}}");
        waitFor(() -> chat.mAdapter.getCount() == 3);
        waitFor(() -> visibleTexts(chat.getView()).containsAll(java.util.List.of("小红: 3\"", "王老师发了红包"))); // the clip's length is read off the main thread
        find(chat.getView(), "小红: 3\"").performClick();
        assertEquals(audio, AudioPlayer.getInstance().getPlayUrl());

        publish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.selectImage).performClick();
        File photo = new File(main.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(photo.getPath()));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> server.messageSocket.received.stream().anyMatch(p -> p.toJSONString().contains("/upload/") && p.toJSONString().contains("_photo.png")));
        waitFor(() -> chat.mAdapter.getCount() == 4);

        teacher.push("screen_lock", "screen_lock", true);
        waitFor(() -> "已开启禁言".equals(ShadowToast.getTextOfLatestToast()));
        PopupWindow last = shadowOf(App.getInstance()).getLatestPopupWindow();
        publish.performClick();
        assertEquals("老师已开启禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(last, shadowOf(App.getInstance()).getLatestPopupWindow());
    }

    @Test
    public void eLearningPublicScreenSendsText() throws Exception {
        new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        startServices();
        callPage(main, "{\"method\":\"nativeJoinEclass\",\"vid\":502,\"teacherId\":3002}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout) instanceof ELearningVideoClassTabHostFragment);
        TabHostFragment host = (TabHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout);
        waitFor(() -> host.getTabView("gongping") != null);
        host.setCurrentTabByTag("gongping");
        shadowOf(Looper.getMainLooper()).idle();
        say((ChatFragment) host.getCurrentTabFragment().getChildFragmentManager().findFragmentById(R.id.gongpingConfigFragmentLayout), "收到");
    }

    /** A class message that comes while the public screen shows its last row scrolls the list on to it. */
    @Test
    public void publicScreenAtBottomFollowsNewMessage() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone in use is: the list scrolls to its end (setSelection(getBottom())) only in touch mode
        new Teacher(501, 3001, "王老师");
        MainActivity main = login("xiaoming", "abc123");
        StudentElearningGongpingFragment chat = openPublicScreen(main);
        SocketUser teacher = new SocketUser(PORT + 2, "", "messagerConnect", "userId", 3001);
        for (int i = 1; i <= 10; i++) teacher.push("message", "message", message(i));
        waitFor(() -> chat.mAdapter.getCount() == 10);
        chat.mList.setSelection(chat.mList.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.mList.getCount() - 1, chat.mList.getLastVisiblePosition());

        teacher.push("message", "message", message(11));
        waitFor(() -> chat.mAdapter.getCount() == 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.mList.getCount() - 1, chat.mList.getLastVisiblePosition());
    }

    private static java.util.Map<String, Object> message(int i) {
        return java.util.Map.of("uuid", "m-" + i, "command", "message", "content", "第" + i + "条", "toType", 3, "toId", 501,
                "fromUser", java.util.Map.of("colUid", 3001, "name", "王老师"), "createTime", System.currentTimeMillis());
    }

    /** Enters the B1 class from the live list and opens its public screen. */
    static StudentElearningGongpingFragment openPublicScreen(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        startServices();
        VideoClassTabHostFragment host = enterB1Class(main);
        host.setCurrentTabByTag("gongping");
        shadowOf(Looper.getMainLooper()).idle();
        StudentElearningGongpingFragment chat = (StudentElearningGongpingFragment) host.getCurrentTabFragment()
                .getChildFragmentManager().findFragmentById(R.id.gongpingConfigFragmentLayout);
        return chat;
    }

    /** Taps 发言, is refused empty text, then sends the text through the popup; the class's copy comes back and shows. */
    static void say(ChatFragment chat, String text) throws Exception {
        chat.getView().findViewById(R.id.publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pop = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.edit_sure).performClick();
        assertEquals("请输入您想说的话!", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.findViewById(R.id.edit_message)).setText(text);
        pop.findViewById(R.id.edit_sure).performClick();
        waitFor(() -> visibleTexts(chat.getView()).contains(text));
    }
}
