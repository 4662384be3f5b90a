/*
 * Hosts two tabs, a record list and a chart, for the kind of reading chosen by the "type" extra.
 * onCreate clamps the type, shows the record tab and asks GET_CHART_DATA for the last month.
 * requestData posts the query, and CallBack sorts the answer into mLm, then rebuilds the current
 * tab so its new fragment gets the list. Both fragment kinds receive mLm through
 * setCharDataLSTList, and tab remembers which one to rebuild. A record fragment can call
 * requestData again to change the date range.
 */
package com.solmeza.healthe100;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.data.CharDataModel;
import com.solmeza.healthe100.fragment.BloodCholChartFragment;
import com.solmeza.healthe100.fragment.BloodCholRecordFragment;
import com.solmeza.healthe100.fragment.BloodOxygenChartFragment;
import com.solmeza.healthe100.fragment.BloodOxygenRecordFragment;
import com.solmeza.healthe100.fragment.BloodPressChartFragment;
import com.solmeza.healthe100.fragment.BloodPressRecordFragment;
import com.solmeza.healthe100.fragment.BloodSugarChartFragment;
import com.solmeza.healthe100.fragment.BloodSugarRecordFragment;
import com.solmeza.healthe100.fragment.BloodUricChartFragment;
import com.solmeza.healthe100.fragment.BloodUricRecordFragment;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 历史记录 of one measurement, chosen by the extra "type" (1 血压, 2 血氧, 3 血糖, 4 胆固醇, 5 尿酸):
 * the host of the Blood*RecordFragment (记录) and Blood*ChartFragment (图表) tabs, filled with the
 * member's readings of the last month from GET_CHART_DATA, or of the dates the record tab asks for.
 * The copy of it for the lipids is BloodLipidHistoryRecord.
 */
public class BloodPressHistoryRecord extends BaseActivity implements View.OnClickListener {
	/** The server's data type of each "type" (GlobalConstant's codes), and the title. */
	private static final String[] DATA_TYPES = { "", GlobalConstant.BLOOD_PRESS, GlobalConstant.BLOOD_OXYGEN,
			GlobalConstant.BLOOD_SUGAR, GlobalConstant.CHOLESTROL, GlobalConstant.URIC_ACID };
	/**
	 * Indexed by the same type as DATA_TYPES. Index 0 is unused because type starts at 1.
	 */
	private static final String[] TITLES = { "", "血压记录", "血氧记录", "血糖记录", "胆固醇记录", "尿酸记录" };

