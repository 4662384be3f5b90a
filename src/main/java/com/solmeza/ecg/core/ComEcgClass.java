/*
 * Constants and plain data holders for ECG acquisition and drawing: lead indices, the byte layout
 * of a 43-byte data-protocol header, gain and sampling values for two device types, display scale
 * indices, and field containers for grid sizes, coordinates and waveform buffers. The header
 * offsets are chained so that most items start where the previous one ends, which puts every item
 * at a fixed position counted from byte 0. Every nested class is a non-static inner class, so an
 * instance can only be made from an enclosing ComEcgClass object, as in outer.new ECG_GRID_PIX().
 * The fields that hold these instances have no initializer and stay null until assigned. The class
 * defines no methods.
 */
package com.solmeza.ecg.core;

public class ComEcgClass {
	public final int MAX_LEAD_NUM = 18;
	//导联偏移地址
	public static final byte LEAD_INDEX_I = 0;
	public static final byte LEAD_INDEX_II = LEAD_INDEX_I + 1;
	public static final byte LEAD_INDEX_III = LEAD_INDEX_II + 1;
	public static final byte LEAD_INDEX_aVR = LEAD_INDEX_III + 1;
	public static final byte LEAD_INDEX_aVL = LEAD_INDEX_aVR + 1;
	public static final byte LEAD_INDEX_aVF = LEAD_INDEX_aVL + 1;
	public static final byte LEAD_INDEX_V1 = LEAD_INDEX_aVF + 1;
	public static final byte LEAD_INDEX_V2 = LEAD_INDEX_V1 + 1;
	public static final byte LEAD_INDEX_V3 = LEAD_INDEX_V2 + 1;
	public static final byte LEAD_INDEX_V4 = LEAD_INDEX_V3 + 1;
	public static final byte LEAD_INDEX_V5 = LEAD_INDEX_V4 + 1;
	public static final byte LEAD_INDEX_V6 = LEAD_INDEX_V5 + 1;
	public static final byte LEAD_INDEX_V7 = LEAD_INDEX_V6 + 1;
	public static final byte LEAD_INDEX_V8 = LEAD_INDEX_V7 + 1;
	public static final byte LEAD_INDEX_V9 = LEAD_INDEX_V8 + 1;
	public static final byte LEAD_INDEX_V10 = LEAD_INDEX_V9 + 1;
	public static final byte LEAD_INDEX_V11 = LEAD_INDEX_V10 + 1;
	public static final byte LEAD_INDEX_V12 = LEAD_INDEX_V11 + 1;
	
	/**
	 * Pacer takes index 18, after the 18 electrode leads.
	 */
	public static final byte LEAD_INDEX_Pacer = LEAD_INDEX_V12 + 1;
	/**
	 * 19 counts the electrode leads plus Pacer. It sets the length of the lead dictionary, so
	 * every header offset derived after the dictionary moves if this changes.
	 */
	public static final byte MAX_LEAD_INDEX = LEAD_INDEX_Pacer + 1;
	
	//导联顺序
	public static final byte LEAD_ORDER_A = 0x41;
	public static final byte LEAD_ORDER_B = 0x42;
	//显示设备类型
	public static final int DISPLAY_DEVICE_TYPE_OEM_FENGTUO_E100 = 0;
	/**
	 * Device types are numbered 0 and 1, and the parameter classes below keep one set of values
	 * under each matching prefix.
	 */
	public static final int DISPLAY_DEVICE_TYPE_B100 = DISPLAY_DEVICE_TYPE_OEM_FENGTUO_E100 + 1;
	
	/**
	 * Possible values of the one-byte endian item in the header.
	 */
	public static final byte ECG_DATA_SMALL_ENDIAN = 0; //小端
	public static final byte ECG_DATA_BIG_ENDIAN = 1; //大端
	
	/**
	 * Possible values of the one-byte polarity item in the header.
	 */
	public static final byte ECG_DATA_POLARITY_UNSIGNED = 0; //无符号数字
	public static final byte ECG_DATA_POLARITY_SIGNED = 1; //带符号数字
	
