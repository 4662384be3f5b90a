/*
 * Builds a list of HLRedbag records from the result array of a red-bag history response,
 * URL-decoding each of nine string fields per entry. Every record is marked with read status "1"
 * and stamped with the id and user name of the logged-in user taken from HEApplication. Header
 * fields are copied only when status equals SUCCESS_CODE; any other status only logs and returns
 * an empty list.
 */
package com.solmeza.healthe100.parser;

import android.util.Log;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.HLRedbag;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedBagsParser extends BaseParser
{
	private static final String TAG = "RedBagsParser";
	
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public List<HLRedbag> parser(String ret)
	{
		super.parser(ret);
		List<HLRedbag> list = new ArrayList<HLRedbag>();
		if (this.status == SUCCESS_CODE)
		{
			Log.e(TAG, "红包记录请求正常返回...");
			this.service = this.joObject.optString("service", "");
			this.sessionId = this.joObject.optString("sessionId", "");
			this.errorCode = this.joObject.optString("errorCode", "");
			this.errorMsg = this.joObject.optString("errorMsg", "");
			this.summary = this.joObject.optString("summary", "");
			
			try
			{
				// Any failure in this block, such as a missing key, a non-object element or a null
				// logged-in user, is caught as Exception below, and the list built so far is
				// returned.
				JSONArray ja = this.joObject.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++)
				{
					HLRedbag model = new HLRedbag();
					JSONObject temp = ja.getJSONObject(i);
					
					model.setMoney(URLDecoder.decode(temp.getString("money"), "utf-8"));
					model.setUserId(URLDecoder.decode(temp.getString("userId"), "utf-8"));
					model.setName(URLDecoder.decode(temp.getString("name"), "utf-8"));
					model.setPath(URLDecoder.decode(temp.getString("path"), "utf-8"));
					model.setStatus(URLDecoder.decode(temp.getString("status"), "utf-8"));
					model.setDate(URLDecoder.decode(temp.getString("date"), "utf-8"));
					model.setOpenDate(URLDecoder.decode(temp.getString("openDate"), "utf-8"));
					model.setContext(URLDecoder.decode(temp.getString("context"), "utf-8"));
					model.setId(URLDecoder.decode(temp.getString("id"), "utf-8"));
					// The read status is set to "1" for every parsed record whatever the response
					// holds, because it is never read from the JSON.
					model.setReadStatus("1");
					
					// The owner fields come from the current session rather than the response, so
					// every record in one call gets the same owner id and name.
					model.setOwnerId(HEApplication.getInstance().getLoginRegistUserInfo().getId());
					model.setOwnerName(HEApplication.getInstance().getLoginRegistUserInfo().getUserName());
					
					list.add(model);
				}
				return list;
			}
			catch (Exception e)
			{
				Log.e(TAG, "红包记录请求解析异常...");
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "红包记录请求失败返回...");
		}
		return list;

		
		
	}
}
