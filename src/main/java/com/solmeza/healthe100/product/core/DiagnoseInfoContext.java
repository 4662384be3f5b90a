/*
 * Constants for sixteen alarm type codes, numbered 0 through 15 in steps of one, and sixteen
 * Chinese diagnosis texts whose names carry the same suffixes, plus one separator string; no table
 * links the two sets here, so a code and its text are matched only by name.
 */
package com.solmeza.healthe100.product.core;

public class DiagnoseInfoContext	{
	
	/**
	 * Code 0 is the no-abnormality case, and the codes after it follow the same order as the
	 * DIAGNOSE strings below.
	 */
	public final static byte ALARM_TYPE_NORMAL			= 0;
	public final static byte ALARM_TYPE_VFT				= 1;
	public final static byte ALARM_TYPE_STOP			= 2;
	public final static byte ALARM_TYPE_WIDTH_QRS		= 3;
	public final static byte ALARM_TYPE_ST_ELEVATE		= 4; //抬高
	public final static byte ALARM_TYPE_ST_LOWER		= 5; //压低
	public final static byte ALARM_TYPE_RonT			= 6;
	public final static byte ALARM_TYPE_FAST			= 7;
	public final static byte ALARM_TYPE_SLOW			= 8;
	public final static byte ALARM_TYPE_VPB				= 9;
	public final static byte ALARM_TYPE_MVPB			= 10;
	public final static byte ALARM_TYPE_VFAST			= 11;
	public final static byte ALARM_TYPE_VTGY			= 12;
	public final static byte ALARM_TYPE_VBGY			= 13;
	public final static byte ALARM_TYPE_IVPB			= 14;
	public final static byte ALARM_TYPE_PVPB			= 15;
	
	/**
	 * Every text except this one begins with 疑似, so each finding is worded as suspected.
	 */
	public final static String DIAGNOSE_NORMAL			=	"心电图未见异常";
	public final static String DIAGNOSE_VFT				=	"疑似室性心动过速";
	public final static String DIAGNOSE_STOP			=	"疑似长间歇";
	public final static String DIAGNOSE_WIDTH_QRS		=	"疑似宽QRS波群性质待定";
	public final static String DIAGNOSE_ST_ELEVATE		=	"疑似ST段抬高";
	public final static String DIAGNOSE_ST_LOWER		=	"疑似ST段压低";
	public final static String DIAGNOSE_RonT			=	"疑似室早RonT";
	public final static String DIAGNOSE_FAST			=	"疑似心动过速";
	public final static String DIAGNOSE_SLOW			=	"疑似心动过缓";
	public final static String DIAGNOSE_VPB				=	"疑似室性早搏";
	public final static String DIAGNOSE_MVPB			=	"疑似频发室性早搏";
	public final static String DIAGNOSE_VFAST			=	"疑似连发室性早搏";
	public final static String DIAGNOSE_VTGY			=	"疑似三联律";
	public final static String DIAGNOSE_VBGY			=	"疑似二联律";
	public final static String DIAGNOSE_IVPB			=	"疑似插入性室性早搏";
	public final static String DIAGNOSE_PVPB			=	"疑似成对室性早搏";
	
	/**
	 * This is the Chinese enumeration comma, not an ASCII comma.
	 */
	public final static String SEPERATOR				= "、";
}
