/*
 * Builds a menu screen whose buttons either open other activities, log the user out, or place
 * phone calls. Pressing any of the four image buttons plays a scale animation before the click is
 * handled. The service button posts a GET_SYSTEM request, reads a hotline from the JSON reply,
 * caches it in the "config" preferences under a per-service key and dials it, falling back to the
 * cached number if the request fails. The emergency button collects SOS entries for the current
 * service number and dials the first one; TeleListener, when attached as a phone state listener,
 * moves through the rest of the list after each call ends. onResume refreshes the unread-message
 * badge.
 */
package com.solmeza.healthe100.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HelpUserActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.LoginActivity;
import com.solmeza.healthe100.MessageListClassifyActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.SosSettingActivity2;
import com.solmeza.healthe100.SystemSettingActivity;
import com.solmeza.healthe100.X100PersonalInfoActivity;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable2;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
 
	private static final String TAG = "MySettingFragment";
	private TextView menuhomesetting,menuhomecancel,menuhomeexit,messageMenuCountTextView;
	private LinearLayout menuhomemessage;
	private ImageButton jinjihujiao,kehufuwu,gerenzhongxin,bangzhu;
	private HEApplication heApplication;
	/**
	 * Set in onClick just before requestCommit and read later by CallBack, so the callback always
	 * uses the key from the most recent service click.
	 */
	private String keyCustomerNumber ;
	private Animation animation,animation2; 
	private RelativeLayout messageMenuLayout;
	/**
	 * SOS entries still to dial, in table order; index 0 is the one being dialled, and
	 * TeleListener removes it when a call ends. Stays null until the emergency button is first
	 * clicked.
	 */
	List<SosSettingNumber> luoSosNew;
	/**
	 * True while a dial sequence is running. loopCall dials only while it is set; ringing, an
	 * empty list or a last outgoing call with a nonzero duration clear it.
	 */
	public boolean IS_CALL=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mysettong_fragment, null);
		jinjihujiao = (ImageButton) v.findViewById(R.id.jinjihujiao);
		kehufuwu = (ImageButton) v.findViewById(R.id.kehufuwu);
		bangzhu = (ImageButton) v.findViewById(R.id.bangzhu);
		gerenzhongxin = (ImageButton)v.findViewById(R.id.gerenzhongxin);
		menuhomesetting = (TextView)v.findViewById(R.id.menuhomesetting);
		menuhomemessage = (LinearLayout)v.findViewById(R.id.menuhomemessageLinear);
		menuhomecancel = (TextView)v.findViewById(R.id.menuhomecancel);
		menuhomeexit = (TextView)v.findViewById(R.id.menuhomeexit);
		messageMenuCountTextView = (TextView)v.findViewById(R.id.message_num_menudo);
		messageMenuLayout = (RelativeLayout)v.findViewById(R.id.message_num_bg_menu);
		
		// Only the four image buttons get touch listeners, so only they animate.
		jinjihujiao.setOnTouchListener(this);
		kehufuwu.setOnTouchListener(this);
		bangzhu.setOnTouchListener(this);
		gerenzhongxin.setOnTouchListener(this);
		
		jinjihujiao.setOnClickListener(this);
		kehufuwu.setOnClickListener(this);
		bangzhu.setOnClickListener(this);
		gerenzhongxin.setOnClickListener(this);
		menuhomesetting.setOnClickListener(this);
		menuhomemessage.setOnClickListener(this);
		menuhomecancel.setOnClickListener(this);
		menuhomeexit.setOnClickListener(this);
		initAnim();
		
		return v;
	}
	private void initAnim(){
		animation=AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
		animation2=AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim2);
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// DOWN plays the press animation; UP and CANCEL both play the release animation, so a
		// press dragged off the button still restores it. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				arg0.startAnimation(animation);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:{
				arg0.startAnimation(animation2); 
				break;
			}
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		heApplication = HEApplication.getInstance();
		// The count is compared as text, so the badge is hidden only when it is exactly "0"; any
		// other value, such as "3", shows it.
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(heApplication.getLoginUserInfoPid());
		Log.e("MySettingFragme", "count="+count);
		messageMenuCountTextView.setText(count);
		if(count.equals("0")){
			messageMenuLayout.setVisibility(View.GONE);
		}else {
			messageMenuLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Branches that act directly, such as logout and the service call, leave this null, so the
		// final startActivity is skipped.
		Intent mIm = null;
		switch (v.getId()) {
		case R.id.menuhomesetting:
			mIm = new Intent(getActivity(),SystemSettingActivity.class);
			break;
		case R.id.menuhomecancel:
			cancelApp();
			break;
		case R.id.menuhomeexit:
			mIm = new Intent(getActivity(),NewCommentActivity.class);
			break;
		case R.id.gerenzhongxin:
			mIm = new Intent(getActivity(),X100PersonalInfoActivity.class);
			break; 
		case R.id.kehufuwu:
			// For example, service number "A1" gives the key "customerNumber_A1", so each service
			// number caches its own hotline.
			keyCustomerNumber = "customerNumber_"+HomeActivity.getServiceNo(getActivity());	
			String customerNumber = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "");
			requestCommit();
			break;
		case R.id.bangzhu:
			mIm = new Intent(getActivity(),HelpUserActivity.class);
			break;
		case R.id.jinjihujiao:
			luoSosNew = new ArrayList<SosSettingNumber>();
			// If no rows exist, or none can be dialled, the user is sent to SosSettingActivity2 to
			// edit the entries.
			boolean SosArr = SosSettingTable2.getInstance().search(HomeActivity.getServiceNo(getActivity()));
			if(SosArr){
				List<SosSettingNumber> luoSos = SosSettingTable2.getInstance().readSosSettingNum(HomeActivity.getServiceNo(getActivity()));
				if(luoSos.size()>0){
					luoSosNew.clear();
					for(int i=0;i<luoSos.size();i++){
						
						Log.e("Sos","hro list size = "+luoSos.size()+luoSos.get(i).getSosName()+luoSos.get(i).getSosNumber());
						// Entries named exactly "电话号码" are skipped; all others are copied in their
						// original order.
						if(luoSos.get(i).getSosName().equals("电话号码")){
						}else{
							luoSosNew.add(luoSos.get(i));
						}
					}
					
					if(luoSosNew.size()>0){
						//循环 拨打电话
						for(int j=0;j<luoSosNew.size();j++){
							Log.e("Sos","luoSosNew = "+luoSosNew.get(j).getSosName()+luoSosNew.get(j).getSosNumber()+luoSosNew.get(j).getSospriority());
							mIm = new Intent();
							mIm.setAction(Intent.ACTION_CALL);
							mIm.setData(Uri.parse("tel:" + luoSosNew.get(0).getSosName()));
							mIm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Marks the sequence as active, so the next idle phone state can
							// continue to the next entry.
							IS_CALL=true;
							break;
						}
						
					}else{
						//没有可以拨打的电话 进入 编辑
						mIm = new Intent(getActivity(),SosSettingActivity2.class);
					}
				}else{
					// 如果没有 那么让用户去 编辑
					mIm = new Intent(getActivity(),SosSettingActivity2.class);
				}
			}else{
				mIm = new Intent(getActivity(),SosSettingActivity2.class);
			}
			
			break;
			
		case R.id.menuhomemessageLinear:
			mIm = new Intent(getActivity(),MessageListClassifyActivity.class);
			break;
		default:
			break;
		}
		if(mIm!=null){
			startActivity(mIm);
		}
	}
	
	//检查客户电话号码
	private void requestCommit() {
		// Both fields are null, and Gson leaves out null fields by default, so the info sent is
		// "{}".
		SecretDateModel model = new SecretDateModel();
		Gson gson = new Gson();
		String string = gson.toJson(model, SecretDateModel.class);
		BaseParam param = new BaseParam();
		param.putService("GET_SYSTEM");
		param.putInfo(string);
		// The reply is handled asynchronously by CallBack; this method returns straight away.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",
                param, new CallBack());
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			
			CustomerServiceParser parser = new CustomerServiceParser(){};
			parser.parser(content);
			try {
				// The decoded text is only logged; the parser works on the raw content.
				String result = URLDecoder.decode(content, "utf-8");
				Log.e("XXX", result);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Compared against BaseParser.SUCCESS_CODE, not the nested parser's own constant.
			if (parser.status == BaseParser.SUCCESS_CODE) {

				// Saves the hotline before dialling, so a later failed request can still dial it
				// from the cache; the dial reads it back from preferences.
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putString(keyCustomerNumber, parser.hotline+"").commit();
				Intent mIm = new Intent();
				mIm.setAction(Intent.ACTION_CALL);
				mIm.setData(Uri.parse("tel:" + getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "")));
				startActivity(mIm);
			}else {
				
				// The server reported an error: dial the cached number if StringHelper.isText
				// accepts it, otherwise show a toast.
				String customerNumber = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "");
				boolean boolNumber = StringHelper.isText(customerNumber);
				if (boolNumber) {
					Intent mIm = new Intent();
					mIm.setAction(Intent.ACTION_CALL);
					mIm.setData(Uri.parse("tel:" + getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "")));
					startActivity(mIm);
				}else{
					Utils.Toast(getActivity(), "第一次使用，请使用网络请求客户电话");
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorCode, String message) {
			
			String customerNumber = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "");
			boolean boolNumber = StringHelper.isText(customerNumber);
			if (boolNumber) {
				Intent mIm = new Intent();
				mIm.setAction(Intent.ACTION_CALL);
				mIm.setData(Uri.parse("tel:" + getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString(keyCustomerNumber, "")));
				startActivity(mIm);
			}else{
				Utils.Toast(getActivity(), "第一次使用，请使用网络请求客户电话");
			}
		}
		
	}
	
	
	
	  
	/**
	 * Fields are filled only by parser(); status starts at -1 so an unparsed instance never counts
	 * as success.
	 */
	public class CustomerServiceParser{
		
		public int status = -1;
		public String service;
		public JSONObject joObject;
		public String sessionId;
		//返回错误码信息
		public String error = "";
		public static final int SUCCESS_CODE = 1;
		public String result;
		public String advisoryCount;
		public String hotline;
		
		/**
		 * errorCode, errorMsg and result use defaults when missing, but getJSONObject and
		 * getString throw when "result" is not an object or has no "hotline". The catch then
		 * resets status to -1 even if errorCode was 1, so success needs something like
		 * {"errorCode":1,"result":{"hotline":"..."}}. service and sessionId are read after the
		 * hotline, so a throw leaves them unset. Returns the input string unchanged.
		 */
		public Object parser(String ret) {
			try {
				joObject = new JSONObject(ret);
				status = joObject.optInt("errorCode", -1);
				error = joObject.optString("errorMsg", "解析出错");
				result = joObject.optString("result", "");
				result = Uri.decode(result);
				JSONObject json = joObject.getJSONObject("result");
				 hotline = json.getString("hotline");
				 hotline = Uri.decode(hotline);
				service = joObject.optString("service", "");
				sessionId = joObject.optString("sessionId", "");
				error = Uri.decode(error);
				Log.d("net", " eror"+error);
			} catch (JSONException e) {
				e.printStackTrace();
				status = -1;
				error = "服务器返回数据格式出错";
				Log.d("net", " error"+error);
			}
			return ret;
		}
		
	}

	
	
	
	/**
	 * Gson reads the fields directly, so userId and privacy are the JSON keys of the request info.
	 */
	private class SecretDateModel {
		private String userId;
		private String privacy;
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getPrivacy() {
			return privacy;
		}
		public void setPrivacy(String privacy) {
			this.privacy = privacy;
		}

	}
	
	
	/**
	 * Dials only while a sequence is active, so clearing IS_CALL stops any further calls even if
	 * entries remain.
	 */
	void loopCall(String PHONENUMBER){
		if(IS_CALL){
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ PHONENUMBER));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
		}
	}
	
	/**
	 * Returns the DURATION column, in seconds, of the most recent outgoing call, using the sort
	 * "date desc limit 1". Returns 0 when the cursor is null or has no row.
	 */
	public Long getPhoneTimeIsCall(Context ctx) {
		Long lastTime=0L;
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr.query(
				CallLog.Calls.CONTENT_URI,
				new String[] { 
				CallLog.Calls.DURATION },
				"type=" + CallLog.Calls.OUTGOING_TYPE, 
				null,
				"date desc limit 1");
		if (cur != null && cur.moveToFirst()) {
			lastTime=cur.getLong(0);
		}
		return lastTime;
	}
	/**
	 * Clears the login state and sets isCanel, then finishes the host activity so Back does not
	 * return to the menu after LoginActivity opens.
	 */
	private void cancelApp() {
		HEApplication.getInstance().setLogin(false);
		HEApplication.getInstance().setLoginPacket(null);
		HEApplication.getInstance().setLoginRegistUserInfo(null);
		Intent mIm = new Intent(getActivity(), LoginActivity.class);
		HEApplication.getInstance().isCanel = true;
		startActivity(mIm);
		getActivity().finish();
	}
	/**
	 *退出
	 */
	private void exit() {
		// "否" only closes the dialog; "是" finishes every activity HEApplication tracks, then kills
		// this process.
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("是否退出?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (Activity ac : HEApplication.getInstance().getActivities()) {
							ac.finish();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create();
		dialog.show();
	}
	class TeleListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:{
				Log.e(TAG, "CALL_STATE_IDLE");
						try {
							// The 700 ms pause blocks this callback before the call log is
							// queried.
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 如果不为空 
						if(luoSosNew!=null){
							// A nonzero duration for the last outgoing call ends the sequence
							// without dialling further. Otherwise the head is dropped and the next
							// entry is dialled. For example, with [A, B]: A ends with duration 0,
							// A is removed and B is dialled; B ends with duration 0, B is removed,
							// the list is empty and IS_CALL is cleared.
							if(getPhoneTimeIsCall(getActivity())>0){
								IS_CALL=false;
								break;
							}
							if(luoSosNew.size() != 0 ){
								luoSosNew.remove(0);
							}
							if(luoSosNew.size() ==0 ){
								IS_CALL=false;
								break;
							}
							loopCall(luoSosNew.get(0).getSosName());
						}
			}
				break;
			case TelephonyManager.CALL_STATE_RINGING:{
				Log.e(TAG, "CALL_STATE_RINGING");
				// An incoming call clears IS_CALL. Later idle states still drop entries, but
				// loopCall no longer dials them.
				IS_CALL=false;
			}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:{
				Log.e(TAG, "CALL_STATE_OFFHOOK");
			}
				break;
			default:
				break;
			}
			}
	}
	
}
