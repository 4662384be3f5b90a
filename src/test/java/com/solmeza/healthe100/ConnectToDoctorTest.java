/*
 * Checks the expert call-back screen against the server. UsersActivity's static member lists are
 * reset and filled by hand with the logged-in member, the screen is built, and an empty question
 * must be refused by toast. A filled question must then reach the server, where
 * DoctorServices.doctorCalls reads back the stored phone and question. A second send after
 * changing edtUsersNumber must succeed as well.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.branemex.health.e100.R;
import com.google.gson.JsonArray;

import mcloud.DoctorServices;

/** Connect to an expert: the call-back request with phone and question reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectToDoctorTest {

	@Test
	public void aCallBackRequestIsStoredAndAnEmptyQuestionRefused() throws Exception {
		MnMember m = MnMember.logIn("13800000501");
		// the member chooser (UsersActivity) fills these lists after the login
		UsersActivity.userListName.clear();
		UsersActivity.userListPhone.clear();
		UsersActivity.userListServiceNo.clear();
		UsersActivity.userSeqList.clear();
		UsersActivity.userListName.add("张三");
		UsersActivity.userListPhone.add("13800000501");
		UsersActivity.userListServiceNo.add(m.serviceNo);
		UsersActivity.userSeqList.add(m.userSeq);
		ConnectToDoctorActivity screen = Robolectric.buildActivity(ConnectToDoctorActivity.class).setup().get();
		// Runs the work posted during setup, so the screen has read the member lists before any
		// click.
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.btn_Send).performClick();
		assertEquals("问题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edtUserQuestion)).setText("心电图提示早搏");
		screen.findViewById(R.id.btn_Send).performClick();
		// Waiting for the toast before reading the server keeps the checks below from racing the
		// send.
		StandIn.waitForToast("发送成功");
		JsonArray calls = DoctorServices.doctorCalls(StandIn.server(), m.serviceNo, m.userSeq);
		assertEquals("13800000501", calls.get(0).getAsJsonObject().get("mobiePhone").getAsString());
		assertEquals("心电图提示早搏", calls.get(0).getAsJsonObject().get("questionDesc").getAsString());
		// a 19x mobile number is a valid number too
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edtUsersNumber)).setText("19912345678");
		// ShadowToast.reset above drops the first success toast, so only this second send can
		// satisfy the wait.
		screen.findViewById(R.id.btn_Send).performClick();
		StandIn.waitForToast("发送成功");
	}
}
