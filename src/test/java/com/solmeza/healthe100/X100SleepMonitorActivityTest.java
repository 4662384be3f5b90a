/*
 * Tests the sleep monitor screen without any Bluetooth link. The test registers and logs in by
 * calling the server's USER_REGISTER and USER_LOGIN directly. It stores the login in HEApplication
 * and stores HomeActivity's service number and user sequence, then builds
 * X100SleepMonitorActivity. It sends the broadcasts that carry a night's record and, after each
 * one, runs the main looper and checks the stored row, the shown texts and the toast.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalSleepMonitorTable;
import com.solmeza.healthe100.net.packets.LoginPacket;

/** Sleep monitoring: the night the X100 sleep monitor reports is kept and analysed on the tile's screen. */
@RunWith(RobolectricTestRunner.class)
public class X100SleepMonitorActivityTest {

	@Test
	public void aReportedNightIsKeptAndAnalysedAndTooFewSamplesAreTold() throws Exception {
		// Makes sure the server is up before the direct calls that follow.
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"13800004200\",\"password\":\"123456\",\"memberName\":\"王五\","
				+ "\"birthDate\":\"1960-01-01\",\"sex\":\"0\"}");
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"13800004200\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		// The screen reads the login from HEApplication and from HomeActivity's stored values. All
		// four are set before the activity is built.
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), packet.getServiceNo());
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), packet.getRegistUserInfos().get(0).getUserSeq());
		X100SleepMonitorActivity sleep = Robolectric.buildActivity(X100SleepMonitorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), X100SleepMonitorActivity.class)).setup().get();
		// Before any night arrives, the result field shows the no-data text.
		assertEquals("分析结果：暂无睡眠数据，请连接设备同步", ((TextView) sleep.findViewById(R.id.tv_sleep_result)).getText().toString());

		// What X100SleepMonitorCommunicate broadcasts once the device's night record is read.
		Intent night = new Intent("egret.sleep.monitor.receive");
		night.putExtra("sleepBloodOxygen", "96/95/97/96");
		night.putExtra("sleepPlusData", "62/60/64/61");
		night.putExtra("sleepStartTime", "2024-03-01 22:30:00");
		night.putExtra("sleepEndTime", "2024-03-02 06:05:00");
		// 27300 seconds is 7 hours 35 minutes, which is the duration text asserted below.
		night.putExtra("sleepDuraTime", "27300");
		night.putExtra("sleepValiedNum", "8");
		night.putExtra("sleepTimeLabel", "6/5");
		// The broadcast is delivered through the main looper, so idle must run the receiver before
		// anything is checked.
		sleep.sendBroadcast(night);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, LocalSleepMonitorTable.getInstance()
				.readLocalBloodOxygen(HEApplication.getInstance().getLoginUserInfoPid()).size());
		assertEquals("睡眠时间：2024-03-01 22:30:00 - 2024-03-02 06:05:00",
				((TextView) sleep.findViewById(R.id.tv_sleep_time)).getText().toString());
		assertEquals("睡眠时长：7小时35分钟", ((TextView) sleep.findViewById(R.id.tv_sleep_duration)).getText().toString());
		assertEquals("分析结果：无明显睡眠呼吸暂停", ((TextView) sleep.findViewById(R.id.tv_sleep_result)).getText().toString());

		// an hour with five dips of two samples below the night's median of 96 reads as light apnoea
		night.putExtra("sleepBloodOxygen", "96/96/96/88/88/96/96/88/88/96/96/88/88/96/96/88/88/96/96/88/88/96/96/96");
		// The same Intent is sent again, so every extra not replaced here keeps its first value.
		// Only the saturation series and the duration change, the duration to one hour.
		night.putExtra("sleepDuraTime", "3600");
		sleep.sendBroadcast(night);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分析结果：轻度睡眠呼吸暂停", ((TextView) sleep.findViewById(R.id.tv_sleep_result)).getText().toString());

		// The "tooless" action carries no extras. Only its toast is checked.
		sleep.sendBroadcast(new Intent("egret.sleep.monitor.receive.tooless"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("采集数据不足，无法进行睡眠质量分析", ShadowToast.getTextOfLatestToast());
	}
}
