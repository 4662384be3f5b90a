/*
 * Shows one user's stored WHR measurements in three linked ways: a line chart in the list header,
 * a list of records loaded ten at a time, and a comment bar for a chosen record. onCreate builds
 * the views first, then loadData reads all records, maps each ratio onto a 0–120 chart scale and
 * fills the first page. The filter dialog replaces both chart and list with a date/state query and
 * shows every result at once. A broadcast receiver supplies the data id and position for a
 * comment, toCommentSend posts it, and CommonCallBack appends it to that row's review JSON
 * locally. Paging state (list, list2, step, isMore, listSize) is shared by loadData, the load-more
 * click and the handler.
 */
package com.solmeza.healthe100.whr;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.adapter.WhrAdapter;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.chart.whr.WhrChartView;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalWhrTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class WHRHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String	TAG				= "WHRHistoryActivity";

	private ListView			lv_history;

	private int					userSeq;
	/**
	 * list holds records in table order and list2 is always a prefix of it, grown by ten; dataList
	 * is scratch space emptied after each chart build, and dataList2 carries an extra leading 0.0.
	 */
	private List<LocalWhrRecord> list = new ArrayList<LocalWhrRecord>();  //本地数据
	private List<LocalWhrRecord> list2 = new ArrayList<LocalWhrRecord>(); //listview集合，增加分页查询
	private List<Double> dataList = new ArrayList<Double>();  //WHR比值集合
	private List<Double> dataList2 = new ArrayList<Double>(); //返回给折线图数据集合
	
	/**
	 * Counts pages of ten already copied into list2, so the next page starts at index step*10.
	 */
	private int step; // 点击加载更多时的步骤
	private boolean isMore; // 是否有更多数据
	private int listSize; // 查询到的数据总条数
	private LinearLayout ll_click_load; // 点击加载
	private LinearLayout ll_loading; // 加载中
	/**
	 * Runs after the delayed load-more task has appended a page; it only refreshes the footer and
	 * adapter, and the message content is not read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (isMore == false) { // 没有数据
				ll_click_load.setEnabled(false); // 不再响应点击事件
				tv_footer_view.setText("数据加载完毕"); // 文本提示改文"数据加载完毕"
			} else {
				adapter.notifyDataSetChanged();
				// The last page has just filled list2 up to listSize, so the footer is switched to
				// its finished state.
				if(listSize == list2.size()){
					isMore = false;
					ll_click_load.setEnabled(false); // 不再响应点击事件
					tv_footer_view.setText("数据加载完毕"); // 文本提示改文"数据加载完毕"
				}
			}
			// The footer comes back in both branches, replacing the spinner shown by the load-more
			// click.
			ll_click_load.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.INVISIBLE);
		}
	};
	private View footerView; // listview 底部视图
	private TextView tv_footer_view;
	
	private LinearLayout ll_history;
	
	//历史记录筛选
	private View allMemberView; // 列表头部视图
	private PopupWindow pw;
	private AlertDialog dialog;
	private boolean isChoose = false;
	
	//折线图
	private WhrChartView whrcv;
	private TextView tv_chart_whr_value, tv_chart_whr_date;
	private PopupWindow mPopupWindow;
	private View popView;
	private List<String> labels = new ArrayList<String>();
	private LocalWhrRecord record;
	
	/**
	 * 主界面滚动控件
	 */
	private ScrollView scrollview;
	
	private ProgressDialogHelper helper;
	private String serviceNo;
	private RelativeLayout toChatLayout,toCommentLayout;
	private WHRHistoryReceiver br;//评论广播接收
	private EditText commentContext;
	private int position;
	private String dataId;
	private String dataCommentBefore;//获取当前时间段的所有数据
	private String commentDataMeasureTime;//获取当前评论的时间段
	private String datareplyId;
	private LayoutInflater factory;//布局填充
	private String dataName;//评论数据名称
	private TextView countTextView;//未读评论条数
	List<HMessage> datalistcomment =new ArrayList<HMessage>();//未读评论集合
	private boolean isNoAdd = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		helper = new ProgressDialogHelper(this);
		// Resizes the window when the keyboard opens, so the comment bar at the bottom stays
		// visible above it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		setContentView(R.layout.root_whr_history);
		// Must run before loadData, which writes into whrcv, ll_click_load, tv_footer_view and
		// lv_history.
		setupRootLayout();
		// The load runs synchronously on the main thread, so the dialog is dismissed as soon as
		// loadData returns.
		helper.showLoading("正在加载数据，请稍后...");
		loadData();
		helper.dismissDialog();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		
		list = LocalWhrTable.getInstance().getAllRecords(serviceNo, userSeq+"");
		for(LocalWhrRecord localWhrRecord : list) {
			// Inserting at index 0 reverses the order, so dataList[0] is the last element of list.
			dataList.add(0,Double.parseDouble(localWhrRecord.getWhrValue()));
			labels.add("");
		}
		
		// Sex "0" uses the male band 0.85–0.9; any other value, including null, uses the female
		// band 0.75–0.8.
		if ("0".equals(HEApplication.getInstance().getLoginRegistUserInfo().sex)) {//男性
			
			for (Double whr : dataList) {
				Double value = 0.0;
				// Piecewise mapping that places the healthy band between 40 and 80: for example
				// 0.425 maps to 20, 0.875 maps to 40 + 0.025/0.05*40 = 60.
				if (whr < 0.85) {
					value = whr / 0.85 * 40;
				} else if (whr >= 0.85 && whr <= 0.9){
					value = 40 + (whr - 0.85) / (0.9 - 0.85) * 40;
				} else {
					// Ratios above 10 are capped so the top segment never goes past 80 +
					// 9.1/9.1*30 = 110.
					if (whr > 10) {
						whr = 10.0;
					}
					// Example: 1.0 maps to 80 + 0.1/9.1*30 ≈ 80.33, just above the healthy band.
					value = 80 + (whr - 0.9) / 9.1 * 30;
				}
				dataList2.add(value);
			}
		} else {//女性
			for (Double whr : dataList) {
				Double value = 0.0;
				// Same three segments with the female band: 0.775 maps to 60, and 10 or more maps
				// to 110.
				if (whr < 0.75) {
					value = whr / 0.75 * 40;
				} else if (whr >= 0.75 && whr <= 0.8) {
					value = 40 + (whr - 0.75) / (0.8 - 0.75) * 40;
				} else {
					if (whr > 10) {
						whr = 10.0;
					}
					value = 80 + (whr - 0.8) / 9.2  * 30;
				}
				dataList2.add(value);
			}
		}
		
		// Only dataList2 is kept for the chart; clearing dataList stops values being repeated when
		// the filter query reuses it.
		dataList.clear();
		
		// The leading 0.0 shifts every real point up one index, and onPointClick depends on that:
		// chart point k maps to list[size - k].
		dataList2.add(0,0.0);
		labels.add("");
		
		// Pads the labels to at least ten entries; with 3 records there are 4 labels, so 6 blank
		// ones are added.
		int count = labels.size();
		if (count < 10) {
			for (int i = 0; i < 10 - count; i++) {
				labels.add("");
			}
		}
		
		whrcv.setChartLabels(labels);
		whrcv.setChartDataSet(dataList2);
		// Axis from 0 to 120 in steps of 20; the normal lines at 40 and 80 match the healthy band
		// produced by the mapping above.
		whrcv.setChartRender(120.0, 0.0, 20.0);
		whrcv.getLineChart().setMaxNormal(80.0);
		whrcv.getLineChart().setMinNormal(40.0);
		
		list2.clear();
		step = 0;
		listSize = list.size();
		// Up to ten records are shown at once with the footer disabled; more than ten shows the
		// first page and sets step to 1.
		if(listSize <= 10) { // 可见条目等于或少于10条
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}
			isMore = false;
			ll_click_load.setEnabled(false); // 不再响应点击事件
			tv_footer_view.setText("数据加载完毕"); // 文本提示改文"数据加载完毕"
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		// With no records the header section holding the chart is hidden, and the footer is hidden
		// as well.
		if(list2.size() == 0){
			ll_history.setVisibility(View.GONE); //数据表无数据时隐藏
			ll_click_load.setVisibility(View.INVISIBLE); // 表尾控件不可见
			
			adapter = new WhrAdapter(list2, this);
			lv_history.setAdapter(adapter);
		}else{
			ll_history.setVisibility(View.VISIBLE); //数据表有数据可见
			ll_click_load.setVisibility(View.VISIBLE); // 表尾控件可见
               
			adapter = new WhrAdapter(list2, this);
			lv_history.setAdapter(adapter);
		}
	}
	
	/**
	 * Repeats the paging setup of loadData without rebuilding dataList2, so the chart keeps its
	 * current data; dataList and labels are still appended to here.
	 */
	private void loadDataList() {
		list = LocalWhrTable.getInstance().getAllRecords(serviceNo, userSeq+"");
		for(LocalWhrRecord localWhrRecord : list) {
			dataList.add(0,Double.parseDouble(localWhrRecord.getWhrValue()));
			labels.add("");
		}
		list2.clear();
		
		step = 0;
		listSize = list.size();
		if(listSize <= 10) { // 可见条目等于或少于10条
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}
			isMore = false;
			ll_click_load.setEnabled(false); // 不再响应点击事件
			tv_footer_view.setText("数据加载完毕"); // 文本提示改文"数据加载完毕"
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		
		if(list2.size() == 0){
			ll_history.setVisibility(View.GONE); //数据表无数据时隐藏
			ll_click_load.setVisibility(View.VISIBLE); // 表尾控件可见
               
			adapter = new WhrAdapter(list2, this);
			lv_history.setAdapter(adapter);
		}else{
			ll_history.setVisibility(View.VISIBLE); //数据表有数据可见
			ll_click_load.setVisibility(View.VISIBLE); // 表尾控件可见
               
			adapter = new WhrAdapter(list2, this);
			lv_history.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private WhrAdapter adapter;
	/**
	 * 初始化所有视图
	 */
	private void setupRootLayout() {	
		// setupView must come first because setupActionBar looks up its buttons inside
		// allMemberView, which setupView inflates.
		setupView();
		setupActionBar();
		
	}
	/**
	 * 为ActionBar添加返回键操作
	 */
	private void setupActionBar() {
		Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
		back.setOnClickListener(this);
		Help.setOnClickListener(this);
		((TextView) allMemberView.findViewById(R.id.actionbar_compat_text)).setText("WHR");
		Help.setText("筛选");
	}

	private void setupView() {
		factory = LayoutInflater.from(this);
		// Inflated without a parent and later added as the ListView header, so ListView position 0
		// is this view.
		allMemberView = factory.inflate(R.layout.whr_list_itemtop_history,null);
		
		//评论的广播监听
				IntentFilter intentFilter = new IntentFilter();  
				intentFilter.addAction("commentDoHistory"); 
				br = new WHRHistoryReceiver(); 
				// On API 33 and later a runtime receiver must declare whether it is exported; not
				// exported means it gets no broadcasts from other apps.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					getApplicationContext().registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getApplicationContext().registerReceiver(br, intentFilter);
				}
				
				//底部发送评论
				toChatLayout = (RelativeLayout) findViewById(R.id.whrRelativelayout06);
				toCommentLayout = (RelativeLayout) findViewById(R.id.whrRelativelayout);
				//添加编辑框输入内容
				commentContext = (EditText)findViewById(R.id.whrEditText);
				
				countTextView = (TextView)allMemberView.findViewById(R.id.newCommentText);
				//查询出当前没被读取的最新评论个数
				HEApplication app = HEApplication.getInstance();
				String status =GlobalConstant.WHR;//最新评论类型
				// The query uses 9 and GlobalConstant.WHR, the same values the newCommentText
				// click passes to upadteState to mark these messages read.
				datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(), 9,status);
				Collections.sort(datalistcomment);
				// The unread label stays in its layout default state when there are no unread
				// comments.
				if(datalistcomment.size() > 0){
					countTextView.setVisibility(View.VISIBLE);
					countTextView.setText("有"+datalistcomment.size()+"条新评论");
				}
				countTextView.setOnClickListener(this);
				
				
		ll_history = (LinearLayout) allMemberView.findViewById(R.id.ll_history);
		whrcv = (WhrChartView) allMemberView.findViewById(R.id.whrcv);
		lv_history = (ListView) findViewById(R.id.lv_history);
		lv_history.setOnItemClickListener(this);
		
		footerView = View.inflate(getApplicationContext(),R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		// Header and footer are both added before any adapter is set; item click positions
		// therefore count the header as 0.
		lv_history.addFooterView(footerView); 
		lv_history.addHeaderView(allMemberView);
	
		whrcv.setOnPointClickListener(new OnPointClickListener() {
			
			@Override
			public void onPointClick(int positon, int status) {
				// Reverses the chart index: with 3 records, point 1 gives list[2] and point 3
				// gives list[0]; the padding at index 0 is never selected this way.
				record = list.get(list.size()-positon);
				tv_chart_whr_value.setText(record.getWhrValue());
				
				if ("0".equals(HEApplication.getInstance().getLoginRegistUserInfo().sex)) {//男性
					// The value is shown in green only inside the healthy band for the user's sex
					// and in red everywhere else, both above and below it.
					if (Double.parseDouble(record.getWhrValue()) >= 0.85 && Double.parseDouble(record.getWhrValue()) <= 0.9) {
						tv_chart_whr_value.setTextColor(getResources().getColor(R.color.green_fontColor));
					} else {
						tv_chart_whr_value.setTextColor(Color.RED);
					}
				} else {//女性
					if (Double.parseDouble(record.getWhrValue()) >= 0.75 && Double.parseDouble(record.getWhrValue()) <= 0.8) {
						tv_chart_whr_value.setTextColor(getResources().getColor(R.color.green_fontColor));
					} else {
						tv_chart_whr_value.setTextColor(Color.RED);
					}
				}
		        // The measurement time is stored as epoch milliseconds in a string.
		        tv_chart_whr_date.setText(DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(record.getMeasurementTime())));
				int[] location = new int[2];
				whrcv.getLocationInWindow(location); //获取在窗口内的坐标，这里获取的是view左上角坐标
				int x = whrcv.getWidth(); // 获取该View的整个宽度
				int y = whrcv.getHeight(); // 获取该View的整个高度
				//解决mPopupWindow.getWidth()和mPopupWindow.getHeight()值为0的问题     
				popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    
				int w = popView.getMeasuredWidth();    
			    int h =popView.getMeasuredHeight();   
				mPopupWindow.setWidth(w);
			    mPopupWindow.setHeight(h);
			    
			    int dx=mPopupWindow.getWidth();
			    int dy=mPopupWindow.getHeight();
			    
				// The popup is centred on the chart: for a 400-tall chart and a 100-tall popup the
				// y offset is -(300/2) - 100 = -250, which places it 150 to 250 down from the
				// chart top.
				mPopupWindow.showAsDropDown(whrcv, (int) (x - dx)/2, -(y - dy)/2 -dy);
			}
		});
		popView = View.inflate(this, R.layout.popup_chart_whr, null);
		tv_chart_whr_value = (TextView) popView.findViewById(R.id.tv_chart_whr_value);
		tv_chart_whr_date = (TextView) popView.findViewById(R.id.tv_chart_whr_date);
		RelativeLayout rl_chart_detail = (RelativeLayout) popView.findViewById(R.id.rl_chart_detail);
		rl_chart_detail.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			// The dialog is kept so the query button can dismiss it once both choices are valid.
			dialog = ProgressDialogHelper.showChooseHistory(WHRHistoryActivity.this, this);
			break;
			
		case R.id.newCommentText://查看最新评论
				Intent mIntent = new Intent(this, NewCommentActivity.class);
				//将读取的状态改为已读
				HEApplication app = HEApplication.getInstance();
				// Marks this user's WHR messages as read before opening the list, so the count
				// will not come back on the next query.
				MessageTable.getInstance().upadteState("9", app.getLoginUserInfoPid(), GlobalConstant.WHR);
			    HEApplication.getInstance().isMeasurement = true;
				countTextView.setVisibility(View.GONE);	//已读取，消失
				startActivity(mIntent);

			break;
		case R.id.rl_choose_change: // 选择范围
			showPop(et_choose_range, aryRange, 1);
			break;
		case R.id.rl_choose_state: // 选择状态
			showPop(et_choose_state, aryState, 2);
			break;
			
		case R.id.bt_history_query: // 查询记录
			// Both choices must be made; the dialog stays open until they are.
			if(!StringHelper.isText(et_choose_range.getText().toString().trim())) {
				Utils.Toast(getApplicationContext(), "请选择范围");
				return;
			} else if(!StringHelper.isText(et_choose_state.getText().toString().trim())) {
				Utils.Toast(getApplicationContext(), "请选择状态");
				return;
			} else {
				dialog.dismiss();
				isChoose = true;
				long startTime = 0;
				String ifException = "";
				long endTime = System.currentTimeMillis();
				
				// The range index comes from showPop; 0 uses a fixed early start so that all
				// records fall in range.
				switch (rangePosition) {
				case 0:
					startTime = 631123200000L;//设置初始时间
					break;
				case 1:
					// Seven days is 604,800,000 ms, which still fits in an int before the cast.
					startTime = endTime - (long)(7 * 24 * 60 * 60 * 1000);
					break;
				case 2:
					// Thirty days is 2,592,000,000 ms, more than Integer.MAX_VALUE, so the 30L
					// keeps the product in long arithmetic.
					startTime = endTime - 30L * 24 * 60 * 60 * 1000;
					break;
					
				default:
					break;
				}
				
				// The state index is turned into the ifException value handed to the table query:
				// index 0 gives "2", 1 gives "1", 2 gives "0".
				switch (statePosition) {
				case 0:
					ifException = "2";
					break;
				case 1:
					ifException = "1";
					break;
				case 2:
					ifException = "0";
					break;

				default:
					break;
				}
				
				list2.clear();
				list.clear();
				dataList.clear();
				dataList2.clear();
				 list = LocalWhrTable.getInstance().getRecordsByDateAndState(serviceNo, userSeq+"", startTime,
						endTime, ifException,"");
				 for(LocalWhrRecord localWhrRecord : list) {
						dataList.add(0,Double.parseDouble(localWhrRecord.getWhrValue()));
					}
					
					if ("0".equals(HEApplication.getInstance().getLoginRegistUserInfo().sex)) {//男性
						for (Double whr : dataList) {
							Double value = 0.0;
							if (whr < 0.85) {
								value = whr / 0.85 * 40;
							} else if (whr >= 0.85 && whr <= 0.9 ){
								value = 40 + (whr - 0.85) / (0.9 - 0.85) * 40;
							} else {
								if (whr > 10) {
									whr = 10.0;
								}
								value = 80 + (whr - 0.9) / 9.1 * 30;
							}
							dataList2.add(value);
						}
					} else {//女性
						for (Double whr : dataList) {
							Double value = 0.0;
							if (whr < 0.75) {
								value = whr / 0.75 * 40;
							} else if (whr >= 0.75 && whr <= 0.8) {
								value = 40 + (whr - 0.75) / (0.8 - 0.75) * 40;
							} else {
								if (whr > 10) {
									whr = 10.0;
								}
								value = 80 + (whr - 0.8) / 9.2 * 30;
							}
							dataList2.add(value);
						}
					}
					
					dataList.clear();
					
					// The same leading 0.0 padding as in loadData, so point clicks still index
					// into the new list.
					dataList2.add(0,0.0);
					whrcv.setChartDataSet(dataList2);
					whrcv.setChartRender(120.0, 0.0, 20.0);
					whrcv.scrollToRight();
					whrcv.getLineChart().setMaxNormal(80.0);
					whrcv.getLineChart().setMinNormal(40.0);
					whrcv.invalidate();
				
				if(list.size() == 0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				list2.clear();
				
				// Filtered results are shown in full with no paging, so the footer is removed and
				// isChoose makes item clicks read from list.
				for(LocalWhrRecord localWhrRecord : list) {
					list2.add(localWhrRecord);
				}
				adapter = new WhrAdapter(list2, this);
				
				lv_history.removeFooterView(footerView);
				
				lv_history.setAdapter(adapter);
			}
			break;
			case R.id.ll_click_load: // 加载更多
				ll_click_load.setVisibility(View.INVISIBLE);
				ll_loading.setVisibility(View.VISIBLE);
				// The page is appended after a fixed one-second delay on the main-thread handler,
				// so list2 is never changed off the UI thread.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isMore) { // 判断是否有更多
							// With 25 records: the first click copies 10–19, the next copies
							// 20–24, then breaks because list2 reaches 25, and the handler marks
							// loading finished.
							for (int i = step * 10; i < (step + 1) * 10; i++) {
 								// Stops at the end of list so the last partial page never reads
 								// past its size.
 								if(list2.size() == list.size()){
									break;
								}else{
									list2.add(list.get(i));
								}
							}
							step++;
						}
						handler.sendEmptyMessage(5);
					}
				}, 1000); // 加载数据花费的时间
				break;
				
			case R.id.rl_chart_detail:
				
				mPopupWindow.dismiss();
				
				Intent resultIntent = new Intent(getApplicationContext(), ShowWhrResultActivity.class);
				// record is the one from the last chart point click and backs the popup that was
				// just tapped.
				resultIntent.putExtra("record", record);
				startActivity(resultIntent);
				
				break;
		default:
			break;
		}
		
	}
	
	private void showPop(final EditText et, final String[] ary, final int type) {
		// Builds a dropdown list under the given field; type 1 writes the range index, any other
		// type writes the state index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(WHRHistoryActivity.this, R.layout.item_spinner,R.id.tv_item_spinner, ary);
		ListView lv_status = new ListView(WHRHistoryActivity.this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(Color.TRANSPARENT);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (type==1) {
					rangePosition = position;
				} else {
					statePosition = position;
				}
				et.setText(ary[position]);

				// The popup is nulled after dismissal so each call to showPop creates a new one.
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
			}
		});
		
		// The dropdown uses the field's current width, so the field must already have been laid
		// out.
		pw = new PopupWindow(lv_status, et.getWidth(),LayoutParams.WRAP_CONTENT);
		// 获取焦点
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 列表第0项为头部视图
		int position = arg2-1;
		if(!isChoose) {
			// In normal mode only rows loaded into list2 can be opened; the footer position falls
			// outside this range.
			if (arg2 >= 1 && arg2 <= list2.size()) {
				Intent resultIntent = new Intent(getApplicationContext(), ShowWhrResultActivity.class);
				resultIntent.putExtra("record", list2.get(position));
				startActivity(resultIntent);
			}
		} else if (position >= 0 && position < list.size()) {
			Intent resultIntent = new Intent(getApplicationContext(), ShowWhrResultActivity.class);
			resultIntent.putExtra("record", list.get(position));
			startActivity(resultIntent);
		}
	}
	
	
	//评论的发送
	public void toCommentSend(View v){
		//输入框的内容
		String   context = commentContext.getEditableText().toString().trim();
		if(context.isEmpty()){
			Toast.makeText(WHRHistoryActivity.this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		}else{
			String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
			
			CommonMod commonMod = new CommonMod();
			commonMod.setUserId(tempUserId);
			//判断当时当前的数据id是否存在
			if(!StringHelper.isText(dataId)){
				Utils.Toast(WHRHistoryActivity.this, "数据Id不存在");
			}else{
				commonMod.setDataId(dataId);//数据id
				commonMod.setContext(context);//评论内容
				commonMod.setUserType("1");//用户类型
				//存在回复者的ID
				if(StringHelper.isText(datareplyId)){
					commonMod.setReplyId(datareplyId);
				}
				
				Gson gson = new Gson();   
				String string = gson.toJson(commonMod, CommonMod.class);
				Log.e(TAG, "血糖评论依据:"+string);
				BaseParam param = new BaseParam();
				//对应的接口
				param.putService("USER_FRIEND_DATAREVIEW");
				param.putInfo(string);
				AToolHttp http =  new AToolHttp();
				// The callback keeps the comment text so it can be appended locally once the
				// server confirms success.
				http.post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context));	
				//点击评论后输入框清空
				commentContext.setText("");
				//底部编辑框在隐藏
				toCommentLayout.setVisibility(View.GONE);
				InputMethodManager	imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
	                
			}
		}
	}
	
	/**
	 * Handles the comment post: on success it updates the stored and displayed review JSON; on
	 * failure it only logs.
	 */
	private class CommonCallBack extends AjaxCallBack<String> {
		private String commonContent;
		
		public CommonCallBack(String commonContent){
			this.commonContent = commonContent;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			
			CommonRecentDataParser parser = new CommonRecentDataParser() {
				};
			parser.parser(arg0);
			// Local data changes only on the success status; any other status just logs the parser
			// error.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(WHRHistoryActivity.this, "评论成功", Toast.LENGTH_LONG).show();
				
				DataReviewObject addReviewObject = new DataReviewObject(); //本地追加的评论数据
				addReviewObject.setId("");
				String tempUserName = HEApplication.getInstance().getLoginRegistUserInfo().getUserName();
				addReviewObject.setName(tempUserName);		
				//若存在回复者的ID
				if(!StringHelper.isText(datareplyId)){
					addReviewObject.setReplyId("");
				}else{
					addReviewObject.setReplyId(datareplyId);
				}
				addReviewObject.setContext(commonContent);
				//评论时间
				String createTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
				addReviewObject.setCreateTime(createTime);
				//获取添加评论个人的ID
				String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
				addReviewObject.setUserId(tempUserId);
				addReviewObject.setType("1");//预留字段物评论
				//将该对象进行格式化
				Gson gson = new Gson();
				String localData = gson.toJson(addReviewObject, DataReviewObject.class);
				Log.e(TAG,"最近数据更新之前 gson格式化后:"+localData);
				// Splices the new review into the JSON array: "[{a}]" becomes "[{a}" + "," + "{b}"
				// + "]", and "[]" becomes "[{b}]" with no comma.
				String dataReviewAll = dataCommentBefore.replace("]", "")+("[]".equals(dataCommentBefore) ? "" : ",")+ localData+"]";
					
				Log.e(TAG,"最近数据添加评论gson格式化后:"+dataReviewAll+" time="+commentDataMeasureTime);
				//本地不存在该数据时不更新数据表
				if (LocalWhrTable.getInstance().isExists(commentDataMeasureTime)) {
					LocalWhrTable.getInstance().updateReviewString(dataReviewAll, commentDataMeasureTime);
				}
				// position comes from the last broadcast and indexes list2, the list the adapter
				// displays.
				list2.get(position).reviewString = dataReviewAll;
				//通知改变数据
				adapter.notifyDataSetChanged();
					
			} else {
				String error = parser.error;
				Log.e(TAG, "解析失败:" + error);
			}
				
				
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			// Nothing is rolled back on failure, and the input box was already cleared when the
			// comment was sent.
			super.onFailure(arg0, arg1, arg2);
			Log.e(TAG, "请求失败");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open comment bar; only a second press leaves the screen.
		if (toCommentLayout.getVisibility()==View.VISIBLE) {
			toCommentLayout.setVisibility(View.GONE);
		} else {
			// The receiver is registered on the application context, so it must be removed here;
			// nulling br stops onDestroy from unregistering it a second time.
			if (br!=null) {
				getApplicationContext().unregisterReceiver(br);
				br=null;
			}
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Covers exits that skip onBackPressed, such as the action bar back button calling
		// finish().
		if (br!=null) {
			getApplicationContext().unregisterReceiver(br);
			br=null;
		}
		super.onDestroy();
	}
	
	 /* 广播消息 */
    class WHRHistoryReceiver extends BroadcastReceiver {
		// 接收评论广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores everything the later send and success callback need: data id, existing review
			// JSON, measurement time, reply id and list position.
			if (intent.getAction().equals("commentDoHistory")) {
				// 判断是否评论，评论获取数据的id值
				Log.e(TAG, "弹出评论条"+intent.getStringExtra("dataComment"));
				dataId = intent.getStringExtra("dataComment");
				dataCommentBefore = intent.getStringExtra("dataCommentBefore");
				//回复时间
				commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
				//存在回复者的ID
				datareplyId = intent.getStringExtra("datareplyId");
				
				//刷新的position
				position = intent.getIntExtra("position", 0);
				//获取回复用得数据名称
				dataName = intent.getStringExtra("dataName");
				// The hint names the person being replied to when a name is given, otherwise it
				// shows a plain comment prompt.
				if(StringHelper.isText(dataName)){
					
					commentContext.setHint("回复"+dataName);
				}else{
					commentContext.setHint("评论");
				}
				//弹出评论条.赋予编辑框焦点
				toCommentLayout.setVisibility(View.VISIBLE);
				commentContext.setFocusableInTouchMode(true);
				commentContext.requestFocus();
			}
		}
	}
	
}
