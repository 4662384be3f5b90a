/*
 * Draws a cholesterol line chart from a list passed in through setCharDataLSTList, which must be
 * set before the view is created. Each entry's cholestero string is parsed as a double and its
 * time string as a long for formatting. Both are prepended, so they reach the chart in the reverse
 * of list order, with labels 1 to n. A null or empty list shows the no-data layout instead.
 */
package com.solmeza.healthe100.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.view.BloodCholChartView;
import com.solmeza.healthe100.view.TimeChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class BloodCholChartFragment extends Fragment {
	private List<ChartDataParser.CharDataLST> mLm;
	private String[] titles = new String[] { "胆固醇" };
	int[] colors = new int[] { Color.BLUE };
	PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	String title = "胆固醇记录";
	String xTitle = "次数";
	String yTitle = "数据";
	int zhouColor = Color.BLACK;
	int labelColor = Color.BLACK;
	List<double[]> dates = new ArrayList<double[]>();
	List<double[]> values = new ArrayList<double[]>();
	/**
	 * These lists are fields and are cleared at the start of each onCreateView that builds the
	 * chart.
	 */
	private List<String> dateList = new ArrayList<String>();
	private List<Integer> dataNums = new ArrayList<Integer>();
	private List<Double> dataHights = new ArrayList<Double>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Parsing throws NumberFormatException for a non-numeric cholestero or time value, so one
		// bad entry stops the whole view from being built.
		if (mLm != null && mLm.size() > 0) {
			TimeChart chart = new TimeChart();
			int mLmlen = mLm.size();
			double dateItems[] = new double[mLmlen];
			double valueHItems[] = new double[mLmlen];
			dataNums.clear();
			dataHights.clear();
			dateList.clear();
			for (int i = 0; i < mLmlen; i++) {
				dateItems[i] = 1;

				valueHItems[i] = Double.parseDouble(mLm.get(i).dataKV.cholestero);
				dataNums.add(i + 1);
				// Newest entries first
				dataHights.add(0, Double.parseDouble(mLm.get(i).dataKV.cholestero));
				// Prepending here too keeps each date lined up with its value: for entries A, B, C
				// both lists become C, B, A.
				dateList.add(0,	DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(mLm.get(i).time)));
			}
			view = View.inflate(getActivity(), R.layout.fragment_blood_chol_chart, null);	
			BloodCholChartView bccv=(BloodCholChartView)view.findViewById(R.id.bccv);	
			int count = dataHights.size();
			List<String> labels = new ArrayList<String>();
			// Labels are sequence numbers, not dates: three entries give 1, 2, 3.
			for (int i = 1; i <= count; i++) {
				labels.add(i+"");
			}
			bccv.setChartLabels(labels);
			bccv.setDate(dateList);
			bccv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bccv.setChartDataSet(dataHights);
			bccv.setChartRender(12, 0, 4);
			return view;
		} else {
			view = inflater.inflate(R.layout.no_data, container, false);
			return view;
		}
	}

	public List<ChartDataParser.CharDataLST> getmLm() {
		return mLm;
	}

	public void setCharDataLSTList(List<ChartDataParser.CharDataLST> mLm) {
		this.mLm = mLm;
	}

}
