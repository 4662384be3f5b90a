/*
 * Wraps an XCL-Charts LineChart in a view that plots one series of readings against category
 * labels, with a horizontally pannable plot and a tooltip on tap. Callers supply labels through
 * setChartLabels, tooltip texts through setDate and values through setChartDataSet, then call
 * setChartRender, which uses the label count to widen the plot. render draws onto the canvas it is
 * given, and onSizeChanged keeps the chart the same size as the view. Touch handling stops panning
 * at the left edge and, on release, shows the tapped point's text from setDate.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class BloodUricChartView extends BaseLineChartView {

	private String TAG = "LineChartView";
	private LineChart chart = new LineChart();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Number of category labels from setChartLabels. setChartRender widens the plot for each label
	 * beyond ten, so the labels must be set before setChartRender is called.
	 */
	private int count = 0;
	/**
	 * Tooltip texts, looked up by a point's position within its series. triggerClick reads this
	 * list, so it needs an entry for every plotted point.
	 */
	List<String> dateNiaosuan;

	public BloodUricChartView(Context context) {
		super(context);
	}

	public BloodUricChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BloodUricChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置"日期"标签信息
	 */
	public void setChartLabels(List<String> labels) {
		chart.setCategories(labels);
		count = labels.size();
	}

	/**
	 * 设置日期信息
	 */
	public void setDate(List<String> date) {
		dateNiaosuan = date;
	}

	/**
	 * 对LineChart属性的设置
	 * 
	 */
	public LineChart getLineChart() {
		return chart;
	}

	/**
	 * 设置线性数据源
	 */
	public void setChartDataSet(List<Double> lstData) {
		
		// Clearing first means each call leaves exactly one series. triggerClick looks up series
		// by index in this list.
		chartData.clear();
		LineData lineData = new LineData("\u5c3f\u9178" , lstData, Color.rgb(234, 83, 71));
		lineData.setLabelVisible(true);

		lineData.setDotStyle(XEnum.DotStyle.DOT);

		// 定义节点的标签的”显示“样式
		lineData.getDotLabelPaint().setColor(Color.BLUE);
		// 设置"数据标签"的字体尺寸
		lineData.getDotLabelPaint().setTextSize(25);

		// 设置"数据标签"的对齐样式
		lineData.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);

		// 关闭标签外框显示
		lineData.getPlotLabel().hideBox();
		chartData.add(lineData);
	}

	/**
	 * 设置图表区域范围
	 */
	public void setChartRender(double dMax, double dMin, double dStep) {
		try {
			// 设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			// 定义数据源
			chart.setDataSource(chartData);

			// 设定数据轴范围
			chart.getDataAxis().setAxisMax(dMax);
			chart.getDataAxis().setAxisMin(dMin);
			chart.getDataAxis().setAxisSteps(dStep);

			/*
			 * 标签显示格式，继承于IFormatterTextCallBack接口(可选)
			 */
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

				@Override
				public String textFormatter(String value) {
					// Axis labels arrive as text. Parsing and reformatting them with one decimal
					// turns "7" into "7.0" and "420.04" into "420.0".
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0.0");
					return df.format(tmp).toString();
				}
			});

			// 标签文字显示尺寸
			chart.getDataAxis().getTickLabelPaint().setTextSize(35);
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(35);
			chart.getCategoryAxis().setTickLabelMargin(15);
			chart.getPlotLegend().hide();

			chart.getPlotGrid().getEvenRowsBgColorPaint()
					.setColor(Color.rgb(180, 236, 208));

			chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
			chart.getAxisTitle().setLowerAxisTitle("\u6b21\u6570");
			chart.getAxisTitle().setLeftAxisTitle("\u6beb\u6469\u5c14/\u5347");

			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			chart.getClipExt().setExtRight(0.f);
			chart.getClipExt().setExtTop(40.f);
			chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

			// 点击项时（显示对应提示框）
			chart.ActiveListenItemClick();
			chart.extPointClickRange(15);

			chart.showClikedFocus();
			
			chart.disableScale();
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			
            // A width of 0 means the plot area has not been laid out yet, so a fixed 59 px is
            // added for each label past ten. Otherwise each label past ten adds a tenth of the
            // current width. With 15 labels and a 590 px plot, both paths add 5 × 59 = 295 px; ten
            // or fewer labels add nothing.
            float extwidth = chart.getPlotArea().getWidth();
            if ((int) extwidth == 0) {
                //未显示时
                if (count > 10)
                    chart.getPlotArea().extWidth((count - 10) * 59);
            } else {
                if (count > 10)
                    chart.getPlotArea().extWidth((extwidth / (10f)) * (count - 10));
            }
			

		} catch (Exception e) {
			// Any failure during setup is only logged, so a partly configured chart can still be
			// drawn.
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * 指定当前视图所要绘制的图表
	 */
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing range equal to the view's new width and height.
		chart.setChartRange(w, h);
	}

	/**
	 * 生命周期函数，重绘制
	 */
	@Override
	public void render(Canvas canvas) {
		try {
			// Exceptions thrown while drawing are logged and swallowed, so they never leave the
			// draw call.
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * One paint is reused for every tooltip, and triggerClick resets its color and size each time.
	 */
	private Paint mPaintTooltips =  new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * X position of the last ACTION_DOWN, used as the reference point for measuring a drag.
	 */
	private float oldX;
	

	/**
	 * 触发监听，[可选，图表支持滑动或放大后]
	 * 
	 * @param event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Read before the switch, so the move check compares against the pan offset as it stood
		// when this event arrived.
		float[] xy = chart.getTranslateXY();
		
		
		switch (event.getAction()) {
    	//对于移动，放大后才有效果，系统默认
    	case MotionEvent.ACTION_DOWN:
    		oldX = event.getX();
    		break;

         case MotionEvent.ACTION_MOVE: 
        	 // If the pan offset plus the drag distance since touch-down is zero or more, the
        	 // offset is reset to the origin. Only the chart's bounds are redrawn, and the event
        	 // is consumed. For example, an offset of -30 and a drag from 100 to 140 gives -30 +
        	 // 40 = 10, which triggers the reset.
        	 float tmpMovedX = event.getX();
           	 // 向右拖过左边界时复位到原点
           	 if(  (xy[0] + tmpMovedX) - oldX >= 0 ){
           		 chart.setTranslateXY(0,0);
           		 invalidate(
           				 (int)chart.getLeft(),
           				 (int)chart.getTop(),
           				 (int)chart.getRight(),
           				 (int)chart.getBottom());
           		 return true;
           	 }    
           	break;
           	
         case MotionEvent.ACTION_UP:
        	 //tooltip的消失
        	 triggerClick(event.getX() ,event.getY());
        	 break;
         
         default:
            break;
    }

		// Every event not consumed above, including all downs and ups, is passed on to the base
		// view.
		return super.onTouchEvent(event);
	}

	/**
	 * 处理当前的点击事件, 显示当用户选中的提示框
	 */
	private void triggerClick(float x, float y) {
		// Does nothing unless item-click listening is active; setChartRender turns it on.
		if (!chart.getListenItemClickStatus())
			return;

		PointPosition record = chart.getPositionRecord(x, y);
		// A tap that hits no point returns here, redrawing only if the chart's dynamic line is
		// visible.
		if (null == record) {
			if (chart.getDyLineVisible()) {
				invalidate();
			}
			return;
		}

		LineData lData = chartData.get(record.getDataID());

		// The point's index within its series selects the tooltip text. setDate must therefore
		// have received a list at least as long as the series, or this lookup throws.
		String key = dateNiaosuan.get(record.getDataChildID());

		mPaintTooltips.setColor(Color.RED);
		mPaintTooltips.setTextSize(20f);

		String strT = key;
		// Anchors the tooltip at the tap position and adds the text; the invalidate below makes it
		// appear.
		chart.getToolTip().setCurrentXY(x, y);
		chart.getToolTip().addToolTip(strT,mPaintTooltips);

		invalidate();
	}
}
