package com.solmeza.healthe100.view;

/**
 * 折线图的点，使用该接口继承，已完成折线图控件的重用。
 */
public interface ChartPoint {
}
