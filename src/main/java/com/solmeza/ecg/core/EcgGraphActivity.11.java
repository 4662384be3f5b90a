package com.solmeza.ecg.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.MyServiceListParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import net.zhulin.android.atools.http.AjaxCallBack;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {

	private boolean 		isFind;
	private int				serviceItemRemain;
	List<MyServiceListParser.UserSProductRes> 	UserSProductResList;
	private int         mMode = 0;       //触屏方式
	private int         mTouchCnt;   //触屏计数
	private PointF      mCurrPoint = new PointF();  //记录当前触点
	private PointF      mBakPoint = new PointF();   //记录前一次触点

	private DisplayEcgThread mDisplayEcgThread;

	private boolean			mbRetrunThread;
	private boolean			mbEnableDrawEcg;

	private Paint      	mPaint;
	private SurfaceHolder  	sfh;
	private Canvas      	canvas;


    private ComEcgClass mComEcgClass;
	/**
	 * Heart rate and record time are static, so their values are shared by every instance of this
	 * activity.
	 */
	private static String heartRate;
	private static String recordTime;


    public String getServiceNo;

    private ProgressDialogHelper mProgressDialogHelper;

    private ProgressDialog progressBar;

	private class CallBackHeartData extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String arg0) {
			dismissUpDialog();
			BaseParser parser = new BaseParser(){};
			parser.parser(arg0);


			if(parser.status == BaseParser.SUCCESS_CODE ){
				Utils.Toast(EcgGraphActivity.this, "上传成功");

				GetQueryisExist(recordTime);
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(parser.sessionId, "UTF-8")+parser.status);
					 // If decoding fails the id stays null, and equals(null) is false, so no
					 // record gets marked.
					 URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
				// When no local records exist for this service number the method returns early,
				// skipping the broadcast, the disease entry and the superclass callback.
				if (luo.size() <=0){
					return ;
				}
				for(int i =0;i<luo.size();i++){
					LocalHeartElec mLocalHeartElec=new LocalHeartElec();
					Log.i("HeartElec callback", "MyID= "+ luo.get(i).getId() + " URl="+URLSessionId);
					// The local record whose id equals the decoded session id returned by the
					// server is marked as sent (status 1) for the logged-in user.
					if (luo.get(i).getId().equals(URLSessionId)){
						luo.get(i).setSend_statu((byte) 1);
						LocalHeartElecTable.getInstance().updateState(luo.get(i),
								app.getLoginUserInfoPid());
					}
				}
                // After a successful upload, listeners for "receive finish" are notified and a
                // type 2 disease entry is written with the current time.
                Intent intent = new Intent("receive finish");
                intent.putExtra("receive_data_msg", "receive data text");
                sendBroadcast(intent);
                Disease disease = new Disease();
                disease.setType(2);
                disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
                DiseaseTable dt = DiseaseTable.getInstance();
                dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());
			}else{
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(parser.sessionId, "UTF-8")+parser.status);
					 URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
				if (luo.size() <=0){
					return ;
				}
				for(int i =0;i<luo.size();i++){
					LocalHeartElec mLocalHeartElec=new LocalHeartElec();
					if (luo.get(i).getId().equals(URLSessionId)){
						luo.get(i).setSend_statu((byte) 1);
						LocalHeartElecTable.getInstance().updateState(luo.get(i),
								app.getLoginUserInfoPid());
					}
				}
			}
			super.onSuccess(arg0);
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dismissUpDialog();
			Utils.Toast(EcgGraphActivity.this, "对不起，该心电数据上传失败");
			notivityTitle();
		}

	}


	private class DisplayEcgThread extends Thread {
		private int   lslCurrDataIndex;

		public DisplayEcgThread(){
			lslCurrDataIndex = 0;
		}

		@Override public void run() {
			Log.i("EcgDrawGraphActivity", " :: DisplayEcgThread = "+String.valueOf(mDisplayEcgThread.getId()) );

			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);//设置抗锯齿
			mPaint.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);

			lslCurrDataIndex = 0;
			try {
				while(true) {
					if (mbEnableDrawEcg) {
						if ( lslCurrDataIndex == 0) {
							StartDrawEcgHandle();
						}

						// The X position of the next point comes from the first display row; both
						// the wrap check and the end-of-sweep reset rely on that row.
						mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][lslCurrDataIndex].PosX;

						// A current X smaller than the previous one means the sweep has wrapped
						// back to the left edge, so the first-draw setup runs before this point is
						// drawn.
						if (mComEcgClass.mDrawEcgGraph.mslOldXPos > mComEcgClass.mDrawEcgGraph.mslCurrXPos) {
							GetFirstDrawData(lslCurrDataIndex);
						}
						DrawEcgWave(lslCurrDataIndex);
						lslCurrDataIndex++;


						//心电图来回运动的判断
						if (mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= lslCurrDataIndex) {
							mbEnableDrawEcg = false;
							lslCurrDataIndex = 0;
							mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][0].PosX;

							// The overlay text is drawn onto the same locked canvas just before it
							// is posted, and canvas is set to null afterwards so the timer thread
							// knows the surface is free again.
							if (sfh != null && canvas != null) {
								DrawLeadName(canvas);
								DrawVoltageGainSymbol(canvas);
								DrawWaveParaInfo(canvas);
								DrawEcgPieceTime(canvas);


								sfh.unlockCanvasAndPost(canvas);
								canvas = null;

								// The return-thread flag is checked only after the canvas is
								// posted, so the thread never exits while still holding a locked
								// canvas.
								if (mbRetrunThread == true) {
									return;
								}
								if (progressBar != null)
									progressBar.dismiss();
							} else {
								// Without a holder or a locked canvas the thread cannot finish the
								// frame, so it shows a message and ends; a later surface creation
								// only restarts it if the thread object is no longer alive.
								Toast.makeText(getApplicationContext(), "Null Pointer Exception", Toast.LENGTH_LONG).show();
								return;
							}

						}
					} else {
						// While drawing is off the thread polls every 10 ms instead of blocking;
						// an interrupt during this sleep ends the thread.
						sleep(10);
					}
				}
			}catch(InterruptedException e){};
		}
	}//private class DisplayEcgThread extends Thread {


	public class QueryHeartModel {
		private String serviceNo;
		private int userSeq;
		private String measurementTime;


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

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}


	}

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

	public class HeartBeatModel {
		public String measurementTime;

		public String deviceType;

		public String diagnoseInfo;

		public String serviceNo;

		public int userSeq;

		public String sendWay;

		public String heartRate;

		public String onlySendHR;

		public int packNum;

		public int packSeq;

		public String groupNo;

		public String heartDataForm;

		public String heartData;

		public String heartDrawPro;
		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getDiagnoseInfo() {
			return diagnoseInfo;
		}

		public void setDiagnoseInfo(String diagnoseInfo) {
			this.diagnoseInfo = diagnoseInfo;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void SetServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void SetUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String GetSendWay() {
			return sendWay;
		}

		public void SetSendWay(String sendWay) {
			this.sendWay = sendWay;
		}

		public  String getHeartRate() {
			return heartRate;
		}

		public void SetHeartRate(String heartRate) {
			this.heartRate = heartRate;
		}

		public String GetOnlySendHR() {
			return onlySendHR;
		}

		public void SetOnlySendHR(String onlySendHR) {
			this.onlySendHR = onlySendHR;
		}

		public String getHeartDataForm() {
			return heartDataForm;
		}
		public void SetHeartDataForm(String heartDataForm) {
			this.heartDataForm = heartDataForm;
		}

		public String getGroupNo() {
			return groupNo;
		}

		public void SetGroupNo(String groupNo) {
			this.groupNo = groupNo;
		}

		public int GetPackNum() {
			return packNum;
		}

		public void SetPackNum(int packNum) {
			this.packNum = packNum;
		}

		public int GetPackSeq() {
			return packSeq;
		}

		public void SetPackSeq(int packSeq) {
			this.packSeq = packSeq;
		}

		public String GetHeartData() {
			return heartData;
		}

		public void SetHeartData(String heartData) {
			this.heartData = heartData;
		}

		public String getHeartDrawPro() {
			return heartDrawPro;
		}
		public void setHeartDrawPro(String heartDrawPro) {
			this.heartDrawPro = heartDrawPro;
		}

	}


	private class CallBackQuery extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			dissProgressDialog();
			MyServiceListParser AServiceInfoParser =new MyServiceListParser();
			// The parsed list is read for size in the log line before the null check below, so a
			// null result from the parser would fail here.
			UserSProductResList = (List)AServiceInfoParser.parser(arg0);
			Log.e("EcgDrawGraphActivity", "UserSPArg0="+arg0+UserSProductResList.size());
			if(UserSProductResList!=null && UserSProductResList.size()>0){
				serviceItemRemain=0;
				for(int i=0;i<UserSProductResList.size();i++){
					LogUtils.e(UserSProductResList.get(i).serviceItemCode);
					// Only the first ECG_ANALYSIS item counts; its remaining reading count goes
					// into the prompt shown with the record time, and the loop stops there.
					if(UserSProductResList.get(i).serviceItemCode.equals("ECG_ANALYSIS")){
						serviceItemRemain =UserSProductResList.get(i).serviceItemRemain;
						isFind =true;
						Log.e("EcgDrawGraphActivity", "UserSPTime="+serviceItemRemain+recordTime);

						if(mProgressDialogHelper==null){
							mProgressDialogHelper=new ProgressDialogHelper(EcgGraphActivity.this);
						}
						showLoadingRequestButton(
								"您的套餐中剩余心电判读" + serviceItemRemain + "次,是否申请判读",recordTime);
						break;
					}
				}

			}

			// No matching service item sends the user to the purchase screen; otherwise the flag
			// is reset so the next query starts out not found.
			if(!isFind){
				Intent mIntent = new Intent(EcgGraphActivity.this, BuyServiceActivity.class);
    			startActivity(mIntent);
			}else{
				isFind=false;
			}

		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dissProgressDialog();
			Utils.Toast(EcgGraphActivity.this, "对不起，请检查网络设置");

		}

	}


	//触屏计时线程：触点保持不动一段时间后请求刷新心电图
	class TimerThread extends Thread{
		private boolean    delaySendMsg;

		@Override public void run() {
			mTouchCnt = 0;
			super.run();
			while (true) {
				try {
					if ( mMode == 1 ) {
						// The touch counter rises once per 10 ms loop while the finger stays
						// within one 200 ms grid width horizontally, so a redraw is requested only
						// after more than 20 still ticks, about 200 ms of holding in touch mode 1.
						if (10*2 < mTouchCnt) {
							mTouchCnt = 0;
							//仅仅时间上满足条件还不行，必须先把上次的canvas处理完成之后，才能消息进队列
							if ( canvas == null ) {
								delaySendMsg = false;
								SendUpdateEcgGraphMsg();
							} else {
								delaySendMsg = true;
							}
						}

						if (abs(mCurrPoint.x, mBakPoint.x) < mComEcgClass.mEcgGridPix.us200mSPixNum) {
							mTouchCnt++;
						} else {
							mTouchCnt = 0;
						}
					}//if ( mMode == 1 ) {


					sleep(10);

					//仅仅时间上满足条件还不行，必须先把上次的canvas处理完成之后，才能消息进队列
					if (delaySendMsg) {
						if (canvas == null) {
							Log.i("EcgDrawGraphActivity", ":: Thread Send UpdateEcgGraphMsg");
							delaySendMsg = false;
							SendUpdateEcgGraphMsg();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("EcgDrawGraphActivity", ":: Thread Exception");
				}
			}

		} //public void run()
	}//class TimerThread extends Thread

	/**
	 * SurfaceView视图状态的监听接口
	 */
	private class MyCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
								   int arg3) {
			Log.i("EcgDrawGraphActivity", " :: surfaceChanged()");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("EcgDrawGraphActivity", " :: surfaceCreated()");
			// The display thread is created once and started only if it is not running, so a
			// recreated surface reuses it; setting the enable flag afterwards starts a new sweep.
			if (mDisplayEcgThread == null) {
				mDisplayEcgThread = new DisplayEcgThread();
			}

			if( mDisplayEcgThread.isAlive() == false ) {
				Log.i("EcgDrawGraphActivity", " :: mDisplayEcgThread.start()");
				mDisplayEcgThread.start();
			}
			mbEnableDrawEcg = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("EcgDrawGraphActivity", " :: surfaceDestroyed()");
		}
	};//private class MyCallBack implements SurfaceHolder.Callback {
}
