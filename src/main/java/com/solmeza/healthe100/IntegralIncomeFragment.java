/*
 * Shows, one calendar month at a time, a two-slice donut chart that splits the points earned by
 * measurement from the points received, with labels to step to the neighbouring months.
 * dealWithRecord first groups every record by its yyyyMM key into two maps and builds a sorted
 * month list that is padded through the current month. getCurrentMonthIndex finds the current
 * month in that list, dealWithData sums both totals for the month at monthIndex, dealWithChart
 * feeds those totals to the chart, and dealWithDefault shows the measurement share. These steps
 * share the totals through fields, so after every change of monthIndex the chart and text are
 * rebuilt, which onClick does in the same order.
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

/**
 *@description:积分收入图表
 */
public class IntegralIncomeFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {

	private static final String TAG="IntegralIncomeFragment"; 
	
	/**
	 * Set by the two-argument constructor; after the no-argument constructor it stays null until
	 * onCreateView falls back to the host activity.
	 */
	private Context context;
	
	private TextView lastMonthTV;//上一月
	private TextView currentTV;//当前月
	private TextView nextMonthTV;//下一月
	private TextView currSelectTV;//当前所选择的
	private TextView currentValTV;//当前选中的数值
	/**
	 * Index into allYearMonthList, not a calendar month; it is -1 when the current month is absent
	 * from the list, and the neighbour labels move it by one.
	 */
	private int monthIndex=0;//当前月份索引
	private String currentMonthKey="";//当前月份的 年月key 格式为201605
	private String lastMonthKey="";//上一月月份的 年月key 格式为201605
	private String nextMonthKey="";//下一月月份的 年月key 格式为201605
	
	/**
	 * Both totals are reset to zero and summed again by dealWithData for the selected month only;
	 * the slices, centre text and percentages all read these two fields.
	 */
	private int allExchangeScroe=0;//测量获取的总积分
	private int allSpendScroe=0;//被赠予的总积分
	
	/**
	 * The no-argument constructor starts this empty, and dealWithRecord then yields a list holding
	 * only the current month.
	 */
	private List<ScoreRecordObject> scoreRecordList;
	
	//当前所有涉及到的月份年月key集合，格式为201605
	private Set<String> allYearMonthSet;
	//当前所有涉及到的月份年月key集合，格式为201605
	private List<String> allYearMonthList;
	//此数据结构为总的测量获取积分数据
	//	key为年月 例如201605
	private HashMap<String,ArrayList<ScoreRecordObject>> exchangeList;
	/**
	 * A live key view of exchangeList, because a HashMap keySet reflects later puts, so contains
	 * sees months added during parsing; dealWithRecord takes it again each time it replaces the
	 * map.
	 */
	private Set<String> exchangeSet;
	//此数据结构为总的被赠予积分数据
	//key为年月 例如201605
	private HashMap<String,ArrayList<ScoreRecordObject>> spendList;
	private Set<String> spendSet;
	
	private EgretPieChart mChart;
	//饼状图扇形之间的间隔
	private static final float SLICE_SPACE=2f;
	
	/**
	 * The framework uses this constructor when it re-creates the fragment, and then no records are
	 * passed in.
	 */
	public IntegralIncomeFragment(){
		this.scoreRecordList=new ArrayList<ScoreRecordObject>();
	}
	
