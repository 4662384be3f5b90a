/*
 * Charts blood-oxygen records. The record list is handed in through setCharDataLSTList before the
 * view is created. onCreateView either inflates a no-data layout or parses each record's spo2 and
 * pr strings into lists that feed a BloodOxygenChartView. The two buttons then switch that view
 * between a saturation-only series and a pulse-rate-only series, reusing the lists built in
 * onCreateView, so onClick relies on onCreateView having taken the chart branch.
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
import com.solmeza.healthe100.parser.ChartDataParser.CharDataLST;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.view.BloodOxygenChartView;
import com.solmeza.healthe100.view.TimeChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

/**
 * 血氧的Fragment
 ***/
public class BloodOxygenChartFragment extends Fragment implements
		OnClickListener {

	private String[] titles = { "饱和度", "脉率" };

	int[] colors = { Color.BLUE, Color.BLACK };

	PointStyle[] styles = { PointStyle.CIRCLE, PointStyle.DIAMOND };

	String title = "血氧记录";

	String xTitle = "次数";

	String yTitle = "数据";

	int zhouColor = Color.BLACK;

	int labelColor = Color.BLACK;

	List<double[]> dates = new ArrayList<double[]>();

	List<double[]> values = new ArrayList<double[]>();

	// 传过来的数据
	private List<CharDataLST> mLm;

	/**
	 * Formatted record times, built by inserting at index 0, so the last record in mLm ends up
	 * first.
	 */
	private List<String> dateList = new ArrayList<String>();

	private List<Integer> dataNums = new ArrayList<Integer>();

	/**
	 * Holds each record's spo2 value in reverse record order; the saturation button plots this
	 * list on its own.
	 */
	private List<Double> dataHights = new ArrayList<Double>();

	/**
	 * Holds each record's pr value in reverse record order; the pulse-rate button plots this list
	 * on its own.
	 */
	private List<Double> dataLows = new ArrayList<Double>();

	private BloodOxygenChartView bocv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null or empty list gives the no-data layout and leaves bocv null. The buttons that use
		// bocv exist only in the chart layout.
		if (mLm == null || mLm.size() <= 0) {
			View view = inflater.inflate(R.layout.no_data, container, false);
			return view;
		} else {
			View view = null;
			TimeChart chart = new TimeChart();
			int mLmlen = mLm.size();
			double[] dateItems = new double[mLmlen];
			double[] valueHItems = new double[mLmlen];
			double[] valueLItems = new double[mLmlen];
			dataNums.clear();
			dataHights.clear();
			dataLows.clear();
			dateList.clear();
			for (int i = 0; i < mLmlen; i++) {
				dateItems[i] = 1;
				valueHItems[i] = (int) Double
						.parseDouble(mLm.get(i).dataKV.spo2);
				valueLItems[i] = (int) Double.parseDouble(mLm.get(i).dataKV.pr);

				// The instance lists are cleared before this loop, so a second onCreateView on the
				// same instance rebuilds them from the records.
				dataNums.add(i + 1);
				// Inserting at index 0 reverses the order: records a, b, c become c, b, a. A value
				// that is not numeric throws NumberFormatException and aborts view creation.
				dataHights.add(0, Double
						.parseDouble(mLm.get(i).dataKV.spo2));
				dataLows.add(0, Double.parseDouble(mLm.get(i).dataKV.pr));
				// The record's time string must parse as a long before it is formatted.
				dateList.add(0, DateTimeFormatter.formatAsSqlDateTime(Long
						.parseLong(mLm.get(i).time)));
			}
			view = View.inflate(getActivity(), R.layout.fragment_blood_oxygen_chart,
					null);
			bocv = (BloodOxygenChartView) view.findViewById(R.id.bocv);

			Button bt_baohedu = (Button) view.findViewById(R.id.bt_baohedu);
			Button bt_mailv = (Button) view.findViewById(R.id.bt_mailv);
			bt_baohedu.setOnClickListener(this);
			bt_mailv.setOnClickListener(this);

			// 构建图表的label标签
			int count = dataHights.size();
			List<String> labels = new ArrayList<String>();
			for (int i = 1; i <=count; i++) {
					labels.add(i + "");
			}
			bocv.setChartLabels(labels);

			// The same date list is passed for both date arguments.
			bocv.setDate(dateList, dateList);// 日期数据源
			bocv.setChartDataSet(dataHights, dataLows);// 记录数据源
			// The chart first shows both series with the same render arguments the pulse-rate
			// button uses.
			bocv.setChartRender(180, 0, 60);// 渲染

			// 设置纵坐标的标题
			bocv.getLineChart().getAxisTitle().setLeftAxisTitle("单位");

			return view;
		}
	}

	public List<CharDataLST> getmLm() {
		return mLm;
	}

	/**
	 * Must be called before onCreateView; a later call has no effect on the chart until the view
	 * is created again.
	 */
	public void setCharDataLSTList(List<CharDataLST> mLm) {
		this.mLm = mLm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_baohedu://饱和度
			bocv.getLineChart().getPlotGrid().showEvenRowBgColor();
			// Series index 1 with the spo2 list, drawn with a narrower render range than the
			// combined chart.
			bocv.setSingleChartDataSet(1,dataHights);
			bocv.setChartRender(110, 80, 10);// 渲染
			bocv.getLineChart().setTranslateXY(0, 0);
			bocv.getLineChart().getAxisTitle().setLeftAxisTitle("百分比");
			
			// invalidate schedules a redraw, so the newly chosen series and axis title appear.
			bocv.invalidate();
			break;
		case R.id.bt_mailv://脉率
			bocv.getLineChart().getPlotGrid().showEvenRowBgColor();
			// Series index 2 with the pr list, which brings back the render arguments used when
			// the view was first built.
			bocv.setSingleChartDataSet(2,dataLows);
			bocv.setChartRender(180, 0, 60);// 渲染
			bocv.getLineChart().setTranslateXY(0, 0);
			bocv.getLineChart().getAxisTitle().setLeftAxisTitle("次");			
			bocv.invalidate();
			break;

		default:
			break;
		}

	}
}
