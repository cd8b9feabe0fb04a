package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * A student joining class vid. The server answers with studentLogin carrying the teacher, the play
 * url and the whiteboard and lock state.
 */
public class StudentLoginProtocol extends LoginProtocol {
	public StudentLoginProtocol(Users user, long vid) {
		setCommand(JsonProtocol.command_studentLogin);
		put("userId", user.getColUid());
		put("account", user.getColAccount());
		put("password", user.getColPasswd());
		put("vid", vid);
	}
}
