package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.base.ExImageSlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The page's 图片 choice: photos from the device's media store chosen, previewed, and uploaded for the page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorTest extends AppTestSupport {

    @Test
    public void pageChoosesPreviewsAndUploadsPhotos() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        for (String name : new String[]{"a.png", "b.png", "c.png", "d.gif"}) photo(name);
        callPage(main, "{\"method\":\"selectPictures\",\"callbackId\":\"p1\"}");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = selector.getWindow().getDecorView();
        RecyclerView grid = find(screen, RecyclerView.class);
        assertEquals(4, grid.getAdapter().getItemCount());
        find(screen, "完成(0/9)").performClick();
        assertFalse(selector.isFinishing());
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        ((ViewGroup) grid.getChildAt(3)).getChildAt(1).performClick();
        assertNotNull(find(screen, "完成(2/9)"));

        // the preview: all photos, the tapped one shown and marked in the list below
        ((ViewGroup) grid.getChildAt(2)).getChildAt(0).performClick();
        Activity slide = Robolectric.buildActivity(ExImageSlideActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(slide.getWindow().getDecorView(), ViewPager.class);
        RecyclerView thumbs = find(slide.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, thumbs.getChildAt(1).findViewById(R.id.ll_preview).getVisibility());
        thumbs.getChildAt(2).findViewById(R.id.iv_item_image).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, thumbs.getChildAt(1).findViewById(R.id.ll_preview).getVisibility());
        assertEquals(View.VISIBLE, thumbs.getChildAt(2).findViewById(R.id.ll_preview).getVisibility());

        find(screen, "完成(2/9)").performClick();
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        final WebView page = find(((IndexTabHostFragment) top(main)).getCurrentTabFragment().getView(), WebView.class);
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:Bridge.cb[\"p1\"]"));
        String urls = shadowOf(page).getLastLoadedUrl().replaceAll(".*\\(\"(.*)\"\\);", "$1");
        assertEquals(2, urls.split(",").length);
        for (String u : urls.split(",")) try (InputStream in = new URL(u).openStream()) { assertTrue(in.read() >= 0); }
    }

    /** A photo in the device's media store (a gif is not offered): the server's board.png under that name. */
    private static void photo(String name) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/png");
        Uri uri = App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = App.getInstance().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
             InputStream in = new URL("http://127.0.0.1:" + PORT + "/upload/board.png").openStream()) {
            c.moveToFirst();
            new File(c.getString(0)).getParentFile().mkdirs();
            Files.copy(in, new File(c.getString(0)).toPath());
        }
    }
}
