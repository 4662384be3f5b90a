/*
 * Charts blood-pressure records as three series. The record list set through setCharDataLSTList is
 * read in onCreateView. There each record's high, low and pulse strings are parsed into lists in
 * reverse record order, next to the formatted times, and passed with numbered labels to a
 * BloodPressChartView. A null or empty list gives the no-data layout instead.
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

import com.branemex.health.e100.R;
import com.solmeza.healthe100.chart.bloodpress.BloodPressChartView;
import com.solmeza.healthe100.parser.ChartDataParser.CharDataLST;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.view.TimeChart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;

/**
 * 血压的Fragment
 ***/
public class BloodPressChartFragment extends Fragment implements
		OnClickListener {

	private String[] titles = { "高压", "低压", "脉搏" };

	int[] colors = { Color.BLUE, Color.BLACK, Color.RED };

	PointStyle[] styles = { PointStyle.CIRCLE, PointStyle.DIAMOND,
			PointStyle.DIAMOND };

	String title = "血压记录";

	String xTitle = "次数";

	String yTitle = "数据";

	int zhouColor = Color.BLACK;

	int labelColor = Color.BLACK;

	List<double[]> dates = new ArrayList<double[]>();

	List<double[]> values = new ArrayList<double[]>();

	// 传过来的数据
	private List<CharDataLST> mLm;

	/**
	 * Record times in reverse record order; after the loop it also gets a blank first entry to
	 * line up with the labels.
	 */
	private List<String> dateList = new ArrayList<String>();

	private List<Integer> dataNums = new ArrayList<Integer>();

	private List<Double> dataHights = new ArrayList<Double>();

	private List<Double> dataLows = new ArrayList<Double>();

	/**
	 * Pulse values, kept in the same reversed order as dataHights and dataLows.
	 */
	private List<Double> dataPlus = new ArrayList<Double>();

	private BloodPressChartView bpcv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLm == null || mLm.size() <= 0) {
			View view = inflater.inflate(R.layout.no_data, container, false);
			return view;
		} else {
			View view = null;
			dataNums.clear();
			dataHights.clear();
			dataLows.clear();
			dataPlus.clear();
			dateList.clear();
			// dataNums starts with 0 and then gets 1 to n, so it holds one more entry than there
			// are records.
			dataNums.add(0);
			TimeChart chart = new TimeChart();
			int mLmlen = mLm.size();
			Date[] dateItems = new Date[mLmlen];
			double[] valueHItems = new double[mLmlen];
			double[] valueLItems = new double[mLmlen];
			double[] valuePItems = new double[mLmlen];
			for (int i = 0; i < mLmlen; i++) {
				// The time string must parse as a long; a non-numeric value throws
				// NumberFormatException and aborts view creation.
				dateItems[i] = new Date(Long.parseLong(mLm.get(i).time));
				valueHItems[i] = Double.parseDouble(mLm.get(i).dataKV.high);
				valueLItems[i] = Double.parseDouble(mLm.get(i).dataKV.low);
				valuePItems[i] = Double.parseDouble(mLm.get(i).dataKV.pulse);

				dataNums.add(i + 1);
				// Inserting at index 0 reverses the order: records a, b, c become c, b, a in each
				// of the four lists.
				dataHights.add(0, Double.parseDouble(mLm.get(i).dataKV.high));
				dataLows.add(0, Double.parseDouble(mLm.get(i).dataKV.low));
				dataPlus.add(0, Double.parseDouble(mLm.get(i).dataKV.pulse));
				dateList.add(0, DateTimeFormatter.formatAsSqlDateTime(Long
						.parseLong(mLm.get(i).time)));
			}

			view = View.inflate(getActivity(), R.layout.fragment_blood_press_chart,
					null);
			bpcv = (BloodPressChartView) view.findViewById(R.id.bpcv);

			Button bt_gaoya = (Button) view.findViewById(R.id.bt_gaoya);
			Button bt_diya = (Button) view.findViewById(R.id.bt_diya);
			Button bt_maibo = (Button) view.findViewById(R.id.bt_maibo);
			bt_gaoya.setOnClickListener(this);
			bt_diya.setOnClickListener(this);
			bt_maibo.setOnClickListener(this);

			// 构建图表的label标签
			int count = dataHights.size();
			List<String> labels = new ArrayList<String>();
			for (int i = 1; i <=count; i++) {
				labels.add("" + i);
				if (i == count) {
					labels.add(0, "");
				}
			}
			// The blank first date matches the blank first label, so both lists have count + 1
			// entries, while the three value lists have count.
			dateList.add(0, "");

			// Labels and dates must be set before the data and render calls, in the order the view
			// is fed here.
			bpcv.setChartLabels(labels);
			bpcv.setChartDate(dateList);
			bpcv.setChartDataSet(dataHights, dataLows, dataPlus);
			bpcv.setChartRender(180, 0, 30);
			
			return view;
		}
	}

	public List<CharDataLST> getmLm() {
		return mLm;
	}

	/**
	 * Must be called before onCreateView; the chart is built only from the list present at that
	 * time.
	 */
	public void setCharDataLSTList(List<CharDataLST> mLm) {
		this.mLm = mLm;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_gaoya:

			break;

		default:
			break;
		}
	}
}
