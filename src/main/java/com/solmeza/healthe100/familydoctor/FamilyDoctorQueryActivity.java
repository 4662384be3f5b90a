/*
 * Shows the doctors of one chosen area and service organization in rows of three, reading
 * everything from lists held on HEApplication rather than fetching anything itself. Start-up takes
 * an area index and an organization index from the intent, fills both edit texts and renders the
 * matching doctor list. The area and organization rows open drop-down popups that only change the
 * indices and texts. Pressing the query button re-reads the doctor list for the current indices
 * and renders it again. Tapping a doctor's photo opens NearbyDoctorIntroActivity with that doctor
 * taken from the list field, so that field must hold the list last rendered.
 */
package com.solmeza.healthe100.familydoctor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.NearbyDoctorIntroActivity;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.FamilyServiceOrgParser;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 家庭医生查询页面
 */
public class FamilyDoctorQueryActivity extends BaseActivity implements View.OnClickListener
{

	private LinearLayout ll_family_doctor;
	private Button bt_doctor_query;
	private EditText et_doctor_orge;
	private EditText et_doctor_zone;
	private RelativeLayout rl_orge;
	private RelativeLayout rl_zone;
	private List<String> zoneList;
	/**
	 * Index into zoneList and also into orgDocList; both lists are read with this same index, so
	 * they are expected to line up entry for entry.
	 */
	private int zonePosition;
	/**
	 * The drop-down currently shown, if any; an item click dismisses it and sets it back to null.
	 */
	private PopupWindow pw;
	/**
	 * One map per area, keyed by organization code, giving the doctors of that organization.
	 */
	private List<Map<String, List<ServiceDoctor>>> orgDocList;
	/**
	 * Index into orgList and orgNameList for the chosen organization; choosing a new area does not
	 * change it.
	 */
	private int orgPosition;
	/**
	 * Display names parallel to orgList, position for position, rebuilt whenever orgList is
	 * rebuilt.
	 */
	private List<String> orgNameList = new ArrayList<String>();
	private List<String> orgList;
	/**
	 * The doctor list last rendered; the photo click listeners index into it by position.
	 */
	private List<ServiceDoctor> list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both indices default to 0, so with no extras the first area and its first organization
		// are shown; loadData indexes with them directly and throws if either is out of range.
		zonePosition = getIntent().getIntExtra("zonePosition", 0);
		orgPosition = getIntent().getIntExtra("orgPosition", 0);
		// The layout must be set before setupRootLayout looks up its views, and loadData writes
		// into those views, hence this order.
		setContentView(R.layout.root_family_doctor_query);
		setupRootLayout();
		loadData();
	}

	/**
	 * 设置RootLayout
	 */
	private void setupRootLayout()
	{
		setupActionBar();
		setupView();
	}

	private void setupView()
	{
		ll_family_doctor = (LinearLayout) findViewById(R.id.ll_family_doctor);
		bt_doctor_query = (Button) findViewById(R.id.bt_doctor_query);
		et_doctor_orge = (EditText) findViewById(R.id.et_doctor_orge);
		et_doctor_zone = (EditText) findViewById(R.id.et_doctor_zone);
		rl_zone = (RelativeLayout) findViewById(R.id.rl_zone);
		rl_orge = (RelativeLayout) findViewById(R.id.rl_orge);

		bt_doctor_query.setOnClickListener(this);
		rl_zone.setOnClickListener(this);
		rl_orge.setOnClickListener(this);
	}

	/**
	 * 设置actionbar
	 */
	private void setupActionBar()
	{
		getActivityHelper().setActionBarTitle("家庭医生");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * 加载默认地区和默认服务机构
	 */
	private void loadData()
	{
		// zoneList must have more than zonePosition entries or the get below throws.
		zoneList = HEApplication.getInstance().zoneList;
		et_doctor_zone.setText(zoneList.get(zonePosition));
		orgDocList = HEApplication.getInstance().orgDocList;

		// The organization codes come from the area map's key set, so their order is that map's
		// iteration order, and orgPosition counts in that order.
		Set<String> keySet = orgDocList.get(zonePosition).keySet();
		orgList = new ArrayList<String>(keySet);

		for (String orgCode : orgList)
			orgNameList.add(getOrgName(orgCode));

		et_doctor_orge.setText(orgNameList.get(orgPosition));
		list = orgDocList.get(zonePosition).get(orgList.get(orgPosition));

		// Rank and department are overwritten with fixed values and the organization name is
		// looked up; Map.get returns the stored list, so these setters change the ServiceDoctor
		// objects held in the application's orgDocList.
		for (ServiceDoctor serviceDoctor : list)
		{
			serviceDoctor.setRank("主任医师");
			serviceDoctor.setDeptName("内科");
			serviceDoctor.setOrgName(getOrgName(serviceDoctor.getOrgId()));
		}

		// 展示查询结果
		showQueryResult(list);
	}

	/**
	 * 根据机构代码获取机构名称
	 * 
	 * @param orgId
	 * @return 机构名称，未找到时为空字符串
	 */
	private String getOrgName(String orgId)
	{
		String retValue = "";
		// Linear scan where the first matching code wins; an unknown code yields the empty string,
		// shown as a blank name. orgId must not be null, since equals is called on it.
		for (FamilyServiceOrgParser.ServiceOrganize serviceOrganize : HEApplication.getInstance().serviceOrgList)
		{
			if (orgId.equals(serviceOrganize.getOrgCode()))
			{
				retValue = serviceOrganize.getSysName();
				break;
			}
		}
		return retValue;
	}


	/**
	 * Checks by id whether the doctor appears in the application's bindDoctorList; the record's id
	 * must not be null. The scan is linear in the bound-doctor count and runs once per displayed
	 * doctor.
	 */
	private boolean isBindDoctor(ServiceDoctor record)
	{
		boolean retValue = false;
		int count = HEApplication.getInstance().bindDoctorList.size();
		for (int i = 0; i < count; i++)
		{
			if (record.getId().equals(HEApplication.getInstance().bindDoctorList.get(i).getId()))
			{
				retValue = true;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Each inflated item_family_doctor view holds three doctor slots filled by i % 3, and a row is
	 * added when its third slot fills or the last doctor is reached. For 5 doctors, i = 0..2 fill
	 * and add the first row; i = 3 starts a second row and i = 4 fills slot 2, hides slot 3 and
	 * adds it. An empty list leaves the container empty.
	 */
	private void showQueryResult(List<ServiceDoctor> list)
	{
		int count = list.size();
		boolean isFirst = true;
		TextView tv_doctor_name1 = null;
		TextView tv_doctor_dept1 = null;
		TextView tv_doctor_hospital1 = null;
		TextView tv_doctor_positoin1 = null;
		ImageView iv_doctor1 = null;
		ImageView iv_doctor_star1 = null;

		TextView tv_doctor_name2 = null;
		TextView tv_doctor_dept2 = null;
		TextView tv_doctor_hospital2 = null;
		TextView tv_doctor_positoin2 = null;
		ImageView iv_doctor2 = null;
		ImageView iv_doctor_star2 = null;

		TextView tv_doctor_name3 = null;
		TextView tv_doctor_dept3 = null;
		TextView tv_doctor_hospital3 = null;
		TextView tv_doctor_positoin3 = null;
		ImageView iv_doctor3 = null;
		ImageView iv_doctor_star3 = null;

		LinearLayout ll_doctor2 = null;
		LinearLayout ll_doctor3 = null;
		View view = null;
		// Old rows are removed first so repeated queries do not stack results.
		ll_family_doctor.removeAllViews();

		for (int i = 0; i < count; i++)
		{
			// isFirst is true at the start of each group of three; the new row's views are kept in
			// these locals for the next two iterations.
			if (isFirst)
			{
				// A fresh inflation per row means ring and star state set in earlier rows does not
				// carry over.
				view = View.inflate(getApplicationContext(), R.layout.item_family_doctor, null);

				tv_doctor_name1 = (TextView) view.findViewById(R.id.tv_doctor_name1);
				tv_doctor_dept1 = (TextView) view.findViewById(R.id.tv_doctor_dept1);
				tv_doctor_hospital1 = (TextView) view.findViewById(R.id.tv_doctor_hospital1);
				tv_doctor_positoin1 = (TextView) view.findViewById(R.id.tv_doctor_positoin1);

				tv_doctor_name2 = (TextView) view.findViewById(R.id.tv_doctor_name2);
				tv_doctor_dept2 = (TextView) view.findViewById(R.id.tv_doctor_dept2);
				tv_doctor_hospital2 = (TextView) view.findViewById(R.id.tv_doctor_hospital2);
				tv_doctor_positoin2 = (TextView) view.findViewById(R.id.tv_doctor_positoin2);

				tv_doctor_name3 = (TextView) view.findViewById(R.id.tv_doctor_name3);
				tv_doctor_dept3 = (TextView) view.findViewById(R.id.tv_doctor_dept3);
				tv_doctor_hospital3 = (TextView) view.findViewById(R.id.tv_doctor_hospital3);
				tv_doctor_positoin3 = (TextView) view.findViewById(R.id.tv_doctor_positoin3);

				iv_doctor_star1 = (ImageView) view.findViewById(R.id.iv_doctor_star1);
				iv_doctor_star2 = (ImageView) view.findViewById(R.id.iv_doctor_star2);
				iv_doctor_star3 = (ImageView) view.findViewById(R.id.iv_doctor_star3);

				iv_doctor1 = (ImageView) view.findViewById(R.id.iv_doctor1);
				iv_doctor2 = (ImageView) view.findViewById(R.id.iv_doctor2);
				iv_doctor3 = (ImageView) view.findViewById(R.id.iv_doctor3);

				ll_doctor2 = (LinearLayout) view.findViewById(R.id.ll_doctor2);
				ll_doctor3 = (LinearLayout) view.findViewById(R.id.ll_doctor3);
				isFirst = false;
			}
			switch (i % 3)
			{
				case 0:
					tv_doctor_name1.setText(list.get(i).getRealName());
					tv_doctor_dept1.setText(list.get(i).getDeptName());
					tv_doctor_hospital1.setText(list.get(i).getOrgName());
					tv_doctor_positoin1.setText(list.get(i).getRank());
					// The listener captures the index i, not the doctor object, so it reads the
					// list field at click time.
					iv_doctor1.setOnClickListener(new MyOnClickListener(i));
					if (isBindDoctor(list.get(i))) // 如果已绑定，则显示关注标志
					{
						iv_doctor1.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star1.setVisibility(View.VISIBLE);
					}
					// When the last doctor lands in the first slot, the other two slots become
					// invisible rather than gone, so they still take up their space and the doctor
					// keeps its column.
					if (i == count - 1) // 如果最后一行只有1条数据
					{
						ll_doctor2.setVisibility(View.INVISIBLE);
						ll_doctor3.setVisibility(View.INVISIBLE);
						ll_family_doctor.addView(view);
					}
					break;
				case 1:
					tv_doctor_name2.setText(list.get(i).getRealName());
					tv_doctor_dept2.setText(list.get(i).getDeptName());
					tv_doctor_hospital2.setText(list.get(i).getOrgName());
					tv_doctor_positoin2.setText(list.get(i).getRank());
					iv_doctor2.setOnClickListener(new MyOnClickListener(i));
					if (isBindDoctor(list.get(i))) // 如果已绑定，则显示关注标志
					{
						iv_doctor2.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star2.setVisibility(View.VISIBLE);
					}
					if (i == count - 1) // 如果最后一行只有2条数据
					{
						ll_doctor3.setVisibility(View.INVISIBLE);
						ll_family_doctor.addView(view);
					}
					break;
				case 2:
					tv_doctor_name3.setText(list.get(i).getRealName());
					tv_doctor_dept3.setText(list.get(i).getDeptName());
					tv_doctor_hospital3.setText(list.get(i).getOrgName());
					tv_doctor_positoin3.setText(list.get(i).getRank());
					iv_doctor3.setOnClickListener(new MyOnClickListener(i));
					if (isBindDoctor(list.get(i))) // 如果已绑定，则显示关注标志
					{
						iv_doctor3.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star3.setVisibility(View.VISIBLE);
					}
					// A full row is added and isFirst reset so the next index inflates a new row.
					ll_family_doctor.addView(view);
					isFirst = true;
					break;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.actionbar_left_btn: // 返回
				finish();
				break;
			case R.id.rl_zone: // 所属地区
				showZone();
				break;
			case R.id.rl_orge: // 服务机构
				showOrg();
				break;

			case R.id.bt_doctor_query:
				// Both texts must be non-empty; since choosing an area clears the organization
				// text, a new area needs an organization picked before querying.
				if (!StringHelper.isText(et_doctor_zone.getText().toString().trim()))
				{
					Utils.Toast(getApplicationContext(), "请选择地区");
					return;
				}
				if (!StringHelper.isText(et_doctor_orge.getText().toString().trim()))
				{
					Utils.Toast(getApplicationContext(), "请选择医疗机构");
					return;
				}

				// Same lookup and field overwrite as loadData, using the indices last chosen in
				// the popups; the list field is reassigned before rendering so photo clicks index
				// the new list.
				list = orgDocList.get(zonePosition).get(orgList.get(orgPosition));
				for (ServiceDoctor serviceDoctor : list)
				{
					serviceDoctor.setRank("主任医师");
					serviceDoctor.setDeptName("内科");
					serviceDoctor.setOrgName(getOrgName(serviceDoctor.getOrgId()));
				}

				// 展示查询结果
				showQueryResult(list);

				break;
		}
	}

	// 显示地区
	private void showZone()
	{
		// The adapter wraps zoneList directly, so the drop-down shows the application's current
		// areas.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, R.id.tv_item_spinner, zoneList);
		ListView lv_status = new ListView(this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(0);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{ // 相应单击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Clearing the organization text forces a new organization choice for the newly
				// chosen area.
				et_doctor_orge.setText("");
				zonePosition = position;
				et_doctor_zone.setText(zoneList.get(position));

				if (pw != null)
				{
					pw.dismiss();
					pw = null;
				}

			}
		});
		// The popup matches the area field's width and drops down beneath it; ColorDrawable(0x00)
		// is fully transparent.
		pw = new PopupWindow(lv_status, et_doctor_zone.getWidth(), LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et_doctor_zone);
	}

	// 显示服务机构
	private void showOrg()
	{
		// Organizations depend on the area, so an empty area text stops here with a toast.
		if (!StringHelper.isText(et_doctor_zone.getText().toString().trim()))
		{
			Utils.Toast(getApplicationContext(), "请选择地区");
			return;
		}
		// orgList and orgNameList are rebuilt for the current zonePosition each time this popup
		// opens, so the picked position matches the names shown.
		Set<String> keySet = orgDocList.get(zonePosition).keySet();
		orgList = new ArrayList<String>(keySet); // 机构代码列表

		orgNameList.clear();
		for (String orgCode : orgList) // 获取机构名称
			orgNameList.add(getOrgName(orgCode));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, R.id.tv_item_spinner, orgNameList);
		ListView lv_status = new ListView(this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(0);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{ // 相应单击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only the index and text change here; the doctor list is read again when the
				// query button is pressed.
				orgPosition = position;
				et_doctor_orge.setText(orgNameList.get(position));

				if (pw != null)
				{
					pw.dismiss();
					pw = null;
				}
			}
		});
		pw = new PopupWindow(lv_status, et_doctor_orge.getWidth(), LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et_doctor_orge);
	}

	/**
	 * 医生头像点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener
	{

		/**
		 * Index of the doctor within the activity's list field when the row was built.
		 */
		private int position;

		public MyOnClickListener(int position)
		{
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// 医生详细界面
			Intent intent = new Intent(getApplicationContext(), NearbyDoctorIntroActivity.class);
			// The doctor travels as a Serializable extra, so the cast throws unless ServiceDoctor
			// implements Serializable.
			intent.putExtra("doctor", (Serializable) list.get(position));
			startActivity(intent);
		}

	}
}
