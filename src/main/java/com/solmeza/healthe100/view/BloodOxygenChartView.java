/*
 * Draws blood-oxygen saturation and pulse-rate readings as an XCL-Charts line chart, with
 * horizontal panning and a date tooltip when a point is tapped. Callers set categories with
 * setChartLabels, one date list per series with setDate and one or both series, then call
 * setChartRender. setChartRender attaches the shared chartData list, formats axis and point labels
 * as integers and widens the plot from the label count. onTouchEvent keeps panning from passing
 * the left edge and sends each finger lift to triggerClick, which picks the saturation or pulse
 * date list by the tapped series' key.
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
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 血氧 (饱和度, 脉率)
 */
public class BloodOxygenChartView extends BaseLineChartView {
    private String TAG = "LineChartView";
    /**
     * The single chart instance: setChartRender configures it, onSizeChanged sizes it, render
     * draws it and bindChart returns it.
     */
    private LineChart chart = new LineChart();
    /**
     * Series list given to the chart as its data source; triggerClick reads the tapped series from
     * here by data ID.
     */
    private LinkedList<LineData> chartData = new LinkedList<LineData>();

	/**
	 * Label count from setChartLabels, used by setChartRender to widen the plot; it stays 0 until
	 * labels are set.
	 */
	private int count = 0;

    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dates for the saturation series, indexed by point position within that series.
     */
    List<String> dateBaohedu;
    /**
     * Dates for the pulse-rate series, indexed the same way.
     */
    List<String> dateMailv;

    public BloodOxygenChartView(Context context) {
        super(context);
    }

    public BloodOxygenChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodOxygenChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call before setChartRender so the stored count is available when the width is computed.
     */
    public void setChartLabels(List<String> labels) {
        chart.setCategories(labels);
		count = labels.size();
    }

    public void setDate(List<String> dateBaohedu, List<String> dateMailv) {
        this.dateBaohedu = dateBaohedu;
        this.dateMailv = dateMailv;
    }

    public LineChart getLineChart() {
        return this.chart;
    }

    /**
     * 单个折线图
     * @param type 1,饱和度; 2,脉率;
     * @param dataList 数据集合
     */
    public void setSingleChartDataSet(int type, List<Double> dataList){
        // Replaces earlier series; a type other than 1 or 2 leaves the chart with no data.
        this.chartData.clear();
        switch (type){
            case 1: {
                // Series styling: own line colour, dot markers and blue, left-aligned 25 px labels
                // without a box, as in setChartDataSet.
                LineData lineData1 = new LineData("饱和度", dataList, Color.rgb(234, 83, 71));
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
                LineData lineData2 = new LineData("脉率", dataList, Color.rgb(123, 89, 168));
                lineData2.setLabelVisible(true);
                lineData2.setDotStyle(XEnum.DotStyle.DOT);
                lineData2.getDotLabelPaint().setColor(Color.BLUE);
                lineData2.getDotLabelPaint().setTextSize(25.f);
                lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
                lineData2.getPlotLabel().hideBox();
                chartData.add(lineData2);
            }
                break;
        }
    }

    /**
     * 折线图
     * @param baoheduList 饱和度
     * @param mailvList 脉率
     */
    public void setChartDataSet(List<Double> baoheduList, List<Double> mailvList){
        // Clearing first keeps repeated calls from stacking series; saturation is added before
        // pulse rate.
        this.chartData.clear();
        LineData lineData1 = new LineData("饱和度", baoheduList, Color.rgb(234, 83, 71));
        lineData1.setLabelVisible(true);
        lineData1.setDotStyle(XEnum.DotStyle.DOT);
        lineData1.getDotLabelPaint().setColor(Color.BLUE);
        lineData1.getDotLabelPaint().setTextSize(25.f);
        lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData1.getPlotLabel().hideBox();

        LineData lineData2 = new LineData("脉率", mailvList, Color.rgb(123, 89, 168));
        lineData2.setLabelVisible(true);
        lineData2.setDotStyle(XEnum.DotStyle.DOT);
        lineData2.getDotLabelPaint().setColor(Color.BLUE);
        lineData2.getDotLabelPaint().setTextSize(25.f);
        lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
        lineData2.getPlotLabel().hideBox();

        chartData.add(lineData1);
        chartData.add(lineData2);
    }

