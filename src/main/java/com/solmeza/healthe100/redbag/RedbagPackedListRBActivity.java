/*
 * Shows the current user's unopened bags: entries read from the local table and kept only when bag
 * type is "1" and status is "2". A receiver registered in initData keeps the list current. An open
 * broadcast removes the bag by id without rereading the table, while a push broadcast reloads
 * everything from the table. The receiver is unregistered only in doWithBack, which both the back
 * button and the system back key reach.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.adapter.RedbagReceAdapter;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.mod.HLRedbag;

import java.util.ArrayList;

public class RedbagPackedListRBActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "PackedListRBActivity";
	private ListView redbagReceLV; // 待拆红包列表
	private TextView noProTV; // 暂无待拆红包提示
	private Button backButton;
	private TextView titileTV;
	
	/**
	 * Shared with the adapter. Loads clear and refill it rather than replace it.
	 */
	private ArrayList<HLRedbag> myPackedRedbags = new ArrayList<HLRedbag>();
	private RedbagReceAdapter redbagsAdapter; // 待拆红包Adapter
	private LocalRedbagTable packedTable;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbags_rec_packedlist);

		initView();
		initData();
	}

	private void initView() {
		redbagReceLV = (ListView) findViewById(R.id.ListView01);
		noProTV = (TextView) findViewById(R.id.TextView02);
		backButton = (Button) findViewById(R.id.Button01);
		titileTV = (TextView) findViewById(R.id.TextView01);
		
		backButton.setOnClickListener(this);
	}

	private void initData() {
		
		// Set before any exit, so the caller gets result code 102 however this screen closes.
		setResult(102);
		titileTV.setText(getString(R.string.red_unpack_redbag));
		
		IntentFilter redbagFilter = new IntentFilter();
		redbagFilter.addAction("com.hwyl.redbag.open");
		redbagFilter.addAction("com.hwyl.redbag.jpush");
		// Paired with the unregister in doWithBack.
		registerReceiver(redbagReceiver, redbagFilter);
		
		packedTable = LocalRedbagTable.getInstance();
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();

		getPackedRedbags();

		// An empty result swaps the list for the no-bags hint.
		if (myPackedRedbags.size() == 0) {
			redbagReceLV.setVisibility(View.GONE);
			noProTV.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void getPackedRedbags () {
		
		ArrayList<HLRedbag> localBags = packedTable.readLocalRedbags(userId);
		
		// Clearing first keeps repeated loads from duplicating entries.
		myPackedRedbags.clear();
		
		for (int i = 0; i < localBags.size(); i++) {
			
			HLRedbag receHlRedbag = localBags.get(i);
			
			Log.e(TAG, localBags.size()+"receHlRedbag:"+receHlRedbag.toString());
			
			// With the literal on the left, a null field compares false instead of throwing.
			if ("1".equals(receHlRedbag.getBagType()) && "2".equals(receHlRedbag.getStatus())) {

				myPackedRedbags.add(receHlRedbag);
			}
			
		}
		
		// Each load builds a new adapter, so the push branch needs no notifyDataSetChanged.
		redbagsAdapter = new RedbagReceAdapter(this, myPackedRedbags,false);
		redbagReceLV.setAdapter(redbagsAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			doWithBack();
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver redbagReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.hwyl.redbag.open".equals(intent.getAction())) {
				
				HLRedbag openRedbag = (HLRedbag) intent.getSerializableExtra("redbag");
				
				// Drops entries whose id matches the bag carried by the open broadcast from the
				// single-bag screen.
				for (int i = 0; i < myPackedRedbags.size(); i++) {
					if (openRedbag.getId().equals(myPackedRedbags.get(i).getId())) {
						myPackedRedbags.remove(i);
					}
				}
				
				Log.e(TAG, "打开红包后 待拆红包数目:"+myPackedRedbags.size());

				if (myPackedRedbags.size() == 0) {
					redbagReceLV.setVisibility(View.GONE);
					noProTV.setVisibility(View.VISIBLE);
					Log.e(TAG, "给出暂无待拆提示");
				} else {
					redbagsAdapter.notifyDataSetChanged();
					Log.e(TAG, "更新当前待拆列表");
				}
				
			} else if ("com.hwyl.redbag.jpush".equals(intent.getAction())) {
				
				getPackedRedbags();
				Log.e(TAG, "接收推送红包后 待拆红包数目:"+myPackedRedbags.size());
				// Only reveals the list; an empty reload leaves the current visibility as it was.
				if (myPackedRedbags.size() > 0) {
					redbagReceLV.setVisibility(View.VISIBLE);
					noProTV.setVisibility(View.GONE);
				}
			}
		}
	};
	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity, but doWithBack is still needed to
		// unregister the receiver.
		doWithBack();
	}
	
	private void doWithBack() {
		
		// Nulling the field makes a second call skip unregisterReceiver, which throws for a
		// receiver that is no longer registered.
		if (redbagReceiver != null) {
			unregisterReceiver(redbagReceiver);
			redbagReceiver = null;
		}
		
		finish();
	}

}
