/*
 * Lets the user choose which measurement items to show, as a checkable list with two sections, and
 * stores the choice per user in the "config" SharedPreferences. onCreate builds a per-user key,
 * then initView finds the ListView, and initData fills parallel label and icon lists, restores the
 * saved checked positions into checkList and attaches the adapter. Clicking a row toggles its flag
 * in checkList. The confirm button writes the checked positions back as a comma-separated string,
 * while leaving a first-time session stores a default with every item checked.
 */
package com.solmeza.healthe100.measuremet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MeasurementActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView lv_measurement;
	/**
	 * Section header texts: index 0 heads the first list, index 1 the second.
	 */
	private String[] titles = { "健康监测", "健康检测" };
	/**
	 * Item labels of the first section; imgList holds the icon resource at the same index, so the
	 * two lists must be added to in step.
	 */
	private List<String> dataList;
	private List<Integer> imgList;
	/**
	 * Second section labels, paired index by index with imgList2.
	 */
	private List<String> dataList2;
	private List<Integer> imgList2;
	private MeasurementAdapter adapter;
	/**
	 * One flag per adapter position, headers included, so its indices match both the list rows and
	 * the numbers saved under key.
	 */
	private List<Boolean> checkList;
	private String serviceNo;
	private String userSeq;
	/**
	 * SharedPreferences key of the form serviceNo_userSeq_measurement, so each user keeps a
	 * separate selection.
	 */
	private String key;
	private boolean isFirstMeasurement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceNo = HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo();
		userSeq = HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()+"";
		// When true, the saved selection is ignored and leaving the screen stores a default with
		// all items checked.
		isFirstMeasurement = getIntent().getBooleanExtra("isFirstMeasurement",false);
		key = serviceNo+"_"+userSeq+"_"+"measurement";
		LogUtils.e(key);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_measurement);
		initActionbar();
		// initView must come before initData, which attaches the adapter to lv_measurement.
		initView();
		initData();
	}
	private void initData() {
		dataList = new ArrayList<String>();
		imgList = new ArrayList<Integer>();
		dataList2 = new ArrayList<String>();
		imgList2 = new ArrayList<Integer>();
		dataList.add("心电");
		imgList.add(R.drawable.xindian);
		dataList.add("血压");
		imgList.add(R.drawable.xueya);
		dataList.add("血氧"); 
		imgList.add(R.drawable.xueyang);
		dataList.add("睡眠");
		imgList.add(R.drawable.shuimian);
		dataList2.add("血糖");
		imgList2.add(R.drawable.xuetang);
		dataList2.add("胆固醇");
		imgList2.add(R.drawable.dangucun);
		dataList2.add("尿酸");
		imgList2.add(R.drawable.niaosuan);
		dataList2.add("血脂");
		imgList2.add(R.drawable.xuezhi);
		dataList2.add("BMI");
		imgList2.add(R.drawable.bmi);
		dataList2.add("WHR");
		imgList2.add(R.drawable.whr);
		SharedPreferences sp = getSharedPreferences(
				"config", MODE_PRIVATE);
		// The saved value is a comma-separated list of checked adapter positions, or empty when
		// nothing has been saved yet.
		String config = sp.getString(key, "");
		String[] split =null;
		int length = 0;
		if (StringHelper.isText(config)) {
			split = config.split(",");
			length = split.length;
		}
		checkList = new ArrayList<Boolean>();
		// two extra rows for the section headers
		int totalLength = dataList.size()+dataList2.size()+2;
		// Builds one flag per position, 4 + 6 + 2 = 12 entries, true where the position appears in
		// the saved list; a duplicate number sets one flag because of the break, and a number
		// outside 0..11 matches no i.
		for (int i = 0; i < totalLength; i++) {
			boolean isChecked = false;
			for (int j = 0; j < length; j++) {
				if (i == Integer.parseInt(split[j])) {
					checkList.add(true);
					isChecked = true;
					break;
				}
			}
			if (!isChecked) {
				checkList.add(false);
			}
		}
		// Positions 0 and 5 are the two header rows (5 = dataList.size() + 1), so this checks
		// every item; the fixed 5 has to change if the first section changes size.
		if (isFirstMeasurement) {
			checkList.clear();
			for (int i = 0; i < totalLength; i++) {
				if (i!=0&&i!=5) {
					checkList.add(true);
				}else {
					checkList.add(false);
				}
			}
		}
		adapter = new MeasurementAdapter();
		lv_measurement.setAdapter(adapter);
		lv_measurement.setOnItemClickListener(this);
		
	}

	private void initView() {
		lv_measurement = (ListView) findViewById(R.id.lv_measurement);
	}

	private void initActionbar() {
		getActivityHelper().setActionBarTitle("选择测量项");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("确定", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			if (isFirstMeasurement) {
				SharedPreferences sp = getSharedPreferences(
						"config", MODE_PRIVATE);
				// Same default as the first-time selection: every position except headers 0 and 5.
				sp.edit()
						.putString(key,
								"1,2,3,4,6,7,8,9,10,11").commit();
				
			}
			finish();
			break;
		case R.id.actionbar_right_btn:
			StringBuffer buffer = new StringBuffer("");
			int size = checkList.size();
			// Joins the checked positions with commas and skips the comma only after the final
			// position. Checking 1 and 3 therefore gives "1,3,", and split(",") in initData drops
			// the trailing empty entry and reads back 1 and 3.
			for (int i = 0; i < size; i++) {
                if (checkList.get(i)) {
                	buffer.append(i);
                	if (i==size-1) {
                		
					}else {
						buffer.append(",");
					}
				}
			}
			SharedPreferences sp = getSharedPreferences(
					"config", MODE_PRIVATE);
			sp.edit()
					.putString(
							key,
							buffer.toString()).commit();
			Utils.Toast(getApplicationContext(), "设置成功！");
			// Sets the application-wide isMeasurement flag once a selection has been saved.
			HEApplication.getInstance().isMeasurement = true;
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Follows the same rule as the left action button, so a first-time session never leaves
		// without a stored selection.
		if (isFirstMeasurement) {
			SharedPreferences sp = getSharedPreferences(
					"config", MODE_PRIVATE);
			sp.edit()
					.putString(key,
							"1,2,3,4,6,7,8,9,10,11").commit();
			
		}
		super.onBackPressed();
	}

	/**
	 * Header at position 0, first section at 1 to dataList.size(), second header, then the second
	 * section.
	 */
	private class MeasurementAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Must equal totalLength in initData, since getView indexes checkList by position.
			return dataList.size() + dataList2.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (position == 0 || position == (dataList.size() + 1)) {
				// Header rows are inflated fresh each time and never reuse convertView.
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_measurement_header, null);
				TextView tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				if (position == 0) {
					tv_title.setText(titles[0]);
				} else {
					tv_title.setText(titles[1]);
				}
			} else {
				MeasurementHolder holder = null;
				// A recycled LinearLayout is treated as a header view and replaced; any other
				// recycled view is expected to carry a MeasurementHolder tag.
				if (convertView != null
						&& !(convertView instanceof LinearLayout)) {
					holder = (MeasurementHolder) convertView.getTag();
				} else {
					holder = new MeasurementHolder();
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_listview_measurement, null);
					holder.iv_measurement = (ImageView) convertView
							.findViewById(R.id.iv_measurement);
					holder.tv_measurement = (TextView) convertView
							.findViewById(R.id.tv_measurement);
					holder.cb_measurement = (CheckBox) convertView
							.findViewById(R.id.cb_measurement);
					convertView.setTag(holder);
				}
				if (position > 0 && position < dataList.size() + 1) {
					holder.iv_measurement.setBackgroundResource(imgList
							.get(position - 1));
					holder.tv_measurement.setText(dataList.get(position - 1));
				} else {
					// The second section starts two positions after the end of the first: with
					// four first-section items, position 6 maps to index 0.
					holder.iv_measurement.setBackgroundResource(imgList2
							.get(position - dataList.size() - 2));
					holder.tv_measurement.setText(dataList2.get(position
							- dataList.size() - 2));
				}
				// Set on every bind, because a recycled row keeps the previous row's checkbox
				// state.
				if (checkList.get(position)) {
					holder.cb_measurement.setChecked(true);
				}else {
					holder.cb_measurement.setChecked(false);
				}
			}
			return convertView;

		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are not selectable.
		if (position==0||position==(dataList.size()+1)) {
			
		}else {
			// Toggles the visible checkbox and mirrors the change into checkList, which drives the
			// checkbox on rebind and is what the confirm button saves.
			MeasurementHolder holder = (MeasurementHolder) view.getTag();
			if (holder.cb_measurement.isChecked()) {
				holder.cb_measurement.setChecked(false);
				checkList.set(position, false);
			}else {
				holder.cb_measurement.setChecked(true);
				checkList.set(position, true);
			}
		}
	}
	
	
	/**
	 * Caches a row's child views in the view tag, so they are looked up once per inflation.
	 */
	private class MeasurementHolder {
		ImageView iv_measurement;
		TextView tv_measurement;
		CheckBox cb_measurement;
	}
}
