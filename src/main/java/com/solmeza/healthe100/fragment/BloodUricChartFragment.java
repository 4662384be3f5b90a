/*
 * Plots uric readings as one line chart with numbered x labels; the readings must be handed in
 * through setCharDataLSTList before the view is built. onCreateView clears its lists and refills
 * them from chartData in reverse order. It then passes labels, time strings and values to the
 * BloodUricChartView declared in fragment_blood_uric_chart. A null or empty list shows the no_data
 * layout instead.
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
import com.solmeza.healthe100.view.BloodUricChartView;
import com.solmeza.healthe100.view.TimeChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class BloodUricChartFragment extends Fragment {
	
	private String[] titles = new String[] { "尿酸"};
	int[] colors = new int[] { Color.BLUE};
	PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	String title = "尿酸记录";
	String xTitle = "次数";
	String yTitle = "数据";
	int zhouColor = Color.BLACK ;//坐标值
	int labelColor = Color.BLACK;//坐标名称
	List<double[]> dates =  new ArrayList<double[]>();
	List<double[]> values = new ArrayList<double[]>();
	
	private List<ChartDataParser.CharDataLST>chartData;
	private List<String>date = new ArrayList<String>();
	private List<Integer>dataNums = new ArrayList<Integer>();
	private List<Double>dataHights = new ArrayList<Double>();
	
	public List<ChartDataParser.CharDataLST> getmLm() {
		return chartData;
	}

	public void setCharDataLSTList(List<ChartDataParser.CharDataLST> mLm) {
		this.chartData = mLm;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (chartData == null || chartData.size() <= 0){
			View view = inflater.inflate(R.layout.no_data, container, false);
			return view;	
		}else{
			TimeChart chart = new TimeChart();
			int mLmlen = chartData.size();//依据图表长度冲洗生成刻度
			double[] dateItems = new double[mLmlen];
			double[] valueHItems = new double[mLmlen];
			// Clearing first keeps a recreated view from appending to the values and times of an
			// earlier run.
			dataNums.clear();
			dataHights.clear();
			date.clear();
			for (int i = 0; i < mLmlen; i++) {
				dateItems[i] = 1.0;
				// Both uric and time must parse as numbers, or NumberFormatException leaves
				// onCreateView.
				valueHItems[i] = Double.parseDouble(chartData.get(i).dataKV.uric);
				dataNums.add(i+1);
				// Inserting at index 0 reverses the order: entries A, B, C become values [C, B, A]
				// with their times in the same order, so label "1" belongs to the last entry of
				// chartData.
				dataHights.add(0,Double.parseDouble(chartData.get(i).dataKV.uric));
				date.add(0,DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(chartData.get(i).time)));
			}
			View view = View.inflate(getActivity(),R.layout.fragment_blood_uric_chart, null);
			// This chart view comes from the inflated layout, whereas the blood sugar chart is
			// created and added in code.
			BloodUricChartView bucv  = (BloodUricChartView) view.findViewById(R.id.bucv);
			int	count = dataHights.size();
			List<String> labels = new ArrayList<String>();
			for(int i =1;i<=count;i++){
				labels.add(i+"");
			}
			bucv.setChartLabels(labels);
			bucv.setDate(date);
			// Row shading is turned on before the data set and render settings are applied.
			bucv.getLineChart().getPlotGrid().showEvenRowBgColor();
			bucv.setChartDataSet(dataHights);
			bucv.setChartRender(0.9, 0, 0.3);
			return view;
		}
	}
}