	//蓝牙数据协议
	//数据项	字节长度
	//采样率/Hz	2
	//数据字节数	1
	//导联计数	1
	//导联顺序标识	19
	//保存数据顺序	4
	//采样间隔/uS	4
	//最大值	4
	//额定基准电压	2
	//硬件增益	2
	//软件增益	2
	//数据极性	1
	//数据存储的高、低字节排序	1
	
	//查找偏移地址
	public static final int ITEM_OFFSET_ECG_DATA_PRO_SAMPLE_RATE = 0;
	/**
	 * Offsets are byte positions from the start of the header. The resulting layout is sample rate
	 * 0–1, data bytes 2, lead count 3, lead dictionary 4–22, save order 23–26, interval 27–30, max
	 * value 31–34, reference voltage 35–36, hardware gain 37–38, software gain 39–40, polarity 41
	 * and endian 42. The constants below are declared out of that order.
	 */
	public static final int ITEM_LENGTH_ECG_DATA_PRO_SAMPLE_RATE = 2;
	
	/**
	 * Written as the literal 27 rather than derived; it equals the save-data-order offset 23 plus
	 * its length 4. It must be kept equal to that by hand if MAX_LEAD_INDEX or any earlier length
	 * changes, because max value, reference voltage, the gains, polarity and endian are all
	 * chained from it.
	 */
	public static final int ITEM_OFFSET_ECG_DATA_PRO_INTERVAL = 27;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_INTERVAL = 4;
	
	/**
	 * Lead count sits at 3 because sample rate (bytes 0–1) and data bytes (byte 2) come first.
	 */
	public static final int ITEM_OFFSET_ECG_DATA_PRO_LEAD_COUNT = 3;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_LEAD_COUNT = 1;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_LEAD_DICTIONARY = ITEM_OFFSET_ECG_DATA_PRO_LEAD_COUNT + ITEM_LENGTH_ECG_DATA_PRO_LEAD_COUNT;
	/**
	 * One byte per lead index including Pacer, 19 bytes, which starts the dictionary at 3 + 1 = 4
	 * and the save order at 4 + 19 = 23.
	 */
	public static final int ITEM_LENGTH_ECG_DATA_PRO_LEAD_DICTIONARY = MAX_LEAD_INDEX; 
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_SAVE_DATA_ORDER = ITEM_OFFSET_ECG_DATA_PRO_LEAD_DICTIONARY + ITEM_LENGTH_ECG_DATA_PRO_LEAD_DICTIONARY;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_SAVE_DATA_ORDER = 4;
	
	/**
	 * Max value follows the interval item: 27 + 4 = 31.
	 */
	public static final int ITEM_OFFSET_ECG_DATA_PRO_MAX_VALUE = ITEM_OFFSET_ECG_DATA_PRO_INTERVAL + ITEM_LENGTH_ECG_DATA_PRO_INTERVAL;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_MAX_VALUE = 4;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_REF_VOLTAGE = ITEM_OFFSET_ECG_DATA_PRO_MAX_VALUE + ITEM_LENGTH_ECG_DATA_PRO_MAX_VALUE;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_REF_VOLTAGE = 2;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_HARDWARE_GAIN = ITEM_OFFSET_ECG_DATA_PRO_REF_VOLTAGE + ITEM_LENGTH_ECG_DATA_PRO_REF_VOLTAGE;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_HARDWARE_GAIN = 2;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_SOFTWARE_GAIN = ITEM_OFFSET_ECG_DATA_PRO_HARDWARE_GAIN + ITEM_LENGTH_ECG_DATA_PRO_HARDWARE_GAIN;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_SOFTWARE_GAIN = 2;
	
	/**
	 * Data bytes follows sample rate: 0 + 2 = 2, which places it just before the lead count at 3.
	 */
	public static final int ITEM_OFFSET_ECG_DATA_PRO_DATA_BYTES = ITEM_OFFSET_ECG_DATA_PRO_SAMPLE_RATE + ITEM_LENGTH_ECG_DATA_PRO_SAMPLE_RATE;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_DATA_BYTES = 1;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_DATA_POLARITY = ITEM_OFFSET_ECG_DATA_PRO_SOFTWARE_GAIN + ITEM_LENGTH_ECG_DATA_PRO_SOFTWARE_GAIN;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_DATA_POLARITY = 1;
	
