/*
 * Wraps a HeartLineChart in a touch-aware view that shows one heart-rate series with a dashed
 * grid, hidden axes and horizontal-only panning. Callers set the category labels first, then the
 * values with setChartDataSet, and then call setChartRender. setChartRender reads both the label
 * count and the shared chartData list to widen the plot and scroll to the newest point.
 * onSizeChanged passes the view size to the chart, and render draws it. Touches pin the pan at the
 * left edge, and a finger lift becomes a point lookup whose result goes to the listener.
 */
package com.solmeza.healthe100.chart.heart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.view.BaseLineChartView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 心率曲线图View
 *
 */
public class HeartChartView extends BaseLineChartView {

    private String TAG = "LineChartView";

    private HeartLineChart chart = new HeartLineChart();

    /**
     * This is the same list instance handed to the chart in setChartRender, so later refills
     * through setChartDataSet reach the chart without another setDataSource call.
     */
    private LinkedList<LineData> chartData = new LinkedList<LineData>();

    /**
     * Holds the x position of the previous down or move event, used to get the drag distance for
     * the left-edge check.
     */
    private float oldX;

    private int count = 0;                            // X轴标签个数

    private OnPointClickListener listener;


    public HeartChartView(Context context) {
        super(context);
    }

    public HeartChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setChartLabels(List<String> labels) {
        chart.setCategories(labels);
        // Kept for setChartRender, which sizes the pannable width from it, so labels must be set
        // before that call.
        count = labels.size();
    }

    List<String> dateList;                           // 日期列表

    public void setChartDate(List<String> dateList) {
        this.dateList = dateList;
    }

    /**
     * 获取图表实例
     */
    public HeartLineChart getLineChart() {
        return this.chart;
    }

    /**
     * 设置图形数据源
     */
    public void setChartDataSet(List<Double> data) {
        // Only one series is kept: earlier data is dropped before the new line is added.
        chartData.clear();

        LineData lineData2 = new LineData("心率", data, Color.rgb(244, 203, 56));
        lineData2.setLabelVisible(false);
        lineData2.getPlotLabel().hideBox();
        lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
        chartData.add(lineData2);

        // Type 2 makes HeartLineChart choose red, blue or green bubble images by comparing each
        // value with the thresholds set through setMaxNormal and setMinNormal on getLineChart();
        // the axis limits given to setChartRender are not those thresholds.
        chart.setLineType(2);
    }

    /**
     * 设置图形特性
     */
    public void setChartRender(double maxNormal, double minNormal, double step) {
        try {
            chart.setDataSource(chartData);

            chart.getDataAxis().setAxisMax(maxNormal);
            chart.getDataAxis().setAxisMin(minNormal);
            chart.getDataAxis().setAxisSteps(step);
            chart.getPlotLegend().hide();
            chart.getPlotGrid().showHorizontalLines();
            chart.getPlotGrid().showVerticalLines();
            chart.getPlotGrid().showOddRowBgColor();
            chart.getPlotGrid().showEvenRowBgColor();
            chart.getPlotGrid().getOddRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
            chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
            chart.getPlotGrid().getHorizontalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
            chart.getPlotGrid().getVerticalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
            chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
            chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
            chart.setDataAxisLocation(XEnum.Location.LEFT);
            chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
            chart.getCategoryAxis().hide();
            chart.getDataAxis().hide();

            // 开启图表点击事件
            chart.ActiveListenItemClick();

            // 设置图表荧光点
            chart.extPointClickRange(15);
            chart.showClikedFocus();

            // 不允许缩放
            chart.disableScale();

            // 只允许左右拖动
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
            // 初始化图表可拖动宽度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Each label beyond ten adds a tenth of the screen width, divided as integers first: a
            // 1080-pixel screen with 20 labels gives 108 * 10 = 1080 extra pixels, and fewer than
            // ten labels give a negative value.
            chart.getPlotArea().extWidth(screenWidth / 10 * (count - 10));
            // 拖动至最右端
            scrollToRight();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 设置图形滚动至最右侧
     */
    public void scrollToRight() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (chartData.size() > 0) {
            int dataSize = chartData.get(0).getLinePoint().size();
            if (dataSize > 9) {
                // Shifts left so the last nine points stay in view: 15 points on a 1080-pixel
                // screen give an offset of -(15 - 9) * 108 = -648. With no series set, the pan is
                // left unchanged.
                chart.setTranslateXY(-(dataSize - 9) * (screenWidth / 10), 0);
            } else {
                chart.setTranslateXY(0, 0);
            }
        }
    }

    @Override
    public List<XChart> bindChart() {
        List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
        return lst;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The chart fills the whole view, so its drawing range follows every size change.
        chart.setChartRange(w, h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float[] translate = chart.getTranslateXY();
        float x = translate[0];

        float xpos = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only x is tracked, because panning is horizontal.
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A lift is treated as a tap on whatever point lies under the finger, and the
                // event then still goes to the superclass.
                triggerClick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                xpos = event.getX();
                float lastX = oldX;
                oldX = xpos;
                // 已拖到最左端时不再向右拖动
                if ((translate[0] + xpos - lastX) >= 0) {
                    chart.setTranslateXY(0, 0);
                    this.invalidate((int) chart.getLeft(), (int) chart.getTop(), (int) chart.getRight(), (int) chart.getBottom());
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void triggerClick(float x, float y) {
        // Point records are looked up only after ActiveListenItemClick, which setChartRender turns
        // on.
        if (!chart.getListenItemClickStatus()) return;

        PointPosition record = chart.getPositionRecord(x, y);
        if (null == record) {
            // A tap on empty space triggers a redraw only when the chart reports its dynamic line
            // as visible.
            if (chart.getDyLineVisible()) this.invalidate();
            return;
        }

        LineData lData = chartData.get(record.getDataID());
        // The child ID counts drawn dots from zero, starting at the second value because the chart
        // skips the first. With default settings, adding one gives the value's index in the data
        // list, so the second value is reported as 1. The second argument is always 0.
        if (listener != null)
            listener.onPointClick(record.getDataChildID() + 1, 0);

    }

    public void setOnPointClickListener(OnPointClickListener listener) {
        this.listener = listener;
    }

}
