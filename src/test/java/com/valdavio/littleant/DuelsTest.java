package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** A duel made from subjects chosen under a recommended point, the 自做 and 擂台 lists of the 做题 page, a duel's page. */
@RunWith(RobolectricTestRunner.class)
public class DuelsTest extends AppTestSupport {

    @Test
    public void duelFromChosenSubjectsIsListedAndOpened() throws Exception {
        MainActivity main = login("xiaohong", "abc123");
        View home = ((IndexTabHostFragment) top(main)).findTabFragment("index").getView();
        waitFor(() -> find(home, "题目: 2个") != null);
        ((View) find(home, "题目: 2个").getParent()).performClick();
        BaseFragment chooser = top(main);
        ListView subjects = find(chooser.getView(), ListView.class);
        waitFor(() -> subjects.getAdapter().getCount() == 2);
        subjects.performItemClick(null, 0, 0);
        subjects.performItemClick(null, 1, 1);
        chooser.getRightText().performClick();
        waitFor(() -> top(main) instanceof WebViewFragment);
        String page = page(top(main));
        assertTrue(page, page.contains("春眠不觉晓") && page.contains("登鹳雀楼") && !page.contains("3 + 5"));

        main.onBackPressed();
        callPage(main, "{\"method\":\"openNativePage_DoExercises_Stu\"}");
        PagerFragment duels = (PagerFragment) top(main);
        ListView mine = find(duels.getItem(0).getView(), ListView.class);
        waitFor(() -> mine.getAdapter().getCount() == 2 && visibleTexts(duels.getItem(1).getView()).contains("暂无数据"));
        assertEquals(2, visibleTexts(mine).stream().filter("小红的挑战"::equals).count());
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        assertTrue(page(top(main)).contains("3 + 5"));
    }

    @Test
    public void arenaHoldsOthersChallengesOnly() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_DoExercises_Stu\"}");
        PagerFragment duels = (PagerFragment) top(main);
        ListView arena = find(duels.getItem(1).getView(), ListView.class);
        waitFor(() -> arena.getAdapter().getCount() == 1 && visibleTexts(duels.getItem(0).getView()).contains("暂无数据"));
        arena.performItemClick(arena.getChildAt(0), 0, 0);
        String page = page(top(main));
        assertTrue(page, page.contains("发起：小红；对手：小明") && page.contains("三角形有三条边"));
    }

    /** The page the screen's WebView loaded, as the server gives it. */
    static String page(BaseFragment web) throws Exception {
        String url = shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.PHONE_SERVICE_ROOT + "/play/duel/"));
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** 自主做题: a knowledge point's subjects checked on their own make a duel, listed among the student's. */
    @Test
    public void selfChosenSubjectsMakeADuel() throws Exception {
        MainActivity main = login("xiaogang", "abc123");
        callPage(main, "{\"method\":\"openNativePage_DoExercises_Stu\"}");
        PagerFragment duels = (PagerFragment) top(main);
        duels.getItem(0).getView().findViewById(R.id.floating_zizhuzuoti).performClick();
        ListView points = find(top(main).getView(), ListView.class);
        waitFor(() -> points.getAdapter().getCount() == 2);
        clickItem(points, "图形的认识");
        BaseFragment chooser = top(main);
        ListView subjects = find(chooser.getView(), ListView.class);
        waitFor(() -> subjects.getAdapter().getCount() == 1);
        subjects.performItemClick(null, 0, 0);
        chooser.getRightText().performClick();
        waitFor(() -> top(main) instanceof WebViewFragment);
        String page = page(top(main));
        assertTrue(page, page.contains("发起：小刚") && page.contains("三角形有三条边") && !page.contains("3 + 5"));
        main.onBackPressed();
        waitFor(() -> top(main) == duels);
        ListView mine = find(duels.getItem(0).getView(), ListView.class);
        waitFor(() -> visibleTexts(mine).contains("小刚的挑战"));
    }
}
