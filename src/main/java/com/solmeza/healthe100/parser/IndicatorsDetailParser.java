/*
 * Parses a successful reply's result array into ClinicalProject rows. The id and unit values are
 * copied raw, while name, unitcn, group and value are URL-decoded as UTF-8. The reply header
 * strings are stored in public fields, and a non-success status returns an empty list.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorsDetailParser extends BaseParser{


	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;	
	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<ClinicalProject> list = new ArrayList<ClinicalProject>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary =  joObject.optString("summary", "");	

			try 
			{
				// getJSONArray throws if result is absent or is not an array, and the catch then
				// returns the list as it stands, which is empty at this point.
				JSONArray ja = joObject.getJSONArray("result"); 
				for (int i = 0; i < ja.length(); i++) 
				{
					ClinicalProject model = new ClinicalProject();
					JSONObject temp = ja.getJSONObject(i);		
					model.id = temp.getString("id");
					model.unit = temp.getString("unit");
					// All four decodes share one try, so a failure part way through leaves the
					// later fields null but still adds the row.
					try {
						model.name = URLDecoder.decode(temp.getString("name"), "utf-8");
						model.unitcn = URLDecoder.decode(temp.getString("unitcn"), "utf-8");
						model.group = URLDecoder.decode(temp.getString("group"), "utf-8");;
						model.value = URLDecoder.decode(temp.getString("value"), "utf-8");;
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


	public static class ClinicalProject 
	{		
		public String id;
		public String name;
		public String group;
		public String unit;
		public String unitcn;
		public String value;
	}
}
