package com.solmeza.healthe100;

import com.alibaba.fastjson.JSON;
import com.solmeza.healthe100.net.packets.LoginPacket;

import org.robolectric.RuntimeEnvironment;

/** Test helper: registers a member on the stand-in server and logs it in as the app's login does. */
public final class MnMember {
	public String serviceNo;
	public int userSeq;

	public static MnMember logIn(String phone) throws Exception {
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"张三\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		MnMember m = new MnMember();
		m.serviceNo = packet.getServiceNo();
		m.userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), m.serviceNo);
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), m.userSeq);
		return m;
	}

	public static mcloud.MCloudServer server() throws Exception {
		return StandIn.server();
	}
}
