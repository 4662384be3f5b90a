/*
 * Lets the user enter a cholesterol reading, or receive one from a Bluetooth meter. The reading is
 * matched against server threshold rules to build a diagnosis text, then saved locally, uploaded,
 * and shown on a result screen. Device events arrive in two ways. Broadcasts handled by
 * GlucUaCholReceiver fill the input fields. State codes passed to onEcgStateChange are wrapped as
 * messages for onHandleMessage, which drives the progress dialog and starts the device driver.
 * Submitting runs getAlorithm, which matches cached rules when offline or fetches fresh ones for
 * CallBackGet; both paths end in sendChol, whose record id doubles as the upload sessionId so
 * CallBack or CallBackSend can mark that record sent. onResume re-uploads unsent records, and
 * CholHistory shows up to ten of the current user's readings.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.BtGlucUaChol;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.GlucUaCholData;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.adapter.CholRecordListAdapter;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.LocalChol;
import com.solmeza.healthe100.db.LocalCholRead;
import com.solmeza.healthe100.db.LocalCholReadHelp;
import com.solmeza.healthe100.db.LocalCholReadHelpTable;
import com.solmeza.healthe100.db.LocalCholReadTable;
import com.solmeza.healthe100.db.LocalCholTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.net.packets.CholHistoryListData;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressHelpListParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.product.core.BeneCheck_2AD3;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Acts as its own click, touch and list-item listener, so onClick dispatches by view id and
 * onItemClick by row position; it is added as an observer in onCreate and removed in onDestroy.
 */
public class CholActivity extends BaseActivity implements View.OnClickListener,EcgObserver ,AdapterView.OnItemClickListener,View.OnTouchListener {
	
	private String TAG = CholActivity.class.getSimpleName();

	/**
	 * Device driver created by startConnectDevice from HEBluetoothManager's class type; it is set
	 * back to null before each connect attempt, and command code casts it to BeneCheck_2AD3.
	 */
	private Communicate mBsDevice = null;
	
	/**
	 * Set true by a heartbeat, a measured value of 256 or message 15, and false by timeouts,
	 * message 14 or a new connect tap; a heartbeat that finds it false also sends the 0x30 query.
	 */
	private boolean mbConnectStatus = false;	//是否连上设备
	
	/**
	 * Keep-alive thread, started at most once by startConnectDevice and interrupted and cleared in
	 * onDestroy.
	 */
	private TimeThread mTimeThread; 

	/**
	 * Counted up by TimeThread every 10 seconds and reset to 0 by every device response, so the
	 * 0x30 query only goes out after roughly 20 seconds without any reply.
	 */
	private int mTimerCnt;
	private GlucUaCholReceiver glucUaCholReceiver;
	
	private ProgressDialogHelper mProgressDialogHelper;
	private Spinner spinner;
	private EditText edtSugar;
	private EditText edtUa;
	private Button btnCommit;
	private EditText edtChol;
	private Button cholHistory;
	private LinearLayout record_layout;
	private ListView mListView;
	private CholRecordListAdapter CholAdapter;
	
    private String cholestero;//胆固醇
	
	//获取警戒值
	private String ifException;
	/**
	 * Code taken from the first matching threshold row, stored alongside ifException for logging.
	 */
	private String dynamicInfo;
	/**
	 * Template from the matching row; once its %s placeholders are handled it becomes the
	 * diagnosis text that is saved and shown.
	 */
	private String frontInfo;
	/**
	 * Text timestamp in yyyy-MM-dd HH:mm:ss form, used as the local record id and sessionId, then
	 * parsed to epoch milliseconds for the upload.
	 */
	private String measurementTime;
	/**
	 * Service number read once in onCreate; the rule caches and sent-status matching use it, while
	 * onResume and CholHistory read the number again.
	 */
	private String ServiceNo;
	/**
	 * Refreshed by CholHistory and written into cached rule responses.
	 */
	int userSeq;
	
	
	private Animation animation, animation2;// 按钮动画
	
