/*
 * Draws the line series for the heart chart inside the plot area of a MyLnChart base. For each
 * LineData it first draws the connecting segments, then in a second pass draws bubble images and
 * optional labels at the same positions. Points are spaced by a fixed X step per index and placed
 * vertically by their share of the data axis range. The second pass saves a hit record for each
 * drawn dot, which the owning view looks up on a tap. Series with a non-empty key are collected
 * while drawing, and the legend pass consumes and then clears them.
 */
package com.solmeza.healthe100.chart.heart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.view.MyLnChart;
import com.solmeza.healthe100.view.MyPlotDotRender;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineData;
import org.xclcharts.chart.LnData;
import org.xclcharts.common.DrawHelper;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotCustomLine;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.renderer.line.PlotLine;

/**
 * 心率曲线图
 *
 */
public class HeartLineChart extends MyLnChart {
    private static final String TAG = "LineChart";
    /**
     * Holds the caller's list itself, so changes the caller makes are drawn on the next render.
     */
    protected List<LineData> mDataSet;
    //绘制自定义线的对象
    private PlotCustomLine mCustomLine = null;
    //标识linedata的值在数据轴最小值是否进行渲染
    private boolean mLineAxisIntersectVisible = true;
    /**
     * Filled by renderVerticalPlot and emptied by drawClipLegend, so it only carries keys from the
     * plot pass to the legend pass.
     */
    private List<LnData> mLstKey = new ArrayList<LnData>();

    /**
     * Only the value 2 selects bubble images in renderLine; any other value leaves the bitmap
     * null.
     */
    private int lineType = 0;
    /**
     * Thresholds for choosing bubbles when lineType is 2; both stay 0 until set.
     */
    private double max;
    private double min;

    public HeartLineChart() {
    }

    @Override
    public XEnum.ChartType getType() {
        return XEnum.ChartType.LINE;
    }

    public void setCategories(List<String> categories) {
        // Labels are ignored when the category axis is missing.
        if (categoryAxis != null) {
            categoryAxis.setDataBuilding(categories);
        }
    }

    public void setDataSource(LinkedList<LineData> dataSet) {
        this.mDataSet = dataSet;
    }

    /**
     * 设置自定义线
     */
    public void setDesireLines(List<CustomLineData> customLineDataset) {

        if (mCustomLine == null) {
            mCustomLine = new PlotCustomLine();
        }
        mCustomLine.setCustomLines(customLineDataset);
    }

    /**
     * 设置最高线
     *
     * @param max
     */
    public void setMaxNormal(double max) {
        this.max = max;
    }

    /**
     * 设置最低线
     *
     * @param min
     */
    public void setMinNormal(double min) {
        this.min = min;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
        setBgType(this.lineType);
    }

    //设定标识linedata的值在数据轴最小值是否进行渲染
    public void setLineAxisIntersectVisible(boolean visible) {
        mLineAxisIntersectVisible = visible;
    }

    public boolean getLineAxisIntersectVisible() {
        return mLineAxisIntersectVisible;
    }

