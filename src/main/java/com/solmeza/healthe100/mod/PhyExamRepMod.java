/*
 * Image path and date as plain Strings with getter and setter pairs; the date is not parsed here.
 */
package com.solmeza.healthe100.mod;

/**
 * A physical-exam report image to download, with its date.
 */
public class PhyExamRepMod {

	private String path;
	private String date;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
