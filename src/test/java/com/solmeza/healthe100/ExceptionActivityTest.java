/*
 * Checks the crash-report flow under Robolectric. An uncaught exception on a worker thread should
 * start ExceptionActivity, carrying the logged-in member's service number, sequence and stack
 * trace as string extras, and should kill the process. The report screen's button then uploads
 * that trace, and the server keeps it in crashReports. The second test builds the same intent by
 * hand, so the upload is checked without a crash first.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

@RunWith(RobolectricTestRunner.class)
public class ExceptionActivityTest {

	@Test
	public void aCrashOpensTheReportWhichUploadsIt() throws Exception {
		// The same StandIn.server() call is used at the end to read the uploaded crashReports.
		StandIn.server();
		RegistUserInfo member = new RegistUserInfo();
		member.userServiceNo = "A1";
		// userSeq is set as the int 2 but is expected back as the string "2" in the extras.
		member.userSeq = 2;
		HEApplication.getInstance().setLoginRegistUserInfo(member);
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Thrown on a thread other than the test's, so it reaches the uncaught-exception
				// handling that the assertions below expect to start the report.
				throw new IllegalStateException("boom");
			}
		});
		worker.start();
		// join returns only after the thread has died, so the crash handling has run before the
		// started intent is read.
		worker.join();

		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("A1", report.getStringExtra("serviceNo"));
		assertEquals("2", report.getStringExtra("userSeq"));
		assertTrue(report.getStringExtra("exception").contains("boom"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, report).setup().get();
		screen.findViewById(R.id.bt_exception_report).performClick();
		// The upload finishes asynchronously, so the test waits for any toast before asserting its
		// text.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.server().crashReports.get(0).get("exception").getAsString().contains("boom"));
	}

	@Test
	public void aCrashOutsideTheAppIsUploadedToo() throws Exception {
		StandIn.server();
		// Carries the three extras the crash path sets, all as strings, without going through a
		// crash.
		Intent report = new Intent(RuntimeEnvironment.getApplication(), ExceptionActivity.class);
		report.putExtra("serviceNo", "A1");
		report.putExtra("userSeq", "2");
		report.putExtra("exception", "java.lang.IllegalStateException: boom\n\tat java.lang.Thread.run(Thread.java:840)");
		ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, report).setup().get();
		screen.findViewById(R.id.bt_exception_report).performClick();
		StandIn.waitForToast("上传成功");
	}
}
