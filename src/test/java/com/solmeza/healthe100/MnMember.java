/*
 * Wraps StandIn.logIn for a phone number and keeps the service number and first user sequence that
 * later requests need.
 */
package com.solmeza.healthe100;

import com.solmeza.healthe100.net.packets.LoginPacket;


/** Test helper: registers a member on the stand-in server and logs it in as the app's login does. */
public final class MnMember {
	public String serviceNo;
	public int userSeq;

	public static MnMember logIn(String phone) throws Exception {
		LoginPacket packet = StandIn.logIn(phone, "张三");
		MnMember m = new MnMember();
		m.serviceNo = packet.getServiceNo();
		m.userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		return m;
	}

}
