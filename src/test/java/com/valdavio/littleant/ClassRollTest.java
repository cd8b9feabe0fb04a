package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A student with class roles gets the patrol tab: the users present (not herself, in the live class too), gag and ban answered by the server, kick told to the class. */
@RunWith(RobolectricTestRunner.class)
public class ClassRollTest extends AppTestSupport {

    @Test
    public void patrolListsUsersAndPunishes() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        ListView list = rollAndGag(teacher, enterB1Class(login("xiaohong", "abc123")));
        menu(list.getChildAt(1), "封号");
        waitFor(() -> visibleTexts(list.getRootView()).contains("课堂人数 1人"));
        assertEquals("封号成功", ShadowToast.getTextOfLatestToast());
        menu(list.getChildAt(0), "踢出课堂");
        waitFor(() -> teacher.got("pushKickOff") != null);
        assertEquals(1001, teacher.got("pushKickOff").getIntValue("uid"));
        assertEquals(0, list.getCount());
    }

    @Test
    public void eLearningClassPatrolGags() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        callPage(main, "{\"method\":\"nativeJoinEclass\",\"vid\":502,\"teacherId\":3002}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout) instanceof ELearningVideoClassTabHostFragment);
        rollAndGag(teacher, (TabHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout));
    }

    @Test
    public void liveClassRollLeavesTheViewerOut() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaohong", "abc123");
        enterLiveClass(main);
        waitFor(() -> visibleTexts(top(main).getView()).contains("李老师正在上课"));
        pushRoll(teacher);
        waitFor(() -> XunshiFragment.allCount() == 2);
    }

    /** Opens the patrol tab, has the teacher send the roll (xiaogang gagged) and gags the first user. */
    static ListView rollAndGag(Teacher teacher, TabHostFragment host) throws Exception {
        waitFor(() -> host.getTabView("kaoqin") != null);
        host.setCurrentTabByTag("kaoqin");
        shadowOf(Looper.getMainLooper()).idle();
        View roll = host.getCurrentTabFragment().getView();
        pushRoll(teacher);
        waitFor(() -> visibleTexts(roll).contains("课堂人数 2人"));
        ListView list = find(roll, ListView.class);
        assertFalse(visibleTexts(list).contains("xiaohong"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.jinYanImage).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.jinYanImage).getVisibility());
        menu(list.getChildAt(0), "禁言");
        waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.jinYanImage).getVisibility());
        return list;
    }

    /** The teacher sends the roll: xiaoming, xiaohong and xiaogang (gagged). */
    static void pushRoll(Teacher teacher) {
        teacher.push("classKaoqin", "users", JSON.parseArray("[{\"colUid\":1001,\"userName\":\"xiaoming\",\"punishCode\":[]},"
                + "{\"colUid\":1002,\"userName\":\"xiaohong\",\"punishCode\":[]},{\"colUid\":1003,\"userName\":\"xiaogang\",\"punishCode\":[]}]"),
                "punishs", JSON.parseObject("{\"punishs1002\":[{\"punishCode\":2}],\"punishs1003\":[{\"punishCode\":1}]}"));
    }

    /** Taps a row of the roll and picks an item of the menu it opens. */
    static void menu(View row, String item) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int i = visibleTexts(items).indexOf(item);
        items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
