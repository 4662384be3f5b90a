package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.DrugHistoryList;
import com.solmeza.healthe100.adapter.DrugList;
import com.solmeza.healthe100.adapter.MyDrugHisoryAdapter;
import com.solmeza.healthe100.adapter.MyUseDrugAdapter;
import com.solmeza.healthe100.db.LocalAddUserMedication;
import com.solmeza.healthe100.db.LocalAddUserMedicationTable;
import com.solmeza.healthe100.mymedication.mod.MyMedication;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.MyUseDrugListParser;
import com.solmeza.healthe100.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的用药: the medicines in use and the medicines stopped (old list), from GET_DRUG; "新增" opens
 * AddUseMedicationActivity. Without the server, the medicines saved on this phone are shown.
 */
public class MyUseMedicationActivity extends BaseActivity implements View.OnClickListener {
	private static final String USE_STATE = "0";
	private static final String HISTORY_STATE = "1";

	private ListView lv_mydrug;
	private ListView lv_mydrug_history;
	private MyUseDrugAdapter useAdapter;
	private MyDrugHisoryAdapter historyAdapter;

	private String serviceNo;
	private int userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_mymedication);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		getActivityHelper().setActionBarTitle("我的用药");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("新增", this);
		lv_mydrug = (ListView) findViewById(R.id.lv_mydrug);
		lv_mydrug_history = (ListView) findViewById(R.id.lv_mydrug_history);
		useAdapter = new MyUseDrugAdapter(this);
		historyAdapter = new MyDrugHisoryAdapter(this);
		lv_mydrug.setAdapter(useAdapter);
		lv_mydrug_history.setAdapter(historyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		request(USE_STATE);
		request(HISTORY_STATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			startActivity(new Intent(this, AddUseMedicationActivity.class));
			break;
		default:
			break;
		}
	}

	private void request(String dataState) {
		MyMedication mod = new MyMedication();
		mod.setServiceNo(serviceNo);
		mod.setUserSeq(userSeq);
		mod.setDataState(dataState);
		BaseParam param = new BaseParam();
		param.putService("GET_DRUG");
		param.putInfo(new Gson().toJson(mod, MyMedication.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new DrugCallBack(dataState));
	}

	private class DrugCallBack extends AjaxCallBack<String> {
		private String dataState;

		public DrugCallBack(String dataState) {
			this.dataState = dataState;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			MyUseDrugListParser parser = new MyUseDrugListParser();
			@SuppressWarnings("unchecked")
			List<MyUseDrugListParser.DrugManage> drugs = (List<MyUseDrugListParser.DrugManage>) parser.parser(t);
			if (parser.status != BaseParser.SUCCESS_CODE) {
				onFailure(null, parser.status, parser.errorMsg);
				return;
			}
			if (USE_STATE.equals(dataState)) {
				List<DrugList> list = new ArrayList<DrugList>();
				for (MyUseDrugListParser.DrugManage drug : drugs) {
					DrugList item = new DrugList();
					item.drugName = drug.drugName;
					item.periodCount = drug.periodCount;
					item.drugPeriodUnit = drug.drugPeriodUnit;
					item.drugPeriodTime = drug.drugPeriodTime;
					item.unit = drug.unit;
					item.dateServiceType = drug.dateServiceType;
					item.startDay = dayOf(drug.startDay);
					list.add(item);
				}
				showUse(list);
			} else {
				List<DrugHistoryList> list = new ArrayList<DrugHistoryList>();
				for (MyUseDrugListParser.DrugManage drug : drugs) {
					DrugHistoryList item = new DrugHistoryList();
					item.drugName = drug.drugName;
					item.endDay = dayOf(drug.endDay);
					item.item1 = drug.item1;
					item.dateServiceType = drug.dateServiceType;
					list.add(item);
				}
				Collections.sort(list);
				historyAdapter.addList(list);
				historyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (USE_STATE.equals(dataState)) {
				Utils.Toast(MyUseMedicationActivity.this, "获取数据失败");
				// the medicines saved on this phone
				List<DrugList> list = new ArrayList<DrugList>();
				for (LocalAddUserMedication drug : LocalAddUserMedicationTable.getInstance()
						.readLocalAddUserMedication(serviceNo)) {
					if (drug.getUserSeq() == userSeq) {
						DrugList item = new DrugList();
						item.drugName = drug.getMedicationName();
						item.periodCount = drug.getMedicationMeasurement();
						item.drugPeriodUnit = drug.getMedicationFrequencyData();
						item.drugPeriodTime = drug.getMedicationFrequency();
						item.unit = drug.getMedicationTypeTime();
						item.dateServiceType = drug.getMedicationType();
						item.startDay = drug.getUsemedicationData();
						list.add(item);
					}
				}
				showUse(list);
			}
		}
	}

	private void showUse(List<DrugList> list) {
		Collections.sort(list);
		useAdapter.addList(list);
		useAdapter.notifyDataSetChanged();
	}

	/** The yyyy-MM-dd of a day the server sends as {"time": epoch ms}. */
	private static String dayOf(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new JSONObject(day).getLong("time")));
		} catch (JSONException e) {
			return day;
		}
	}

	/**
	 * The time in milliseconds of a medication day written yyyy-MM-dd, or null when the text is
	 * not such a day.
	 */
	public static Long parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
