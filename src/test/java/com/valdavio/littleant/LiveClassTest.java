package com.valdavio.littleant;

import static org.junit.Assert.*;

import android.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The student's live class plays the teacher's stream; a raised hand lets the teacher take the student on as speaker and back. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest extends AppTestSupport {

    @Test
    public void raisedHandJoinsAsSpeaker() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        callPage(main, "{\"method\":\"nativeJoinEclass\",\"vid\":502,\"teacherId\":3002}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.video_layout) instanceof ELearningLiveBroadcastFragment
                && main.getFragmentManager().findFragmentById(R.id.main_layout) != null);
        ELearningLiveBroadcastFragment video = (ELearningLiveBroadcastFragment) main.getSupportFragmentManager().findFragmentById(R.id.video_layout);
        Fragment stream = main.getFragmentManager().findFragmentById(R.id.main_layout);
        assertEquals("rtmp://127.0.0.1/live/502", stream.getArguments().getString("videoPath"));
        main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout).getView().findViewById(R.id.ll_request_apply).performClick();
        waitFor(() -> teacher.got("apply_for_mai") != null);
        JSONObject apply = teacher.got("apply_for_mai");
        assertEquals(0, apply.getIntValue("type"));
        assertEquals(1002, apply.getLongValue("userId"));
        teacher.push("agree_connect_mai", "userId", 1002);
        waitFor(() -> video.getIsLianmai());
        assertTrue(App.getInstance().isLianMaiState());
        teacher.push("disconnect_mai", "userId", 1002);
        waitFor(() -> !video.getIsLianmai() && main.getFragmentManager().findFragmentById(R.id.main_layout) != stream);
        assertFalse(App.getInstance().isLianMaiState());
    }

    @Test
    public void liveFromTheListPlaysTeacherStream() throws Exception {
        new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        enterLiveClass(main);
        assertEquals("rtmp://127.0.0.1/live/502", main.getFragmentManager().findFragmentById(R.id.main_layout).getArguments().getString("videoPath"));
        assertTrue(visibleTexts(top(main).getView()).contains("李老师正在上课"));
    }

    @Test
    public void handRaisedTwiceIsWithdrawn() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        callPage(main, "{\"method\":\"nativeJoinEclass\",\"vid\":502,\"teacherId\":3002}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.video_layout) instanceof ELearningLiveBroadcastFragment
                && main.getFragmentManager().findFragmentById(R.id.main_layout) != null);
        android.view.View hand = main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout).getView().findViewById(R.id.ll_request_apply);
        hand.performClick();
        waitFor(() -> teacher.got("apply_for_mai") != null);
        hand.performClick();
        waitFor(() -> teacher.got("apply_for_mai").getIntValue("type") == 1);
        assertEquals(2, teacher.got.stream().filter(o -> "apply_for_mai".equals(o.getString("command"))).count());
        assertEquals(1002, teacher.got("apply_for_mai").getLongValue("userId"));
    }
}
