package com.solmeza.healthe100.net.packets;

/**
 * One blood lipid history row: measurement time, HDL, LDL, total cholesterol and triglycerides.
 */
public class BlHistoryListData {
	//数据存储时间
	public String idTime;
	//高密度脂蛋白
	public String hdl;
	//低密度脂蛋白
	public String ldl;
	//总胆固醇
	public String chol;
	//甘油三酯
	public String trig;
}
