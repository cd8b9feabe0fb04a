package com.plugin.content;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * An installed plug-in: its package name (the plug-in id), version, where its apk was copied,
 * whether it is enabled, and its fragments (fragment id to class name, from the apk's
 * application meta-data). The context is built on first use and not saved.
 */
public class PluginDescriptor {
    private String packageName;
    private String version;
    private String installedPath;
    private boolean enabled;
    private Map<String, String> fragments = new HashMap<String, String>();
    private Context pluginContext;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstalledPath() {
        return installedPath;
    }

    public void setInstalledPath(String installedPath) {
        this.installedPath = installedPath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, String> getFragments() {
        return fragments;
    }

    public void setFragments(Map<String, String> fragments) {
        this.fragments = fragments;
    }

    @JSONField(serialize = false, deserialize = false)
    public Context getPluginContext() {
        return pluginContext;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPluginContext(Context pluginContext) {
        this.pluginContext = pluginContext;
    }
}
