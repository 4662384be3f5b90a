/*
 * Shows a chart of the user's BMI records and the weight change across a chosen period. On
 * creation, and on each press of the week, month or six-month button, a start time is computed as
 * epoch milliseconds of local midnight. That start time is sent with the user's service number and
 * sequence in a JSON request over HTTP POST. The callback replaces the shared bmiRecordList, draws
 * the chart from it and writes the weight difference between its first and last entries. Each
 * response overwrites the list and the chart, so whichever response arrives last decides what is
 * shown.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ConstituctionListParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.BMIChartView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class ConstitutionRecordActivity extends BaseActivity implements View.OnClickListener {

	private BMIChartView bmicv;
	private Button        btnweek;
	private Button        btnmonth;
	private Button        btnsixmonths;
	private TextView textViewBMI;
	
	/**
	 * Shared by the callback, which replaces it on every response, and ChartDisplay, which reads
	 * it. It becomes null if the parser returns null.
	 */
	List<ConstituctionListParser.BMISendDataObject>           bmiRecordList           = new ArrayList<ConstituctionListParser.BMISendDataObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_constitutionrecord);
		setupRootLayout();
		
	}
	
	private void setupRootLayout() {

		setupActionBar();

		setupView();
	}
	
	/**
	 * Binds the chart, buttons and text view before the first query is issued, so the callback
	 * always finds them set.
	 */
	private void setupView(){
		bmicv = (BMIChartView) findViewById(R.id.bmicv);
		btnweek = (Button) findViewById(R.id.btnweek);
		btnweek.setOnClickListener(this);
		btnmonth = (Button) findViewById(R.id.btnmonth);
		btnmonth.setOnClickListener(this);
		btnsixmonths = (Button) findViewById(R.id.btnsixmonths);
		btnsixmonths.setOnClickListener(this);
		
		textViewBMI= (TextView) findViewById(R.id.textViewBMI);
		
		//查询一周时间
		String ends = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
		long endl = System.currentTimeMillis();
		Date data = new Date();
		long currTimed = data.getTime();
		String currTimedetail = Long.toString(currTimed);
		// The week-ago date text is parsed as yyyy-MM-dd and turned into milliseconds since the
		// epoch at local midnight. If parsing fails, the catch leaves the date text itself as the
		// start value, so the server receives a different format.
		String previousWeekTime = DateTimeFormatter.getPreviousWeekTime();
		SimpleDateFormat dfpre = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date datapre=dfpre.parse(previousWeekTime);
			long previousWeekTimed=datapre.getTime();
			previousWeekTime= Long.toString(previousWeekTimed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		searchBMIRequest(previousWeekTime, DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
	}
	
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("我的体质");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	/**
	 * Builds the series by inserting each record's bmi at index 0, which reverses list order:
	 * records with bmi "22", "21", "20" plot as 20, 21, 22, labelled "1" to "3". On a null or
	 * empty list it returns without redrawing, so the previous chart stays. A bmi that is not
	 * numeric text makes parseDouble throw.
	 */
	private void ChartDisplay() {
		List<Double> dataList = new ArrayList<Double>();
		if (bmiRecordList == null || bmiRecordList.size() <= 0)
			return;
		for (int i = 0; i < bmiRecordList.size(); i++) {
			Double weight = Double.parseDouble(bmiRecordList.get(i).bmi);
			dataList.add(0, weight);
		}

		int count = dataList.size();
		List<String> labels = new ArrayList<String>();
		for (int i = 1; i <= count; i++)
			labels.add(i + "");
		bmicv.setChartLabels(labels);
		bmicv.setChartDataSet(dataList);
		bmicv.setChartRender(60.0, 0.0, 20.0);
		bmicv.invalidate();
	}
	
	@Override
	public void onClick(View v) {
		// The back button closes the activity; the three range buttons differ only in how far back
		// the start time reaches.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;

		case R.id.btnweek:
			//查询一周记录
			String endw = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
			long endwl = System.currentTimeMillis();
			Date dataw = new Date();
			long currTimedw = dataw.getTime();
			String currTimedetailw = Long.toString(currTimedw);
			String previousWeekTimew = DateTimeFormatter.getPreviousWeekTime();
			SimpleDateFormat dfprew = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date datapre=dfprew.parse(previousWeekTimew);
				long previousWeekTimed=datapre.getTime();
				previousWeekTimew= Long.toString(previousWeekTimed);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			searchBMIRequest(previousWeekTimew, DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
			break;
		case R.id.btnmonth:
			//查询一月记录
			String endmonth = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
			long endml = System.currentTimeMillis();
			Date dataMonth = new Date();
			long currTimedmonth = dataMonth.getTime();
			String currTimedetailmonth = Long.toString(currTimedmonth);
			
			//获取一个月前的日期
			String previousMonthTime="";
			// Subtracting one month through Calendar, formatting to yyyy-MM-dd and parsing back
			// drops the time of day, so the start is local midnight of the day one month earlier.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			previousMonthTime=format.format(c.getTime());
			try {
				long previousMonthTimed=format.parse(previousMonthTime).getTime();
				previousMonthTime=Long.toString(previousMonthTimed);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			searchBMIRequest(previousMonthTime, DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
			break;
		case R.id.btnsixmonths:
			//查询半年记录
			String endhalfyear = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
			long endhy = System.currentTimeMillis();
			Date dataSixmonths = new Date();
			long currTimedsixmonths = dataSixmonths.getTime();
			String currTimedetailsixmonths = Long.toString(currTimedsixmonths);
			
			//获取六个月前的日期
			String previoussixMonthsTime="";
			// Same steps as the month case, with six months subtracted instead of one.
			Calendar ct = Calendar.getInstance();
			ct.add(Calendar.MONTH, -6);
			SimpleDateFormat formatsix = new SimpleDateFormat("yyyy-MM-dd");
			previoussixMonthsTime=formatsix.format(ct.getTime());
			try {
				long previoussixMonthsTimed=formatsix.parse(previoussixMonthsTime).getTime();
				previoussixMonthsTime=Long.toString(previoussixMonthsTimed);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			searchBMIRequest(previoussixMonthsTime, DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gson serializes this using its field names as the JSON keys, so renaming a field changes the
	 * request body the server receives.
	 */
	private class BMIRequestModel{
		private String  serviceNo;
		private int     userSeq;
		private String beginDateTime; 
		private String endDateTime;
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
		
		
	}
	

	//查询记录
	public void searchBMIRequest(String beginDateTime,String endDateTime){
		//查询
		String serviceNo = HomeActivity.getServiceNo(this);
		// Service number and user sequence come from HomeActivity for this context, and a fresh
		// model is built on every call.
		int userSeq = HomeActivity.getUserSeq(this);

		BMIRequestModel model = new BMIRequestModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setBeginDateTime(beginDateTime);
		try {
			// 结束时间固定为一个远期时间，传入的 endDateTime 仅用于日志
			model.setEndDateTime(Long.toString(DateTimeChange("2030-12-31 17:25:43").getTime()));
			Log.e("Constitu", "查询时间"+endDateTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Gson gson = new Gson();

		String requestJson = gson.toJson(model, BMIRequestModel.class);
		BaseParam param = new BaseParam();
		param.putService("GET_BMI");
		// The model JSON is attached as the info value next to the GET_BMI service name.
		param.putInfo(requestJson);
		Log.e("Constitu", "String="+requestJson);
		AToolHttp httpHelper = new AToolHttp();
		// Each request gets its own CallBack instance, which updates this activity's shared list
		// and views.
		httpHelper.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
	
	/**
	 * Parses yyyy-MM-dd HH:mm:ss text in the device's default time zone. Malformed text throws
	 * ParseException, which searchBMIRequest catches, leaving endDateTime unset, and Gson omits
	 * null fields by default.
	 */
	private Date DateTimeChange(String time) throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(time);
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			ConstituctionListParser pa = new ConstituctionListParser();
            // The old list is cleared before its reference is replaced with the parsed result. The
            // chart and text are updated only when the parser status is success and the list is
            // non-empty; a failed status leaves both unchanged.
            bmiRecordList.clear();
			bmiRecordList = pa.parser(arg0);

			Log.i("PersionalConstitution", "Requestarg0="+arg0);
			if(pa.status==BaseParser.SUCCESS_CODE)
			{
			  if(bmiRecordList!=null && bmiRecordList.size()>0)
			  {
				  
				  ChartDisplay();
				// Weight change is the first record's weight minus the last record's, parsed as
				// whole numbers: weights "70" and "68" give 2. Integer.valueOf throws on text that
				// is not an integer, such as "68.5".
				for(int i=0 ;i<bmiRecordList.size();i++)
				{
					int listSize=bmiRecordList.size()-1;

					Log.e("BMI", "bmiList="+bmiRecordList.get(i).bmi+" " +bmiRecordList.size());
					int bmiweightNow=Integer.valueOf(bmiRecordList.get(0).weight);
					int bmiweightOld=Integer.valueOf(bmiRecordList.get(listSize).weight);
					int bmiweightChange=bmiweightNow-bmiweightOld;
					textBMIDisplay(bmiweightChange);

				}
			  }

			  else
			  {
				  // Reached only with a success status and an empty or null list; the chart keeps
				  // its earlier contents.
				  Utils.Toast(ConstitutionRecordActivity.this, "没有体质记录");
			  }
			  

			}

		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			// Any HTTP failure only shows a toast, and the list and chart keep their previous
			// contents.
			Utils.Toast(ConstitutionRecordActivity.this, "没有记录");
		}
	}

	
	/**
	 * Zero counts as an increase. A change of -3 is shown through its absolute value 3 as a
	 * decrease.
	 */
	private void textBMIDisplay(int bmi){
		textViewBMI.setText("");
		if (bmi >= 0) {
			textViewBMI.setText("此周期您的体重增加了" + bmi + "公斤");
		} else {
			int abs = Math.abs(bmi);

			textViewBMI.setText("此周期您的体重减少了" + abs + "公斤");
		}
	}

}