	String dynamic;
	Dialog usersDialog;
	/**
	 * Time of the last throttled toast, shared by input checks and failure callbacks, so repeated
	 * taps show at most one message every 3 to 3.5 seconds.
	 */
	private long fTime = 0;
	List<BloodPressReadListParser.Monitorinfo> MonitorinfoList = new ArrayList<BloodPressReadListParser.Monitorinfo>();
	List<BloodPressHelpListParser.MonitorInfoHelp> MonitorInfoHelpList = new ArrayList<BloodPressHelpListParser.MonitorInfoHelp>();
	private TextView username,usersex,userage;
	TextView scores;
	/**
	 * Users listed in the switch dialog; onItemClick reads it by row position, so it must not
	 * change while the dialog is open.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
	RegistUserInfo userInfo;
	String serviceNo;
	FamilyUserMenuAdapter adapter;
	private Button switchuser;
	ProgressDialogHelper dialogHelper;
	private ImageView usersexImage,usericon;
	private LinearLayout cholLinearLayoutConnect;
	private TextView textConnect;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Runs before setContentView and only warns with a toast, so the screen is still built
		// when the phone has no Bluetooth.
		Init_Bluetooth();		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		setContentView(R.layout.root_chol);
		
		setupRootLayout();
		
		// Until delEcgObserver in onDestroy, every notifyEcgState call reaches onEcgStateChange
		// here.
		HEApplication.getInstance().addEcgObserver(this);
				
		mTimerCnt = 0;
				
		// Each visit starts with no driver, a cleared class type and a single name prefix
		// registered with its class key, so the shared manager holds no selection from another
		// screen.
		mBsDevice  = null;
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("BeneCheck-","BeneCheck_2AD3");//血糖尿酸仪
		
		ServiceNo = HomeActivity.getServiceNo(CholActivity.this);
		
	}
	
	private void setupRootLayout()
	{
		mProgressDialogHelper = new ProgressDialogHelper(this);
		
		setupActionBar();
		
		setupView();
		
		// The receiver reacts only to these two actions, with the extras read in
		// GlucUaCholReceiver.
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("receive finish");  
		intentFilter.addAction("receive rsp");
		glucUaCholReceiver = new GlucUaCholReceiver();  
		// From Android 13 the RECEIVER_NOT_EXPORTED flag keeps other apps' broadcasts out; older
		// versions use the two-argument form. Registration is on the application context, so
		// onDestroy must unregister on that same context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.getApplicationContext().registerReceiver(glucUaCholReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getApplicationContext().registerReceiver(glucUaCholReceiver, intentFilter);
		}
		
		username = (TextView) findViewById(R.id.username);
		usersex = (TextView) findViewById(R.id.usersex);
		userage = (TextView) findViewById(R.id.userage);
		
		usericon = (ImageView) findViewById(R.id.usericon);
		
		switchuser = (Button) findViewById(R.id.switchuser);
		switchuser.setOnClickListener(this);
		// onTouch plays the press animation and returns false, so the tap still reaches onClick.
		switchuser.setOnTouchListener(this);
		scores = (TextView)findViewById(R.id.scores);
		
		cholLinearLayoutConnect = (LinearLayout) findViewById(R.id.cholLinearLayoutConnect);
		cholLinearLayoutConnect.setOnClickListener(this);
		
	}
	
	private void setupView()
	{
		initAnim();
		spinner = (Spinner)findViewById(R.id.spinnerInputPeriod);

		edtSugar = (EditText)findViewById(R.id.edtsugar);
		edtUa = (EditText)findViewById(R.id.edtUa);
		edtChol = (EditText)findViewById(R.id.edtChol);
		btnCommit = (Button)findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(this);
		usersexImage = (ImageView)findViewById(R.id.usersexImage);
		cholHistory = (Button)findViewById(R.id.btnCholhistory);
		cholHistory.setOnClickListener(this);
		
		record_layout = (LinearLayout)findViewById(R.id.record_chollayout);
		
		mListView = (ListView) findViewById(R.id.CholListView);
		CholAdapter = new CholRecordListAdapter(CholActivity.this);
		// The history list is display only; CholHistory fills it straight away from local records.
		mListView.setEnabled(false);
		CholHistory();
	}
	
	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("胆固醇");

		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("帮助", this);
	}
		
	
	@Override
	protected void onDestroy() {	
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// Stops observer callbacks, broadcasts and the Bluetooth link before the dialog helper is
		// released.
		HEApplication.getInstance().delEcgObserver(this);
		if(glucUaCholReceiver!=null){
			this.getApplicationContext().unregisterReceiver(glucUaCholReceiver);
		}
		HEBluetoothManager.Close_Bluetooth_Server();	
		if(mTimeThread!=null){
			// interrupt wakes TimeThread from its sleep; its catch then breaks out of the loop.
			mTimeThread.interrupt();
			mTimeThread = null;
		}	
				
		mProgressDialogHelper.cancelCountTimer();
		mProgressDialogHelper.dismissDialog();
		if (mProgressDialogHelper!=null){
			mProgressDialogHelper = null; 
		}	
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            
        	// Closes the Bluetooth link before default back handling finishes the activity.
        	HEBluetoothManager.Close_Bluetooth_Server();  
        }  
  
        return super.onKeyDown(keyCode, event);  
    } 

	

	@Override
	public void onClick(View v) {
		Intent mIn;
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			HEBluetoothManager.Close_Bluetooth_Server();
			finish();
			break;		
		case R.id.actionbar_right_btn:
			mIn = new Intent(this, HelpUserActivity.class);  
			startActivity(mIn); 
			break;
		case R.id.btnCommit:
			// Disabled for the whole submit; each early exit below, the offline rule path and
			// every rule or upload callback turn it back on.
			btnCommit.setEnabled(false);
			
			cholestero = edtChol.getText().toString();
			if(StringHelper.isText(cholestero)){
				
				float xt = StringHelper.string2Float(cholestero);
				
				// Only readings strictly between 0 and 15 continue, e.g. 5.8; 0 or 15 re-enable
				// the button and show the hint toast at most once every 3 seconds.
				if(xt<=0||xt>=15){
					btnCommit.setEnabled(true);
					if(System.currentTimeMillis()-fTime >= 3000){
						fTime = System.currentTimeMillis();
						
						Utils.Toast(CholActivity.this, "正确的胆固醇值3-7");
					}
					break;
				}

				// Chooses which radio to turn on from the application's status values: Wi-Fi when
				// its status is 2, or 1 with mobile at 0; otherwise mobile when the mobile status
				// is 1.
				if(2 == HEApplication.getInstance().getmNetWorkStatusWiFi() || (1 == HEApplication.getInstance().getmNetWorkStatusWiFi() && HEApplication.getInstance().getmNetWorkStatusMobile() == 0)){
					HEApplication.getInstance().settingWifi(true);
				}else if(1 == HEApplication.getInstance().getmNetWorkStatusMobile()){
					HEApplication.getInstance().settingMobile(true);
				}
				
				getAlorithm();	
			}else{
				btnCommit.setEnabled(true);
				// Empty input uses a 3.5 second throttle on the same fTime.
				if(System.currentTimeMillis()-fTime >= 3500){
					fTime = System.currentTimeMillis();
					Utils.Toast(CholActivity.this, "请输入胆固醇");
				}
			}	
			break;
		case R.id.cholLinearLayoutConnect:
			Log.i(TAG, "case R.id.textView1:");
			// Drops any earlier driver and link, then reports state 10 so onHandleMessage shows
			// the 121 second connecting ticker.
			mBsDevice  = null;
			mbConnectStatus = false;
			HEBluetoothManager.Close_Bluetooth_Server();
			HEApplication.getInstance().notifyEcgState(10, "正在连接...");		
			// With Bluetooth off, request 1 asks to enable it and onActivityResult then opens the
			// device list; otherwise the list opens directly as request 0.
			if(!HEBluetoothManager.IsBluetoothOpen()){
		        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);  
		        startActivityForResult(enableIntent, 1); 
		        break;
		    }
			
			Intent serverIntent = new Intent(CholActivity.this, DeviceListActivity.class);  
	        startActivityForResult(serverIntent, 0);
			break;
		case R.id.btnCholhistory:
			mIn= new Intent(this,BloodPressHistoryRecord.class);  
			// Passes type 4 to the shared history screen.
			mIn.putExtra("type",4);
			startActivity(mIn);
			break;
		case R.id.switchuser:

			if(dialogHelper == null){
				dialogHelper = new ProgressDialogHelper(this);			
			}
	      
			List<RegistUserInfo> tmp = HEApplication.getInstance().getLoginPacket().getRegistUserInfos();
			dataList.clear();   
			// The dialog opens only when more than one registered user exists, and lists just
			// those with status "1".
			if (tmp != null && tmp.size() > 1) {	
				for (RegistUserInfo registUserInfo : tmp) {
					if(registUserInfo != null && registUserInfo.status.equals("1")){
						dataList.add(registUserInfo);
					}				
				}
				
			}else{
				Utils.showOnlyOneUser(this);
				break;
			}
			usersDialog = dialogHelper.userViewDisplay(this,this);
			// The adapter is attached after the dialog is built, then the list is sized to fit all
			// its rows.
			adapter = new FamilyUserMenuAdapter(this, dataList);
			dialogHelper.getLstView().setAdapter(adapter);
			Utils.setListViewHeightBasedOnChildren(dialogHelper.getLstView());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the reading locally as unsent before posting, so a failed upload can be resent by
	 * onResume. The measurementTime id also goes out as sessionId, which CallBack decodes to mark
	 * the matching record as sent.
	 */
	private void sendChol(String ifException,String diagnosis,String measurementTime){	
		
		String serviceNo = HomeActivity.getServiceNo(CholActivity.this);
		int userSeq = HomeActivity.getUserSeq(CholActivity.this);
		CholModel model = new CholModel(CholActivity.this);
		model.setCholestero(cholestero);
		model.setSendWay("1");
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);

