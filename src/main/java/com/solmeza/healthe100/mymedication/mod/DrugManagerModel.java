/*
 * One medication record, read from a reply's drugManage list and saved to the local table; its
 * natural ordering puts the latest record first.
 */
package com.solmeza.healthe100.mymedication.mod;

public class DrugManagerModel implements Comparable<DrugManagerModel>{
	public String id;
	public String serviceNo;
	public int userSeq;
	public String dateServiceType;
	public String drugName;
	public String drugType;
	public String drugPeriodUnit;
	public String drugPeriodTime;
	public String dataState;
	public String item1;
	public String item2;
	public String item3;
	public String unit;
	public String drugPeriod;
	public String periodCount;
	public String showSysName;
	public String memo;//备注
	public Day startDay;
	public Day endDay;
	public String familyId;

	@Override
	public int compareTo(DrugManagerModel arg0) {
		Long time1 = 0L;
		Long time2 = 0L;
		// The field used depends only on this object's dataState: "0" compares start times,
		// anything else compares end times. The operands are swapped, so the order is descending;
		// with times 200 and 100, 200 sorts first. A time that is not a number throws
		// NumberFormatException.
		if("0".equals(dataState)){// 0：正在使用；1：使用完成
			time1 = Long.parseLong(arg0.startDay.time);//倒序
			time2 = Long.parseLong(startDay.time);
		}else{
			time1 = Long.parseLong(arg0.endDay.time);
			time2 = Long.parseLong(endDay.time);
		}
		return time2.compareTo(time1);
	}
}
