/*
 * Holds one chart point as two doubles, set by the constructor and read only through getX and
 * getY.
 */
package com.solmeza.healthe100.view;

/**
 * 折线图的点：横坐标与纵坐标都是数值。
 */
public class ChartPointOfDoubleAndDouble implements ChartPoint {
	private double x;
	private double y;

	public ChartPointOfDoubleAndDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
