package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.utils.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The student's to-do and done homework from the personal page, a done row's statistics, a homework topic's detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListsTest extends AppTestSupport {

    @Test
    public void todoAndDoneListsOpenStatistics() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        callPage(main, "{\"method\":\"openNativePage_HomeworkToDo_Stu\"}");
        waitFor(() -> visibleTexts(top(main).getView()).contains("三年级(1)班数学作业"));
        List<String> todo = visibleTexts(top(main).getView());
        assertEquals("未做作业", todo.get(0));
        assertTrue(todo.contains("4"));
        assertFalse(todo.contains("三年级(1)班语文作业"));

        main.onBackPressed();
        callPage(main, "{\"method\":\"openNativePage_HomeworkStatistics_Stu\"}");
        waitFor(() -> visibleTexts(top(main).getView()).contains("三年级(1)班语文作业"));
        ListView list = (ListView) top(main).getView().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.ANT_SERVICE_ROOT + "/edu/homework_history_web?"));
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("语文作业统计") && page.contains("小红：A ✔"));
    }

    @Test
    public void noDoneHomeworkShowsEmptyList() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        callPage(main, "{\"method\":\"openNativePage_HomeworkStatistics_Stu\"}");
        waitFor(() -> visibleTexts(top(main).getView()).contains("暂无数据"));
        assertEquals(0, ((ListView) top(main).getView().findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void homeworkDetailCountsAnswers() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        Topic topic = new Topic();
        topic.setId(1);
        topic.setTitle("口算方法讨论");
        top(main).startFragment(new HomeWorkDetailListFragment(topic));
        waitFor(() -> visibleTexts(top(main).getView()).contains("小红：用乘法口诀：三四十二"));
        List<String> texts = visibleTexts(top(main).getView());
        assertTrue(texts.toString(), texts.contains("作答1人") && texts.contains("未作答1人"));
        String clip = AudioPlayer.getInstance().getPlayUrl();
        assertTrue(clip, clip.startsWith(App.UPLOAD_URL_NEW));
        assertTrue(new URL(clip).openStream().read() >= 0);
    }
}
