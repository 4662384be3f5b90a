/*
 * Walks the gene test against the server: a sample check opens guidance, the questionnaire's
 * answers are read back from the server, and the clinical indicator sheets of a checked sample are
 * listed and opened. next() waits for asynchronous work to start a screen, then consumes its
 * intent so the following screen can be built from it. verify() drives the sample check form both
 * for the successful path and for the three refusals. Their order matters: the two local checks
 * answer at once, while the server's mismatch answers later.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.JsonObject;

import mcloud.GeneServices;

/**
 * The gene test: check the sample, fill in the questionnaire, the answers reach the lab; the
 * clinical indicators the lab read from the sample's sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneTest {

	/**
	 * Polls with peek so the intent stays queued, then takes it with get; calling this twice for
	 * one screen start would wait for a second start.
	 */
	static Intent next(final Activity screen) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Fills name, serial and id in that order and submits; the answer comes back as a toast or as
	 * a started screen.
	 */
	private static void verify(HealthGuidanceVerifyActivity verify, String name, String serial, String id) {
		((EditText) verify.findViewById(R.id.et_login_name)).setText(name);
		((EditText) verify.findViewById(R.id.et_login_checkid)).setText(serial);
		((EditText) verify.findViewById(R.id.et_login_identifyid)).setText(id);
		verify.findViewById(R.id.bt_login_check).performClick();
	}

	@Test
	public void aCheckedSampleOpensTheQuestionnaireWhoseAnswersAreStored() throws Exception {
		MnMember m = MnMember.logIn("13800000201");
		GeneActivity gene = Robolectric.buildActivity(GeneActivity.class).setup().get();
		GridView tiles = (GridView) gene.findViewById(R.id.gv_gene);
		// Tile position 1 opens the sample check.
		tiles.performItemClick(null, 1, 1);
		HealthGuidanceVerifyActivity verify = Robolectric.buildActivity(HealthGuidanceVerifyActivity.class,
				shadowOf(gene).getNextStartedActivity()).setup().get();
		verify(verify, "张三", "GS20150001", "123456");
		Intent guidanceIntent = next(verify);
		assertEquals(HealthGuidanceActivity.class.getName(), guidanceIntent.getComponent().getClassName());

		HealthGuidanceActivity guidance = Robolectric.buildActivity(HealthGuidanceActivity.class, guidanceIntent).setup().get();
		guidance.findViewById(R.id.tv_gene_health_guidance).performClick();
		// Confirms the guidance dialog with its right-hand button, which starts the questionnaire.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_right).performClick();
		Intent questionsIntent = next(guidance);
		final ShowQuestionActivity questions = Robolectric.buildActivity(ShowQuestionActivity.class, questionsIntent).setup().get();
		// Answer options are found by computed ids, not resource ids, and the trailing comment
		// names the option chosen. Each answer is followed by the next-question button, so the
		// second computed id is looked up on the next question.
		questions.findViewById(123456 + 1).performClick(); // 否
		questions.findViewById(R.id.bt_next_question).performClick();
		questions.findViewById(123456 + 2).performClick(); // 3次以上
		questions.findViewById(R.id.bt_next_question).performClick();
		// Submitting after the last question is asynchronous; the message view turning visible
		// marks its end.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return questions.findViewById(R.id.tv_show_message).getVisibility() == View.VISIBLE;
			}
		});
		// Reads what the server stored for this member rather than trusting the screen.
		JsonObject member = GeneServices.member(StandIn.server(), m.serviceNo, m.userSeq);
		String answers = member.getAsJsonArray("geneAnswers").get(0).getAsString();
		// Both chosen answers, A2 and A3, must appear in the first stored answer string; that
		// string doubles as the failure message.
		assertTrue(answers, answers.contains("A2") && answers.contains("A3"));
	}

	@Test
	public void aWrongOrIncompleteSampleCheckIsRefused() throws Exception {
		MnMember.logIn("13800000202");
		HealthGuidanceVerifyActivity verify = Robolectric.buildActivity(HealthGuidanceVerifyActivity.class).setup().get();
		// An empty name is refused first, so its toast can be read at once.
		verify(verify, "", "GS20150001", "123456");
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// A four-character id breaks the six-character rule and is also refused locally.
		verify(verify, "张三", "GS20150001", "1234");
		assertEquals("请确保输入的身份证号为六位", ShadowToast.getTextOfLatestToast());
		// A well-formed form with an unknown serial needs the server, so its toast is awaited.
		verify(verify, "张三", "GS20159999", "123456");
		StandIn.waitForToast("姓名或序列号或身份证号输入错误");
	}

	@Test
	public void theClinicalIndicatorsOfTheCheckedSampleAreListedAndShown() throws Exception {
		MnMember m = MnMember.logIn("13800000203");
		// Registers the checked sample directly with the server, so the indicators screen has
		// sheets to show without going through the form.
		StandIn.call("GENE_GET_USERLOGIN", "{\"serviceNo\":\"" + m.serviceNo + "\",\"userSeq\":\"" + m.userSeq
				+ "\",\"name\":\"张三\",\"password\":\"GS20150001\",\"number\":\"123456\"}");
		GeneActivity gene = Robolectric.buildActivity(GeneActivity.class).setup().get();
		((GridView) gene.findViewById(R.id.gv_gene)).performItemClick(null, 4, 4);
		// Tile position 4 started the indicators screen.
		ClinicalIndicatorsActivity indicators = Robolectric.buildActivity(ClinicalIndicatorsActivity.class,
				shadowOf(gene).getNextStartedActivity()).setup().get();
		final ListView sheets = (ListView) indicators.findViewById(R.id.lv_clinicalindicators);
		// The sheets load asynchronously; this sample is expected to have two.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sheets.getCount() == 2;
			}
		});
		// Row 1 is a sheet still being processed, labelled with its time, name and status.
		assertEquals("2015-06-20 10:00:00  肝功能（处理中）", sheets.getItemAtPosition(1));
		sheets.performItemClick(null, 1, 1);
		// A sheet still in process answers with a toast instead of opening.
		assertEquals("指标正在处理中，请稍后查看", ShadowToast.getTextOfLatestToast());
		sheets.performItemClick(null, 0, 0);
		// Row 0's details arrive asynchronously in an alert dialog, so the wait lasts until the
		// dialog shows and its message holds text.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
						&& ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0;
			}
		});
		// Each indicator is one line of name, value and unit.
		assertEquals("白细胞计数：6.2 10^9/L\n血红蛋白：135 克/升",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
