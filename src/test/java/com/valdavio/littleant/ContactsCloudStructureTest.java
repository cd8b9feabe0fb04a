package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The contacts' classes and groups, the ant cloud and its shares, the school structure and its roles, lectures and e-tutoring books. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCloudStructureTest extends AppTestSupport {

    @Test
    public void classMembersAndGroupsOpenChats() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        tab(main, "contacts").getView().findViewById(com.valdavio.littleant.student.R.id.clazzLayout).performClick();
        final ListView classes = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(classes).equals(List.of("三年级(1)班")));
        clickItem(classes, "三年级(1)班");
        final ListView members = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(members).equals(List.of("小红", "王老师", "李老师")));
        clickItem(members, "王老师");
        assertTrue(top(main) instanceof UserChatFragment && top(main).getTitle(main).equals("王老师"));

        while (!(top(main) instanceof IndexTabHostFragment)) main.onBackPressed();
        tab(main, "contacts").getView().findViewById(com.valdavio.littleant.student.R.id.groupLayout).performClick();
        final ListView groups = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(groups).equals(List.of("三年级(1)班群", "数学兴趣小组")));
        clickItem(groups, "数学兴趣小组");
        assertTrue(top(main) instanceof UserChatFragment && top(main).getTitle(main).equals("数学兴趣小组"));
    }

    @Test
    public void sharedFileSavedIntoCloudFolderAndDownloaded() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"showCloudFileShare\",\"shareId\":91}");
        final BaseFragment share = top(main);
        waitFor(() -> visibleTexts(share.getView()).contains("分数课件.pdf\n大小：371 B\n分享者：王老师"));
        find(share.getView(), "保存到蚂蚁云").performClick();
        final ListView folders = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(folders).equals(List.of("作业", "错题")));
        clickItem(folders, "作业");
        top(main).getRightText().performClick();
        waitFor(() -> top(main) == share);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        callPage(main, "{\"method\":\"openNativePage_AntPlate\"}");
        final ListView cloud = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(cloud).equals(List.of("作业", "口算练习.pdf", "错题")));
        clickItem(cloud, "作业");
        final ListView homework = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(homework).equals(List.of("第一单元.pdf", "分数课件.pdf")));
        clickItem(homework, "分数课件.pdf");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(top(main) instanceof TaskListFragment);
        waitFor(() -> visibleTexts(top(main).getView()).stream().anyMatch(t -> t.startsWith("分数课件") && t.endsWith("已完成")));
    }

    @Test
    public void structureNodesAndRoleRenamedThenDeleted() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"operateStructure\"}");
        waitFor(() -> top(main) instanceof SchoolFrameworkFragment);
        final ListView school = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(school).equals(List.of("班主任 角色", "年级组长 角色", "三年级组", "四年级组")));
        clickItem(school, "三年级组");
        final BaseFragment grade = top(main);
        final ListView nodes = find(grade.getView(), ListView.class);
        waitFor(() -> rows(nodes).equals(List.of("教研员 角色", "三年级数学组")));
        clickItem(nodes, "教研员 角色");
        final BaseFragment role = top(main);
        waitFor(() -> visibleTexts(role.getView()).contains("李老师 (13900000002)"));

        role.getView().findViewById(R.id.ll_edit_role).performClick();
        assertTrue(visibleTexts(top(main).getView()).containsAll(List.of("编辑角色", "教研员", "成员：1人")));
        find(top(main).getView(), EditText.class).setText("教研组长");
        top(main).getRightText().performClick();
        waitFor(() -> top(main) == role && visibleTexts(role.getView()).contains("教研组长 角色"));

        role.getView().findViewById(R.id.ll_edit_role).performClick();
        find(top(main).getView(), "删除角色").performClick();
        waitFor(() -> top(main) == grade);
        assertEquals(List.of("三年级数学组"), rows(nodes));
        clickItem(nodes, "三年级数学组");
        assertEquals("三年级数学组", top(main).getTitle(main));
    }

    @Test
    public void lecturesPlayAndTutoringBooksOpenTheirItems() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_ResourceLibrary\"}");
        final PagerFragment resources = (PagerFragment) top(main);
        resources.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView lectures = find(resources.getCurrentFragment().getView(), ListView.class);
        waitFor(() -> rows(lectures).equals(List.of("口算的窍门", "分数的意义", "古诗朗读课件")));
        clickItem(lectures, "分数的意义");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassCardNewPLVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + PORT + "/upload/fenshu.mp4", play.getStringExtra("videopath"));

        resources.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView books = find(resources.getCurrentFragment().getView(), ListView.class);
        waitFor(() -> rows(books).equals(List.of("古诗词精读", "三年级数学同步练")));
        clickItem(books, "三年级数学同步练");
        assertEquals("三年级数学同步练", top(main).getTitle(main));
        final ListView items = find(top(main).getView(), ListView.class);
        waitFor(() -> rows(items).equals(List.of("第一单元 分数", "第二单元 周长")));
        clickItem(items, "第二单元 周长");
        waitFor(() -> top(main) instanceof PDFViewFragment);
    }

    /** The texts of a list's rows, in order. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        return out;
    }
}