	private ProgressDialogHelper mDialogHelper;
	/**
	 * Starts empty, so fragments made before any answer get an empty list rather than null. Each
	 * successful answer replaces it rather than filling it.
	 */
	private List<ChartDataParser.CharDataLST> mLm = new ArrayList<ChartDataParser.CharDataLST>();
	private TextView tv_record;
	private TextView tv_chart;
	private int type;
	/**
	 * 0 means the record tab and 1 the chart tab. It is kept so a new answer redraws the tab the
	 * user is on.
	 */
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_history_record_tabs);
		type = getIntent().getIntExtra("type", 1);
		// Any type outside 1..5 falls back to 1, blood pressure, so DATA_TYPES and TITLES are
		// never indexed out of range. For example, 0 and 6 both become 1.
		if (type < 1 || type >= DATA_TYPES.length) {
			type = 1;
		}
		mDialogHelper = new ProgressDialogHelper(this);
		getActivityHelper().setActionBarTitle(TITLES[type]);
		getActivityHelper().setupActionLeftButton("返回", this);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_chart = (TextView) findViewById(R.id.tv_chart);
		tv_record.setOnClickListener(this);
		tv_chart.setOnClickListener(this);
		// Shown before any data arrive, using the empty mLm. The answer calls showTab again.
		showTab(0);

		// 查询近一个月数据
		Calendar c = Calendar.getInstance();
		// Calendar clamps to the last day of the shorter month. From the 31st of a month, it lands
		// on the last day of the month before.
		c.add(Calendar.MONTH, -1);
		// The start is a bare 10-character date and the end a full SQL time, so requestData pads
		// only the start, to midnight of that day.
		requestData(DATA_TYPES[type], new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
				DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis()));
	}

	private void showTab(int position) {
		tab = position;
		tv_record.setBackgroundResource(position == 0 ? R.drawable.shape_indicator_focus : R.drawable.shape_indicator_normal);
		tv_chart.setBackgroundResource(position == 1 ? R.drawable.shape_indicator_focus : R.drawable.shape_indicator_normal);
		// replace swaps in a fresh fragment each time, built by getItem around the current mLm. A
		// tab switch never shows an older list than the one held now.
		getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, getItem(position)).commit();
	}

	private Fragment getItem(int position) {
		// The cases mirror DATA_TYPES: 2 oxygen, 3 sugar, 4 cholesterol and 5 uric acid. The
		// default covers 1, and onCreate has already clamped type.
		switch (type) {
		case 2:
			if (position == 0) {
				BloodOxygenRecordFragment f = new BloodOxygenRecordFragment();
				f.setCharDataLSTList(mLm);
				return f;
			} else {
				BloodOxygenChartFragment f = new BloodOxygenChartFragment();
				f.setCharDataLSTList(mLm);
				return f;
			}
		case 3:
			if (position == 0) {
				BloodSugarRecordFragment f = new BloodSugarRecordFragment();
				f.setCharDataLSTList(mLm);
				return f;
			} else {
				BloodSugarChartFragment f = new BloodSugarChartFragment();
				f.setCharDataLSTList(mLm);
				return f;
			}
		case 4:
			if (position == 0) {
				BloodCholRecordFragment f = new BloodCholRecordFragment();
				f.setCharDataLSTList(mLm);
				return f;
			} else {
				BloodCholChartFragment f = new BloodCholChartFragment();
				f.setCharDataLSTList(mLm);
				return f;
			}
		case 5:
			if (position == 0) {
				BloodUricRecordFragment f = new BloodUricRecordFragment();
				f.setCharDataLSTList(mLm);
				return f;
			} else {
				BloodUricChartFragment f = new BloodUricChartFragment();
				f.setCharDataLSTList(mLm);
				return f;
			}
		default:
			if (position == 0) {
				BloodPressRecordFragment f = new BloodPressRecordFragment();
				f.setCharDataLSTList(mLm);
				return f;
			} else {
				BloodPressChartFragment f = new BloodPressChartFragment();
				f.setCharDataLSTList(mLm);
				return f;
			}
		}
	}

	/**
	 * Asked by the record fragments for the records from startTime to endTime (yyyy-MM-dd, or with
	 * the hour). The fragments name their data type by older codes ("0" 血压, "1" 血糖, "3" 血氧,
	 * "8" 胆固醇, "9" 尿酸); the records asked for are those of this screen's "type".
	 */
	public void requestData(String dataType, String startTime, String endTime) {
		CharDataModel model = new CharDataModel(this);
		model.setUserSeq(HomeActivity.getUserSeq(this));
		// The dataType argument is not read. The fragments' older codes never reach the server.
		model.setDataType(DATA_TYPES[type]);
		model.setCharType("0");
		// A 10-character yyyy-MM-dd date gets " 00:00:00" added, while anything longer is taken to
		// carry its time already.
		model.setBeginDateTime(startTime.length() > 10 ? startTime : startTime + " 00:00:00");
		// The end date is padded with 23:59:59 so its whole day falls inside the range.
		model.setEndDateTime(endTime.length() > 10 ? endTime : endTime + " 23:59:59");
		BaseParam param = new BaseParam();
		param.putService("GET_CHART_DATA");
		param.putInfo(new Gson().toJson(model, CharDataModel.class));
		// Both CallBack paths dismiss this dialog.
		mDialogHelper.showLoading("请稍后...");
		// Each call uses a new client and a new CallBack. If two requests overlap, whichever
		// answer arrives last decides mLm.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.tv_record:// 记录
			showTab(0);
			break;
		case R.id.tv_chart:// 图表
			showTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the answer to requestData. A non-success status or a network failure leaves mLm and
	 * the shown tab as they were.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			mDialogHelper.dismissDialog();
			ChartDataParser parser = new ChartDataParser();
			List<ChartDataParser.CharDataLST> list = parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Sorting needs CharDataLST to be Comparable, and the resulting order is whatever
				// its compareTo defines.
				Collections.sort(list);
				mLm = list;
				// An empty but successful answer still replaces the list, so the tab is redrawn
				// empty after the toast.
				if (mLm.size() == 0) {
					Utils.Toast(BloodPressHistoryRecord.this, "所选日期内没有数据");
				}
				// Rebuilding the current tab is what hands the new list to a fragment. Fragments
				// made earlier keep their old reference.
				showTab(tab);
			} else {
				Utils.Toast(BloodPressHistoryRecord.this, "没有记录");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDialogHelper.dismissDialog();
			Utils.Toast(BloodPressHistoryRecord.this, "没有记录");
		}
	}
}
