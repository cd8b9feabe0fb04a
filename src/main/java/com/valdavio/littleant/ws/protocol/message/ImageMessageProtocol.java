package com.valdavio.littleant.ws.protocol.message;

/**
 * A message whose attachment is an image (attachment type 1).
 */
public class ImageMessageProtocol extends MessageProtocol {
	public ImageMessageProtocol(String command) {
		super(command);
	}
}
