/*
 * Drives the family doctor screens with Robolectric against the StandIn server. A member logs in
 * and may have a doctor bound on the server through DoctorServices first. Each next screen is
 * built by hand from the Intent the previous one started. Doctor lists load asynchronously, so the
 * tests poll with StandIn.waitUntil or waitForToast before reading views.
 */
package com.solmeza.healthe100.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.MnMember;
import com.solmeza.healthe100.NearbyDoctorIntroActivity;
import com.solmeza.healthe100.StandIn;
import com.solmeza.healthe100.mod.ServiceDoctor;

import mcloud.DoctorServices;

/** The bound family doctors page, and adding a doctor by region and organisation. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorBoundTest {

	/**
	 * Returns once the layout has a child, the sign that the doctor rows arrived. The layout is
	 * final so the polled Callable can capture it.
	 */
	private static void waitForRows(final LinearLayout rows) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() > 0;
			}
		});
	}

	@Test
	public void withoutABoundDoctorThePageSaysSo() throws Exception {
		MnMember.logIn("13800000601");
		FamilyDoctorActivity page = Robolectric.buildActivity(FamilyDoctorActivity.class).setup().get();
		// With nothing bound, the page toasts that no family doctor was added and adds no rows to
		// the list.
		StandIn.waitForToast("您还没有添加过家庭医生");
		assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_family_doctor)).getChildCount());
	}

	@Test
	public void theBoundDoctorIsShownAndADoctorIsFoundByRegionAndOrganisation() throws Exception {
		MnMember m = MnMember.logIn("13800000602");
		// Binds doctor D3 on the server before the activity is built, so its first load already
		// sees the binding.
		DoctorServices.bindDoctor(StandIn.server(), m.serviceNo, m.userSeq, "D3");
		FamilyDoctorActivity page = Robolectric.buildActivity(FamilyDoctorActivity.class).setup().get();
		waitForRows((LinearLayout) page.findViewById(R.id.ll_family_doctor));
		assertEquals("赵强", ((TextView) page.findViewById(R.id.tv_doctor_name1)).getText().toString());
		assertEquals("西城健康服务中心", ((TextView) page.findViewById(R.id.tv_doctor_hospital1)).getText().toString());
		// One bound doctor fills the first slot. The second slot is INVISIBLE rather than GONE, so
		// it still takes its space.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_doctor2).getVisibility());

		// 添加: the recommended doctors, the bound one marked
		page.findViewById(R.id.actionbar_right_btn).performClick();
		// Robolectric records the started Intent but does not launch it, so the add screen is
		// built from that Intent.
		Intent addIntent = shadowOf(page).getNextStartedActivity();
		FamilyDoctorAddActivity add = Robolectric.buildActivity(FamilyDoctorAddActivity.class, addIntent).setup().get();
		waitForRows((LinearLayout) add.findViewById(R.id.ll_family_doctor));
		// The star marks the bound doctor: it shows on slot 3, which holds D3, and not on slot 1.
		assertEquals(View.GONE, add.findViewById(R.id.iv_doctor_star1).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_doctor_star3).getVisibility());

		// The organisation picker refuses until a region is chosen.
		add.findViewById(R.id.rl_orge).performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_zone).performClick();
		// pw is the popup whose content is the region list, with two entries. Clicking position 1
		// writes that region into the zone field.
		ListView zones = (ListView) add.pw.getContentView();
		assertEquals(2, zones.getAdapter().getCount());
		zones.performItemClick(null, 1, 1);
		assertEquals("西城区", ((EditText) add.findViewById(R.id.et_doctor_zone)).getText().toString());
		// A query with a region but no organisation is refused with its own toast.
		add.findViewById(R.id.bt_doctor_query).performClick();
		assertEquals("请选择医疗机构", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_orge).performClick();
		ListView orgs = (ListView) add.pw.getContentView();
		assertEquals("西城健康服务中心", orgs.getAdapter().getItem(0));
		orgs.performItemClick(null, 0, 0);
		add.findViewById(R.id.bt_doctor_query).performClick();

		// the organisation's doctors, and a doctor's profile
		Intent queryIntent = shadowOf(add).getNextStartedActivity();
		FamilyDoctorQueryActivity query = Robolectric.buildActivity(FamilyDoctorQueryActivity.class, queryIntent).setup().get();
		assertEquals("西城健康服务中心", ((EditText) query.findViewById(R.id.et_doctor_orge)).getText().toString());
		assertEquals("赵强", ((TextView) query.findViewById(R.id.tv_doctor_name1)).getText().toString());
		assertEquals(View.VISIBLE, query.findViewById(R.id.iv_doctor_star1).getVisibility());
		query.findViewById(R.id.iv_doctor1).performClick();
		Intent profile = shadowOf(query).getNextStartedActivity();
		assertEquals(NearbyDoctorIntroActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("D3", ((ServiceDoctor) profile.getSerializableExtra("doctor")).getId());
	}
}
