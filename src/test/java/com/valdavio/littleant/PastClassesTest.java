package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pili.pldroid.playerdemo.classcard.NewClassCardVideoPlayFragment;
import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.ClassHuiguListRecycleAdapter;
import com.valdavio.littleant.widget.EmptyView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The student's past live classes, newest first, filtered by subject and school or searched by keyword; a class's page plays its video full screen; their grid pulled to refresh shows its rows once; a failed refresh stops its spinner and a failed next page is asked for again; the notable teachers' spaces. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for the list to lay out every row
public class PastClassesTest extends AppTestSupport {

    @Test
    public void pastClassesFilteredAndPlayed() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_LiveReview_Stu\"}");
        View review = top(main).getView();
        waitFor(() -> rows(main).contains("数学公开课：认识分数"));
        List<String> all = rows(main);
        assertTrue(all.toString(), all.indexOf("2024/05/14") < all.indexOf("口算技巧") && all.indexOf("口算技巧") < all.indexOf("古诗朗读回顾")
                && all.indexOf("古诗朗读回顾") < all.indexOf("2024/05/13") && all.indexOf("2024/05/13") < all.indexOf("数学公开课：认识分数"));
        assertFalse(all.contains("语文直播：古诗朗读"));

        review.findViewById(R.id.rl_subject).performClick();
        pick((ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView(), "语文");
        waitFor(() -> rows(main).contains("古诗朗读回顾") && !rows(main).contains("口算技巧"));
        assertFalse(rows(main).contains("数学公开课：认识分数"));

        RecyclerView list = find(main.getSupportFragmentManager().findFragmentById(R.id.teacher_fragment_layout).getView(), RecyclerView.class);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = find(top(main).getView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pc/liveinfo/show/1001/11?"));
        String video = "http://127.0.0.1:" + PORT + "/upload/live611.mp4";
        JSInterface js = (JSInterface) shadowOf(page).getJavascriptInterface("phone");
        js.callHandler("{\"method\":\"startPlayer\",\"url\":\"" + video + "\",\"isClick\":false}");
        Intent play = shadowOf(main).getNextStartedActivity();
        ClassCardNewPLVideoPlayActivity player = Robolectric.buildActivity(ClassCardNewPLVideoPlayActivity.class, play).setup().get();
        Fragment f = player.getFragmentManager().findFragmentById(R.id.relative_latyout);
        assertTrue(f instanceof NewClassCardVideoPlayFragment);
        assertEquals(video, f.getArguments().getString("videoPath"));
        js.callHandler("{\"method\":\"closePlayer\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        review.findViewById(R.id.rl_school).performClick();
        pick((ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView(), "第二中学");
        waitFor(() -> find(main.getSupportFragmentManager().findFragmentById(R.id.teacher_fragment_layout).getView(), EmptyView.class).isShown());
        assertFalse(rows(main).contains("古诗朗读回顾"));
    }

    @Test
    public void pickedSchoolKeptWhenItsListIsShownAgain() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_LiveReview_Stu\"}");
        View review = top(main).getView();
        waitFor(() -> rows(main).contains("数学公开课：认识分数"));
        review.findViewById(R.id.rl_school).performClick();
        ListView schools = (ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 3);
        pick(schools, "实验小学");
        // the school list is opened again, drawn, and closed without a pick
        review.findViewById(R.id.rl_school).performClick();
        waitFor(() -> schools.getChildCount() == 3);
        shadowOf(App.getInstance()).getLatestPopupWindow().dismiss();
        review.findViewById(R.id.rl_subject).performClick();
        pick((ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView(), "语文");
        waitFor(() -> rows(main).contains("古诗朗读回顾"));
        assertFalse(rows(main).contains("口算技巧"));
    }

    @Test
    public void searchListsPastClassesByTitleTeacherOrCourse() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_LiveReview_Stu\"}");
        top(main).getRightLogo().performClick();
        final LivedClassesSearchFragment search = (LivedClassesSearchFragment) top(main);
        EditText keyword = find(search.getView(), EditText.class);
        keyword.setText("李老师");
        waitFor(() -> found(search).contains("成语故事") && found(search).contains("古诗朗读回顾"));
        assertFalse(found(search).contains("口算技巧"));
        keyword.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(search.getChildFragmentManager().findFragmentById(R.id.search_fragment_layout));
        keyword.setText("成语");
        waitFor(() -> found(search).contains("成语故事") && !found(search).contains("古诗朗读回顾"));
        find(search.getView(), RecyclerView.class).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().contains("/pc/liveinfo/show/1001/1901?"));
    }

    @Test
    public void notableTeacherSpaceShowsLivesAndMaterials() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_FamousTeacherSpace_Stu\"}");
        clickItem(find(top(main).getView(), ListView.class), "李老师");
        final NotableTeacherFragment space = (NotableTeacherFragment) top(main);
        waitFor(() -> visibleTexts(space.getView()).containsAll(Arrays.asList("名师视频开课", "语文直播：古诗朗读", "资源列表", "古诗朗读课件")));
        assertFalse(visibleTexts(space.getView()).contains("数学直播：分数复习"));
        assertFalse(visibleTexts(space.getView()).contains("分数课件"));
        GridView materials = find(space.getChildFragmentManager().findFragmentById(R.id.material_layout).getView(), GridView.class);
        materials.performItemClick(materials.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(find(top(main).getView(), WebView.class)).getLastLoadedUrl().contains("/pc/material/show/3002/1901/1001?"));
    }

    /** The past classes' grid, pulled to refresh, shows each class once: page one takes the place of the rows. */
    @Test
    public void pastClassesGridPulledToRefreshShowsItsRowsOnce() throws Exception {
        MainActivity main = login("xiaoming", "abc123");
        ExSwipeRefreshLayout pull = open(main, new LivedClassesVideoHuiGuFragmentText("", "", "")); // no screen opens it in this version
        RecyclerView list = find(pull, RecyclerView.class);
        waitFor(() -> loaded(pull, list));
        int rows = list.getAdapter().getItemCount();
        pull.autoRefresh();
        waitFor(() -> loaded(pull, list));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Past classes with the network down: a failed pull to refresh stops its spinner, and a failed next page is asked for again at the next scroll to the end. */
    @Test
    public void pastClassesRetryAFailedRefreshOrNextPage() throws Exception {
        List<Object> added = addPastClasses(25);
        try {
            MainActivity main = login("xiaoming", "abc123");
            ExSwipeRefreshLayout pull = open(main, new LivedClassesVideoHuiGuFragment("990000", "", ""));
            RecyclerView list = find(pull, RecyclerView.class);
            waitFor(() -> list.getAdapter().getItemCount() > 20);
            pointAppAt(PORT + 9); // nothing listens there
            pull.autoRefresh();
            waitFor(() -> !pull.isRefreshing());
            failedNextPageAskedForAgain(list);
        } finally {
            lives().removeAll(added);
        }
    }

    /** The grid, its next page failing once, asks for it again at the next scroll to the end. */
    @Test
    public void pastClassesGridAsksAgainForAFailedNextPage() throws Exception {
        List<Object> added = addPastClasses(25);
        try {
            MainActivity main = login("xiaoming", "abc123");
            ExSwipeRefreshLayout pull = open(main, new LivedClassesVideoHuiGuFragmentText("990000", "", ""));
            RecyclerView list = find(pull, RecyclerView.class);
            waitFor(() -> loaded(pull, list));
            pointAppAt(PORT + 9);
            failedNextPageAskedForAgain(list);
        } finally {
            lives().removeAll(added);
        }
    }

    /** Opens the list screen on top of the main screen; its pull-to-refresh view, which holds the list. */
    static ExSwipeRefreshLayout open(MainActivity main, com.valdavio.littleant.base.BaseFragment screen) {
        top(main).startFragment(screen);
        main.getSupportFragmentManager().executePendingTransactions();
        return find(screen.getView(), ExSwipeRefreshLayout.class);
    }

    /** The grid's page has come and its rows are built, down to the footer row that ends them. */
    static boolean loaded(ExSwipeRefreshLayout pull, RecyclerView list) {
        ClassHuiguListRecycleAdapter rows = (ClassHuiguListRecycleAdapter) list.getAdapter();
        return !pull.isRefreshing() && rows.getItemCount() > 0 && rows.getItem(rows.getItemCount() - 1).getViewType() == 3;
    }

    /** The stand-in's lives. */
    static JSONArray lives() throws Exception {
        java.lang.reflect.Field db = com.valdavio.stub.BackendServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(server)).getJSONArray("lives");
    }

    /** Adds n past classes, an hour apart, of a city no other class is in (990000); returns them, to take out again. */
    static List<Object> addPastClasses(int n) throws Exception {
        List<Object> added = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            long start = 1715000000000L - i * 3600000L;
            added.add(new JSONObject().fluentPut("id", 9900 + i).fluentPut("vid", 9900 + i).fluentPut("title", "往期" + i).fluentPut("courseName", "数学")
                    .fluentPut("cityCode", "990000").fluentPut("startTime", start).fluentPut("endTime", start + 1800000L).fluentPut("userId", 3001));
        }
        lives().addAll(added);
        return added;
    }

    /** With the network down (the app pointed where nothing listens), the list is scrolled to its end; with it back, a scroll to the end adds the next page. */
    static void failedNextPageAskedForAgain(RecyclerView list) throws Exception {
        int rows = list.getAdapter().getItemCount();
        scrollToEnd(list);
        pointAppAt(PORT);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() > rows);
    }

    /** Shows the list's last row, drags the list up by a finger that then lifts, so the list comes to rest at its end, and waits till the requests that asked for are answered. */
    static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        waitFor(() -> {
            int[] pending = {0};
            WebService.getInsance(App.getInstance()).getRequestQueue().cancelAll(r -> ++pending[0] < 0); // counts, cancels none
            return pending[0] == 0;
        });
    }

    /** What the search's list shows. */
    static List<String> found(LivedClassesSearchFragment search) {
        return visibleTexts(find(search.getView(), RecyclerView.class));
    }

    /** What the past-classes list under the filters shows. */
    static List<String> rows(MainActivity main) {
        return visibleTexts(find(main.getSupportFragmentManager().findFragmentById(R.id.teacher_fragment_layout).getView(), RecyclerView.class));
    }

    /** Taps the row of list that shows text. */
    static void pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(text + " not in the list");
    }
}
