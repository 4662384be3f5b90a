/*
 * Request body for adding a drug entry; Gson turns its public fields into the info parameter when
 * AddDrugRequest posts it through BaseRequest2.
 */
package com.solmeza.healthe100.mymedication.mod;

public class AddDrugModel {
	public String serviceNo;
	public int userSeq;
	public String dataState;
	public String dateServiceType;
	public String drugName;
	public String drugType;
	public String drugPeriod;
	public String drugPeriodTime;
	public String drugPeriodUnit;
	public String startDay;
	public String endDay;
	public String item1;
	public String item2;
	public String item3;
	public String periodCount;
	public String unit;

}
