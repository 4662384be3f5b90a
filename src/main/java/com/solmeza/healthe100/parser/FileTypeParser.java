/*
 * Parses a file-type list reply. On a success status it stores the header fields and summary, then
 * builds one FileType per entry of the result array, keeping type as received and Uri-decoding
 * typeName. It returns the list, which is empty on a non-success status. A malformed entry ends
 * the loop, keeping the entries read so far.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTypeParser extends BaseParser {
	
	public String	service;
	public String	sessionId;
    public String	summary;
    public String	errorCode;
    public String	errorMsg;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		
		List<FileType> list = new ArrayList<FileType>();
		
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			service = joObject.optString("service","");
		  	sessionId = joObject.optString("sessionId","");
		  	errorCode = joObject.optString("errorCode","");
		    errorMsg = joObject.optString("errorMsg","");
		    summary = joObject.optString("summary", "");
		    
			try {
				JSONArray ja = joObject.getJSONArray("result");
				
				for ( int i=0; i<ja.length(); i++ ) {
					FileType model = new FileType();
					JSONObject temp = ja.getJSONObject(i);
					
					model.type = temp.getString("type");
					model.typeName = Uri.decode(temp.getString("typeName"));
					
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * One type code with its display name, both plain strings.
	 */
	public static class FileType {
		public String type;
		public String typeName;
	}

}
