/*
 * Shows recommended family doctors three to a row and lets the user pick a region and a service
 * organization before opening the doctor query screen. onCreate posts a recommendation request;
 * its callback caches a successful response in a per-user cache file and then posts a region and
 * organization request, whose callback caches in the same way and calls loadData. Both failure
 * callbacks still continue this chain, so loadData runs either way against whatever cache files
 * exist. loadData fills zoneList and orgDocList and builds the doctor rows. showZone and showOrg
 * then read those lists by index, and the query button forwards the chosen indices.
 */
package com.solmeza.healthe100.familydoctor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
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

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NearbyDoctorIntroActivity;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.FamilyServiceOrgParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * @ClassName: FamilyDoctorAddActivity
 * @Description: 添加家庭医生
 */
public class FamilyDoctorAddActivity extends BaseActivity implements View.OnClickListener {

	/*******************
	 * PRIVATE VARIABLE
	 *******************/
	private RelativeLayout rl_orge;
	private RelativeLayout rl_zone;
	private EditText et_doctor_orge;
	private EditText et_doctor_zone;
	private LinearLayout ll_family_doctor; // 家庭医生
	/**
	 * Parsed recommended doctors, in server order; each MyOnClickListener reads it by the index
	 * captured when its row was built.
	 */
	private List<ServiceDoctor> list = new ArrayList<ServiceDoctor>();

	private ProgressDialogHelper helper;
	private String serviceNo;
	private int userSeq;
	private String path;
	private String orgPath;
	/**
	 * Region records parsed from the organization cache; zoneList and orgDocList are filled from
	 * it in the same order.
	 */
	private List<RegionObject> regionList = new ArrayList<RegionObject>();
	
