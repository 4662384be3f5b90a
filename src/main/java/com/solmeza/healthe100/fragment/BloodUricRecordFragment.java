/*
 * Shows the stored uric records, plus a start/stop date form for asking the host activity to load
 * another range. onActivityCreated finds the views, shows either the list or the no-data panel,
 * attaches a UricRecordAdapter with a header row, and fills in default dates. The query button
 * checks both dates and calls requestData on the host, which must be a BloodPressHistoryRecord.
 * Tapping a row opens UricDisplayActivity with that record's fields.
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
import com.solmeza.healthe100.BloodPressHistoryRecord;
import com.solmeza.healthe100.UricDisplayActivity;
import com.solmeza.healthe100.adapter.UricRecordAdapter;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BloodUricRecordFragment extends Fragment implements OnClickListener, OnItemClickListener{
	private EditText et_start;
	private EditText et_stop;
	private Button btn_query;
	private ListView mListView;
	/**
	 * Read in onActivityCreated and onItemClick, so it must be set through setCharDataLSTList
	 * before the fragment's activity is created.
	 */
	private List<ChartDataParser.CharDataLST> chartData;
	/**
	 * Created only when there is at least one record; while it stays null, no header or adapter is
	 * attached to the list.
	 */
	UricRecordAdapter adapter;
	private View mView;
	private LinearLayout record_layout;
	private LinearLayout root_noData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

		// Exactly one of record_layout and root_noData is visible, chosen by whether any record
		// exists.
		if (chartData != null && chartData.size() > 0) {
			record_layout.setVisibility(View.VISIBLE);
			root_noData.setVisibility(View.GONE);
		} else {
			record_layout.setVisibility(View.GONE);
			root_noData.setVisibility(View.VISIBLE);

		}

		if (chartData != null&& chartData.size() > 0) {
			adapter = new UricRecordAdapter(getActivity(),chartData);
		}
		// The header row shifts every record down by one list position, which onItemClick undoes
		// with position-1.
		if (adapter != null) {
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.niaosuan_table_list_header, null);
			mListView.addHeaderView(convertView);
			mListView.setAdapter(adapter);
		}
		// The stop field defaults to now in DateTimeFormatter's SQL time format, and the start
		// field to the same moment one month back as yyyy-MM-dd; Calendar clamps the day when the
		// earlier month is shorter.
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
		// Each date field opens a picker dialog bound to that field, and the query button runs
		// getData.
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
	 * The checks stop at the first failure with a toast: empty start, empty stop, then
	 * DateTimeFormatter.compareCurrDate(stop, start) returning false. On success the host is cast
	 * to BloodPressHistoryRecord, which throws ClassCastException for any other host, and gets the
	 * same call the blood sugar record fragment makes but with a different first argument.
	 */
	private void getData(){
		String startTime = et_start.getText().toString();
		if(!StringHelper.isText(startTime)){
			Toast.makeText(getActivity(), "请选择查询开始时间", Toast.LENGTH_SHORT).show();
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
		((BloodPressHistoryRecord)getActivity()).requestData("9", startTime, stopTime);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header, so position n maps to chartData entry n-1. The tapped record
		// is logged at error level, and unlike the blood sugar record screen no period extra is
		// sent.
		if(position>=1){
			Log.e("uric", "onItemClick"+chartData.get(position-1).time+"uric="+chartData.get(position-1).dataKV.uric+"postion="+position);
			Intent mIn = new Intent(getActivity(),UricDisplayActivity.class);
			mIn.putExtra("uric", chartData.get(position-1).dataKV.uric);
			mIn.putExtra("readtext", chartData.get(position-1).dataKV.diagnosis);
			mIn.putExtra("propose", chartData.get(position-1).dataKV.propose);
			mIn.putExtra("measurementTime", chartData.get(position-1).dataKV.measurementTime);
			startActivity(mIn);
		}		
	}

}
