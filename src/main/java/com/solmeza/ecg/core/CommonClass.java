/*
 * Screen-scaling helpers that turn a screen width into a font size and a display density into the
 * pixel spacing for one millimetre, each by stepping through fixed thresholds.
 */
package com.solmeza.ecg.core;

public  class CommonClass {
	
	public static int adjustFontSize(int screenWidth,int screenHeight)
	{
	   final int mScreenWidth = screenWidth;
	   final int mDefaultFontSize = 10;
       // 按屏幕宽度设定字体大小
       int mFontSize = 30;
       // Only the width is tested. For example, ≤240 gives 10, 300 gives 14, 480 gives 24, 540
       // gives 26 and 600 keeps the starting value of 30.
       if ( mScreenWidth <= 240 )
       {
           mFontSize = mDefaultFontSize;
       }
       else if ( mScreenWidth <= 320 )
       {
           mFontSize = 14;
       }
       else if ( mScreenWidth <= 480 )
       {
           mFontSize = 24;
       }
       else if ( mScreenWidth <= 540 )
       {
           mFontSize = 26;
       }

       return mFontSize;
	}
	
	
	final static int mDensityClass0 = 120;
	final static int mDensityClass1 = 160;
	final static int mDensityClass2 = 240;
	final static int mDensityClass3 = 480;
	
	public static int get1mmSpacePixNum(int mLcdDensity){
		// 按屏幕密度分级取1mm间隔像素个数
	int	mUs1mmSpacePixNum = 1;
        // A density of zero or below falls into the first branch and gives 1.
        if (mDensityClass0 >= mLcdDensity) {
        	mUs1mmSpacePixNum = 1;
        } else if ((mDensityClass0 < mLcdDensity)&&(mDensityClass1 >= mLcdDensity)) {
        	mUs1mmSpacePixNum = 2;
        } else if ((mDensityClass1 < mLcdDensity)&&(mDensityClass2 >= mLcdDensity)) {
        	mUs1mmSpacePixNum = 3;
        } else if ((mDensityClass2 < mLcdDensity)&&(mDensityClass3 >= mLcdDensity)) {
        	mUs1mmSpacePixNum = 4;
        } else if (mDensityClass3 < mLcdDensity){
        	// Above 480 the spacing becomes density / 120 with integer division, so 481 gives 4
        	// and 640 gives 5.
        	mUs1mmSpacePixNum = mLcdDensity/mDensityClass0;
        }
        return mUs1mmSpacePixNum;
	}
	
	
}
