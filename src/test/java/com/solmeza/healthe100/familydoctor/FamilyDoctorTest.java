/*
 * Opens the add-family-doctor screen for a member with no organisation bound. It checks the doctor
 * rows, the region and organisation tables that the load leaves on HEApplication, the query guard,
 * and the hand-off of a doctor to the profile screen.
 */
package com.solmeza.healthe100.familydoctor;

import com.solmeza.healthe100.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.MnMember;
import com.solmeza.healthe100.NearbyDoctorIntroActivity;
import com.solmeza.healthe100.mod.ServiceDoctor;

/** The family doctor page lists the recommended doctors, the regions, and opens a doctor's profile. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorTest {

	@Test
	public void theRecommendedDoctorsAreShownAndOneOpensItsProfile() throws Exception {
		MnMember.logIn("13800000401");
		final FamilyDoctorAddActivity add = Robolectric.buildActivity(FamilyDoctorAddActivity.class).setup().get();
		// The doctor rows are added after an asynchronous load, so poll until the layout has
		// children.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((LinearLayout) add.findViewById(R.id.ll_family_doctor)).getChildCount() > 0;
			}
		});
		// no organisation bound yet: all three doctors, three to a row
		assertEquals("王明", ((TextView) add.findViewById(R.id.tv_doctor_name1)).getText().toString());
		assertEquals("赵强", ((TextView) add.findViewById(R.id.tv_doctor_name3)).getText().toString());
		// the regions of the organisations, each with its doctors
		assertEquals(2, HEApplication.getInstance().zoneList.size());
		assertEquals("东城区", HEApplication.getInstance().zoneList.get(0));
		assertEquals(2, HEApplication.getInstance().orgDocList.get(0).get("ORG_EAST").size());

		// A query before any region is chosen is refused with a toast.
		add.findViewById(R.id.bt_doctor_query).performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		// The second doctor's picture starts NearbyDoctorIntroActivity, carrying that doctor as
		// the serializable "doctor" extra.
		add.findViewById(R.id.iv_doctor2).performClick();
		Intent profile = shadowOf(add).getNextStartedActivity();
		assertEquals(NearbyDoctorIntroActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("李华", ((ServiceDoctor) profile.getSerializableExtra("doctor")).getRealName());
	}
}
