/*
 * Callback that the chart view invokes with the index of a tapped point.
 */
package com.solmeza.healthe100.chart.infc;

public interface OnPointClickListener {
	/**
	 * 点击线图上点监听
	 */
	void onPointClick(int index,int xIndex);
}
