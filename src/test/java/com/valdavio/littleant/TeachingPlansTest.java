package com.valdavio.littleant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** J21: the resource library's teach plans open by type; the cloud's transfer list opens its task lists. */
@RunWith(RobolectricTestRunner.class)
public class TeachingPlansTest extends AppTestSupport {

    @Test
    public void teachPlansOpenByTypeAndTransferListsOpen() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        page(tab(main, "personal"), "openNativePage_ResourceLibrary");
        final ListView plans = find(((PagerFragment) top(main)).getCurrentFragment().getView(), ListView.class);
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 3);
        clickItem(plans, "古诗朗读.flv");
        assertEquals("仅支持MP4格式", ShadowToast.getTextOfLatestToast());
        clickItem(plans, "分数微课.mp4");
        assertEquals(App.VALDAVIO_FOR_EDUCATION_ROOT + "/upload/fenshu.mp4", shadowOf(main).getNextStartedActivity().getDataString());
        final File pdf = new File(App.getSaveFolder(), "plan1.pdf");
        pdf.delete();
        clickItem(plans, "分数的初步认识教案.pdf");
        waitFor(() -> fragment(main.getSupportFragmentManager(), PDFViewFragment.class) != null);
        byte[] served = Base64.getDecoder().decode(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONObject("files").getString("plan1.pdf"));
        assertArrayEquals(served, Files.readAllBytes(pdf.toPath()));

        while (!(top(main) instanceof IndexTabHostFragment)) main.onBackPressed();
        page(tab(main, "personal"), "openNativePage_AntPlate");
        top(main).getRightText().performClick();
        top(main).getView().findViewById(R.id.downloadLayout).performClick();
        assertTrue(visibleTexts(top(main).getActivity().getWindow().getDecorView()).contains("下载任务"));
        main.onBackPressed();
        top(main).getView().findViewById(R.id.uploadLayout).performClick();
        assertTrue(top(main) instanceof TaskListFragment && top(main).getTitle(main).equals("上传任务"));
    }

    static <T> T fragment(FragmentManager fm, Class<T> c) {
        // support 23.2.1: null where no fragment was ever added, and null slots for removed ones
        for (Fragment f : fm.getFragments() != null ? fm.getFragments() : java.util.Collections.<Fragment>emptyList()) {
            if (c.isInstance(f)) return c.cast(f);
            T t = f != null ? fragment(f.getChildFragmentManager(), c) : null;
            if (t != null) return t;
        }
        return null;
    }
}
