package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.familydoctor.FamilyDoctorParser;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 附近医生: the doctors recommended to the member (GET_RECOMMENDATION_DOCTOR: those of its service
 * organisation), opened from SelectPopupWindow. A doctor opens NearbyDoctorIntroActivity.
 */
public class NearbyDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_nearby_doctor;
	private List<ServiceDoctor> list = new ArrayList<ServiceDoctor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby_resources);
		lv_nearby_doctor = (ListView) findViewById(R.id.lv_nearby_doctor);
		lv_nearby_doctor.setOnItemClickListener(this);
		getActivityHelper().setActionBarTitle("附近医生");
		getActivityHelper().setupActionLeftButton("返回", this);
		DoctorModel model = new DoctorModel();
		model.serviceNo = HomeActivity.getServiceNo(this);
		model.userSeq = HomeActivity.getUserSeq(this);
		BaseParam param = new BaseParam();
		param.putService("GET_RECOMMENDATION_DOCTOR");
		param.putInfo(new Gson().toJson(model, DoctorModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				FamilyDoctorParser parser = new FamilyDoctorParser();
				list = (List<ServiceDoctor>) parser.parser(t);
				if (parser.status != BaseParser.SUCCESS_CODE) {
					Utils.Toast(NearbyDoctorActivity.this, "加载失败");
				}
				List<String> rows = new ArrayList<String>();
				for (ServiceDoctor doctor : list) {
					rows.add(doctor.getRealName() + "  " + doctor.getRank());
				}
				lv_nearby_doctor.setAdapter(new ArrayAdapter<String>(NearbyDoctorActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.Toast(NearbyDoctorActivity.this, "网络异常，请检查网络");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), NearbyDoctorIntroActivity.class);
		intent.putExtra("doctor", (Serializable) list.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		}
	}

	private class DoctorModel {
		public String serviceNo;
		public int userSeq;
	}
}
