/*
 * Converts a remote sleep-data response into LocalSleepMonitor records marked as already sent, one
 * per usable entry of the dataPoints array. Each entry's dataKV object supplies the measurement,
 * start and end times and an encoded blood-oxygen string; the service number and user sequence
 * come from the logged-in user. An entry is kept only if computeDuration finds a positive duration
 * and computeBOData finds oxygen data, so the two helpers act as filters that also fill fields.
 * computeDuration relies on formatDateHasHour to turn both times into epoch milliseconds.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.db.LocalSleepMonitor;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSleepDataParser extends BaseParser
{
	private static final String TAG = "RemoteSleepDataParser";
	/**
	 * The time pattern the start and end times must match, such as 22:30:00 after the date part,
	 * or formatDateHasHour gives an empty result.
	 */
	public static final SimpleDateFormat SQL_DATA_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	/**
	 * Replaced with a new list on every call, so the field always holds the result of the latest
	 * parse.
	 */
	public List<LocalSleepMonitor> list;
	
	/**
	 * 远程睡眠数据 解析器
	 */
    @Override
    public List<LocalSleepMonitor> parser(String ret)
    {
        super.parser(ret);
        list = new ArrayList<LocalSleepMonitor>();
        if (this.status == SUCCESS_CODE)
        {

            try
            {
                JSONArray ja = this.joObject.getJSONArray("dataPoints");
				// The array is walked from its last element to its first, so the returned list is
				// in the reverse of the response order.
				for (int i = ja.length()-1; i >= 0; i--)
                {
                    JSONObject temp = ja.getJSONObject(i);
					
					LocalSleepMonitor tempLSMonitor = new LocalSleepMonitor();
					
					JSONObject jsonDataKV=temp.getJSONObject("dataKV");
					
					// getJSONObject above throws when dataKV is missing, which the JSONException
					// catch handles by stopping the loop and keeping the records added so far.
					tempLSMonitor.setServiceNo(HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo());
					tempLSMonitor.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()+"");
					
					//处理时间标识
					String timeID =Uri.decode(jsonDataKV.optString("measurementTime", "")).replace("+", " ");
					
					// The time id above is decoded with Uri.decode, which keeps '+', and then each
					// '+' becomes a space to restore the date-time separator.
					tempLSMonitor.setSendStatus(LocalSleepMonitor.STATE_SEND_SLEEP_SUCCESS);
					tempLSMonitor.setTimeID(timeID);
					
					//处理睡眠持续 给监测元素使用
					String tempStartTime=Uri.decode(jsonDataKV.optString("startTime", "")).replace("+", " ");
					tempLSMonitor.setStartTime(tempStartTime);
					
					String tempEndTime=Uri.decode(jsonDataKV.optString("endTime", "")).replace("+", " ");
					tempLSMonitor.setEndTime(tempEndTime);
					
					// Entries whose times are missing, malformed or not increasing are skipped
					// here, before any blood-oxygen work is done.
					if(!this.computeDuration(tempStartTime,tempEndTime,tempLSMonitor)){
						Log.e(TAG, "computeDuration 当前元素放弃处理...");
						continue;
					}
					
				
					//处理血氧数据
					String mBOData=Uri.decode(jsonDataKV.optString("bloodoxyData", ""));
					// An empty blood-oxygen string makes computeBOData return false, and the entry
					// is skipped even though its duration was valid.
					if(!this.computeBOData(mBOData,tempLSMonitor)){
						Log.e(TAG, "computeBOData 当前元素放弃处理...");
						continue ;
					}
					
					//细化数据 记录为真实数据
					Log.e(TAG, tempLSMonitor.toString());
					list.add(tempLSMonitor);
					
					
                }
				
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * Returns true and fills the SpO2 series, pulse series and valid count whenever the text
     * passes StringHelper.isText, and false otherwise.
     */
    private boolean computeBOData(String tempBOData, LocalSleepMonitor tempLSMonitor){
    	boolean ok=false;
    	//处理血氧数据
    	if(StringHelper.isText(tempBOData)){
    		
    		String boSeries="";
    		String plusSeries="";
    		
    		Log.e(TAG, "血氧数据解码后:"+tempBOData);
    		// 以逗号分段, 跳过第一段, 其余每段为 血氧:脉率
    		String []allBOData=tempBOData.split(",");
    		
    		// Starts at 1 because the first comma-separated segment is skipped; a later segment
    		// without ':' makes tempBodata[1] throw ArrayIndexOutOfBoundsException.
    		for(int i=1;i<allBOData.length;i++){
        		String [] tempBodata=allBOData[i].split(":");
        		// The final pair gets no trailing '/'. For example, "head,97:60,96:62" gives SpO2
        		// "97/96" and pulse "60/62".
        		if(i==allBOData.length-1){
        			boSeries+=tempBodata[0];
        			plusSeries+=tempBodata[1];
        		}else{
        			boSeries+=tempBodata[0]+"/";
        			plusSeries+=tempBodata[1]+"/";
        		}
        	}
        	tempLSMonitor.setSpo2Serious(boSeries);
        	tempLSMonitor.setPrSerious(plusSeries);
    		
        	// The value is the number of pairs times two, so the three-segment example above gives
        	// (3-1)*2 = "4", and a string with no commas gives "0" yet still returns true.
        	tempLSMonitor.setSleepValied((allBOData.length-1)*2+"");
    		
        	return true;
    	}

    	return ok;
    }
    
    /**
     * Returns the time as epoch milliseconds in text form, or "" when the text does not match
     * SQL_DATA_TIME_FORMAT, which is how computeDuration detects a bad time.
     */
    public String formatDateHasHour(String date)
	{
		String time = "";
		try
		{
			time = SQL_DATA_TIME_FORMAT.parse(date).getTime() + "";
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			Log.e(TAG, "解析时间异常:"+date+"  无有效数据");
		}
		return time;
	}
    
    
    /**
     * 计算睡眠持续时间, 持续时间不大于0时不予处理
     */
    private boolean computeDuration(String tempStartTime, String tempEndTime, LocalSleepMonitor tempLSMonitor){
    	
    	boolean ok=false;
    
    	// Both times must pass StringHelper.isText before any splitting is done.
    	if(!StringHelper.isText(tempStartTime)||!StringHelper.isText(tempEndTime)){
    		return ok;
    	}
    	
    	// The end time must have a date part and an H:M:S part separated by a space, with at least
    	// three colon-separated fields; otherwise the entry is rejected.
    	String[] tempEndArray = tempEndTime.split(" ");
		if (tempEndArray.length < 2){
			return ok;
		}
		
		String[] tempHMS2 = tempEndArray[1].split(":");
		if (tempHMS2.length < 3){
			return ok;
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric hour or minute, and the
		// JSONException catch in parser does not handle it.
		int endHour = Integer.parseInt(tempHMS2[0]);
		
		int endMinute = Integer.parseInt(tempHMS2[1]);
		
		
		String startTimeStr = this.formatDateHasHour(tempStartTime);
		
		String endTimeStr = this.formatDateHasHour(tempEndTime);
		
		// Even when the split passes, both times must still parse fully with the date format.
		if(startTimeStr.isEmpty()||endTimeStr.isEmpty()){
			return ok;
		}
		
		// Each value is truncated to whole seconds before subtracting. For example, an end 7 h 45
		// min after the start gives 27900 seconds.
		int tempSleepDuration= Integer.parseInt((Long.valueOf(endTimeStr)/1000-Long.valueOf(startTimeStr)/1000)+"");
		
		Log.e(TAG, "持续时间处理后 为:"+tempSleepDuration);
		
		if(tempSleepDuration<=0){
			Log.e(TAG, "持续时间无效 不予处理:"+tempSleepDuration);
			return ok;
		}
		
		// parseInt drops leading zeros, so an end time of 06:05:00 gives the label "6/5".
		String tempTimeLabel=endHour+"/"+endMinute;
		
		tempLSMonitor.setSleepDura(tempSleepDuration+"");
		tempLSMonitor.setSleepTimeLabel(tempTimeLabel);
		
    	return true;
    }
}