    /**
     * maxValue and minValue bound the shared y axis and step sets its tick spacing; both series
     * are plotted against that one axis.
     */
    public void setChartRender(double maxValue, double minValue, double step){
        try{
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

            //显示的数据
            chart.setDataSource(chartData);

            //数据轴的范围与步长
            chart.getDataAxis().setAxisMax(maxValue);
            chart.getDataAxis().setAxisMin(minValue);
            chart.getDataAxis().setAxisSteps(step);

            //数据轴标签与点标签只显示整数
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Parses the tick text and truncates toward zero, so "97.6" becomes "97" and
                    // "-0.5" becomes "0".
                    double tmp = Double.parseDouble(value);
                    int ret = (int) tmp;
                    return ret+"";
                }
            });

            chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                @Override
                public String doubleFormatter(Double value) {
                    // Point labels are truncated the same way, so a reading of 72.9 is labelled
                    // "72".
                    double tmp = value;
                    int ret = (int) tmp;
                    return ret+"";
                }
            });

            chart.getDataAxis().getTickLabelPaint().setTextSize(35f);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(35f);
            chart.getCategoryAxis().setTickLabelMargin(15);

            //隐藏图例
            chart.getPlotLegend().hide();
            chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.rgb(180, 236, 208));

            //设置坐标轴的单位标题
            chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
            chart.getAxisTitle().setLowerAxisTitle("次数");
            // A single left title covers both units, percent for saturation and beats per minute
            // for pulse, because both series share this axis.
            chart.getAxisTitle().setLeftAxisTitle("%/次/分");

            //标签显示在轴线的位置
            chart.setDataAxisLocation(XEnum.Location.LEFT);
            chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

            //图表的边距
            chart.getClipExt().setExtRight(0);
            chart.getClipExt().setExtTop(40);

            chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

            //激活点击监听，点击抬起后显示焦点框
            chart.ActiveListenItemClick();
            // Widens the point-tap hit range by 15.
            chart.extPointClickRange(15);
            chart.showClikedFocus();
            chart.disableScale();
            // Zoom is off and panning is horizontal only, which matches the left-edge clamp in
            // onTouchEvent.
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
            //超过10个点时加宽绘图区，以便横向滑动
            float width = chart.getPlotArea().getWidth();
            // Example: 14 labels with no measured width extend the plot by 4 * 59 = 236; with a
            // width of 500 they extend it by 50 * 4 = 200.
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
            // Any setup exception is only logged, so later settings are skipped.
            Log.e(TAG, e.toString());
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
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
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
        float[] txy = chart.getTranslateXY();
        float transferLeftX = txy[0];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的位置
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                triggerClick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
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
        // Other events and in-bounds moves go on to the base class.
        return super.onTouchEvent(event);
    }


    /**
     * 触发监听
     */
    private void triggerClick(float x, float y) {

        if (!chart.getListenItemClickStatus()) return;

        // A null record means no point lay within click range of the tap.
        PointPosition record = chart.getPositionRecord(x, y);

        if (null == record) {
            if (chart.getDyLineVisible()) {
                invalidate();
            }
            return;
        }
        LineData lData = chartData.get(record.getDataID());
        String date;
        // The list is chosen by line key rather than data ID, so in single-series mode a pulse
        // series at ID 0 still uses the pulse dates; any key other than saturation uses the pulse
        // list.
        if ("饱和度".equals(lData.getLineKey())){
            date = dateBaohedu.get(record.getDataChildID());
        }else {
            date = dateMailv.get(record.getDataChildID());
        }

        mPaintTooltips.setColor(Color.RED);
        mPaintTooltips.setTextSize(20f);
        //显示所点位置的日期
        chart.getToolTip().setCurrentXY(x, y);
        // Shows the chosen date as red 20 px text at the tap position, then redraws.
        chart.getToolTip().addToolTip(date, mPaintTooltips);

        this.invalidate();
    }
}
