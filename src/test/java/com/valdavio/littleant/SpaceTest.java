package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.quiz.UserAskedQuizFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The student's space page and its tiles; the avatar menu. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest extends AppTestSupport {

    @Test
    public void spacePageOpensItsTiles() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        // the 个人中心 tab, the student's own space, hosts the space page
        BaseFragment space = (BaseFragment) tab(main, "space").getChildFragmentManager().findFragmentById(R.id.sections);
        assertEquals("我的空间", space.getTitle(main));
        clickItem(find(space.getView(), GridView.class), "我的笔记");
        waitFor(() -> visibleTexts(top(main).getView()).contains("数学笔记"));
        main.onBackPressed();
        clickItem(find(tab(main, "space").getView(), GridView.class), "我的提问");
        assertTrue(top(main) instanceof UserAskedQuizFragment);
    }

    @Test
    public void avatarMenuOpensSettings() throws Exception {
        MainActivity main = login("mingma", "abc123");
        // Nothing in the app opens the avatar menu: started as a caller would.
        top(main).startFragment(new AvatarFragment());
        BaseFragment avatar = top(main);
        assertTrue(avatar instanceof AvatarFragment && visibleTexts(avatar.getView()).containsAll(java.util.List.of("装备", "积分", "财产", "设置")));
        avatar.getView().findViewById(R.id.avatar_equip).performClick();
        assertTrue(top(main) == avatar);
        avatar.getView().findViewById(R.id.avatar_setting).performClick();
        assertTrue(top(main) instanceof SettingFragment);
    }
}
