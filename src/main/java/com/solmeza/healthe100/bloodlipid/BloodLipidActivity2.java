/*
 * Drives a blood-lipid screen that lets the user record total cholesterol, triglycerides, HDL and
 * LDL, either typed in or read over Bluetooth from a paired meter. On start it fetches server
 * records newer than a per-user sync mark, merges them into LocalBloodLipidTable, shows the local
 * rows newest first ten at a time, and re-posts any row still marked unsent. A save flags the
 * reading as abnormal when a value falls outside fixed ranges, stores it locally first and then
 * posts it to the server. Background Bluetooth threads talk to the UI only through the shared
 * handler and shared flag, socket and string fields. A broadcast opens a comment bar whose text is
 * posted and then merged into the row's stored review JSON.
 */
package com.solmeza.healthe100.bloodlipid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HealthContactActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.data.CharDataModel;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.db.LocalBloodLipidTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.EgretImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 血脂 
 */
public class BloodLipidActivity2 extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,View.OnTouchListener{

	private static final String TAG = "BloodLipidActivity2";
	private EditText et_gaomidu;// 高密度
	private EditText et_dimidu;// 低密度
	private EditText et_ganyousanzhi;// 甘油三酯
	private EditText et_zongdanguchun;// 总胆固醇
	private Button btn_save;
	private Button btn_history;
	private LayoutInflater factory;
	private ListView lv_history;
	private LinearLayout ll_history;
	private LinearLayout ll_connect;
	private EditText commentContext;
	private RelativeLayout toChatLayout;//发表评论布局
	private RelativeLayout toCommentLayout;//发布按钮布局 
	private TextView tv_footer_view;//加载更多提示文字
	private BloodLipidHistoryAdapter adapter;
	private LinearLayout ll_loading, ll_click_load;
	/**
	 * Every local record for this user, sorted newest first by loadData; the paging code copies
	 * slices of it into list2.
	 */
	private List<LocalBloodLipid> list = new ArrayList();
	/**
	 * The prefix of list that the adapter actually shows; it grows by ten rows per "load more"
	 * click.
	 */
	private List<LocalBloodLipid> list2 = new ArrayList();
	/**
	 * Index of the next ten-row page to copy from list; reset to 0 by loadData and set to 1 when a
	 * first full page was taken.
	 */
	private int step = 0;
	/**
	 * Snapshot of list.size() taken in loadData; message 5 compares it with list2.size() to decide
	 * that paging is finished.
	 */
	private int listSize;
	/**
	 * True while list still holds rows not yet copied into list2.
	 */
	private boolean isMore;
	private View allMemberView;
	/**
	 * Unread comment messages for this user and data type, read once in setupView only to show
	 * their count.
	 */
	List<HMessage> datalistcomment=new ArrayList<HMessage>();
	private String dataId;//   数据id    
	private String datareplyId;//    评论回复id
	private TextView countTextView;//评论文字
	private String dataName;//被评论人名字
	/**
	 * Review JSON array of the commented record as it was before this comment; CommonCallBack
	 * appends the new review to it.
	 */
	private String dataCommentBefore;//被评论数据的之前的reviewString
	/**
	 * Measurement time of the commented record, which doubles as its local row id for the review
	 * update.
	 */
	private String commentDataMeasureTime;//传递需要评论的measureTime    
	private BloodLipidReceiver br;//注册一个广播
	/**
	 * Save time in epoch milliseconds as a string; it becomes the record's time field and sort
	 * key.
	 */
	private String time;//毫秒数
	/**
	 * The same instant formatted as a SQL date-time; used as the local row id.
	 */
	private String measurementTime;//格式化后的测量时间
	private String hdl;// 高密度
	private String ldl;// 低密度
	private String chol;// 总胆固醇
	private String trig;// 甘油三酯
	/**
	 * The four values below are set only from Bluetooth readings and are handed to the sound
	 * service to be read aloud.
	 */
	private String gaoMidudanbai;
	private String diMidudanbai;
	private String zongDangucun;
	private String ganYousanzhi;
	private String serviceNo;
	private int userSeq;
	private ProgressDialogHelper helper;
	private LocalBloodLipid msg;
	private String ifException;
	private String frontInfo;
	private EgretImageView usericon;
	private TextView username,usersex,userage;
	private ImageView usersexImage;
	private RegistUserInfo userInfo;
	private Button switchuser;
	private TextView scores;
	/**
	 * 按钮按下和抬起时的动画
	 */
	private Animation animation, animation2;
	/**
	 * Setup order matters: the views are built before the two network requests start, because the
	 * sync callback fills the list views and dismisses the loading dialog shown here.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		
		helper = new ProgressDialogHelper(BloodLipidActivity2.this);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens for the
		// comment bar or the number fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.root_blood_lipid2);
		setupRootLayout();

		/*	 初始化算法  */
		loadLocalAlorimthm();
		// Either branch of CallBack dismisses this dialog, so it always closes once the sync
		// request ends.
		helper.showLoading("正在加载数据，请稍后...");
		SyncNet2Local();
		// Reading values aloud is on only when the "sound" preference is exactly "1"; a missing
		// preference reads as "" and turns it off.
		String soundValue = this.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sound", "");
		if(soundValue.equals("1")) {
			canRead = true;
		} else {
			canRead = false;	
		}
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The current media volume is stored globally so the back paths can restore it after the
		// screen raised it.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		GlobalConstant.MOBILE_MUSIC_SOUNDS = currentVolume;
		
