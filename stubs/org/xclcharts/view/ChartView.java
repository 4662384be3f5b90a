// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a chart View that pans its bound charts when dragged.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xclcharts.renderer.XChart;

public abstract class ChartView extends GraphicalView {

	private float mLastX;
	private float mLastY;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The charts this view draws and pans. */
	public abstract List<XChart> bindChart();

	/** Draws every bound chart. */
	@Override
	public void render(Canvas canvas) {
		List<XChart> charts = bindChart();
		if (charts == null) return;
		for (XChart chart : charts) {
			if (chart != null) chart.render(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			List<XChart> charts = bindChart();
			if (charts != null) {
				for (XChart chart : charts) {
					if (chart != null) chart.movePan(event.getX() - mLastX, event.getY() - mLastY);
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
