package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdavio.littleant.activity.TiniVideoPreViewActivity;
import com.valdavio.littleant.activity.TiniVideoRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** A short video held on the record button, then its preview; the voice record button's rules. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest extends AppTestSupport {

    @Test
    public void holdRecordsAndPreviewPlays() throws Exception {
        login("xiaoming", "abc123");
        // the device's back camera and its 480p recording profile
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                15000, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        TiniVideoRecorderActivity rec = Robolectric.buildActivity(TiniVideoRecorderActivity.class).setup().get();
        View button = rec.findViewById(R.id.rb_start);
        hold(button, 1000, 10);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rec).getNextStartedActivity());
        hold(button, 2500, 10);
        Intent preview = shadowOf(rec).getNextStartedActivity();
        String path = preview.getStringExtra("path");
        assertTrue(path, new File(path).getName().matches("video_\\d+\\.mp4"));
        assertTrue(preview.getIntExtra("recordingDuration", 0) > 2000);

        Activity play = Robolectric.buildActivity(TiniVideoPreViewActivity.class, preview).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) play.findViewById(R.id.videoLayout));
        assertEquals(path, video.getVideoPath());
        video.setDuration(preview.getIntExtra("recordingDuration", 0));
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00/00:02", ((TextView) play.findViewById(R.id.tv_time)).getText().toString());
        play.findViewById(R.id.icon_back).performClick();
        assertTrue(play.isFinishing());
    }

    /** The voice record button (RecordActivity): under 2 s is dropped, sliding off cancels, a longer hold is handed back. */
    @Test
    public void voiceButtonKeepsOnlyHeldRecordings() throws Exception {
        login("xiaoming", "abc123");
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        View button = rec.getWindow().getDecorView().findViewById(android.R.id.content);
        button = ((android.view.ViewGroup) button).getChildAt(0);
        hold(button, 1000, 10);
        assertEquals("录制时间太短！", ShadowToast.getTextOfLatestToast());
        hold(button, 2200, 5000);
        assertFalse(rec.isFinishing());
        hold(button, 2200, 10);
        assertTrue(rec.isFinishing());
        assertEquals(25, shadowOf(rec).getResultCode());
        assertTrue(shadowOf(rec).getResultIntent().getStringExtra("audio").endsWith(".amr"));
    }

    /** A press held over 2 s and let go where it started, with no move, after a slid-off one, is handed back. */
    @Test
    public void voiceButtonKeepsStillHeldRecording() throws Exception {
        login("xiaoming", "abc123");
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        View button = ((android.view.ViewGroup) rec.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        hold(button, 2200, 5000);
        assertFalse(rec.isFinishing());
        // press and let go without moving
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rec.isFinishing());
        assertEquals(25, shadowOf(rec).getResultCode());
        assertTrue(shadowOf(rec).getResultIntent().getStringExtra("audio").endsWith(".amr"));
    }

    /** Presses the button, moves to (x, 10) while holding ms, and lets go there. */
    private static void hold(View button, long ms, float x) throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