	public static final int ITEM_OFFSET_ECG_DATA_PRO_ENDIAN = ITEM_OFFSET_ECG_DATA_PRO_DATA_POLARITY + ITEM_LENGTH_ECG_DATA_PRO_DATA_POLARITY;
	public static final int ITEM_LENGTH_ECG_DATA_PRO_ENDIAN = 1;
	//数据协议长度
	public static final int ECG_DATA_PRO_LENGTH = ITEM_OFFSET_ECG_DATA_PRO_ENDIAN + ITEM_LENGTH_ECG_DATA_PRO_ENDIAN;
	
	//硬件和软件增益的相关定义
	public class ECG_SOFT_WARE_PARA{
		/**
		 * ADC max equals 2 to the power of 8 times the data length: one byte gives 256 for
		 * OEM_FENGTUO and two bytes give 65536 for B100. These are instance finals of an inner
		 * class, so reading them needs an ECG_SOFT_WARE_PARA object.
		 */
		public final int OEM_FENGTUO_SW_GAIN = 128;
		public final byte OEM_FENGTUO_ECG_DATA_LENGTH = 1;
		public final int OEM_FENGTUO_ADC_SAMPLE_MAX_VALUE = 256;
		public final int OEM_FENGTUO_SAMPLE_INTERVAL = 25;
		public final int OEM_FENGTUO_RECORD_SAMPLE_FREQUENCY = 100;
		public final int OEM_FENGTUO_Display_SAMPLE_FREQUENCY = 100;
		
		public final int B100_SW_GAIN = 1;
		public final byte B100_ECG_DATA_LENGTH = 2;
		public final int B100_ADC_SAMPLE_MAX_VALUE = 65536;
		public final int B100_SAMPLE_INTERVAL = 30;
		public final int B100_RECORD_SAMPLE_FREQUENCY = 250;
		public final int B100_Display_SAMPLE_FREQUENCY = 250;
		/**
		 * These three aliases copy the B100 values 250, 2 and 30, so editing those B100 constants
		 * changes them too.
		 */
		public final int SAMPLE_RATE_250 = B100_RECORD_SAMPLE_FREQUENCY;
		public final byte DATA_TWO_BYTE = B100_ECG_DATA_LENGTH;
		public final int ONE_SCREEN_PAINT_COUNT_30 = B100_SAMPLE_INTERVAL;
		
	}

	/**
	 * Null until assigned; it must be built through an enclosing object, as in outer.new
	 * ECG_SOFT_WARE_PARA().
	 */
	public ECG_SOFT_WARE_PARA mEcgSoftWaraPara;
	
	public class ECG_HARD_WARE_PARA{
		/**
		 * Both device types use the same gain of 6 and reference value of 2420 here.
		 */
		public final int OEM_FENGTUO_HW_GAIN = 6;
		public final int OEM_FENGTUO_ADC_REF_VOLTAGE = 2420;
		
		public final int B100_HW_GAIN = 6;
		public final int B100_ADC_REF_VOLTAGE = 2420;
		
	}
	public ECG_HARD_WARE_PARA mEcgHardwarePara;
	/**
	 * Speed indices are 0, 1 and 2 for 12.5, 25 and 50 mm/s, and MAX_TIME_SPEED_TYPE is 3, the
	 * number of speeds. The lowercase and values* names are aliases of the same indices, so either
	 * spelling compares equal.
	 */
	public class ECG_TIME_SPEED{
		public final int TIME_SPEED_12_5MM_S = 0;
		public final int TIME_SPEED_25MM_S = TIME_SPEED_12_5MM_S + 1;
		public final int TIME_SPEED_50MM_S = TIME_SPEED_25MM_S + 1;
		public final byte MAX_TIME_SPEED_TYPE = TIME_SPEED_50MM_S + 1;
		public final int TIME_SPEED_12_5mm = TIME_SPEED_12_5MM_S, values125 = TIME_SPEED_12_5MM_S;
		public final int TIME_SPEED_25mm = TIME_SPEED_25MM_S, values25 = TIME_SPEED_25MM_S;
		public final int TIME_SPEED_50mm = TIME_SPEED_50MM_S, values50 = TIME_SPEED_50MM_S;
		
	}
	public ECG_TIME_SPEED mEcgTimeSpeed;
	/**
	 * The LEAD_ORDER_A and LEAD_ORDER_B byte constants widen to int when stored here.
	 */
	public int mCurrentSelectLeadOrder;
	
