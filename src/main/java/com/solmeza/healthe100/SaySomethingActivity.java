/*
 * Lets a user edit their own profile or add a family member, and sync it to a cloud endpoint. The
 * profile covers name, birth date, height, weight, phone, sex and four yes/no health flags; a
 * small box on the same screen echoes typed text into a label. onCreate reads the shared
 * RegistUserInfo and the "add" extra, decides whether identity fields are needed, builds the views
 * and fills them from the stored profile when editing. Commit validates the form, posts a UserInfo
 * as JSON under USERSIMPLE_SYNC, and CallBack then updates the shared profile, saves a local row
 * and logs in again, after which LoginCallBack stores the login packet and closes the screen. The
 * commit button stays disabled from the press until a validation exit or a network callback
 * enables it again.
 */
package com.solmeza.healthe100;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Routes clicks for the back button, commit, birth-date picker and add_house through the single
 * onClick below.
 */
public class SaySomethingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Profile taken from HEApplication; when editing it seeds the form, and after a successful
	 * sync CallBack writes the submitted values into this same object.
	 */
	private RegistUserInfo userInfo;
	private EditText edtUserName;
	private EditText edtYear;
	private EditText edtHeight;
	private EditText edtWight;
	private EditText edtMobileNumber;
	/**
	 * Echo box: the send button moves text from sayedt into content and reveals allview.
	 */
	EditText sayedt;
	View allview;
	TextView content;
	Button send;

	private RadioButton sex;
	private RadioButton blood_sugar;
	private RadioButton blood_pressure;
	private RadioButton haveHeart;
	private RadioButton haveCore;

	private Button timePick;
	Calendar calendar = Calendar.getInstance();
	private Button btnCommit;
	/**
	 * True when started with the "add" extra; it sets userSeq to 0, skips prefilling and sends
	 * action "2" instead of "3".
	 */
	Boolean add;
	TextView tv_id;
	RelativeLayout rl_identification;
	EditText et_identification;
	RelativeLayout rl_checkid;
	EditText et_checkid;

	/**
	 * Member sequence sent with the sync: 0 when adding, otherwise the value
	 * HomeActivity.getUserSeq returns.
	 */
	private int userSeq;
	/**
	 * Time of the last height or weight range toast, shared by both checks so repeated errors
	 * within 3000 ms stay silent.
	 */
	private long fTime = 0;
	/**
	 * Decides whether the identity-card and serial rows are shown and whether their values are put
	 * into the request.
	 */
	private boolean isNeedCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.saysomething);
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		add = getIntent().getBooleanExtra("add", false);
		// True only when LoginActivity.GENE_enjoy_status is set and either a member is being added
		// or the stored profile has isCheck "0"; editing with a null profile gives false.
		isNeedCheck = LoginActivity.GENE_enjoy_status && (add || (!add && userInfo != null && "0".equals(userInfo.getIsCheck())));// 需要身份认证
		// Must run after userInfo, add and isNeedCheck are assigned, because setupView and
		// setViewData read all three.
		setupRootLayout();
	}

	/**
	 * setupActionBar runs first, so the title it sets is later replaced by the one from
	 * setViewData.
	 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
		setViewData();
	}

	private void setupView() {
		sayedt = (EditText) findViewById(R.id.sayedt);
		allview = (View) findViewById(R.id.allview);
		content = (TextView) findViewById(R.id.content);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored, so content keeps its previous text and allview keeps its
				// visibility.
				if (null != sayedt.getText().toString() && !sayedt.getText().toString().equals("")) {
					content.setText(sayedt.getText().toString());
					sayedt.setText("");
					allview.setVisibility(View.VISIBLE);
				}
			}
		});

		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtYear = (EditText) findViewById(R.id.edtYear);
		edtHeight = (EditText) findViewById(R.id.edtHeight);
		edtWight = (EditText) findViewById(R.id.edtWight);
		edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		sex = (RadioButton) findViewById(R.id.radio_sex_male);
		blood_sugar = (RadioButton) findViewById(R.id.radio_blood_sugar_yes);
		blood_pressure = (RadioButton) findViewById(R.id.radio_blood_pressure_yes);
		haveHeart = (RadioButton) findViewById(R.id.radio_haveHeart_yes);
		haveCore = (RadioButton) findViewById(R.id.radio_haveCore_yes);

		timePick = (Button) findViewById(R.id.selectBirth);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		timePick.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_id.setText("ID: " + HEApplication.getInstance().getLoginUserInfoPidUser());
		rl_identification = (RelativeLayout) findViewById(R.id.rl_identification);
		et_identification = (EditText) findViewById(R.id.et_identification);
		rl_checkid = (RelativeLayout) findViewById(R.id.rl_checkid);
		et_checkid = (EditText) findViewById(R.id.et_checkid);

		// Identity rows follow isNeedCheck, so the fields read at commit are only visible when
		// they will be sent.
		if (isNeedCheck) {
			rl_identification.setVisibility(View.VISIBLE);
			rl_checkid.setVisibility(View.VISIBLE);
		} else {
			rl_identification.setVisibility(View.GONE);
			rl_checkid.setVisibility(View.GONE);
		}

	}

	protected void setViewData() {

		// Both branches set the same title; they differ only in which userSeq the sync will carry.
		if (add) {
			userSeq = 0;
			getActivityHelper().setActionBarTitle("说点什么");
		} else {
			userSeq = HomeActivity.getUserSeq(SaySomethingActivity.this);
			getActivityHelper().setActionBarTitle("说点什么");
		}
		// Prefill happens only when editing an existing profile whose userName is non-empty;
		// otherwise the form starts blank.
		if (userInfo != null && !add) {
			if (!TextUtils.isEmpty(userInfo.userName)) {
				edtUserName.setText(userInfo.userName);
				edtUserName.setEnabled(true);
				edtUserName.setSelection(userInfo.userName.length());// 将光标移至文字末尾

				// 出生日期
				if (StringHelper.isText(userInfo.birthDate)) {
					// Dots become dashes so the selectBirth branch, which splits on '-', can seed
					// the picker from this text.
					edtYear.setText(userInfo.birthDate.replace('.', '-'));
				} else {
					edtYear.setText("");
				}
				// Appending "" turns a null height, weight or phone into the text "null" instead
				// of leaving the field empty.
				edtHeight.setText(userInfo.height + "");
				edtWight.setText(userInfo.weight + "");
				edtHeight.setSelection(userInfo.height.length());
				edtWight.setSelection(userInfo.weight.length());
				edtMobileNumber.setText(userInfo.mobiePhone + "");
				edtMobileNumber.setSelection(userInfo.mobiePhone.length());
				// Identity fields are always cleared here and never filled from the stored
				// profile.
				if (isNeedCheck) {
					et_identification.setText("");
					et_checkid.setText("");
				}

				boolean man;
				// Any sex value other than GENTLEMEN is shown as female.
				if (userInfo.sex.equals(GlobalConstant.GENTLEMEN)) {
					man = true;
				} else {
					man = false;
				}
				RadioButton women = (RadioButton) findViewById(R.id.radio_sex_female);
				if (man) {
					sex.setChecked(true);
					women.setChecked(false);
				} else {
					sex.setChecked(false);
					women.setChecked(true);
				}

				boolean sugar;
				// Only "1" checks the yes button; any other value checks the matching no button.
				// The same rule holds for the three flags below.
				if (userInfo.haveBloodSugar.equals("1")) {
					sugar = true;
				} else {
					sugar = false;
				}
				RadioButton sugarNot = (RadioButton) findViewById(R.id.radio_blood_sugar_no);
				if (sugar) {
					blood_sugar.setChecked(true);
					sugarNot.setChecked(false);
				} else {
					blood_sugar.setChecked(false);
					sugarNot.setChecked(true);
				}

				boolean highPressure;
				if (userInfo.haveBloodPress.equals("1")) {
					highPressure = true;
				} else {
					highPressure = false;
				}
				RadioButton highPressureNot = (RadioButton) findViewById(R.id.radio_blood_pressure_no);
				if (highPressure) {
					blood_pressure.setChecked(true);
					highPressureNot.setChecked(false);
				} else {
					blood_pressure.setChecked(false);
					highPressureNot.setChecked(true);
				}

				boolean heartIll;
				if (userInfo.haveHeart.equals("1")) {
					heartIll = true;
				} else {
					heartIll = false;
				}
				RadioButton heartIllNot = (RadioButton) findViewById(R.id.radio_haveHeart_no);
				if (heartIll) {
					haveHeart.setChecked(true);
					heartIllNot.setChecked(false);
				} else {
					haveHeart.setChecked(false);
					heartIllNot.setChecked(true);
				}

				boolean heartCore;
				if (userInfo.haveCore.equals("1")) {
					heartCore = true;
				} else {
					heartCore = false;
				}
				RadioButton heartCoreNot = (RadioButton) findViewById(R.id.radio_haveCore_no);
				if (heartCore) {
					haveCore.setChecked(true);
					heartCoreNot.setChecked(false);
				} else {
					haveCore.setChecked(false);
					heartCoreNot.setChecked(true);
				}
			} else {
				// Profile present but with no name: the name is cleared and the other fields keep
				// their layout defaults.
				edtUserName.setText("");
				edtUserName.setEnabled(true);
				if (isNeedCheck) {
					et_identification.setText("");
					et_checkid.setText("");
				}
			}
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("个人设置");
		// The left button passes this activity as listener, so its click arrives in onClick as
		// actionbar_left_btn and finishes the screen.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * Last UserInfo sent by commit; CallBack reads it after the server replies to copy values back
	 * into userInfo.
	 */
	private UserInfo info;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btnCommit: {
			// Disabled at once to block repeat submits; every early break below enables it again,
			// and the network callbacks enable it on success or failure.
			btnCommit.setEnabled(false);
			String userName;
			String year;
			String height;
			String weight;
			String mobiePhone;
			String sexselect;

			userName = edtUserName.getText().toString();
			year = edtYear.getText().toString();
			height = edtHeight.getText().toString();
			weight = edtWight.getText().toString();
			mobiePhone = edtMobileNumber.getText().toString();

			// Name, weight and height are required; phone is optional and checked only when given.
			if (userName.equals("") || weight.equals("") || height.equals("")) {
				Utils.Toast(SaySomethingActivity.this, "请把信息填写完整");

				btnCommit.setEnabled(true);
				break;
			} else {
				if (year.equals("")) {
					Utils.Toast(SaySomethingActivity.this, "请填写出生年月");
					btnCommit.setEnabled(true);
					break;
				}

				// When compareDate2 returns true for the birth text against today's date, the
				// submission stops with a toast that the birth date must be before today.
				if (DateTimeFormatter.compareDate2(year, getCurrentYear())) {// 先判断日期大小
					Utils.Toast(SaySomethingActivity.this, "出生日期必须小于今天的日期");
					btnCommit.setEnabled(true);
					break;
				}

				// Height must lie in (0, 255]: "0" and "300" are rejected, "175.5" passes.
				float xt = StringHelper.string2Float(height);
				if (xt <= 0 || xt > 255) {
					// A second out-of-range attempt within 3000 ms of the last toast only enables
					// the button again, without showing another toast.
					if (System.currentTimeMillis() - fTime < 3000) {
						btnCommit.setEnabled(true);
						break;
					}
					fTime = System.currentTimeMillis();
					btnCommit.setEnabled(true);
					Utils.Toast(SaySomethingActivity.this, "请输入身高不超过250厘米");
					break;
				}
				// Weight uses the same (0, 255] range and the same fTime, so a height toast shown
				// moments earlier also silences this one.
				float xw = StringHelper.string2Float(weight);
				if (xw <= 0 || xw > 255) {
					if (System.currentTimeMillis() - fTime < 3000) {
						btnCommit.setEnabled(true);
						break;
					}
					fTime = System.currentTimeMillis();
					Utils.Toast(SaySomethingActivity.this, "请输入体重不超过250公斤");

					btnCommit.setEnabled(true);
					break;
				}

				// A non-empty phone must match either the mobile pattern or the landline pattern.
				if (!mobiePhone.equals("")) {
					if (!(isMobile(mobiePhone) || isPhone(mobiePhone))) {
						Utils.Toast(SaySomethingActivity.this, "请填写正确的电话号码");
						btnCommit.setEnabled(true);
						break;
					}
				}

				// Without a network the request is not sent; settingWifi and settingMobile are
				// called with true, and the user can press commit again.
				if (!HttpHelper.isNetWorkAvailable(SaySomethingActivity.this)) {
					Utils.Toast(SaySomethingActivity.this, "添加成员，请连接网络");
					HEApplication.getInstance().settingWifi(true);
					HEApplication.getInstance().settingMobile(true);
					btnCommit.setEnabled(true);
					break;
				}

				// Age is the calendar year minus the first four characters parsed as a number;
				// text shorter than four characters or not numeric throws and is reported as a
				// missing birth date.
				String birthDate = edtYear.getText().toString();
				int age;
				try {
					String old = birthDate.substring(0, 4);
					age = calendar.get(Calendar.YEAR) - Integer.parseInt(old);
				} catch (RuntimeException e) {
					Utils.Toast(SaySomethingActivity.this, "请填写出生年月");
					btnCommit.setEnabled(true);
					break;
				}
				// The service number from HomeActivity is passed both to the constructor and
				// through setServiceNo.
				info = new UserInfo(HomeActivity.getServiceNo(this));
				String serviceNo = HomeActivity.getServiceNo(this);
				info.setServiceNo(serviceNo);
				info.setUserSeq(userSeq);
				info.setUserName(userName);

				// The female radio is not read; any state other than male checked is sent as
				// BEAUTY.
				if (sex.isChecked()) {
					sexselect = GlobalConstant.GENTLEMEN;
				} else {
					sexselect = GlobalConstant.BEAUTY;
				}
				info.setSex(sexselect);
				info.setUserYear(age);
				info.setBirthDate(birthDate);
				info.setHeight(height);
				info.setWeight(weight);
				info.setMobiePhone(mobiePhone);

				// Card id and serial are set only when the identity rows are shown, after trimming
				// surrounding spaces.
				if (isNeedCheck) {
					info.setCardId(et_identification.getText().toString().trim());
					info.setSerialNumber(et_checkid.getText().toString().trim());
				}

				// Each health flag is sent as "1" for the yes radio checked and "0" otherwise, the
				// same encoding setViewData reads back.
				info.SetHaveBloodSugar(blood_sugar.isChecked() ? "1" : "0");
				info.SetHaveBloodPress(blood_pressure.isChecked() ? "1" : "0");
				info.SetHaveHeart(haveHeart.isChecked() ? "1" : "0");
				info.SetHaveCore(haveCore.isChecked() ? "1" : "0");

				// 操作类型（2：信息新增 3：信息更新）
				if (add) {
					info.SetAction("2");
				} else {
					info.SetAction("3");
				}
				// Status is always "1" and memo always null for this sync.
				info.SetStatus("1");

				info.SetMemo(null);
				Gson gson = new Gson();
				// Gson turns the filled UserInfo into the JSON string that becomes the request
				// info and is also printed to standard output.
				String jsoninfo = gson.toJson(info, UserInfo.class);
				System.out.println(jsoninfo);

				// BaseParam carries the service name that selects the server operation and the
				// JSON payload.
				BaseParam param = new BaseParam();
				param.putService("USERSIMPLE_SYNC");
				param.putInfo(jsoninfo);
				// Hides the keyboard before the post starts.
				Utils.setHideInputMethod(SaySomethingActivity.this);
				AToolHttp tool = new AToolHttp();
				// The flow continues in CallBack, and the commit button stays disabled until it
				// answers.
				tool.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			}

		}
			break;
		case R.id.selectBirth: {
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					// DatePicker months start at 0, hence month + 1; no zero padding is added, so
					// month index 0, day 5 gives "...-1-5".
					edtYear.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-")
							.append(dayOfMonth));
				}
			};
			String data = null;
			// The picker is seeded from the field only when editing with non-empty text; adding,
			// or an empty field, opens at 1960 with the current month and day.
			if (!TextUtils.isEmpty(edtYear.getText().toString().trim()) && !add) {
				data = edtYear.getText().toString().trim();
				String[] strs = data.split("-");
				DatePickerDialog dialog;
				try {
					String year_data = strs[0];
					String month_data = strs[1];
					String day_data = strs[2];
					// The three dash-separated parts are parsed as year, month and day, with the
					// month shifted back to 0-based for the picker.
					dialog = new DatePickerDialog(this, dateListener, Integer.parseInt(year_data),
							Integer.parseInt(month_data) - 1, Integer.parseInt(day_data));
				} catch (RuntimeException e) {
					// Fewer than three parts or a non-numeric part throws a RuntimeException, and
					// the picker falls back to 1960 with the current month and day.
					dialog = new DatePickerDialog(this, dateListener, 1960, calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				}
				dialog.show();
			} else {
				DatePickerDialog dialog = new DatePickerDialog(this, dateListener, 1960, calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}

		}
			break;

		case R.id.add_house: {
			// Opens PersonalUserActivity in add mode for a new member.
			Intent intent = new Intent(SaySomethingActivity.this, PersonalUserActivity.class);
			intent.putExtra("add", true);
			startActivity(intent);
		}
			break;
		default:
			break;
		}

	}

	private String getCurrentYear() {
		// Returns today's full date as zero-padded yyyy-MM-dd text, which is the form compareDate2
		// receives, despite the method name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(new Date());
	}

	/**
	 * Handles the USER_LOGIN reply that CallBack sends after a successful profile sync.
	 */
	private class LoginCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			// fastjson maps the raw reply onto LoginPacket, and the error code is compared as text
			// with BaseParser.SUCCESS_CODE.
			LoginPacket loginPacket = JSON.parseObject(t, LoginPacket.class);
			if (loginPacket.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {

				HEApplication app = HEApplication.getInstance();

				app.setLoginPacket(loginPacket);

				Utils.Toast(SaySomethingActivity.this, "提交成功");

				LocalUserLoginInfo localUserLoginInfo = new LocalUserLoginInfo();
				// The local login record is updated with the raw reply t only when a row for this
				// service number already exists; no row is inserted otherwise.
				if (LocalUserLoginInfoTable.getInstance().searchServiceNo(loginPacket.getServiceNo())) {
					localUserLoginInfo.setLocalServiceNo(loginPacket.getServiceNo());
					LocalUserLoginInfoTable.getInstance().upadte(localUserLoginInfo, t);
				}
				btnCommit.setEnabled(true);
				// Success is the only path that closes the screen; on an error code the button is
				// enabled again and the screen stays open without a toast.
				SaySomethingActivity.this.finish();

			} else {
				btnCommit.setEnabled(true);
				String error = loginPacket.getErrorMsg();
				try {
					URLDecoder.decode(error, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			btnCommit.setEnabled(true);
			// A failed re-login marks the application as logged out even though the profile sync
			// itself succeeded.
			HEApplication.getInstance().setLogin(false);
			Utils.Toast(SaySomethingActivity.this, "提交超时");
		}
	}

	/**
	 * 判断是否为手机号
	 *
	 * @param mobiePhone
	 *            手机号
	 * @return 是否匹配
	 */
	public boolean isMobile(String mobiePhone) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
		String mobile = "^[1][3-9][0-9]{9}$";
		return Pattern.compile(mobile).matcher(mobiePhone).matches();
	}

	/**
	 * 判断是否为固定电话号
	 *
	 * @param phoneNum
	 *            固定电话号
	 * @return 是否匹配
	 */
	public boolean isPhone(String phoneNum) {
		// Landline with area code: a leading 0, two or three digits, then five to ten digits, 8 to
		// 14 characters in total.
		String location = "^[0][0-9]{2,3}[0-9]{5,10}$";
		// Local number without area code: a non-zero first digit followed by five to eight digits,
		// 6 to 9 characters in total.
		String number = "^[1-9]{1}[0-9]{5,8}$";

		// The length decides which pattern applies: an 11-character "0..." string uses the
		// area-code pattern, and a 7-digit string uses the local pattern.
		if (phoneNum.length() > 9) {
			return Pattern.compile(location).matcher(phoneNum).matches();
		} else {
			return Pattern.compile(number).matcher(phoneNum).matches();

		}
	}

	/**
	 * 过滤特殊字符
	 *
	 * @return 返回过滤后的字符串
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {

		// Every character in the class is removed, both ASCII and full-width punctuation as well
		// as the space, before trimming; "x(1) y" becomes "x1y".
		String regEx = "[`~!@#$%^&*()+=_|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * @description 上传BMI数据到云
	 * */
	public void UpdateBMIRequest(String height, String weight) {
		// Uses the serviceNo and userSeq HomeActivity returns, not the userSeq field of this
		// activity.
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);

		BMIUpdateRequestModel updateRequestModel = new BMIUpdateRequestModel();
		updateRequestModel.setServiceNo(serviceNo);
		updateRequestModel.setUserSeq(userSeq);
		updateRequestModel.setHeight(height);
		updateRequestModel.setWeight(weight);
		// sendWay is always "1"; the payload is posted under SEND_BMI.
		updateRequestModel.setSendWay("1");

		Gson gson = new Gson();
		// 将实体对象转化为json
		String jsonstring = gson.toJson(updateRequestModel, BMIUpdateRequestModel.class);

		BaseParam param = new BaseParam();
		param.putService("SEND_BMI");
		param.putInfo(jsonstring);
		Log.i("PersionalUser", "RequestSendString=" + jsonstring);
		AToolHttp toolhttp = new AToolHttp();
		toolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CallUpdateBack());
	}

	/**
	 * Reply handler for the BMI post that only passes both outcomes to the base class.
	 */
	private class CallUpdateBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	/**
	 * Plain holder that Gson serializes into the SEND_BMI payload.
	 */
	private class BMIUpdateRequestModel {
		private String serviceNo;
		private int userSeq;
		private String sendWay;
		private String weight;
		private String height;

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
	 * Handles the USERSIMPLE_SYNC reply to the commit in onClick.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// BaseParser is used through an empty anonymous subclass; parser(t) fills the status
			// and error fields read below.
			BaseParser baseParser = new BaseParser() {
			};
			baseParser.parser(t);

			if (baseParser.status == BaseParser.SUCCESS_CODE) {
				// The submitted values are copied back only when a profile object exists, so
				// editing updates the shared profile while adding may leave it untouched.
				if (userInfo != null) {
					userInfo.setUserName(info.getUserName());
					userInfo.setBirthDate(info.getBirthDate());
					userInfo.setHeight(info.getHeight());
					userInfo.setWeight(info.getWeight());
					userInfo.setMobileNumber(info.getMobiePhone() + "");
					userInfo.setSex(info.getSex());

					userInfo.setHaveBloodSugar(info.GetHaveBloodSugar());
					userInfo.setHaveBloodPress(info.GetHaveBloodPress());
					userInfo.setHaveHeart(info.GetHaveHeart());
					userInfo.setHaveCore(info.GetHaveCore());
				}

				// 保存到本地数据库
				UsersModel users = new UsersModel();
				// The local row stores the name and the raw birth-date text, the latter in the age
				// field.
				users.setUserName(edtUserName.getText().toString());
				users.setAge(edtYear.getText().toString());
				AToolDb mDb = HEApplication.getInstance().mAToolDb;
				mDb.save(users);

				// 提交成功后用缓存的登录参数重新登录
				String cache = JSONCacheFile.readCache(SaySomethingActivity.this,
						RegistNewModel.class.getSimpleName());

				RegistNewModel registNewModel = JSON.parseObject(cache, RegistNewModel.class);
				Gson gson = new Gson();
				// 将实体对象转化为json
				String jsonstring = gson.toJson(registNewModel, RegistNewModel.class);

				BaseParam param = new BaseParam();
				param.putService("USER_LOGIN");
				param.putInfo(jsonstring);
				AToolHttp toolhttp = new AToolHttp();
				// Login runs only after a successful sync, and LoginCallBack decides whether the
				// screen closes.
				toolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new LoginCallBack());

			} else {
				String error1 = baseParser.error;
				try {
					// The server error is URL-decoded before it is shown.
					String s1 = URLDecoder.decode(error1, "UTF-8");
					Log.e("PersionalUser", "urlError=" + s1);
					// The message reporting that zero family members can be created is replaced by
					// a shorter "cannot add more family members" toast; any other message is shown
					// as decoded.
					if (s1.equals("可创建家庭成员数量为0")) {
						Utils.Toast(getApplicationContext(), "不能再添加家庭成员了");
					} else {
						Utils.Toast(getApplicationContext(), "" + s1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Enabling the button again lets the user correct the form and resubmit.
				btnCommit.setEnabled(true);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure shows a timeout toast and enables commit again.
			btnCommit.setEnabled(true);
			Utils.Toast(SaySomethingActivity.this, "提交超时");
		}
	}

}