	public IntegralIncomeFragment(Context context,List<ScoreRecordObject> scoreRecordList){
		this.context=context;
		this.scoreRecordList=scoreRecordList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl=new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		
		if(context==null){
			context=getActivity();
		}
		// Inflated with a null parent, so the layout's root layout parameters are not applied; the
		// surrounding FrameLayout is what gets sized to MATCH_PARENT.
		View spendView=LayoutInflater.from(context).inflate(R.layout.x100_activity_integral_chart_fragment, null);
		lastMonthTV=(TextView) spendView.findViewById(R.id.TextView01);
		currentTV=(TextView) spendView.findViewById(R.id.TextView02);
		nextMonthTV=(TextView) spendView.findViewById(R.id.TextView03);
		currSelectTV=(TextView) spendView.findViewById(R.id.TextView04);
		currentValTV=(TextView) spendView.findViewById(R.id.TextView05);
		mChart=(EgretPieChart) spendView.findViewById(R.id.chart1);
		
		// Only the two neighbour labels are clickable, and onClick tells them apart by view id.
		lastMonthTV.setOnClickListener(this);
		nextMonthTV.setOnClickListener(this);
		
		//首先 还是解析收到的所有历史记录 转化为相关的年月日的概念
		dealWithRecord(scoreRecordList);
		//进而获取当前月份在所有的记录中的索引 以便于操作相关的数据
		getCurrentMonthIndex();
		//根据相关的月份索引 处理接下来的数据UI展示情况
		dealWithData(monthIndex);
		//处理饼状图
		dealWithChart();
		
		// Must follow dealWithChart, because it reads the measurement value back from the chart
		// data that setData has just installed.
		dealWithDefault();
		
		fl.addView(spendView);
		return fl;
	}
	
	/**
	 * 处理默认的展示操作
	 */
	private void dealWithDefault(){
		// The measurement share of both totals as a percentage: 30 measured and 10 received give
		// 30/40*100 = 75, shown as 75%.
		float scrolePercent=(float)allExchangeScroe/(allSpendScroe+allExchangeScroe)*100;
		currSelectTV.setText("测量:"+Math.round(scrolePercent)+"%");
		currSelectTV.setTextColor(getResources().getColor(R.color.measure_pie_color));
		// The entry at x-index 0 of data set 0 is the measurement total placed there by setData.
		int currSelectVal=(int) mChart.getDataSetByIndex(0).getEntriesForXIndex(0).get(0).getVal();
		currentValTV.setText(currSelectVal+"积分");
		
		//通过百分比确实测量所占的角度
		float exchangeAngle=scrolePercent/100*360;
		//中间弥补值
		float needAngle=SLICE_SPACE;
		// With 75%, exchangeAngle is 270, so 270 - 135 - 2 = 133, and adding 180 gives 313, the
		// same rotation that the measurement branch of onValueSelected applies.
		float finalAngle=270-exchangeAngle/2-needAngle;
		//在弥补值的基础上再加上正常的角度180
		finalAngle=finalAngle+180;
		mChart.setRotationAngle(finalAngle);
		mChart.animateY(1800);
	}
	
	/**
	 * 当前月份在所有的记录中的索引 以便于操作相关的数据
	 */
	private void getCurrentMonthIndex(){
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		//小于10月 则在前面添加一个0
		String tempYM=year+""+month;
		// Pads single-digit months so the key matches the record keys: March 2016 becomes 201603
		// rather than 20163.
		if(month<10){
			tempYM=year+"0"+month;
		}
		
		// indexOf returns -1 when the current month is not in the list, and dealWithData then only
		// logs and leaves the totals as they were.
		monthIndex=allYearMonthList.indexOf(tempYM);
		Log.e(TAG, "当前时间 之月份索引:"+monthIndex);
	}
	
	//设置饼状图
	private void dealWithChart(){
		mChart.setHoleColor(Color.rgb(235, 235, 235));
		mChart.setHoleColor(Color.rgb(255, 0, 255));
        mChart.setHoleColorTransparent(true);
        mChart.setHoleRadius(50f);

        mChart.setDescription("");
        mChart.setDrawXValues(true);
        mChart.setDrawYValues(false);
        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        // Reset here; dealWithDefault or onValueSelected sets the final rotation afterwards.
        mChart.setRotationAngle(0);
        // 触摸旋转
        mChart.getRotationAngle();
        mChart.setRotationEnabled(true);
        mChart.setUsePercentValues(true);

        // adding listener for value selection
        mChart.setOnChartValueSelectedListener(this);
        
        //设置空心圆中间显示的text
        mChart.setCenterText("总收入"+"\n"+(allExchangeScroe+allSpendScroe)+"积分");
        //填充饼状图数据
        setData(0, 100f);
        //亦可以单独执行x y动画
        mChart.animateXY(1500, 1500);
	}
	
