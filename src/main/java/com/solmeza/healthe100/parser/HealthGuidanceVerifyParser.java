/*
 * Reads a guidance-verification reply. On a success status it copies the header fields, then
 * parses the result value, a JSON object held as a string, into a HeartGuidanceVerifyRecord. The
 * record gets token, state, code and a UTF-8 URL-decoded planpath. A non-success status returns
 * null.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthGuidanceVerifyParser extends BaseParser {
   public String	service;
	public String	sessionId;
    public String	summary;
    public String	errorCode;
    public String	errorMsg;
	@Override
	public Object parser(String ret) {
		super.parser(ret);
		HeartGuidanceVerifyRecord model = null;
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			service 	= joObject.optString("service","");
			sessionId 	= joObject.optString("sessionId","");
		  	errorCode 	= joObject.optString("errorCode","");
		    errorMsg 	= joObject.optString("errorMsg","");
		    summary 	= joObject.optString("summary", "");
			try {
				
				// The record is created before the result is parsed. A missing or malformed result
				// therefore returns a record with null fields rather than null.
				model = new HeartGuidanceVerifyRecord();
				JSONObject temp = new JSONObject( joObject.optString("result", ""));

				model.token = temp.getString("token");
				model.state = temp.getString("state");
				model.code = temp.getString("code");
				try {
					// If planpath is missing, getString throws JSONException, so the catch below
					// ends parsing with planpath still null.
					model.planpath = URLDecoder.decode(temp.getString("planpath"),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return model;
	}
	
	/**
	 * Holds the verification values exactly as parsed, with planpath already decoded.
	 */
	public static class HeartGuidanceVerifyRecord {


		public String token;   
		public String state;   
		public String code; 
		public String planpath; 
	}

}
