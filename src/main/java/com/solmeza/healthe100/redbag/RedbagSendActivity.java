/*
 * Lets the logged-in user send one red bag of the same amount to each receiver named in the
 * intent. A watcher on the amount field checks every edit and caps it, then calls allNeedMoney,
 * which multiplies by the receiver count, shows the total and enables the send control.
 * sendRedbags checks that total against the balance and a 1.00 minimum, then posts a
 * Gson-serialised request. SendCallBack reads the new balance and bag ids from the reply,
 * broadcasts the balance, stores one local record per receiver through createRedbags and closes
 * the screen.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.mod.RedBalanceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.RedBagSendParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class RedbagSendActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RedbagSendActivity";

	private Button backButton;
	private TextView accountTV,nameTV;
	private TextView sendTV, moneyTV;
	private EditText scoreET, messET;

	/**
	 * Comes from the intent's "balance" extra and is parsed with Double.parseDouble in
	 * sendRedbags, so it must hold a number.
	 */
	private String balance;// 我的余额
	private String serviceNo, userId, useName, userSeq, userIcon;
	private String receIds, receNames;// 收红包人信息，给红包时使用
	private String userIdList[];// 收红包人信息，给红包时使用
	private String userNameList[];

	private String redbagMoney;
	private String redbagIds;//制作红包之后 生成的红包id
	/**
	 * Total for all bags as formatted by df, for example "7.50". It starts at "0.00", and after a
	 * successful send it holds the new balance instead.
	 */
	private String tempBlance;// 分发红包需要花费的金额
	/**
	 * Applies to the total (per-bag amount times receivers), not to each bag.
	 */
	private double ATLEAST_MONEY = 1;

	private DecimalFormat df;
	private LayoutInflater factory;
	private String leftMoney;// 分发红包之后的 个人余额
	/**
	 * Filled from the comma-separated ids in the reply; createRedbags pairs entry i with
	 * userIdList[i].
	 */
	private String redbagIdList[];// 分发红包之后的红包id数组

	private List<HLRedbag> sendRedbags = new ArrayList<HLRedbag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_send);
		initView();
		initData();
	}

	/** 初始化 View */
	private void initView() {

		backButton = (Button) findViewById(R.id.Button01);
		scoreET = (EditText) findViewById(R.id.EditText01);
		messET = (EditText) findViewById(R.id.EditText02);
		moneyTV = (TextView) findViewById(R.id.TextView05);
		sendTV = (TextView) findViewById(R.id.TextView04);
		accountTV = (TextView) findViewById(R.id.TextView03);
		nameTV = (TextView) findViewById(R.id.TextView06);

		backButton.setOnClickListener(this);
		sendTV.setOnClickListener(this);

		sendTV.setEnabled(false);
		// Two decimal places, used for both the total and the per-bag amount sent to the server.
		df = new DecimalFormat("0.00");
		factory = LayoutInflater.from(this);
	}

	/** 初始化数据 */
	private void initData() {

		serviceNo = HEApplication.getInstance().getLoginRegistUserInfo()
				.getUserServiceNo();
		userSeq = HEApplication.getInstance().getLoginRegistUserInfo()
				.getUserSeq() + "";
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		useName = HEApplication.getInstance().getLoginRegistUserInfo()
				.getUserName();
		userIcon = HEApplication.getInstance().getLoginRegistUserInfo()
				.getPicturePath();

		balance = getIntent().getStringExtra("balance");
		receIds = getIntent().getStringExtra("receIds");
		receNames = getIntent().getStringExtra("receNames");
		// Both extras must be present and are split on commas in the same way, so receiver i's id
		// and name share an index; the id count sets how many bags are paid for.
		userIdList = receIds.split(",");
		userNameList = receNames.split(",");
		tempBlance = "0.00";
		
		String nameHtml="<font color=\"#5F5F5F\">准备发给 </font><font color=\"#D92C3B\">"+receNames+"</font>";
		nameTV.setText(Html.fromHtml(nameHtml));
		
		IntentFilter pay = new IntentFilter();
		pay.addAction("com.hwyl.redbag.pay");

		Log.e(TAG, "红包 个人余额:" + balance + " 红包个数:" + userNameList.length);
		accountTV.setText(String.format(getString(R.string.exbalance), balance));

		// temp is refreshed in both the before and on-change callbacks, so afterTextChanged always
		// sees the current trimmed text.
		scoreET.addTextChangedListener(new TextWatcher() {
			private String temp;
			private int editStart;
			private int editEnd;
			private final int charMaxNum = 6;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s.toString().trim();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s.toString().trim();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "输入文字后的状态");
				// Empty text disables sending. The next test calls indexOf on the literal "." with
				// temp as the argument, so it holds only when temp is "." alone; any other text
				// goes on to parseDouble.
				if (temp.length() <= 0) {
					sendTV.setEnabled(false);
				} else if (".".indexOf(temp) == 0
						|| (".".indexOf(temp) == temp.length() - 1)) {
					sendTV.setEnabled(false);
				} else {
					editStart = scoreET.getSelectionStart();
					editEnd = scoreET.getSelectionEnd();
					// Above 1000 or longer than six characters, the character just before the
					// cursor is removed. For example, typing 1 after "100" gives "1001", which is
					// above 1000, so "100" is put back; only the above-1000 case shows a toast.
					if (Double.parseDouble(temp) > 1000
							|| temp.length() > charMaxNum) {
						if (Double.parseDouble(temp) > 1000) {
							Toast.makeText(getApplicationContext(),
									"最高红包金额1000元！",Toast.LENGTH_LONG).show();
						}
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						// Setting the text runs this watcher again on the shortened value.
						scoreET.setText(s);
						scoreET.setSelection(tempSelection);
					}
					// Recomputes the total on every accepted edit, so the shown sum follows the
					// field.
					allNeedMoney(temp);
				}
			}
		});
	}

	/**
	 * Example: "2.5" with three receivers gives 7.5, formatted as "7.50". A zero total disables
	 * sending; otherwise the per-bag amount is stored as "2.50" in redbagMoney and "共7.50元" is
	 * shown.
	 */
	private void allNeedMoney(String singleMoney) {
		tempBlance = df.format((Double.parseDouble(singleMoney))
				* userIdList.length)
				+ "";
		Log.e(TAG, "红包 全部金额:" + tempBlance);
		if (Double.parseDouble(tempBlance) == 0) {
			sendTV.setEnabled(false);
		} else {
			sendTV.setEnabled(true);
			redbagMoney = singleMoney;
			redbagMoney = df.format(Double.parseDouble(singleMoney));
			Spannable WordtoSpan = new SpannableString("共" + tempBlance + "元");
			// Spans index the built string: the first and last characters are size 30, and the
			// number between them is size 50 and red.
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 1, WordtoSpan.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x00, 0x00)), 1, WordtoSpan.length()-1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(30), WordtoSpan.length()-1, WordtoSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneyTV.setText(WordtoSpan);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Button01:
			doWithBack();
			break;
		case R.id.TextView04:
			sendRedbags();
			break;
		default:
			break;
		}
	}

	private void sendRedbags() {
		// Balance is checked before the minimum. With a balance of "5.00", a total of "6.00" opens
		// the top-up dialog, while a total of "0.50" shows the minimum toast.
		if (Double.parseDouble(balance) < Double.parseDouble(tempBlance)) {
			noEnoughTip();
		} else if(Double.parseDouble(tempBlance) < ATLEAST_MONEY){
			Toast.makeText(this, "红包金额至少1.00元",Toast.LENGTH_SHORT).show();
		}else {
			// The send control stops taking clicks once the request goes out; every callback path
			// then finishes the activity.
			sendTV.setClickable(false);
			RedBalanceMod redBalanceMod = new RedBalanceMod();
			redBalanceMod.setServiceNo(serviceNo);
			redBalanceMod.setUserSeq(userSeq);
			redBalanceMod.setUserId(userId);
			// The server gets the per-bag amount and the comma-separated receiver ids, not the
			// total.
			redBalanceMod.setMoney(redbagMoney);
			redBalanceMod.setContext(messET.getEditableText().toString().trim());
			redBalanceMod.setReviceInfo(receIds);

			Gson gson = new Gson();
			String resultString = gson.toJson(redBalanceMod,
					RedBalanceMod.class);
			Log.e(TAG, "红包 赠送红包:" + resultString);
			// The Base64 form is only logged; the posted info is the plain JSON string.
			Log.e(TAG,
					"红包 赠送红包编码后:"
							+ Base64.encodeToString(resultString.getBytes(),
									Base64.DEFAULT));
			BaseParam param = new BaseParam();
			// The service name and JSON body travel in BaseParam, and SendCallBack handles the
			// reply.
			param.putService("USER_RED_SEND");
			param.putInfo(resultString);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
					new SendCallBack());
		}
	}

	private void noEnoughTip() {
		// Cancel closes both the dialog and this screen; the other choice opens
		// RedbagChargeActivity and leaves this screen open underneath.
		AlertDialog.Builder builder = new AlertDialog.Builder(RedbagSendActivity.this);
		View dialogView = factory.inflate(R.layout.activity_redbag_noenough_dialog, null);
		builder.setView(dialogView);
		final Dialog dialog = new Dialog(RedbagSendActivity.this,
				R.style.NoticeDialog);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView cancelBuy = (TextView) dialogView.findViewById(R.id.TextView12);
		TextView consumeBuy = (TextView) dialogView.findViewById(R.id.TextView13);
		dialog.setContentView(dialogView);
		dialog.show();
		cancelBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RedbagSendActivity.this.finish();
			}
		});
		consumeBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedbagSendActivity.this,
						RedbagChargeActivity.class);
				RedbagSendActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	private class SendCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			RedBagSendParser parser = new RedBagSendParser() {
			};
			parser.parser(arg0);
			// On success, parser.result is the balance after sending and parser.ids the new bag
			// ids; createRedbags needs one id per receiver, in userIdList order.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "赠送红包 个人余额:" + parser.result+"赠送红包 ids:"+parser.ids);
				leftMoney=parser.result;
				redbagIds=parser.ids;
				redbagIdList=redbagIds.split(",");
				// tempBlance now carries the new balance, formatted to two places, for the
				// broadcast.
				tempBlance = df.format(Double.parseDouble(leftMoney));
				accountTV.setText(String.format(getString(R.string.exbalance), leftMoney));
				
				// Receivers of "com.hwyl.redbag.send" get the updated balance.
				Intent sendRedbagIn = new Intent("com.hwyl.redbag.send");
				sendRedbagIn.putExtra("balance", tempBlance);
				sendBroadcast(sendRedbagIn);
				
				// Local records are written only on a successful reply; a failed reply or network
				// error only shows a toast.
				createRedbags();
				Toast.makeText(getApplication(), "赠送红包成功!", Toast.LENGTH_SHORT).show();
			}else{
				Log.e(TAG, "红包赠送失败,请稍后再试..."+Uri.decode(parser.error));
				Toast.makeText(getApplication(), "红包赠送失败,请稍后再试...",Toast.LENGTH_SHORT).show();
			}
			// Finishes after both success and a server-side failure.
			RedbagSendActivity.this.finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "红包赠送 请求失败");
			Toast.makeText(getApplication(), "红包赠送失败,请检查当前网络...",Toast.LENGTH_SHORT).show();
			RedbagSendActivity.this.finish();
		}
	}

	/** 数据库插入 */
	private void createRedbags() {
		//生成本地数据
		LocalRedbagTable localRedbagTable=LocalRedbagTable.getInstance();
		// Writes one record per receiver, each with its own time stamp from formatAsSqlDateTime
		// and the same amount and message; bagType "2" is what puts it on the sent tab of
		// RedbagRecordsActivity.
		for(int i=0;i<userIdList.length;i++){//生成本地红包
			HLRedbag tempHlRedbag=new HLRedbag();
			tempHlRedbag.setUserId(userIdList[i]);
			tempHlRedbag.setName(userNameList[i]);
			
			String sendTime=DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
			tempHlRedbag.setDate(sendTime);
			
			tempHlRedbag.setOpenDate("");
			tempHlRedbag.setMoney(redbagMoney);
			tempHlRedbag.setPath("");
			tempHlRedbag.setContext(messET.getEditableText().toString().trim());
			tempHlRedbag.setId(redbagIdList[i]);
			
			tempHlRedbag.setReadStatus("1");
			tempHlRedbag.setStatus("2");
			tempHlRedbag.setOwnerId(userId);
			tempHlRedbag.setOwnerName(useName);
			tempHlRedbag.setBagType("2");
			localRedbagTable.save(tempHlRedbag);
			
			Log.e(TAG,"tempHlRedbag:"+tempHlRedbag.toString());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		doWithBack();
	}

	private void doWithBack() {
		this.finish();
	}

	private BroadcastReceiver redRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "com.hwyl.redbag.pay" action updates balance, the value sendRedbags
			// compares with the total.
			if ("com.hwyl.redbag.pay".equals(action)) {
				balance = intent.getStringExtra("balance");
			}
		}
	};
}
