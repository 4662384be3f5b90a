/*
 * Lets the signed-in user find another user by phone number, whether typed, picked from the device
 * contacts or read from a scanned QR code, and shows the user's own phone number as a QR code for
 * others to scan. Every route ends in searchFriends, which posts a GET_USERINFO request;
 * SearchCallBack parses the reply into friendResMod and swaps the QR and scan panels for a result
 * row. Tapping that row checks the found id against the family, friend and doctor lists of
 * currentUser, taken from the launching intent, to choose which profile screen opens and with
 * which privacyType. The isSearch flag, kept by the text watcher, decides whether the single
 * button searches or opens the contact picker.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.SerarchFriendParser;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.loopj.android.image.SmartImageView;

import java.util.Hashtable;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class X100AddFriendActivity extends X100BaseActivity {
	private static final String TAG = "X100AddFriendActivity";
	private Button backButton;
	private ImageView messImageView;// 消息图标
	private TextView titleTV;// 标题
	private TextView scanTipTV;// 二维码扫描提示信息
	private ImageView delPhoneIV;// 删除输入号码图片
	private ImageView qrcodeIV;// 二维码图标
	private ImageView scanCodeIV;// 扫描二维码图标
	private EditText phoneNumET;// 电话号码输入框
	private Button searchButton;
	private RelativeLayout qrcodeLayout;// 二维码显示
	private RelativeLayout scanLayout;// 扫描界面
	private RelativeLayout resultLayout;// 结果显示界面
	private SmartImageView userIconIV;
	private TextView userNameTV;
	private TextView noResTipTV;// 无结果提示
	private TextView noPhoneTV;// 无通讯录 TextView08
	/**
	 * Written only by the text watcher and true whenever the input holds at least one character
	 * before trimming, so input made only of spaces still searches, with an empty number.
	 */
	private boolean isSearch = false;// 输入框有内容时为搜索模式
	/**
	 * 电话查询结果
	 */
	private SerarchFriendParser.FriendResMod friendResMod;
	/**
	 * Filled by initData from the "currentUser" intent extra; judgeRelation reads its family,
	 * friend and doctor lists.
	 */
	private PersonInfoMod currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_perinfo_addf);
		initView();
		// Both calls come after initView because they write to views it looks up; createQRImage
		// likewise needs qrcodeIV to be set.
		initData();
		// 创建二维码
		String phoneNum = HEApplication.getInstance().getLoginRegistUserInfo()
				.getMobiePhone();
		createQRImage(phoneNum);
		Log.e(TAG, "创建二维码之用户 手机：" + phoneNum);
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		backButton.setOnClickListener(this);
		messImageView = (ImageView) findViewById(R.id.ImageView02);
		messImageView.setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.TextView01);
		scanTipTV = (TextView) findViewById(R.id.TextView02);
		delPhoneIV = (ImageView) findViewById(R.id.ImageView03);
		delPhoneIV.setOnClickListener(this);
		qrcodeIV = (ImageView) findViewById(R.id.ImageView04);
		scanCodeIV = (ImageView) findViewById(R.id.ImageView05);
		phoneNumET = (EditText) findViewById(R.id.EditText01);
		searchButton = (Button) findViewById(R.id.Button01);
		searchButton.setOnClickListener(this);
		qrcodeLayout = (RelativeLayout) findViewById(R.id.Relativelayout03);
		scanLayout = (RelativeLayout) findViewById(R.id.Relativelayout04);
		scanLayout.setOnClickListener(this);
		resultLayout = (RelativeLayout) findViewById(R.id.Relativelayout05);
		resultLayout.setOnClickListener(this);

		userIconIV = (SmartImageView) findViewById(R.id.ImageView06);
		userNameTV = (TextView) findViewById(R.id.TextView06);
		noResTipTV = (TextView) findViewById(R.id.TextView07);
		noPhoneTV = (TextView) findViewById(R.id.TextView08);

		phoneNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input puts the button in contact-picker mode and hides the delete icon;
				// any other length puts it in search mode.
				if (s.length() == 0) {
					isSearch = false;
					delPhoneIV.setVisibility(View.GONE);
					searchButton.setText("通讯录");
				} else {
					isSearch = true;
					delPhoneIV.setVisibility(View.VISIBLE);
					searchButton.setText("搜索");
				}
			}

		});
	}

	@SuppressLint("NewApi")
	private void initData() {
		titleTV.setText(getString(R.string.add_friends));
		// 从intent中获取当前用户的信息
		currentUser = (PersonInfoMod) getIntent().getSerializableExtra(
				"currentUser");
		Log.e(TAG, "家人信息:" + currentUser.getAppUser().size());
		Log.e(TAG, "好友信息:" + currentUser.getUseFriend().size());
		Log.e(TAG, "医生信息:" + currentUser.getFamilyFoctor().size());

	}

	/**
	 * Requested QR size in pixels; the pixel loop below assumes the encoded matrix is exactly this
	 * size.
	 */
	private static final int QR_WIDTH = 100, QR_HEIGHT = 100;

	/**
	 * 生成二维码图片
	 */
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Tells the encoder to use UTF-8 for the content characters.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// 二维矩阵转为一维像素数组
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Flattens the matrix row by row: module (x, y) goes to index y * QR_WIDTH + x, so (3,
			// 2) lands at 203; set modules become opaque black and clear ones opaque white.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// 通过像素数组生成bitmap
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qrcodeIV.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 点击扫描图标
		 */
		case R.id.Relativelayout04:
			Intent intent = new Intent();
			intent.setClass(X100AddFriendActivity.this,
					X100MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		/**
		 * 点击搜索结果
		 */
		case R.id.Relativelayout05:
			Intent goIntent = new Intent();
			goIntent.setClass(X100AddFriendActivity.this,
					X100OtherPersInfoActivity.class);
			// 为该对象id和用户类型
			goIntent.putExtra("userId", friendResMod.getId());
			goIntent.putExtra("userType", friendResMod.getType());

			// Codes from judgeRelation: "1" family and "2" friend open the profile with that
			// privacyType, "3" switches to the doctor intro screen, and anything else opens the
			// profile in add-friend mode with privacyType "4".
			String finalRelation = judgeRelation(friendResMod.getId());
			if (finalRelation.equals("1")) {
				goIntent.putExtra("privacyType", "1");
				Log.e(TAG, "进入 家人 个人中心界面...");
			} else if (finalRelation.equals("2")) {
				goIntent.putExtra("privacyType", "2");
				Log.e(TAG, "进入 好友 个人中心界面...");
			} else if (finalRelation.equals("3")) {
				// Only the target class changes; the userId and userType extras already put stay
				// on the intent, and no privacyType is added.
				goIntent.setClass(X100AddFriendActivity.this,
						NearbyDoctorIntroActivity.class);
				Log.e(TAG, "进入 医生简介 界面...");
			} else {
				goIntent.putExtra("flag", "searchAddFriend");
				goIntent.putExtra("privacyType", "4");
				Log.e(TAG, "进入好友添加界面...");
			}
			// Added on every branch; this screen then closes so back navigation skips it.
			goIntent.putExtra("remoteFlag", "remoteAddFriend");
			startActivity(goIntent);
			finish();
			break;
		/**
		 * 点击通讯录按钮，根据按钮的显示文字，来决定后续的执行动作
		 */
		case R.id.Button01:
			// The number is trimmed only at its ends, while isSearch was decided on the untrimmed
			// text.
			if (isSearch) {
				String phoneNumber = phoneNumET.getEditableText().toString()
						.trim();
				// 请求服务器进行查询
				searchFriends(phoneNumber);
			} else {
				// Request code 111 is matched in onActivityResult to read the chosen contact's
				// phone.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 111);
			}
			break;
		/**
		 * 返回上一级
		 */
		case R.id.ImageView01:
			finish();
			break;
		/**
		 * 删除按钮
		 */
		case R.id.ImageView03:
			// 如果清楚了当前输入的电话号码，则显示输入界面
			phoneNumET.setText("");
			noResTipTV.setVisibility(View.GONE);
			scanTipTV.setVisibility(View.VISIBLE);
			qrcodeLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 判断当前输入id和当前用户的关系
	 * 
	 * @param searchId
	 *            查询用户id
	 * @return 1 代表家人 2代表好友 3 代表医生 4代表没有关系
	 */
	private String judgeRelation(String searchId) {
		// Checks family first, then friends, then doctors, returning at the first match, so an id
		// found in several lists gets the earliest code; it compares with searchId.equals, so list
		// ids may be null.
		Log.e(TAG, "搜索用户之id" + friendResMod.getId());
		// 遍历家人
		for (int i = 0; i < currentUser.getAppUser().size(); i++) {
			if (searchId.equals(currentUser.getAppUser().get(i).getId())) {
				Log.e(TAG, "家人之id" + currentUser.getAppUser().get(i).getId());
				return "1";
			}
		}
		// 遍历好友
		for (int i = 0; i < currentUser.getUseFriend().size(); i++) {
			if (searchId.equals(currentUser.getUseFriend().get(i).getId())) {
				Log.e(TAG, "好友之id"
						+ currentUser.getUseFriend().get(i).getId());
				return "2";
			}
		}
		// 遍历医患
		for (int i = 0; i < currentUser.getFamilyFoctor().size(); i++) {
			if (searchId.equals(currentUser.getFamilyFoctor().get(i).getId())) {
				Log.e(TAG, "医患之id"
						+ currentUser.getFamilyFoctor().get(i).getId());
				return "3";
			}
		}
		Log.e(TAG, "采用默认之好友关系...");
		return "4";
	}

	/**
	 * 搜索好友设置，根据电话号码查询
	 * 
	 * @param phoneNumber
	 *            电话号码
	 */
	private void searchFriends(String phoneNumber) {
		FriendSearchMod friendSearchMod = new FriendSearchMod();
		friendSearchMod.setPhone(phoneNumber);
		Log.e(TAG, "好友查询依据电话:" + phoneNumber);

		String ownPhoneNumber = HEApplication.getInstance()
				.getLoginRegistUserInfo().getMobiePhone();
		//判断自己的电话是否等于查询电话，等于的话跳转到当前用户的个人界面
		if (ownPhoneNumber.equals(phoneNumber)) {
			Toast.makeText(this, "亲,你查询的是自己的帐号哦!", Toast.LENGTH_LONG).show();
			Intent toOwnIntent = new Intent(this, X100PersonalInfoActivity.class);
			startActivity(toOwnIntent);
			Log.e(TAG, "当前输入为自己的电话号码!");
			finish();
			return;
		}

		Gson gson = new Gson();
		// The search model is serialised to JSON by Gson and sent as the info part of a
		// GET_USERINFO service call.
		String string = gson.toJson(friendSearchMod, FriendSearchMod.class);

		BaseParam param = new BaseParam();
		param.putService("GET_USERINFO");
		param.putInfo(string);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new SearchCallBack());
	}

	private class SearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable arg0, int errorNo, String msg) {
			super.onFailure(arg0, errorNo, msg);
			// The failure message only adds a hint to check network settings when no network is
			// available.
			if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(X100AddFriendActivity.this, "请求服务器失败",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(X100AddFriendActivity.this,
						"请求服务器失败，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + arg0);
			SerarchFriendParser parser = new SerarchFriendParser() {
			};
			// parser.parser also sets parser.status and parser.error, read below; friendResMod is
			// replaced on every reply, so an empty result clears an earlier match.
			friendResMod = (SerarchFriendParser.FriendResMod) parser.parser(arg0);

			if (parser.status == BaseParser.SUCCESS_CODE) {

				scanTipTV.setVisibility(View.GONE);
				qrcodeLayout.setVisibility(View.GONE);
				scanLayout.setVisibility(View.GONE);

				// A successful reply with no user shows the no-result tip; INVISIBLE keeps the
				// result row's space in the layout, unlike GONE.
				if (friendResMod == null) {
					resultLayout.setVisibility(View.INVISIBLE);
					noResTipTV.setVisibility(View.VISIBLE);
				} else {
					noResTipTV.setVisibility(View.GONE);
					Log.e(TAG, "解析成功:" + friendResMod.toString());
					userNameTV.setText(friendResMod.getRealName());
					userIconIV.setImageUrl(friendResMod.getImage());
					resultLayout.setVisibility(View.VISIBLE);
				}
			} else {
				String error = parser.error;
				resultLayout.setVisibility(View.INVISIBLE);
				noResTipTV.setVisibility(View.VISIBLE);
				Log.e(TAG, "解析成功:解析失败" + error);
			}
		}
	}

	/**
	 * 搜索好友
	 */
	public class FriendSearchMod {
		// 电话
		String phone;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

	}

	/**
	 * Request code for the scanner screen, matched in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String scanPhone = bundle.getString("result");

				// Only a scan result of exactly 11 characters is searched; anything else is just
				// logged.
				if ("".equals(scanPhone) || scanPhone.length() != 11) {
					Log.e(TAG, "添加好友 电话号码扫描失败:" + scanPhone);
				} else {
					// 请求服务器进行查询
					searchFriends(scanPhone);
					Log.e(TAG, "添加好友 电话号码扫描成功:" + scanPhone);
				}
			}
			break;

		case 111:
			if (resultCode == RESULT_OK && data != null) {
				Cursor cursor2 = null;
				try {
					ContentResolver contentResolver = getContentResolver();
					Uri contactData = data.getData();
					// The picked contact's _id selects its rows in the phone table through the
					// contact_id = ? filter.
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);
					cursor.moveToFirst();
					String contactID = cursor.getString(cursor
							.getColumnIndex("_id"));
					// 得到联系人的所有手机号码 id
					cursor2 = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "contact_id = ?", new String[] { contactID }, null);
					String phone = "";
					// 循环遍历
					while (cursor2 != null && cursor2.moveToNext()) {
						// 获取联系人手机号码
						phone = cursor2.getString(cursor2
								.getColumnIndex("data1"));
					}
					// Spaces are removed; setting the text fires the watcher, which switches to
					// search mode but starts no search.
					phoneNumET.setText(phone.replace(" ", ""));
				} finally {
					if (cursor2 != null) {
						cursor2.close();
					}
				}
			}
			break;
		}
	}

}
