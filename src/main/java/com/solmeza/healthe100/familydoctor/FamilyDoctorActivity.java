/*
 * Shows the doctors bound to the user named by HomeActivity's service number and user sequence, in
 * rows of three, built from server replies cached as files. onCreate builds two cache paths from
 * those values and starts a chain: the bound-doctor request, then the organisation request whether
 * or not the first succeeds, then loadOrgData, which reads the organisation file and calls
 * loadData to read the doctor file and build the rows. Each successful reply overwrites its file.
 * After a failed request the last saved file is still read, so earlier data is shown. The parsed
 * lists are also stored on HEApplication.
 */
package com.solmeza.healthe100.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NearbyDoctorIntroActivity;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.net.packets.SearchServiceOrgModel;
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

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 家庭医生
 * 
 */

public class FamilyDoctorActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Container that loadData clears and refills with one inflated row for every three doctors.
	 */
	private LinearLayout ll_family_doctor;
	private String serviceNo;
	private int userSeq;
	private String path;
	private String orgPath;
	/**
	 * Bound doctors; MyOnClickListener looks a doctor up here by position, so the list must match
	 * the rows currently shown.
	 */
	private List<ServiceDoctor> list = new ArrayList<ServiceDoctor>();
	private ProgressDialogHelper helper;
	private List<FamilyServiceOrgParser.ServiceOrganize> serviceOrgList = new ArrayList<FamilyServiceOrgParser.ServiceOrganize>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		// The file names include the service number and user sequence, so each user's cached
		// doctor and organisation replies go to separate files.
		path = super.getCacheDir() + "/fd" + "_" + serviceNo + "_" + userSeq;
		orgPath = super.getCacheDir() + "/org" + "_" + serviceNo + "_" + userSeq;
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_family_doctor);
		setupRootLayout();
		// Starts the network chain; the loading dialog it shows is dismissed only in
		// SearchCallBack.
		syncNet2Local();
	}

	private void setupRootLayout() {
		setupActinBar();
		setupView();
	}

	private void setupView() {
	    ll_family_doctor = (LinearLayout) super.findViewById(R.id.ll_family_doctor);
	}

	private void setupActinBar() {
		getActivityHelper().setActionBarTitle("家庭医生");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("添加",this);
	}

	/**
	 * Serialises serviceNo and userSeq with Gson into the info payload of a
	 * GET_BINDED_FAMILYDOCTOR request, whose reply CallBack handles.
	 */
	private void syncNet2Local() {
		helper.showLoading("正在加载数据，请稍后...");
		
		FimalyDoctorModel model = new FimalyDoctorModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
	    Gson gson = new Gson();
		String string = gson.toJson(model, FimalyDoctorModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("GET_BINDED_FAMILYDOCTOR");
		// 包含info字段的内容
		param.putInfo(string);
		
		AToolHttp at = new AToolHttp();
		at.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
	
	/**
	 * Second step of the chain, called from both branches of CallBack, so organisation names are
	 * fetched even when the doctor request fails; SearchCallBack handles the reply.
	 */
	private void syncOrg2Local() {
		// 包含info字段的内容
		SearchServiceOrgModel infoSearch = new SearchServiceOrgModel();
		//org Code查询所有医院
		infoSearch.setOrgCode("");
		Gson gson = new Gson();
		String string = gson.toJson(infoSearch,SearchServiceOrgModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("QUERY_SERVICEORG");
		param.putInfo(string);
		AToolHttp at = new AToolHttp();
		at.post("http://203.0.113.10:29203/api/mCloud?", param, new SearchCallBack());
	}
	
	/**
	 * Organisations must be parsed before loadData runs, because loadData looks up each doctor's
	 * organisation name in serviceOrgList; with no usable file the list keeps its earlier
	 * contents.
	 */
	private void loadOrgData() {
		String orgJsoString = loadFromLocal(orgPath);
		if(StringHelper.isText(orgJsoString)){
			FamilyServiceOrgParser parser = new FamilyServiceOrgParser();
			serviceOrgList = (List) parser.parser(orgJsoString);
		}
		loadData();
	}
	
	/**
	 * Returns with the layout untouched when the doctor file is missing or has no text; otherwise
	 * it replaces list with the parsed doctors.
	 */
	private void loadData() {
		String json = loadFromLocal(path);
		if(!StringHelper.isText(json)) return;
		FamilyDoctorParser parser = new FamilyDoctorParser();
		list = (List) parser.parser(json);
		if (list.size() == 0) {
			Utils.Toast(getApplicationContext(), "您还没有添加过家庭医生");
		}
		// Every doctor gets the same fixed rank and department text; only the organisation name
		// varies, looked up by orgId through getOrgName.
		for (ServiceDoctor doctor : list) {
			doctor.setRank("主任医师");
			doctor.setDeptName("内科");
			doctor.setOrgName(getOrgName(doctor.getOrgId()));
		}
		HEApplication.getInstance().bindDoctorList = list;
		HEApplication.getInstance().serviceOrgList = serviceOrgList;
		LinearLayout ll_doctor2 = null;
		LinearLayout ll_doctor3 = null;
		ImageView iv_star1;
		ImageView iv_star2;
		ImageView iv_star3;
		ImageView iv_doctor1 = null;
		ImageView iv_doctor2 = null;
		ImageView iv_doctor3 = null;
		TextView tv_doctor_name1 = null;
		TextView tv_doctor_dept1 = null;
		TextView tv_doctor_hospital1 = null;
		TextView tv_doctor_positoin1 = null;
		TextView tv_doctor_name2 = null;
		TextView tv_doctor_dept2 = null;
		TextView tv_doctor_hospital2 = null;
		TextView tv_doctor_positoin2 = null;
		TextView tv_doctor_name3 = null;
		TextView tv_doctor_dept3 = null;
		TextView tv_doctor_hospital3 = null;
		TextView tv_doctor_positoin3 = null;
		View view = null;
		boolean isFirst = true;
		int count = list.size();
		// Clearing first stops repeated loads from stacking old rows on top of new ones.
		ll_family_doctor.removeAllViews();
		// three doctors per row
		for (int i = 0; i < count; i++) {
			// A new row layout is inflated whenever isFirst is set, at the first doctor and after
			// every third, and its view references are reused for the next two doctors.
			if (isFirst) {
				view = View.inflate(getApplicationContext(), R.layout.item_family_doctor, null);
				// 第一个医生
				tv_doctor_name1 = (TextView) view.findViewById(R.id.tv_doctor_name1);
				tv_doctor_dept1 = (TextView) view.findViewById(R.id.tv_doctor_dept1);
				tv_doctor_hospital1 = (TextView) view.findViewById(R.id.tv_doctor_hospital1);
				tv_doctor_positoin1 = (TextView) view.findViewById(R.id.tv_doctor_positoin1);
				// 第二个医生
				tv_doctor_name2 = (TextView) view.findViewById(R.id.tv_doctor_name2);
				tv_doctor_dept2 = (TextView) view.findViewById(R.id.tv_doctor_dept2);
				tv_doctor_hospital2 = (TextView) view.findViewById(R.id.tv_doctor_hospital2);
				tv_doctor_positoin2 = (TextView) view.findViewById(R.id.tv_doctor_positoin2);
				// 第三个医生
				tv_doctor_name3 = (TextView) view.findViewById(R.id.tv_doctor_name3);
				tv_doctor_dept3 = (TextView) view.findViewById(R.id.tv_doctor_dept3);
				tv_doctor_hospital3 = (TextView) view.findViewById(R.id.tv_doctor_hospital3);
				tv_doctor_positoin3 = (TextView) view.findViewById(R.id.tv_doctor_positoin3);
				
				iv_star1 = (ImageView) view.findViewById(R.id.iv_doctor_star1);
				iv_star2 = (ImageView) view.findViewById(R.id.iv_doctor_star2);
				iv_star3 = (ImageView) view.findViewById(R.id.iv_doctor_star3);
				
				iv_doctor1 = (ImageView) view.findViewById(R.id.iv_doctor1);
				iv_doctor2 = (ImageView) view.findViewById(R.id.iv_doctor2);
				iv_doctor3 = (ImageView) view.findViewById(R.id.iv_doctor3);
				
				ll_doctor2 = (LinearLayout) view.findViewById(R.id.ll_doctor2);
				ll_doctor3 = (LinearLayout) view.findViewById(R.id.ll_doctor3);
				
				isFirst = false;
			}
			// i % 3 picks the slot. With five doctors, indexes 0, 1 and 2 fill the first row,
			// which is added at slot 2; indexes 3 and 4 fill a second row, and since 4 is the last
			// index, slot 3 is hidden and the row is added in case 1.
			switch (i % 3) {
			case 0:
				tv_doctor_name1.setText(list.get(i).getRealName());
				tv_doctor_dept1.setText(list.get(i).getDeptName());
				tv_doctor_hospital1.setText(list.get(i).getOrgName());
				tv_doctor_positoin1.setText(list.get(i).getRank());
				iv_doctor1.setOnClickListener(new MyOnClickListener(i));
				// When the last doctor lands in the first slot, the two unused slots are hidden
				// before the unfinished row is added; INVISIBLE rather than GONE keeps their space
				// in the row.
				if (i == count - 1) {
					ll_doctor2.setVisibility(View.INVISIBLE);
					ll_doctor3.setVisibility(View.INVISIBLE);
					ll_family_doctor.addView(view);
				}
				break;
			case 1:
				tv_doctor_name2.setText(list.get(i).getRealName());//姓名
				tv_doctor_dept2.setText(list.get(i).getDeptName());//科室
				tv_doctor_hospital2.setText(list.get(i).getOrgName());//医院
				tv_doctor_positoin2.setText(list.get(i).getRank());//职位
				iv_doctor2.setOnClickListener(new MyOnClickListener(i));
				if (i == count - 1) {
					ll_doctor3.setVisibility(View.INVISIBLE);
					ll_family_doctor.addView(view);
				}
				break;
			case 2:
				tv_doctor_name3.setText(list.get(i).getRealName());//姓名
				tv_doctor_dept3.setText(list.get(i).getDeptName());//科室
				tv_doctor_hospital3.setText(list.get(i).getOrgName());//医院
				tv_doctor_positoin3.setText(list.get(i).getRank());//职位
				iv_doctor3.setOnClickListener(new MyOnClickListener(i));
				// A full row is always added here, and resetting isFirst makes the next doctor
				// start a fresh row.
				ll_family_doctor.addView(view);
				isFirst = true;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Searches serviceOrgList in order for the first matching org code and returns an empty string
	 * when the list is null or no code matches.
	 */
	private String getOrgName(String orgId){
		String retValue = "";
		if (serviceOrgList == null) return retValue;
		for (FamilyServiceOrgParser.ServiceOrganize org : serviceOrgList) {
			if (orgId.equals(org.getOrgCode())) {
				retValue = org.getSysName();
				break;
			}
		}
		return retValue;
	}
	
	/**
	 * Joins the file's lines with no separators and returns null when the file cannot be opened or
	 * read; callers check the result with StringHelper.isText before parsing.
	 */
	private String loadFromLocal(String path){
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String result = null;
			while ((result = br.readLine()) != null) {
				sb.append(result);
			}
			return sb.toString();
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}
	
	/**
	 * Overwrites the file with the whole reply text; any exception while opening or writing is
	 * swallowed, so a failed save is silent.
	 */
	private void saveToLocal(String path, String content) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(path));
			bw.write(content.toCharArray());
			bw.flush();
		} catch (Exception e) {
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
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			Intent intent = new Intent(this, FamilyDoctorAddActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Handles the bound-doctor reply and moves on to syncOrg2Local in both branches, so the
	 * loading dialog stays up until the second reply.
	 */
	private class CallBack extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			BaseParser parser2 = new BaseParser() {
			};
			// The anonymous BaseParser is used only to read the status code; the raw text t is
			// what gets cached, and FamilyDoctorParser parses it later in loadData.
			parser2.parser(t);
			//请求成功
			if(parser2.status==BaseParser.SUCCESS_CODE){
				//保存数据到本地
				saveToLocal(path, t);
			}
			syncOrg2Local();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(getApplicationContext(), "网络不给力，请检查网络设置");
			syncOrg2Local();
		}
	}
	
	/**
	 * Ends the chain: it dismisses the loading dialog and renders from the cache files on both
	 * success and failure; unlike CallBack, a failure here shows no message.
	 */
	private class SearchCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			helper.dismissDialog();
			BaseParser parser2 = new BaseParser() {
			};
			parser2.parser(t);
			//请求成功
			if(parser2.status==BaseParser.SUCCESS_CODE){
				//保存数据到本地
				saveToLocal(orgPath, t);
			}
			loadOrgData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			loadOrgData();
		}
	}
	
	/**
	 * Keeps the doctor's index from the moment the row was built and opens
	 * NearbyDoctorIntroActivity with that ServiceDoctor as a Serializable extra.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private int position;
		
		public MyOnClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), NearbyDoctorIntroActivity.class);
			intent.putExtra("doctor", (Serializable) list.get(position));
			startActivity(intent);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(list!=null){
			list.clear();
			list = null;
		}
		// Lists are nulled here; a callback that arrives after destroy finds no organisation list,
		// and getOrgName then returns an empty name.
		if(serviceOrgList!=null){
			serviceOrgList.clear();
			serviceOrgList = null;
		}
	}
	
	/**
	 * Gson serialises the two private fields under their own names, so serviceNo and userSeq
	 * become the JSON keys of the info payload.
	 */
	private class FimalyDoctorModel {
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
