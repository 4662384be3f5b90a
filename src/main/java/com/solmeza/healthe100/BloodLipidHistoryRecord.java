/*
 * Shows a user's blood lipid readings from about the last month as either a list or a chart,
 * swapping two fragments in one frame. On start it reads the locally stored lipid records for the
 * current service number and user. It keeps those inside the time window in mData, sorted newest
 * first, and hands that same list to whichever fragment gets built. Tab clicks rebuild the chosen
 * fragment from mData. Separately, requestGetData asks the server for history of a given data
 * type, and CallBackGet writes each returned record into the local history table.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.data.GetDataModel;
import com.solmeza.healthe100.db.LocalAppDataVO;
import com.solmeza.healthe100.db.LocalAppDataVOHistoryListTable;
import com.solmeza.healthe100.db.LocalBloodHistroyRecord;
import com.solmeza.healthe100.db.LocalBloodHistroyRecordTable;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.db.LocalBloodLipidTable;
import com.solmeza.healthe100.fragment.BloodLipidChartFragment;
import com.solmeza.healthe100.fragment.BloodLipidRecordFragment;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.parser.GetDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The activity is also the click listener for the two tabs and the action bar back button.
 */
public class BloodLipidHistoryRecord extends BaseActivity implements View.OnClickListener {
    private ProgressDialogHelper mDialogHelper;
    private String serviceNo;
    private int userSeq;
    /**
     * Holds the records being shown. requestData fills it, and every fragment that getItem creates
     * receives this same list object, so it must be refilled before setupView runs for a new
     * fragment to see new data.
     */
    private List<LocalBloodLipid> mData = new ArrayList<LocalBloodLipid>();
    private TextView tv_record;
    private TextView tv_chart;
    private int type;
    private boolean histroysavefalg = false;
    /**
     * Replaced by the parsed server list each time CallBackGet receives a reply.
     */
    private List<GetDataParser.AppDataVO> mDataGet= new ArrayList<GetDataParser.AppDataVO>();

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.root_history_bloodlipid_tabs);
        type = getIntent().getIntExtra("type", 0);
        setupRootLayout();
    }
    
    
    private void setupRootLayout() {
        mDialogHelper = new ProgressDialogHelper(this);  
        // serviceNo and userSeq must be set before requestData below, which filters the local
        // records by userSeq.
        serviceNo = HomeActivity.getServiceNo(this);
        userSeq = HomeActivity.getUserSeq(this);
        setupActionBar();

        // The first setupView shows the record tab while mData is still empty. This way the screen
        // has a fragment even when no local records exist and requestData never redraws.
        setupView();
//----------------查询近一个月数据
        String currTime= DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
        Calendar c=Calendar.getInstance();   
        // Steps back one calendar month. When the earlier month is shorter, Calendar clamps the
        // day to that month's last day.
        c.add(Calendar.MONTH, -1);   
        SimpleDateFormat sdfTime=new SimpleDateFormat("yyyy-MM-dd");   
        String previousMonthTime=sdfTime.format(c.getTime()); 
        // The flag is set once here and never cleared, so a later loss of network does not reset
        // it.
        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			histroysavefalg=true;
		}
        requestData(GlobalConstant.BLOOD_LIPID, previousMonthTime, currTime);

    }
    
    private void setupView(){
    	tv_record = (TextView)findViewById(R.id.tv_record);
        tv_chart = (TextView)findViewById(R.id.tv_chart);

        tv_record.setOnClickListener(this);
        tv_chart.setOnClickListener(this);
        
        tv_record.setBackgroundResource(R.drawable.shape_indicator_focus);
        tv_chart.setBackgroundResource(R.drawable.shape_indicator_normal);
        // Position 0 opens on the record list, matching the focus background given to the record
        // tab just above.
        Fragment fragment = getItem(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
    }


	/**
	 * Builds a new fragment on every call and hands it mData. Positions other than 0 and 1 return
	 * null.
	 */
	private Fragment getItem(int position){
		Fragment fragment = null;
		switch (position){
		case 0:
			fragment = new BloodLipidRecordFragment();
			((BloodLipidRecordFragment) fragment).setDataList(mData);
			break;
		case 1:
			fragment = new BloodLipidChartFragment();
			((BloodLipidChartFragment) fragment).setDataList(mData);
			break;
		}
		return fragment;
	}

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("血脂记录");
        // Passing this activity as the listener is why onClick receives actionbar_left_btn.
        getActivityHelper().setupActionLeftButton("返回", this);
    }
    
    private void getHistoryId(String s){
    	List<LocalAppDataVO> Data=new ArrayList<LocalAppDataVO>();
    	Data=LocalAppDataVOHistoryListTable.getInstance().readLocalAppDataVO(s);
    	if (Data.size()>0) {
    		Intent mIn=new Intent(BloodLipidHistoryRecord.this, BloodPressDisplayActivity.class);		
    		mIn.putExtra("hight",Data.get(0).high);
    		mIn.putExtra("low",Data.get(0).low);
    		mIn.putExtra("heartRate",Data.get(0).heartRate);
    		mIn.putExtra("measurementTime",Data.get(0).measurementTime);
            startActivity(mIn);

		}
    }    
    
    private void getHistoryData(String type){
    	List<LocalAppDataVO> Data=new ArrayList<LocalAppDataVO>();
    	Data=LocalAppDataVOHistoryListTable.getInstance().readLocalAppDataVOServiceNo(HomeActivity.getServiceNo(this));
    	if (Data.size()>0) {
    		for(int i=0;i<Data.size();i++){ 
    			Log.e("BPH","MeTime="+type+Data.get(i).measurementTime+" id"+Data.get(i).id+" sugar"+Data.get(i).sugar);
			}
        	int length=Data.size()-1;
        	String time=Data.get(length).measurementTime;
        	requestGetData(type,time);
		}
    	else {
        	String time="2014-08-01 23:59:59";
    		requestGetData(type,time);
		}
    }
    
    public static int compare_date(String DATE1, String DATE2) {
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
     * Sends an asynchronous GET_HISTORY_DATA request for one data type, with measurementTime as
     * the request date. The local serviceNo and userSeq shadow the fields and are read fresh on
     * every call.
     */
    public void requestGetData(String dataType,String measurementTime) {
    	GetDataModel dm=new GetDataModel();
        String serviceNo =HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
    	dm.setServiceNo(serviceNo);
    	dm.setUserSeq(userSeq);
    	dm.setDataType(dataType);
    	dm.setDate(measurementTime);
    	
        Gson mGson = new Gson();        
        // The model is serialized to JSON and sent as the info part of the BaseParam. The reply is
        // handled by CallBackGet.
        String mRequestKey = mGson.toJson(dm,GetDataModel.class);
        Log.e("BPgetData", "String="+mRequestKey); 
        
        BaseParam param = new BaseParam();
        param.putService("GET_HISTORY_DATA");
        param.putInfo(mRequestKey);

        AToolHttp http = new AToolHttp();
        http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
    }
    
    
    /**
     * Reads only local storage; no network request is made. Both times are expected as bare dates,
     * because a start-of-day and an end-of-day clock time are appended to them.
     */
    public void requestData(String dataType,String startTime,String endTime) {
    	List<LocalBloodLipid> Data=new ArrayList<LocalBloodLipid>();
    	Data=LocalBloodLipidTable.getInstance().readLocalBloodLipid(HomeActivity.getServiceNo(this),userSeq);
    	// With no stored records, mData and the current fragment are left as they are.
    	if (Data.size()>0) {
    		mData.clear();
    		String startTimeStart= startTime+" 00:00:00";
    		String endTimeEnd= endTime+" 23:59:59";
    		long d1,d2,b;
			for (int i = 0; i < Data.size(); i++) {
				d1=DateTimeFormatter.formatAsStringDateTime2(startTimeStart).getTime();
				d2=DateTimeFormatter.formatAsStringDateTime2(endTimeEnd).getTime();
				// Each record's time is a string of epoch milliseconds, and a non-numeric value
				// throws NumberFormatException, which stops the whole load. Both bounds are
				// inclusive, so a record at exactly 23:59:59 on the end date is kept.
				b=Long.parseLong(Data.get(i).time);
	        	if (b >=d1 && b <=d2){
	        		mData.add(Data.get(i));
	        	}
			}
  	        // Sorts newest first. For times 2000 and 1000, tmp is 1000, so compare returns -1 and
  	        // the 2000 record comes first. Testing the sign of the long difference avoids
  	        // narrowing it to int.
  	        Collections.sort(mData, new Comparator<LocalBloodLipid>() {
  	            @Override public int compare(LocalBloodLipid o1, LocalBloodLipid o2) {
	  	            long tmp = Long.parseLong(o1.time)-Long.parseLong(o2.time);
					if (tmp < 0) {
						return 1;
					} else if (tmp > 0) {
						return -1;
					} else
						return 0;
  	            }
  	        });
	        // Rebuilds the record tab with the filtered list. This also moves the highlight back
	        // to the record tab even if the chart was showing.
	        setupView();
		}
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.tv_record://记录
			// Each tab click builds a fresh fragment, so the view always reflects mData as it is
			// at the moment of the click.
			tv_record.setBackgroundResource(R.drawable.shape_indicator_focus);
			tv_chart.setBackgroundResource(R.drawable.shape_indicator_normal);

			Fragment fragment = getItem(0);
			getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
			break;
		case R.id.tv_chart://图表
			tv_record.setBackgroundResource(R.drawable.shape_indicator_normal);
			tv_chart.setBackgroundResource(R.drawable.shape_indicator_focus);

			Fragment fragment1 = getItem(1);
			getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment1).commit();
			break;
		default:
			break;
		}
		
	}
	
	 private class CallBack extends AjaxCallBack<String>{
	        @Override
	        public void onSuccess(String arg0) {
	            super.onSuccess(arg0);
	            mDialogHelper.dismissDialog();
	            ChartDataParser mParser = new ChartDataParser();
	            mParser.parser(arg0);
	            
	            Log.i("BloodPress", "arg0="+arg0);
	            if (mParser.status == BaseParser.SUCCESS_CODE){
	            		if (mData!=null && mData.size()>0) {
							Utils.Toast(BloodLipidHistoryRecord.this, "查询成功");
							if (histroysavefalg) {
								LocalBloodHistroyRecord mLocalBloodHistroyRecordVO=new LocalBloodHistroyRecord();
								mLocalBloodHistroyRecordVO.setServiceNo(serviceNo);
								mLocalBloodHistroyRecordVO.setUserSeq(userSeq);
								mLocalBloodHistroyRecordVO.setHistroyList(arg0);
								mLocalBloodHistroyRecordVO.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
								mLocalBloodHistroyRecordVO.setType(type);
								HEApplication.getInstance();
								LocalBloodHistroyRecordTable.getInstance().delete(mLocalBloodHistroyRecordVO);
								LocalBloodHistroyRecordTable.getInstance().save(mLocalBloodHistroyRecordVO);
							}
    					setupView();
    				}else {
    					setupView();
    					Utils.Toast(BloodLipidHistoryRecord.this, "所选日期内没有数据");
					}
		        }
		        else{
		            Utils.Toast(BloodLipidHistoryRecord.this, "没有记录");
		        }
	        }
	        
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	            super.onFailure(t, errorNo, strMsg);
	            Utils.Toast(BloodLipidHistoryRecord.this, "没有记录");
	            mDialogHelper.dismissDialog();
	        }
	    }
	
	/**
	 * Stores every record of a successful GET_HISTORY_DATA reply in the local history table. A
	 * failed status, a null list or an empty list stores nothing and shows no message.
	 */
	private class CallBackGet extends AjaxCallBack<String>{
        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);
            GetDataParser mParser = new GetDataParser();
            Log.i("BloodPress", "arg0="+arg0);
            // The parser's result is cast without a check, and mDataGet is replaced even when the
            // status is not success.
            mDataGet= (List<GetDataParser.AppDataVO>) mParser.parser(arg0);
            if (mParser.status == BaseParser.SUCCESS_CODE && mDataGet!=null && mDataGet.size()>0){
                // The service number and user are read again here, so stored records are tagged
                // with the values current when the reply arrives.
                String serviceNo =HomeActivity.getServiceNo(BloodLipidHistoryRecord.this);
                int userSeq = HomeActivity.getUserSeq(BloodLipidHistoryRecord.this);
            	Utils.Toast(BloodLipidHistoryRecord.this, "查询成功");
    			for(int i =0;i<mDataGet.size();i++){ 
    				// Every field of the server record is copied one to one. The stored record
    				// therefore carries all measurement fields, whatever data type was requested.
    				LocalAppDataVO mAppDataVO=new LocalAppDataVO();
    				mAppDataVO.setServiceNo(serviceNo);
    				mAppDataVO.setUserSeq(userSeq);
    				mAppDataVO.setId(mDataGet.get(i).id);
    				mAppDataVO.setDateType(mDataGet.get(i).dateType);
    				mAppDataVO.setIfException(mDataGet.get(i).ifException);
    				mAppDataVO.setHigh(mDataGet.get(i).high);
    				mAppDataVO.setLow(mDataGet.get(i).low);
    				mAppDataVO.setPulse(mDataGet.get(i).pulse);
    				mAppDataVO.setSpo2(mDataGet.get(i).spo2);
    				mAppDataVO.setPr(mDataGet.get(i).pr);
    				mAppDataVO.setSugar(mDataGet.get(i).sugar);
    				mAppDataVO.setInputPeriod(mDataGet.get(i).inputPeriod);
    				mAppDataVO.setHeartRate(mDataGet.get(i).heartRate);
    				mAppDataVO.setHeartData(mDataGet.get(i).heartData);
    				mAppDataVO.setDeviceType(mDataGet.get(i).deviceType);
    				mAppDataVO.setSendDateTime(mDataGet.get(i).sendDateTime);
    				mAppDataVO.setCholestero(mDataGet.get(i).cholestero);
    				mAppDataVO.setUric(mDataGet.get(i).uric);
    				mAppDataVO.setMeasurementTime(mDataGet.get(i).measurementTime);
    				mAppDataVO.setIfTranslation(mDataGet.get(i).ifTranslation);
    				mAppDataVO.setDiagnosis(mDataGet.get(i).diagnosis);
 //-----------------------------------------删除旧的数据，保存新的数据--------------------------------------------------- 					
 					LocalAppDataVOHistoryListTable.getInstance().delete(mAppDataVO);
 					LocalAppDataVOHistoryListTable.getInstance().save(mAppDataVO);
    			}
            }
        }
        /**
         * A failure is only passed on to the base class; nothing is shown to the user.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }
	
}
