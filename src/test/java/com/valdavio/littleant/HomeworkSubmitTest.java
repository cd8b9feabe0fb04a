package com.valdavio.littleant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A to-do homework done page by page (choices, handwriting, a recording, the scratch pad), submitted, then shown as done. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkSubmitTest extends AppTestSupport {

    @Test
    public void answersEveryPageSubmitsAndLeavesTodo() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        HomeworkSubjectDoingPagerFragment pager = openMathHomework(main);
        choose(pager, "A");
        choose(pager, "A", "C");
        choose(pager, "对");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(pager.getView()).contains("4/4"));

        // the scratch pad gets back the drawing it saved
        main.findViewById(R.id.caogaoLayout).performClick();
        Intent pad = shadowOf(main).getNextStartedActivityForResult().intent;
        SubjectClarityActivity clarity = Robolectric.buildActivity(SubjectClarityActivity.class, pad).setup().get();
        clarity.onBackPressed();
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, shadowOf(clarity).getResultIntent());
        main.findViewById(R.id.caogaoLayout).performClick();
        assertTrue(new File(shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("path")).exists());

        // handwriting over the question, then a recording
        HomeWorkWriteFragment write = (HomeWorkWriteFragment) pager.getCurrentFragment();
        write.getView().findViewById(R.id.dangqianye_zuoda).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drawAndSave(main);
        waitFor(() -> top(main) == pager);
        write.getView().findViewById(R.id.yuyin_zuoda).performClick();
        Intent rec = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, rec).setup().get();
        File wav = new File(App.getSaveFolder(), "answer.wav");
        Files.write(wav.toPath(), new byte[]{1, 2, 3});
        record.onFinishedRecord(wav.getPath());
        shadowOf(main).receiveResult(rec, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());

        main.findViewById(R.id.right_text).performClick();
        waitFor(() -> top(main) instanceof HomeworkCommitWebViewFragment);
        String html = shadowOf(find(top(main).getView(), WebView.class)).getLastLoadData().data;
        assertTrue(html, html.contains("作业已提交") && html.contains("小明：A ✘") && html.contains("小明：AC ✔") && html.contains("小明：对 ✔"));
        assertTrue(html, html.matches(".*小明：<a [^<]*\\.jpg</a> <a [^<]*answer\\.wav</a> 待批改.*"));

        // leaving the result page offers exercises on the missed point; declining returns to the refreshed list
        main.onBackPressed();
        waitFor(() -> shadowOf(App.getInstance()).getLatestPopupWindow() != null);
        PopupWindow offer = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(((TextView) offer.getContentView().findViewById(R.id.num_text)).getText().toString().startsWith("系统推荐2道习题"));
        offer.getContentView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> visibleTexts(top(main).getView()).contains("三年级(1)班语文作业") && !visibleTexts(top(main).getView()).contains("三年级(1)班数学作业"));
    }

    /** Leaving the app from a homework page stops the page's answer-time counter. */
    @Test
    public void leavingTheAppStopsTheAnswerTimer() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        HomeworkSubjectDoingPagerFragment pager = openMathHomework(main);
        java.lang.reflect.Field timer = HomeworkSubjectDoingPagerFragment.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        assertNotNull(timer.get(pager));
        mainController.pause().stop().destroy();
        assertNull(timer.get(pager));
    }

    /** Opens the to-do list from the page and the math homework's four question pages from it. */
    static HomeworkSubjectDoingPagerFragment openMathHomework(MainActivity main) throws Exception {
        callPage(main, "{\"method\":\"openNativePage_HomeworkToDo_Stu\"}");
        waitFor(() -> visibleTexts(top(main).getView()).contains("三年级(1)班数学作业"));
        ListView list = (ListView) top(main).getView().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> top(main) instanceof HomeworkSubjectDoingPagerFragment && ((HomeworkSubjectDoingPagerFragment) top(main)).getTotleItem() == 4);
        return (HomeworkSubjectDoingPagerFragment) top(main);
    }

    /** Ticks the options on the current question page, then goes on to the next. */
    static void choose(HomeworkSubjectDoingPagerFragment pager, String... options) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup choices = (ViewGroup) pager.getCurrentFragment().getView().findViewById(R.id.choosen_view);
        for (int i = 0; i < choices.getChildCount(); i++)
            for (String o : options) if (((TextView) choices.getChildAt(i)).getText().equals(o)) choices.getChildAt(i).performClick();
        pager.getView().findViewById(R.id.rightSubject).performClick();
    }
}
