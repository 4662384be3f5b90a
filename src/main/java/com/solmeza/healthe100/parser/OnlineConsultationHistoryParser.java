/*
 * Turns the online consultation list response into a list of OnlineConsultation entries, sorted
 * newest first by creation time. parser relies on the inherited parse step to set status and
 * joObject. It copies the envelope strings into public fields and then reads each advisoryInfos
 * element. A non-success status yields an empty list.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询:客户端获取用户的在线咨询列表
 */
public class OnlineConsultationHistoryParser extends BaseParser {
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;
	
	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<OnlineConsultation> list = new ArrayList<OnlineConsultation>();
		// When this block is skipped, service, sessionId, errorCode, errorMsg and summary keep
		// whatever an earlier call on this instance stored.
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary= joObject.optString("summary", "");
			try {
				JSONArray ja = joObject.getJSONArray("advisoryInfos");
				for (int i = 0; i < ja.length(); i++) {
					OnlineConsultation model = new OnlineConsultation();
					JSONObject temp = ja.getJSONObject(i);
					model.id = temp.getString("id");
					model.username = temp.getString("username");
					model.context = temp.getString("context");
					// Uri.decode leaves '+' as it is, so the replace turns a '+'-encoded space
					// into a real space before the value is parsed for sorting.
					model.createdate= Uri.decode(temp.getString("createDate")).replace("+", " ");
					model.status=temp.getString("status");
					model.isReply=temp.getString("isReply");
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 按创建时间倒序排列
		Collections.sort(list, new Comparator<OnlineConsultation>() {
			@Override
			public int compare(OnlineConsultation arg0, OnlineConsultation arg1) {
				try {
					long l1 = DateTimeFormatter.SQL_DATA_TIME_FORMAT
							.parse(arg0.createdate).getTime();
					long l2 = DateTimeFormatter.SQL_DATA_TIME_FORMAT
							.parse(arg1.createdate).getTime();
					long dv=l1 - l2;
					if(dv < 0){
						return 1;
					}else if(dv > 0){
						return -1;
					}
				} catch (Exception e) {
				}
				return 0;
			}
		});
		return list;
	}

	public static class OnlineConsultation implements Serializable,Comparable<OnlineConsultation>{
		public String id;
		public String username;
		public String context;
		public String createdate;
		public String status;
		public String isReply;
		@Override
		public int compareTo(OnlineConsultation another) {
			int i=0;
			try {
				Long l1=DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(createdate).getTime();
				Long l2=DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(another.createdate).getTime();	
				i = l2.compareTo(l1);
			} catch (ParseException e) {
			}
			 
			return i;
		}
	}
}
