/*
 * Shows one archive entry, using the Intent extras put by MedicalArchivesActivity. These are the
 * doctor picture and name, the date, the address, the judgment text and a MedicalDataDesMod whose
 * measurement groups become labelled multi-line text. onCreate calls initActionBar and initView
 * before initData, because initData writes into the views those two look up.
 */
package com.solmeza.healthe100.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.mod.MedicalDataDesMod;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MedicalArchivesDetails2Activity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView titleTV;
	private ImageView historyIV;
	private EgretImageView iv_doctorPic;
	private TextView tv_doctorName;
	private TextView tv_date;
	private TextView tv_address;
	private TextView tv_jugeResult;
	private TextView tv_temperature;
	private TextView tv_bp;
	private TextView tv_spo2;
	private TextView tv_bs;
	private TextView tv_ecg;
	private TextView tv_rt;
	private String jugeResult;
	private String date;
	private String address;
	private String doctName;
	private String doctorPic;
	private MedicalDataDesMod mod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_archives_details2);
		initActionBar();
		initView();
		initData();
	}

	private void initActionBar() {
		backButton = (Button) findViewById(R.id.ImageView01);
		backButton.setOnClickListener(this);
		historyIV = (ImageView) findViewById(R.id.ImageView02);
		historyIV.setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.TextView01);
		titleTV.setText("采集数据");
	}

	private void initView() {
		iv_doctorPic = (EgretImageView) findViewById(R.id.iv_doctorPic);
		tv_doctorName = (TextView) findViewById(R.id.tv_doctorName);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_jugeResult = (TextView) findViewById(R.id.tv_jugeResult);
		tv_temperature = (TextView) findViewById(R.id.tv_temperature);
		tv_bp = (TextView) findViewById(R.id.tv_bp);
		tv_spo2 = (TextView) findViewById(R.id.tv_spo2);
		tv_bs = (TextView) findViewById(R.id.tv_bs);
		tv_ecg = (TextView) findViewById(R.id.tv_ecg);
		tv_rt = (TextView) findViewById(R.id.tv_rt);
	}

	private void initData() {
		jugeResult = getIntent().getStringExtra("jugeResult");
		date = getIntent().getStringExtra("date");
		address = getIntent().getStringExtra("address");
		doctName = getIntent().getStringExtra("doctName");
		doctorPic = getIntent().getStringExtra("doctorPic");
		mod = (MedicalDataDesMod) getIntent().getSerializableExtra("dataDes");
		// oe_doctor2 serves as both the placeholder and the fallback image for the doctor picture.
		iv_doctorPic.setImageUrl(doctorPic, R.drawable.oe_doctor2, R.drawable.oe_doctor2);
		tv_date.setText(date);
		try {
			// Address, doctor name and judgment arrive URL-encoded and are decoded as UTF-8. Only
			// UnsupportedEncodingException is caught, so a null extra here would still throw.
			tv_address.setText(URLDecoder.decode(address, "utf-8"));
			tv_doctorName.setText(URLDecoder.decode(doctName, "utf-8"));
			// The three tabs indent the judgment text as a paragraph.
			tv_jugeResult.setText("\t\t\t" + URLDecoder.decode(jugeResult, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Every measurement group is read without a null check, so all six must be present in the
		// passed MedicalDataDesMod.
		tv_temperature.setText(mod.tempreature.temperature);
		tv_bp.setText("高压：" + mod.bp.highBP + "\n" + "低压：" + mod.bp.lowBP);
		tv_spo2.setText(mod.spo2.spo2);
		tv_bs.setText(mod.bs.bloodSugar);
		// Eight ECG values are shown, one labelled value per line.
		tv_ecg.setText("心率：" + mod.ecg.hr + "\n" 
				+ "pr间期：" + mod.ecg.pr + "\n" 
				+ "qrs宽度：" + mod.ecg.qrsWidth + "\n" 
				+ "qt间期：" + mod.ecg.qt + "\n" 
				+ "qt校正间期：" + mod.ecg.qtc + "\n" 
				+ "电轴：" + mod.ecg.axis + "\n" 
				+ "v5导联R波电压值：" + mod.ecg.rv5 + "\n" 
				+ "v1导联S波电压值：" + mod.ecg.sv1);
		// The routine urine group lists eleven labelled values, one per line.
		tv_rt.setText("白细胞：" + mod.rt.leu + "\n" 
				+ "亚硝酸亚：" + mod.rt.nit + "\n" 
				+ "尿胆：" + mod.rt.ubg + "\n" 
				+ "蛋白质：" + mod.rt.pro + "\n" 
				+ "酸碱度：" + mod.rt.ph + "\n" 
				+ "替血：" + mod.rt.bld + "\n" 
				+ "比重：" + mod.rt.sg + "\n" 
				+ "酮体：" + mod.rt.ket + "\n" 
				+ "胆红素：" + mod.rt.bil + "\n" 
				+ "葡萄糖：" + mod.rt.glu + "\n" 
				+ "维生素：" + mod.rt.vc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			this.finish();
			break;

		default:
			break;
		}
	}

}
