package com.solmeza.ecg.core;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.healthe100.BaseActivity;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener{
    private Rect mRect;

	private float mScreenDragOffset; // 整屏拖动数据偏移量（数据点数个数）
	private static int mScreenDragOffsetPiexNum; // 整屏拖动偏移量（像素点个数）
	private static int ECG_GRAPH_ERASE_WIDTH = 10; // 擦除区域宽度（像素）
	private ComEcgClass mComEcgClass;

	/**
	 * 根据刷新方式计算当前屏要显示的数据区间，并换算出各导联的X、Y坐标
	 */
	private void ConvertEcgData2GraphData(byte bDrawMode, boolean isSpeedChanged, boolean isVoltageGainChanged)
	{
		int i, j, k;
		int slStartPosInArray = 0, slStartPosInArrayTmp;
		int slEndPosInArray = 0, slDisplayItemNum = 0, slDisplayItemNumTmp;
		float foTmp;
		boolean isDataChged = false;
		
		// Reset on every call, so only case 11 leaves a nonzero pixel drag offset for the drawing
		// code.
		mScreenDragOffsetPiexNum = 0;
		// 横轴位置改变了
		if ((true == isSpeedChanged) || (1 == bDrawMode) || (3 == bDrawMode) || (4 == bDrawMode))
		{
			switch (bDrawMode)
			{
				case 1: // 从0开始画波形
					// Samples per screen are the LCD width divided by pixels per sample. For
					// example, 800 px at 0.5 px per sample gives 1600 samples. The result is
					// truncated by the int cast.
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					// If the data is shorter than one screen, the window ends at the data length.
					if (slDisplayItemNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					isDataChged = true;
					break;
				
				case 2: // 从当前位置开始取一屏数据
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					// The end is capped at the data length, so the window can be shorter than a
					// screen near the end of the data.
					if ((slStartPosInArray + slDisplayItemNum) <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					isDataChged = true;
					break;
				
					// 向前移动一屏（保留滚动余量）
				case 3:
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= slDisplayItemNum)
						{
							// Advances by a screen minus mScroolRemainDataNum, so that many
							// samples of the previous screen stay visible. If the remainder is
							// larger than a screen, the index does not move.
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (slDisplayItemNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum);
						}
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							// When the advanced index is past the data, the window is half a
							// screen ending at the data end.
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						// With the index already at or past the data end, the window shows the
						// last mScroolRemainDataNum samples.
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						isDataChged = true;
					}
					break;
				
					// 向后退回一屏（保留滚动余量）
				case 4:
					// At index 0 nothing moves back and isDataChged stays false, so the X values
					// are not recomputed.
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > 0)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= slDisplayItemNum)
						{
							slDisplayItemNumTmp =
								slDisplayItemNum
									- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						}
						else
						{
							slDisplayItemNumTmp = 0;
						}
						// Steps back by a screen minus the remainder, stopping at 0.
						if (slDisplayItemNumTmp <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex -= slDisplayItemNumTmp;
						}
						else
						{
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
						}
						// Pulls an index past the data back so the remainder still fits before the
						// end.
						if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgPara.mScroolRemainDataNum)
							{
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen
										- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
							}
							else
							{
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
							}
						}
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						if (slDisplayItemNumTmp <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							// In case 4 the window length is the shortened step
							// (slDisplayItemNumTmp), not a full screen.
							slEndPosInArray = (slStartPosInArray + slDisplayItemNumTmp);
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						
						isDataChged = true;
					}
					break;
				
					// 按拖动偏移量移动起点
				case 5:
					// The drag offset is in samples and truncated to int. A negative offset moves
					// toward the start, stopping at 0.
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					}
					
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
						
						isDataChged = true;
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						
						isDataChged = true;
					}
					break;
				
				case 6: // 按拖动偏移量移动终点，终点前取一屏数据
					// The end index moves opposite to the sign of the drag offset and is kept
					// within 0 to the data length.
					mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = 0;
					}
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > 0)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						// The screen length is capped at the data length, so the start computed
						// below cannot go negative.
						if (slDisplayItemNum > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							slDisplayItemNum =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						if (slDisplayItemNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
							if (slDisplayItemNum > mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
							{
								// Near the start the end is pushed out to a full screen so the
								// window still fills the display.
								mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slDisplayItemNum;
							}
						}
						slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
						isDataChged = true;
					}
					else
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						// An end index of 0 falls back to the first screen from sample 0, as in
						// case 1.
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						if (slDisplayItemNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						isDataChged = true;
					}
					break;
				
					// 保持当前起点重新取一屏数据
				case 9:
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					// Keeps the current start when a full screen fits. Otherwise the window is the
					// last screen of data.
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
					{
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						if (slDisplayItemNum <= slEndPosInArray)
						{
							slStartPosInArray = slEndPosInArray - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
						}
					}
					
					isDataChged = true;
					break;
					
					// 按拖动偏移量移动起点，并记录像素偏移量
				case 11:
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					}
					
					// Converts the sample drag offset into pixels, for example 20 samples at 0.5
					// px per sample gives 10 px. It uses the offset before clamping the index.
					mScreenDragOffsetPiexNum = (int) ((float) mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
					
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						// The erase strip width is left out of the screen, for example (800 - 10)
						// / 0.5 gives 1580 samples.
						foTmp =
							(float) (mComEcgClass.mDrawEcgGraph.mLcdWidth - ECG_GRAPH_ERASE_WIDTH)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
						
						isDataChged = true;
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						
						isDataChged = true;
					}
					break;
				default:
					break;
			}
			
			if (isDataChged)
			{
				// Commits the window. All later X and Y arrays are indexed from 0 relative to this
				// start, not by absolute sample.
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = slStartPosInArray;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slEndPosInArray;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum =
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex
								- mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				
				// 主导联的X值
				int slMainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
				for (i = 0; i < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; i++)
				{
					// X depends only on the position inside the window, so every lead shares the
					// main lead's X values.
					mComEcgClass.mDisplayEcgData.aastrDisplayData[slMainLeadIndex][i].PosX =
						i * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				}
				
				// 其余导联复用主导联的X值
				for (k = 1; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++)
				{
					// 导联序号
					slStartPosInArrayTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[k];
					
					for (i = 0; i < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; i++)
					{
						// Other leads copy X from the main lead instead of recomputing it.
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosX =
								mComEcgClass.mDisplayEcgData.aastrDisplayData[slMainLeadIndex][i].PosX;
					}
				}
			}
		}
		
		// 幅度改变了
		if (isVoltageGainChanged || isDataChged || 9 == bDrawMode)
		{
			// X值不变了就要重新计算
			if (!isDataChged)
			{
				// 一个点都没有
				if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex == mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
				{
					// When the stored window is empty, a new one is sized from the LCD height
					// divided by pixels per sample.
					foTmp =
							(float) mComEcgClass.mDrawEcgGraph.mLcdHeight
									/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex
							+ slDisplayItemNum)
					{
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum;
					}
					else
					{
						slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						if (slDisplayItemNum <= slEndPosInArray)
						{
							slStartPosInArray = slEndPosInArray - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
						}
					}
					
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = slStartPosInArray;
					mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slEndPosInArray;
				}
				else
				{
					// Gain-only changes reuse the existing window and recompute only Y.
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
				}
			}
			
			// Sized to the current window length and reused for every lead; lslTmpBufLen is set
			// back to 0 at the end of each lead's pass, so each lead sorts only its own Y values.
			final int[] laslTmpBuf =
					new int[(slEndPosInArray - slStartPosInArray)];
			int lslTmpBufLen = 0;
			for (k = 0; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++)
			{
				// 导联序号
				slStartPosInArrayTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[k];
				
				// 计算Y值
				for (i = slStartPosInArray, j = 0; i < slEndPosInArray; i++, j++)
				{
					mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][j].PosY =
							mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[slStartPosInArrayTmp][i]
									* mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum
									* mComEcgClass.mDrawEcgPara.foVolZoomVal;
					// 把Y值存入缓存
					laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][j].PosY;
				}
				
				// 排序缓存
				voSort32Bit(laslTmpBuf, lslTmpBufLen);
				
				// 取排序后中间四分之一的数据求基线
				int slAvgEnd = lslTmpBufLen / 2 + lslTmpBufLen / 8;
				int slAvgStart = lslTmpBufLen / 2 - lslTmpBufLen / 8;
				
				int lslTmp = 0;
				int lslCnt = 0;
				// With fewer than 8 values the start equals the end, so lslCnt stays 0 and the
				// fallback below is used.
				for (i = slAvgStart; i < slAvgEnd; i++)
				{
					lslTmp += laslTmpBuf[i];
					lslCnt++;
				}
				
				// 算平均
				if (lslCnt > 0)
				{
					// Integer division, so the baseline is truncated toward zero.
					mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp] = lslTmp / lslCnt;
				}
				else
				{
					// Fallback when no values were averaged: the middle of the sample range,
					// (mMaxSampleValue + 1) / 2.
					mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp] =
							(mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}
				
				for (i = 0; i < lslTmpBufLen; i++)
				{
					// Distance from the baseline. It is subtracted from the lead's screen position
					// because screen Y grows downward, so larger samples are drawn higher.
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY
							- mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp]);
					// A distance above the lead position would give a negative Y, so the point is
					// pinned to the top edge (0).
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[slStartPosInArrayTmp])
					{
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY = 0;
					}
					else
					{
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY =
								mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[slStartPosInArrayTmp]
										- lslTmp;
					}

                    // 所有y值不能超出界外
                    if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY)
                    {
                        // The lower limit is mRect.bottom, so a deep negative swing is drawn on
                        // the bottom edge instead of off screen.
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY = mRect.bottom;
                    }
				}
				lslTmpBufLen = 0;
			}
		}
	}
}
