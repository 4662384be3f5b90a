/*
 * Turns the history service's JSON reply into a list of OnlineExpertHistoryRecord sorted newest
 * first. After the base parser runs, its status and joObject are read. Only on the success code
 * are the envelope fields copied and the advisoryInfos array walked, so any other status yields an
 * empty list.
 */
package com.solmeza.healthe100.onlineexpert;

import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线专家历史数据返回json解析类
 */
public class OnlineExpertHistoryParser extends BaseParser {
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
    public Object parser(String ret) {
		super.parser(ret);
		List<OnlineExpertHistoryRecord> historyList = new ArrayList<OnlineExpertHistoryRecord>();
		if (status == BaseParser.SUCCESS_CODE) {
			service = joObject.optString("service","");
			sessionId = joObject.optString("sessionId", "");
        	errorCode = joObject.optString("errorCode", "");
        	errorMsg = joObject.optString("errorMsg", "");
        	summary = joObject.optString("summary", "");
		    try {
				// getString throws when a key is missing, which ends the loop through the outer
				// catch; records added before the bad entry are still returned.
				JSONArray array = joObject.getJSONArray("advisoryInfos");
				for (int i = 0; i < array.length(); i++) {
					OnlineExpertHistoryRecord recored = new OnlineExpertHistoryRecord();
					JSONObject obj = array.getJSONObject(i);
					recored.id = obj.getString("id");
					try {
						// Text fields arrive URL-encoded and are decoded as UTF-8; if decoding is
						// rejected, the remaining text fields of that record stay null.
						recored.username = URLDecoder.decode(obj.getString("username"), "utf-8");
						recored.context = URLDecoder.decode(obj.getString("context"), "utf-8");
						recored.createdate = URLDecoder.decode(obj.getString("createDate"), "utf-8");
						recored.reviewContext = URLDecoder.decode(obj.getString("reviewContext"), "utf-8");
						recored.replyContext = URLDecoder.decode(obj.getString("replyContext"), "utf-8");
						recored.replyDate= URLDecoder.decode(obj.getString("replyDate"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					recored.status = obj.getString("status");
					recored.isReply = obj.getString("isReply");
					recored.star = obj.getString("star");
					recored.count = obj.getString("count");
					historyList.add(recored);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(historyList, new Comparator<OnlineExpertHistoryRecord>() {
            public int compare(OnlineExpertHistoryRecord arg0, OnlineExpertHistoryRecord arg1) {
            	try {
            	    // A negative difference means arg0 is older, so it sorts after arg1: a record
            	    // created an hour later comes first. Dates that fail to parse compare as
            	    // equal.
            	    Long delt = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.createdate).getTime() - DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.createdate).getTime();
            	    if(delt < 0) return 1;
            	    else if(delt > 0) return -1;
				} catch (Exception e) {
				}
				return 0;
            }
        });
		return historyList;
    }
}
