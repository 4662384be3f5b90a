/*
 * Builds ToChatObject chat records from a reply's result array, then sorts them by send time.
 * There is no status check, so any reply with a result array is read. Each text field is UTF-8
 * URL-decoded. When StringHelper.isText rejects the decoded picturePath, it is stored as an empty
 * string. Any exception, including a failed decode, stops reading, but the records read so far are
 * still sorted and returned.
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

public class HealthContactChatLocalParser  extends BaseParser  {
	@Override
	public List<ToChatObject> parser(String ret) {
		super.parser(ret);
		
		
		List<ToChatObject> list = new ArrayList<ToChatObject>();
		
		try {
			JSONArray ja = joObject.getJSONArray("result");
			
			for ( int i=0; i<ja.length(); i++ ) {
				JSONObject temp = ja.getJSONObject(i);
				ToChatObject record = new ToChatObject();
				
				record.setSendName( URLDecoder.decode(temp.getString("sendName"), "utf-8") );
				
				record.setContext(URLDecoder.decode(temp.getString("context"), "utf-8") );
				record.setSendTime(URLDecoder.decode(temp.getString("sendTime"), "utf-8") );
				record.setSendId(URLDecoder.decode(temp.getString("sendId"), "utf-8")); 
				
				String picturePath =  URLDecoder.decode(temp.getString("picturePath"), "utf-8");
				
				if(StringHelper.isText(picturePath)){
					// The raw value is decoded again here, giving the same string as picturePath.
					record.setPicturePath(URLDecoder.decode(temp.getString("picturePath"), "utf-8")); 
				}else{
					record.setPicturePath(""); 
				}
				
					list.add(record);
				}
			
		} catch(Exception  e) {
			e.printStackTrace();
		} 
		
		// Records are ordered ascending by the number that DateTimeFormatter.formatDateHasHour
		// gives for each send time. This sort is outside the try, so a send time that does not
		// become a number makes Long.parseLong throw out of parser().
		Collections.sort(list, new Comparator<ToChatObject>() {

			@Override
			public int compare(ToChatObject arg0, ToChatObject arg1) {
				Long l1 = Long.parseLong(DateTimeFormatter.formatDateHasHour(arg0.getSendTime()));
				Long l2 = Long.parseLong(DateTimeFormatter.formatDateHasHour(arg1.getSendTime()));
				
				long dv = (l1 - l2);
			
				// Returning the sign of the difference avoids casting a large long difference to
				// int.
				return dv < 0 ? -1 : (dv > 0 ? 1 : 0);
			}
		});
		return list;
	}
}
