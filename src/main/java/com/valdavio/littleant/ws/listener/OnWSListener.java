package com.valdavio.littleant.ws.listener;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * Receives what a socket connection hands on, on the main thread. A received "error" or "warn"
 * command comes as onError/onWarn with its text, every other command as onMessage; every connect
 * as onConnect, with false on the first and true on a reconnect.
 */
public interface OnWSListener {
	void onMessage(JsonProtocol protocol);

	void onConnect(boolean connected);

	void onClose();

	void onWarn(String warn);

	void onError(String error);
}
