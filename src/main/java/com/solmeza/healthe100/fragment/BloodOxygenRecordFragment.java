/*
 * Lists blood-oxygen history records and lets the user query a new date range. The list arrives
 * through setCharDataLSTList before the activity is created. onActivityCreated then wires the date
 * fields and the query button, switches between the record table and a no-data panel, attaches an
 * adapter with a header row, and pre-fills the range with one month ago through now. Tapping a
 * date field opens a picker, the query button checks the range and asks the hosting
 * BloodPressHistoryRecord activity for type "3" data, and tapping a row opens
 * BloodOxygenDisplayActivity with that record's values.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BloodOxygenDisplayActivity;
import com.solmeza.healthe100.BloodPressHistoryRecord;
import com.solmeza.healthe100.adapter.XieYangRecordAdapter;
import com.solmeza.healthe100.parser.ChartDataParser.CharDataLST;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 血氧记录的Fragment
 ***/
public class BloodOxygenRecordFragment extends Fragment implements
		OnClickListener, OnItemClickListener {

	private View mView;

	private EditText et_start;

	private EditText et_stop;

	private Button btn_query;

	private ListView mListView;

	// 装载历史记录数据
	private List<CharDataLST> mLm;

	/**
	 * Created only when mLm has records; otherwise it stays null, and no header or adapter is
	 * attached.
	 */
	XieYangRecordAdapter adapter;

	private LinearLayout root_noData;

	private LinearLayout record_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 将 layout 转换成view
		View fragmentView = inflater.inflate(R.layout.ft_bloodpress_record,
				container, false);
		// Only inflates the layout; the child views are looked up later in onActivityCreated
		// through getView(), which returns this view.
		return fragmentView;
	}

	public List<CharDataLST> getmLm() {
		return mLm;
	}

	public void setCharDataLSTList(List<CharDataLST> mLm) {
		this.mLm = mLm;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView = getView();
		et_start = (EditText) mView.findViewById(R.id.et_start);
		et_stop = (EditText) mView.findViewById(R.id.et_stop);
		btn_query = (Button) mView.findViewById(R.id.btn_query);
		root_noData = (LinearLayout) mView.findViewById(R.id.root_noData);

		et_stop.setOnClickListener(this);
		et_start.setOnClickListener(this);
		btn_query.setOnClickListener(this);

		mListView = (ListView) mView.findViewById(R.id.user_record_listview);
		mListView.setOnItemClickListener(this);
		record_layout = (LinearLayout) mView.findViewById(R.id.record_layout);

		// A non-empty list shows the table and hides the no-data panel; a null or empty list does
		// the reverse.
		if (mLm != null && mLm.size() > 0) {
			record_layout.setVisibility(View.VISIBLE);
			root_noData.setVisibility(View.GONE);
		} else {
			record_layout.setVisibility(View.GONE);
			root_noData.setVisibility(View.VISIBLE);
		}
		if (mLm != null && mLm.size() > 0) {
			adapter = new XieYangRecordAdapter(getActivity(), mLm);
		}

		// The header is added before setAdapter and takes list position 0. This is why onItemClick
		// subtracts one from the position.
		if (adapter != null) {
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.xueyang_table_list_header, null);

			mListView.addHeaderView(convertView);
			mListView.setAdapter(adapter);
		}

		// 拿到系统当前时间
		String currTime = DateTimeFormatter.formatAsSqlTime(System
				.currentTimeMillis());
		// 开始时间默认为一个月前，结束时间为当前时间
		Calendar c = Calendar.getInstance();
		// Calendar.add clamps the day when the earlier month is shorter, so the 31st falls back to
		// that month's last day.
		c.add(Calendar.MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String previousMonthTime = format.format(c.getTime());
		// The start field gets a date-only "yyyy-MM-dd" string, while the stop field gets the
		// output of formatAsSqlTime.
		if (StringHelper.isText(previousMonthTime)) {
			et_start.setText(previousMonthTime);
		}
		if (StringHelper.isText(currTime)) {
			et_stop.setText(currTime);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_start:
			// The dialog is bound to the tapped field and is shown at once.
			ProgressDialogHelper
					.onCreateDateSelectorDialogAsHour(getActivity(), et_start)
					.show();
			break;
		case R.id.et_stop:
			ProgressDialogHelper
					.onCreateDateSelectorDialogAsHour(getActivity(), et_stop)
					.show();
			break;
		case R.id.btn_query:
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据，并添加判断
	 */
	private void getData() {
		// Checks run in order: a blank start, then a blank stop, each stops with a toast before
		// any date comparison is made.
		String startTime = et_start.getText().toString();
		if (!StringHelper.isText(startTime)) {
			Toast.makeText(getActivity(), "请选择查询开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String stopTime = et_stop.getText().toString();
		if (!StringHelper.isText(stopTime)) {
			Toast.makeText(getActivity(), "请选择查询结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean timeOk = DateTimeFormatter
				.compareCurrDate(stopTime, startTime);
		// compareCurrDate receives the stop time first. On success, the host activity is cast to
		// BloodPressHistoryRecord, so any other host throws ClassCastException.
		if (!timeOk) {
			Toast.makeText(getActivity(), "结束时间必须大于开始时间,请重新输入",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			((BloodPressHistoryRecord) getActivity()).requestData("3",
					startTime, stopTime);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row, so position n maps to mLm index n - 1; for example,
		// tapping position 1 opens the first record.
		if (position >= 1) {
			// 点击进入显示activity
			Intent mIn = new Intent(getActivity(),
					BloodOxygenDisplayActivity.class);
			// The key is "sp02" with a zero, while the field read is spo2.
			mIn.putExtra("sp02", mLm.get(position - 1).dataKV.spo2);
			mIn.putExtra("pr", mLm.get(position - 1).dataKV.pr);
			mIn.putExtra("readtext", mLm.get(position - 1).dataKV.diagnosis);
			mIn.putExtra("propose", mLm.get(position - 1).dataKV.propose);
			mIn.putExtra("measurementTime",
					mLm.get(position - 1).dataKV.measurementTime);
			Log.e("Box", "onItemClick" + mLm.get(position - 1).dataKV.diagnosis
					+ "propose=" + mLm.get(position - 1).dataKV.propose
					+ "CTime=" + mLm.get(position - 1).dataKV.measurementTime);
			startActivity(mIn);
		}
	}

}
