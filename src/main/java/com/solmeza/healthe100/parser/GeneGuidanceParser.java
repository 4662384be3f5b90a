/*
 * On a success status, stores a guidance reply's header fields, summary and UTF-8 URL-decoded
 * downUrl in public fields. parser() always returns null, so callers read the fields.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GeneGuidanceParser extends BaseParser {
	public String downUrl;
	public String summary;
    public String	service;
	public String	sessionId;
    public String	errorCode;
    public String	errorMsg;
	@Override
	public Object parser(String ret) {
		super.parser(ret);
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			service = joObject.optString("service","");
		  	sessionId = joObject.optString("sessionId","");
		  	errorCode = joObject.optString("errorCode","");
		    errorMsg = joObject.optString("errorMsg","");
		    summary = joObject.optString("summary", "");
		    
		    try {
				// URLDecoder also turns "+" into a space. A missing downUrl decodes to "".
				downUrl = URLDecoder.decode(joObject.optString("downUrl", ""),"utf-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			
		}
		return null;
	}

}
