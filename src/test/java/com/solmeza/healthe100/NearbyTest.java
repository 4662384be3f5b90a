/*
 * Checks the nearby screens for a logged-in member. It grants fine location, gives the shadow
 * location manager a last known GPS fix, and opens the hospital list. That list sorts two
 * hospitals by distance and shows the fix's coordinates. The action bar button leads through a
 * popup to the doctor list, then the first doctor's profile, whose menu item starts a dial intent.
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

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ServiceDoctor;

/** Nearby hospitals nearest first from the phone's location, then the nearby doctors. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Waits until the screen has set an adapter, which happens only after the list's data has
	 * arrived.
	 */
	private static void waitForList(final ListView lv) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
	}

	@Test
	public void hospitalsNearestFirstThenDoctors() throws Exception {
		StandIn.logIn("13800000621", "孙八");
		// The permission is granted first so the screen can read the last known location set
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.36); // in the west of the city
		here.setLatitude(39.91);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only a last known fix is provided, so the screen works from this location without any
		// live updates.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent tile = new Intent(RuntimeEnvironment.getApplication(), NearbyHospitalActivity.class);
		NearbyHospitalActivity hospitals = Robolectric.buildActivity(NearbyHospitalActivity.class, tile).setup().get();
		ListView lv = (ListView) hospitals.findViewById(R.id.lv_nearby_hospital);
		waitForList(lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Items are plain strings. The western centre comes first at 0.9 km, and the eastern one
		// follows.
		assertTrue(((String) lv.getAdapter().getItem(0)).startsWith("西城健康服务中心  0.9公里"));
		assertTrue(((String) lv.getAdapter().getItem(1)).startsWith("东城健康服务中心"));
		// The location line shows the longitude first, then the latitude, exactly as set.
		assertEquals("您的位置：116.36,39.91", ((TextView) hospitals.findViewById(R.id.tv_nearby_location)).getText().toString());

		hospitals.findViewById(R.id.actionbar_right_btn).performClick();
		// The popup is built from the hospital screen's started intent, and its "all" button
		// starts the doctor list.
		SelectPopupWindow popup = Robolectric.buildActivity(SelectPopupWindow.class, shadowOf(hospitals).getNextStartedActivity()).setup().get();
		popup.findViewById(R.id.btn_source_all).performClick();
		NearbyDoctorActivity doctors = Robolectric.buildActivity(NearbyDoctorActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
		ListView dl = (ListView) doctors.findViewById(R.id.lv_nearby_doctor);
		waitForList(dl);
		assertTrue(dl.getAdapter().getCount() > 0);
		assertTrue(((String) dl.getAdapter().getItem(0)).startsWith("王明"));
		// Clicking row 0 opens that doctor's profile with the ServiceDoctor passed as a
		// serializable extra, id "D1".
		dl.performItemClick(null, 0, 0);
		Intent intro = shadowOf(doctors).getNextStartedActivity();
		assertEquals(NearbyDoctorIntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("D1", ((ServiceDoctor) intro.getSerializableExtra("doctor")).getId());
		NearbyDoctorIntroActivity profile = Robolectric.buildActivity(NearbyDoctorIntroActivity.class, intro).setup().get();
		assertEquals("王明", ((TextView) profile.findViewById(R.id.tv_doctor_name)).getText().toString());
		assertEquals("擅长高血压、冠心病的诊治", ((TextView) profile.findViewById(R.id.tv_doctor_desc)).getText().toString());
		// The menu's plus item starts an ACTION_DIAL intent with the doctor's number as a tel:
		// URI.
		shadowOf(profile).clickMenuItem(R.id.action_plus);
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01060000001", dial.getDataString());
	}
}
