/*
 * Shows a form for adding a new family member or editing an existing one, then sends it to the
 * server and refreshes the stored login data. onCreate reads the intent extras "userList", "add"
 * and "toHome", decides whether the ID-check rows are needed, and fills the form from the passed
 * record when editing. On commit the input is checked, packed into a UserInfo, turned into JSON
 * with Gson and posted as the USERSIMPLE_SYNC service. CallBack handles that reply and then posts
 * the cached login request as USER_LOGIN, and LoginCallBack stores the new login packet and closes
 * the screen. btnCommit is disabled for the whole round trip and enabled again on every path that
 * stops it.
 */
package com.solmeza.healthe100;

import android.app.DatePickerDialog;
import android.content.Intent;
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
 * Registers itself as the click listener for the date button, the commit button and the action
 * bar's left button, so onClick picks the action by view id.
 */
public class PersonalUserActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText edtUserName;
    private EditText edtYear;
    private EditText edtHeight;
    private EditText edtWight;
    private EditText edtMobileNumber;
    
    private RadioButton sex;
    private RadioButton blood_sugar;
    private RadioButton blood_pressure;
    private RadioButton haveHeart;//是否有心脏病
    private RadioButton haveCore;//是否有中风
    private Button timePick;    //点击日期选择弹出DatePickerDialog事件
    private Button btnCommit;
    /**
     * Created once with the activity, so the computed age and the date picker's default month and
     * day come from the time the screen opened, not the time the button is pressed.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Zero in add mode, otherwise the passed record's sequence; it is copied into every request
     * built by onClick.
     */
    private int userSeq;
    
    /**
     * The request built by the last commit; CallBack reads it back after a successful sync to
     * update userInfo, so it is always assigned before the post.
     */
    private UserInfo info;
    
    Boolean add;
    /**
     * Time of the last height or weight range toast; a second out-of-range submit within 3000 ms
     * returns with no toast.
     */
    private long fTime = 0;//防止频繁点击
    /**
     * The record passed in under "userList"; it supplies the prefilled values when editing and is
     * updated in place after a successful sync.
     */
    private RegistUserInfo userInfo;
    
    private boolean isNeedCheck = false;//是否需要添加成员校验码
    /**
     * When true, a successful login refresh opens HomeActivity before this screen finishes.
     */
    private boolean toHome = false;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.root_personal);
        userInfo = (RegistUserInfo) getIntent().getSerializableExtra("userList");
        add = getIntent().getBooleanExtra("add", false);
        toHome = getIntent().getBooleanExtra("toHome", false);
        // True only when LoginActivity.GENE_enjoy_status is set and the member is new or the
        // edited record's isCheck is "0"; editing a record with isCheck "1" gives false. In edit
        // mode this reads userInfo, so the "userList" extra is expected there.
        isNeedCheck = LoginActivity.GENE_enjoy_status && (add || (!add && "0".equals(userInfo.getIsCheck())));
		// setupRootLayout needs isNeedCheck, add and userInfo to be set first, which is why it
		// runs last.
		setupRootLayout();
	}
    
    private void setupRootLayout() {
        setupActionBar();
        // setupView must run before setViewData, which writes into the views it finds; setViewData
        // also runs after setupActionBar, so its title replaces the generic one.
        setupView();
        setViewData();
    }

    RelativeLayout rl_identification;
    EditText et_identification;

    RelativeLayout rl_checkid;
    EditText et_checkid;
    TextView tv_id;
    private void setupView() {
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

        tv_id =(TextView)findViewById(R.id.tv_id);
        // Shows the logged-in user's id from the application object, in both add and edit mode.
        tv_id.setText("ID: "+HEApplication.getInstance().getLoginUserInfoPidUser());


        rl_identification =(RelativeLayout)findViewById(R.id.rl_identification);
        et_identification =(EditText)findViewById(R.id.et_identification);
        rl_checkid =(RelativeLayout)findViewById(R.id.rl_checkid);
        et_checkid =(EditText)findViewById(R.id.et_checkid);

        // The identification and check-id rows are shown only when the check is needed; onClick
        // sends their text only in the same case.
        if (isNeedCheck) {
            rl_identification.setVisibility(View.VISIBLE);
            rl_checkid.setVisibility(View.VISIBLE);
        } else {
            rl_identification.setVisibility(View.GONE);
            rl_checkid.setVisibility(View.GONE);
        }

    }
    

    protected void setViewData() {
    	if(add){
    		// A new member gets sequence 0 and the method returns below, so the form stays blank.
    		userSeq = 0;
    		getActivityHelper().setActionBarTitle("新建家庭成员");
    	}else{
    		userSeq = userInfo.getUserSeq();
    		getActivityHelper().setActionBarTitle("修改家庭成员");
    	}
    	if(userInfo==null||add){
    		return;
    	}
        // Only a record with a name fills the form; a record without one just gets an empty,
        // enabled name field.
        if (!TextUtils.isEmpty(userInfo.userName)) {
            edtUserName.setText(userInfo.userName);
            edtUserName.setEnabled(true);
            edtUserName.setSelection(userInfo.userName.length());
            // Dots in the stored birth date become dashes, so "1980.05.12" shows as "1980-05-12",
            // the form that the date picker and the age parser split on "-".
            if(StringHelper.isText(userInfo.birthDate))
            	edtYear.setText(userInfo.birthDate.replace('.', '-'));
            else 
            	edtYear.setText("");
            edtHeight.setText(userInfo.height);
            edtWight.setText(userInfo.weight);
            // setSelection puts the cursor after the shown text; it reads height, weight and
            // mobiePhone as non-null strings.
            edtHeight.setSelection(userInfo.height.length());
            edtWight.setSelection(userInfo.weight.length());
            edtMobileNumber.setText(userInfo.mobiePhone + "");
            edtMobileNumber.setSelection(userInfo.mobiePhone.length());

            // The ID and check-code fields are cleared, never prefilled from the record.
            if (isNeedCheck) {
                et_identification.setText("");
                et_checkid.setText("");
            }

            boolean man;
            // Only a sex equal to GlobalConstant.GENTLEMEN checks the male button; any other value
            // checks the female one.
            if (userInfo.sex.equals(GlobalConstant.GENTLEMEN)) {
                man = true;
            } else {
                man = false;
            }
            // Both buttons of each yes/no pair are set explicitly, so the form always shows one
            // choice per question.
            RadioButton woman = (RadioButton) findViewById(R.id.radio_sex_female);
            if (man) {
                sex.setChecked(true);
                woman.setChecked(false);
            } else {
                sex.setChecked(false);
                woman.setChecked(true);

            }

            boolean mHaveBloodSugar;
            // The health flags are stored as "1" for yes; any other string is shown as no. The
            // three blocks below follow the same rule.
            if (userInfo.haveBloodSugar.equals("1")) {
                mHaveBloodSugar = true;
            } else {
                mHaveBloodSugar = false;
            }
            RadioButton sugarNot = (RadioButton) findViewById(R.id.radio_blood_sugar_no);
            if (mHaveBloodSugar) {
                blood_sugar.setChecked(true);
                sugarNot.setChecked(false);
            } else {
                blood_sugar.setChecked(false);
                sugarNot.setChecked(true);
            }

            boolean mHaveBloodPress;
            if (userInfo.haveBloodPress.equals("1")) {
                mHaveBloodPress = true;
            } else {
                mHaveBloodPress = false;
            }
            RadioButton highPressureNot = (RadioButton) findViewById(R.id.radio_blood_pressure_no);
            if (mHaveBloodPress) {
                blood_pressure.setChecked(true);
                highPressureNot.setChecked(false);
            } else {
                blood_pressure.setChecked(false);
                highPressureNot.setChecked(true);
            }

            boolean mHaveHeart;
            if (userInfo.haveHeart.equals("1")) {
                mHaveHeart = true;
            } else {
                mHaveHeart = false;
            }
            RadioButton heartIllNot = (RadioButton) findViewById(R.id.radio_haveHeart_no);
            if (mHaveHeart) {
                haveHeart.setChecked(true);
                heartIllNot.setChecked(false);
            } else {
                haveHeart.setChecked(false);
                heartIllNot.setChecked(true);
            }

            boolean mHaveCore;
            if (userInfo.haveCore.equals("1")) {
                mHaveCore = true;
            } else {
                mHaveCore = false;
            }
            RadioButton heartCoreNot = (RadioButton) findViewById(R.id.radio_haveCore_no);
            if (mHaveCore) {
                haveCore.setChecked(true);
                heartCoreNot.setChecked(false);
            } else {
                haveCore.setChecked(false);
                heartCoreNot.setChecked(true);
            }
        } else {
            edtUserName.setText("");
            edtUserName.setEnabled(true);

            if (isNeedCheck) {
                et_identification.setText("");
                et_checkid.setText("");
            }
        }
    }

    /**
     * The left button's click arrives in onClick as actionbar_left_btn and just closes the screen.
     */
    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("个人设置");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.btnCommit:
                // Disabled first to block double submission; every early return below enables it
                // again, and after a post it stays disabled until a callback runs.
                btnCommit.setEnabled(false);
                String userName = edtUserName.getText().toString();
                String year = edtYear.getText().toString();
                String height = edtHeight.getText().toString();
                String weight = edtWight.getText().toString();
                String mobiePhone = edtMobileNumber.getText().toString();
                // Name, height and weight are required; the mobile number is optional and checked
                // only when given.
                if (userName.equals("") || weight.equals("") || height.equals(""))
                {
                    Utils.Toast(this, "请把信息填写完整");
                    btnCommit.setEnabled(true);
                    return;
                }

                if(year.equals("")){
                    Utils.Toast(this,"请填写出生年月");
                    btnCommit.setEnabled(true);
                    return ;
                }
                // When compareDate2 returns true for the entered date and today's "yyyy-MM-dd"
                // string, the submit stops with a message that the birth date must be before
                // today.
                if (DateTimeFormatter.compareDate2(year, getCurrentYear()))
                {
                    Utils.Toast(this,"出生日期必须小于今天的日期");
                    btnCommit.setEnabled(true);
                    return ;
                }

                // Height is accepted only when it is above 0 and at most 255, so "170" passes and
                // "0" fails.
                float xt = StringHelper.string2Float(height);
                if(xt<=0 || xt>255){
                    // Within 3000 ms of the last range toast the submit just stops silently, which
                    // keeps repeated taps from stacking toasts; fTime is shared with the weight
                    // check below.
                    if(System.currentTimeMillis() - fTime < 3000){
                        btnCommit.setEnabled(true);
                        return ;
                    }else{
                        btnCommit.setEnabled(true);
                        fTime = System.currentTimeMillis();
                        Utils.Toast(this,"请输入身高不超过250厘米");
                        return;
                    }
                }

                // Weight uses the same 0 to 255 range and the same shared 3000 ms toast throttle
                // as height.
                float xw = StringHelper.string2Float(weight);
                if(xw<=0 || xw>255){
                    if(System.currentTimeMillis() - fTime < 3000){
                        btnCommit.setEnabled(true);
                        return;
                    }else{
                        btnCommit.setEnabled(true);
                        fTime = System.currentTimeMillis();
                        Utils.Toast(this,"请输入体重不超过250公斤");
                        return;
                    }
                }
                if(!mobiePhone.equals("")){
                	// A non-empty number must match either the mobile pattern or the landline
                	// pattern.
                	if ((!isMobile(mobiePhone))&&(!isPhone(mobiePhone)))
                    {
                		 Utils.Toast(this,"请填写正确的电话号码");
                         btnCommit.setEnabled(true);
                         return ;
                    }
                }
                /**
                 * 当前页面设置wifi连接时，把网络设置打开联网并添加成员
                 * 如果未联网 ，当前页面不允许提交修改或添加
                 */
                if(!HttpHelper.isNetWorkAvailable(this)){
                	// With no network the code switches on Wi-Fi and mobile data through
                	// HEApplication and stops; the user has to press commit again once connected.
                	Utils.Toast(this, "添加成员，请连接网络");
                	HEApplication.getInstance().settingWifi(true);
                	HEApplication.getInstance().settingMobile(true);
                	btnCommit.setEnabled(true);
                    return;
                	
                }

                int age;
                try {
                    // The age is the calendar's year minus the first four characters, so
                    // "1985-3-7" takes "1985". Text shorter than four characters or a non-numeric
                    // prefix throws and is reported as a missing birth date.
                    String old = year.substring(0,4);
                    age=calendar.get(Calendar.YEAR)-Integer.parseInt(old);
                } catch (RuntimeException e) {
                    Utils.Toast(this, "请填写出生年月");
                    btnCommit.setEnabled(true);
                    return;
                }
                            // The service number is passed to the constructor and set again; the
                            // remaining setters copy the validated form values.
                            info = new UserInfo(HomeActivity.getServiceNo(this));
                            String serviceNo = HomeActivity.getServiceNo(this);
                            info.setServiceNo(serviceNo);
                            info.setUserSeq(userSeq);
                            info.setUserName(userName);
                            String sexselect;
                            if (sex.isChecked()){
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

                            // Card ID and serial number are trimmed and set only when the check
                            // rows are shown; otherwise they are left unset.
                            if (isNeedCheck) {
                                info.setCardId(et_identification.getText().toString().trim());
                                info.setSerialNumber(et_checkid.getText().toString().trim());
                            }
                                     // The flags use the same "1" or "0" encoding that setViewData
                                     // reads back.
                                     info.SetHaveBloodSugar(blood_sugar.isChecked() ? "1" : "0");
                                     info.SetHaveBloodPress(blood_pressure.isChecked() ? "1" : "0");
                                     info.SetHaveHeart(haveHeart.isChecked() ? "1" : "0");
                                     info.SetHaveCore(haveCore.isChecked() ? "1" : "0");
                              // The action code is "2" for a new member and "3" for an edit.
                              if (add) {
                                        info.SetAction("2");
                                    } else {
                                        info.SetAction("3");
                                    }

                                    info.SetStatus("1");
                                    info.SetMemo(null);
                                    Gson gson = new Gson();
                                    String string = gson.toJson(info,UserInfo.class);
                                    System.out.println(string);
                                    // BaseParam carries the service name and the JSON text as the
                                    // request's info.
                                    BaseParam param = new BaseParam();
                                    param.putService("USERSIMPLE_SYNC");
                                    param.putInfo(string);
                                    String aurl = "http://203.0.113.10:29203/api/mCloud?";
                                    Utils.setHideInputMethod(this);
                                    // The post is asynchronous; CallBack runs later, and until
                                    // then the commit button stays disabled.
                                    new AToolHttp().post(aurl,param, new CallBack());
                                    break;
            case R.id.selectBirth:
                // 创建一个DatePickerDialog对话框实例，并将它显示出来
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

                    // 点击DatePickerDialog控件的设置（set）按钮时调用
                    public void onDateSet(DatePicker view, int year , int month,
                            int dayOfMonth) {
                        // The picker's month is zero-based, so one is added; parts are not
                        // zero-padded, so the fifth of March gives "1990-3-5".
                        edtYear.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                };

                String year_data;
                String month_data;
                String day_data;
                // Only an edit with a non-empty date opens the picker at that date; a new member
                // always starts from the default.
                if (!TextUtils.isEmpty(edtYear.getText().toString().trim()) && !add) {
                    String[] strs = edtYear.getText().toString().trim().split("-");
                    DatePickerDialog mDatePickerDialog;
                    try {
                        year_data = strs[0];
                        month_data = strs[1];
                        day_data = strs[2];
                        // The stored month is one-based, so one is taken off for the picker.
                        mDatePickerDialog = new DatePickerDialog(this,
                                mDateSetListener, Integer.parseInt(year_data), Integer.parseInt(month_data) - 1,
                                Integer.parseInt(day_data));
                    } catch (RuntimeException e) {
                        // Fewer than three parts or a non-numeric part falls back to the default
                        // date: year 1960 with the current month and day.
                        mDatePickerDialog = new DatePickerDialog(this,
                                mDateSetListener, 1960, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                    mDatePickerDialog.show();
                } else {
                    // Default date for a new member or an empty field: year 1960 with the current
                    // month and day.
                    DatePickerDialog mDatePickerDialog = new DatePickerDialog(this,
                            mDateSetListener, 1960, calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.show();
                }
                break;
        }
    }

    /**
     * Despite the name, it returns today's full date as "yyyy-MM-dd" for the birth-date
     * comparison.
     */
    private String getCurrentYear() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return format.format(date);
    }

    /**
     * Handles the reply to the USER_LOGIN request that CallBack sends after a successful sync.
     */
    private class LoginCallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
        		try {
					// Decoding is only for the log line; the parse below uses the raw text t.
					Log.e("XXX",URLDecoder.decode(t,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            LoginPacket packet = JSON.parseObject(t, LoginPacket.class);
            // The error code is compared as a string with BaseParser.SUCCESS_CODE.
            if (packet.getErrorCode().equals(BaseParser.SUCCESS_CODE + "")) {
                HEApplication.getInstance().setLoginPacket(packet);
                Utils.Toast(PersonalUserActivity.this, "提交成功");
                LocalUserLoginInfo msg = new LocalUserLoginInfo();
                // The local login row is updated with the raw reply only when a row for this
                // service number already exists.
                if (LocalUserLoginInfoTable.getInstance().searchServiceNo(packet.getServiceNo())){
                    msg.setLocalServiceNo(packet.getServiceNo());
                    LocalUserLoginInfoTable.getInstance().upadte(msg,t);
                }
                // The first registered user in the reply becomes the logged-in member. Its age is
                // worked out from the first four characters of its birth date, and the "config"
                // preferences store "serviceNo&seq" under the key "userinfo_" plus its service
                // number.
                if(toHome){
                	RegistUserInfo userInfo = packet.registUserInfos.get(0);
                	String birth = userInfo.getBirthDate().substring(0,4);
                    int age = Calendar.getInstance().get(Calendar.YEAR)- Integer.parseInt(birth);
                    userInfo.setYear(age);
                    String user_key = "userinfo_"+userInfo.userServiceNo;
                    HEApplication.getInstance().setLoginRegistUserInfo(userInfo);
                    getSharedPreferences("config", MODE_PRIVATE).edit().putString(user_key, userInfo.userServiceNo+"&"+userInfo.userSeq).commit();
                	Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                	startActivity(intent);
                }
                // The screen closes after success whether or not HomeActivity was opened.
                finish();
            } else {
                // On a login error only the commit button is enabled again; the screen stays open.
                btnCommit.setEnabled(true);
                String error1 = packet.getErrorMsg();
                try {
                    error1 = URLDecoder.decode(error1, "UTF-8");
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
            // A failed login request marks the application as logged out and enables the button so
            // the user can retry.
            HEApplication.getInstance().setLogin(false);
            Utils.Toast(PersonalUserActivity.this, "提交超时");
        }
    }

    /**
     * Handles the reply to the USERSIMPLE_SYNC request posted by onClick.
     */
    private class CallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            BaseParser parser = new BaseParser() {
            };
            // parser fills status and error from the reply text.
            parser.parser(t);
            if (parser.status == BaseParser.SUCCESS_CODE) {
                // userInfo is null for a new member, so only an edited record is updated in place
                // from info.
                if (userInfo != null) {
                    userInfo.setUserName(info.getUserName());
                    userInfo.setBirthDate(info.getBirthDate());

                    userInfo.setHeight(info.getHeight());
                    userInfo.setWeight(info.getWeight() + "");
                    userInfo.setMobileNumber(info.getMobiePhone() + "");
                    userInfo.setSex(info.getSex());
                    userInfo.setHaveBloodSugar(info.GetHaveBloodSugar());
                    userInfo.setHaveBloodPress(info.GetHaveBloodPress());
                    userInfo.setHaveHeart(info.GetHaveHeart());
                    userInfo.setHaveCore(info.GetHaveCore());
                }

                // A UsersModel holding the name and the birth-date text as its age is saved to the
                // application's AToolDb.
                UsersModel userinfo = new UsersModel();
                userinfo.setUserName(edtUserName.getText().toString());
                userinfo.setAge(edtYear.getText().toString());
                AToolDb mDb = HEApplication.getInstance().mAToolDb;
                mDb.save(userinfo);

                // The cached RegistNewModel JSON is read with fastjson, written again with Gson
                // and posted as USER_LOGIN, so LoginCallBack can store a fresh login packet.
                String jsonString_cache = JSONCacheFile.readCache(PersonalUserActivity.this, RegistNewModel.class.getSimpleName());
                System.out.println("agin login param ):  " + jsonString_cache);
                RegistNewModel registNewModel = JSON.parseObject(jsonString_cache, RegistNewModel.class);
                Gson gson_login = new Gson();
                String string_login = gson_login.toJson(registNewModel, RegistNewModel.class);

                BaseParam param_login = new BaseParam();
                param_login.putService("USER_LOGIN");
                param_login.putInfo(string_login);
                String aurl_login = "http://203.0.113.10:29203/api/mCloud?";
                new AToolHttp().post(aurl_login, param_login, new LoginCallBack());
            } else {
                String error1 = parser.error;
                try {
                    error1 = URLDecoder.decode(error1, "UTF-8");
                    Log.e("PersionalUser","urlError="+error1);
                    // One specific server message is replaced with a shorter toast; any other
                    // decoded error is shown as it is.
                    if(error1.equals("可创建家庭成员数量为0")){
                    	Utils.Toast(getApplicationContext(), "不能再添加家庭成员了");
                    }else{
                    	Utils.Toast(getApplicationContext(), ""+error1);
                    }
                  
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                // After a sync error the button is enabled so the user can correct the form and
                // retry.
                btnCommit.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // A failed sync request enables the button and reports a timeout.
            btnCommit.setEnabled(true);
            Utils.Toast(PersonalUserActivity.this, "提交超时");
        }
    }

    /**
     * Matches exactly 11 digits that start with 1 followed by 3 to 9, so "13800000000" passes and
     * "12800000000" fails.
     */
    public boolean isMobile(String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;
    }

    /**
     * The length picks the pattern. Over 9 characters the number must start with 0, then 2 or 3
     * digits, then 5 to 10 digits, so "01012345678" passes. At 9 or fewer it must be a non-zero
     * digit followed by 5 to 8 digits, so "8123456" passes and "0812345" fails.
     */
    public boolean isPhone(String phoneNumber) {

        Pattern p1 = Pattern.compile("^[0][0-9]{2,3}[0-9]{5,10}$");
        Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");

        if (phoneNumber.length() > 9) {
            return p1.matcher(phoneNumber).matches();
        } else {
            return p2.matcher(phoneNumber).matches();
        }
    }

    /**
     * Removes every character in the class, including the space, underscore and full-width
     * punctuation, then trims, so "a b!c" becomes "abc".
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=_|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
