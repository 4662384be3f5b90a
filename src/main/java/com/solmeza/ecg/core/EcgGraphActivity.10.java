package com.solmeza.ecg.core;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HeartElecActivity;
import com.solmeza.healthe100.HeartElecMainMenuActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.LoginActivity;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.net.packets.HeartIsExist;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BaseParserDrug;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {
	private static String recordTime;
	public  String getServiceNo;
	private static String ifTranslation;
	ProgressDialog mProgressDialog;

	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 * @param message
	 *            提示框内容
	 */
	protected void showProgressDialog(String title, String message) {
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	/***
	 * 注销mProgressDialog
	 * 
	 */
	protected void dissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog mProDialog;

	private View getDialogView(int ResourceId, String Objectmessage) {
		View view = LinearLayout.inflate(this, ResourceId, null);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(Objectmessage);
		return view;
	}

	/**
	 * 显示申请判读确认对话框
	 * 
	 * @param messageBody
	 *            提示信息体
	 */
	public void showLoadingRequestButton(String messageBody,
			final String intentTime) {
		View view = getDialogView(R.layout.progress_dialog_request_view,
				messageBody);
		final Button btnok = (Button) view.findViewById(R.id.dialog_ok_Button);
		final Button btncancel = (Button) view
				.findViewById(R.id.dialog_cancel_Button);
		btnok.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.VISIBLE);
		if (mProDialog == null) {
			mProDialog = new AlertDialog.Builder(this).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			mProDialog.setCancelable(false);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		} else {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			mProDialog = new AlertDialog.Builder(this).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			mProDialog.setCancelable(false);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		}
		btncancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		btnok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetQueryisExist(intentTime);
				dismissDialog();
			}
		});
	}

	/**
	 * 关闭申请判读对话框
	 */
	public final void dismissDialog() {
		// 判断是否处于显示状态
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	/**
	 * 显示上传进度对话框
	 */
	public void showUpRequestButton(String messageBody) {
		View view = getDialogView(R.layout.progress_dialog_request_view,
				messageBody);
		ProgressBar mPro = (ProgressBar) view.findViewById(R.id.progressview);
		mPro.setVisibility(View.VISIBLE);
		if (mProUpDialog == null) {
			mProUpDialog = new AlertDialog.Builder(this).create();
			mProUpDialog.setView(view, 0, 0, 0, 0);
			mProUpDialog.setCancelable(false);
			mProUpDialog.setCanceledOnTouchOutside(false);
			mProUpDialog.show();
		} else {
			if (mProUpDialog.isShowing()) {
				mProUpDialog.dismiss();
			}
			mProUpDialog = new AlertDialog.Builder(this).create();
			mProUpDialog.setView(view, 0, 0, 0, 0);
			mProUpDialog.setCancelable(false);
			mProUpDialog.setCanceledOnTouchOutside(false);
			mProUpDialog.show();
		}
	}

	private AlertDialog mProUpDialog;

	/**
	 * 关闭上传进度对话框
	 */
	public final void dismissUpDialog() {
		// 判断是否处于显示状态
		if (mProUpDialog != null && mProUpDialog.isShowing()) {
			mProUpDialog.dismiss();
			mProUpDialog = null;
		}
	}

	/**
	 * 
	 * 查询服务器上是否已存在该测量数据
	 * 
	 */
	private void GetQueryisExist(String HeartmeasurementTime) {
		String mServiceNo = HomeActivity.getServiceNo(EcgGraphActivity.this);
		int mUserSeq = HomeActivity.getUserSeq(EcgGraphActivity.this);
		QueryHeartModel queryModel = new QueryHeartModel();
		queryModel.setServiceNo(mServiceNo);
		queryModel.setUserSeq(mUserSeq);
		try {
			queryModel.setMeasurementTime(DateTimeChange(HeartmeasurementTime)
					.getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		String sendHeartData = gson.toJson(queryModel, QueryHeartModel.class);
		System.out.println(sendHeartData);

		BaseParam baseParam = new BaseParam();
		baseParam.putService("GET_DATASERVICE");
		baseParam.putInfo(sendHeartData);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBackHeart());
	}

	/**
	 * 查询数据库本地心电数据，将与测量时间匹配的数据取出发送
	 * 
	 * @param HeartmeasurementTime
	 */
	private void sendDbHeartData(String HeartmeasurementTime) {
		List<LocalHeartElec> LocalList = new ArrayList<LocalHeartElec>();
		LocalList = LocalHeartElecTable.getInstance().readLocalHeartElec(
				HomeActivity.getServiceNo(EcgGraphActivity.this));
		LocalHeartElec heartElecModel = new LocalHeartElec();
		if (LocalList.size() > 0) {
			for (int i = 0; i < LocalList.size(); i++) {
				heartElecModel = new LocalHeartElec();
				Log.e("EcgDrawGraphActivity", "HeartmeasurementTime="
						+ HeartmeasurementTime + "idtime="
						+ LocalList.get(i).getId());
				if (HeartmeasurementTime.equals(LocalList.get(i).getId())) {
					Log.e("EcgDrawGraphActivity", "Heartsend");
					Send_HeartBeatData(LocalList.get(i).getId(),
							LocalList.get(i).getServiceNo(), LocalList.get(i)
									.getUserSeq(), LocalList.get(i)
									.getHeartRate(), LocalList.get(i)
									.getGroupNo(), 1, 1, LocalList.get(i)
									.getHeartData(), LocalList.get(i)
									.getDeviceType(), LocalList.get(i)
									.getDiagnoseInfo(), LocalList.get(i)
									.getHeartDrawPro(), LocalList.get(i).getId());
				}
			}
		}
	}

	/**
	 * 创建心电测量发送实体类并上传
	 * 
	 * @param id
	 * 
	 * @param serviceNo
	 *            设备编号
	 * @param userSeq
	 *            用户ID
	 * @param heartBeat
	 *            心跳值
	 * @param GroupNo
	 *            组序数
	 * @param packNum
	 *            包总数
	 * @param packSeq
	 *            包编号
	 * @param ECG
	 *            心电基准波形
	 * @param deviceType
	 *            链接设备类型
	 * @param diagnoseInfo
	 *            自动诊断信息
	 * @param strEcgDataPro
	 *            波形变化标记
	 * @param measurementTime
	 *            测量时间
	 */
	void Send_HeartBeatData(String id, String serviceNo, int userSeq,
			int heartBeat, int GroupNo, int packNum, int packSeq, String ECG,
			String deviceType, String diagnoseInfo, String strEcgDataPro,
			String measurementTime) {
		HeartBeatModel heartBeatModel = new HeartBeatModel();
		heartBeatModel.SetServiceNo(serviceNo);
		heartBeatModel.SetUserSeq(userSeq);
		heartBeatModel.SetSendWay("0");
		heartBeatModel.SetHeartRate(heartBeat + "");
		heartBeatModel.SetOnlySendHR("0");
		heartBeatModel.SetHeartDataForm("1");
		heartBeatModel.SetGroupNo(GroupNo + "");
		heartBeatModel.SetPackNum(packNum);
		heartBeatModel.SetPackSeq(packSeq);
		heartBeatModel.SetHeartData(ECG);
		heartBeatModel.setHeartDrawPro(strEcgDataPro);
		try {
			heartBeatModel.setMeasurementTime(DateTimeChange(measurementTime)
					.getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (deviceType != null) {
			heartBeatModel.setDeviceType(deviceType);
		} else {
			heartBeatModel.setDeviceType("");
		}
		if (diagnoseInfo != null) {
			heartBeatModel.setDiagnoseInfo(diagnoseInfo);
		} else {
			heartBeatModel.setDiagnoseInfo("");
		}

		Gson gson = new Gson();
		String sendHeartData = gson
				.toJson(heartBeatModel, HeartBeatModel.class);
		System.out.println("sendData=" + sendHeartData);
		showUpRequestButton("正在上传数据，请稍等..");
		BaseParam baseParam = new BaseParam();
		baseParam.put("sessionId", id);
		baseParam.putService("SEND_ECG_DATA");
		baseParam.putInfo(sendHeartData);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBackHeartData());

		AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", baseParam);
	}

	/**
	 * 将字符串转成时间格式
	 * 
	 * @param strDateTime
	 * @return
	 * @throws ParseException
	 */
	private Date DateTimeChange(String strDateTime) throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = (Date) df.parse(strDateTime);
		return d;
	}

	/**
	 * 判断是否已申请
	 * 
	 */
	private class CallBackHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(final String arg0) {
			super.onSuccess(arg0);
			Log.e("EcgDrawGraphActivity", "HeartArg0=" + arg0);
			HeartIsExist heartIsExistModel = JSON.parseObject(arg0,
					HeartIsExist.class);
			Log.e("EcgDrawGraphActivity", "HeartID="
					+ heartIsExistModel.getDataId());
			if (heartIsExistModel.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				Log.e("EcgDrawGraphActivity", "HeartIsExist="
						+ heartIsExistModel.getIsEixst());
				if (heartIsExistModel.getIsEixst().equals(
						String.valueOf(BaseParser.SUCCESS_CODE))) {
					Log.e("EcgDrawGraphActivity",
							"DataI=" + heartIsExistModel.getDataId()
									+ "ifTranslation="
									+ heartIsExistModel.getIfTranslation());
					if (!heartIsExistModel.getDataId().equals("")
							&& heartIsExistModel.getIfTranslation().equals("0")) {
						applyTranslation(heartIsExistModel.getDataId());
					} else {
						LocalHeartElec final_localHeartElecModel = new LocalHeartElec();
						if (LocalHeartElecTable.getInstance().isExists(
								recordTime)) {
							final_localHeartElecModel.setId(recordTime);
							final_localHeartElecModel.setIfTranslation("1");
							LocalHeartElecTable.getInstance()
									.updateStateAndIfTranslation(
											final_localHeartElecModel);
						}
						Utils.Toast(EcgGraphActivity.this, "已申请过判读，请等待医生判读结果");
						requestHeartPd.setEnabled(false);
						requestHeartPd.setText("已申请，请等待医生判读结果");
						requestHeartPd.setBackgroundColor(0xff888888);

						setResult(101);
					}
				} else {
					if (recordTime != null && !recordTime.equals("")) {

						sendDbHeartData(recordTime);
					}
				}
			} else {
				Utils.Toast("申请判读失败");
			}
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
		}
	}

	/**
	 * 申请判读的请求模型
	 */
	public class ApplyModel {
		String serviceNo;
		int userSeq;
		String id;

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
	}

	/**
	 * 申请远程判读的回调函数
	 * 
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			requestHeartPd.setEnabled(true);
			dismissUpDialog();
			BaseParserDrug parserDrug = new BaseParserDrug(){};
			parserDrug.parser(arg0);
			Log.e("EcgGraph", "ECGArg=" + arg0);
			String StringUrl;
			try {
				StringUrl = URLDecoder.decode(arg0, "UTF-8");
				Log.e("EcgGraph", "StringUrl=" + StringUrl);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (parserDrug.status == BaseParser.SUCCESS_CODE) {
				LocalHeartElec final_localHeartElecModel = new LocalHeartElec();
				if (LocalHeartElecTable.getInstance().isExists(recordTime)) {
					final_localHeartElecModel.setId(recordTime);
					final_localHeartElecModel.setIfTranslation("1");
					LocalHeartElecTable.getInstance()
							.updateStateAndIfTranslation(
									final_localHeartElecModel);
				}
				Utils.Toast(EcgGraphActivity.this, "申请判读成功，请等待医生的判读结果");
				requestHeartPd.setEnabled(false);
				requestHeartPd.setText("已申请，请等待医生判读结果");
				requestHeartPd.setBackgroundColor(0xff888888);
				(HEApplication.getInstance()).ifTranslation = "1";
			}
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			requestHeartPd.setEnabled(true);
			dismissUpDialog();
			Utils.Toast(EcgGraphActivity.this, "判读失败");
		}
	}

	private Button requestHeartPd;

	/**
	 * 查询请求模型
	 * 
	 */
	public class QueryHeartModel {
		private String serviceNo;
		private int userSeq;
		private String measurementTime;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String std) {
			serviceNo = std;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int std) {
			userSeq = std;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String std) {
			this.measurementTime = std;
		}
	}

	/**
	 * 显示通知栏
	 */
	private void notivityTitle() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent appintent;
		if (LoginActivity.B100_enjoy_status
				|| LoginActivity.B100_camera_login_status) {
			appintent = new Intent(this, HeartElecMainMenuActivity.class);
		} else {
			appintent = new Intent(this, HeartElecActivity.class);
		}
		appintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0,
				appintent, 0);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "健康宝数据上传失败，请重试";
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(this, "示例健康宝", "健康宝数据上传失败，请重试",
				appPendingIntent);
		notification.when = System.currentTimeMillis();
		mNotificationManager.notify(0, notification);
	}
}
