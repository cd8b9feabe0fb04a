package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.valdavio.littleant.widget.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A past class's handouts, marked with the student's own notes on them (a parent sees the child's), open in the viewers; a class without handouts shows none. */
@RunWith(RobolectricTestRunner.class)
public class HandoutsTest extends AppTestSupport {

    @Test
    public void classHandoutsShowTheStudentsNotes() throws Exception {
        final GridView grid = find(handouts("xiaoming", "课堂: 三年级(1)班分数的初步认识"), GridView.class);
        waitFor(() -> grid.getCount() == 2);
        View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), markers(first));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), markers(second));

        MainActivity main = (MainActivity) grid.getContext();
        second.findViewById(R.id.redImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(top(main).getView()).containsAll(Arrays.asList("当前疑问", "1/1")));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(second, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(top(main).getView()).contains("2/2"));
        // a parent opens the class from the child's class performance and sees the same marks
        MainActivity parent = login("mingma", "abc123");
        clickItem(find(tab(parent, "personal").getView(), GridView.class), "孩子课堂表现");
        clickItem(find(top(parent).getView(), ListView.class), "课堂: 三年级(1)班分数的初步认识");
        final GridView child = find(handouts(parent), GridView.class);
        waitFor(() -> child.getCount() == 2);
        assertEquals(List.of(markers(first), markers(second)), List.of(markers(child.getAdapter().getView(0, null, child)), markers(child.getAdapter().getView(1, null, child))));
    }

    @Test
    public void classWithoutHandoutsShowsNone() throws Exception {
        final View page = handouts("xiaogang", "课堂: 四年级(2)班长方形的周长");
        waitFor(() -> find(page, EmptyView.class).isShown());
        assertEquals(0, find(page, GridView.class).getCount());
    }

    /** Logs in, opens the class review from the student's page, taps the class and its 讲义回顾 page. */
    static View handouts(String account, String clazz) throws Exception {
        MainActivity main = login(account, "abc123");
        callPage(main, "{\"method\":\"openNativePage_ClassReview_Stu\"}");
        final ListView classes = find(top(main).getView(), ListView.class);
        waitFor(() -> classes.getAdapter().getCount() > 0);
        assertFalse(visibleTexts(classes).contains("课堂: 三年级(1)班古诗两首")); // not finished
        PastClassesTest.pick(classes, clazz);
        return handouts(main);
    }

    /** Taps 讲义回顾 on the class review on top. */
    static View handouts(MainActivity main) {
        PagerFragment review = (PagerFragment) top(main);
        find(review.getView(), "讲义回顾").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return review.getCurrentFragment().getView();
    }

    static List<Integer> markers(View cell) {
        return Arrays.asList(cell.findViewById(R.id.blueImage).getVisibility(), cell.findViewById(R.id.redImage).getVisibility());
    }
}
