/*
 * Checks that hiding basic info from strangers on the privacy screen, reached from settings, is
 * saved on the server. After the save toast, the member from MnMember.logIn is looked up through
 * GeneServices. Its privacy string is checked only for its prefix and for the end of its first
 * ";"-separated segment.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.branemex.health.e100.R;

import mcloud.GeneServices;

/** Settings opening the privacy page, and privacy per relation group stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyTest {

	@Test
	public void theStrangerHiddenFromTheBasicInfoIsStoredOnTheServer() throws Exception {
		MnMember m = MnMember.logIn("13800000301");
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_secret).performClick();
		Intent privacyIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SecretSettingActivity.class.getName(), privacyIntent.getComponent().getClassName());
		SecretSettingActivity privacy = Robolectric.buildActivity(SecretSettingActivity.class, privacyIntent).setup().get();
		privacy.findViewById(R.id.basicinfo_stranger_invisible).performClick();
		privacy.findViewById(R.id.secret_commit_setting).performClick();
		// The toast marks that the save reply has been handled, so the server read comes after it.
		StandIn.waitForToast("保存成功");
		String stored = GeneServices.member(StandIn.server(), m.serviceNo, m.userSeq).get("privacy").getAsString();
		assertTrue(stored, stored.startsWith("MYINFO!") && stored.split(";")[0].endsWith("^4:1"));
	}
}
