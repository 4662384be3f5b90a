package com.solmeza.ecg.core;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener
{
	private SurfaceView sfv;
	private int LCD_WIDTH;
	private int LCD_HEIGHT;
	private ComEcgClass mComEcgClass;
	private SurfaceHolder sfh;
	
	private int lslDataLen;
	private int[] inputS32DataBuf;
	private short[] inputS16DataBuf;
	private byte[] buffer;
	
	private DisplayEcgThread mDisplayEcgThread;
	private ProgressDialog progressBar;
	private EcgDataProFactory mEcgDataPro;
	
	float [] mMultiLeadEcgPointBuf;
	
	int mDisplayEcgVoltageGain;
	int mDisplayEcgTimeSpeed;
	int mDisplayEcgVoltageZoom;
	int mDisplayEcgLeadOrder;
	
	private Rect mRect;
	
	private float mScreenDragOffset;
	private int m_EcgPlayerStep = 10;
	private int mslCurrDisplayEcgDataIndex;
	boolean mScreenChange;
	
    private void voDrawGraph() {
        try {
            if (buffer != null || inputS16DataBuf != null || inputS32DataBuf != null) {

                mComEcgClass = new ComEcgClass();
                mComEcgClass.mDrawEcgGraph = mComEcgClass.new DRAW_ECG_GRAPH(); 
                mComEcgClass.mDrawEcgPara = mComEcgClass.new DRAW_ECG_GRAPH_PARA();
                mComEcgClass.mEcgDataPro =  mComEcgClass.new DRAW_ECG_DATA_PRO();
                mComEcgClass.mEcgGridPix =  mComEcgClass.new ECG_GRID_PIX();
                mComEcgClass.mEcgHardwarePara =  mComEcgClass.new ECG_HARD_WARE_PARA();
                mComEcgClass.mEcgSoftWaraPara =  mComEcgClass.new ECG_SOFT_WARE_PARA();
                mComEcgClass.mEcgTimeSpeed =  mComEcgClass.new ECG_TIME_SPEED();
                mComEcgClass.mEcgVolPPZoom =  mComEcgClass.new VOLTAGE_PP_ZOOM();
                mComEcgClass.mEcgVoltageValue = mComEcgClass.new ECG_VOLTAGE_VALUE();
                
                mComEcgClass.mDisplayEcgData = mComEcgClass.new DISPLAY_ECG_DATA();
                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate = mComEcgClass.new ECG_DISPLAY_COORDINATE();
                mComEcgClass.mEcgTimeIndex = mComEcgClass.new ECG_PIECE_HEAD_TIME();
                
                mComEcgClass.mEcgPieceHead = mComEcgClass.new ECG_PIECE_HEAD();
                mComEcgClass.mEcgPieceHead.aucDateTime = new int[6];
                                
                mComEcgClass.mLeadIndexBuf = new byte[19];                
                System.arraycopy(mEcgDataPro.getLeadDictionary(), 0, mComEcgClass.mLeadIndexBuf, 0, mEcgDataPro.getLeadsCount());
                
                mComEcgClass.mDrawEcgGraph.mLcdHeight = mRect.bottom - mRect.top;
                mComEcgClass.mDrawEcgGraph.mLcdWidth = mRect.right - mRect.left;                    
                // The size taken from mRect is replaced here, so drawing uses LCD_WIDTH and
                // LCD_HEIGHT.
                mComEcgClass.mDrawEcgGraph.mLcdHeight = (int)(LCD_HEIGHT*1.0f);
                mComEcgClass.mDrawEcgGraph.mLcdWidth = LCD_WIDTH;                    
                
                mComEcgClass.mabEnableDisplayLead = new boolean[19];
                
                for (int i = 0; i < 19; i++) {
                    mComEcgClass.mabEnableDisplayLead[i] = false;
                }
                
                for (int i = 0; i < 19; i++) {
                    if (mEcgDataPro.getLeadsCount() > i) {
                        // Each entry of mLeadIndexBuf is used as an index into the 19-slot enable
                        // table, so every copied lead code must be below 19, and only the first
                        // getLeadsCount() entries count.
                        mComEcgClass.mabEnableDisplayLead[mComEcgClass.mLeadIndexBuf[i]] = true;                        
                    }
                    
                }
                
                mComEcgClass.mDrawEcgGraph.mRecordSampleFreq = mEcgDataPro.getSampleRate();
                mComEcgClass.mDrawEcgGraph.mEcgHeadLen = 0;
                mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum = mEcgDataPro.getLeadsCount();
                mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds = mEcgDataPro.getInterval();
                mComEcgClass.mDrawEcgGraph.mMaxSampleValue = mEcgDataPro.getAdcMaxSampleVal();
                
                mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq = mEcgDataPro.getSampleRate();
                mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen;
                // 将导联 3、4、6、7 设置为无效
                byte[] PhyDomainLeadIndex = mEcgDataPro.getLeadDictionary();
                // 19 is one past the last lead slot. UpdateDisplayLead keeps only codes below 19,
                // so leads 3, 4, 6 and 7 drop out of the display list it rebuilds. The earlier
                // copy into mLeadIndexBuf has already happened, so that copy still holds the
                // original codes until the rebuild.
                PhyDomainLeadIndex[3] = 19;
                PhyDomainLeadIndex[4] = 19;
                PhyDomainLeadIndex[6] = 19;
                PhyDomainLeadIndex[7] = 19;
                
                
                // 更新显示导联
                UpdateDisplayLead(mEcgDataPro.getLeadDictionary());
                
                mComEcgClass.mDrawEcgGraph.aslMaxSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMaxSampleValueTmp = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMinSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMinSampleValueTmp = new int[19];
                mComEcgClass.mDrawEcgGraph.aslNextSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslBaseLine = new int[19];
                mComEcgClass.mDrawEcgGraph.aslGrapY = new float[19];
                mComEcgClass.mDrawEcgGraph.aslOldGrapY = new float[19];
                mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder = new int[19];
                mComEcgClass.mDrawEcgGraph.astrLeadName = new String[19];
                mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos = new int[19];

                // record init
                mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display =  mComEcgClass.mDrawEcgGraph.mRecordSampleFreq / mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq;
                mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen;
                
                // 乘以4，表示X，Y的起始位置，结束位置的共四个点       
                mMultiLeadEcgPointBuf = new float[19 * 4]; 
                
                mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition = new int[19];
                
                mComEcgClass.mDisplayEcgData.aCurrCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
                
                // 初始化
                for (int i = 0; i < 19; i++) {
                    mComEcgClass.mDisplayEcgData.aCurrCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();

                }
                
                // 数据个数
                int dataLen;
                // The sample width picks the source: 2 bytes reads inputS16DataBuf, 4 bytes reads
                // inputS32DataBuf, and any other width reads the raw byte buffer. The chosen
                // buffer must be non-null even though the guard above only requires one of the
                // three.
                switch (mEcgDataPro.getDataBytes()) {
                case 2:
                    dataLen = inputS16DataBuf.length;
                    break;
                case 4:    
                    dataLen = inputS32DataBuf.length;
                    break;
                default:
                    dataLen = buffer.length;
                    break;
                }

                mComEcgClass.mDrawEcgGraph.mPieceNum = 1;
                // The per-lead length is recomputed from the samples actually loaded, replacing
                // the rate-times-interval value above. For example, 5000 samples over 10 leads
                // gives 500 per lead. getLeadsCount() must be nonzero here.
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = (dataLen / mEcgDataPro.getLeadsCount());
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = (dataLen / mEcgDataPro.getLeadsCount());
                mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum; // 多少块数据
                mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum;

                lslDataLen = dataLen;



                mComEcgClass.mDrawEcgGraph.aslEcgDataBuf = new int[dataLen];

                mComEcgClass.mDrawEcgGraph.mDisplayBufIndex = 0;
                mComEcgClass.mDrawEcgGraph.mFirstDisplayBufIndex = 0;
                mComEcgClass.mDrawEcgGraph.mSecondDisplayBufIndex = 0;
                
                
                
                
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf = new int[19][mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen];
                
                mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = false;
                mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = false;
                
                
                int i = 0;
                
                // 拷贝数据到源显示导联中
                GetEcgDisplayDataFromBuf(mEcgDataPro.getSaveDataOrder(), dataLen);
                
                // A screen change reapplies the gain, speed, zoom and lead order held in the
                // fields. Otherwise defaults are loaded and lead order 0 is used.
                if (mScreenChange) {
                    GetDrawEcgGraphPara(mDisplayEcgVoltageGain,  mDisplayEcgTimeSpeed, mDisplayEcgVoltageZoom);
                    mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = mDisplayEcgLeadOrder;                    
                } else {
                    // 初始化一些导联参数
                    GetDrawEcgGraphPara();
                    mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = 0;
                }
                
                GetLeadNameStr();
                
                float lfoTmp1;
                
                // 每个采样点的像素数
                lfoTmp1 = (float) (((float) mComEcgClass.mEcgGridPix.us1SPixNum * 0.5) / mComEcgClass.mEcgDataPro.usSampleRate);
                if (0 < lfoTmp1) {
                    // This is the number of samples that fit across the screen. For example, a
                    // 1000 px width at 0.25 px per sample gives 4000, plus 1 for the truncated
                    // remainder.
                    i = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / lfoTmp1); // 屏宽
                    i += 1; // 避免除法造成的余数丢失
                    mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen / i; // 以屏宽定时间片数
                    // At least one time slice is kept, so short records that are less than a
                    // screen wide still draw.
                    if (0 == mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt) {
                        mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = 1;
                    }
                    // One coordinate row per lead slot, each one screen-width of samples long. It
                    // is only allocated when the per-sample pixel size is positive.
                    mComEcgClass.mDisplayEcgData.aastrDisplayData = new ComEcgClass.ECG_DISPLAY_COORDINATE[19][i];
                    for (int ii = 0; ii < 19; ii++) {
                        for (int j = 0; j < i; j++) {
                            mComEcgClass.mDisplayEcgData.aastrDisplayData[ii][j] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
                        }
                    }
                }

                // 右上提示文字信息
                Paint tmpPaint = new Paint();
                String tmpStr = "ABC";
                Rect tmpRecg = new Rect();

                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosX = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;

                tmpPaint.getTextBounds(tmpStr, 0, 1, tmpRecg);
                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosY = 2;

                // The font size is derived from the screen size and doubles as the erase width.
                // The lead-name start X is set to half of it.
                mComEcgClass.mDrawEcgGraph.mEraseWidth = CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth, mComEcgClass.mDrawEcgGraph.mLcdHeight);
                mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos = mComEcgClass.mDrawEcgGraph.mEraseWidth / 2;                            
                tmpPaint.setTextSize(mComEcgClass.mDrawEcgGraph.mEraseWidth);
                tmpPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // The text width of lead name 0 is taken as the widest name, so GetLeadNameStr
                // must fill astrLeadName before this point.
                mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen = (int) tmpPaint.measureText(mComEcgClass.mDrawEcgGraph.astrLeadName[0]);

                mComEcgClass.mDrawEcgGraph.mPaintWidth = 2;
                
                // 计算基线
                GetEcgGraphBaseLine();
                // 计算Y坐标的位置
                GetEcgGraphPosition();
                
                // 当前的绘画
                if (mslCurrDisplayEcgDataIndex >= 0) {
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mslCurrDisplayEcgDataIndex;
                    // A non-negative saved index is used once to restore the draw position and is
                    // then reset to -1, so later redraws start from the current index.
                    mslCurrDisplayEcgDataIndex = -1;
                    
                    // The drag step is clamped so it never runs past the end of the lead data. For
                    // example, length 1000 at index 995 with step 10 gives an offset of 5.
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + this.m_EcgPlayerStep) {
                        mScreenDragOffset = this.m_EcgPlayerStep;
                    } else {
                        mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    }
                    // 更新显示数据
                    ConvertEcgData2DisplayData((byte)2, true, true);                    
                } else {
                                                            
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + this.m_EcgPlayerStep) {
                        mScreenDragOffset = this.m_EcgPlayerStep;
                    } else {
                        mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;                        
                    }                
                    
                    // 更新显示数据
                    ConvertEcgData2DisplayData((byte)1, true, true);
                }

                // 显示线程
                if (null == mDisplayEcgThread) {
                    // The display thread is created once and reused when the graph is rebuilt.
                    mDisplayEcgThread = new DisplayEcgThread();
                }
                Log.i("EcgDrawGraphActivity", " :: mDisplayEcgThread = " + mDisplayEcgThread);

                // 数据已经准备就绪，可以随时绘制
                sfh = sfv.getHolder();
                // The callback is registered only after all buffers and coordinates are ready,
                // because drawing can begin from the surface callbacks.
                sfh.addCallback(new MyCallBack());
                // The view sits on top with a transparent format, so only the traces cover the
                // activity content behind it.
                sfv.setZOrderOnTop(true);
                sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);

                if (null == sfv) {
                    Log.e("EcgDrawGraphActivity", " :: sfv = null");
                }

                if (null == sfh) {
                    Log.e("EcgDrawGraphActivity", " :: sfh = null");
                }
            } else {
                // When none of the three data buffers is present, a dialog is shown instead of
                // drawing.
                showBackDialog(getResources().getString(R.string.EcgNotFindQuestExit));
            }
        } catch (Exception e) {
            // Any failure during setup closes the progress dialog, so it does not stay on screen.
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }
    }
    
    /**
     * This counts the lead slots currently enabled for display, out of the full enable table.
     */
    private int GetDisplayLeadNum() {
        int lslNum = 0;

        for (int i = 0; i < mComEcgClass.mabEnableDisplayLead.length; i++) {
            if (mComEcgClass.mabEnableDisplayLead[i]) {
                lslNum++;
            }
        }
        return lslNum;
    }    
    
    
    /**
     * This rebuilds mLeadIndexBuf as a compact list of distinct lead codes below 19, in their
     * first-seen order. It then sizes the per-lead height and gain from that count. A null or
     * empty list leaves everything unchanged.
     */
    private void UpdateDisplayLead(byte[] lpabLeadIndex) {
        if (null == lpabLeadIndex) {
            return;
        }

        if (0 == lpabLeadIndex.length) {
            return;
        }

        // The counter is a byte, which is enough since at most 19 distinct codes can be kept.
        byte lucLeadValiedCnt = 0;

        boolean[] lpbLeadValied = new boolean[lpabLeadIndex.length];

        for (byte i = 0; i < lpabLeadIndex.length; i++) {
            lpbLeadValied[i] = false;
        }

        for (byte i = 0; i < lpabLeadIndex.length; i++) {
            if (19 > lpabLeadIndex[i]) {
                // A repeated lead code is stored only once.
                if (!lpbLeadValied[lpabLeadIndex[i]]) {
                    lpbLeadValied[lpabLeadIndex[i]] = true;
                    mComEcgClass.mLeadIndexBuf[lucLeadValiedCnt++] = lpabLeadIndex[i];
                }
            }
        }

        // With no valid lead, the lead count, height and gain keep their previous values, which
        // also avoids dividing by zero.
        if (0 < lucLeadValiedCnt) {
            mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum = lucLeadValiedCnt;
            // 定位基准线
            mComEcgClass.mDrawEcgGraph.mHalfLcdHeigth = mComEcgClass.mDrawEcgGraph.mLcdHeight / 2;
            // The screen height is split evenly among the displayed leads. For example, 800 px for
            // 8 leads gives 100 px each.
            mComEcgClass.mDrawEcgGraph.mEcgGraphHeith = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; // 单导联高度
            // 增益
            mComEcgClass.mDrawEcgGraph.mDisplayGain = mComEcgClass.mDrawEcgGraph.mEcgGraphHeith / mComEcgClass.mDrawEcgGraph.mMaxSampleValue; // 像素转化高度的比例
        }
    }

}
