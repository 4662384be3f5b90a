/*
 * Decodes the online consultation interaction-record response into a list of
 * OnlineConsultationRecord, in the order the advisoryRecordInfos array gives. It depends on the
 * inherited parse step for status and joObject. A non-success status returns an empty list, and a
 * JSONException returns the records read before it.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询 交互记录
 */
public class OnlineConsultationRecordParser extends BaseParser {
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<OnlineConsultationRecord> list = new ArrayList<OnlineConsultationRecord>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");
			try {
				JSONArray ja = joObject.getJSONArray("advisoryRecordInfos");
				for (int i = 0; i < ja.length(); i++) {
					OnlineConsultationRecord model = new OnlineConsultationRecord();
					JSONObject temp = ja.getJSONObject(i);
					model.role = temp.getString("role");
					model.count = temp.getString("count");
					try {
						// URLDecoder turns '+' into a space, unlike the Uri.decode used in the
						// history parser. role and count are stored without decoding.
						model.roleName = URLDecoder.decode(
								temp.getString("roleName"), "utf-8");
						model.context = URLDecoder.decode(
								temp.getString("context"), "utf-8");
						model.createDate = URLDecoder.decode(
								temp.getString("createDate"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Plain holder filled by parser; every field, including count and createDate, is kept as a
	 * string.
	 */
	public static class OnlineConsultationRecord {
		public String role;// 角色
		public String roleName;// 角色用户名
		public String context;// 信息
		public String count;// 次数
		public String createDate;// 创建日期
	}
}
