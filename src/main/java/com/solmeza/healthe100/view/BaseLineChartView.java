package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

/**
 * Base ChartView for the app's line charts, supplying padding in density-independent units.
 * Subclasses override bindChart to hand their chart to ChartView.
 */
public class BaseLineChartView extends ChartView {

	public BaseLineChartView(Context context) {
		super(context);

	}
	public BaseLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}
	public BaseLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}


	@Override
	public List<XChart> bindChart() {
		// Returns no chart; subclasses that draw one override this.
		return null;
	}

	protected int[] getBarLnDefaultSpadding()
	{
		// Each side is 10dp, converted to pixels for the current screen density.
		int[] ret = new int[4];
		ret[0] = DensityUtil.dip2px(getContext(), 10);
		ret[1] = DensityUtil.dip2px(getContext(), 10);
		ret[2] = DensityUtil.dip2px(getContext(), 10);
		ret[3] = DensityUtil.dip2px(getContext(), 10);
		return ret;
	}
	
	protected int[] getPieDefaultSpadding()
	{
		// Same order as the line-chart padding, with a deeper 65dp top.
		int [] ret = new int[4];
		ret[0] = DensityUtil.dip2px(getContext(), 20);
		ret[1] = DensityUtil.dip2px(getContext(), 65);
		ret[2] = DensityUtil.dip2px(getContext(), 20);
		ret[3] = DensityUtil.dip2px(getContext(), 20);
		return ret;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
