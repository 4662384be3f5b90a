package com.solmeza.healthe100;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalAddUserMedication;
import com.solmeza.healthe100.db.LocalAddUserMedicationTable;
import com.solmeza.healthe100.net.packets.LoginPacket;

/** The older drugs-in-use list, the diet monitor, the sports monitor, from their home tiles. */
@RunWith(RobolectricTestRunner.class)
public class MedicationDietSportsTest {
	private String serviceNo;

	@Before
	public void logIn() throws Exception {
		// Every server call below hard-codes userSeq 1 for this member.
		LoginPacket packet = StandIn.logIn("13912345678", "李四");
		serviceNo = packet.getServiceNo();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// Unlike next, this waits for nothing, so tests poll the lists until their loads arrive.
		return Robolectric.buildActivity(screen, new Intent(HEApplication.getInstance(), screen)).setup().get();
	}

	/** Clicks the action bar's right button and opens the screen it starts. */
	private static <T extends Activity> T next(Activity from, int button, Class<T> screen) {
		// Fails on a null intent if the click starts nothing, and on the assert if it starts a
		// different screen.
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of a view of row i of a list, as its adapter builds the row. */
	private static String row(Activity a, int list, int i, int id) {
		ListView lv = (ListView) a.findViewById(list);
		// A null convertView makes the adapter inflate a fresh row for index i. Any out-of-range
		// index fails inside the adapter.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static int rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		// Counts 0 while no adapter is set yet, so wait conditions can poll before a screen has
		// finished loading.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static void waitFinished(final Activity a) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static String tomorrow() {
		// 86400000 ms is 24 hours, formatted in the default time zone. The typed stop date
		// therefore always lies after a start date of today.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
	}

	@Test
	public void aDrugAddedInTheOldListIsStoredAndListedAndAStoppedOneIsInItsHistory() throws Exception {
		// The controller is kept so that the pause and resume below can make the list reload.
		ActivityController<MyUseMedicationActivity> controller = Robolectric.buildActivity(MyUseMedicationActivity.class,
				new Intent(HEApplication.getInstance(), MyUseMedicationActivity.class)).setup();
		final MyUseMedicationActivity list = controller.get();
		AddUseMedicationActivity add = next(list, R.id.actionbar_right_btn, AddUseMedicationActivity.class);
		type(add, R.id.edtMedicationName, "二甲双胍");
		type(add, R.id.edtdrugPeriod, "30");
		type(add, R.id.edtMedicationFrequency, "2");
		type(add, R.id.edtMedicationMeasurement, "1");
		type(add, R.id.et_stopmedication_data, tomorrow());
		add.findViewById(R.id.btn_mediction_save).performClick();
		waitFinished(add);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("二甲双胍", LocalAddUserMedicationTable.getInstance().readLocalAddUserMedication(serviceNo).get(0)
				.getMedicationName());
		String stored = StandIn.call("GET_DRUG", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":1,\"dataState\":\"0\"}");
		// The frequency typed as 2 comes back from the server as drugPeriodTime "2".
		assertTrue(stored, stored.contains("二甲双胍") && stored.contains("\"drugPeriodTime\":\"2\""));

		// stopped elsewhere (the newer medication screen): back on the list it is in the history
		String id = stored.replaceAll("(?s).*\"id\":\"([^\"]*)\".*", "$1");
		// Setting dataState "1" with an end day moves the drug into the history list. The history
		// row below shows item1 "1" as its stop reason and the date part of endDay.
		StandIn.call("UPDATE_DRUG", "{\"id\":\"" + id + "\",\"dataState\":\"1\",\"item1\":\"1\",\"endDay\":\""
				+ tomorrow() + " 00:00:00\"}");
		// A second, active drug is added straight on the server, so the reloaded current list
		// holds only it.
		StandIn.call("ADD_DRUG", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":1,\"dataState\":\"0\",\"drugName\":"
				+ "\"阿司匹林肠溶片\",\"dateServiceType\":\"1\",\"drugPeriodUnit\":\"0\",\"drugPeriodTime\":\"1\","
				+ "\"periodCount\":\"1\",\"unit\":\"1\",\"startDay\":\"2026-01-05 08:00:00\"}");
		// Pausing and resuming makes the list fetch again, picking up both server changes.
		controller.pause().resume();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list, R.id.lv_mydrug) == 1 && rows(list, R.id.lv_mydrug_history) == 1;
			}
		});
		// The seven-character name is cut to its first five characters plus "...", so "阿司匹林肠溶片"
		// becomes "阿司匹林肠...".
		assertEquals("阿司匹林肠...", row(list, R.id.lv_mydrug, 0, R.id.drugItem));
		assertEquals("血压", row(list, R.id.lv_mydrug, 0, R.id.textItem));
		assertEquals("1次/天", row(list, R.id.lv_mydrug, 0, R.id.timeCountItem));
		assertEquals("1片/次", row(list, R.id.lv_mydrug, 0, R.id.timeHegItem));
		// The row shows only the date part of startDay.
		assertEquals("2026-01-05", row(list, R.id.lv_mydrug, 0, R.id.drugTimeItem));
		assertEquals("二甲双胍", row(list, R.id.lv_mydrug_history, 0, R.id.drughistoryItem));
		assertEquals("病愈停服", row(list, R.id.lv_mydrug_history, 0, R.id.texthistoryItem));
		assertEquals(tomorrow(), row(list, R.id.lv_mydrug_history, 0, R.id.drughistoryTimeItem));
	}

	@Test
	public void aDrugWithoutNameWithZeroFrequencyOrStoppingBeforeItStartsIsRefused() throws Exception {
		MyUseMedicationActivity list = open(MyUseMedicationActivity.class);
		AddUseMedicationActivity add = next(list, R.id.actionbar_right_btn, AddUseMedicationActivity.class);
		// The missing name is refused first, then a frequency of 0, then the dates. No stop date
		// is typed here, yet the save still fails on the date check.
		add.findViewById(R.id.btn_mediction_save).performClick();
		assertEquals("请输入药品名称", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edtMedicationName, "二甲双胍");
		type(add, R.id.edtdrugPeriod, "30");
		type(add, R.id.edtMedicationFrequency, "0");
		type(add, R.id.edtMedicationMeasurement, "1");
		add.findViewById(R.id.btn_mediction_save).performClick();
		assertEquals("用药频率必须大于0", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edtMedicationFrequency, "2");
		add.findViewById(R.id.btn_mediction_save).performClick();
		assertEquals("服药日期必须小于停药日期", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		// After all three refusals the screen stays open and no row was saved locally.
		assertTrue(!LocalAddUserMedicationTable.getInstance().hasData());
	}

	@Test
	public void withoutTheServerTheDrugsSavedOnThisPhoneAreListed() throws Exception {
		// A service number the server does not know makes the list's fetch fail, which shows the
		// failure toast.
		HomeActivity.setServiceNo(HEApplication.getInstance(), "9999999999999999");
		LocalAddUserMedication drug = new LocalAddUserMedication();
		drug.setServiceNo("9999999999999999");
		drug.setUserSeq(1);
		drug.setMedicationName("硝苯地平");
		drug.setMedicationType("1");
		drug.setMedicationFrequency("3");
		drug.setMedicationFrequencyData("0");
		drug.setMedicationMeasurement("2");
		drug.setMedicationTypeTime("1");
		drug.setUsemedicationData("2026-02-01");
		drug.setId("2026-02-01 08:00:00");
		// This locally saved drug is the only one for that service number, so the list falls back
		// to showing it alone.
		LocalAddUserMedicationTable.getInstance().save(drug);
		final MyUseMedicationActivity list = open(MyUseMedicationActivity.class);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list, R.id.lv_mydrug) == 1;
			}
		});
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals("硝苯地平", row(list, R.id.lv_mydrug, 0, R.id.drugItem));
		assertEquals("3次/天", row(list, R.id.lv_mydrug, 0, R.id.timeCountItem));
		assertEquals("2片/次", row(list, R.id.lv_mydrug, 0, R.id.timeHegItem));
	}

	@Test
	public void aMealChosenAndWeighedIsStoredListedAndSummedInTheHistoryAndItsChart() throws Exception {
		final DietMonitorActivity monitor = open(DietMonitorActivity.class);
		// The new member has no meals today, which the monitor reports with a toast.
		StandIn.waitForToast("今天您还没有添加过饮食记录");
		ChooseDietCagegoryActivity choose = next(monitor, R.id.actionbar_right_btn, ChooseDietCagegoryActivity.class);
		assertEquals("主食", row(choose, R.id.lv_diet_category, 0, R.id.tv_diet_category));
		ListView categories = (ListView) choose.findViewById(R.id.lv_diet_category);
		// Clicking category 0 fills the food list. Its first entry is rice at 116 kcal per 100 g.
		categories.performItemClick(null, 0, 0);
		assertEquals("116大卡/100克", row(choose, R.id.lv_diet_name, 0, R.id.tv_diet_name_heat));
		ListView diets = (ListView) choose.findViewById(R.id.lv_diet_name);
		diets.performItemClick(null, 0, 0);
		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals("米饭", intent.getStringExtra("dietName"));
		AddDietActivity add = Robolectric.buildActivity(AddDietActivity.class, intent).setup().get();
		// 200 g at 116 kcal per 100 g gives 116 × 200 / 100 = 232 kcal. That is the heat stored
		// and shown below.
		type(add, R.id.et_diet_weight, "200");
		add.findViewById(R.id.actionbar_right_btn).performClick();
		waitFinished(add);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		String stored = StandIn.call("GENE_GET_HEALTH", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":1,\"type\":\"1\"}");
		assertTrue(stored, stored.contains("\"heat\":\"232\"") && stored.contains("\"data\":\"200\""));

		// Replaying RESULT_OK into the chooser makes it finish and pass RESULT_OK up to the
		// monitor.
		shadowOf(choose).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		shadowOf(monitor).receiveResult(new Intent(monitor, ChooseDietCagegoryActivity.class), Activity.RESULT_OK, null);
		// After the reload the list has two rows, with the new meal at index 1.
		assertEquals(2, rows(monitor, R.id.lv_diet_records));
		assertEquals("吸收热量232大卡", row(monitor, R.id.lv_diet_records, 1, R.id.tv_diet_heat));

		final HistorySummaryActivity history = next(monitor, R.id.bt_history, HistorySummaryActivity.class);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The summary holds one row for today: 232 kcal eaten and 0 burned.
				return rows(history, R.id.lv_history_summary) == 1;
			}
		});
		assertEquals("232", row(history, R.id.lv_history_summary, 0, R.id.tv_history_diet));
		assertEquals("0", row(history, R.id.lv_history_summary, 0, R.id.tv_history_sports));
		ShowHistoryChartActivity chart = next(history, R.id.bt_show_history_chart, ShowHistoryChartActivity.class);
		// The chart receives the daily diet totals as an integer list in its intent.
		assertEquals(232, (int) chart.getIntent().getIntegerArrayListExtra("dietHistoryList").get(0));
	}

	@Test
	public void aMealWithoutWeightOrOverFiveKilosIsRefused() throws Exception {
		// The extras stand in for what the chooser puts into the intent: the name, the heat and
		// the weight unit that heat refers to.
		Intent intent = new Intent(HEApplication.getInstance(), AddDietActivity.class);
		intent.putExtra("dietName", "米饭");
		intent.putExtra("dietHeat", 116);
		intent.putExtra("dietHeatUnit", 100);
		AddDietActivity add = Robolectric.buildActivity(AddDietActivity.class, intent).setup().get();
		add.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("请输入食用份量", ShadowToast.getTextOfLatestToast());
		// 5001 g is just over the 5 kg limit.
		type(add, R.id.et_diet_weight, "5001");
		add.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("输入的食物重量不能大于5千克", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void sportsFromTheServerAndOneAddedAreListedAndStored() throws Exception {
		// One 60-minute swim is seeded on the server. The monitor then lists two rows, with the
		// swim at index 1.
		StandIn.call("GENE_ADD_HEALTH", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":1,\"date\":\"2026-01-05 07:00:00\","
				+ "\"recordtime\":\"2026-01-05 00:00:00\",\"item\":\"游泳\",\"data\":\"60\",\"dataUnit\":\"分钟\","
				+ "\"heat\":\"600\",\"heatUnit\":\"千卡\",\"type\":\"2\"}");
		final SportsMonitorActivity monitor = open(SportsMonitorActivity.class);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(monitor, R.id.lv_sports_records) == 2;
			}
		});
		assertEquals("游泳", row(monitor, R.id.lv_sports_records, 1, R.id.tv_sports_item));

		AddSportsActivity add = next(monitor, R.id.actionbar_right_btn, AddSportsActivity.class);
		add.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("请输入运动时长", ShadowToast.getTextOfLatestToast());
		// 121 minutes is just over the two-hour limit. The 30 minutes typed next is accepted and
		// stored with a heat of 100.
		type(add, R.id.et_sports_time, "121");
		add.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("输入的运动时间不能大于2小时", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_sports_time, "30");
		add.findViewById(R.id.actionbar_right_btn).performClick();
		waitFinished(add);
		String stored = StandIn.call("GENE_GET_HEALTH", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":1,\"type\":\"2\"}");
		assertTrue(stored, stored.contains("\"heat\":\"100\"") && stored.contains("\"data\":\"30\""));

		shadowOf(monitor).receiveResult(new Intent(monitor, AddSportsActivity.class), Activity.RESULT_OK, null);
		// After the reload there are four rows, and the new walk sits at index 1.
		assertEquals(4, rows(monitor, R.id.lv_sports_records));
		assertEquals("散步", row(monitor, R.id.lv_sports_records, 1, R.id.tv_sports_item));
		assertEquals("消耗热量100大卡", row(monitor, R.id.lv_sports_records, 1, R.id.tv_sports_heat));
	}
}
