/*
 * Parses a heart-data download reply. On a success status it copies the header fields and
 * URL-decodes heartData. When the reply also names a deviceType, it additionally requires a
 * non-empty decoded heartDrawPro. If a required piece is missing, init() blanks every public
 * field. On a non-success status the fields are blanked and then only the header fields and
 * summary are refilled, so heartData stays empty. parser() returns heartData, which is the empty
 * string whenever the reply was rejected.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadHeartParser extends BaseParser {
	public String 	service;
	public String 	sessionId;
	public String 	errorCode;
	public String 	errorMsg;
	public String 	heartData;
	public String 	deviceType;	
	private String  str;
	public String   summary;
	
	/**
	 * Set only once heartData, and heartDrawPro when a deviceType is present, have been accepted.
	 * It is reset at the start of every parse so an earlier success does not carry over.
	 */
	private boolean bRet = false;
	public String 	heartDrawPro;

	@Override
	public Object parser(String ret) {

		super.parser(ret);
		bRet = false;
		
		if ( this.status == BaseParser.SUCCESS_CODE ) {
	        service = joObject.optString("service","");
	      	sessionId = joObject.optString("sessionId","");
	      	errorCode = joObject.optString("errorCode","");
	        errorMsg = joObject.optString("errorMsg","");
	        heartData = joObject.optString("heartData","");
	        try {
				heartData = URLDecoder.decode(heartData,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        
	        if ( heartData.length() > 0 && 
	        		"" != heartData ) {  // 当字符串为""有问题
	        	summary = joObject.optString("summary","");
	        	
	        	// 确认hearData字符串是否有效
	        	// 再看是否有heartDrawPro这个字段
	        	deviceType = joObject.optString("deviceType", "");
	        	// A reply without deviceType needs no drawing data, so a non-empty heartData alone
	        	// is enough.
	        	if ( deviceType.length() > 0 ) {
	        		// 有的话判断
	        		String strHeartDrawPro = joObject.optString("heartDrawPro", "");
	        		if ( strHeartDrawPro.length() != 0) {
	        			heartDrawPro = URLDecoder.decode(strHeartDrawPro);
	        			if ( heartDrawPro.length() != 0 ) {
			        		bRet = true;
			        	}
	        		}
	        	} else {
	        		bRet = true;
	        	}
	        }
	        
	        // Clears everything set above, including service and errorCode, so a partly valid
	        // reply leaves no half-filled fields.
	        if ( !bRet ) {
	        	// 初始化
	        	init();
	        }
		} else {
			// 初始化
        	init();
        	
	        service = joObject.optString("service","");
	      	sessionId = joObject.optString("sessionId","");
	      	errorCode = joObject.optString("errorCode","");
	        errorMsg = joObject.optString("errorMsg","");
	        
	        summary = joObject.optString("summary","");
		}

		return heartData;
	}
	
	private void init() {
		service = "";
        sessionId = "";
        errorCode = "";
        errorMsg = "";
        heartData = "";
        deviceType = "";
        summary = "";
        heartDrawPro = "";
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public String getHeartDrawPro() {
		return heartDrawPro;
	}

}
