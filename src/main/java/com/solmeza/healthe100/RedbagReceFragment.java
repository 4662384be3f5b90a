/*
 * Lists received red packets from a list handed to the constructor, and updates entries as packets
 * are opened elsewhere. While its view exists it listens for the "com.hwyl.redbag.open" broadcast.
 * The receiver marks the matching entry as opened and refreshes the adapter. Registration happens
 * in initData and removal in onDestroy, both on mContext.
 */
package com.solmeza.healthe100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.RedbagReceAdapter;
import com.solmeza.healthe100.mod.HLRedbag;

import java.util.ArrayList;

public class RedbagReceFragment extends Fragment {
	private static final String TAG = "RedbagReceFragment";
	private ListView redbagReceLV;
	private TextView noProTV;
	private Context mContext;
	private View familyHisView;
	private ArrayList<HLRedbag> allReceRedbags = new ArrayList<>();
	private RedbagReceAdapter redbagsAdapter;
	/**
	 * The framework recreates fragments through this constructor; it leaves the list empty, so the
	 * empty hint is shown.
	 */
	public RedbagReceFragment() {
		super();
	}
	/**
	 * The list is kept by reference, so the receiver's status changes are also seen by whoever
	 * passed it in.
	 */
	public RedbagReceFragment(Context mContext, ArrayList<HLRedbag> allReceRedbags) {
		super();
		this.mContext = mContext;
		this.allReceRedbags = allReceRedbags;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);;
		FrameLayout fl = new FrameLayout(getActivity());  
        fl.setLayoutParams(params); 
		// Falls back to the host activity when no context was given, as with the no-argument
		// constructor.
		if (mContext == null) {
			mContext = getActivity();
		}
		// The layout is inflated without a parent and wrapped in a FrameLayout that fills its
		// container.
		familyHisView = LayoutInflater.from(mContext).inflate(R.layout.activity_redbags_rece_fragment, null);
		initView();
		initData();
		fl.addView(familyHisView);
		return fl;
	}
	private void initView() {
		redbagReceLV = (ListView)familyHisView.findViewById(R.id.ListView01);
		noProTV = (TextView) familyHisView.findViewById(R.id.TextView01);
	}
	private void initData() {
		redbagsAdapter = new RedbagReceAdapter(mContext, allReceRedbags, false);
		redbagReceLV.setAdapter(redbagsAdapter);
		/*拆完红包之后，实时收到拆开之后的红包自身的状态并更新列表*/
		IntentFilter redbagFilter = new IntentFilter();
		redbagFilter.addAction("com.hwyl.redbag.open");
		// onDestroy unregisters from mContext, so registration and removal must use this same
		// object.
		mContext.registerReceiver(redbagReceiver, redbagFilter);
		
		// An empty list hides the ListView and shows the hint text instead.
		if(allReceRedbags.size()==0){
			redbagReceLV.setVisibility(View.GONE);
			noProTV.setVisibility(View.VISIBLE);
		}
	}
	
	private BroadcastReceiver redbagReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.hwyl.redbag.open".equals(action)){
				// Entries are matched by id; every match gets status "1" and the openDate extra.
				HLRedbag openRedbag = (HLRedbag)intent.getSerializableExtra("redbag");
				for(int i=0;i<allReceRedbags.size();i++){
					if(openRedbag.getId().equals(allReceRedbags.get(i).getId())){
						allReceRedbags.get(i).setStatus("1");
						String openTime = intent.getStringExtra("openDate");
						Log.e(TAG,"本地数据处理... 更新红包自身状态 openTime:"+openTime);
						allReceRedbags.get(i).setOpenDate(openTime);
					}
				}
				Log.e(TAG,"打开红包后 接收红包数目:"+allReceRedbags.size());
				if(allReceRedbags.size()==0){
					redbagReceLV.setVisibility(View.GONE);
					noProTV.setVisibility(View.VISIBLE);
					Log.e(TAG,"给出暂无待拆提示");
				}else{
					// Redraws the list so the changed status and open time appear.
					redbagsAdapter.notifyDataSetChanged();
					Log.e(TAG,"更新当前待拆列表");
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"注销当前广播监听...");
		mContext.unregisterReceiver(redbagReceiver);
	}
}
