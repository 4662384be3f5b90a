/*
 * Parses a chat-contact reply into ToChatObject records. On a success status it first stores the
 * header fields and summary. Each result entry's name, content, send time, sender id and picture
 * path are then UTF-8 URL-decoded. A path that StringHelper.isText rejects is stored as "". Any
 * exception ends the loop, keeping earlier records. The list, empty on a non-success status, is
 * always sorted by send time before being returned.
 */
package com.solmeza.healthe100.parser;

import com.solmeza.healthe100.mod.ToChatObject;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthContactParser extends BaseParser {
    public String	service;
	public String	sessionId;
    public String	summary;
    public String	errorCode;
    public String	errorMsg;
    
	@Override
	public List<ToChatObject> parser(String ret) {
		super.parser(ret);
		
		
		List<ToChatObject> list = new ArrayList<ToChatObject>();
		
		
		// A non-success status skips reading, but the empty list still goes through the sort and
		// is returned.
		if ( this.status == BaseParser.SUCCESS_CODE ) {
		
			service = joObject.optString("service","");
      		sessionId = joObject.optString("sessionId","");
      		errorCode = joObject.optString("errorCode","");
        	errorMsg = joObject.optString("errorMsg","");
        	summary = joObject.optString("summary","");
			
			try {
				JSONArray ja = joObject.getJSONArray("result");
				
				for ( int i=0; i<ja.length(); i++ ) {
					JSONObject temp = ja.getJSONObject(i);
					ToChatObject record = new ToChatObject();
					
					record.setSendName( URLDecoder.decode(temp.getString("sendName"), "utf-8") );
					
					record.setContext(URLDecoder.decode(temp.getString("context"), "utf-8") );
					record.setSendTime(URLDecoder.decode(temp.getString("sendTime"), "utf-8") );
					record.setSendId(URLDecoder.decode(temp.getString("sendId"), "utf-8")); 
					
					// A failed decode here throws, which the broad catch below turns into the end
					// of the loop.
					String picturePath =  URLDecoder.decode(temp.getString("picturePath"), "utf-8");
					
					if(StringHelper.isText(picturePath)){
						record.setPicturePath(URLDecoder.decode(temp.getString("picturePath"), "utf-8")); 
					}else{
						record.setPicturePath(""); 
					}
					list.add(record);
				}
			} catch(Exception  e) {
				e.printStackTrace();
			} 
		
		}
		
		// Ascending by the number formatDateHasHour makes of each send time. Because this sort is
		// outside the try, a send time that parseLong cannot read throws out of parser().
		Collections.sort(list, new Comparator<ToChatObject>() {

			@Override
			public int compare(ToChatObject arg0, ToChatObject arg1) {
				Long l1 = Long.parseLong(DateTimeFormatter.formatDateHasHour(arg0.getSendTime()));
				Long l2 = Long.parseLong(DateTimeFormatter.formatDateHasHour(arg1.getSendTime()));
				
				long dv = (l1 - l2);
			
				// The sign of the long difference is returned rather than a cast, so large gaps
				// cannot wrap around in an int.
				return dv < 0 ? -1 : (dv > 0 ? 1 : 0);
			}
		});
		return list;
	}
}
