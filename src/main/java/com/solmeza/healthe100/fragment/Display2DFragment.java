/*
 * Shows a scrollable slice of a waveform read from the bundled asset ecgdata.txt, which holds one
 * integer per line. onActivityCreated loads the file into two parallel lists, where each x value
 * is paired with the sample that follows it, and hands the full index range to DrawView. A 24-tick
 * RangeBar then picks a sub-range: each thumb move maps the tick indices to sample indices and
 * passes the new bounds to DrawView.
 */
package com.solmeza.healthe100.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.rangebar.RangeBar;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.DrawView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Display2DFragment extends Fragment implements RangeBar.OnRangeBarChangeListener{

	private DrawView mDrawView;
	private RangeBar mRangeBar;
	private List<Integer> xList;
	private List<Integer> yList;
	/**
	 * count is the number of pairs after loading; countUnit is how many pairs one RangeBar tick
	 * covers.
	 */
	private int count,countUnit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.display2d_fragment, null);
		mDrawView = (DrawView) v.findViewById(R.id.id_drawView);
		mRangeBar = (RangeBar) v.findViewById(R.id.rangebar);
		// 24 ticks give thumb indices 0..23, which matches the division by 24 in
		// onActivityCreated.
		mRangeBar.setTickCount(24);
		mRangeBar.setTickHeight(16);
		mRangeBar.setOnRangeBarChangeListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		xList = new ArrayList<Integer>();
		yList = new ArrayList<Integer>();
		// The asset is read synchronously and fills both lists, so count must be taken after this
		// call.
		getAssertResource(getActivity(), "ecgdata.txt");
		count=xList.size();
		// Integer division, e.g. 490 pairs gives countUnit 20, and 24*20 = 480 leaves 10 pairs
		// past the last tick.
		countUnit = count/24;
		mDrawView.setData(xList, yList, 0, count-1);

	}

	@Override
	public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
			int rightThumbIndex) {
		// The last tick ends at count-1 so the remainder is still drawn, e.g. count 490 ends at
		// 489, not at 23*20-1 = 459. Any other right tick r ends at r*countUnit-1.
		if(rightThumbIndex ==23){
			mDrawView.setData(xList, yList, countUnit*leftThumbIndex, count-1);
		}else{
			mDrawView.setData(xList, yList, countUnit*leftThumbIndex, countUnit*rightThumbIndex-1);
		}
		
	}


	/**
	 * Each line is trimmed and parsed as an int; an IOException is only printed, and the lists
	 * keep whatever was read before it.
	 */
	private void getAssertResource(Context context,
			String strAssertFileName) {
		AssetManager assetManager = context.getAssets();
		BufferedReader br = null;

		try {
			 InputStream ims = assetManager.open(strAssertFileName);
			 br = new BufferedReader(new InputStreamReader(ims));
			
			String str = br.readLine();
			while (str != null) {
				xList.add(Integer.parseInt(str.toString().trim()));
				str = br.readLine();
			}
			// yList holds each sample's successor, xList drops its last sample
			int size = xList.size();
			for (int i = 1; i < size; i++) {
				yList.add( xList.get(i));
			}
			// Both lists now hold size-1 entries, so index i pairs sample i with sample i+1; e.g.
			// 5,7,9 gives x=[5,7] and y=[7,9].
			xList.remove(size-1);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
