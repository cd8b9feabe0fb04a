package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/** RequestFragment's paging with Pagination, on the student's own duels (DoSubjectFragment): 20 rows a page. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest extends AppTestSupport {

    @Test
    public void listLoadsNextPageAtItsEndAndRefreshStartsOver() throws Exception {
        // xiaogang has set 25 duels (the call that DoSubjectFragment's menu makes)
        for (int i = 0; i < 25; i++) new URL("http://127.0.0.1:" + PORT + "/phone/api/duel/add?uid=1003&userIds=&subjectIds=1&equipmentId=0").openStream().close();
        final MainActivity main = login("xiaogang", "abc123");
        callPage(main, "{\"method\":\"openNativePage_DoExercises_Stu\"}");
        DoSubjectFragment duels = null;
        // the page's own list: the pager's views need not stand in page order
        for (android.support.v4.app.Fragment f : top(main).getChildFragmentManager().getFragments())
            if (f instanceof DoSubjectFragment) duels = (DoSubjectFragment) f;
        final ListView list = find(duels.getView(), ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertTrue(visibleTexts(list).contains("小刚的挑战"));
        // pulled down: page 1 again, in place of all rows
        duels.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 20);
    }
}
