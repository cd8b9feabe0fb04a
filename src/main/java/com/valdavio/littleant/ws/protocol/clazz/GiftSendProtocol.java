package com.valdavio.littleant.ws.protocol.clazz;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * A gift for the teacher, sent as pushGiveGift with the sender's name and avatar and the gift given
 * (name, icon, counts, amount), as the class screens read it.
 */
public class GiftSendProtocol extends JsonProtocol {
	public GiftSendProtocol(Users user, Gift gift, int counts) {
		super(command_giftSend);
		put("userId", user.getColUid());
		put("userName", user.getName());
		put("avatar", user.getAvatar());
		JSONObject giftGiven = new JSONObject();
		giftGiven.put("giftName", gift.getName());
		giftGiven.put("giftIcon", gift.getIcon());
		giftGiven.put("amount", gift.getAmount());
		giftGiven.put("counts", counts);
		put("giftGiven", giftGiven);
	}
}
