package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A parent sees the child's evaluations with the total score; a student opens a locked class review, and a review's handouts and statistics. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest extends AppTestSupport {

    @Test
    public void parentSeesEvaluationsWithTotalScore() throws Exception {
        MainActivity main = login("mingma", "abc123");
        clickItem(find(tab(main, "personal").getView(), GridView.class), "击败");
        final EvaluationListFragment list = (EvaluationListFragment) top(main);
        waitFor(() -> visibleTexts(list.getView()).contains("忘带作业本") && visibleTexts(list.getView()).contains("86.0"));
        List<String> texts = visibleTexts(list.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("-2", "忘带作业本", "+3", "作业书写认真", "+5", "上课积极发言")));
        assertTrue(texts.indexOf("忘带作业本") < texts.indexOf("上课积极发言"));
        assertTrue(!texts.contains("朗读有感情"));
    }

    @Test
    public void studentOpensLockedClassReview() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        JSInterface js = (JSInterface) shadowOf(find(tab(main, "personal").getView(), WebView.class)).getJavascriptInterface("phone");
        js.playVideoJSON("{\"vid\":601,\"title\":\"数学公开课：认识分数\",\"password\":\"2468\",\"user\":{\"colUid\":3001}}");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText pw = find(dialog, EditText.class);
        pw.setText("1111");
        dialog.findViewById(R.id.edit_sure).performClick();
        assertEquals(App.getContext().getString(R.string.password_error_please_re_enter), ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) != null && !(top(main) instanceof TeacherElearningReviewFragment));
        pw.setText("2468");
        dialog.findViewById(R.id.edit_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFragment review = top(main);
        assertTrue(review instanceof TeacherElearningReviewFragment);
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("讲义回顾"));
        assertEquals("该老师没有上传视频", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(review.getView()).contains("数学公开课：认识分数"));
    }

    /** Under a class's review video, its handouts and the page of its subjects' statistics, as the class-review list opens them. */
    @Test
    public void classReviewShowsHandoutsAndStatistics() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        JSInterface js = (JSInterface) shadowOf(find(tab(main, "personal").getView(), WebView.class)).getJavascriptInterface("phone");
        js.playVideoJSON("{\"vid\":611,\"title\":\"古诗朗读回顾\",\"user\":{\"colUid\":3002}}");
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFragment review = top(main);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.tabLayout) instanceof TeacherReviewTabFragment);
        final TeacherReviewTabFragment tabs = (TeacherReviewTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabLayout);
        waitFor(() -> find(tabs.getCurrentFragment().getView(), GridView.class).getCount() == 1);
        find(review.getView(), "作业统计").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(find(tabs.getCurrentFragment().getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=1001&vid=611"));
    }

    /** Turning the device on a class review keeps the review open: the main screen takes the turn itself. */
    @Test
    public void classReviewStaysOpenWhenTheScreenTurns() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        JSInterface js = (JSInterface) shadowOf(find(tab(main, "personal").getView(), WebView.class)).getJavascriptInterface("phone");
        js.playVideoJSON("{\"vid\":611,\"title\":\"古诗朗读回顾\",\"user\":{\"colUid\":3002}}");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.tabLayout) instanceof TeacherReviewTabFragment);
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mainController.configurationChange(land);
        assertSame(main, mainController.get());
        assertTrue(top(main) instanceof TeacherElearningReviewFragment);
    }

    /** Leaving a class review before its video's details arrive goes back to the home page, and the late answer is ignored. */
    @Test
    public void leavingClassReviewBeforeItLoads() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        JSInterface js = (JSInterface) shadowOf(find(tab(main, "personal").getView(), WebView.class)).getJavascriptInterface("phone");
        // the stand-in answers one request at a time: holding it keeps the review's details on the way
        synchronized (server) {
            js.playVideoJSON("{\"vid\":611,\"title\":\"古诗朗读回顾\",\"user\":{\"colUid\":3002}}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(top(main) instanceof TeacherElearningReviewFragment);
            // back closes the loading dialog, then the screen
            ShadowDialog.getLatestDialog().onBackPressed();
            main.onBackPressed();
            assertTrue(top(main) instanceof IndexTabHostFragment);
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(main) instanceof IndexTabHostFragment);
        assertFalse(main.isFinishing());
    }
}
