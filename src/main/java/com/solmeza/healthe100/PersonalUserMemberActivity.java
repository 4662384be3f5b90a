/*
 * Collects a family member's name, birth date, height, weight and mobile number, checks them
 * locally, then asks the server whether the number is already registered before moving on to the
 * next step. A click on the next button runs the checks in a fixed order, and the first one that
 * fails shows a toast and stops. If all pass, the number is posted as JSON, and PhoneCallBack
 * opens PersonalUserAddInfoActivity with the entered values when the server reports the number as
 * free. onActivityResult then reacts to that screen's result code. The static GlobalConstant flags
 * carry state between the callback and onActivityResult.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 个人添加成员界面
 */
public class PersonalUserMemberActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "PersonalUserMemberActivity";
	//出生年月
	private EditText edtselectBirth;
	//成员名称
	private EditText edtUserName;
	//成员身高
	private EditText edtHeight;
	//成员体重
	private EditText edtWight;
	//成员手机号
	private EditText edtPhone;
	//下一步按钮
	private TextView nextMember;
	Boolean add;
	/**
	 * Snapshot of the form, taken on each next click; PhoneCallBack reads these later to fill the
	 * intent extras, so they must be set before the request is sent.
	 */
	private String year;
	private String userName;
	private String height;
	private String weight;
	private String mobiePhone;
	Calendar calendar = Calendar.getInstance();
	private ProgressDialogHelper helper;
	/**
	 * Time in milliseconds of the last range toast, shared by the height and weight checks. For
	 * example, after a height toast at 10000 a bad weight at 11500 shows nothing, because 1500 <
	 * 3000.
	 */
	private long fTime=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_personal_member);
		setupRootLayout();
	}
	
	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}
	
	private void setupView() {
		edtselectBirth = (EditText) findViewById(R.id.edtYearMember);
		edtselectBirth.setOnClickListener(this);
		
		edtUserName = (EditText) findViewById(R.id.edtUserNameMember);
		edtUserName.setOnClickListener(this);
		
		edtHeight = (EditText) findViewById(R.id.edtHeightMember);
		edtHeight.setOnClickListener(this);
		
		edtWight = (EditText) findViewById(R.id.edtWightMember);
		edtWight.setOnClickListener(this);
		
		edtPhone = (EditText) findViewById(R.id.edtPhoneMember);
		edtPhone.setOnClickListener(this);
		
		nextMember = (TextView) findViewById(R.id.nextMember);
		nextMember.setOnClickListener(this);
		
		// PhoneCallBack uses this helper to dismiss the loading dialog, so it must exist before
		// any click can send a request.
		helper=new ProgressDialogHelper(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("添加家庭成员");
		// Clicks on this button arrive in onClick, which finishes on R.id.actionbar_left_btn.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.edtYearMember:
			// The dialog is given edtselectBirth; its text is read as the birth date when next is
			// clicked.
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, edtselectBirth).show();
	        break;
		case R.id.nextMember:
				userName = edtUserName.getText().toString();
				year = edtselectBirth.getText().toString();
				height = edtHeight.getText().toString();
				weight = edtWight.getText().toString();
				mobiePhone= edtPhone.getText().toString();
				// The birth date is left out of this check so that it gets its own message below.
				if(userName.equals("")||weight.equals("")||height.equals("")||mobiePhone.equals("")){
					Utils.Toast(PersonalUserMemberActivity.this,"请把信息填写完整");
				}else{
					if(year.equals("")){
						Utils.Toast(PersonalUserMemberActivity.this,"请填写出生年月");
						return;
					}
					// The birth date is compared with today's date in the yyyy-MM-dd form from
					// getCurrentYear; a true result rejects the input.
					if(DateTimeFormatter.compareDate2(year, getCurrentYear())){
						Utils.Toast(PersonalUserMemberActivity.this,"出生日期必须小于今天的日期");
						return;
					}
					if(!mobiePhone.equals("")&&!isMobile(mobiePhone)){
						Utils.Toast(PersonalUserMemberActivity.this,"请填写正确的电话号码");
						return;
					}
					// Height must be above 30 and at most 250: 30 is rejected and 250 is accepted.
					float f_height = StringHelper.string2Float(height);
					if(f_height<=30||f_height>250){
						if(System.currentTimeMillis() - fTime >= 3000){
							fTime=System.currentTimeMillis();
							Utils.Toast(PersonalUserMemberActivity.this,"请输入身高30~250厘米");
						}
						return;
					}
					float f_weight = StringHelper.string2Float(weight);
					// Weight must be above 1 and at most 255: 1 is rejected and 255 is accepted.
					if(f_weight<=1||f_weight>255){
						if(System.currentTimeMillis() - fTime >= 3000){
							fTime=System.currentTimeMillis();
							Utils.Toast(PersonalUserMemberActivity.this,"请输入体重1~255公斤");
						}
						return;
					}
					// The dialog stays up until PhoneCallBack dismisses it, on either success or
					// failure.
					helper.showLoading("正在校验手机号码，请稍后...");
					PhoneModel model=new PhoneModel();
					model.setPhoneNo(mobiePhone);
					Gson gson=new Gson();
					// phoneNo is the only field declared on PhoneModel, so the body is a JSON
					// object with a single phoneNo key.
					String jsonStr = gson.toJson(model, PhoneModel.class);
					BaseParam param=new BaseParam();
					param.putService("USER_CHECK_PHONENO");
					param.putInfo(jsonStr);
					AToolHttp aToolHttp=new AToolHttp();
					// The post is asynchronous: onClick returns at once and the reply is handled
					// in PhoneCallBack.
					aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param,new PhoneCallBack());
				}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCoce, int resultCode, Intent data) {
		super.onActivityResult(requestCoce, resultCode, data);
		// The switch uses the result code, not the request code; the only request code started
		// here is 0.
		switch (resultCode) {
		case 102:
			Log.e(TAG,"此处为直接通过自定义 back 返回");
			// Clearing the flag means a later 101 result will not open the personal info screen.
			GlobalConstant.ADD_MEMBER_FLAG2="";
			break;
		case 101:
			// The first registered user in the login packet is copied into an AppUserRegistInfo
			// and passed as the "user" extra.
			RegistUserInfo tempRegister = HEApplication.getInstance()
					.getLoginPacket().getRegistUserInfos().get(0);
			AppUserRegistInfo tempAppUser = new AppUserRegistInfo();
			tempAppUser.setUserServiceNo(tempRegister.userServiceNo);
			tempAppUser.setUserSeq(tempRegister.userSeq);
			tempAppUser.setId(tempRegister.id);
			tempAppUser.setUserName(tempRegister.userName);
			tempAppUser.setSex(tempRegister.sex);
			tempAppUser.setYear(tempRegister.year);
			Intent toOwnInfoIntent = new Intent(PersonalUserMemberActivity.this,
					X100PersonalInfoActivity.class);
			toOwnInfoIntent.putExtra("flag", "registeNewFamily");
			toOwnInfoIntent.putExtra("user", tempAppUser);
			// The flag equals personInfo2 only when PhoneCallBack saw this screen launched with
			// flag "personInfo"; otherwise the activity just closes.
			if("personInfo2".equals(GlobalConstant.ADD_MEMBER_FLAG2)){
				startActivity(toOwnInfoIntent);
			}
			GlobalConstant.ADD_MEMBER_FLAG="";
			// Reports 103 to the activity that opened this one.
			PersonalUserMemberActivity.this.setResult(103);
			finish();
			break;
		default:
			break;
		}	
	}
	/*************获取当前日期*****************/
	private String getCurrentYear(){
		// Returns today's full date formatted as yyyy-MM-dd, not just the year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}
	/**
	 * Matches exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more. For
	 * example, "13000000000" matches and "12000000000" fails.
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
     * Strings longer than 9 characters must be a 0 followed by 7 to 13 digits; shorter ones must
     * be 6 to 9 digits with a nonzero first digit. For example, "123456789" has length 9, so p2 is
     * used and it matches.
     */
    public boolean isPhone(String str) {   
        Pattern p1 = null,p2 = null;  
        Matcher m = null;  
        boolean b = false;    
        p1 = Pattern.compile("^[0][0-9]{2,3}[0-9]{5,10}$");  // 验证带区号的  
        p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");         // 验证没有区号的  
        if(str.length() >9)  
        {   m = p1.matcher(str);  
            b = m.matches();    
        }else{  
            m = p2.matcher(str);  
            b = m.matches();   
        }      
        return b;  
    }
    private class PhoneCallBack extends AjaxCallBack<String>{
    	 @Override  
		 public void onSuccess(String t) {  
    	    	super.onSuccess(t);
    	    	helper.dismissDialog();
    	    	BaseParser parser=new BaseParser(){};
    	    	parser.parser(t);
    	    	// The parser fills status and result from the response text; a non-success status
    	    	// shows a generic failure toast.
    	    	if(parser.status==BaseParser.SUCCESS_CODE){
    	    		// "0" is the free-number case; any other result means the number is already
    	    		// registered.
    	    		if("0".equals(parser.result)){
    	    			// This reads the flag of the intent that launched this activity, not the
    	    			// one being built.
    	    			if("personInfo".equals(getIntent().getStringExtra("flag"))){
    	    				GlobalConstant.ADD_MEMBER_FLAG2="personInfo2";
    	    			}
    	    			Intent intent=new Intent(PersonalUserMemberActivity.this,PersonalUserAddInfoActivity.class);
    	    			intent.putExtra("memberName", userName);
    	    			intent.putExtra("birthDate", year);
    					intent.putExtra("height", height);
    					intent.putExtra("weight", weight);
    					intent.putExtra("phoneNo", mobiePhone);
    	    			// Request code 0; the outcome returns through onActivityResult.
    	    			startActivityForResult(intent, 0);//PersonalUserAddInfoActivity
    	    		}else{
    	    			Utils.Toast(getApplicationContext(), "该手机号已经注册过，请使用其他手机号");
    	    		}
    	    	}else{
    	    		Utils.Toast(getApplicationContext(),"校验手机号码失败");
    	    	}
		 }
    	@Override  
		 public void onFailure(Throwable t, int errorNo, String strMsg) {  
		     helper.dismissDialog();
		     super.onFailure(t, errorNo, strMsg);       
		     // Connectivity is checked only to choose between an offline message and a
		     // server-error message.
		     if(!NetworkHelper.isNetworkAvailable(getApplicationContext())){
		    	 Utils.Toast(getApplicationContext(), "网络不给力，请检查");
			 }else{
				 Utils.Toast(getApplicationContext(),"请求服务器失败");  
			 }
					 
		 
		 }  
    }
    /**
     * Request body holding only the phone number, serialized by Gson in onClick.
     */
    private class PhoneModel{
    	
    	private String phoneNo;
    	public String getPhoneNo() {
    		return phoneNo;
    	}
    	public void setPhoneNo(String phoneNo) {
    		this.phoneNo = phoneNo;
    	} 
    }
	
}
