/*
 * Shows a member's stored BMI records as a chart in a list header and as a paged list, and lets
 * the user filter them and add comments to a record. onCreate builds the views, then loadData
 * reads every record from LocalBmiTable, maps each BMI value onto the chart's y scale and fills
 * the first page of ten rows. The footer's load-more click appends further pages through a delayed
 * Runnable and the handler. The filter dialog replaces both the chart data and the list and turns
 * paging off. A "commentDoHistory" broadcast opens the comment box, toCommentSend posts the
 * comment, and CommonCallBack writes the returned review into the stored record and the visible
 * row.
 */
package com.solmeza.healthe100.bmi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.chart.bmi.BmiChartView;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalBmiTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 历史数据
 */
public class BMIHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "BMIHistoryActivity";
    private ListView lv_history;
    private BMIHistoryAdapter adapter;
    private BmiChartView bmicv;
    private ProgressDialogHelper helper;
    /** 总条目 */
    private List<LocalBmiRecord> list = new ArrayList<LocalBmiRecord>();
    /**
     * Rows the adapter currently shows. In normal mode it is a prefix of list grown ten at a time;
     * after a filter it is a full copy of list. list, declared just above, holds every record read
     * from the table or returned by the filter.
     */
    private List<LocalBmiRecord> list2 = new ArrayList<LocalBmiRecord>();
    /**
     * Raw BMI values in reverse record order, used only while the chart data is built and cleared
     * straight after.
     */
    private List<Double> dataList = new ArrayList<Double>();
    /**
     * Chart y values for dataList, with a 0.0 placeholder at index 0, so the chart holds one more
     * point than there are records.
     */
    private List<Double> dataList2 = new ArrayList<Double>();
    /**
     * One empty label per record, plus one for the placeholder, padded to at least ten entries.
     */
    private List<String> labels = new ArrayList<String>();

    /**
     * 对其对应的点击显示出
     */
    private LocalBmiRecord record;
    /**
     * Text views inside popView that show the weight, BMI and time of the chart point last tapped,
     * which is kept in record.
     */
    private TextView tv_chart_bmi_weight, tv_chart_bmi_value, tv_chart_bmi_date;
    private LayoutInflater factory;
    private View allMemberView;// 展示所有成员
    private View popView;
    private PopupWindow mPopupWindow;
    private AlertDialog dialog;
    private TextView countTextView;
    // popuwindow
    private PopupWindow pw;
    private ScrollView scrollview;

    /**
     * 点击加载更多
     */

    private LinearLayout ll_loading, ll_click_load, ll_history;
    private TextView tv_footer_view;
    private View footerView;
    /**
     * Paging state: isMore is true while rows of list are still hidden, listSize is the total
     * count, and step is the number of ten-row pages already copied into list2.
     */
    private boolean isMore;
    private int listSize;
    private int step;
    private String serviceNo;
    private int userSeq;

    /**
     * Becomes true after the first filter query and is never reset; onItemClick then reads from
     * list instead of list2.
     */
    private boolean isChoose = false;

    /**
     * 评论的功能？
     */

    private RelativeLayout toChatLayout;
    private RelativeLayout toCommentLayout;
    private EditText commentContext;
    private BmiHistoryReceiver br;
    // 评论的Id
    private String dataId;
    // 评论依据的信息（评论前的json字符）
    private String dataCommentBefore;
    // 评论的数据的测量时间（具有唯一性）
    private String commentDataMeasureTime;
    // 回复者的姓名
    private String dataName;
    // 评论数据
    List<HMessage> datalistcomment = new ArrayList<HMessage>();
    // 替换评论条目的位置
    private int position;

    private boolean isNoAdd = true;
    // 点击评论条目
    private String datareplyId;

    /**
     * Created on the UI thread, so handleMessage runs there after the load-more Runnable. The
     * message code is never checked. The handler refreshes the list and the footer, and switches
     * the footer to "all loaded" once list2 holds every record.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isMore was already false before this page, so nothing new was added and the footer
            // stays disabled.
            if (!isMore) {// 当数据加载完成的时候，加入到集合当中并刷新适配器
                ll_click_load.setEnabled(false);
                tv_footer_view.setText("数据加载完毕");

            } else {
                adapter.notifyDataSetChanged();
                // 进行判断如果当前的listview是否达到总条目时，设置isMore为false
                if (listSize == list2.size()) {
                    isMore = false;
                    ll_click_load.setEnabled(false);
                    tv_footer_view.setText("数据加载完毕");

                }
            }

            // Restores the footer's click area and hides its spinner, undoing the swap made in the
            // ll_click_load click.
            ll_click_load.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.INVISIBLE);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupRootLayout must run before loadData, because loadData uses bmicv, ll_click_load,
        // tv_footer_view, ll_history and lv_history, which are found there. The loading dialog is
        // shown and dismissed around a synchronous call on the UI thread.
        super.onCreate(savedInstanceState);
        serviceNo = HomeActivity.getServiceNo(this);
        userSeq = HomeActivity.getUserSeq(this);
        helper = new ProgressDialogHelper(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.root_bmi_history);
        setupRootLayout();
        helper.showLoading("正在加载数据，请稍后...");
        loadData();
        helper.dismissDialog();
    }

    /**
     * Reads all records for this serviceNo and userSeq, builds the chart data set, then fills
     * list2 with the first page and attaches a new adapter.
     */
    private void loadData() {
        list = LocalBmiTable.getInstance().getAllRecords(serviceNo, userSeq + "");
        for (LocalBmiRecord record : list) {
            // Inserting at index 0 reverses the order, so the chart runs opposite to the list: the
            // last record in list becomes the first chart value.
            dataList.add(0, Double.parseDouble(record.getBmiValue()));
            labels.add("");
        }

        // Piecewise mapping of BMI onto a 0 to 110 chart scale. Below 18.5 it maps to 0 to 40,
        // 18.5 to 24 maps to 40 to 80, and above 24 maps to 80 to 110 with BMI capped at 50. For
        // example, 10 gives about 21.6, 21.25 gives 60, and 30 gives 80 + 6/26*30, about 86.9.
        for (Double d : dataList) {
            Double y = 0.0;
            if (d < 18.5) {
                y = d / 18.5 * 40;
            } else if (d >= 18.5 && d <= 24) {
                y = 40 + (d - 18.5) / 5.5 * 40;
            } else {
                if (d > 50) {
                    d = 50.0;
                }
                y = 80 + (d - 24) / 26 * 30;
            }
            dataList2.add(y);
        }
        dataList.clear();
        // The leading 0.0 pushes every real value to chart index 1 and up. The onPointClick
        // handler relies on this shift when it maps a point back to list.
        dataList2.add(0, 0.0);
        labels.add("");
        int count = labels.size();
        // With 3 records, labels has 4 entries, so 6 more empty labels are added to reach 10.
        if (count < 10) {
            for (int i = 0; i < 10 - count; i++) {
                labels.add("");
            }
        }
        bmicv.setChartLabels(labels);//
        bmicv.setChartDataSet(dataList2); //
        bmicv.setChartRender(120, 0, 20);
        // These bounds equal the mapped values of BMI 18.5 and 24, so the normal band on the chart
        // lines up with the green range used in onPointClick.
        bmicv.getLineChart().setMaxNormal(80);
        bmicv.getLineChart().setMinNormal(40);

        list2.clear();
        step = 0;
        listSize = list.size();
        // Ten or fewer records fit on one page, so paging is switched off at once. For more than
        // ten, rows 0 to 9 are copied and step becomes 1.
        if (listSize <= 10) {
            for (int i = 0; i < listSize; i++) {
                list2.add(list.get(i));
            }

            // 数据加载完毕了
            isMore = false;
            ll_click_load.setEnabled(false);
            tv_footer_view.setText("数据加载完毕");

        } else {
            isMore = true;
            for (int i = 0; i < 10; i++) {
                list2.add(list.get(i));
            }
            step++;

        }

        // With no records the header content and the footer are hidden, but an empty adapter is
        // still set so the header view stays attached.
        if (list2.size() == 0) {
            ll_history.setVisibility(View.GONE);
            ll_click_load.setVisibility(View.INVISIBLE);
            adapter = new BMIHistoryAdapter(list2, BMIHistoryActivity.this);
            lv_history.setAdapter(adapter);
        } else {
            ll_history.setVisibility(View.VISIBLE);
            ll_click_load.setVisibility(View.VISIBLE);
            adapter = new BMIHistoryAdapter(list2, BMIHistoryActivity.this);
            lv_history.setAdapter(adapter);
        }
    }

    /**
     * Same record loading and first-page setup as loadData, but it leaves the chart data set and
     * chart settings unchanged.
     */
    private void loadDataList() {
        list = LocalBmiTable.getInstance().getAllRecords(serviceNo, userSeq + "");
        for (LocalBmiRecord record : list) {
            dataList.add(0, Double.parseDouble(record.getBmiValue()));
            labels.add("");
        }

        list2.clear();
        step = 0;
        listSize = list.size();
        if (listSize <= 10) {
            for (int i = 0; i < listSize; i++) {
                list2.add(list.get(i));
            }
            // 数据加载完毕了
            isMore = false;
            ll_click_load.setEnabled(false);
            tv_footer_view.setText("数据加载完毕");
        } else {
            isMore = true;
            for (int i = 0; i < 10; i++) {
                list2.add(list.get(i));
            }
            step++;
        }

        if (list2.size() == 0) {
            ll_history.setVisibility(View.GONE);
            ll_click_load.setVisibility(View.INVISIBLE);
            adapter = new BMIHistoryAdapter(list2, BMIHistoryActivity.this);
            lv_history.setAdapter(adapter);
        } else {
            ll_history.setVisibility(View.VISIBLE);
            ll_click_load.setVisibility(View.VISIBLE);
            adapter = new BMIHistoryAdapter(list2, BMIHistoryActivity.this);
            lv_history.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRootLayout() {
        setupView();
        setupActionBar();
    }

    /**
     * The action bar buttons live in the header view allMemberView, not in the activity layout.
     * Their clicks go to onClick by id.
     */
    private void setupActionBar() {
        Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
        Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
        back.setOnClickListener(this);
        Help.setOnClickListener(this);
        TextView title = (TextView) allMemberView.findViewById(R.id.actionbar_compat_text);
        title.setText("BMI");
        Help.setText("筛选");
    }

    /**
     * Inflates the header and footer, sets up the unread-comment notice, registers the comment
     * broadcast receiver and prepares the chart-point popup. Listeners here capture fields such as
     * popView that are assigned later in this same method.
     */
    private void setupView() {

        factory = LayoutInflater.from(this);
        // 展示的所有的成员
        allMemberView = factory.inflate(R.layout.bmi_list_itemtop_history, null);
        // 评论的提示＋布局
        countTextView = (TextView) allMemberView.findViewById(R.id.newCommentText);
        HEApplication app = HEApplication.getInstance();
        // Unread BMI comment messages for the logged-in user. Their count alone drives the notice
        // text.
        datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(), 9, GlobalConstant.BMI_TYPE);

        Collections.sort(datalistcomment);
        if (datalistcomment.size() > 0) {
            countTextView.setVisibility(allMemberView.VISIBLE);
            countTextView.setText("有" + datalistcomment.size() + "条新评论");
        }
        countTextView.setOnClickListener(this);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("commentDoHistory");
        br = new BmiHistoryReceiver();
        // Registered on the application context, so it outlives this activity until onBackPressed
        // or onDestroy unregisters it.
        getApplicationContext().registerReceiver(br, intentFilter);

        toChatLayout = (RelativeLayout) findViewById(R.id.bmiHistoryRelativelayout06);
        // 集成的评论框架
        toCommentLayout = (RelativeLayout) findViewById(R.id.bmiHistoryRelativelayout);
        commentContext = (EditText) findViewById(R.id.bmiHistoryEditText);

        ll_history = (LinearLayout) allMemberView.findViewById(R.id.ll_history);
        bmicv = (BmiChartView) allMemberView.findViewById(R.id.bmicv);
        lv_history = (ListView) findViewById(R.id.lv_history);
        lv_history.setOnItemClickListener(this);
        // 添加脚布局
        footerView = View.inflate(getApplicationContext(), R.layout.footer_load_more, null);
        tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
        ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
        ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
        ll_click_load.setOnClickListener(this);
        // The footer is added before loadData calls setAdapter. Its ll_click_load area starts the
        // load-more path in onClick.
        lv_history.addFooterView(footerView);
        // Only a placeholder. loadData replaces it with an adapter over list2 before the ListView
        // receives one.
        adapter = new BMIHistoryAdapter(list, this);
        bmicv.setOnPointClickListener(new OnPointClickListener() {

            @Override
            public void onPointClick(int positon, int type) {
                // Because chart values are reversed and shifted by the leading placeholder, point
                // k (from 1) belongs to list[size - k]. With 5 records, point 1 is list[4] and
                // point 5 is list[0]. Tapping the placeholder at 0 would index past the end.
                record = list.get(list.size() - positon);
                tv_chart_bmi_weight.setText(record.getWeight());
                tv_chart_bmi_value.setText(record.getBmiValue());
                if (Double.parseDouble(record.getBmiValue()) >= 18.5 && Double.parseDouble(record.getBmiValue()) <= 24.0) {
                    tv_chart_bmi_value.setTextColor(getResources().getColor(R.color.green_fontColor));
                } else {
                    tv_chart_bmi_value.setTextColor(Color.RED);
                }
                tv_chart_bmi_date.setText(DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(record.getMeasurementTime())));

                // 获得锚点初始X和Y的坐标
                int[] location = new int[2];
                bmicv.getLocationInWindow(location);
                // 获得锚点(布局)的高度和宽度
                int width = bmicv.getWidth();
                int height = bmicv.getHeight();

                // popView is assigned further down in setupView, before any tap can reach this
                // listener, so it is already inflated here.
                popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 获取pop的测量的宽度和高度
                int viewWidth = popView.getMeasuredWidth();
                int viewHeight = popView.getMeasuredHeight();
                // 设置PopupWindow的宽度和高度
                mPopupWindow.setWidth(viewWidth);
                mPopupWindow.setHeight(viewHeight);
                // 获取PopupWindow的实际的宽度和高度
                int popWidth = mPopupWindow.getWidth();
                int popHeight = mPopupWindow.getHeight();
                // showAsDropDown anchors at the chart's bottom-left. The x offset centres the
                // popup horizontally. The y offset lifts its top to the chart's middle minus half
                // its height, which centres it vertically. With height 400 and popHeight 100, the
                // offset is -150 - 100 = -250.
                mPopupWindow.showAsDropDown(bmicv, (width - popWidth) / 2, (-(height - popHeight) / 2) - popHeight);

            }
        });

        // 初始化PopupWindow
        popView = View.inflate(this, R.layout.popup_chart_bmi, null);
        // The popup is built once and reused for every point tap. Its detail area hands the tapped
        // record to ShowBmiResultActivity through onClick.
        tv_chart_bmi_weight = (TextView) popView.findViewById(R.id.tv_chart_bmi_weight);
        tv_chart_bmi_value = (TextView) popView.findViewById(R.id.tv_chart_bmi_value);
        tv_chart_bmi_date = (TextView) popView.findViewById(R.id.tv_chart_bmi_date);
        RelativeLayout rl_chart_detail = (RelativeLayout) popView.findViewById(R.id.rl_chart_detail);
        rl_chart_detail.setOnClickListener(this);
        mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置popupWindow外部可以点击
        mPopupWindow.setOutsideTouchable(true);
        // 获取焦点，注意，如果不获取焦点，popupWindow中的组件是无法交互的
        mPopupWindow.setFocusable(true);
        // 设置PopupWindow可触摸
        mPopupWindow.setTouchable(true);
        // A non-null background is what lets the outside-touchable popup be dismissed by a tap
        // outside it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The header takes ListView position 0, which is why onItemClick subtracts one from the
        // index.
        lv_history.addHeaderView(allMemberView);

    }

    @Override
    public void onClick(View v) {
        // One handler for the action bar, the comment notice, the filter dialog and its pickers,
        // the load-more footer and the chart popup, dispatched by view id.
        switch (v.getId()) {
        case R.id.actionbar_left_btn:
            finish();
            break;
        case R.id.actionbar_right_btn:
            dialog = ProgressDialogHelper.showChooseHistory(this, this);
            break;
        case R.id.newCommentText:
            Intent mIntent = new Intent(this, NewCommentActivity.class);
            HEApplication app = HEApplication.getInstance();
            // Marks the BMI comment messages as read before opening NewCommentActivity, and hides
            // the notice so it does not show a stale count.
            MessageTable.getInstance().upadteState("9", app.getLoginUserInfoPid(), GlobalConstant.BMI_TYPE);
            HEApplication.getInstance().isMeasurement = true;
            countTextView.setVisibility(allMemberView.GONE);
            this.startActivity(mIntent);
            break;
        case R.id.rl_choose_change:
            showPop(et_choose_range, aryRange, 1);
            break;
        case R.id.rl_choose_state:
            showPop(et_choose_state, aryState, 2);
            break;

        case R.id.bt_history_query:
            String range = et_choose_range.getText().toString().trim();
            // Both pickers must be filled before the query runs. Each failure shows a toast and
            // keeps the dialog open.
            if (!StringHelper.isText(range)) {
                Utils.Toast(getApplicationContext(), "请选择范围");
                return;
            }
            String state = et_choose_state.getText().toString().trim();
            if (!StringHelper.isText(state)) {
                Utils.Toast(getApplicationContext(), "请选择状态");
                return;
            }

            // dialog was set by the actionbar_right_btn click, which must come first for this
            // button to exist.
            dialog.dismiss();
            isChoose = true;

            long starTime = 0;
            long endTime = System.currentTimeMillis();

            // The window ends now. The week and month spans are counted in milliseconds:
            // 7*24*60*60 = 604800 and 30*24*60*60 = 2592000 stay within int range before the long
            // multiply by 1000L. Option 0 uses a fixed early start time, so all stored records
            // fall inside it.
            switch (rangePosition) {
            case 0:// 不限
                starTime = 631123200000L;// 1990
                break;
            case 1:// 近一周
                starTime = endTime - 1 * 7 * 24 * 60 * 60 * 1000L;
                break;
            case 2:// 近一个月
                starTime = endTime - 1 * 30 * 24 * 60 * 60 * 1000L;
                break;
            default:
                break;
            }

            String ifException = "";
            // Maps the state picker to the table's exception flag: "2" for any state, "0" for
            // normal and "1" for abnormal.
            switch (statePosition) {
            case 0:// 不限
                ifException = "2";
                break;
            case 1:// 正常
                ifException = "0";
                break;
            case 2:// 异常
                ifException = "1";
                break;
            default:
                break;
            }

            // All four lists are emptied so the chart and the rows show only the filtered records.
            list2.clear();
            list.clear();
            dataList.clear();
            dataList2.clear();

            // list is replaced with the filtered records. Later taps on chart points and rows
            // index into this new list.
            list = LocalBmiTable.getInstance().getRecordsByDateAndState(serviceNo, userSeq + "", starTime, endTime, ifException);

            // Same reversal and BMI-to-chart mapping as loadData, so point-to-record indexing in
            // onPointClick still holds. labels is not rebuilt here.
            for (LocalBmiRecord record : list) {
                dataList.add(0, Double.parseDouble(record.getBmiValue()));

            }

            for (Double d : dataList) {
                Double y = 0.0;
                if (d < 18.5) {
                    y = d / 18.5 * 40;
                } else if (d >= 18.5 && d <= 24) {
                    y = 40 + (d - 18.5) / 5.5 * 40;
                } else {
                    if (d > 50) {
                        d = 50.0;
                    }
                    y = 80 + (d - 24) / 26 * 30;
                }
                dataList2.add(y);
            }
            dataList.clear();
            // Placeholder at index 0, as in loadData. The chart is then scrolled right and redrawn
            // with the new data.
            dataList2.add(0, 0.0);
            bmicv.setChartDataSet(dataList2);//
            bmicv.setChartRender(120, 0, 20);
            bmicv.scrollToRight();
            bmicv.getLineChart().setMaxNormal(80);
            bmicv.getLineChart().setMinNormal(40);
            bmicv.invalidate();
            if (list.size() == 0) {
                ll_history.setVisibility(View.GONE);
            } else {
                ll_history.setVisibility(View.VISIBLE);
            }

            // Filtered results are shown all at once. The footer is removed, so load-more paging
            // cannot run in this mode.
            list2.clear();
            for (LocalBmiRecord record : list) {
                list2.add(record);
            }

            adapter = new BMIHistoryAdapter(list2, this);
            lv_history.removeFooterView(footerView);
            lv_history.setAdapter(adapter);
            break;
        case R.id.ll_click_load:
            // 点击加载更多的时候
            ll_click_load.setVisibility(View.INVISIBLE);
            ll_loading.setVisibility(View.VISIBLE);
            // Runs on the UI thread after one second. It copies up to ten more rows, from index
            // step*10, into list2 and stops early at the end of list. With 23 records and step 2,
            // it copies rows 20 to 22 and then breaks.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isMore) {
                        // 加载更多的数据进行处理
                        for (int i = step * 10; i < (step + 1) * 10; i++) {
                            if (list2.size() == list.size()) {
                                break;
                            }
                            list2.add(list.get(i));

                        }
                        step++;
                    }
                    // Hands off to the handler, which refreshes the adapter and decides whether
                    // paging is finished.
                    handler.sendEmptyMessage(5);
                }
            }, 1000);
            break;

        case R.id.rl_chart_detail:
            mPopupWindow.dismiss();
            Intent intent = new Intent(getApplicationContext(), ShowBmiResultActivity.class);
            // record is the point last tapped on the chart, set in onPointClick before this popup
            // can be shown.
            intent.putExtra("record", record);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    /**
     * Shows a drop-down list as wide as the given field. Picking an item stores its index in
     * rangePosition (type 1) or statePosition (type 2), copies its text into the field and closes
     * the popup. The filter query later reads those indexes.
     */
    private void showPop(final EditText et, final String[] ary, final int type) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BMIHistoryActivity.this, R.layout.item_spinner, R.id.tv_item_spinner, ary);
        ListView lv_status = new ListView(BMIHistoryActivity.this);
        lv_status.setAdapter(adapter);
        lv_status.setDivider(null);
        lv_status.setDividerHeight(0);
        lv_status.setCacheColorHint(0);
        lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    rangePosition = position;
                } else {
                    statePosition = position;
                }

                et.setText(ary[position]);
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }

            }
        });

        // Focusable so it takes touches and the back key. The transparent background lets an
        // outside tap dismiss it.
        pw = new PopupWindow(lv_status, et.getWidth(), LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        pw.setBackgroundDrawable(dw);
        pw.showAsDropDown(et);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Position 0 is the chart header, so row indexes start at ListView index 1.
        int position = index - 1;
        // 点击的是头布局
        if (position < 0) {
            return;
        }
        if (!isChoose) {
            // In paged mode the footer sits at index list2.size() + 1. This check keeps footer
            // taps from opening a record.
            if (index <= list2.size()) {
                Intent intent = new Intent(getApplicationContext(), ShowBmiResultActivity.class);
                intent.putExtra("record", list2.get(position));
                startActivity(intent);
            }
        } else {
            // In filter mode the footer has been removed, and list and list2 hold the same
            // records.
            Intent intent = new Intent(getApplicationContext(), ShowBmiResultActivity.class);
            intent.putExtra("record", list.get(position));
            startActivity(intent);
        }

    }

    /**
     * 发送评论
     * 
     * @param v
     */
    public void toCommentSend(View v) {
        // 获取发送评论的内容
        String context = commentContext.getEditableText().toString().trim();
        // A blank comment only shows a toast. Otherwise the comment is built from the logged-in
        // user and the ids that BmiHistoryReceiver stored.
        if (context.isEmpty()) {
            Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
        } else {
            /** 发起请求 */

            String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
            CommonMod commonMod = new CommonMod();
            // 设置评论者的的ID
            commonMod.setUserId(tempUserId);
            // 对谁评论
            if (!StringHelper.isText(dataId)) {
                // dataId only comes from a "commentDoHistory" broadcast. Without one there is
                // nothing to comment on.
                Utils.Toast(this, "数据Id不存在");
                return;
            }

            commonMod.setDataId(dataId);
            // 评论的内容
            commonMod.setContext(context);
            // 1为用户评论
            commonMod.setUserType("1");
            // 设置回复Id
            if (StringHelper.isText(datareplyId)) {
                // A reply id is sent only when the broadcast named a comment to reply to.
                commonMod.setReplyId(datareplyId);
            }
            Gson gson = new Gson();
            String string = gson.toJson(commonMod, CommonMod.class);
            Log.e(TAG, "血糖评论依据:" + string);

            BaseParam param = new BaseParam();
            param.putService("USER_FRIEND_DATAREVIEW");
            param.putInfo(string);
            // CommonCallBack keeps the text so it can rebuild the review locally if the post
            // succeeds.
            new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context));
            // The box is cleared and hidden as soon as the request is sent, without waiting for
            // the reply.
            commentContext.setText("");
            toCommentLayout.setVisibility(View.GONE);
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput with HIDE_NOT_ALWAYS closes the keyboard that was opened for the
            // comment box.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 评论接口 USER_FRIEND_DATAREVIEW
     * 
     * @ClassName: CommonCallBack
     */
    private class CommonCallBack extends AjaxCallBack<String> {

        /** 传递过来的通用内容 */
        private String commonContent;

        /**
         * Keeps the comment text of one request. The other comment fields are read from the
         * activity when the reply arrives, so a broadcast that arrives before then changes them.
         */
        public CommonCallBack(String context) {
            this.commonContent = context;
        }

        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);
            Log.e(TAG, "arg0:" + Uri.decode(arg0));
            CommonRecentDataParser parser = new CommonRecentDataParser() {
            };
            // The parser sets status and error from the response. Only SUCCESS_CODE updates local
            // data.
            parser.parser(arg0);
            /** ---解析成功的情况--- */
            if (parser.status == BaseParser.SUCCESS_CODE) {
                Toast.makeText(BMIHistoryActivity.this, "评论成功", Toast.LENGTH_LONG).show();

                // Builds the review entry locally from the logged-in user, the sent text, the
                // optional reply id and the current time, with an empty id.
                DataReviewObject addReviewObject = new DataReviewObject();
                addReviewObject.setId("");
                String tempUserName = HEApplication.getInstance().getLoginRegistUserInfo().getUserName();

                addReviewObject.setName(tempUserName);
                // 如果是评论数据没有内容，如果是评论的时候进行归档
                if (!StringHelper.isText(datareplyId)) {
                    addReviewObject.setReplyId("");
                } else {
                    addReviewObject.setReplyId(datareplyId);
                }
                addReviewObject.setContext(commonContent);

                addReviewObject.setCreateTime(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
                String tempUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
                addReviewObject.setUserId(tempUserId);
                addReviewObject.setType("1");

                // Appends the new review to the record's stored JSON array. Every "]" is removed,
                // then the entry and a closing bracket are added. "[]" becomes "[new]", and "[a]"
                // becomes "[a,new]".
                Gson gson = new Gson();
                String localData = gson.toJson(addReviewObject, DataReviewObject.class);
                Log.e(TAG, "最近数据更新之前 gson格式化后:" + localData);

                // 刷新上一次的依据数据
                String dataReviewAll = dataCommentBefore.replace("]", "") + ("[]".equals(dataCommentBefore) ? "" : ",") + localData + "]";
                Log.e(TAG, "最近数据添加评论gson格式化后:" + dataReviewAll + " time=" + commentDataMeasureTime);
                // The measurement time identifies the stored record. The database is updated only
                // if that record still exists.
                if (LocalBmiTable.getInstance().isExists(commentDataMeasureTime)) {
                    LocalBmiTable.getInstance().updateReviewString(dataReviewAll, commentDataMeasureTime);
                }
                // position comes from the broadcast and indexes list2. The adapter then redraws
                // that row with the new review.
                list2.get(position).reviewString = dataReviewAll;
                adapter.notifyDataSetChanged();

            }
            else {
                // A failed parse or a request failure is only logged. The comment box is already
                // closed, so the user gets no other notice.
                String error = parser.error;
                Log.e(TAG, "解析失败:" + error);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Log.e(TAG, "请求失败");

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment box. Only a second press unregisters the receiver and
        // finishes the activity.
        if (toCommentLayout.getVisibility() == View.VISIBLE) {
            toCommentLayout.setVisibility(View.GONE);
        }

        else {
            // br is set to null after unregistering, so onDestroy does not unregister it a second
            // time.
            if (br != null) {
                getApplicationContext().unregisterReceiver(br);
                br = null;
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Catches exits that did not go through onBackPressed, such as finish() from the back
        // button in the action bar.
        if (br != null) {
            getApplicationContext().unregisterReceiver(br);
            br = null;
        }
        super.onDestroy();
    }

    /** 广播 */
    class BmiHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Every extra is stored for toCommentSend and CommonCallBack. Each broadcast
            // overwrites the target of the previous one.
            if (arg1.getAction().equals("commentDoHistory")) {
                Log.e(TAG, "弹出评论条" + arg1.getStringExtra("dataComment"));
                dataId = arg1.getStringExtra("dataComment");
                // 获得评论的信息
                dataCommentBefore = arg1.getStringExtra("dataCommentBefore");
                commentDataMeasureTime = arg1.getStringExtra("dataCommentMeauseTime");
                datareplyId = arg1.getStringExtra("datareplyId");
                dataName = arg1.getStringExtra("dataName");
                // Without the extra, position defaults to 0, so a success would update the first
                // visible row.
                position = arg1.getIntExtra("position", 0);
                if (StringHelper.isText(dataName)) {
                    commentContext.setHint("回复" + dataName);
                } else {
                    commentContext.setHint("评论");
                }
                
                // The hint reads "reply to <name>" when a name is given. The box is then shown and
                // the field takes focus so the user can type at once.
                toCommentLayout.setVisibility(View.VISIBLE);
                commentContext.setFocusableInTouchMode(true);
                commentContext.requestFocus();
            }
        }

    }

}
