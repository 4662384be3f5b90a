/*
 * Runs the my-medication screens for a member logged in through JlMember. A fresh
 * MyMedicationActivity is built before each test. A drug added on AddMedicationActivity is saved
 * to the StandIn server, but the list screen reloads only when it is handed the add screen's
 * result. Stopping a drug moves it to dataState "1", seen both in LocalMyMedicationTable and on
 * the server. JlMember.idle() runs after each step that posts work, so views are settled before
 * they are read.
 */
package com.solmeza.healthe100.mymedication;

import com.solmeza.healthe100.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.JlMember;
import com.solmeza.healthe100.db.LocalMyMedicationTable;
import com.solmeza.healthe100.mymedication.mod.Day;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;

/** My medication, from the home tile: the list, adding a drug, stopping it, its history. */
@RunWith(RobolectricTestRunner.class)
public class MyMedicationJobTest {
	private MyMedicationActivity medication;

	@Before
	public void openMyMedication() throws Exception {
		JlMember.logIn("张三");
		medication = Robolectric.buildActivity(MyMedicationActivity.class,
				new Intent(HEApplication.getInstance(), MyMedicationActivity.class)).setup().get();
		// Lets the list's first load finish before any test touches the screen.
		JlMember.idle();
	}

	/**
	 * Asserts that the action bar button started AddMedicationActivity, then builds it from that
	 * recorded Intent, since Robolectric does not launch it.
	 */
	private AddMedicationActivity openAdd() {
		medication.findViewById(R.id.actionbar_right_btn).performClick();
		Intent add = shadowOf(medication).getNextStartedActivity();
		assertEquals(AddMedicationActivity.class.getName(), add.getComponent().getClassName());
		return Robolectric.buildActivity(AddMedicationActivity.class, add).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aDrugAddedIsListedAndOnceStoppedGoesToTheHistory() throws Exception {
		final AddMedicationActivity add = openAdd();
		type(add, R.id.et_drug_category, "血压");
		type(add, R.id.et_drug_mode, "RX（处方药）");
		type(add, R.id.et_drug_name, "硝苯地平");
		type(add, R.id.et_drug_address, "某制药厂");
		type(add, R.id.et_drug_content, "10mg");
		type(add, R.id.et_period, "天");
		type(add, R.id.et_period_times, "2");
		type(add, R.id.et_period_count, "1");
		type(add, R.id.et_unit, "片");
		// On success, saving finishes the add screen. Saving is asynchronous, so poll isFinishing
		// before reading the toast.
		add.findViewById(R.id.bt_save).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("新增用药成功！", ShadowToast.getTextOfLatestToast());
		// GET_DRUG with dataState "0" returns current drugs. The saved one must be there with
		// dateServiceType "1".
		String stored = StandIn.call("GET_DRUG", "{\"serviceNo\":\"" + JlMember.serviceNo + "\",\"userSeq\":1,\"dataState\":\"0\"}");
		assertTrue(stored, stored.contains("硝苯地平") && stored.contains("\"dateServiceType\":\"1\""));

		// Feeds RESULT_OK back to the list screen, as the finished add screen would, which makes
		// it reload.
		shadowOf(medication).receiveResult(new Intent(add, AddMedicationActivity.class), Activity.RESULT_OK, null);
		JlMember.idle();
		View row = JlMember.findText(medication.getWindow().getDecorView(), "硝苯地平");
		assertTrue(row != null);
		// The row shows the times per period, built from times 2 and the period typed.
		assertEquals("2次 / 天", ((TextView) JlMember.findText(medication.getWindow().getDecorView(), "2次 / 天")).getText().toString());

		JlMember.findText(medication.getWindow().getDecorView(), "停服").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_ok).performClick();
		// The stop date as first offered is refused for not being after the start date. Setting it
		// to tomorrow, now plus 86,400,000 ms, lets the stop through.
		assertEquals("停药日期必须大于服药日期！", ShadowToast.getTextOfLatestToast());
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		((EditText) dialog.findViewById(R.id.et_stop_date)).setText(tomorrow);
		dialog.findViewById(R.id.bt_ok).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The stop is saved asynchronously, so wait until the local table holds exactly
				// one stopped record.
				return LocalMyMedicationTable.getInstance().getAllRecords(JlMember.serviceNo, 1, "1").size() == 1;
			}
		});
		String history = StandIn.call("GET_DRUG", "{\"serviceNo\":\"" + JlMember.serviceNo + "\",\"userSeq\":1,\"dataState\":\"1\"}");
		assertTrue(history, history.contains("硝苯地平"));
		// The history tab lists the stopped drug.
		medication.findViewById(R.id.tv_history_medication).performClick();
		JlMember.idle();
		assertTrue(JlMember.findText(medication.getWindow().getDecorView(), "硝苯地平") != null);
	}

	@Test
	public void aDrugWithoutNameOrWithZeroTimesIsRefused() throws Exception {
		AddMedicationActivity add = openAdd();
		add.findViewById(R.id.bt_save).performClick();
		assertEquals("药品名称不能为空！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_drug_name, "阿司匹林");
		type(add, R.id.et_drug_address, "某制药厂");
		type(add, R.id.et_drug_content, "100mg");
		type(add, R.id.et_period_times, "0");
		type(add, R.id.et_period_count, "1");
		add.findViewById(R.id.bt_save).performClick();
		assertEquals("用药频率必须大于0！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_period_times, "99999999999");
		add.findViewById(R.id.bt_save).performClick();
		assertEquals("用药频率或药品计量格式不正确！", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void aDrugsMemoIsStoredWithIt() throws Exception {
		// Saves straight into the local table, bypassing the screens, to check that the memo
		// survives storage.
		DrugManagerModel drug = new DrugManagerModel();
		drug.serviceNo = JlMember.serviceNo;
		drug.userSeq = 1;
		drug.dataState = "0";
		drug.drugName = "阿司匹林";
		drug.memo = "饭后服用";
		drug.startDay = new Day("100");
		LocalMyMedicationTable.getInstance().save(drug);
		String memo = null;
		// Looks the drug up by name among current records. If it is missing, memo stays null and
		// the assert fails.
		for (DrugManagerModel stored : LocalMyMedicationTable.getInstance().getAllRecords(JlMember.serviceNo, 1, "0")) {
			if ("阿司匹林".equals(stored.drugName)) {
				memo = stored.memo;
			}
		}
		assertEquals("饭后服用", memo);
	}

	@Test
	public void theTabsStillWorkOnceTheScreenIsRecreated() throws Exception {
		ActivityController<MyMedicationActivity> again = Robolectric.buildActivity(MyMedicationActivity.class,
				new Intent(HEApplication.getInstance(), MyMedicationActivity.class)).setup();
		JlMember.idle();
		again.recreate();
		JlMember.idle();
		again.get().findViewById(R.id.tv_history_medication).performClick();
		again.get().findViewById(R.id.tv_my_medication).performClick();
		JlMember.idle();
	}
}
