/*
 * Turns a list of blood sugar readings into a two-series chart; the list must be handed in through
 * setCharDataLSTList before the view is built. onCreateView sorts each reading by its inputPeriod
 * and fills a value list and a time list for each of two series, in reverse of the input order. It
 * then builds numbered x labels as long as the longer series and passes everything to a
 * BloodSugarChartView that it adds to the inflated layout. A null or empty list shows the no_data
 * layout instead.
 */
package com.solmeza.healthe100.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.BloodSugarChartView;
import com.solmeza.healthe100.view.TimeChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class BloodSugarChartFragment extends Fragment implements OnClickListener{
	
	private String[] titles = new String[] { "空腹","餐后2小时" };
	int[] colors = new int[] { Color.BLUE, Color.BLACK};
	PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
			PointStyle.DIAMOND };
	String title = "血糖记录";
	String xTitle = "次数";
	String yTitle = "数据";
	int zhouColor = Color.BLACK ;//坐标值
	int labelColor = Color.BLACK;//坐标名称
	List<double[]> dates =  new ArrayList<double[]>();
	List<double[]> values = new ArrayList<double[]>();
	/**
	 * Set from outside before onCreateView runs; onCreateView only reads it and never changes it.
	 */
	private List<ChartDataParser.CharDataLST>chartData;
	private List<Integer>dataNums = new ArrayList<Integer>();
	private List<Integer>dataNums2 = new ArrayList<Integer>();
	private List<Double>dataHights = new ArrayList<Double>();
	private List<Integer>dataNumsAll = new ArrayList<Integer>();
	private List<Double>dataLows = new ArrayList<Double>();
	private List<String>dateHighs = new ArrayList<String>();
	private List<String>dateLows = new ArrayList<String>();
	/**
	 * These counters are fields, not locals, so they keep their values, along with the lists
	 * above, if onCreateView runs again; nothing here resets them.
	 */
	int	fastingCount = 0;
	int	postMealCount = 0;
	public List<ChartDataParser.CharDataLST> getmLm() {
		return chartData;
	}

	public void setCharDataLSTList(List<ChartDataParser.CharDataLST> mLm) {
		this.chartData = mLm;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Null and empty both fall back to no_data, so the else branch can assume there is at
		// least one reading.
		if (chartData == null || chartData.size() <= 0){
			View view = inflater.inflate(R.layout.no_data, container, false);
			return view;	
		}else{
			TimeChart chart = new TimeChart();
			int mLmlen = chartData.size();//依据图表长度冲洗生成刻度
			double[] dateItems = new double[mLmlen];
			double[] valueHItems = new double[mLmlen];
			double[] valueLItems = new double[mLmlen];
			// Every reading's sugar is parsed whatever its period, so a non-numeric sugar string
			// in any entry throws NumberFormatException out of onCreateView.
			for (int i = 0; i < mLmlen; i++) {
				dateItems[i] = 1.0;
				String celiangTime = chartData.get(i).dataKV.inputPeriod+"";
				valueHItems[i] = Double.parseDouble(chartData.get(i).dataKV.sugar);
				valueLItems[i] = Double.parseDouble(chartData.get(i).dataKV.sugar);
				// Only period "0" feeds the dataHights/dateHighs pair and only period "2" feeds
				// the dataLows/dateLows pair; a reading with any other period goes into neither
				// series.
				if(StringHelper.isText(celiangTime)){
					if(celiangTime.equals("0")){
						dataNums.add(++fastingCount);
						// Inserting at index 0 reverses the order: period-0 readings A, B, C end
						// up as [C, B, A], and dateHighs gets their times in the same positions.
						dataHights.add(0,Double.parseDouble(chartData.get(i).dataKV.sugar));
						// time must parse as a long, or Long.parseLong throws
						// NumberFormatException.
						dateHighs.add(0,DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(chartData.get(i).time)));
					}else if(celiangTime.equals("2")){
						dataNums2.add(++postMealCount);
						dataLows.add(0, Double.parseDouble(chartData.get(i).dataKV.sugar));
						dateLows.add(0,DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(chartData.get(i).time)));
					}
				}
			}
			// Inflated without a parent; the container passed to onCreateView is not used on this
			// branch.
			View view = View.inflate(getActivity(),R.layout.fragment_blood_sugar_chart, null);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_bscv);
			Button bt_kongfu = (Button) view.findViewById(R.id.bt_kongfu);
			Button bt_canhou = (Button) view.findViewById(R.id.bt_canhou);
			// onClick below has only a default branch, so taps on these two buttons do nothing.
			bt_kongfu.setOnClickListener(this);
			bt_canhou.setOnClickListener(this);
				int count = 0;
				List<String> labels =null;
				// count is the size of the longer series; with 3 period-0 readings and 5 period-2
				// readings, the labels become "1" to "5".
				if(dataLows.size()>dataHights.size()){
					count = dataLows.size();
				}else{
					count = dataHights.size();
					
				}
				labels = new ArrayList<String>();
				for(int i =1;i<=count;i++){
					labels.add(i+"");
				}
				// The readings go to a blood sugar chart in ll_bscv, on 0 to 35 mmol/L in steps of 5.
				BloodSugarChartView bscv = new BloodSugarChartView(getActivity());
				layout.addView(bscv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				bscv.setChartLabels(labels);
				// Each series is given as a time list plus a value list, so the two lists of a
				// series must keep the same length and order.
				bscv.setDate(dateHighs, dateLows);
				bscv.setChartDataSet(dataHights, dataLows);
				bscv.setChartRender(35, 0, 5);
				
				// The post-meal values are emptied after the labels are built, so only the fasting
				// list keeps its values, and the chart draws the fasting readings.
				dataLows.clear();
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
