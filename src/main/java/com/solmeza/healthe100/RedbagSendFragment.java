/*
 * Lists the red packets the user has sent, from a list handed to the constructor. It shows a
 * sent-specific message when that list is empty. Unlike the received-packet fragment it registers
 * no receiver, so the list does not change after the view is built.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class RedbagSendFragment extends Fragment {
	private static final String TAG = "RedbagSendFragment";
	private ListView redbagSendLV;
	private TextView noProTV;
	private Context mContext;
	private View familyHisView;
	private ArrayList<HLRedbag> allSendRedbags = new ArrayList<>();
	private RedbagReceAdapter redbagsAdapter;
	public RedbagSendFragment() {
		super();
	}
	/**
	 * The parameter is stored as allSendRedbags by reference, not copied.
	 */
	public RedbagSendFragment(Context mContext, ArrayList<HLRedbag> allReceRedbags) {
		super();
		this.mContext = mContext;
		this.allSendRedbags = allReceRedbags;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);;
		FrameLayout fl = new FrameLayout(getActivity());  
        fl.setLayoutParams(params); 
		if (mContext == null) {
			mContext = getActivity();
		}
		// Reuses the received-packet layout, so the view ids are the same ListView01 and
		// TextView01.
		familyHisView = LayoutInflater.from(mContext).inflate(R.layout.activity_redbags_rece_fragment, null);
		initView();
		initData();
		fl.addView(familyHisView);
		return fl;
	}
	private void initView() {
		redbagSendLV = (ListView)familyHisView.findViewById(R.id.ListView01);
		noProTV = (TextView) familyHisView.findViewById(R.id.TextView01);
	}
	private void initData() {
		// Passes true where the received-packet fragment passes false.
		redbagsAdapter = new RedbagReceAdapter(mContext, allSendRedbags,true);
		redbagSendLV.setAdapter(redbagsAdapter);
		// The text is set before the size check, so the empty state shows the sent-packet message
		// rather than the layout's own text.
		noProTV.setText("您目前暂未有发出红包");
		if(allSendRedbags.size()==0){
			redbagSendLV.setVisibility(View.GONE);
			noProTV.setVisibility(View.VISIBLE);
		}
	}
}
