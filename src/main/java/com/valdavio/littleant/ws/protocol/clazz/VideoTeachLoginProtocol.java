/*
 * Builds the message a teacher sends to open a live class from the user's id, account and password
 * plus title, coin amount, class ids, password and class type. The shorter constructor sends
 * teacherLiveClass; the longer one sends teacherElearningLiveClass and adds targetType and
 * targetId. The no-argument constructor sets no command or fields.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

public class VideoTeachLoginProtocol extends LoginProtocol {
	public VideoTeachLoginProtocol() {
	}

	public VideoTeachLoginProtocol(Users user, int coin, String title, String clazzId, String clazzType, String clazzIds,
			String classPassword) {
		setCommand(JsonProtocol.command_teacherLIVE);
		put("userId", user.getColUid());
		put("account", user.getColAccount());
		put("password", user.getColPasswd());
		put("liveTitle", title);
		put("liveAntCoin", coin);
		put("clazzIds", clazzIds);
		put("livePassword", classPassword);
		put("classType", clazzType);
	}

	public VideoTeachLoginProtocol(Users user, int coin, String title, String clazzId, String clazzType,
			String targeType, String targetId, String clazzIds, String classPassword) {
		setCommand(JsonProtocol.command_teacherElearningLiveClass);
		put("userId", user.getColUid());
		put("account", user.getColAccount());
		put("password", user.getColPasswd());
		put("liveTitle", title);
		put("liveAntCoin", coin);
		// The key is spelled targetType even though the parameter is named targeType.
		put("targetType", targeType);
		put("targetId", targetId);
		put("clazzIds", clazzIds);
		put("livePassword", classPassword);
		put("classType", clazzType);
	}

}
