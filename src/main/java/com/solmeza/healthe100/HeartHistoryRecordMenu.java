/*
 * Lists a user's ECG history records for a chosen date range and opens the waveform of a tapped
 * record. When the network is up, the list comes from the GET_HEARTLIST service, is sorted, is
 * cached once in LocalHeartListTable, and is filtered to records that belong to a known user. When
 * the network is down, the cached list is shown instead. Tapping a row stores recordId and
 * item_sendtime, then asks GET_HEALTH_REPORT for a diagnosis. After that call succeeds or fails,
 * the ECG data is loaded from HeartRecordPoTable or from DOWLOAD_HEART, decoded by sample width
 * and passed to EcgGraphActivity. heartRecordList must stay index-aligned with the adapter rows,
 * and recordId, item_sendtime and diaPropose carry state across the asynchronous callbacks.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HeartRecordPoTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartList;
import com.solmeza.healthe100.db.LocalHeartListTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Screen that acts as its own click listener for the date fields, the query button and the list
 * rows. Its inner AjaxCallBack classes chain the network requests: ParseHealthList fills the list,
 * and CallReportBack hands off to requestDownloadHeart, which ends in ParseDownloadHeart or
 * LocalDownHeart.
 */
public class HeartHistoryRecordMenu extends BaseHeartMenuActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btn_query;
    private EditText et_start;
    private EditText et_stop;
    private ListView mListView;
    /**
     * Records behind the list rows. After filtering, it holds exactly the records that got a row,
     * in row order, so onItemClick can index it with the clicked position.
     */
    List<HealthListParser.HeartRecord> heartRecordList = new ArrayList<HealthListParser.HeartRecord>();

    /**
     * Request body for the DOWLOAD_HEART service. Gson serializes its heartRecordId field together
     * with the serviceNo and userSeq set through BaseRequest.
     */
    public class DownloadHeartModel extends BaseRequest {
        public DownloadHeartModel(Context context) {
            super(context);
        }

        @SuppressWarnings("unused")
        String heartRecordId;

        public String GetHeartRecordId() {
            return this.heartRecordId;
        }

        public void SetHeartRecordId(String heartRecordId) {
            this.heartRecordId = heartRecordId;
        }

    }

    /**
     * Request body for the GET_HEARTLIST service. Gson serializes the begin and end times and
     * maxRecordPer; requestHeartBeatDiagram sets maxRecordPer to -1.
     */
    public class HealthListModel extends BaseRequest {
        public HealthListModel(Context context) {
            super(context);
        }

        public String beginDateTime;

        @SuppressWarnings("unused")
        public String endDateTime;

        @SuppressWarnings("unused")
        public int maxRecordPer;


        public String GetBeginDateTime() {
            return this.beginDateTime;
        }

        public void SetBeginDateTime(String beginDateTime) {
            this.beginDateTime = beginDateTime;
        }

        public String GetEndDateTime() {
            return this.endDateTime;
        }

        public void SetEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public int GetMaxRecordPer() {
            return this.maxRecordPer;
        }

        public void SetMaxRecordPer(int maxRecordPer) {
            this.maxRecordPer = maxRecordPer;
        }
    }

    // 本地用户ID
    private String serviceNo;
    // 本地用户序列号（多账户切换）
    private int userSeq;
    /**
     * Adapter holding one label string per shown record. Every refresh clears it before adding
     * rows, so the labels and heartRecordList stay aligned.
     */
    private ArrayAdapter<String> HealthRecordAdapter;

    /**
     * Shows the loading dialog while the list request runs. ParseHealthList dismisses it on both
     * success and failure.
     */
    private ProgressDialogHelper mDialogHelper;
    private String recordId;
    private LinearLayout root_noData;
    private LinearLayout record_layout;
    /**
     * Record id of the download in progress. It is set before the asynchronous post so that
     * ParseDownloadHeart can key its cache entry by it.
     */
    private String heartRecordIdString;
    /**
     * Static diagnosis text. setHeartData clears it, CallReportBack fills it, and the graph launch
     * reads it as the "diaproposedata" extra, where it may be null.
     */
    public static String diaPropose;//诊断数据

    // 离线缓存数据
    List<LocalHeartElec> localHeartElecList = new ArrayList<LocalHeartElec>();
    private String ECG64_local;
    /**
     * Set to true in setupView when the network is available. ParseHealthList caches the list only
     * while it is true and then clears it, so at most one successful response per screen creation
     * is written to the offline cache.
     */
    private boolean savefalg = false;
    /**
     * Latest parsed report entries, replaced on every successful report response.
     */
    private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();
    /**
     * Send time of the tapped record. CallReportBack compares report entries against it to pick
     * the diagnosis.
     */
    private String item_sendtime;

    /**
     * The layout must be set before setupRootLayout, because setupView looks up views in it.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.root_heart_history_recordmenu);
        mDialogHelper = new ProgressDialogHelper(this);
        setupRootLayout();
    }

    /*
     * 初始化根布局
     */
    private void setupRootLayout() {
        // Account identity is read once here. ParseHealthList stamps these values on the cached
        // list, and the offline path filters the cache by userSeq.
        this.serviceNo = HomeActivity.getServiceNo(this);
        this.userSeq = HomeActivity.getUserSeq(this);
        setupActionBar();
        setupView();
    }

    /*
     * 视图
     */
    private void setupView() {
        // Hides the rightmost top button and makes the leftmost one toggle the main menu's left
        // pane.
        initTopLayout(false, "菜单", "", R.string.string_tab_home, -1,
                R.drawable.ic_launcher, "");
        @SuppressWarnings("unused")
        TextView view = (TextView) findViewById(R.id.activity_tv);
        btnTopRightmost.setVisibility(View.GONE);
        getActivityHelper().setActionBarTitle("心电记录");
        btnTopLeftmost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartElecMainMenuActivity.getInstance()
                        .changeLeftOrContentView();
            }
        });
        mListView = (ListView) findViewById(R.id.heartBeatDiagList);
        // Rows are plain strings of the form "userName,date" built in the fill loops.
        HealthRecordAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_1);
        mListView.setAdapter(HealthRecordAdapter);
        mListView.setOnItemClickListener(this);

        et_start = (EditText) findViewById(R.id.et_start);
        et_stop = (EditText) findViewById(R.id.et_stop);
        btn_query = (Button) findViewById(R.id.btn_query);
        et_stop.setOnClickListener(this);
        et_start.setOnClickListener(this);
        btn_query.setOnClickListener(this);

        root_noData = (LinearLayout) findViewById(R.id.root_noData);
        record_layout = (LinearLayout) findViewById(R.id.record_layout);

        // 获取当前时间
        String curryTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
        // 获取一个月前的日期
        Calendar c = Calendar.getInstance();
        // Default range starts one month back. Calendar clamps the day when the earlier month is
        // shorter, so the 31st becomes the last day of that month.
        c.add(Calendar.MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String lastMonthTime = format.format(c.getTime());
        // Fields are filled only with non-empty text. An empty field would make getData stop with
        // a prompt instead of querying.
        if (StringHelper.isText(lastMonthTime)) {
            et_start.setText(lastMonthTime);
        }
        if (StringHelper.isText(curryTime)) {
            et_stop.setText(curryTime);
        }

        // 判断网络连接是否开启
        boolean isConnected = NetworkHelper
                .isNetworkAvailable(getApplicationContext());
        // Records whether the network was up when the screen opened. This decides whether the
        // first list response gets cached.
        if (isConnected) {
            savefalg = true;
        }
        // Runs the first query immediately with the default one-month range, without waiting for
        // the query button.
        getData();
    }

    /*
     * ActionBar
     */
    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("心电记录");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    /**
     * Checks the two date fields in order: empty start, then empty end, then the order check. Each
     * failure shows its own toast and sends no request. Only when compareCurrDate(end, start)
     * returns true does it call requestHeartBeatDiagram.
     */
    private void getData() {
        // 校验起始时间为空[请选择查询开始时间]
        String startTime = et_start.getText().toString();
        if (!StringHelper.isText(startTime)) {
            Toast.makeText(this, "请选择查询开始时间", Toast.LENGTH_SHORT).show();
        } else {
            // 校验结束时间为空[请选择查询结束时间]
            String endTime = et_stop.getText().toString();
            if (!StringHelper.isText(endTime)) {
                Toast.makeText(this, "请选择查询结束时间", Toast.LENGTH_SHORT).show();
            } else {
                // 校验结束时间必须大于起始时间,请重新输入
                boolean state = DateTimeFormatter.compareCurrDate(endTime,
                        startTime);
                if (!state) {
                    Toast.makeText(this, "结束时间必须大于开始时间,请重新输入",
                            Toast.LENGTH_SHORT).show();
                } else {
                    requestHeartBeatDiagram(startTime, endTime);
                }
            }
        }
    }

    /*
     * 请求数据源-心跳图 数据源：网络数据/数据库
     */
    private void requestHeartBeatDiagram(String startTime, String endTime) {
        // Connectivity is checked again on each query, so one screen can switch between the cached
        // and the server paths.
        boolean isConnected = NetworkHelper
                .isNetworkAvailable(getApplicationContext());

        // 判断网络是否连接
        if (!isConnected) {
            // 校验是否有数据
            List<LocalHeartList> localHeartList = new ArrayList<LocalHeartList>();
            // Offline path: loads every cached list saved for this account's serviceNo. If there
            // are none, the layout visibility and the adapter are left as they were.
            localHeartList = LocalHeartListTable.getInstance()
                    .readLocalHeartList(HomeActivity.getServiceNo(this));
            LocalHeartList localHeartList1 = new LocalHeartList();
            if (localHeartList.size() > 0) {
                HEApplication.getInstance();
                record_layout.setVisibility(View.VISIBLE);
                root_noData.setVisibility(View.GONE);
                HealthRecordAdapter.clear();
                // 有数据，开始校验缓存数据库中的数据是否为当前用户的历史记录
                for (int m = 0; m < localHeartList.size(); m++) {
                    localHeartList1 = localHeartList.get(m);
                    Log.e("HeartElec", "hrolocalTimeId = "+localHeartList1.getId());
                    // 判断是否为当前用户
                    for (int n = 0; n < UsersActivity.userListInf.size(); n++) {
                        // Only cached entries whose userSeq equals the current userSeq are used.
                        // Each match parses its stored JSON and replaces heartRecordList, so the
                        // last matching entry wins.
                        if (localHeartList.get(m).getUserSeq() == this.userSeq) {
                            // 有数据，且该数据为当前用户的历史心率数据
                            HealthListParser parser = new HealthListParser();
                            // The cache stores the raw server response text saved by
                            // ParseHealthList, so the same HealthListParser reads it.
                            heartRecordList = (List<HealthListParser.HeartRecord>) parser.parser(localHeartList
                                    .get(m).getHeartList());

                            // Orders records by HeartRecord's own compareTo before labels are
                            // built, so rows and heartRecordList share that order.
                            Collections.sort(heartRecordList);

                            record_layout.setVisibility(View.VISIBLE);
                            root_noData.setVisibility(View.GONE);
                            HealthRecordAdapter.clear();
                            if (parser.status == BaseParser.SUCCESS_CODE) {
                                if (heartRecordList != null
                                        && heartRecordList.size() > 0) {
                                    record_layout.setVisibility(View.VISIBLE);
                                    root_noData.setVisibility(View.GONE);
                                    HealthRecordAdapter.clear();
                                    List<HealthListParser.HeartRecord> shown = new ArrayList<HealthListParser.HeartRecord>();

                                    for (int i = 0; i < heartRecordList.size(); i++) {
                                        for (int j = 0; j < UsersActivity.userListInf
                                                .size(); j++) {
                                            // A record gets a row only when both its serviceNo and
                                            // its userSeq match an entry in
                                            // UsersActivity.userListInf. The label takes the first
                                            // 10 characters of sendDateTime, which is the date
                                            // part of a "yyyy-MM-dd HH:mm:ss" timestamp.
                                            if (heartRecordList
                                                    .get(i).serviceNo
                                                    .equals(UsersActivity.userListInf
                                                            .get(j).serviceNo)
                                                    && heartRecordList
                                                    .get(i).userSeq == UsersActivity.userListInf
                                                    .get(j).userSeq) {
                                                HealthRecordAdapter
                                                        .add(UsersActivity.userListInf
                                                                .get(j).userName
                                                                + ","
                                                                + heartRecordList
                                                                .get(i).sendDateTime
                                                                .substring(
                                                                        0,
                                                                        10));
                                                shown.add(heartRecordList.get(i));
                                                // Stops at the first matching user, so each record
                                                // yields at most one row.
                                                break;
                                            }
                                        }
                                    }
                                    // Records with no matching user are dropped here, which keeps
                                    // list positions equal to adapter positions for onItemClick.
                                    heartRecordList = shown;
                                }
                            }
                        }
                    }
                }
            }
        } else{
            // 如果网络连接，直接去服务器请求，
            mDialogHelper.showLoading("请稍后...");
            // 开始日期和结束日期不能为空
            HealthListModel request = new HealthListModel(this);
            String serviceNo = HomeActivity.getServiceNo(this);
            int userSeq = HomeActivity.getUserSeq(this);
            request.setServiceNo(serviceNo);
            request.setUserSeq(userSeq);

            // The begin and end strings are converted by DateTimeFormatter before they go into the
            // request: formatDateNoHour for the start and formatNextTime for the end.
            request.SetBeginDateTime(DateTimeFormatter.formatDateNoHour(startTime));
            request.SetEndDateTime(DateTimeFormatter.formatNextTime(endTime));
            request.SetMaxRecordPer(-1);

            Gson gson = new Gson();
            // Serializes the request, including the fields inherited from BaseRequest, into the
            // info payload of the service call.
            String RecordString = gson.toJson(request,HealthListModel.class);

            BaseParam param = new BaseParam();
            param.putService("GET_HEARTLIST");
            param.putInfo(RecordString);
            Log.i("Heart","RecordString="+RecordString+DateTimeFormatter.formatDateNoHour("2014-09-19 10:33:24"));
            AToolHttp aToolHttp = new AToolHttp();
            // Asynchronous post; the answer is handled by ParseHealthList.
            aToolHttp.post("http://203.0.113.10:29203/api/mCloud?",
                    param,
                    new ParseHealthList());
        }
    }

    @Override
    public void onClick(View v) {
        // The date fields open a date selector that writes into the tapped EditText. The query
        // button re-runs the validation in getData. All other view ids fall through and are
        // ignored.
        switch (v.getId()) {
            case R.id.et_start:
                // 获取日历框的点击事件
                ProgressDialogHelper
                        .onCreateDateSelectorDialogAsHour(this, et_start).show();
                break;
            case R.id.et_stop:
                ProgressDialogHelper
                        .onCreateDateSelectorDialogAsHour(this, et_stop).show();
                break;
            case R.id.btn_query:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions map directly into heartRecordList because the fill loops keep that list
        // aligned with the adapter.
        recordId = this.heartRecordList.get(position).recordId; // 这里需要存储全局变量，因为
        // 再请求 DownloadHeart
        // 方法时，需要用到该值
        Log.i("HeartRecordList","RecordSendTime="+heartRecordList.get(position).sendDateTime+recordId);
        // Kept so CallReportBack can pick the report entry whose sendDateTime equals this exact
        // string.
        item_sendtime = heartRecordList.get(position).sendDateTime;
        // Starts the chain: report request, then the ECG download, then the graph screen.
        setHeartData(heartRecordList.get(position).sendDateTime);
    }

    /**
     * Request body for GET_HEALTH_REPORT. It defaults to 20 records and empty dataType and
     * resType; setHeartData sets both types to "0".
     */
    public class ReportModel extends BaseRequest {
        public ReportModel(Context context) {
            super(context);
        }

        public String beginDateTime;

        public String endDateTime;

        public int maxRecordPer = 20;

        public String dataType = "";

        public String resType = "";


        public String getBeginDateTime() {
            return beginDateTime;
        }

        public void setBeginDateTime(String beginDateTime) {
            this.beginDateTime = beginDateTime;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public int getMaxRecordPer() {
            return maxRecordPer;
        }

        public void setMaxRecordPer(int maxRecordPer) {
            this.maxRecordPer = maxRecordPer;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getResType() {
            return resType;
        }

        public void setResType(String resType) {
            this.resType = resType;
        }

    }

    /**
     * 获取诊断报告数据
     */
    private void setHeartData(String sendDateTime) {
        // Clears the previous record's diagnosis, so a record without a matching report opens the
        // graph with no diagnosis rather than an old one.
        diaPropose = null;
        ReportModel request = new ReportModel(this);
        // The report window is built from the tapped record's own sendDateTime, using the same two
        // formatters as the list query.
        String newDateTime = DateTimeFormatter.formatDateNoHour(sendDateTime);
        String NewEndTime = DateTimeFormatter.formatNextTime(sendDateTime);
        Gson gson = new Gson();
        request.setDataType("0");
        request.setResType("0");
        request.setBeginDateTime(newDateTime);
        request.setEndDateTime(NewEndTime);
        // The user sequence here comes from the logged-in registration info, while the list and
        // download requests use HomeActivity.getUserSeq.
        request.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().userSeq);

        String RecordString = gson.toJson(request,ReportModel.class);

        BaseParam param = new BaseParam();
        param.putService("GET_HEALTH_REPORT");
        param.putInfo(RecordString);
        AToolHttp aToolHttp = new AToolHttp();
        // Asynchronous post; CallReportBack continues the chain.
        aToolHttp.post("http://203.0.113.10:29203/api/mCloud?",
                param,
                new CallReportBack());
    }


    /**
     * Handles the report answer. It always goes on to requestDownloadHeart, so the ECG still opens
     * when the report is missing or the call fails.
     */
    private class CallReportBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String string) {
            super.onSuccess(string);
            System.out.println("json = " + string);

            ReportParser parser = new ReportParser();
            // Replaces mData on every response; it may be null when parsing yields nothing.
            mData = (List<ReportParser.ReportLST>) parser.parser(string);

            Log.i("HeartHistory","mDataLength="+(mData == null ? 0 : mData.size()));
            if (parser.status == BaseParser.SUCCESS_CODE) {
                if (mData != null && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        // Every entry is checked with no early exit, so if several share the
                        // tapped send time, the last one's diagnosis is kept.
                        if (mData.get(i).sendDateTime.equals(item_sendtime)) {
                            diaPropose = mData.get(i).diagnosis;
                        }
                    }
                } else {
                    // Shown only when the parse status is success but the list is empty. Other
                    // statuses proceed silently.
                    Toast.makeText(getApplicationContext(), "没有诊断数据", Toast.LENGTH_LONG).show();
                }
            }
            // Uses the recordId stored by onItemClick, because this callback gets no position of
            // its own.
            requestDownloadHeart(recordId);
        }

        @Override
        public void onFailure(Throwable arg0, int arg1, String arg2) {
            super.onFailure(arg0, arg1, arg2);
            // On failure the download still runs; diaPropose stays null from setHeartData.
            requestDownloadHeart(recordId);
        }
    }

    /*
     * 下载心电数据
     */
    private void requestDownloadHeart(String heartRecordId) {
        // Builds the DOWLOAD_HEART request first, but posts it only when the local cache has no
        // copy of this record.
        DownloadHeartModel request = new DownloadHeartModel(this);
        String serviceNo = HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
        request.setServiceNo(serviceNo);
        request.setUserSeq(userSeq);
        request.SetHeartRecordId(heartRecordId);

        Gson gson = new Gson();
        String RecordString = gson.toJson(request,DownloadHeartModel.class);

        BaseParam param = new BaseParam();
        param.putService("DOWLOAD_HEART");
        param.putInfo(RecordString);
        // Set before the cache check and the post, so ParseDownloadHeart can save under this id.
        heartRecordIdString = heartRecordId;
        // Cache hit path: rows saved by ParseDownloadHeart for this id are replayed through
        // LocalDownHeart without any network call.
        boolean isSearch = HeartRecordPoTable.getInstance().search(
                heartRecordIdString);
        if (isSearch) {
            List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
            hpo = HeartRecordPoTable.getInstance().readHHreatRecord(
                    heartRecordIdString);
            HHreatRecordPo hro = new HHreatRecordPo();
            // One HHreatRecordPo is reused for each row, and LocalDownHeart is called per row, so
            // every cached row for the id can start its own graph activity.
            for (int i = 0; i < hpo.size(); i++) {
                hro.setArg(hpo.get(i).getArg());
                hro.setEcg64(hpo.get(i).getEcg64());
                hro.setHeartRecordId(hpo.get(i).getHeartRecordId());
                LocalDownHeart(hro.getEcg64(), hro.getHeartRecordId(),
                        hro.getArg());
            }
        } else {
            AToolHttp aToolHttp = new AToolHttp();
            aToolHttp.post("http://203.0.113.10:29203/api/mCloud?",
                    param,
                    new ParseDownloadHeart());
        }
    }

    /**
     * Handles the ECG download. It caches usable data, builds a sample array of the declared width
     * and starts EcgGraphActivity, or shows an error toast.
     */
    private class ParseDownloadHeart extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String string) {
            super.onSuccess(string);
            DownloadHeartParser parser = new DownloadHeartParser();
            // DownloadHeartParser returns the base64 ECG payload and keeps the device type and
            // draw protocol for the getters used below.
            String ECG_base64 = (String) parser.parser(string);
            // 缓存到数据库
            if (parser.status == BaseParser.SUCCESS_CODE
                    && null != ECG_base64 && ECG_base64.length() >= 1000) {
                HHreatRecordPo msg = new HHreatRecordPo();
                msg.setEcg64(ECG_base64);
                msg.setArg(string);
                msg.setHeartRecordId(heartRecordIdString);
                HeartRecordPoTable.getInstance()
                        .save(msg, heartRecordIdString);
            }
            // 判断是否成功显示波形
            boolean bRst = false;
            if (parser.status == BaseParser.SUCCESS_CODE) {
                // Labelled block: any break from inside skips the launch and leaves bRst false,
                // which triggers the "cannot display" toast below.
                draw:
                if (null != ECG_base64 && ECG_base64.length() >= 1000)
                {
                    // A null device type skips drawing entirely, so the error toast is shown.
                    String deviceType = parser.getDeviceType();
                    if (null != deviceType) {

                        EcgDataProFactory mEcgDataPro = null;
                        // A non-empty device type means the response carries its own draw protocol
                        // as JSON. Otherwise the protocol of the "E100" device from EcgFactory is
                        // used, and a missing device leaves it null.
                        if ("" != deviceType && 0 != deviceType.length()) {
                            Gson gson = new Gson();
                            mEcgDataPro = gson.fromJson(
                                    parser.getHeartDrawPro(),
                                    EcgDataProFactory.class);

                        } else {
                            Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
                            if (null == mEcgDevice) {
                                mEcgDataPro = null;
                            } else {
                                mEcgDataPro = (EcgDataProFactory) mEcgDevice
                                        .getDataPro();
                            }
                        }
                        // A null protocol, or one failing checkAllIsValid, skips the launch and
                        // shows the error toast.
                        if (null != mEcgDataPro && mEcgDataPro.checkAllIsValid()) // 后台返回的协议是否还有效
                        {
                            byte[] ECG_data = null;
                            try {
                                // A payload that fails base64 decoding leaves the labelled block
                                // instead of launching.
                                ECG_data = Base64.decode(ECG_base64);
                            } catch (Exception ex) {
                                break draw;
                            } // 如果是不合法的，就走异常处理吧

                            // 启动绘图活动
                            Intent serverIntent = new Intent();
                            Bundle mBundle = new Bundle();

                            // getDataBytes picks the sample width. Widths 2 and 4 are repacked
                            // into short or int arrays, and anything else is passed through as raw
                            // bytes.
                            switch (mEcgDataPro.getDataBytes()) {
                                case 2: // UInt16
                                {
                                    short[] inputS16DataBuf = null;

                                    if (null != ECG_data && 2 <= ECG_data.length) {
                                        inputS16DataBuf = new short[ECG_data.length / 2];

                                        // 转U16
                                        int jIndex = 0;
                                        // Each sample pairs two bytes with the later byte passed
                                        // first, as (b[i+1], b[i]). An 8-byte buffer therefore
                                        // yields 4 shorts.
                                        for (int iIndex = 0; iIndex < ECG_data.length; iIndex += 2) {
                                            inputS16DataBuf[jIndex++] = (short) DataUtil
                                                    .getU16Value(ECG_data[iIndex + 1], ECG_data[iIndex + 0]);
                                        }
                                    }
                                    // When fewer than 2 bytes were decoded, the array stays null
                                    // and a null extra is stored under the data key.
                                    mBundle.putShortArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            inputS16DataBuf);
                                }
                                break;
                                case 4: // UInt32
                                {
                                    int[] inputS32DataBuf = null;
                                    if (null != ECG_data && 4 <= ECG_data.length) {
                                        inputS32DataBuf = new int[ECG_data.length / 4];

                                        // 转U32
                                        int jIndex = 0;
                                        // Each group of four bytes is passed in reverse order,
                                        // b[i+3] down to b[i]. An 8-byte buffer yields 2 ints.
                                        for (int iIndex = 0; iIndex < ECG_data.length; iIndex += 4) {
                                            inputS32DataBuf[jIndex++] = (int) DataUtil
                                                    .getU32Value(ECG_data[iIndex + 3], ECG_data[iIndex + 2], ECG_data[iIndex + 1],
                                                            ECG_data[iIndex + 0]);
                                        }
                                    }
                                    mBundle.putIntArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            inputS32DataBuf);
                                }
                                break;

                                case 1: // UInt8
                                // Width 1 and any undeclared width share this branch, so the
                                // decoded bytes are passed unchanged.
                                default:
                                    mBundle.putByteArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            ECG_data);
                                    break;
                            }

                            Gson gson = new Gson();
                            // The protocol travels as JSON under the Pro key so the graph activity
                            // can rebuild it next to the sample array.
                            String strEcgDataPro = gson.toJson(mEcgDataPro,EcgDataProFactory.class);
                            mBundle.putString(
                                    "Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
                                    strEcgDataPro);
                            mBundle.putString("diaproposedata",diaPropose);
                            serverIntent.putExtras(mBundle);
                            serverIntent.setClass(HeartHistoryRecordMenu.this,
                                    EcgGraphActivity.class);
                            startActivity(serverIntent);

                            // Reached only after startActivity, so the error toast appears exactly
                            // when no graph was launched.
                            bRst = true;
                        }
                    }
                }

                if (!bRst) {
                    Utils.Toast(HeartHistoryRecordMenu.this, "数据异常，无法显示");
                }

            } else {
                // A non-success parse status gets this shorter message and nothing is cached.
                Utils.Toast(HeartHistoryRecordMenu.this, "数据异常");
            }
        }

        @Override
        public void onFailure(Throwable arg0, int arg1, String arg2) {
            // On failure nothing is shown to the user and no graph opens.
            super.onFailure(arg0, arg1, arg2);
        }

    }

    /**
     * Handles the list answer. It sorts, optionally caches, filters by known users and fills the
     * adapter, and it dismisses the loading dialog in both outcomes.
     */
    private class ParseHealthList extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String string) {
            super.onSuccess(string);
            mDialogHelper.dismissDialog();
            HealthListParser parser = new HealthListParser();
            heartRecordList = (List<HealthListParser.HeartRecord>) parser.parser(string);

            // The null guard is needed because the parser may yield no list; the checks further
            // down treat null as empty.
            if (heartRecordList != null) {
                Collections.sort(heartRecordList);
            }

            if (parser.status == BaseParser.SUCCESS_CODE) {
                // 保存离线支持
                if (savefalg) {
                    LocalHeartList msg = new LocalHeartList();
                    msg.setServiceNo(serviceNo);
                    msg.setUserSeq(userSeq);
                    msg.setHeartList(string);

                    // The cache entry id is the save time, formatted as a SQL date-time string.
                    String updateTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
                    msg.setId(updateTime);
                    HEApplication.getInstance();
                    LocalHeartListTable.getInstance().delete(msg); // 删除旧缓存
                    LocalHeartListTable.getInstance().save(msg);
                    // Clearing the flag means later queries on this screen show results without
                    // touching the offline cache.
                    savefalg = false;
                }
                // On a non-success status this block is skipped, so the old rows and visibility
                // remain.
                if (heartRecordList != null && heartRecordList.size() > 0) {
                    record_layout.setVisibility(View.VISIBLE);
                    root_noData.setVisibility(View.GONE);
                    HealthRecordAdapter.clear();
                    List<HealthListParser.HeartRecord> shown = new ArrayList<HealthListParser.HeartRecord>();
                    for (int i = 0; i < heartRecordList.size(); i++) {
                        // Same user filter and "userName,date" label as the offline path, so both
                        // sources produce identical rows.
                        for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
                            if (heartRecordList.get(i).serviceNo
                                    .equals(UsersActivity.userListInf.get(j).serviceNo)
                                    && heartRecordList.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq) {
                                HealthRecordAdapter
                                        .add(UsersActivity.userListInf.get(j).userName
                                                + ","
                                                + heartRecordList
                                                .get(i).sendDateTime
                                                .substring(0, 10));
                                shown.add(heartRecordList.get(i));
                                break;
                            }
                        }
                    }
                    // Drops unmatched records so positions match adapter rows for onItemClick.
                    heartRecordList = shown;
                    Utils.Toast(HeartHistoryRecordMenu.this, "成功");
                } else {
                    // An empty successful result hides the list and shows the no-data view, but
                    // the adapter keeps its old strings.
                    record_layout.setVisibility(View.GONE);
                    root_noData.setVisibility(View.VISIBLE);
                    Utils.Toast(HeartHistoryRecordMenu.this, "所选日期内没有数据");
                }
            }

        }

        @Override
        public void onFailure(Throwable arg0, int arg1, String arg2) {
            super.onFailure(arg0, arg1, arg2);
            // The loading dialog is dismissed after the toast, and the rows from the previous
            // query stay on screen.
            Utils.Toast(HeartHistoryRecordMenu.this, "没有记录");
            mDialogHelper.dismissDialog();
        }
    }

    // 本地离线数据下载进入波形图
    private void LocalDownHeart(String ECG_base64save, String heartRecordId,
                                String string) {

        DownloadHeartParser parser = new DownloadHeartParser();
        // The parse result is ignored; only the parser's stored device type and draw protocol are
        // read afterwards.
        parser.parser(string);
        String ECG_base64 = ECG_base64save;

        // Applies the same 1000-character minimum that ParseDownloadHeart uses before caching.
        if (null != ECG_base64 && ECG_base64.length() >= 1000)
        {
            String deviceType = parser.getDeviceType();
            if (null != deviceType) {
                EcgDataProFactory mEcgDataPro = null;
                // Same protocol choice as the network path: JSON from the stored response when a
                // device type is present, otherwise the "E100" device default.
                if ("" != deviceType && 0 != deviceType.length()) {
                    Gson gson = new Gson();
                    mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(),
                            EcgDataProFactory.class);

                } else {
                    Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
                    if (null == mEcgDevice) {
                        mEcgDataPro = null;
                    } else {
                        mEcgDataPro = (EcgDataProFactory) mEcgDevice
                                .getDataPro();
                    }
                }
                if (null != mEcgDataPro && mEcgDataPro.checkAllIsValid()) // 后台返回的协议是否还有效
                {
                    byte[] ECG_data = null;
                    try {
                        // Invalid base64 ends the method without launching anything.
                        ECG_data = Base64.decode(ECG_base64);
                    } catch (Exception ex) {
                        return;
                    } // 如果是不合法的，就走异常处理吧

                    // 启动绘图活动
                    Intent serverIntent = new Intent();
                    Bundle mBundle = new Bundle();

                    // Same width handling as the network path: byte pairs and quads are passed
                    // later-byte first, and any other width uses the raw bytes.
                    switch (mEcgDataPro.getDataBytes()) {
                        case 2: // UInt16
                        {
                            short[] inputS16DataBuf = null;

                            if (null != ECG_data && 2 <= ECG_data.length) {
                                inputS16DataBuf = new short[ECG_data.length / 2];

                                // 转U16
                                int jIndex = 0;
                                for (int iIndex = 0; iIndex < ECG_data.length; iIndex += 2) {
                                    inputS16DataBuf[jIndex++] = (short) DataUtil
                                            .getU16Value(
                                                    ECG_data[iIndex + 1],
                                                    ECG_data[iIndex + 0]);
                                }
                            }
                            mBundle.putShortArray(
                                    "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    inputS16DataBuf);
                        }
                        break;
                        case 4: // UInt32
                        {
                            int[] inputS32DataBuf = null;
                            if (null != ECG_data && 4 <= ECG_data.length) {
                                inputS32DataBuf = new int[ECG_data.length / 4];

                                // 转U32
                                int jIndex = 0;
                                for (int iIndex = 0; iIndex < ECG_data.length; iIndex += 4) {
                                    inputS32DataBuf[jIndex++] = (int) DataUtil
                                            .getU32Value(
                                                    ECG_data[iIndex + 3],
                                                    ECG_data[iIndex + 2],
                                                    ECG_data[iIndex + 1],
                                                    ECG_data[iIndex + 0]);
                                }
                            }
                            mBundle.putIntArray(
                                    "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    inputS32DataBuf);
                        }
                        break;

                        case 1: // UInt8
                        default:
                            mBundle.putByteArray(
                                    "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    ECG_data);
                            break;
                    }

                    Gson gson = new Gson();
                    String strEcgDataPro = gson.toJson(mEcgDataPro,
                            EcgDataProFactory.class);
                    mBundle.putString(
                            "Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
                            strEcgDataPro);
                    // diaPropose still holds whatever the report step found for the tapped record,
                    // or null.
                    mBundle.putString("diaproposedata",diaPropose);

                    serverIntent.putExtras(mBundle);
                    serverIntent.setClass(HeartHistoryRecordMenu.this,
                            EcgGraphActivity.class);
                    startActivity(serverIntent);
                }
            }
        }
    }
}
