package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** RequestFragment's paging with Pagination, on the student's own duels (DoSubjectFragment): 20 rows a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListPagingTest.NullTextToast.class)
public class ListPagingTest extends AppTestSupport {

    /** A failed load's toast has no text (transport failures carry none): a device (target SDK 23) shows it empty, Robolectric's Toast throws. */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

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
        // page 2 first fails (no server at the address), and the next scroll to the end asks for it again
        pointAppAt(PORT + 9);
        list.setSelection(19);
        waitFor(() -> "".equals(ShadowToast.getTextOfLatestToast()));
        pointAppAt(PORT);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertTrue(visibleTexts(list).contains("小刚的挑战"));
        // pulled down, which only the list's top allows: page 1 again, in place of all rows
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        duels.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 20);
    }
}
