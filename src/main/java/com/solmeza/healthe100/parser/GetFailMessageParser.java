/*
 * Parses a message list reply into DoctorPushMsgResult items holding a creation time and content.
 * Each value is Uri-decoded, then "+" is turned back into a space. A non-success status returns an
 * empty list. A malformed entry ends the loop, keeping the items before it.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFailMessageParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		
		List<DoctorPushMsgResult> list = new ArrayList<DoctorPushMsgResult>();
		if ( this.status == BaseParser.SUCCESS_CODE ) {
			try {
				JSONArray ja = joObject.getJSONArray("result");
				
				for ( int i=0; i<ja.length(); i++ ) {
					JSONObject temp = ja.getJSONObject(i);
					DoctorPushMsgResult model = new DoctorPushMsgResult();
					
					// Both keys must exist; getString throws otherwise, and the entry is skipped
					// along with all later ones.
					model.msgCreateDate = Uri.decode(temp.getString("msgCreateDate"));
					model.msgCreateDate = model.msgCreateDate.replace("+", " ");
					
					model.msgContent = Uri.decode(temp.getString("msgContent"));
					model.msgContent = model.msgContent.replace("+", " ");

	
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * Holds only the two decoded strings read by parser().
	 */
	public static class DoctorPushMsgResult implements Serializable  {
		private static final long serialVersionUID = 1922602590811559179L;

		public String msgCreateDate;
		public String msgContent;
	}

}
