/*
 * Shows the logged-in user's messages of one type, passed in as "classify", in a list that is
 * reloaded from MessageTable each time the screen resumes. A tap opens a friend-request screen for
 * type 8 and a detail screen for any other type, sending the message as JSON. A long press offers
 * to save the message to MessageCollectionTable or to delete it. The right action-bar button
 * empties the user's stored messages after a confirm dialog, and a separate button opens the
 * saved-message list.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.MessageAdapter;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageCollectionTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {
	MessageAdapter adapter;
	ListView listView;
	/**
	 * Replaced on every onResume with the rows read for the current user and msgType.
	 */
	List<HMessage> datalist = new ArrayList<HMessage>();
	private int msgType;
	private Button bt_show_message_collection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_messaglist);
		getActivityHelper().setActionBarTitle("消息");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("", this);
		bt_show_message_collection = (Button)findViewById(R.id.bt_show_message_collection);
		bt_show_message_collection.setOnClickListener(this);
		// "classify" selects which message type is listed, and a missing key gives 0.
		msgType = getIntent().getIntExtra("classify", 0);
		// Set up front so the caller gets result code 102 however this screen is closed.
		setResult(102);
	}

	/**
	 * Builds 100 sample messages, each of type 0 and state 2, with its time taken from the current
	 * clock.
	 */
	List<HMessage> getTestList() {
		List<HMessage> mLm = new ArrayList<HMessage>();
		for (int i = 0; i < 100; i++) {
			HMessage msg = new HMessage();
			String time = DateTimeFormatter.formatAsSqlDateTime(System
					.currentTimeMillis());
			msg.setTime(time);
			msg.setBody("你好 " + time);
			msg.setSubject("消息额为" + i);
			msg.setType(0);
			msg.setState((byte) 2);
			mLm.add(msg);
		}
		return mLm;
	}

	@Override
	public void onResume() {
		super.onResume();
		HEApplication app = HEApplication.getInstance();
		datalist = MessageTable.getInstance().readHMessageMessageList(
				app.getLoginUserInfoPid(), msgType);
		// Uses HMessage's own ordering, since Collections.sort takes no comparator here.
		Collections.sort(datalist);
		// A new adapter and fresh listeners are attached on each resume, so changes made on
		// screens opened from here show when the user returns.
		adapter = new MessageAdapter(this, datalist);
		listView = (ListView) findViewById(R.id.list_msg);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		} else if (v.getId() == R.id.actionbar_right_btn) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("确定要清空消息列表?")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The clear call takes only the user's pid, with no msgType.
							MessageTable.getInstance().clear(
									HEApplication.getInstance().getLoginUserInfoPid());
							// Calls onResume directly to reread and redraw the now-empty list.
							onResume();
						}
					}).create();
			dialog.show();
		} else if(v.getId() == R.id.bt_show_message_collection){
			Intent intent = new Intent(getApplicationContext(),MessageCollectionListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIm = null;
		HMessage msg = adapter.getItem(position);
		// Logs at error level under a generic tag.
		Log.e("Tag", "userType= " + msg.getType());
		// Type 8 marks a friend request; every other type goes to the generic detail screen.
		if (8 == msg.getType()) {
			mIm = new Intent(this, FriendRequestListActivity.class);
			mIm.putExtra("HMessage", JSON.toJSONString(msg));
			startActivity(mIm);
		} else {

			mIm = new Intent(this, MessageDetailActivity.class);
			mIm.putExtra("HMessage", JSON.toJSONString(msg));
			startActivity(mIm);
		}
		// Set after either screen is started.
		HEApplication.getInstance().isMeasurement = true;

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		final HMessage msg = adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();

		View v = View.inflate(this, R.layout.message_collection, null);
		TextView tv_message_collection = (TextView)v.findViewById(R.id.tv_message_collection);
		TextView tv_message_delete = (TextView)v.findViewById(R.id.tv_message_delete);
		
		tv_message_collection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Duplicates are checked by message id together with the user's pid, so a second
				// save of the same message only shows a toast.
				if(MessageCollectionTable.getInstance().isExist(datalist.get(position).getId(), HEApplication.getInstance().getLoginUserInfoPid())){
					Utils.Toast(getApplicationContext(), "该条消息已经收藏过");
				}else{
					MessageCollectionTable.getInstance().save(datalist.get(position),HEApplication.getInstance().getLoginUserInfoPid());
					Utils.Toast(getApplicationContext(), "收藏成功");
				}
			}
		});
		tv_message_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The row is removed from the database first, then from the adapter, and
				// notifyDataSetChanged redraws the list without a full reload.
				MessageTable.getInstance().delete(msg);
				adapter.remove(msg);
				adapter.notifyDataSetChanged();
			}
		});
		// Zero spacing lets the custom view fill the dialog without the default padding.
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}
}
