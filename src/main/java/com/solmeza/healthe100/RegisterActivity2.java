/*
 * Collects the optional profile details of a registration begun on an earlier screen, merges them
 * into the RegisterMod passed in the intent, and posts it as JSON to the USER_REGISTER service.
 * The switches update string flags through CheckBoxListener, while the text fields are read only
 * when the full register button is pressed. The gallery pick, crop and disease-history screens
 * come back through onActivityResult to fill the picture and disease fields. After a successful
 * register response, a card or camera login recorded by LoginActivity triggers a second
 * MEMBER_CARD request before the screen finishes with result 100.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.RegisterMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.RegisterParser;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.Switch2Button;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 个人基本资料
 * 
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

	private ImageView userIconIV;
	private RelativeLayout Relativelayout02;
	private Switch2Button genderButton;
	private Switch2Button marriageButton;
	private Switch2Button smokeButton;
	private Switch2Button alcholeButton;
	private EditText nation;
	private EditText et_zone_number;
	private EditText et_phone_number;
	private EditText address;
	private EditText waist;
	private EditText et_idCard;
	private RelativeLayout illHisLayout;
	private TextView tv_register;
	private TextView tv_jump_register;
	private ProgressDialogHelper helper;
	private RegisterMod mod;
	/**
	 * Gender starts as BEAUTY and each flag below starts as "0"; CheckBoxListener is the only
	 * place that changes them.
	 */
	private String sex = GlobalConstant.BEAUTY;
	private String marriage = "0";
	private String smoke = "0";
	private String drinking = "0";
	private String zoneNumber;
	private String phoneNumber;
	private String strNation;
	private String strAddress;
	private String strIdCard;
	private String waistline;
	/**
	 * URL-encoded Base64 JPEG set by modifyProto; it stays null until a cropped photo comes back.
	 */
	private String picture;
	/**
	 * Filled only from a result carrying code 200, which is taken to come from the disease-history
	 * screen.
	 */
	private String diseaseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		helper = new ProgressDialogHelper(this);
		// The previous screen must supply this object as the serializable extra "mod", because
		// every later step writes into it.
		mod = (RegisterMod) getIntent().getSerializableExtra("mod");
		setContentView(R.layout.root_register2);
		setupRootLayout();

	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("注册");
		getActivityHelper().setupActionLeftButton("返回", this);

	}

	private void setupView() {
		userIconIV = (ImageView) findViewById(R.id.ImageView03);
		Relativelayout02 = (RelativeLayout) findViewById(R.id.Relativelayout02);
		genderButton = (Switch2Button) findViewById(R.id.Button01);
		marriageButton = (Switch2Button) findViewById(R.id.Button02);
		smokeButton = (Switch2Button) findViewById(R.id.Button03);
		alcholeButton = (Switch2Button) findViewById(R.id.Button04);
		nation = (EditText) findViewById(R.id.EditText01);
		et_zone_number = (EditText) findViewById(R.id.et_zone_number);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		address = (EditText) findViewById(R.id.EditText02);
		waist = (EditText) findViewById(R.id.EditText04);
		et_idCard = (EditText) findViewById(R.id.et_idCard);
		illHisLayout = (RelativeLayout) findViewById(R.id.Relativelayout11);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_jump_register = (TextView) findViewById(R.id.tv_jump_register);
		genderButton.setmBottomRes(R.drawable.bottom_gender);
		marriageButton.setmBottomRes(R.drawable.bottom_marry);
		smokeButton.setmBottomRes(R.drawable.bottom_has);
		alcholeButton.setmBottomRes(R.drawable.bottom_has);
		Relativelayout02.setOnClickListener(this);
		illHisLayout.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_jump_register.setOnClickListener(this);
		// Each switch gets its own listener instance, but all of them write the activity's shared
		// fields and tell the switches apart by view id.
		genderButton.setOnCheckedChangeListener(new CheckBoxListener());
		marriageButton.setOnCheckedChangeListener(new CheckBoxListener());
		smokeButton.setOnCheckedChangeListener(new CheckBoxListener());
		alcholeButton.setOnCheckedChangeListener(new CheckBoxListener());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		// The disease-history screen is started with request code 0, but its result is recognised
		// by result code 200, not by this code.
		case R.id.Relativelayout11:
			intent = new Intent(this, X100PerInfoHisActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Relativelayout02:
			// 从图库选取
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_GALLERY);
			break;
		// The skip button shares this path but writes only sex. The rest of mod keeps what the
		// earlier screen set, plus any picture or disease info already stored directly by
		// onActivityResult.
		case R.id.tv_jump_register:
		case R.id.tv_register:
			mod.setSex(sex);
			if (v.getId() == R.id.tv_register) {
				strNation = nation.getText().toString().trim();
				strAddress = address.getText().toString().trim();
				strIdCard = et_idCard.getText().toString().trim();
				waistline = waist.getText().toString().trim();
				zoneNumber = et_zone_number.getText().toString().trim();
				phoneNumber = et_phone_number.getText().toString().trim();
				// If both parts are empty, no telephone is set. If only one is filled, a toast is
				// shown and nothing is sent. If both are filled they are joined, so "010" and
				// "12345678" become "010-12345678".
				if (StringHelper.isText(zoneNumber) && !StringHelper.isText(phoneNumber)) {
					Utils.Toast(getApplicationContext(), "固话不能为空");
					return;
				} else if (!StringHelper.isText(zoneNumber) && StringHelper.isText(phoneNumber)) {
					Utils.Toast(getApplicationContext(), "区号不能为空");
					return;
				} else if (StringHelper.isText(zoneNumber) && StringHelper.isText(phoneNumber)) {
					mod.setTelephone(zoneNumber + "-" + phoneNumber);
				}
				// These are copied even when empty, so blank fields are sent as empty strings
				// rather than left unset.
				mod.setNation(strNation);
				mod.setAddress(strAddress);
				mod.setIdCard(strIdCard);
				mod.setMarriage(marriage);
				mod.setWaistline(waistline);
				mod.setSmoking(smoke);
				mod.setDrinking(drinking);
				mod.setPicture(picture);
				mod.setDiseaseInfo(diseaseInfo);
			}
			// The dialog is shown before the post, and both RegisterCallBack paths dismiss it.
			helper.showLoading("正在上传注册信息，请稍后...");
			Gson gson = new Gson();
			// The whole mod is serialized with Gson and sent as the info part of a request named
			// by the service key.
			String json = gson.toJson(mod, RegisterMod.class);
			BaseParam param = new BaseParam();
			param.putService("USER_REGISTER");
			param.putInfo(json);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new RegisterCallBack());
			break;
		}
	}

	/**
	 * REQ_CAMERA is used as the request code of the crop step that follows the gallery pick.
	 */
	private static final int REQ_GALLERY = 501;
	private static final int REQ_CAMERA = 502;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch keys on the result code alone, so any screen returning 200 is read as a
		// disease-history result and its data must carry the extra.
		switch (resultCode) {
		case 200:
			diseaseInfo = data.getStringExtra("diseaseInfo");
			LogUtils.e(diseaseInfo);
			mod.setDiseaseInfo(diseaseInfo);
			break;
		}
		// The photo takes two steps: the gallery result starts cropImage, and the crop result
		// arrives under REQ_CAMERA.
		if (requestCode == REQ_GALLERY && resultCode == RESULT_OK) {
			// 从图库选取后进行裁剪
			Uri uri = data.getData();
			// This asks for a square 50 by 50 crop.
			cropImage(uri, 50, 50, REQ_CAMERA);
		} else if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {

			// 获取裁剪后的图片
			Bitmap photo = null;
			// The code first tries to decode a file from the returned URI's path, then falls back
			// to the "data" bitmap extra that cropImage asks for with return-data.
			Uri photoUri = data.getData();
			if (photoUri != null) {
				photo = BitmapFactory.decodeFile(photoUri.getPath());
			}
			if (photo == null) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					photo = (Bitmap) extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}
			modifyProto(photo);
		}
	}

	// 显示头像并将图片编码后存入注册信息
	private void modifyProto(Bitmap photo) {
		// The preview is shown first. The bitmap is then written as JPEG at quality 100,
		// Base64-encoded and URL-encoded so it can travel as text inside the posted form.
		userIconIV.setImageBitmap(photo);
		// 将Bitmap转换成字节数组
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] bitmapByte = stream.toByteArray();
		try {
			// Setting mod at once means the skip path also sends the photo; the full register path
			// copies the same value again from picture.
			picture = URLEncoder.encode(Base64.encode(bitmapByte), "UTF-8");
			mod.setPicture(picture);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 截图
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// This builds the system crop intent with a 1:1 aspect and the given output size. It asks
		// for the bitmap back in the extras instead of a saved file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	private class RegisterCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String strMsg) {
			super.onSuccess(strMsg);
			helper.dismissDialog();
			Log.e("XXX", Uri.decode(strMsg));
			RegisterParser parser = new RegisterParser();
			parser.parser(strMsg);

			// On success the phone number and password from mod are stored with the serviceNo and
			// userSeq from the server in the application singleton, which bindCard later reads.
			if (parser.status == RegisterParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "注册成功");
				HEApplication.getInstance().username = mod.getPhoneNo();
				HEApplication.getInstance().password = mod.getPassword();
				HEApplication.getInstance().serviceNo = parser.serviceNo;
				HEApplication.getInstance().userSeq = parser.userSeq;
				// Card and camera logins both lead to binding. Any other login finishes straight
				// away with result 100 for the caller.
				if (LoginActivity.isCardLogin) {
					bindCard();
				} else if (LoginActivity.isCameraLogin) {
					bindCard();
				} else {
					setResult(100);
					finish();
				}
			} else if (parser.error.contains("phoneNo is Used")) {
				Utils.Toast(getApplicationContext(), "该手机号已经注册过，请更换手机号");
			} else if (parser.error.contains("idCard Is Used")) {
				Utils.Toast(getApplicationContext(), "该身份证已经绑定，请换其他身份证绑定");
			} else {
				Utils.Toast(getApplicationContext(), "注册用户失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "注册用户失败，请检查网络设置");
		}
	}

	class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A checked switch means GENTLEMEN for gender and "1" for the flags; an unchecked
			// switch means BEAUTY or "0".
			switch (buttonView.getId()) {
			case R.id.Button01:
				if (isChecked) {
					sex = GlobalConstant.GENTLEMEN;
				} else {
					sex = GlobalConstant.BEAUTY;
				}
				break;
			case R.id.Button02:
				if (isChecked) {
					marriage = "1";
				} else {
					marriage = "0";
				}
				break;
			case R.id.Button03:
				if (isChecked) {
					smoke = "1";
				} else {
					smoke = "0";
				}
				break;
			case R.id.Button04:
				if (isChecked) {
					drinking = "1";
				} else {
					drinking = "0";
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 绑定服务卡
	 */
	private void bindCard() {
		// serviceNo comes from the singleton filled by RegisterCallBack, so this request is valid
		// only after a successful registration. The card number comes from LoginActivity's static
		// state.
		BindcardModel model = new BindcardModel();
		model.serviceNo = HEApplication.getInstance().serviceNo;
		model.cardNo = LoginActivity.cardData;

		if (LoginActivity.isCardLogin || LoginActivity.isCameraLogin) {
			// A camera login sends serviceWay "1" without a password, and a card login sends "0"
			// with the stored password. If neither flag is set, both fields stay null.
			if (LoginActivity.isCameraLogin) {
				// 拍照登录，不传卡密码
				model.serviceWay = "1";
			} else {
				// 刷卡登录，附带卡密码
				model.cardPwd = LoginActivity.cardPwd;
				model.serviceWay = "0";
			}
		}

		helper.showLoading("正在绑定服务卡，请稍后...");
		Gson gson = new Gson();
		String json = gson.toJson(model, BindcardModel.class);
		BaseParam param = new BaseParam();
		param.putService("MEMBER_CARD");
		param.putInfo(json);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new BindCardCallBack());
	}

	private class BindCardCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String strMsg) {
			super.onSuccess(strMsg);
			helper.dismissDialog();
			// BaseParser is used here through an empty anonymous subclass, since only its status
			// is needed.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(strMsg);
			LogUtils.e(strMsg);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast("绑定服务卡成功");
			} else {
				Utils.Toast("绑定服务卡失败，请手动绑定");
			}
			// The screen finishes with 100 whatever the binding outcome, because the registration
			// has already succeeded; on failure the user is told to bind the card by hand.
			setResult(100);
			finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			LogUtils.e(strMsg);
			Utils.Toast("绑定服务卡失败，请手动绑定");
			setResult(100);
			finish();
		}
	}

	/**
	 * Gson turns these field names into the JSON keys of the MEMBER_CARD request and by default
	 * leaves out fields that are null.
	 */
	private class BindcardModel {
		// 服务编号
		public String serviceNo;
		// 卡号
		public String cardNo;
		// 卡密码
		public String cardPwd;
		// 绑定方式：刷卡 0，拍照 1
		public String serviceWay;
	}
}