	/**
	 * Array fields start null, and the int counters start at 0, until set.
	 */
	public class DISPLAY_ECG_DATA{
		public ECG_DISPLAY_COORDINATE[][] aastrDisplayData;
		public ECG_DISPLAY_COORDINATE[] aWaveDisplayCoordinates;
	    public ECG_DISPLAY_COORDINATE  mDisplayInfoCoordinate;
	    public ECG_DISPLAY_COORDINATE aCurrCoordinates[];
		public int mGetDisplayData;
		public int mOneLeadDisplayDataLen;

	}
	public DISPLAY_ECG_DATA mDisplayEcgData;
	
	/**
	 * All pixel counts start at 0 and both rates at 0.0 until set.
	 */
	public class ECG_GRID_PIX{
	    public int us1mVPixNum; 				//每小格电压像素个数
	    public int us5mmPixNum;    			//每大格电压像素像素，=5mm
	    public int us10mmPixNum;       		//每大格电压像素像素，=10mm
	    public int us20mmPixNum;       		//每大格电压像素像素，=20mm
	    public int us1mmPixNum;   				//每小格时间像素个数
	    public int us200mSPixNum;    			//每大格时间像素像素，=200mS
	    public int us40mSPixNum;         		//每大格时间像素像素，=40mS
	    public int us1SPixNum;        			//每大格时间像素像素，=1S
	    public int us1mmLineWeidthPixNum;		//1mm线宽象素个数
	    public int us1mmSpacePixNum;            //1mm间隔象素个数
		public float foVoltageRate;			//电压校准系数
		public float foSpeedRate;				//扫描速度校准系数
	}
	public ECG_GRID_PIX mEcgGridPix;

	/**
	 * Zoom indices run from 0 to 8, and MAX_VOLTAGE_PP_ZOOM is 9, the number of zoom steps.
	 * values355 is an alias of VOLTAGE_PP_ZOOM_300, index 8.
	 */
	public class VOLTAGE_PP_ZOOM{
		public final int VOLTAGE_PP_ZOOM_30 = 0;
		public final int VOLTAGE_PP_ZOOM_50 = VOLTAGE_PP_ZOOM_30 + 1;
		public final int VOLTAGE_PP_ZOOM_75 = VOLTAGE_PP_ZOOM_50 + 1;
		public final int VOLTAGE_PP_ZOOM_100 = VOLTAGE_PP_ZOOM_75 + 1;
		public final int VOLTAGE_PP_ZOOM_125 = VOLTAGE_PP_ZOOM_100 + 1;
		public final int VOLTAGE_PP_ZOOM_150 = VOLTAGE_PP_ZOOM_125 + 1;
		public final int VOLTAGE_PP_ZOOM_200 = VOLTAGE_PP_ZOOM_150 + 1;
		public final int VOLTAGE_PP_ZOOM_250 = VOLTAGE_PP_ZOOM_200 + 1;
		public final int VOLTAGE_PP_ZOOM_300 = VOLTAGE_PP_ZOOM_250 + 1;
		public final int MAX_VOLTAGE_PP_ZOOM = VOLTAGE_PP_ZOOM_300 + 1;
		public final int values30 = VOLTAGE_PP_ZOOM_30, values50 = VOLTAGE_PP_ZOOM_50, values75 = VOLTAGE_PP_ZOOM_75;
		public final int values100 = VOLTAGE_PP_ZOOM_100, values125 = VOLTAGE_PP_ZOOM_125, values150 = VOLTAGE_PP_ZOOM_150;
		public final int values200 = VOLTAGE_PP_ZOOM_200, values250 = VOLTAGE_PP_ZOOM_250, values355 = VOLTAGE_PP_ZOOM_300;
		
	}
	public VOLTAGE_PP_ZOOM mEcgVolPPZoom;
	
