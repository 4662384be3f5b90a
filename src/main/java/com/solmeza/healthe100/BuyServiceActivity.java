/*
 * Lists the member's service items when the screen opens and again after paid(). Both go through
 * queryMyService, whose callback writes the list or an error text into tv_buyservice_mine. The
 * paid flag is carried into the callback, so only the second query toasts success and sets
 * RESULT_OK. The buy button only writes a state text and never starts a query.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.MyServiceListParser;
import com.solmeza.healthe100.utils.Utils;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 购买服务: buy a service package, opened when the user has no service card or no service left.
 * Shows the member's service items (QUERY_MYSERVICE). The purchase is a stand-in for the payment
 * provider, which cannot be had: it always answers unpaid. Only paid(), which no code of the app
 * calls (a test does, once the package has been added on the server), reads the items again and
 * answers RESULT_OK.
 */
public class BuyServiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * mine shows the item list or an error, and state shows the payment outcome.
	 */
	private TextView tv_buyservice_mine, tv_buyservice_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_buyservice);
		tv_buyservice_mine = (TextView) findViewById(R.id.tv_buyservice_mine);
		tv_buyservice_state = (TextView) findViewById(R.id.tv_buyservice_state);
		findViewById(R.id.bt_buyservice).setOnClickListener(this);
		getActivityHelper().setActionBarTitle("购买服务");
		getActivityHelper().setupActionLeftButton("返回", this);
		queryMyService(false);
	}

	/**
	 * paid is final so the anonymous callback can read it. It is false when the screen opens and
	 * true after a settled purchase.
	 */
	private void queryMyService(final boolean paid) {
		QueryModel model = new QueryModel();
		// Both identifiers are read through HomeActivity's static getters and become JSON keys of
		// QueryModel.
		model.serviceNo = HomeActivity.getServiceNo(this);
		model.userSeq = HomeActivity.getUserSeq(this);
		BaseParam param = new BaseParam();
		param.putService("QUERY_MYSERVICE");
		param.putInfo(new Gson().toJson(model, QueryModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				MyServiceListParser parser = new MyServiceListParser();
				// Unchecked cast to the parser's item type. The status is checked next, before the
				// list is walked.
				List<MyServiceListParser.UserSProductRes> list = (List<MyServiceListParser.UserSProductRes>) parser.parser(t);
				if (parser.status != BaseParser.SUCCESS_CODE) {
					tv_buyservice_mine.setText("查询服务失败");
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (MyServiceListParser.UserSProductRes item : list) {
					// Two known codes get Chinese names, and any other code is shown as it came.
					String name = "ECG_ANALYSIS".equals(item.serviceItemCode) ? "心电判读"
							: ("ONLINE_SERVICE".equals(item.serviceItemCode) ? "在线咨询" : item.serviceItemCode);
					// Each line reads like 心电判读：剩余3/10次，有效期至 followed by the end date, giving
					// remaining over total.
					sb.append(name).append("：剩余").append(item.serviceItemRemain).append("/")
							.append(item.serviceItemTotal).append("次，有效期至").append(item.serviceItemEndDate).append("\n");
				}
				// An empty list means the member has no package. trim drops the last newline.
				tv_buyservice_mine.setText(sb.length() == 0 ? "您还没有服务套餐" : sb.toString().trim());
				// RESULT_OK is set only after a successful re-read, so a failed query after paying
				// leaves the result unset. setResult does not close the screen.
				if (paid) {
					Utils.Toast(BuyServiceActivity.this, "购买成功");
					setResult(Activity.RESULT_OK);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// No result is set here, even when this query followed paid().
				tv_buyservice_mine.setText("网络异常，请检查网络");
			}
		});
	}

	/** The purchase was settled: reads the member's service items again. */
	public void paid() {
		// Clears the unpaid text left by the buy button before the re-read.
		tv_buyservice_state.setText("");
		queryMyService(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_buyservice:
			// The payment provider's answer: unpaid.
			tv_buyservice_state.setText("支付未完成");
			Utils.Toast(this, "支付未完成");
			break;
		default:
			break;
		}
	}

	/**
	 * Gson serializes this into the info field, and its field names become the JSON keys.
	 */
	private class QueryModel {
		public String serviceNo;
		public int userSeq;
	}
}
