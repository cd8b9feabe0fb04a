package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.photoselector.model.PhotoModel;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.utils.PaintColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

/** The avatar menu, settings (avatar upload, text size, note colour, switching user) and changing passwords. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void settingsChangeAvatarTextSizeNoteColourAndUser() throws Exception {
        final MainActivity main = login("mingma", "abc123");
        // Nothing in the app opens the avatar menu, the settings' only opener: started as a caller would.
        top(main).startFragment(new AvatarFragment());
        top(main).getView().findViewById(R.id.avatar_setting).performClick();
        final BaseFragment setting = top(main);
        assertTrue(visibleTexts(setting.getView()).contains("小明妈妈"));

        setting.getView().findViewById(R.id.tab_change_textsize).performClick();
        find(top(main).getView(), "大").performClick();
        assertEquals("大", ((android.widget.TextView) top(main).getView().findViewById(R.id.sizeStyle)).getText().toString());

        setting.getView().findViewById(R.id.tab_change_noteColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar alpha = find(picker.getWindow().getDecorView(), SeekBar.class);
        ((SeekBar) ((android.view.ViewGroup) alpha.getParent()).getChildAt(2)).setProgress(255);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF0000, PaintColorUtils.getInstance(main).getNoteColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) top(main).getView().findViewById(R.id.noteColor).getBackground()).getColor());

        top(main).getView().findViewById(R.id.tab_change_avatar).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File png = png(new File(main.getCacheDir(), "me.png"));
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(png.getPath()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        waitFor(() -> "头像修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = App.getInstance().getLoginUsers().getAvatar();
        assertTrue(avatar, avatar.matches("http://127.0.0.1:\\d+/upload/\\d+_123.jpg"));
        assertEquals(avatar, JSON.parseObject(post("/phone/api/login", "account=mingma&password=abc123")).getJSONObject("result").getString("avatar"));

        top(main).getView().findViewById(R.id.tab_change_user).performClick();
        assertTrue(loginStarted(main));
        assertNull(App.getInstance().getLoginUsers());
    }

    @Test
    public void studentChangesPasswordWithPhoto() throws Exception {
        MediaProvider media = MediaProvider.install();
        final MainActivity main = login("xiaoming", "abc123");
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final BaseFragment change = top(main);
            assertTrue(change instanceof StudentChangePasswordFragment);
            change.getView().findViewById(R.id.submit).performClick();
            assertEquals(main.getString(R.string.Please_take_photos_for_verification), ShadowToast.getTextOfLatestToast());
            change.getView().findViewById(R.id.add_fengmian_layout).performClick();
            Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // below target 30 the framework hands the camera the media scanner's content URI for the file
            png(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            waitFor(() -> change.getView().findViewById(R.id.add_fengmian_layout).getVisibility() == View.GONE);
            type(change, R.id.old_password, "abc124", R.id.new_password, "abcd1234", R.id.repeat_password, "abcd1234");
            assertEquals(main.getString(R.string.the_original_password_is_incorrect), ShadowToast.getTextOfLatestToast());
            type(change, R.id.old_password, "abc123", R.id.new_password, "abcd1234", R.id.repeat_password, "abcd4321");
            assertEquals(main.getString(R.string.two_passwords_are_inconsistent), ShadowToast.getTextOfLatestToast());
            type(change, R.id.old_password, "abc123", R.id.new_password, "abcd1234", R.id.repeat_password, "abcd1234");
            waitFor(() -> loginStarted(main));
            assertTrue(post("/phone/api/login", "account=xiaoming&password=abc123").contains("用户名或密码错误"));
            assertEquals("xiaoming", login("xiaoming", "abcd1234") != null ? App.getInstance().getLoginUsers().getColAccount() : null);
        } finally {
            post("/phone/api/password/change", "account=xiaoming&password=abc123");
        }
    }

    @Test
    public void teacherScreenChangesPasswordWithSmsCode() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        try {
            ((JSInterface) shadowOf(find(tab(main, "personal").getView(), WebView.class)).getJavascriptInterface("phone")).findOrChangePass("xiaoming", "m1", "TEAC", "change");
            final BaseFragment change = top(main);
            assertTrue(change instanceof TeacherChangePassWordFragment);
            type(change, R.id.zhanghao, "abc124", R.id.sure_phoneNumber);
            assertEquals(main.getString(R.string.the_original_password_is_incorrect), ShadowToast.getTextOfLatestToast());
            type(change, R.id.zhanghao, "abc123", R.id.sure_phoneNumber);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("13800000001"));
            final AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
            find(code.getWindow().getDecorView(), EditText.class).setText("x");
            code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> main.getString(R.string.verification_code_error).equals(ShadowToast.getTextOfLatestToast()));
            String sent = ((Map<String, String>) ReflectionHelpers.getField(server, "codes")).get("13800000001");
            find(code.getWindow().getDecorView(), EditText.class).setText(sent);
            code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> change.getView().findViewById(R.id.settingMimaLayout).getVisibility() == View.VISIBLE);
            type(change, R.id.password, "abcd1234", R.id.surePassword, "abcd4321", R.id.sure_password);
            assertEquals(main.getString(R.string.two_passwords_are_inconsistent), ShadowToast.getTextOfLatestToast());
            type(change, R.id.password, "abcd1234", R.id.surePassword, "abcd1234", R.id.sure_password);
            waitFor(() -> loginStarted(main));
            assertTrue(post("/phone/api/login", "account=xiaoming&password=abcd1234").contains("\"success\":true"));
        } finally {
            post("/phone/api/password/change", "account=xiaoming&password=abc123");
        }
    }

    /** Whether the screens started since the last look include the login screen. */
    static boolean loginStarted(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) return true;
        return false;
    }

    /** Sets the fields (id, text pairs) and taps the last id, or submit. */
    static void type(BaseFragment f, Object... idsAndTexts) {
        int i = 0;
        for (; i + 1 < idsAndTexts.length; i += 2) ((EditText) f.getView().findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        f.getView().findViewById(i < idsAndTexts.length ? (Integer) idsAndTexts[i] : R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Files.write(f.toPath(), Base64.getDecoder().decode(JSON.parseObject(data).getJSONObject("files").getString("board.png")));
        return f;
    }

    /** A form POST to the backend stand-in, its answer as text. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
