package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the advice table of GET_ALGORITHM_HELP from "result": a code and its advice text
 * (URL-encoded). The list is empty when the reply fails.
 */
public class BloodPressHelpListParser extends BaseParser {

	@Override
	public List<MonitorInfoHelp> parser(String ret) {
		super.parser(ret);
		List<MonitorInfoHelp> list = new ArrayList<MonitorInfoHelp>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					MonitorInfoHelp help = new MonitorInfoHelp();
					help.code = temp.optString("code", "");
					help.info = Uri.decode(temp.optString("info", ""));
					list.add(help);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** One advice text and the code the rules name it by. */
	public static class MonitorInfoHelp {
		public String code;
		public String info;
	}
}
