/*
 * Shows a member's uric acid history as a paged list with a scrollable chart in the list header,
 * and posts comments on single readings. Records come from the local uric table. They are sorted
 * newest first and copied into `list`. The first ten go to `list2` for the adapter. Parallel
 * oldest-first lists feed the chart and the point popup. A filter dialog re-queries by time range
 * and abnormal state and shows every match at once. A local broadcast supplies the target reading
 * for a comment. The server reply then updates both the local row and the visible list item.
 */
package com.solmeza.healthe100;

import android.app.AlarmManager;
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
import com.solmeza.healthe100.adapter.UaRecordListAdapter;
import com.solmeza.healthe100.chart.danguchun.DanguchunChartView;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalUric;
import com.solmeza.healthe100.db.LocalUricTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.net.packets.UaHistoryListData;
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
import java.util.Comparator;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Is the click target for the action bar, the new-comment banner, the filter dialog, the load-more
 * footer and the chart popup, so all these controls go through one `onClick` switch.
 */
public class UaHistoryRecord2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "UricHistoryRecord2";
	private LinearLayout uaHistoryLayout;
    private ListView lv_history;
    private UaRecordListAdapter adapter;
    private String serviceNo,dataName;
    private int userSeq;
    private View allMemberView,popView;
    private DanguchunChartView chartView;
    protected TextView tv_chart_diya,tv_chart_gaoya;
    /**
     * Holds every record of the current query, newest first; the paging code copies from here into
     * `list2`.
     */
    private List<UaHistoryListData> list = new ArrayList<UaHistoryListData>();
    /**
     * Holds the records handed to the adapter: the first page after loading, one more page per
     * footer click, or the whole result after filtering.
     */
    private List<UaHistoryListData> list2 = new ArrayList<UaHistoryListData>();
    /**
     * Raw uric values, oldest first, with a 0.0 placeholder at index 0; chart point indexes read
     * from here, so all parallel lists must keep the same length and order.
     */
    private List<Double> uricList = new ArrayList<Double>();
    /**
     * Holds the same readings as `uricList`, rescaled by a piecewise mapping into the chart's
     * vertical scale; only this list is drawn when data exists.
     */
    private List<Double> uricList2 = new ArrayList<Double>();
    private List<String> dateList = new ArrayList<String>();
    /**
     * One empty label per record plus a leading one, padded to at least ten entries.
     */
    private List<String> labels = new  ArrayList<String>();
    private List<String>  diagnosisList = new ArrayList<String>();
    private List<String>  proposeList = new ArrayList<String>();
    /**
     * Counts the pages of ten already copied into `list2`; the next page starts at index step*10
     * of `list`.
     */
    private int step = 0;
    private int listSize ;
    /**
     * Index into `list2` of the item being commented on, set from the broadcast and used when the
     * server reply arrives.
     */
    private int position;
    private AlertDialog dialog;
    List<LocalUric> localUricList = null;
    List<HMessage> datalistcomment = new ArrayList<HMessage>();
    /**
     * True while `list` still has records not yet copied into `list2`.
     */
    private boolean isMore = true;

    private RelativeLayout toChatLayout,toCommentLayout;
    View footerView;
    private EditText commentContext;
    private TextView tv_footer_view,countTextView;
    private LinearLayout ll_loading,ll_click_load;
    /**
     * Comment target id and reply target id, both taken from the "commentDoHistory" broadcast.
     */
    private String dataId,datareplyId;
    /**
     * JSON array text of the existing reviews; the new review is spliced into it after a
     * successful post.
     */
    private String dataCommentBefore;
    /**
     * Measurement time of the commented reading, used as the key of the local uric row to update.
     */
    private String commentDataMeasureTime;
    /**
     * Chart point last tapped, used to pick the values passed to the detail screen.
     */
    private int clickposition;
    private TextView tv_chart_uric;
    protected TextView tv_chart_date;
    protected PopupWindow mPopupWindow;
    private UricHistoryReceiver uricReceiver;
    private ScrollView scrollview;
    private LayoutInflater factory;
	/**
	 * Reads the service number and user sequence before building views, because `loadData` queries
	 * the local table with both, and views must exist before `loadData` fills the adapter and
	 * chart.
	 */
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        serviceNo = HomeActivity.getServiceNo(UaHistoryRecord2.this);
        userSeq = HomeActivity.getUserSeq(UaHistoryRecord2.this);
        setContentView(R.layout.root_chol_history2);
        setupRootLayout();
        loadData();
    }

    private void setupRootLayout() {
        setupView();
        setupActionBar();
    }
    /**
     * Rebuilds the list and the chart from every stored reading. With no readings, the chart gets
     * empty data, the header chart area is hidden and the footer is removed.
     */
    private void loadData(){
        localUricList = new ArrayList<LocalUric>();
        localUricList = LocalUricTable.getInstance().readLocalUric(serviceNo, userSeq);
        if(localUricList.size()>0){
			list.clear();
			// Walks the stored rows backwards, but the sort below fixes the final order anyway.
			for (int i = localUricList.size()-1; i >=0; i--) {
				UaHistoryListData item = new UaHistoryListData();
				item.idTime = localUricList.get(i).getId();
				item.ua = localUricList.get(i).getUric();
				item.diagnosis = localUricList.get(i).getDiagnosis();
				//评论内容
				item.reviewString = localUricList.get(i).getReviewString();
				item.dataId = localUricList.get(i).getDataId();
				//用户建议
				item.propose = localUricList.get(i).getPropose();
				list.add(item);
			}
			//按测量时间降序排列
			Collections.sort(list, new Comparator<UaHistoryListData>() {
				// Orders by parsed measurement time: a newer first argument gives -1, equal times
				// give 0, and an older one or an empty time on either side gives 1.
				@Override
				public int compare(UaHistoryListData arg0, UaHistoryListData arg1) {
					int ret = 1;
					if (!arg0.idTime.equals("") && !arg1.idTime.equals("")) {
						Long arg0Time = DateTimeFormatter.formatAsStringDateTime2(arg0.idTime).getTime();
						Long arg1Time = DateTimeFormatter.formatAsStringDateTime2(arg1.idTime).getTime();
						long tmeLong = arg0Time-arg1Time;
						if(tmeLong >= 0){
							ret = 0;
							if(tmeLong > 0){
								ret = -1;
							}
						}
					}
					return ret;
				}
			});

            // Pages ten at a time. For example, 23 records put indexes 0–9 in `list2` and set
            // `step` to 1. With 10 or fewer, everything is shown and the footer is disabled at
            // once.
            listSize = list.size();
            list2.clear();
			step=0;
            if(listSize<=10){
                isMore=false;
                ll_click_load.setEnabled(false);
                tv_footer_view.setText("数据加载完毕");
                for(int i = 0 ; i<listSize;i++){
                    list2.add(list.get(i));
                }
            }else{
                isMore=true;
                for(int i = 0 ; i<10;i++){
                    list2.add(list.get(i));
                }
                step++;
            }
			// Inserting each record at index 0 while walking the newest-first list leaves the
			// chart lists oldest first, so the chart reads left to right in time.
			for (UaHistoryListData record : list) {
				uricList.add(0, Double.valueOf(record.ua));
				dateList.add(0, record.idTime);
				diagnosisList.add(0, record.diagnosis);
				proposeList.add(0, record.propose);
				labels.add("");
			}
			// Maps uric values piecewise onto the chart scale. Below 0.1 the range 0–0.1 maps to
			// -0.22–0.10, e.g. 0.05 gives -0.06. From 0.1 to 0.42 the value keeps its own number,
			// e.g. 0.26 stays 0.26. Above 0.42 it is capped at 2.0 and compressed, e.g. 1.21 gives
			// 0.545 and anything at or above 2.0 gives 0.67.
			for (Double uric : uricList) {
				Double y = 0.0;
				if (uric < 0.1) {
					y = (uric / 0.1) * 0.32 - 0.22;
				} else if (uric >= 0.1 && uric <= 0.42) {
					y = 0.10 + (uric - 0.1) / (0.42 - 0.1) * 0.32;
				} else {
					// Reassigning the loop variable caps only the plotted value; `uricList` keeps
					// the raw reading that the popup shows.
					uric = uric > 2.0 ? 2.0 : uric;
					y = 0.42 + (uric - 0.42) / (2.0 - 0.42) * 0.25;
				}
				uricList2.add(y);
			}
			// Adds the placeholder entry at index 0 to every parallel list together, so a chart
			// point index addresses the same reading in each of them.
			labels.add(0,"");
			dateList.add(0,"");
			uricList.add(0,0.0);
			uricList2.add(0,0.0);
			diagnosisList.add(0,"");
			proposeList.add(0,"");
			// Pads the labels so the chart always has at least ten slots, even with a few
			// readings.
			int count = labels.size();
			if(labels.size() < 10){
				for(int i = 0;i<10-count;i++ ){
					labels.add("");
				}
			}
			adapter.addList(list2);
			chartView.setChartLabels(labels);
			chartView.setChartDate(dateList);
			chartView.setChartDataSet(uricList2);
			// Mid-band limits 0.10 and 0.42 match the bounds of the middle segment of the mapping
			// above, so the normal band lines up with the rescaled points.
			chartView.setChartRender(0.740, -0.22, 0.160);
			chartView.getLineChart().setMaxNormal(0.42);
			chartView.getLineChart().setMinNormal(0.10);
			uaHistoryLayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}else {
			// No readings: the chart gets the still-empty raw list, and the footer is removed, so
			// the adapter is set again after the header and footer change.
			chartView.setChartDate(dateList);
			chartView.setChartDataSet(uricList);
			chartView.setChartRender(0.740, -0.22, 0.160);
			chartView.getLineChart().setMaxNormal(0.42);
			chartView.getLineChart().setMinNormal(0.10);
			chartView.invalidate();
			uaHistoryLayout.setVisibility(View.GONE);
			adapter.addList(list2);
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
		}
    }

    //评论更新数据，无需在画一遍chart
	private void loadDataList(){
		// Re-reads the stored readings and rebuilds only the paged list, using the same sorting
		// and paging as `loadData`; the chart lists are left untouched.
		localUricList = new ArrayList<LocalUric>();
		localUricList = LocalUricTable.getInstance().readLocalUric(serviceNo, userSeq);
		if(localUricList.size()>0){
			list.clear();
			for (int i = localUricList.size()-1; i >=0; i--) {
				UaHistoryListData item = new UaHistoryListData();
				item.idTime = localUricList.get(i).getId();
				item.ua = localUricList.get(i).getUric();
				item.diagnosis = localUricList.get(i).getDiagnosis();
				//评论内容
				item.reviewString = localUricList.get(i).getReviewString();
				item.dataId = localUricList.get(i).getDataId();
				//用户建议
				item.propose = localUricList.get(i).getPropose();
				list.add(item);
			}
			//按测量时间降序排列
			Collections.sort(list, new Comparator<UaHistoryListData>() {
				@Override
				public int compare(UaHistoryListData arg0, UaHistoryListData arg1) {
					int ret = 1;
					if (!arg0.idTime.equals("") && !arg1.idTime.equals("")) {
						Long arg0Time = DateTimeFormatter.formatAsStringDateTime2(arg0.idTime).getTime();
						Long arg1Time = DateTimeFormatter.formatAsStringDateTime2(arg1.idTime).getTime();
						long tmeLong = arg0Time-arg1Time;
						if(tmeLong >= 0){
							ret = 0;
							if(tmeLong > 0){
								ret = -1;
							}
						}
					}
					return ret;
				}
			});

			// Paging restarts from the first page, so any pages already loaded by the footer are
			// dropped.
			listSize = list.size();
			list2.clear();
			step=0;
			if(listSize<=10){
				isMore=false;
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				for(int i = 0 ; i<listSize;i++){
					list2.add(list.get(i));
				}
			}else{
				isMore=true;
				for(int i = 0 ; i<10;i++){
					list2.add(list.get(i));
				}
				step++;
			}
			adapter.addList(list2);
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Builds the header (chart, action bar, comment banner), the footer, the chart popup and the
     * broadcast receiver. It must run before `setupActionBar` and `loadData`, which use the views
     * it finds.
     */
    private  void setupView() {
    	//评论条数
    	factory = LayoutInflater.from(this);
    	// The header layout holds the action bar buttons and the chart, so those views are looked
    	// up on `allMemberView`, not on the activity.
    	allMemberView = factory.inflate(R.layout.chol_list_item_history, null);
    	countTextView = (TextView)allMemberView.findViewById(R.id.newCommentText);
    	HEApplication ha = HEApplication.getInstance();
    	// Reads unread messages for the logged-in user under this data type; a non-zero count
    	// shows the banner, and tapping it marks them read.
    	datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(ha.getLoginUserInfoPid(),9,GlobalConstant.URIC_ACID);
    	Collections.sort(datalistcomment);
    	if(datalistcomment.size()>0){
    		countTextView.setVisibility(View.VISIBLE);
    		countTextView.setText("有"+datalistcomment.size()+"条新评论");
    	}
    	countTextView.setOnClickListener(this);
    	toChatLayout = ((RelativeLayout) findViewById(R.id.cholRelativelayout06));
    	toCommentLayout = ((RelativeLayout) findViewById(R.id.cholRelativelayout));
        commentContext = (EditText) findViewById(R.id.cholEditText);
         /*注册广播*/
    	IntentFilter lvIntentFilter = new IntentFilter();
		// 过滤出action
		lvIntentFilter.addAction("receive finish");
		lvIntentFilter.addAction("receive rsp");
		lvIntentFilter.addAction("commentDoHistory");
		// Registers on the application context for three actions, but `onReceive` acts only on
		// "commentDoHistory". On API 33 and later the receiver is marked not exported, as the
		// platform requires a flag there.
		uricReceiver = new UricHistoryReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.getApplicationContext().registerReceiver(uricReceiver, lvIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getApplicationContext().registerReceiver(uricReceiver, lvIntentFilter);
		}
		uaHistoryLayout = ((LinearLayout) allMemberView.findViewById(R.id.chol_history_linearLay));
		lv_history = (ListView) findViewById(R.id.chol_history);
		adapter = new UaRecordListAdapter(this);
		// The load-more footer holds a clickable area and a loading indicator; the two are swapped
		// while a page is being added.
		footerView = View.inflate(getApplicationContext(),
				R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView
				.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView
				.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		lv_history.addFooterView(footerView);
		// `isNoAdd` starts true, so the header is added on the first setup; `toCommentSend` sets
		// it to false.
		if(isNoAdd){
            lv_history.addHeaderView(allMemberView);
        }else{
            isNoAdd = true;
        }
		lv_history.setAdapter(adapter);
		
		chartView = (DanguchunChartView)allMemberView.findViewById(R.id.bpcv);
		// Point taps index the parallel lists directly, so index 0 is the placeholder entry with
		// an empty date and a 0.0 value.
		chartView.setOnPointClickListener(new OnPointClickListener() { 
			@Override
			public void onPointClick(int clickPoint, int featherPoint) {
				clickposition = clickPoint;
				//弹出接口
				tv_chart_date.setText(dateList.get(clickPoint));
				tv_chart_uric.setText(""+uricList.get(clickPoint));
				// Colors the value green when it falls in the band for the user's sex code: "0"
				// uses 0.150–0.42, "1" uses 0.090–0.36. Any other value, or another code, is red.
				if(HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals("0") && uricList.get(clickPoint) >= 0.150 && uricList.get(clickPoint) <= 0.42
						|| HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals("1") && uricList.get(clickPoint) >= 0.090 && uricList.get(clickPoint) <= 0.36){
					tv_chart_uric.setTextColor(getResources().getColor(R.color.green_fontColor));
				} else {
					tv_chart_uric.setTextColor(Color.RED);
				}
				
				// Measures the popup at wrap-content size so it can be centered horizontally over
				// the chart and raised by half the chart height less half its own.
				int[] location = new int[2];
				chartView.getLocationInWindow(location);
				int width = chartView.getWidth();
				int height = chartView.getHeight();
				popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int heightPop = popView.getMeasuredWidth();
				int widthPop = popView.getMeasuredHeight();
				mPopupWindow.setWidth(heightPop);
				mPopupWindow.setHeight(widthPop);
				int popWidth = mPopupWindow.getWidth();
				int popHeight = mPopupWindow.getHeight();
				mPopupWindow.showAsDropDown(chartView, (width-popWidth)/2, -(height-popHeight)/2-popHeight);
			}
		});
		// The popup view is inflated once and reused; its texts are set on each point tap before
		// it is shown.
		popView = View.inflate(UaHistoryRecord2.this, R.layout.popup_chart_uric, null);
		tv_chart_uric = (TextView)popView.findViewById(R.id.uric_chart_danguchun);
		tv_chart_date = (TextView)popView.findViewById(R.id.uric_chart_date);
		RelativeLayout rl_chart_detail = (RelativeLayout)popView.findViewById(R.id.uric_chart_detail);
		rl_chart_detail.setOnClickListener(this);
		// Outside-touchable and focusable with a transparent background, so a tap outside closes
		// the popup.
		mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);  
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    
    /**
     * Sets up the header action bar: back closes the screen and the right button opens the filter
     * dialog.
     */
    private void setupActionBar() {
    	Button back = (Button) (allMemberView.findViewById(R.id.actionbar_left_btn));
    	Button Help = (Button) (allMemberView.findViewById(R.id.actionbar_right_btn));
        back.setOnClickListener(this);
        Help.setOnClickListener(this);
        ((TextView) allMemberView.findViewById(R.id.actionbar_compat_text)).setText("尿酸");
        Help.setText("筛选");
    }
    
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
            	// Keeps the dialog so the query button can dismiss it; the range and state pickers
            	// inside it send their clicks back here.
            	dialog = ProgressDialogHelper.showChooseHistory(this,this);
            	break;
            case R.id.newCommentText:
                Intent mIntent = new Intent(UaHistoryRecord2.this,NewCommentActivity.class);
                HEApplication ha = HEApplication.getInstance();
            	// Marks the unread messages as read and hides the banner before opening the
            	// comment list, so the count does not show again on return.
            	MessageTable.getInstance().upadteState("9", ha.getLoginUserInfoPid(),GlobalConstant.URIC_ACID);
            	HEApplication.getInstance().isMeasurement=true;
            	countTextView.setVisibility(View.GONE);
            	startActivity(mIntent);
            	break;
            
            // Both pickers share `showPop`; the type argument decides whether the tap sets the
            // range index or the state index.
            case R.id.rl_choose_change:
                showPop(et_choose_range, aryRange,1);
                break;
            case R.id.rl_choose_state:
                showPop(et_choose_state,aryState,2);
                break;
                
            case R.id.bt_history_query:
            	// Both pickers must hold text before a query runs; otherwise a toast is shown and
            	// the dialog stays open.
            	if (!StringHelper.isText(et_choose_range.getText().toString().trim())) {
					Utils.Toast(getApplicationContext(), "请选择范围");
					return;
				}
                
				if (!StringHelper.isText(et_choose_state.getText().toString().trim())) {
					Utils.Toast(getApplicationContext(), "请选择状态");
					return;
				}
                dialog.dismiss();
                long startTime = 0;
                long endTime = System.currentTimeMillis();
                // Range 0 starts at a fixed early timestamp, 1 covers the last 7 days, and 2 the
                // last 30, all ending now.
                switch(rangePosition){
                    case 0:
                        startTime = 631123200000l;
                        break;
                    case 1:
                        startTime = endTime - AlarmManager.INTERVAL_DAY*7;
                        break;
                    case 2:
                        startTime = endTime - AlarmManager.INTERVAL_DAY*30;
                        break;
                }
              //个人历史是否异常使用
                String ifException="";
                // State choices map to the abnormal-flag values passed to the query: 0 gives "2",
                // 1 gives "0", 2 gives "1".
                switch (statePosition) {
    			case 0:
    				ifException = "2";
    				break;
    			case 1:
    				ifException = "0";
    				break;
    			case 2:
    				ifException = "1";
    				break;
    			}	             
                // Clears the list and chart lists, but not `labels`, before the query refills
                // them.
                list2.clear();
                dateList.clear();
                uricList.clear();
                uricList2.clear();
                diagnosisList.clear();
                proposeList.clear();
                localUricList.clear();
				localUricList = LocalUricTable.getInstance().readLocalDateUric(
						serviceNo, userSeq, startTime, endTime,ifException);
				// No matches: clears the chart and the list the same way `loadData` does when
				// nothing is stored.
				if (localUricList.size() <= 0) {
					chartView.setChartDate(dateList);
					chartView.setChartDataSet(uricList);
					chartView.setChartRender(0.740, -0.22, 0.160);
					chartView.getLineChart().setMaxNormal(0.42);
					chartView.getLineChart().setMinNormal(0.10);
					chartView.invalidate();
					chartView.scrollToRight();
                    uaHistoryLayout.setVisibility(View.GONE);
                    adapter.addList(list2);
                    lv_history.removeFooterView(footerView);
                    lv_history.setAdapter(adapter);
				}else{
					list.clear();
					for (int i = localUricList.size()-1; i >=0; i--) {
						UaHistoryListData item = new UaHistoryListData();
						item.idTime = localUricList.get(i).getId();
						item.ua = localUricList.get(i).getUric();
						item.diagnosis = localUricList.get(i).getDiagnosis();
						//评论内容
						item.reviewString = localUricList.get(i).getReviewString();
						item.dataId = localUricList.get(i).getDataId();
						//用户建议
						item.propose = localUricList.get(i).getPropose();
						list.add(item);
					}
					Collections.sort(list, new Comparator<UaHistoryListData>() {
						@Override
						public int compare(UaHistoryListData arg0, UaHistoryListData arg1) {
							int ret = 1;
							if (!arg0.idTime.equals("") && !arg1.idTime.equals("")) {
								Long arg0Time = DateTimeFormatter.formatAsStringDateTime2(arg0.idTime).getTime();
								Long arg1Time = DateTimeFormatter.formatAsStringDateTime2(arg1.idTime).getTime();
								long tmeLong = arg0Time-arg1Time;
								if(tmeLong >= 0){
									ret = 0;
									if(tmeLong > 0){
										ret = -1;
									}
								}
							}
							return ret;
						}
					});
					// Filtered results are shown whole rather than paged, so the footer is removed
					// below.
					list2 = list;
	    			for (UaHistoryListData record : list) {
						uricList.add(0, Double.valueOf(record.ua));
						dateList.add(0, record.idTime);
						diagnosisList.add(0, record.diagnosis);
						proposeList.add(0, record.propose);
					}
	    			for (Double uric : uricList) {
	    				Double y = 0.0;
	    				if (uric < 0.1) {
	    					y = (uric / 0.1) * 0.32 - 0.22;
	    				} else if (uric >= 0.1 && uric <= 0.42) {
	    					y = 0.10 + (uric - 0.1) / (0.42 - 0.1) * 0.32;
	    				} else {
	    					uric = uric > 2.0 ? 2.0 : uric;
	    					y = 0.42 + (uric - 0.42) / (2.0 - 0.42) * 0.25;
	    				}
	    				uricList2.add(y);
	    			}
	    			// Adds the same index-0 placeholder as `loadData`, keeping point indexes
	    			// aligned with the parallel lists.
	    			dateList.add(0,"");
	    			uricList.add(0,0.0);
	    			uricList2.add(0,0.0);
					diagnosisList.add(0, "");
					proposeList.add(0, "");
					chartView.setChartDate(dateList);
					chartView.setChartDataSet(uricList2);
					chartView.setChartRender(0.740, -0.22, 0.160);
					chartView.getLineChart().setMaxNormal(0.42);
					chartView.getLineChart().setMinNormal(0.10);
					chartView.invalidate();
					chartView.scrollToRight();
	    			adapter.addList(list2);
	                lv_history.removeFooterView(footerView);
	                lv_history.setAdapter(adapter);
	    			uaHistoryLayout.setVisibility(View.VISIBLE);
				}
                break;
            // Shows the loading indicator, then adds the next page after a one-second delay.
            case R.id.ll_click_load:
            	ll_click_load.setVisibility(View.INVISIBLE);
            	ll_loading.setVisibility(View.VISIBLE);
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isMore){
                            // Copies the next ten records, stopping early when `list2` has caught
                            // up. With 23 records and `step` at 2, only indexes 20–22 are added
                            // and `step` becomes 3.
                            for(int i=step*10;i<(step+1)*10;i++){
                                if(list2.size()==list.size()){break;}
                                list2.add(list.get(i));
                            }
                            step++;
                        }
						// The handler refreshes the adapter and closes the footer once all records
						// are shown.
						handler.sendEmptyMessage(0);
					}
				}, 1000);
            	
            	break;
            // Passes the tapped point's value, diagnosis, time and advice to the detail screen,
            // then closes the popup.
            case R.id.uric_chart_detail:
            	Intent mIn = new Intent(UaHistoryRecord2.this,UricDisplayActivity.class);
            	mIn.putExtra("uric", ""+uricList.get(clickposition));
            	mIn.putExtra("readtext", diagnosisList.get(clickposition));
            	mIn.putExtra("measurementTime", dateList.get(clickposition));
            	mIn.putExtra("propose", proposeList.get(clickposition));
            	startActivity(mIn);
            	if(mPopupWindow!=null){mPopupWindow.dismiss();}
            	break;
            default:
                break;
        }
    }
    /**
     * The picker popup currently open, cleared when an item is chosen.
     */
    private PopupWindow pw;
    /**
     * Shows a dropdown list under the given field, as wide as it. The chosen text goes into the
     * field and its index into the range or state position, depending on `type`.
     */
    private void showPop(final EditText et,final String[] ary,final int type) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner , R.id.tv_item_spinner, ary);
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
                }else{
                    statePosition = position;
                }
                et.setText(ary[position]);
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
            }
        });

        pw = new PopupWindow(lv_status, et.getWidth(), LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        pw.setBackgroundDrawable(dw);
        pw.showAsDropDown(et);

    }

    /**
     * Runs on the thread that created the activity. It ends a load-more step by refreshing the
     * list and restoring the footer's clickable area.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			// With no more records, the footer is disabled and `list` is emptied.
			if (!isMore) {
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
                if(list!=null)
				list.clear();
			} else {
				adapter.notifyDataSetChanged();
				// When `list2` has reached the full record count, paging stops and the footer is
				// disabled.
				if (listSize == list2.size()) {
					isMore = false;
					ll_click_load.setEnabled(false);
					tv_footer_view.setText("数据加载完毕");
				}
			}
            ll_click_load.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.INVISIBLE);
    	}
    }; 

	/**
	 * Item taps only show the tapped row index in a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Toast.makeText(getApplicationContext(), ""+arg2, Toast.LENGTH_SHORT).show();
	}
    //评论
    /**
     * 点击发送按钮，发表评论
     */
    private boolean isNoAdd = true;
    /**
     * Posts the typed comment for the reading chosen by the last broadcast. Empty text, or a
     * missing data id, only shows a toast. After posting, the box is cleared and hidden and the
     * keyboard is toggled away.
     */
    public void toCommentSend(View v){
        isNoAdd = false;       
        String context1 = commentContext.getEditableText().toString().trim();

        if(context1.isEmpty()){
            Toast.makeText(UaHistoryRecord2.this,"请输入评论内容!",Toast.LENGTH_LONG).show();
        }else{
            String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
            CommonMod commonMod=new CommonMod();
            commonMod.setUserId(tempUserId);
            if(!StringHelper.isText(dataId)){
                Utils.Toast(UaHistoryRecord2.this, "数据Id不存在");
            }else {
                commonMod.setDataId(dataId);
                commonMod.setContext(context1);
                commonMod.setUserType("1");
                // A reply id is set only when the broadcast carried one, so a plain comment and a
                // reply share this path.
                if(StringHelper.isText(datareplyId)){
                    commonMod.setReplyId(datareplyId);
                }
                Gson gson = new Gson();
                String string = gson.toJson(commonMod, CommonMod.class);
                Log.e(TAG,"血糖评论依据:" + string);
                BaseParam param = new BaseParam();
                param.putService("USER_FRIEND_DATAREVIEW");
                param.putInfo(string);
                AToolHttp aToolHttp = new AToolHttp();
                // The callback keeps the comment text, because the input box is cleared right
                // after the post and the text is needed later to build the local review entry.
                aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context1));
                commentContext.setText("");
            /*隐藏评论框*/
                toCommentLayout.setVisibility(View.GONE);

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /**
     * Back first closes an open comment box. Only when it is closed does back unregister the
     * receiver and finish.
     */
    @Override
    public void onBackPressed() {
        if(toCommentLayout.getVisibility()==View.VISIBLE){
            toCommentLayout.setVisibility(View.GONE);
        }else{
        	// Nulling the field after unregistering keeps `onDestroy` from unregistering it a
        	// second time, which would throw.
        	if(uricReceiver!=null){
            this.getApplicationContext().unregisterReceiver(uricReceiver);
            uricReceiver=null;
        	}            
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        if(uricReceiver!=null){
            this.getApplicationContext().unregisterReceiver(uricReceiver);
            uricReceiver=null;
        }
        super.onDestroy();
    }
    /**
     * Handles the comment post reply. On success it appends the comment to the local review JSON
     * and refreshes the list item in place.
     */
    private class CommonCallBack extends AjaxCallBack<String>{

        private String commonContent;

        public CommonCallBack(String context){
            this.commonContent = context;
        }

        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);
            Log.e(TAG,"arg0:" + Uri.decode(arg0));
            // The parser sets `status` and `error`; only the success code updates local data.
            CommonRecentDataParser parser = new CommonRecentDataParser(){};
            parser.parser(arg0);
            if(parser.status == BaseParser.SUCCESS_CODE){
                Toast.makeText(UaHistoryRecord2.this,"评论成功",Toast.LENGTH_LONG).show();

        		// Builds the review entry locally with an empty id and type "1". The reply id is
        		// an empty string when none was given.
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
        		Gson gson = new Gson();
        		String localData = gson.toJson(addReviewObject, DataReviewObject.class);
        		Log.e(TAG,"最近数据更新之前 gson格式化后:" + localData);
        		// Splices the entry into the JSON array text by dropping "]" and adding the new
        		// element and a closing bracket. "[]" becomes "[x]", and "[a]" becomes "[a,x]".
        		String dataReviewAll = dataCommentBefore.replace("]", "")+("[]".equals(dataCommentBefore) ? "" : ",")+localData+"]";
        		Log.e(TAG,"最近数据添加评论gson格式化后:" + dataReviewAll+" time="+commentDataMeasureTime);
        /*    更新尿酸评论*/
        		if(LocalUricTable.getInstance().isExists(commentDataMeasureTime)){
        			// Writes the new review text only if a local row with this measurement time
        			// exists.
        			LocalUric msg = new LocalUric();
                    msg.setReviewString(dataReviewAll);
                    msg.setId(commentDataMeasureTime);
                    LocalUricTable.getInstance().updateReviewString(msg);
                    
                }
        		// Updates the visible item at the broadcast position, so the list shows the
        		// comment without reloading.
        		list2.get(position).reviewString=dataReviewAll;
        		adapter.notifyDataSetChanged();        		
            }else{
                String error = parser.error;
                Log.e(TAG,"解析失败:" + error);
            }
        }

        /**
         * A failed request is only logged; the comment box has already been cleared and hidden.
         */
        @Override
        public void onFailure(Throwable arg0, int arg1, String arg2) {
            super.onFailure(arg0, arg1, arg2);
            Log.e(TAG,"请求失败");
        }
    }
	
	 /**
	  * Receives the comment request from the list rows and stores its target fields on the
	  * activity for `toCommentSend` and the callback.
	  */
	 class UricHistoryReceiver extends BroadcastReceiver {

	        /*
	         * 接收到广播后，弹出评论框。
	         */
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals("commentDoHistory")) {
	                Log.e(TAG,"弹出评论条"+intent.getStringExtra("dataComment"));
	                dataId = intent.getStringExtra("dataComment");
	                dataCommentBefore = intent.getStringExtra("dataCommentBefore");	                
	                // The position defaults to 0 when the broadcast omits it.
	                position = intent.getIntExtra("position", 0);
	                commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
	                datareplyId = intent.getStringExtra("datareplyId");
	                dataName = intent.getStringExtra("dataName");
	                // The hint names the person being replied to when a name came with the
	                // broadcast; otherwise it is a plain comment hint.
	                if(StringHelper.isText(dataName)){commentContext.setHint("回复"+dataName);}else {commentContext.setHint("评论");}
	                toCommentLayout.setVisibility(View.VISIBLE);
	                // Makes the field focusable in touch mode before requesting focus, so the
	                // newly shown box takes input at once.
	                commentContext.setFocusableInTouchMode(true);
	                commentContext.requestFocus();
	            }
	        }
	    }
}
