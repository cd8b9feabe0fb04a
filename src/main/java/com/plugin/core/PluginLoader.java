package com.plugin.core;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.plugin.content.PluginDescriptor;
import com.valdavio.littleant.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * The registry of installed plug-ins. Installing reads the apk's package, copies the apk into the
 * app's storage and records a descriptor (kept in preferences across runs); a plug-in is disabled
 * until enabled. A plug-in's fragments are loaded from its apk with its own resources.
 */
public class PluginLoader {
    public static final int SUCCESS = 0, SRC_FILE_NOT_FOUND = 1, PARSE_MANIFEST_FAIL = 2, COPY_FILE_FAIL = 3,
            PLUGIN_ALREADY_INSTALLED = 4;
    private static Map<String, PluginDescriptor> sDescriptors;

    public static Application getApplicatoin() {
        return App.getContext();
    }

    public static synchronized int installPlugin(String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) return SRC_FILE_NOT_FOUND;
        PackageInfo info = getApplicatoin().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (info == null) return PARSE_MANIFEST_FAIL;
        if (descriptors().containsKey(info.packageName)) return PLUGIN_ALREADY_INSTALLED;
        File dest = new File(getApplicatoin().getDir("plugins", Context.MODE_PRIVATE), info.packageName + ".apk");
        try {
            copy(new File(apkPath), dest);
        } catch (IOException e) {
            dest.delete();
            return COPY_FILE_FAIL;
        }
        PluginDescriptor des = new PluginDescriptor();
        des.setPackageName(info.packageName);
        des.setVersion(info.versionName);
        des.setInstalledPath(dest.getAbsolutePath());
        Bundle meta = info.applicationInfo == null ? null : info.applicationInfo.metaData;
        if (meta != null) {
            for (String key : meta.keySet()) {
                if (meta.get(key) instanceof String) des.getFragments().put(key, meta.getString(key));
            }
        }
        descriptors().put(des.getPackageName(), des);
        save();
        return SUCCESS;
    }

    public static synchronized void enablePlugin(String pluginId, boolean enable) {
        PluginDescriptor des = descriptors().get(pluginId);
        if (des != null) {
            des.setEnabled(enable);
            save();
        }
    }

    public static synchronized void remove(String pluginId) {
        PluginDescriptor des = descriptors().remove(pluginId);
        if (des != null) {
            new File(des.getInstalledPath()).delete();
            save();
        }
    }

    public static synchronized PluginDescriptor getPluginDescriptorByPluginId(String pluginId) {
        return descriptors().get(pluginId);
    }

    /** The enabled plug-in that declares this fragment id, or null. */
    public static synchronized PluginDescriptor getPluginDescriptorByFragmenetId(String fragmentId) {
        for (PluginDescriptor des : descriptors().values()) {
            if (des.isEnabled() && des.getFragments().containsKey(fragmentId)) return des;
        }
        return null;
    }

    /** The fragment class loaded from its plug-in's apk, or null if none declares it or it fails. */
    public static Class<?> loadPluginFragmentClassById(String fragmentId) {
        PluginDescriptor des = getPluginDescriptorByFragmenetId(fragmentId);
        if (des == null) return null;
        try {
            if (des.getPluginContext() == null) des.setPluginContext(createPluginContext(des));
            return des.getPluginContext().getClassLoader().loadClass(des.getFragments().get(fragmentId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** base, with the plug-in's resources, assets and classes. */
    public static Context getNewPluginComponentContext(Context pluginContext, Context base) {
        return new PluginContext(base, pluginContext.getResources(), pluginContext.getClassLoader());
    }

    private static Context createPluginContext(PluginDescriptor des) throws Exception {
        Application app = getApplicatoin();
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, des.getInstalledPath());
        Resources res = new PluginResourceWrapper(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        ClassLoader loader = new DexClassLoader(des.getInstalledPath(), app.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath(),
                null, PluginLoader.class.getClassLoader());
        return new PluginContext(app, res, loader);
    }

    private static Map<String, PluginDescriptor> descriptors() {
        if (sDescriptors == null) {
            sDescriptors = new HashMap<String, PluginDescriptor>();
            String saved = getApplicatoin().getSharedPreferences("plugins", Context.MODE_PRIVATE).getString("descriptors", null);
            if (saved != null) {
                for (PluginDescriptor des : JSON.parseArray(saved, PluginDescriptor.class)) {
                    sDescriptors.put(des.getPackageName(), des);
                }
            }
        }
        return sDescriptors;
    }

    private static void save() {
        getApplicatoin().getSharedPreferences("plugins", Context.MODE_PRIVATE).edit()
                .putString("descriptors", JSON.toJSONString(new ArrayList<PluginDescriptor>(sDescriptors.values()))).commit();
    }

    private static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    private static class PluginContext extends ContextWrapper {
        private final Resources resources;
        private final ClassLoader classLoader;

        PluginContext(Context base, Resources resources, ClassLoader classLoader) {
            super(base);
            this.resources = resources;
            this.classLoader = classLoader;
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        @Override
        public AssetManager getAssets() {
            return resources.getAssets();
        }

        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }
    }
}
