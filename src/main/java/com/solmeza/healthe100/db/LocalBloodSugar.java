/*
 * Holds one blood sugar reading with its owner, sending details, upload status and review data, as
 * a plain bean whose getters and setters read and write the fields directly with no checks or
 * conversion. The reading and its input period are kept as text. The two byte constants give the
 * upload status values.
 */
package com.solmeza.healthe100.db;

import com.solmeza.healthe100.parser.ChartDataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * locally stored blood sugar record
 * 
 */
public class LocalBloodSugar{
	/**
	 * 数据上传标志位
	 */
	public static final byte STATE_SEND_SUGAR = 1;
	/**
	 * Second upload status value, alongside STATE_SEND_SUGAR.
	 */
	public static final byte STATE_SEND_NO_SUGAR = 2;
	
	private String id;	//唯一标识
	private String serviceNo;
	private int userSeq;
	private String sendWay;
	private String sugar;
	private String inputPeriod;
	private byte sendStatus;
	private String ifException;	//是否异常
	private String diagnosis;	//诊断
	private String propose;	//建议
	private String reviewString;
	private String dataId;
	/**
	 * Starts as an empty list, so getReviewResultList returns a non-null list unless
	 * setReviewResultList was given null. The setter stores the caller's list itself rather than a
	 * copy.
	 */
	List<ChartDataParser.ReviewResult> reviewResultList=new ArrayList<ChartDataParser.ReviewResult>() ;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getReviewString() {
		return reviewString;
	}

	
	public void setReviewString(String reviewString) {
		this.reviewString = reviewString;
	}

	
	
	public List<ChartDataParser.ReviewResult> getReviewResultList() {
		return reviewResultList;
	}

	public void setReviewResultList(
			List<ChartDataParser.ReviewResult> reviewResultList) {
		this.reviewResultList = reviewResultList;
	}

	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}

	public String getIfException() {
		return ifException;
	}

	public void setIfException(String ifException) {
		this.ifException = ifException;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public int getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public String getSendWay() {
		return sendWay;
	}

	public void setSendWay(String sendWay) {
		this.sendWay = sendWay;
	}

	public String getSugar() {
		return sugar;
	}

	public void setSugar(String sugar) {
		this.sugar = sugar;
	}

	public String getInputPeriod() {
		return inputPeriod;
	}

	public void setInputPeriod(String inputPeriod) {
		this.inputPeriod = inputPeriod;
	}

	public byte getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}	

}
