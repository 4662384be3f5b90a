/*
 * Turns a server response into a list of LocalBmiRecord. After the base class parse, a success
 * status copies the header fields and walks the bmis array, decoding each entry's fields. A
 * non-success status, or a JSON error, returns the list built so far, which may be empty. Callers
 * therefore always receive a List, never null.
 */
package com.solmeza.healthe100.bmi;

import android.net.Uri;

import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMIHistoryParser extends BaseParser {

	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;
	
	@Override
	public Object parser(String r) {
		
		super.parser(r);
		
		List<LocalBmiRecord> list = new ArrayList<LocalBmiRecord>();
		
		if(status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");
			try {
				JSONArray ja = joObject.getJSONArray("bmis");
				for(int i = 0; i < ja.length(); i++){
					LocalBmiRecord model = new LocalBmiRecord();
					JSONObject temp = ja.getJSONObject(i);
					model.setBmiValue(temp.getString("bmi"));
					model.setHeight(temp.getString("height"));
					model.setWeight(temp.getString("weight"));
					// The review is URL-decoded and its plus signs turned into spaces. The result
					// is the raw JSON comment array that the adapter parses.
					model.setReviewString(Uri.decode(temp.getString("reviewResult")).replace("+", " "));
					model.setDataId(temp.getString("id"));
					// If decoding fails here, the record is still added, with its time and advice
					// left unset or only partly set.
					try {
						model.setMeasurementTime(DateTimeFormatter.formatDateHasHour(URLDecoder.decode(temp.getString("measurementTime"), "utf-8")));
						model.setPropose(URLDecoder.decode(temp.getString("propose"), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

}
