// Stand-in for the app's own org.xclcharts.view.SleepMonitorChartView, which is in no XCL-Charts release; written from its one user (X100SleepMonitorView), which uses it exactly like ChartView.
package org.xclcharts.view;

import android.content.Context;
import android.util.AttributeSet;

public abstract class SleepMonitorChartView extends ChartView {

	public SleepMonitorChartView(Context context) {
		super(context);
	}

	public SleepMonitorChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SleepMonitorChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
