package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.widget.GroupLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The class's groups page loads the groups, joins and renames a group through the class socket, and follows the teacher's kick. */
@RunWith(RobolectricTestRunner.class)
public class ClassGroupsTest extends AppTestSupport {

    @Test
    public void groupsFollowJoinRenameAndKick() throws Exception {
        Teacher teacher = new Teacher(501, 3001, "王老师");
        MainActivity main = login("xiaoming", "abc123");
        VideoClassTabHostFragment host = enterB1Class(main);
        // Nothing in the app opens the class's groups page: started in the class as a caller would.
        host.startFragment(new StudentGroupFragment("3001", "501"));
        shadowOf(Looper.getMainLooper()).idle();
        View groups = top(main).getView();
        waitFor(() -> visibleTexts(groups).containsAll(Arrays.asList("第二组", "小红", "第三组", "小刚")));
        assertEquals(2, java.util.Collections.frequency(visibleTexts(groups), "进入分组"));

        GroupLinearLayout third = group(groups, "第三组");
        third.getmGridView().performItemClick(null, 0, 0);
        waitFor(() -> visibleTexts(third).containsAll(Arrays.asList("小明", "更改组名")) && !visibleTexts(groups).contains("进入分组"));

        third.getChangeName().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.edit_sure).performClick();
        assertEquals("请输入小组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edit_message)).setText("飞鹰组");
        d.findViewById(R.id.edit_sure).performClick();
        waitFor(() -> visibleTexts(third).contains("飞鹰组"));

        teacher.push("classGroup", "action", "kick", "user", JSON.parseObject("{\"colUid\":1001,\"name\":\"小明\"}"));
        waitFor(() -> "您被移除该组!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!visibleTexts(third).contains("小明") && visibleTexts(groups).contains("进入分组"));
    }

    static GroupLinearLayout group(View groups, String name) {
        return (GroupLinearLayout) find(groups, name).getParent().getParent();
    }
}
