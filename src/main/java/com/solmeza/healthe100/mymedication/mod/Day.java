/*
 * Wraps a time string that DrugManagerModel parses as a long when sorting.
 */
package com.solmeza.healthe100.mymedication.mod;

public class Day {
	public String time;

	public Day() {}
	
	public Day(String time) {
		this.time = time;
	}
}