	/**
	 * Indices 0, 1 and 2 stand for 5, 10 and 20 mm/mV, and MAX_VOLTAGE_VALUE_TYPE is 3. The
	 * VOLTAGE_GAIN_* and values* names alias the same numbers.
	 */
	public class ECG_VOLTAGE_VALUE{
		public final int VOLTAGE_VALUE_5MM_MV = 0;
		public final int VOLTAGE_VALUE_10MM_MV = VOLTAGE_VALUE_5MM_MV + 1;
		public final int VOLTAGE_VALUE_20MM_MV = VOLTAGE_VALUE_10MM_MV + 1;
		public final int MAX_VOLTAGE_VALUE_TYPE = VOLTAGE_VALUE_20MM_MV + 1;
		public final int VOLTAGE_GAIN_5mm = VOLTAGE_VALUE_5MM_MV, values05 = VOLTAGE_VALUE_5MM_MV;
		public final int VOLTAGE_GAIN_10mm = VOLTAGE_VALUE_10MM_MV, values10 = VOLTAGE_VALUE_10MM_MV;
		public final int VOLTAGE_GAIN_20mm = VOLTAGE_VALUE_20MM_MV, values20 = VOLTAGE_VALUE_20MM_MV;
	}
	public ECG_VOLTAGE_VALUE mEcgVoltageValue;
	
	public class DRAW_ECG_GRAPH_PARA{
		//成员属性
		public int mTimeSpeed; 			//走纸速度
		public int mVoltageVal; 			//电压值
		public int mVoltageZoom;      	//电压增益
		public float foTimeOneSampleValuePrintPixNum;//每个采样数值时间打印像素个数
		public float foVoltageOneSampleValuePrintPixNum;		//每个采样数值电压打印像素个数
		public int mDisplayLeadOrder;  	//导联显示顺序类型
		public int mScroolRemainDataNum;//屏幕滚动时剩余数据采样个数数值
		public float foVolZoomVal;
	}
	public DRAW_ECG_GRAPH_PARA mDrawEcgPara;

	/**
	 * Positions are floats, so fractional X and Y steps are kept between samples.
	 */
	public class ECG_DISPLAY_COORDINATE{
		public float PosX;       //显示X坐标
		public float PosY;       //显示Y坐标
	}
	
	
	public class ECG_PIECE_HEAD_TIME{
		//Y:年; M月; D:日; H:时; N:分; S:秒
		public static final byte mYearIndex = 0;
		public static final byte mMonthIndex = mYearIndex + 1;
		public static final byte mDateIndex = mMonthIndex + 1;
		public static final byte mHourIndex = mDateIndex + 1;
		public static final byte mMinuteIndex = mHourIndex + 1;
		public static final byte mSecondIndex = mMinuteIndex + 1;
		public static final byte MAX_TIME_LENGTH = mSecondIndex + 1;//YYMMDDHHNNSS
		public static final byte ECG_PIECE_HEAD_TIME_YEAR = mYearIndex, ECG_PIECE_HEAD_TIME_MONTH = mMonthIndex, ECG_PIECE_HEAD_TIME_DAY = mDateIndex;
		public static final byte ECG_PIECE_HEAD_TIME_HOUR = mHourIndex, ECG_PIECE_HEAD_TIME_MINUTE = mMinuteIndex, ECG_PIECE_HEAD_TIME_SECOND = mSecondIndex;
		public static final byte ECG_PIECE_HEAD_TIME_LENG = MAX_TIME_LENGTH;
	}
	public ECG_PIECE_HEAD_TIME mEcgTimeIndex;
	public class ECG_PIECE_HEAD{
		/**
		 * The date-time array starts null.
		 */
		public int[] aucDateTime;
	}
	public ECG_PIECE_HEAD mEcgPieceHead;
	
	
	public class ECG_DISPLAY_INFO{
		public ECG_DISPLAY_COORDINATE mDisplayCoordinate;
		public String mstrCurrDisplayInfo;
		public String mstrRemainInfo;
	}
	
