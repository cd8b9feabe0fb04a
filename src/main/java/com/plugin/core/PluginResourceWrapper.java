/*
 * Acts as a Resources subclass whose name lookups fall back to the host application when the
 * plugin's own assets can't resolve an ID. Both overrides first ask the superclass; on
 * NotFoundException they consult isMainResId, and only IDs in the 0x7f package space are answered
 * by the host.
 */
package com.plugin.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class PluginResourceWrapper extends Resources {

	public PluginResourceWrapper(AssetManager assets, DisplayMetrics metrics,
			Configuration config) {
		super(assets, metrics, config);
	}

	public String getResourcePackageName(int resid) throws NotFoundException {
		String result;
		try {
			result = super.getResourcePackageName(resid);
		} catch (NotFoundException e) {
			if (isMainResId(resid)) {
				// The host application's package name is returned for any 0x7f ID this asset
				// manager doesn't know.
				result = PluginLoader.getApplicatoin().getPackageName();
			} else {
				// The caught exception is dropped; the new one carries only the ID in hex.
				String detailMessage = "Unable to find resource ID #0x"
						+ Integer.toHexString(resid);
				throw new NotFoundException(detailMessage);
			}
		}
		return result;
	}

	public String getResourceName(int resid) throws NotFoundException {
		String result;
		try {
			result = super.getResourceName(resid);
		} catch (NotFoundException e) {
			if (isMainResId(resid)) {
				result = PluginLoader.getApplicatoin().getResources()
						.getResourceName(resid);
			} else {
				String detailMessage = "Unable to find resource ID #0x"
						+ Integer.toHexString(resid);
				throw new NotFoundException(detailMessage);
			}
		}
		return result;
	}

	private static boolean isMainResId(int resid) {
		// The top byte is the package part of an ID: 0x7f010005 >> 24 is 0x7f, so true; 0x01020000
		// >> 24 is 0x01, so false.
		return (resid >> 24) == 0x7f;
	}

}
