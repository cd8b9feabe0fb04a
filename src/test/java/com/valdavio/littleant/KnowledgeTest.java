package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J16: the home tab recommends the knowledge points of the student's wrong answers, with the beat percentage; its 题目 opens the point's subjects; a subject's material. */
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
        // The material a subject's doing page asks for (ELearningSubjectDoingFragmentForChoiceType): subject 1 has one, subject 2 none.
        assertEquals("分数课件", material(main, "1").getString("name"));
        assertNull(material(main, "2"));
    }

    static JSONObject material(MainActivity main, String subjectId) throws Exception {
        final List<QXResponse<JSONObject>> got = new ArrayList<>();
        WebService.getInsance(main).getMaterialInfoBySubjectId(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
            @Override
            public void onResponse(QXResponse<JSONObject> response) {
                got.add(response);
            }
        }, subjectId);
        waitFor(() -> !got.isEmpty());
        return got.get(0).getResult();
    }

    @Test
    public void noWrongAnswersNoRecommendation() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        View home = ((IndexTabHostFragment) top(main)).findTabFragment("index").getView();
        waitFor(() -> visibleTexts(home).contains("暂无数据"));
        assertFalse(visibleTexts(home).contains("题目: 2个"));
    }
}
