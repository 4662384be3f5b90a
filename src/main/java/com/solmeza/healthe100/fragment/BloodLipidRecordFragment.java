/*
 * Lists blood lipid records passed in through setDataList and lets the user choose a date range
 * for a new request. onActivityCreated looks up the views and shows either the list behind a
 * header row or the no-data panel. It also defaults the range to one month ago through now.
 * Tapping a date field opens a picker, and the query button checks both dates before calling the
 * host activity's requestData with type "11". Row taps are received but do nothing.
 */
package com.solmeza.healthe100.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BloodLipidHistoryRecord;
import com.solmeza.healthe100.adapter.BloodLipidRecordAdapter;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BloodLipidRecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<LocalBloodLipid> mLm;
	private View mView;
	private EditText et_start;
	private EditText et_stop;
	private Button btn_query;
	private ListView mListView;
	private LinearLayout record_layout;
	private LinearLayout root_noData;
	BloodLipidRecordAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the blood pressure record layout, which supplies every view id looked up below.
		View view = inflater.inflate(R.layout.ft_bloodpress_record, container,
				false);
		return view;
	}

	public List<LocalBloodLipid> getmLm() {
		return mLm;
	}

	public void setDataList(List<LocalBloodLipid> luo) {
		mLm = luo;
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
		// A null list and an empty list both count as no data, which hides the record layout.
		if (mLm != null && mLm.size() > 0) {
			record_layout.setVisibility(View.VISIBLE);
			root_noData.setVisibility(View.GONE);
		} else {
			record_layout.setVisibility(View.GONE);
			root_noData.setVisibility(View.VISIBLE);
		}

		if (mLm != null && mLm.size() > 0) {
			adapter = new BloodLipidRecordAdapter(this.getActivity(), mLm);
		}

		// The header goes in before setAdapter, as Android versions before KitKat require. It also
		// makes each row position one higher than its mLm index.
		if (adapter != null) {
			View conertView = LayoutInflater.from(getActivity()).inflate(R.layout.bloodlipid_table_list_header, null);
			mListView.addHeaderView(conertView);
			mListView.setAdapter(adapter);
		}
		String currTime = DateTimeFormatter.formatAsSqlTime(System
				.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		// Subtracting a month clamps the day, so the 31st maps to the last day of a shorter
		// previous month.
		c.add(Calendar.MONTH, -1);

		// Formats with the default locale; the end field is filled by formatAsSqlTime instead.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String previousMonthTime = format.format(c.getTime());
		if (StringHelper.isText(previousMonthTime)) {
			et_start.setText(previousMonthTime);
		}
		if (StringHelper.isText(currTime)) {
			et_stop.setText(currTime);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both fields open the same picker helper, and each passes in the EditText it belongs to.
		case R.id.et_start:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(
					getActivity(), et_start).show();
			break;
		case R.id.et_stop:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(
					getActivity(), et_stop).show();
			break;
		case R.id.btn_query:
			getData();
			break;
		}
	}

	/**
	 * Checks run start, then end, then order. The first failure shows its toast and stops.
	 */
	private void getData() {
		String startTime = et_start.getText().toString();
		boolean isNinull = StringHelper.isText(startTime);
		if (!isNinull) {
			Toast.makeText(getActivity(), "请选择查询开始时间", Toast.LENGTH_SHORT)
					.show();
		} else {
			String stopTime = et_stop.getText().toString();
			boolean isNstopinull = StringHelper.isText(stopTime);
			if (!isNstopinull) {
				Toast.makeText(getActivity(), "请选择查询结束时间", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A false result shows the end-must-be-later toast. A true result casts the host
				// to BloodLipidHistoryRecord, so any other host activity throws
				// ClassCastException.
				boolean timeOk = DateTimeFormatter
						.compareCurrDate(stopTime, startTime);
				if (!timeOk) {
					Toast.makeText(getActivity(), "结束时间必须大于开始时间,请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					((BloodLipidHistoryRecord) getActivity()).requestData("11",
							startTime, stopTime);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
