package com.valdavio.littleant;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valdavio.littleant.modle.LiveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: the live list opens a class behind its password; the class screen joins the class socket and shows what the teacher pushes. */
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
        assertFalse(ShadowToast.showedToast("正在重连…"));
        HandoutNewFragment board = (HandoutNewFragment) host.getCurrentTabFragment();
        waitFor(() -> board.fragment_layout.getVisibility() == View.VISIBLE);
        teacher.push("pushHandout", "url", "http://127.0.0.1:" + PORT + "/upload/board.png");
        waitFor(() -> board.mImageView.getVisibility() == View.VISIBLE && board.fragment_layout.getVisibility() == View.GONE);
        teacher.push("classOver");
        waitFor(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("老师已下课"));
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
}
