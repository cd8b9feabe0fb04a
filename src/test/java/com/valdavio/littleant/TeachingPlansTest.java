package com.valdavio.littleant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The resource library's teach plans open by type; a downloaded and an uploaded file are listed in the cloud's transfer lists. */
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
        new File(App.getSaveFolder(), "avatar.png").delete();
        callPage(main, "{\"method\":\"downLoadFile\",\"cloudFile\":\"{\\\"id\\\":7,\\\"name\\\":\\\"avatar.png\\\",\\\"path\\\":\\\"" + App.UPLOAD_URL_NEW + "/avatar.png\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> visibleTexts(top(main).getView()).contains("avatar.png  已完成"));
        main.onBackPressed();
        File answer = new File(App.getSaveFolder(), "answer.txt");
        Files.write(answer.toPath(), "1 + 1 = 2".getBytes("UTF-8"));
        callPage(main, "{\"method\":\"uploadAttechment\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("file", new ArrayList<>(List.of(answer.getPath()))));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        page(tab(main, "personal"), "openNativePage_AntPlate");
        top(main).getRightText().performClick();
        top(main).getView().findViewById(R.id.downloadLayout).performClick();
        List<String> downloads = visibleTexts(top(main).getActivity().getWindow().getDecorView());
        assertTrue(downloads.toString(), downloads.contains("下载任务") && downloads.stream().anyMatch(t -> t.startsWith("avatar.png  20")));
        main.onBackPressed();
        top(main).getView().findViewById(R.id.uploadLayout).performClick();
        List<String> uploads = visibleTexts(top(main).getView());
        assertTrue(top(main) instanceof TaskListFragment && top(main).getTitle(main).equals("上传任务"));
        assertTrue(uploads.toString(), uploads.stream().anyMatch(t -> t.startsWith("answer.txt  20")));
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
