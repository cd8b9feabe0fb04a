package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab recommends the knowledge points of the student's wrong answers, with the beat percentage; its 题目 opens the point's subjects.
 * The resource library's points of the student's subjects open their materials by kind; a subject page shows its point's materials, the student's recorded answers, and keeps subjects in a folder. */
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

    @Test
    public void libraryPointsOpenTheirMaterialsByKind() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        callPage(main, "{\"method\":\"openNativePage_ResourceLibrary_Stu\"}");
        ListView points = find(top(main).getView(), ListView.class);
        waitFor(() -> points.getAdapter().getCount() == 2);
        assertEquals(List.of("整数的四则运算", "图形的认识"), visibleTexts(points));
        clickItem(points, "整数的四则运算");
        GridView grid = find(top(main).getView(), GridView.class);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("四则运算讲义", ((Material) grid.getItemAtPosition(2)).getName());
        grid.performItemClick(null, 1, 1);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassCardNewPLVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("videopath").endsWith("/upload/fenshu.mp4"));
        grid.performItemClick(null, 2, 2);
        waitFor(() -> top(main) instanceof PDFViewFragment);
        main.onBackPressed();
        grid.performItemClick(null, 0, 0);
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().contains("/material/show/3001/1/1003"));
    }

    @Test
    public void subjectPageShowsMaterialsRecordsAndKeepsSubjects() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        QuizTest.bridge((com.valdavio.littleant.base.BaseFragment) tab(main, "personal"), "showSubjectWeikeMaterials", "4");
        GridView grid = find(top(main).getView(), GridView.class);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        main.onBackPressed();
        QuizTest.bridge((com.valdavio.littleant.base.BaseFragment) tab(main, "personal"), "addSubjectWeikeMaterialInput", "8");
        ListView records = find(top(main).getView(), ListView.class);
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals(List.of("手写", "录音"), List.of(visibleTexts(records).get(0), visibleTexts(records).get(2)));
        records.performItemClick(null, 1, 1);
        assertTrue(AudioPlayer.getInstance().getPlayUrl().endsWith("/upload/1.m4a"));
        records.performItemClick(null, 0, 0);
        assertTrue(top(main) instanceof NotesPhotoFragment);

        MainActivity xiaoming = login("xiaoming", "abc123");
        callPage(xiaoming, "{\"method\":\"useQuestion\",\"subjectIds\":\"3,5,\"}");
        ListView folders = find(top(xiaoming).getView(), ListView.class);
        waitFor(() -> folders.getAdapter().getCount() == 2);
        assertEquals(List.of("作业", "错题"), visibleTexts(folders));
        clickItem(folders, "错题");
        waitFor(() -> top(xiaoming) instanceof IndexTabHostFragment);
        String kept = new java.util.Scanner(new java.net.URL(App.PHONE_SERVICE_ROOT + "/api/cloud/folders?uid=1001").openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(kept, com.alibaba.fastjson.JSON.parseObject(kept).getJSONArray("result").stream().anyMatch(f -> "错题".equals(((com.alibaba.fastjson.JSONObject) f).get("name"))
                && List.of(3, 5).equals(((com.alibaba.fastjson.JSONObject) f).getJSONArray("subjectIds"))));
    }
}
