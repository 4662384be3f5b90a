/*
 * Holds a report's path and the period it covers. The id can only be set, while the other fields
 * have getters. startTime and endTime are unparsed Strings, so nothing here checks that the start
 * comes before the end.
 */
package com.solmeza.healthe100.mod;

/**
 * A health guide document (PDF) to download: its path and the period it covers.
 */
public class HealthReport {

	private String id;
	private String path;
	private String startTime;
	private String endTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
