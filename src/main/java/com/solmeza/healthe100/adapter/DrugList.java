/*
 * Serializable drug schedule entry that holds its name, period count, unit, time and start day as
 * strings. Its natural order puts the latest start day first, because compareTo compares the other
 * entry's parsed start day against its own, reversing ascending order.
 */
package com.solmeza.healthe100.adapter;

import com.solmeza.healthe100.MyUseMedicationActivity;

import java.io.Serializable;

public class DrugList implements Serializable, Comparable<DrugList> {
	public String drugName;
	public String periodCount;
	public String drugPeriodUnit;
	public String drugPeriodTime;
	public String unit;
	public String dateServiceType;
	public String startDay;

	@Override
	public int compareTo(DrugList another) {
		Long startDayL = MyUseMedicationActivity.parseDate(startDay);
		Long anotherStartDayL = MyUseMedicationActivity.parseDate(another.startDay);
		return anotherStartDayL.compareTo(startDayL);
	}
}
