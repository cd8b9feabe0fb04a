package com.valdavio.littleant.ws.client;

import android.content.Context;

import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

/**
 * The message socket (App.MESSAGE_WS_URL) of the logged-in user, held by MsgService.
 */
public class MsgConnection extends WSConnection {

	private static MsgConnection sInstance;

	private final Context mContext;

	private MsgConnection(Context context) {
		mContext = context;
	}

	public static synchronized MsgConnection getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MsgConnection(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void send(JsonProtocol protocol) {
		send(protocol, true);
	}

	/**
	 * With save, the Message a MessageProtocol carries is stored (in its sending state) after it is
	 * sent, so MsgService can send it again after a reconnect; those resends pass false.
	 */
	public void send(JsonProtocol protocol, boolean save) {
		super.send(protocol);
		if (save && protocol instanceof MessageProtocol) {
			Message message = protocol.getObject("message", Message.class);
			if (message != null) {
				BusinessService.getInstance(mContext).saveMessage(message);
			}
		}
	}
}
