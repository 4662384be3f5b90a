/*
 * Holds a home grid cell's title and icon resource; bg1 stays -1 when none is set.
 */
package com.solmeza.healthe100.adapter;

public class HomeItems {

	private String title1 = null;
	public int bg1 = -1;

	public void setTitle(String title) {
		title1 = title;
	}

	public String getTitle() {
		return title1;
	}
}
