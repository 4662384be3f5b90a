/*
 * Checks the gene and help screens: the page address each web view loads, the help video's
 * address, a video download that fails, and that each listed help web view refuses file access.
 * Helpers build an activity with Robolectric, check that a started intent names the expected
 * class, and read a web view's last loaded URL or its settings. Each test logs in a user through
 * StandIn before it opens any screen.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.VideoView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.bloodlipid.BloodLipidHelpActivity;
import com.solmeza.healthe100.bmi.BMIHelpActivity;
import com.solmeza.healthe100.healthknowledge.HealthKnowledgeActivity;
import com.solmeza.healthe100.onlineexpert.OnlineExpertHelpActivity;

/** The gene pages and help: each page or video is the host's, handed its address; no page may open local files. */
@RunWith(RobolectricTestRunner.class)
public class GeneHelpPagesTest {

	/**
	 * Reads the last URL that the Robolectric shadow recorded for the web view with the given id.
	 */
	private static String page(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	/**
	 * Builds the screen from a plain intent and reports whether its web view's settings allow file
	 * access; every call in this class expects false.
	 */
	private static boolean opensFiles(Class<? extends Activity> cls, int webView) {
		return ((WebView) open(cls, plain(cls)).findViewById(webView)).getSettings().getAllowFileAccess();
	}

	/**
	 * The class check fails the test as soon as a click has started some other screen, before
	 * anything is built.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * An explicit intent for the class, used for screens opened directly rather than through a
	 * click.
	 */
	private static Intent plain(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void geneTilesShowTheirPortalPages() throws Exception {
		StandIn.logIn("13800000631", "周九");
		assertEquals("http://portal.example:29205/portalCMS/jiyin/introduce/index.html",
				page(open(ProductIntroductionActivity.class, plain(ProductIntroductionActivity.class)), R.id.wv_product));
		assertEquals("http://portal.example:29205/portalCMS/jiyin/knowledge/index.html",
				page(open(KnowledgeActivity.class, plain(KnowledgeActivity.class)), R.id.wv_knowlegde));
		GeneActivity gene = open(GeneActivity.class, plain(GeneActivity.class));
		GridView grid = (GridView) gene.findViewById(R.id.gv_gene);
		// Tile positions 2, 3 and 5 start the case, question and consultation screens; each click
		// passes the position as both position and id.
		grid.performItemClick(null, 2, 2);
		assertEquals("http://portal.example:29205/portalCMS/jiyin/casewitness/index.html",
				page(open(CaseWitnessActivity.class, shadowOf(gene).getNextStartedActivity()), R.id.wv_casewitness));
		grid.performItemClick(null, 3, 3);
		assertEquals("http://portal.example:29205/portalCMS/jiyin/question/index.html",
				page(open(CommonQuestionActivity.class, shadowOf(gene).getNextStartedActivity()), R.id.wv_commonquestion));
		grid.performItemClick(null, 5, 5);
		// Only the consultation screen's class is checked; that screen is not built.
		assertEquals(OnlineConsultationActivity.class.getName(), shadowOf(gene).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpOpensTheManualTheQuestionsAndTheVideo() throws Exception {
		StandIn.logIn("13800000632", "吴十");
		HelpUserActivity help = open(HelpUserActivity.class, plain(HelpUserActivity.class));
		help.findViewById(R.id.btn_doc).performClick();
		assertEquals("http://www.health-portal.example:29205/portalCMS/r/cms/www/help.html",
				page(open(DocDirectionActivity.class, shadowOf(help).getNextStartedActivity()), R.id.webViewDirection));
		help.findViewById(R.id.btn_docuse).performClick();
		assertEquals("http://www.health-portal.example:29205/portalCMS/r/cms/www/faq.html",
				page(open(DocUseQuestionActivity.class, shadowOf(help).getNextStartedActivity()), R.id.webViewQuestion));
		help.findViewById(R.id.btn_faq).performClick();
		assertEquals("http://portal.example:29205/portalCMS/help/faq/index.html",
				page(open(FAQActivity.class, shadowOf(help).getNextStartedActivity()), R.id.wv_casewitness));
		// The video screen is built directly, and its VideoView's URI is read from the shadow.
		VideoPlayActivity video = open(VideoPlayActivity.class, plain(VideoPlayActivity.class));
		assertEquals("http://media.example:29205/portalCMS/r/cms/www/downloads/intro.mp4",
				shadowOf((VideoView) video.findViewById(R.id.videoViewPlay)).getVideoURIString());
	}

	@Test
	public void theHelpVideoTheServerDoesNotHoldFailsToDownload() throws Exception {
		StandIn.logIn("13800000633", "郑十一");
		// The storage state and its block statistics are set before the click, so the screen finds
		// external storage mounted and with blocks free.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		HelpUserActivity help = open(HelpUserActivity.class, plain(HelpUserActivity.class));
		help.findViewById(R.id.btn_video).performClick();
		// not on wifi: the cost prompt, then 确认
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_right).performClick();
		StandIn.waitForToast("下载视频失败，请检查网络状态");
		// After the failed download no screen is started and no video file exists under the
		// external storage directory.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "hwyl_yibaifen.mp4").exists());
	}

	@Test
	public void theHelpPagesOpenNoLocalFiles() throws Exception {
		StandIn.logIn("13800000634", "王十二");
		// Each screen is built from a plain intent; the web view ids differ by layout, and several
		// screens share wv_casewitness.
		assertFalse(opensFiles(ProductIntroductionActivity.class, R.id.wv_product));
		assertFalse(opensFiles(KnowledgeActivity.class, R.id.wv_knowlegde));
		assertFalse(opensFiles(DocDirectionActivity.class, R.id.webViewDirection));
		assertFalse(opensFiles(DocUseQuestionActivity.class, R.id.webViewQuestion));
		assertFalse(opensFiles(BMIHelpActivity.class, R.id.wv_casewitness));
		assertFalse(opensFiles(HealthKnowledgeActivity.class, R.id.wv_casewitness));
		assertFalse(opensFiles(BloodLipidHelpActivity.class, R.id.wv_casewitness));
		assertFalse(opensFiles(OnlineExpertHelpActivity.class, R.id.wv_casewitness));
		assertFalse(opensFiles(X100BloodOxygenHelpActivity.class, R.id.wv_casewitness));
		assertFalse(opensFiles(GlucUaChol2HelpActivity.class, R.id.webViewglucuacholhelp));
		assertFalse(opensFiles(HeartElec2HelpActivity.class, R.id.webViewheartelechelp));
	}
}