		if(currentVolume < GlobalConstant.NEED_MUSIC_SOUNDS) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, GlobalConstant.NEED_MUSIC_SOUNDS,-2);
			Log.e(TAG,"当前多媒体音量为:"+currentVolume+"调整多媒体音量为:"+GlobalConstant.NEED_MUSIC_SOUNDS);
		} else {
			Log.e(TAG,"当前多媒体音量为:"+currentVolume+",无需调整...");
		}
	}
	/**
	 *  同步网络到本地
	 */
	private String key;
	/**
	 * Millisecond timestamp taken when the sync starts; on a successful, non-empty reply it is
	 * formatted and stored under key as the next starting point.
	 */
	private String endTime;
	/**
	 * Picks the time window for the server fetch: from the stored sync mark to a far-future date
	 * if a mark exists, or from a fixed early date to now on the first sync.
	 */
	private void SyncNet2Local() {
		// The sync mark is kept per service number and user, so switching users starts its own
		// history.
		key = "bloodlipid_"+serviceNo+"_"+userSeq;
		String preTime = this.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
		endTime = System.currentTimeMillis()+"";
		if(StringHelper.isText(preTime)) {
			
			// A fixed far-future end lets the incremental fetch return every record newer than the
			// mark, whatever the device clock says.
			String endTime2Months = "2100-01-01 00:00:00";
			Date endTimeMonth = DateTimeFormatter.formatAsStringDateTime2(endTime2Months);
			String formatEndTimeMonth = endTimeMonth.getTime()+"";
			
			requestData(GlobalConstant.BLOOD_LIPID,preTime, formatEndTimeMonth);
		} else {
			requestData(GlobalConstant.BLOOD_LIPID,"1990-01-01 00:00:00", endTime);
		}
	}
	/**
	 *  网络数据请求同步(血脂)
	 */
	public void requestData(String dataType,String beginTime, String endTime) {
		CharDataModel cdb = new CharDataModel(BloodLipidActivity2.this);
		cdb.setServiceNo(serviceNo);
		cdb.setUserSeq(userSeq);
		cdb.setDataType(dataType);
		cdb.setCharType("0");
		cdb.setBeginDateTime(DateTimeFormatter.formatDateHasHour(beginTime));
		cdb.setEndDateTime(endTime);
		Gson gson = new Gson();
		String json = gson.toJson(cdb,CharDataModel.class);
		BaseParam baseParam = new BaseParam();
		baseParam.putService("GET_CHART_DATA");
		baseParam.putInfo(json);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBack());
	}
	/**
	 * 加载自己的算法
	 */
	private void loadLocalAlorimthm() {
		BloodLipidAlorimthm bld = new BloodLipidAlorimthm();
		bld.setDataType(GlobalConstant.BLOOD_LIPID);
		Gson gson = new Gson();
		String send = gson.toJson(bld,BloodLipidAlorimthm.class);
		BaseParam baseParam = new BaseParam();
		baseParam.putService("GET_ALGORITHM");
		baseParam.putInfo(send);
		Utils.setHideInputMethod(BloodLipidActivity2.this);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new ALGORITHMCallBack());
		
	}
	/**
	 * Request body for the algorithm call; Gson serialises its single dataType field.
	 */
	private class BloodLipidAlorimthm {

		private String dataType;

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		
		
		
	}
	private class ALGORITHMCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
		}
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
		}
		
	}
	/**
	 *  网络同步回调
	 *
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			helper.dismissDialog();
			// 解析数据
			ChartDataParser parser = new ChartDataParser();
			// Kept in the field mData; the loop below walks it only when the parser reports
			// success.
			mData = (List<ChartDataParser.CharDataLST>) parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) {
				if(mData != null && mData.size() > 0) {
					// The sync mark advances only when at least one record came back, so an empty
					// reply keeps the old window for the next start.
					BloodLipidActivity2.this.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(endTime))).commit();
				}
				
				// 遍历判断本地数据库是否存在
				for(ChartDataParser.CharDataLST m : mData) {
					// Server records are matched to local rows by measurement time, the same value
					// SendBP uses as the row id, so a reading saved here is not stored twice.
					LocalBloodLipid lb = LocalBloodLipidTable.getInstance().getBLById(m.dataKV.measurementTime);

					if(lb == null) {
						LocalBloodLipid msg = new LocalBloodLipid();
						msg.setServiceNo(serviceNo);
						msg.setUserSeq(userSeq);
						msg.setSendWay("1");
						msg.setHdl(m.dataKV.highDensity);
						msg.setLdl(m.dataKV.lowDensity);
						msg.setChol(m.dataKV.totalCholesterol);
						msg.setTrig(m.dataKV.triglycerides);
						msg.time = m.time;
						msg.setId(m.dataKV.measurementTime);
						// Rows copied from the server get the "synced" state so updateLocal never
						// posts them back.
						msg.setSendStatus(LocalBloodLipid.STATE_SEND_PRESS); // 表示同步数据新加入
						
						// Abnormal flag for server rows: the else-if chain stops at the first
						// value out of range; for example total cholesterol 5.5 is above 5.17, so
						// report becomes "1" and the other three checks are skipped.
						String report ="0";
						/*血脂正常范围，超出即为异常：
						总胆固醇	3.0-5.17
						甘油三酯	0.4-2.2
						高密度脂蛋白	0.9-1.91
						低密度脂蛋白	2.8-4.14
						*/ 
						if((Double.parseDouble(m.dataKV.totalCholesterol) < 3.0) || 
								(Double.parseDouble(m.dataKV.totalCholesterol) > 5.17)) {
							report = "1";
						}else if((Double.parseDouble(m.dataKV.triglycerides) < 0.4) || 
								(Double.parseDouble(m.dataKV.triglycerides) > 2.2)) {
							report = "1";
						}else if((Double.parseDouble(m.dataKV.highDensity) < 0.9) || 
								(Double.parseDouble(m.dataKV.highDensity) > 1.91)) {
							report = "1";
						}else if((Double.parseDouble(m.dataKV.lowDensity) < 2.8) || 
								(Double.parseDouble(m.dataKV.lowDensity) > 4.14)) {
							report = "1";
						}
						
						msg.setIfException(report);
						msg.setDiagnosis(m.dataKV.diagnosis);
						msg.setPropose(m.dataKV.propose);
						msg.setReviewString(m.dataKV.reviewString);
						msg.setDataId(m.dataKV.id);
						LocalBloodLipidTable.getInstance().save(msg,HEApplication.getInstance().getLoginUserInfoPid());
					} else {		
						// The server already holds this record, so a local row still in state 2
						// (unsent) is marked 1 and updateLocal will not post it again.
						if(2 == lb.getSendStatus()) {
							LocalBloodLipidTable.getInstance().updateState((byte) 1,lb.getId());
						}
						// Existing rows take the server's advice, review JSON and data id, so
						// comments and feedback added elsewhere show up here.
						LocalBloodLipidTable.getInstance().updatePropose(m.dataKV.propose,lb.getId(),m.dataKV.reviewString,m.dataKV.id);
					}
				}
			}
			// loadData must run before updateLocal, which walks the list that loadData has just
			// filled.
			loadData();
			updateLocal();
		}
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络状态");
			// 加载本地内容
			loadData();
			updateLocal();
		}
	}
	/*
	 * 设置根布局
	 */
	private void setupRootLayout() {
		setupView();
		setupActionBar();
		UserInfo();
	}
	/**
	 * 个人信息
	 */
	private void UserInfo() {
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			username=(TextView) allMemberView.findViewById(R.id.username);
			usersex=(TextView) allMemberView.findViewById(R.id.usersex);
			userage=(TextView) allMemberView.findViewById(R.id.userage);
			usericon=(EgretImageView) allMemberView.findViewById(R.id.usericon);
				
			String iconUrl = HEApplication.getInstance().getLoginRegistUserInfo().picturePath;
			usericon.setImageUrl(iconUrl,
						Integer.valueOf(R.drawable.person_default),
						Integer.valueOf(R.drawable.person_default));
			
			usersexImage=(ImageView) allMemberView.findViewById(R.id.usersexImage);
			switchuser =  (Button) allMemberView.findViewById(R.id.switchuser);
			switchuser.setOnClickListener(this);
			switchuser.setOnTouchListener(this);
			scores = (TextView) allMemberView.findViewById(R.id.scores);
			setUserInfo();
	}
	/**
	 * 设置用户信息
	 */
	private void setUserInfo(){
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if(userInfo != null) {
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			username.setText(userInfo.getUserName());
			if(userInfo.getSex().equals(GlobalConstant.GENTLEMEN)){
				usersex.setText("男");
				usersexImage.setImageResource(R.drawable.userman);
			}else{
				usersex.setText("女");
				usersexImage.setImageResource(R.drawable.userwomen);
			}
			// The score shown is the shared HEApplication value, which SendBPCallBack replaces
			// after a successful upload.
			scores.setText(HEApplication.DEFAULTSCORE2);
		}
	}
	private void setupActionBar() {
		Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
		back.setOnClickListener(this);
		Help.setOnClickListener(this);
		TextView title = (TextView) allMemberView.findViewById(R.id.actionbar_compat_text);
		title.setText("血脂");
		
	}
	/**
	 * Builds the list header from bloodlipid_list_itemtop, the footer used for paging and the
	 * comment bar.
	 */
	private void setupView() {
		factory = LayoutInflater.from(this);
		allMemberView = factory.inflate(R.layout.bloodlipid_list_itemtop, null);
		
		countTextView = (TextView) allMemberView.findViewById(R.id.newCommentText);
		// 查询数据库中未读的评论消息
		HEApplication mainApp2 = HEApplication.getInstance();
		// Counts unread comment messages for this data type; the label stays hidden unless there
		// is at least one.
		datalistcomment= MessageTable.getInstance().readHMessageMessageReadNoList(mainApp2.getLoginUserInfoPid(),9, GlobalConstant.BLOOD_LIPID);
		Collections.sort(datalistcomment);
		if(datalistcomment.size()>0){
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有"+datalistcomment.size()+"条新评论");
		}
		countTextView.setOnClickListener(this);
		
		IntentFilter br_filter = new IntentFilter();
		br_filter.addAction("commentDo");
		br = new BloodLipidReceiver();
		// The receiver is registered on the application context and not exported; onDestroy
		// unregisters it on the same context.
		getApplicationContext().registerReceiver(br,br_filter,Context.RECEIVER_NOT_EXPORTED);
		
		initAnim();
		
		ll_history = (LinearLayout) allMemberView.findViewById(R.id.ll_history);
		ll_connect = (LinearLayout) allMemberView.findViewById(R.id.ll_connect);
		et_zongdanguchun = (EditText) allMemberView.findViewById(R.id.et_zongdanguchun);
		et_ganyousanzhi = (EditText) allMemberView.findViewById(R.id.et_ganyousanzhi);
		et_gaomidu = (EditText) allMemberView.findViewById(R.id.et_gaomidu);
		et_dimidu = (EditText) allMemberView.findViewById(R.id.et_dimidu);
		btn_save = (Button) allMemberView.findViewById(R.id.btn_save);
		btn_history = (Button) allMemberView.findViewById(R.id.btn_history);
		
		btn_save.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		ll_connect.setOnClickListener(this);
		
		// The list, comment bar and comment field live in the activity's content view, while the
		// input widgets live in the inflated header.
		lv_history = (ListView) findViewById(R.id.lv_history);
		adapter = new BloodLipidHistoryAdapter(this);
		
		lv_history.setOnItemClickListener(this);
		View footerView = View.inflate(getApplicationContext(),R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		// The footer row follows the last data row, which is why onItemClick caps positions at
		// list2.size().
		lv_history.addFooterView(footerView);
		
		Utils.setEditTextPoint(et_zongdanguchun);
		Utils.setEditTextPoint(et_ganyousanzhi);
		Utils.setEditTextPoint(et_dimidu);
		Utils.setEditTextPoint(et_dimidu);
		
		toChatLayout = (RelativeLayout)findViewById(R.id.lipidRelativelayout06);
		toCommentLayout = (RelativeLayout)findViewById(R.id.lipidRelativelayout);
		commentContext = (EditText)findViewById(R.id.lipidEditText);
		// With the header at position 0, a data row's adapter position is its list2 index plus
		// one.
		lv_history.addHeaderView(allMemberView);
		// The "load more" footer stays hidden until loadData finds at least one record.
		ll_click_load.setVisibility(View.INVISIBLE);
	}
	// 获取数据
	private void loadData() {
		list = LocalBloodLipidTable.getInstance().readLocalBloodLipid(serviceNo, userSeq);
		Collections.sort(list, new Comparator<LocalBloodLipid>() {
			@Override
			public int compare(LocalBloodLipid lhs, LocalBloodLipid rhs) {
				// Sorts by epoch-millisecond time in descending order; for example times 2000 and
				// 1000 give l = 1000, so compare returns -1 and the 2000 row comes first.
				long l = Long.parseLong(lhs.time)-Long.parseLong(rhs.time);
				if (l < 0) {
					return 1;
				} else if (l > 0) {
					return -1;
				}else{
					return 0;
				}
			}
		});
		list2 = new ArrayList<LocalBloodLipid>();
		// 设置起始页
		step = 0;
		listSize = list.size();
		// For example 7 records fill list2 completely and the footer reads "all loaded"; 25
		// records put 10 rows in list2 and set step to 1 for the next page.
		if (listSize <= 10) {
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}
			isMore = false;
			ll_click_load.setEnabled(false);//禁止点击加载
			tv_footer_view.setText("数据加载完毕");
		}else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		if(list2.size() == 0) {
			ll_history.setVisibility(View.GONE);
			ll_click_load.setVisibility(View.INVISIBLE);
			adapter.setData(list2);
			lv_history.setAdapter(adapter);
		} else {
			ll_history.setVisibility(View.VISIBLE);
			ll_click_load.setVisibility(View.VISIBLE);
			adapter.setData(list2);
			lv_history.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Re-posts every record still in the unsent state; it does nothing without a network
	 * connection, so unsent rows wait for the next sync.
	 */
	private void updateLocal() {
		if(!NetworkHelper.isNetworkAvailable(getApplicationContext()) || list == null) {
			return ;
		}
		for( LocalBloodLipid record: list) {
			// 2 表示未发送
			if(record.getSendStatus() == LocalBloodLipid.STATE_SEND_NO_PRESS) {
				sendBP2Net(record);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving restores the media volume saved in onCreate and stops the sound service that
		// reads values aloud.
		case R.id.actionbar_left_btn:
			finish();
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, GlobalConstant.MOBILE_MUSIC_SOUNDS,-2);
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.e(TAG,"恢复多媒体音量为:"+ currentVolume);
			Intent playIntent = new Intent("com.solmeza.healthe100.service.sounds.play");
			playIntent.setPackage(getPackageName());
			Log.e(TAG,"doWithBack ServiconDestroy");
			this.stopService(playIntent);
			break;
		case R.id.actionbar_right_btn:
			Intent intent = new Intent(this, BloodLipidHelpActivity.class);
			startActivity(intent);		
			break;
		case R.id.ll_connect:
			// A new Bluetooth session starts only when neither the connect loop nor the receive
			// loop is running; the dialog's cancel button clears both flags, which ends the
			// connect loop.
			if(!receiveFlag && !connectFlag) {
				helper.showLoading2("正在连接蓝牙获取数据，请稍后...", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						receiveFlag = false;
						connectFlag = false;
						HEBluetoothManager.Close_Bluetooth_Server();
						HEApplication.getInstance().settingWifi(true);
						helper.dismissDialog();
					}
				});
				connectToDev();
			} else {
				Toast.makeText(this, "接收已经开启!", Toast.LENGTH_SHORT).show();
			}
			break;
		// Validation runs field by field and stops at the first problem; each warning toast is
		// throttled through fTime, 3.5 s for empty fields and 3 s for bad numbers or ranges.
		case R.id.btn_save:	
			chol = et_zongdanguchun.getText().toString();
			trig = et_ganyousanzhi.getText().toString();
			hdl = et_gaomidu.getText().toString();
			ldl = et_dimidu.getText().toString();
			ifException = "0";
			if(!StringHelper.isText(chol)) {
				if((System.currentTimeMillis()-fTime)>=3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "请输入总胆固醇");
				}
				break;
			}
			if(!StringHelper.isText(trig)) {
				if((System.currentTimeMillis()-fTime)>=3500){
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "请输入甘油三酯");
				}	
				
				break;
			}
			if(!StringHelper.isText(hdl)) {
				if((System.currentTimeMillis()-fTime)>=3500 ) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "请输入高密度脂蛋白");
				}
				break;
			}
			if(!StringHelper.isText(ldl)) {
				if((System.currentTimeMillis()-fTime)>=3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "请输入低密度脂蛋白");
				}
				break;
			}
			// All four values are parsed once up front, so each range check below can parse its
			// value without a NumberFormatException.
			try {
				Double.parseDouble(chol); Double.parseDouble(trig); Double.parseDouble(hdl); Double.parseDouble(ldl);
			} catch (NumberFormatException e) {
				if((System.currentTimeMillis()-fTime)>=3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "请输入正确的数值");
				}
				break;
			}
			double cholDouble = Double.parseDouble(chol);
			// 判断总胆固醇范围
			if(cholDouble<0 || cholDouble>15){
				if((System.currentTimeMillis()-fTime)>=3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "输入的总胆固醇的范围必须在0到15之间");
				}
				break;
			}
			
			//	判断是否异常 
			if((cholDouble < 3.0) || (cholDouble > 5.2)) {
				ifException = "1";
			}
			//判断甘油三酯范围
			double trigDouble = Double.parseDouble(trig);
			if(trigDouble<0 || trigDouble>15){
				if((System.currentTimeMillis()-fTime)>=3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "输入的甘油三酯的范围必须在0到15之间");
				}
				break;
			}
			
			//	判断是否异常 
			if((trigDouble < 0.4) || (trigDouble > 2.3)) {
				ifException = "1";
			}
			//判断高密度范围
			double hdlDouble = Double.parseDouble(hdl);
			if(hdlDouble < 0 || hdlDouble > 15){
				if((System.currentTimeMillis()-fTime)>=3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "输入的高密度脂蛋白的范围必须在0到15之间");
				}
				break;
			}
			
			//	判断是否异常 
			if((hdlDouble < 0.9) || (hdlDouble > 1.91)) {
				ifException = "1";
			}
			//判断低密度范围
			double ldlDouble = Double.parseDouble(ldl);
			if(ldlDouble>15||ldlDouble<0){
				if((System.currentTimeMillis()-fTime)>=3000){
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity2.this, "输入的低密度脂蛋白的范围必须在0到15之间");
				}
				break;
			}
			
			//	判断是否异常 
			if((ldlDouble < 2.08) || (ldlDouble > 4.14)) {
				ifException = "1";
			}
			
			time = System.currentTimeMillis()+"";
			measurementTime = DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));
			// The summary text repeats the four typed values and ends with advice chosen by the
			// abnormal flag; it is stored as the record's diagnosis.
			if("1" .equals(ifException)){
				 frontInfo = new StringBuffer().append("您本次测量，总胆固醇为").append(chol).append("mmol/L，" +
				 		"甘油三酯为").append(trig).append("mmol/L，高密度脂蛋白为")
				 		.append(hdl).append("mmol/L，低密度脂蛋白为").append(ldl).append("mmol/L。测量结果异常，请及时咨询医生。").toString();
			}else{
				 frontInfo = new StringBuffer().append("您本次测量，总胆固醇为").append(chol).append("mmol/L，" +
					 		"甘油三酯为").append(trig).append("mmol/L，高密度脂蛋白为")
					 		.append(hdl).append("mmol/L，低密度脂蛋白为").append(ldl).append("mmol/L。测量结果在正常范围内，请继续保持。").toString();
			}
			SendBP(ifException,frontInfo,measurementTime);
			break;
		case R.id.btn_history:
			Intent intent2 = new Intent(this,BloodLipidHistoryActivity2.class);
			toCommentLayout.setVisibility(View.GONE);
			startActivity(intent2);		
			break;
		case R.id.newCommentText://跳转到评论界面
		    Intent mIntent = new Intent(this,NewCommentActivity.class);
		    toCommentLayout.setVisibility(View.GONE);
		    HEApplication mainApp = HEApplication.getInstance();
		    //更改已读状态
		    MessageTable.getInstance().upadteState("9", mainApp.getLoginUserInfoPid(), GlobalConstant.BLOOD_LIPID);
		    countTextView.setVisibility(View.GONE);
		    HEApplication.getInstance().isMeasurement=true;
		    startActivity(mIntent);
			break;
		case R.id.ll_click_load:
			ll_click_load.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.VISIBLE);
			// Shows the loading footer for one second, then copies the next ten rows into list2
			// and lets message 5 refresh the list on the main thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isMore) {
						// With 25 records and step 2 this copies indices 20 to 24, then stops when
						// list2 reaches list's size, so the loop never reads past the end of list.
						for (int i = step * 10; i < (step + 1) * 10; i++) {
							if(list2.size() == list.size())
								break;
							list2.add(list.get(i));
						}
						// 下一页
						step++;
					}
					handler.sendEmptyMessage(5);
				}
			}, 1000);
			break;
		case R.id.switchuser:
					Intent mImn = new Intent(this, HealthContactActivity.class);
					startActivity(mImn);
			break;
		}

	}
	/**
	 * Time of the last validation toast, shared by every warning in the save branch.
	 */
	private long fTime = 0;
	/**
	 * Saves the typed reading as an unsent local row, opens its display screen, refreshes the
	 * list, clears the inputs and only then posts it, so the reading survives a failed upload.
	 */
	public void SendBP(final String ifException,String diagnosis,final String measurementTime) {
		
		// The local serviceNo shadows the field, while userSeq refreshes the field that sendBP2Net
		// reads.
		String serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		
		msg = new LocalBloodLipid();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setSendWay("1");
		msg.setHdl(hdl);
		msg.setLdl(ldl);
		msg.setChol(chol);
		msg.setTrig(trig);
		msg.time = time;
		Log.i("BloodPress", "IdDate="+DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
		// 按测量时间命名 id
		msg.setId(measurementTime);	
		msg.setSendStatus(LocalBloodLipid.STATE_SEND_NO_PRESS); //发送状态为未发送
		msg.setIfException(ifException);
		msg.setDiagnosis(diagnosis);
		msg.setPropose("");
		HEApplication mainApp = HEApplication.getInstance();
		LocalBloodLipidTable.getInstance().save(msg,mainApp.getLoginUserInfoPid());
		Intent mIntent = new Intent(getApplicationContext(),BloodLipidDisplayActivity.class);
		mIntent.putExtra("record", msg);
		startActivity(mIntent);
		//更新数据显示列表
		loadData();
		//加载完本条数据后清除输入框内容
		et_zongdanguchun.setText("");
		et_ganyousanzhi.setText("");
		et_gaomidu.setText("");
		et_dimidu.setText("");
		
		sendBP2Net(msg);
	}
	
	/**
	 * Posts one record to the server; its measurementTime field carries the record's
	 * epoch-millisecond time string, not the formatted id.
	 */
	private void sendBP2Net(final LocalBloodLipid msg) {
		BloodLipidModel blm= new BloodLipidModel();
		blm.setServiceNo(serviceNo);
		blm.setUserSeq(userSeq);
		blm.setSendWay("1");
		blm.setMeasurementTime(msg.time);
		blm.setDiagnosis(msg.getDiagnosis());
		blm.setIfException(msg.getIfException());
		blm.setTotalCholesterol(msg.getChol());
		blm.setTriglycerides(msg.getTrig());
		blm.setHighDensity(msg.getHdl());
		blm.setLowDensity(msg.getLdl());
		Gson gson = new Gson();
		String send = gson.toJson(blm,BloodLipidModel.class);
		BaseParam baseParam = new BaseParam();
		baseParam.putService("SEND_LIPIDS_CH");
		baseParam.putInfo(send);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new SendBPCallBack(msg));
	}
	/**
	 * Upload body for one reading; Gson serialises its fields by name, so renaming a field changes
	 * the JSON sent.
	 */
	private class BloodLipidModel {

		private String serviceNo;
		private int userSeq;
		private String sendWay;
		private String measurementTime;
		private String diagnosis;
		private String ifException;
		private String totalCholesterol;
		private String triglycerides;
		private String highDensity;
		private String lowDensity;
		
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
		public String getMeasurementTime() {
			return measurementTime;
		}
		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}
		public String getDiagnosis() {
			return diagnosis;
		}
		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}
		public String getIfException() {
			return ifException;
		}
		public void setIfException(String ifException) {
			this.ifException = ifException;
		}
		public String getTriglycerides() {
			return triglycerides;
		}
		public void setTriglycerides(String triglycerides) {
			this.triglycerides = triglycerides;
		}
		public String getTotalCholesterol() {
			return totalCholesterol;
		}
		public void setTotalCholesterol(String totalCholesterol) {
			this.totalCholesterol = totalCholesterol;
		}
		public String getHighDensity() {
			return highDensity;
		}
		public void setHighDensity(String highDensity) {
			this.highDensity = highDensity;
		}
		public String getLowDensity() {
			return lowDensity;
		}
		public void setLowDensity(String lowDensity) {
			this.lowDensity = lowDensity;
		}
	}
	/**
	 * Keeps the exact record it was created for, so a success marks that row sent by id; a failure
	 * leaves it unsent for updateLocal to try again.
	 */
	private class SendBPCallBack extends AjaxCallBack<String> {
		private LocalBloodLipid msg;
		public SendBPCallBack(LocalBloodLipid msg) {
			this.msg = msg;
		}
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// An anonymous subclass of BaseParser is created; only status and backScore are read
			// from it.
			BaseParser parser = new BaseParser(){}; 
			parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) {
				LocalBloodLipidTable.getInstance().updateState((byte)1,msg.getId());
				// The score returned with the upload replaces both the header text and the shared
				// default score.
				scores.setText(parser.backScore);
				HEApplication.DEFAULTSCORE2 = parser.backScore;
			}
		}
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in setupView, then stops any Bluetooth session.
		getApplicationContext().unregisterReceiver(br);
		closeDev();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including opening the display screen after a save, ends the Bluetooth session
		// and clears the cached device address.
		closeDev();
	}
	

	private AudioManager mAudioManager;

	/**
	 * Records parsed from the last sync reply; CallBack overwrites it on each success.
	 */
	public List<ChartDataParser.CharDataLST> mData;

	
	/**
	 * Service UUID passed to createRfcommSocketToServiceRecord for every connection attempt.
	 */
	private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	BluetoothAdapter bluetoothAdapter;
	BluetoothDevice device;
	BluetoothSocket socket;
	InputStream inputStream;
	/**
	 * connectFlag keeps ConnectThread retrying and receiveFlag keeps ReceiveThread reading; both
	 * are cleared by closeDev and the cancel button to stop those loops.
	 */
	boolean connectFlag;
	boolean receiveFlag;
	/**
	 * Cached address of the meter; empty means the bonded devices are searched again on the next
	 * connect.
	 */
	String macAddr = "";
	/**
	 * tempBuffer holds raw bytes from one read; buffer holds the same bytes with CR LF pairs
	 * collapsed, which never makes them longer, so equal sizes are enough.
	 */
	byte[] tempBuffer = new byte[3072];
	byte[] buffer = new byte[3072];
	/**
	 * Text gathered across reads until a full report has arrived; message 16 parses and then
	 * clears it.
	 */
	String smsg = "";
	/**
	 * Matches every character other than a digit or a dot; the parser deletes those matches from
	 * each report line.
	 */
	Pattern pattern=Pattern.compile("[^0-9.]");
	/**
	 * Finds the meter among already bonded devices by a fixed device name and starts the connect
	 * thread; every failure path dismisses the dialog and explains the cause with a toast.
	 */
	public void connectToDev() {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				if (macAddr.equals("")) {
					for (BluetoothDevice dev : pairedDevices) {
						if ("Cardiocheck Meter".equals(dev.getName())) {
							macAddr = dev.getAddress();
							Log.e("---tester macaddr ---",macAddr+"");
							break;
						}
					}
				}
				if (macAddr.equals("")) {
					// 没有发现配对设备
					helper.dismissDialog();
					Toast.makeText(this, "没有发现配对的设备", Toast.LENGTH_SHORT).show();
				} else {
					new ConnectThread().start();
				}

			} else {
				// 蓝牙未打开
				helper.dismissDialog();
				Toast.makeText(this, "请打开蓝牙并配对", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 获取不到蓝牙适配器
			helper.dismissDialog();
			Toast.makeText(this, "请确认机器是否支持蓝牙!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created on the main thread, so messages sent from ConnectThread and ReceiveThread are
	 * handled on the UI thread: 1 and 2 report the connect result, 4 a read failure, 5 finishes a
	 * page load, 16 parses a report.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(BloodLipidActivity2.this, "蓝牙连接成功!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(BloodLipidActivity2.this, "蓝牙连接失败!", Toast.LENGTH_SHORT).show();
				break;
			
			case 4:
				Toast.makeText(BloodLipidActivity2.this, "读取数据失败!", Toast.LENGTH_SHORT).show();
				break;

			case 5:
				// Once paging has finished, the footer is disabled for good; when the page just
				// added makes list2 as long as listSize, paging ends the same way.
				if (!isMore) {
					ll_click_load.setEnabled(false);
					tv_footer_view.setText("数据加载完毕");
					if(list != null) {
						list.clear();
					}
				} else {
					adapter.notifyDataSetChanged();
					if (listSize == list2.size()) {
						isMore = false;
						ll_click_load.setEnabled(false);
						tv_footer_view.setText("数据加载完毕");
					}
				}
				ll_click_load.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.INVISIBLE);
				break;
			case 16:
					// 解析蓝牙收到的测量结果
					if(smsg!=null && smsg.length()>0){
						String str = smsg;
						if(str.contains("<")){
							str.replaceAll("<", "");
						}
						if(str.contains(">")){
							str.replaceAll(">", "");
						}
						if(str!=null&&!str.equals("")){
							// Each line is identified by a keyword: "HDL CHOL" is tested first,
							// and the plain "CHOL" test excludes HDL lines, so HDL never lands in
							// total cholesterol.
							String []lines = str.split("\n");
							for (String line : lines) {
								if(line.contains("HDL CHOL")){
									// After every non-digit, non-dot character is removed, the
									// first 12 remaining characters are dropped and the rest
									// becomes the value; a line with 12 or fewer left shows "0".
									line =pattern.matcher(line).replaceAll("");
									if(line.length()>12){
										et_gaomidu.setText(line.substring(12));
										gaoMidudanbai = line.substring(12);
									}else{
										et_gaomidu.setText("0");										
									}
									continue;
								}
								if(line.contains("CHOL")&&!line.contains("HDL")){
									line =pattern.matcher(line).replaceAll("");
									if(line.length()>12){
										et_zongdanguchun.setText(line.substring(12));
										zongDangucun = line.substring(12);
									}else{
										et_zongdanguchun.setText("0");
									}
									continue;
								}
								if(line.contains("TRIG")){
									line =pattern.matcher(line).replaceAll("");
									if(line.length()>12){
										et_ganyousanzhi.setText(line.substring(12));
										ganYousanzhi = line.substring(12);
									}else{
										et_ganyousanzhi.setText("0");
									}
									continue;
								}
								if(line.contains("CALC LDL")){
									line =pattern.matcher(line).replaceAll("");
									if(line.length()>12){
										et_dimidu.setText(line.substring(12));
										diMidudanbai = line.substring(12);
									}else{
										et_dimidu.setText("0");
									}
									continue;
								}
							}
							helper.dismissDialog();
							// Each value that was read goes to the sound service as an id and
							// value pair, indexed 0 to 3 in a fixed order.
							if(canRead) {
								Intent playIntent = new Intent("com.solmeza.healthe100.service.sounds.play");
								playIntent.setPackage(getPackageName());
								if(StringHelper.isText(zongDangucun) && zongDangucun.length()>0) {
									playIntent.putExtra("addSoundId0", GlobalConstant.NUM_ZONGDANGUCUN+"");
									playIntent.putExtra("soundValue0",zongDangucun);
								}
								if(StringHelper.isText(ganYousanzhi) && ganYousanzhi.length()>0) {
									playIntent.putExtra("addSoundId1", GlobalConstant.NUM_GANYOUSANZHI+"");
									playIntent.putExtra("soundValue1",ganYousanzhi);
								}
								if(StringHelper.isText(gaoMidudanbai) && gaoMidudanbai.length()>0) {
									playIntent.putExtra("addSoundId2", GlobalConstant.NUM_GAOMIDUDANBAI+"");
									playIntent.putExtra("soundValue2",gaoMidudanbai);
								}
								if(StringHelper.isText(diMidudanbai) && diMidudanbai.length()>0) {
									playIntent.putExtra("addSoundId3", GlobalConstant.NUM_DIMIDUDANBAI+"");
									playIntent.putExtra("soundValue3",diMidudanbai);
								}
								startService(playIntent);
							}
						}else{
							helper.dismissDialog();
							handler.sendEmptyMessage(4);
						}
					}
					// Clearing the buffer lets the next reading start from an empty report.
					smsg = "";
				break;

			}
		}

	};
	/**
	 * Retries an RFCOMM connection every two seconds until it succeeds, connectFlag is cleared, or
	 * the failure counter passes 120, about four minutes of attempts.
	 */
	public class ConnectThread extends Thread {

		@Override
		public void run() {
			super.run();
			int i = 0;
			device = bluetoothAdapter.getRemoteDevice(macAddr);
			connectFlag = true;
			while (connectFlag) {
				try {
					// Each attempt first closes the socket and stream left by the previous
					// attempt, so only one connection is open at a time.
					if (socket != null) {
						socket.close();
						socket = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
					socket = device.createRfcommSocketToServiceRecord(uuid);
					Log.e("---tester  ---","111");
					// connect() blocks; when it returns, the loop ends and ReceiveThread starts
					// reading from the new socket's stream.
					socket.connect();
					handler.sendEmptyMessage(1);
					if (socket != null) {
						connectFlag = false;
						inputStream = socket.getInputStream();
						receiveFlag = true;
						new ReceiveThread().start();
					}
				} catch (IOException e) {
					Log.e("---tester  ---","222");
					// The counter is tested before it is incremented, so the attempt that fails
					// with i at 121 gives up and sends message 2.
					if (i > 120) {
						helper.dismissDialog();
						connectFlag = false;
						handler.sendEmptyMessage(2);
					}
					i++;
					try {
						sleep(2000);
					} catch (Exception ec) {
						ec.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Reads from the socket until more than 400 characters have built up, then hands the text to
	 * message 16; a read error or a missing stream ends the loop.
	 */
	public class ReceiveThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (receiveFlag) {
				Log.e("---tester  ---","333");
				if (inputStream != null) {
					// Zeroing the buffer before each read means bytes beyond the count just read
					// are 0.
					Arrays.fill(tempBuffer, (byte) 0);
					int num;
					try {
						Log.e("---tester  ---","444");
						num = inputStream.read(tempBuffer);
						Log.e("---tester  ---",num+"+ num");
						int offset = 0;
						// 将 \r\n 转换为 \n
						for (int i = 0; i < num; i++) {
							if (tempBuffer[i] == 0x0d && tempBuffer[i + 1] == 0x0a) {
								buffer[offset] = 0x0a;
								i++;
							} else {
								buffer[offset] = tempBuffer[i];
							}
							offset++;
						}
						// The bytes are decoded with the platform default charset.
						String s = new String(buffer, 0, offset);
						smsg += s;
						Log.e(TAG,"smsg:"+smsg.length()+"\n--------------------");
						// Once the report passes 400 characters, reading stops and parsing moves
						// to the main thread through message 16.
						if (smsg.length() > 400) {
							Log.e(TAG,"smsg:"+smsg+"\n**********************");
							receiveFlag = false;
							handler.sendEmptyMessage(16);
							break;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						receiveFlag = false;
						helper.dismissDialog();
						handler.sendEmptyMessage(4);
					}
				}else{
					receiveFlag = false;
					Log.e("---tester  ---","555");
				}
			}
		}

	}

	/**
	 * Stops both thread loops through their flags, closes the socket and stream, and clears the
	 * cached address and partial report so the next connect starts clean.
	 */
	private void closeDev() {
		connectFlag = false;
		receiveFlag = false;
		try {
			if (socket != null) {
				socket.close();
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			macAddr = "";
			smsg = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 位置 0 为列表头
		if (position >= 1 && position <= list2.size()) {
			int realPosition = position - 1;
			Intent intent = new Intent(getApplicationContext(),BloodLipidDisplayActivity.class);
			intent.putExtra("record",list2.get(realPosition));
			// The result of request 101 is not used; onActivityResult only calls super.
			startActivityForResult(intent, 101);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 加载动画
	 */
	private void initAnim() {
		animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_anim2);
	}
	/**
	 * Returns false, so the touch still reaches the click listener after the press and release
	 * animations start.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.startAnimation(animation);
			break;
		case MotionEvent.ACTION_UP:
			v.startAnimation(animation2);
			break;
		case MotionEvent.ACTION_CANCEL:
			v.startAnimation(animation2);
			break;
		}
		return false;
	}
	/**
	 * 评论广播接收者
	 * */


	class BloodLipidReceiver extends BroadcastReceiver
	{		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("commentDo"))
			{
				
				Log.e(TAG,"弹出评论条"+intent.getStringExtra("dataComment"));
				dataId=intent.getStringExtra("dataComment");
				dataCommentBefore=intent.getStringExtra("dataCommentBefore");
				commentDataMeasureTime=intent.getStringExtra("dataCommentMeauseTime");
				datareplyId=intent.getStringExtra("datareplyId");
				dataName=intent.getStringExtra("dataName");
				// A reply target name turns the hint into a reply prompt; without one it is a
				// plain comment.
				if(StringHelper.isText(dataName)) {
					commentContext.setHint("回复" + dataName);
				} else {
					commentContext.setHint("评论");
				}
				toCommentLayout.setVisibility(View.VISIBLE);
				commentContext.setFocusableInTouchMode(true);
				commentContext.requestFocus();
			}
		}
	}
	  /**
	   * Posts the typed comment for the record chosen by the last broadcast; empty text or a
	   * missing dataId stops before any request.
	   */
	  public void toCommentSend(View v)
	  {
		  //内容
		  String context = commentContext.getEditableText().toString().trim();
		  //判断相关是否为空
		  if (context.isEmpty()) {
			  Toast.makeText(BloodLipidActivity2.this, "请输入评论内容!", Toast.LENGTH_LONG).show();
			  return;
		  } else {
			  String tempUserId=HEApplication.getInstance().getLoginRegistUserInfo().getId();
			  //对象
			  CommonMod commonMod = new CommonMod();
			  commonMod.setUserId(tempUserId);
			  if(!StringHelper.isText(dataId))
			  {
				  Utils.Toast(BloodLipidActivity2.this, "数据Id不存在");
				  return;
			  }
			  commonMod.setDataId(dataId);
			  commonMod.setContext(context);
			  commonMod.setUserType("1");
			  // A reply id is sent only when the broadcast supplied one, so a plain comment leaves
			  // replyId unset.
			  if (StringHelper.isText(datareplyId)) {
				  commonMod.setReplyId(datareplyId);
			  }
			  //json转换
			  Gson gson = new Gson();
			  String json = gson.toJson(commonMod, CommonMod.class);
			  Log.e("BloodLipidActivity2","血糖评论依据:"+json);
			  //网络请求
			  BaseParam baseParam = new BaseParam();
			  baseParam.putService("USER_FRIEND_DATAREVIEW");
			  baseParam.putInfo(json);
			  AToolHttp aToolHttp = new AToolHttp();
			  aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam,new CommonCallBack(context));
			  // The field is cleared and the bar hidden before the reply arrives; CommonCallBack
			  // keeps its own copy of the text for the local update.
			  commentContext.setText("");
			  toCommentLayout.setVisibility(View.GONE);
			  //触发软键盘
			  InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			  m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		  }
	  }
	  /**
	   * On success, builds a review object for the new comment, appends it to the record's stored
	   * review JSON and refreshes the list.
	   */
	  private class CommonCallBack extends AjaxCallBack<String> {

		  private String commonContent;
		  public CommonCallBack(String commonContent) {
			  this.commonContent = commonContent;
		  }
		  
		  @Override
		  public void onSuccess(String arg0) {
			  super.onSuccess(arg0);
			  Log.e("BloodLipidActivity2","arg0:"+Uri.decode(arg0));

			  CommonRecentDataParser parser  = new CommonRecentDataParser(){};
			  parser.parser(arg0);
			  
			  if(parser.status == BaseParser.SUCCESS_CODE) {
				  Toast.makeText(BloodLipidActivity2.this, "评论成功", Toast.LENGTH_LONG).show();
				  
				  //更改数据库
				  //对象
				  DataReviewObject addReviewObject = new DataReviewObject();
				  addReviewObject.setId("");
				  String tempUserName=HEApplication.getInstance().getLoginRegistUserInfo().getUserName();
				  addReviewObject.setName(tempUserName);
				  if(!StringHelper.isText(datareplyId))
				  {
					  addReviewObject.setReplyId("");
				  }else{
					  addReviewObject.setReplyId(datareplyId);
				  }
				  addReviewObject.setContext(commonContent);
				  addReviewObject.setCreateTime(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
				  String tempUserId=HEApplication.getInstance().getLoginRegistUserInfo().getId();
				  addReviewObject.setUserId(tempUserId);
				  addReviewObject.setType("1");
				  //json转换
				  Gson gson = new Gson();
				  String json = gson.toJson(addReviewObject, DataReviewObject.class);
				  Log.e("BloodLipidActivity2","最近数据更新之前 gson格式化后:"+json);
				  
				  // 把新评论追加到原有评论 JSON 数组末尾
				  String dataReviewAll=dataCommentBefore.replace("]", "")+("[]".equals(dataCommentBefore) ? "" : ",")+json+"]";
				  
				  Log.e("BloodLipidActivity2","最近数据添加评论gson格式化后:"+dataReviewAll+" time="+commentDataMeasureTime);
				  
				// Only a local row whose id equals the commented measurement time is updated;
				// otherwise the comment exists only on the server until the next sync.
				if(LocalBloodLipidTable.getInstance().isExists(commentDataMeasureTime) ) {
					  LocalBloodLipidTable.getInstance().updateReviewString(dataReviewAll,commentDataMeasureTime);
				  }
				  
				  loadData();
			  } else {
				  String errorCode = parser.error;
				  Log.e("BloodLipidActivity2","解析失败:"+errorCode);
			  }
		  }
		  @Override
		  public void onFailure(Throwable arg0, int arg1, String arg2) {
			  super.onFailure(arg0, arg1, arg2);
			Log.e("BloodLipidActivity2","请求失败");	  
		  }
	  }
	  /**
	   * The volume is restored and the sound service stopped on every back press, even when back
	   * only closes the comment bar.
	   */
	  @Override
	  public void onBackPressed() {
		  mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, GlobalConstant.MOBILE_MUSIC_SOUNDS,-2);
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.e(TAG,"恢复多媒体音量为:"+ currentVolume);
			Intent playIntent = new Intent("com.solmeza.healthe100.service.sounds.play");
			playIntent.setPackage(getPackageName());
			Log.e(TAG,"doWithBack ServiconDestroy");
			this.stopService(playIntent);
		  if(toCommentLayout.getVisibility()==View.VISIBLE)
		  {
			  toCommentLayout.setVisibility(View.GONE);
		  }else{
			  finish();
		  }
		  
	  }
	  /**
	   * Overwritten in onCreate from the "sound" preference before any reading can be spoken.
	   */
	  private boolean canRead = true;
	  int currentVolume = 0;
	  private boolean isNoAdd = true;
}
