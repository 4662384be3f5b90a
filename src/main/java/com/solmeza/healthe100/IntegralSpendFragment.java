/*
 * Shows a pie chart of one month's point outflow, split into two record types, with labels that
 * step to the previous or next month. onCreateView groups the records by year-month key through
 * dealWithRecord and finds today's month in the sorted key list. dealWithData then sums that
 * month's totals, and the chart is built and its first slice preselected. The month index, the two
 * totals and the grouped maps are shared fields, so dealWithData must run before dealWithChart and
 * dealWithDefault, both at creation and on every month click. Month keys are six-digit strings,
 * year then zero-padded month, such as "201803".
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.EgretPieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.utils.GlobalConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntegralSpendFragment extends Fragment implements
        View.OnClickListener, OnChartValueSelectedListener {

    /**
     * Gap in degrees between slices; it is also subtracted in the rotation sums so that the turn
     * accounts for the gap.
     */
    private static final float SLICE_SPACE = 2f;
    private static final String TAG = "IntegralSpendFragment";

    private Context context;

    /**
     * Raw point records; each needs a time of the form "year-month-..." and a score string that
     * parses as an int.
     */
    private List<ScoreRecordObject> scoreRecordList;

    //顶部部分
    private TextView lastMonthTV;
    private TextView currentTV;
    private TextView nextMonthTV;

    //中部控件
    private TextView currSelectTV;
    private TextView currentValTV;

    //所有的月份
    private Set<String> allYearMonthSet;
    private List<String> allYearMonthList;

    //当前的月份key 年+月 是key
    private int monthIndex = 0;
    private String currentMonthKey = "";
    private String lastMonthKey = "";
    private String nextMonthKey = "";

    //兑换的所有
    private HashMap<String, ArrayList<ScoreRecordObject>> exchangeList;
    /**
     * Live key view of exchangeList, so keys put into the map later are seen without refreshing
     * it.
     */
    private Set<String> exchangeSet;

    //花费的所有
    private HashMap<String, ArrayList<ScoreRecordObject>> spendList;
    private Set<String> spendSet;

    /**
     * Totals for the shown month, reset and recomputed by dealWithData.
     */
    private int allExchangeScroe = 0;
    private int allSpendScroe = 0;

    private EgretPieChart mChart;

    public IntegralSpendFragment() {
        this.scoreRecordList = new ArrayList<ScoreRecordObject>();
    }

    public IntegralSpendFragment(Context context, List<ScoreRecordObject> scoreRecordList) {
        this.context = context;
        this.scoreRecordList = scoreRecordList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout fl = new FrameLayout(getActivity());

        fl.setLayoutParams(params);

        // A fragment made with the no-argument constructor has no context yet, so the host
        // activity is used instead.
        if (context == null) {
            context = getActivity();
        }
        View spendView = LayoutInflater.from(context).inflate(
                R.layout.x100_activity_integral_chart_fragment, null);

        lastMonthTV = (TextView) spendView.findViewById(R.id.TextView01);
        currentTV = (TextView) spendView.findViewById(R.id.TextView02);
        nextMonthTV = (TextView) spendView.findViewById(R.id.TextView03);

        currSelectTV = (TextView) spendView.findViewById(R.id.TextView04);
        currentValTV = (TextView) spendView.findViewById(R.id.TextView05);

        //底部
        mChart = (EgretPieChart) spendView.findViewById(R.id.chart1);

        // Only the two side labels react to clicks. The steps below must keep their order: the
        // month list must exist before its index is looked up, and the totals must be summed
        // before the chart reads them.
        lastMonthTV.setOnClickListener(this);
        nextMonthTV.setOnClickListener(this);
        //处理传过来的数据
        dealWithRecord(scoreRecordList);
        //获取当前月索引
        getCurrentMonthIndex();
        //根据月份排序处理数据
        dealWithData(monthIndex);
        //处理图表
        dealWithChart();
        //默认的
        dealWithDefault();
        fl.addView(spendView);

        return fl;

    }

    /**
     * 默认显示兑换部分的占比与积分
     */
    private void dealWithDefault() {

        // Shows the first slice's share and value without waiting for a touch. With totals 30 and
        // 70, the share is 30 / 100 * 100 = 30, shown as "30%". If both totals are 0, the float
        // division gives NaN, and Math.round returns 0.
        float allScroe = allExchangeScroe + allSpendScroe;
        float exchange = allExchangeScroe;
        float exchangPercent = exchange / allScroe * 100;

        currSelectTV.setText("兑换:" + Math.round(exchangPercent) + "%");
        currSelectTV.setTextColor(getResources().getColor(
                R.color.exchange_pie_color));

        // Reads the value back from the data that setData placed in the chart, so dealWithChart
        // must have run first; x-index 0 is the exchange entry.
        Entry entry = mChart.getDataSetByIndex(0).getEntriesForXIndex(0).get(0);
        currentValTV.setText((int) entry.getVal() + "积分");

        // Rotates by half the exchange slice plus a fixed 180: for 30%, the slice spans 108
        // degrees, giving 270 - 54 - 2 + 180 = 394.
        float toRotation = 270 - exchangPercent / 100f
                * 360 / 2 - SLICE_SPACE + 180;
        mChart.setRotationAngle(toRotation);
        mChart.animateY(1800);
    }


    /**
     * 获取当前时间 所在月份的索引
     */
    private void getCurrentMonthIndex() {
        // Builds the same six-digit key as dealWithRecord, padding months below 10, so March 2018
        // becomes "201803"; indexOf gives -1 if that key is not in the list.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String tempYM = year + "" + month;

        if (month < 10) {
            tempYM = year + "0" + month;
        }

        Log.e(TAG, "当前时间 之年月组合:" + tempYM);
        monthIndex = allYearMonthList.indexOf(tempYM);
        Log.e(TAG, "当前时间 之月份索引:" + monthIndex);
    }

    /**
     * 设置饼图基本
     */
    private void dealWithChart() {
        mChart.setHoleColor(Color.rgb(235, 235, 235));
        mChart.setHoleColor(Color.rgb(255, 0, 255));

        mChart.setHoleColorTransparent(true);
        mChart.setHoleRadius(50f);


        mChart.setDescription("");

        mChart.setDrawXValues(true);
        mChart.setDrawYValues(false);
        mChart.setDrawCenterText(true);

        mChart.setDrawHoleEnabled(true);
        mChart.setRotationAngle(0);

        mChart.getRotationAngle();
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setUsePercentValues(true);

        mChart.setOnChartValueSelectedListener(this);
        // The centre text shows the sum of both totals for the shown month.
        mChart.setCenterText("总支出\n"+(allExchangeScroe + allSpendScroe) + "积分");

        setData(0, 100f);

        mChart.animateXY(1500, 1500);
    }

    private void setData(int count, float range) {

        // Entry x-index 0 is exchange and 1 is the second type; the labels and colours below
        // follow the same order, and onValueSelected and dealWithDefault rely on it.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        yVals1.add(new Entry(allExchangeScroe, 0));
        yVals1.add(new Entry(allSpendScroe, 1));

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("兑换");
        xVals.add("赠予");

        PieDataSet set1 = new PieDataSet(yVals1, "积分类型");
        set1.setSliceSpace(SLICE_SPACE);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(getResources().getColor(R.color.exchange_pie_color));
        colors.add(getResources().getColor(R.color.send_pie_color));

        set1.setColors(colors);

        PieData data = new PieData(xVals, set1);
        mChart.setData(data);

        mChart.setDrawLegend(false);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // Entries are told apart only by x-index: 0 is exchange, and anything else is treated as
        // the second type.
        if (e == null)
            return;
        if (e.getXIndex() == 0) {

            currSelectTV.setTextColor(getResources().getColor(
                    R.color.exchange_pie_color));

            float allScroe = allExchangeScroe + allSpendScroe;
            float exchange = allExchangeScroe;
            float exchangPercent = exchange / allScroe * 100;

            currSelectTV.setText("兑换:" + Math.round(exchangPercent) + "%");

            // Same rotation as in dealWithDefault, so touching the exchange slice returns the
            // chart to its default turn.
            float toRotation = 270 - exchangPercent / 100f
                    * 360 / 2 - SLICE_SPACE + 180;
            mChart.setRotationAngle(toRotation);
            mChart.animateY(1800);
        } else {

            currSelectTV.setTextColor(getResources().getColor(
                    R.color.send_pie_color));

            float allScroe = allExchangeScroe + allSpendScroe;
            float spend = allSpendScroe;
            float spendPercent = spend / allScroe * 100;

            // The shown share is the second type's, but the rotation below is still derived from
            // the exchange share.
            currSelectTV.setText("赠予:" + Math.round(spendPercent) + "%");

            float exchange = allExchangeScroe;
            float exchangPercent = exchange / allScroe * 100;
            float valExchange = Math.round(exchangPercent) / 100f
                    * 360 / 2 + SLICE_SPACE;
            float toRotation = 270 - valExchange;

            // Uses the exchange half-slice without the extra 180 added for slice 0: for 30%
            // exchange, 270 - 54 - 2 = 214.
            float toRotation2 = 270 - exchangPercent / 100f
                    * 360 / 2 - SLICE_SPACE;
            mChart.setRotationAngle(toRotation2);
            mChart.animateY(1800);
        }
        // Shows the touched entry's raw value, truncated to an int.
        currentValTV.setText((int) e.getVal() + "积分");
        Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: "
                + e.getXIndex() + ", DataSet index: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    /**
     * @param monthIndex 月份索引
     */
    private void dealWithData(int monthIndex) {
        // A negative index means today's month is not in the list; the labels and totals then keep
        // their earlier values.
        if (monthIndex > -1) {
            Log.e(TAG, "此时当前月份索引monthIndex:" + monthIndex);
            currentMonthKey = allYearMonthList.get(monthIndex);

            // Splits the key "201803" into year "2018" and month "03", which relies on a two-digit
            // month suffix.
            String currentYear = currentMonthKey.substring(0,
                    currentMonthKey.length() - 2);
            String currentMonth = currentMonthKey.substring(
                    currentMonthKey.length() - 2, currentMonthKey.length());

            currentTV.setText(currentYear + "年" + currentMonth + "月");

            // At the first and last month the neighbour label is hidden, since no neighbour key
            // exists on that side.
            if (monthIndex == 0) {
                //如果当前月份是第一个月份  需要隐藏前一个
                lastMonthTV.setVisibility(View.INVISIBLE);
            } else {
                lastMonthKey = allYearMonthList.get(monthIndex - 1);

                String tempMonth = lastMonthKey.substring(
                        lastMonthKey.length() - 2, lastMonthKey.length());

                lastMonthTV.setText(tempMonth + "月");
                lastMonthTV.setVisibility(View.VISIBLE);
            }

            if (monthIndex == allYearMonthList.size() - 1) {
                //如果当前月份是最后一个月份  需要隐藏后一个
                nextMonthTV.setVisibility(View.INVISIBLE);
            } else {
                nextMonthKey = allYearMonthList.get(monthIndex + 1);

                String tempMonth = nextMonthKey.substring(
                        nextMonthKey.length() - 2, nextMonthKey.length());

                nextMonthTV.setText(tempMonth + "月");
                nextMonthTV.setVisibility(View.VISIBLE);
            }

            ArrayList<ScoreRecordObject> tempExArrayList = new ArrayList<>();
            Log.e(TAG, "此时当前月份索引键currentMonthKey:" + currentMonthKey);
            // Totals are reset before summing, so switching months carries nothing over. A month
            // with no records keeps the empty list and totals 0. Each score goes through
            // Integer.valueOf, which throws on text that is not a number.
            allExchangeScroe = 0;
            if (exchangeSet.contains(currentMonthKey)) {
                tempExArrayList = exchangeList.get(currentMonthKey);
            }
            for (int i = 0; i < tempExArrayList.size(); i++) {
                allExchangeScroe = allExchangeScroe + Integer.valueOf(tempExArrayList.get(i).getScore());
            }
            Log.e(TAG, "此时当前月份兑换积分:" + allExchangeScroe);
            ArrayList<ScoreRecordObject> tempSpendArrayList = new ArrayList<>();
            allSpendScroe = 0;
            if (spendSet.contains(currentMonthKey)) {
                tempSpendArrayList = spendList.get(currentMonthKey);
            }
            for (int i = 0; i < tempSpendArrayList.size(); i++) {
                allSpendScroe = allSpendScroe + Integer.valueOf(tempSpendArrayList.get(i).getScore());
            }
            Log.e(TAG, "此时当前月份花费积分:" + allSpendScroe);

        } else {
            //没有某月
            Log.e(TAG, "此时无当前月份数据 需要校正 月份索引 暂时表示退出");
        }

    }

    /**
     * Groups records by month and builds the sorted, gap-filled month list. It recreates every map
     * and list that the other steps read, so it must run before them.
     */
    public void dealWithRecord(List<ScoreRecordObject> scoreRecordList) {
        exchangeList = new HashMap<>();
        spendList = new HashMap<>();

        // Key views are taken once per call, right after the maps are created, and stay in step
        // with later puts.
        exchangeSet = exchangeList.keySet();
        spendSet = spendList.keySet();

        allYearMonthSet = new HashSet<>();
        allYearMonthList = new ArrayList<String>();

        Log.e(TAG, "个人积分流水 全部scoreRecordList:" + scoreRecordList.size());
        for (int i = 0; i < scoreRecordList.size(); i++) {
            ScoreRecordObject tempObject = scoreRecordList.get(i);
            String dataMeasure = tempObject.getTime();

            // The time is cut at the first '+', then its date part at '-': "2018-03-05+..." gives
            // year "2018", month "03" and key "201803". A time without '-' throws on ymdTime[1].
            String[] ymd = dataMeasure.split("\\+");
            String[] ymdTime = ymd[0].split("\\-");

            String yearTime = ymdTime[0];
            String monthTime = ymdTime[1];
            String tempYMKey = yearTime + monthTime;

            allYearMonthSet.add(tempYMKey);

            // The constant is compared first, so a null type matches neither branch, and only its
            // month is recorded.
            if (GlobalConstant.USER_SCORE_EX.equals(tempObject.getType())) {

                if (exchangeSet.contains(tempYMKey)) {
                    ArrayList<ScoreRecordObject> temp = exchangeList.get(tempYMKey);
                    temp.add(tempObject);
                } else {
                    ArrayList<ScoreRecordObject> tempChildItems = new ArrayList<ScoreRecordObject>();
                    tempChildItems.add(tempObject);
                    exchangeList.put(tempYMKey, tempChildItems);
                }

            } else if (GlobalConstant.USER_SCORE_SEND.equals(tempObject.getType())) {

                if (spendSet.contains(tempYMKey)) {
                    ArrayList<ScoreRecordObject> temp = spendList.get(tempYMKey);
                    temp.add(tempObject);
                } else {
                    ArrayList<ScoreRecordObject> tempChildItems = new ArrayList<ScoreRecordObject>();
                    tempChildItems.add(tempObject);
                    spendList.put(tempYMKey, tempChildItems);
                }

            }

        }

        Log.e(TAG, "***当前所有的月份:" + allYearMonthSet.size());
        allYearMonthList = new ArrayList<String>(allYearMonthSet);
        Comparator<String> tempComparator = new YMComparator();
        Collections.sort(allYearMonthList, tempComparator);

        for (int i = 0; i < allYearMonthList.size(); i++) {
            Log.e(TAG, "升序排序后的第" + i + "个 年月键:" + allYearMonthList.get(i));
        }
        //当前时间
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String tempYM = year + "" + month;

        if (month < 10) {
            tempYM = year + "0" + month;
        }
        Log.e(TAG, "当前时间 之年月组合:" + tempYM);

        //没有任何记录时 只保留当前月份
        if (allYearMonthList.size() == 0) {
            allYearMonthList.add(tempYM);
        }
        if (allYearMonthList.size() > 0) {
            //和第一个比较
            if (!allYearMonthList.get(0).equals(tempYM)) {

                int currentYM = Integer.valueOf(tempYM);
                int firstYearMonth = Integer.valueOf(allYearMonthList.get(0));

                //补全 从第一个月份到当前月份之间缺少的月份
                while (firstYearMonth < currentYM) {
                    // Steps to the next month: from month 12 it adds 89, so 201812 becomes 201901;
                    // otherwise it adds 1, so 201803 becomes 201804. The loop stops once today's
                    // key is reached, and keys already present are not added twice. If the first
                    // key is after today, nothing is filled.
                    firstYearMonth = firstYearMonth % 100 >= 12 ? firstYearMonth + 89 : firstYearMonth + 1;
                    String tempFillYM = String.valueOf(firstYearMonth);
                    if (!allYearMonthList.contains(tempFillYM)) {
                        allYearMonthList.add(tempFillYM);
                    }
                }

            }
        }

        // Filled months were appended at the end, so the list is sorted again.
        Collections.sort(allYearMonthList, tempComparator);
        for (int i = 0; i < allYearMonthList.size(); i++) {
            Log.e(TAG, "补全后  当前所有月份 升序排序后的第" + i + "个 年月键:"
                    + allYearMonthList.get(i));
        }
    }

    /**
     * Orders keys by numeric value; six-digit year-month numbers sort by time, and their
     * difference is far from int overflow.
     */
    class YMComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return Integer.valueOf(lhs) - Integer.valueOf(rhs);
        }
    }

    @Override
    public void onClick(View v) {
        // Steps one month back or forward and redraws in the required order: totals, then chart
        // data, then the default selection.
        switch (v.getId()) {
            case R.id.TextView01:
                monthIndex--;
                dealWithData(monthIndex);
                dealWithChart();
                dealWithDefault();
                break;
            case R.id.TextView03:
                monthIndex++;
                dealWithData(monthIndex);
                dealWithChart();
                dealWithDefault();
                break;
            default:
                break;
        }
    }
}
