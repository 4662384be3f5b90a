/*
 * Lists the health reports handed over in the "data" extra, one row each with the report time, a
 * type label, a diagnosis and advice. setupView copies the extra into mData and, when
 * LoginActivity.B100_enjoy_status is set, drops the rows of types "0", "1" and "3" before
 * attaching MyAdapter. MyAdapter reads mData directly, so the list must be fully filtered before
 * the adapter is set.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportItemDisplayActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Filled once in setupView and read by MyAdapter; it stays empty when the extra is missing or
	 * empty.
	 */
	private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_report);
		setupRootLayout();
	}

	/* 设置 根布局 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		mListView = (ListView) findViewById(R.id.listView1);
		List<ReportParser.ReportLST> mLm = (List<ReportParser.ReportLST>) getIntent()
				.getSerializableExtra("data");
		if (mLm != null && mLm.size() > 0) {
			// Clearing first keeps the list equal to the extra even if setupView runs on a list
			// that already holds rows.
			if (mData.size() > 0) {
				mData.clear();
			}
			mData.addAll(mLm);
			// 仅显示心电等报告时，去掉血压、血糖、血氧报告
			for (int i = mData.size() - 1; i >= 0; i--) {
				if (LoginActivity.B100_enjoy_status) {
					if (mData.get(i).dataType.equals("0")
							|| mData.get(i).dataType.equals("1")
							|| mData.get(i).dataType.equals("3")
					) {
						mData.remove(i);
					}
				}
			}
			// The toast appears only when filtering emptied a non-empty list, not when the extra
			// carried nothing.
			if (mData.size() == 0 && LoginActivity.B100_enjoy_status) {
				Toast.makeText(getApplicationContext(), "没有心电数据",
						Toast.LENGTH_SHORT).show();
			}
		}
		// The adapter is set even when no data arrived, which gives an empty list.
		mListView.setAdapter(new MyAdapter());
	}

	/* 设置 ActionBar */
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("健康报告预览");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReportParser.ReportLST itemData;
			itemData = mData.get(position);
			// Rows are reused through convertView, and every text set below overwrites that row's
			// previous content.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ReportItemDisplayActivity.this).inflate(
						R.layout.item_freedback_listitem, null);
			}
			TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			TextView tv_report_type = (TextView) convertView
					.findViewById(R.id.tv_report_type);	//报告
			TextView tv_advice = (TextView) convertView
					.findViewById(R.id.txtText_jianyi);	//建议
			TextView tv_zhenduan = (TextView) convertView
					.findViewById(R.id.txtText_zhenduan);	//诊断
			String time = itemData.reportDateTime;
			txtDay.setText(time);
			String dataType = itemData.dataType;
			System.out.println("dataType = " + dataType);
			// Only the codes "0", "1", "2", "3", "8" and "9" get a label; any other code leaves
			// the type text as the layout or a reused row had it.
			if (StringHelper.isText(dataType)) {
				if (dataType.equals("0")) {
					tv_report_type.setText("血压报告");
				}else if (dataType.equals("1")) {
					tv_report_type.setText("血糖报告");
				}else if(dataType.equals("2")){
					tv_report_type.setText("心电报告");
				}else if(dataType.equals("3")){
					tv_report_type.setText("血氧报告");
				}else if(dataType.equals("8")){
					tv_report_type.setText("胆固醇报告");
				}else if(dataType.equals("9")){
					tv_report_type.setText("尿酸报告");
				}
			}
			
			String jianyi = itemData.propose;
			String zhenduan = itemData.diagnosis;
			// Missing or blank diagnosis and advice show a placeholder instead of an empty field.
			if (!StringHelper.isText(jianyi)) {
				jianyi = "处理中...";
			}
			if (!StringHelper.isText(zhenduan)) {
				zhenduan = "处理中...";
			}
			tv_advice.setText(jianyi);
			tv_zhenduan.setText(zhenduan);
			return convertView;
		}

	}

}
