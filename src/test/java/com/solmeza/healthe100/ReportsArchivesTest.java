/*
 * Drives four screens of a logged-in member under Robolectric and checks each against the server
 * or the local tables. Each test first seeds data: reports through ReportServices on
 * StandIn.server(), and measurements through DiseaseTable. It then opens a screen with open and
 * polls with StandIn.waitUntil while the main looper runs the app's replies. Finally it checks
 * views, toasts, started intents or the record read back from the server.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.archives.MedicalArchivesActivity;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.healthreport.HealthReportActivity;
import com.solmeza.healthe100.healthreport.ReportGuideActivity;
import com.solmeza.healthe100.phyExamRe.PhyExamReportActivity;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import mcloud.ReportServices;

import org.robolectric.shadows.ShadowDialog;

/** Constitution, report calendar, report documents, medical archives, each from the screen the home menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ReportsArchivesTest {
	/**
	 * Filled before each test from ReportMember.logIn; index 0 is sent as serviceNo and index 1 as
	 * userSeq in every request below.
	 */
	private String[] member;

	@Before
	public void logIn() throws Exception {
		member = ReportMember.logIn("13800000102", "110101198001011234");
	}

	@Test
	public void theConstitutionUpdateIsStoredAndShownWithItsAdvice() throws Exception {
		final PersonalConstitutionActivity constitution = open(PersonalConstitutionActivity.class);
		constitution.findViewById(R.id.constitution_update).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.update_hight)).setText("170");
		((EditText) dialog.findViewById(R.id.update_weight)).setText("80");
		// Commit sends the update, and the suggestion text only becomes non-empty once the reply
		// has run on the main looper, which the wait below relies on.
		dialog.findViewById(R.id.commit_data).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) constitution.findViewById(R.id.constitution_suggestion)).getText().length() > 0;
			}
		});
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// The expected advice follows from 80 kg over 1.70 m squared: 80 / 2.89 = 27.68, shown
		// rounded to 27.7.
		assertTrue(((TextView) constitution.findViewById(R.id.constitution_suggestion)).getText().toString()
				.startsWith("您的BMI指数为27.7，处于偏胖状态"));
		// Reads the record back with a hand-built JSON request, so the stored values are checked
		// apart from what the screen shows.
		String stored = StandIn.call("GET_BMI", "{\"serviceNo\":\"" + member[0] + "\",\"userSeq\":" + member[1] + "}");
		assertTrue(stored, stored.contains("\"bmi\":\"27.7\"") && stored.contains("\"weight\":\"80\""));
	}

	@Test
	public void aDaysDoctorReportOpensFromTheCalendar() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only today's report is added, so the day clicked first has one row and the day five days
		// back has none.
		ReportServices.addReport(StandIn.server(), member[0], member[1], "0", today + " 08:00:00", "窦性心律", "注意休息");
		// measured on every day of an earlier month and today: the calendar still opens
		for (int day = 1; day <= 32; day++) {
			Disease measured = new Disease();
			// Days 1 to 31 get fixed times in an earlier month and day 32 gets the current time,
			// so 32 entries are written and one of them is today.
			measured.setTime(day <= 31 ? String.format("2015-01月%02d", day) : DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
			DiseaseTable.getInstance().writeDisease(measured, HEApplication.getInstance().getLoginUserInfoPid());
		}
		final ReportActivity_r2 calendar = open(ReportActivity_r2.class);
		// Calls the calendar's handler directly instead of tapping a cell; the display screen is
		// started only after the server replies, hence the wait for a started activity.
		calendar.OnItemClick(new Date());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(calendar).peekNextStartedActivity() != null;
			}
		});
		// Robolectric only records the start, so the recorded intent is used to build and set up
		// the display screen here.
		ReportItemDisplayActivity display = Robolectric.buildActivity(ReportItemDisplayActivity.class,
				shadowOf(calendar).getNextStartedActivity()).setup().get();
		ListView list = (ListView) display.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row whose text can be read.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.txtText_zhenduan)).getText().toString().contains("窦性心律"));
		assertTrue(((TextView) row.findViewById(R.id.txtText_jianyi)).getText().toString().contains("注意休息"));

		// 5 * 24 * 3600 * 1000L is 432,000,000 ms, five days back; with no report that day, a
		// toast ending with the expected text is awaited instead of a started screen.
		calendar.OnItemClick(new Date(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L));
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("没有数据");
			}
		});
	}

	@Test
	public void theStoredReportDocumentsAreListed() throws Exception {
		// One health report document and one exam report are added; only the first is counted in a
		// list, and the second is checked only through the screen its entry starts.
		ReportServices.addHealthReport(StandIn.server(), member[0], member[1], "2", "2015-01-01", "2015-03-31", "%PDF-1.4".getBytes("UTF-8"));
		ReportServices.addExamReport(StandIn.server(), member[0], member[1], "2015-03-04", new byte[] { (byte) 0xff, (byte) 0xd8 });
		ReportGuideActivity guide = open(ReportGuideActivity.class);
		// The first entry starts HealthReportActivity, whose list fills only after the server
		// replies, so its count is polled.
		guide.findViewById(R.id.Relativelayout01).performClick();
		final HealthReportActivity health = Robolectric.buildActivity(HealthReportActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) health.findViewById(R.id.lv_health_report);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		guide.findViewById(R.id.Relativelayout02).performClick();
		Intent exams = shadowOf(guide).getNextStartedActivity();
		assertEquals(PhyExamReportActivity.class.getName(), exams.getComponent().getClassName());
	}

	@Test
	public void theArchivesOfTheMembersIdCardAreListed() throws Exception {
		final MedicalArchivesActivity archives = open(MedicalArchivesActivity.class);
		// The ID card shown comes from the login in logIn and is read at once, before the archive
		// list has loaded.
		assertEquals("110101198001011234", ((TextView) archives.findViewById(R.id.TextView03)).getText().toString());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) archives.findViewById(R.id.ListView01);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
	}

	/**
	 * Starts the screen with an explicit intent and runs it through setup, which creates, starts
	 * and resumes it.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}
}
