/*
 * Shows a per-day summary of diet and exercise heat totals. onCreate shows a loading dialog and
 * posts the user's service number and ID to the server. The GetAllCallBack response, on success or
 * failure, stores any records not already in WidgetsTable and then calls loadData. loadData
 * rebuilds dateList, dietHistoryList and sportsHistoryList from the table, binds HistoryAdapter
 * and dismisses the dialog. The three lists line up by index, one entry per date, and the chart
 * button passes reversed copies of them to ShowHistoryChartActivity.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.WidgetsTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.WidgetsRecordParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 饮食监测历史汇总页
 *
 * ①获取服务器上饮食监测历史汇总数据，保存到本地再显示 <br>
 * ②获取本地数据库中饮食监测历史汇总数据 <br>
 * ③设置ListView适配器
 *
 */
public class HistorySummaryActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * 饮食类型为"饮食"
     */
    private static final String DIET_TYPE = "1";
    
    /**
     * 饮食类型为"运动"
     */
    private static final String SPORTS_TYPE = "2";

    private ListView lv_history_summary;//历史汇总数据
    private Button bt_show_history_chart;//显示图表按钮
    private WidgetsTable mWidgetsTable;//饮食监测数据库操作类
    private String serviceNo;//用户号
    private int userSeq;//用户ID
    /**
     * Filled only when the chart button is pressed; this and the other two _temp lists hold the
     * loaded lists in reverse order.
     */
    private List<String> dateList_temp;//日期的临时集
    /**
     * Set by loadData from WidgetsTable.getAllDate; each index here matches the same index in
     * dietHistoryList and sportsHistoryList.
     */
    private List<String> dateList;//日期集
    private List<Integer> sportsHistoryList_temp;//运动历史的临时集
    private List<Integer> sportsHistoryList;//运动历史集
    private List<Integer> dietHistoryList_temp;//饮食历史的临时集
    private List<Integer> dietHistoryList;//饮食历史集
    /**
     * Set to null once loadData dismisses it, so a later loadData call does not try to dismiss it
     * again.
     */
    private ProgressDialogHelper helper;//进度条

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWidgetsTable = WidgetsTable.getInstance();//数据库操作
        helper = new ProgressDialogHelper(this);//进度条
        // These two values identify the user in the request body that SyncNet2Local builds.
        serviceNo = HomeActivity.getServiceNo(getApplicationContext());//得到用户号
        userSeq = HomeActivity.getUserSeq(getApplicationContext());//得到用户ID
        setContentView(R.layout.root_widgets_history_summary);//设置布局
        setupRootLayout();//布局初始化
        helper.showLoading("正在加载数据，请稍后...");//进度条显示数据

        // The request is asynchronous, so the list stays empty and the loading dialog stays up
        // until the callback calls loadData.
        SyncNet2Local();//同步数据
    }

    /***
     * 同步数据,从云服务器同步到本地数据库
     */
    private void SyncNet2Local() {
        // Only the user fields are set before the model is serialized as the info parameter.
        AddDietActivity.WidgetsModel model = new AddDietActivity.WidgetsModel();
        model.setServiceNo(serviceNo);
        model.setUserSeq(userSeq);

        Gson gson = new Gson();
        String info = gson.toJson(model, AddDietActivity.WidgetsModel.class);//javabean转化为Json类型

        BaseParam param = new BaseParam();
        // The request carries a service name plus the user JSON as its info.
        param.putService("GENE_GET_HEALTH");
        param.putInfo(info);

        //AToolHttp异步处理post请求,地址为云服务器地址,获取的信息通过回调函数处理
        new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
                new GetAllCallBack());
    }

    /**
     * 从本地数据库加载数据
     */
    private void loadData() {
        //判断从本地数据库中是否能找到
        if (mWidgetsTable.hasData(SPORTS_TYPE) || mWidgetsTable.hasData(DIET_TYPE)) {
            // Reached only when at least one diet or sports record exists; otherwise the lists
            // keep their earlier values, which are null on first load.
            dateList = mWidgetsTable.getAllDate();//获取全部日期
            sportsHistoryList = new ArrayList<Integer>();//运动历史
            dietHistoryList = new ArrayList<Integer>();//饮食历史
            // Each date adds one diet total and one sports total, so the three lists always have
            // equal length; for example, dates [d1, d2] give two entries in each heat list.
            for (String recordtime : dateList) {
                //将某日的饮食热量加入饮食历史集
                dietHistoryList.add(mWidgetsTable.getTotalHeatByDate(recordtime, DIET_TYPE));
                //将某天的运动热量加入运动历史集
                sportsHistoryList.add(mWidgetsTable.getTotalHeatByDate(recordtime, SPORTS_TYPE));
            }

        }
        // The sports list stands in for whether any date was loaded, because it has one entry per
        // date even when that day's sports total is zero.
        if (sportsHistoryList != null && sportsHistoryList.size() > 0) {//有运动历史记录
            HistoryAdapter adapter = new HistoryAdapter();
            lv_history_summary.setAdapter(adapter);//显示
        } else {
            Utils.Toast(getApplicationContext(), "您还没有添加过饮食记录或运动记录");
        }
        // Runs on both the data and no-data paths, so the dialog closes whatever the outcome.
        if (helper != null) {
            helper.dismissDialog();//使进度条隐藏
            helper = null;
        }
    }


    /**
     * 整个窗口布局: <br/>
     * ①设置顶部条布局<br/>
     * ②视图控件初始化
     */
    private void setupRootLayout() {
        // setupView must run before loadData uses lv_history_summary; onCreate calls this before
        // it starts the sync.
        setupActionBar();
        setupView();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件,绑定点击监听器
     */
    private void setupView() {
        lv_history_summary = (ListView) findViewById(R.id.lv_history_summary);
        bt_show_history_chart = (Button) findViewById(R.id.bt_show_history_chart);
        // Clicks on this button and on the back button are both handled in onClick.
        bt_show_history_chart.setOnClickListener(this);
    }

    /**
     * 设置顶部条布局
     */
    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("历史汇总");
        // Passing this routes the back button's clicks to onClick under actionbar_left_btn.
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                //点击返回结束
                finish();
                break;

            case R.id.bt_show_history_chart:
                // Needs all three lists loaded and non-empty; before loadData has filled them they
                // are null, and a toast is shown instead.
                if (dateList != null && dateList.size() > 0
                        && sportsHistoryList != null && sportsHistoryList.size() > 0
                        && dietHistoryList != null && dietHistoryList.size() > 0) {
                    //若得到了3个集合

                    dateList_temp = new ArrayList<String>();
                    for (String date : dateList) {
                        // Inserting each item at index 0 reverses the order, so [a, b, c] becomes
                        // [c, b, a]; both heat lists are reversed the same way, so the indexes
                        // still line up.
                        dateList_temp.add(0, date);//从0位置开始加
                    }
                    //倒序排列

                    sportsHistoryList_temp = new ArrayList<Integer>();
                    for (Integer sportsHistory : sportsHistoryList) {
                        sportsHistoryList_temp.add(0, sportsHistory);
                    }

                    dietHistoryList_temp = new ArrayList<Integer>();
                    for (Integer dietHistory : dietHistoryList) {
                        dietHistoryList_temp.add(0, dietHistory);
                    }

                    //通过Intent传递参数并且开启图表展示界面
                    Intent intent = new Intent(HistorySummaryActivity.this, ShowHistoryChartActivity.class);
                    // The casts hold because all three copies were just created as ArrayList.
                    intent.putStringArrayListExtra("dateList", (ArrayList<String>) dateList_temp);
                    intent.putIntegerArrayListExtra("sportsHistoryList", (ArrayList<Integer>) sportsHistoryList_temp);
                    intent.putIntegerArrayListExtra("dietHistoryList", (ArrayList<Integer>) dietHistoryList_temp);
                    startActivity(intent);
                } else {
                    Utils.Toast(getApplicationContext(), "对不起，您还没有添加饮食记录或运动记录");
                }
                break;
        }

    }

    /**
     * 历史汇总异步通信回调函数
     *
     */
    private class GetAllCallBack extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            WidgetsRecordParser widgetsRecordParser = new WidgetsRecordParser();
            //解析json返回一个WidgetsRecord集合
            List<DietMonitorActivity.WidgetsRecord> historySummaryList = (List) widgetsRecordParser.parser(t);
            // Records are stored only when the parser's status is the success code and at least
            // one record came back.
            if (widgetsRecordParser.status == BaseParser.SUCCESS_CODE
                    && historySummaryList != null && historySummaryList.size() > 0) {
                //响应成功并且记录集大小大于0
                for (DietMonitorActivity.WidgetsRecord historySummary : historySummaryList) {
                    //判断在数据库中是否存在相同数据
                    if (!mWidgetsTable.isExist(historySummary.getCreateDate())) {
                        mWidgetsTable.save(historySummary.getItem(),
                                historySummary.getRecordDate(),
                                historySummary.getData(),
                                historySummary.getHeat(),
                                historySummary.getType(),
                                "1",
                                historySummary.getCreateDate());
                    }
                }
            }
            // Called whatever the parse result, so data already stored locally still shows when
            // the server returns nothing new.
            loadData();//加载数据
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On a network failure the page falls back to whatever is already in the local table.
            loadData();//加载数据
        }

    }

    /**
     * 实现自定义BaseAdapter适配器
     */
    private class HistoryAdapter extends BaseAdapter {

        public HistoryAdapter() {
        }

        public int getCount() {
            // The row count follows dateList; the heat lists have the same length, so the lookups
            // in getView stay in range.
            return dateList.size();//返回集合长度
        }

        public Object getItem(int position) {
            return null;//因为没有用，就直接返回null
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryHolder holder = null;
            // Rows are recycled: a new row is inflated and its three TextViews cached in a
            // HistoryHolder tag only when there is no convertView to reuse.
            if (convertView == null) {
                holder = new HistoryHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_widgets_history_summary, null);
                holder.tv_history_date = (TextView) convertView
                        .findViewById(R.id.tv_history_date);
                holder.tv_history_diet = (TextView) convertView
                        .findViewById(R.id.tv_history_diet);
                holder.tv_history_sports = (TextView) convertView
                        .findViewById(R.id.tv_history_sports);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }
            holder.tv_history_date.setText(dateList.get(position));
            // Appending an empty string turns the Integer into text; setText with a bare int would
            // be taken as a resource ID.
            holder.tv_history_sports.setText(sportsHistoryList.get(position) + "");
            holder.tv_history_diet.setText(dietHistoryList.get(position) + "");
            return convertView;
        }

    }

    /**
     * 自定义一个布局(内部类形式实现)
     *
     */
    private class HistoryHolder {
        public TextView tv_history_date;//日期
        public TextView tv_history_sports;//历史运动
        public TextView tv_history_diet;//历史饮食
    }

}
