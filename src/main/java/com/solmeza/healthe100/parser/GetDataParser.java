/*
 * Converts a measurement-data reply into AppDataVO records, one per entry of the result array,
 * copying readings as raw strings. Send time, measurement time and diagnosis are Uri-decoded and
 * then have "+" turned into spaces. A non-success status returns an empty list. A missing key ends
 * the loop, keeping the records already read.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataParser extends BaseParser {

	
	@Override
	public Object parser(String ret) {
		super.parser(ret);
		
		List<AppDataVO> list = new ArrayList<AppDataVO>();
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			try {
				JSONArray ja = joObject.getJSONArray("result");
				
				for ( int i=0; i<ja.length(); i++ ) {
					JSONObject temp = ja.getJSONObject(i);
					AppDataVO model = new AppDataVO();
					
					// getString throws for a missing key, so an entry is added only if every field
					// read below is present.
					model.id = temp.getString("id");
					model.dateType = temp.getString("dateType");
					model.ifException = temp.getString("ifException");
					model.high = temp.getString("high");
					model.low = temp.getString("low");
					model.pulse = temp.getString("pulse");
					model.spo2 = temp.getString("spo2");
					model.pr = temp.getString("pr");
					model.sugar = temp.getString("sugar");
					model.inputPeriod = temp.getString("inputPeriod");
					model.heartRate = temp.getString("heartRate");
					model.heartData = temp.getString("heartData");
					model.deviceType = temp.getString("deviceType");
					// sendDateTime is decoded and, like the other times, its "+" is turned
					// into a space.
					model.sendDateTime = Uri.decode(temp.getString("sendDateTime"));
					model.sendDateTime = model.sendDateTime.replace("+", " ");
					model.cholestero = temp.getString("cholestero");
					model.uric = temp.getString("uric");
					// Uri.decode leaves "+" alone, so the replace on the following line does the
					// space decoding.
					model.measurementTime = Uri.decode(temp.getString("measurementTime"));
					model.measurementTime = model.measurementTime.replace("+", " ");
					model.ifTranslation = temp.getString("ifTranslation");
					// For example, a diagnosis of "a+b%2Fc" ends as "a b/c".
					model.diagnosis = Uri.decode(temp.getString("diagnosis"));
					model.diagnosis = model.diagnosis.replace("+", " ");
					
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * parser() does not fill userId or bmi, so they stay null.
	 */
	public static class AppDataVO implements Serializable  {
		private static final long serialVersionUID = 1922602590811559179L;
		public String id;
		public String userId;
		public String dateType;
		public String ifException;
		public String high;
		public String low;
		public String pulse;
		public String spo2;
		public String pr;
		public String sugar;
		public String inputPeriod;
		public String heartRate;
		public String heartData;
		public String deviceType;
		public String sendDateTime;
		public String cholestero;
		public String uric;
		public String bmi;  
		public String measurementTime;
		public String ifTranslation;
		public String diagnosis;
	}
	

}
