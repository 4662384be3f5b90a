package com.solmeza.ecg.core;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.BaseParam;

import net.zhulin.android.atools.AToolHttp;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {
	public class QueryModel {
		private String serviceNo;
		private int userSeq;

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

	}

	private ComEcgClass mComEcgClass;
	private SurfaceHolder sfh;
	private Canvas canvas;
	private Rect mRect;
	private Paint mPaint;
	float[] mMultiLeadEcgPointBuf;
	private boolean mbEnableDisplayTime;

	private void DrawLeadName(Canvas canvas) {
		if (canvas != null) {
			Paint mPaintLeadChar = new Paint();
			mPaintLeadChar.setTextSize(CommonClass.adjustFontSize(
					mComEcgClass.mDrawEcgGraph.mLcdWidth,
					mComEcgClass.mDrawEcgGraph.mLcdHeight));
			mPaintLeadChar.setColor(Color.RED);
			for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				int iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				canvas.drawText(
						mComEcgClass.mDrawEcgGraph.astrLeadName[iDisplayLeadOrder],
						mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos,
						mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[iDisplayLeadOrder],
						mPaintLeadChar);
			}
		}
	}

	
	
	// Draws the calibration pulse whose height follows the current voltage gain
	private void DrawVoltageGainSymbol(Canvas canvas) {
		if (canvas != null) {
			Paint mPaintVoltageGainSymbol = new Paint();
			mPaintVoltageGainSymbol
					.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);
			mPaintVoltageGainSymbol.setColor(Color.BLUE);
			float[] mPointPostions = new float[20];
			int index = 0;
			if (mComEcgClass.mDrawEcgPara.mVoltageVal == 0) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 1) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 2) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			}
			canvas.drawLines(mPointPostions, mPaintVoltageGainSymbol);
		}
	}

	private void GetFirstDrawData(int index) {
		int iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
		mComEcgClass.mDrawEcgGraph.mslOldXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosX;
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			if (mComEcgClass.mDrawEcgGraph.aslBaseLine[iDisplayLeadOrder] >= mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosY) {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosY;
			} else {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = 0.0f;
			}
		}
	}

	private void DrawEcgPieceTime(Canvas canvas) {
		if (mbEnableDisplayTime) {
		}
	}

	private void StartDrawEcgHandle() {

		canvas = sfh.lockCanvas(mRect);
		canvas.drawColor(-1);
		DrawEcgGrid(-2440831, mRect, canvas);
		GetFirstDrawData(0);
	}

	void DrawEcgWave(int i) {
		int iDisplayLeadOrder;
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder] = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][i].PosY;
		}

		// One line segment per lead, from the previous point to the current one
		int k = 0;
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.mslOldXPos;
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder];

			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder];

		}
		canvas.drawLines(mMultiLeadEcgPointBuf, 0, k, mPaint);
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder];

		}
		mComEcgClass.mDrawEcgGraph.mslOldXPos = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_request_id:
			String isBindService = HEApplication.getInstance().getLoginPacket().getIsBindService();
			if("0".equals(isBindService)){
				Intent mIntent = new Intent(this, BuyServiceActivity.class);
				startActivity(mIntent);	
				return;
			}
			QueryMyServiceTime();
			break;
		}
		
	}
	
	private void QueryMyServiceTime(){
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		QueryModel model = new QueryModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		String json = gson.toJson(model, QueryModel.class);
		System.out.println(json);
	    BaseParam param = new BaseParam();
	    param.putService("QUERY_MYSERVICE");
	    param.putInfo(json);
	    this.showProgressDialog(getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_message));
	    AToolHttp BOS = new AToolHttp();
		BOS.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackQuery());
		
	}

}
