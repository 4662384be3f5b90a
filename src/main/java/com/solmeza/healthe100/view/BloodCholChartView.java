/*
 * Plots a single cholesterol series with an XCL-Charts LineChart and shows the date of a tapped
 * point. Callers set the labels, the data and the date list, then call setChartRender.
 * setChartRender configures the axes, enables point-click tracking and widens the plot when there
 * are more than ten labels. On finger lift, triggerClick finds the point under the touch and looks
 * up its date by the point's index. It then adds a tooltip and redraws. The same drag guard as the
 * BMI chart keeps the content from moving right of its start.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 描述：血脂折线图
 */
public class BloodCholChartView extends BaseLineChartView {

    private String TAG = "LineChartView";
    private LineChart chart = new LineChart();
    private LinkedList<LineData> chartData = new LinkedList<>();
    private int count = 0;
    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One date per data point, in series order; triggerClick reads it by point index.
     */
    List<String> dateDangucun;

    public BloodCholChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BloodCholChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodCholChartView(Context context) {
        super(context);
    }

    /**
     * 设置X坐标刻度
     */
    public void setChartLabels(List<String> chartLabels) {
        chart.setCategories(chartLabels);
        count = chartLabels.size();
    }

    public void setDate(List<String> dateDangucun) {
        // Keeps the caller's list reference; it must be set before the user lifts a finger on a
        // point.
        this.dateDangucun = dateDangucun;
    }

    public LineChart getLineChart() {
        return chart;
    }

    /**
     * 设置胆固醇Y轴数据
     */
    public void setChartDataSet(List<Double> chartStep) {
        // Clearing keeps exactly one series, which triggerClick relies on when it reads chartData
        // by the record's data ID.
        chartData.clear();
        LineData lineData1 = new LineData("胆固醇", chartStep,
                Color.rgb(0xea, 0x53, 0x47));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.DOT);
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(25);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.getPlotLabel().hideBox();
        chartData.add(lineData1);
    }

    /**
     * 画折线图
     */
    public void setChartRender(double Max, double Min, double Steps) {
        try {
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            chart.setDataSource(chartData);

            //轴数据内容范围
            chart.getDataAxis().setAxisMax(Max);
            chart.getDataAxis().setAxisMin(Min);
            chart.getDataAxis().setAxisSteps(Steps);
            chart.getDataAxis().getTickLabelPaint().setTextSize(35);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(35);
            chart.getCategoryAxis().setTickLabelMargin(15);
            chart.getPlotLegend().hide();
            chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.rgb(180, 236, 208));
            chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
            //设置标题，axisTitleStyle选择XEnum.AxisTitleStyle.ENDPOINT时有效
            chart.getAxisTitle().setLowerAxisTitle("次数");
            chart.getAxisTitle().setLeftAxisTitle("毫摩尔/升");
            chart.setDataAxisLocation(XEnum.Location.LEFT);
            chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
            //外边框扩展及内容与边框的间距
            chart.getClipExt().setExtRight(0);
            chart.getClipExt().setExtTop(40);
            chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

            //启用点击监听
            chart.ActiveListenItemClick();
            // Widens the tap range around each point so taps near a dot still match it.
            chart.extPointClickRange(15);
            chart.showClikedFocus();
            chart.disableScale();
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
            float ChartViewWidth = chart.getPlotArea().getWidth();
            //主要设置图标缩放
            if ((int) ChartViewWidth == 0) {
                if (count > 10) {
                    chart.getPlotArea().extWidth((count - 10) * 59);
                }
            } else {
                if (count > 10) {
                    chart.getPlotArea().extWidth((ChartViewWidth / 10) * (count - 10));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        List<XChart> lst = new ArrayList<>();
        lst.add(chart);
        return lst;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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

    private float oldX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] translateXY = chart.getTranslateXY();

        float translateX = translateXY[0];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float lastX = oldX;
                oldX = newX;
                //禁止向右移动,相对原始位置的左移量为负数值
                if (translateXY[0] + (newX - lastX) >= 0) {
                    chart.setTranslateXY(0f, 0f);
                    invalidate((int) chart.getLeft(), (int) chart.getTop(), (int) chart.getRight(), (int) chart.getBottom());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every finger lift runs the lookup, so a pan that ends on a point also shows that
                // point's tooltip.
                triggerClick(event.getX(), event.getY());
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 触发监听
     */
    private void triggerClick(float x, float y) {
        //是否允许在点击时出现相关提示框
        if (!chart.getListenItemClickStatus()) return;

        // Returns the plotted point within the click range of the touch, or null.
        PointPosition record = chart.getPositionRecord(x, y);

        if (null == record) {
            // On a miss, the view is redrawn only when the chart's dynamic line is visible.
            if (chart.getDyLineVisible()) {
                //关闭高亮
                invalidate();
            }
            return;
        }

        LineData lData = chartData.get(record.getDataID());
        // The child ID is the point's index in the series; for example, the third point reads
        // dateDangucun.get(2). This throws if the date list is unset or shorter than the series.
        String key0 = dateDangucun.get(record.getDataChildID());

        customToolTipEx2(x, y, key0);
        // Redraws so the new tooltip and the clicked focus appear.
        invalidate();
    }

    private void customToolTipEx2(float x, float y, String vKey) {
        // The shared paint is reset on every tap, and the tooltip is anchored at the touch
        // position.
        mPaintTooltips.setColor(Color.RED);
        mPaintTooltips.setTextSize(20);
        chart.getToolTip().setCurrentXY(x, y);
        chart.getToolTip().addToolTip(vKey, mPaintTooltips);
    }
}
