/*
 * Serializable drug record with name, end day and two further strings. Its natural order puts the
 * latest end day first, because compareTo compares the other record's parsed end day against its
 * own.
 */
package com.solmeza.healthe100.adapter;

import com.solmeza.healthe100.MyUseMedicationActivity;

import java.io.Serializable;

public class DrugHistoryList implements Serializable, Comparable<DrugHistoryList> {
public String drugName;
public String endDay;
public String item1;
public String dateServiceType;
	
	@Override
public int compareTo(DrugHistoryList another) {
		Long endDayL = MyUseMedicationActivity.parseDate(endDay);
		Long anotherEndDayL = MyUseMedicationActivity.parseDate(another.endDay);
		return anotherEndDayL.compareTo(endDayL);
	}
}