		LocalChol msg = new LocalChol();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setSendWay("1");
		msg.setChol(cholestero);
		msg.setId(measurementTime);
		msg.setSendStatus(LocalChol.STATE_SEND_NO_SUGAR);
		msg.setIfException(ifException);
		msg.setDiagnosis(diagnosis);

		HEApplication app = HEApplication.getInstance();
		LocalCholTable.getInstance().save(msg,app.getLoginUserInfoPid());
		// Refreshes the history at once, so the new, still unsent reading appears before the
		// upload returns.
		CholHistory();
		try {
			// Converts the text id to epoch milliseconds as a string; on ParseException the model
			// keeps no time and the upload still goes ahead.
			model.setMeasurementTime(DateTimeChange(measurementTime).getTime()+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		model.setIfException(ifException);
		// Only the uploaded copy is escaped: "20%" becomes "20%25", while the locally saved
		// diagnosis keeps the raw text.
		model.setDiagnosis(diagnosis.replace("%","%25"));
		Gson gson = new Gson();
		String string = gson.toJson(model, CholModel.class);
		System.out.println(string);
		BaseParam param = new BaseParam();
		param.put("sessionId", msg.getId());
		param.putService("SEND_CHOLESTERO_CH");
		param.putInfo(string);
		
		// Dismissed by CallBack on both success and failure.
		mProgressDialogHelper.showLoading("请稍后...");
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
		
		String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:"+url);
	}
	
	/**
	 * Offline, matches rules from the local cache; online, posts GET_ALGORITHM and lets
	 * CallBackGet cache the reply and run the same matching.
	 */
	private void getAlorithm(){
		
		if(!HEApplication.isConnect(CholActivity.this)){
			// Re-enabled at once, because no callback will follow on this path.
			btnCommit.setEnabled(true);
			
			List<LocalCholRead> luo = new ArrayList<LocalCholRead>();
			// Every cached entry of type CHOLESTROL is parsed and matched in turn, so each such
			// entry can lead to its own send and result screen.
			luo = LocalCholReadTable.getInstance().readLocalCholRead(ServiceNo);
			for (int i = 0; i < luo.size(); i++) {
				LocalCholRead lm = new LocalCholRead();					
				if(luo.get(i).getType().equals(GlobalConstant.CHOLESTROL)){
					BloodPressReadListParser parser = new BloodPressReadListParser();
				    MonitorinfoList  = parser.parser(luo.get(i).getArg0());	
				    if (parser.status == BaseParser.SUCCESS_CODE) {
				    	BloodPressReadListParser.Monitorinfo monitorInfo = new BloodPressReadListParser.Monitorinfo();
						// Reset first, so a template from an earlier submit is never reused when
						// no row matches.
						frontInfo = null;
						if(MonitorinfoList!=null&&MonitorinfoList.size()>0){
							for(BloodPressReadListParser.Monitorinfo minfo : MonitorinfoList){
								
								// A row is skipped if the reading breaks any non-empty bound: not
								// above largerThanHigh, above lessThanHigh, below largerThanLow,
								// or at or above lessThanLow. With largerThanHigh 5.2 and
								// lessThanHigh 6.2, a reading of 5.8 passes both, but 5.0 fails
								// the first. The first row not skipped gives the result.
								if((StringHelper.isText(minfo.getLargerThanHigh()) && (Double.parseDouble(cholestero))<=(Double.parseDouble(minfo.getLargerThanHigh())))||
								   (StringHelper.isText(minfo.getLessThanHigh()) && Double.parseDouble(cholestero)>Double.parseDouble(minfo.getLessThanHigh()))||	
								   (StringHelper.isText(minfo.getLargerThanLow()) && Double.parseDouble(cholestero)<Double.parseDouble(minfo.getLargerThanLow()))||
								   (StringHelper.isText(minfo.getLessThanLow()) && Double.parseDouble(cholestero)>=Double.parseDouble(minfo.getLessThanLow()))||
								   (StringHelper.isText(monitorInfo.getId()))	){
									
									continue;
								}
								
								Log.e(TAG,"ifException="+minfo.getIfException()+"code="+minfo.getDynamicInfo());
								
								ifException = minfo.getIfException();
								dynamicInfo = minfo.getDynamicInfo();
								frontInfo = minfo.getFrontInfo();
								break;
							
							}
							
							Log.e(TAG,"LocalifException="+ifException+"code1="+dynamicInfo+"frontInfo="+frontInfo);
							// If no row matched, the submit ends here with no save, upload or
							// result screen.
							if(frontInfo == null){
								return;
							}
							// Any "%s" followed by a full-width colon is removed, and each
							// remaining %s becomes the reading; "Value %s high" with 5.8 gives
							// "Value 5.8 high".
							frontInfo = frontInfo.replace("%s：", "");
							frontInfo = frontInfo.replace("%s", cholestero);
							
							Log.e(TAG,"frontInfo="+frontInfo);
							// One timestamp is shared by the local record, the upload and the
							// result screen.
							measurementTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
							this.sendChol(ifException,frontInfo,measurementTime);
							Intent mIn = new Intent(CholActivity.this, CholDisplayActivity.class);  
					        mIn.putExtra("chol", cholestero);
					        mIn.putExtra("readtext", frontInfo);
					        mIn.putExtra("measurementTime", measurementTime);
					        startActivity(mIn);
					        // Clearing the field means a second tap goes to the empty-input branch
					        // rather than submitting again.
					        edtChol.setText("");		
						}
				    }
				}				
			}
		}else{
			GetAlorimthm model = new GetAlorimthm();
			model.setDataType(GlobalConstant.CHOLESTROL);
			Gson gson = new Gson();
			String string = gson.toJson(model, GetAlorimthm.class);
			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM");
			param.putInfo(string);
			Utils.setHideInputMethod(CholActivity.this);
			AToolHttp http = new AToolHttp();
			http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
		}
   }
	
	/**
	 * Like getAlorithm, but for advice entries. A cached help entry of type CHOLESTROL whose code
	 * equals dynamic supplies the info text that is saved and shown. With no cached help at all,
	 * it posts GET_ALGORITHM_HELP and CallBackGetHelp does the matching.
	 */
	private void getAlorithmHelp(){
		List<LocalCholReadHelp> luo = new ArrayList<LocalCholReadHelp>();
		luo = LocalCholReadHelpTable.getInstance().readLocalCholReadHelp(ServiceNo);
		HEApplication app = HEApplication.getInstance();
		if(luo.size()>0){
			for (int j = 0; j < luo.size(); j++) {							
				if(luo.get(j).getType().equals(GlobalConstant.CHOLESTROL)){
					BloodPressHelpListParser parser = new BloodPressHelpListParser();
				    MonitorInfoHelpList  = parser.parser(luo.get(j).getArg0());
				    if (parser.status == BaseParser.SUCCESS_CODE) {
				    	BloodPressHelpListParser.MonitorInfoHelp monitorinfohelp = new BloodPressHelpListParser.MonitorInfoHelp();
				    	if(MonitorInfoHelpList!=null&&MonitorInfoHelpList.size()>0){
							for (int i = 0; i < MonitorInfoHelpList.size(); i++) {
								if(MonitorInfoHelpList.get(i).code.equals(dynamic)){
									frontInfo = frontInfo.replace("%s：", "");
									frontInfo = frontInfo.replace("%s", cholestero);
									measurementTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
									this.sendChol(ifException,MonitorInfoHelpList.get(i).info,measurementTime);
									Intent mIn = new Intent(CholActivity.this, CholDisplayActivity.class);  
							        mIn.putExtra("chol", cholestero);
							        mIn.putExtra("readtext", MonitorInfoHelpList.get(i).info);
							        mIn.putExtra("measurementTime", measurementTime);
							        startActivity(mIn);
							        edtChol.setText("");
							        break;
								}						
							    		
							}
						}
				    	Log.e("BloodPress","LocalMonitorInfoHelp");							
				    }
				}				
			}
		}else{
			GetAlorimthm model = new GetAlorimthm();
			model.setDataType(GlobalConstant.CHOLESTROL);
			Gson gson = new Gson();
			String string = gson.toJson(model, GetAlorimthm.class);
			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM_HELP");
			param.putInfo(string);
			Utils.setHideInputMethod(CholActivity.this);
			AToolHttp http = new AToolHttp();
			http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGetHelp());
		}
}
	/**
	 * Handles the upload posted by sendChol; the button and loading dialog are restored whatever
	 * the outcome.
	 */
	private class CallBack extends AjaxCallBack<String> {		

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			btnCommit.setEnabled(true);
			if (mProgressDialogHelper != null) {
				mProgressDialogHelper.dismissDialog();
			}
			// An empty anonymous subclass is enough to read the generic status and sessionId
			// fields.
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(CholActivity.this, "提交成功");
				Log.i(TAG,"Cholarg0="+arg0);
				String URLSessionId = null;
				try {
					Log.e("BloodSugar callback", "sessionId = "+parser.sessionId + URLDecoder.decode(parser.sessionId,"UTF-8") + parser.status);
					// Decoding the echoed sessionId gives back the local record id; if decoding
					// throws, it stays null and no record matches below.
					URLSessionId = URLDecoder.decode(parser.sessionId,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				HEApplication app = HEApplication.getInstance();
				List<LocalChol> luo = LocalCholTable.getInstance().readLocalChol(ServiceNo);
				// Every record under this service number with that id is marked STATE_SEND_SUGAR.
				// A Disease entry of type 2 is written whenever any local record exists, whether
				// or not one matched.
				if(luo.size()>0){
					for(int i=0;i<luo.size();i++){
						LocalChol lm = new LocalChol();
						
						if(luo.get(i).getId().equals(URLSessionId)){
							luo.get(i).setSendStatus(LocalChol.STATE_SEND_SUGAR);
							LocalCholTable.getInstance().updateState(luo.get(i), app.getLoginUserInfoPid());
						}			
					
					}

					Disease disease = new Disease();
					disease.setType(2);
					disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance();
					dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());

				}
			}

		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			// The record stays STATE_SEND_NO_SUGAR, so the next onResume with a network resends
			// it.
			super.onFailure(arg0, arg1, arg2);
			if (mProgressDialogHelper != null) {
				mProgressDialogHelper.dismissDialog();
			}
			btnCommit.setEnabled(true);
			
		}

	}
	

	/**
	 * Request body for both rule services; Gson writes it as a JSON object with a single dataType
	 * field.
	 */
	private class GetAlorimthm {
		public String dataType;

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		
	}

	//胆固醇后台返回添加数据库
	private class CallBackGet extends AjaxCallBack<String> {		

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);		
			// Re-enabled before parsing, so a reply that fails or matches nothing still frees the
			// button.
			btnCommit.setEnabled(true);
			BloodPressReadListParser parser = new BloodPressReadListParser();
		    MonitorinfoList  = parser.parser(arg0);	
			
			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalCholRead msg = new LocalCholRead();
				msg.setServiceNo(ServiceNo);
				msg.setUserSeq(userSeq);
				msg.setType(GlobalConstant.CHOLESTROL);
				msg.setArg0(arg0);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));	
				// The whole raw reply is cached under the current time, so later offline submits
				// in getAlorithm can match against it.
				LocalCholReadTable.getInstance().save(msg);
				frontInfo = null;
				
				BloodPressReadListParser.Monitorinfo monitorInfo = new BloodPressReadListParser.Monitorinfo();
			if(MonitorinfoList!=null&&MonitorinfoList.size()>0){	
				for(BloodPressReadListParser.Monitorinfo minfo : MonitorinfoList){
					
					if((StringHelper.isText(minfo.getLargerThanHigh()) && (Double.parseDouble(cholestero))<=(Double.parseDouble(minfo.getLargerThanHigh())))||
					   (StringHelper.isText(minfo.getLessThanHigh()) && Double.parseDouble(cholestero)>Double.parseDouble(minfo.getLessThanHigh()))||	
					   (StringHelper.isText(minfo.getLargerThanLow()) && Double.parseDouble(cholestero)<Double.parseDouble(minfo.getLargerThanLow()))||
					   (StringHelper.isText(minfo.getLessThanLow()) && Double.parseDouble(cholestero)>=Double.parseDouble(minfo.getLessThanLow()))||
					   (StringHelper.isText(monitorInfo.getId()))	){
						
						continue;
					}
					Log.e(TAG,"ifException="+minfo.getIfException()+"code="+minfo.getDynamicInfo());
					ifException = minfo.getIfException();
					dynamicInfo = minfo.getDynamicInfo();
					frontInfo = minfo.getFrontInfo();
					break;
					
				}
				
				Log.e(TAG,"LocalifException="+ifException+"code1="+dynamicInfo+"frontInfo="+frontInfo);
				// No matching row ends here without a send; the reply is cached all the same.
				if(frontInfo == null){
					return;
				}
				frontInfo = frontInfo.replace("%s：", "");
				frontInfo = frontInfo.replace("%s", cholestero);
				
				Log.e(TAG,"frontInfo="+frontInfo);
				measurementTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
				sendChol(ifException,frontInfo,measurementTime);
				Intent mIn = new Intent(CholActivity.this, CholDisplayActivity.class);  
		        mIn.putExtra("chol", cholestero);
		        mIn.putExtra("readtext", frontInfo);
		        mIn.putExtra("measurementTime", measurementTime);
		        startActivity(mIn);
		        edtChol.setText("");
			
				try {
					Log.e("BloodPress callback", "arg0 = "+URLDecoder.decode(arg0, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    }
			}				
		}		

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			// The network hint toast shares fTime with the input checks, so it shows at most once
			// every 3 seconds.
			if(System.currentTimeMillis()-fTime >= 3000){
				fTime = System.currentTimeMillis();
				Utils.Toast(CholActivity.this, "上传数据，请连接网络!");
			}
			btnCommit.setEnabled(true);
		}
		
	}
	//胆固醇后台返回提醒
	private class CallBackGetHelp extends AjaxCallBack<String> {		

		@Override
		public void onSuccess(String arg0) {
			// Unlike CallBackGet, this leaves the submit button alone and caches the reply in
			// LocalCholReadHelpTable before matching on code.
			super.onSuccess(arg0);		
			BloodPressHelpListParser parser = new BloodPressHelpListParser();
		    MonitorInfoHelpList  = parser.parser(arg0);	
			
			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalCholReadHelp msg = new LocalCholReadHelp();
				msg.setServiceNo(ServiceNo);
				msg.setUserSeq(userSeq);
				msg.setType(GlobalConstant.CHOLESTROL);
				msg.setArg0(arg0);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));	
				LocalCholReadHelpTable.getInstance().save(msg);
				BloodPressHelpListParser.MonitorInfoHelp monitorinfohelp = new BloodPressHelpListParser.MonitorInfoHelp();
				if(MonitorInfoHelpList!=null&&MonitorInfoHelpList.size()>0){
			    for (int i = 0; i < MonitorInfoHelpList.size(); i++) {
					if(MonitorInfoHelpList.get(i).code.equals(dynamic)){
						frontInfo = frontInfo.replace("%s：", "");
						frontInfo = frontInfo.replace("%s", cholestero);
						measurementTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
						sendChol(ifException,MonitorInfoHelpList.get(i).info,measurementTime);
						Intent mIn = new Intent(CholActivity.this, CholDisplayActivity.class);  
				        mIn.putExtra("chol", cholestero);
				        mIn.putExtra("readtext", MonitorInfoHelpList.get(i).info);
				        mIn.putExtra("measurementTime", measurementTime);
				        startActivity(mIn);
				        edtChol.setText("");
				        break;
					}						
					    		
				}}

				try {
					Log.e("BloodPress callback", "Helparg0 = "+URLDecoder.decode(arg0, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}				
		}		

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			if(System.currentTimeMillis()-fTime >= 3000){
				fTime = System.currentTimeMillis();
				Utils.Toast(CholActivity.this, "上传数据，请连接网络!");
			}
		}
		
	}
		//添加胆固醇服务器端返回的数据修改状态
		private class CallBackSend extends AjaxCallBack<String> {			
			/**
			 * Handles a resend started by onResume; it marks records sent the same way CallBack
			 * does, but shows no toast and does not touch the button.
			 */
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				
				mProgressDialogHelper.dismissDialog();
				BaseParser parser = new BaseParser() {};
				parser.parser(arg0);
				String URLSessionId = null;
				if (parser.status == BaseParser.SUCCESS_CODE) {
					
					try {
						Log.i("BloodSugar callback", "sessionId = "+parser.sessionId + URLDecoder.decode(parser.sessionId,"UTF-8") + parser.status);
						URLSessionId = URLDecoder.decode(parser.sessionId,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					HEApplication app = HEApplication.getInstance();
					List<LocalChol> luo = LocalCholTable.getInstance().readLocalChol(ServiceNo);
					if(luo.size()>0){
						for(int i=0;i<luo.size();i++){
							LocalChol lm = new LocalChol();
							
							if(luo.get(i).getId().equals(URLSessionId)){
								luo.get(i).setSendStatus(LocalChol.STATE_SEND_SUGAR);
								LocalCholTable.getInstance().updateState(luo.get(i), app.getLoginUserInfoPid());
							}						
							
						}
						Disease disease = new Disease();
						disease.setType(2);
						disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
						DiseaseTable dt = DiseaseTable.getInstance();
						dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());
					}
					
				}
				
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2) {
				super.onFailure(arg0, arg1, arg2);
				mProgressDialogHelper.dismissDialog();
			}
			
		}

	
	/**
	 * Reads the yyyy-MM-dd HH:mm:ss ids in the default time zone; any other layout throws
	 * ParseException, which callers log and skip.
	 */
	private Date DateTimeChange(String time) throws ParseException{
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(time);
	}
	
	/**
	 * True only when an active network exists and its type is Wi-Fi.
	 */
	private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
	
	/**
	 * Any nonzero result from Check_Bluetooth_Exist shows a long toast; nothing else is blocked.
	 */
	void Init_Bluetooth() {
		int result;
				
		result = HEBluetoothManager.Check_Bluetooth_Exist(CholActivity.this);
		if (0 != result) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备", Toast.LENGTH_LONG).show();
			
		}		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Runs first so HomeActivity holds the current userSeq before anything reads it.
		setUserInfo();
		if(HttpHelper.isNetWorkAvailable(CholActivity.this)){
		List<LocalChol> luo = LocalCholTable.getInstance().readLocalChol(HomeActivity.getServiceNo(CholActivity.this));
		LocalChol lo = new LocalChol();
		if(luo.size()>0){
			HEApplication app = HEApplication.getInstance();
			for(int i=0;i<luo.size();i++){
					
				if(luo.get(i).getSendStatus()==LocalChol.STATE_SEND_NO_SUGAR){
					CholModel model = new CholModel(CholActivity.this);
					model.setCholestero(luo.get(i).getChol());
					model.setSendWay("1");
					model.setServiceNo(luo.get(i).getServiceNo());
					model.setUserSeq(luo.get(i).getUserSeq());;
					model.setIfException(luo.get(i).getIfException());
					model.setDiagnosis(luo.get(i).getDiagnosis());
					try {
						model.setMeasurementTime(DateTimeChange(luo.get(i).getId()).getTime()+"");
					} catch (ParseException e) {
						e.printStackTrace();
					}			
					Gson gson = new Gson();
					String string = gson.toJson(model, CholModel.class);
					System.out.println(string);
					BaseParam param = new BaseParam();
					param.put("sessionId", luo.get(i).getId());
					param.putService("SEND_CHOLESTERO_CH");
					param.putInfo(string);
					
					AToolHttp http = new AToolHttp();
					http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackSend());					
					
					
				}
			}			
			
		}			
		}
	}
	
	@Override  
    protected void onHandleMessage(Message msg) { 
		super.onHandleMessage(msg);
		switch(msg.what) {
		case 10://连接中
			if(null != mProgressDialogHelper) {
				
				
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				// 121*1000 ms in total with 1000 ms ticks, a 121 second countdown updated every
				// second.
				mProgressDialogHelper.showLoadingTicker((String)msg.obj,121*1000,1000);
			}
			break;			
		case 11://连接超时
			if(null != mProgressDialogHelper) {
				Log.i(TAG, "case BluetoothMsgId.BH_CONNECT_OVERTIME:");
				
				try {
					// A timeout switches Wi-Fi back on; exceptions are logged so the dialog update
					// below still runs.
					HEApplication.getInstance().settingWifi(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String)msg.obj);
			}
			
			mbConnectStatus = false;
			break;	
		case 13://接收超时
			if(null != mProgressDialogHelper) {
				Log.i(TAG, "case BluetoothMsgId.BH_RECEIVE_OVERTIME:");
				
				try {
					HEApplication.getInstance().settingWifi(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				mProgressDialogHelper.cancelCountTimer();  
				mProgressDialogHelper.dismissDialog();  
				mProgressDialogHelper.showLoadingButton((String)msg.obj);
			}
			
			mbConnectStatus = false;
			break;
		case 14:
			if(null != mProgressDialogHelper) {
				HEBluetoothManager.Close_Bluetooth_Server();		
				
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				
			}
			mbConnectStatus = false;
			break;
		case 15:
			if(null != mProgressDialogHelper) {
				// The driver is started before the dialog switches to the success text;
				// mbConnectStatus is set only while the dialog helper still exists.
				startConnectDevice();			
				
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton("连接成功！");
				mbConnectStatus = true;
				
			}			
			break;	
		default:
			break;			
		}
    }  

	private void startConnectDevice() {

		// Reuses an existing driver; otherwise EcgFactory builds one from the class type string.
		if(mBsDevice==null && ""!=HEBluetoothManager.BtDeviceClassType) {
			mBsDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);

		}

		// Handed to the manager before the null check, so a null driver is registered as well.
		HEBluetoothManager.setCommunicateObject(mBsDevice);
		if (null != mBsDevice) {		
			if (null == mTimeThread) {
				mTimeThread = new TimeThread();
				mTimeThread.start();
			}
			
			// init runs before connect on every call, including when the driver is reused.
			mBsDevice.init();
			mBsDevice.connect();			
			
		}
	}

	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) { 
		super.onActivityResult(arg0, arg1, arg2);
		 switch (arg0) {  
	     case 0://选择设备
	         if (arg1 == Activity.RESULT_OK) {  
	        	 HEBluetoothManager.Connect_To_Server();
	         }
	         else{
		    	 HEApplication.getInstance().notifyEcgState(13, "未找到已配对的蓝牙设备，请配对后，重新测量！");	
	         }
	        break;
	     
	     case 1://打开蓝牙
		     if (arg1 == Activity.RESULT_OK) { 
		    	 Intent serverIntent = new Intent(CholActivity.this, DeviceListActivity.class);  
		         startActivityForResult(serverIntent, 0);
		     }
		     else{
		    	 HEApplication.getInstance().notifyEcgState(13, "请打开蓝牙，重新测量！");		
		     }
		     break;		
			
	     default:
	    	 break;   	 
		 }
	}
	
	@Override
	public void onEcgStateChange(int state,String msg){				
		// The state becomes the message's what and the text its obj, which is the shape
		// onHandleMessage reads.
		Message message = this.obtainMessage(state);
		message.obj = msg;
		this.sendUiMessage(message);			
	}	
		
	/**
	 * 检测存活
	 */
	private void sendOnlineCheck() {
		// Sends command 0x30 as the keep-alive; its reply arrives as case 0x30 in the receiver,
		// which resets mTimerCnt.
		if(null != mBsDevice) {
			byte[] data = ((BeneCheck_2AD3)mBsDevice).packageSendCMD((short) 0x30, null);

			((BeneCheck_2AD3)mBsDevice).send(data);
		}
	}
	
	/**
	 * Trace from a count of 0: the first pass sees 0 and the second sees 1, so neither sends. The
	 * third pass, about 20 seconds in, resets the count and sends, and the next send follows two
	 * sleeps later unless a reply resets the count first.
	 */
	class TimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				if(1<mTimerCnt ) {
					mTimerCnt = 0;
					sendOnlineCheck();
				}
				
				mTimerCnt++;
				
				try {
					Thread.sleep(10*1000);
				} catch(InterruptedException e1) {
					e1.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**
	 * Only "receive rsp" broadcasts with data type 5 from the registered name prefix are acted on.
	 * Every command case resets mTimerCnt, and measured values are written into the matching input
	 * field.
	 */
	class GlucUaCholReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

		
			if(action.equals("receive finish")) {
				String ReceiveMsg = intent.getStringExtra("receive_data_msg");
			
				ReceiveMsg.equals("receive data valid");
			} else if(action.equals("receive rsp")) {
				// Missing extras fall back to type 0, which is ignored, and to command and message
				// 0xFF, which ends in the default case.
				int dataTypeId = intent.getIntExtra("receive rsp data id", 0x00);
				int cmdId = intent.getIntExtra("receive rsp cmd id", 0xFF);
				int msgId = intent.getIntExtra("receive rsp msg id", 0xFF);
				String msgBody = intent.getStringExtra("receive rsp msg body");
				String msgDeviceName = intent.getStringExtra("receive rsp device name");
				
				
				if((5 == dataTypeId) && msgDeviceName.equals("BeneCheck-")){
					switch(cmdId){	
					case 0x01://心跳					
						mTimerCnt = 0;
																		
						BtGlucUaChol mBtGlucUaChol1 = new BtGlucUaChol();
						
						// The heartbeat body is optional; a value of 256 in it reports a finished
						// measurement.
						if(msgBody!=null&&!msgBody.equals("")){
							mBtGlucUaChol1 = new BtGlucUaChol();
							Gson gson = new Gson();
							
							mBtGlucUaChol1 = gson.fromJson(msgBody, BtGlucUaChol.class);
							if(mBtGlucUaChol1 != null){
								if(256 == mBtGlucUaChol1.getValue()){
									HEApplication.getInstance().notifyEcgState(13, "测量成功！");
									mbConnectStatus = true;
								}
							}
						}
																									
						// The first heartbeat after a disconnect marks the link up and immediately
						// asks the device what it supports.
						if(!mbConnectStatus){
							mbConnectStatus = true;
							HEApplication.getInstance().notifyEcgState(13, "连接成功！");
							
							//获取设备支持
							byte[] data = ((BeneCheck_2AD3)mBsDevice).packageSendCMD((short) 0x30, null);
							((BeneCheck_2AD3)mBsDevice).send(data);
						}

						Log.i(TAG, "心跳包！");
						break;
					case 0x0D://试纸已拔出
						mTimerCnt = 0;
						mProgressDialogHelper.cancelCountTimer();
						mProgressDialogHelper.dismissDialog();
						HEApplication.getInstance().notifyEcgState(13, "已拔出试纸！");
						break;
					case 0x30://胆固醇，尿酸，血糖获取支持
						mTimerCnt = 0;
						Log.i("BloodSugarActivity", "case LipidEx_3B.CMD_ID_GET_FUNCTION_CODE:");
						BtGlucUaChol mBtGlucUaChol2 = new BtGlucUaChol();
						Gson gson = new Gson();
						mBtGlucUaChol2 = gson.fromJson(msgBody, BtGlucUaChol.class);
						// Only a non-empty strInfo is reported, and it is shown as the device's
						// supported functions.
						if(mBtGlucUaChol2!=null&&!mBtGlucUaChol2.getStrInfo().equals("")){
							int functionCode = mBtGlucUaChol2.getValue();	
							Log.i("BloodSugarActivity", "功能编码  = " + functionCode);							
							HEApplication.getInstance().notifyEcgState(13, "设备支持：" + mBtGlucUaChol2.getStrInfo());							
						}	
						break;	
					case 0x31://设备模块
						mTimerCnt = 0;
						if(msgBody!=null&&!msgBody.equals("")){
							BtGlucUaChol mBtGlucUaChol3 = new BtGlucUaChol();
							Gson gson1 = new Gson();
							mBtGlucUaChol3 = gson1.fromJson(msgBody, BtGlucUaChol.class);
							if(mBtGlucUaChol3 != null){	
								Log.i(TAG, "模块名：" + mBtGlucUaChol3.getStrInfo());
							}
						}	
						break;
						
					case 0x41:	//血糖返回
						mTimerCnt = 0;
						if(msgBody!=null&&!msgBody.equals("")){
							BtGlucUaChol mBtGlucUaChol4 = new BtGlucUaChol();
							Gson gson2 = new Gson();
							
							mBtGlucUaChol4 = gson2.fromJson(msgBody, BtGlucUaChol.class);
							if(mBtGlucUaChol4 != null){
								// The payload is nested JSON: msgBody parses to BtGlucUaChol, and
								// its strInfo parses again to GlucUaCholData.
								GlucUaCholData mGlucUaCholData = gson2.fromJson(mBtGlucUaChol4.getStrInfo(), GlucUaCholData.class);
								if(mGlucUaCholData != null){
									mProgressDialogHelper.cancelCountTimer();
									mProgressDialogHelper.dismissDialog();
									
									HEApplication.getInstance().notifyEcgState(13, "血糖:" + mGlucUaCholData.getStrValue() + " 毫摩尔/升");						
								
									edtSugar.setText(mGlucUaCholData.getStrValue());
									
									Log.i(TAG, "血糖:" + mGlucUaCholData.getStrValue() + " 毫摩尔/升");
								}								
								
							}
						}	
						
						break;	
					case 0x51:	//尿酸返回
						mTimerCnt = 0;
						if(msgBody!=null&&!msgBody.equals("")){
							BtGlucUaChol mBtGlucUaChol5 = new BtGlucUaChol();
							Gson gson3 = new Gson();
							
							mBtGlucUaChol5 = gson3.fromJson(msgBody, BtGlucUaChol.class);
							if(mBtGlucUaChol5 != null){
								GlucUaCholData mGlucUaCholData5 = gson3.fromJson(mBtGlucUaChol5.getStrInfo(), GlucUaCholData.class);
								if(mGlucUaCholData5 != null){
									mProgressDialogHelper.cancelCountTimer();
									mProgressDialogHelper.dismissDialog();
								
									// Trace: a value of 42 gives 42*1000/16.81, about 2498.5,
									// divided by 10 is 249.85, and the int cast makes it 249.
									int valueUA = (int) ((mGlucUaCholData5.getValue() * 1000 / 16.81)/10);

									HEApplication.getInstance().notifyEcgState(13, 
										"尿酸:" + mGlucUaCholData5.getStrValue() + " 毫摩尔/升" + "(" + valueUA + " 微摩尔/升" + ")");						
								
									edtUa.setText(mGlucUaCholData5.getStrValue());
									
									Log.i(TAG, "尿酸:" + mGlucUaCholData5.getStrValue() + " 毫摩尔/升" + "(" + valueUA + " 微摩尔/升" + ")");
								
								}								
								
							}
						}
						
						break;
					case 0x61://胆固醇返回值
						mTimerCnt = 0;
						if(msgBody!=null&&!msgBody.equals("")){
							BtGlucUaChol mBtGlucUaChol6 = new BtGlucUaChol();
							Gson gson6 = new Gson();
							
							mBtGlucUaChol6 = gson6.fromJson(msgBody, BtGlucUaChol.class);
							if(mBtGlucUaChol6 != null){
								GlucUaCholData mGlucUaCholData5 = gson6.fromJson(mBtGlucUaChol6.getStrInfo(), GlucUaCholData.class);
								if(mGlucUaCholData5 != null){
									mProgressDialogHelper.cancelCountTimer();
									mProgressDialogHelper.dismissDialog();
								
									HEApplication.getInstance().notifyEcgState(13, 
										"胆固醇:" + mGlucUaCholData5.getStrValue() + " 毫摩尔/升");						
		
									edtChol.setText(mGlucUaCholData5.getStrValue());
									// Moves the cursor to the end of the filled value so further
									// typing appends to it.
									edtChol.setSelection(edtChol.length());
									
									Log.i(TAG, "胆固醇:" + mGlucUaCholData5.getStrValue() + " 毫摩尔/升");
									
									// After a reading, Wi-Fi is switched on, and mobile too when
									// its status is 1, ready for the upload.
									HEApplication.getInstance().settingWifi(true);
									if(1 == HEApplication.getInstance().getmNetWorkStatusMobile()){
										HEApplication.getInstance().settingMobile(true);
									}
								
								}								
								
							}
						}
						
						break;
					default:
						
						// Unknown commands still count as a sign of life.
						mTimerCnt = 0;
						break;
					}
				}
			}
		}
	}

	//胆固醇数据模块
	private class CholModel extends BaseRequest {

		/**
		 * Gson writes these fields together with those inherited from BaseRequest; the reading
		 * stays text exactly as typed or received.
		 */
		private String cholestero;
		/**
		 * Defaults to "1"; both senders set it again explicitly.
		 */
		private String sendWay = "1";
		private String ifException;     //警戒标识
		private String diagnosis;       //诊断结果
		private String measurementTime; //测量时间
		
		public CholModel(Context context) {
			super(context);
		}

		public String getIfException() {
			return ifException;
		}

		public void setIfException(String ifException) {
			this.ifException = ifException;
		}

		public String getDiagnosis() {
			return diagnosis;
		}

		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

		public String getCholestero() {
			return cholestero;
		}

		public void setCholestero(String cholestero) {
			this.cholestero = cholestero;
		}

		public String getSendWay() {
			return sendWay;
		}

		public void setSendWay(String sendWay) {
			this.sendWay = sendWay;
		}
		
	}
	
	/**
	 * Sets the list height to the sum of its measured rows plus the dividers between them. For
	 * example, 3 rows of 60 px with a 2 px divider give 180 + 2*2 = 184. The cast below needs
	 * MarginLayoutParams and sets a margin of 10 on each side.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
    	// 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);  
        
    }   
	
	//初始化按钮动画
	private void initAnim() {
		// animation plays on press and animation2 on release or cancel, both in onTouch.
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim2);

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row position indexes dataList; setUserInfo runs before CholHistory so the history
		// reads the new user's userSeq.
		RegistUserInfo selct = dataList.get(arg2);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		setUserInfo();
		if(usersDialog != null)
		usersDialog.cancel();
		CholHistory();
	}
	
	private void setUserInfo(){
		// Stores the selected user's userSeq in HomeActivity, which sendChol and CholHistory read;
		// with no selected user, the header stays as it was.
		userInfo =  HEApplication.getInstance().getLoginRegistUserInfo();    
		if(userInfo != null){	
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			username.setText(userInfo.getUserName());	
			// Any sex value other than GENTLEMEN is shown as female.
			if(userInfo.getSex().equals(GlobalConstant.GENTLEMEN)){   //0表示男，1代表女
				usersex.setText("男");
				usersexImage.setImageResource(R.drawable.userman);
			}else {
				usersex.setText("女");
				usersexImage.setImageResource(R.drawable.userwomen);
			}
			scores.setText(HEApplication.DEFAULTSCORE+"");
			usericon.setImageResource(Utils.getIconByYear(userInfo.year, userInfo.sex));		
		
	    }				
	}
	
	/**
	 * Lists only the current user's readings, walking from the last index backwards so the last
	 * items read come first. Nothing happens if the service number has no records, and an empty
	 * result hides the section.
	 */
	private void CholHistory(){
		userSeq = HomeActivity.getUserSeq(CholActivity.this);
		List<CholHistoryListData> list = new ArrayList<CholHistoryListData>();
		if(LocalCholTable.getInstance().search(HomeActivity.getServiceNo(CholActivity.this))){
			List<LocalChol> luo = LocalCholTable.getInstance().readLocalChol(HomeActivity.getServiceNo(CholActivity.this),userSeq);
			Log.e("LocalChol", "list size = "+luo.size());
			if(luo.size()<=0){
				record_layout.setVisibility(View.GONE);	
			}else{
				list.clear();
				if(luo.size()<=10){
					for (int i = luo.size()-1; i >=0; i--) {
						Log.e("LocalChol", "list size = "+luo.size() + luo.get(i).getChol()+"MTime="+luo.get(i).getId());
						CholHistoryListData item = new CholHistoryListData();
						item.idTime = luo.get(i).getId();
						item.chol = luo.get(i).getChol();
						item.diagnosis = luo.get(i).getDiagnosis();
						list.add(item);
					}
				}else{
					// With 15 records, i runs from 14 down to 5 while 15-i stays at most 10, which
					// gives exactly the last ten.
					for (int i = luo.size()-1; i>=0&&luo.size()-i<=10; i--) {
						CholHistoryListData item = new CholHistoryListData();
						item.idTime = luo.get(i).getId();
						item.chol = luo.get(i).getChol();
						item.diagnosis = luo.get(i).getDiagnosis();
						list.add(item);
					}
				}
				CholAdapter.addList(list);
				record_layout.setVisibility(View.VISIBLE);
				mListView.setAdapter(CholAdapter);
				Utils.setListViewHeightBasedOnChildren(mListView);
				CholAdapter.notifyDataSetChanged();				
			}	
		}		
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			arg0.startAnimation(animation);
			break;
		case MotionEvent.ACTION_UP:
			arg0.startAnimation(animation2);
			break;
		case MotionEvent.ACTION_CANCEL:
			arg0.startAnimation(animation2);
			break;
		}
		// Returning false lets the click listener still receive the tap.
		return false;
	}
}
