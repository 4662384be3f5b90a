package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the rule table of GET_ALGORITHM from "result": for each rule, the range of values it
 * covers (thresholds, "" when open), whether such a value is abnormal, the help codes to look up
 * (dynamicInfo) and the text template (frontInfo, URL-encoded). The list is empty when the reply
 * fails.
 */
public class BloodPressReadListParser extends BaseParser {

	@Override
	public List<Monitorinfo> parser(String ret) {
		super.parser(ret);
		List<Monitorinfo> list = new ArrayList<Monitorinfo>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					Monitorinfo info = new Monitorinfo();
					info.id = temp.optString("id", "");
					info.largerThanHigh = temp.optString("largerThanHigh", "");
					info.lessThanHigh = temp.optString("lessThanHigh", "");
					info.largerThanLow = temp.optString("largerThanLow", "");
					info.lessThanLow = temp.optString("lessThanLow", "");
					info.ifException = temp.optString("ifException", "");
					info.dynamicInfo = temp.optString("dynamicInfo", "");
					info.frontInfo = Uri.decode(temp.optString("frontInfo", ""));
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** One rule of the table. */
	public static class Monitorinfo {
		private String id;
		private String largerThanHigh;
		private String lessThanHigh;
		private String largerThanLow;
		private String lessThanLow;
		private String ifException;
		private String dynamicInfo;
		private String frontInfo;

		public String getId() {
			return id;
		}

		public String getLargerThanHigh() {
			return largerThanHigh;
		}

		public String getLessThanHigh() {
			return lessThanHigh;
		}

		public String getLargerThanLow() {
			return largerThanLow;
		}

		public String getLessThanLow() {
			return lessThanLow;
		}

		public String getIfException() {
			return ifException;
		}

		public String getDynamicInfo() {
			return dynamicInfo;
		}

		public String getFrontInfo() {
			return frontInfo;
		}
	}
}
