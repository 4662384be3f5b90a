/*
 * Shows a user's ECG records for a date range, with a list and a heart-rate line chart, and opens
 * a chosen record's waveform. When the device is online, the record list comes from the cloud
 * service through ParseHealthList. The first successful online response is also cached whole in
 * LocalHeartListTable. When offline, the newest cached response is parsed again instead. Both
 * paths keep only records owned by an entry in UsersActivity.userListInf and matching the
 * heart-rate filter in query_rate_state, then fill heartAdapter, heartRecordList and the chart
 * together so list positions line up. Tapping a row stores that record's details in fields, then
 * either reads the waveform from HeartRecordPoTable or downloads it. It decodes the Base64 samples
 * by the device's sample width and starts EcgGraphActivity with them.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.adapter.HeartHistoryRecordListAdapter;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HeartRecordPoTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartList;
import com.solmeza.healthe100.db.LocalHeartListTable;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.HeartRateChartView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * @Title: HeartHistoryRecord.java
 * @Package com.solmeza.healthe100
 * @Description: 心电记录
 */
public class HeartHistoryRecord extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Gets one "name,day 心率rate" string per record kept by either list path, and is cleared before
     * each refill.
     */
    private ArrayAdapter<String> HealthRecordAdapter;
	private EditText et_start, et_stop;				//心电开始结束时间
	private Button btn_query;							//查询按钮
	
	/**
	 * Filtered records in the same order as the rows given to heartAdapter; onItemClick indexes it
	 * by list position and ChartDisplay plots it, so both lists must always be filled in step.
	 */
	List<HealthListParser.HeartRecord> heartRecordList = new ArrayList<HealthListParser.HeartRecord>();	//心电记录列表
	
	private ListView mListView;
    private HeartHistoryRecordListAdapter heartAdapter;
	private LinearLayout root_noData,record_layout;
	private ProgressDialogHelper mDialogHelper;
	/**
	 * Full sorted parse result before the user, date and rate filters are applied.
	 */
	List<HealthListParser.HeartRecord> heartRecordListRate = new ArrayList<HealthListParser.HeartRecord>();//心电记录列表心率
	private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();

	/**
	 * Built anew each time the right action-bar button opens the filter, and cancelled after any
	 * list result so the filter closes once its query finishes.
	 */
	AlertDialog dialog;//条件筛选对话框
	
	private RadioButton radioButton_time_week;//条件筛选一周按钮
	private RadioButton radioButton_time_month;//条件筛选一月按钮
 
	private RadioButton radioButton_time_all;	//条件筛选全部按钮	


	private RadioButton radioButton_heartRate_all;	//筛选全部心率按钮
	private RadioGroup radioGroupTime;//时间组对象
	private RadioGroup radioGroupRate;//心率组对象
	
	private String recordId;//心电主键
	/**
	 * Static, so one value is shared by every instance; set on item click and sent to the graph
	 * screen under "diaproposedata".
	 */
	public static String diaPropose;//处方
	
	/**
	 * Measurement time of the tapped record, or its send time when measurement time is empty; sent
	 * as "recordTime".
	 */
	private String item_sendtime;//记录时间

	private String ifTranslation; //是否转译
	public String heartRate;//心率
    public String recordIdBundle;


    private HeartRateChartView hrcv;
	
	List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
	/**
	 * Id of the record being fetched; ParseDownloadHeart reads it to key the cached waveform,
	 * because the callback gets only the JSON.
	 */
	private String heartRecordIdString;//心电主键id
	private String serviceNo;
	private int userSeq;		//用户编号
	/**
	 * True only when the network was up when the screen was built; the first successful list
	 * response is then cached and the flag is cleared, so later queries in this session are not
	 * written.
	 */
	private boolean savefalg = false;
	
	private String ECG64_local;
	/**
	 * 1 keeps only rates from 60 to 100, 2 keeps only rates outside that range, 0 keeps all;
	 * starts at 1, so the first load hides abnormal rates.
	 */
	private int query_rate_state = 1;		//心率查询状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_heart_history_record);
		// Created before setupRootLayout because the query started at the end of setup may call
		// showLoading on it.
		mDialogHelper = new ProgressDialogHelper(this);
		setupRootLayout();
	}

	private void setupRootLayout() {
		// Read before setupView, since the offline path of the first query reads userSeq from this
		// field.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		setupActionBar();
        setupView();
	}

	/**
	 * Finds the views, fills the date fields with a default range and runs the first query at
	 * once.
	 */
	private void setupView() {
        hrcv = (HeartRateChartView) findViewById(R.id.hrcv);
		mListView = (ListView) findViewById(R.id.heartBeatDiagList);
		HealthRecordAdapter = new ArrayAdapter<String>(
				this,R.layout.simple_list_item_1);
		heartAdapter = new HeartHistoryRecordListAdapter(this);
		mListView.setAdapter(heartAdapter);
		mListView.setOnItemClickListener(this);

		et_start = (EditText)findViewById(R.id.et_start);
		et_stop = (EditText)findViewById(R.id.et_stop);
		btn_query = (Button)findViewById(R.id.btn_query);
		et_stop.setOnClickListener(this);
		et_start.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		
		root_noData = (LinearLayout)findViewById(R.id.root_noData);
		record_layout = (LinearLayout)findViewById(R.id.record_layout);
		String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());//获取当前的时间
		
		// 获取两个月前时间
		Calendar c = Calendar.getInstance();   
		// Goes back two calendar months; Calendar.add clamps the day to the end of a shorter
		// target month rather than rolling into the next one.
		c.add(Calendar.MONTH, -2);
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
		String previousMonthTime = dft.format(c.getTime());
		
		
		//将时间设置为默认值
		if(StringHelper.isText(previousMonthTime)){
			et_start.setText(previousMonthTime);
		}
		if(StringHelper.isText(currTime)){
			et_stop.setText(currTime);
		}
		
		// 有网络时将下载的心电列表保存到本地
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			savefalg = true;
		}
		getData();
		
	}

	private void setupActionBar() {
		// Both action-bar buttons pass this activity as the listener, so their taps arrive in
		// onClick by view id.
		getActivityHelper().setActionBarTitle("心电记录");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("筛选", this);

	}
	
	/**
	 * 心电折线图
	 */
	private void ChartDisplay(){
        // Each value is inserted at index 0, so the chart shows heartRecordList in reverse;
        // records A, B, C plot as C, B, A, with dates kept in matching order.
        List<String> dateList = new ArrayList<String>();
        List<Double> dataList = new ArrayList<Double>();
        if(heartRecordList!=null && heartRecordList.size()>0){
			for(int i = 0; i < heartRecordList.size(); i++){
                // Double.parseDouble throws NumberFormatException when a heart rate is not numeric
                // text.
                double y = Double.parseDouble(heartRecordList.get(i).heartRate);
                dataList.add(0, y);
                dateList.add(0, heartRecordList.get(i).sendDateTime);
			}
            hrcv.setVisibility(View.VISIBLE);
            int count = dataList.size();

            List<String> labels = new ArrayList<String>();

            // X-axis labels are 1-based positions; three points get labels "1", "2", "3".
            for (int i = 1; i <= count; i++) {
                labels.add(String.valueOf(i));
            }
            hrcv.setChartLabels(labels);

            hrcv.setDate(dateList);
            hrcv.setChartDataSet(dataList);
            hrcv.getLineChart().getPlotGrid().showEvenRowBgColor();
            hrcv.setChartRender(180.0, 0, 60);
            hrcv.invalidate();
		}else{
            // An empty list hides the chart instead of drawing an empty grid.
            hrcv.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Validates the date fields before querying: either field empty, or a false compareCurrDate
	 * result, shows a toast and sends no request.
	 */
	private void getData() {
		String startTime = et_start.getText().toString();//获取开始时间
		if(StringHelper.isText(startTime)){
			String stopTime = et_stop.getText().toString();//获取结束时间
			if(StringHelper.isText(stopTime)){
				//比较结束时间是否大于开始时间
			    boolean timeOk = DateTimeFormatter.compareCurrDate(stopTime, startTime);
				if (!timeOk) {
					Toast.makeText(this, "结束时间必须大于开始时间,请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					requestHeartBeatDiagram(startTime, stopTime);
				}
				
			}else{
				Toast.makeText(this, "请选择查询结束时间", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请选择查询开始时间", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 比较日期大小，DATE1不早于DATE2时返回1，早于时返回-1，解析失败返回0
	 */
	public static int compare_date(final String DATE1, final String DATE2) {

		// DateFormat.parse reads from the start of the text and ignores what follows the date, so
		// a value with a time part still parses by its day. Equal days return 1, which makes both
		// ends of the callers' ranges inclusive. A parse failure returns 0, and callers require 1,
		// so a record with an unreadable time is dropped.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() >= dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() <= dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Offline, filters the newest cached list locally, including the date range. Online, sends the
	 * range to the server and leaves the rest to ParseHealthList.
	 */
	private void requestHeartBeatDiagram(String startTime, String endTime) {
        if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            // 无网络时读取本地保存的心电列表
            List<LocalHeartList> luo = new ArrayList<LocalHeartList>();
            // Cached lists for the current serviceNo and userSeq. The local list shadows the field
            // of the same name, and an empty result leaves the screen unchanged.
            luo = LocalHeartListTable.getInstance().readLocalHeartList(HomeActivity.getServiceNo(this), userSeq);

            LocalHeartList userDrug1 = new LocalHeartList();
            if(luo.size()>0){
                HEApplication.getInstance();
                record_layout.setVisibility(View.VISIBLE);
                root_noData.setVisibility(View.GONE);
                HealthRecordAdapter.clear();

                HealthListParser parser = new HealthListParser();
                // Parses the raw JSON of the last cached entry with the same parser used for a
                // live response.
                heartRecordListRate = (List<HealthListParser.HeartRecord>) parser.parser(luo.get(luo.size()-1).getHeartList());
                // Order comes from HeartRecord's own Comparable implementation; the list and chart
                // follow this order.
                Collections.sort(heartRecordListRate);

                record_layout.setVisibility(View.VISIBLE);
                root_noData.setVisibility(View.GONE);
                HealthRecordAdapter.clear();

                if (parser.status == BaseParser.SUCCESS_CODE) {
                    List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();

                    if(heartRecordListRate!=null&&heartRecordListRate.size()>0){


                        record_layout.setVisibility(View.VISIBLE);
                        root_noData.setVisibility(View.GONE);
                        HealthRecordAdapter.clear();

                        heartRecordList.clear();
                        list.clear();
                        for(int i = 0; i < heartRecordListRate.size(); i++){
                            // Looks up the owner among the known users by both serviceNo and
                            // userSeq. The break after a match adds a record at most once even if
                            // the user list repeats; records with no matching user are dropped.
                            for(int j = 0; j < UsersActivity.userListInf.size(); j++){
                                // Unlike the online path, this path checks the date range here,
                                // because the cache holds whatever range the first download asked
                                // for.
                                if (query_rate_state == 1){			//正常心率
                                    if(heartRate(heartRecordListRate.get(i).heartRate)){
                                        if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
                                                && heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){
                                            String time;
                                            // An empty measurement time falls back to the send
                                            // time, so the day shown and filtered is the best time
                                            // available.
                                            if(heartRecordListRate.get(i).measurementTime.equals(""))
                                                time = heartRecordListRate.get(i).sendDateTime;
                                            else
                                                time = heartRecordListRate.get(i).measurementTime;

                                            // The first 10 characters are the yyyy-MM-dd day, so
                                            // the time needs at least that length. A record passes
                                            // when day ≥ start and end ≥ day, so records on either
                                            // boundary day are kept.
                                            if(compare_date(time.substring(0,10), startTime)==1
                                                    &&compare_date(endTime, time.substring(0,10))==1){
                                                heartRecordList.add(heartRecordListRate.get(i));

                                                HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
                                                        + (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
                                                // Each row item is built only alongside the matching
                                                // heartRecordList add, keeping row positions and
                                                // record indexes equal.
                                                HeartHistoryListData listItem=new HeartHistoryListData();
                                                listItem.idTime = time;
                                                listItem.heartRate = heartRecordListRate.get(i).heartRate;
                                                listItem.recordId = heartRecordListRate.get(i).recordId;
                                                listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
                                                list.add(listItem);
                                            }
                                            break;
                                        }
                                    }
                                }else if (query_rate_state == 2){				//异常心率
                                    if(!heartRate(heartRecordListRate.get(i).heartRate)){
                                        if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
                                                && heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){

                                            String time;
                                            if(heartRecordListRate.get(i).measurementTime.equals(""))
                                                time = heartRecordListRate.get(i).sendDateTime;
                                            else
                                                time = heartRecordListRate.get(i).measurementTime;

                                            if(compare_date(time.substring(0,10), startTime)==1
                                                    &&compare_date(endTime, time.substring(0,10))==1){
                                                heartRecordList.add(heartRecordListRate.get(i));

                                                HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
                                                        + (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
                                                HeartHistoryListData listItem=new HeartHistoryListData();
                                                listItem.idTime = time;
                                                listItem.heartRate = heartRecordListRate.get(i).heartRate;
                                                listItem.recordId = heartRecordListRate.get(i).recordId;
                                                listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
                                                list.add(listItem);
                                            }
                                            break;
                                        }
                                    }
                                }else if (query_rate_state == 0){					//全部心率
                                    if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
                                            && heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){

                                        String time;
                                        if(heartRecordListRate.get(i).measurementTime.equals(""))
                                            time = heartRecordListRate.get(i).sendDateTime;
                                        else
                                            time = heartRecordListRate.get(i).measurementTime;

                                        if(compare_date(time.substring(0,10), startTime)==1
                                                &&compare_date(endTime, time.substring(0,10))==1){
                                            heartRecordList.add(heartRecordListRate.get(i));

                                            HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
                                                    + (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
                                            HeartHistoryListData listItem=new HeartHistoryListData();
                                            listItem.idTime = time;
                                            listItem.heartRate = heartRecordListRate.get(i).heartRate;
                                            listItem.recordId = heartRecordListRate.get(i).recordId;
                                            listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
                                            list.add(listItem);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // The adapter gets the rows only after the whole loop, and the list is
                        // resized to its rows before notifyDataSetChanged redraws it.
                        heartAdapter.addList(list);
                        Utils.setListViewHeightBasedOnChildren(mListView);
                        heartAdapter.notifyDataSetChanged();
                    }
                }
                // Closes the filter dialog when this query came from it; the first query runs with
                // dialog still null.
                if (dialog != null) {
                    dialog.cancel();
                }
                // Redrawn from heartRecordList, so the chart always shows the same records as the
                // list.
                ChartDisplay();
            }

        } else {
        	// The loading dialog is dismissed in ParseHealthList on success and on failure.
        	mDialogHelper.showLoading("请稍后...");
        	
        	HealthListModel model = new HealthListModel(this);
        	String serviceNo = HomeActivity.getServiceNo(this);
        	int userSeq = HomeActivity.getUserSeq(this);
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			
			model.SetBeginDateTime(DateTimeFormatter.formatDateNoHour(startTime));
			// Both ends pass through DateTimeFormatter before going into the request; the server,
			// not this code, applies the range online.
			model.SetEndDateTime(DateTimeFormatter.formatNextTime(endTime));
			model.SetMaxRecordPer(-1);
			
			Gson gson = new Gson();      
			// Gson writes the model's field names as JSON keys, including fields inherited from
			// BaseRequest such as the serviceNo and userSeq set above.
			String RecordString = gson.toJson(model,HealthListModel.class);
        	BaseParam param = new BaseParam();
    		// GET_HEARTLIST is the service name carried in BaseParam; the reply goes to
    		// ParseHealthList on the callback.
    		param.putService("GET_HEARTLIST");
    		param.putInfo(RecordString);
    		
    		Log.i("Heart", "RecordString="+RecordString+DateTimeFormatter.formatDateNoHour("2014-09-19 10:33:24"));
    		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",
			param, new ParseHealthList());
        }
	}
	
	/**
	 * 判断心率是否在正常范围(60-100)内
	 */
	private boolean heartRate(String heart){
		boolean rate;
		// Integer.valueOf throws NumberFormatException for text such as "72.5" or "". Both bounds
		// count as normal: 60 and 100 are normal, while 59 and 101 are not.
		int heart_state = Integer.valueOf(heart);
		if (heart_state>=60&&heart_state<=100){
				rate = true;
		}else if (heart_state>100){
				rate = false;
		}else if (heart_state<60){
				rate = false;
		}else{
				rate = true;
		}
		return rate;
	}
	
	/**
	 * 心电记录列表回调
	 */
	private class ParseHealthList extends AjaxCallBack<String> {

		/**
		 * Handles the list reply for the online path. It caches the raw reply when asked, then
		 * filters by owner and rate only, since the server already applied the dates.
		 */
		@Override
		public void onSuccess(String json) {
			super.onSuccess(json);
			// Dismissed first so the loading dialog closes on every exit from this method.
			mDialogHelper.dismissDialog();
			HealthListParser parser = new HealthListParser();
			heartRecordListRate = (List<HealthListParser.HeartRecord>) parser.parser(json);
			Collections.sort(heartRecordListRate);
        	
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// The raw JSON is cached, not the filtered list, so the offline path can apply any
				// later date or rate filter to it. The id is the current time.
				if(savefalg==true){
                    LocalHeartList localHeartList = new  LocalHeartList();

                    localHeartList.setServiceNo(serviceNo);
                    localHeartList.setUserSeq(userSeq);
                    localHeartList.setHeartList(json);
                    localHeartList.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
                    HEApplication.getInstance();
                    LocalHeartListTable.getInstance().delete(localHeartList);
                    LocalHeartListTable.getInstance().save(localHeartList);

                    savefalg = false;
				}
				List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
				
				if(heartRecordListRate!=null&&heartRecordListRate.size()>0){
					
					record_layout.setVisibility(View.VISIBLE);
					root_noData.setVisibility(View.GONE);
					HealthRecordAdapter.clear();
					
					heartRecordList.clear();
					list.clear();
					// No date check here: the requested range already limited the reply.
					for (int i = 0; i < heartRecordListRate.size(); i++) {
						Log.e("heartRecord", "ifTranslation="+heartRecordListRate.get(i).ifTranslation);
						for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
							if (query_rate_state == 1){			//正常心率
								if(heartRate(heartRecordListRate.get(i).heartRate)){
									if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
											&& heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){
										// The record is added before its time is chosen, but still
										// paired one-to-one with the row item added below.
										heartRecordList.add(heartRecordListRate.get(i));
										String time;
										if(heartRecordListRate.get(i).measurementTime.equals(""))
											time = heartRecordListRate.get(i).sendDateTime;
										else
											time = heartRecordListRate.get(i).measurementTime;

										HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
												+ (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
										HeartHistoryListData listItem=new HeartHistoryListData();
										listItem.idTime = time;
										listItem.heartRate = heartRecordListRate.get(i).heartRate;
										listItem.recordId = heartRecordListRate.get(i).recordId;
										listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
										list.add(listItem);
										break;
									}
								}
							}else if (query_rate_state == 2){				//异常心率
								if(!heartRate(heartRecordListRate.get(i).heartRate)){
									if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
											&& heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){
										heartRecordList.add(heartRecordListRate.get(i));
										String time;
										if(heartRecordListRate.get(i).measurementTime.equals(""))
											time = heartRecordListRate.get(i).sendDateTime;
										else
											time = heartRecordListRate.get(i).measurementTime;

										HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
												+ (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
										HeartHistoryListData listItem=new HeartHistoryListData();
										listItem.idTime = time;
										listItem.heartRate = heartRecordListRate.get(i).heartRate;
										listItem.recordId = heartRecordListRate.get(i).recordId;
										listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
										list.add(listItem);
										break;
									}
								}
							}else if (query_rate_state == 0){					//全部心率
								if (heartRecordListRate.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo)
										&& heartRecordListRate.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq){
									heartRecordList.add(heartRecordListRate.get(i));
									String time;
									if(heartRecordListRate.get(i).measurementTime.equals(""))
										time = heartRecordListRate.get(i).sendDateTime;
									else
										time = heartRecordListRate.get(i).measurementTime;

									HealthRecordAdapter.add(UsersActivity.userListInf.get(j).userName+","
											+ (time.substring(0, 10))+" 心率"+heartRecordListRate.get(i).heartRate);
									HeartHistoryListData listItem=new HeartHistoryListData();
									listItem.idTime = time;
									listItem.heartRate = heartRecordListRate.get(i).heartRate;
									listItem.recordId = heartRecordListRate.get(i).recordId;
									listItem.ifTranslation = heartRecordListRate.get(i).ifTranslation;
									list.add(listItem);
									break;
								}
							}
						}
					}
					
					heartAdapter.addList(list);
					Utils.setListViewHeightBasedOnChildren(mListView);
					heartAdapter.notifyDataSetChanged();
					Utils.Toast(HeartHistoryRecord.this, "成功");
					if (dialog != null) {
						dialog.cancel();
					}
					ChartDisplay();
				} else {
					if (dialog != null) {
						dialog.cancel();
					}
					record_layout.setVisibility(View.GONE);
					root_noData.setVisibility(View.VISIBLE);
					heartRecordList.clear();
					ChartDisplay();
					Utils.Toast(HeartHistoryRecord.this, "所选日期内没有数据");
				}
			} else {
				// A non-success status only closes the filter dialog; the previous list and chart
				// stay on screen.
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			super.onFailure(t, strMsg, errorMsg);
			// A network failure leaves the screen unchanged and shows no message.
			if (dialog != null) {
				dialog.cancel();
			}
			mDialogHelper.dismissDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		// Each tap inflates a new filter view and dialog and rebinds the radio fields to it, so
		// state from an earlier dialog is not kept.
		case R.id.actionbar_right_btn:		//心率条件筛选
			
			//自定义布局
			View view = LayoutInflater.from(this).inflate(R.layout.root_heartrate_query,   
	                (ViewGroup)findViewById(R.id.layout_heartcondition_query));   

			//初始化对象
			dialog = new AlertDialog.Builder(this).create();
			
			//初始化对象
			radioGroupTime = (RadioGroup)view.findViewById(R.id.radioGroupTimeHeart);
			radioGroupRate = (RadioGroup)view.findViewById(R.id.radioGroupHeartRate);
			
			radioButton_time_all = (RadioButton)view.findViewById(R.id.radio_time_all);
			radioButton_time_month = (RadioButton)view.findViewById(R.id.radio_time_month);
			radioButton_time_week = (RadioButton)view.findViewById(R.id.radio_time_week);
			radioButton_heartRate_all = (RadioButton)view.findViewById(R.id.radio_heartRate_all);
			radioButton_heartRate_exception = (RadioButton)view.findViewById(R.id.radio_heartRate_exception);
			radioButton_heartRate_ok = (RadioButton)view.findViewById(R.id.radio_heartRate_ok);
			
			radioGroupTime.setOnCheckedChangeListener(changeRadioTime);//添加上time监听事件
			radioGroupRate.setOnCheckedChangeListener(changeRadioRate);//添加上rate监听事件
			
			radioButton_time_week.setOnClickListener(this);
			radioButton_time_month.setOnClickListener(this);
			radioButton_time_all.setOnClickListener(this);
			
			radioButton_heartRate_all.setOnClickListener(this);
			radioButton_heartRate_exception.setOnClickListener(this);
			radioButton_heartRate_ok.setOnClickListener(this);

			Button queryButton = (Button)view.findViewById(R.id.query_heartRate);
			// Reads both groups only when Query is tapped. With no time choice checked nothing is
			// sent. With no rate choice checked, query_rate_state keeps its previous value.
			queryButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// 一个月查询
					if(radioGroupTime.getCheckedRadioButtonId()==R.id.radio_time_month){
						// Month filter: start is one calendar month back and end is now; the date
						// fields are not updated, so they no longer show the range used.
						String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
						String defaultStartTime = null;//获取开始时间
						// 获取一个月前时间
						Calendar c = Calendar.getInstance();   
						c.add(Calendar.MONTH, -1);   
						SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
						String previousMonthTime = dft.format(c.getTime());
						defaultStartTime = previousMonthTime;
						if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_exception){			//异常心率
							query_rate_state = 2;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_ok){	//正常心率
							query_rate_state = 1;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_all){	//全部心率
							query_rate_state = 0;
						}
						// Calls the request directly, skipping getData's empty-field and order
						// checks.
						requestHeartBeatDiagram(defaultStartTime, currTime);
					}
					// 一周查询
					else if(radioGroupTime.getCheckedRadioButtonId()==R.id.radio_time_week){
						// Week filter: start comes from DateTimeFormatter.getPreviousWeekTime, end
						// is now.
						String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
						String previousWeekTime = DateTimeFormatter.getPreviousWeekTime();
						String defaultStartTime = null;//获取开始时间
						defaultStartTime = previousWeekTime;
						if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_exception){			//异常心率
							query_rate_state = 2;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_ok){	//正常心率
							query_rate_state = 1;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_all){	//全部心率
							query_rate_state = 0;
						}
						requestHeartBeatDiagram(defaultStartTime, currTime);
					}
					//全部查询
					else if(radioGroupTime.getCheckedRadioButtonId()==R.id.radio_time_all){
						String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
						String defaultStartTime = null;//获取开始时间
						// All filter: a fixed earliest start date up to now.
						defaultStartTime = "2014-03-01";
						if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_exception){			//异常心率
							query_rate_state = 2;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_ok){	//正常心率
							query_rate_state = 1;
						}else if(radioGroupRate.getCheckedRadioButtonId() == R.id.radio_heartRate_all){	//全部心率
							query_rate_state = 0;
						}
						requestHeartBeatDiagram(defaultStartTime, currTime);
					}
				}
			});
			dialog.show();
			//获取对话框的参数值 
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();   
			// Window attributes are changed after show, once the dialog's window exists; width is
			// 95% of the screen, so 1080 px gives 1026.
			params.gravity = Gravity.CENTER;
			params.width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.95);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;   
			dialog.getWindow().setAttributes(params); 

			// 加载自定义布局
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for views in the
			// dialog; the custom view replaces the AlertDialog content after show.
			dialog.getWindow().setContentView(view);
			break;
		case R.id.et_start:
			// The selector writes the chosen value into et_start; nothing is queried until the
			// query button is tapped.
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this,et_start).show();
			break;
		case R.id.et_stop:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this,et_stop).show();
			break;
		case R.id.btn_query: 			//查询按钮
			// Runs through getData's checks, unlike the filter dialog's query.
			getData();
			break;
		default:
			break;
		}
	}
	
	/** 条件筛选选择时间 监听，选中项在点击查询按钮时才读取 */
	private RadioGroup.OnCheckedChangeListener changeRadioTime = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != radioButton_time_month.getId()) {
				radioButton_time_week.getId();
			}
		}
	};
	
	private RadioButton radioButton_heartRate_exception;//条件筛选异常按钮
	private RadioButton radioButton_heartRate_ok;//条件筛选	健康按钮
	/** 条件筛选选择心率 监听，选中项在点击查询按钮时才读取 */
	private RadioGroup.OnCheckedChangeListener changeRadioRate = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != radioButton_time_month.getId()) {
				radioButton_time_week.getId();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		recordId = heartRecordList.get(position).recordId;
		heartRate = heartRecordList.get(position).heartRate;
		recordIdBundle = heartRecordList.get(position).recordId;
		diaPropose = heartRecordList.get(position).diaPropose;
		ifTranslation = heartRecordList.get(position).ifTranslation;
		
		Log.i("HeartRecordList", "RecordSendTime="+heartRecordList.get(position).sendDateTime+recordId);
        // Measurement time is preferred, with the send time used when it is empty.
        if(!heartRecordList.get(position).measurementTime.equals("")&&heartRecordList.get(position).measurementTime != null)
            item_sendtime = heartRecordList.get(position).measurementTime;
        else
            item_sendtime = heartRecordList.get(position).sendDateTime;
		requestDownloadHeart(recordId);

	}

	private class CallReportBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String json) {
			super.onSuccess(json);
			System.out.println("json = " + json);
			ReportParser parser = new ReportParser();
			mData = (List<ReportParser.ReportLST>) parser.parser(json);
			Log.i("HeartHistory", "mDataLength="+mData.size());
			if (parser.status == BaseParser.SUCCESS_CODE) {

				if (mData!=null && mData.size() > 0) {
					for (int j = 0; j < mData.size(); j++) {
						mData.get(j).sendDateTime.equals(item_sendtime);
					}
				} else {
					Toast.makeText(getApplicationContext(), "没有诊断数据",
							Toast.LENGTH_LONG).show();
				}
				requestDownloadHeart(recordId);
			}
		}

		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			super.onFailure(t, strMsg, errorMsg);
			requestDownloadHeart(recordId);
		}
	}

	/**
	 * 心电列表请求参数
	 */
	public class HealthListModel extends BaseRequest {
		/**
		 * Body of the GET_HEARTLIST request; Gson uses the field names below as JSON keys, so
		 * renaming them changes the request, while the capitalized accessors play no part in it.
		 */
		public HealthListModel(Context ctx) {
			super(ctx);
		}

		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer;

		public String GetBeginDateTime() {

			return beginDateTime;
		}

		public void SetBeginDateTime(String Time) {

			this.beginDateTime = Time;
		}

		public String GetEndDateTime() {

			return endDateTime;
		}

		public void SetEndDateTime(String Time) {

			this.endDateTime = Time;
		}

		public int GetMaxRecordPer() {

			return maxRecordPer;
		}

		public void SetMaxRecordPer(int Size) {

			this.maxRecordPer = Size;
		}
	}

	/**
	 * 健康报告请求参数
	 */
	public class ReportModel extends BaseRequest {

		public ReportModel(Context ctx) {
			super(ctx);
		}

		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer = 20;
		public String dataType = "";
		public String resType = "";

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

	private void setHeartData(String sendDateTime) {
		ReportModel model = new ReportModel(this);
		String started = DateTimeFormatter.formatDateNoHour(sendDateTime);
		String ended = DateTimeFormatter.formatNextTime(sendDateTime);
		Gson gson = new Gson();
		model.setDataType("0");
		model.setResType("0");
		model.setBeginDateTime(started);
		model.setEndDateTime(ended);
		model.setUserSeq(HEApplication.getInstance()
				.getLoginRegistUserInfo().userSeq);
		String data_info = gson.toJson(model, ReportModel.class);
		BaseParam param = new BaseParam();
		param.putService("GET_HEALTH_REPORT");
		param.putInfo(data_info);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",
				param, new CallReportBack());
	}
	
	/**
	 * Body of the DOWLOAD_HEART request; the package-private heartRecordId is still serialized by
	 * Gson.
	 */
	public class DownloadHeartModel extends BaseRequest {
		
		public DownloadHeartModel(Context ctx) {
			super(ctx);
		}

		String heartRecordId;		//心电唯一键

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}
	}
	private void requestDownloadHeart(String heartRecordId) {
		// The request is built before the cache check but only sent when the record is not cached.
		DownloadHeartModel model = new DownloadHeartModel(this);
		String serviceNo = HomeActivity.getServiceNo(this);
    	int userSeq = HomeActivity.getUserSeq(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);
		Gson gson = new Gson();      
		String json = gson.toJson(model,DownloadHeartModel.class);
    	BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(json);

		
		// Saved in a field before the post so ParseDownloadHeart can key the cache save by this
		// id.
		heartRecordIdString = heartRecordId;
		// 本地已缓存该心电记录时直接读取，否则从服务器下载
		boolean isCached = HeartRecordPoTable.getInstance().search(heartRecordIdString);
		if(isCached){
			List<HHreatRecordPo> cachedRecords = new ArrayList<HHreatRecordPo>();
			cachedRecords.clear();
			cachedRecords = HeartRecordPoTable.getInstance().readHHreatRecord(heartRecordIdString);
			HHreatRecordPo cachedRecord = new HHreatRecordPo();

			// Only the first cached row is used. Its Arg holds the full download reply that
			// ParseDownloadHeart saved, which LocalDownHeart parses again for device data.
			cachedRecord.setArg(cachedRecords.get(0).getArg());
			cachedRecord.setEcg64(cachedRecords.get(0).getEcg64());
			cachedRecord.setHeartRecordId(cachedRecords.get(0).getHeartRecordId());
			LocalDownHeart(cachedRecord.getEcg64(),cachedRecord.getHeartRecordId(), cachedRecord.getArg());	
			
		}else{
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",
			param, new ParseDownloadHeart());				
		}

	}
	/**
	 * Shows a cached waveform. jsonLocal is the full stored reply, parsed again for the device
	 * type and drawing properties; ECG_local is the Base64 sample data. Each failure returns
	 * silently, with no toast.
	 */
	private void LocalDownHeart(String ECG_local, String heartRecordIdLocal, String jsonLocal){
		DownloadHeartParser parser = new DownloadHeartParser();
		parser.parser(jsonLocal);
		Intent serverIntent = new Intent();
		Bundle mBundle = new Bundle();
		EcgDataProFactory mEcgDataPro = null;
		// Data shorter than 1000 characters opens nothing, the same length the download path
		// requires before caching.
		if(ECG_local!=null && ECG_local.length()>=1000){
			
			String Devicetype = parser.getDeviceType();
			if(Devicetype==null){
				return;
			}
        	// An empty device type falls back to the default "E100" device's data properties;
        	// otherwise the properties come from the JSON in the reply.
        	if( "" == Devicetype || Devicetype.length() == 0 ){
            	Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
                if( mEcgDevice != null ) {
                	mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
                }
        	}
        	else {
    			Gson gson = new Gson();
    			mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
        	}
			
			// Properties that fail checkAllIsValid stop here, before any decoding.
			if( mEcgDataPro == null || false == mEcgDataPro.checkAllIsValid() ) {
				return;
			}

			byte[] buf;
			try {
				buf =  Base64.decode(ECG_local);
			}
			catch(Exception e)
			{
				return;
			}				
			

			// The sample width from the properties picks how the bytes become samples; widths
			// other than 2 or 4 pass the raw bytes through.
			switch(mEcgDataPro.getDataBytes()) {
			case 2: {
				short  inputS16DataBuf[] = null;
				if( buf != null && 2 <= buf.length ) {
					// 根据数据缓冲区长度分配空间
					inputS16DataBuf = new short[buf.length/2];
					// Each pair of bytes becomes one sample, with the second byte passed first; a
					// 6-byte buffer gives 3 samples. The cast to short keeps the low 16 bits, so
					// 65535 becomes -1.
					for( int i = 0, j = 0; i < buf.length; ) {
						// 解析出数值
						inputS16DataBuf[j++] = (short) DataUtil.getU16Value(buf[i + 1], buf[i + 0]);
						i += 2;
					}
				}				
				mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf );		
			} break;
			case 4: {
				int  inputS32DataBuf[] = null;
				if( buf != null && 4 <= buf.length ) {
					// 根据数据缓冲区长度分配空间
					inputS32DataBuf = new int[buf.length/4];
					// Each group of four bytes becomes one int, passed from last to first; an
					// 8-byte buffer gives 2 samples.
					for( int i = 0, j = 0; i < buf.length; ) {
						// 解析出数值
						inputS32DataBuf[j++] = (int) DataUtil.getU32Value(buf[i + 3], buf[i + 2], buf[i + 1], buf[i + 0]);
						i += 4;
					}
				}				
				mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf );		
			} break;
			default: {
				mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buf );
			} break;
			}

			Gson gson = new Gson();      
			// The properties go back to JSON so the graph screen gets them with the samples. These
			// bundle keys are passed unchanged, so renaming them changes what the started activity
			// receives.
			String data_pro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", data_pro);
			mBundle.putString("diaproposedata",diaPropose);
			mBundle.putString("heartRate",heartRate);
            mBundle.putString("recordId",recordIdBundle);
            mBundle.putString("recordTime",item_sendtime);
			mBundle.putString("ifTranslation",ifTranslation);
			
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(this, EcgGraphActivity.class);
			startActivity(serverIntent);				
		}
	
	}

	/**
	 * Handles the waveform download. It caches replies the display can use, decodes the samples as
	 * LocalDownHeart does, and starts the graph screen.
	 */
	private class ParseDownloadHeart extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String json) {
			super.onSuccess(json);
			// Becomes true only once the graph screen is started. Any earlier failure on a success
			// status ends in the "cannot display" toast.
			boolean bRst = false;
			
			DownloadHeartParser parser = new DownloadHeartParser();
			String ECG_base64 = (String) parser.parser(json);
			HHreatRecordPo heartRecordPo = new HHreatRecordPo();
			heartRecordPo.setEcg64(ECG_base64);
			// The whole reply is stored as Arg so a later cache hit can parse the device type and
			// drawing properties again.
			heartRecordPo.setArg(json);
			heartRecordPo.setHeartRecordId(heartRecordIdString);
			// The same 1000-character threshold as display, so only records that can be shown get
			// cached.
			if (parser.status == BaseParser.SUCCESS_CODE && ECG_base64 != null && ECG_base64.length() >= 1000) {
				HeartRecordPoTable.getInstance().save(heartRecordPo, heartRecordIdString);
			}
			if (parser.status == BaseParser.SUCCESS_CODE) {
				
				Intent serverIntent = new Intent();
				Bundle mBundle = new Bundle();
				if(ECG_base64!=null && ECG_base64.length()>=1000){
					
					EcgDataProFactory mEcgDataPro = null;
					String Devicetype = parser.getDeviceType();
					if(Devicetype!=null){
			        	// Same device-type rule as the cached path: empty means the default "E100"
			        	// properties, otherwise the properties come from the reply.
			        	if( "" == Devicetype || Devicetype.length() == 0 ){
			            	Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
			                if( mEcgDevice != null ) {
			                	mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
			                }
			        	}
			        	else {
			    			Gson gson = new Gson();
			    			mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
			        	}
						
						if( mEcgDataPro != null && mEcgDataPro.checkAllIsValid() ) {
							byte[] buf = null;
							boolean decoded = false;
							try {
								buf =  Base64.decode(ECG_base64);
								decoded = true;
							}
							catch(Exception e)
							{
								// 解码失败时提示数据异常
							}				
							
							// A Base64 failure leaves decoded false, so it falls through to the
							// toast below instead of returning silently as the cached path does.
							if( decoded ) {
								switch(mEcgDataPro.getDataBytes()) {
								case 2: {
									short  inputS16DataBuf[] = null;
									if( buf != null && 2 <= buf.length ) {
										// 根据数据缓冲区长度分配空间
										inputS16DataBuf = new short[buf.length/2];
										for( int i = 0, j = 0; i < buf.length; ) {
											// 解析出数值
											inputS16DataBuf[j++] = (short) DataUtil.getU16Value(buf[i + 1], buf[i + 0]);
											i += 2;
										}
									}				
									mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf );		
								} break;
								case 4: {
									int  inputS32DataBuf[] = null;
									if( buf != null && 4 <= buf.length ) {
										// 根据数据缓冲区长度分配空间
										inputS32DataBuf = new int[buf.length/4];
										for( int i = 0, j = 0; i < buf.length; ) {
											// 解析出数值
											inputS32DataBuf[j++] = (int) DataUtil.getU32Value(buf[i + 3], buf[i + 2], buf[i + 1], buf[i + 0]);
											i += 4;
										}
									}				
									mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf );		
								} break;
								default: {
									mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buf );
								} break;
								}

								Gson gson = new Gson();      
								String data_pro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
								mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", data_pro);
								mBundle.putString("diaproposedata",diaPropose);
								mBundle.putString("heartRate",heartRate);
			                    mBundle.putString("recordId",recordIdBundle);
			                    mBundle.putString("recordTime",item_sendtime);
								mBundle.putString("ifTranslation",ifTranslation);
								
								serverIntent.putExtras(mBundle);
								serverIntent.setClass(HeartHistoryRecord.this, EcgGraphActivity.class);
								startActivity(serverIntent);				

								bRst = true;
							}
						}
					}
				}
				if( false == bRst ) {
					Utils.Toast(HeartHistoryRecord.this, "数据异常，无法显示");
				}
			} else {
				// A non-success status shows a shorter data-error toast and does not touch the
				// cache.
				Utils.Toast(HeartHistoryRecord.this, "数据异常");
			}
		}

		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			// A network failure shows no message and opens nothing.
			super.onFailure(t, strMsg, errorMsg);
		}
	}
	
}
