/*
 * Edits a user's personal profile. initData loads the current values from Intent extras into
 * fields and widgets and requests the user's disease history. The toggle listener keeps gender,
 * marriage, smoking and drinking in fields, and onActivityResult fills picture and diseaseInfo
 * from the avatar picker, the cropper and the history screen. On save, uploadModifyMess combines
 * those fields with the edit-text contents and posts a USER_ALTER request. When that succeeds, a
 * USER_LOGIN request with cached credentials refreshes the application's login state, and
 * LoginCallBack then finishes the screen.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.mod.MedichalMod;
import com.solmeza.healthe100.mod.UploadModifyMessMod;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.PersonInfoParser;
import com.solmeza.healthe100.parser.PersonMHInfoParser;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.NumberUtil;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.Switch2Button;
import com.loopj.android.image.EgretImageView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 修改个人基本信息界面
 *
 */
public class X100PerInfoModifyActivity extends X100BaseActivity {


	private static final String TAG = "X100PerInfoModifyActivity";
	public enum PhoneType{CELLPHONE,FIXEDPHONE,INVALIDPHONE};
	private Button backButton;
	private TextView titileTV;
	private TextView saveTV;
	private EgretImageView userIconIV;
	private ImageView illHistoryIV;
	private ImageView messImageView;
	private Switch2Button genderButton;
	private Switch2Button marriageButton;
	private Switch2Button smokeButton;
	private Switch2Button alcholeButton;
	private RelativeLayout userIconLayout;
	private RelativeLayout nationLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout weightLayout;
	private RelativeLayout wistLayout;
	private RelativeLayout illHisLayout;
	
	private EditText nationET;
	private EditText addressET;
	private EditText wistET;
	private EditText idText;
	private EditText fixedLineET;
	private EditText areaCodeET;
	private EditText et_zone_number;
	private EditText et_phone_number; 
	//区号
	private String zoneNumber;
	//头像图片BASE64编码
	private String picture;
	//性别
	private String gender;
	//民族
	private String nation;
	//座机区号
	private String areaCode;
	//座机号码
	private String fixedLine;
	//电话号码
	private String phoneNumber;
	//家庭住址
	private String address;
	//婚姻状态
	private String marry;
	//腰围
	private String wist;
	//是否吸烟
	private String smoke;
	//是否喝酒
	private String drink;
	//真实身份证号
	private String realID;

