package com.valdavio.littleant.ws.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.client.ReconnectingWebSocketClient;
import de.tavendo.autobahn.client.WebSocketHandler;

/**
 * One socket of the app (class or message): a reconnecting client that logs in with the given
 * protocol on every open and hands each received protocol to the registered listeners. connect
 * must be called on the main thread.
 */
public class WSConnection implements WebSocketHandler {

	private final List<OnWSListener> mListeners = new CopyOnWriteArrayList<>();

	private ReconnectingWebSocketClient mClient;

	private JsonProtocol mLoginProtocol;

	public void connect(String url, JsonProtocol loginProtocol) {
		disconnect();
		mLoginProtocol = loginProtocol;
		mClient = new ReconnectingWebSocketClient(url, this);
	}

	public void disconnect() {
		if (mClient != null) {
			mClient.disconnect();
			mClient = null;
		}
	}

	/**
	 * Dropped while not connected. An object met twice (a message's sender and its attachment's
	 * user) is written out both times: a "$ref" would point into the protocol's unwrapped entries.
	 */
	public void send(JsonProtocol protocol) {
		if (mClient != null) {
			mClient.sendText(JSON.toJSONString(protocol, SerializerFeature.DisableCircularReferenceDetect));
		}
	}

	public void addWSListener(OnWSListener listener) {
		mListeners.add(listener);
	}

	public void removeWSListener(OnWSListener listener) {
		mListeners.remove(listener);
	}

	public void clearWSListener() {
		mListeners.clear();
	}

	@Override
	public void onConnected(boolean isReconnect) {
		send(mLoginProtocol);
		for (OnWSListener listener : mListeners) {
			listener.onConnect(isReconnect);
		}
	}

	@Override
	public void onMessage(String payload) {
		JsonProtocol protocol = JSON.parseObject(payload, JsonProtocol.class);
		String command = protocol.getCommand();
		for (OnWSListener listener : mListeners) {
			if ("error".equals(command)) {
				listener.onError((String) protocol.get(command));
			} else if ("warn".equals(command)) {
				listener.onWarn((String) protocol.get(command));
			} else {
				listener.onMessage(protocol);
			}
		}
	}

	@Override
	public void onClose() {
		for (OnWSListener listener : mListeners) {
			listener.onClose();
		}
	}

	@Override
	public void onError(WebSocketException e) {
		for (OnWSListener listener : mListeners) {
			listener.onError(e.getMessage());
		}
	}
}
