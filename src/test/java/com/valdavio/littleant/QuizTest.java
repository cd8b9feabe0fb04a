package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.quiz.AppendQuizAntCoinFragment;
import com.valdavio.littleant.quiz.MakeSubjectQuizFaragment;
import com.valdavio.littleant.quiz.SubjectQuizedFragment;
import com.valdavio.littleant.quiz.UserAskedQuizFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** From a homework's answer page the student asks a quiz with a reward, adds coins to it, and finds it among the quizzes asked. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestSupport {

    @Test
    public void askQuizWithRewardAddCoinsAndList() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        startServices();
        callPage(main, "{\"method\":\"openNativePage_HomeworkToDo_Stu\"}");
        ListView todo = find(top(main).getView(), ListView.class);
        waitFor(() -> visibleTexts(todo).contains("三年级(1)班数学作业"));
        clickItem(todo, "三年级(1)班数学作业");
        PagerFragment pages = (PagerFragment) top(main);
        waitFor(() -> pages.getTotleItem() == 4);
        pages.setCurrentItem(3);
        pages.getItem(3).getView().findViewById(R.id.help_zuoda).performClick();
        SubjectQuizedFragment history = (SubjectQuizedFragment) top(main);
        WebView web = find(history.getView(), WebView.class);
        assertTrue(loaded(history), loaded(history).contains("/quiz/getSubjectHistoryQuiz/1002/4?"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, App.PHONE_SERVICE_ROOT + "/quiz/makeSubjectQuiz/1002/4");
        MakeSubjectQuizFaragment ask = (MakeSubjectQuizFaragment) top(main);

        bridge(ask, "makeSubjectQuiz", "1002", "4", "为什么用除法？", "500");
        bridge(ask, "makeSubjectQuiz", "1002", "4", "12个苹果平均分给3个同学怎么列式？", "20");
        waitFor(() -> loaded(ask).startsWith("javascript:makeSubjectQuizOK("));
        String quizId = loaded(ask).replaceAll("\\D", "");
        waitFor(() -> { // the teachers show 3 s after quizNotify; the clock moves in small steps, so each heartbeat ping is answered before the next
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return loaded(ask).startsWith("javascript:appendTeacher({") && loaded(ask).contains("李老师");
        });

        shadowOf(find(ask.getView(), WebView.class)).getWebViewClient().shouldOverrideUrlLoading(null, App.PHONE_SERVICE_ROOT + "/quiz/appendQuizAntCoin/" + quizId);
        AppendQuizAntCoinFragment add = (AppendQuizAntCoinFragment) top(main);
        bridge(add, "appendQuizAntCoint", quizId, "15");
        waitFor(() -> "javascript:notifyAntChanged(35);".equals(loaded(add)));

        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> top(main) == history);
        UserAskedQuizFragment asked = new UserAskedQuizFragment(1002);
        history.startFragment(asked);
        ListView list = find(top(main).getView(), ListView.class);
        waitFor(() -> visibleTexts(list).contains("已过期"));
        List<String> row = visibleTexts(list.getAdapter().getView(0, null, list));
        assertEquals(List.of("xiaohong", "35", "12个苹果平均分给3个同学怎么列式？", "已过期"), row);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(new java.util.Scanner(new java.net.URL(App.PHONE_SERVICE_ROOT + "/api/user/coins?uid=1002").openStream()).nextLine().contains("\"result\":45"));
    }

    static String loaded(BaseFragment web) {
        return String.valueOf(shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl());
    }

    /** What the screen's page does: calls a method of its "phone" bridge. */
    static void bridge(BaseFragment web, String method, String... args) throws Exception {
        Object js = shadowOf(find(web.getView(), WebView.class)).getJavascriptInterface("phone");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = js.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(js, (Object[]) args);
    }

    /** A quiz's messages, opened from the subject's quiz history page, oldest first. */
    @Test
    public void quizMessagesOldestFirst() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_HomeworkToDo_Stu\"}");
        ListView todo = find(top(main).getView(), ListView.class);
        clickItem(todo, "三年级(1)班数学作业");
        PagerFragment pages = (PagerFragment) top(main);
        waitFor(() -> pages.getTotleItem() == 4);
        pages.setCurrentItem(3);
        pages.getItem(3).getView().findViewById(R.id.help_zuoda).performClick();
        bridge(top(main), "showQuizMessages", "1");
        ListView list = find(top(main).getView(), ListView.class);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("平均分就用除法：12÷3=4", ((com.valdavio.littleant.modle.Message) list.getAdapter().getItem(0)).getContent());
        assertTrue(visibleTexts(list).contains("谢谢老师，我懂了"));
    }
}
