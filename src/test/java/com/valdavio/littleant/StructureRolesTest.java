package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The school's roles, their users and the classes and grades bound to them; a parent's class list; chosen users; a single user picker. */
@RunWith(RobolectricTestRunner.class)
public class StructureRolesTest extends AppTestSupport {

    @Test
    public void rolesUsersClassesAndGrades() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        page(tab(main, "personal"), "openNativePage_AdmissionStatistics_Stu");
        page(top(main), "operateStructureRole");
        final ListView roles = find(top(main).getView(), ListView.class);
        waitFor(() -> roles.getAdapter() != null);
        clickItem(roles, "班主任");
        BaseFragment users = top(main);
        waitFor(() -> visibleTexts(users.getView()).contains("所属班级: 三年级(1)班"));
        clickItem(find(users.getView(), ListView.class), "王老师 (13900000001)");
        BaseFragment classes = top(main);
        classes.getRightText().performClick();
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        EditText search = find(classes.getView(), EditText.class);
        search.setText("四年级");
        final ListView found = find(classes.getView(), ListView.class);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertTrue(visibleTexts(found).contains("四年级(2)班"));
        search.setText("");
        waitFor(() -> found.getAdapter().getCount() == 2);
        classes.getRightText().performClick();
        classes.getRightText().performClick();
        classes.getView().findViewById(R.id.sure).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        classes.getRightText().performClick();
        classes.getView().findViewById(R.id.sure).performClick();
        waitFor(() -> top(main) == users && visibleTexts(users.getView()).contains("所属班级: 三年级(1)班,四年级(2)班"));

        main.onBackPressed();
        clickItem(find(top(main).getView(), ListView.class), "年级组长");
        final BaseFragment leaders = top(main);
        leaders.getView().findViewById(R.id.ll_add_user).performClick();
        waitFor(() -> top(main) instanceof SelectUserByStuctureFragment && find(top(main).getView(), ListView.class).getAdapter().getCount() > 0);
        assertEquals(List.of("王老师", "李老师"), visibleTexts(find(top(main).getView(), ListView.class)));
        clickItem(find(top(main).getView(), ListView.class), "李老师");
        top(main).getRightText().performClick();
        waitFor(() -> top(main) == leaders && visibleTexts(leaders.getView()).contains("李老师 (13900000002)"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        clickItem(find(leaders.getView(), ListView.class), "李老师");
        final BaseFragment grades = top(main);
        waitFor(() -> find(grades.getView(), ListView.class).getAdapter().getCount() == 2);
        grades.getView().findViewById(R.id.sure).performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        clickItem(find(grades.getView(), ListView.class), "四年级");
        grades.getView().findViewById(R.id.sure).performClick();
        waitFor(() -> top(main) == leaders && visibleTexts(leaders.getView()).contains("所属年级: 四年级"));
    }

    @Test
    public void parentOpensChildsClass() throws Exception {
        MainActivity main = login("mingma", "abc123");
        clickItem(find(tab(main, "personal").getView(), GridView.class), "孩子课堂表现");
        clickItem(find(top(main).getView(), ListView.class), "课堂: 三年级(1)班分数的初步认识");
        assertEquals("课堂情况", top(main).getTitle(main));
        assertTrue(visibleTexts(top(main).getView()).containsAll(List.of("课堂习题", "讲义回顾")));
    }

    @Test
    public void studentClassArea() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        // No screen of the app starts the personal index page that opens the class area: started as a caller would.
        top(main).startFragment(new PersonalIndexFragment());
        clickItem(find(top(main).getView(), GridView.class), "我的课堂");
        assertEquals("课堂区", top(main).getTitle(main));
        clickItem(find(top(main).getView(), GridView.class), "课堂统计");
        waitFor(() -> visibleTexts(top(main).getView()).toString().contains("分数的初步认识"));
        assertTrue(!visibleTexts(top(main).getView()).toString().contains("长方形的周长"));
    }

    @Test
    public void chosenUsersAreRemovedOneByOne() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        // The topic whitelist chooser, where the chosen users are listed, as its caller starts it.
        top(main).startFragment(new ChooseYiChaoWhiteNumFragment(null, new ArrayList<ShareUser>()));
        final BaseFragment who = top(main);
        ListView classes = find(who.getView(), ListView.class);
        View head = classes.getAdapter().getView(0, null, classes);
        head.findViewById(R.id.selectNum).performClick();
        assertEquals("暂没有选人!", ShadowToast.getTextOfLatestToast());
        head.findViewById(R.id.title).performClick();
        ListView contacts = find(top(main).getView(), ListView.class);
        clickItem(contacts, "小红");
        clickItem(contacts, "王老师");
        top(main).getRightText().performClick();
        head.findViewById(R.id.selectNum).performClick();
        final BaseFragment chosen = top(main);
        assertTrue(visibleTexts(chosen.getView()).containsAll(List.of("已选择数量:2", "小红", "王老师")));
        ListView rows = find(chosen.getView(), ListView.class);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.deleteLayout_contacts).performClick();
        assertTrue(visibleTexts(chosen.getView()).contains("已选择数量:1"));
        assertEquals(List.of("王老师", "删除"), visibleTexts(rows.getAdapter().getView(0, null, rows)));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("已选1人", ((TextView) head.findViewById(R.id.selectNum)).getText().toString());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.deleteLayout_contacts).performClick();
        assertTrue(top(main) == who);
        assertEquals("已选0人", ((TextView) head.findViewById(R.id.selectNum)).getText().toString());
    }

    @Test
    public void singleUserPickerHandsBackTheLastTapped() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        Structure school = new Structure();
        school.setId(1);
        school.setName("实验小学");
        final Bundle[] result = new Bundle[1];
        // Nothing opens a single picker: started as StructrureRoleListFragment starts its picker, single set.
        top(main).startFragment(new SelectUserByStuctureFragment(school, school, true) {
            @Override
            protected void finishForResult(Bundle bundle) {
                result[0] = bundle;
                super.finishForResult(bundle);
            }
        });
        ListView users = find(top(main).getView(), ListView.class);
        clickItem(users, "王老师");
        clickItem(users, "李老师");
        top(main).getRightText().performClick();
        @SuppressWarnings("unchecked") List<Users> chosen = (List<Users>) result[0].getSerializable("users");
        assertEquals(1, chosen.size());
        assertEquals("李老师", chosen.get(0).getName());
    }
}
