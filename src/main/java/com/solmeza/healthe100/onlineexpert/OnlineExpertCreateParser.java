/*
 * Reads the reply to a create consultation request. BaseParser.parser sets status and joObject
 * first, and only a success fills the reply fields. The advisoryId is returned as the result.
 */
package com.solmeza.healthe100.onlineexpert;

import com.solmeza.healthe100.parser.BaseParser;

public class OnlineExpertCreateParser extends BaseParser {

	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;
	public String id;
	public String count;
	
	@Override
	public Object parser(String data) {
		super.parser(data);
		if(status==SUCCESS_CODE){
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");
			id= joObject.optString("advisoryId", "");
			// Missing keys become empty strings, and count falls back to "0". On failure nothing
			// is set, so a fresh instance returns a null id.
			count = joObject.optString("count", "0");
		}
		return id;
	}

}
