package com.valdavio.littleant.ws.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Protocols broadcast inside the app as "ValdavioBaseBroadCast" intents (JSON in "data", the
 * sender's package in "package", as MainActivity.sendBroadcastProtocol sends them too). Those of
 * this app's package reach every registered receiver on the main thread.
 */
public class BroadCastConnection extends BroadcastReceiver {

	private static final String ACTION = "ValdavioBaseBroadCast";

	private static BroadCastConnection sInstance;

	private final Context mContext;

	private final List<BaseFragment.OnBroadcastRecieverListener> mReceivers = new CopyOnWriteArrayList<>();

	private BroadCastConnection(Context context) {
		mContext = context;
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Exported below API 33, so only apps signed as this one may send to it.
			context.registerReceiver(this, new IntentFilter(ACTION), context.getPackageName() + ".permission.BROADCAST", null);
		}
	}

	public static synchronized BroadCastConnection getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BroadCastConnection(context.getApplicationContext());
		}
		return sInstance;
	}

	public void addOnBroadCastReceiver(BaseFragment.OnBroadcastRecieverListener receiver) {
		mReceivers.add(receiver);
	}

	public void removeBroadCaseReceiver(BaseFragment.OnBroadcastRecieverListener receiver) {
		mReceivers.remove(receiver);
	}

	public void sendBroadCast(JsonProtocol data) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("package", mContext.getPackageName());
		intent.putExtra("data", JSON.toJSONString(data));
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mContext.getPackageName().equals(intent.getStringExtra("package"))) {
			JsonProtocol data = JSON.parseObject(intent.getStringExtra("data"), JsonProtocol.class);
			for (BaseFragment.OnBroadcastRecieverListener receiver : mReceivers) {
				receiver.onReceive(data);
			}
		}
	}
}
