package com.solmeza.ecg.core;

import android.graphics.Rect;
import android.view.View;
import com.solmeza.healthe100.BaseActivity;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener{


	private ComEcgClass mComEcgClass;
	private float[][] mEcgPlayerDataBuf;
	private float mScreenDragOffset;
	private Rect mRect;

	boolean bDataOverFlag = false;
    private static int mScreenDragOffsetPiexNum = 0;

	private static int mEarseSpaceDataNum = 0;

	/*
	 * 把心电数据换算成播放显示的坐标数据
	 * direction: 1、2、11 时重新计算显示数据的索引范围
	 */
	private void ConvertEcgData2PlayerData(byte direction, boolean speedChanded,
			boolean voltageGainChanged) {

		boolean dataIndexChaned = false;			// 记录偏移量是否改变
		int lslStartDataIndex = 0;				// 记录屏幕显示数据开始的位置索引
		int lslEndDataIndex = 0;					// 记录屏幕显示数据结束的位置索引

		// Indices are only recalculated for reset (1), screen-width refit (2) and drag (11), or
		// when the speed changes; any other direction leaves the display data unchanged.
		if (speedChanded || 1 == direction || 2 == direction || 11 == direction){
			switch (direction) {
			case 1:					// 回到初始状态
				mScreenDragOffsetPiexNum = 0;

				// In the reset case mScreenDragOffset is divided by pixels per sample to get the
				// count of samples on screen, capped at the data length.
				float lfoTmp = mScreenDragOffset/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				int i = (int)lfoTmp;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;			// 重新计算
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;					// 开始显示的索引为0
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if(i <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen){
					lslEndDataIndex = lslStartDataIndex + i;						// 总数小于默认的数量，以设置的数量为界
				}else{
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}
				dataIndexChaned = true;
				break;
			case 2:		// 按屏幕宽度重新计算

				lfoTmp = mComEcgClass.mDrawEcgGraph.mLcdWidth/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;

				i = (int)lfoTmp;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;			// 重新计算
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if( (lslStartDataIndex + i) <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen){
					lslEndDataIndex = lslStartDataIndex + i;						// 总数小于默认的数量，以设置的数量为界
				}else{
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}
				dataIndexChaned = true;
				break;
			case 11:		// 拖动操作

				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int)mScreenDragOffset;

				if(mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0){
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				}

				mScreenDragOffsetPiexNum += (int)(mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);

				if(mRect.right <= mScreenDragOffsetPiexNum){

					mScreenDragOffsetPiexNum = 0;
				}

				// Once the draw index reaches the data length, the window shrinks to the single
				// last sample so the copy loops below still read a valid index.
				if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex){

					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex -1 ;
					dataIndexChaned = true;
					break;
				}

				lfoTmp = (mComEcgClass.mDrawEcgGraph.mLcdWidth + 0)/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int)lfoTmp;
				int currScreenPlayerDataNum = i;

				if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex){

					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex -1 ;
					dataIndexChaned = true;
					break;
				}else{

					// The do-while(false) only allows an early break; it never repeats.
					// bDataOverFlag is a field, so once set it stays set for later drags and skips
					// this block.
					do{
						if(bDataOverFlag){
							break;
						}

						// If the dragged end index would pass the number of samples one screen
						// holds, the screen is treated as overflowed and the window is anchored at
						// mslCurrDrawIndex instead of being rebuilt from the end.
						if(currScreenPlayerDataNum < (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset)){
							bDataOverFlag = true;
							break;
						}

						bDataOverFlag = false;									// 数据未溢出
						mScreenDragOffsetPiexNum = 0;
						lslEndDataIndex = (int) (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset);						// 重新定位结束索引
						if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex){
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}

						// mEarseSpaceDataNum samples are kept clear, so when end plus that gap
						// exceeds one screen the start is pushed right by the excess. Example:
						// screen 500, gap 20, end 510 gives start 30.
						if(mEarseSpaceDataNum + lslEndDataIndex > currScreenPlayerDataNum){
							lslStartDataIndex = mEarseSpaceDataNum + lslEndDataIndex - currScreenPlayerDataNum;
							mScreenDragOffsetPiexNum = (int)(lslStartDataIndex* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						}else{
							lslStartDataIndex = 0;
						}
						mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = lslEndDataIndex - lslStartDataIndex;			// 需要重新计算数量
					}while(false);

					if(bDataOverFlag){ 										// 数据溢出屏幕

						// In the overflow case the screen draws one screen width minus the clear
						// gap, starting at the current draw index and clipped to the data length.
						mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = currScreenPlayerDataNum - mEarseSpaceDataNum;			// 需要重新计算数量
						lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;		// 修改数据开始的索引
						lslEndDataIndex = lslStartDataIndex + mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
						if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <  lslEndDataIndex){
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;			// 如果超出了数据的总长度，以总长度为界
						}

						mScreenDragOffsetPiexNum = (int)(lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);		// 重新定位偏移量
					}
				}

				dataIndexChaned = true;
				break;
			default:
				break;
			}

			if(dataIndexChaned){		// 数据偏移了
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;				// 记录显示数据开始索引
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;				// 记录显示数据结束索引
				int i1 = lslEndDataIndex - lslStartDataIndex;

				int mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0] ;   // 主导联的索引下标

				// Only the main lead's X positions are computed; the loop below copies them to
				// every other displayed lead so all leads stay column-aligned.
				for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {

					// Adds the drag pixel offset to each sample column; an X at or past
					// mRect.right wraps back modulo mRect.right, so the trace scrolls around the
					// screen instead of leaving it.
					float xPox = mRect.left + j * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum + mScreenDragOffsetPiexNum;

					if(xPox >= mRect.right){
						xPox = xPox % mRect.right;
					}

					mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX = xPox;
				}
				for (int i2 = 1; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {

					int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];
					for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][j].PosX = mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX;
					}
				}
			}

			int lslTmpBufLen = 0;
			// 得到基线的位置
			int[] laslTmpBuf = null;				// 临时数据保存的缓冲区
			laslTmpBuf= new int[mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum];

			// 重新换算每个采样值所占的像素点
			for (int i2 = 0; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {
				int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];
				int j = lslStartDataIndex;

				lslTmpBufLen = 0;
				while(j < lslEndDataIndex){

					mEcgPlayerDataBuf[leadIndex][lslTmpBufLen] = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[leadIndex][j] * mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum * mComEcgClass.mDrawEcgPara.foVolZoomVal;
					j++;
					lslTmpBufLen ++;
				}

				if(lslTmpBufLen > 0){

					int lastIndex = lslTmpBufLen - 1;

					// A window shorter than the screen is padded with its last sample so every
					// drawn column has a Y value; an empty window leaves the buffer unpadded.
					while(lslTmpBufLen < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum){
						mEcgPlayerDataBuf[leadIndex][lslTmpBufLen] =  mEcgPlayerDataBuf[leadIndex][lastIndex];		// 一屏未被填满，用最后一个值补齐
						lslTmpBufLen++;
					}
				}

			}

			// 重新计算出基线
			for (int i2 = 0; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {

				int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];

				int  j = lslStartDataIndex;
				lslTmpBufLen = 0;
				while(lslTmpBufLen < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum){

					mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][lslTmpBufLen].PosY = mEcgPlayerDataBuf[leadIndex][lslTmpBufLen];
					laslTmpBuf[lslTmpBufLen] = (int)(mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][lslTmpBufLen].PosY);

					lslTmpBufLen ++;
					j++;
				}

				voSort32Bit(laslTmpBuf, lslTmpBufLen);

				// 取排序后中间部分的平均值作为基线
				int m = lslTmpBufLen / 2;
				int n = m + lslTmpBufLen / 8;
				m -= lslTmpBufLen / 8;

				int lslTmp = 0;
				int lslCnt = 0;
				int k = 0;
				for (k = m; k < n; k++) {
					lslTmp += laslTmpBuf[k];
					lslCnt++;
				}

				if (lslCnt > 0) {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = lslTmp/ lslCnt;
				} else {
					// When fewer than 8 samples leave the middle range empty, the baseline falls
					// back to half of mMaxSampleValue + 1.
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}

				/*************  采样值转换为显示值 *******************************/
				for (k = 0; k < lslTmpBufLen; k++) {
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY - mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex]);
					// A sample more than the lead's baseline Y above that baseline is clamped to
					// 0, the top edge; anything below mRect.bottom is clamped to the bottom.
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = 0;
					} else {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex] - lslTmp;
					}

					if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mRect.bottom;
					}
				}
			}

		}

	}

	private void ConvertEcgData2DisplayData(byte direction, boolean speedChanded, boolean voltageGainChanged){
		ConvertEcgData2GraphData(direction, speedChanded, voltageGainChanged);
	}

	// 计算每个导联波形在屏幕上的基线 y 坐标
	private void GetEcgGraphBaseLine() {
		int[] laslDisplayEcgPosition = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum]; // 波形对应y坐标值
		// Splits the screen height evenly among the displayed leads and centres each trace in its
		// band. Example: height 600, 3 leads gives 100, 300 and 500.
		int heigthStep = ( mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum );
		int halfHeigthStep = (heigthStep / 2);
		int i;
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			laslDisplayEcgPosition[i] = i * heigthStep + halfHeigthStep;
		}
		// With more than one lead, the first and last traces are moved inward by an eighth of a
		// band so they keep away from the screen edges.
		if (1 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum) {
			laslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum - 1] -= halfHeigthStep / 4;
			laslDisplayEcgPosition[0] += halfHeigthStep / 4;
		}
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex] = laslDisplayEcgPosition[i];
		}
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[leadIndex] = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]+0;
		}
	}

	// 初始化波形显示坐标
	private void GetEcgGraphPosition() {
		  
		// One coordinate object is allocated for each of 19 slots, and the slot of the first lead
		// in mLeadIndexBuf starts at origin 0, 0.
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
		for (int i = 0; i < 19; i++) {
			mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
		}
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosX = 0;
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosY = 0;
	}
}
