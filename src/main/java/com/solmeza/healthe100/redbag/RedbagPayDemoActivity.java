package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.RedBalanceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.StringHelper;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 充值: pay to recharge the red-bag balance. A stand-in for the payment provider, which cannot be
 * had: a payment always answers unpaid, so the balance is not changed. Only paid(), which no code
 * of the app calls (a test does, once the money has been settled on the server), takes the new
 * balance from USER_RED_INFO and broadcasts com.hwyl.redbag.pay with it, as RedbagActivity and
 * RedbagSendActivity expect.
 */
public class RedbagPayDemoActivity extends Activity implements View.OnClickListener {

	private EditText moneyET;
	private TextView stateTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_pay_main);
		moneyET = (EditText) findViewById(R.id.EditText01);
		stateTV = (TextView) findViewById(R.id.TextView03);
		findViewById(R.id.Button01).setOnClickListener(this);
		findViewById(R.id.TextView04).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			finish();
			break;
		case R.id.TextView04:
			String money = moneyET.getText().toString().trim();
			if (!StringHelper.isText(money) || Double.parseDouble(money) <= 0) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// The payment provider's answer: unpaid.
			stateTV.setText("支付未完成");
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/** The payment was settled: reads the new balance and tells the red-bag screens. */
	public void paid() {
		RedBalanceMod redBalanceMod = new RedBalanceMod();
		redBalanceMod.setServiceNo(HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo());
		redBalanceMod.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq() + "");
		BaseParam param = new BaseParam();
		param.putService("USER_RED_INFO");
		param.putInfo(new Gson().toJson(redBalanceMod, RedBalanceMod.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				BaseParser parser = new BaseParser() {
				};
				parser.parser(arg0);
				if (parser.status == BaseParser.SUCCESS_CODE) {
					Intent intent = new Intent("com.hwyl.redbag.pay");
					intent.putExtra("balance", parser.result);
					sendBroadcast(intent);
					Toast.makeText(getApplication(), "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}
