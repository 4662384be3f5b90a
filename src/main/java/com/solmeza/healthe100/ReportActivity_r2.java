/*
 * Standalone calendar screen for reviewing health reports. It marks the days of the shown month
 * that have locally stored records and requests the server's reports for a tapped day. The flow is
 * setupView, then setHasDateTextColor for the dots, then OnItemClick, setData and CallBack, which
 * forwards a non-empty result to ReportItemDisplayActivity. The left action-bar button finishes
 * the screen, and network failures raise a throttled toast that is governed by fTime.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.CalendarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class ReportActivity_r2 extends BaseActivity implements
		CalendarView.OnItemClickListener,View.OnClickListener{
	/**
	 * Created in setupView before any click can reach setData, and dismissed on every CallBack
	 * path.
	 */
	private ProgressDialogHelper dialogHelper;
	private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();
	/**
	 * Holds the last tapped date, formatted once; setData derives the request range from it and
	 * the empty-result toast repeats it.
	 */
	String strTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_report_rili);
		setupRootLayout();
	}

	/* 设置 根布局 */
	private void setupRootLayout() {
		setupView();
		setupActionBar();
	}

	/**
	 * 请求数据
	 * 
	 * @param date
	 *            所选日期
	 */
	private void setData(String date) {
		// Every request uses type codes "0", the user's sequence from the logged-in registration
		// info, and the default limit of 20 records.
		ReportModel reportModel = new ReportModel(this);
		String time = DateTimeFormatter.formatDateNoHour(date);
		String time2 = DateTimeFormatter.formatNextTime(date);
		Gson gson = new Gson();
		reportModel.setDataType("0");
		reportModel.setResType("0");
		reportModel.setBeginDateTime(time);
		reportModel.setEndDateTime(time2);
		reportModel.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().userSeq);

		// Gson writes the public fields of ReportModel and of BaseRequest, so the logged JSON
		// matches exactly what is posted.
		String json = gson.toJson(reportModel, ReportModel.class);
		BaseParam params = new BaseParam();
		params.putService("GET_HEALTH_REPORT");
		params.putInfo(json);
		Log.e("Report", "String=" + json);
		// Shown before posting and closed only by CallBack, so the dialog covers the whole round
		// trip.
		dialogHelper.showLoading("数据加载中...");
		new AToolHttp().post("http://203.0.113.1:29203/api/mCloud?", params, new CallBack());
	
	}

	/* 设置 ActionBar */
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("健康报告");
		// Here the left button returns rather than toggling a menu: onClick finishes the activity.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/* 设置 视图 */
	private void setupView() {
		dialogHelper = new ProgressDialogHelper(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		calendarView = (CalendarView) findViewById(R.id.calendarView1);
		calendarView.setOnItemClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// The label and dots are set once at start-up from the calendar's current month, and are
		// refreshed by the month buttons afterwards.
		tv_time.setText(calendarView.getYearAndmonth());
		setHasDateTextColor();
	}
	private CalendarView calendarView;
	private Button btn_left, btn_right;
	private TextView tv_time;

	/**设置某些日期圆点显示于日期下面*/
	private void setHasDateTextColor(){
		// Records stored for the logged-in user; only those whose time starts with the shown
		// year-month string are marked.
		List<Disease> mLm = DiseaseTable.getInstance().readDiseaseList(
				HEApplication.getInstance().getLoginUserInfoPid());
		// Index d-1 holds the text for day d; days without a record stay null.
		String[] str = new String[31];
		if (mLm != null && mLm.size() > 0) {
			Disease disease;
			for (int i = 0,j=mLm.size(); i <j; i++) {
				disease= mLm.get(i);
				if (disease!=null) {
					String time = disease.getTime();
					if (StringHelper.isText(time)&&time.startsWith(calendarView.getYearAndmonth())) {
						// The day is read from the last two characters: a time ending "12" gives d
						// = 12 and sets str[11] to "12", and values outside 1 to 31 are skipped.
						String day = time.substring(time.length()-2, time.length());
						int d = Integer.parseInt(day.trim());
						if (d >= 1 && d <= str.length) {
							str[d - 1] = day;
						}
					}
				}
			}
		}else {
			// An empty or missing list returns without calling setDisplayTime, so the calendar
			// keeps whatever marks it already had.
			return;
		}
		 calendarView.setDisplayTime(str);
	}
	
	@Override
	public void OnItemClick(Date date) {
		strTime = DateTimeFormatter.formatAsSqlTime(date);
		setData(strTime);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_left:
			// Moving the calendar first matters, because the dots and the label are then
			// recomputed from its new month.
			calendarView.clickLeftMonth();
			setHasDateTextColor();
			tv_time.setText(calendarView.getYearAndmonth());
			break;
		case R.id.btn_right:
			calendarView.clickRightMonth();
			setHasDateTextColor();
			tv_time.setText(calendarView.getYearAndmonth());
			break;
		default:
			break;
		}		
	}
	/**
	 * Time of the last network-error toast; starting at 0 means the first failure always shows
	 * one.
	 */
	private long fTime = 0l;
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String json) {
			super.onSuccess(json);
			System.out.println("json = " + json);
			ReportParser parser = new ReportParser();
			// The parser returns the list and sets status, and both are read after the call.
			mData = (List) parser.parser(json);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				if (mData != null && mData.size() > 0) {
					dialogHelper.dismissDialog();
					Intent intent = new Intent(ReportActivity_r2.this,
							ReportItemDisplayActivity.class);
					// ReportItemDisplayActivity reads this list back by the same "data" key.
					intent.putExtra("data", (Serializable)mData);
					startActivity(intent);
				}else {
					dialogHelper.dismissDialog();
					// A success with an empty or null list only reports that the tapped day has no
					// data.
					Toast.makeText(getApplicationContext(), strTime+"没有数据",Toast.LENGTH_LONG).show();					
				}
			}else {
				dialogHelper.dismissDialog();
			}

		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dialogHelper.dismissDialog();
			// 2.5秒内只提示一次网络错误
			if (System.currentTimeMillis()-fTime>=2500) {
				fTime=System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "亲，网络不给力~", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Request body for GET_HEALTH_REPORT. Gson serializes its public fields by name, so their
	 * names are the JSON keys the server receives.
	 */
	public class ReportModel extends BaseRequest {

		public ReportModel(Context context) {
			super(context);
		}

		public String beginDateTime;// 开始时间
		public String endDateTime;// 结束时间
		public int maxRecordPer = 20;// 每页最大的记录数
		public String dataType="";// 报告类型
		public String resType="";	//诊断报告结果类型
		
		
		public String getBeginDateTime() {
			return beginDateTime;
		}
		public void setBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}
		public String getEndDateTime() {
			return endDateTime;
		}
		public void setEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}
		public int getMaxRecordPer() {
			return maxRecordPer;
		}
		public void setMaxRecordPer(int maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}
		public String getDataType() {
			return dataType;
		}
		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		public String getResType() {
			return resType;
		}
		public void setResType(String resType) {
			this.resType = resType;
		}
		
	}
}
