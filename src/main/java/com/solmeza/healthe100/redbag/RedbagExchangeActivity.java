/*
 * Lets the user turn an entered amount into points at a fixed rate and then submit the exchange.
 * The starting balance comes from the launching intent's "balance" extra. A TextWatcher keeps
 * tempMoney in step with the input, and dowithScore redraws the points preview and stores the
 * scaled value in tempBlance. A click on the exchange view checks tempBlance and posts the user's
 * ids and the truncated points as JSON. ExBack then shows the new total, broadcasts the returned
 * balance and closes the screen whatever the outcome.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.RedBalanceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.RedExchangeParser;

import java.text.DecimalFormat;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class RedbagExchangeActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "RedbagExchangeActivity";
	private Button backButton;
	private EditText scoreET;
	private TextView scoreTV; //  本次礼品分数
	private TextView accountTV; // 我的可用积分
	private TextView exchangeTV; // 立即兑换
	
	/**
	 * Points per unit of money: an amount of 2.5 previews as 25.00 and is sent as 25.
	 */
	private double EXCHANGE_RATE = 10 ;  // 比例
	/**
	 * Lower limit that dowithExchange checks against tempBlance, which is the scaled value, not
	 * the typed amount.
	 */
	private double ATLEAST_MONEY = 1 ;  // 最起码兑换
	private DecimalFormat df = new DecimalFormat("0.00");
	private String serviceNo ;
	private String userId ;
	private String userSeq ;
	/**
	 * Last trimmed input text. onTextChanged sets it, and both the preview and the request read
	 * it.
	 */
	private String tempMoney ;// 输入的钱数
	/**
	 * Formatted preview value: either "0.00" or the amount times EXCHANGE_RATE with two decimals.
	 */
	private String tempBlance ;// 本次礼品分数
	
	private String balance ; // 个人余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_exchange);

		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.Button01);
		scoreET = (EditText) findViewById(R.id.EditText01);
		scoreTV = (TextView) findViewById(R.id.TextView05);
		exchangeTV = (TextView) findViewById(R.id.TextView04);
		accountTV = (TextView) findViewById(R.id.TextView03);
		
		backButton.setOnClickListener(this);
		exchangeTV.setOnClickListener(this);
	}

	private void initData() {
		serviceNo = HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo();
		userSeq = HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()+"";
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();

		// Kept as a string. Each keystroke parses it again to compare it with the typed amount.
		balance = getIntent().getStringExtra("balance");
		Log.e(TAG, "红包 个人余额:"+balance);
		accountTV.setText(String.format(getString(R.string.exbalance), balance));
		// Runs before any input, so tempBlance holds "0.00" rather than null if the exchange view
		// is clicked first.
		dowithScore("");
		
		scoreET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				tempMoney = s.toString().trim();
				
				// Empty text skips the balance check.
				if (tempMoney.length() > 0) {
					if (Double.parseDouble(tempMoney) > Double.parseDouble(balance)) {
						Toast.makeText(RedbagExchangeActivity.this, "大于当前余额,请重新输入...",Toast.LENGTH_LONG).show();
						// Clearing the field runs this watcher again with empty text, so tempMoney
						// becomes empty and the preview drops back to 0.00.
						scoreET.setText("");
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Uses the value captured in onTextChanged. After an over-balance entry is
				// cleared, the nested call has already reset that value to empty.
				dowithScore(tempMoney);
			}
		});
	}
	
	/**
	 * Sets tempBlance and shows it between a one-character prefix and suffix, with only the number
	 * large and red.
	 */
	private void dowithScore(String exMoney) {
		
		tempBlance = "0.00";
		if (exMoney.length() > 0) {
			// For "2.5" with a rate of 10 this yields "25.00".
			tempBlance = df.format(Double.parseDouble(exMoney)*EXCHANGE_RATE)+"";
		}
		
		// 本次礼品分数
		Spannable WordtoSpan= new SpannableString("共"+tempBlance+"分");
		// For "共25.00分" the spans are: 0–1 is the prefix at size 30, 1–6 is the number at size 50
		// in red, and 6–7 is the suffix at size 30. The ranges follow the text length, so a number
		// of any width is covered.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 0, 1, 33);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 1, WordtoSpan.length()-1, 33);
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 1, WordtoSpan.length()-1, 33);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(30), WordtoSpan.length()-1, WordtoSpan.length(), 33);
		scoreTV.setText(WordtoSpan);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			doWithBack();
			break;
		case R.id.TextView04:
			dowithExchange();
			break;
		default:
			break;

		}
	}

	private void dowithExchange() {
		
		// dowithScore has set tempBlance since onCreate, so it always parses here.
		if (Double.parseDouble(tempBlance) <= 0) {
			Toast.makeText(RedbagExchangeActivity.this, "请先行输入兑换金额...",Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 分数不得低于最低兑换值
		if (Double.parseDouble(tempBlance) < ATLEAST_MONEY) {
			Toast.makeText(RedbagExchangeActivity.this, "红包金额至少1.00元",Toast.LENGTH_SHORT).show();
			return;
		}
		
		RedBalanceMod redBalanceMod = new RedBalanceMod();
		redBalanceMod.setServiceNo(serviceNo);
		redBalanceMod.setUserSeq(userSeq);
		redBalanceMod.setUserId(userId);
		// The cast truncates toward zero: 2.55 becomes 25.5 and is sent as "25".
		String exScore = (int)(Double.parseDouble(tempMoney)*EXCHANGE_RATE)+"";
		redBalanceMod.setScore(exScore);
		
		Gson gson = new Gson();
		String strJson = gson.toJson(redBalanceMod, RedBalanceMod.class);
		Log.e(TAG, "红包 积分兑换:"+strJson);
		
		// This encoded form is only logged; the request below carries the plain JSON.
		String modifyStr = android.util.Base64.encodeToString(strJson.getBytes(), android.util.Base64.DEFAULT);
		
		Log.e(TAG, "红包 积分兑换编码后:"+modifyStr);
		
		BaseParam param = new BaseParam();
		// The service name and the JSON info are the two request fields, and ExBack handles the
		// reply.
		param.putService("USER_RED_SCORE");
		param.putInfo(strJson);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExBack());
		
	}
	
	/**
	 * 积分兑换返回处理
	 * */
	private class ExBack extends AjaxCallBack<String>{

		/**
		 * On the success code, expects a result shaped "points/balance", for example "120/3.50".
		 * Here 120 goes to the shared score and the account label, and 3.50 is broadcast under
		 * "balance". There must be at least two slash-separated parts.
		 */
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:"+Uri.decode(arg0));
			
			RedExchangeParser parser = new RedExchangeParser(){};
			
			String exres = parser.parser(arg0);
			
			if(parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(RedbagExchangeActivity.this, "积分兑换成功",Toast.LENGTH_LONG).show();
				Log.e(TAG, "红包 积分兑换解析成功");
				// A success code with an empty result still shows the success toast, but nothing
				// else changes.
				if (exres.length() <= 0) {
					Log.e(TAG, "返回数据有误,暂不处理..");
				}else {

					String [] exresArray = exres.split("/");

					HEApplication.DEFAULTSCORE2 = exresArray[0];
					accountTV.setText(String.format(getString(R.string.exbalance), exresArray[0]));
					
					// 设定积分后发广播更新...
					Intent intent = new Intent("com.hwyl.redbag.score");
					// Receivers of com.hwyl.redbag.score get the second field as their balance
					// extra.
					intent.putExtra("balance", exresArray[1]);
					sendBroadcast(intent);
				}
			}else {
				Log.e(TAG, "解析失败:error"+Uri.decode(parser.error));
				Toast.makeText(getApplication(), "积分兑换失败..", Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so any parsed reply closes the screen.
			finish();
		}

		/**
		 * A network failure also closes the screen, after a toast.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "积分兑换 请求失败");
			Toast.makeText(getApplication(), "积分兑换失败,请检查当前网络...",Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	private void doWithBack() {
		finish();
	}

}
