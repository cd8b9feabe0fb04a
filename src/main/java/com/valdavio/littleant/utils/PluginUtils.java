/*
 * Wraps PluginLoader for app code: it looks up plugin descriptors, installs or replaces a plugin
 * off the main thread, and builds plugin fragments. Install reports its outcome through a
 * PluginChangedListener. The fragment loaders create the fragment by reflection and hand it a
 * context built from the plugin's context and this instance's stored context. Instances come only
 * from getInstance, one per application context.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.plugin.content.PluginDescriptor;
import com.plugin.core.PluginLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PluginUtils {
	public interface PluginChangedListener {
		public void onPluginInstalled(String pakcageName,
				boolean isInstallSucess);
	}

	private Context mContext;
	private static PluginUtils utils;
	/**
	 * Keyed by application context, so every Activity or Service of one app shares one instance;
	 * entries are never removed.
	 */
	private static Map<Context, PluginUtils> smaps = new HashMap<Context, PluginUtils>();

	private PluginUtils(Context context) {
		this.mContext = context;
	}

	public static PluginUtils getInstance(Context context) {
		// Normalizing to the application context keeps short-lived contexts such as Activities out
		// of the static map.
		Context key = context.getApplicationContext();
		if (!smaps.containsKey(key))
			smaps.put(key, new PluginUtils(key));
		return smaps.get(key);
	}

	public PluginDescriptor getPlugin(String pluginId) {
		PluginDescriptor pluginDescriptor = PluginLoader
				.getPluginDescriptorByPluginId(pluginId);

		return pluginDescriptor;
	}

	public void install(final String pagckageName, final String apkPath,
			final PluginChangedListener listener) {
		new ExAsyncTask<Integer>() {
			public Integer doInBackground() {
				// An already installed plugin is disabled and then removed before the new apk is
				// installed, so the install replaces it.
				if (getPlugin(pagckageName) != null) {
					// 先禁用插件
					PluginLoader.enablePlugin(pagckageName, false);
					// 再卸载插件
					PluginLoader.remove(pagckageName);
				}
				// The status code from installPlugin goes to onPostExecute, where only 0 counts as
				// success.
				int result = PluginLoader.installPlugin(apkPath);
				return result;
			};

			// A result of 0 is reported as success, and the plugin is enabled after the listener,
			// if any, has been told.
			public void onPostExecute(Integer result) {
				if (listener != null) {
					listener.onPluginInstalled(pagckageName, result == 0);
				}
				if (result == 0) {
					PluginLoader.enablePlugin(pagckageName, true);
				}
			};

		}.execute();

	}

	public Fragment loadSupportFrgmentById(String id) {
		try {
			// The plugin's fragment class must have an accessible no-argument constructor, or
			// newInstance throws one of the exceptions caught below.
			Fragment framgent = (Fragment) PluginLoader
					.loadPluginFragmentClassById(id).newInstance();
			if (framgent != null) {
				PluginDescriptor des = PluginLoader
						.getPluginDescriptorByFragmenetId(id);
				final Context ctx = PluginLoader.getNewPluginComponentContext(
						des.getPluginContext(), mContext);
				// getMethod finds only public methods, including inherited ones, so the fragment
				// needs a public setPluginContext(Context).
				Method m = framgent.getClass().getMethod("setPluginContext",
						Context.class);
				m.invoke(framgent, ctx);
			}
			return framgent;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached after any of the four reflective failures, whose stack traces are printed; other
		// exceptions, such as a failed cast, propagate to the caller.
		return null;
	}

	/**
	 * Does the same as loadSupportFrgmentById but for framework fragments, and also logs the built
	 * context.
	 */
	public android.app.Fragment loadFragmentById(String id) {
		try {
			android.app.Fragment framgent = (android.app.Fragment) PluginLoader
					.loadPluginFragmentClassById(id).newInstance();
			if (framgent != null) {
				PluginDescriptor des = PluginLoader
						.getPluginDescriptorByFragmenetId(id);
				final Context ctx = PluginLoader.getNewPluginComponentContext(
						des.getPluginContext(), mContext);
				ExLog.e("plugin context:" + ctx);
				Method m = framgent.getClass().getMethod("setPluginContext",
						Context.class);
				m.invoke(framgent, ctx);
			}
			return framgent;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
}
