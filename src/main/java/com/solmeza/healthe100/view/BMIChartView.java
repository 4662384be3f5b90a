/*
 * Plots a single BMI series with an XCL-Charts LineChart inside a scrollable view. Callers set the
 * category labels and the data before calling setChartRender, because that method reads the label
 * count and binds the series list. For more than ten labels, setChartRender widens the plot area
 * so the extra points are reached by horizontal panning. The base ChartView gets the chart from
 * bindChart, sizes it through onSizeChanged and draws it through render. Touch handling stops the
 * content from being dragged right of its starting position.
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
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 描述：BMI折线图
 */
public class BMIChartView extends BaseLineChartView {

    private String TAG = "LineChartView";
    private LineChart chart = new LineChart();

    private LinkedList<LineData> chartData = new LinkedList<>();
    private int count = 0;

    public BMIChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BMIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BMIChartView(Context context) {
        super(context);
    }

    /**
     * 设置X坐标刻度
     */
    public void setChartLabels(List<String> chartLabels) {
        chart.setCategories(chartLabels);
        // Kept for setChartRender, which widens the plot when there are more than ten labels.
        count = chartLabels.size();
    }

    public LineChart getLineChart() {
        return chart;
    }

    /**
     * 设置BMI Y轴数据
     */
    public void setChartDataSet(List<Double> chartStep) {
        // Clearing first makes repeated calls replace the single BMI series instead of stacking
        // more lines.
        chartData.clear();
        LineData lineData1 = new LineData("BMI", chartStep,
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
            // The base helper gives 10dp on every side, in left, top, right, bottom order.
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            chart.setDataSource(chartData);

            //轴数据内容范围
            chart.getDataAxis().setAxisMax(Max);
            chart.getDataAxis().setAxisMin(Min);
            chart.getDataAxis().setAxisSteps(Steps);
            chart.getDataAxis().getTickLabelPaint().setTextSize(25);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(25);
            chart.getPlotLegend().getPaint().setTextSize(25);

            //网格偶数行背景色
            chart.getPlotGrid().showEvenRowBgColor();
            chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.GREEN);

            chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
            //设置标题，axisTitleStyle选择XEnum.AxisTitleStyle.ENDPOINT时有效
            chart.getAxisTitle().setLowerAxisTitle("次数");
            chart.getAxisTitle().setLeftAxisTitle("BMI");

            chart.setDataAxisLocation(XEnum.Location.LEFT);
            chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

            //外边框扩展及内容与边框的间距
            chart.getClipExt().setExtRight(0);
            chart.getClipExt().setExtTop(40);

            chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

            // With zoom disabled and horizontal pan mode, a sideways drag is the only way to reach
            // labels beyond the first ten.
            chart.disableScale();
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
            // Example: 16 labels and a 600 px plot width give 60 px per label, so the plot grows
            // by 6 × 60 = 360 px. If the plot has not been laid out yet (width 0), each extra
            // label adds 59 px instead, giving 354 px.
            if (count > 10) {
                float ChartViewWidth = chart.getPlotArea().getWidth();
                if ((int) ChartViewWidth == 0) {
                    chart.getPlotArea().extWidth((count - 10) * 59);
                } else {
                    chart.getPlotArea().extWidth((ChartViewWidth / 10) * (count - 10));
                }
            }

        } catch (Exception ex) {
            // A failure is only logged, so the chart keeps whatever settings were applied before
            // the exception.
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
        // The chart's drawing bounds follow the view's new size.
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
    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] translateXY = chart.getTranslateXY();
        float translateX = translateXY[0];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the starting X so the first move event can measure its delta.
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float lastX = oldX;
                // Updated before the check, so each move is measured from the previous event
                // rather than from the initial touch.
                oldX = newX;
                //禁止向右移动,相对原始位置的左移量为负数值
                if (translateXY[0] + (newX - lastX) >= 0) {
                    chart.setTranslateXY(0f, 0f);
                    invalidate((int) chart.getLeft(), (int) chart.getTop(), (int) chart.getRight(), (int) chart.getBottom());
                    return true;
                }
                break;

        }
        return super.onTouchEvent(event);
    }
}
