/*
 * Shows the details of one sent red bag that arrives as a serialized extra in the launching
 * intent. onCreate inflates the layout, initView binds the views and click listeners, and initData
 * fills them from the HLRedbag. Send and open times go through doWithTime, which parses them and
 * turns them into relative text. The status code becomes a label through doWithStatus, and the
 * back button finishes the activity.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.utils.RelativeDateFormat;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RedbagSendDetailsActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "RedbagSendDetailsActivity";
	private Button backButton;
	private Button recordsButton;
	private TextView rbdesTV;
	private TextView messTV;
	private TextView sendTimeTV;
	private EgretImageView userIV;
	private TextView recNameTV;
	private TextView recMoneyTV;
	private TextView recTimeTV;
	private TextView rbStatusTV;
	
	/**
	 * Parses both send and open times before RelativeDateFormat turns the Date into display text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
	private DecimalFormat df = new DecimalFormat("0.00");

	private HLRedbag hlRedbag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_send_details);
		initView();
		initData();
	}
	
	private void initView() {
		backButton = (Button) findViewById(R.id.Button01);
		recordsButton = (Button) findViewById(R.id.Button02);
		rbdesTV = (TextView) findViewById(R.id.TextView02);
		messTV = (TextView) findViewById(R.id.TextView03);
		sendTimeTV = (TextView) findViewById(R.id.TextView04);
		userIV = (EgretImageView) findViewById(R.id.ImageView01);
		recNameTV = (TextView) findViewById(R.id.TextView05);
		recMoneyTV = (TextView) findViewById(R.id.TextView06);
		recTimeTV = (TextView) findViewById(R.id.TextView07);
		rbStatusTV = (TextView) findViewById(R.id.TextView08);
		
		backButton.setOnClickListener(this);
		recordsButton.setOnClickListener(this);
	}
	
	private void initData() {
		// The intent must carry a serializable HLRedbag under "redbag"; every later line
		// dereferences it without a null check.
		hlRedbag = (HLRedbag) getIntent().getSerializableExtra("redbag");
		
		// Both branches use oe_user2 as the placeholder and error image, and a path without text
		// is replaced by an empty URL.
		if (StringHelper.isText(hlRedbag.getPath())) {
			userIV.setImageUrl(hlRedbag.getPath(), Integer.valueOf(R.drawable.oe_user2),Integer.valueOf(R.drawable.oe_user2));
		} else {
			userIV.setImageUrl("", Integer.valueOf(R.drawable.oe_user2),Integer.valueOf(R.drawable.oe_user2));
		}
		
		rbdesTV.setText(String.format(getString(R.string.red_bag_send), hlRedbag.getMoney()));
		messTV.setText(hlRedbag.getContext());
		sendTimeTV.setText(doWithTime(hlRedbag.getDate()));
		recNameTV.setText(hlRedbag.getName());
		// Money must parse as a double and is shown with two decimals, so "5" becomes "5.00元";
		// non-numeric money throws NumberFormatException.
		String showMoney = df.format(Double.parseDouble(hlRedbag.getMoney()));
		recMoneyTV.setText(showMoney + "元");
		recTimeTV.setText(doWithTime(hlRedbag.getOpenDate()));
		rbStatusTV.setText(doWithStatus(hlRedbag.getStatus()));
	}
	
	/**
	 * Input shorter than 19 characters, the length of a full yyyy-MM-dd HH:mm:ss value, is treated
	 * as invalid. Invalid and unparseable times both give an empty string, so the view is left
	 * blank instead of the activity failing.
	 */
	private String doWithTime(String tempTime) {
		String time = "";
		if (tempTime != null && !"".equals(tempTime)
				&& 19 <= tempTime.length()) {
			try {
				Date date = format.parse(tempTime);
				time = RelativeDateFormat.format(date);
				Log.e(TAG, tempTime + "当前数据时间 正常解析后:" + time);
			} catch (ParseException e) {
				e.printStackTrace();
				time = "";
				Log.e(TAG, tempTime + "当前数据时间 格式错误无法正常解析:" + tempTime);
			}
		} else {
			time = "";
			Log.e(TAG, tempTime + "当前数据时间 为无效数据");
		}

		return time;
	}
	
	/**
	 * Maps status codes to labels: "0" expired, "2" waiting to be opened, "1" received; any other
	 * code gives an empty label.
	 */
	private CharSequence doWithStatus(String bagStatus) {
		String tempStatus = "";
		if ("0".equals(hlRedbag.getStatus())) {
			tempStatus = "已过期";
		} else if ("2".equals(hlRedbag.getStatus())) {
			tempStatus = "待拆开";
		} else if ("1".equals(hlRedbag.getStatus())) {
			tempStatus = "已领取";
		}
		return tempStatus;
	}
	
	/**
	 * Only Button01 is acted on; clicks from any other view fall through to the empty default.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Button01:
			doWithBack();
			break;

		default:
			break;
		}
	}

	private void doWithBack() {
		finish();
	}
}
