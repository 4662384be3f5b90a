/*
 * Tests the uric acid screens. Before each test, logIn signs in through StandIn and keeps the
 * service number and user sequence. Each test then drives UaActivity2, UricDisplayActivity and
 * UaHistoryRecord2 through Robolectric and checks three places: the row in LocalUricTable, the
 * server's replies to GET_HISTORY_DATA and GET_CHART_DATA, and the toasts shown. Work that
 * completes later is awaited with StandIn.waitUntil, which polls a Callable.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;
import com.solmeza.healthe100.db.LocalUric;
import com.solmeza.healthe100.db.LocalUricTable;
import com.solmeza.healthe100.net.packets.LoginPacket;

/** Uric acid typed on the home tile's screen, advised, uploaded, shown, and commented in its history. */
@RunWith(RobolectricTestRunner.class)
public class UaActivity2Test {
	/**
	 * Set by logIn before every test. Used both to read local rows and to build server requests.
	 */
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		LoginPacket packet = StandIn.logIn("13800000022", "张三");
		serviceNo = packet.getServiceNo();
		// Only the first registered user's sequence is kept; every reading in these tests belongs
		// to that user.
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/**
	 * Builds the request body for the server with dataType "9". The extra text is appended after
	 * dataType, so it must start with a comma: for example, ",\"date\":\"\"" gives
	 * {"serviceNo":"…","userSeq":N,"dataType":"9","date":""}.
	 */
	private String readings(String service, String more) throws Exception {
		return StandIn.call(service, "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
				+ ",\"dataType\":\"9\"" + more + "}");
	}

	@Test
	public void aTypedReadingIsAdvisedUploadedShownAndCommentedInItsHistory() throws Exception {
		final UaActivity2 ua = Robolectric.buildActivity(UaActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), UaActivity2.class)).setup().get();
		((EditText) ua.findViewById(R.id.edtUa)).setText("0.52");
		ua.findViewById(R.id.btnCommit).performClick();
		// Commit finishes later. The wait ends only when the display screen has been started and
		// the single local row has a non-empty dataId, so the checks that follow see the completed
		// result.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				List<LocalUric> rows = LocalUricTable.getInstance().readLocalUric(serviceNo, userSeq);
				return shadowOf(ua).peekNextStartedActivity() != null && rows.size() == 1
						&& rows.get(0).getDataId() != null && rows.get(0).getDataId().length() > 0;
			}
		});
		Intent shown = shadowOf(ua).getNextStartedActivity();
		assertEquals(UricDisplayActivity.class.getName(), shown.getComponent().getClassName());
		UricDisplayActivity display = Robolectric.buildActivity(UricDisplayActivity.class, shown).setup().get();
		assertEquals("0.52", ((TextView) display.findViewById(R.id.ua_text)).getText().toString());
		String advice = "您本次测量的尿酸为0.52mmol/L，高于正常范围，请少吃动物内脏、海鲜等高嘌呤食物，多饮水，并咨询医生。";
		// The advice text is shown with four leading spaces.
		assertEquals("    " + advice, ((TextView) display.findViewById(R.id.ua_Read)).getText().toString());
		String stored = readings("GET_HISTORY_DATA", ",\"date\":\"\"");
		// The stored reading carries ifException "1", which agrees with the shown advice that 0.52
		// is above the range.
		assertTrue(stored, stored.contains("\"uric\":\"0.52\"") && stored.contains("\"ifException\":\"1\""));

		ua.findViewById(R.id.btnUahistory).performClick();
		// The history screen is started directly from the click, so this intent can be read
		// without waiting.
		Intent history = shadowOf(ua).getNextStartedActivity();
		assertEquals(UaHistoryRecord2.class.getName(), history.getComponent().getClassName());
		final UaHistoryRecord2 record = Robolectric.buildActivity(UaHistoryRecord2.class, history).setup().get();
		ListView list = (ListView) record.findViewById(R.id.chol_history);
		assertEquals(3, list.getAdapter().getCount()); // the chart header, the reading, the footer
		View row = list.getAdapter().getView(1, null, list);
		TextView value = (TextView) row.findViewById(R.id.uaTextView05);
		// The unit sits in the third child of the value's parent, so the value and the unit are
		// joined before being compared with the full string.
		assertEquals("0.52 mmol/L", value.getText().toString()
				+ ((TextView) ((ViewGroup) value.getParent()).getChildAt(2)).getText());
		// Clicking the row's icon shows the comment box. The test waits for cholRelativelayout to
		// become visible before typing.
		row.findViewById(R.id.ImageView02).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return record.findViewById(R.id.cholRelativelayout).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) record.findViewById(R.id.cholEditText)).setText("注意少吃海鲜");
		// toCommentSend is called directly, with the edit text as its view argument.
		record.toCommentSend(record.findViewById(R.id.cholEditText));
		StandIn.waitForToast("评论成功");
		String charted = readings("GET_CHART_DATA", "");
		// The chart reply is URL-decoded before the search, because the comment is found there
		// only in its decoded form.
		assertTrue(charted, java.net.URLDecoder.decode(charted, "UTF-8").contains("注意少吃海鲜"));
		// Row 1 of the list is the reading. StandIn.comments reads that row's comments as
		// "name:text".
		assertEquals("张三:注意少吃海鲜", StandIn.comments(list, 1));
	}

	@Test
	public void anEmptyOrOutOfRangeReadingIsRefused() throws Exception {
		UaActivity2 ua = Robolectric.buildActivity(UaActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), UaActivity2.class)).setup().get();
		// Three refusals in turn: empty input, 2.5, which is out of range, and ".", which is not a
		// number. Each check reads only the latest toast, so every click is followed directly by
		// its own assertion.
		ua.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入尿酸", ShadowToast.getTextOfLatestToast());
		((EditText) ua.findViewById(R.id.edtUa)).setText("2.5");
		ua.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入正确的尿酸值", ShadowToast.getTextOfLatestToast());
		((EditText) ua.findViewById(R.id.edtUa)).setText(".");
		ua.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入正确的尿酸值", ShadowToast.getTextOfLatestToast());
		// After the refusals, no screen has been started and no local row has been written.
		assertNull(shadowOf(ua).getNextStartedActivity());
		assertTrue(LocalUricTable.getInstance().readLocalUric(serviceNo, userSeq).isEmpty());
	}

	@Test
	public void theGeneHomeTilesOpenTheMeasuringScreens() throws Exception {
		// Checks the older home-tile screens. UaActivity's history button opens
		// BloodPressHistoryRecord with a type extra, and the blood pressure and glucose screens
		// inflate layouts that contain their input fields.
		UaActivity v1 = Robolectric.buildActivity(UaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UaActivity.class)).setup().get();
		v1.findViewById(R.id.btnUahistory).performClick();
		Intent history = shadowOf(v1).getNextStartedActivity();
		assertEquals(BloodPressHistoryRecord.class.getName(), history.getComponent().getClassName());
		// The default of 0 means a missing extra fails this check instead of passing silently.
		assertEquals(5, history.getIntExtra("type", 0));
		assertTrue(BloodPressActivity2.class.isAssignableFrom(BloodPressActivity.class));
		assertTrue(Robolectric.buildActivity(BloodPressActivity.class).setup().get().findViewById(R.id.edtHight) != null);
		assertTrue(Robolectric.buildActivity(GlucUaCholActivity.class).setup().get().findViewById(R.id.edtSugar) != null);
	}
}
