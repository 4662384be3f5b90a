/*
 * Shows one unopened bag passed as the "redbag" extra and opens it on request. initData fills in
 * the sender avatar, name, message and a relative send time. A tap on the open image posts the
 * user's ids with the bag id. On the success code, OpenCallBack shows the detail screen,
 * broadcasts the open event, marks the bag opened in the local table and closes. A failed reply or
 * request only shows a toast and leaves the screen open.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import com.solmeza.healthe100.mod.RedBalanceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.RelativeDateFormat;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class RedbagPackedRBActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "PackedRBActivity";
	private Button backButton;
	private Button recordsButton;
	private TextView titleTV; // 标题
	private TextView rbdesTV; // 红包标题
	private TextView messTV; // 红包说明
	private TextView sendTimeTV; // 发送日期
	private EgretImageView userIV; // 发送者头像
	private ImageView unpckIV; // 拆开

	/**
	 * Set from the launching intent; every later step reads it.
	 */
	private HLRedbag hlRedbag; // 待拆红包bean
	
	/**
	 * Single m and s still parse two-digit minutes and seconds, so full HH:mm:ss strings are
	 * accepted.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:m:s");
	private String serviceNo; // 当前用户服务号码
	private String userSeq; // 当前用户登录身份
	private String userId; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_packed);

		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.Button01);
		recordsButton = (Button) findViewById(R.id.Button02);
		titleTV = (TextView) findViewById(R.id.TextView01);
		rbdesTV = (TextView) findViewById(R.id.TextView02);
		messTV = (TextView) findViewById(R.id.TextView03);
		sendTimeTV = (TextView) findViewById(R.id.TextView04);
		userIV = (EgretImageView) findViewById(R.id.ImageView01);
		unpckIV = (ImageView) findViewById(R.id.ImageView02);

		backButton.setOnClickListener(this);
		recordsButton.setOnClickListener(this);
		unpckIV.setOnClickListener(this);
	}

	private void initData() {
		
		serviceNo = HEApplication.getInstance().getLoginRegistUserInfo().getUserServiceNo();
		userSeq = HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()+"";
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		
		titleTV.setText(getString(R.string.red_bag));
		hlRedbag = (HLRedbag) getIntent().getSerializableExtra("redbag");

		// Both branches use the same placeholder and error drawables; only the URL differs.
		if (StringHelper.isText(hlRedbag.getPath())) {
			userIV.setImageUrl(hlRedbag.getPath(), R.drawable.oe_user2,
					R.drawable.oe_user2);
		} else {
			userIV.setImageUrl("", R.drawable.oe_user2,
					R.drawable.oe_user2);
		}
		
		rbdesTV.setText("来自 "+hlRedbag.getName() + " 的红包");
		
		String rbdesStr = "来自 <font color=\"#fcf84e\">"+hlRedbag.getName()+"</font> 的红包";
		// Replaces the plain text set above with the name colored through an HTML font tag.
		rbdesTV.setText(Html.fromHtml(rbdesStr));

		messTV.setText(hlRedbag.getContext());
		sendTimeTV.setText(doWithTime(hlRedbag.getDate()));

	}

	/**
	 * 日期处理
	 * */
	private String doWithTime(String tempTime) {

		// Stays empty for missing, short or unparseable input.
		String dateStr = "";
		// 19 is the length of a full yyyy-MM-dd HH:mm:ss value, so shorter strings are rejected
		// before parsing.
		if (tempTime == null || 19 > tempTime.length() || "".equals(tempTime)) {
			Log.e(TAG, tempTime + "当前数据时间 为无效数据");
			return dateStr;
		}

		try {
			Date paserDate = format.parse(tempTime);
			dateStr = RelativeDateFormat.format(paserDate);

			Log.e(TAG, tempTime + "当前数据时间 正常解析后:" + dateStr);

		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, tempTime + "当前数据时间 格式错误无法正常解析:" + tempTime);
		}

		return dateStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			doWithBack();
			break;
		case R.id.ImageView02:
			openRedBag();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开红包
	 * */
	private void openRedBag() {
		
		RedBalanceMod redBalanceMod = new RedBalanceMod();
		redBalanceMod.setServiceNo(serviceNo);
		redBalanceMod.setUserSeq(userSeq);
		redBalanceMod.setUserId(userId);
		// Sends the bag id where the exchange request sends a score; the other ids come from the
		// current login.
		redBalanceMod.setId(hlRedbag.getId());
		
		Gson gson = new Gson();
		String strJson = gson.toJson(redBalanceMod, RedBalanceMod.class);
		Log.e(TAG, "红包 拆开:"+strJson);
		
		// This encoded form is only logged; the request sends the plain JSON.
		String modifyStr = android.util.Base64.encodeToString(strJson.getBytes(), android.util.Base64.DEFAULT);
		
		Log.e(TAG, "红包 拆开编码后:"+modifyStr);
		
		BaseParam param = new BaseParam();
		param.putService("USER_RED_OPEN");
		param.putInfo(strJson);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new OpenCallBack());
		
	}
	
	/**
	 * 拆开红包返回处理
	 * */
	private class OpenCallBack extends AjaxCallBack<String>{

		/**
		 * Only the status code drives this branch; the parsed result is just logged.
		 */
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:"+Uri.decode(arg0));
			
			BaseParser parser = new BaseParser() {
			};
			
			parser.parser(arg0);
			
			if(parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "红包拆开后 个人余额:"+parser.result);
				// 跳转到红包详情
				Intent recIntent = new Intent(RedbagPackedRBActivity.this, RedbagRecDetailsActivity.class);
				// The detail screen receives the bag before its status fields are changed below.
				recIntent.putExtra("redbag", hlRedbag);
				startActivity(recIntent);
				
				// 更新本地数据
				
				Intent opneIntent = new Intent();
				opneIntent.putExtra("redbag", hlRedbag);
				//刷新打开时间
				String openTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
				opneIntent.putExtra("openDate", openTime);
				// On receipt, the list screen removes the bag with this id from its in-memory
				// list.
				opneIntent.setAction("com.hwyl.redbag.open");
				sendBroadcast(opneIntent);
				
				Log.e(TAG, "本地数据处理... 更新红包自身状态 openTime:"+openTime);
				// Status "1" marks an opened bag. The list screen keeps only status "2", so a
				// later reload leaves it out.
				hlRedbag.setStatus("1");
				hlRedbag.setReadStatus("1");
				hlRedbag.setOpenDate(openTime);
				
				// Persists the new status and open time so later reads of the local table see the
				// bag as opened.
				LocalRedbagTable.getInstance().update(hlRedbag);
				
				// Every successful open leaves the shared isMeasurement flag true.
				if (!HEApplication.getInstance().isMeasurement) {
					HEApplication.getInstance().isMeasurement = true;
				}
				
				// Closes only on success; the failure branch and onFailure keep the screen open.
				finish();
			}else {
				Log.e(TAG, "解析失败:error"+Uri.decode(parser.error));
				Toast.makeText(getApplication(), "红包打开失败...", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "拆开红包 请求失败");
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...",Toast.LENGTH_SHORT).show();
		}
		
	}

	private void doWithBack() {
		finish();
	}

}
