/*
 * Response model for an assessment report: service name, session id, error code and message, a
 * summary, and a list of DoctorJudge entries in result.
 */
package com.solmeza.healthe100.mod;

import java.util.List;

/**
 * @Descript : 评估报告
 */
public class MedicalDocumentMod {

	/**
	 *@Description :服务名称
	 */
	public String service;
	/**
	 *@Description :会话ID
	 */
	public String sessionId;
	/**
	 *@Description :错误码
	 */
	public String errorCode;
	/**
	 *@Description :错误信息
	 */
	public String errorMsg;
	/**
	 *@Description :评估结果
	 */
	public String summary;
	/**
	 *@Description :评估结果
	 */
	public List<DoctorJudge> result;
	
	/**
	 * DoctorJudge and its nested DoctorInfo are non-static inner classes, so constructing either
	 * needs an instance of the enclosing class.
	 */
	public class DoctorJudge {
		public String jugeResult;
		public String id;
		public String doctor;
		public String dataURL;
		public String date;
		public String address;
		public String dataDes;
		public DoctorInfo doctorInfo;
		public String showSysName;
		public String detailPageURL;
		
		public class DoctorInfo {
			public String doctorCode;
			public String doctorFromOrg;
			public String doctorYear;
			public String doctName;
			public String doctorDes;
			public String doctorPic;
			public String doctSex;
		}
	}
	
}
