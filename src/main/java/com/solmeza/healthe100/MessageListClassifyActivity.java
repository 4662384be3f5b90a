package com.solmeza.healthe100;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageTable;

/**
 * 消息: the user's messages grouped by type, one row per type held in MessageTable with its
 * unread count; a row opens MessageListActivity for that type ("classify"), the button below the
 * saved messages (MessageCollectionListActivity).
 */
public class MessageListClassifyActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ListView listView;
	private List<Integer> types = new ArrayList<Integer>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_messaglist);
		getActivityHelper().setActionBarTitle("消息");
		getActivityHelper().setupActionLeftButton("返回", this);
		findViewById(R.id.bt_show_message_collection).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_msg);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		String pid = HEApplication.getInstance().getLoginUserInfoPid();
		types.clear();
		rows.clear();
		for (HMessage msg : MessageTable.getInstance().readHMessageList(pid)) {
			if (!types.contains(msg.getType())) {
				types.add(msg.getType());
			}
		}
		for (Integer type : types) {
			int count = MessageTable.getInstance().readHMessageMessageList(pid, type).size();
			int unread = MessageTable.getInstance().readHMessageMessageReadNoList(pid, type).size();
			rows.add(typeName(type) + " (" + count + ")" + (unread > 0 ? " 未读" + unread : ""));
		}
		adapter.notifyDataSetChanged();
	}

	/** The kinds of push MessageReceiver stores. */
	private static String typeName(int type) {
		switch (type) {
		case 2:
			return "测量结果";
		case 3:
			return "在线咨询";
		case 4:
			return "专家回复";
		case 6:
			return "说点什么";
		case 8:
			return "好友申请";
		case 9:
			return "评论";
		case 10:
			return "红包";
		default:
			return "系统消息";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		} else if (v.getId() == R.id.bt_show_message_collection) {
			startActivity(new Intent(this, MessageCollectionListActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MessageListActivity.class);
		intent.putExtra("classify", types.get(position));
		startActivity(intent);
	}
}
