/*
 * Draws blood-lipid readings as an XCL-Charts line chart with up to four series: total
 * cholesterol, triglycerides, HDL and LDL. It supports horizontal panning and shows a date tooltip
 * when a point is tapped. Callers set categories with setChartLabels, dates with setDate and
 * series with one of the two data-set methods, then call setChartRender. setChartRender hands the
 * shared chartData list to the chart and uses the label count to widen the plot. onTouchEvent
 * stops panning past the left edge and sends each finger lift to triggerClick, which maps the
 * tapped point back to a date by its index within its series.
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
 * 血脂折线图
 */
public class BloodFatChartView extends BaseLineChartView {
    /**
     * Log tag used when setChartRender or render catches an exception.
     */
    private String TAG = "LineChartView";
    /**
     * The single chart instance: setChartRender configures it, onSizeChanged sizes it, render
     * draws it and bindChart hands it to the base view.
     */
    private LineChart chart = new LineChart();
    /**
     * Series list passed to the chart as its data source; triggerClick looks up the tapped series
     * here by the record's data ID.
     */
    private LinkedList<LineData> chartData = new LinkedList<LineData>();

	/**
	 * Number of category labels, written by setChartLabels and read by setChartRender; while it
	 * stays 0 the plot is never widened.
	 */
	private int count = 0;

    /**
     * Tooltip paint, set to red and 20 px text on every tap before use.
     */
    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dates indexed by point position; triggerClick reads entry i for the i-th point of whichever
     * series was tapped, so it needs at least as many entries as the longest series.
     */
    private List<String> dateList;

    public BloodFatChartView(Context context) {
        super(context);
    }

    public BloodFatChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodFatChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the x-axis categories and stores their count; call this before setChartRender, since
     * the plot width is computed there from count.
     */
    public void setChartLabels(List<String> labels) {
        chart.setCategories(labels);
		count = labels.size();
    }

    public void setDate(List<String> dateList) {
        this.dateList = dateList;
    }

    public LineChart getLineChart() {
        return this.chart;
    }

    /**
     * 单个折线图
     * @param type 1,总胆固醇; 2,甘油三酯; 3,高密度脂蛋白; 4,低密度脂蛋白
     * @param dataList 数据集合
     */
    public void setSingleChartDataSet(int type, List<Double> dataList){
        // Replaces any earlier series so only the chosen measure remains; a type other than 1 to 4
        // leaves the list empty.
        this.chartData.clear();
        switch (type){
            case 1: {
                // Each series gets its own line colour, dot markers and blue, left-aligned 25 px
                // point labels without a box; setChartDataSet repeats the same styling.
                LineData lineData1 = new LineData("总胆固醇", dataList, Color.rgb(234, 83, 71));
                lineData1.setLabelVisible(true);
                lineData1.setDotStyle(XEnum.DotStyle.DOT);
                lineData1.getDotLabelPaint().setColor(Color.BLUE);
                lineData1.getDotLabelPaint().setTextSize(25.f);
                lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
                lineData1.getPlotLabel().hideBox();
                chartData.add(lineData1);
            }
                break;
            case 2: {
                LineData lineData2 = new LineData("甘油三酯", dataList, Color.rgb(123, 89, 168));
                lineData2.setLabelVisible(true);
                lineData2.setDotStyle(XEnum.DotStyle.DOT);
                lineData2.getDotLabelPaint().setColor(Color.BLUE);
                lineData2.getDotLabelPaint().setTextSize(25.f);
                lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
                lineData2.getPlotLabel().hideBox();
                chartData.add(lineData2);
            }
                break;
            case 3: {
                LineData lineData3 = new LineData("高密度脂蛋白", dataList, Color.rgb(84, 206, 231));
                lineData3.setLabelVisible(true);
                lineData3.setDotStyle(XEnum.DotStyle.DOT);
                lineData3.getDotLabelPaint().setColor(Color.BLUE);
                lineData3.getDotLabelPaint().setTextSize(25.f);
                lineData3.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
                lineData3.getPlotLabel().hideBox();
                chartData.add(lineData3);
            }
                break;
            case 4: {
                LineData lineData4 = new LineData("低密度脂蛋白", dataList, Color.rgb(234, 142, 43));
                lineData4.setLabelVisible(true);
                lineData4.setDotStyle(XEnum.DotStyle.DOT);
                lineData4.getDotLabelPaint().setColor(Color.BLUE);
                lineData4.getDotLabelPaint().setTextSize(25.f);
                lineData4.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
                lineData4.getPlotLabel().hideBox();
                chartData.add(lineData4);
            }
                break;
        }
    }

    /**
     * 折线图
     * @param dataList1 总胆固醇
     * @param dataList2 甘油三酯
     * @param dataList3 高密度脂蛋白
     * @param dataList4 低密度脂蛋白
     */
    public void setChartDataSet(List<Double> dataList1, List<Double> dataList2,
                               List<Double> dataList3, List<Double> dataList4){
        // Clearing first keeps repeated calls from stacking series; the add order below decides
        // which series triggerClick finds for each data ID.
        this.chartData.clear();
        LineData lineData1 = new LineData("总胆固醇", dataList1, Color.rgb(234, 83, 71));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.DOT);
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(25.f);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.getPlotLabel().hideBox();

        LineData lineData2 = new LineData("甘油三脂", dataList2, Color.rgb(123, 89, 168));
        lineData2.setLabelVisible(true);
        lineData2.setDotStyle(XEnum.DotStyle.DOT);
        lineData2.getDotLabelPaint().setColor(Color.BLUE);
        lineData2.getDotLabelPaint().setTextSize(25.f);
        lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData2.getPlotLabel().hideBox();

