/*
 * Builds a list of HealthReport models from the result array of a successful reply. Before each
 * value goes to its setter, path, startTime, endTime and id are URL-decoded. The header strings go
 * into public fields, and any other status returns an empty list.
 */
package com.solmeza.healthe100.parser;

import com.solmeza.healthe100.mod.HealthReport;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthReportParser extends BaseParser{
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<HealthReport> list = new ArrayList<HealthReport>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary =  joObject.optString("summary", "");	


			// One broad catch covers both missing keys and decoding errors, so reports parsed
			// before the failing element are still returned.
			try {
				JSONArray ja = joObject.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) 
				{
					HealthReport model = new HealthReport();
					JSONObject temp = ja.getJSONObject(i);		
					model.setPath(URLDecoder.decode(temp.getString("path"), "utf-8"));
					model.setStartTime(URLDecoder.decode(temp.getString("startTime"), "utf-8"));
					model.setEndTime(URLDecoder.decode(temp.getString("endTime"), "utf-8"));;
					model.setId(URLDecoder.decode(temp.getString("id"), "utf-8"));
					list.add(model);
				}
				return list;
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return list;
	}
}
