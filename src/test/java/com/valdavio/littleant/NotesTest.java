package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.NoteDetailFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * A note saved into a new category shows up in the student's note categories, its picture opens in the
 * photo viewer and downloads; a new category without pictures says so. A category checked and deleted
 * is gone from the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTestSupport {

    @Test
    public void noteSavedToNewCategoryIsListedViewedAndDownloaded() throws Exception {
        final MediaProvider media = MediaProvider.install();
        new File("/sdcard/Pictures").mkdirs(); // the device's pictures folder, where the note page is drawn
        final MainActivity main = login("xiaoming", "abc123");
        top(main).startFragment(new NotesCategoryListFragment() { // as the student's "my notes" tile (PersonalFragmentForStudent) opens it
            @Override
            protected boolean hasActionBar() {
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFragment notes = top(main);
        final ListView list = find(notes.getView(), ListView.class);
        waitFor(() -> visibleTexts(list).contains("数学笔记"));
        Thread.sleep(300); // and the categories that the screen asked for when it was made
        shadowOf(Looper.getMainLooper()).idle();

        notes.getRightLogo().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_create_notes));
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_shuoshuo).performClick();
        Activity editor = Robolectric.buildActivity(me.kareluo.imaging.NoteEditActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        notes.onActivityResult(BaseFragment.REQ_IMAGE_EDIT, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View categories = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (final String title : Arrays.asList("英语笔记", "语文笔记")) {
            categories.findViewById(R.id.create).performClick();
            AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
            find(name.getWindow().getDecorView(), EditText.class).setText(title);
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> visibleTexts(categories).contains(title));
        }
        assertTrue(visibleTexts(categories).contains("数学笔记"));
        PastClassesTest.pick(find(categories, ListView.class), "语文笔记");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        ((RequestFragment<?>) notes).onRefresh(); // pulled down
        waitFor(() -> visibleTexts(list).containsAll(Arrays.asList("数学笔记", "英语笔记", "语文笔记")));
        PastClassesTest.pick(list, "语文笔记");
        final BaseFragment detail = top(main);
        assertTrue(detail instanceof NoteDetailFragment);
        final GridView grid = find(detail.getView(), GridView.class);
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View photo = top(main).getView();
        assertTrue(visibleTexts(photo).containsAll(Arrays.asList("图片查看", "1/1")));
        find(photo, uk.co.senab.photoview.PhotoView.class).performLongClick();
        ShadowToast.reset();
        PastClassesTest.pick(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "下载图片");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = App.getSaveImagesFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(media.files.contains(saved[0].getAbsolutePath())); // shown to gallery apps

        // downloads again and goes back before the picture has arrived
        find(photo, uk.co.senab.photoview.PhotoView.class).performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        main.onBackPressed();
        assertTrue(top(main) instanceof NoteDetailFragment);
        waitFor(() -> media.files.size() == 2);
        assertEquals(2, App.getSaveImagesFolder().listFiles().length);
        assertTrue(new File(media.files.get(1)).length() > 0);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        PastClassesTest.pick(find(top(main).getView(), ListView.class), "英语笔记");
        final View empty = top(main).getView();
        waitFor(() -> visibleTexts(empty).contains("暂无笔记"));
        assertEquals(0, find(empty, GridView.class).getCount());
    }

    /** A category checked in the list and deleted is deleted on the server too, so a refresh does not bring it back. */
    @Test
    public void checkedCategoryDeletedIsGoneAfterRefresh() throws Exception {
        final MainActivity main = login("xiaohong", "abc123");
        final Long[] created = {null};
        WebService.getInsance(main).createNotes(new ObjectRequest<Long, QXResponse<Long>>() {
            @Override
            public void onResponse(QXResponse<Long> response) {
                created[0] = response.getResult();
            }
        }, "1002", "作文笔记");
        waitFor(() -> created[0] != null);
        // Nothing in the app opens this list: started as a caller would.
        top(main).startFragment(new NotesCateListFragment());
        final RequestFragment<?> notes = (RequestFragment<?>) top(main);
        // Handed to the list as a "delete_status" broadcast hands it (the app's broadcast receiver stays
        // with the first test's app, so a later test's broadcast reaches no one).
        JsonProtocol status = new JsonProtocol("delete_status");
        status.put("status", 8); // selection mode, where a tap checks a row
        notes.onReceive(status);
        clickItem(find(notes.getView(), ListView.class), "作文笔记");
        status.put("status", 6); // delete the checked rows
        notes.onReceive(status);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        notes.onRefresh(); // pulled down
        waitFor(() -> visibleTexts(notes.getView()).contains("暂无笔记"));
    }
}
