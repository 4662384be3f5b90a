/*
 * Checks the launcher hand-off. Once the main looper has run its queued work, WelcomeActivity has
 * started LoginActivity with hasUpdate set to false and is finishing; the login screen built from
 * that intent then shows its login button.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import com.branemex.health.e100.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void theLauncherOpensTheLoginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs what is queued on the main looper, so the start of LoginActivity has happened
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The default of true means that a missing extra fails the check, just as a true value
		// would.
		assertFalse(next.getBooleanExtra("hasUpdate", true));
		assertTrue(welcome.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}
}