	/**
	 * Builds exactly two entries, x-index 0 for measurement and x-index 1 for received, with
	 * labels and colours in the same order; onValueSelected and dealWithDefault depend on that
	 * order.
	 */
	private void setData(int count, float range) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        yVals1.add(new Entry(allExchangeScroe, 0));//测量所得
        //被赠予的
        yVals1.add(new Entry(allSpendScroe, 1));//被赠予总积分

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("测量");        //0
        xVals.add("被赠予");        //1

        PieDataSet set1 = new PieDataSet(yVals1, "积分类型");
        
        /*********为扇形之间的间隔留出空间*******/
        set1.setSliceSpace(SLICE_SPACE);
        //此处设置的颜色顺序 遵循yval数组的顺序
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.measure_pie_color));
        colors.add(getResources().getColor(R.color.receive_pie_color));
        set1.setColors(colors);
        PieData data = new PieData(xVals, set1);
        mChart.setData(data);

        mChart.setDrawLegend(false);	//取消文字上方的描述区域 因为已经有总收入占位了

        // Clears any earlier highlight, because the data is replaced on every month change.
        mChart.highlightValues(null);

        mChart.invalidate();
    }
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
        if (e == null)
            return;
        // Index 0 is the measurement slice and any other index is the received slice, following
        // the entry order in setData.
        if(e.getXIndex()==0){
        	currSelectTV.setTextColor(getResources().getColor(R.color.measure_pie_color));
        	float scrolePercent=(float)allExchangeScroe/(allSpendScroe+allExchangeScroe)*100;
        	currSelectTV.setText("测量:"+Math.round(scrolePercent)+"%");
        	
        	float finalAngle=270f;
        	//取当前被选中部分所占的角度 再进一步取出当前部分的一半角度 在被270度减的基础上再减去中间部分的弥补值
        	float exchangeAngle=scrolePercent/100*360;
    		//中间弥补值
    		float needAngle=SLICE_SPACE;
    		finalAngle=finalAngle-exchangeAngle/2-needAngle;
    		//在弥补值的基础上再加上正常的角度180
    		finalAngle=finalAngle+180;
    		mChart.setRotationAngle(finalAngle);
        }else{
        	currSelectTV.setTextColor(getResources().getColor(R.color.receive_pie_color));
        	float spendScrole=allSpendScroe;
        	float scrolePercent=spendScrole/(allSpendScroe+allExchangeScroe)*100;
        	currSelectTV.setText("被赠予:"+Math.round(scrolePercent)+"%");
        	
        	int exchangeScrole=allExchangeScroe;
			float exchangePercent=(float)exchangeScrole/(allSpendScroe+allExchangeScroe)*100;
			//四舍五入 取所占的整数比例
			int exchangeRound=Math.round(exchangePercent);
        	float finalAngle=270f;
        	float exchangeAngle=exchangePercent/100*360;
    		float needAngle=SLICE_SPACE;
    		// No extra 180 is added here, because the received slice's centre lies half a circle
    		// from the measurement slice's centre (exchangeAngle/2 + (360 - exchangeAngle)/2 =
    		// 180); with 75% measured this gives 270 - 135 - 2 = 133.
    		finalAngle=finalAngle-exchangeAngle/2-needAngle;
    		mChart.setRotationAngle(finalAngle);
        }
        mChart.animateY(1800);
        
        // Shows the raw value of the tapped entry, truncated to an int.
        currentValTV.setText((int)e.getVal()+"积分");
        Log.i("VAL SELECTED",
                "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                        + ", DataSet index: " + dataSetIndex);
    }
	
	/**
	 * 未选中任何扇形时回调
	 */
	@Override
	public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }
	
	/**
	 * 根据相关的月份索引 处理接下来的数据UI展示情况
	 * @param monthIndex 当前月份 刻度
	 */
	private void dealWithData(int monthIndex){
		// A negative index means the current month was not found; only a log line is written, and
		// the totals and labels keep their previous values.
		if(monthIndex>=0){
			Log.e(TAG, "此时当前月份索引monthIndex:"+monthIndex);
			currentMonthKey=allYearMonthList.get(monthIndex);
			// Keys are six digits, so 201605 splits into the year 2016 and the month 05.
			String currentYear=currentMonthKey.substring(0, currentMonthKey.length()-2);
			String currentMonth=currentMonthKey.substring(currentMonthKey.length()-2, currentMonthKey.length());
			currentTV.setText(currentYear+"年"+currentMonth+"月");
			
			// The neighbour labels are hidden at either end of the list, and hidden views get no
			// clicks, so onClick cannot move monthIndex outside the list.
			if(monthIndex==0){
				lastMonthTV.setVisibility(View.INVISIBLE);
			}else{
				lastMonthKey=allYearMonthList.get(monthIndex-1);
				String tempMonth=lastMonthKey.substring(lastMonthKey.length()-2, lastMonthKey.length());
				lastMonthTV.setText(tempMonth+"月");
				lastMonthTV.setVisibility(View.VISIBLE);
			}
			
			if(monthIndex==allYearMonthList.size()-1){
				nextMonthTV.setVisibility(View.INVISIBLE);
			}else{
				nextMonthKey=allYearMonthList.get(monthIndex+1);
				String tempMonth=nextMonthKey.substring(nextMonthKey.length()-2, nextMonthKey.length());
				nextMonthTV.setText(tempMonth+"月");
				nextMonthTV.setVisibility(View.VISIBLE);
			}
			
			//操作当前的月份总的测量获取的积分
			ArrayList<ScoreRecordObject> tempExArrayList=new ArrayList<ScoreRecordObject>();
			Log.e(TAG, "此时当前月份索引键currentMonthKey:"+currentMonthKey);
			allExchangeScroe=0;
			// A month with no measurement records has no map entry, and the empty list leaves its
			// total at 0.
			if(exchangeSet.contains(currentMonthKey)){
				tempExArrayList=exchangeList.get(currentMonthKey);
			}
			for(int i=0;i<tempExArrayList.size();i++){
				// Scores are stored as strings and parsed here; Integer.valueOf throws
				// NumberFormatException for a score that is not numeric.
				allExchangeScroe+=Integer.valueOf(tempExArrayList.get(i).getScore());
			}
			Log.e(TAG, "此时当前月份兑换积分:"+allExchangeScroe);
			
			//操作当前的月份总的被赠予的积分
			ArrayList<ScoreRecordObject> tempSpendArrayList=new ArrayList<ScoreRecordObject>();
			allSpendScroe=0;
			if(spendSet.contains(currentMonthKey)){
				tempSpendArrayList=spendList.get(currentMonthKey);
			}
			for(int i=0;i<tempSpendArrayList.size();i++){
				allSpendScroe+=Integer.valueOf(tempSpendArrayList.get(i).getScore());
			}
			Log.e(TAG, "此时当前月份花费积分:"+allSpendScroe);
		}
		else {
			Log.e(TAG, "此时当前月份无数据 需要校正 月份索引 暂时表示退出");
		}
	}
	
	/**
	 * 处理所有的记录  充分按照月份的维度进行分割 实现每月份的展示效果
	 * @param scoreRecordList
	 */
	public void dealWithRecord(List<ScoreRecordObject> scoreRecordList){
		// New maps and key views are built on every call, so earlier groupings are dropped rather
		// than merged.
		exchangeList=new HashMap<String,ArrayList<ScoreRecordObject>>();
		spendList=new HashMap<String,ArrayList<ScoreRecordObject>>();
		exchangeSet=exchangeList.keySet();
		spendSet=spendList.keySet();
		//所有的月份年月 该集合不重复月份 201605 此时为5月份
		allYearMonthSet=new HashSet<String>();
		allYearMonthList=new ArrayList<String>();
		Log.e(TAG, "个人积分流水 全部scoreRecordList:"+scoreRecordList.size());
		for(int i=0;i<scoreRecordList.size();i++){
			ScoreRecordObject tempObject=scoreRecordList.get(i);
			String dataMeasure=tempObject.getTime();
			//时间为2016-05-05+11:04:22 分割为 yyyy-MM-dd
			String[] ymdHmsTime=dataMeasure.split("\\+");
			String[] ymdTime=ymdHmsTime[0].split("\\-");
			String yearTime=ymdTime[0];
			String monthTime=ymdTime[1];
			String tempYMKey=yearTime+monthTime;
			//添加当前月份 年月key 放入到set中 会自动去除重复的月份 造成月份稀疏 还需要后期处理
			allYearMonthSet.add(tempYMKey);
			// Records of any other type still add their month to the list but count toward neither
			// total.
			if(GlobalConstant.USER_SCORE_MEASURE.equals(tempObject.getType())){
				if(exchangeSet.contains(tempYMKey)){
					exchangeList.get(tempYMKey).add(tempObject);
				}else{
					ArrayList<ScoreRecordObject> tempChildItems=new ArrayList<ScoreRecordObject>();
					tempChildItems.add(tempObject);
					exchangeList.put(tempYMKey, tempChildItems);
				}
			}else if(GlobalConstant.USER_SCORE_REC.equals(tempObject.getType())){
				if(spendSet.contains(tempYMKey)){
					spendList.get(tempYMKey).add(tempObject);
				}else{
					ArrayList<ScoreRecordObject> tempChildItems=new ArrayList<ScoreRecordObject>();
					tempChildItems.add(tempObject);
					spendList.put(tempYMKey, tempChildItems);
				}
			}
		}
		Log.e(TAG, "***当前所有的月份:"+allYearMonthSet.size());
		// The set has already removed duplicate months, but HashSet order is arbitrary, so the
		// list is sorted.
		allYearMonthList=new ArrayList<String>(allYearMonthSet);
		//按年月的数值升序排列
		Comparator<String> comp=new YMComparator();
		Collections.sort(allYearMonthList,comp);
		for(int i=0;i<allYearMonthList.size();i++){
			Log.e(TAG, "当前所有月份 升序排序后的第"+i+"个 年月键:"+allYearMonthList.get(i));
		}
		
		//如果出现像 2015-12 2016-01 这样排行的月份 甚至 2015-12 2016-3这样不那么密集型的 均需要 实现补全功能
		//首先判断一下界限是不是 目前的月份的年月key是不是在集合中
		//例如仅仅有 2015-12 2016-01两个月的数据 需要补全到 2016-05的数据 一共为6个月的统计数据
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;//注意MONTH 0-11表示1-12月
		//小于10月 则在前面添加一个0
		String tempYM=year+""+month;
		if(month<10){
			tempYM=year+"0"+month;
		}
		Log.e(TAG, "当前时间 之年月组合:"+tempYM);
		// With no records at all, the list holds only the current month.
		if(allYearMonthList.size()==0){
			allYearMonthList.add(tempYM);
		}
		if(allYearMonthList.size()>0 && !allYearMonthList.get(0).equals(tempYM)){
			//取经过排序后的第一个月份
			int firstYearMonth=Integer.valueOf(allYearMonthList.get(0));
			int currentYearMonth=Integer.valueOf(tempYM);
			//从第一个月份逐月补到当前月份 已存在的月份不重复添加
			while(firstYearMonth<currentYearMonth){
				//12月之后进入下一年的1月
				if(firstYearMonth%100==12){
					// Adding 100 - 11 = 89 moves from December to January of the next year, so
					// 201512 becomes 201601.
					firstYearMonth=firstYearMonth+100-11;
				}else{
					firstYearMonth++;
				}
				String fillYM=String.valueOf(firstYearMonth);
				// Months that already have records are not added a second time.
				if(!allYearMonthList.contains(fillYM)){
					allYearMonthList.add(fillYM);
				}
			}
		}
		//再次 重新排序 要不插值之后影响排序
		Collections.sort(allYearMonthList,comp);
		for(int i=0;i<allYearMonthList.size();i++){
			Log.e(TAG, "补全后 "+" 当前所有月份 升序排序后的第"+i+"个 年月键:"+allYearMonthList.get(i));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TextView01:
			// The month list does not change, so only the steps after dealWithRecord are repeated,
			// in the same order as in onCreateView.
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
		}
	}
	
	//按年月key的数值升序排列 例如201512排在201601之前
	class YMComparator implements Comparator<String>{
		@Override
		public int compare(String obj1, String obj2) {
			// Six-digit keys cannot overflow when subtracted, so the sign of the difference gives
			// numeric order, which for yyyyMM keys is chronological.
			return Integer.valueOf(obj1)-Integer.valueOf(obj2);
		}
	}

}
