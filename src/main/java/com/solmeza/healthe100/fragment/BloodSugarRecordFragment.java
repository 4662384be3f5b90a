/*
 * Shows the stored blood sugar records, plus a start/stop date form for asking the host activity
 * to load another range. onCreateView only inflates the layout. onActivityCreated finds the views,
 * shows either the record list or the no-data panel, attaches the adapter with a header row, and
 * fills in default dates. The query button checks both dates and calls requestData on the host,
 * which must be a BloodPressHistoryRecord. Tapping a row opens BloodSugarDisplayActivity with that
 * record's fields.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.solmeza.healthe100.BloodPressHistoryRecord;
import com.solmeza.healthe100.BloodSugarDisplayActivity;
import com.solmeza.healthe100.adapter.XieSugarRecordAdapter;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BloodSugarRecordFragment extends Fragment implements OnClickListener, OnItemClickListener{
	private EditText et_start;
	private EditText et_stop;
	private Button btn_query;
	private ListView mListView;
	/**
	 * Read in onActivityCreated and onItemClick, so it has to be set through setCharDataLSTList
	 * before the fragment's activity is created.
	 */
	private List<ChartDataParser.CharDataLST> chartData;
	XieSugarRecordAdapter adapter;
	private View mView;
	private LinearLayout record_layout;
	private LinearLayout root_noData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View lookups wait until onActivityCreated; the same layout id is used by the uric record
		// fragment.
		return inflater.inflate(R.layout.ft_bloodpress_record, container, false);
	}

	public List<ChartDataParser.CharDataLST> getmLm() {
		return chartData;
	}

	public void setCharDataLSTList(List<ChartDataParser.CharDataLST> mLm) {
		this.chartData = mLm;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView   = getView();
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

		// Exactly one of record_layout and root_noData is visible: the list when there is at least
		// one record, the no-data panel otherwise.
		if (chartData != null && chartData.size() > 0) {
			record_layout.setVisibility(View.VISIBLE);
			root_noData.setVisibility(View.GONE);
		} else {
			record_layout.setVisibility(View.GONE);
			root_noData.setVisibility(View.VISIBLE);

		}

		if (chartData != null&& chartData.size() > 0) {
			adapter = new XieSugarRecordAdapter(getActivity(),chartData);
		}
		// The header is added only together with the adapter, so every data row sits one position
		// below its chartData index and onItemClick must subtract one.
		if (adapter != null) {
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xuetang_table_list_header, null);
			mListView.addHeaderView(convertView);
			mListView.setAdapter(adapter);
		}
		// The stop field defaults to now in DateTimeFormatter's SQL time format, and the start
		// field to the same moment one month back as yyyy-MM-dd. When the earlier month is
		// shorter, Calendar clamps the day to that month's last day.
		String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.add( Calendar.MONTH, -1); //-1 the month before the current month
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String previousMonthTime = format.format(c.getTime());
		if(StringHelper.isText(previousMonthTime)){
			et_start.setText(previousMonthTime);
		}
		if(StringHelper.isText(currTime)){
			et_stop.setText(currTime);
		}
	}
	@Override
	public void onClick(View v) {
		// Each date field opens a picker dialog that writes into that same field; the query button
		// goes through getData's checks.
		switch (v.getId()) {
			case R.id.et_start:
				ProgressDialogHelper.onCreateDateSelectorDialogAsHour(getActivity(), et_start).show();
				break;
			case R.id.et_stop:
				ProgressDialogHelper.onCreateDateSelectorDialogAsHour(getActivity(), et_stop).show();
				break;
			case R.id.btn_query:
				getData();
				break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure with a toast: empty start, empty stop,
	 * then DateTimeFormatter.compareCurrDate(stop, start) returning false. Only when all of them
	 * pass is the host asked for data, and the host activity is cast to BloodPressHistoryRecord,
	 * so any other host throws ClassCastException.
	 */
	private void getData(){
		String startTime = et_start.getText().toString();
		if(!StringHelper.isText(startTime)){
			Toast.makeText(getActivity(), "请选择查询开始时间",Toast.LENGTH_SHORT).show();
			return ;
		}
		String stopTime = et_stop.getText().toString();
		if(!StringHelper.isText(stopTime)){
			Toast.makeText(getActivity(),"请选择查询结束时间",Toast.LENGTH_SHORT).show();
			return ;
		}
		boolean	timeOk = DateTimeFormatter.compareCurrDate(stopTime, startTime);
		if(!timeOk){
			Toast.makeText(getActivity(),"结束时间必须大于开始时间,请重新输入",Toast.LENGTH_SHORT).show();
			return ;
		}
		((BloodPressHistoryRecord)getActivity()).requestData("1", startTime, stopTime);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row, and position n maps to chartData entry n-1. The record's
		// inputPeriod goes out as the selectPosition extra.
		if(position>=1){
			Intent mIn = new Intent(getActivity(),BloodSugarDisplayActivity.class);
			mIn.putExtra("sugar", chartData.get(position-1).dataKV.sugar);
			mIn.putExtra("readtext", chartData.get(position-1).dataKV.diagnosis);
			mIn.putExtra("propose", chartData.get(position-1).dataKV.propose);
			mIn.putExtra("measurementTime", chartData.get(position-1).dataKV.measurementTime);
			mIn.putExtra("selectPosition", chartData.get(position-1).dataKV.inputPeriod);
			startActivity(mIn);
		}		
	}



}