	/**
	 * Its fields carry the header items of the table above. leadsCount and dataBytes are char, an
	 * unsigned 16-bit type, so a header byte stored after masking keeps its 0 to 255 range without
	 * turning negative.
	 */
	public class DRAW_ECG_DATA_PRO{
		public int usSampleRate;             //采样率
		public int interval;				//采样间隔
		public char leadsCount;              //导联数目
		public byte[] leadDictionary;        //导联顺序标识
		public byte[] saveDataOrder;         //数据字典顺序
		public int ulADCMaxSampleVal;       //模数转换时基波形采样数值
		public float foInputMaxVolVal;      //信号峰-峰值
		public float foADCRefVolVal;   		//模数转换额定基准电压
		public int usHWGain; 				//硬件放大倍数
		public int usSWGain;				//软件放大倍数
		public char dataBytes;				//数据字节数
		public byte dataPolarity;			//数据极性
		public byte endian; 			//数据存储的高、低字节排序
	}
	
	
	/**
	 * Every array and object field starts null, and every number starts at 0, until assigned.
	 */
	public class DRAW_ECG_GRAPH{
		//成员属性
		public String astrLeadName[];		//导联名称
		public int aslEcgDataBuf[];			//数值
		public int aaslSrcRecordEcgDataBuf[][]; //第一样本
		public float aslGrapY[];       		//Y坐标，float而非integer 
		public float aslOldGrapY[];   			//Y坐标，float而非integer 
		public int aslNextSampleValue[];	//下一样本
		public int aslMaxSampleValue[];	//最大值
		public int aslMinSampleValue[];	//最小值
		public int aslMaxSampleValueTmp[];	//临时最大值
		public int aslMinSampleValueTmp[];	//临时最小值
		public int mEraseWidth; 				//波形清除宽度
		public int mPaintWidth; 				//心电数据曲线Paint宽度
		public int mLcdWidth;      			//显示宽
		public int mLcdHeight;   				//显示高
		public int mHalfLcdHeigth;   			//显示屏一半高
		public int mSampleIntervalSeconds; //相邻两个数值间隔时间（描述采样间隔）
		public float mslOldXPos;        		//X坐标 
		public float mslCurrXPos;       		//X坐标
		public int mEcgHeadLen;    			    //包头长度
		public int mslEcgDataLen;        		//一屏幕数据量
		public int mslLeadNameStartXPos; 		//导联名称开始显示位置X
		public int mDisplayEcgLeadNum;    		//显示波形通道数
		public int mDisplaySampleFreq; 		//显示屏波形数据采样频率
		public int mOneScreenDisplayDataNum;  //显示屏一屏显示数据采样个数数值
		public int mPieceNum;              	//数据包个数
		public int mDisplayOneEcgPieceLen; 	//显示屏一包数据包长度
		public int mDisplayOneEcgPieceDataLen; //显示屏一包数据数据部分数据长度
		public int mDisplayOneLeadOneEcgPieceDataLen; //显示屏一包其中一路导联数据数据部分数据长度
		public float mDisplayGain;    			//显示屏心电数据增益
		public int mDisplayDiff;            //偏差计数显示
		public int mDisplayBufIndex;        //打印索引序号
		public int mslCurrDrawEndIndex;      	//当前数据横坐标绘制结束点坐标
		public int mslCurrDrawIndex;       	//当前数据横坐标绘制点坐标 
		public int mslCurrDisplayDataRecordIndex;        //当前数据横坐标绘制点坐标对应本地数据记录缓冲区索引
	    public int mFirstDisplayBufIndex;    		//第一显示缓冲区索引
		public int mSecondDisplayBufIndex; 	//第二显示缓冲区索引
		public int mslCurrScreenDrawDataNum;   //当前屏幕从左到右绘制数据个数
	    public int mEcgGraphHeith;      		//心电图高度
	    public int mRecordEcgLeadNum;  		//回看波形通道数
	    public int mRecordSampleFreq;      	//回看波形数据采样频率
	    public int mSampleFreqRecord2Display;	//回看比显示屏波形数据采样频率
	    public int mRecordOneEcgPieceLen; 		//回看一包数据包长度
	    public int mRecordOneEcgPieceDataLen;	//回看一包数据数据部分数据长度，
	    public int mRecordOneLeadOneEcgPieceDataLen;	//回看一包其中一路导联数据数据部分数据长度，
	    public int mRecordOneLeadEcgPieceDataTotalLen;	//回看一包其中一路导联数据数据部分总数据长度，
	    public int mDisplayOneLeadEcgPieceDataTotalLen; //显示屏一包其中一路导联数据数据部分总数据长度
	    public int mOneScreenStopDisplayDataNum; //显示屏一屏停止显示数据采样个数数值
	    public int mMaxSampleValue;   //最大采样值
	    public int mslMaxLeadNameLen; //导联数据列表名称最大导联名称长度
	    public int aslDisplayEcgPosition[];     	//实时心电波形的Y位置
	    /**
	     * Each of the two display buffers has its own validity flag, so each one can be marked
	     * ready or not separately.
	     */
	    public boolean mbFirstDisplayBufValid;          //第一显示缓冲区是否有效
	    public boolean mbSecondDisplayBufValid;        //第二显示缓冲区是否有效 
	    public int aslDisplayLeadOrder[];      //导联显示顺序

