/*
 * Holds the fields sent when a medication is stopped; only item1 can be read back, the other three
 * fields have setters alone.
 */
package com.solmeza.healthe100.mymedication.mod;

/**
 * 停服用药时提交的数据类
 */
public class UpdateDrugModel {
	private String id;
	private String dataState;// 数据状态:0:正在使用；1：使用完成
	private String item1;// 停药原因
	private String endDay;

	public void setId(String id) {
		this.id = id;
	}

	public void setDataState(String dataState) {
		this.dataState = dataState;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
}
