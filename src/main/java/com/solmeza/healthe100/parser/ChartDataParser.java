package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the readings of GET_CHART_DATA: "dataPoints", each with a "dataKV" object holding one
 * reading. The point's time is taken from its measurementTime (yyyy-MM-dd HH:mm:ss); points whose
 * time cannot be read are left out.
 */
public class ChartDataParser extends BaseParser {
	private static final String TAG = "ChartDataParser";

	@Override
	public List<CharDataLST> parser(String ret) {
		super.parser(ret);
		List<CharDataLST> list = new ArrayList<CharDataLST>();
		if (status == SUCCESS_CODE) {
			try {
				JSONArray ja = joObject.getJSONArray("dataPoints");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i).getJSONObject("dataKV");
					DataKV kv = new DataKV();
					kv.id = temp.optString("id", "");
					kv.measurementTime = Uri.decode(temp.optString("measurementTime", "")).replace("+", " ");
					kv.high = temp.optString("high", "");
					kv.low = temp.optString("low", "");
					kv.pulse = temp.optString("pulse", "");
					kv.heartRate = temp.optString("heartRate", "");
					kv.spo2 = temp.optString("spo2", "");
					kv.pr = temp.optString("pr", "");
					kv.sugar = temp.optString("sugar", "");
					kv.inputPeriod = temp.optString("inputPeriod", "");
					kv.cholestero = temp.optString("cholestero", "");
					kv.uric = temp.optString("uric", "");
					kv.totalCholesterol = temp.optString("totalCholesterol", "");
					kv.triglycerides = temp.optString("triglycerides", "");
					kv.highDensity = temp.optString("highDensity", "");
					kv.lowDensity = temp.optString("lowDensity", "");
					kv.diagnosis = Uri.decode(temp.optString("diagnosis", "")).replace("+", " ");
					kv.propose = Uri.decode(temp.optString("propose", "")).replace("+", " ");
					// The JSON key reviewResult is stored in reviewString, as in HealthListParser.
					kv.reviewString = Uri.decode(temp.optString("reviewResult", "")).replace("+", " ");

					Date date = DateTimeFormatter.formatAsStringDateTime2(kv.measurementTime);
					if (date == null) {
						Log.e(TAG, "no valid measurementTime: " + kv.measurementTime);
						continue;
					}
					CharDataLST model = new CharDataLST();
					model.dataKV = kv;
					model.time = date.getTime() + "";
					model.year = date.getYear();
					model.month = date.getMonth();
					model.day = date.getDate();
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * One point of the chart. time is epoch milliseconds; year, month and day are in the form of
	 * the java.util.Date(int, int, int) constructor (year - 1900, month from 0). Points sort newest
	 * first.
	 */
	public static class CharDataLST implements Comparable<CharDataLST> {
		public String time;
		public int year;
		public int month;
		public int day;
		public DataKV dataKV;

		@Override
		public int compareTo(CharDataLST another) {
			long l = Long.parseLong(time) - Long.parseLong(another.time);
			if (l < 0) {
				return 1;
			} else if (l > 0) {
				return -1;
			}
			return 0;
		}
	}

	/** The values of one reading; only those of the reading's data type are filled. */
	public static class DataKV {
		public String id;
		public String measurementTime;
		public String high;
		public String low;
		public String pulse;
		public String heartRate;
		public String spo2;
		public String pr;
		public String sugar;
		public String inputPeriod;
		public String cholestero;
		public String uric;
		public String totalCholesterol;
		public String triglycerides;
		public String highDensity;
		public String lowDensity;
		public String diagnosis;
		public String propose;
		public String reviewString;
	}

	/** A comment on a reading. */
	public static class ReviewResult {
	}
}
