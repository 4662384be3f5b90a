/*
 * getTitle1 returns the first title and throws when setTitles was never called or passed no
 * titles.
 */
package com.solmeza.healthe100.data;

/**
 * One cell of a grid menu and its titles; the grid shows the first.
 */
public class GridItems {
	private String[] titles;

	public void setTitles(String... titles) {
		this.titles = titles;
	}

	public String getTitle1() {
		return titles[0];
	}
}