        LineData lineData3 = new LineData("高密度脂蛋白", dataList3, Color.rgb(84, 206, 231));
        lineData3.setLabelVisible(true);
        lineData3.setDotStyle(XEnum.DotStyle.DOT);
        lineData3.getDotLabelPaint().setColor(Color.BLUE);
        lineData3.getDotLabelPaint().setTextSize(25.f);
        lineData3.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData3.getPlotLabel().hideBox();

        LineData lineData4 = new LineData("低密度脂蛋白", dataList4, Color.rgb(234, 142, 43));
        lineData4.setLabelVisible(true);
        lineData4.setDotStyle(XEnum.DotStyle.DOT);
        lineData4.getDotLabelPaint().setColor(Color.BLUE);
        lineData4.getDotLabelPaint().setTextSize(25.f);
        lineData4.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData4.getPlotLabel().hideBox();

        chartData.add(lineData1);
        chartData.add(lineData2);
        chartData.add(lineData3);
        chartData.add(lineData4);
    }

    /**
     * Applies data, axes, titles, click handling and panning to the chart; maxValue and minValue
     * bound the y axis and step sets its tick spacing.
     */
    public void setChartRender(double maxValue, double minValue, double step){
        try{
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            // The four padding values from the base class are applied as left, top, right and
            // bottom.
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

            //显示的数据
            chart.setDataSource(chartData);

            //数据轴的范围与步长
            chart.getDataAxis().setAxisMax(maxValue);
            chart.getDataAxis().setAxisMin(minValue);
            chart.getDataAxis().setAxisSteps(step);

            chart.getDataAxis().getTickLabelPaint().setTextSize(35f);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(35f);
            chart.getCategoryAxis().setTickLabelMargin(15);

            //隐藏图例
            chart.getPlotLegend().hide();
            // Even grid rows are tinted light green to make the value bands easier to read.
            chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.rgb(180, 236, 208));

            //设置坐标轴的单位标题
            chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
            // Axis titles sit at the axis ends: the lower title is a reading count and the left
            // title is mmol/L.
            chart.getAxisTitle().setLowerAxisTitle("次数");
            chart.getAxisTitle().setLeftAxisTitle("毫摩尔/升");

            //标签显示在轴线的位置
            chart.setDataAxisLocation(XEnum.Location.LEFT);
            chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

            //图表的边距
            chart.getClipExt().setExtRight(0);
            chart.getClipExt().setExtTop(40);
            //激活点击监听，点击抬起后显示焦点框
            chart.ActiveListenItemClick();
            // Widens the hit range for point taps by 15 so a point can be hit slightly off-centre.
            chart.extPointClickRange(15);
            chart.showClikedFocus();
            // Zoom is off and panning is horizontal only, which matches the left-edge clamp in
            // onTouchEvent.
            chart.disableScale();
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
            //超过10个点时加宽绘图区，以便横向滑动
            float width = chart.getPlotArea().getWidth();
            // Widening per extra point beyond 10: with no measured width, 15 labels give 5 * 59 =
            // 295; with a width of 600, 15 labels give 60 * 5 = 300, one tenth of the width per
            // extra point.
            if ((int)width==0){
                if (count > 10){
                    chart.getPlotArea().extWidth((count - 10) * 59);
                }
            }else{
                if (count > 10){
                    chart.getPlotArea().extWidth((width / 10)  * (count - 10));
                }
            }
        }catch (Exception e){
            // Setup stops at the first exception and is only logged, so the chart keeps whatever
            // settings were applied before it.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Returns a new list each call that holds only this chart.
        List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
        return lst;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sets the chart range to the new view size so the chart keeps filling the view after each
        // resize.
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // A drawing exception is logged rather than thrown out of the draw pass.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 处理初始滑动数值
     */
    private float oldX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // txy[0] is the current horizontal pan offset; the clamp below treats 0 as the left edge
        // and negative values as panned.
        float[] txy = chart.getTranslateXY();
        float transferLeftX = txy[0];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的位置
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Every lift is handled as a tap for the point lookup, including one that ends a
                // drag.
                triggerClick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // oldX is updated on every move, so each step is measured from the previous event
                // rather than from the down position.
                float newX = event.getX();
                float lastX = oldX;
                oldX = newX;
                // 不允许滑过左边界
                if((txy[0]+ newX - lastX) >= 0){
                    chart.setTranslateXY(0,0);
                    this.invalidate((int)chart.getLeft(),(int)chart.getTop(),(int)chart.getRight(),(int)chart.getBottom());
                    return true;
                }
                break;
        }
        // Down, up and in-bounds moves go on to the base class for its own handling.
        return super.onTouchEvent(event);
    }


    /**
     * 触发监听
     */
    private void triggerClick(float x, float y) {

        // Returns at once unless item-click listening is on; setChartRender turns it on.
        if (!chart.getListenItemClickStatus()) return;

        // A null record means the tap did not land within click range of any point.
        PointPosition record = chart.getPositionRecord(x, y);

        if (null == record) {
            if (chart.getDyLineVisible()) {
                invalidate();
            }
            return;
        }

        LineData lData = chartData.get(record.getDataID());

        // The child ID is the point's index within its series and is used directly as the date
        // index, so point 3 of any series shows dateList.get(3).
        int index = record.getDataChildID();
        String date = dateList.get(index);

        mPaintTooltips.setColor(Color.RED);
        mPaintTooltips.setTextSize(20f);
        //显示所点位置的日期
        chart.getToolTip().setCurrentXY(x, y);
        chart.getToolTip().addToolTip(date, mPaintTooltips);

        // Redraws the view so the new tooltip appears.
        this.invalidate();
    }
}
