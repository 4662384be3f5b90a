/*
 * Maps each element of a successful reply's result array to a HealthReportResult. The id, dateType
 * and isProcess values are copied as they are, while the four text fields are URL-decoded as
 * UTF-8. A non-success status returns an empty list, and the header strings are kept in public
 * fields.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorsCategoryParser extends BaseParser{
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<HealthReportResult> list = new ArrayList<HealthReportResult>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");

			try {
				JSONArray ja = joObject.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					HealthReportResult model = new HealthReportResult();
					JSONObject temp = ja.getJSONObject(i);
					// A missing id, dateType or isProcess key throws JSONException and ends
					// parsing, so only the models built before it are returned.
					model.id = temp.getString("id");
					model.dateType = temp.getString("dateType");
					model.isProcess = temp.getString("isProcess");
					// The four decodes share one try, so if one throws, the fields after it stay
					// null but the model is still added.
					try {
						model.creatTime = URLDecoder.decode(temp.getString("creatTime"), "utf-8");
						model.remark = URLDecoder.decode(temp.getString("remark"), "utf-8");
						model.path = URLDecoder.decode(temp.getString("path"), "utf-8");
						model.filePath = URLDecoder.decode(temp.getString("filePath"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}


	public static class HealthReportResult {
		public String id;
		public String creatTime;
		public String remark;
		public String path;
		public String filePath;
		public String dateType;
		public String isProcess;
	}


}
