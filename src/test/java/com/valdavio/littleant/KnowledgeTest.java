package com.valdavio.littleant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J16: the home tab recommends the knowledge points of the student's wrong answers, with the beat percentage; its 题目 opens the point's subjects. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends AppTestSupport {

    @Test
    public void wrongAnswersGiveRecommendedPoints() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        View home = ((IndexTabHostFragment) top(main)).findTabFragment("index").getView();
        waitFor(() -> visibleTexts(home).contains("古诗词") && visibleTexts(home).stream().anyMatch(t -> t.startsWith("恭喜你击败了")));
        List<String> texts = visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("蚁君推荐", "消息动态", "题目: 2个", "材料: 0个")));
        assertFalse(texts.contains("图形的认识"));
        ((View) find(home, "题目: 2个").getParent()).performClick();
        ListView subjects = find(top(main).getView(), ListView.class);
        waitFor(() -> subjects.getAdapter().getCount() == 2);
        assertTrue(visibleTexts(subjects.getAdapter().getView(1, null, subjects)).contains("判断题\n-->查看"));
    }

    @Test
    public void noWrongAnswersNoRecommendation() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        View home = ((IndexTabHostFragment) top(main)).findTabFragment("index").getView();
        waitFor(() -> visibleTexts(home).contains("暂无数据"));
        assertFalse(visibleTexts(home).contains("题目: 2个"));
    }
}
