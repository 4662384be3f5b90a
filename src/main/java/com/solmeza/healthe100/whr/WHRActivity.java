/*
 * Takes a waist and a hip entry, checks both, works out their ratio rounded to two decimals and
 * flags it against a band that depends on the member's sex. It then saves the record locally as
 * not yet uploaded, posts the measurement to the server as SEND_WHR and opens the result screen
 * with the record. SendCallBack keeps that same record and, on a successful reply, writes the
 * returned propose text and id into the local row and marks it uploaded; it finds the row by the
 * record's measurement time. onCreate also prefills the waist from the logged-in member and shows
 * a count of unread comments, which onClick clears when the label is tapped.
 */
package com.solmeza.healthe100.whr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.db.LocalWhrTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * WHR (waist-hip ratio): waist and hip are entered, the ratio is kept in the local table and shown
 * on the result dial, and uploaded (SEND_WHR): the reply's id, which comments need, is kept with it.
 * History and help are one click away.
 */
public class WHRActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WHRActivity";
	private EditText et_whr_waist, et_whr_hip;
	private TextView countTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_whr);
		getActivityHelper().setActionBarTitle("WHR");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("历史", this);
		et_whr_waist = (EditText) findViewById(R.id.et_whr_waist);
		et_whr_hip = (EditText) findViewById(R.id.et_whr_hip);
		// The waist is prefilled only when a member is logged in and has a waist on record; the
		// hip field always starts empty.
		RegistUserInfo user = HEApplication.getInstance().getLoginRegistUserInfo();
		if (user != null && StringHelper.isText(user.waist)) {
			et_whr_waist.setText(user.waist);
		}
		findViewById(R.id.bt_whr_save).setOnClickListener(this);
		findViewById(R.id.tv_whr_help).setOnClickListener(this);
		countTextView = (TextView) findViewById(R.id.newCommentText);
		// Counts this member's unread comment messages of the WHR kind; when there are none the
		// label keeps the visibility its layout gives it.
		int count = MessageTable.getInstance().readHMessageMessageReadNoList(
				HEApplication.getInstance().getLoginUserInfoPid(), 9, GlobalConstant.WHR).size();
		if (count > 0) {
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有" + count + "条新评论");
		}
		countTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			startActivity(new Intent(this, WHRHistoryActivity.class));
			break;
		case R.id.tv_whr_help:
			startActivity(new Intent(this, WHRHelpActivity.class));
			break;
		case R.id.newCommentText:
			// Marks those messages read and hides the label before opening the comments, so the
			// old count does not show again on this screen.
			MessageTable.getInstance().upadteState("9", HEApplication.getInstance().getLoginUserInfoPid(), GlobalConstant.WHR);
			HEApplication.getInstance().isMeasurement = true;
			countTextView.setVisibility(View.GONE);
			startActivity(new Intent(this, NewCommentActivity.class));
			break;
		case R.id.bt_whr_save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String waist = et_whr_waist.getText().toString().trim();
		String hip = et_whr_hip.getText().toString().trim();
		if (!StringHelper.isText(waist)) {
			Utils.Toast(this, "请输入腰围");
			return;
		}
		if (!StringHelper.isText(hip)) {
			Utils.Toast(this, "请输入臀围");
			return;
		}
		// Each value must parse as a number and lie strictly between 0 and 300; 0 and 300
		// themselves are refused, so a zero hip never reaches the division below.
		double waistValue;
		try {
			waistValue = Double.parseDouble(waist);
		} catch (NumberFormatException e) {
			Utils.Toast(this, "请输入正确的腰围");
			return;
		}
		if (waistValue <= 0 || waistValue >= 300) {
			Utils.Toast(this, "请输入正确的腰围");
			return;
		}
		double hipValue;
		try {
			hipValue = Double.parseDouble(hip);
		} catch (NumberFormatException e) {
			Utils.Toast(this, "请输入正确的臀围");
			return;
		}
		if (hipValue <= 0 || hipValue >= 300) {
			Utils.Toast(this, "请输入正确的臀围");
			return;
		}
		// Waist 80 and hip 95 give 0.8421…; times 100 that is 84.21, which rounds to 84, so the
		// stored ratio is 0.84.
		double whr = Math.round(waistValue / hipValue * 100) / 100.0;
		// 男 0.85-0.9, 女 0.75-0.8 as on the result screen
		RegistUserInfo user = HEApplication.getInstance().getLoginRegistUserInfo();
		// With no logged-in member the female band is used.
		boolean male = user != null && GlobalConstant.GENTLEMEN.equals(user.sex);
		// Both bands include their ends; 0.84 lies outside both, so that record is stored as an
		// exception ("1") for either sex.
		boolean normal = male ? whr >= 0.85 && whr <= 0.9 : whr >= 0.75 && whr <= 0.8;
		LocalWhrRecord record = new LocalWhrRecord();
		record.setServiceNo(HomeActivity.getServiceNo(this));
		record.setUserSeq(HomeActivity.getUserSeq(this) + "");
		// Truncated to whole seconds, so 1234567 ms becomes 1234000; this string is the key
		// SendCallBack uses to find the row later, so it must not change after the save.
		record.setMeasurementTime(System.currentTimeMillis() / 1000 * 1000 + "");
		record.setWaist(waist);
		record.setHip(hip);
		record.setWhrValue(String.valueOf(whr));
		record.setIfException(normal ? "0" : "1");
		record.setPropose("");
		// The row is saved as not uploaded, with an empty review list, before the post, so it
		// exists even if the upload never succeeds.
		record.setIsUpload("0");
		record.setReviewString("[]");
		LocalWhrTable.getInstance().save(record);
		WHRUpdateRequestModel model = new WHRUpdateRequestModel();
		model.serviceNo = record.getServiceNo();
		// The request carries userSeq as an int, while the record keeps it as a string.
		model.userSeq = HomeActivity.getUserSeq(this);
		model.waist = waist;
		model.hip = hip;
		model.sendWay = "1";
		BaseParam param = new BaseParam();
		param.putService("SEND_WHR");
		// Gson turns the model into JSON, and that JSON becomes the info of the SEND_WHR service
		// call.
		param.putInfo(new Gson().toJson(model, WHRUpdateRequestModel.class));
		// The result screen is started right after this call and not from the callback, so it
		// opens with the locally saved record whether or not the upload succeeds.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new SendCallBack(record));
		Intent intent = new Intent(this, ShowWhrResultActivity.class);
		// putExtra accepts the record only because LocalWhrRecord is Serializable or Parcelable.
		intent.putExtra("record", record);
		startActivityForResult(intent, 100);
	}

	/**
	 * Each callback keeps the record it was created for, so every upload updates its own row even
	 * when several saves overlap.
	 */
	private class SendCallBack extends AjaxCallBack<String> {
		private LocalWhrRecord record;

		SendCallBack(LocalWhrRecord record) {
			this.record = record;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// An empty anonymous subclass, used only to split the reply into status, error and
			// joObject.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// propose and id come from the reply body, and optString yields an empty string
				// for a missing key; the review string passed here is the "[]" set at save.
				LocalWhrTable.getInstance().updateProposeDo(parser.joObject.optString("propose"),
						record.getMeasurementTime(), record.getReviewString(), parser.joObject.optString("id"));
				// The row is marked uploaded only after the reply data is written; on a failing
				// status it stays "0" and only the error is logged.
				LocalWhrTable.getInstance().updateStatus("1", record.getMeasurementTime());
			} else {
				Log.e(TAG, "SEND_WHR: " + parser.error);
			}
		}
	}

	/**
	 * Gson writes these field names as the JSON keys, so renaming one changes the request.
	 */
	private class WHRUpdateRequestModel {
		String serviceNo;
		int userSeq;
		String waist;
		String hip;
		String sendWay;
	}
}
