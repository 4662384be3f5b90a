/*
 * Shows the user's red-packet balance and the number of unopened received packets, and keeps both
 * current. On creation it shows the balance cached in shared preferences, then asks the server for
 * the live balance. A successful reply sends two record requests, received ("1") and sent ("2").
 * Their callbacks each raise a flag so that doWithLocal runs only once both lists have arrived; it
 * merges them into the local table and recounts unopened packets. A broadcast receiver, registered
 * in initData and unregistered on leaving, adjusts the balance and count when other screens open,
 * send, exchange or charge, or when a pushed packet arrives.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.mod.RedBagReqMod;
import com.solmeza.healthe100.mod.RedBalanceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.RedBagsParser;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 红包主界面
 */

public class RedbagActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RedbagActivity";

	private TextView unpackTV, exchangeTV, rechangeTV,blanceTV;
	private ImageView sendRedBagIV;
	private Button backButton, recordsButton;
	
	private String userSeq,serviceNo,userId;
	/**
	 * Each flag is set true by its record callback, and both are reset in doWithLocal, so the
	 * merge waits for the second of the two replies in whichever order they arrive.
	 */
	private boolean recFlag=false,sendFlag=false;//收发记录是否已获取
	//我历史的红包
	private ArrayList<HLRedbag> myReceRedbags=new ArrayList<HLRedbag>();
	/**
	 * Both lists are replaced wholesale by the record callbacks rather than appended to, so each
	 * merge sees only the latest reply of each type.
	 */
	private ArrayList<HLRedbag> mySendRedbags=new ArrayList<HLRedbag>();
	//私有存储相关
	private SharedPreferences redbagPreferences;
	private SharedPreferences.Editor redbagEditor;
	
	/**
	 * Holds the received packets whose status is "2". It is rebuilt from the local table in
	 * doWithLocal, then edited in place by the open and push broadcasts, and its size drives the
	 * unpack tip.
	 */
	private ArrayList<HLRedbag> myPackedRedbags=new ArrayList<HLRedbag>();
	/**
	 * Static, so the value is shared by every instance of this activity in the process. The open
	 * broadcast adds to it, and it is formatted into the extras passed to the send and exchange
	 * screens.
	 */
	private static double currentBalance;
	/**
	 * Always gives two decimals, e.g. 12.5 becomes "12.50", so the cached string and the extras
	 * keep one shape.
	 */
	private DecimalFormat df=new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_main);
		// initView must run first, because initData calls dowithBalance, which writes into
		// blanceTV.
		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.Button01);
		recordsButton = (Button) findViewById(R.id.Button02);
		
		blanceTV = (TextView) findViewById(R.id.TextView03);
		exchangeTV = (TextView) findViewById(R.id.TextView04);
		rechangeTV = (TextView) findViewById(R.id.TextView05);
		unpackTV = (TextView) findViewById(R.id.TextView07);
		
		sendRedBagIV = (ImageView) findViewById(R.id.ImageView01);

		backButton.setOnClickListener(this);
		sendRedBagIV.setOnClickListener(this);
		recordsButton.setOnClickListener(this);
		exchangeTV.setOnClickListener(this);
		rechangeTV.setOnClickListener(this);
		unpackTV.setOnClickListener(this);
	}

	private void initData() {
		serviceNo = HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo();
		// userSeq is turned into a string by concatenation so it can be set on the request models.
		userSeq = HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()+"";
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		//广播接收器
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.hwyl.redbag.open");
		itFilter.addAction("com.hwyl.redbag.send");
		itFilter.addAction("com.hwyl.redbag.score");
		itFilter.addAction("com.hwyl.redbag.pay");
		itFilter.addAction("com.hwyl.redbag.jpush");
		// The receiver stays registered until doWithBack unregisters it, and it is in place before
		// any network reply arrives.
		registerReceiver(redbagReceiver, itFilter);
		//私有存储相关
		redbagPreferences = getSharedPreferences("hl_redbag",
				MODE_MULTI_PROCESS);
		// Kept as a field so that dowithBalance and the balance callback can write the cached
		// value on every change.
		redbagEditor = redbagPreferences.edit();
		
		String storeBalance=redbagPreferences.getString("rb_balance", "0.00");
		// Before the first save, the default "0.00" gives 0.0. parseDouble throws if the stored
		// string is not a number.
		currentBalance=Double.parseDouble(storeBalance);
		dowithBalance(storeBalance);//显示余额
		//请求网络 刷新信息---------
		getCurrentBalance();
	}
	
	//获取个人当前余额
	private void getCurrentBalance() {
		RedBalanceMod redBalanceMod = new RedBalanceMod();
		redBalanceMod.setServiceNo(serviceNo);
		redBalanceMod.setUserSeq(userSeq);
		Gson gson = new Gson();
		String dataStrin=gson.toJson(redBalanceMod, RedBalanceMod.class);
		Log.e(TAG, "红包 个人余额:"+dataStrin);
		Log.e(TAG, "红包 个人余额编码后:"+Base64.encodeToString(dataStrin.getBytes(), Base64.DEFAULT));
		BaseParam param=new BaseParam();
		param.putService("USER_RED_INFO");
		param.putInfo(dataStrin);
		// CBBack handles the reply, and the record requests are sent only from its success path. A
		// failed balance request therefore leaves the cached balance on screen with no records
		// merged.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",param,new CBBack());
	}

	// 余额显示
	private void dowithBalance(String tempBlance) {
		// Formats the text as the amount plus a currency character: the amount is large and gold,
		// the suffix small and white. For "12.50", the spans cover characters 0–5 and 5–6.
		SpannableString WordtoSpan = new SpannableString(tempBlance+"元");
		WordtoSpan.setSpan(new AbsoluteSizeSpan(80), 0, tempBlance.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 205, 69)), 0, tempBlance.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(40), tempBlance.length(), WordtoSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), tempBlance.length(), WordtoSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		blanceTV.setText(WordtoSpan);
		
		// Every displayed balance is also cached, so the next launch starts from the last known
		// value.
		redbagEditor.putString("rb_balance", tempBlance);
		redbagEditor.commit();// 提交数据;
	}

	//获取历史红包记录
	public void getBagList(String type){
		RedBagReqMod redBalanceMod = new RedBagReqMod();
		redBalanceMod.setServiceNo(serviceNo);
		redBalanceMod.setUserSeq(userSeq);
		redBalanceMod.setUserId(userId);
		redBalanceMod.setType(type);
		redBalanceMod.setPage("1");
		redBalanceMod.setPageSize("1000");
		Gson gson = new Gson();
		String dataStrin=gson.toJson(redBalanceMod, RedBagReqMod.class);
		Log.e(TAG, "红包 个人记录:"+dataStrin);
		Log.e(TAG, "红包 个人记录编码后:"+Base64.encodeToString(dataStrin.getBytes(), Base64.DEFAULT));
		BaseParam param=new BaseParam();
		param.putService("USER_RED_RECORD");
		param.putInfo(dataStrin);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",param,new BagListCallBack(type));
	}
	
	//处理收发的红包记录及未拆红包
	public void doWithLocal(){
		// Clearing both flags first means a later pair of replies must both arrive again before
		// the next merge.
		recFlag=false;
		sendFlag=false;
		Log.e(TAG, "本地数据处理...先行存储或更新");
		//先行存储或更新
		LocalRedbagTable localRedbagTable=LocalRedbagTable.getInstance();
		boolean isExist=false;
		HLRedbag receHlRedbag=null;
		for (int i = 0; i < myReceRedbags.size(); i++) {
			receHlRedbag=myReceRedbags.get(i);
			// The type is stamped locally before saving, because the readback below filters on it.
			receHlRedbag.setBagType("1");
			// Works as an upsert by id: existing rows are updated and new ones saved, so repeated
			// merges do not duplicate rows.
			isExist=localRedbagTable.dataExist(receHlRedbag.getId());
			if(isExist){
				//更新
				localRedbagTable.update(receHlRedbag);
				Log.e(TAG, "本地数据处理...更新接收红包");
			}else{
				//存储
				localRedbagTable.save(receHlRedbag);
				Log.e(TAG, "本地数据处理...存储接收红包");
			}
		}
		HLRedbag sendHlRedbag=null;
		for (int i = 0; i < mySendRedbags.size(); i++) {
			sendHlRedbag=mySendRedbags.get(i);
			sendHlRedbag.setBagType("2");
			isExist=localRedbagTable.dataExist(sendHlRedbag.getId());
			if(isExist){
				//更新
				localRedbagTable.update(sendHlRedbag);
				Log.e(TAG, "本地数据处理...更新发出红包");
			}else{
				//存储
				localRedbagTable.save(sendHlRedbag);
				Log.e(TAG, "本地数据处理...存储发出红包");
			}
		}
		//读取本地红包信息
		ArrayList<HLRedbag> localBags=localRedbagTable.readLocalRedbags(userId);
		myPackedRedbags.clear();
		HLRedbag tempRedbag=null;
		for (int i = 0; i < localBags.size(); i++) {
			tempRedbag=localBags.get(i);
			Log.e(TAG, localBags.size()+"receHlRedbag:"+tempRedbag.toString());
			if("1".equals(tempRedbag.getBagType())){//我接收的
				if("2".equals(tempRedbag.getStatus())){//未拆开
					myPackedRedbags.add(tempRedbag);
				}
			}
		}
		
		if(myPackedRedbags.size()>0){
			unpackTV.setVisibility(View.VISIBLE);
			// For example, three unopened packets pass 3 into the tip string's format.
			unpackTV.setText(String.format(getString(R.string.red_unpack_tip), myPackedRedbags.size()));
		}else{
			unpackTV.setVisibility(View.INVISIBLE);
		}
		HEApplication.getInstance().isMeasurement=true;
	}
	
	//获取个人余额回调
	private class CBBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			String decodedText = arg0;
			// 解析返回数据
			BaseParser parser = new BaseParser() {};
			parser.parser(decodedText);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "获取之 红包 个人余额:" + parser.result);
				if(StringHelper.isText(parser.result)){
					// The parsed text is reformatted to two decimals before display and caching,
					// e.g. "8.5" shows as "8.50". A non-numeric result makes parseDouble throw.
					currentBalance=Double.parseDouble(parser.result);
					dowithBalance(df.format(currentBalance));//显示余额
					redbagEditor.putString("rb_balance", df.format(currentBalance));
					redbagEditor.commit();// 提交数据;
				}else{
					blanceTV.setText("暂无余额信息");
				}
				// Both record requests go out together, so their callbacks can complete in either
				// order.
				getBagList("1");
				getBagList("2");
			} else {// 失败
				Log.e(TAG, "解析失败:error" + Uri.decode(parser.error));
				Toast.makeText(getApplication(), "暂无红包余额相关信息...",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "个人中心 请求失败");
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	//获取个人红包记录 1我领取的 2我发出的
	private class BagListCallBack extends AjaxCallBack<String> {
		String bagType;//用来区分是哪种红包
		public BagListCallBack(String type) {
			super();
			this.bagType=type;
		}
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			String decodedText = arg0;
			// 解析返回数据
			ArrayList<HLRedbag> parseRedbags=new ArrayList<HLRedbag>();
			RedBagsParser parser = new RedBagsParser() {
			};
			// The parser returns the list and sets status and error on itself, so the status check
			// must come after the parse call.
			parseRedbags = (ArrayList<HLRedbag>) parser.parser(decodedText);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// bagType tells the two concurrent callbacks apart. Each stores its list and
				// raises its flag, and whichever finishes second runs doWithLocal.
				if("1".equals(bagType)){
					Log.e(TAG, "获取之 红包 个人接收记录:" + parseRedbags.size());
					myReceRedbags=parseRedbags;
					recFlag=true;//接收记录已获取
					if(sendFlag){
						doWithLocal();
					}
				}else if("2".equals(bagType)){
					Log.e(TAG, "获取之 红包 个人发送记录:" + parseRedbags.size());
					mySendRedbags=parseRedbags;
					sendFlag=true;
					if(recFlag){
						doWithLocal();
					}
				}
			} else {// 失败
				Log.e(TAG, "解析失败:error" + Uri.decode(parser.error));
				Toast.makeText(getApplication(), "暂无红包记录相关数据...",
						Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "个人红包记录 请求失败");
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...",
					Toast.LENGTH_SHORT).show();
			// On a network failure the merge still runs, so the unopened count is shown from
			// whatever the local table holds. The list of this type keeps its previous contents.
			doWithLocal();//请求出问题，加载本地数据
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:// 返回上一页
			doWithBack();
			break;
		case R.id.Button02:
		{//红包记录
			Intent intent = new Intent(RedbagActivity.this,RedbagRecordsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.ImageView01://发红包
		{
			Intent intent = new Intent(RedbagActivity.this, RedbagPeopleActivity.class);
			// The balance is handed over as the formatted string, e.g. "12.50".
			intent.putExtra("balance", df.format(currentBalance));
			startActivity(intent);
		}
			break;
		case R.id.TextView04://兑换
		{
			Intent intent = new Intent(RedbagActivity.this, RedbagExchangeActivity.class);
			intent.putExtra("balance", df.format(currentBalance));
			startActivity(intent);
		}
			break;
		case R.id.TextView05://充值
		{
			Intent intent = new Intent(RedbagActivity.this, RedbagChargeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.TextView07://未拆开的红包
		{
			Intent intent = new Intent(RedbagActivity.this, RedbagPackedListRBActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
	//广播接受器
	private BroadcastReceiver redbagReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries different extras: open sends the opened packet; send, score and
			// pay send the new balance as a string; the push action sends a new packet.
			if("com.hwyl.redbag.open".equals(intent.getAction())){
				//打开后返回前一页面的 数据
				HLRedbag openRedbag=(HLRedbag) intent.getSerializableExtra("redbag");
				
				String openMoney=openRedbag.getMoney();
				// Opening adds the packet's money to the local balance without asking the server.
				// For example, 10.00 plus "2.50" shows 12.50.
				currentBalance=currentBalance+Double.parseDouble(openMoney);
				dowithBalance(df.format(currentBalance));//显示余额
				Log.e(TAG, "打开红包 修改当前余额为"+currentBalance);
				//移除已打开的红包
				for (int i = 0; i < myPackedRedbags.size(); i++) {
					// Matches by id against the unopened list. If the list holds 3 and the opened
					// one is found, 2 remain and the tip is updated.
					if(openRedbag.getId().equals(myPackedRedbags.get(i).getId()))
						myPackedRedbags.remove(i);
				}
				Log.e(TAG, "打开红包后 待拆红包数目:"+myPackedRedbags.size());
				if(myPackedRedbags.size()==0){
					unpackTV.setVisibility(View.INVISIBLE);
				}else{
					unpackTV.setText(String.format(getString(R.string.red_unpack_tip), myPackedRedbags.size()));
				}
			}else if("com.hwyl.redbag.send".equals(intent.getAction())){
				//发送红包后 修改余额
				currentBalance=Double.parseDouble(intent.getStringExtra("balance"));
				dowithBalance(df.format(currentBalance));//显示余额
				Log.e(TAG, "赠送红包 修改当前余额为"+currentBalance);
				//再次请求记录 以同步数据
				Log.e(TAG, "赠送红包后 再次请求 以 同步数据");
				getBagList("1");
				getBagList("2");
			}else if("com.hwyl.redbag.score".equals(intent.getAction())){//积分兑换
				currentBalance=Double.parseDouble(intent.getStringExtra("balance"));
				dowithBalance(df.format(currentBalance));//显示余额
			}else if("com.hwyl.redbag.pay".equals(intent.getAction())){//现金充值
				currentBalance=Double.parseDouble(intent.getStringExtra("balance"));
				dowithBalance(df.format(currentBalance));//显示余额
			}else if("com.hwyl.redbag.jpush".equals(intent.getAction())){//收到推送红包链接
				//显示收到  并且红包数量加一
				HLRedbag jpushRedbag=(HLRedbag) intent.getSerializableExtra("redbag");
				// A pushed packet is counted at once without touching the local table. The next
				// merge rebuilds the list from the table.
				myPackedRedbags.add(jpushRedbag);
				Log.e(TAG, "接收推送红包后 待拆红包数目:"+myPackedRedbags.size());
				if(myPackedRedbags.size()==0){
					unpackTV.setVisibility(View.INVISIBLE);
				}else{
					unpackTV.setVisibility(View.VISIBLE);
					unpackTV.setText(String.format(getString(R.string.red_unpack_tip), myPackedRedbags.size()));
				}
			}
		}
	};
	
	// 关闭之后的处理
		private void doWithBack() {
			// The null check and reset let this run more than once, which matters because it is
			// reached from both the back button and the back key.
			if (redbagReceiver != null) {
				unregisterReceiver(redbagReceiver);
				redbagReceiver = null;
			}
			finish();
		}

	@Override
	public void onBackPressed() {
		// super finishes the activity, and doWithBack then unregisters the receiver.
		super.onBackPressed();
		doWithBack();
	}
	
}