	/**
	 * Stays null until the history screen returns with result code 200, and is sent on save as it
	 * stands. With default Gson settings a null value is left out of the JSON.
	 */
	private	String diseaseInfo;
	//疾病类型
	public	ArrayList<String> anamnesis = new ArrayList<String>();
	/**
	 * Filled by dealWithDisease with disease codes. The lists are only appended to, and all three
	 * are handed to the history screen when it opens.
	 */
	public	ArrayList<String> allergic = new ArrayList<String>();
	public	ArrayList<String> familyhistory = new ArrayList<String>();
	/**
	 * Replaced with each parsed history response. dealWithDisease reads the codes from it.
	 */
	private ArrayList<MedichalMod> medichalMods = new ArrayList<MedichalMod>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_perinfo_modify);
		
		// initView must run first, because initData writes into the widgets that initView looks up
		// and wires.
		initView();
		
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		messImageView = (ImageView) findViewById(R.id.ImageView02);
		userIconIV = (EgretImageView) findViewById(R.id.ImageView03);
		illHistoryIV = (ImageView) findViewById(R.id.ImageView04);

		titileTV = (TextView) findViewById(R.id.TextView01);
		saveTV = (TextView) findViewById(R.id.TextView02);
		
		idText = (EditText) findViewById(R.id.et_idcard);
		// When the logged-in user already has an ID card number, it is shown and the field is
		// locked. uploadModifyMess sends idCard only while that stored number is empty, so a
		// locked value is never sent again.
		if (StringHelper.isText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard())) {
			idText.setText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard());
			idText.setEnabled(false);
		} 
		
		
		genderButton = (Switch2Button) findViewById(R.id.Button01);
		marriageButton = (Switch2Button) findViewById(R.id.Button02);
		smokeButton = (Switch2Button) findViewById(R.id.Button03);
		alcholeButton = (Switch2Button) findViewById(R.id.Button04);
		
		userIconLayout = (RelativeLayout) findViewById(R.id.Relativelayout02);
		nationLayout = (RelativeLayout) findViewById(R.id.Relativelayout04);
		addressLayout = (RelativeLayout) findViewById(R.id.Relativelayout05);
		weightLayout = (RelativeLayout) findViewById(R.id.Relativelayout07);
		wistLayout = (RelativeLayout) findViewById(R.id.Relativelayout08);
		illHisLayout = (RelativeLayout) findViewById(R.id.Relativelayout11);
		
		et_zone_number = (EditText) findViewById(R.id.et_zone_number);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		nationET = (EditText) findViewById(R.id.EditText01);
		addressET = (EditText) findViewById(R.id.EditText02);
		wistET = (EditText) findViewById(R.id.EditText04);
		
		// Checks the waist value on every change. Input that is not numeric parses to 0 and is
		// kept, and anything above 200 is cleared with a toast. For example, typing 2, 0, 1
		// reaches 201 and empties the field, while 200 stays. Clearing calls onTextChanged again
		// with empty text, which the length check skips.
		wistET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart ;
		    private int editEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0&&(parseWaist(s.toString().trim())>200)) {
		        	Toast.makeText(X100PerInfoModifyActivity.this, "你输入腰围无效,请重新输入！", Toast.LENGTH_SHORT).show();
		        	wistET.setText("");

		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				  temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 editStart = wistET.getSelectionStart();
			     editEnd = wistET.getSelectionEnd();
			}
		});
		
		// Keeps the area code at four characters at most once trimmed. Typing a fifth digit, as in
		// 01234, clears the whole field instead of dropping only the last digit.
		et_zone_number.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart ;
		    private int editEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 4) {
		        	Toast.makeText(X100PerInfoModifyActivity.this, "你输入区号无效,请重新输入！", Toast.LENGTH_SHORT).show();
		        	et_zone_number.setText("");

		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				  temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 editStart = wistET.getSelectionStart();
			     editEnd = wistET.getSelectionEnd();
			}
		});
	
	// Keeps the landline number at eight characters at most once trimmed. A ninth character clears
	// the entire field.
	et_phone_number.addTextChangedListener(new TextWatcher() {
		private CharSequence temp;
		private int editStart ;
	    private int editEnd ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().trim().length() > 8) {
	        	Toast.makeText(X100PerInfoModifyActivity.this, "你输入固话无效,请重新输入！", Toast.LENGTH_SHORT).show();
	        	et_phone_number.setText("");

	        }
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			  temp = s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			 editStart = wistET.getSelectionStart();
		     editEnd = wistET.getSelectionEnd();
		}
	});
	
	

		// Each toggle gets its own bottom resource, and smoking and drinking share one.
		genderButton.setmBottomRes(R.drawable.bottom_gender);
		marriageButton.setmBottomRes(R.drawable.bottom_marry);
		smokeButton.setmBottomRes(R.drawable.bottom_has);
		alcholeButton.setmBottomRes(R.drawable.bottom_has);
		
		messImageView.setVisibility(View.GONE);
		
		// The activity handles these clicks in onClick. Only the back button, the avatar row, the
		// save text and the history row have cases there, so clicks on the other registered views
		// reach the default branch.
		backButton.setOnClickListener(this);
		userIconLayout.setOnClickListener(this);
		illHistoryIV.setOnClickListener(this);
		saveTV.setOnClickListener(this);
		
		// Each button gets its own listener instance. The listener switches on the view id, so any
		// instance would handle any button the same way.
		genderButton.setOnCheckedChangeListener(new CheckBoxListener());
		marriageButton.setOnCheckedChangeListener(new CheckBoxListener());
		smokeButton.setOnCheckedChangeListener(new CheckBoxListener());
		alcholeButton.setOnCheckedChangeListener(new CheckBoxListener());
		
		nationLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		wistLayout.setOnClickListener(this);
		illHisLayout.setOnClickListener(this);
	}

	private void initData() {
		titileTV.setText(getString(R.string.personal_info_modify));
		
		// The extra keys here are the ones the calling screen must use. Any missing key leaves its
		// field null.
		picture = getIntent().getStringExtra("picture");
		gender = getIntent().getStringExtra("sex");
		nation = getIntent().getStringExtra("nation");
	 
		areaCode = getIntent().getStringExtra("telephonebefore");
		fixedLine = getIntent().getStringExtra("telephone");
		address = getIntent().getStringExtra("address");
		marry = getIntent().getStringExtra("marriage");
		wist = getIntent().getStringExtra("waistline");
		smoke = getIntent().getStringExtra("smoke");
		drink = getIntent().getStringExtra("drinking");
		realID = getIntent().getStringExtra("realID");
		// A null value or any value other than GENTLEMEN is treated as female, and the field is
		// rewritten to BEAUTY. This way the upload always carries a gender even when the extra was
		// missing.
		if (gender!=null&&gender.equals(GlobalConstant.GENTLEMEN)) {//男
			Log.e(TAG, "gender数据:"+ gender);
			genderButton.setChecked(true);
		}else {//女
			Log.e(TAG, "gender数据:"+ gender);
			gender = GlobalConstant.BEAUTY;
			genderButton.setChecked(false);
		}
		
		// Same normalisation as gender: anything but HAD_MARRIED becomes NO_MARRIED with the
		// toggle off.
		if (marry!=null&&marry.equals(GlobalConstant.HAD_MARRIED)) {//已婚
			Log.e(TAG, "marry数据:"+ marry);
			marriageButton.setChecked(true);
		}else {//未婚
			marry = GlobalConstant.NO_MARRIED;
			marriageButton.setChecked(false);
		}

		if (smoke!=null&&smoke.equals(GlobalConstant.HAD_SMOKE)) {//吸烟
			Log.e(TAG, "smoke数据:"+ smoke);
			smokeButton.setChecked(true);
		}else {//未吸烟
			smoke = GlobalConstant.NO_SMOKE;
			smokeButton.setChecked(false);
		}
		
		if (drink!=null&&drink.equals(GlobalConstant.HAD_MARRIED)) {//饮酒
			Log.e(TAG, "drink数据:"+ drink);
			alcholeButton.setChecked(true);
		}else {//不饮酒
			drink = GlobalConstant.NO_DRINK;
			alcholeButton.setChecked(false);
		}
		
		if (StringHelper.isText(nation)) {
			nationET.setText(nation);
		}

		Log.e(TAG, "telephone数据:"+ areaCode+"-"+fixedLine);

		if (StringHelper.isText(areaCode)) {
			et_zone_number.setText(areaCode);
		}
		
		if (StringHelper.isText(fixedLine)) {
			et_phone_number.setText(fixedLine);
		}
		
		if (StringHelper.isText(address)) {
			addressET.setText(address);
		}

		// A realID extra overwrites whatever initView put in this field from the logged-in user.
		if (StringHelper.isText(realID)) {
			idText.setText(realID);
		}
		
		if (StringHelper.isText(wist)) {
			wistET.setText(wist);
		}
		
		if (StringHelper.isText(picture)) {//pictureURL
			Log.e(TAG, "pictureURL数据:"+ picture);
			userIconIV.setImageUrl(picture, R.drawable.person_default, R.drawable.person_default);
		}else {
			Log.e(TAG, "pictureURL数据:"+ picture);
		}
		userIconIV.setImageUrl(picture, R.drawable.person_default, R.drawable.person_default);
		// With flag "personInfo", the history belongs to the logged-in user; otherwise it belongs
		// to the userId extra. The request is asynchronous, so the three lists stay empty until
		// its response arrives.
		if( "personInfo".equals(getIntent().getStringExtra("flag")) ){
			getMedicalHisMess(HEApplication.getInstance().getLoginRegistUserInfo().getId());
		}else{
			String tempUserId = getIntent().getStringExtra("userId");
			getMedicalHisMess(tempUserId);
		}
		
	}
	
	/**
	 * Renders a drawable into a new bitmap of the drawable's intrinsic size. It uses RGB_565 for
	 * opaque drawables, which takes half the bytes per pixel, and ARGB_8888 when transparency must
	 * be kept. A drawable reporting no intrinsic size (-1) makes Bitmap.createBitmap throw
	 * IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {  
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),  
                drawable.getIntrinsicHeight(),  
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                                : Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        canvas.setBitmap(bitmap);  
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight());  
        drawable.draw(canvas);  
        return bitmap;  
    } 
	

	/**
	 * Returns 0 for text Double.valueOf cannot parse, so the waist watcher lets it through. For
	 * example, "abc" gives 0 and is kept, "201.5" gives 201.5 and is cleared, and "1e3" gives 1000
	 * and is cleared.
	 */
	private double parseWaist(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sends a request object carrying only the user id, serialised with Gson, under the service
	 * name GET_DISEASE_HISTORY. The post returns at once, and the reply is handled by
	 * GetMHMCallBack.
	 */
	private void getMedicalHisMess(String userId) {
		
		UploadModifyMessMod uploadModifyMessMod = new UploadModifyMessMod();
		uploadModifyMessMod.setUserId(userId);
		 Gson gson = new Gson();
	     String json = gson.toJson(uploadModifyMessMod, UploadModifyMessMod.class);
	     Log.e(TAG, "个人中心 查询个人病史:"+ json);
	     
	     BaseParam param = new BaseParam();
	 	 param.putService("GET_DISEASE_HISTORY");
	 	 param.putInfo(json);
	 	 new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new GetMHMCallBack());
	 	
	}
	   
	/**
	 * Parses the history reply and checks the parser's status after parsing. Only a SUCCESS_CODE
	 * status passes the records on to dealWithDisease; anything else is just logged.
	 */
	private class GetMHMCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:"+ Uri.decode(arg0));
			BaseParser parser = new PersonMHInfoParser() {};
			medichalMods = ((PersonMHInfoParser)parser).parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "个人 疾病信息 解析成功 整体medichalMods:"+ medichalMods.size());
				dealWithDisease(medichalMods);
			}else {
				Log.e(TAG, "个人 疾病信息 解析失败 error" + Uri.decode(parser.error));
			}
		};
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "个人中心 请求失败");
		}
	}
	
	
	
    /**
     * Sorts each record's disease code into one of three lists by its history type and ignores
     * other types. For example, records ALLERGIC a, ANAMNESIS b and OTHER c give allergic [a] and
     * anamnesis [b]. Nothing is cleared first, so a repeated call would add the codes twice.
     */
    public void dealWithDisease(ArrayList<MedichalMod> medichalMods){
	    
 	   for (int i = 0; i < medichalMods.size(); i++) {
 		   MedichalMod tempMedichalMod = medichalMods.get(i);
 		   if("ALLERGIC".equals(tempMedichalMod.getHistoryType())){
 			   allergic.add(tempMedichalMod.getDiseaseCode());
 		   }else if("ANAMNESIS".equals(tempMedichalMod.getHistoryType())){
 			   anamnesis.add(tempMedichalMod.getDiseaseCode());
 		   }else if("FAMILYHISTORY".equals(tempMedichalMod.getHistoryType())){
 			   familyhistory.add(tempMedichalMod.getDiseaseCode());
 		   }
 	   }
   }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01://back
			this.finish();
			break;
		case R.id.Relativelayout02://头像选择
			// Request 501 opens the gallery picker. onActivityResult chains its result into a crop
			// with request 502.
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);  
	        openAlbumIntent.setType("image/*");  
	        startActivityForResult(openAlbumIntent, 501);  
			break;
		case R.id.TextView02://保存
			uploadModifyMess();
			break;
		case R.id.Relativelayout11://疾病史
			// The current lists go out as extras. onActivityResult reads diseaseInfo when this
			// screen returns result code 200.
			Intent hisIntent = new Intent(X100PerInfoModifyActivity.this,X100PerInfoHisActivity.class);
			hisIntent.putStringArrayListExtra("anamnesis",anamnesis);
			hisIntent.putStringArrayListExtra("allergic", allergic);
			hisIntent.putStringArrayListExtra("familyhistory", familyhistory);
			startActivityForResult(hisIntent,200);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the USER_ALTER request from the edit texts as they are at save time and the toggle
	 * and picture fields kept by the listeners. An invalid landline stops the whole save before
	 * anything is sent.
	 */
	private void uploadModifyMess() {
		UploadModifyMessMod uploadModifyMessMod = new UploadModifyMessMod();
		zoneNumber = et_zone_number.getText().toString().trim();
		phoneNumber = et_phone_number.getText().toString().trim();
		// The telephone is validated only when area code and number are not both empty. The check
		// uses the two parts joined without a separator, and the upload joins them with a dash.
		// For example, 010 and 12345678 are checked as 01012345678 and sent as 010-12345678.
		if(StringHelper.isText(zoneNumber+phoneNumber)){
			boolean isFixed = NumberUtil.isFixedPhone(zoneNumber+phoneNumber);
			if(!isFixed){
				Toast.makeText(getApplication(), "无效的固定电话,请重新输入!", Toast.LENGTH_SHORT).show();
				return;
			}
			uploadModifyMessMod.setTelephone(zoneNumber+"-"+phoneNumber);	
		}
		
		nation = nationET.getEditableText().toString().trim();
		uploadModifyMessMod.setNation(nation);

		address = addressET.getEditableText().toString().trim();
		uploadModifyMessMod.setAddress(address);
		
		uploadModifyMessMod.setMarriage(marry);
		
		wist = wistET.getEditableText().toString().trim();
		uploadModifyMessMod.setWaistline(wist);
		
		uploadModifyMessMod.setSmoking(smoke);
		
		uploadModifyMessMod.setDrinking(drink);
		
		uploadModifyMessMod.setSex(gender);
		// A picture containing "http" is taken to be the existing image URL from the extra and is
		// not sent. The encoded JPEG set by onActivityResult is sent unless it too contains that
		// text.
		if (picture != null && picture.contains("http")) {
			Log.e(TAG, "图片已经有值 不予传递picture参数");
		}else {
			uploadModifyMessMod.setPicture(picture);
			Log.e(TAG, "重新赋值 予以传递");
		}
		
		// The userId extra wins when it has text; otherwise the logged-in user's id is used. This
		// differs slightly from initData, which picks the id by the flag extra.
		String tempUserId = getIntent().getStringExtra("userId");
		if(StringHelper.isText(tempUserId)){
			uploadModifyMessMod.setUserId(tempUserId);
		}else{
			uploadModifyMessMod.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().getId());
		}
		 
		uploadModifyMessMod.setDiseaseInfo(diseaseInfo);

		// The ID card is sent only when the user has none stored yet and the field has text.
		if (!StringHelper.isText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard())&&StringHelper.isText(idText.getText().toString().trim())) {
			uploadModifyMessMod.setIdCard(idText.getText().toString().trim());
		}
		 Gson gson = new Gson();
	     String json = gson.toJson(uploadModifyMessMod, UploadModifyMessMod.class);
	     Log.e(TAG, "个人中心 修改个人信息:"+ json);
	     
	     BaseParam param = new BaseParam();
	 	 param.putService("USER_ALTER");
	 	 param.putInfo(json);
	 	 new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new UploadModifyInfoCallBack());
	}

	/**
	 * The history screen's data is picked by result code. The avatar flow is then picked by
	 * request code together with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case 200:
			diseaseInfo = data.getStringExtra("diseaseInfo");
			Log.e(TAG, "接收病史信息diseaseInfo:"+ diseaseInfo);
			
			
		default:
			break;
		}
		
		// After the gallery pick, the image goes to a square 50x50 crop whose result comes back as
		// request 502.
		if (requestCode ==501 && resultCode == RESULT_OK) {  
			Uri uri = data.getData();  
			cropImage(uri,50,50,502);  
		} else if(requestCode == 502 && resultCode == RESULT_OK) {  
			// The cropper is asked for return-data. A decodable file at the returned URI's path is
			// tried first, and the bitmap in the "data" extra is used only when that gives
			// nothing.
			Bitmap photo = null;  
			Uri photoUri = data.getData();  
			if (photoUri != null) {  
				photo = BitmapFactory.decodeFile(photoUri.getPath());  
			}  
			if (photo == null) {  
				Bundle extra = data.getExtras();  
				if (extra != null) {  
					photo = (Bitmap)extra.get("data");  
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				}  
			} 
			// The displayed icon is a 50x50 copy with rounded corners. The unscaled photo is what
			// gets encoded for upload.
			Bitmap mSrcRound = Bitmap.createScaledBitmap(photo, 50, 50, false);
			Bitmap mSrc2 = createRoundConerImage(mSrcRound);
			userIconIV.setImageBitmap(mSrc2);

			ByteArrayOutputStream stream=new ByteArrayOutputStream();  
	        // The photo is stored as JPEG at quality 100, then Base64 encoded and URL-encoded as
	        // UTF-8 into picture, which is sent on the next save.
	        photo.compress(Bitmap.CompressFormat.JPEG,100, stream);  
	        byte[] byteArray=stream.toByteArray();  
	        try {
				picture = URLEncoder.encode(Base64.encode(byteArray),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
	}

	
	/**
	 * Paints a rounded rectangle the size of the source, with corner radius 5, onto a 50x50
	 * transparent bitmap. SRC_IN then draws the source only where that rectangle is opaque. A
	 * source larger than 50x50 would be cut to its top-left corner; the caller passes a 50x50
	 * bitmap.
	 */
	private Bitmap createRoundConerImage(Bitmap source) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);// 创建一个50x50的位图
		Canvas canvas = new Canvas(target);// 创建个新的画布
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rect, 5, 5, paint);// 画出圆角矩形，第二个参数和第三个参数分表表示x轴和y轴的倒角大小
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 取两层图的交集显示上层图像
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}
	
	/**
	 * Asks the system crop action for a 1:1 crop at the given output size. Because return-data is
	 * true, the cropped bitmap can come back in the "data" extra, and the result arrives under
	 * requestCode.
	 */
	public void cropImage(Uri uri,int outputX,int outputY,int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Turns each toggle's checked state into the matching constant in the field that
	 * uploadModifyMess sends. For example, Button03 checked sets smoke to HAD_SMOKE, and unchecked
	 * sets NO_SMOKE.
	 */
	class CheckBoxListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.Button01://gender
				if (isChecked) {
					gender = GlobalConstant.GENTLEMEN;
				}else {
					gender = GlobalConstant.BEAUTY;
				}
				break;
			case R.id.Button02://marry
				if (isChecked) {
					marry = GlobalConstant.HAD_MARRIED;
				}else {
					marry = GlobalConstant.NO_MARRIED;
				}
				break;
			case R.id.Button03://smoke
				if (isChecked) {
					smoke = GlobalConstant.HAD_SMOKE;
				}else {
					smoke = GlobalConstant.NO_SMOKE;
				}
				break;
			case R.id.Button04://drink
				if (isChecked) {
					drink = GlobalConstant.HAD_DRINK;
				}else {
					drink = GlobalConstant.NO_DRINK;
				}
				break;
			default:
				break;
			}
		}
		
	}

	

	/**
	 * Handles the re-login after a successful save. A matching error code stores the packet in the
	 * application and in the "config" preferences, makes the entry whose userSeq matches
	 * HomeActivity's the current user, and updates the local login table. Either way the screen
	 * then finishes.
	 */
	private class LoginCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			try {

				Log.e("XXX", URLDecoder.decode(result,"utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			LoginPacket temp = JSON.parseObject(result, LoginPacket.class);
			// The error code is a string, so the numeric SUCCESS_CODE is turned into text before
			// comparing.
			if (temp.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				HEApplication.getInstance().setLoginPacket(temp);
	            Gson gson = new Gson();
	            String json = gson.toJson(temp,LoginPacket.class);
	            
	            getSharedPreferences("config", MODE_PRIVATE).edit().putString("loginpacket",json).commit();

				List<RegistUserInfo> tempInfos = temp.getRegistUserInfos();
				for (int i = 0; i < tempInfos.size(); i++) {
					RegistUserInfo currentRegistUserInfo = tempInfos.get(i);
					// If no entry matches the stored userSeq, the earlier current user stays in
					// place.
					if (currentRegistUserInfo.getUserSeq() == HomeActivity.getUserSeq(X100PerInfoModifyActivity.this)) {
						HEApplication.getInstance().setLoginRegistUserInfo(currentRegistUserInfo);
					}
				}
				
				LocalUserLoginInfo msg=new LocalUserLoginInfo();
				// The local record is updated only when its service number is already in the
				// table; nothing new is added here.
				if (LocalUserLoginInfoTable.getInstance().searchServiceNo(temp.getServiceNo())) {
					
					msg.setLocalServiceNo(temp.getServiceNo());			
					LocalUserLoginInfoTable.getInstance().upadte(msg,result);
				}
			} else {

				String errorMsg = temp.getErrorMsg();
				try {
					errorMsg = URLDecoder.decode(errorMsg, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// Runs after both branches, so the current user's picture path is copied even when the
			// login reply reports an error.
			GlobalConstant.MODIFY_PERSONAL_INFO = HEApplication.getInstance()
					.getLoginRegistUserInfo().getPicturePath();
			
			X100PerInfoModifyActivity.this.finish();
			super.onSuccess(result);
		}

		/**
		 * A failed login request marks the application as logged out, and this screen stays open.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			HEApplication.getInstance().setLogin(false);
		}
	}
	
	/**
	 * Handles the USER_ALTER reply, URL-decoding it before parsing. On success it logs in again
	 * using the RegistNewModel cached under its class name, read with fastjson and re-serialised
	 * with Gson, so the application's user data matches the change.
	 */
	private class UploadModifyInfoCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:"+ Uri.decode(arg0));
			BaseParser parser = new PersonInfoParser() {};
			try {
				parser.parser(URLDecoder.decode(arg0, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
			
				e1.printStackTrace();
			}
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(X100PerInfoModifyActivity.this, "信息修改成功!", Toast.LENGTH_LONG).show();
				
				// 修改成功后用缓存的登录参数重新登录
				String jsonString = JSONCacheFile.readCache(X100PerInfoModifyActivity.this, RegistNewModel.class.getSimpleName());
				RegistNewModel registNewModel =  JSON.parseObject(jsonString, RegistNewModel.class);
				
				Gson gson = new Gson();
				String json = gson.toJson(registNewModel, RegistNewModel.class);
				BaseParam param = new BaseParam();
				param.putService("USER_LOGIN");
				param.putInfo(json);
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new LoginCallBack());
			} else {
				// An error text containing "idCard Is Used" gets its own message. Every other
				// failure shows the generic ID-binding message.
				if(parser.error.contains("idCard Is Used")){
					Utils.Toast(getApplicationContext(), "该身份证已经绑定，请换其他身份证绑定");
				}else{
					Utils.Toast(getApplicationContext(), "绑定身份证号失败");
				}
				
			}
			
			
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "个人中心 请求失败");
			
	    	Toast.makeText(getApplication(), "请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
	    	
	    	for (int i = 0; i < 3; i++) {
	    		
			}
		}
	}
}
