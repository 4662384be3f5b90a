/*
 * Lets the user log a portion of one food and computes its calories from per-unit values passed in
 * the launching Intent. The record is saved locally as unsynced, then posted to the server as
 * JSON. The local row and the upload share the creation timestamp held in date, and the network
 * callback uses it to mark that row synced when the server reports success. Either outcome closes
 * the screen with RESULT_OK.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.WidgetsTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.ParseException;
import java.util.Date;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 饮食管家 添加记录
 */
public class AddDietActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Type code stored locally and sent to the server to mark diet records.
	 */
	private static final String DIET_TYPE = "1";

	private EditText et_diet_date;
	private EditText et_diet_weight;

	/**
	 * Calories per dietHeatUnit grams of the chosen food, read from the launching Intent; both
	 * default to 0 when the extras are absent.
	 */
	private int dietHeat, dietHeatUnit;

	private String item;

	private WidgetsTable mWidgetsTable;

	/**
	 * Creation timestamp set on submit; the callback uses it as the key of the local row to
	 * update, so it must be assigned before the post.
	 */
	private String date;

	private String serviceNo;
	private int userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		
		mWidgetsTable = WidgetsTable.getInstance();
		// The food name serves as both the action bar title and the saved item, so these extras
		// must be read before setupRootLayout runs.
		item = getIntent().getStringExtra("dietName");
		dietHeat = getIntent().getIntExtra("dietHeat", 0);
		dietHeatUnit = getIntent().getIntExtra("dietHeatUnit", 0);

		setContentView(R.layout.root_widgets_add_diet);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		et_diet_date = (EditText) findViewById(R.id.et_diet_date);
		et_diet_weight = (EditText) findViewById(R.id.et_diet_weight);

		et_diet_date.setOnClickListener(this);

		// Pre-fills today's date so the user only edits it to log an earlier day.
		final String currDate = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
		if (StringHelper.isText(currDate)) {
			et_diet_date.setText(currDate);
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle(item);
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("完成", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			String recordtime = et_diet_date.getText().toString().trim();
			String data = et_diet_weight.getText().toString().trim();
			
			try {
				// Future dates are rejected. If the text does not parse, the exception is only
				// printed and submission continues without this check.
				if (DateTimeFormatter.SQL_TIME_FORMAT.parse(recordtime).getTime() > new Date().getTime()) {
					Utils.Toast(getApplicationContext(), "所选日期不能大于今日");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (!StringHelper.isText(data)) {
				Utils.Toast(getApplicationContext(), "请输入食用份量");
				return;
			}
			// Non-numeric input, including numbers too large for an int, shows the same toast as
			// the 5000 g limit.
			int grams;
			try {
				grams = Integer.parseInt(data);
			} catch (NumberFormatException e) {
				Utils.Toast(getApplicationContext(), "输入的食物重量不能大于5千克");
				return;
			}

			// Past this limit the record is refused. Otherwise heat is dietHeat × grams ÷
			// dietHeatUnit, truncated; for example, 52 per 100 g with 250 g entered gives 130.
			if (grams > 5000) {
				Utils.Toast(getApplicationContext(), "输入的食物重量不能大于5千克");
				return;
			}
			// 热量 = 单位热量 * 重量 / 单位重量
			final String heat = new StringBuilder().append((int) (dietHeat * Double.parseDouble(data) / dietHeatUnit)).toString();

			// This timestamp is the key of the saved row. The row starts at status "0" and becomes
			// "1" only in CallBack.onSuccess.
			date = DateTimeFormatter.SQL_DATA_TIME_FORMAT.format(new Date());
			mWidgetsTable.save(item, recordtime, data, heat, DIET_TYPE, "0", date);

			WidgetsModel model = new WidgetsModel();
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			// Only a date is entered, so midnight is appended to send a full date-time; the local
			// row keeps the bare date.
			model.setRecordtime(new StringBuilder().append(recordtime).append(" 00:00:00").toString());
			model.setDate(date);
			model.setItem(item);
			model.setData(data);
			model.setHeat(heat);
			model.setType(DIET_TYPE);
			model.setDataUnit("克");
			model.setHeatUnit("千卡");
			Gson gson = new Gson();
			// Gson uses WidgetsModel's field names as JSON keys, so renaming a field changes the
			// request body.
			String value = gson.toJson(model, WidgetsModel.class);
			BaseParam param = new BaseParam();
			param.putService("GENE_ADD_HEALTH");
			param.putInfo(value);
			// The post is asynchronous: onClick returns at once, and the activity stays open until
			// CallBack finishes it.
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			break;
		case R.id.et_diet_date:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, et_diet_date).show();
			break;
		}
	}

	// 提交记录的网络回调
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);

			// An empty anonymous subclass exists only to reuse BaseParser.parser and read the
			// parsed status.
			BaseParser parser = new BaseParser() {};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mWidgetsTable.updateStatus(date, "1");
			}

			// The result is OK even when the server rejects the record; only the local status
			// reflects the outcome.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			// A network failure leaves the local row at status "0" and still returns RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}

	}
	
	/**
	 * Request body for GENE_ADD_HEALTH, also used by AddSportsActivity. Amount and heat travel as
	 * strings, with their units sent in separate fields.
	 */
	public static class WidgetsModel {
		private String serviceNo;
		private int userSeq;
		private String date;
		private String recordtime;
		private String item;
		private String data;
		private String dataUnit;
		private String heat;
		private String heatUnit;
		private String type;
		
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public int getUserSeq() {
			return userSeq;
		}
		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}
		public String getRecordtime() {
			return recordtime;
		}
		public void setRecordtime(String recordtime) {
			this.recordtime = recordtime;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getItem() {
			return item;
		}
		public void setItem(String item) {
			this.item = item;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public String getHeat() {
			return heat;
		}
		public void setHeat(String heat) {
			this.heat = heat;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getDataUnit() {
			return dataUnit;
		}
		public void setDataUnit(String dataUnit) {
			this.dataUnit = dataUnit;
		}
		public String getHeatUnit() {
			return heatUnit;
		}
		public void setHeatUnit(String heatUnit) {
			this.heatUnit = heatUnit;
		}
		
	}
}
