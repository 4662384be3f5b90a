/*
 * Parses a heart-record list reply. On a success status it stores the header fields and summary,
 * then turns each heartList entry into a HeartRecord. Times, diagnosis and review text are
 * Uri-decoded with "+" turned into spaces. userSeq is read as an int. The list is empty on a
 * non-success status. A missing or non-numeric value ends the loop, keeping records already added.
 * HeartRecord's compareTo lets callers sort these records by send time.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthListParser extends BaseParser {

	public String	service;
	public String	sessionId;
    public String	summary;
    public String	errorCode;
    public String	errorMsg; 

	@Override
	public List<HeartRecord> parser(String ret) {
		super.parser(ret);
		
		List<HeartRecord> list = new ArrayList<HeartRecord>();
		
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			
			service 	= joObject.optString("service","");
	      	sessionId 	= joObject.optString("sessionId","");
	      	errorCode	= joObject.optString("errorCode","");
	        errorMsg 	= joObject.optString("errorMsg","");
	        summary 	= joObject.optString("summary","");

			try {
				JSONArray ja = joObject.getJSONArray("heartList");
				
				for ( int i=0; i<ja.length(); i++ ) {
					HeartRecord model = new HeartRecord();
					JSONObject temp = ja.getJSONObject(i);
					
					model.recordId = temp.getString("recordId");
					model.recordSummary = temp.getString("recordSummary");
					model.serviceNo = temp.getString("serviceNo");  
					// getInt throws for a missing or non-numeric userSeq, and the catch below then
					// ends the whole loop.
					model.userSeq = temp.getInt("userSeq");
					model.sendDateTime = Uri.decode(temp.getString("sendDateTime"));
					model.measurementTime = Uri.decode(temp.getString("measurementTime"));
					model.sendDateTime = model.sendDateTime.replace("+", " ");
					model.measurementTime = model.measurementTime.replace("+", " ");
					model.diaPropose = Uri.decode(temp.getString("diaPropose"));
					model.diaPropose = model.diaPropose.replace("+", " ");
					model.heartRate = temp.getString("heartRate");
					model.ifTranslation = temp.getString("ifTranslation");
					// The reply's reviewResult is stored under reviewString, decoded and with "+"
					// turned into spaces in one step.
					model.reviewString = Uri.decode(temp.getString("reviewResult")).replace("+", " ");
					
					 
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * Serializable, and comparable by send time only, so two records with equal send times compare
	 * as 0 even if their other fields differ.
	 */
	public static class HeartRecord implements Serializable,Comparable<HeartRecord> {
		private static final long serialVersionUID = 4127856082852186876L;
		public String recordId;
		public String recordSummary;
		public String serviceNo;
		public int userSeq;
		public String sendDateTime;
		public String measurementTime;
		public String diaPropose;
		public String heartRate;
		public String ifTranslation;
		public String reviewString;
		
		// Newest send time first
		@Override
		public int compareTo(HeartRecord another) {
			// Both send times go through formatDateHasHour and then Long.parseLong, which throws
			// if either result is not a number.
			Long l1 = Long.parseLong(DateTimeFormatter.formatDateHasHour(sendDateTime));
			Long l2 = Long.parseLong(DateTimeFormatter.formatDateHasHour(another.sendDateTime));
			// Reversing the operands reverses natural order. For example, with values 5 for this
			// and 9 for another, the result is positive, so the record with 9 sorts first.
			return l2.compareTo(l1);
		}
		
		
	}

}
