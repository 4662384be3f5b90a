/*
 * Checks HEApplication's observer list, the pid formed from the logged-in member, and the list of
 * sounds a reading is spoken as.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

@RunWith(RobolectricTestRunner.class)
public class HEApplicationTest {

	@Test
	public void deviceStateReachesEachListenerUntilRemoved() {
		HEApplication app = HEApplication.getInstance();
		final List<String> seen = new ArrayList<String>();
		EcgObserver observer = new EcgObserver() {
			@Override
			public void onEcgStateChange(int type, String data) {
				seen.add(type + ":" + data);
			}
		};
		app.addEcgObserver(observer);
		// Adding the same observer twice still yields one call per notification, as the single
		// entry shows.
		app.addEcgObserver(observer);
		app.notifyEcgState(16, "done");
		app.delEcgObserver(observer);
		// After removal, no further states arrive.
		app.notifyEcgState(11, "again");
		assertEquals("[16:done]", seen.toString());
	}

	@Test
	public void messagesAreKeptUnderTheMembersPid() {
		HEApplication app = HEApplication.getInstance();
		// With no member logged in, the pid is null.
		assertTrue(app.getLoginUserInfoPid() == null);
		RegistUserInfo member = new RegistUserInfo();
		member.userServiceNo = "A1";
		member.userSeq = 5;
		app.setLoginRegistUserInfo(member);
		// Service number and user sequence are joined by an underscore, with the sequence padded
		// to two digits: 5 gives 05.
		assertEquals("A1_05", app.getLoginUserInfoPid());
	}

	@Test
	public void aReadingIsSpokenAsItsUnitThenChineseNumerals() {
		// Type 1's unit sound comes first, then 125.4 as 一百, 二十, 五, 点, 四.
		assertEquals(Arrays.asList(R.raw.gongdanguchun, R.raw.yibai, R.raw.ershi, R.raw.wu, R.raw.dian, R.raw.si),
				HEApplication.valueSounds("1", "125.4"));
		// An inner zero is spoken: 105 becomes 一百, 零, 五.
		assertEquals(Arrays.asList(R.raw.dimiduzhidanbai, R.raw.yibai, R.raw.ling, R.raw.wu),
				HEApplication.valueSounds("4", "105"));
		// Both a leading zero and a trailing zero are spoken: 0.80 gives 零, 点, 八, 零.
		assertEquals(Arrays.asList(R.raw.ganyousanzhi, R.raw.ling, R.raw.dian, R.raw.ba, R.raw.ling),
				HEApplication.valueSounds("2", "0.80"));
		// A null type and value give no sounds.
		assertTrue(HEApplication.valueSounds(null, null).isEmpty());
	}
}
