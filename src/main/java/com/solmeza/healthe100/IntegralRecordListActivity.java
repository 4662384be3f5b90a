/*
 * Shows a user's points history as an expandable list grouped by month, with tabs and a popup menu
 * that filter by record type. onCreate binds the views, then initData fetches the history over
 * HTTP. The callback stores the parsed records in scoreRecordList and in
 * GlobalConstant.globalScoreRecordList, then calls dealWith to group them. Every filter click only
 * changes scoreRecordTyp and calls dealWith again on the same list, which rebuilds the groups and
 * a new adapter, so no further request is made. Group headers compare each month key with
 * currentMonth, which dealWith sets and getGroupView pads.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.IntegralSerachMod;
import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.SearchIntegralRecordParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.view.AnimatedExpandableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Activity behind the points record screen; it handles every click on the tabs, the type menu, the
 * back button and the chart icon itself.
 */
public class IntegralRecordListActivity extends FragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "IntegralRecordListActivity";
	/**
	 * 标题
	 */
	private TextView titleTV;
	/**
	 * Its measured height, plus that of mainLayout, fixes both the height and the vertical
	 * position of the type menu popup.
	 */
	private RelativeLayout titleLayout;
	private LinearLayout mainLayout;
	/**
	 * 返回
	 */
	private Button backButton;
	/**
	 * 图表
	 */
	private ImageView chartIV;
	/**
	 * 全部
	 */
	private TextView allTV;
	/**
	 * 兑换
	 */
	private TextView exTV;
	/**
	 * 按种类排序
	 */
	private TextView kindTV;
	private ImageView indexIV;
	/**
	 * 按种类模块
	 */
	private RelativeLayout kindLayout;

	/**
	 * 按种类模块 菜单
	 */
	private TextView recommend, cancel, complain;

	/**
	 * 下划线
	 */
	private TextView allUnTV, exUnTV, kindUnTV;

	/**
	 * Set here from the system service and replaced in initData; both instances only inflate
	 * layouts.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Inflated once in initView; each showMenu call wraps this same view in a new PopupWindow.
	 */
	private View menuView;
	private PopupWindow menuPopupWindow;

	/**
	 * Indexes 0, 1 and 2 match the all, exchange and kind tabs, the numbers passed to toSwith;
	 * unIndexTitles holds their underlines in the same order.
	 */
	private List<TextView> indexTitles;
	private List<TextView> unIndexTitles;

	/**
	 * True while the type menu is marked open and the arrow shows the expanded icon.
	 */
	private boolean expandFlag = false;
	/**
	 * Last plain tab chosen, 0 for all or 1 for exchange, replayed when the kind tab is tapped a
	 * second time.
	 */
	private int lastFlag = 0;

	/**
	 * Full unfiltered history from the last response; filters never shrink it, they only skip
	 * entries while grouping.
	 */
	private List<ScoreRecordObject> scoreRecordList;
	/**
	 * Month number as text, 1 to 12; getGroupView pads it to two digits so it can match a group
	 * key.
	 */
	private String currentMonth;
	
	private AnimatedExpandableListView listView;
	private ExampleAdapter adapter;

	private String serviceNo;
	private String userSeq;// 用户序列号
	/**
	 * Empty means every type is shown; otherwise only records whose type equals this value are
	 * grouped.
	 */
	private String scoreRecordTyp = "";// 类型
	private String selectProId;// 查询当前ID
	private String selectCount;// 查询的数量

	private String tempType = "";// 临时记录type

	/**
	 * Groups in the order their month first appears in the records; the map holds the same
	 * GroupItem objects keyed by month, for appending.
	 */
	private List<GroupItem> parentGroupItems;
	private HashMap<String, GroupItem> parentGroupMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_recordlist);
		// initView must run first, because initData fills its tab lists with the views found there
		// and then starts the request.
		initView();

		initData();
	}

	/**
	 * Binds the header, tab and underline views and inflates the type menu view once; every click
	 * listener set here is this activity, so all clicks go through onClick.
	 */
	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		chartIV = (ImageView) findViewById(R.id.ImageView02);
		indexIV = (ImageView) findViewById(R.id.ImageView03);
		titleTV = (TextView) findViewById(R.id.TextView01);
		allTV = (TextView) findViewById(R.id.TextView02);
		exTV = (TextView) findViewById(R.id.TextView03);
		kindTV = (TextView) findViewById(R.id.TextView04);
		kindLayout = (RelativeLayout) findViewById(R.id.Relativelayout02);

		allUnTV = (TextView) findViewById(R.id.TextView05);
		exUnTV = (TextView) findViewById(R.id.TextView06);
		kindUnTV = (TextView) findViewById(R.id.TextView07);

		allTV.setOnClickListener(this);
		exTV.setOnClickListener(this);
		kindTV.setOnClickListener(this);
		backButton.setOnClickListener(this);

		chartIV.setImageResource(R.drawable.integral_pie);
		chartIV.setOnClickListener(this);
		allTV.setOnClickListener(this);
		exTV.setOnClickListener(this);
		kindTV.setOnClickListener(this);

		titleLayout = (RelativeLayout) findViewById(R.id.Relativelayout01);
		mainLayout = (LinearLayout) findViewById(R.id.Linearlayout01);
		mLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		menuView = mLayoutInflater.inflate(
				R.layout.activity_integral_record_menu, null, true);
		menuView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		recommend = (TextView) menuView.findViewById(R.id.TextView11);
		cancel = (TextView) menuView.findViewById(R.id.TextView12);
		complain = (TextView) menuView.findViewById(R.id.TextView13);
		recommend.setOnClickListener(this);
		cancel.setOnClickListener(this);
		complain.setOnClickListener(this);

		listView = (AnimatedExpandableListView) findViewById(R.id.ListView01);
	}

	private void initData() {
		titleTV.setText(getString(R.string.integral_record));

		serviceNo = HomeActivity.getServiceNo(this);
		// Appending an empty string makes userSeq a String whatever type HomeActivity returns.
		userSeq = HomeActivity.getUserSeq(IntegralRecordListActivity.this)
				+ "";
		mLayoutInflater = LayoutInflater.from(this);

		indexTitles = new ArrayList<TextView>();
		indexTitles.add(allTV);
		indexTitles.add(exTV);
		indexTitles.add(kindTV);

		unIndexTitles = new ArrayList<TextView>();
		unIndexTitles.add(allUnTV);
		unIndexTitles.add(exUnTV);
		unIndexTitles.add(kindUnTV);

		scoreRecordList = new ArrayList<ScoreRecordObject>();

		// The record list stays empty until the callback fills it, so tapping the chart icon
		// before then only shows a toast.
		getPerIntegral();
	}

	/**
	 * 处理分组
	 * @param scoreRecordList
	 */
	public void dealWith(List<ScoreRecordObject> scoreRecordList) {
		parentGroupMap = new HashMap<String, GroupItem>();
		parentGroupItems = new ArrayList<GroupItem>();
		// Calendar.MONTH is zero based, so adding one gives 1 to 12; the value is left unpadded
		// here.
		Calendar c = Calendar.getInstance();
		currentMonth = (c.get(c.MONTH) +1) + "";
		Log.e(TAG, currentMonth + "个人积分流水 全部scoreRecordList:"
				+ scoreRecordList.size());
		// keySet is a live view of the map, so contains also sees months put later in this loop.
		Set<String> parentMonths = parentGroupMap.keySet();
		String dataMeasure;
		for (int i = 0; i < scoreRecordList.size(); i++) {

			ScoreRecordObject tempObject = scoreRecordList.get(i);
			dataMeasure = tempObject.getTime();
			// An empty type keeps every record; any other type skips records whose type differs.
			if (scoreRecordTyp.isEmpty()) {// 为全部积分流水查询
			} else {
				if (!scoreRecordTyp.equals(tempObject.getType())) {
					continue;//不符合选中的类型不处理
				}
			}
			// 长度不足19的时间不予解析
			if (dataMeasure == null || 19 > dataMeasure.length()
					|| "".equals(dataMeasure)) {
				Log.e(TAG, "不予解析 跳过,非法数据时间:" + dataMeasure );
			} else {
				Log.e(TAG, "当前数据时间:" + dataMeasure);
				// For a time shaped yyyy-MM-dd+HH:mm:ss, the part before '+' is the date and its
				// second '-' field is the two-digit month, so group keys look like "05", not "5".
				String monthTime = dataMeasure.split("\\+")[0].split("\\-")[1];
				
				//显示时间
				String showTime = dataMeasure.replace("+", " ").substring(0,
						dataMeasure.lastIndexOf(":"));
				Log.e(TAG, "当前数据 显示时间:" + showTime);
				// showTime swaps '+' for a space and cuts at the last ':', which is index 16 in a
				// 19-character value, so the seconds are dropped and 16 characters remain.
				tempObject.setShowTime(showTime);
				
				// A known month gets the record appended in input order; a new month opens a group
				// appended to parentGroupItems, so group order follows first appearance, not
				// calendar order.
				if (parentMonths.contains(monthTime)) {
					parentGroupMap.get(monthTime).childItems.add(tempObject);
				} else {
					GroupItem tempGroupItem = new GroupItem();
					tempGroupItem.title = monthTime;
					List<ScoreRecordObject> tempChildItems = new ArrayList<ScoreRecordObject>();
					tempChildItems.add(tempObject);
					tempGroupItem.childItems = tempChildItems;
					parentGroupMap.put(monthTime, tempGroupItem);
					parentGroupItems.add(tempGroupItem);
				}
			}

		}
		Log.e(TAG, "当前数据parentGroupItems:" + parentGroupItems.size());

		// A fresh adapter on every call rebuilds the whole list, including which groups are open.
		adapter = new ExampleAdapter(this, parentGroupItems);
		listView.setAdapter(adapter);
		// Right after setAdapter no group is expanded, so the list holds only group rows and this
		// loop opens every month.
		int groupCount = listView.getCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
		listView.setGroupIndicator(null);
	}
	

	/**
	 * Maps a record type constant to its display label; any other value gives an empty string, so
	 * the row name then starts with " - ".
	 */
	public String dealWithType(String type) {
		return GlobalConstant.USER_SCORE_EX.equals(type) ? "兑换" :
				GlobalConstant.USER_SCORE_SEND.equals(type) ? "赠予" :
					GlobalConstant.USER_SCORE_MEASURE.equals(type) ? "测量" :
						GlobalConstant.USER_SCORE_REC.equals(type) ? "被赠予" : "";
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.TextView02:// 全部
			// Choosing a plain tab clears the open flag and resets the arrow if the menu was
			// marked open.
			if (expandFlag) {
				indexIV.setImageResource(R.drawable.integral_collapse);
				expandFlag = false;
			}
			toSwith(0);
			lastFlag = 0;
			kindTV.setText("分类");
			scoreRecordTyp = "";//恢复成“全部”
			// Regroups the stored list with the new filter; no request is sent.
			dealWith(scoreRecordList);
			break;
		case R.id.TextView03:// 兑换
			if (expandFlag) {
				indexIV.setImageResource(R.drawable.integral_collapse);
				expandFlag = false;
			}
			toSwith(1);
			lastFlag = 1;
			kindTV.setText("分类");
			scoreRecordTyp = GlobalConstant.USER_SCORE_EX;
			dealWith(scoreRecordList);
			break;
		case R.id.TextView04:/* 按种类 */
			// The first tap opens the menu and highlights the kind tab; a second tap clears the
			// flag and replays the last plain tab's click, which reruns that tab's filter and
			// resets the kind label.
			if (!expandFlag) {
				indexIV.setImageResource(R.drawable.integral_expand);
				expandFlag = true;
				showMenu();
				toSwith(2);
			} else {
				indexIV.setImageResource(R.drawable.integral_collapse);
				expandFlag = false;
				// lastFlag is only ever set to 0 or 1, so one of these two clicks always fires.
				if (0 == lastFlag) {
					allTV.performClick();
				} else {
					if (1 == lastFlag) {
						exTV.performClick();
					}
				}
			}
			break;
		// Each menu entry keeps the kind tab highlighted, shows the chosen type on it, closes the
		// popup and regroups with that type as the filter.
		case R.id.TextView11:// 测量
			kindTV.setText("测量");
			indexIV.setImageResource(R.drawable.integral_collapse);
			expandFlag = false;
			menuPopupWindow.dismiss();
			scoreRecordTyp = GlobalConstant.USER_SCORE_MEASURE;
			dealWith(scoreRecordList);
			break;
		case R.id.TextView12:// 赠予
			kindTV.setText("赠予");
			indexIV.setImageResource(R.drawable.integral_collapse);
			expandFlag = false;
			menuPopupWindow.dismiss();
			scoreRecordTyp = GlobalConstant.USER_SCORE_SEND;
			dealWith(scoreRecordList);
			break;
		case R.id.TextView13:// 被赠予
			kindTV.setText("被赠予");
			indexIV.setImageResource(R.drawable.integral_collapse);
			expandFlag = false;
			menuPopupWindow.dismiss();
			scoreRecordTyp = GlobalConstant.USER_SCORE_REC;
			dealWith(scoreRecordList);
			break;

		case R.id.ImageView01:/* 返回 */
			finish();
			break;
		case R.id.ImageView02:
			// Nothing is passed in the Intent; with no records loaded a toast shows instead of
			// opening the chart.
			if(scoreRecordList.size()==0){
				Toast.makeText(IntegralRecordListActivity.this,"暂无积分数据", Toast.LENGTH_LONG).show();
				return;
			}
			Log.e(TAG, "查询积分 图表记录");
			Intent toRecordList = new Intent(this,
					IntegralRecordChartActivity.class);
			startActivity(toRecordList);
			break;
		}
	}

	/**
	 * Resets all three tabs to black text and a white underline, then paints only index i red; an
	 * index outside 0 to 2 leaves all three unselected.
	 */
	private void toSwith(int i) {
		for (int j = 0; j < indexTitles.size(); j++) {
			indexTitles.get(j).setTextColor(
					getResources().getColor(R.color.black));
			if (j == i) {
				indexTitles.get(i).setTextColor(
						getResources().getColor(R.color.red));
			}
		}
		for (int j = 0; j < unIndexTitles.size(); j++) {
			unIndexTitles.get(j).setBackgroundColor(
					getResources().getColor(R.color.white));
			if (j == i) {
				unIndexTitles.get(i).setBackgroundColor(
						getResources().getColor(R.color.red));
			}
		}
	}

	private void showMenu() {
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		menuView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Height is the screen height less the title layout, the tab row and a fixed 48; e.g. a
		// 1920 screen with heights 150 and 120 gives 1602.
		int menuH = screenHeight - titleLayout.getMeasuredHeight()
				- mainLayout.getMeasuredHeight() - 48;
		
		menuPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, menuH, true);
		// A zero alpha makes the popup background fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		menuPopupWindow.setBackgroundDrawable(cd);

		int[] location = new int[2];
		menuView.getLocationOnScreen(location);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;
		int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();

		int titleBarHeight = contentTop - statusBarHeight;

		Log.e(TAG, "statusBarHeight****" + statusBarHeight + "\ntitleBarHeight"
				+ titleBarHeight + "\nscreenWidth" + screenWidth
				+ "\nscreenHeight" + screenHeight
				+ "\nmenuView.getMeasuredWidth():"
				+ menuView.getMeasuredWidth()
				+ "\ntitleLayout.getMeasuredWidth()):"
				+ titleLayout.getMeasuredWidth());
		// x is the title width minus the measured menu width minus 25; y equals the amount
		// subtracted for menuH, so the popup's bottom meets the screen's bottom.
		menuPopupWindow.showAtLocation(titleLayout, Gravity.NO_GRAVITY,
				titleLayout.getMeasuredWidth() - menuView.getMeasuredWidth()
						- 25, titleLayout.getMeasuredHeight()
						+ mainLayout.getMeasuredHeight() + 48);

		menuPopupWindow.setTouchable(true);
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.setOutsideTouchable(true);
		// 菜单窗口点击其它区域关闭事件
		menuPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches dismiss the popup and are consumed by returning true; other
				// touches go on to the menu items.
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menuPopupWindow.dismiss();
					Log.e(TAG, "ACTION_OUTSIDE");
					flag = true;
				}
				return flag;
			}
		});

	}

	/**
	 * 个人积分流水查询
	 */
	private void getPerIntegral() {
		// Only serviceNo and userSeq are set, so the whole history of that user is requested and
		// type filtering happens locally.
		IntegralSerachMod intergalSearchMod = new IntegralSerachMod();
		intergalSearchMod.setServiceNo(serviceNo);
		intergalSearchMod.setUserSeq(userSeq);

		Gson gson = new Gson();
		String string = gson
				.toJson(intergalSearchMod, IntegralSerachMod.class);
		Log.e(TAG, "积分兑换 查询个人 积分流水:" + string);
		// The Base64 form is only logged; the plain JSON is what goes into the request.
		Log.e(TAG, "积分兑换 查询个人 积分流水编码后:" + Base64.encodeToString(string.getBytes(), Base64.DEFAULT));

		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_RECORD);
		param.putInfo(string);
		// Posts the service name and JSON info; the reply arrives in GetPerIntegralCallBack.
		new AToolHttp().post("http://203.0.113.29:29203/api/mCloud?", param,
				new GetPerIntegralCallBack());
	}

	/**
	 * Receives the raw reply text, parses it and triggers grouping.
	 */
	private class GetPerIntegralCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			
			try {
				// Decoding is only for the log; the parser gets the undecoded text.
				Log.e(TAG, "arg0:"+ URLDecoder.decode(arg0,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SearchIntegralRecordParser parser = new SearchIntegralRecordParser() {
			};
			// The parsed list replaces the field and is shared through GlobalConstant before the
			// status is checked.
			scoreRecordList = parser.parser(arg0);
			GlobalConstant.globalScoreRecordList = scoreRecordList;
			// Grouping runs only on the success code; otherwise the error is logged and the screen
			// is left as it was.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "个人积分流水查询 解析成功 scoreRecordList:"
						+ scoreRecordList.size());
				dealWith(scoreRecordList);

			} else {
				String error = parser.error;
				Log.e(TAG, "个人积分流水查询 解析失败error:" + error);
			}
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
		}
	}

	/**
	 * Caches the title view in the tag of each reused group row.
	 */
	private static class GroupHolder {
		TextView titleTV;
	}
	
	/**
	 * One month: its two-digit key and that month's records in input order.
	 */
	private static class GroupItem {
		String title;
		List<ScoreRecordObject> childItems = new ArrayList<ScoreRecordObject>();
	}

	/**
	 * Adapter over the month groups; group and child ids are simply their positions.
	 */
	private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater layoutInflater;
		private List<GroupItem> groupItems;

		public ExampleAdapter(Context context, List<GroupItem> groupItems) {
			layoutInflater = LayoutInflater.from(context);
			this.groupItems = groupItems;
		}


		@Override
		public ScoreRecordObject getChild(int groupPosition, int childPosition) {
			return groupItems.get(groupPosition).childItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused here.
			ScoreRecordObject item = getChild(groupPosition, childPosition);

			View view = layoutInflater.inflate(
					R.layout.activity_integral_record_list_item, parent, false);
			TextView nameTV = (TextView) view.findViewById(R.id.TextView01); /* 标题 名称*/
			TextView timeTV = (TextView) view.findViewById(R.id.TextView02); /* 子标题 时间*/
			TextView scoreTV = (TextView) view
					.findViewById(R.id.TextView03); /* 积分*/
			
			String showName = dealWithType(item.getType()) + " - "
					+ item.getProductName();

			nameTV.setText(showName);
			timeTV.setText(item.getShowTime());
			String tempScore;
			// Exchange and send records show with a '-' sign and the high-tip color; all other
			// types, including unknown ones, show '+' and the normal color.
			if(GlobalConstant.USER_SCORE_EX.equals(item.getType()) ||
					GlobalConstant.USER_SCORE_SEND.equals(item.getType())){
				tempScore = "-"+item.getScore();
				scoreTV.setTextColor(getResources().getColor(
						R.color.history_item_high_tip));
			}else{
				tempScore = "+"+item.getScore();
				scoreTV.setTextColor(getResources().getColor(
						R.color.history_item_normal_tip));
			}
			scoreTV.setText(tempScore);
			return view;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return groupItems.get(groupPosition).childItems.size();
		}


		@Override
		public GroupItem getGroup(int groupPosition) {
			return groupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			final GroupItem item = getGroup(groupPosition);
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();

				convertView = layoutInflater.inflate(
						R.layout.activity_integral_record_group_item, parent, false);

				holder.titleTV = (TextView) convertView
						.findViewById(R.id.TextView01);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			// 月份补足两位，只补一次
			if(currentMonth.length() < 2){
				currentMonth = "0"+currentMonth;
			}
			
			String showMonth;

			// With currentMonth "05", a group titled "05" reads as this month; any other shows its
			// key followed by the month character, e.g. "03月".
			if (currentMonth.equals(item.title)) {
				showMonth = "本月";
			} else {
				showMonth = item.title + "月";
			}
			holder.titleTV.setText(showMonth);

			return convertView;
		}

	}
}
