/*
 * Shows the user's diet records as a list grouped under date header rows, and keeps a local table
 * in step with a remote service. On create it posts a query to the service and stores each
 * returned record whose creation date is not yet in the table. loadData then reads every diet row
 * back, sorts the rows newest first and builds two position-keyed maps for the adapter: header
 * rows in date and record rows in data. After each load, records flagged as not uploaded are
 * posted one by one, and a success reply marks them uploaded. A long press on a record row opens a
 * confirm dialog whose button deletes that row and refreshes the list.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.WidgetsTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.WidgetsRecordParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class DietMonitorActivity extends BaseActivity implements OnClickListener,OnItemLongClickListener{
	/**
	 * Type code sent to the service, stored with each saved row and used to filter table queries,
	 * so only diet entries are read or written here.
	 */
	private static final String DIET_TYPE = "1";
	
	private List<WidgetsRecord> list;
	/**
	 * Header rows keyed by list position. Together with data, its keys cover 0 to count-1 with no
	 * overlap, and getView and onItemLongClick rely on that to tell a header from a record.
	 */
	private Map<Integer,String> date;
	private Map<Integer,WidgetsRecord> data;
	
	private ListView lv_diet_records;
	private Button bt_history;
	
	private DietMonitorAdapter adapter;
	
	private ProgressDialogHelper helper;
	
	private String serviceNo;
	private int userSeq;
	
	private WidgetsTable mWidgetsTable;
	
	/**
	 * Adapter position of the record picked by the last long press, read when the confirm button
	 * is clicked.
	 */
	private int deletePosition;
	
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏窗口标题.;
		
		helper = new ProgressDialogHelper(this);
		
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		
        mWidgetsTable = WidgetsTable.getInstance();
		
		setContentView(R.layout.root_widgets_diet_monitor);
		setupRootLayout();
		
		// loadData dismisses this spinner and nulls helper, so only the first load shows it.
		helper.showLoading("正在加载数据，请稍后...");
		
		//从服务端同步到本地
		SyncNet2Local();
	}
	
	//从服务端同步到本地
	private void SyncNet2Local() {
		// The query carries only the user identifiers and the diet type; Gson turns it into the
		// info field of a GENE_GET_HEALTH request.
		AddDietActivity.WidgetsModel data = new AddDietActivity.WidgetsModel();
		data.setServiceNo(serviceNo);
		data.setUserSeq(userSeq);
		data.setType(DIET_TYPE);
		//把WidgetsModel对象转换成字符串
		Gson gson = new Gson();
		String info = gson.toJson(data, AddDietActivity.WidgetsModel.class);
		BaseParam params = new BaseParam();
		params.putService("GENE_GET_HEALTH");
		params.putInfo(info);
		AToolHttp http = new AToolHttp();
		// The reply arrives later in GetDietCallBack, so onCreate returns before any data is
		// shown.
		http.post("http://203.0.113.10:29203/api/mCloud?", params, new GetDietCallBack());
	}
	
	private class GetDietCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			
			WidgetsRecordParser parser = new WidgetsRecordParser();
			List<WidgetsRecord> list = (List<WidgetsRecord>) parser.parser(t);
			// Records are merged only when the parser reports success and the list is non-empty.
			// Any other reply still falls through to loadData, which shows whatever the table
			// already holds.
			if(parser.status == BaseParser.SUCCESS_CODE && list != null && list.size() > 0){
				for(WidgetsRecord recode : list){
					// Creation date acts as the row key: a server record whose creation date
					// already exists locally is skipped, so repeated syncs add no duplicates.
					// Saved rows get upload flag "1" because they came from the server.
					if(!mWidgetsTable.isExist(recode.getCreateDate())){
						mWidgetsTable.save(recode.getItem(), recode.getRecordDate(), recode.getData(), recode.getHeat(), DIET_TYPE, "1", recode.getCreateDate());
					}
				}
			}
			
			loadData();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			// A failed request still loads the local table, so the screen works with no
			// connection.
			loadData();
		}
	}
	
	//加载现有数据
	private void loadData(){
		// Rebuilt from scratch on every load, including after an add or a delete.
		list = new ArrayList<WidgetsRecord>();
		
		if(mWidgetsTable.hasData(DIET_TYPE)){
			//有饮食记录
			Cursor cursor = mWidgetsTable.query(DIET_TYPE);
			while(cursor != null && cursor.moveToNext()){
				WidgetsRecord item = new WidgetsRecord();
				item.setRecordDate(cursor.getString(cursor.getColumnIndex("_RECORDTIME")));
				item.setItem(cursor.getString(cursor.getColumnIndex("_ITEM")));
				item.setCreateDate(cursor.getString(cursor.getColumnIndex("_DATE")));
				item.setData(cursor.getString(cursor.getColumnIndex("_DATA")));
				item.setHeat(cursor.getString(cursor.getColumnIndex("_HEAT")));
				item.setType(cursor.getString(cursor.getColumnIndex("_TYPE")));
				item.setIsupload(cursor.getString(cursor.getColumnIndex("_ISUPLOAD")));
				// Inserting at 0 reverses cursor order. Collections.sort is stable, so rows with
				// equal record times keep this reversed order after the sort.
				list.add(0,item);
			}
			cursor.close();
			//对查询出来的饮食记录按记录时间排序
			Collections.sort(list, new Comparator<WidgetsRecord>() {

				// Puts the newest record time first. If a time fails to parse, the pair compares
				// equal and the stable sort leaves those rows where it finds them.
				@Override
				public int compare(WidgetsRecord lhs, WidgetsRecord rhs) {
					try {
						long lhsTime = DateTimeFormatter.SQL_TIME_FORMAT.parse(lhs.getRecordDate()).getTime();
						long rhsTime = DateTimeFormatter.SQL_TIME_FORMAT.parse(rhs.getRecordDate()).getTime();
						
						if((lhsTime - rhsTime) < 0){
							return 1;
						}else if((lhsTime - rhsTime) > 0){
							return -1;
						}else{
							return 0;
						}
					} catch (Exception e) {
					}
					
					return 0;
				}
			});
			
			
			//获取饮食记录列表date该date的集合用来表示记录日期
			date = new HashMap<Integer, String>();
			//获取饮食记录列表data集合用来表示记录数据
			data = new HashMap<Integer, WidgetsRecord>();
			//索引变量
			int index = 0;
			//获取当前显示的日期变量
			String curDate = "";
			//遍历饮食数据通过各个记录的记录日期来判断它的初始索引
			for(WidgetsRecord record : list){
				//记录日期与上一条相同，不再插入日期行
				if(curDate.equals(record.getRecordDate())){
					// Grouping compares whole recordDate strings, so only identical strings share
					// a header. Example with dates A, A, B: header A at 0, records at 1 and 2,
					// header B at 3, record at 4, ending with index 5.
					data.put(index, record);
				}else{
					//不同的话先插入日期行，则索引加一
					date.put(index, record.getRecordDate());
					index ++;
					data.put(index, record);
				}
				//把此次的记录日期作为新的当前日期
				curDate = record.getRecordDate();
				//加一保证哪些有数据存在的索引与date的索引不冲突
				index ++;
			}
			
			
			// A new adapter is set on every load so the list reads the rebuilt maps.
			adapter = new DietMonitorAdapter();
			lv_diet_records.setAdapter(adapter);
		}else{
			//没有饮食记录时提示
			Utils.Toast(getApplicationContext(), "今天您还没有添加过饮食记录");
		}
		
		// helper is nulled after the first dismissal, so later loads skip this block.
		if(helper != null){
			helper.dismissDialog();
			helper = null;
		}
		
		//上传未上传的数据
		uploadData();
	}
	
	//上传未上传的数据
	private void uploadData(){
		// Runs after every load, so a record whose upload failed is sent again on the next load.
		// Each pending record gets its own request; nothing is batched.
		if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
			for(WidgetsRecord record : list){
				// Only rows whose flag is exactly "0" are sent; rows saved from the server carry
				// "1".
				if("0".equals(record.getIsupload())){
					upload(record);
				}
			}
		}
	}
	
	private void upload(WidgetsRecord record){
		AddDietActivity.WidgetsModel data = new AddDietActivity.WidgetsModel();
		data.setServiceNo(serviceNo);
		data.setUserSeq(userSeq);
		data.setDate(record.getCreateDate());
		data.setRecordtime(record.getRecordDate());
		data.setItem(record.getItem());
		data.setData(record.getData());
		data.setHeat(record.getHeat());
		data.setType(DIET_TYPE);
		// Units are fixed to grams and kilocalories, the same units getView prints beside the
		// values.
		data.setDataUnit("克");
		data.setHeatUnit("大卡");
		//把WidgetsModel对象转换成字符串
		Gson gson = new Gson();
		String info = gson.toJson(data, AddDietActivity.WidgetsModel.class);
		BaseParam params = new BaseParam();
		params.putService("GENE_ADD_HEALTH");
		params.putInfo(info);
		AToolHttp http = new AToolHttp();
		// The callback keeps the record so it can mark that record's creation date as uploaded.
		http.post("http://203.0.113.10:29203/api/mCloud?", params, new UploadCallBack(record));
	}
	
	private class UploadCallBack extends AjaxCallBack<String>{
		private WidgetsRecord record;
		public UploadCallBack(WidgetsRecord record){
			this.record = record;
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			
			BaseParser parser = new BaseParser() {};
			parser.parser(t);
			// On a non-success status or a failed request the flag stays "0", so the row is sent
			// again after a later load.
			if(parser.status == BaseParser.SUCCESS_CODE){//成功
				mWidgetsTable.updateStatus(record.getCreateDate(), "1");
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
	
	private class DietMonitorAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Header rows plus record rows. This equals the final index from the grouping loop,
			// because every position from 0 up is in exactly one map, as in the A, A, B example: 2
			// + 3 = 5.
			return date.size()+data.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Header rows are built new each time and are never reused from convertView.
			if(date.containsKey(position)){//如果date中存在该索引的话
				TextView tv = new TextView(getApplicationContext());
				tv.setText(date.get(position));
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(20.0f);
				tv.setBackgroundColor(getResources().getColor(R.color.gray));
				tv.setClickable(false);
				tv.setFocusable(false);
				view = tv;
			}else{//否则显示有意义的数据
				DietRecordHolder holder;
				// A recycled header is a plain TextView with no holder tag, so it is treated like
				// a missing view and a record layout is inflated instead.
				if(convertView == null || convertView instanceof TextView){
					holder = new DietRecordHolder();
					convertView = View.inflate(getApplicationContext(), R.layout.item_diet_record, null);
					holder.tv_diet_item = (TextView) convertView.findViewById(R.id.tv_diet_item);
					holder.tv_diet_weight = (TextView) convertView.findViewById(R.id.tv_diet_weight);
					holder.tv_diet_heat = (TextView) convertView.findViewById(R.id.tv_diet_heat);
					convertView.setTag(holder);
				}else{
					holder = (DietRecordHolder) convertView.getTag();
				}
				
				//获取每条信息的名字
				holder.tv_diet_item.setText(data.get(position).getItem());
				//获取每条信息的重量
				holder.tv_diet_weight.setText("份量"+data.get(position).getData()+"克");
				holder.tv_diet_heat.setText("吸收热量" + data.get(position).getHeat() + "大卡");
				view = convertView;
			}
			
			return view;
		}
		
	}
	
	private class DietRecordHolder{
		private TextView tv_diet_item;
		private TextView tv_diet_weight;
		private TextView tv_diet_heat;
	}
	
	/**
	 * One diet entry as read from the table or the service. Every field is a string, including the
	 * amount and heat values shown in the list.
	 */
	public static class WidgetsRecord implements Serializable,Comparable<WidgetsRecord>{
		private static final long serialVersionUID = 1L;
		
		private String recordDate;//记录日期
		private String createDate;//创建日期
		private String item;//名称
		private String data;//份量
		private String heat;//热量
		
		private String type;//1饮食
		private String isupload;//0未上传1已上传
		
		public String getRecordDate() {
			return recordDate;
		}
		public void setRecordDate(String recordDate) {
			this.recordDate = recordDate;
		}
		public String getCreateDate() {
			return createDate;
		}
		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}
		public String getItem() {
			return item;
		}
		public void setItem(String item) {
			this.item = item;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public String getHeat() {
			return heat;
		}
		public void setHeat(String heat) {
			this.heat = heat;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getIsupload() {
			return isupload;
		}
		public void setIsupload(String isupload) {
			this.isupload = isupload;
		}
		/**
		 * Orders newest record time first, like the sort in loadData. A parse failure leaves the
		 * unparsed times at 0; if the first parse fails, the second is never tried and the two
		 * compare equal.
		 */
		@Override
		public int compareTo(WidgetsRecord another) {
			
			Long anotherRecordTime = 0L;
			Long recordTime =0L;
			try {
				recordTime = DateTimeFormatter.SQL_TIME_FORMAT.parse(
						recordDate).getTime();
				anotherRecordTime = DateTimeFormatter.SQL_TIME_FORMAT.parse(
						another.getRecordDate()).getTime();
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			//按记录时间倒序
			return anotherRecordTime.compareTo(recordTime);
		}
		
	}

	/**
	 * setupView must run before loadData touches lv_diet_records, which is why onCreate calls this
	 * before starting the sync.
	 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		lv_diet_records = (ListView) findViewById(R.id.lv_diet_records);
		bt_history = (Button) findViewById(R.id.bt_history);
		lv_diet_records.setOnItemLongClickListener(this);
		
		bt_history.setOnClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle(	//设置标题
				"饮食监测"
				);
		getActivityHelper().setupActionLeftButton(
				"返回", //设置左键
				this);
		getActivityHelper().setupActionRightButton(
				"添加", //设置右键
				this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.actionbar_right_btn:
			intent = new Intent(getApplicationContext(), ChooseDietCagegoryActivity.class);
			// Request code 100 is matched in onActivityResult, which reloads the list only when
			// the add screen returns RESULT_OK.
			startActivityForResult(intent, 100);
			break;
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_history://历史记录点击事件
			Intent historyIntent = new Intent(getApplicationContext(),HistorySummaryActivity.class);
			startActivity(historyIntent);
			break;
		// Confirm button of the dialog opened by onItemLongClick. deletePosition must still point
		// into the data map the dialog was opened over.
		case R.id.bt_dialog_right:
			dialog.dismiss();
			mWidgetsTable.delete(data.get(deletePosition).getCreateDate());
			// With one record left, the maps are emptied in place instead of reloading. loadData
			// on an empty table would only show the no-records toast and keep the old adapter, so
			// the deleted row would stay visible.
			if(data.size() == 1){
				date.clear();
				data.clear();
				adapter.notifyDataSetChanged();
			}else{
				loadData();
			}
			break;
		case R.id.bt_dialog_left:
			dialog.dismiss();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == RESULT_OK){
			loadData();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		//日期行不是记录，不能删除
		if(!data.containsKey(position)){
			return false;
		}
		deletePosition = position;
		dialog = ProgressDialogHelper.showTemplateDialog(this, "确定要删除这条记录吗？", "取消", "确定", this);
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
