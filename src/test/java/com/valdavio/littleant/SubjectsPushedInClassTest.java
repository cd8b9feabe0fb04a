package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.widget.ChoosenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.stream.Collectors;

/** Subjects the teacher pushes in class open as answer pages, go to the server in one POST, and are then no longer to do. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsPushedInClassTest extends AppTestSupport {

    @Test
    public void pushedSubjectsAreAnsweredInOnePost() throws Exception {
        Teacher teacher = new Teacher(502, 3002, "李老师");
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"nativeJoinEclass\",\"vid\":502,\"teacherId\":3002}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout) instanceof ELearningVideoClassTabHostFragment);
        ELearningVideoClassTabHostFragment host = (ELearningVideoClassTabHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.clazz_layout);
        waitFor(() -> host.getCurrentTabTag() != null);
        String todo = new String(new URL("http://127.0.0.1:" + PORT + "/phone/api/vclass/subjects/todo?uid=1001&vid=502").openStream().readAllBytes(), "UTF-8");
        JSONArray subjects = JSON.parseObject(todo).getJSONArray("result");
        teacher.push("pushSubjectContent", "workIds", subjects.stream().map(o -> ((JSONObject) o).getString("id")).collect(Collectors.joining(",")), "subjects", subjects);
        waitFor(() -> top(main) instanceof ELearningSubjectDoingPagerFragmentForClass);
        ELearningSubjectDoingPagerFragmentForClass pager = (ELearningSubjectDoingPagerFragmentForClass) top(main);
        assertEquals(3, pager.getTotleItem());
        choose(pager, 0, "A");
        choose(pager, 1, "错");
        // the answer-type page: handwriting on a blank page
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getItem(2).getView().findViewById(R.id.kongbaiye_shouxie_zuoda).performClick();
        waitFor(() -> top(main) instanceof ELearningHomeworkHandsWriteFragment);
        drawAndSave(main);
        waitFor(() -> top(main) == pager);
        pager.getRightText().performClick();
        waitFor(() -> teacher.got("studentSubjectsCommit") != null && top(main) instanceof WebViewFragment);
        String html = shadowOf(find(top(main).getView(), WebView.class)).getLastLoadData().data;
        assertTrue(html, html.contains("小明：A ✔") && html.contains("小明：错 ✔") && html.matches(".*小明：<a [^<]*\\.jpg</a> 待批改.*"));
        host.setCurrentTabByTag("weizuo_timu");
        waitFor(() -> "暂无未做的题目".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void choose(PagerFragment pager, int page, String option) {
        ChoosenView options = find(pager.getItem(page).getView(), ChoosenView.class);
        for (int i = 0; i < options.getChildCount(); i++) {
            CompoundButton b = (CompoundButton) options.getChildAt(i);
            if (option.equals(b.getText().toString())) b.performClick();
        }
    }
}
