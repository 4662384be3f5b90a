/*
 * Reads a successful reply's header, including serviceNo, into public fields. It then turns the
 * userSProductRes array into UserSProductRes records, each holding a user's service item code,
 * date range, and remaining and total counts. A non-success status returns an empty list.
 */
package com.solmeza.healthe100.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceListParser extends BaseParser
{
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String serviceNo;
	public String summary;

	@Override
	public Object parser(String ret)
	{
		super.parser(ret);
		List<UserSProductRes> list = new ArrayList<UserSProductRes>();
		if (status == SUCCESS_CODE)
		{
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			serviceNo = joObject.optString("serviceNo", "");
			summary = joObject.optString("summary", "");

			try
			{
				// The array key here is userSProductRes, not result as in the other list parsers.
				JSONArray ja = joObject.getJSONArray("userSProductRes");

				for (int i = 0; i < ja.length(); i++)
				{
					UserSProductRes model = new UserSProductRes();
					JSONObject temp = ja.getJSONObject(i);
					model.userNo = temp.getString("userNo");
					model.serviceItemCode = temp.getString("serviceItemCode");
					model.serviceItemBeginDate = temp.getString("serviceItemBeginDate");
					model.serviceItemEndDate = temp.getString("serviceItemEndDate");
					// getInt accepts a JSON number or a numeric string. Anything else, or a
					// missing key, throws JSONException, and the catch returns the records parsed
					// so far.
					model.serviceItemRemain = temp.getInt("serviceItemRemain");
					
					model.serviceItemTotal = temp.getInt("serviceItemTotal");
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

	public static class UserSProductRes
	{
		private static final long serialVersionUID = 4127856082852186876L;
		public String userNo;
		public String serviceItemCode;
		public String serviceItemBeginDate;
		public String serviceItemEndDate;
		public int serviceItemRemain;
		public int serviceItemTotal;

	}
}
