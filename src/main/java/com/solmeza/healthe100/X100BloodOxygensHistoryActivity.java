/*
 * Shows one user's locally stored blood-oxygen readings as a chart of saturation and pulse rate,
 * with a history list underneath that can be paged, filtered and commented on. onCreate reads
 * serviceNo and userSeq, and setupView builds a header that holds the chart and buttons and adds
 * it to the ListView. loadData then reads and sorts the records, builds the chart series and fills
 * the first page of the list. Footer clicks, the single-chart buttons and the filter query all
 * rebuild the shared lists list, list2 and list3, and the field state records which of them is on
 * screen. A "commentDoHistory" broadcast opens the comment bar, toCommentSend posts the text, and
 * CommonCallBack writes the new comment into the database and into the record in memory.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.solmeza.healthe100.adapter.X100BloodOxygenAdapter;
import com.solmeza.healthe100.chart.bloodoxygen.BloodOxygenChartView;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.db.LocalBloodOxygenTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 血氧历史数据界面
 */
public class X100BloodOxygensHistoryActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAG = "X100BloodOxygensHistoryActivity";
	private String serviceNo;
	private int userSeq;
	private BloodOxygenChartView bocv;
	private Button bt_baohedu;
	private Button bt_mailv;
	private ListView lv_history;
	private View footerView;
	private TextView tv_footer_view;
	private LinearLayout ll_loading;
	private LinearLayout ll_click_load;
	private LinearLayout ll_history;
	private X100BloodOxygenAdapter adapter;

	/**
	 * Sorted newest first. A chart point index maps into this list as list.size() - index, because
	 * the series are stored oldest first behind a leading zero.
	 */
	private List<LocalBloodOxygen> list = new ArrayList<LocalBloodOxygen>();//图标列表
	/**
	 * In the default mode this grows by ten records per footer click, and the adapter wraps this
	 * same list object.
	 */
	private List<LocalBloodOxygen> list2 = new ArrayList<LocalBloodOxygen>();//加载指定条数的列表
	private List<LocalBloodOxygen> list3 = new ArrayList<LocalBloodOxygen>();//脉率时指定日期内的全部数据
	/**
	 * Raw values stored oldest first, with a 0 at index 0; calcSimu reads these to fill the scaled
	 * lists.
	 */
	private List<Double> baoheduList = new ArrayList<Double>();//血氧列表
	private List<Double> mailvList = new ArrayList<Double>();//脉率列表
	/**
	 * Scaled chart coordinates produced by calcSimu; the chart view draws these, not the raw
	 * values.
	 */
	private List<Double> baoheduList2 = new ArrayList<Double>();//血氧双列表
	private List<Double> mailvList2 = new ArrayList<Double>();//双模式脉率
	/**
	 * Holds one blank label per record plus one for the leading zero point, padded to at least ten
	 * entries.
	 */
	private List<String> labels = new ArrayList<String>();//横坐标时间标签列表

	/**
	 * True while list2 still holds fewer records than list; the handler and the load methods clear
	 * it once everything is shown.
	 */
	private boolean isMore = true;
	/**
	 * Counts the ten-record pages already copied into list2; the next page starts at step * 10.
	 */
	private int step = 0;//加载步骤
	/**
	 * Set by a filter query, after which onItemClick reads from list or list3 instead of list2.
	 */
	private boolean isChoose = false;//是否处于筛选
	private int state = 0;//显示何种图表状态 0-双；1-血氧；2-脉率

	protected TextView tv_chart_baohedu, tv_chart_mailv, tv_chart_date;
	protected PopupWindow mPopupWindow;
	private View popView;

	/**
	 * The record whose chart point was clicked last; the popup's detail click passes it on to the
	 * display screen.
	 */
	private LocalBloodOxygen record;
	/**
	 * Size of list at the last load; the handler compares list2 against it to detect the last
	 * page.
	 */
	private int listSize;

	private AlertDialog dialog;
	private PopupWindow pw;

	private ScrollView scrollview;
	private View allMemberView;
	private TextView countTextView;
	private LayoutInflater factory;

	private X100BloodOxygenHistoryReceiver br;
	/**
	 * The fields from here down are filled by the broadcast receiver and read when a comment is
	 * sent and stored.
	 */
	List<HMessage> datalistcomment = new ArrayList<HMessage>();
	private String dataCommentBefore;
	private String dataId;
	private String commentDataMeasureTime;
	private String datareplyId;
	private String dataName;
	private EditText commentContext;
	private RelativeLayout toChatLayout;
	private RelativeLayout toCommentLayout;
	/**
	 * Index of the commented record in whichever list matches state; CommonCallBack uses it to
	 * patch that entry.
	 */
	private int position;
	private boolean isNoAdd=true;
	
	/**
	 * Runs on the main thread after the delayed page load. It refreshes the adapter and switches
	 * the footer to "all loaded" once list2 reaches listSize. It always restores the clickable
	 * footer and hides the spinner, whatever the branch.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isMore) {
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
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
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// serviceNo and userSeq must be read before loadData, which queries by them.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		setContentView(R.layout.root_blood_oxygen_history);
		// The views must exist first, because loadData writes to bocv, the footer views and
		// lv_history.
		setupRootLayout();
		loadData();
	}

	private void setupRootLayout() {
		// setupView must run first because the action-bar buttons live in the header view it
		// inflates.
		setupView();
		setupActionBar();
	}

	/**
	 * 加载初始数据，历史默认为10条
	 */
	private void loadData() {
		//图标显示数据
		list = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNo, userSeq+"");
		// Sorts newest first by parsing each id as an SQL date-time. For example, ids at 10:00 and
		// 09:00 give dv > 0, so the compare returns -1 and 10:00 comes first. An id that cannot be
		// parsed compares equal.
		Collections.sort(list, new Comparator<LocalBloodOxygen>() {
			public int compare(LocalBloodOxygen arg0, LocalBloodOxygen arg1) {
				Long arg1Time = null;
				Long arg0Time = null;
				try {
					arg0Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
					arg1Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.getId()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}
				long dv = arg0Time-arg1Time;
				if(dv<0){  
			        return 1;
				}else if(dv>0){  
			        return -1;
				}else{ 
					return 0;
				}
			}
		});
		// list3 starts as a full copy so the pulse-rate single chart and its list have their own
		// data.
		for (LocalBloodOxygen record : list) {
			list3.add(record);
		}
		// Inserting at index 0 reverses the order, so the series run oldest to newest. For
		// example, list [C, B, A] gives series [A, B, C].
		for (LocalBloodOxygen record : list) {
			baoheduList.add(0, Double.valueOf(record.getSpo2()));
			mailvList.add(0, Double.valueOf(record.getPr()));
			labels.add("");
		}
		// The extra label and the leading zero make each series one longer than list. With 3
		// records, chart index 1 maps to list.get(3 - 1), the oldest record.
		labels.add("");
		baoheduList.add(0, (double) 0);
		mailvList.add(0, (double) 0);
		int len = labels.size();
		// Pads to a minimum width. For example, 3 records give 4 labels, so 6 blanks are added to
		// reach 10.
		if (labels.size() < 10) {
			for (int i = 0; i < 10 - len; i++) {
				labels.add("");
			}
		}
		// calcSimu appends without clearing, so it must run only once after the raw lists are
		// filled.
		calcSimu();
		bocv.setChartLabels(labels);
		bocv.setChartDataSet(baoheduList2, mailvList2);//重绘图表
		bocv.setChartRender(300, 0, 50);
		// Shows the first page. For example, 25 records put items 0 to 9 into list2 with step 1
		// and isMore true, while 10 or fewer records are all copied and the footer reads as
		// finished.
		listSize = list.size();
		list2.clear();//每次清除
		step = 0;
		
		if (listSize <= 10) {
			isMore = false;
			ll_click_load.setEnabled(false);
			tv_footer_view.setText("数据加载完毕");
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		
		// Hides the header's history section when there is nothing to list.
		if (list2.size() == 0) {
			ll_history.setVisibility(View.GONE);
		} else {
			ll_history.setVisibility(View.VISIBLE);
		}
		// The adapter wraps list2 itself, so later appends plus notifyDataSetChanged show the new
		// rows.
		adapter = new X100BloodOxygenAdapter(getApplicationContext(), list2);
		lv_history.setAdapter(adapter);
	}

	/**
	 * 重新加载全部数据，历史默认为10条
	 */
	private void loadDataList() {
		//图标显示数据
		list = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNo, userSeq+"");
		// Same newest-first order as loadData, but this rebuilds only list and the first page and
		// leaves the chart series as they are.
		Collections.sort(list, new Comparator<LocalBloodOxygen>() {
			public int compare(LocalBloodOxygen arg0, LocalBloodOxygen arg1) {
				Long arg1Time = null;
				Long arg0Time = null;
				try {
					arg0Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
					arg1Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.getId()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}
				long dv = arg0Time-arg1Time;
				if(dv<0){  
			        return 1;
				}else if(dv>0){  
			        return -1;
				}else{ 
					return 0;
				}
			}
		});
		listSize = list.size();
		list2.clear();//每次清除
		step = 0;
		if (listSize <= 10) {
			isMore = false;
			ll_click_load.setEnabled(false);
			tv_footer_view.setText("数据加载完毕");
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		
		if (list2.size() == 0) {
			ll_history.setVisibility(View.GONE);
		} else {
			ll_history.setVisibility(View.VISIBLE);
		}
		adapter = new X100BloodOxygenAdapter(getApplicationContext(), list2);
		lv_history.setAdapter(adapter);
	}
	
	/**
	 * 将血氧和脉率数值换算为图表坐标
	 */
	private void calcSimu() {
		// Saturation below 95 maps linearly onto 0–100, and 95–100 maps onto 100–200. For example,
		// 90 becomes about 94.7 and 97 becomes 100 + 2/5 * 100 = 140. The leading 0 stays at 0.
		for (Double baohedu : baoheduList) {
			double a = 0;
			if (baohedu < 95) {
				a = (baohedu / 95) * 100;
			} else {
				a = 100 + ((baohedu - 95) / 5) * 100;
			}
			baoheduList2.add(a);
		}

		// Pulse below 60 maps onto 0–100, 60–100 maps onto 100–200, and higher values map onto
		// 200–290. For example, 72 becomes 100 + 12/40 * 100 = 130. This puts both normal ranges
		// between 100 and 200, the band set in showSingleChart.
		for (Double mailv : mailvList) {
			double b = 0;
			if (mailv < 60) {
				b = (mailv / 60) * 100;
			} else if (mailv >= 60 && mailv <= 100) {
				b = 100 + ((mailv - 60) / 40) * 100;
			} else {
				// Values above 200 are capped, so 250 plots as 290, the same point as 200.
				mailv = mailv > 200 ? 200 : mailv;
				b = 200 + ((mailv - 100) / 100) * 90;
			}
			mailvList2.add(b);
		}
	}

	/**
	 * 显示单图表
	 * 
	 * @param state
	 */
	private void showSingleChart(int state) {
		// 1 draws only the scaled saturation series and 2 only the pulse series; any other value
		// changes nothing. The pressed and plain button styles are swapped so that the chosen
		// button is highlighted.
		switch (state) {
		case 1:
			bocv.setSingleChartDataSet(1, baoheduList2);
			bocv.setChartRender(300, 0, 50);
			bocv.scrollToRight();
			bocv.getLineChart().setMaxNormal(200);
			bocv.getLineChart().setMinNormal(100);
			bocv.invalidate();
			
			bt_baohedu.setTextColor(getResources().getColor(R.color.chart_cyanblue));
			bt_baohedu.setBackgroundResource(R.drawable.shape_corner_frame_blue_press);
			bt_mailv.setTextColor(Color.BLACK);
			bt_mailv.setBackgroundResource(R.drawable.shape_corner_frame_puple);
			
			break;

		case 2:
			bocv.setSingleChartDataSet(2, mailvList2);
			bocv.setChartRender(300, 0, 50);
			bocv.scrollToRight();
			bocv.getLineChart().setMaxNormal(200);
			bocv.getLineChart().setMinNormal(100);
			bocv.invalidate();
			
			bt_baohedu.setTextColor(Color.BLACK);
			bt_baohedu.setBackgroundResource(R.drawable.shape_corner_frame_blue);
			bt_mailv.setTextColor(getResources().getColor(R.color.chart_puple));
			bt_mailv.setBackgroundResource(R.drawable.shape_corner_frame_puple_press);
			
			break;
		}
	}

	private void setupView() {
		factory = LayoutInflater.from(this);
		
		// The chart and buttons live in this header, which is added to the ListView, so they
		// scroll with the list. This is also why onItemClick subtracts one.
		allMemberView = (View)factory.inflate(R.layout.bloodoxy_list_itemtop_history, null);
		countTextView = (TextView)allMemberView. findViewById(R.id.newCommentText);
		HEApplication mScitmApplication = HEApplication.getInstance();
		// The counter is shown only when the MessageTable query for the logged-in user returns any
		// messages.
		datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(mScitmApplication.getLoginUserInfoPid(), 9, "2");
		Collections.sort(datalistcomment);
		if(datalistcomment.size()>0){
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有"+datalistcomment.size()+"条新评论");
		}
		countTextView.setOnClickListener(this);
		toChatLayout = (RelativeLayout) findViewById(R.id.bloodoxygenhistoryRelativelayout06);
		toCommentLayout = (RelativeLayout) findViewById(R.id.bloodoxygenhistoryRelativelayout);
		commentContext = (EditText) findViewById(R.id.bloodoxygenhistoryEditText);
		// Registered on the application context, and onDestroy unregisters it from that same
		// context.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("commentDoHistory");
		br = new X100BloodOxygenHistoryReceiver();
		getApplicationContext().registerReceiver(br, mFilter);
		
		ll_history = (LinearLayout)allMemberView.findViewById(R.id.ll_history);
		lv_history = (ListView) findViewById(R.id.lv_history);
		footerView = View.inflate(getApplicationContext(),R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		// The footer and header are both added here, before loadData sets an adapter.
		lv_history.addFooterView(footerView);
		lv_history.setOnItemClickListener(this);

		//单图表
		bt_baohedu = (Button) allMemberView.findViewById(R.id.bt_baohedu);
		bt_mailv = (Button) allMemberView.findViewById(R.id.bt_mailv);
		bt_baohedu.setOnClickListener(this);
		bt_mailv.setOnClickListener(this);
		//双图表
		bocv = (BloodOxygenChartView) allMemberView.findViewById(R.id.bocv);
		//添加alltemb到listview内部
		lv_history.addHeaderView(allMemberView);

		// Type 1 points come from list and type 2 from list3. The index is turned into a list
		// position as size - index because the series are reversed behind a leading zero. For
		// example, with 5 records, index 5 is list.get(0), the newest.
		bocv.setOnPointClickListener(new OnPointClickListener() {
			public void onPointClick(int index, int type) {
				switch (type) {
				case 1:
					record = list.get(list.size() - index);
					break;
				case 2:
					record = list3.get(list3.size() - index);
					break;
				}
				String date = record.getId();
				tv_chart_date.setText(date);
				tv_chart_baohedu.setText(record.getSpo2());
				tv_chart_mailv.setText(record.getPr());

				// Uses the same thresholds as calcSimu: saturation under 95, or pulse outside
				// 60–100, is shown in red.
				if (Double.parseDouble(record.getSpo2()) < 95) {
					tv_chart_baohedu.setTextColor(getResources().getColor(R.color.history_color_red));
				} else {
					tv_chart_baohedu.setTextColor(getResources().getColor(R.color.history_color_green));
				}

				if (Double.parseDouble(record.getPr()) < 60
						|| Double.parseDouble(record.getPr()) > 100) {
					tv_chart_mailv.setTextColor(getResources().getColor(R.color.history_color_red));
				} else {
					tv_chart_mailv.setTextColor(getResources().getColor(R.color.history_color_green));
				}
				
				// Centres the popup over the chart. For example, a 400×300 chart and a 200×100
				// popup give x = 100 and y = -(300 - 100) / 2 - 100 = -200 from the chart's
				// bottom, so the popup spans rows 100–200 of the chart.
				int[] arrayOfInt = new int[2]; 
				bocv.getLocationInWindow(arrayOfInt);

				int cWidth = bocv.getWidth();
				int cHeight = bocv.getHeight();
				popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        int contentWidth = popView.getMeasuredWidth();
		        int contentHeight = popView.getMeasuredHeight();
		        
		        mPopupWindow.setWidth(contentWidth);
		        mPopupWindow.setHeight(contentHeight);
		        
		        int popWidth = mPopupWindow.getWidth();
		        int popHeight = mPopupWindow.getHeight();
		        mPopupWindow.showAsDropDown(bocv, (cWidth-popWidth)/2, -(cHeight-popHeight)/2-popHeight);
			}
		});

		//popVIew
		popView = View.inflate(this, R.layout.popup_chart_bloodoxygen,null);
		tv_chart_baohedu = (TextView) popView.findViewById(R.id.tv_chart_spo2);
		tv_chart_mailv = (TextView) popView.findViewById(R.id.tv_chart_pr);
		tv_chart_date = (TextView) popView.findViewById(R.id.tv_chart_date);

		RelativeLayout rl_chart_detail = (RelativeLayout)popView.findViewById(R.id.rl_chart_detail);
		rl_chart_detail.setOnClickListener(this);
		
		mPopupWindow = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Outside-touchable together with a background drawable lets a touch outside the popup
		// close it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setupActionBar() {
		// Both buttons sit inside the header view, not the activity layout, so they are looked up
		// on allMemberView.
		Button back = (Button)allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button)allMemberView.findViewById(R.id.actionbar_right_btn);
		back.setOnClickListener(this);
		Help.setOnClickListener(this);

		TextView actionbarText = (TextView) allMemberView.findViewById(R.id.actionbar_compat_text);
		actionbarText.setText("血氧");
		Help.setText("筛选");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			// The dialog is kept so the query branch can dismiss it after a valid choice.
			dialog = ProgressDialogHelper.showChooseHistory(this, this);
			break;
		case R.id.newCommentText:
			// Marks the stored messages read, hides the counter and the comment bar, then opens
			// the new-comment screen.
			Intent mIntent = new Intent(X100BloodOxygensHistoryActivity.this,NewCommentActivity.class);
			toCommentLayout.setVisibility(View.GONE);
			HEApplication mScitmApplication = HEApplication.getInstance();
			MessageTable.getInstance().upadteState("9",mScitmApplication.getLoginUserInfoPid(),"2");
			HEApplication.getInstance().isMeasurement = true;
			countTextView.setVisibility(View.GONE);
			startActivity(mIntent);
			break;
		case R.id.bt_baohedu:
			// Shows all records without paging; removing the footer stops further page loads.
			state = 1;
			showSingleChart(1);
			
			if (list.size() == 0) {
				ll_history.setVisibility(View.GONE);
			} else {
				ll_history.setVisibility(View.VISIBLE);
			}
			adapter = new X100BloodOxygenAdapter(getApplicationContext(), list);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;
		case R.id.bt_mailv:
			state = 2;
			showSingleChart(2);
			if (list3.size() == 0) {
				ll_history.setVisibility(View.GONE);
			} else {
				ll_history.setVisibility(View.VISIBLE);
			}
			adapter = new X100BloodOxygenAdapter(getApplicationContext(), list3);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;
		case R.id.rl_choose_change:
			// Type 1 stores the chosen index in rangePosition; type 2 stores it in statePosition.
			showPop(et_choose_range, aryRange, 1);// 显示历史时间范围
			break;

		case R.id.rl_choose_state:
			showPop(et_choose_state, aryState, 2);// 显示历史状态范围
			break;

		case R.id.bt_history_query:
			// Both choosers must hold text before a query runs; otherwise a toast asks for the
			// missing one.
			if (!StringHelper.isText(et_choose_range.getText().toString().trim())) {
				Utils.Toast(getApplicationContext(), "请选择范围");
			} else if (!StringHelper.isText((et_choose_state.getText().toString().trim()))) {
				Utils.Toast(getApplicationContext(), "请选择状态");
			} else {

				dialog.dismiss();

				long startTime = 0l;
				long endTime = System.currentTimeMillis();
				// Index 1 is the last 7 days and index 2 the last 30. The long literal matters: 30
				// days is 2,592,000,000 ms, which is larger than the int maximum of 2,147,483,647.
				switch (rangePosition) {
				case 0:
					startTime = 631123200000l;
					break;
				case 1:
					startTime = endTime - 24l * 60 * 60 * 1000 * 7;
					break;
				case 2:
					startTime = endTime - 24l * 60 * 60 * 1000 * 30;
					break;
				}

				// This local String hides the field, so the chart mode is read below as
				// this.state. Index 0 becomes "2", 1 becomes "1" and 2 becomes "0", and that
				// string is passed to the query.
				String state = "";
				switch (statePosition) {
				case 0:
					state = "2";
					break;
				case 1:
					state = "1";
					break;
				case 2:
					state = "0";
					break;
				}
				list2.clear();//每次清除
				isChoose = true;

				// The chart mode decides which lists are re-queried and redrawn.
				switch (this.state) {
				case 0:
					// Dual mode re-queries both record lists and redraws both series.
					list.clear();
					list3.clear();
					list = LocalBloodOxygenTable.getInstance().getRecordsByDate(serviceNo, userSeq, startTime, endTime, state,this.state);
					LogUtils.e("血氧筛选: " + list.size());
					LogUtils.e("血氧筛选: " + this.state);
					Collections.sort(list, new Comparator<LocalBloodOxygen>() {
						public int compare(LocalBloodOxygen arg0, LocalBloodOxygen arg1) {
							  Long arg1Time = null;
							  Long arg0Time = null;
							try {
								arg0Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
								arg1Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.getId()).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							long dv = arg0Time-arg1Time;
							if(dv<0){  
						        return 1;
							}else if(dv>0){  
						        return -1;
							}else{ 
								return 0;
							}
						}
					});
					for (LocalBloodOxygen record : list) {
						list3.add(record);
					}
					// The scaled lists are cleared first because calcSimu appends to them.
					baoheduList.clear();
					mailvList.clear();
					baoheduList2.clear();
					mailvList2.clear();
					for (int i = 0; i < list.size(); i++) {
						double a = Double.parseDouble(list.get(i).getSpo2());
						double b = Double.parseDouble(list.get(i).getPr());
						baoheduList.add(0, a);
						mailvList.add(0, b);
					}
					// The leading zero keeps the point-index mapping used by the chart click
					// listener.
					baoheduList.add(0, (double) 0);
					mailvList.add(0, (double) 0);
					calcSimu();
					bocv.setChartDataSet(baoheduList2, mailvList2);//重绘图表
					bocv.setChartRender(300, 0, 50);
					bocv.invalidate();
					bocv.scrollToRight();//移动到图表末尾，显示最新数据
					
					list2.clear();//每次清除
					// Filtered results are listed in full, so the footer is removed below.
					for (LocalBloodOxygen record : list) {
						list2.add(record);
					}
					if (list2.size() == 0) {
						ll_history.setVisibility(View.GONE);
					} else {
						ll_history.setVisibility(View.VISIBLE);
					}
					adapter = new X100BloodOxygenAdapter(getApplicationContext(), list2);
					lv_history.setAdapter(adapter);
					lv_history.removeFooterView(footerView);
					break;
				case 1:
					// Saturation mode replaces only list and its series. The pulse lists keep
					// their earlier contents.
					list.clear();
					list = LocalBloodOxygenTable.getInstance().getRecordsByDate(serviceNo, userSeq, startTime, endTime, state,this.state);
					Collections.sort(list, new Comparator<LocalBloodOxygen>() {
						public int compare(LocalBloodOxygen arg0, LocalBloodOxygen arg1) {
							  Long arg1Time = null;
							  Long arg0Time = null;
							try {
								arg0Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
								arg1Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.getId()).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							long dv = arg0Time-arg1Time;
							if(dv<0){  
						        return 1;
							}else if(dv>0){  
						        return -1;
							}else{ 
								return 0;
							}
						}
					});
					baoheduList.clear();
					baoheduList2.clear();
					for (int i = 0; i < list.size(); i++) {
						double a = Double.parseDouble(list.get(i).getSpo2());
						baoheduList.add(0, a);
					}
					baoheduList.add(0, (double) 0);

					// Uses the same saturation mapping as calcSimu, inlined so that only this
					// series is rebuilt.
					for (Double baohedu : baoheduList) {
						double a = 0;
						if (baohedu < 95) {
							a = (baohedu / 95) * 100;
						} else {
							a = 100 + ((baohedu - 95) / 5) * 100;
						}
						baoheduList2.add(a);
					}
					
					showSingleChart(1);

					if (list.size() == 0) {
						ll_history.setVisibility(View.GONE);
					} else {
						ll_history.setVisibility(View.VISIBLE);
					}
					adapter = new X100BloodOxygenAdapter(getApplicationContext(), list);
					lv_history.setAdapter(adapter);
					lv_history.removeFooterView(footerView);
					break;
				case 2:
					// Pulse mode replaces only list3 and the pulse series.
					list3.clear();
					list3 = LocalBloodOxygenTable.getInstance().getRecordsByDate(serviceNo, userSeq, startTime, endTime, state,this.state);
					Collections.sort(list3, new Comparator<LocalBloodOxygen>() {
						public int compare(LocalBloodOxygen arg0, LocalBloodOxygen arg1) {
							  Long arg1Time = null;
							  Long arg0Time = null;
							try {
								arg0Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
								arg1Time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg1.getId()).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							long dv = arg0Time-arg1Time;
							if(dv<0){  
						        return 1;
							}else if(dv>0){  
						        return -1;
							}else{ 
								return 0;
							}
						}
					});
					mailvList.clear();
					mailvList2.clear();

					for (int i = 0; i < list3.size(); i++) {
						double a = Double.parseDouble(list3.get(i).getPr());
						mailvList.add(0, a);
					}
					mailvList.add(0, (double) 0);

					// Uses the same pulse mapping and cap of 200 as calcSimu.
					for (Double mailv : mailvList) {
						double b = 0;
						if (mailv < 60) {
							b = (mailv / 60) * 100;
						} else if (mailv >= 60 && mailv <= 100) {
							b = 100 + ((mailv - 60) / 40) * 100;
						} else {
							mailv = mailv > 200 ? 200 : mailv;
							b = 200 + ((mailv - 100) / 100) * 90;
						}
						mailvList2.add(b);
					}
					
					showSingleChart(2);

					if (list3.size() == 0) {
						ll_history.setVisibility(View.GONE);
					} else {
						ll_history.setVisibility(View.VISIBLE);
					}
					adapter = new X100BloodOxygenAdapter(getApplicationContext(), list3);
					lv_history.setAdapter(adapter);
					lv_history.removeFooterView(footerView);
					break;
				}

			}
			break;

		case R.id.ll_click_load:
			// Swaps the footer to its spinner, then appends the next page after one second. For
			// example, with 25 records, step 1 adds items 10–19, and step 2 adds 20–24 and then
			// stops. The size check comes before list.get(i), so the loop stops as soon as
			// everything is copied. The handler then updates the footer.
			ll_click_load.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isMore) {
						for (int i = step * 10; i < (step + 1) * 10; i++) {
							if (list2.size() == list.size()) {
								break;
							}
							list2.add(list.get(i));
						}
						step++;
					}
					handler.sendEmptyMessage(0);
				}
			}, 1000);

			break;
		case R.id.rl_chart_detail:
			// Opens the detail screen for the record last clicked on the chart.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			Intent mIn = new Intent(X100BloodOxygensHistoryActivity.this, X100BloodOxygenDisplayActivity.class);
			mIn.putExtra("record", record);
			startActivity(mIn);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position 0 is the header. In the default mode, a position past the end of list2 is the
		// footer and is ignored. For example, with 10 rows the footer arrives as 11, then 10, and
		// 11 <= 10 fails.
		position = position-1;//因为header的缘故
		if (position < 0) {
			return;
		}
		if (!isChoose) {
			if (position+1 <= list2.size()) {
				Intent mIn = new Intent(X100BloodOxygensHistoryActivity.this, X100BloodOxygenDisplayActivity.class);
				mIn.putExtra("record", list2.get(position));
				startActivity(mIn);
			}
		} else {
			LocalBloodOxygen record = null;
			// Filtered saturation and dual modes list from list; pulse mode lists from list3.
			switch (state) {
			case 0:
			case 1:
				record = list.get(position);
				break;
			case 2:
				record = list3.get(position);
				break;
			}
			Intent intent = new Intent(getApplicationContext(),X100BloodOxygenDisplayActivity.class);
			intent.putExtra("record", record);// 将点击的记录封装给下一个界面
			startActivity(intent);
		}
	}

	/**
	 * 选择历史范围和状态使用到的pop
	 * 
	 * @param et
	 * @param ary
	 * @param type
	 *            1范围；2状态
	 */
	private void showPop(final EditText et, final String[] ary, final int type) {
		// The dropdown matches the EditText's width. Choosing an item stores its index, writes its
		// text into the field and closes the popup. pw is reset to null so that every call builds
		// a fresh window.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.tv_item_spinner, ary);
		ListView lv_status = new ListView(this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(0);// 全透明，防滑动变黑
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 1) {
					rangePosition = position;
				} else {
					statePosition = position;
				}
				et.setText(ary[position]);
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
			}
		});

		pw = new PopupWindow(lv_status, et.getWidth(),LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et);

	}
	/*
	 * 评论发送按钮
	 */
	
	public void toCommentSend(View v){
		// Empty text only shows a toast. Sending needs the dataId set by the receiver, and
		// datareplyId is added only when present, which turns the comment into a reply.
		String context = commentContext.getEditableText().toString().trim();
		if(context.isEmpty()){
			Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		}
		else{
			String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
			CommonMod commonMod = new CommonMod();
			
			commonMod.setUserId(tempUserId);
			if(!StringHelper.isText(dataId)){
				Utils.Toast(X100BloodOxygensHistoryActivity.this, "数据Id不存在");
			}else{
				commonMod.setDataId(dataId);
				commonMod.setContext(context);
				commonMod.setUserType("1");
				if(StringHelper.isText(datareplyId)){
					commonMod.setReplyId(datareplyId);
				}
				Gson g = new Gson();
				// The CommonMod is sent as a JSON string in the request info, under the
				// USER_FRIEND_DATAREVIEW service.
				String s1 = g.toJson(commonMod, CommonMod.class);
				Log.e(TAG, "血糖评论依据:"+s1);
				BaseParam param = new BaseParam();
				param.putService("USER_FRIEND_DATAREVIEW");
				param.putInfo(s1);
				AToolHttp mAToolHttp = new AToolHttp();
				mAToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context));
				
				// The input is cleared and hidden right away, whatever the server answers; the
				// text goes to the callback so it can be stored locally.
				commentContext.setText("");
				toCommentLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}

	}
	
	/**
	 * 添加评论到服务器上.
	 *
	 */
	private class CommonCallBack extends AjaxCallBack<String> {
		/**
		 * Holds the sent text, because the input field is already empty by the time the response
		 * arrives.
		 */
		private String commonContent;

		public CommonCallBack(String commonContent) {
			this.commonContent = commonContent;
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Log.e(TAG, "arg0:"+Uri.decode(t));
			CommonRecentDataParser s = new CommonRecentDataParser() {};
			s.parser(t);
			// On success, a local review entry is built with an empty id, type "1", the current
			// user and the current time.
			if (s.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(X100BloodOxygensHistoryActivity.this, "评论成功", Toast.LENGTH_LONG).show();
				DataReviewObject addReviewObject = new DataReviewObject();
				addReviewObject.setId("");
				addReviewObject.setName(HEApplication.getInstance().getLoginRegistUserInfo().getUserName());
				if(!StringHelper.isText(datareplyId)){
					addReviewObject.setReplyId("");
				}else{
					addReviewObject.setReplyId(datareplyId);
				}
				addReviewObject.setContext(commonContent);
				addReviewObject.setCreateTime(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
				addReviewObject.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().getId());
				addReviewObject.setType("1");
				Gson g = new Gson();
				String localData = g.toJson(addReviewObject,DataReviewObject.class);
				Log.e(TAG, "最近数据更新之前 gson格式化后:" + localData);
				//最近数据是注释，评论 或者赞放置的地方
				String dataReviewAll = dataCommentBefore.replace("]", "")+("[]".equals(dataCommentBefore) ? "" : ",")+localData+"]";
				Log.e(TAG, "最近数据添加评论gson格式化后:" + dataReviewAll+" time="+commentDataMeasureTime);
				//根据数据id去找
				if(LocalBloodOxygenTable.getInstance()
						.isExists(commentDataMeasureTime)){
					LocalBloodOxygen msg = new LocalBloodOxygen();
					msg.setReviewString(dataReviewAll);
					msg.setId(commentDataMeasureTime);
					LocalBloodOxygenTable.getInstance().updateReviewString(msg);
				}
				// Updates the in-memory record in the list on screen for the current state, using
				// the position from the broadcast, so the adapter can show the new comment.
				if(state == 1){
					list.get(position).reviewString  = dataReviewAll;
				}else if(state == 2){
					list3.get(position).reviewString  = dataReviewAll;
				}else{
					list2.get(position).reviewString  = dataReviewAll;
				}
				adapter.notifyDataSetChanged();
			} else {
				String error = s.error;
				Log.e(TAG, "解析失败:" + error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "请求失败");
		}
	}
	class X100BloodOxygenHistoryReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Stores which record is being commented or replied to, then opens the comment bar
			// with a "reply to" hint when a name is given. position defaults to 0 when the extra
			// is missing.
			if (action.equals("commentDoHistory")) {
				Log.e(TAG, "弹出评论条"+intent.getStringExtra("dataComment"));
				dataId = intent.getStringExtra("dataComment");
				dataCommentBefore = intent.getStringExtra("dataCommentBefore");
				commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
				datareplyId = intent.getStringExtra("datareplyId");
				dataName = intent.getStringExtra("dataName");
				position = intent.getIntExtra("position", 0);
				if(StringHelper.isText(dataName)){
					commentContext.setHint("回复"+dataName);
				}else{
					commentContext.setHint("评论");
				}
				toCommentLayout.setVisibility(View.VISIBLE);
				commentContext.setFocusableInTouchMode(true);
				commentContext.requestFocus();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open comment bar; only a second press leaves the screen.
		if(toCommentLayout.getVisibility() == View.VISIBLE){
			toCommentLayout.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(br);
		super.onDestroy();
	}
}
