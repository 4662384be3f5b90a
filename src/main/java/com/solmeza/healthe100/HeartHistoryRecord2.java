/*
 * Shows one user's stored ECG heart-rate history as a tappable chart in the list header, with a
 * paged list below it. It also lets the user filter by time range and state, open a full ECG
 * trace, and post comments on a record. Records read from LocalHeartElecTable are sorted newest
 * first into list and copied ten at a time into list2, which the adapter shows. The same records,
 * reversed to oldest first, fill a set of parallel lists that the chart and its popup index by
 * point position. Opening a trace either uses cached bytes directly or first fetches and decodes
 * the trace. A "commentDoHistory" broadcast opens the comment bar, and toCommentSend posts the
 * comment text.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.adapter.HeartRecordListAdapter;
import com.solmeza.healthe100.chart.heart.HeartChartView;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.HeartRecordPoTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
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
 * The activity is the click listener for the header, the footer, the chart popup and the filter
 * dialog's views, so onClick dispatches on the id of the view that was clicked.
 */
public class HeartHistoryRecord2 extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	
	private static final String TAG = "HeartHistoryRecord2";
    
   
	/**
	 * Chart area inside the list header; it is hidden whenever a load or filter finds no records.
	 */
	private LinearLayout heartHistoryLayout;
	
	private ListView lv_history;
	
	private HeartRecordListAdapter adapter;
	
	private LayoutInflater factory;
	
	private LinearLayout ll_loading;
	
	private LinearLayout ll_click_load;
	
	private View allMemberView;
	
	View footerView;
	
	/**
	 * Every record from the last load or filter, sorted newest first; list2 is filled from it.
	 */
	private List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	
	/**
	 * Records handed to the adapter. A normal load puts the first ten here, and each load-more
	 * click appends the next ten. A filter query instead assigns it the whole filtered list.
	 */
	private List<HeartHistoryListData> list2 = new ArrayList<HeartHistoryListData>();
	
	/**
	 * Raw heart rates in chart order, oldest first, with a 0.0 placeholder at index 0. The popup
	 * text, its colour and the heartRate extra read from here.
	 */
	private List<Double> heartList = new ArrayList<Double>();
	/**
	 * The same points mapped onto the chart's scale; when records exist, only this list is drawn.
	 */
	private List<Double> heartList2 = new ArrayList<Double>();
	private List<String> dateList = new ArrayList<String>();
	/**
	 * Blank x-axis labels, one per point plus the placeholder, padded to at least ten.
	 */
	private List<String> labels = new ArrayList<String>();
	private List<String> diagnosisList = new ArrayList<String>();
	private List<String> proposeList = new ArrayList<String>();
	/**
	 * recordIdList through dataBytesList share heartList's indexing, so one chart position selects
	 * every field of a record. dataBytesList keeps the sample width as text, which is parsed back
	 * with Integer.valueOf.
	 */
	private List<String> recordIdList = new ArrayList<String>();
	private List<String> ifTranslationList = new ArrayList<String>();
	/**
	 * A null entry means there are no cached ECG bytes for that point, so opening it goes through
	 * requestDownloadHeart.
	 */
	private List<byte[]> Temp_ecg_totalList = new ArrayList<byte[]>();
	private List<String> strEcgDataProList = new ArrayList<String>();
	private List<String> dataBytesList = new ArrayList<String>();
	
	/**
	 * Number of ten-record pages already copied into list2. The next load-more copies list indices
	 * step*10 to step*10+9.
	 */
	private int step=0;//步数
	
	/**
	 * Size of list at the last load; the handler compares list2 against it to tell when paging has
	 * reached the end.
	 */
	private int listSize;//数据条数
	
	/**
	 * Record id of the latest download request. ParseDownloadHeart receives only the response
	 * text, so it reads the id from here to key the cache row and fill the recordId extra.
	 */
	private String heartRecordIdString;
	
	private String serviceNo;
	
	private int userSeq;
	
	/**
	 * Chart index of the last tapped point. The detail, download and launch paths all read the
	 * parallel lists at this index.
	 */
	private int clickposition;
	
	private TextView tv_footer_view;
	
	protected TextView tv_chart_date;
	
	private TextView tv_chart_heart;
	private HeartChartView bpcv;
	
	private TextView countTextView;
	
	private AlertDialog dialog;
	
	private View popView;
	
	/**
	 * Popup shown over the chart with the tapped point's date and rate; its detail area routes
	 * back to onClick.
	 */
	protected PopupWindow mPopupWindow;
	
	/**
	 * Dropdown opened by showPop; it is set to null once an item is chosen.
	 */
	private PopupWindow pw;
	
	private ScrollView scrollview;
	
	/**
	 * dataId, dataName, datareplyId, dataCommentBefore and commentDataMeasureTime are filled by
	 * HeartHistoryReceiver. toCommentSend and CommonCallBack read them later.
	 */
	private String dataId;
	private String dataName;
	private String datareplyId;
	private String dataCommentBefore;
	private String commentDataMeasureTime;
	/**
	 * Index into list2 of the record whose reviewString is replaced after a comment succeeds.
	 */
	private int position;
	
	private boolean isNoAdd = true;
	
	List<LocalHeartElec> localHeartElecList= null;
	
	List<HMessage> datalistcomment = new ArrayList<HMessage>();
	
	/*bottom of layout*/
	private RelativeLayout toChatLayout;//跳转聊天
	private RelativeLayout toCommentLayout;//评论
	private EditText commentContext;
	/*bottom of layout*/
	
	private HeartHistoryReceiver br;
	
	/**
	 * serviceNo and userSeq are read before loading because both LocalHeartElecTable queries are
	 * keyed by them. setupRootLayout must run before loadData, because loading writes into the
	 * chart, adapter and footer views that setupView creates.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		this.serviceNo = com.solmeza.healthe100.HomeActivity.getServiceNo(this);			
		this.userSeq = com.solmeza.healthe100.HomeActivity.getUserSeq(this);
		setContentView(R.layout.root_heart_history2);
		setupRootLayout();
		loadData();
	}

	private void setupRootLayout() {
		
		setupView();
		
		setupActionBar();
	}

	/**
	 * Reads all local records, fills the first page of the list and builds the chart data.
	 * onCreate is the only caller in this class, and the parallel chart lists are appended to
	 * without being cleared first.
	 */
	private void loadData() {
		
		localHeartElecList = new ArrayList<LocalHeartElec>();
		localHeartElecList = LocalHeartElecTable.getInstance().readLocalHeartElec(serviceNo,userSeq);	
		
		// With no records the chart still gets ten blank labels and the empty date and rate lists,
		// so it draws an empty axis rather than nothing.
		if(localHeartElecList.size() <=0)
		{
			for (int i=0;i<10;i++){
				labels.add("");
			}
			bpcv.setChartLabels(labels);
			bpcv.setChartDate(dateList);
			bpcv.setChartDataSet(heartList);
			bpcv.setChartRender(140,20,20);
			bpcv.getLineChart().setMaxNormal(100);
			bpcv.getLineChart().setMinNormal(60);
			bpcv.invalidate();
			
			adapter.addList(list2);
			// The load-more footer is removed and the adapter is set again, so an empty history
			// shows no paging control and the header chart area is hidden.
			lv_history.removeFooterView(footerView);
			lv_history.setAdapter(adapter);
			heartHistoryLayout.setVisibility(View.GONE);
		}
		else
		{
			list.clear();
			// Walks the table result from last to first. The sort below decides the final order
			// either way.
			for(int i=localHeartElecList.size()-1;i>=0;i--)
			{
				HeartHistoryListData item = new HeartHistoryListData();
				item.idTime = localHeartElecList.get(i).getId();
				item.heartRate = String.valueOf((localHeartElecList.get(i).getHeartRate()));
				item.recordId = localHeartElecList.get(i).getRecordId();
				item.ifTranslation = localHeartElecList.get(i).getIfTranslation();
				item.temp_ecg_total = localHeartElecList.get(i).getTempecgtotal();
				item.strEcgDataPro = localHeartElecList.get(i).getHeartDrawPro();
				item.dataBytes = localHeartElecList.get(i).getDataTypes();
				item.reviewString = localHeartElecList.get(i).getReviewString();
				item.propose = localHeartElecList.get(i).getPropose();
				list.add(item);
			}
			
			// Orders records newest first by parsing idTime as a date-time. A later time sorts
			// before an earlier one, and equal times compare as 0. When either idTime is empty,
			// the comparator returns 1 without parsing.
			Collections.sort(list, new Comparator<HeartHistoryListData>() {
				@Override	
				public int compare(HeartHistoryListData heart1,HeartHistoryListData heart2) {
				int flag = 1;
				String pid1 = heart1.idTime;
				String pid2 = heart2.idTime;
				
				if (!(pid1.equals("") || pid2.equals(""))) 
				{
					Long time1 = DateTimeFormatter.formatAsStringDateTime2(pid1).getTime();
					Long time2 = DateTimeFormatter.formatAsStringDateTime2(pid2).getTime();
					long diff = time1 - time2;
					// Example: if heart1 is 10:00 and heart2 is 09:00, diff is positive, so flag
					// is -1 and heart1 sorts first. If heart1 is earlier, diff is negative and
					// flag stays 1.
					if (diff >= 0L) {
						flag = diff > 0L ? -1 : 0;
					}
				}
		           return flag;
				 }
			});
			
			listSize=list.size();
			list2.clear();
			step=0;
			Log.e("HeartHistory", "positon="+listSize);
			// Ten or fewer records fit on the first page. The footer is disabled and shows its
			// finished text, and step stays 0.
			if(listSize<=10)
			{
				isMore=false;
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				for(int i=0;i<listSize;i++)
				{
					Log.e("HeartHistory", "i="+i);
					list2.add(list.get(i));
				}
			}
			else
			{
				// With more than ten records only indices 0 to 9 go into list2, and step becomes 1
				// so the next load-more starts at index 10.
				isMore = true;
				for(int i=0;i<10;i++)
				{
					Log.e("HeartHistory", "i="+i);
					list2.add(list.get(i));
				}
				step++;
			}
			// Each record is inserted at index 0, which reverses list into oldest-first chart
			// order. For example, list [C, B, A] with C newest gives heartList [A, B, C].
			for(HeartHistoryListData record: list)
			{
				heartList.add(0, Double.valueOf(record.heartRate));
				dateList.add(0, record.idTime);
				diagnosisList.add(0, "测试");
				proposeList.add(0, record.propose);
				recordIdList.add(0, record.recordId);
				ifTranslationList.add(0, record.ifTranslation);
				Temp_ecg_totalList.add(0,record.temp_ecg_total);
				strEcgDataProList.add(0, record.strEcgDataPro);
				dataBytesList.add(0, String.valueOf(record.dataBytes));
				labels.add("");
			}	
			
			// Maps raw rates onto the chart scale. Values below 60 are squeezed into 20 to 60: 45
			// becomes 20 + 0.75 * 40 = 50. Values from 60 to 100 stay as they are. Values above
			// 100 are compressed: 175 becomes 100 + 75 * 40 / 150 = 120, and 250 becomes 140. The
			// 60 to 100 normal band set below therefore lines up with the raw values.
			for(double heart: heartList)
			{
				double heart2=0;
				if(heart<60)
				{
					heart2 = 20+(heart/60)*40;
				}
				else if(heart>=60&&heart<=100)
				{
					heart2 = heart;
				}
				else
				{
					heart2 = 100 + ((heart-100) * 40) / (250 - 100);
				}
				heartList2.add(heart2);
			}		
			// A placeholder is inserted at index 0 of every parallel list. This keeps them the
			// same length, so the real record that is oldest sits at chart position 1.
			labels.add(0, "");
			dateList.add(0, "");
			heartList.add(0, 0.0);
			heartList2.add(0, 0.0);
			
			diagnosisList.add(0, "");
			proposeList.add(0, "");
			recordIdList.add(0, "");
			ifTranslationList.add(0, "");
			Temp_ecg_totalList.add(0,null);
			strEcgDataProList.add(0, "");
			dataBytesList.add(0, "");
		
			// Pads labels to ten entries. For example, 3 records give 4 labels including the
			// placeholder, so 6 blanks are added.
			int count = labels.size();
			if(labels.size()<10){
				for (int i=0;i<10-count;i++){
					labels.add("");
				}
			}
			
			
			adapter.addList(list2);
			
			bpcv.setChartLabels(labels);
			bpcv.setChartDate(dateList);
			bpcv.setChartDataSet(heartList2);
			bpcv.setChartRender(140,20,20);
			bpcv.getLineChart().setMaxNormal(100);
			bpcv.getLineChart().setMinNormal(60);
			
			heartHistoryLayout.setVisibility(View.VISIBLE);			
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Repeats loadData's read, sort and first-page split to refresh only the list. It leaves the
	 * chart and the parallel lists untouched.
	 */
	private void loadDataList() {
		
		localHeartElecList = new ArrayList<LocalHeartElec>();
		localHeartElecList = LocalHeartElecTable.getInstance().readLocalHeartElec(serviceNo,userSeq);	
		if(localHeartElecList.size() > 0)
		{
			list.clear();
			for(int i=localHeartElecList.size()-1;i>=0;i--)
			{
				HeartHistoryListData item = new HeartHistoryListData();
				item.idTime = localHeartElecList.get(i).getId();
				item.heartRate = String.valueOf((localHeartElecList.get(i).getHeartRate()));
				item.recordId = localHeartElecList.get(i).getRecordId();
				item.ifTranslation = localHeartElecList.get(i).getIfTranslation();
				item.temp_ecg_total = localHeartElecList.get(i).getTempecgtotal();
				item.strEcgDataPro = localHeartElecList.get(i).getHeartDrawPro();
				item.dataBytes = localHeartElecList.get(i).getDataTypes();
				item.reviewString = localHeartElecList.get(i).getReviewString();
				item.propose = localHeartElecList.get(i).getPropose();
				list.add(item);
			}
			
			Collections.sort(list, new Comparator<HeartHistoryListData>() {
				@Override	
				public int compare(HeartHistoryListData heart1,HeartHistoryListData heart2) {
				int flag = 1;
				String pid1 = heart1.idTime;
				String pid2 = heart2.idTime;
				
				if (!(pid1.equals("") || pid2.equals(""))) 
				{
					Long time1 = DateTimeFormatter.formatAsStringDateTime2(pid1).getTime();
					Long time2 = DateTimeFormatter.formatAsStringDateTime2(pid2).getTime();
					long diff = time1 - time2;
					if (diff >= 0L) {
						flag = diff > 0L ? -1 : 0;
					}
				}
		           return flag;
				 }
			});
			
			listSize=list.size();
			list2.clear();
			step=0;
			Log.e("HeartHistory", "positon="+listSize);
			if(listSize<=10)
			{
				isMore=false;
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				for(int i=0;i<listSize;i++)
				{
					Log.e("HeartHistory", "i="+i);
					list2.add(list.get(i));
				}
			}
			else
			{
				isMore = true;
				for(int i=0;i<10;i++)
				{
					Log.e("HeartHistory", "i="+i);
					list2.add(list.get(i));
				}
				step++;
			}
			adapter.addList(list2);
			heartHistoryLayout.setVisibility(View.VISIBLE);	
			adapter.notifyDataSetChanged();
		}
	}

  
	
	
	/**
	 * Builds the header, footer, chart popup and comment bar, then attaches the header and footer
	 * to the list before setting the adapter. It must run before loadData and setupActionBar,
	 * which use the views created here.
	 */
	private void setupView() {
		factory = LayoutInflater.from(this);
		allMemberView = factory.inflate(R.layout.heart_list_itemtop_history, null);
		
		countTextView = (TextView)allMemberView.findViewById(R.id.newCommentText);
		HEApplication app = HEApplication.getInstance();
		// Counts matching unread messages for the logged-in user. A non-empty result shows the
		// new-comment banner with that count; tapping it opens NewCommentActivity.
		datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(), 9, "12");
		Collections.sort(datalistcomment);
		if (datalistcomment.size() > 0) {
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有" + datalistcomment.size() + "条新评论");
		}
		 countTextView.setOnClickListener(this);
		 //bottom of layout
		 toChatLayout = (RelativeLayout)findViewById(R.id.heartRelativelayout06);
		 toCommentLayout = (RelativeLayout)findViewById(R.id.heartRelativelayout);
		 commentContext = (EditText)findViewById(R.id.heartEditText);
		 //bottom of layout
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("commentDoHistory");
		 br = new HeartHistoryReceiver();
		 getApplicationContext().registerReceiver(br, intentFilter);
		
		heartHistoryLayout =(LinearLayout)allMemberView.findViewById(R.id.heart_history_linearLay);
		lv_history = (ListView) findViewById(R.id.heart_history);
		adapter = new HeartRecordListAdapter(this);
		footerView = View.inflate(getApplicationContext(), 
				R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		// The footer and the header (added further down) are both attached before setAdapter,
		// which older Android versions require for list header and footer views.
		lv_history.addFooterView(footerView);
		
		bpcv = (HeartChartView) allMemberView.findViewById(R.id.bpcv);
		// A chart tap records the position, fills the popup from the raw lists at that index and
		// shows the popup centred over the chart. popView is inflated after this listener is set,
		// which works because the listener only runs on a later tap.
		bpcv.setOnPointClickListener(new OnPointClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onPointClick(int position,int type) {
				clickposition=position;
				tv_chart_date.setText(dateList.get(position));
				String heart = heartList.get(position)+"";
				// Removes the ".0" that Double's text form adds, so 72.0 is shown as 72.
				tv_chart_heart.setText(heart.replace(".0", ""));
				// The colour is chosen from the raw rate: green inside 60 to 100, red outside it.
				if(heartList.get(position)>=60&&heartList.get(position)<=100)
				{
					tv_chart_heart.setTextColor(getResources().getColor(R.color.green_fontColor));
				}
				else
				{
					tv_chart_heart.setTextColor(Color.RED);
				}
				
				
				int[] location = new int[2];
				bpcv.getLocationInWindow(location);
				int pop_x = bpcv.getWidth();
				int pop_y = bpcv.getHeight();
				popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int width = popView.getMeasuredWidth();
		        int h =popView.getMeasuredHeight(); 
		        
		        mPopupWindow.setWidth(width);
		        mPopupWindow.setHeight(h);
		        
		        int popupWidth = mPopupWindow.getWidth();
		        int popupHeight = mPopupWindow.getHeight();
		        
		        // showAsDropDown places the popup below the chart's bottom edge. Shifting it up by
		        // half the leftover height plus its own height centres it. For example, a 400 px
		        // chart and a 100 px popup give ytemp 150 and a y offset of -250, so the popup
		        // spans 150 to 250 px within the chart.
		        int ytemp = (pop_y - popupHeight)/2;
		        int xtemp = (pop_x - popupWidth)/2;
				mPopupWindow.showAsDropDown(bpcv,xtemp,-(ytemp) - popupHeight);
			}		
		});
		
		popView = View.inflate(this, R.layout.popup_chart_heart, null);
		tv_chart_heart = (TextView) popView.findViewById(R.id.heart_chart_danguchun);
		tv_chart_date = (TextView) popView.findViewById(R.id.heart_chart_date);
		RelativeLayout rl_chart_detail = (RelativeLayout) popView.findViewById(R.id.heart_chart_detail);
		rl_chart_detail.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popView,
                                       LayoutParams.WRAP_CONTENT,
                              LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		  
		//必须设置setBackgroundDrawable，不然点击外部无法消失
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Adding allMemberView as a header makes the chart, the action bar buttons and the comment
		// banner scroll with the list.
		lv_history.addHeaderView(allMemberView);
		lv_history.setAdapter(adapter);
	}
	
	/**
	 * Wires the header's back button, which finishes the activity, and its right button, which
	 * opens the filter dialog through onClick.
	 */
	private void setupActionBar(){
		Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
		
		back.setOnClickListener(this);
		Help.setOnClickListener(this);
	
		TextView compat_title = (TextView)allMemberView.findViewById(R.id.actionbar_compat_text);	
		compat_title.setText("心电");
		
		Help.setText("筛选");
		
	}

	/**
	 * True while list holds records that have not yet been copied into list2.
	 */
	private boolean isMore = true;

	
	/**
	 * Created on the main thread, so both the delayed load-more runnable and this handleMessage
	 * run there and can update the views. It finishes each load-more by updating the footer and
	 * restoring its clickable part.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When nothing was left to add, the footer shows its finished text and the full list
			// is cleared; list2 keeps the records already shown.
			if(!isMore){
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				if (list != null) {
					list.clear();
				}
			}else{
				adapter.notifyDataSetChanged();
				// After a page is added, the adapter is refreshed. If list2 has now reached
				// listSize, paging is marked finished.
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
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the new-comment screen, updates the stored message state for the logged-in
			// user, and hides both the banner and the comment bar.
			case R.id.newCommentText:
				Intent mIntent = new Intent(this, NewCommentActivity.class);
				toCommentLayout.setVisibility(View.GONE);
				HEApplication app = HEApplication.getInstance();
				MessageTable.getInstance().upadteState(
						"9",
						app.getLoginUserInfoPid(),
						"0");
				HEApplication.getInstance().isMeasurement = true;
				countTextView.setVisibility(View.GONE);
				startActivity(mIntent);
				break;	
			case R.id.actionbar_left_btn:
				finish();
				break;
			// The filter dialog gets this activity as its click listener, so its range, state and
			// query views come back into this switch.
			case R.id.actionbar_right_btn:
				dialog = ProgressDialogHelper.showChooseHistory(this, this);
				break;
			case R.id.rl_choose_change:
				showPop(et_choose_range,aryRange,1);
				break;
			case R.id.rl_choose_state:
				showPop(et_choose_state,aryState,2);
				break;
			// The query needs both a range and a state chosen; otherwise it shows a toast and
			// leaves the dialog open.
			case R.id.bt_history_query:
				if (!StringHelper.isText(et_choose_range.getText().toString().trim())) {
					Utils.Toast(getApplicationContext(), "请选择范围");
					break;
				}
				if (!StringHelper.isText(et_choose_state.getText().toString().trim())) {
					Utils.Toast(getApplicationContext(), "请选择状态");
					break;
				}
				dialog.dismiss();
				
				// Range index 0 starts from a fixed constant. Index 1 starts 7 days back, which is
				// 604,800,000 ms. Index 2 starts 30 days back, which is 2,592,000,000 ms. That
				// value is above the int maximum of 2,147,483,647, so the 1000L keeps the
				// arithmetic in long.
				long startTime = 0;
				long endTime = System.currentTimeMillis();
				switch (rangePosition) {
				case 0:
					startTime = 631123200000l;
					break;
				case 1:
					startTime = endTime-1000L*60*60*24*7;
					break;
				case 2:
					startTime = endTime-1000L*60*60*24*30;
					break;
				}
				
				String state="";
				// Dropdown positions 0, 1 and 2 are sent to the table query as state "2", "0" and
				// "1".
				switch (statePosition) {
				case 0:
					state = "2";
					break;
				case 1:
					state = "0";
					break;
				case 2:
					state = "1";
					break;
				}
				
				// Empties the shown page and the chart lists before they are rebuilt from the
				// filtered query.
				list2.clear();
				dateList.clear();
				heartList.clear();
				heartList2.clear();
				diagnosisList.clear();
				proposeList.clear();
				localHeartElecList.clear();
				
				localHeartElecList = new ArrayList<LocalHeartElec>();
				localHeartElecList = LocalHeartElecTable.getInstance().readLocalDateHeartElec(serviceNo,userSeq,startTime,endTime,state);	
				
				// With no matches, the chart is redrawn from the emptied lists, paging is removed
				// and the chart area is hidden.
				if(localHeartElecList.size() <=0)
				{
					
					bpcv.setChartDate(dateList);
					bpcv.setChartDataSet(heartList);
					bpcv.setChartRender(140,20,20);
					bpcv.getLineChart().setMaxNormal(100);
					bpcv.getLineChart().setMinNormal(60);
					bpcv.invalidate();
					bpcv.scrollToRight();
					adapter.addList(list2);
					lv_history.removeFooterView(footerView);
					lv_history.setAdapter(adapter);
					heartHistoryLayout.setVisibility(View.GONE);
				}
				else
				{
					list.clear();
					for(int i=localHeartElecList.size()-1;i>=0;i--)
					{
						HeartHistoryListData item = new HeartHistoryListData();
						item.idTime = localHeartElecList.get(i).getId();
						item.heartRate = String.valueOf((localHeartElecList.get(i).getHeartRate()));
						item.recordId = localHeartElecList.get(i).getRecordId();
						item.ifTranslation = localHeartElecList.get(i).getIfTranslation();
						item.temp_ecg_total = localHeartElecList.get(i).getTempecgtotal();
						item.strEcgDataPro = localHeartElecList.get(i).getHeartDrawPro();
						item.dataBytes = localHeartElecList.get(i).getDataTypes();
						item.reviewString = localHeartElecList.get(i).getReviewString();
						item.recordId = localHeartElecList.get(i).getRecordId();
						item.propose = localHeartElecList.get(i).getPropose();
						list.add(item);
					}
					
					Collections.sort(list, new Comparator<HeartHistoryListData>() {
						@Override	
						public int compare(HeartHistoryListData heart1,HeartHistoryListData heart2) {
						int flag = 1;
						String pid1 = heart1.idTime;
						String pid2 = heart2.idTime;
						
						if (!(pid1.equals("") || pid2.equals(""))) 
						{
							Long time1 = DateTimeFormatter.formatAsStringDateTime2(pid1).getTime();
							Long time2 = DateTimeFormatter.formatAsStringDateTime2(pid2).getTime();
							long diff = time1 - time2;
							if (diff >= 0L) {
								flag = diff > 0L ? -1 : 0;
							}
						}
				           return flag;
						 }
					});
					
					// Filtered results are shown all at once, so list2 becomes the full sorted
					// list rather than a ten-record page.
					list2 = list;
					// Labels are rebuilt from scratch, with one blank label per record before the
					// placeholder and padding are added.
					labels.clear();
					for(HeartHistoryListData record: list)
					{
						heartList.add(0, Double.valueOf(record.heartRate));
						dateList.add(0, record.idTime);
						diagnosisList.add(0, "测试");
						proposeList.add(0, record.propose);
						recordIdList.add(0, record.recordId);
						ifTranslationList.add(0, record.ifTranslation);
						Temp_ecg_totalList.add(0,record.temp_ecg_total);
						strEcgDataProList.add(0, record.strEcgDataPro);
						dataBytesList.add(0, String.valueOf(record.dataBytes));
						labels.add("");
					}
					for(double heart: heartList)
					{
						double heart2=0;
						if(heart<60)
						{
							heart2 = 20+(heart/60)*40;
						}
						else if(heart>=60&&heart<=100)
						{
							heart2 = heart;
						}
						else
						{
							heart2 = 100 + ((heart-100) * 40) / (250 - 100);
						}
						heartList2.add(heart2);
					}
					labels.add(0, "");
					dateList.add(0, "");
					heartList.add(0, 0.0);
					heartList2.add(0, 0.0);
					
					diagnosisList.add(0, "");
					proposeList.add(0, "");
					recordIdList.add(0, "");
					ifTranslationList.add(0, "");
					Temp_ecg_totalList.add(0,null);
					strEcgDataProList.add(0, "");
					dataBytesList.add(0, "");
					
					int count = labels.size();
					if(labels.size()<10){
						for (int i=0;i<10-count;i++){
							labels.add("");
						}
					}
					
					bpcv.setChartDate(dateList);
					bpcv.setChartDataSet(heartList2);
					bpcv.setChartRender(140,20,20);
					bpcv.getLineChart().setMaxNormal(100);
					bpcv.getLineChart().setMinNormal(60);
					bpcv.invalidate();
					bpcv.scrollToRight();
					
					adapter.addList(list2);
					// The footer is removed, so filtered results have no load-more control.
					lv_history.removeFooterView(footerView);
					lv_history.setAdapter(adapter);
					heartHistoryLayout.setVisibility(View.VISIBLE);			
				}
				break;
			case R.id.ll_click_load:
				// Hides the clickable footer and shows the loading row until the handler restores
				// them.
				ll_click_load.setVisibility(View.INVISIBLE);
				ll_loading.setVisibility(View.VISIBLE);
				// After a one-second delay, copies up to ten more records into list2 and then
				// signals the handler. For example, with 25 records and step 1, this adds indices
				// 10 to 19 and sets step to 2. The next click adds 20 to 24 and stops when list2
				// reaches 25.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(isMore){
							//数据往集合中添加然后刷新一下数据源和listview
							for(int i=step*10;i<(step+1)*10;i++){
								//放数据 开始放第11条 10*1,索引是从0开始
								if(list2.size()==list.size()){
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
			case R.id.heart_chart_detail:
				Log.e("Tag","temp_ecg_total=" + Temp_ecg_totalList.get(clickposition) + " heartRateList=" + heartList.get(clickposition));
				// A point with no cached ECG bytes is fetched by record id. Otherwise the trace
				// opens directly from the stored bytes and stored draw parameters.
				if(Temp_ecg_totalList.get(clickposition) == null)
				{
					requestDownloadHeart(recordIdList.get(clickposition),
							HomeActivity.getServiceNo(this),HomeActivity.getUserSeq(this));
				}
				else
				{
					Log.e("Tag","temp_ecg_total=" + Temp_ecg_totalList.get(clickposition) + " dataBytes=" 
							+ Integer.valueOf(dataBytesList.get(clickposition)) + " strEcgData=" + strEcgDataProList.get(clickposition));
					lookHeart(Temp_ecg_totalList.get(clickposition),strEcgDataProList.get(clickposition),
							Integer.valueOf(dataBytesList.get(clickposition)),heartList.get(clickposition)+"",dateList.get(clickposition));
				}
				break;
			}
		}
		/**
		 * Serialises the request model as the info of a "DOWLOAD_HEART" service call. If
		 * HeartRecordPoTable already holds the record, the stored base64 trace and raw response
		 * are decoded locally. Otherwise the request is posted and the response is handled by
		 * ParseDownloadHeart.
		 */
		private void requestDownloadHeart(String HeartRecordId,String serviceNo,int userSeq) {
			DownloadHeartModel3 model = new DownloadHeartModel3(this);
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			model.SetHeartRecordId(HeartRecordId);

			Gson gson = new Gson();
			String string = gson.toJson(model,DownloadHeartModel3.class);	

			BaseParam param = new BaseParam();
			param.putService("DOWLOAD_HEART");
			param.putInfo(string);
			// The id is saved before either branch because the HTTP callback needs it to key the
			// cache row and fill the recordId extra.
			heartRecordIdString = HeartRecordId;	
			Log.e("HeartrecordAdapter", "string="+string);
			if(HeartRecordPoTable.getInstance().search(heartRecordIdString))
			{
				List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
				hpo = HeartRecordPoTable.getInstance().readHHreatRecord(heartRecordIdString);
				HHreatRecordPo hro = new HHreatRecordPo();
				// Only the first cached row for the id is used. Its arg holds the raw response
				// text that LocalDownHeart parses for device type and draw parameters.
				hro.setArg(hpo.get(0).getArg());
				hro.setEcg64(hpo.get(0).getEcg64());
				hro.setHeartRecordId(hpo.get(0).getHeartRecordId());
				LocalDownHeart(hro.getEcg64(),hro.getHeartRecordId(),hro.getArg());
			}
			else
			{
				AToolHttp http = new AToolHttp();
				http.post("http://203.0.113.10:29203/api/mCloud?", param, new ParseDownloadHeart());
			}
		}
		
		/**
		 * Rebuilds what ParseDownloadHeart does from a cached response, then opens
		 * EcgGraphActivity with the decoded samples. Every failed check returns silently, leaving
		 * the popup open.
		 */
		private void LocalDownHeart(String ECG_base64string,String heartRecordid,String content) {
			DownloadHeartParser parser = new DownloadHeartParser();
			parser.parser(content);
			String ECG_base64 = ECG_base64string;
		  // Base64 text shorter than 1000 characters is ignored, and nothing opens.
		  if(ECG_base64 != null &&ECG_base64.length() >= 1000)
		  {
			  String mDeviceType = parser.getDeviceType();
				
				if(null != mDeviceType)
				{
					EcgDataProFactory mEcgDataPro = null;
					
					// An empty device type falls back to the "E100" device's own data parameters.
					// A non-empty type means the response carries them as JSON, which Gson parses.
					if("" == mDeviceType
							|| mDeviceType.length() == 0) {
						
						Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
						
						if(null == mEcgDevice) {
							return;
						}
						mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
					}
					else {
						/*
						 * Parse
						 */
						Gson gson = new Gson();
						mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(),EcgDataProFactory.class);
					}
					
					// Parameters that are missing or fail checkAllIsValid stop the launch before
					// any bytes are decoded.
					if(null == mEcgDataPro
							|| !mEcgDataPro.checkAllIsValid()) {
						return;
					}

					byte[] inputDataBuf = null;
					
					try {
						inputDataBuf = Base64.decode(ECG_base64);
					}
					catch (Exception e) {
						
						return;
					}
				
					Intent serverIntent = new Intent();
					
					/*
					 * 加入数据
					 */
					Bundle mBundle = new Bundle();
					// The sample width decides how the bytes are packed for the graph. Width 2
					// gives shorts, width 4 gives ints, and any other width passes the raw bytes.
					int DataBytes = mEcgDataPro.getDataBytes();
					
					switch(DataBytes) {
					default:
						mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputDataBuf);
						break;
					case 2: {
						short[] inputS16DataBuf = null;
						
						if(null != inputDataBuf
								&& 2 <= inputDataBuf.length) {
							
							// Each pair becomes one short. The byte at i+1 is passed to
							// getU16Value before the byte at i, so 8 bytes give 4 samples.
							inputS16DataBuf = new short[inputDataBuf.length / 2];
							
							for(int i = 0,j = 0;i < inputDataBuf.length;i = i + 2) {
								inputS16DataBuf[j++] = (short)DataUtil.getU16Value(inputDataBuf[i + 1],inputDataBuf[i + 0]);
							}
						}
						
						mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS16DataBuf);
						break;
						}
					case 4: {
						int[] inputS32DataBuf = null;
						
						if(null != inputDataBuf
								&& 4 <= inputDataBuf.length) {
							
							// Each group of four becomes one int, with the bytes passed from i+3
							// down to i, so 8 bytes give 2 samples.
							inputS32DataBuf = new int[inputDataBuf.length / 4];
							
							for(int i = 0,j = 0;i < inputDataBuf.length;i = i + 4) {
								inputS32DataBuf[j++] = (int)DataUtil.getU32Value(inputDataBuf[i + 3],inputDataBuf[i + 2],inputDataBuf[i + 1],inputDataBuf[i + 0]);
							}
						}
						mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS32DataBuf);
						break;
						}
					}
					
					Gson gson = new Gson();
					// The parameters are serialised again so EcgGraphActivity receives them in the
					// same JSON form that lookHeart passes from the cache.
					String strEcgDataPro = gson.toJson(mEcgDataPro,EcgDataProFactory.class);
					
					// The heart rate, proposal, time and translation flag come from the parallel
					// lists at clickposition, the point tapped last.
					String heartReate = heartList.get(clickposition)+"";
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
					mBundle.putString("diaproposedata", proposeList.get(clickposition));
					mBundle.putString("heartRate", heartReate.replace(".0", ""));
					mBundle.putString("recordId", heartRecordIdString);
					mBundle.putString("recordTime",dateList.get(clickposition));
					mBundle.putString("ifTranslation", ifTranslationList.get(clickposition));
					
					serverIntent.putExtras(mBundle);
					serverIntent.setClass(getApplicationContext(),EcgGraphActivity.class);	
					startActivity(serverIntent);
					if(mPopupWindow!=null)
					{
						mPopupWindow.dismiss();
					}
				}
		  }
		}
		
		/**
		 * Opens EcgGraphActivity from bytes and draw-parameter JSON already stored with the
		 * record. Nothing happens when the bytes are null. The extras other than the samples come
		 * from the parallel lists at clickposition.
		 */
		private void lookHeart(byte[] temp_ecg_total,String strEcgData,int dataBytes,String heartRate,String date) {
			if(temp_ecg_total != null){
			Log.i("ECG"," temp_ecg_total1 = " + temp_ecg_total.length);
			
			Intent serverIntent = new Intent();
			
			Bundle mBundle = new Bundle();
			// The stored JSON is passed as it is, without being parsed or validated.
			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",strEcgData);		
			switch(dataBytes) {
			default:
				mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",temp_ecg_total);
				break;
			case 2: {
				short[] inputS16DataBuf = null;
				
				if(null != temp_ecg_total
						&& 2 <= temp_ecg_total.length) {
					
					inputS16DataBuf = new short[temp_ecg_total.length / 2];
					
					for(int i = 0,j = 0;i < temp_ecg_total.length;i = i + 2) {
						inputS16DataBuf[j++] = (short)DataUtil.getU16Value(temp_ecg_total[i + 1],temp_ecg_total[i + 0]);
					}
				}
				Log.e("ECG"," temp_ecg_total = " + temp_ecg_total.length +"  inputS16DataBuf = "+ inputS16DataBuf.length);
				mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS16DataBuf);
				break;
				}
			case 4: {
				int[] inputS32DataBuf = null;
				
				if(null != temp_ecg_total
						&& 4 <= temp_ecg_total.length) {
					
					inputS32DataBuf = new int[temp_ecg_total.length / 4];
					
					for(int i = 0,j = 0;i < temp_ecg_total.length;i = i + 4) {
						inputS32DataBuf[j++] = (int)DataUtil.getU32Value(temp_ecg_total[i + 3],temp_ecg_total[i + 2],temp_ecg_total[i + 1],temp_ecg_total[i + 0]);
					}
				}
				mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS32DataBuf);
				break;
				}
			}
			String heartReate = heartList.get(clickposition)+"";
			mBundle.putString("diaproposedata", proposeList.get(clickposition));
			mBundle.putString("heartRate", heartReate.replace(".0", ""));
			mBundle.putString("recordId", heartRecordIdString);
			mBundle.putString("recordTime",dateList.get(clickposition));
			mBundle.putString("ifTranslation", ifTranslationList.get(clickposition));
			
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(getApplicationContext(),EcgGraphActivity.class);	
			startActivity(serverIntent);
			if(mPopupWindow!=null)
			{
				mPopupWindow.dismiss();
			}
			}
		}
		/**
		 * Handles the download response for heartRecordIdString. A successful response with a
		 * usable trace is cached and then decoded like LocalDownHeart does.
		 */
		private class ParseDownloadHeart extends
		AjaxCallBack<String>   {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				DownloadHeartParser parser = new DownloadHeartParser();
				// The parser returns the base64 trace and keeps status, device type and draw
				// parameters for the checks below.
				String ECG_base64 = (String) parser.parser(content);	
				
				HHreatRecordPo msg = new HHreatRecordPo();
							
				msg.setEcg64(ECG_base64);
				msg.setArg(content);
				msg.setHeartRecordId(heartRecordIdString);
				if(parser.status == BaseParser.SUCCESS_CODE)
				{
					if(ECG_base64 == null||ECG_base64.length() < 1000)
					{
						return;
					}
					// The response is cached before the device and decode checks. The next tap on
					// this record then goes through LocalDownHeart even if this launch stops
					// early.
					HeartRecordPoTable.getInstance().save(msg,heartRecordIdString);
				    String mDeviceType = parser.getDeviceType();
					
					if(null != mDeviceType)
					{
						EcgDataProFactory mEcgDataPro = null;
						
						if("" == mDeviceType
								|| mDeviceType.length() == 0) {
							
							Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
							
							if(null == mEcgDevice) {
								return;
							}
							mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
						}
						else {
							/*
							 * Parse
							 */
							Gson gson = new Gson();
							mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(),EcgDataProFactory.class);
						}
						
						if(null == mEcgDataPro
								|| !mEcgDataPro.checkAllIsValid()) {
							return;
						}

						byte[] inputDataBuf = null;
						
						try {
							inputDataBuf = Base64.decode(ECG_base64);
						}
						catch (Exception e) {
							
							return;
						}
			
						
						Intent serverIntentParser = new Intent();
						
						/*
						 * 加入数据
						 */
						Bundle mBundle = new Bundle();
						int DataBytes = mEcgDataPro.getDataBytes();
						
						switch(DataBytes) {
						default:
							mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputDataBuf);
							break;
						case 2: {
							short[] inputS16DataBuf = null;
							
							if(null != inputDataBuf
									&& 2 <= inputDataBuf.length) {
								
								inputS16DataBuf = new short[inputDataBuf.length / 2];
								
								for(int i = 0,j = 0;i < inputDataBuf.length;i = i + 2) {
									inputS16DataBuf[j++] = (short)DataUtil.getU16Value(inputDataBuf[i + 1],inputDataBuf[i + 0]);
								}
							}
							
							mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS16DataBuf);
							break;
							}
						case 4: {
							int[] inputS32DataBuf = null;
							
							if(null != inputDataBuf
									&& 4 <= inputDataBuf.length) {
								
								inputS32DataBuf = new int[inputDataBuf.length / 4];
								
								for(int i = 0,j = 0;i < inputDataBuf.length;i = i + 4) {
									inputS32DataBuf[j++] = (int)DataUtil.getU32Value(inputDataBuf[i + 3],inputDataBuf[i + 2],inputDataBuf[i + 1],inputDataBuf[i + 0]);
								}
							}
							mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS32DataBuf);
							break;
							}
						}
						
						Gson gson = new Gson();
						String strEcgDataPro = gson.toJson(mEcgDataPro,EcgDataProFactory.class);
						
						String heartReate = heartList.get(clickposition)+"";
						mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
						mBundle.putString("diaproposedata", proposeList.get(clickposition));
						mBundle.putString("heartRate", heartReate.replace(".0", ""));
						mBundle.putString("recordId", heartRecordIdString);
						mBundle.putString("recordTime",dateList.get(clickposition));
						mBundle.putString("ifTranslation", ifTranslationList.get(clickposition));
						
						serverIntentParser.putExtras(mBundle);
						serverIntentParser.setClass(getApplicationContext(),EcgGraphActivity.class);	
						startActivity(serverIntentParser);
						if(mPopupWindow!=null)
						{
							mPopupWindow.dismiss();
						}
						
					}
					
				}
			}

			/**
			 * A failed request only reaches the superclass handler; the popup stays open and the
			 * user sees no message.
			 */
			@Override
			public void onFailure(Throwable error, int statusCode, String msg) {
				super.onFailure(error, statusCode, msg);
				
				
			}
		}
		
		/**
		 * Shows a dropdown of ary under the given field. Type 1 stores the chosen index in
		 * rangePosition; any other type stores it in statePosition. The chosen text is copied into
		 * the field, which is what the query's non-empty check reads.
		 */
		private void showPop(final EditText et, final String[] ary,final int type) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, R.layout.item_spinner, R.id.tv_item_spinner, ary);
			
			ListView lv_status = new ListView(this);
			lv_status.setAdapter(adapter);
			lv_status.setDivider(null);
			lv_status.setDividerHeight(0);
			lv_status.setCacheColorHint(Color.TRANSPARENT);
			lv_status.setOnItemClickListener(new OnItemClickListener() {	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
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
			
			// The dropdown takes the field's current width, so the field must already be laid out
			// when this runs.
			pw = new PopupWindow(lv_status, et.getWidth(),
					LayoutParams.WRAP_CONTENT);
			pw.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			pw.setBackgroundDrawable(dw);
			pw.showAsDropDown(et);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
		
		
		/**
		 * Request body for the download call; Gson writes heartRecordId together with the
		 * serviceNo and userSeq set through BaseRequest.
		 */
		public class DownloadHeartModel3 extends BaseRequest {
		public DownloadHeartModel3(Context ctx) {
			super(ctx);
		}
		String heartRecordId;	
			
		public String GetHeartRecordId() {
			return this.heartRecordId;
		}
		
		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}
	}
		
		
		
		
		/**
		 * Handles "commentDoHistory". It records which item is being commented on or replied to,
		 * its current review JSON and measure time, then shows and focuses the comment bar. A
		 * missing "position" extra defaults to 0.
		 */
		class HeartHistoryReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("commentDoHistory")) {
					Log.e("HeartHistoryRecord2", "弹出评论条" + intent.getStringExtra("dataComment"));
					        dataId = intent.getStringExtra("dataComment");
						    position =intent.getIntExtra("position", 0);
							dataCommentBefore =intent.getStringExtra("dataCommentBefore");
					        commentDataMeasureTime=intent.getStringExtra("dataCommentMeauseTime");
							datareplyId =intent.getStringExtra("datareplyId");
							//弹出评论条
							dataName = intent.getStringExtra("dataName");
							// With a name the hint starts with "回复" followed by the name; without
							// one it shows "评论".
							if (StringHelper.isText(dataName)) {
								commentContext.setHint("回复"+dataName);
							}else {
								commentContext.setHint("评论");
							}
							toCommentLayout.setVisibility(View.VISIBLE);
							commentContext.setFocusableInTouchMode(true);
							commentContext.requestFocus();
				}
			}
		}
		
		 /**
		  * Completes a comment post. On success it appends a review entry for the logged-in user
		  * to the record's review JSON, saves that to the local table and refreshes the list item.
		  */
		 private class CommonCallBack extends
			AjaxCallBack<String>   {
			 /**
			  * The sent text is kept here because toCommentSend clears the input field right after
			  * posting.
			  */
			 private String commonContent;
			 public CommonCallBack(String commonContent ) {
				 this.commonContent = commonContent;
						
			 }
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("HeartHistoryRecord2", "arg0:"+Uri.decode(content));
				CommonRecentDataParser parser = new CommonRecentDataParser(){};
				parser.parser(content);
				if(parser.status == BaseParser.SUCCESS_CODE)
				{
					   Toast.makeText(HeartHistoryRecord2.this,"评论成功",Toast.LENGTH_LONG).show();
					   DataReviewObject addReviewObject = new DataReviewObject();
					   addReviewObject.setId("");
					   String tempUserName = HEApplication.getInstance()
								.getLoginRegistUserInfo().getUserName();
					   addReviewObject.setName(tempUserName);
					   // An absent reply id is stored as an empty string, so the entry always has
					   // a replyId field.
					   if (!StringHelper.isText(datareplyId)) {
						   addReviewObject.setReplyId("");
					} else {
						 addReviewObject.setReplyId(datareplyId);
					}
					   addReviewObject.setContext(commonContent);
					   addReviewObject.setCreateTime("2015-03-04 11:30:49");
					   String tempUserId = HEApplication.getInstance()
								.getLoginRegistUserInfo().getId();
					   addReviewObject.setUserId(tempUserId);//赞或者评论用户id
					   addReviewObject.setType("1");
					   Gson gson = new Gson();
					   String localData = gson.toJson(addReviewObject,DataReviewObject.class);
					   Log.e("HeartHistoryRecord2", "最近数据更新之前 gson格式化后:"+localData);
					 
					   // Turns the array text into one with the new entry appended. "[]" becomes
					   // "[" + entry + "]". "[a]" becomes "[a" + "," + entry + "]", which is
					   // "[a,entry]".
					   String dataReviewAll = dataCommentBefore.replace("]", "")+("[]".equals(dataCommentBefore) ? "" : ",")+localData+"]";
					   Log.e("HeartHistoryRecord2", "最近数据添加评论gson格式化后:"+dataReviewAll+" time="+commentDataMeasureTime);
							// The local row is matched by the measure time from the broadcast and
							// updated only if it exists. The in-memory item at position is updated
							// either way.
							if (LocalHeartElecTable.getInstance().isExists(commentDataMeasureTime)) {
								LocalHeartElec msg = new LocalHeartElec();
								msg.setReviewString(dataReviewAll);
								msg.setId(commentDataMeasureTime);
								
								LocalHeartElecTable.getInstance().updateReviewString(msg);
							}
							
							
							list2.get(position).reviewString = dataReviewAll;
							
					adapter.notifyDataSetChanged();
				}
				else
				{
					String error = parser.error;
					Log.e("HeartHistoryRecord2", "解析失败:"+error);
				}
			}
			
			@Override
			public void onFailure(Throwable error, int statusCode, String msg) {
				super.onFailure(error, statusCode, msg);
				Log.e("HeartHistoryRecord2", "请求失败");
			}
		}
		 
		 /**
		  * Unregisters the receiver unless onBackPressed has already done so.
		  */
		 @Override
		protected void onDestroy() {
			if (br != null) {
				getApplicationContext().unregisterReceiver(br);
				br = null;
			}
			super.onDestroy();
		}
		 
		 @Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		 /**
		  * The public void method taking a View has the form Android needs for a handler named in
		  * a layout's onClick attribute. It posts the comment through the "USER_FRIEND_DATAREVIEW"
		  * service, then clears and hides the bar.
		  */
		 public void toCommentSend(View v){
			 String context = commentContext.getEditableText().toString().trim();
			 if (context.isEmpty()) {
				 Toast.makeText(HeartHistoryRecord2.this, "请输入评论内容!", Toast.LENGTH_LONG).show();
				return;
			}
			 String tempUserId = HEApplication.getInstance()
						.getLoginRegistUserInfo().getId();
			   CommonMod commonMod = new CommonMod();
			   commonMod.setUserId(tempUserId);//赞或者评论用户id
			   // dataId only comes from the broadcast, so sending before the comment bar was
			   // opened by one stops here with a toast.
			   if (!StringHelper.isText(dataId)) {
				   Utils.Toast(HeartHistoryRecord2.this, "数据Id不存在");
				return;
			}
			   commonMod.setDataId(dataId);//赞或者评论的内容Id
			   commonMod.setContext(context);
			   commonMod.setUserType("1");
			   // A reply id is sent only when the broadcast supplied one; plain comments leave it
			   // unset.
			   if (StringHelper.isText(datareplyId)) {
				   commonMod.setReplyId(datareplyId);
				}
			   Gson gson = new Gson();
			   String string = gson.toJson(commonMod,CommonMod.class);
			   Log.e("HeartHistoryRecord2", "血糖评论依据:"+string);

				BaseParam param = new BaseParam();
				param.putService("USER_FRIEND_DATAREVIEW");
				param.putInfo(string);
		        AToolHttp http = new AToolHttp();
		        http.post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context));
		        // Clearing the field is safe here because CommonCallBack already holds the sent
		        // text.
		        commentContext.setText("");
		        toCommentLayout.setVisibility(View.GONE);
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		 }
		 
		 @Override
		public void onBackPressed() {
				// Back first closes an open comment bar. Only a later back unregisters the
				// receiver and finishes.
				if ( toCommentLayout.getVisibility()==View.VISIBLE) {
					 toCommentLayout.setVisibility(View.GONE);
				} else {
					if (br != null) {
		  			  getApplicationContext().unregisterReceiver(br);
		  			  br = null;
		  		 }
					finish();
				}
				
		 	}
}
