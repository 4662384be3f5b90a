/*
 * Shows a screen with two entries that both open OnlineConsultationActivity, passing the boolean
 * extra onlinequery as false from one and true from the other, plus a back button that closes the
 * screen. onClick dispatches all of these by view id. The class also holds a contact-and-question
 * send flow. That flow validates the phone and question, disables the send button and posts the
 * data as JSON through DoSend. CallBack then enables the button again and closes the screen when
 * the server reports success.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class ConnectToDoctorActivity2 extends BaseActivity implements OnClickListener,OnItemClickListener {
	
	private Spinner spinner = null;//联系人
	private EditText edtUsersNumber;//用户号码
	private EditText edtQuestion;//问题
	private Button btn_send;// 发送键
	/**
	 * These fields hold the lists owned by UsersActivity, read at construction. The lists are
	 * parallel, with one index per person.
	 */
	private List<String> usernames = UsersActivity.userListName;
	private List<String> userPhones = UsersActivity.userListPhone;
	private List<Integer> userSeqs = UsersActivity.userSeqList;
	private List<String> userServiceNo = UsersActivity.userListServiceNo;
	private String user_serviceNo;//用户端就诊卡号或档案号	
	private String user_mobiePhone;
	private String user_questionDesc;
	private Integer user_userSeq;
	private ArrayAdapter<String> adapterlist = null;
	private Animation	animation = null;
	private RegistUserInfo userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
	
	private View online_connect; //连线专家
	private View online_ask;     //在线问诊
	/**
	 * Bound in setupView to the entry that opens the consultation screen with onlinequery set to
	 * false.
	 */
	private View connect_doc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_connect_doctor2);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void setupView()
	{	 
		// Only these two views are wired here, and both route to onClick.
		connect_doc=findViewById(R.id.connect_doc);
		connect_doc.setOnClickListener(this);
		
		online_ask=findViewById(R.id.online_ask);
		online_ask.setOnClickListener(this);
	    
	}	  
	private void setupActionBar() {
		/* 设置标题 */
		getActivityHelper().setActionBarTitle("连线专家");
		getActivityHelper().setupActionLeftButton("返回",this);
	}
	private OnItemSelectedListener listener = new OnItemSelectedListener() 
	{  
	    @Override  
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	    {  
	    	// Copies the phone at this position into the number box, or clears the box when it is
	    	// empty. It also records the service number and sequence for DoSend.
	    	if(!userPhones.toArray()[position].equals(""))
	    		edtUsersNumber.setText(""+userPhones.toArray()[position]);
	    	else
	    		edtUsersNumber.setText("");	    	
	    	user_serviceNo = userServiceNo.toArray()[position].toString();
	    	user_userSeq = Integer.valueOf( userSeqs.toArray()[position].toString());
	    }  
	  
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		} 
	}; 
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			v.setAnimation(animation);
			v.setVisibility(View.VISIBLE);
			return false;
		}
	};
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	public boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Accepts 11 digits: 1, then a digit from 3 to 9, then nine more digits. For example,
		// 13912345678 passes and 12012345678 fails.
		p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}
	
	/** 
	 * 验证固话号码 
	 */  
	public boolean isPhone(String phone) {  
	    Pattern p1 = null,p2 = null;  
	    Matcher m = null;  
	    boolean b = false;    
	    p1 = Pattern.compile("^[0][0-9]{2,3}[0-9]{5,10}$");  // 验证带区号的 
	    p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");         // 验证没有区号的  
	    // Ten or more characters must be 0, then 2 or 3 digits, then 5 to 10 digits, so
	    // 01012345678 passes. Nine or fewer must start with 1 to 9 and total 6 to 9 digits, so
	    // 12345678 passes.
	    if(phone.length()>9)
	    {  
	        m = p1.matcher(phone);  
	        b = m.matches();    
	    }else{  
	        m = p2.matcher(phone);  
	        b = m.matches();   
	    }  
	    return b;  
	}
	@Override
	public void onClick(View v) {
    	switch (v.getId()) 
    	{
		case R.id.actionbar_left_btn:
			 finish();
			 break;		
			 
		case R.id.btn_Send://发送键
			{
				// The button is disabled before validating to block a second request. Each early
				// return below enables it again; otherwise CallBack does.
				btn_send.setEnabled(false);
				user_mobiePhone = edtUsersNumber.getText().toString();//用户手机号码
				user_questionDesc = edtQuestion.getText().toString().trim();//问题
				
				if(edtUsersNumber.getText().toString().trim().equals(""))
				{
					Toast.makeText(this, "电话号码不能为空!", Toast.LENGTH_SHORT).show();	
					btn_send.setEnabled(true);
					return;
				}
				if(user_questionDesc.equals(""))
				{
					Toast.makeText(this, "问题不能为空!", Toast.LENGTH_SHORT).show();				
					btn_send.setEnabled(true);
					return;
				}
				if(!user_mobiePhone.equals(""))
				{
					boolean isMobileNum = isMobile(user_mobiePhone) ;
					// A number is accepted if it fits either the mobile pattern or the landline
					// pattern.
					if (!(isMobileNum || isPhone(user_mobiePhone))) {
						Utils.Toast(this, "请填写正确的电话号码");
						btn_send.setEnabled(true);
						return;
					}
				}			    
			  DoSend(user_serviceNo,user_userSeq,user_mobiePhone,user_questionDesc);//问题反馈	
			}	   
			break;
			
		// 连线专家
		case R.id.connect_doc:
			// Both entries open the same activity and differ only in the onlinequery extra: false
			// here, true for the online_ask entry below.
			Intent intent=new Intent(ConnectToDoctorActivity2.this, OnlineConsultationActivity.class);
			intent.putExtra("onlinequery", false);
			startActivity(intent);
			break;
		
		// 在线问诊
		case R.id.online_ask:
			Intent intent2=new Intent(ConnectToDoctorActivity2.this, OnlineConsultationActivity.class);
			intent2.putExtra("onlinequery", true);
			startActivity(intent2);
			break;
			
		default:
			break;
		}	
	}
	/**
	 * 连线专家
	 */
	void DoSend(String serviceNo,int userSeq,String mobiePhone,String questionDesc)
	{
		// Gson serializes the model's public fields under their field names, so the JSON keys are
		// userSeq, serviceNo, mobiePhone and questionDesc.
		ConnectDoctorModel connectModel = new ConnectDoctorModel();  
		connectModel.setServiceNo(serviceNo);
		connectModel.setUserSeq(userSeq);
		connectModel.setMobilePhone(mobiePhone);
		connectModel.setQuestionDesc(questionDesc);
		
		Gson gson = new Gson();
		String  info = gson.toJson(connectModel, ConnectDoctorModel.class);
		
		BaseParam param = new BaseParam();
		// The JSON text is wrapped in a BaseParam under the service name ONLINE_DOCTOR.
		param.putService("ONLINE_DOCTOR");
		param.putInfo(info);
		
		AToolHttp aToolHttp = new AToolHttp();
		String requestUrl;
		
		requestUrl = "http://203.0.113.10:29203/api/mCloud?";
		// The post returns before any reply arrives; the outcome is delivered to a new CallBack
		// instance.
		aToolHttp.post(requestUrl, param, new CallBack());
	}	
	 private class CallBack extends AjaxCallBack<String> {
	        
		@Override
	        public void onSuccess(String t) {
	        	super.onSuccess(t);
	        	btn_send.setEnabled(true);
	        	// Only a parsed status equal to SUCCESS_CODE counts as sent and closes the screen;
	        	// any other status keeps the screen open.
	        	BaseParser baseParser = new BaseParser() {};
				baseParser.parser(t);
				if(baseParser.status == baseParser.SUCCESS_CODE)
				{
					Utils.Toast(ConnectToDoctorActivity2.this, "发送成功");
					finish();
				}						
				else
					Utils.Toast(ConnectToDoctorActivity2.this, "提交失败");
	        }
	 
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        	// A transport failure shows the same message as a rejected request and enables the
	        	// button again.
	        	super.onFailure(t, errorNo, strMsg);
	        	Utils.Toast(ConnectToDoctorActivity2.this, "提交失败");
	        	btn_send.setEnabled(true);
	        }
	    }
	 /**
		 * 请求参数对象
		 *
		 */
        public class ConnectDoctorModel
        {        	 
        	/**
        	 * Declared as int, matching the int sequence parameter of DoSend.
        	 */
        	public int userSeq;//居民档案号
        	public String serviceNo;//用户端就诊卡号或档案号	
        	public String mobiePhone;
        	public String questionDesc;
			public String getServiceNo() {
				return serviceNo;
			}
			public void setServiceNo(String serviceNo) {
				this.serviceNo = serviceNo;
			}
			public String getMobilePhone() {
				return mobiePhone;
			}
			public void setMobilePhone(String mobilePhone) {
				this.mobiePhone = mobilePhone;
			}
			public String getQuestionDesc() {
				return questionDesc;
			}
			public void setQuestionDesc(String questionDesc) {
				this.questionDesc = questionDesc;
			}
			public int getUserSeq() {
				return userSeq;
			}
			public void setUserSeq(int userSeq) {
				this.userSeq = userSeq;
			}	
        }
}
