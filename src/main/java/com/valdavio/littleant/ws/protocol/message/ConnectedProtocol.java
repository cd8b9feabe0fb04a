package com.valdavio.littleant.ws.protocol.message;

/**
 * The login on the message socket, sent on every (re)connect; the server answers messagerConnect.
 */
public class ConnectedProtocol extends MessageProtocol {
	public ConnectedProtocol(long userId, String password) {
		super("messagerConnect");
		put("userId", userId);
		put("password", password);
	}
}
