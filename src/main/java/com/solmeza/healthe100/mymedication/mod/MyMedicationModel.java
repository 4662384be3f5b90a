/*
 * Shape of a medication-list reply; the list requests parse it with Gson and store each drugManage
 * entry locally.
 */
package com.solmeza.healthe100.mymedication.mod;

import java.util.List;

/**
 * 我的用药数据类
 */
public class MyMedicationModel {

	public String service;
	public String summary;// 摘要
	public String sessionId;
	public String errorCode;// 状态:1：正确返回
	public String errorMsg;// 错误信息提示
	public String serviceNo;
	public List<DrugManagerModel> drugManage;

}
