/*
 * Shows one user's stored blood lipid records as a four-series chart above a paged list, and lets
 * the user filter them and post comments on them. onCreate reads the service number and user
 * sequence and builds the header, chart, popup and footer in setupView. loadData then reads the
 * records and sorts them newest first, converts each series to chart scale through calcSimu, and
 * fills the list ten at a time. The header buttons switch state between all series (0) and one
 * series (1 to 4), and the filter dialog re-queries the table for the current state. A broadcast
 * receiver fills the comment fields, and toCommentSend posts the comment; its callback appends the
 * comment to the record's stored review JSON.
 */
package com.solmeza.healthe100.bloodlipid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.chart.bloodlipid.BloodLipidChartView;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.db.LocalBloodLipidTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class BloodLipidHistoryActivity2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "BloodLipidHistoryActivity2";
	private ListView lv_history;
	private BloodLipidHistoryAdapter adapter;
	/**
	 * Record last picked on the chart. The popup's detail area opens it, so it stays null until a
	 * chart point has been clicked.
	 */
	private LocalBloodLipid record;

	/**
	 * Number of ten-record pages already copied into list2. The next footer tap starts copying at
	 * index step * 10.
	 */
	private int step;
	private View popView;
	private TextView tv_bloodlipid_name;
	protected TextView tv_chart_value;
	protected TextView tv_chart_date;
	protected PopupWindow mPopupWindow;

	/**
	 * Total record count from the last load. The handler compares it with list2.size() to tell
	 * when every page is shown.
	 */
	private int listSize;
	/**
	 * True while records beyond the pages already in list2 remain. The handler clears it once
	 * list2 holds all listSize records.
	 */
	private boolean isMore;

	/**
	 * Records sorted newest first. This list backs the all-series paging and the state 1 view.
	 * list3, list4 and list5 start as copies of it, but each is replaced on its own by the filter
	 * for state 2, 3 or 4, so they can hold different records.
	 */
	private List<LocalBloodLipid> list = new ArrayList<LocalBloodLipid>();
	/**
	 * Visible rows for state 0. It grows by ten per footer tap; after a state 0 filter it holds
	 * every matched record at once.
	 */
	private List<LocalBloodLipid> list2 = new ArrayList<LocalBloodLipid>();
	private List<LocalBloodLipid> list3 = new ArrayList<LocalBloodLipid>();
	private List<LocalBloodLipid> list4 = new ArrayList<LocalBloodLipid>();
	private List<LocalBloodLipid> list5 = new ArrayList<LocalBloodLipid>();

	/**
	 * Raw values per series, oldest first with a 0.0 at index 0, which is the reverse of list's
	 * order. Each record's value is inserted at the front.
	 */
	private List<Double> zongdanguchunList = new ArrayList<Double>();
	private List<Double> ganyousanzhiList = new ArrayList<Double>();
	private List<Double> gaomiduList = new ArrayList<Double>();
	private List<Double> dimiduList = new ArrayList<Double>();

	/**
	 * Chart-scale values produced by calcSimu, index for index with the raw lists above; these are
	 * what the chart draws.
	 */
	private List<Double> zongdanguchunList2 = new ArrayList<Double>();
	private List<Double> ganyousanzhiList2 = new ArrayList<Double>();
	private List<Double> gaomiduList2 = new ArrayList<Double>();
	private List<Double> dimiduList2 = new ArrayList<Double>();
	/**
	 * One empty label per chart point, including the leading 0.0, padded to at least ten entries.
	 */
	private List<String> labels = new ArrayList<String>();

	private TextView tv_footer_view;
	private LinearLayout ll_loading;
	private LinearLayout ll_click_load;
	private String serviceNo;
	private int userSeq;
	/**
	 * 0 means all four series are charted and the list is paged; 1 to 4 select one series and the
	 * record list backing it.
	 */
	private int state = 0;
	/**
	 * Formats a record's millisecond time for the chart popup's date line.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

	private Button bt_zongdanguchun;
	private Button bt_ganyousanzhi;
	private Button bt_gaomidu;
	private Button bt_dimidu;

	private View footerView;
	private LinearLayout ll_history;
	private BloodLipidChartView blcv;
	private ScrollView scrollview;
	/**
	 * Set once any filter query has run. After that, row taps use the per-state lists even in
	 * state 0.
	 */
	private boolean isChoose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both values must be read before loadData, which queries the table with them.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);

		// The layout must be set before setupRootLayout, because setupView looks up views in it.
		setContentView(R.layout.root_bloodlipid_history2);
		setupRootLayout();

		loadData();
	}

	/**
	 * 设置布局
	 * 
	 */
	private void setupRootLayout() {
		// setupView must run first: it inflates allMemberView, and setupActionBar reads its
		// buttons from that view.
		setupView();

		setupActionBar();
	}

	/**
	 * Builds the chart and the first list page from the table. It must run after setupView,
	 * because it writes to blcv, adapter and the footer views.
	 */
	private void loadData() {
		list = LocalBloodLipidTable.getInstance().readLocalBloodLipid(
				serviceNo, userSeq);

		// 将集合中的数据按时间进行排序
		Collections.sort(list, new Comparator<LocalBloodLipid>() {
			public int compare(LocalBloodLipid item, LocalBloodLipid compareItem) {
				long l = Long.parseLong(item.time)
						- Long.parseLong(compareItem.time);
				return l < 0 ? 1 : (l > 0 ? -1 : 0);
			}
		});
        
		// The three copies share the same record objects, so a reviewString change through one
		// list shows in the others until a filter replaces a list.
		for (LocalBloodLipid bl : list) {
			list3.add(bl);
			list4.add(bl);
			list5.add(bl);
		}

		// Inserting at index 0 reverses the order. Records [c, b, a] (newest first) give raw
		// series [a, b, c] before the leading zero is added.
		for (int i = 0; i < list.size(); i++) {
			labels.add("");
			zongdanguchunList.add(0,
					Double.parseDouble(list.get(i).getChol()));
			ganyousanzhiList.add(0,
					Double.parseDouble(list.get(i).getTrig()));
			gaomiduList.add(0,
					Double.parseDouble(list.get(i).getHdl()));
			dimiduList.add(0,
					Double.parseDouble(list.get(i).getLdl()));
		}
		// The extra point at index 0 shifts every real reading to positions 1..n. onPointClick
		// relies on this shift to map a chart position back to a list index.
		labels.add("");
		zongdanguchunList.add(0, 0.0);
		ganyousanzhiList.add(0, 0.0);
		gaomiduList.add(0, 0.0);
		dimiduList.add(0, 0.0);

		// Example: 3 records give 4 labels, and the loop adds 6 more to reach 10. With 12 records
		// there are 13 labels and nothing is added.
		int size = labels.size();
		if (labels.size() < 10) {
			for (int i = 0; i < 10 - size; i++) {
				labels.add("");
			}
		}

		// Must follow the raw-list fill, since it converts whatever the raw lists hold. It appends
		// to the scaled lists, so those must be empty before it runs.
		calcSimu();

		blcv.setChartLabels(labels);
		blcv.setChartDataSet(zongdanguchunList2, ganyousanzhiList2,
				gaomiduList2, dimiduList2);
		blcv.setChartRender(120, 0, 20);

		// Example: 23 records put indices 0..9 into list2 and set step to 1. With 7 records, all 7
		// go in at once and the footer is finished immediately.
		listSize = list.size();// 数据总条数
		list2.clear();
		step = 0;
		if (listSize <= 10) {
			isMore = false;
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}

			// With ten or fewer records there is nothing more to load, so the footer stops taking
			// clicks and shows the finished text.
			ll_click_load.setEnabled(false);
			tv_footer_view.setText("数据加载完毕");
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}

		

		// With no records, the header's history section is hidden and the footer is made
		// invisible, but the adapter is still attached so the list shows empty.
		if (list2.size() == 0) {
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
	 * Re-reads and re-pages the list the same way as loadData, but leaves the chart series
	 * untouched. Unlike loadData, it does not change the footer's visibility when nothing is
	 * found.
	 */
	private void loadDataList(){
		list = LocalBloodLipidTable.getInstance().readLocalBloodLipid(serviceNo, userSeq);

		// 将集合中的数据按时间进行排序
		Collections.sort(list, new Comparator<LocalBloodLipid>() {
			public int compare(LocalBloodLipid item, LocalBloodLipid compareItem) {
				long l = Long.parseLong(item.time)
						- Long.parseLong(compareItem.time);
				return l < 0 ? 1 : (l > 0 ? -1 : 0);
			}
		});
		
		listSize = list.size();// 数据总条数
		list2.clear();
		step = 0;
		if (listSize <= 10) {
			isMore = false;
			for (int i = 0; i < listSize; i++) {
				list2.add(list.get(i));
			}

			ll_click_load.setEnabled(false);
			tv_footer_view.setText("数据加载完毕");
		} else {
			isMore = true;
			for (int i = 0; i < 10; i++) {
				list2.add(list.get(i));
			}
			step++;
		}
		
		if (list2.size() == 0) {
			ll_history.setVisibility(View.GONE);
			adapter.setData(list2);
			lv_history.setAdapter(adapter);
		} else {
			ll_history.setVisibility(View.VISIBLE);
			adapter.setData(list2);
			lv_history.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps each raw value onto a piecewise scale with three bands. Values below the series' low
	 * bound map to 0..40, values within the bounds map to 40..80, and values above map to 80..110
	 * after capping at 15. Example for the getChol series: 4.1 gives 40 + 1.1 / 2.2 * 40 = 60. A
	 * value of 20 is capped to 15 and gives 80 + 9.8 / 9.8 * 30 = 110. The leading 0.0 always maps
	 * to 0.
	 */
	private void calcSimu() {
		double rx = 0;
		for (Double value : zongdanguchunList) {
			if (value < 3) {
				rx = value / 3 * 40;
			} else if (value >= 3 && value <= 5.2) {
				rx = 40 + (value - 3) / 2.2 * 40;
			} else {
				// The cap keeps the top band at most 110. Each divisor, such as 9.8 here, is 15
				// minus the upper bound.
				if(value>15.0)value = 15.0;
				rx = 80 + (value - 5.2) / 9.8 * 30;
			}
			zongdanguchunList2.add(rx);
		}

		for (Double value : ganyousanzhiList) {
			if (value < 0.4) {
				rx = value / 0.4 * 40;
			} else if (value >= 0.4 && value <= 2.3) {
				rx = 40 + (value - 0.4) / 1.9 * 40;
			} else {
				if(value>15.0)value = 15.0;
				rx = 80 + (value - 2.3) / 12.7 * 30;
			}
			ganyousanzhiList2.add(rx);
		}

		for (Double value : gaomiduList) {
			if (value < 0.9) {
				rx = value / 0.9 * 40;
			} else if (value >= 0.9 && value <= 1.91) {
				// Here the divisors are written as the difference of the bounds (1.91 - 0.9),
				// which equals the band width used in the other loops.
				rx = 40 + (value - 0.9) / (1.91 - 0.9) * 40;
			} else {
				if(value>15.0)value = 15.0;
				rx = 80 + (value - 1.91) / 13.09 * 30;
			}
			gaomiduList2.add(rx);
		}

		for (Double value : dimiduList) {
			if (value < 2.8) {
				rx = value / 2.8 * 40;
			} else if (value >= 2.8 && value <= 4.14) {
				rx = 40 + (value - 2.8) / (4.14 - 2.8) * 40;
			} else {
				if(value>15.0)value = 15.0;
				rx = 80 + (value - 4.14) / 10.86 * 30;
			}
			dimiduList2.add(rx);
		}
	}

	/**
	 * 查看单曲线图
	 */
	private void showSingleChart(int chartState) {

		// Each case charts one already-scaled series and marks 40 to 80 as the normal band, which
		// matches calcSimu's in-range band. It also highlights the matching button and resets the
		// other three. Values outside 1 to 4 change nothing.
		switch (chartState) {
		case 1:
			blcv.setSingleChartDataSet(1, zongdanguchunList2);
			blcv.setChartRender(120, 0, 20);
			blcv.scrollToRight();
			blcv.getLineChart().setMaxNormal(80);
			blcv.getLineChart().setMinNormal(40);
			blcv.invalidate();

			bt_zongdanguchun.setTextColor(getResources().getColor(
					R.color.chart_cyanblue));
			bt_zongdanguchun
					.setBackgroundResource(R.drawable.shape_corner_frame_blue_press);

			bt_ganyousanzhi.setTextColor(0xff000000);
			bt_ganyousanzhi
					.setBackgroundResource(R.drawable.shape_corner_frame_yellow);

			bt_gaomidu.setTextColor(0xff000000);
			bt_gaomidu
					.setBackgroundResource(R.drawable.shape_corner_frame_puple);

			bt_dimidu.setTextColor(0xff000000);
			bt_dimidu.setBackgroundResource(R.drawable.shape_corner_frame_red);
			break;

		case 2:
			blcv.setSingleChartDataSet(2, ganyousanzhiList2);
			blcv.setChartRender(120, 0, 20);
			blcv.scrollToRight();
			blcv.getLineChart().setMaxNormal(80);
			blcv.getLineChart().setMinNormal(40);
			blcv.invalidate();

			bt_zongdanguchun.setTextColor(0xff000000);
			bt_zongdanguchun
					.setBackgroundResource(R.drawable.shape_corner_frame_blue);

			bt_ganyousanzhi.setTextColor(getResources().getColor(
					R.color.chart_yellow));
			bt_ganyousanzhi
					.setBackgroundResource(R.drawable.shape_corner_frame_yellow_press);

			bt_gaomidu.setTextColor(0xff000000);
			bt_gaomidu
					.setBackgroundResource(R.drawable.shape_corner_frame_puple);

			bt_dimidu.setTextColor(0xff000000);
			bt_dimidu.setBackgroundResource(R.drawable.shape_corner_frame_red);
			break;

		case 3:
			blcv.setSingleChartDataSet(3, gaomiduList2);
			blcv.setChartRender(120, 0, 20);
			blcv.scrollToRight();
			blcv.getLineChart().setMaxNormal(80);
			blcv.getLineChart().setMinNormal(40);
			blcv.invalidate();

			bt_zongdanguchun.setTextColor(0xff000000);
			bt_zongdanguchun
					.setBackgroundResource(R.drawable.shape_corner_frame_blue);

			bt_ganyousanzhi.setTextColor(0xff000000);
			bt_ganyousanzhi
					.setBackgroundResource(R.drawable.shape_corner_frame_yellow);

			bt_gaomidu.setTextColor(getResources().getColor(R.color.chart_puple));
			bt_gaomidu
					.setBackgroundResource(R.drawable.shape_corner_frame_puple_press);

			bt_dimidu.setTextColor(0xff000000);
			bt_dimidu.setBackgroundResource(R.drawable.shape_corner_frame_red);
			break;
			
		case 4:
			blcv.setSingleChartDataSet(4, dimiduList2);
			blcv.setChartRender(120, 0, 20);
			blcv.scrollToRight();
			blcv.getLineChart().setMaxNormal(80);
			blcv.getLineChart().setMinNormal(40);
			blcv.invalidate();

			bt_zongdanguchun.setTextColor(0xff000000);
			bt_zongdanguchun
					.setBackgroundResource(R.drawable.shape_corner_frame_blue);

			bt_ganyousanzhi.setTextColor(0xff000000);
			bt_ganyousanzhi
					.setBackgroundResource(R.drawable.shape_corner_frame_yellow);

			bt_gaomidu.setTextColor(0xff000000);
			bt_gaomidu
					.setBackgroundResource(R.drawable.shape_corner_frame_puple);

			bt_dimidu.setTextColor(getResources().getColor(R.color.chart_cyanred));
			bt_dimidu.setBackgroundResource(R.drawable.shape_corner_frame_red_press);
			break;
		}

	}

	/**
	 * Finishes a footer load after the delayed Runnable has extended list2. It refreshes the rows
	 * and disables the footer once no pages remain. It also swaps the spinner back to the
	 * clickable footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isMore) {
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
			} else {
				adapter.notifyDataSetChanged();
				// Example: with 23 records, the third tap brings list2 to 23, which equals
				// listSize, so paging ends here.
				if (listSize == list2.size()) {
					isMore = false;
					ll_click_load.setEnabled(false);
					tv_footer_view.setText("数据加载完毕");
				}
			}
			// This runs on every message, so the footer reappears even after loading has finished;
			// only its enabled state and text record that.
			ll_click_load.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.INVISIBLE);
		};
	};

	private TextView countTextView;

	private LayoutInflater factory;

	private View allMemberView;

	private BloodLipidHistoryReceiver br;
	

	private RelativeLayout toChatLayout;

	private RelativeLayout toCommentLayout;

	private EditText commentContext;

	/**
	 * 血脂历史页面设置
	 * 
	 */
	private void setupView() {
		// Builds the list header (chart, series buttons, action bar) and the footer, and prepares
		// the chart popup. It must run before loadData, which uses all of these.
		factory = LayoutInflater.from(this);

		allMemberView = factory
				.inflate(R.layout.bloodlipid_list_itemtop_history, null);

		countTextView = (TextView) allMemberView
				.findViewById(R.id.newCommentText);
		// 查找到数据库新消息
		HEApplication app = HEApplication.getInstance();
		// Reads unread comment messages for the logged-in user, filtered by 9 and the BLOOD_LIPID
		// constant. The same pair of keys is used when they are marked read in onClick.
		datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(
				app.getLoginUserInfoPid(),9,GlobalConstant.BLOOD_LIPID);
		Collections.sort(datalistcomment);
		if (datalistcomment.size() > 0) {

			// 显示最新评论条数
			countTextView.setVisibility(View.VISIBLE);
			// Example: two unread messages give the text with count 2. With none, the view keeps
			// its layout visibility and text.
			countTextView.setText("有" + datalistcomment.size() + "条新评论");

		}
		countTextView.setOnClickListener(this);
		
		//注册评论
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("commentDoHistory");
		br = new BloodLipidHistoryReceiver();
		// The receiver is registered on the application context, so it outlives this screen unless
		// onBackPressed or onDestroy unregisters it.
		getApplicationContext().registerReceiver(br, intentFilter);
		
		ll_history = (LinearLayout) allMemberView.findViewById(R.id.ll_history);
		lv_history = (ListView) findViewById(R.id.lv_history);

		// 数据
		adapter = new BloodLipidHistoryAdapter(this);

		// The footer holds two alternating parts: ll_click_load, the tap target, and ll_loading,
		// the spinner shown during the delayed load.
		footerView = View.inflate(getApplicationContext(),
				R.layout.footer_load_more, null);

		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);

		ll_click_load = (LinearLayout) footerView
				.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);// 设置底部View点击事件

		// The footer is added before loadData first calls setAdapter. ListView on older platform
		// versions rejects footer views added after an adapter is set.
		lv_history.addFooterView(footerView);

		lv_history.setOnItemClickListener(this);

		// 四个血脂项目层按钮
		bt_zongdanguchun = (Button) allMemberView
				.findViewById(R.id.bt_zongdanguchun2);
		bt_ganyousanzhi = (Button) allMemberView
				.findViewById(R.id.bt_ganyousanzhi2);
		bt_gaomidu = (Button) allMemberView.findViewById(R.id.bt_gaomidu2);
		bt_dimidu = (Button) allMemberView.findViewById(R.id.bt_dimidu2);

		bt_zongdanguchun.setOnClickListener(this);
		bt_ganyousanzhi.setOnClickListener(this);
		bt_gaomidu.setOnClickListener(this);
		bt_dimidu.setOnClickListener(this);

		// The header takes row 0, so onItemClick subtracts one to get a data index.
		lv_history.addHeaderView(allMemberView);

		blcv = (BloodLipidChartView) allMemberView.findViewById(R.id.blcv);
		blcv.setOnPointClickListener(new OnPointClickListener() {

			@Override
			public void onPointClick(int position, int type) {

				switch (type) {
				case 1:
					// Chart position p (1..n) maps to list index n - p because the series is
					// reversed and starts with an extra zero. Example: list [c, b, a] charts as
					// [0, a, b, c], so position 3 (c) gives index 3 - 3 = 0.
					record = list.get(list.size() - position);
					tv_bloodlipid_name.setText("总胆固醇");
					// This case shows the parsed double, while the other cases show the stored
					// string. The red/green limits in every case match calcSimu's in-range bounds
					// for that series.
					tv_chart_value.setText(Double.parseDouble(record.getChol()) + "");
					if (Double.parseDouble(record.getChol()) < 3
							|| Double.parseDouble(record.getChol()) > 5.2) {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_red));
					} else {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_green));
					}
					break;
				case 2:
					record = list3.get(list3.size() - position);
					tv_bloodlipid_name.setText("甘油三酯");
					tv_chart_value.setText(record.getTrig());
					if (Double.parseDouble(record.getTrig()) < 0.4
							|| Double.parseDouble(record.getTrig()) > 2.3) {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_red));
					} else {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_green));
					}
					break;
				case 3:
					record = list4.get(list4.size() - position);
					tv_bloodlipid_name.setText("高密度脂蛋白");
					tv_chart_value.setText(record.getHdl());
					if (Double.parseDouble(record.getHdl()) < 0.9
							|| Double.parseDouble(record.getHdl()) > 1.91) {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_red));
					} else {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_green));
					}
					break;
				case 4:
					record = list5.get(list5.size() - position);
					tv_bloodlipid_name.setText("低密度脂蛋白");
					tv_chart_value.setText(record.getLdl());
					if (Double.parseDouble(record.getLdl()) < 2.8
							|| Double.parseDouble(record.getLdl()) > 4.14) {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_red));
					} else {
						tv_chart_value.setTextColor(getResources().getColor(R.color.history_color_green));
					}
					break;
				}

				// Every case sets record first, so this line always formats the picked record's
				// time. A type outside 1 to 4 would reach it with the previous record.
				tv_chart_date.setText(format.format(new Date(Long
						.parseLong(record.time))));

				// 1.得到要显示PopupWindow的view在窗口中的坐标xy
				int[] location = new int[2];
				// The chart's window position is read here but not used in the placement below.
				blcv.getLocationInWindow(location);
				// 2.得到要显示PopupWindow的view的宽高
				int width = blcv.getWidth();
				int height = blcv.getHeight();

				// 注意:必需先设置宽高，再showAsDropDown()
				// 3.获得要显示的布局view,并且计算view的宽高
				popView.measure(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The popup content must be measured before its size is read. Otherwise the
				// measured width and height are zero.
				int viewWidth = popView.getMeasuredWidth();
				int viewHeight = popView.getMeasuredHeight();
				// 4.设置显示要显示布局的宽高
				mPopupWindow.setWidth(viewWidth);
				mPopupWindow.setHeight(viewHeight);
				// 5.获得设置后PopupWindow的宽高
				int popWidth = mPopupWindow.getWidth();
				// The offsets center the popup over the chart. showAsDropDown anchors at the
				// chart's bottom-left, so a chart 400 high with a popup 100 high gets a y offset
				// of -(300 / 2) - 100 = -250. The popup then spans 150..250 above the bottom,
				// around the chart's middle.
				int popHeight = mPopupWindow.getHeight();

				// 6.显示PopupWindow
				mPopupWindow.showAsDropDown(blcv, (width - popWidth) / 2,
						-(height - popHeight) / 2 - popHeight);

			}
		});

		// 初始化弹出View以备用
		popView = View.inflate(this, R.layout.popup_chart_bloodlipid, null);
		// These popup views are filled on each chart point click; the popup itself is created once
		// here and reused.
		tv_bloodlipid_name = (TextView) popView
				.findViewById(R.id.tv_bloodlipid_name);
		tv_chart_value = (TextView) popView.findViewById(R.id.tv_chart_value);
		tv_chart_date = (TextView) popView.findViewById(R.id.tv_chart_date);
		RelativeLayout rl_chart_detail = (RelativeLayout) popView
				.findViewById(R.id.rl_chart_detail);

		rl_chart_detail.setOnClickListener(this);
		// 初始化弹出框
		mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);// 点击外部区域，窗口消失
		mPopupWindow.setFocusable(true);// 响应手机的返回键
		mPopupWindow.setTouchable(true);
		// A background drawable is set so the outside-touch dismissal takes effect; older platform
		// versions ignore outside touches without one.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

		//评论
		toChatLayout = (RelativeLayout) findViewById(R.id.lipidRelativelayout06);

		// The comment bar is hidden and shown by the receiver, onBackPressed and toCommentSend.
		// Its text box supplies the comment body.
		toCommentLayout = (RelativeLayout) findViewById(R.id.lipidRelativelayout);
		commentContext = (EditText) findViewById(R.id.lipidEditText);

	}

	/**
	 * The action bar lives in the list header, not the activity layout, so its buttons are found
	 * through allMemberView.
	 */
	private void setupActionBar() {
		Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
		back.setOnClickListener(this);
		Help.setOnClickListener(this);
		
		TextView tv = (TextView) allMemberView.findViewById(R.id.actionbar_compat_text);
		tv.setText("血脂");
		Help.setText("筛选");
	}
	/**
	 * The filter dialog, kept so the query button can dismiss it. It is only set after the filter
	 * button has been tapped.
	 */
	private AlertDialog dialog;
	@Override
	public void onClick(View v) {
		// Handles header, footer, popup and filter dialog clicks, all registered with this
		// activity as listener.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;

		case R.id.actionbar_right_btn:
			// The dialog is built with this activity as its click listener, which is how its
			// range, state and query views reach the cases below.
			dialog = ProgressDialogHelper.showChooseHistory(this, this);
			break;
		case R.id.newCommentText:
			Intent mIntent = new Intent(BloodLipidHistoryActivity2.this,
					NewCommentActivity.class);
			// 将评论未读设置已读
			HEApplication app = HEApplication.getInstance();
			// Marks the same messages read that setupView counted, then hides the count before
			// opening the comment list.
			MessageTable.getInstance().upadteState("9", app.getLoginUserInfoPid(),
					GlobalConstant.BLOOD_LIPID);
			HEApplication.getInstance().isMeasurement = true;
			countTextView.setVisibility(View.GONE);
			startActivity(mIntent);
			break;

		case R.id.bt_zongdanguchun2:
			// Each series button shows its backing list in full. The paging footer is removed, so
			// that list is not split into pages.
			state = 1;
			showSingleChart(1);
			if(list.size()==0){
				ll_history.setVisibility(View.GONE);
			}else{
				ll_history.setVisibility(View.VISIBLE);
			}
			adapter.setData(list);
			// Removing the footer before setAdapter means the footer does not return on later
			// switches; only a restart adds it back.
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;// 总胆固醇
		case R.id.bt_ganyousanzhi2:
			state = 2;
			showSingleChart(2);
			if(list3.size()==0){
				ll_history.setVisibility(View.GONE);
			}else{
				ll_history.setVisibility(View.VISIBLE);
			}

			adapter.setData(list3);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;// 甘油三酯
		case R.id.bt_gaomidu2:
			state = 3;
			showSingleChart(3);
			if(list4.size()==0){
				ll_history.setVisibility(View.GONE);
			}else{
				ll_history.setVisibility(View.VISIBLE);
			}
			adapter.setData(list4);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;// 高密度脂蛋白
		case R.id.bt_dimidu2:
			state = 4;
			showSingleChart(4);
			if(list5.size()==0){
				ll_history.setVisibility(View.GONE);
			}else{
				ll_history.setVisibility(View.VISIBLE);
			}

			adapter.setData(list5);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			break;// 低密度脂蛋白
		case R.id.rl_choose_change:
			// The last argument tells showPop which index field the picked item goes into: 1 for
			// rangePosition, anything else for statePosition.
			showPop(et_choose_range, aryRange, 1);
			break;
		case R.id.rl_choose_state:
			showPop(et_choose_state, aryState, 2);
			break;
		case R.id.bt_history_query:
			String range = et_choose_range.getText().toString().trim();
			String hisstate = et_choose_state.getText().toString().trim();
			// Both selections must be filled in before any query runs; a missing one shows a toast
			// and leaves the dialog open.
			if (!StringHelper.isText(range)) {
				Utils.Toast(getApplicationContext(), "请选择范围");
				break;
			}

			if (!StringHelper.isText(hisstate)) {
				Utils.Toast(getApplicationContext(), "请选择状态");
				break;
			}
			// dialog was set when the filter button opened this dialog, which is the only way
			// these query views are reached.
			dialog.dismiss();
			long startTime = 0, endTime = System.currentTimeMillis();

			// Range 0 uses a fixed constant lower bound. Ranges 1 and 2 go back 7 or 30 days from
			// now; the L suffix keeps the day arithmetic in long.
			switch (rangePosition) {
			case 0:
				startTime = 631123200000L;
				break;
			case 1:
				startTime = endTime - 7 * 24 * 60 * 60 * 1000L;
				break;
			case 2:
				startTime = endTime - 30 * 24 * 60 * 60 * 1000L;
				break;
			}

			String mState = "";
			// Picker positions map in reverse to the state codes passed to getRecordsByDate: 0
			// becomes "2", 1 becomes "1" and 2 becomes "0".
			switch (statePosition) {
			case 0:
				mState = "2";
				break;
			case 1:
				mState = "1";
				break;
			case 2:
				mState = "0";
				break;
			}
			list2.clear();
			isChoose = true;

			// The query is repeated for whichever view is current. State 0 rebuilds all four
			// series, while states 1 to 4 replace only their own list and series.
			switch (state) {
			case 0:
				list.clear();
				list3.clear();
				list4.clear();
				list5.clear();
				list = LocalBloodLipidTable.getInstance().getRecordsByDate(
						serviceNo, userSeq, startTime, endTime, mState,
						state);
				// Same newest-first order as loadData, so chart positions map back to list indices
				// the same way.
				Collections.sort(list, new Comparator<LocalBloodLipid>() {

					@Override
					public int compare(LocalBloodLipid item,
							LocalBloodLipid compareItem) {
						long l = Long.parseLong(item.time)
								- Long.parseLong(compareItem.time);
						return l < 0 ? 1 : (l > 0 ? -1 : 0);
					}
				});

				// list3 to list5 are refilled from the new list, so all four series describe the
				// same filtered records.
				for (LocalBloodLipid bl : list) {
					list3.add(bl);
					list4.add(bl);
					list5.add(bl);
				}

				zongdanguchunList.clear();
				ganyousanzhiList.clear();
				gaomiduList.clear();
				dimiduList.clear();
				zongdanguchunList2.clear();
				ganyousanzhiList2.clear();
				gaomiduList2.clear();
				dimiduList2.clear();
				// The raw and scaled lists were cleared first, because calcSimu appends and would
				// otherwise stack old points in front of the new ones.
				for (int i = 0; i < list.size(); i++) {
					zongdanguchunList.add(0,
							Double.parseDouble(list.get(i).getChol()));
					ganyousanzhiList.add(0,
							Double.parseDouble(list.get(i).getTrig()));
					gaomiduList.add(0,
							Double.parseDouble(list.get(i).getHdl()));
					dimiduList.add(0,
							Double.parseDouble(list.get(i).getLdl()));
				}
				// The leading zero keeps the position-to-index mapping used by onPointClick.
				// labels is not rebuilt and keeps the count from loadData.
				zongdanguchunList.add(0, 0.0);
				ganyousanzhiList.add(0, 0.0);
				gaomiduList.add(0, 0.0);
				dimiduList.add(0, 0.0);
				calcSimu();

				blcv.setChartDataSet(zongdanguchunList2, ganyousanzhiList2,
						gaomiduList2, dimiduList2);
				blcv.setChartRender(120, 0, 20);
				blcv.invalidate();
				blcv.scrollToRight();

				if(list.size()==0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				// In state 0, a filter result is shown unpaged: every matched record goes into
				// list2 and the footer is removed.
				list2.clear();
				for (LocalBloodLipid lbl : list) {
					list2.add(lbl);
				}
				adapter.setData(list2);
				lv_history.setAdapter(adapter);
				lv_history.removeFooterView(footerView);
				break;

			case 1:
				// Only list and the getChol series are replaced; list3 to list5 and the other
				// series keep their earlier records.
				list = LocalBloodLipidTable.getInstance().getRecordsByDate(
						serviceNo, userSeq, startTime, endTime, mState,
						state);

				// 将集合中的数据按时间进行排序
				Collections.sort(list, new Comparator<LocalBloodLipid>() {
					public int compare(LocalBloodLipid item,
							LocalBloodLipid compareItem) {
						long l = Long.parseLong(item.time)
								- Long.parseLong(compareItem.time);
						return l < 0 ? 1 : (l > 0 ? -1 : 0);
					}
				});
				zongdanguchunList.clear();

				zongdanguchunList2.clear();
				for (int i = 0; i < list.size(); i++) {
					double value = Double.parseDouble(list.get(i).getChol());
					zongdanguchunList.add(0,value);
				}
				zongdanguchunList.add(0, 0.0);

				
				// Same scale as calcSimu's first loop, repeated inline because calcSimu would
				// append to all four scaled lists.
				double rx = 0;
				for (Double value : zongdanguchunList) {
					if (value < 3) {
						rx = value / 3 * 40;
					} else if (value >= 3 && value <= 5.2) {
						rx = 40 + (value - 3) / 2.2 * 40;
					} else {
						if(value>15.0)value = 15.0;
						rx = 80 + (value - 5.2) / 9.8 * 30;
					}
					zongdanguchunList2.add(rx);
				}
				showSingleChart(1);
				if(list.size()==0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				adapter.setData(list);
				lv_history.setAdapter(adapter);
				lv_history.removeFooterView(footerView);
				break;
			case 2:
				// State 2 replaces list3 and its series. list3 is reassigned, so it no longer
				// shares a list with list, though the table may return the same objects.
				list3 = LocalBloodLipidTable.getInstance().getRecordsByDate(
						serviceNo, userSeq, startTime, endTime, mState,
						state);

				// 将集合中的数据按时间进行排序
				Collections.sort(list3, new Comparator<LocalBloodLipid>() {
					public int compare(LocalBloodLipid item,
							LocalBloodLipid compareItem) {
						long l = Long.parseLong(item.time)
								- Long.parseLong(compareItem.time);
						return l < 0 ? 1 : (l > 0 ? -1 : 0);
					}
				});

				ganyousanzhiList.clear();
				ganyousanzhiList2.clear();
				for (int i = 0; i < list3.size(); i++) {
					ganyousanzhiList.add(0,Double.parseDouble(list3.get(i).getTrig()));
				}
				ganyousanzhiList.add(0, 0.0);

				// Same scale as calcSimu's second loop: bounds 0.4 and 2.3, then a cap at 15.
				rx = 0;
				for (Double value : ganyousanzhiList) {
					if (value < 0.4) {
						rx = value / 0.4 * 40;
					} else if (value >= 0.4 && value <= 2.3) {
						rx = 40 + (value - 0.4) / 1.9 * 40;
					} else {
						if(value>15.0)value = 15.0;
						rx = 80 + (value - 2.3) / 12.7 * 30;
					}
					ganyousanzhiList2.add(rx);
				}
				showSingleChart(2);
				if(list3.size()==0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				adapter.setData(list3);
				lv_history.setAdapter(adapter);
				lv_history.removeFooterView(footerView);
				break;

			case 3:
				// State 3 replaces list4 and the getHdl series, scaled with the 0.9 and 1.91
				// bounds below.
				list4 = LocalBloodLipidTable.getInstance().getRecordsByDate(
						serviceNo, userSeq, startTime, endTime, mState,
						state);

				// 将集合中的数据按时间进行排序
				Collections.sort(list4, new Comparator<LocalBloodLipid>() {
					public int compare(LocalBloodLipid item,
							LocalBloodLipid compareItem) {
						long l = Long.parseLong(item.time)
								- Long.parseLong(compareItem.time);
						return l < 0 ? 1 : (l > 0 ? -1 : 0);
					}
				});

				gaomiduList.clear();
				gaomiduList2.clear();
				for (int i = 0; i < list4.size(); i++) {
					gaomiduList.add(0,Double.parseDouble(list4.get(i).getHdl()));
				}
				gaomiduList.add(0, 0.0);

				rx = 0;
				for (Double value : gaomiduList) {
					if (value < 0.9) {
						rx = value / 0.9 * 40;
					} else if (value >= 0.9 && value <= 1.91) {
						rx = 40 + (value - 0.9) / (1.91 - 0.9) * 40;
					} else {
						if(value>15.0)value = 15.0;
						rx = 80 + (value - 1.91) / 13.09 * 30;
					}
					gaomiduList2.add(rx);
				}
				showSingleChart(3);
				if(list4.size()==0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				adapter.setData(list4);
				lv_history.setAdapter(adapter);
				lv_history.removeFooterView(footerView);
				break;

			case 4:
				// State 4 replaces list5 and the getLdl series, scaled with the 2.8 and 4.14
				// bounds below.
				list5 = LocalBloodLipidTable.getInstance().getRecordsByDate(
						serviceNo, userSeq, startTime, endTime, mState,
						state);

				// 将集合中的数据按时间进行排序
				Collections.sort(list5, new Comparator<LocalBloodLipid>() {
					public int compare(LocalBloodLipid item,
							LocalBloodLipid compareItem) {
						long l = Long.parseLong(item.time)
								- Long.parseLong(compareItem.time);
						return l < 0 ? 1 : (l > 0 ? -1 : 0);
					}
				});

				dimiduList.clear();
				dimiduList2.clear();
				for (int i = 0; i < list5.size(); i++) {
					dimiduList.add(0,Double.parseDouble(list5.get(i).getLdl()));
				}
				dimiduList.add(0, 0.0);

				rx = 0;
				for (Double value : dimiduList) {
					if (value < 2.8) {
						rx = value / 2.8 * 40;
					} else if (value >= 2.8 && value <= 4.14) {
						rx = 40 + (value - 2.8) / (4.14 - 2.8) * 40;
					} else {
						if(value>15.0)value = 15.0;
						rx = 80 + (value - 4.14) / 10.86 * 30;
					}
					dimiduList2.add(rx);
				}
				showSingleChart(4);
				if(list5.size()==0){
					ll_history.setVisibility(View.GONE);
				}else{
					ll_history.setVisibility(View.VISIBLE);
				}
				adapter.setData(list5);
				lv_history.setAdapter(adapter);
				lv_history.removeFooterView(footerView);
				break;

			}

			break;
		case R.id.ll_click_load:
			// The footer swaps to its spinner until the handler message arrives one second later.
			ll_click_load.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isMore) {
						// Copies the next ten indices and stops early when list2 catches up with
						// list. Example: with 23 records and step 2, it copies 20, 21 and 22, then
						// breaks when sizes match at 23.
						for (int i = step * 10; i < (step + 1) * 10; i++) {
							if (list2.size() == list.size()) {
								break;
							}
							list2.add(list.get(i));
						}
						step++;
					}
					// The message is sent whether or not a page was added, so the spinner always
					// ends.
					handler.sendEmptyMessage(0);
				}
			}, 1000);
			break;
		// Opens the record picked on the chart and closes the popup. The popup's detail area can
		// only be tapped after a point click has set record.
		case R.id.rl_chart_detail:
			Intent intent = new Intent(getApplicationContext(),BloodLipidDisplayActivity.class);
			intent.putExtra("record", record);
			startActivity(intent);
			if(mPopupWindow!=null){
				mPopupWindow.dismiss();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int firstPosition,
			long id) {
		Intent mIntent;
		// Row 0 is the header, so the tap there returns early; data rows start at index 1.
		int position = firstPosition - 1;
		if (position < 0) {
			return;
		}
		// Unfiltered paging view: the check skips the footer row, which sits at index list2.size()
		// + 1. Example: with ten rows, the footer is 11 and fails the check.
		if (!isChoose && state == 0) {
			if (firstPosition <= list2.size()) {
					mIntent = new Intent(getApplicationContext(),
						BloodLipidDisplayActivity.class);
				mIntent.putExtra("record", list2.get(position));
				startActivity(mIntent);
			}
		} else {
			// In state 0 after a filter, list holds the same records as list2, so list is used for
			// the lookup.
			LocalBloodLipid lbl = null;
			switch (state) {
			case 0:
			case 1:
				lbl = list.get(position);
				break;
			case 2:
				lbl = list3.get(position);
				break;
			case 3:
				lbl = list4.get(position);
				break;
			case 4:
				lbl = list5.get(position);
				break;
			}
			mIntent = new Intent(getApplicationContext(),
					BloodLipidDisplayActivity.class);
			mIntent.putExtra("record", lbl);
			startActivity(mIntent);
		}
	}

	private PopupWindow pw;

	/**
	 * Shows a dropdown of ary under et. A tap writes the chosen text into et and saves its index
	 * in rangePosition or statePosition, which the query later switches on.
	 */
	private void showPop(final EditText et, final String[] ary, final int type) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.tv_item_spinner, ary);
		ListView lv_status = new ListView(this);
		lv_status.setAdapter(adapter);
		lv_status.setDivider(null);
		lv_status.setDividerHeight(0);
		lv_status.setCacheColorHint(0);

		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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

		// The dropdown matches the text box's width. pw is kept in a field so the item listener
		// can dismiss it and clear it.
		pw = new PopupWindow(lv_status, et.getWidth(), LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et);

	}
	
	// 当前评论对应的数据信息
		private String dataId;
		/**
		 * These fields are filled by BloodLipidHistoryReceiver and read by toCommentSend and
		 * CommonCallBack. position indexes the list chosen by state at callback time.
		 */
		private String datareplyId;

		private int position;

		private String commentDataMeasureTime;

		private String dataCommentBefore;

		private String dataName;

		/**
		 * Sends the typed comment for the record announced by the last broadcast. Empty text or a
		 * missing dataId stops with a toast before any request is made.
		 */
		public void toCommentSend(View v) {
			String context = commentContext.getEditableText().toString().trim();
			if (context.isEmpty()) {

				Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
			} else {
				String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo()
						.getId();
				CommonMod commonMod = new CommonMod();
				commonMod.setUserId(tempUserId);
				// 回复数据评论用的main值为dataId
				if (!StringHelper.isText(dataId)) {
					Utils.Toast(this, "数据Id不存在");
				} else {
					// The comment is attached to the record through dataId; a reply also carries
					// datareplyId when one was broadcast.
					commonMod.setDataId(dataId);

					commonMod.setContext(context);
					commonMod.setUserType("1");
					// 校验是否有回复ReplyId
					if (StringHelper.isText(datareplyId)) {
						commonMod.setReplyId(datareplyId);
					}
					// The request carries the service name and the JSON form of CommonMod.
					Gson gson = new Gson();
					String string = gson.toJson(commonMod, CommonMod.class);
					Log.e(TAG, "血糖评论依据:" + string);
					BaseParam param = new BaseParam();
					param.putService("USER_FRIEND_DATAREVIEW");
					param.putInfo(string);

					AToolHttp mHttp = new AToolHttp();
					// The text is passed to the callback because the box is cleared right after
					// posting, before the response can arrive.
					CommonCallBack callBack = new CommonCallBack(context);
					mHttp.post("http://203.0.113.10:29203/api/mCloud?", param,
							callBack);
					// The bar is hidden and the keyboard toggled as soon as the request is sent,
					// without waiting for its result.
					commentContext.setText("");
					toCommentLayout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}

		/**
		 * Unread comment messages read by setupView; their count drives the header's new-comment
		 * text.
		 */
		List<HMessage> datalistcomment = new ArrayList<HMessage>();
		private boolean isNoAdd = true;
		@Override
		public void onBackPressed() {
			// Back first closes an open comment bar. Only a second press unregisters the receiver
			// and finishes the screen.
			if (toCommentLayout.getVisibility() == View.VISIBLE) {
				toCommentLayout.setVisibility(View.GONE);
			} else {
				if(br!=null){
					BloodLipidHistoryActivity2.this.getApplicationContext()
							.unregisterReceiver(br);
					// br is nulled so onDestroy does not unregister it a second time, which would
					// throw IllegalArgumentException.
					br = null;
				}
				finish();
			}
		}

		@Override
		protected void onDestroy() {
			// Unregisters the receiver if back did not already do so, because it was registered on
			// the application context, which outlives this activity.
			if (br != null) {
				getApplicationContext().unregisterReceiver(br);
				br = null;
			}
			super.onDestroy();
		}

		/**
		 * 点击评论按钮后获取对应评论数据
		 * 
		 *
		 */
		class BloodLipidHistoryReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Stores which record and reply the next comment is for, then opens the comment
				// bar with focus. All later comment handling reads these fields.
				if (intent.getAction().equals("commentDoHistory")) {
					Log.e(TAG, "弹出评论条"
							+ intent.getStringExtra("dataComment"));
					dataId = intent.getStringExtra("dataComment");

					dataCommentBefore = intent
							.getStringExtra("dataCommentBefore");

					// A missing position defaults to 0, which then indexes the first record when
					// the reply arrives.
					position = intent.getIntExtra("position", 0);

					commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
					datareplyId = intent.getStringExtra("datareplyId");

					dataName = intent.getStringExtra("dataName");
					// 校验是否有发送给他人的
					if (StringHelper.isText(dataName)) {
						// A named target turns the hint into a reply prompt; otherwise the generic
						// comment hint is used.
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
		 * 评论请求的回调函数
		 * 
		 * 
		 */
		private class CommonCallBack extends AjaxCallBack<String> {
			/**
			 * Comment text captured at send time. It is later stored locally as the new review
			 * entry's body.
			 */
			private String commonContent;

			public CommonCallBack(String commonContent) {
				this.commonContent = commonContent;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request is only logged. The comment box was already cleared, so the
				// typed text is not restored.
				Log.e(TAG, "请求失败");

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e(TAG, "arg0:" + Uri.decode(result));
				// An empty anonymous subclass is created; parser fills status and error from the
				// response.
				CommonRecentDataParser p = new CommonRecentDataParser() {
				};
				p.parser(result);
				if (p.status == BaseParser.SUCCESS_CODE) {
					Toast.makeText(BloodLipidHistoryActivity2.this, "评论成功",

							Toast.LENGTH_LONG).show();
					DataReviewObject mDataDataReviewObject = new DataReviewObject();
					mDataDataReviewObject.setId("");
					String tempUserName = HEApplication.getInstance().getLoginRegistUserInfo().getUserName();
					mDataDataReviewObject.setName(tempUserName);
					// A missing reply id is stored as an empty string rather than left unset.
					if (!StringHelper.isText(datareplyId)) {
						mDataDataReviewObject.setReplyId("");
					} else {
						mDataDataReviewObject.setReplyId(datareplyId);
					}
					mDataDataReviewObject.setContext(commonContent);
					mDataDataReviewObject.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					String tempUserId = HEApplication.getInstance()
							.getLoginRegistUserInfo().getId();
					mDataDataReviewObject.setUserId(tempUserId);
					mDataDataReviewObject.setType("1");

					// 解析组装处理的数据
					Gson gson = new Gson();
					String localData = gson.toJson(mDataDataReviewObject,
							DataReviewObject.class);
					// The review string is treated as a JSON array. The next step strips its
					// closing bracket and appends the new entry. Example: "[{a}]" becomes "[{a}" +
					// "," + entry + "]". For "[]", the comma is skipped, giving "[" + entry + "]".
					Log.e(TAG, "最近数据更新之前 gson格式化后:" + localData);

					// 将最新添加的评论拼接到原有评论之后
					String dataReviewAll = dataCommentBefore.replace("]", "")
							+ ("[]".equals(dataCommentBefore) ? "" : ",") + localData + "]";
					Log.e(TAG, "最近数据添加评论gson格式化后:" + dataReviewAll + " time="
							+ commentDataMeasureTime);
					
					//数据存在数据库里就修改
					
					if(LocalBloodLipidTable.getInstance().isExists(commentDataMeasureTime)){
						// The stored row is matched by measure time and is only updated when it
						// exists.
						LocalBloodLipidTable.getInstance().updateReviewString(
								dataReviewAll, commentDataMeasureTime);
					}
					
					// The in-memory record is updated in the list that was showing, so the adapter
					// redraws it with the new comment. In state 0, position indexes list2.
					if (state == 1) {
						list.get(position).reviewString = dataReviewAll;
					} else if (state == 2) {
						list3.get(position).reviewString = dataReviewAll;
					} else if (state == 3) {
						list4.get(position).reviewString = dataReviewAll;
					} else if (state == 4) {
						list5.get(position).reviewString = dataReviewAll;
					} else {
						list2.get(position).reviewString = dataReviewAll;
					}
					
					adapter.notifyDataSetChanged();

				} else {
					String error = p.error;
					Log.e(TAG, "解析失败:" + error);
				}

			}

		}

}
