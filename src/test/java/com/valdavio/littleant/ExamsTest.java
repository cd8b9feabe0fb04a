package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.widget.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J20: a student's exams by state; the paper list and the class comparison of a paper's pushes. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest extends AppTestSupport {

    @Test
    public void studentOpensExamsByState() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        page(tab(main, "personal"), "openNativePage_MyTestPaper_Stu");
        final ExamStudentFragment exams = (ExamStudentFragment) top(main);
        final ListView list = find(exams.getView(), ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        clickItem(list, "古诗词小测");
        assertEquals("考试尚未开始", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) == exams);
        clickItem(list, "第一单元测验");
        assertTrue(visibleTexts(top(main).getView()).toString(), visibleTexts(top(main).getView()).contains("小明\n试卷：1"));
        main.onBackPressed();
        clickItem(find(top(main).getView(), ListView.class), "期中测验");
        assertTrue(top(main) instanceof StudentExamContentFragment);
    }

    @Test
    public void paperListAndClassComparison() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        page(tab(main, "personal"), "openNativePage_AdmissionStatistics_Stu");
        page(top(main), "openNativePage_TestPaper");
        final BaseFragment papers = top(main);
        assertTrue(papers instanceof TeacherZuJuanListFragment);
        waitFor(() -> find(papers.getView(), EmptyView.class).getVisibility() == View.VISIBLE);
        // A student has made no papers; a teacher's list holds paper 1, which a tap opens so.
        ExmPaper paper = new ExmPaper();
        paper.setId(1);
        paper.setTitle("第一单元测验");
        papers.startFragment(new TeacherZuJuanItemFragment(paper));
        top(main).getRightText().performClick();
        final BaseFragment compare = top(main);
        assertTrue(compare instanceof ParallerClassCompareListFragment);
        final ListView pushes = find(compare.getView(), ListView.class);
        waitFor(() -> pushes.getAdapter().getCount() == 2);
        compare.getRightText().performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        clickItem(pushes, "四年级(2)班");
        clickItem(pushes, "三年级(1)班");
        compare.getRightText().performClick();
        List<String> texts = visibleTexts(top(main).getView());
        assertTrue(texts.toString(), texts.contains("四年级(2)班\n三年级(1)班"));
    }
}
