package com.solmeza.ecg.core;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.healthe100.BaseActivity;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener
{

    private ComEcgClass mComEcgClass;
    private EcgDataProFactory mEcgDataPro;
    
    private short[] inputS16DataBuf;
    private int[] inputS32DataBuf;
    private byte[] buffer;
    private int[] lpslDataBuf;
    private boolean mbEnableDisplayTime;
    private int lslDataLen;


	private void GetLeadNameStr()
	{
		int i;
		int slNum;

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) 
		{
			slNum = mComEcgClass.mLeadIndexBuf[i];
			// Stores the display order before naming, so position i on screen shows lead slNum.
			// The name is indexed by lead number, not by position. A number above 18 gets an order
			// slot but no new name.
			mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i] = slNum;

			switch (mComEcgClass.mLeadIndexBuf[i]) 
			{
			case 0:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "  I";
				break;
			case 1:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " II";
				break;
			case 2:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "III";
				break;
			case 3:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVR";
				break;
			case 4:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVL";
				break;
			case 5:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVF";
				break;
			case 6:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V1";
				break;
			case 7:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V2";
				break;
			case 8:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V3";
				break;
			case 9:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V4";
				break;
			case 10:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V5";
				break;
			case 11:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V6";
				break;
			case 12:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V7";
				break;
			case 13:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V8";
				break;
			case 14:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V9";
				break;
			case 15:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V10";
				break;
			case 16:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V11";
				break;
			case 17:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V12";
				break;
			case 18:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "  P";
				break;
			}
		}
	}

	private void GetEcgDisplayDataFromBuf(byte saveDataOrder[],int srcBufLen)
	{
		int slTotalLen;
		slTotalLen = srcBufLen;

		// The sample width in bytes chooses the source array. Any width other than 2 or 4 falls
		// back to the byte buffer.
		switch (mEcgDataPro.getDataBytes()) 
		{
		case 2:
			GetEcgDisplayDataFromS16Buf(saveDataOrder, slTotalLen);
			break;

		case 4:
			GetEcgDisplayDataFromS32Buf(saveDataOrder, slTotalLen);
			break;

		case 1:
		default:
			GetEcgDisplayDataFromS8Buf(saveDataOrder, slTotalLen);
			break;
		}

	}
	
	private void GetEcgDisplayDataFromS16Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		// When the two order bytes are equal, the input is read as blocks of one piece per lead,
		// with sample l of lead k at i + l + k * pieceLen. Otherwise the samples of all leads are
		// interleaved per time step at i + k.
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						// The source column is picked by lead number mLeadIndexBuf[m], not by m.
						// This assumes each listed lead number is below mRecordEcgLeadNum so the
						// index stays inside the block.
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS16DataBuf[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					// mslEcgDataLen is never reset in these readers, so it keeps counting across
					// calls. mOneLeadDisplayDataLen is reset on every call.
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				// Skips whole blocks of leadNum * pieceLen * mSampleFreqRecord2Display samples, so
				// only every mSampleFreqRecord2Display-th block is shown. For example, 2 leads,
				// piece 10 and step 2 advance i by 40.
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					// Only this 16-bit interleaved path also appends to the flat aslEcgDataBuf, at
					// offset mslEcgDataLen plus the lead number.
					mComEcgClass.mDrawEcgGraph.aslEcgDataBuf[mComEcgClass.mDrawEcgGraph.mslEcgDataLen + mComEcgClass.mLeadIndexBuf[m]] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				// Takes one interleaved frame of leadNum samples and then skips
				// mSampleFreqRecord2Display - 1 frames. For example, 3 leads with step 4 advance i
				// by 12.
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
				mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}

		}

	}

	private void GetEcgDisplayDataFromS32Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS32DataBuf[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS32DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

				mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}
		}

	}
	private void GetEcgDisplayDataFromS8Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(buffer[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(buffer[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

				mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}

		}
	}

	/*获得一段记录的信息*/
	public void GetEcgPieceInfo(byte[] inbuf,int offset)
	{
		try{
	        int i;
	
	        // Copies ECG_PIECE_HEAD_TIME_LENG bytes as unsigned values. Any exception, such as too
	        // short an input, is swallowed and leaves the rest of the head unchanged.
	        for (i = 0; i < mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG; i++) 
	        {
	            mComEcgClass.mEcgPieceHead.aucDateTime[i] = slChangeToPositive(inbuf[offset+i]);
	        }
		}
		catch(Exception e){
		}
	}  
	
	private String pad(int c) 
	{
		// Left-pads values 0..9 to two digits. Negative values would also get a leading "0".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}    
   
	/*
	 * 保存待绘制的数据
	 */
	public int slDrawGraph(int slLeadNum, int slEcgHead, int slSampleReq,
			int[] pslDataBuf, int slDataLen) {
		// Rejects an empty or missing input with -1. Otherwise copies the first slDataLen values,
		// so pslDataBuf must hold at least that many.
		if (slLeadNum == 0 || slDataLen == 0 || pslDataBuf == null) {
			return -1;
		}

		lslDataLen = slDataLen;
		lpslDataBuf = null;
		lpslDataBuf = new int[lslDataLen];

		for (int i = 0; i < lslDataLen; i++) {
			lpslDataBuf[i] = pslDataBuf[i];
		}
		return 0;
	}    
  
    private Rect GetStringDisplayRect(String str)
    {
    	Paint mPaint;
    	// A new default Paint is used, so the bounds reflect its default text size and not any
    	// paint used for drawing.
    	mPaint = new Paint();

		Rect bounds = new Rect();  
		mPaint.getTextBounds(str, 0, str.length(), bounds);  
        return bounds;
    }
    
	private int  slChangeToPositive(byte data) {
		int slReturnData;
		// Reads the byte as unsigned 0..255, e.g. -1 -> 255 and -128 -> 128.
		slReturnData = data >= 0?data:data+256;
		return slReturnData;
	}
	
	private int slChangeToPositive(short data) 
	{
		int slReturnData;
		// Shifts a signed 16-bit sample into 0..65535 so every value is non-negative, e.g. -32768
		// -> 0, 0 -> 32768, 32767 -> 65535.
		slReturnData = data + 32768;	
		return slReturnData;
	}	
	
	private int slChangeToPositive(int data) 
	{
		int slReturnData;
		// Adding 1 << 31 (Integer.MIN_VALUE) wraps in int arithmetic, so this flips the sign bit:
		// 0 -> Integer.MIN_VALUE and -1 -> Integer.MAX_VALUE. The result is still a signed int and
		// is not made non-negative.
		slReturnData = data + (1 << 31);	
		return slReturnData;
	}
	
	//BCD码转十进制
	private short ssDec2BCD(byte data) 
	{
		short ssReturnData;

		// The unsigned value is split into nibbles: high nibble gives tens and low nibble gives
		// units, so 0x59 -> 5*10 + 9 = 59. A nibble above 9 is not rejected, so 0x1A -> 20.
		ssReturnData = (short)(slChangeToPositive(data) >> 4);
		ssReturnData *= 10;
		ssReturnData += (short) (slChangeToPositive(data) % 16);
		return ssReturnData;

	}	
	
	private String GetEcgTimeString(int[] inBuff,int offset)
	{
		String str;
		byte[] DateTime = new byte[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG];
    	for(int i=0;i<mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG;i++)
    	{
    		// Each int is narrowed to its low byte so the BCD fields can be decoded as bytes.
    		DateTime[i] = (byte)inBuff[offset+i];
    	}
		
    	GetEcgPieceInfo(DateTime,0);
        // The year holds only two BCD digits, so "20" is prefixed. Every field is zero-padded to
        // two digits, e.g. 2024/03/07  09:05:00.
        str = "20"+pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_YEAR]))+"/"+
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_MONTH]))+"/" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_DAY]))+"  " +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_HOUR]))+":" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_MINUTE]))+":" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_SECOND])) ;
    	
    	mbEnableDisplayTime = true;
    	return str;
	}    
	
	
  
}
