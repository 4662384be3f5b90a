/*
 * Lets the user pick an exercise from a resource list and enter minutes, then derives calories
 * burned from that exercise's hourly value. Submission follows the same path as the diet screen.
 * The record is saved locally with status "0" and posted as AddDietActivity.WidgetsModel JSON. On
 * server success the row is marked "1", keyed by the timestamp in date. The chosen item and its
 * hourly calories live in two fields that the popup list always updates together.
 */
package com.solmeza.healthe100;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.WidgetsTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 运动管家 添加记录
 */
public class AddSportsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Type code marking exercise records, next to the diet screen's "1".
	 */
	private static final String SPORTS_TYPE = "2";

	private PopupWindow pw;

	private EditText et_sports_item;
	private EditText et_sports_date;
	private EditText et_sports_time;

	/**
	 * Parallel resource arrays: the name at index i burns sports_consume_heat[i] calories per
	 * hour, so both arrays must have the same order and length.
	 */
	private String[] sports_items;
	private int[] sports_consume_heat;
	
	/**
	 * Hourly calories for the item currently shown; always changed together with item.
	 */
	private int sports_item_consume_heat = 0;
	private String item;
	
	private WidgetsTable mWidgetsTable;
	
	private String date;
	
	private String serviceNo;
	private int userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mWidgetsTable = WidgetsTable.getInstance();
		
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		
		setContentView(R.layout.root_widgets_add_sports);
		// init must run before setupRootLayout, because setupView reads the first entry of each
		// array. That also requires both arrays to be non-empty.
		init();
		setupRootLayout();
	}

	private void init() {
		sports_items = getResources().getStringArray(R.array.widgets_sports_items);
		sports_consume_heat = getResources().getIntArray(R.array.widgets_sports_consume_heat);
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		et_sports_item = (EditText) findViewById(R.id.et_sports_item);
		// Defaults to the first exercise, so a submit without opening the picker still has both an
		// item and a rate.
		item = sports_items[0];
		sports_item_consume_heat = sports_consume_heat[0];
		et_sports_item.setText(item);

		et_sports_time = (EditText) findViewById(R.id.et_sports_time);
		et_sports_date = (EditText) findViewById(R.id.et_sports_date);

		et_sports_item.setOnClickListener(this);
		et_sports_date.setOnClickListener(this);

		final String currDate = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
		if (StringHelper.isText(currDate)) {
			et_sports_date.setText(currDate);
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("添加运动记录");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("完成", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			String recordtime = et_sports_date.getText().toString().trim();
			String data = et_sports_time.getText().toString().trim();
			
			try {
				// Future dates are rejected; an unparsable date only prints the exception, and the
				// check is skipped.
				if (DateTimeFormatter.SQL_TIME_FORMAT.parse(recordtime).getTime() > new Date().getTime()) {
					Utils.Toast(getApplicationContext(), "所选日期不能大于今日");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if (!StringHelper.isText(data)) {
				Utils.Toast(getApplicationContext(), "请输入运动时长");
				return;
			}

			int minutes;
			try {
				minutes = Integer.parseInt(data);
			} catch (NumberFormatException e) {
				Utils.Toast(getApplicationContext(), "请输入运动时长");
				return;
			}

			// Caps entry at 120 minutes. Heat is then minutes ÷ 60 × hourly rate, truncated; for
			// example, 45 minutes at 400 per hour gives 300.
			if (minutes > 120) {
				Utils.Toast(getApplicationContext(), "输入的运动时间不能大于2小时");
				return;
			}

			// 热量 = 运动小时数 * 每小时消耗热量
			final String heat = new StringBuilder().append((int)(Integer.parseInt(data) / 60.0 * sports_item_consume_heat)).toString();
		
			// The row is saved unsynced under this timestamp, which CallBack later uses to mark it
			// synced.
			date = DateTimeFormatter.SQL_DATA_TIME_FORMAT.format(new Date());
			mWidgetsTable.save(item, recordtime, data, heat, SPORTS_TYPE, "0", date);
			
			AddDietActivity.WidgetsModel model = new AddDietActivity.WidgetsModel();
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			// Only a date is entered, so a midnight time is appended for the server.
			model.setRecordtime(new StringBuilder().append(recordtime).append(" 00:00:00").toString());
			model.setDate(date);
			model.setItem(item);
			model.setData(data);
			model.setHeat(heat);
			model.setType(SPORTS_TYPE);
			model.setDataUnit("分钟");
			model.setHeatUnit("千卡");
			
			Gson gson = new Gson();
			String value = gson.toJson(model, AddDietActivity.WidgetsModel.class);
			BaseParam param = new BaseParam();
			param.putService("GENE_ADD_HEALTH");
			param.putInfo(value);
			// Asynchronous; the screen closes only when CallBack runs.
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			
			break;
		case R.id.et_sports_date:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, et_sports_date).show();
			break;
		case R.id.et_sports_item:
			// The list is built fresh on each tap and shows sports_items in resource order, so a
			// clicked position indexes both arrays directly.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, R.id.tv_item_spinner, sports_items);
			final ListView lv_status = new ListView(this);
			lv_status.setAdapter(adapter);
			lv_status.setDivider(null);
			lv_status.setDividerHeight(0);
			lv_status.setCacheColorHint(0);
			lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rate and name come from the same position, which keeps them in step.
					sports_item_consume_heat = sports_consume_heat[position];
					
					item = sports_items[position];
					et_sports_item.setText(item);
					// Clearing pw after dismissing it records that no popup is open.
					if (pw != null) {
						pw.dismiss();
						pw = null;
					}
				}
			});
			// The popup matches the field's width and opens below it, shifted 5 pixels up, and
			// takes focus while shown.
			pw = new PopupWindow(lv_status, et_sports_item.getWidth(), LayoutParams.WRAP_CONTENT);
			pw.setFocusable(true);
			// Gives the popup a transparent background.
			ColorDrawable dw = new ColorDrawable(0);
			pw.setBackgroundDrawable(dw);
			pw.showAsDropDown(et_sports_item, 0, -5);
			break;
		}
	}
	
	// 提交记录的网络回调
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);

			try {
				// Logs the URL-decoded response under tag "XXX"; the undecoded result string is
				// what gets parsed.
				Log.e("XXX", URLDecoder.decode(result, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			BaseParser parser = new BaseParser() {};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mWidgetsTable.updateStatus(date, "1");
			}

			// RESULT_OK is returned on both success and failure; only the local row's status
			// differs.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			setResult(RESULT_OK);
			finish();
		}

	}
}
