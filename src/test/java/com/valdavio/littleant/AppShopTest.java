package com.valdavio.littleant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.plugin.content.PluginDescriptor;
import com.plugin.core.PluginLoader;
import com.valdavio.littleant.utils.PluginUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The school's app shop opened from the student's page: list, detail, download and install. */
@RunWith(RobolectricTestRunner.class)
public class AppShopTest extends AppTestSupport {

    @Test
    public void shopListsDetailsDownloadsAndMarksInstalled() throws Exception {
        final MainActivity main = login("xiaoming", "abc123");
        callPage(main, "{\"method\":\"openNativePage_application_mall\"}");
        waitFor(() -> visibleTexts(top(main).getView()).contains("古诗词"));
        assertTrue(visibleTexts(top(main).getView()).containsAll(java.util.Arrays.asList("口算练习", "简介：每日口算小练习", "版本号：2.1")));

        ListView list = find(top(main).getView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> visibleTexts(top(main).getView()).contains("包名：com.example.kousuan"));
        assertTrue(visibleTexts(top(main).getView()).contains("版本号：v1.0"));
        main.onBackPressed();

        find(find(top(main).getView(), ListView.class).getChildAt(0), "安装").performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        PackageInfo info = main.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals("com.example.kousuan", info.packageName);

        // the system installs it: the row turns 已安装, the apk is removed, and a tap downloads nothing
        shadowOf(main.getPackageManager()).installPackage(info);
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kousuan")));
        waitFor(() -> !apk.exists());
        find(find(top(main).getView(), ListView.class).getChildAt(0), "已安装").performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** PluginUtils.install: a registered plug-in is replaced, not refused, and removed even when the new apk fails. */
    @Test
    public void pluginInstallReplacesAndRemoves() throws Exception {
        File apk = File.createTempFile("kousuan", ".apk");
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/upload/kousuan.apk").openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PluginUtils plugins = PluginUtils.getInstance(App.getInstance());
        assertEquals(Boolean.TRUE, install(plugins, apk.getPath()));
        PluginDescriptor first = plugins.getPlugin("com.example.kousuan");
        assertTrue(first.isEnabled());
        assertEquals("1.0", first.getVersion());
        assertSame(first, PluginLoader.getPluginDescriptorByFragmenetId("kousuan_main"));
        // the apk has no code: no fragment class, but its resources fall back to the host's for host ids
        assertNull(PluginLoader.loadPluginFragmentClassById("kousuan_main"));
        assertEquals(App.getInstance().getResources().getResourceName(R.string.app_name),
                first.getPluginContext().getResources().getResourceName(R.string.app_name));

        assertEquals(Boolean.TRUE, install(plugins, apk.getPath()));
        assertNotSame(first, plugins.getPlugin("com.example.kousuan"));
        assertTrue(plugins.getPlugin("com.example.kousuan").isEnabled());

        assertEquals(Boolean.FALSE, install(plugins, apk.getPath() + ".missing"));
        assertNull(plugins.getPlugin("com.example.kousuan"));
        assertFalse(new File(first.getInstalledPath()).exists());
    }

    private static Boolean install(PluginUtils plugins, String path) throws Exception {
        final Boolean[] ok = new Boolean[1];
        plugins.install("com.example.kousuan", path, (name, success) -> ok[0] = success);
        waitFor(() -> ok[0] != null);
        return ok[0];
    }
}
