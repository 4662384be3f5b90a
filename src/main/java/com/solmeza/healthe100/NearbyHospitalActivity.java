package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近医疗: the service organisations (QUERY_SERVICEORG, each with its "coordinate" longitude,latitude)
 * nearest first from the phone's last known location. The right button opens SelectPopupWindow,
 * which leads to the nearby doctors.
 */
public class NearbyHospitalActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_nearby_location;
	private ListView lv_nearby_hospital;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby_hospital);
		tv_nearby_location = (TextView) findViewById(R.id.tv_nearby_location);
		lv_nearby_hospital = (ListView) findViewById(R.id.lv_nearby_hospital);
		getActivityHelper().setActionBarTitle("附近医疗");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("医生", this);
		location = lastLocation();
		tv_nearby_location.setText(location == null ? "无法获取您的位置" : "您的位置：" + location.getLongitude() + "," + location.getLatitude());
		loadFromNet();
	}

	private Location lastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	private void loadFromNet() {
		BaseParam param = new BaseParam();
		param.putService("QUERY_SERVICEORG");
		param.putInfo("{\"orgCode\":\"\"}");
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				BaseParser parser = new BaseParser() {};
				parser.parser(t);
				if (parser.status != BaseParser.SUCCESS_CODE) {
					Utils.Toast(NearbyHospitalActivity.this, "加载失败");
					return;
				}
				final List<String> names = new ArrayList<String>();
				final List<Float> distances = new ArrayList<Float>();
				JSONArray ja = parser.joObject.optJSONArray("serviceOrgList");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject org = ja.optJSONObject(i);
					String[] lngLat = org.optString("coordinate", "").split(",");
					float distance = -1;
					if (location != null && lngLat.length == 2) {
						float[] results = new float[1];
						Location.distanceBetween(location.getLatitude(), location.getLongitude(),
								Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]), results);
						distance = results[0];
					}
					names.add(org.optString("sysName", ""));
					distances.add(distance);
				}
				List<Integer> order = new ArrayList<Integer>();
				for (int i = 0; i < names.size(); i++) {
					order.add(i);
				}
				Collections.sort(order, new Comparator<Integer>() {
					@Override
					public int compare(Integer a, Integer b) {
						return Float.compare(distances.get(a) < 0 ? Float.MAX_VALUE : distances.get(a),
								distances.get(b) < 0 ? Float.MAX_VALUE : distances.get(b));
					}
				});
				List<String> rows = new ArrayList<String>();
				for (int i : order) {
					float d = distances.get(i);
					rows.add(names.get(i) + (d < 0 ? "" : String.format("  %.1f公里", d / 1000)));
				}
				lv_nearby_hospital.setAdapter(new ArrayAdapter<String>(NearbyHospitalActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.Toast(NearbyHospitalActivity.this, "网络异常，请检查网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			startActivity(new Intent(this, SelectPopupWindow.class));
			break;
		default:
			break;
		}
	}
}
