package com.valdavio.littleant.ws.client;

import android.content.Context;

/**
 * The class socket (App.WS_URL): class commands between the members of one class.
 */
public class ClazzConnection extends WSConnection {

	private static ClazzConnection sInstance;

	public static synchronized ClazzConnection getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClazzConnection();
		}
		return sInstance;
	}
}