	private List<String> zoneList = new ArrayList<String>();// 地区
	private List<String> orgNameList = new ArrayList<String>();// 服务机构的名称
	/**
	 * Organization codes of the selected region, in the key-set order of that region's map;
	 * orgPosition is an index into this order.
	 */
	private List<String> orgList;// 服务机构
	/**
	 * Kept parallel to zoneList: entry i is region i's map from organization code to its doctors,
	 * so zonePosition indexes both lists.
	 */
	private List<Map<String, List<ServiceDoctor>>> orgDocList = new ArrayList<Map<String, List<ServiceDoctor>>>();
	private Button bt_doctor_query;
	/**
	 * Both stay 0 until the user picks from a dropdown, and only these indices, not the names, are
	 * sent to the query screen.
	 */
	private int zonePosition;
	private int orgPosition;
	/**
	 * pop
	 */
	protected PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		// Both cache file names include serviceNo and userSeq, so each service number and user
		// pair reads and writes its own files.
		path = getCacheDir()+ "/fd_recommend_"
				+ serviceNo + "_" + userSeq;
		orgPath = getCacheDir() + "/fd_zone_org_doc_"
				+ serviceNo + "_" + userSeq;
		setContentView(R.layout.root_family_add_doctor);
		setupRootLayout();
		// 同步数据
		syncRecommendDoctor2Local();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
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

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("家庭医生");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * @Method: syncRecommendDoctor2Local
	 * @Description: 同步推荐医生数据到本地
	 * @return: void
	 */
	private void syncRecommendDoctor2Local() {
		// The dialog stays up across both requests and is dismissed only in RegionCallBack.
		helper.showLoading("正在加载数据，请稍后...");
		// 构造请求
		RecommendDoctorModel model = new RecommendDoctorModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		// Gson writes the model's fields by name, so the info payload carries serviceNo and
		// userSeq.
		String value = gson.toJson(model, RecommendDoctorModel.class);
		BaseParam param = new BaseParam();
		param.putService("GET_RECOMMENDATION_DOCTOR");
		param.putInfo(value);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new RecommendDoctorCallBack());
	}
	
	/**
	 * @Method: syncZone2Local
	 * @Description: 同步地区及服务机构数据到本地
	 * @return: void
	 */
	private void syncZone2Local() {
		// The region request sends an empty JSON object as its info.
		String value = "{}";
		BaseParam param = new BaseParam();
		param.putService("GET_REGION_ORGANIZE");
		param.putInfo(value);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new RegionCallBack());
	}

	/**
	 * @Method: loadData
	 * @Description: 从本地加载数据
	 * @return: void
	 */
	private void loadData() {
		// onDestroy sets these lists to null, so a callback that arrives after the screen is
		// destroyed stops here.
		if (zoneList == null || orgDocList == null) {
			return;
		}
		// 地区
		String regionJson = loadFromLocal(orgPath);
		// loadFromLocal returns null when the file is missing or unreadable, in which case zone
		// data is skipped.
		if (StringHelper.isText(regionJson)) {
			RegionParser regionParser = new RegionParser();
			regionList = (List<RegionObject>) regionParser
					.parser(regionJson);
			// Each region appends its name and its organization map at the same index, which keeps
			// zoneList and orgDocList parallel.
			for (RegionObject region : regionList) {
				zoneList.add(region.getRegion());
				orgDocList.add(region.getOrg());
			}
			// Stores these same list objects in HEApplication rather than copies, so later changes
			// to them show there too.
			HEApplication.getInstance().zoneList=zoneList;
			HEApplication.getInstance().orgDocList=orgDocList;
		}
		String json = loadFromLocal(path);
		if (StringHelper.isText(json)) {
			FamilyDoctorParser parser = new FamilyDoctorParser();
			list = (List<ServiceDoctor>) parser.parser(json);
			int count = list.size();
			if (count > 0) {
				// 职称与科室在本地设置固定值
				for (ServiceDoctor record : list) {
					// Rank and department are overwritten with fixed values whatever the server
					// sent for rank.
					record.setRank("主任医师");
					record.setDeptName("内科");
					// 根据编码获取名字
					record.setOrgName(getOrgName(record.getOrgId()));
				}
			}
			// Each inflated item_family_doctor view holds three doctor slots; isFirst marks that
			// the next doctor starts a new row and needs a fresh view.
			boolean isFirst = true;
			// 第一个医生
			TextView tv_doctor_name1 = null;
			TextView tv_doctor_dept1 = null;
			TextView tv_doctor_hospital1 = null;
			TextView tv_doctor_positoin1 = null;
			ImageView iv_doctor1 = null;
			ImageView iv_doctor_star1 = null;
			// 第二个医生
			TextView tv_doctor_name2 = null;
			TextView tv_doctor_dept2 = null;
			TextView tv_doctor_hospital2 = null;
			TextView tv_doctor_positoin2 = null;
			ImageView iv_doctor2 = null;
			ImageView iv_doctor_star2 = null;
			// 第三个医生
			TextView tv_doctor_name3 = null;
			TextView tv_doctor_dept3 = null;
			TextView tv_doctor_hospital3 = null;
			TextView tv_doctor_positoin3 = null;
			ImageView iv_doctor3 = null;
			ImageView iv_doctor_star3 = null;
			LinearLayout ll_doctor2 = null;
			LinearLayout ll_doctor3 = null;
			View view = null;
			// Cleared first so that a repeated load rebuilds the rows instead of adding to them.
			ll_family_doctor.removeAllViews();
			for (int i = 0; i < count; i++) {
				if (isFirst) {
					view = View.inflate(getApplicationContext(),
							R.layout.item_family_doctor, null);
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
				// i % 3 picks the slot. With 5 doctors, i = 0..2 fill row one, which is added at i
				// = 2. Then i = 3 and 4 fill slots one and two of a new row, and since 4 == count
				// - 1, slot three is hidden and the row is added.
				switch (i % 3) {
				case 0:
					tv_doctor_name1.setText(list.get(i).getRealName());
					tv_doctor_dept1.setText(list.get(i).getDeptName());
					tv_doctor_hospital1.setText(list.get(i).getOrgName());
					tv_doctor_positoin1.setText(list.get(i).getRank());
					// The listener keeps the list index i, not the slot number, so a click opens
					// the right doctor in any row.
					iv_doctor1.setOnClickListener(new MyOnClickListener(i));
					// 判断是否已经绑定
					if(isBindDoctor(list.get(i))){
						iv_doctor1.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star1.setVisibility(View.VISIBLE);
					}
					// When the last doctor sits in slot one, the other two slots are made
					// INVISIBLE rather than GONE, so they keep their space and slot one keeps its
					// width.
					if (i == count - 1) {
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
					// 判断是否已经绑定
					if(isBindDoctor(list.get(i))){
						iv_doctor2.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star2.setVisibility(View.VISIBLE);
					}
					if (i == count - 1) {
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
					// 判断是否已经绑定
					if(isBindDoctor(list.get(i))){
						iv_doctor3.setBackgroundResource(R.drawable.shape_ring);
						iv_doctor_star3.setVisibility(View.VISIBLE);
					}
					// A third slot completes the row, so it is always added here, and isFirst is
					// reset so the next doctor inflates a new view.
					ll_family_doctor.addView(view);
					isFirst = true;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reads the whole file with line breaks dropped, since lines are appended without separators;
	 * any exception, such as a missing file, gives null, and an empty file gives an empty string.
	 */
	private String loadFromLocal(String path) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			while (true) {
				String result = br.readLine();
				if (result != null) {
					sb.append(result);
				} else
					break;
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Overwrites the file with the raw response; write failures are ignored, and loadData then
	 * reads whatever the file holds.
	 */
	private void saveToLocal(String path, String str) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(path));
			bw.write(str.toCharArray());
			bw.flush();
		} catch (Exception e) {
			// 写入失败时忽略
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 查询该医生是否已经被绑定
	 */
	private boolean isBindDoctor(ServiceDoctor record){
		// Linear scan of HEApplication.bindDoctorList comparing ids; the first match returns true.
		boolean retValue = false;
		int count = HEApplication.getInstance().bindDoctorList.size();
		for (int i = 0; i < count; i++) {
			if(record.getId().equals(HEApplication.getInstance().bindDoctorList.get(i).getId())){
				retValue = true;
				break;
			}
		}
		
		return retValue;
	}

	/**
	 * Returns the system name of the first organization whose code matches, or an empty string
	 * when none does.
	 */
	private String getOrgName(String orgId) {//把服务机构的编码转化为名字
		String retValue = "";
		for (FamilyServiceOrgParser.ServiceOrganize record : HEApplication.getInstance().serviceOrgList) {
			if (orgId.equals(record.getOrgCode())) {
				retValue = record.getSysName();
				break;
			}
		}

		return retValue;
	}

	@Override
	public void onClick(View view) {
		Intent intent=null;
		switch (view.getId()) {
		// The left action bar button was given this listener in setupActionBar.
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.rl_zone://选择地区
			showZone();
			break;
		case  R.id.rl_orge://选择服务机构
			showOrg();
			break;	
		case R.id.bt_doctor_query:	// 选择地区与服务机构进行查询
			// A query needs both fields filled; only zonePosition and orgPosition are sent, not
			// the displayed names.
			if (!StringHelper.isText(et_doctor_zone.getText().toString().trim())) {// 地区为空
				Utils.Toast(this.getApplicationContext(), "请选择地区");
			} else if (!StringHelper.isText(et_doctor_orge.getText().toString().trim())) {// 服务机构为空
				Utils.Toast(this.getApplicationContext(), "请选择医疗机构");
			}else{
				//跳到列表选择医生
				intent=new Intent(this,FamilyDoctorQueryActivity.class);
				intent.putExtra("zonePosition", zonePosition);
				intent.putExtra("orgPosition", orgPosition);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 地区
	 */
	private void showZone() {
		// The adapter is backed directly by zoneList, so the dropdown shows whatever loadData has
		// appended.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.tv_item_spinner, zoneList);
		ListView lv_status = new ListView(this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(Color.TRANSPARENT);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//当重新选地区时,服务机构编辑框清空
				et_doctor_orge.setText("");
				// orgPosition is not reset here, but the organization field was just cleared, so
				// the query button refuses to run until a new organization is picked for this
				// region.
				zonePosition = position;
				et_doctor_zone.setText(zoneList.get(position));
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
			}
		});

		// The popup is as wide as the zone field and drops down below it.
		pw = new PopupWindow(lv_status, et_doctor_zone.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et_doctor_zone);
	}
	
	private void showOrg() {
		// A non-empty zone field is used as the sign that zonePosition points at a loaded region.
		if (StringHelper.isText(et_doctor_zone.getText().toString().trim())) {			
			// The list shown and the orgPosition recorded both follow this key-set order, so the
			// name at a position and the code at the same position belong to the same
			// organization.
			Set<String> keySet = orgDocList.get(zonePosition).keySet();
			orgList = new ArrayList<String>(keySet);
			orgNameList.clear();//每次进入前都清空,确保list集合没有上一次选的地区的服务机构，而最新选的地区服务机构添加
			for (String orgCode:orgList) {
				orgNameList.add(getOrgName(orgCode));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.item_spinner, R.id.tv_item_spinner, orgNameList);
			ListView lv_status = new ListView(this);
			lv_status.setAdapter(adapter);
			lv_status.setDivider(null);
			lv_status.setDividerHeight(0);
			lv_status.setCacheColorHint(Color.TRANSPARENT);
			lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					orgPosition = position;
					et_doctor_orge.setText(orgNameList.get(position));
					if (pw != null) {
						pw.dismiss();
						pw = null;
					}
				}
			});

			pw = new PopupWindow(lv_status, et_doctor_orge.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pw.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			pw.setBackgroundDrawable(dw);
			pw.showAsDropDown(et_doctor_orge);
		}else{
			Utils.Toast(this.getApplicationContext(), "请选择地区");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because loadData stored these same references in HEApplication, clear() also empties the
		// lists HEApplication holds. Setting them to null then makes any late loadData call return
		// early.
		if(zoneList!=null){
			zoneList.clear();
			zoneList=null;
		}
		if(orgDocList!=null){
			orgDocList.clear();
			orgDocList=null;
		}
	}

	/*******************
	 * PRIVATE CLASS
	 *******************/
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Index into list of the doctor this image stands for.
		 */
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getApplicationContext(), NearbyDoctorIntroActivity.class);
			// The doctor is passed as a Serializable extra, so the cast fails at runtime unless
			// ServiceDoctor implements Serializable.
			intent.putExtra("doctor", (Serializable) list.get(position));
			startActivity(intent);
		}
	}

	private class RecommendDoctorCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			// 只是验证返回的 JSON 串的状态码，不做数据解析
			BaseParser parser = new BaseParser() {
			};
			parser.parser(response);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// The raw response is cached and parsed later by FamilyDoctorParser in loadData; a
				// response without the success status leaves the earlier cache in place.
				saveToLocal(path, response);
			}
			// The region request follows whatever the status was.
			syncZone2Local();
		}

		@Override
		public void onFailure(Throwable t, int strMsg, String msg) {
			super.onFailure(t, strMsg, msg);
			// On failure the chain still goes on, so loadData can show the data cached by an
			// earlier run.
			syncZone2Local();
		}
	}
	private class RegionCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			// This callback ends the chain, so the loading dialog opened in
			// syncRecommendDoctor2Local is closed here.
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(response);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				saveToLocal(orgPath, response);
			}
			loadData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			loadData();
		}
	}

	/**
	 * Request body for the recommendation call, written to JSON by Gson in
	 * syncRecommendDoctor2Local.
	 */
	private class RecommendDoctorModel {
		private String serviceNo;
		private int userSeq;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}
	}
}
