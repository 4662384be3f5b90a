/*
 * Holds one chart point as a Date x and a double y, both set by the constructor and only read
 * afterwards through getters.
 */
package com.solmeza.healthe100.view;

import java.util.Date;

/**
 * 折线图的点：横坐标是时间，纵坐标是数值。
 */
public class ChartPointOfDateAndDouble implements ChartPoint {
	private Date x;
	private double y;

	public ChartPointOfDateAndDouble(Date x, double y) {
		this.x = x;
		this.y = y;
	}

	public Date getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