		public int aslBaseLine[];      			//基线

	    public short mssEcgPieceTimeDisplayHeight;  							//数据包时间显示高度
		public int mslDisplayEcgPieceTimeCnt;								//数据包时间显示个数
		public int [][]aaslSrcDisplayEcgDataBuf ;                   
		public int [][]aaslSecondSrcDisplayEcgDataBuf ;                   
		public int [][]aaslFirstDisplayEcgDataBuf ; 
		public int [][]aaslEcgPieceHead ;    //ECG数据协议每包数据头
		public int[] aslPrintLeadNameYPos;  //打印导联名称Y坐标位置
		public ECG_DISPLAY_INFO[] aEcgPieceTimeDisplay;//当前数据安排到各个横坐标
	}

	public class DRAW_ECG_GAIN_TYPE{
		/**
		 * These are not final, so each instance can change them. They use the same 0, 1 and 2
		 * numbering as ECG_VOLTAGE_VALUE for 5, 10 and 20 mm/mV.
		 */
		public byte ECG_GAIN_TYPE_5MM_1MV = 0;              	//5mm/1mv
		public byte ECG_GAIN_TYPE_10MM_1MV = 1;              	//10mm/1mv
		public byte ECG_GAIN_TYPE_20MM_1MV = 2;              	//20mm/1mv

	}
	public DRAW_ECG_GRAPH mDrawEcgGraph;
	public DRAW_ECG_DATA_PRO mEcgDataPro;
	
    public class OEM_FENGTUO_LEAD{
        /**
         * A field may share its class's name in Java, so it is read as
         * mOemFengtuoLead.OEM_FENGTUO_LEAD. MAX_OEM_FENGTUO_LEAD is 1, a single entry.
         */
        public final byte OEM_FENGTUO_LEAD = 0;
        public final byte MAX_OEM_FENGTUO_LEAD= OEM_FENGTUO_LEAD + 1;
    }
    public OEM_FENGTUO_LEAD mOemFengtuoLead;
    
    public class B100_LEAD{
        /**
         * MAX_B100_LEAD is 1, a single entry, and no field in the outer class holds a B100_LEAD
         * instance.
         */
        public final byte B100_LEAD = 0;
        public final byte MAX_B100_LEAD= B100_LEAD + 1;
    }
    
    public class OEM_FENGTUO_DISPLAY_ORDER{
        /**
         * A single display order is defined, and MAX_OEM_FENGTUO_DISPLAY_ORDER is 1.
         */
        public final int OEM_FENGTUO_DISPLAY_ORDER = 0;
        public final int MAX_OEM_FENGTUO_DISPLAY_ORDER= OEM_FENGTUO_DISPLAY_ORDER + 1;
    }
    public OEM_FENGTUO_DISPLAY_ORDER mOemFengtuoDisplayOrder;
    
    public class B100_DISPLAY_ORDER{
        public final int B100_DISPLAY_ORDER = 0;
        public final int MAX_B100_DISPLAY_ORDER= B100_DISPLAY_ORDER + 1;
    }

	//画笔颜色定义
	public final int ECG_GRID_PEN_COLOR = 0xffdac181;
	public final int ECG_GRID_BACKGROUND_COLOR = 0xffffffff;

	/**
	 * Null until allocated.
	 */
	public byte[] mLeadIndexBuf;
		
	/**
	 * Null until allocated; every element is false once it is created.
	 */
	public boolean[] mabEnableDisplayLead;
	
}
