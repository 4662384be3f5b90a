/*
 * Parses the drugManage array of a successful reply into DrugManage records. Each record describes
 * a medication's name, dosing period, unit, count, start and end days, and family id. The header
 * strings, including serviceNo and userSeq, are copied into public fields with empty-string
 * defaults. A non-success status returns an empty list.
 */
package com.solmeza.healthe100.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUseDrugListParser extends BaseParser
{
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String serviceNo;
	public String userSeq;
	public String summary;

	@Override
	public Object parser(String ret)
	{
		super.parser(ret);
		List<DrugManage> list = new ArrayList<DrugManage>();
		if (status == SUCCESS_CODE)
		{
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			serviceNo = joObject.optString("serviceNo", "");
			userSeq = joObject.optString("userSeq", "");
			summary = joObject.optString("summary", "");

			try
			{
				JSONArray ja = joObject.getJSONArray("drugManage");

				for (int i = 0; i < ja.length(); i++)
				{
					DrugManage model = new DrugManage();
					JSONObject temp = ja.getJSONObject(i);
					// This key and the twelve read after it are all required by getString. A
					// single missing key throws, and the returned list then holds only the earlier
					// records.
					model.dataState = temp.getString("dataState");
					model.drugName = temp.getString("drugName");
					model.drugPeriod = temp.getString("drugPeriod");
					model.drugPeriodUnit = temp.getString("drugPeriodUnit");
					model.drugPeriodTime = temp.getString("drugPeriodTime");
					
					model.periodCount = temp.getString("periodCount");
					model.unit = temp.getString("unit");
					model.dateServiceType = temp.getString("dateServiceType");
					model.startDay = temp.getString("startDay");
					model.endDay = temp.getString("endDay");
					
					model.item1 = temp.getString("item1");
					model.familyId = temp.getString("familyId");
					model.id = temp.getString("id");
					list.add(model);
				}

				return list;
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * Plain data holder whose fields are all Strings, read straight from the reply without
	 * decoding.
	 */
	public static class DrugManage
	{
		private static final long serialVersionUID = 4127856082852186876L;
		public String dataState;
		public String drugName;
		public String drugPeriod;
		public String drugPeriodUnit;
		public String drugPeriodTime;
		
		public String periodCount;
		public String unit;
		public String dateServiceType;
		public String startDay;
		public String endDay;
		
		public String item1;
		/**
		 * This parser does not fill item2, item3, memo or showSysName, so they stay null after
		 * parsing.
		 */
		public String item2;
		public String item3;
		public String familyId;
		public String id;
		
		public String memo;
		public String showSysName;

	}
}
