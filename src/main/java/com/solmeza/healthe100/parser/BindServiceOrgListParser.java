package com.solmeza.healthe100.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the organisations of QUERY_SERVICEORG from "serviceOrgList": name and code, still
 * URL-encoded as sent. The list is empty when the reply fails.
 */
public class BindServiceOrgListParser extends BaseParser {

	@Override
	public List<Organize> parser(String ret) {
		super.parser(ret);
		List<Organize> list = new ArrayList<Organize>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("serviceOrgList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					Organize org = new Organize();
					org.sysName = temp.optString("sysName", "");
					org.orgCode = temp.optString("orgCode", "");
					list.add(org);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** One service organisation. */
	public static class Organize {
		private String sysName;
		private String orgCode;

		public String getSysName() {
			return sysName;
		}

		public String getOrgCode() {
			return orgCode;
		}
	}
}
