package com.solmeza.healthe100.redbag;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.utils.RelativeDateFormat;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

/**
 * 红包详情: a received red bag. Callers pass "redbag" (an HLRedbag): its sender, money, message,
 * send and open times and status, as RedbagSendDetailsActivity shows a sent one.
 */
public class RedbagRecDetailsActivity extends Activity implements
		View.OnClickListener {

	private Button backButton;
	private TextView rbdesTV;
	private TextView messTV;
	private TextView sendTimeTV;
	private EgretImageView userIV;
	private TextView sendNameTV;
	private TextView recMoneyTV;
	private TextView recTimeTV;
	private TextView rbStatusTV;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
	private DecimalFormat df = new DecimalFormat("0.00");
	private HLRedbag hlRedbag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_rec_details);
		backButton = (Button) findViewById(R.id.Button01);
		rbdesTV = (TextView) findViewById(R.id.TextView02);
		messTV = (TextView) findViewById(R.id.TextView03);
		sendTimeTV = (TextView) findViewById(R.id.TextView04);
		userIV = (EgretImageView) findViewById(R.id.ImageView01);
		sendNameTV = (TextView) findViewById(R.id.TextView05);
		recMoneyTV = (TextView) findViewById(R.id.TextView06);
		recTimeTV = (TextView) findViewById(R.id.TextView07);
		rbStatusTV = (TextView) findViewById(R.id.TextView08);
		findViewById(R.id.Button02).setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);

		hlRedbag = (HLRedbag) getIntent().getSerializableExtra("redbag");
		userIV.setImageUrl(StringHelper.isText(hlRedbag.getPath()) ? hlRedbag.getPath() : "",
				Integer.valueOf(R.drawable.oe_user2), Integer.valueOf(R.drawable.oe_user2));
		String showMoney = df.format(Double.parseDouble(hlRedbag.getMoney()));
		rbdesTV.setText(hlRedbag.getName() + "的红包");
		messTV.setText(hlRedbag.getContext());
		sendTimeTV.setText(doWithTime(hlRedbag.getDate()));
		sendNameTV.setText(hlRedbag.getName());
		recMoneyTV.setText(showMoney + "元");
		recTimeTV.setText(doWithTime(hlRedbag.getOpenDate()));
		rbStatusTV.setText("2".equals(hlRedbag.getStatus()) ? "待拆开" : "0".equals(hlRedbag.getStatus()) ? "已过期" : "已领取");
	}

	private String doWithTime(String tempTime) {
		if (tempTime == null || tempTime.length() < 19) {
			return "";
		}
		try {
			Date date = format.parse(tempTime);
			return RelativeDateFormat.format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button01) {
			finish();
		}
	}
}
