/*
 * Turns a server reply into a list of WidgetsRecord objects sorted by creation time. The base
 * parser first reads the status and the top-level JSON object. On success, the reply's header
 * strings are copied into the public fields, and each element of the "result" array becomes one
 * record whose date and item strings are URL-decoded. Any other status yields an empty list.
 */
package com.solmeza.healthe100.parser;

import com.solmeza.healthe100.DietMonitorActivity;
import com.solmeza.healthe100.DietMonitorActivity.WidgetsRecord;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetsRecordParser extends BaseParser{
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// The list is returned even on a non-success status or a JSON error, so callers always get
		// a list, possibly empty or partly filled.
		List<WidgetsRecord> list = new ArrayList<DietMonitorActivity.WidgetsRecord>();
		if(status ==SUCCESS_CODE){
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");
			
			JSONObject temp = null;
			try {
				JSONArray ja = joObject.getJSONArray("result");
				for(int i = 0 ; i < ja.length() ; i++){
					WidgetsRecord model = new WidgetsRecord();
					temp = ja.getJSONObject(i);
					// getString throws JSONException when a key is missing, which ends the whole
					// loop; the records added so far are then returned unsorted, because the sort
					// below is skipped.
					model.setData(temp.getString("data"));
					model.setHeat(temp.getString("heat"));
					model.setType(temp.getString("type"));
					try {
						String time=URLDecoder.decode(
								temp.getString("recordDate"), "UTF-8");
						// 只保留日期部分；没有时间部分时保持原样
						int space = time.indexOf(" ");
						// A value of the form "A B" keeps only "A", the part before the first
						// space; a value with no space is only trimmed.
						time=(space >= 0 ? time.substring(0,space) : time).trim();
						model.setRecordDate(time);
						String createDate=URLDecoder.decode(
								temp.getString("createDate"), "UTF-8");
						model.setCreateDate(createDate);//记录创建时间
						
						String item=URLDecoder.decode(temp.getString("item"),
								"utf-8");
						model.setItem(item);//名称，食物，菜名，运动名称
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					list.add(model);
				}
				 //按创建时间排序
			       Collections.sort(list,new Comparator<WidgetsRecord>(){
						@Override
						public int compare(WidgetsRecord lhs,WidgetsRecord rhs) {
							// If either createDate cannot be parsed, the pair compares as equal,
							// so such records keep no defined place in the order.
							try {
								long lhs_time =  DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(lhs.getCreateDate()).getTime();
								long rhs_time =  DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(rhs.getCreateDate()).getTime();
								// Only the sign of the long difference is returned, so a large gap
								// is never truncated by a cast to int.
								long s = lhs_time-rhs_time;
								if(s<0){
									return -1;
								}else if(s==0){
									return 0;
								}else{
									return 1;
								}
							} catch (Exception e) {
								return 0;
							}
						}
			    });
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		return list;
	}

}
