package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valdavio.littleant.personaltab.PersonalStudentNewIndexWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.net.URL;
import java.util.Arrays;

/** The main screen's tabs for a student and a parent, switched by tapping them, and their personal pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabsTest.RealTabHost.class, MainTabsTest.RealTabSpec.class})
public class MainTabsTest extends AppTestSupport {

    /** Robolectric's TabHost shadow puts indicators outside the TabWidget, where a tap switches nothing: the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void studentTabs() throws Exception {
        final IndexTabHostFragment tabs = (IndexTabHostFragment) top(login("xiaoming", "abc123"));
        assertEquals(5, tabs.mTabWidget.getTabCount());
        tap(tabs, 3);
        assertEquals("contacts", tabs.getCurrentTabTag());
        waitFor(() -> visibleTexts(tabs.getView()).contains("实验小学公众号"));
        tap(tabs, 2);
        assertTrue(tabs.getCurrentTabFragment() instanceof PersonalStudentNewIndexWebViewFragment);
        WebView web = find(tabs.getCurrentTabFragment().getView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8091/#/teachingSpaceStudent?") && url.endsWith("access_user=1001"));
        TextView badge = (TextView) tabs.getTabView("personal").findViewById(R.id.badger);
        waitFor(() -> App.getInstance().getStatistics() != null && badge.getVisibility() == View.VISIBLE);
        assertEquals("" + App.getInstance().getStatistics().getVideoClassCount(), badge.getText().toString());
        tap(tabs, 4);
        assertTrue(tabs.getCurrentTabFragment() instanceof IndexTabHostFragment.StudentSpaceFragment);
    }

    @Test
    public void parentTabsAndPersonalPage() throws Exception {
        final IndexTabHostFragment tabs = (IndexTabHostFragment) top(login("mingma", "abc123"));
        assertEquals(4, tabs.mTabWidget.getTabCount());
        assertNull(tabs.getTabView("space"));
        tap(tabs, 2);
        assertTrue(tabs.getCurrentTabFragment() instanceof PersonalFragmentForParent);
        String percent = new String(new URL(App.ANT_SERVICE_ROOT + "/edu/percent?uid="
                + App.getInstance().getLoginUsers().getColUid()).openStream().readAllBytes(), "UTF-8");
        waitFor(() -> visibleTexts(tabs.getCurrentTabFragment().getView())
                .equals(Arrays.asList("作业情况", "击败" + percent + "%学生", "学习轨迹", "孩子课堂表现")));
    }

    private static void tap(TabHostFragment tabs, int index) {
        tabs.mTabWidget.getChildTabViewAt(index).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
