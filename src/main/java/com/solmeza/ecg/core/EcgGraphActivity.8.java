package com.solmeza.ecg.core;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.healthe100.BaseActivity;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {
    //画心电图网格相关数据
	private ComEcgClass mComEcgClass;
    
    //心电数据专用处理函数集合类
    private EcgDataProFactory mEcgDataPro;
    
	private static int ECG_GRAPH_ERASE_WIDTH = 10;
	private static int mEarseSpaceDataNum = 0; 

	private int m1mmSpacePixNum;
		
	private float[][] mEcgPlayerDataBuf;
		
	
	/**
	 * Recomputes the grid pixel sizes and per-sample scaling at the default settings: values10 for
	 * amplitude, values100 for zoom, values25 for speed. All rates are 1.0.
	 */
	private void GetDrawEcgGraphPara(){
		//1mm 像素个数 网格线不等宽,背景线1个像素,一个网格线占一个mm,所以线与线的边距离为m1mmSpacePixNum + 1。
		if( m1mmSpacePixNum > 0 ){
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;			
		}
		else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;		
		}
		
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
		
		//幅值
		mComEcgClass.mDrawEcgPara.mVoltageVal = mComEcgClass.mEcgVoltageValue.values10;
		//5小格 PIX像素个数
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2*5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum*2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum*2;
		//1mv定标峰值的像素数
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		//幅值的缩放系数
		mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f;
		 
		mComEcgClass.mDrawEcgPara.mVoltageZoom = mComEcgClass.mEcgVolPPZoom.values100;
		mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		
		mComEcgClass.mDrawEcgPara.mTimeSpeed = mComEcgClass.mEcgTimeSpeed.values25;
		mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum*5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum*5;
		//采集数据来于 采集设备的采样率、硬件增益、软件增益、基准电压、最大采样值
    	mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
    	
    	mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
    	mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
    	mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
    	// The largest input voltage is the ADC reference divided by the total gain. If either gain
    	// is zero, the divisor is zero, and the result follows Java int or float division rules
    	// for the operand types.
    	mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal/(mComEcgClass.mEcgDataPro.usHWGain*mComEcgClass.mEcgDataPro.usSWGain);
    	mComEcgClass.mEcgDataPro.ulADCMaxSampleVal =  mEcgDataPro.getAdcMaxSampleVal();
		// Pixels per ADC count. The factor 2 makes the full sample range cover twice
		// foInputMaxVolVal (the input span is taken as symmetric). This is scaled by the pixels
		// per mV and by the gain rate, then divided by ulADCMaxSampleVal.
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = 2*(mComEcgClass.mEcgDataPro.foInputMaxVolVal)*(mComEcgClass.mEcgGridPix.us1mVPixNum)*mComEcgClass.mEcgGridPix.foVoltageRate/mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		// Pixels moved per sample: pixels per second times the speed rate, divided by the sample
		// rate. With us1mmPixNum=2, us1SPixNum=100; at 500 Hz and a rate of 1.0 this gives 0.2 px
		// per sample.
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum*mComEcgClass.mEcgGridPix.foSpeedRate/mComEcgClass.mEcgDataPro.usSampleRate;
		
		//200ms 对应的数据个数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		//显示一屏数据截至后停止显示数据个数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		
		// The erase width and the erase sample count are static, so every instance of this
		// activity shares the values from the most recent recompute.
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		
    	// The playback buffer is allocated only once. Later calls that change the speed do not
    	// resize it, even though the needed length depends on foTimeOneSampleValuePrintPixNum.
    	if(mEcgPlayerDataBuf==null){
    		//防止越界,按10倍屏宽分配播放缓存
    		int temp=(int)(mComEcgClass.mDrawEcgGraph.mLcdWidth*10/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
    		// At least 19 lead rows are allocated. A larger lead count gets one row per lead.
    		if(mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum<19){
    			mEcgPlayerDataBuf = new float[19][temp];
    		} else{
    			mEcgPlayerDataBuf = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][temp];
    		}
    	}
	}
	
	/**
	 * Same computation as the default overload, but with the chosen amplitude, speed and zoom
	 * indices.
	 */
	private void GetDrawEcgGraphPara(int voltageGain, int timeSpeed, int voltageZoom){
		//参数超出范围时不更新
		if(3 <= voltageGain   ||  3 <= timeSpeed  || 9 <= voltageZoom )
		{
			return;
		}

		//1mm 像素个数 网格线不等宽,背景线1个像素,一个网格线占一个mm,所以线与线的边距离为m1mmSpacePixNum + 1。
		if( m1mmSpacePixNum > 0 ){
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;			
		}
		else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;		
		}
		
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
	
		//幅值
		mComEcgClass.mDrawEcgPara.mVoltageVal = voltageGain;
		//5小格 PIX像素个数
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2*5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum*2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum*2;
		//1mv定标峰值的像素数
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		//幅值的缩放系数 10mm/mv  20mm/mv  5mm/mv
		if(mComEcgClass.mEcgVoltageValue.values10 == voltageGain){
			mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f; 
		} else if (mComEcgClass.mEcgVoltageValue.values20 == voltageGain){
			mComEcgClass.mEcgGridPix.foVoltageRate = 2.0f; 
		} else {
			mComEcgClass.mEcgGridPix.foVoltageRate = 0.5f; 
		}
				
			//缩放系数
		mComEcgClass.mDrawEcgPara.mVoltageZoom = voltageZoom;
		// If no zoom value matches, foVolZoomVal keeps its previous value while mVoltageZoom is
		// still updated.
		if(mComEcgClass.mEcgVolPPZoom.values30 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.3f;
		} else if (mComEcgClass.mEcgVolPPZoom.values50 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.5f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values75 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.75f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values100 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values125 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.25f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values150 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.5f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values200 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.0f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values250 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.5f;
		} 
		else if (mComEcgClass.mEcgVolPPZoom.values355 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 3.5f;
		}  
		
		mComEcgClass.mDrawEcgPara.mTimeSpeed = timeSpeed;
		if( mComEcgClass.mEcgTimeSpeed.values25 == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;
		} else if(  mComEcgClass.mEcgTimeSpeed.values50  == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 2.0f;
		}  else {
			mComEcgClass.mEcgGridPix.foSpeedRate = 0.5f;
		}
		// The time grid uses the same step as the amplitude grid: 40 ms is one step, 200 ms is
		// five steps, and 1 s is twenty-five steps. The speed rate is applied only when converting
		// to samples.
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum*5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum*5;
		//采集数据来于 采集设备的采样率、硬件增益、软件增益、基准电压、最大采样值
    	mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
    	
    	mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
    	mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
    	mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
    	mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal/(mComEcgClass.mEcgDataPro.usHWGain*mComEcgClass.mEcgDataPro.usSWGain);
    	mComEcgClass.mEcgDataPro.ulADCMaxSampleVal =  mEcgDataPro.getAdcMaxSampleVal();
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = (mComEcgClass.mEcgDataPro.foInputMaxVolVal*2*(mComEcgClass.mEcgGridPix.us1mVPixNum)*mComEcgClass.mEcgGridPix.foVoltageRate)/mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum*mComEcgClass.mEcgGridPix.foSpeedRate/mComEcgClass.mEcgDataPro.usSampleRate;
		
		//200ms 对应的数据个数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		//显示一屏数据截至后停止显示数据个数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		if(mEcgPlayerDataBuf==null){
			//防止越界,按10倍屏宽分配播放缓存
			int temp=(int)(mComEcgClass.mDrawEcgGraph.mLcdWidth*10/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			if(mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum<19){
				mEcgPlayerDataBuf = new float[19][temp];
			} else{
    			mEcgPlayerDataBuf = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][temp];
			}
		}
	}
	/**
	 * 
	 * 函数功能：画网格
	 *
	 */
	private void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas){
		Paint egrid = null;
		//网格线当前坐标
		int lslCurrPosX = 0 ;
		int lslCurrPosY = 0 ;
		
		//画网格个数
		int lslcnt = 0 ;
		
		// 小格与大格间距
		int lslGridSpace =  mComEcgClass.mEcgGridPix.us1mmPixNum*2 ;
		int lslBigGridSpace = lslGridSpace * 5 ;

		// 网格线宽
	    int lslWeidthSpace = lslGridSpace -1 ;
	    // This equals 1 for any step, so the thin pen is always one pixel wide.
	    int lslPenWeidth = lslGridSpace-lslWeidthSpace ;
	        
	    //网格横向间距
	    int lslGridSpaceX = 0 ;
	   
	    egrid = new Paint();
		egrid.setColor(gridpenColor);
	    egrid.setStrokeWidth(lslPenWeidth); //一个像素
	    
	    lslCurrPosX = rect.left;
	    lslCurrPosY = rect.top;

	    /*	画水平方向大网格线	*/
		while( lslCurrPosY < rect.bottom  ) {
    	    // Horizontal lines are drawn only where Y is a multiple of the big-grid spacing.
    	    // Because the test uses the absolute Y, the lines line up only if rect.top itself
    	    // falls on that spacing.
    	    if( lslCurrPosY%lslBigGridSpace == 0 ){    //只在大网格线的位置画线
    	    	canvas.drawLine(rect.left, lslCurrPosY, rect.right, lslCurrPosY, egrid);
			} else {
			   // This inner loop only advances the counters and draws nothing. lslCurrPosX is not
			   // reset between rows, so after the first pass it stays at or beyond rect.right.
			   while( lslCurrPosX < rect.right ){	   
				   lslCurrPosX += (lslPenWeidth +lslWeidthSpace);
				   lslGridSpaceX  += (lslPenWeidth +lslWeidthSpace);
			   }
			}     
		   lslCurrPosY += lslGridSpace;
	   }
	    
	   /*	画垂直方向网格线,每5条加粗	*/
	   
	   lslCurrPosX = rect.left;
	   lslCurrPosY = rect.top;
	   lslcnt = 0;

	   // Vertical lines are spaced by the big-grid step. Every fifth line after the first is drawn
	   // twice as wide.
	   while( lslCurrPosX < rect.right ){
		 if( lslcnt>0 && lslcnt%5 == 0 ) { 
			 egrid.setStrokeWidth(lslPenWeidth * 2);	//取两个像素  
			 //画垂直方向大网格
			 canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, egrid);
		 } else {
			 egrid.setStrokeWidth(lslPenWeidth);   //取一个像素
			 canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, egrid);
		 }
		 lslCurrPosX += lslBigGridSpace;
		 lslcnt++;
	   }
	}
	
	/**
	 * 
	 * 显示字符串
	 * 
	 */
	private void DisplayString(Canvas canvas, int color, String str, Float fontSize, int Xpos, int YPos) {
		// Any drawing exception is ignored, so a failed draw leaves the canvas unchanged without
		// signalling an error.
		try {
			Paint mPaintString;
			mPaintString = new Paint();   
			mPaintString.setTextSize(fontSize); 
			mPaintString.setColor(color);
			
			canvas.drawText(str, Xpos, YPos, mPaintString); 			
		} catch (Exception e) {
		}
	}
	
	private void DrawWaveParaInfo(Canvas canvas){
		Paint mPaintWaveParaInfo;
		String voltageval ="10mm/amV";
		String timespeed ="25mm/s";
		
		mPaintWaveParaInfo = new Paint();
		// The text size is adjusted to the screen's long edge times three quarters against its
		// short edge, depending on orientation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth*3/4, mComEcgClass.mDrawEcgGraph.mLcdHeight));
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdHeight*3/4, mComEcgClass.mDrawEcgGraph.mLcdWidth));
		}
		
			
		mPaintWaveParaInfo.setColor(Color.RED);
		if(mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values05){
			 voltageval ="5mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values10){
			voltageval ="10mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values20){
			voltageval = "20mm/mV";
		} 
		// If an index matches no known label, the default strings remain.
		if( mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values125){
			timespeed ="12.5mm/s";
		} else if(  mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values25){
			timespeed = "25mm/s";
		} else if(  mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values50){
			timespeed = "50mm/s";
		}
		Rect rect_str = GetStringDisplayRect(voltageval);
		// The label is drawn above the bottom edge by the height of the voltage text. The zoom
		// factor is shown as a whole percentage, so 0.75 prints as 75%.
		canvas.drawText(timespeed+"  "+voltageval+"    缩放"+String.format("%1$d%%",(int)(mComEcgClass.mDrawEcgPara.foVolZoomVal*100)), mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, (mComEcgClass.mDrawEcgGraph.mLcdHeight - rect_str.height()), mPaintWaveParaInfo);
	}
}
