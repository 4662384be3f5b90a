/*
 * Charts four blood lipid series, the chol, trig, hdl and ldl values of LocalBloodLipid entries
 * set through setDataList before the view is created. Each value string is parsed as a double and
 * prepended, so every list holds entries in the reverse of input order, and the view starts with
 * all four series. Each of the four buttons switches the chart to one series with its own render
 * settings, resets its translation and redraws. A null or empty list shows the no-data layout,
 * with no buttons.
 */
package com.solmeza.healthe100.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.view.BloodFatChartView;

import java.util.ArrayList;
import java.util.List;

public class BloodLipidChartFragment extends Fragment implements View.OnClickListener {
	private List<LocalBloodLipid> mLm;
	private BloodFatChartView bfcv;

	/**
	 * These lists are fields that are cleared and refilled each time the view is created.
	 */
	private List<Double> zongdanguchunList = new ArrayList<Double>();
	private List<Double> ganyousanzhiList = new ArrayList<Double>();
	private List<Double> gaomiduList = new ArrayList<Double>();
	private List<Double> dimiduList = new ArrayList<Double>();
	private List<String> date = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (mLm != null && mLm.size() > 0) {
			int count = mLm.size();
			zongdanguchunList.clear();
			ganyousanzhiList.clear();
			gaomiduList.clear();
			dimiduList.clear();
			date.clear();
			// All five lists are prepended in step, so index k in each belongs to the same entry:
			// entries A, B give B, A everywhere.
			for (int i = 0; i < count; i++) {
				zongdanguchunList.add(0, Double.parseDouble(mLm.get(i).getChol()));
				ganyousanzhiList.add(0, Double.parseDouble(mLm.get(i).getTrig()));
				gaomiduList.add(0, Double.parseDouble(mLm.get(i).getHdl()));
				dimiduList.add(0, Double.parseDouble(mLm.get(i).getLdl()));
				// The time string is parsed as a long before formatting. A non-numeric time or
				// lipid value throws NumberFormatException, and the view is not built.
				date.add(0, DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(mLm.get(i).time)));
			}
			view = View.inflate(getActivity(),	R.layout.fragment_blood_fat_chart, null);
			bfcv = (BloodFatChartView) view.findViewById(R.id.bfcv);
			Button bt_zongdanguchun = (Button) view.findViewById(R.id.bt_zongdanguchun);
			Button bt_ganyousanzhi = (Button) view.findViewById(R.id.bt_ganyousanzhi);
			Button bt_gaomidu = (Button) view.findViewById(R.id.bt_gaomidu);
			Button bt_dimidu = (Button) view.findViewById(R.id.bt_dimidu);
			bt_zongdanguchun.setOnClickListener(this);
			bt_ganyousanzhi.setOnClickListener(this);
			bt_gaomidu.setOnClickListener(this);
			bt_dimidu.setOnClickListener(this);
			List<String> labels = new ArrayList<String>();
			for (int i = 1; i <= count; i++) {
				labels.add(i + "");
			}
			
			bfcv.setChartLabels(labels);
			bfcv.setDate(date);
			bfcv.setChartDataSet(zongdanguchunList, ganyousanzhiList,
					gaomiduList, dimiduList);
			bfcv.setChartRender(12, 0, 4);
			return view;
		} else {
			view = inflater.inflate(R.layout.no_data, container, false);
			return view;
		}
	}

	public List<LocalBloodLipid> getmLm() {
		return mLm;
	}

	public void setDataList(List<LocalBloodLipid> mData) {
		this.mLm = mData;
	}

	/**
	 * Only reachable after the data branch built the view, because the buttons exist only there,
	 * so bfcv is already set. Each case passes a series index from 1 to 4 with its list and render
	 * values. setTranslateXY(0, 0) resets the chart's translation before invalidate redraws it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_zongdanguchun:
			bfcv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bfcv.setSingleChartDataSet(1, zongdanguchunList);
			bfcv.setChartRender(12, 0, 4);
			bfcv.getLineChart().setTranslateXY(0, 0);
			bfcv.invalidate();
			break;
		case R.id.bt_ganyousanzhi:
			bfcv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bfcv.setSingleChartDataSet(2, ganyousanzhiList);
			bfcv.setChartRender(6, 0, 2);
			bfcv.getLineChart().setTranslateXY(0, 0);
			bfcv.invalidate();
			break;
		case R.id.bt_gaomidu:
			bfcv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bfcv.setSingleChartDataSet(3, gaomiduList);
			bfcv.setChartRender(3, 0, 1);
			bfcv.getLineChart().setTranslateXY(0, 0);
			bfcv.invalidate();
			break;
		case R.id.bt_dimidu:
			bfcv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bfcv.setSingleChartDataSet(4, dimiduList);
			bfcv.setChartRender(6, 0, 2);
			bfcv.getLineChart().setTranslateXY(0, 0);
			bfcv.invalidate();
			break;
		}
	}
}
