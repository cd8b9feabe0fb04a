package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** A student's exams by state, an ended one marked, one in progress taken; a paper made, listed, its questions and the class comparison of its pushes. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest extends AppTestSupport {

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for every question of the marked paper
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
        // ended: the student's paper as the server marked it, 25 a question, the answer-type one marked 20
        final BaseFragment graded = top(main);
        waitFor(() -> visibleTexts(graded.getView()).contains("小明  总分：70.0"));
        List<String> texts = visibleTexts(graded.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("答题统计", "1. 单选题", "答案：B", "正确答案：B", "得分：25.0", "2. 多选题", "答案：A", "正确答案：AC", "得分：0.0",
                "4. 解答题", "答案：board.png", "得分：20.0")));
        main.onBackPressed();
        clickItem(find(top(main).getView(), ListView.class), "期中测验");
        assertTrue(top(main) instanceof StudentExamContentFragment);
    }

    /** An exam in progress taken page by page and handed in: the server keeps the answers the app sent as the exam's. */
    @Test
    public void studentTakesExamInProgress() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        page(tab(main, "personal"), "openNativePage_MyTestPaper_Stu");
        final ExamStudentFragment exams = (ExamStudentFragment) top(main);
        clickItem(find(exams.getView(), ListView.class), "期中测验");
        final StudentExamContentFragment exam = (StudentExamContentFragment) top(main);
        waitFor(() -> exam.getTotleItem() == 4);
        assertTrue(visibleTexts(exam.getView()).contains("1/4"));
        SubjectsPushedInClassTest.choose(exam, 0, "B");
        SubjectsPushedInClassTest.choose(exam, 1, "错");
        exam.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(exam.getView()).contains("4/4"));
        exam.getItem(3).getView().findViewById(R.id.dangqianye_zuoda).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drawAndSave(main);
        waitFor(() -> top(main) == exam);
        exam.getRightText().performClick();
        waitFor(() -> top(main) == exams);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // the answers the app sent, as the server kept them for the exam by question (the handwriting, a file, by its extension)
        JSONArray kept = JSON.parseObject(new String(new URL("http://127.0.0.1:" + PORT + "/phone/api/exam/answers?uid=1001&examId=3").openStream().readAllBytes(), "UTF-8")).getJSONArray("result");
        assertEquals(List.of("7 B", "3 错", "2 null", "4 jpg"), kept.stream().map(o -> (JSONObject) o)
                .map(q -> q.get("id") + " " + (q.get("answer") + "").replaceAll(".*\\.", "")).collect(Collectors.toList()));
    }

    /** 组卷: subjects chosen by knowledge point and a title make a paper on the server, which the paper list then shows; a tap opens its questions and the class comparison of its pushes. */
    @Test
    public void paperMadeFromChosenSubjects() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        page(tab(main, "personal"), "openNativePage_AdmissionStatistics_Stu");
        page(top(main), "openNativePage_TestPaper");
        final BaseFragment papers = top(main);
        assertTrue(papers instanceof TeacherZuJuanListFragment);
        waitFor(() -> find(papers.getView(), EmptyView.class).getVisibility() == View.VISIBLE); // none made yet
        papers.getView().findViewById(R.id.zujuan).performClick();
        final BaseFragment make = top(main);
        make.getView().findViewById(R.id.select_subject).performClick();
        ListView points = find(top(main).getView(), ListView.class);
        clickItem(points, "整数的四则运算");
        ListView subjects = find(top(main).getView(), ListView.class);
        waitFor(() -> subjects.getAdapter().getCount() == 4);
        subjects.performItemClick(null, 0, 0);
        subjects.performItemClick(null, 3, 3);
        top(main).getRightText().performClick();
        waitFor(() -> top(main) == make);
        assertEquals(List.of("1. [单选题] 3 + 5 = ?", "2. [单选题] 20 - 4 × 3 = ?"), visibleTexts(make.getView().findViewById(R.id.subjects)));
        make.getRightText().performClick();
        assertEquals("请输入试卷标题", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) make.getView().findViewById(R.id.paper_title)).setText("四则运算小测");
        make.getRightText().performClick();
        waitFor(() -> top(main) == papers);
        final ListView list = find(papers.getView(), ListView.class);
        waitFor(() -> visibleTexts(list).contains("四则运算小测"));
        String mine = new java.util.Scanner(new java.net.URL(App.PHONE_SERVICE_ROOT + "/api/exam/papers?uid=1003").openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(mine, mine.contains("\"subjectIds\":[1,7]"));
        clickItem(list, "四则运算小测");
        final ListView questions = find(top(main).getView(), ListView.class);
        waitFor(() -> questions.getAdapter().getCount() == 2);
        assertEquals(List.of("四则运算小测", "班级对比", "单选题\n-->查看", "单选题\n-->查看"), visibleTexts(top(main).getView()));
        assertEquals("3 + 5 = ?", shadowOf(find(questions.getChildAt(0), WebView.class)).getLastLoadData().data);
        top(main).getRightText().performClick();
        final BaseFragment compare = top(main);
        assertTrue(compare instanceof ParallerClassCompareListFragment);
        waitFor(() -> find(compare.getView(), EmptyView.class).getVisibility() == View.VISIBLE); // pushed to no class
        compare.getRightText().performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
    }
}
