/*
 * Lets the user add a family member or edit the current one, then syncs the entered profile to the
 * server and logs in again so the app holds fresh account data. onCreate reads the mode flags and
 * decides whether the identity fields are shown, then fills the form from the stored login profile
 * in edit mode. The commit button checks the input and posts a USERSIMPLE_SYNC request. Its
 * CallBack copies the saved values into the profile, stores a local record and sends a USER_LOGIN
 * request with the cached registration data. LoginCallBack then either opens HomeActivity or
 * stores the new login packet and closes.
 */
package com.solmeza.healthe100;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.net.packets.UserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.zhulin.android.atools.AToolDb;
import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Serves as its own click listener for the action bar back button, the add entries, the birth-date
 * picker and the commit button; onClick dispatches on the view id.
 */
public class AddUsersActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * True when opened with the "add" extra; selects user sequence 0, action "2" and a blank form,
	 * instead of editing the current member with action "3".
	 */
	Boolean add;
	private EditText edtUserName;
	private EditText edtYear;
	private EditText edtHeight;
	private EditText edtWight;
	private EditText edtMobileNumber;
	private RadioButton sex;
	private RadioButton blood_sugar;
	private RadioButton blood_pressure;
	private RadioButton haveHeart;
	private RadioButton haveCore;
	/**
	 * Created once with the activity and never refreshed, so the age computation and the default
	 * picker month and day use the time the screen was opened.
	 */
	Calendar calendar = Calendar.getInstance();
	private Button timePick;
	private Button btnCommit;
	private View add_house ,  add_friend ,  add_doc;
	/**
	 * Read from the "toHome" extra; after a successful re-login, true opens HomeActivity with the
	 * first returned profile instead of just closing.
	 */
	private boolean toHome;
	RelativeLayout rl_identification , rl_checkid;
	TextView tv_id;
	EditText et_identification, et_checkid;
	private ProgressDialogHelper helper;
	/**
	 * Built on each commit and read later by CallBack to copy the submitted values into userInfo,
	 * so it must be set before the sync request is sent.
	 */
	private UserInfo info;
	private RegistUserInfo userInfo ;
	/**
	 * Time of the last range-error toast, shared by the height and weight checks, so repeated
	 * invalid presses show at most one toast per 3000 ms.
	 */
	private long fTime = 0L;
	private int userSeq;
	/**
	 * Decides whether the ID card and check-number rows are shown and sent; computed in onCreate
	 * before setupRootLayout, which reads it.
	 */
	private boolean isNeedCheck = false;
	/**
	 * Reads userInfo and the intent flags before setupRootLayout, because setupView and
	 * setViewData depend on add, toHome and isNeedCheck.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		helper = new ProgressDialogHelper(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.root_personal_selection);
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		add = getIntent().getBooleanExtra("add", false);
		toHome = getIntent().getBooleanExtra("toHome", false);
		// True only when LoginActivity.GENE_enjoy_status is set and either a new member is being
		// added or the edited profile's isCheck is "0"; in edit mode this reads userInfo, so it
		// must not be null there.
		isNeedCheck = LoginActivity.GENE_enjoy_status && (add || (!add && "0".equals(userInfo.getIsCheck())));
		setupRootLayout();
	}

	/**
	 * setupView must run before setViewData, which writes into the views it looks up.
	 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
		setViewData();
	}

	private void setupView() {
		this.add_house =	findViewById(R.id.add_house);
		this.add_house.setOnClickListener(this);
		
		this.add_friend = findViewById(R.id.add_friend);
		this.add_friend.setOnClickListener(this);
		
		this.add_doc = findViewById(R.id.add_doc);
		this.add_doc.setOnClickListener(this);
		
		this.edtUserName = (EditText) findViewById(R.id.edtUserName);
		this.edtYear = (EditText) findViewById(R.id.edtYear);
		this.edtHeight = (EditText) findViewById(R.id.edtHeight);
		this.edtWight = (EditText) findViewById(R.id.edtWight);
		this.edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		this.sex = (RadioButton) findViewById(R.id.radio_sex_male);
		this.blood_sugar = (RadioButton) findViewById(R.id.radio_blood_sugar_yes);
		this.blood_pressure = (RadioButton) findViewById(R.id.radio_blood_pressure_yes);
		this.haveHeart = (RadioButton) findViewById(R.id.radio_haveHeart_yes);
		this.haveCore = (RadioButton) findViewById(R.id.radio_haveCore_yes);
		
		this.timePick = (Button) findViewById(R.id.selectBirth);
		this.btnCommit = (Button) findViewById(R.id.btnCommit);

		this.timePick.setOnClickListener(this);
		this.btnCommit.setOnClickListener(this);
		
		tv_id = (TextView)findViewById(R.id.tv_id);
		// Shows the logged-in user's id from HEApplication, which is the same in add and edit
		// mode.
		tv_id.setText("ID: " + HEApplication.getInstance().getLoginUserInfoPidUser());
		rl_identification = (RelativeLayout)findViewById(R.id.rl_identification);
		et_identification   = (EditText)findViewById(R.id.et_identification);
		rl_checkid = (RelativeLayout)findViewById(R.id.rl_checkid);
		et_checkid         = (EditText) findViewById(R.id.et_checkid);
		
		if(isNeedCheck){
			rl_identification.setVisibility(View.VISIBLE);
			rl_checkid.setVisibility(View.VISIBLE);
		}else{
			rl_identification.setVisibility(View.GONE);
			rl_checkid.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets userSeq and the title for the mode; in edit mode it fills every field from userInfo, or
	 * only clears the name when the stored name is empty.
	 */
	protected void setViewData() {
		if (add) {
			userSeq = 0;
			getActivityHelper().setActionBarTitle("添加成员");
			
		} else {
			// Editing targets the member that HomeActivity currently reports, so the sync request
			// overwrites that sequence number.
			userSeq = HomeActivity.getUserSeq(this);
			getActivityHelper().setActionBarTitle("修改成员");
		}
 		if (userInfo != null && !add  )
		{
			if ( !TextUtils.isEmpty(userInfo.userName) )
			{
				edtUserName.setText(userInfo.userName);
				edtUserName.setEnabled(true);
				edtUserName.setSelection(userInfo.userName.length());
				
				if( StringHelper.isText(userInfo.birthDate)){
					// Stored dates may use dots, such as "1960.5.3"; turning them into "1960-5-3"
					// lets the picker split the text on '-'.
					edtYear.setText(userInfo.birthDate.replace('.','-'));
				}else{
					edtYear.setText("");
				}
				
				
				edtHeight.setText("" + userInfo.height);
				edtWight.setText("" + userInfo.weight);
				
				// Puts the cursor at the end of the prefilled text; the lengths come from the same
				// strings that were just set.
				edtHeight.setSelection(userInfo.height.length());
				edtWight.setSelection(userInfo.weight.length());
				
				edtMobileNumber.setText("" + userInfo.mobiePhone);
				edtMobileNumber.setSelection(userInfo.mobiePhone.length());
				if(isNeedCheck){
					et_identification.setText("");
					et_checkid.setText("");
				}

				{
					// Each yes/no pair is set by hand on both buttons: the stored value "1" (or
					// GENTLEMEN for sex) checks the first button, and any other value checks the
					// opposite one.
					boolean man = userInfo.sex.equals(GlobalConstant.GENTLEMEN) ? true : false;
					RadioButton nuRadioButton = (RadioButton) findViewById(R.id.radio_sex_female);
					if (man) {
						sex.setChecked(true);
						nuRadioButton.setChecked(false);
					} else {
						sex.setChecked(false);
						nuRadioButton.setChecked(true);
					}
				}
				{
					boolean blood_sugarb = userInfo.haveBloodSugar.equals("1") ? true : false;
					RadioButton nuRadioButton = (RadioButton) findViewById(R.id.radio_blood_sugar_no);
					if (blood_sugarb) {
						blood_sugar.setChecked(true);
						nuRadioButton.setChecked(false);
					} else {
						blood_sugar.setChecked(false);
						nuRadioButton.setChecked(true);
					}
				}
				{
					boolean blood_pressureb = userInfo.haveBloodPress.equals("1") ? true : false;
					RadioButton nuRadioButton = (RadioButton) findViewById(R.id.radio_blood_pressure_no);
					if (blood_pressureb) {
						blood_pressure.setChecked(true);
						nuRadioButton.setChecked(false);
					} else {
						blood_pressure.setChecked(false);
						nuRadioButton.setChecked(true);
					}
				}
				{
					boolean haveHeartb = userInfo.haveHeart.equals("1") ? true : false;
					RadioButton nuRadioButton = (RadioButton) findViewById(R.id.radio_haveHeart_no);
					if (haveHeartb) {
						haveHeart.setChecked(true);
						nuRadioButton.setChecked(false);
					} else {
						haveHeart.setChecked(false);
						nuRadioButton.setChecked(true);
					}
				}
				{
					boolean haveCoreb = userInfo.haveCore.equals("1") ? true : false;
					RadioButton nuRadioButton = (RadioButton) findViewById(R.id.radio_haveCore_no);
					if (haveCoreb) {
						haveCore.setChecked(true);
						nuRadioButton.setChecked(false);
					} else {
						haveCore.setChecked(false);
						nuRadioButton.setChecked(true);
					}
				}
				
			}
			else
			{
				edtUserName.setText("");
				edtUserName.setEnabled(true);
				if(isNeedCheck){
					et_identification.setText("");
					et_checkid.setText("");
				}
			}
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("个人设置");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		
		case R.id.add_house:{
			Intent intent = new Intent(this,PersonalUserActivity.class);
			intent.putExtra("add", Boolean.TRUE);
			startActivity(intent);
			
		}break;
		// Checks run in order and the first failure returns with a toast: required fields, birth
		// date, date against today, height, weight, phone, then network.
		case R.id.btnCommit: {
			String userName = edtUserName.getText().toString();
			String year = edtYear.getText().toString();
			String height = edtHeight.getText().toString();
			String weight = edtWight.getText().toString();
			String mobiePhone = edtMobileNumber.getText().toString();
			if (userName.equals("") || weight.equals("") || height.equals("")) {
				Utils.Toast(this, "请把信息填写完整");
				return;
			}
			if (year.equals("")) {
				Utils.Toast(this, "请填写出生年月");
				return;
			}
			 
			// Passes the typed birth date and today's date as yyyy-MM-dd; a true result blocks
			// submission.
			if(DateTimeFormatter.compareDate2(year, getCurrentYear())){
				Utils.Toast(this, "出生日期必须小于今天的日期");
				return;
			};
			
			float heightF = Float.parseFloat(height);
			// Accepts values in (0, 255]; e.g. 0 or 256 are rejected, and the toast is skipped if
			// another range toast was shown less than 3 s earlier.
			if (heightF <= 0 || heightF > 255)
			{
				if (System.currentTimeMillis() - fTime >= 3000L) 
				{
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入身高不超过250厘米");
				}
				return;
			}
			
			float weightF = Float.parseFloat(weight);
			if (weightF <= 0 || weightF > 255)
			{
				if (System.currentTimeMillis() - fTime >= 3000L) 
				{
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入体重不超过250公斤");
				}
				return;
			}
			
			// An empty phone is allowed; a non-empty one must pass either the mobile or the
			// landline pattern.
			if ( !mobiePhone.equals("") && (!isMobile(mobiePhone) && !isPhone(mobiePhone))){
				Utils.Toast(this, "请填写正确的电话号码");
				return;
			}
			
			
			boolean isNetEnable = HttpHelper.isNetWorkAvailable(this);
			if (!isNetEnable) {
				Utils.Toast(this, "网络连接不可用，请检查网络设置");
				// Without a network the request is not sent; both wifi and mobile data settings
				// are turned on through HEApplication before returning.
				HEApplication.getInstance().settingWifi(true);
				HEApplication.getInstance().settingMobile(true);
				return;
			}

			// The loading dialog stays open through both requests; it is closed by CallBack on a
			// sync error or by LoginCallBack.
			helper.showLoading("正在上床用户信息，请稍后...");
			
			// Takes the first four characters as the year: "1960-5-3" gives 1960, and the age is
			// the calendar's year minus 1960, whatever the month or day.
			String yearString = year.substring(0, 4);// 截取年份
			int age = (calendar.get(Calendar.YEAR) - Integer.parseInt(yearString));
			info = new UserInfo(HomeActivity.getServiceNo(this));
			String serviceNo = HomeActivity.getServiceNo(this);
			info.setServiceNo(serviceNo);
			info.setUserSeq(userSeq);
			info.setUserName(userName);
			String sexselect;
			if (sex.isChecked()) {
				sexselect = GlobalConstant.GENTLEMEN;
			} else {
				sexselect = GlobalConstant.BEAUTY;
			}
			info.setSex(sexselect);
			info.setUserYear(age);
			info.setBirthDate(year);
			info.setHeight(height);
			info.setWeight(weight);
			info.setMobiePhone(mobiePhone);
			if(isNeedCheck){
				info.setCardId(et_identification.getText().toString().trim());
				info.setSerialNumber(et_checkid.getText().toString().trim());
			}
			// Each checked "yes" button is sent as "1", anything else as "0", matching what
			// setViewData expects when reading these values back.
			info.SetHaveBloodSugar(blood_sugar.isChecked()?"1":"0");
			info.SetHaveBloodPress(blood_pressure.isChecked()?"1":"0");
			info.SetHaveHeart(haveHeart.isChecked()?"1":"0");
			info.SetHaveCore(haveCore.isChecked()?"1":"0");
			if(add) {
				// Action "2" asks the server to create a member, "3" to update the one at userSeq.
				info.SetAction("2");
			} else {
				info.SetAction("3");
			}
			info.SetStatus("1");
			info.SetMemo(null);
			Gson gson = new Gson();
			String string = gson.toJson(info, UserInfo.class);
			System.out.println(string);
			BaseParam param = new BaseParam();
			param.putService("USERSIMPLE_SYNC");
			param.putInfo(string);
			Utils.setHideInputMethod(this);
			// The form is sent as JSON in the info parameter of a USERSIMPLE_SYNC request;
			// CallBack handles the reply on success or failure.
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",param, new CallBack());
		}
			break;
		case R.id.selectBirth: {
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					edtYear.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			};
			// In edit mode with text present, the picker opens at the typed date, which must have
			// three '-'-separated parts; the month is lowered by 1 because the picker counts
			// months from 0.
			if (!TextUtils.isEmpty(edtYear.getText().toString().trim()) && !add) {
				String strr = edtYear.getText().toString().trim();
				String[] strs = strr.split("-");
				String year_data = strs[0];
				String month_data = strs[1];
				String day_data = strs[2];

				DatePickerDialog dialog = new DatePickerDialog(this,
						dateListener, Integer.parseInt(year_data),
						Integer.parseInt(month_data) - 1,
						Integer.parseInt(day_data));
				dialog.show();
			} else {

				// Otherwise the picker opens in 1960 at the current month and day.
				DatePickerDialog dialog = new DatePickerDialog(this,
						dateListener, 1960, calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		}
		// The selectBirth case has no break and runs on into default, which only breaks.
		default:
			break;
		}
	}

	 
	/**
	 * Handles the USERSIMPLE_SYNC reply; on success it chains a USER_LOGIN request so the app
	 * reloads the account.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response)
		{
			super.onSuccess(response);
			// An anonymous subclass is created because parsing goes through BaseParser; status and
			// error are read from it afterwards.
			BaseParser parser = new BaseParser() {};
			parser.parser(response);
			if (parser.status == BaseParser.SUCCESS_CODE)
			{
				if ( userInfo != null )
				{
					// Copies the submitted values from info into userInfo, so the edited profile
					// shows the new data before the re-login answers.
					userInfo.setUserName(info.getUserName());
					userInfo.setBirthDate(info.getBirthDate());
					userInfo.setHeight(info.getHeight());
					userInfo.setWeight(info.getWeight());
					userInfo.setMobileNumber(""+info.getMobiePhone());
					userInfo.setSex(info.getSex());
					userInfo.setHaveBloodSugar(info.GetHaveBloodSugar());
					userInfo.setHaveBloodPress(info.GetHaveBloodPress());
					userInfo.setHaveHeart(info.GetHaveHeart());
					userInfo.setHaveCore(info.GetHaveCore());
				}
			 
				UsersModel userinfo = new UsersModel();
				userinfo.setUserName(edtUserName.getText().toString());
				// The birth date string is stored in the model's age field, not the computed age.
				userinfo.setAge(edtYear.getText().toString());
			 
				
				AToolDb mDb = HEApplication.getInstance().mAToolDb;
				mDb.save(userinfo);
				
				// 调取登陆接口
		        String  string = JSONCacheFile.readCache(AddUsersActivity.this, RegistNewModel.class.getSimpleName());
		         System.out.println("agin login param ):  " + string); 
		        RegistNewModel registNewModel = JSON.parseObject(string,RegistNewModel.class);
		        Gson gson = new Gson();
				String jsonString = gson.toJson(registNewModel, RegistNewModel.class);
				BaseParam param = new BaseParam();
				param.putService("USER_LOGIN");
				param.putInfo(jsonString);
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",param, new LoginCallBack());
				
				
			}
			else
			{
				helper.dismissDialog();
				String error = parser.error;
				try {
					// The server error is URL-encoded; only the message saying zero more members
					// may be created gets its own toast, and any other error shows the network
					// message.
					String urlError = URLDecoder.decode(error,"UTF-8");
					Log.e("PersionalUser", "urlError="+urlError);
					if(urlError.equals("可创建家庭成员数量为0")){
						Utils.Toast(getApplicationContext(), "不能再添加家庭成员了");
					}else{
						Utils.Toast(getApplicationContext(), "请求服务器失败，请检查网络设置");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			 
				
			}
		}
 
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(AddUsersActivity.this, "网络连接不可用，请检查网络设置");
		}
	}
	
	/**
	 * Handles the USER_LOGIN reply sent after a successful sync and always closes the loading
	 * dialog first.
	 */
	private class LoginCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String loginStr)
		{
			helper.dismissDialog();
			LoginPacket loginPacket = JSON.parseObject(loginStr,LoginPacket.class);
			// The packet's error code is a string, so it is compared with SUCCESS_CODE turned into
			// text.
			if(loginPacket.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))){
				
				if(toHome) {
					// Takes the first returned profile as the active user and saves
					// "serviceNo&userSeq" under "userinfo_" plus the service number in the
					// "config" preferences; the return means super.onSuccess is not called on this
					// path.
					RegistUserInfo userInfo = loginPacket.registUserInfos.get(0);
					String user_key = "userinfo_" + userInfo.userServiceNo;
					 
					HEApplication.getInstance().setLoginRegistUserInfo(userInfo);
					SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString(user_key,userInfo.userServiceNo+"&"+userInfo.userSeq);
					edit.commit();
					Intent intent = new Intent( getApplicationContext(), HomeActivity.class);   
					startActivity(intent);
					finish();
					return;
				}
				else
				{
					HEApplication.getInstance().setLoginPacket(loginPacket);
					Utils.Toast(AddUsersActivity.this, "提交成功");
					LocalUserLoginInfo msg = new LocalUserLoginInfo();
					// The local login cache is updated with the raw response only when a row for
					// this service number already exists; no new row is inserted.
					if(LocalUserLoginInfoTable.getInstance().searchServiceNo(loginPacket.getServiceNo())){
						msg.setLocalServiceNo(loginPacket.getServiceNo());
						LocalUserLoginInfoTable.getInstance().upadte(msg,loginStr);
					}
					finish();
				}
			}else{
				String errorMsg = loginPacket.getErrorMsg();
				try {
					URLDecoder.decode(errorMsg,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			
			
			super.onSuccess(loginStr);
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// A failed re-login marks the app as logged out, even though the member sync itself
			// already succeeded.
			HEApplication.getInstance().setLogin(false);
			Utils.Toast(AddUsersActivity.this, "网络设置不可用，请检查网络设置");
		}
		
	}

 
	// 从系统获取当前时间
	private String getCurrentYear() {
		// Returns today's full date as yyyy-MM-dd, the same layout the picker writes, for the
		// comparison in the commit check.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	
	////手机号验证
	public boolean isMobile(String mobile) {
		// Matches exactly 11 digits starting with 1 then 3 to 9; "13812345678" matches,
		// "12812345678" does not.
		String check = "^[1][3-9][0-9]{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(mobile);
		return matcher.matches();
	}
	
	//固定电话验证
	public boolean isPhone(String line){
		Pattern pattern1 = Pattern.compile("^[0][0-9]{2,3}[0-9]{5,10}$");  //带区号
		Pattern pattern2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");  //不带区号
		boolean isMatched = false;
		// Strings longer than 9 characters are tried with the area-code pattern (0, 2 to 3 digits,
		// then 5 to 10 digits), shorter ones with the local pattern (first digit 1 to 9, then 5 to
		// 8 digits); "01012345678" and "12345678" both match.
		if(line.length()>9){  //带区号
			 isMatched = pattern1.matcher(line).matches();
		}else{ //不带区号
			isMatched = pattern2.matcher(line).matches();
		}
		return isMatched;
	}
	
	/**
	 * 过滤字符串特殊字符（特殊字符自己修改，不是电话号码中可出现的字符就行）
	 *
	 */
	public static  String StringFilter(String str) throws PatternSyntaxException {
		// The class holds ASCII and full-width punctuation plus a space, so every such character
		// is removed; "a b(c)" becomes "abc".
		String regEx = "[`~!@#$%^&*()+=_|{}':;'," +
				"\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	
	/**用户身高 体重请求BMI接口*/
	public void UpdateBMIRequest(String height ,String weight) {
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		BMIUpdateRequestModel bmiRequestModel = new BMIUpdateRequestModel();
		bmiRequestModel.setServiceNo(serviceNo);
		bmiRequestModel.setUserSeq(userSeq);
		bmiRequestModel.setHeight(height);
		bmiRequestModel.setWeight(weight);
		bmiRequestModel.setSendWay("1");
		Gson gson = new Gson();
		String json = gson.toJson(bmiRequestModel, BMIUpdateRequestModel.class);
		BaseParam param = new BaseParam();
		param.putService("SEND_BMI");
		param.putInfo(json);
		Log.i("PersionalUser", "RequestSendString="+json);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",param, new CallUpdateBack());
	}
	
	/**
	 * Gson serializes this by field name, so the request JSON keys are serviceNo, userSeq, weight,
	 * height and sendWay.
	 */
	private class BMIUpdateRequestModel{
		
		private String serviceNo;
		private int userSeq;
		private String weight;
		private String height;
		private String sendWay;
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public int getUserSeq() {
			return userSeq;
		}
		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}
		public String getSendWay() {
			return sendWay;
		}
		public void setSendWay(String sendWay) {
			this.sendWay = sendWay;
		}
		public String getWeight() {
			return weight;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
	}

	/**
	 * Takes the SEND_BMI reply and does nothing beyond the base callback on either result.
	 */
	private class CallUpdateBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String result)
		{
			super.onSuccess(result);
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
		
	}
}
