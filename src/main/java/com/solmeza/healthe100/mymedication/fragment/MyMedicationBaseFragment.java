/*
 * Shared base for both medication tabs. onCreateView builds a FrameLayout that starts out holding
 * a loading view and also prepares an empty-state view, then exposes both so that a subclass's
 * initData request can swap content inside that frame.
 */
package com.solmeza.healthe100.mymedication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branemex.health.e100.R;

public abstract class MyMedicationBaseFragment extends Fragment {
	
	/**
	 * Number of records last shown. Because it starts at 0, an empty first reply builds no list.
	 */
	public int size = 0;
	public View loadingView, loadingEmptyView;
	protected View v;
	protected FrameLayout framelayout;
	public Handler mHandler;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = View.inflate(getActivity(), R.layout.framelayout, null);
		framelayout = (FrameLayout) v.findViewById(R.id.framelayout);
		loadingView = View.inflate(getActivity(), R.layout.loading, null);
		loadingEmptyView = View.inflate(getActivity(), R.layout.loading_empty, null);
		framelayout.addView(loadingView);
		
		return v;
	}
	
	public abstract void initData();

}
