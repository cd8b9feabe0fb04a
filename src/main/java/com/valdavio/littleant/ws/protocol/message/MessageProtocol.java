package com.valdavio.littleant.ws.protocol.message;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * A message-socket command. MsgConnection stores the Message it carries under "message" when it is
 * first sent.
 */
public class MessageProtocol extends JsonProtocol {

	public static final String Command_notify_class_opend = "notify_class_opend";

	public MessageProtocol(String command) {
		super(command);
	}
}
