/*
 * Parses a successful reply's result array into DeviewMessageObject entries and then sorts them by
 * time. Each entry carries a comment's image, user name, text and time, plus a set of health
 * readings. Text fields are URL-decoded, and the readings are copied as raw strings. The public
 * header fields are set only on a success status. DeviewMessageObject also defines its own
 * ordering through compareTo, but the sort here passes an explicit comparator, so that ordering is
 * not used.
 */
package com.solmeza.healthe100.parser;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommentListParser extends BaseParser {

	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<DeviewMessageObject> list = new ArrayList<DeviewMessageObject>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");

			try {
				JSONArray ja = joObject.getJSONArray("result");

				for (int i = 0; i < ja.length(); i++) {
					DeviewMessageObject model = new DeviewMessageObject();
					JSONObject temp = ja.getJSONObject(i);
					// The one-argument URLDecoder.decode used in these four lines decodes with the
					// platform default charset.
					model.image = URLDecoder.decode(temp.getString("image"));
					model.userName = URLDecoder.decode(temp.getString("userName"));
					model.context = URLDecoder.decode(temp.getString("context"));
					model.deviewTime = URLDecoder.decode(temp.getString("deviewTime"));
					// Every reading key below is read with getString, so the reply must include
					// all of them, even when empty. One absent key throws and ends the loop, and
					// the earlier entries are then returned unsorted because the sort is skipped.
					model.dateType = temp.getString("dateType");
					
					model.high = temp.getString("high");
					model.low = temp.getString("low");
					model.pulse = temp.getString("pulse");
					
					model.spo2 = temp.getString("spo2");
					model.pr = temp.getString("pr");
					model.sugar = temp.getString("sugar");
					model.inputPeriod = temp.getString("inputPeriod");
					model.heartRate = temp.getString("heartRate");
					
					model.cholestero = temp.getString("cholestero");
					model.uric = temp.getString("uric");
					model.triglycerides = temp.getString("triglycerides");
					model.totalCholesterol = temp.getString("totalCholesterol");
					model.highDensity = temp.getString("highDensity");
					
					model.lowDensity = temp.getString("lowDensity");
					model.weight = temp.getString("weight");
					model.height = temp.getString("height");
					model.bmi = temp.getString("bmi");
					model.hips = temp.getString("hips");
					model.waist = temp.getString("waist");
					model.whr = temp.getString("whr");
					list.add(model);
				}
				// Newest comments first
				Collections.sort(list,new Comparator<DeviewMessageObject>() {

				    @Override
				    public int compare(DeviewMessageObject arg0, DeviewMessageObject arg1) {
				    	Long l1 = DateTimeFormatter.formatAsStringDateTime2(arg0.deviewTime).getTime();
				    	Long l2 = DateTimeFormatter.formatAsStringDateTime2(arg1.deviewTime).getTime();
				    	long dv = l1 - l2;
				        return dv<0?1:(dv>0?-1:0);
				    }
				});

				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * Serializable with a fixed serialVersionUID, so the serialized form does not depend on a
	 * generated id. The public fields and the getter and setter pairs give access to the same
	 * values.
	 */
	public static class DeviewMessageObject implements Serializable,Comparable<DeviewMessageObject>{
		private static final long serialVersionUID = 4127856082852186876L;
		public String image;
		public String userName;		
		public String context;
		/**
		 * Holds the decoded time string from the reply, and both the list sort and compareTo parse
		 * it each time they need it.
		 */
		public String deviewTime;
		public String dateType;
		public String high;
		public String low;
		public String pulse;
		public String spo2;
		public String pr;
		public String sugar;
		public String inputPeriod;
		public String heartRate;
		public String cholestero;
		public String uric;
		public String triglycerides;
		public String totalCholesterol;
		public String highDensity;
		public String lowDensity;
		public String weight;
		public String height;
		public String bmi;
		public String hips;
		public String waist;
		public String whr;
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
		public String getDeviewTime() {
			return deviewTime;
		}
		public void setDeviewTime(String deviewTime) {
			this.deviewTime = deviewTime;
		}
		public String getDateType() {
			return dateType;
		}
		public void setDateType(String dateType) {
			this.dateType = dateType;
		}
		public String getHigh() {
			return high;
		}
		public void setHigh(String high) {
			this.high = high;
		}
		public String getLow() {
			return low;
		}
		public void setLow(String low) {
			this.low = low;
		}
		public String getPulse() {
			return pulse;
		}
		public void setPulse(String pulse) {
			this.pulse = pulse;
		}
		public String getSpo2() {
			return spo2;
		}
		public void setSpo2(String spo2) {
			this.spo2 = spo2;
		}
		public String getPr() {
			return pr;
		}
		public void setPr(String pr) {
			this.pr = pr;
		}
		public String getSugar() {
			return sugar;
		}
		public void setSugar(String sugar) {
			this.sugar = sugar;
		}
		public String getInputPeriod() {
			return inputPeriod;
		}
		public void setInputPeriod(String inputPeriod) {
			this.inputPeriod = inputPeriod;
		}
		public String getHeartRate() {
			return heartRate;
		}
		public void setHeartRate(String heartRate) {
			this.heartRate = heartRate;
		}
		public String getCholestero() {
			return cholestero;
		}
		public void setCholestero(String cholestero) {
			this.cholestero = cholestero;
		}
		public String getUric() {
			return uric;
		}
		public void setUric(String uric) {
			this.uric = uric;
		}
		public String getTriglycerides() {
			return triglycerides;
		}
		public void setTriglycerides(String triglycerides) {
			this.triglycerides = triglycerides;
		}
		public String getTotalCholesterol() {
			return totalCholesterol;
		}
		public void setTotalCholesterol(String totalCholesterol) {
			this.totalCholesterol = totalCholesterol;
		}
		public String getHighDensity() {
			return highDensity;
		}
		public void setHighDensity(String highDensity) {
			this.highDensity = highDensity;
		}
		public String getLowDensity() {
			return lowDensity;
		}
		public void setLowDensity(String lowDensity) {
			this.lowDensity = lowDensity;
		}
		public String getWeight() {
			return weight;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		public String getBmi() {
			return bmi;
		}
		public void setBmi(String bmi) {
			this.bmi = bmi;
		}
		public String getHips() {
			return hips;
		}
		public void setHips(String hips) {
			this.hips = hips;
		}
		public String getWaist() {
			return waist;
		}
		public void setWaist(String waist) {
			this.waist = waist;
		}
		public String getWhr() {
			return whr;
		}
		public void setWhr(String whr) {
			this.whr = whr;
		}
		@Override
		public int compareTo(DeviewMessageObject another) {
			Long l1 = Long.parseLong(this.deviewTime);
			Long l2 = Long.parseLong(another.deviewTime);
			return l2.compareTo(l1);
		}
		
		



	}
}
