/*
 * Shows the logged-in user's saved messages from the collection table, sorted by HMessage's own
 * ordering, and lets the user open, delete or clear them. The list is reloaded from the table on
 * every onResume, so changes made on other screens show up when the user returns. Tapping an item
 * passes it to MessageDetailActivity as a JSON string. A long press deletes one item after
 * confirmation, and the right action-bar button clears all of the user's items.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.MessageAdapter;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageCollectionTable;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageCollectionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	/**
	 * Replaced on each loadData call by the list read from the table.
	 */
	private List<HMessage> datalist = new ArrayList<HMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_messagcollection_list);
		getActivityHelper().setActionBarTitle("收藏消息");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("清空", this);
	}

	private void loadData() {
		HEApplication app = HEApplication.getInstance();
		datalist = MessageCollectionTable.getInstance()
				.readHMessageList(app.getLoginUserInfoPid());
		// With no saved messages only a toast appears; the adapter and list listeners are not set,
		// so adapter stays null unless an earlier load created it.
		if (datalist.size() == 0) {
			Utils.Toast(getApplicationContext(), "您还没有收藏过消息");
		} else {
			// Collections.sort relies on HMessage being Comparable and sorts the list in place
			// before the adapter receives it.
			Collections.sort(datalist);
			adapter = new MessageAdapter(this, datalist);
			listView = (ListView) findViewById(R.id.list_msg_collection);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		} else if (v.getId() == R.id.actionbar_right_btn) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("确定要清空消息列表?")
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the table rows for the current user's pid, then the
									// in-memory list; the null check covers the case where
									// loadData found nothing and never built an adapter.
									MessageCollectionTable.getInstance().clear(
											HEApplication.getInstance()
													.getLoginUserInfoPid());
									datalist.clear();
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}

								}
							}).create();
			dialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Serializing to JSON lets the whole message travel as one string extra, which
		// MessageDetailActivity parses back into an HMessage.
		HMessage msg = adapter.getItem(position);
		Intent mIm = new Intent(this, MessageDetailActivity.class);
		mIm.putExtra("HMessage", JSON.toJSONString(msg));
		startActivity(mIm);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final HMessage msg = adapter.getItem(position);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("确定要删除此信息?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item leaves the adapter and the table in the same click, so the
						// visible list matches storage without waiting for the next onResume
						// reload.
						adapter.remove(msg);
						adapter.notifyDataSetChanged();
						MessageCollectionTable.getInstance().delete(msg);
					}
				}).create();
		dialog.show();
		// Returning true consumes the long press.
		return true;
	}
}
