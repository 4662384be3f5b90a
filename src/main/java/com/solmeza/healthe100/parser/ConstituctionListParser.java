package com.solmeza.healthe100.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the BMI readings of GET_BMI from "bmis", newest first, as the server sends them. The list
 * is empty when the reply fails.
 */
public class ConstituctionListParser extends BaseParser {

	@Override
	public List<BMISendDataObject> parser(String ret) {
		super.parser(ret);
		List<BMISendDataObject> list = new ArrayList<BMISendDataObject>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("bmis");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					BMISendDataObject bmi = new BMISendDataObject();
					bmi.bmi = temp.optString("bmi", "");
					bmi.weight = temp.optString("weight", "");
					list.add(bmi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** One reading: the BMI and the weight in kilograms, both as sent. */
	public static class BMISendDataObject {
		public String bmi;
		public String weight;
	}
}
