/*
 * Plain holder for one heart record, with all five fields stored as strings, plus an ordering by
 * time.
 */
package com.solmeza.healthe100.db;

public class HHreatRecordPo implements Comparable<HHreatRecordPo> {
	private String arg, heartRecordId, time, ecg64, id;

	public String getArg() {
		return arg;
	}

	public void setArg(String arg) {
		this.arg = arg;
	}

	public String getHeartRecordId() {
		return heartRecordId;
	}

	public void setHeartRecordId(String heartRecordId) {
		this.heartRecordId = heartRecordId;
	}

	public String getEcg64() {
		return ecg64;
	}

	public void setEcg64(String ecg64) {
		this.ecg64 = ecg64;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int compareTo(HHreatRecordPo another) {
		// Reverses natural String order, so sorting puts "b" before "a"; both time fields must be
		// non-null or this throws.
		return another.time.compareTo(this.time);
	}
}
