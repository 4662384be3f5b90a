/*
 * Shows the logged-in user's latest BMI on a rotating dial with a matching health suggestion, and
 * lets the user submit a new height and weight. At creation the views are bound and a GET_BMI
 * query is posted. Its callback parses the record list, writes the first record's BMI into
 * BMI_data, builds the suggestion from that label and turns the dial. The update dialog checks its
 * input and posts SEND_BMI; on success the same query runs again to refresh the screen and the
 * dialog is cancelled. The dialog and record list are fields shared by click handling and the
 * asynchronous callbacks.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ConstituctionListParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.BmiTurntableView;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 功能：个人体质界面
 */
public class PersonalConstitutionActivity extends BaseActivity
											implements View.OnClickListener{
	
	private Button  BMI_instruction;//BMI说明
	private Button  constitution_record;//体质记录
	private Button  constitution_update;//更新BMI
	private TextView BMI_suggestion;//健康建议
	private TextView BMI_data;//BMI数值
	
	BmiTurntableView panView;	
	ProgressDialog mProgressDialog;
	/**
	 * Taken from the application at creation; the update dialog fills its fields from it and
	 * writes edits back into it.
	 */
	private RegistUserInfo userInfo;
    /**
     * Replaced on every update click, so CallUpdateBack cancels only the most recently opened
     * dialog.
     */
    AlertDialog dialog;
    /**
     * Replaced whole by each GET_BMI response; only element 0 is ever displayed.
     */
    List<ConstituctionListParser.BMISendDataObject>bmiRecordList =new ArrayList<ConstituctionListParser.BMISendDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_constitution);
		// Must be set before any click can open the update dialog, which reads height and weight
		// from it without a null check.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		BMI_suggestion=(TextView)findViewById(R.id.constitution_suggestion);
		BMI_data=(TextView)findViewById(R.id.BMI_data);
		BMI_instruction=(Button)findViewById(R.id.BMI_instruction);
		constitution_record=(Button)findViewById(R.id.constitution_record);
		constitution_update=(Button)findViewById(R.id.constitution_update);
		panView=(BmiTurntableView)findViewById(R.id.zhuanpanView);

		
		BMI_instruction.setOnClickListener(this);
		BMI_suggestion.setOnClickListener(this);
		constitution_record.setOnClickListener(this);
		constitution_update.setOnClickListener(this);
		
		// Runs only after every view is bound, because the response callback writes to BMI_data,
		// BMI_suggestion and panView.
		searchBMIRequest();
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("我的体质");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	/**
	 * Serializes the service number and user sequence to JSON, wraps them with the GET_BMI service
	 * name and posts them; the reply is handled later by CallBack. Also called after each
	 * successful update to refresh the screen.
	 */
	public void searchBMIRequest() {	
		String serviceNo = HomeActivity.getServiceNo(this);
	    int   userSeq = HomeActivity.getUserSeq(this);	
		  
	    BMIRequestModel model = new BMIRequestModel();
        model.setServiceNo(serviceNo);   
        model.setUserSeq(userSeq); 
   
    	 Gson gson = new Gson();
         String str = "";
         str = gson.toJson(model, BMIRequestModel.class);
         BaseParam param = new BaseParam();
         param.putService("GET_BMI");
          param.putInfo(str);
  
         Log.i("PersionalConstitution","RequestString="+ str);

         new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,new CallBack());	
	}
	
	/**
	 * Maps a BMI string to a dial angle by linear interpolation inside each band. Band bases are
	 * 5, 35, 70 and 95, and anything above 32 or below 0 gets 150. Example: 22 falls in the second
	 * band, 35 + (3.5 / 5.5) * 25 = 50.9, truncated to 50. Float.parseFloat throws on non-numeric
	 * text.
	 */
	private void  SetRoate(String bmi){
		float bmiStatu = Float.parseFloat(bmi);
		int angle=0;
		
       if(bmiStatu>=0&&bmiStatu<=18.5){
    	   angle =(int) (5+(bmiStatu/18.5)*25);
       }else if(bmiStatu>18.5&&bmiStatu<=24){
    	   angle =(int) (35+((bmiStatu-18.5)/5.5)*25);
       }else if(bmiStatu>24&&bmiStatu<=28){
    	   angle =(int) (70+((bmiStatu-24)/4)*30);   
       }else if(bmiStatu>28&&bmiStatu<=32){
    	   angle =(int) (95+((bmiStatu-28)/4)*30)  ;   
       }else{
    	   angle =150;
       }
      
       // The 180 offset applies to every band, so final angles run from 185 to 330; 22 gives 230.
       angle =  180 + angle;
       panView.startRotate(angle);
	}
	
	/**
	 * Reads the BMI back from the BMI_data label rather than taking a parameter, so it must run
	 * after that label is set. Empty text only shows a toast. Example: 25.3 fails the first two
	 * checks and matches the 24 to 28 branch.
	 */
	private void  SetSuggestion(){
		String bmidata =BMI_data.getText().toString();	
		if(!StringHelper.isText(bmidata)){
			Utils.Toast(this, "获取到BMI为空");
			return;
		}
		float bmi =  Float.parseFloat(bmidata);
		
		 if(bmi<=18.5){
		 BMI_suggestion.setText("您的BMI指数为"+bmi+"，属于偏瘦状态，"
		 		+ "建议：首先要查一下是不是疾病的潜在影响。如甲状腺、糖尿病、肾上腺、消化系统疾病等，都容易造成体重过轻。排除了疾病的情况，才可以实施增肥计划。");
		}else if(bmi<=24&&bmi>18.5){
			BMI_suggestion.setText("恭喜您!您的BMI指数为"+bmi+"，处于健康状态，建议您保持健康饮食，积极锻炼，保持自然体重。");
		}else if(bmi<=28&&bmi>24){
			BMI_suggestion.setText("您的BMI指数为"+bmi+"，处于偏胖状态，"
					+ "建议您保持良好心态，减少卡路里的摄入，控制饮食，多吃水果、蔬菜以及谷类，对糖类和酒精说不，加强锻炼。");
		}else if(bmi<=32&&bmi>28){
			BMI_suggestion.setText("您的BMI指数为"+bmi+"，处于肥胖状态，"
					+ "肥胖是疾病的先兆，建议您多运动、控制热量摄入，并在医生的帮助下做适当的治疗，尽快使您的BMI数值尽快趋于正常。");
		}else if(bmi>32){
			BMI_suggestion.setText("您的BMI指数为"+bmi+"，处于重度肥胖状态，建议您在医生的帮助下做适当治疗，尽快使您的BMI数值尽快趋于正常。祝您早日恢复。"); 
		}
			
	}

     @Override  
     public void onDestroy() {  
        super.onDestroy();  
    	 //指针 清空
        panView.stopRotate();
     }
	 
   @Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Stops the dial before finishing so no rotation outlives the screen.
		case R.id.actionbar_left_btn://返回
			panView.stopRotate();
			finish();
			break;
	
		case R.id.BMI_instruction://BMI说明
			Intent mIntent = new Intent(this,BMIinstructionActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.constitution_record://体质记录
			Intent mIn = new Intent(this,ConstitutionRecordActivity.class);
			startActivity(mIn);
			break;
			
		case R.id.constitution_update:  //更新BMI	
			// A new view and a new dialog are built on every click; nothing is reused.
			View view=LayoutInflater.from(this).inflate(R.layout.root_updateconstitution,(ViewGroup)findViewById(R.id.layout_updateconstitu));
			dialog =  new AlertDialog.Builder(this).create();	
			final TextView  time = (TextView) view.findViewById(R.id.updatetime);
			// The current time is only displayed in the dialog; it is not part of the update
			// request.
			String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());       
            if (StringHelper.isText(currTime))
            	time.setText(currTime);
            
			final EditText    height =(EditText) view.findViewById(R.id.update_hight);
			height.setText(userInfo.getHeight());
			height.setOnClickListener(this);
			
			final EditText    weight =(EditText) view.findViewById(R.id.update_weight);			
			weight.setText(userInfo.getWeight());
			weight.setOnClickListener(this);
			
	        Button  commitButton  = (Button) view.findViewById(R.id.commit_data);
	        commitButton.setOnClickListener(new View.OnClickListener() { 
	            @Override
	            public void onClick(View arg0) {	    	 
	            	String heightupdate = height.getText().toString();	            	
	            	String weightupdate = weight.getText().toString();
	            	// The typed values are written into userInfo before validation, so rejected
	            	// input still stays in the cached user info.
	            	userInfo.setHeight(heightupdate);
	            	userInfo.setWeight(weightupdate);
	            	
	            	if (!StringHelper.isText(heightupdate)) {
	    				Utils.Toast(PersonalConstitutionActivity.this, "请输入身高");
	    				return;
	    			}
	    			if (!StringHelper.isText(weightupdate)) {
	    				Utils.Toast(PersonalConstitutionActivity.this, "请输入体重");
	    				return;
	    			}
	    			// Accepted ranges are exclusive: height must be above 0 and below 300, weight
	    			// above 0 and below 1000; 0 or 300 for height is rejected.
	    			float hieghtVlue = StringHelper.string2Float(heightupdate);
	    			if (hieghtVlue<=0||hieghtVlue>=300) {
	    				Utils.Toast(PersonalConstitutionActivity.this, "请输入正确的身高");
	    				return;
	    			}
	    			float weightValue = StringHelper.string2Float(weightupdate);
	    			if (weightValue<=0||weightValue>=1000) {
	    				Utils.Toast(PersonalConstitutionActivity.this, "请输入正确的体重");
	    				return;
	    			}  		
	    			// Sends the raw field text, not the parsed floats, so a value is sent exactly
	    			// as typed.
	    			UpdateBMIRequest(height.getText().toString(),weight.getText().toString());
	            }
	        });
			
		// The dialog is shown first so its window exists; its size is then set to 90% of screen
		// width and 50% of height, e.g. 972 by 960 on a 1080 by 1920 display.
		dialog.show();				
		WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
		params.gravity =Gravity.CENTER;
         
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		params.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.5);                                 
		dialog.getWindow().setAttributes(params);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts inside the AlertDialog bring up the
		// soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Setting content after show replaces the AlertDialog's default layout with the inflated
		// form.
		dialog.getWindow().setContentView(view);
		}
	}
	
	/**
	 * Builds the SEND_BMI JSON from the given height and weight strings plus the user identifiers,
	 * and posts it with CallUpdateBack as the handler.
	 */
	public void UpdateBMIRequest(String height,String weight) {
		String serviceNo = HomeActivity.getServiceNo(this);

	    int   userSeq = HomeActivity.getUserSeq(this);	
		  
	    BMIUpdateRequestModel model = new BMIUpdateRequestModel();
        model.setServiceNo(serviceNo);   
        model.setUserSeq(userSeq);  
        model.setHeight(height);
        model.setWeight(weight);
        // The same sendWay value is sent on every update.
        model.setSendWay("1");
        
        Log.e("PersionalConstitution", "更新时间="+DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
       
    	 Gson gson = new Gson();
         String str = "";
         str = gson.toJson(model, BMIUpdateRequestModel.class);
         BaseParam param = new BaseParam();
         param.putService("SEND_BMI");
          param.putInfo(str);
  
         Log.e("PersionalConstitution","RequestSendString="+ str);

         new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,new CallUpdateBack());	
	}

	/**
	 * 得到反馈BMI更新
	 */
	private class CallUpdateBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Utils.Toast(PersonalConstitutionActivity.this, "更新成功");		
	        searchBMIRequest();
	        dialog.cancel();
			}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(PersonalConstitutionActivity.this, "更新失败");	 
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			dissProgressDialog();
			
			ConstituctionListParser parser = new ConstituctionListParser();			
		    bmiRecordList = (List) parser.parser(arg0);
		    
		    Log.i("PersionalConstitution","Requestarg0="+ arg0);
		    
            if (parser.status == BaseParser.SUCCESS_CODE) {  //返回数据
                if(bmiRecordList!=null&&bmiRecordList.size()>0){
                	// The record's bmi is a string. SetSuggestion reads it back from this label,
                	// and SetRoate parses it again for the dial angle.
                	BMI_data.setText(""+bmiRecordList.get(0).bmi);
                	SetSuggestion(); 
                	SetRoate(bmiRecordList.get(0).bmi);
                	
                }   
            }

		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(PersonalConstitutionActivity.this,"没有记录");	 
				dissProgressDialog();
		}
	}
	    private void showProgressDialog(String title, String message) {
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
		}

		/**
		 * mProgressDialog is only assigned inside showProgressDialog, so it may still be null
		 * here.
		 */
		private void dissProgressDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		
		/**
		 * Gson uses these field names as JSON keys, so renaming a field changes the request. The
		 * begin and end times are never set here, and default Gson leaves null fields out of the
		 * output.
		 */
		private class BMIRequestModel
		{
			private String serviceNo;//编号
			private int userSeq;//用户序列
			private String beginDateTime;
			private String endDateTime;
			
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
			public String getBeginDateTime() {
				return beginDateTime;
			}
			public void setBeginDateTime(String beginDateTime) {
				this.beginDateTime = beginDateTime;
			}
			public String getEndDateTime() {
				return endDateTime;
			}
			public void setEndDateTime(String endDateTime) {
				this.endDateTime = endDateTime;
			}	
		}
		
	    /**
	     * Height and weight are kept as strings, so they reach the JSON exactly as the user typed
	     * them.
	     */
	    private class BMIUpdateRequestModel
		{
			private String serviceNo;//编号
			private int userSeq;//用户序列			
			private String  sendWay;
			private String  weight;
			private String  height;
			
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
 }
