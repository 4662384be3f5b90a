/*
 * A settings screen that loads saved preferences into its controls, saves changes to them, and
 * sends each tap to another screen or a confirmation dialog. onCreate inflates the layout, then
 * sets up the action bar and wires every view in setupView, which also reads the sound choice, the
 * two switch states and the cache size from preference stores. onResume runs after that and on
 * every return to the screen, showing or hiding the service-card and ID-card binding rows from the
 * current login data. onClick handles every wired tap by view id. OnChanged saves each switch's
 * new state through the application-level editors.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalBloodHistroyRecordTable;
import com.solmeza.healthe100.db.LocalHeartListTable;
import com.solmeza.healthe100.measuremet.Measurement2Activity;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.ClickSwitch;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * One instance is both the click listener for every wired view and the change listener for both
 * switches, so onClick tells events apart by view id and OnChanged by switch reference.
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener, ClickSwitch.OnChangedListener
{
    /**
     * Holds the cache size in megabytes as text; commitcache accepts it only within 1 to 1024.
     */
    private EditText mCacheSize;
    private Button btn_cancel ;
    private Button btn_exit ;
  	private Button btn_check_update;
    private Button btn_clean_cache;
    private Button btn_commit_cache;
	/** 是否开启无线数据上传 */
	private ClickSwitch wifiUpload;
	/** 新旧版本界面切换 */
    private ClickSwitch btn_switch; 
    /**WIFI网络状态值 */
	public static final String WIFI_NET_STATE="wifi_upload_state";
    /**新旧版本界面状态值 */
	public static final String NEW_OLD_STATE="new_old_state";
	/**缓存大小值 */
	public static final String CACHE_SIZE="cache_size";
    /**
     * Used as a two-option sound toggle: the chosen one gets the focus drawable and the choice is
     * stored under "sound" in the "config" preferences as "1" (open) or "2" (close).
     */
    private TextView soundopen,soundclose;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_system_settings2);
		// Must come after setContentView, because setupView looks up views in the inflated layout.
		setupRootLayout();
	}
	
    private void setupRootLayout() 
    {
        setupActionBar();
        setupView();
    }

	 @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Only the exact string "0" shows the three service-card views; any other value, null
	    	// included, hides them.
	    	String isBindService=HEApplication.getInstance().getLoginPacket().getIsBindService();	    	
			if("0".equals(isBindService)){
	    		findViewById(R.id.ll_bind_servicecard).setVisibility(View.VISIBLE);
	    		findViewById(R.id.view_bind_servicecard).setVisibility(View.VISIBLE);
	    		findViewById(R.id.view_bind_servicecard2).setVisibility(View.VISIBLE);
	    	}else{
	    		findViewById(R.id.ll_bind_servicecard).setVisibility(View.GONE);
	    		findViewById(R.id.view_bind_servicecard).setVisibility(View.GONE);
	    		findViewById(R.id.view_bind_servicecard2).setVisibility(View.GONE);
	    	}
	    	// Runs in onResume rather than setupView, so coming back from the binding screens
	    	// recalculates which rows to show.
	    	if(!StringHelper.isText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard())){
		    		findViewById(R.id.ll_bind_idcard).setVisibility(View.VISIBLE);
		    		findViewById(R.id.view_bind_idcard).setVisibility(View.VISIBLE);
		    		findViewById(R.id.view_bind_idcard2).setVisibility(View.VISIBLE);
		    	}else{
		    		findViewById(R.id.ll_bind_idcard).setVisibility(View.GONE);
		    		findViewById(R.id.view_bind_idcard).setVisibility(View.GONE);
		    		findViewById(R.id.view_bind_idcard2).setVisibility(View.GONE);
		    	}
	    	
		}
    private void setupView() 
    {
    	soundopen=(TextView) this.findViewById(R.id.setting_sound_open);
    	soundclose=(TextView) this.findViewById(R.id.setting_sound_close);
    	soundclose.setOnClickListener(this);
    	soundopen.setOnClickListener(this);
    	SharedPreferences p=getSharedPreferences("config", Context.MODE_PRIVATE);
    	// Any value other than "1", including the "" default when nothing is saved yet, highlights
    	// the close option.
    	String sound=p.getString("sound", "");
    	if(sound.equals("1")){
    		soundopen.setBackgroundResource(R.drawable.shape_indicator_focus);
    		soundclose.setBackgroundResource(R.drawable.shape_indicator_normal);
    	}else{
    		 soundclose.setBackgroundResource(R.drawable.shape_indicator_focus);
    		soundopen.setBackgroundResource(R.drawable.shape_indicator_normal);
    	}
    	
    	
        mCacheSize = (EditText) findViewById(R.id.cachesize);
        btn_check_update = (Button)findViewById(R.id.btn_check_update);
        btn_clean_cache = (Button)findViewById(R.id.btn_clean_cache);
        wifiUpload=(ClickSwitch) this.findViewById(R.id.wifi_upload);
        btn_switch=(ClickSwitch) this.findViewById(R.id.switchButton);
        btn_commit_cache=(Button)findViewById(R.id.commitcache);
        this.findViewById(R.id.setting_users).setOnClickListener(this);
        btn_exit = (Button)findViewById(R.id.setting_exit);
        btn_cancel = (Button)findViewById(R.id.setting_cancel);
        this.findViewById(R.id.setting_update).setOnClickListener(this);
        this.findViewById(R.id.setting_sos).setOnClickListener(this);
        this.findViewById(R.id.setting_secret).setOnClickListener(this);
        this.findViewById(R.id.ll_bind_servicecard).setOnClickListener(this);
        this.findViewById(R.id.ll_bind_idcard).setOnClickListener(this);
        findViewById(R.id.ll_measurement).setOnClickListener(this);
        findViewById(R.id.ll_update_pwd).setOnClickListener(this);
        mCacheSize.setOnClickListener(this);
        mCacheSize.setText("20");
        btn_check_update.setOnClickListener(this);
        btn_clean_cache.setOnClickListener(this);
        btn_commit_cache.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        wifiUpload.setOnChangedListener(this);
        // Reads the application's sharedp store, which defaults to false when the key is absent;
        // OnChanged writes this state back through mEditor.
        wifiUpload.setChecked(HEApplication.getInstance().sharedp.getBoolean(WIFI_NET_STATE, false));
        Log.i("SystemSetting", "wifistatus="+HEApplication.getInstance().sharedp.getBoolean(WIFI_NET_STATE, false));
        wifiUpload.setClickable(true);
        btn_switch.setOnChangedListener(this);
        // The interface-version switch is read from a separate store, sharedpNewOld, and saved
        // through newOldEditor.
        btn_switch.setChecked(HEApplication.getInstance().sharedpNewOld.getBoolean(NEW_OLD_STATE, false));
        btn_switch.setClickable(true);
        // Replaces the earlier "20" with the saved cache size, or "20" when none is stored.
        mCacheSize.setText(HEApplication.getInstance().sharedpCache.getString(CACHE_SIZE, "20"));	
    }
    
    private void setupActionBar() 
    {
        getActivityHelper().setActionBarTitle("设置");
        getActivityHelper().setupActionLeftButton("返回", this);
    }
    
	@Override
	public void onClick(View v) 
	{
		// Each view registered in setupView, plus the action bar's left button, comes here and is
		// told apart by its id.
		switch(v.getId())
		{
			// Registered in setupActionBar as the back button.
			case R.id.actionbar_left_btn:
				finish();
				break;
			case R.id.commitcache:
			    if(!mCacheSize.getText().equals("20")){
			     // Puts the raw text into the editor, not the trimmed number; nothing is saved
			     // until commit runs below.
			     HEApplication.getInstance().editor.putString(CACHE_SIZE, mCacheSize.getText().toString());
                int size;
                // Text that is not a number, such as "abc" or an empty field, becomes 0 and fails
                // the range check; " 64 " trims to 64 and passes.
                try{
                	size=Integer.parseInt(mCacheSize.getText().toString().trim());
                }catch(NumberFormatException e){
                	size=0;
                }
                // For example, "2048" is above 1024 and "0" is below 1, so both show the range
                // toast; "512" goes on to commit.
                if(size>1024||size<1)
                {
                	Toast.makeText(SystemSettingActivity.this, "请输入1-1024M范围", Toast.LENGTH_LONG).show();
                	// Leaves the switch before commit, so the out-of-range value is never written
                	// to storage.
                	break;             
                }
			     HEApplication.getInstance().editor.commit();
			     Utils.Toast(this, "缓存大小设置成功");
			    }
				break;
			case R.id.setting_users:
                Intent mIn = new Intent(this,UsersMenuActivity.class);
                startActivity(mIn);
				break;
		    case R.id.setting_sos: 
		        Intent mIm = new Intent(this,SosSettingActivity2.class);
                startActivity(mIm);
		        break;
		    case R.id.setting_update:
		    	checkVersion();
		        break;
	
		    case R.id.btn_clean_cache:
		    	// "No" has an empty handler; tapping it only closes the dialog.
		    	Dialog dialog=new AlertDialog.Builder(this)
		    	.setTitle("确定要清空缓存?")
		    	.setNegativeButton("否", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                 }
             })
                 .setPositiveButton("是", new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                    	 // Clearing the cache means emptying both local tables, blood history and
                    	 // heart list, through their singletons.
                    	 LocalBloodHistroyRecordTable.getInstance().clear();
             		   	 LocalHeartListTable.getInstance().clear();
                    	 Utils.Toast(SystemSettingActivity.this, "清除缓存成功");
                     }
                 })
                 .create();
                 dialog.show();
		    	
		    	break;
            case R.id.setting_cancel:
            	// Only "Yes" logs out, through cancelApp.
            	Dialog dialog3=new AlertDialog.Builder(this)
            	.setTitle("是否注销?")
            	.setNegativeButton("否", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                    }
                })
                     .setPositiveButton("是", new DialogInterface.OnClickListener() {

                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                        	 cancelApp();
                         }
                     })
                     .create();
                     dialog3.show();
                break;   
		    	
		    case R.id.setting_exit:
		    	// Only "Yes" ends the app, through exit2.
		    	Dialog dialog2=new AlertDialog.Builder(this)
		    	.setTitle("是否退出?")
		    	.setNegativeButton("否", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                }
            })
                 .setPositiveButton("是", new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                    	 exit2();
                     }
                 })
                 .create();
                 dialog2.show();
            	break;
            case R.id.setting_secret:
                Intent mInm = new Intent(this,SecretSettingActivity.class);
                startActivity(mInm);
       
            	break;
            case R.id.ll_bind_servicecard:
            	Intent intent=new Intent(this,BindCardNoActivity.class);
            	startActivity(intent);
            	break;
            case R.id.ll_bind_idcard:
            	Intent idIntent=new Intent(this,BindIdCardNoActivity.class);
            	startActivity(idIntent);
            	break;
            // Updates the highlight first, then saves "1" with commit, which writes synchronously.
            case R.id.setting_sound_open:
            	soundopen.setBackgroundResource(R.drawable.shape_indicator_focus);
        		soundclose.setBackgroundResource(R.drawable.shape_indicator_normal);
            	SharedPreferences p= SystemSettingActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
        	    Editor editor=p.edit();
        	    editor.putString("sound", "1").commit();
            	break;
            // Saves "2" before updating the highlight; the order makes no difference here because
            // both happen on the same tap.
            case R.id.setting_sound_close:
            	SharedPreferences p2= SystemSettingActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
        	    Editor editor2=p2.edit();
        	    editor2.putString("sound", "2").commit();
        	    soundclose.setBackgroundResource(R.drawable.shape_indicator_focus);
        		soundopen.setBackgroundResource(R.drawable.shape_indicator_normal);
            	break;
		    case R.id.ll_measurement:
		    	Intent measureIntent=new Intent(this,Measurement2Activity.class);
		    	// The measurement screen needs the service number from HomeActivity and the user
		    	// sequence; the StringBuilder turns the sequence into a String extra whatever its
		    	// declared type.
		    	measureIntent.putExtra("serviceNo", HomeActivity.getServiceNo(this));
		    	measureIntent.putExtra("userSeq", new StringBuilder().append(HEApplication.getInstance().getLoginRegistUserInfo().getUserSeq()).toString());
		    	startActivity(measureIntent);
		    	break;
		    case R.id.ll_update_pwd:
		    	// Started from the application context, not from this activity.
		    	Intent pwdIntent = new Intent(getApplicationContext(),UpdatePasswordActivity.class);
		    	startActivity(pwdIntent);
		    	break;
			default:
				break;
        }
  
    }
	
	//检查版本
	private void checkVersion(){
		
		// Checks for updates on mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);//非wifi网络下也检查更新
		// 自动更新
		UmengUpdateAgent.update(this);

		// The listener is registered after update starts the check; its callback shows a toast
		// only for status 1 and ignores every other status.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
	            case 1: // has no update
	            		Utils.Toast(SystemSettingActivity.this, "已经是最新的版本，不需要更新!");
	            		break;
	            	default:
	            		break;
				}
			}
		});
	}
	
	
    /**
     * Builds an update prompt with the given message formatted into string_tab_update. The
     * negative button dismisses the dialog and opens downloadUrl with ACTION_VIEW; any exception
     * from starting that activity is caught and dropped. The positive button is labelled Cancel
     * and has no handler, so it only closes the dialog.
     */
    private void showUpdateDialog(final String downloadUrl,String message){
	        AlertDialog.Builder updateAlertDialog=new AlertDialog.Builder(this);
	        updateAlertDialog.setIcon(R.drawable.ic_launcher);
	        updateAlertDialog.setTitle(R.string.app_name);
	        updateAlertDialog.setMessage(getString(R.string.string_tab_update,message));
	        updateAlertDialog.setNegativeButton(R.string.string_tab_update,new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	                dialog.dismiss();
	                try{
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
	                .parse(downloadUrl)));
	                }catch(Exception e){

	                }
	            }
	        }).setPositiveButton(R.string.Cancel, null);
	        // Showing a dialog on an activity that is finishing fails because its window is going
	        // away, so the prompt is skipped in that case.
	        if(!isFinishing()){
	            updateAlertDialog.show();
	        }
	     }
    
	/**
	 * Clears the login flag, the login packet and the user info on the application, then opens
	 * LoginActivity and closes this screen.
	 */
	private void cancelApp(){
		HEApplication.getInstance().setLogin(false);
    	HEApplication.getInstance().setLoginPacket(null);
    	HEApplication.getInstance().setLoginRegistUserInfo(null);
    	Intent mIm = new Intent(this,LoginActivity.class);
        startActivity(mIm);
        this.finish();
	
	}
	
	/**
	 * Calls finish on every activity the application tracks, then kills its own process, which
	 * ends the app at once.
	 */
	private void exit2(){
		List<Activity> activities = HEApplication.getInstance().getActivities();
        for (Activity activity : activities) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
	
	}

	@Override
	public void OnChanged(ClickSwitch wiperSwitch, boolean checkState) {
		Log.i("SystemSetting", "wifistatusCheck="+checkState+wiperSwitch);
		if (wiperSwitch == wifiUpload) {

			if (checkState) {

				HEApplication.getInstance().mEditor.putBoolean(WIFI_NET_STATE, true);
			} else {
				HEApplication.getInstance().mEditor.putBoolean(WIFI_NET_STATE, false);
			}
			
			HEApplication.getInstance().mEditor.commit();
		} else if (wiperSwitch == btn_switch) {
			if (checkState) {

				HEApplication.getInstance().newOldEditor.putBoolean(NEW_OLD_STATE, true);
			} else {
				HEApplication.getInstance().newOldEditor.putBoolean(NEW_OLD_STATE, false);
			}
			HEApplication.getInstance().newOldEditor.commit();
		}
	}

	}
