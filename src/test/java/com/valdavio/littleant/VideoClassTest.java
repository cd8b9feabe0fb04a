package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.LiveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The live list opens a class behind its password; the class screen joins the class socket and shows what the teacher pushes; a classroom class without video, its booth, a student's push on the mic. */
@RunWith(RobolectricTestRunner.class)
public class VideoClassTest extends AppTestSupport {

    @Test
    public void passwordClassShowsWhatTeacherPushes() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_LiveClass_Stu\"}");
        GridView grid = find(top(main).getView(), GridView.class);
        waitFor(() -> grid.getCount() == 2);
        assertTrue(visibleTexts(grid).containsAll(java.util.Arrays.asList("语文直播：古诗朗读", "数学直播：分数复习")));
        int i = "B1".equals(((LiveInfo) grid.getItemAtPosition(0)).getClazzType()) ? 0 : 1;
        grid.performItemClick(grid.getChildAt(i), i, i);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.edit_message);
        password.setText("9999");
        dialog.findViewById(R.id.edit_sure).performClick();
        waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(main) instanceof VideoClassFragment);
        password.setText("1234");
        dialog.findViewById(R.id.edit_sure).performClick();
        waitFor(() -> top(main) instanceof VideoClassTabHostFragment && visibleTexts(top(main).getView()).contains("王老师直播"));
        VideoClassTabHostFragment host = (VideoClassTabHostFragment) top(main);
        HandoutNewFragment board = (HandoutNewFragment) host.getCurrentTabFragment();
        waitFor(() -> board.fragment_layout.getVisibility() == View.VISIBLE);
        teacher.push("pushHandout", "url", "http://127.0.0.1:" + PORT + "/upload/board.png");
        waitFor(() -> board.mImageView.getVisibility() == View.VISIBLE && board.fragment_layout.getVisibility() == View.GONE);
        teacher.push("classOver");
        waitFor(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("老师已下课"));
    }

    @Test
    public void screenLockClosesTheStatisticsPage() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        MainActivity main = login("xiaoming", "abc123");
        VideoClassTabHostFragment host = enterB1Class(main);
        host.setCurrentTabByTag("clazz_tongji"); // 习题统计 opens the statistics page
        waitFor(() -> top(main) instanceof WebViewFragment);
        teacher.push("screen_lock", "screen_lock", true);
        waitFor(() -> "已开启禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(host, top(main));
    }

    @Test
    public void schoolClassroomListsTeachersInClass() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_TheSchoolClassroom_Stu\"}");
        waitFor(() -> top(main) instanceof TeachingTeacherListFragment && visibleTexts(top(main).getView()).contains("李老师 正在上课"));
        MainActivity other = login("xiaogang", "abc123");
        callPage(other, "{\"method\":\"openNativePage_TheSchoolClassroom_Stu\"}");
        waitFor(() -> visibleTexts(top(other).getView()).contains("暂无老师开课"));
    }

    @Test
    public void classroomClassJoinsWithoutVideoAndLeavesOnClassOver() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_TheSchoolClassroom_Stu\"}");
        clickItem(find(top(main).getView(), ListView.class), "李老师 正在上课");
        waitFor(() -> top(main) instanceof ClassTabHostFragment && visibleTexts(top(main).getView()).contains("李老师直播"));
        ClassTabHostFragment host = (ClassTabHostFragment) top(main);
        assertTrue(visibleTexts(host.getView()).containsAll(Arrays.asList("白板", "未做题目", "公屏", "讲义")));
        assertTrue(host.getCurrentTabFragment() instanceof HandoutNewFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.tab_ketang_shipin_kaike));
        teacher.push("classOver");
        waitFor(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("老师已下课"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(top(main) instanceof TeachingTeacherListFragment);
    }

    @Test
    public void boothSendsPhotoToClass() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"local_class_open_zhaitan\",\"vid\":\"502\"}");
        View booth = top(main).getView();
        waitFor(() -> booth.findViewById(R.id.take_photo).isEnabled());
        booth.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, take.intent).setup().get();
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        File photo;
        // the camera's picture goes where the media store keeps the photo it was handed
        try (Cursor c = selector.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
             InputStream in = new URL("http://127.0.0.1:" + PORT + "/upload/board.png").openStream()) {
            c.moveToFirst();
            photo = new File(c.getString(0));
            photo.getParentFile().mkdirs();
            Files.copy(in, photo.toPath());
        }
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(take.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitFor(() -> teacher.got("class_zhantai") != null && visibleTexts(booth).contains("已发送到课堂"));
        try (InputStream in = new URL(teacher.got("class_zhantai").getString("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void studentOnTheMicPushesToTheClassStream() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        try (ServerSocket rtmp = new ServerSocket()) {
            rtmp.setReuseAddress(true);
            rtmp.bind(new InetSocketAddress("127.0.0.1", 1935));
            MainActivity main = login("xiaoming", "abc123");
            enterB1Class(main);
            teacher.push("changeMai", "type", 1, "userId", 1001);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return main.getSupportFragmentManager().findFragmentById(R.id.tab_ketang_shipin_kaike) instanceof PushRtmpFragment_JS;
            });
            View push = main.getSupportFragmentManager().findFragmentById(R.id.tab_ketang_shipin_kaike).getView();
            waitFor(() -> visibleTexts(push).contains("推流中"));
        }
    }
}