    /**
     * 呈现折线
     *
     * @param canvas
     * @param bd
     * @param type   LINE:线，DOT2LABEL：点及标签
     */
    private boolean renderLine(Canvas canvas, LineData bd, String type, int dataID) {
        if (categoryAxis == null || dataAxis == null) return false;

        if (bd == null) return false;

        //标识绘制数据轴,或分类轴对应的起始值
        //即分类轴从左往右绘制时,绘制的数据轴的开始位置,从下往上反之
        float initX = plotArea.getLeft();
        float initY = plotArea.getBottom();
        float lineStartX = initX;
        // Segments are drawn from this start point, which begins at the plot's bottom-left corner.
        float lineStartY = initY;

        //分类轴数据
        List<String> clbs = categoryAxis.getDataSet();
        if (null == clbs || clbs.size() == 0) return false;

        List<Double> lvs = bd.getLinePoint();
        if (null == lvs || lvs.size() == 0) return false;

        //从左至右绘制线时分类轴对应的Y轴即为数据轴,
        //同样数据轴在X轴上
        //从下至上时分类轴对应的X轴即为数据轴,
        //同样数据轴在Y轴上
        float axisScreenHeight = getPlotScreenHeight();
        float axisDataHeight = (float) dataAxis.getAxisRange();

        int i = 0, j = 0;
        //分类轴数据源 - X轴
        List<String> lbs = categoryAxis.getDataSet();
        int tickCount = lbs.size();
        if (tickCount == 0) return false;
        // With a single label the index starts at 1, so after the skipped first value the first
        // drawn point sits at index 2.
        if (1 == tickCount) i = 1;

        // X轴标签个数 根据数值平均分
        int labeltickCount = getCategoryAxisCount();
        //分类轴X轴递增
        float XSteps = getVerticalXSteps(labeltickCount);
        float vaxlen, fvper, valuePostion, lineStopX, lineStopY;

        //标签旋转角度
        float itemAngle = bd.getItemLabelRotateAngle();
        PlotLine pLine = bd.getPlotLine();
        PlotDot pDot = pLine.getPlotDot();
        //圆半径
        float radius = pDot.getDotRadius();

        boolean isFirst = true;
        boolean isFirstLine = true;

        for (Double bv : lvs) {

            // 第一个数据点不绘制
            if (isFirst) {
                // The first value is never drawn or recorded, but its index still counts, so the
                // second value is placed one X step from the plot's left edge.
                isFirst = false;
                ++i;
                continue;
            }

            //当前值减去轴的最小值对差值进行绘制
            vaxlen = (float) MathHelper.getInstance().sub(bv, dataAxis.getAxisMin());
            //获取当前值在数据轴中的百分比位置
            fvper = div(vaxlen, axisDataHeight);

            //获取数据所在分类轴上的位置
            //是乘以数轴的宽度还是,高度是根据分类轴的方向有关
            valuePostion =  mul(axisScreenHeight, fvper);

            //从左至右,画分类轴递增的线
            //从下至上,画数据轴递增的线
            lineStopX = add(initX, i * XSteps);
            // With an axis minimum of 40, an axis range of 120, a 600-pixel plot height and a
            // value of 100, vaxlen is 60, fvper is 0.5 and valuePostion is 300. The point
            // therefore sits 300 pixels above the plot bottom.
            lineStopY = sub(initY, valuePostion);

            //因为线是根据点位位推移动的,所以第一次不用画线直接跳至下一个点
            if (i == 0) {
                lineStartX = lineStopX;
                lineStartY = lineStopY;
            }

            //判断是否显示数据区间最小值的数据点对应的折线段
            if (!this.getLineAxisIntersectVisible()
                    && Double.compare(bv, dataAxis.getAxisMin()) == 0) {
                // A value equal to the axis minimum only becomes the new start point; it is
                // neither drawn nor recorded, and j does not advance for it.
                lineStartX = lineStopX;
                lineStartY = lineStopY;
                i++;
                continue;
            }

            //绘制线条
            if (type.equalsIgnoreCase("LINE")) {
                // When the axis-minimum rule is on, no segment starts from a point lying on the
                // plot bottom.
                if (!this.getLineAxisIntersectVisible()
                        && Float.compare(lineStartY, initY) == 0) {
                } else {
                    if (!isFirstLine) {
                        DrawHelper.getInstance().drawLine(bd.getLineStyle(), lineStartX, lineStartY,
                                lineStopX, lineStopY, canvas,
                                pLine.getLinePaint());
                    } else {
                        // The first drawn value only sets the start point, so no segment runs in
                        // from the plot's bottom-left corner.
                        isFirstLine = false;
                    }
                }
            } else if (type.equalsIgnoreCase("DOT2LABEL")) {

                if (!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE)) {

                    Bitmap bitmap = null;
                    switch (lineType) {
                        case 2:
                            // Values equal to max or min count as normal and get the green bubble.
                            if (bv > max) {
                                bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);
                            } else if (bv < min) {
                                bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
                            } else {
                                bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_green);
                            }
                            break;
                    }

                    // 渲染心泡，并保存落脚点坐标
                    MyPlotDotRender.getInstance().renderDot(
                            canvas, pDot, lineStopX, lineStopY,
                            pLine.getDotPaint(), bitmap);

                    // 虽然渲染的是泡泡，但点击范围只按圆点半径记录，未按泡泡大小记录
                    savePointRecord(dataID, j, lineStopX + mMoveX, lineStopY + mMoveY,
                            lineStopX - radius + mMoveX, lineStopY - radius + mMoveY,
                            lineStopX + radius + mMoveX, lineStopY + radius + mMoveY);

                    // j numbers the recorded dots in drawing order; the view adds one to it to get
                    // the value index.
                    ++j;

                    // Shifting by the radius moves the label right of the dot; this pass draws no
                    // segments, so the shifted start point does not affect the lines.
                    lineStopX += radius;
                }

                if (bd.getLabelVisible()) {
                    bd.getPlotLabel().drawLabel(canvas, pLine.getDotLabelPaint(), this.getFormatterItemLabel(bv),
                            lineStopX, lineStopY, itemAngle, bd.getLineColor());
                }
            } else {
                Log.e(TAG, "未知的参数标识。");
                // An unknown type stops this series, and the caller then stops drawing the
                // remaining series too.
                return false;
            }

            //为绘制时移动至参考点的值
            lineStartX = lineStopX;
            lineStartY = lineStopY;

            ++i;
        }

        return true;
    }

    /**
     * 呈现所有的线
     *
     * @param canvas
     */
    private boolean renderVerticalPlot(Canvas canvas) {
        if (mDataSet == null) return false;

        mLstKey.clear();

        int size = mDataSet.size();
        for (int i = 0; i < size; i++) {
            // A series' segments are drawn before its dots, so the bubbles cover the line ends. A
            // failed pass, such as an empty series, stops all later series.
            if (!renderLine(canvas, mDataSet.get(i), "LINE", i)) return false;
            if (!renderLine(canvas, mDataSet.get(i), "DOT2LABEL", i)) return false;

            String key = mDataSet.get(i).getLineKey();
            // Only series with a non-empty key reach the legend.
            if ("" != key && key.length() > 0)
                mLstKey.add(mDataSet.get(i));
        }

        return true;
    }

    /**
     * 画图表主体呈现的内容
     */
    @Override
    protected void drawClipPlot(Canvas canvas) {
        //呈现线
        if (renderVerticalPlot(canvas))
            //自定义线
            if (mCustomLine != null) {

                // Custom lines are placed on the data axis using the current plot area, and only
                // after every series rendered.
                mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());
                mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
            }
    }

    /**
     * 呈现图例
     */
    @Override
    protected void drawClipLegend(Canvas canvas) {
        // The keys are cleared after drawing, so the next legend shows only the series collected
        // by the next plot pass.
        plotLegend.renderLineKey(canvas, mLstKey);
        mLstKey.clear();
    }

}
