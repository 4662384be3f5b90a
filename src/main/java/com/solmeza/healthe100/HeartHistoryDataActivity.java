/*
 * Shows a month calendar of heart (ECG) records and lets the user open one as a graph. Tapping a
 * day builds a one-day range and posts a GET_HEARTLIST request, and CallBack fills a pick list
 * with the matching records. Choosing a row fetches that day's reports (GET_HEALTH_REPORT) to find
 * a diagnosis text, then loads the waveform from the HeartRecordPoTable cache or through
 * DOWLOAD_HEART. Both load paths decode the Base64 samples into a typed array and start
 * EcgGraphActivity. The selection moves between callbacks through recordId, item_sendtime,
 * heartRecordIdString and diaPropose, so these steps must run in that order.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HeartRecordPoTable;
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
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CalendarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Acts as its own listener for calendar day taps, button clicks and list row taps. Each server
 * request gets its own AjaxCallBack subclass, declared below.
 */
public class HeartHistoryDataActivity extends BaseActivity implements CalendarView.OnItemClickListener,
    View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Start of the tapped day as formatted by formatAsSqlTime; it is also shown in the no-data
     * toast.
     */
    String strTime;
    /**
     * One calendar day after strTime, used as the end of the list request range.
     */
    String strNextTime;
    private Button btn_history_heart;
    private Button btn_getdata_heart;
    private Button btn_left;
    private Button btn_right;
    private TextView tv_time;
    private CalendarView calendarView_heart;
    LinearLayout heart_record;

    private ListView mListView;
    /**
     * Records behind the pick list. CallBack replaces this list with the filtered one, so index n
     * here is row n of heartRecordAdapter.
     */
    private List<HealthListParser.HeartRecord> mData = new ArrayList<HealthListParser.HeartRecord>();
    /**
     * Report entries from the last GET_HEALTH_REPORT reply; only CallReportBack reads them.
     */
    private List<ReportParser.ReportLST> mDataReport = new ArrayList<ReportParser.ReportLST>();

    /**
     * Row labels made of the user name and the first ten characters of sendDateTime. The list view
     * and the pick dialog share this adapter.
     */
    private ArrayAdapter<String> heartRecordAdapter;
    private ProgressDialogHelper dialogHelper;
    /**
     * Record picked in the dialog, read later by CallReportBack when it starts the download.
     */
    private String recordId;
    /**
     * Id of the record being loaded, kept so ParseDownloadHeart can file the reply in the cache
     * under it.
     */
    private String heartRecordIdString;

    /**
     * Diagnosis text for the chosen record, passed to the graph as the diaproposedata extra. It is
     * reset for each pick and may stay null.
     */
    public String diaPropose;
    /**
     * sendDateTime of the chosen row, compared with report entries to pick the diagnosis.
     */
    private String item_sendtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.root_heart_data);
        setupRootLayout();
    }

    private void setupRootLayout() {
        setupView();
        setupActionBar();
    }

    /**
     * Posts a GET_HEARTLIST request for the given range, with a HistoryHeartModel turned into JSON
     * by Gson as the info. CallBack handles the reply and closes the loading dialog opened here,
     * on both success and failure.
     */
    private void setData(String strTime , String strNextTime) {
        dialogHelper.showLoading("请稍后...");
        HistoryHeartModel model = new HistoryHeartModel(this);
        String serviceNo = HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
        model.setServiceNo(serviceNo);
        model.setUserSeq(userSeq);
        model.setBeginDateTime(DateTimeFormatter.formatDateNoHour(strTime));
        model.setEndDateTime(DateTimeFormatter.formatDateNoHour(strNextTime));
        // Replaces the field's default of 20 before serialization.
        model.setMaxRecordPer(-1);

        Gson gson = new Gson();
        String string  = gson.toJson(model, HistoryHeartModel.class);
        BaseParam param = new BaseParam();
        param.putService("GET_HEARTLIST");
        param.putInfo(string);
        Log.i("HeartData","RecordDataString="+string);

        // The reply comes to CallBack rather than back to this method.
        new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
    }

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("心电");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    private void setupView(){

        // Must exist before any request, because setData opens the loading dialog through it
        // first.
        dialogHelper = new ProgressDialogHelper(this);
        mListView = (ListView) findViewById(R.id.heartDataList);
        // Starts empty; CallBack fills it, and DataList reuses it as the dialog's item source.
        heartRecordAdapter = new ArrayAdapter<String>(this, R.layout.heart_list_item);
        mListView.setAdapter(heartRecordAdapter);
        mListView.setOnItemClickListener(this);

        tv_time = (TextView)findViewById(R.id.tv_time_heart);
        btn_left = (Button)findViewById(R.id.btn_left_heart);
        btn_right = (Button)findViewById(R.id.btn_right_heart);
        btn_history_heart = (Button)findViewById(R.id.btn_history_heart);
        btn_getdata_heart = (Button)findViewById(R.id.btn_getdata_heart);
        calendarView_heart = (CalendarView)findViewById(R.id.calendarView1_heart);
        calendarView_heart.setOnItemClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_history_heart.setOnClickListener(this);
        btn_getdata_heart.setOnClickListener(this);
        // The title shows the calendar's current year-month string, the same prefix
        // setHasDateTextColor matches against.
        tv_time.setText(calendarView_heart.getYearAndmonth());
        heart_record = (LinearLayout)findViewById(R.id.record_heart);
        setHasDateTextColor();


    }

    /**
     * Marks the days of the calendar's current month that have a local Disease entry of type 2 for
     * the logged-in user. The day is the last two characters of the entry's time, so a time ending
     * in "07" marks day "07".
     */
    private void setHasDateTextColor() {
        List<Disease> mLm = DiseaseTable.getInstance().
                readDiseaseList(HEApplication.getInstance().
                        getLoginUserInfoPid());
        // One slot for each possible day of a month. Unused slots stay null, and the contains
        // check handles that.
        String timeList[] = new String[31];
        int n = 0;
        if (mLm != null && mLm.size() > 0) {
            int count = mLm.size();
            for (int i = 0; i < count; i++) {
                Disease disease = mLm.get(i);
                if (disease != null && disease.getType() == 2) {
                    String time = disease.getTime();
                    if (StringHelper.isText(time)
                            && time.startsWith(calendarView_heart.getYearAndmonth())) {
                        String day = time.substring(time.length() - 2, time.length());
                        // Arrays.asList wraps the live array, so the check sees the days added so
                        // far; repeats are dropped, and the index check stops at 31 distinct days.
                        if (n < timeList.length && !Arrays.asList(timeList).contains(day)) {
                            timeList[n++] = day;
                        }
                    }
                }
            }
            // Runs whenever the user has any entries at all, even if none fall in this month, so
            // the marks are replaced. With no entries the calendar keeps the marks it already had.
            calendarView_heart.setDisplayTime(timeList);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String recordId = mData.get(position).recordId;
    }

    /**
     * Second step after a pick in the dialog: asks for the reports from the formatDateNoHour form
     * of the record's sendDateTime up to its formatNextTime form. CallReportBack then fills in
     * diaPropose and moves on to the download.
     */
    private void setHeartData(String sendDateTime){

        // Cleared first so that a diagnosis from an earlier pick cannot reach this record's graph
        // when no report matches.
        diaPropose = null;
        ReportModel model = new ReportModel(this);
        String str = DateTimeFormatter.formatDateNoHour(sendDateTime);
        String next_str = DateTimeFormatter.formatNextTime(sendDateTime);
        Gson gson = new Gson();
        model.setDataType("0");
        model.setResType("0");
        model.setBeginDateTime(str);
        model.setEndDateTime(next_str);
        // Unlike setData and requestDownloadHeart, this takes the user from the logged-in
        // registration info, not from HomeActivity.
        model.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().userSeq);

        String string = gson.toJson(model, ReportModel.class);
        BaseParam param = new BaseParam();
        param.putService("GET_HEALTH_REPORT");
        param.putInfo(string);
        new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallReportBack());
    }

    //DownloadHeart
    private void requestDownloadHeart(String recordId){
        // Loads one record's waveform. The request is built first but posted only when
        // HeartRecordPoTable has nothing for the id. On a cache hit the stored Base64 and stored
        // raw reply go straight to LocalDownHeart.
        DownloadHeartModel model = new DownloadHeartModel(this);
        String serviceNo = HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
        model.setServiceNo(serviceNo);
        model.setUserSeq(userSeq);
        model.SetHeartRecordId(recordId);

        Gson gson = new Gson();
        String string = gson.toJson(model, DownloadHeartModel.class);
        BaseParam param = new BaseParam();
        param.putService("DOWLOAD_HEART");
        param.putInfo(string);

        // Set before the post so that ParseDownloadHeart saves the reply under the right id.
        heartRecordIdString = recordId;
        if (HeartRecordPoTable.getInstance().search(heartRecordIdString) == true) {
            List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
            hpo = HeartRecordPoTable.getInstance().readHHreatRecord(heartRecordIdString);
            HHreatRecordPo hro = new HHreatRecordPo();
            // Each stored row goes to LocalDownHeart in turn, and each valid row starts a graph
            // screen.
            for (int i = 0; i < hpo.size();i++){

                hro.setArg(hpo.get(i).getArg());
                hro.setEcg64(hpo.get(i).getEcg64());
                hro.setHeartRecordId(hpo.get(i).getHeartRecordId());
                LocalDownHeart(hro.getEcg64(), hro.getHeartRecordId(), hro.getArg());
            }

        }
        else {
            new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ParseDownloadHeart());
        }
    }

    /**
     * Draws a cached record. Arg is the full DOWLOAD_HEART reply saved by ParseDownloadHeart and
     * is parsed again here only for the device type and draw properties; mEcg64 holds the samples.
     * Every failed check returns without a message, unlike the network path.
     */
    private void LocalDownHeart(String mEcg64, String mHeartRecordId, String Arg) {

        DownloadHeartParser parser = new DownloadHeartParser();
        parser.parser(Arg);

        String ECG_base64 = mEcg64;
        // Payloads shorter than 1000 characters are not drawn, the same limit used when caching.
        if (ECG_base64 != null && ECG_base64.length() >= 1000) {
            String deviceType = parser.getDeviceType();
            if (deviceType != null) {

                Communicate mEcgDevice = null;
                EcgDataProFactory mEcgDataPro = null;

                // A non-empty device type means the reply carries its own draw properties as JSON.
                // Otherwise a default device from EcgFactory supplies them, and if there is none
                // nothing is shown.
                if ("" != deviceType && 0 != deviceType.length()) {
                    Gson gson = new Gson();
                    mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
                } else {
                    mEcgDevice = EcgFactory.getEcgInstance("E100");
                    if (mEcgDevice == null) {
                        return;
                    }
                    mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
                }


                // checkAllIsValid gates the whole draw step, so invalid properties skip decoding
                // entirely.
                if (mEcgDataPro != null && true == mEcgDataPro.checkAllIsValid()) {

                    byte[] inputU08DataBuf = null;
                    try {
                        inputU08DataBuf = Base64.decode(ECG_base64);
                    } catch (Exception e) {
                        return;
                    }

                    Intent serverIntent = new Intent();
                    Bundle mBundle = new Bundle();

                    // Samples are little-endian, 2 or 4 bytes wide; anything else is passed on as raw bytes
                    switch (mEcgDataPro.getDataBytes()) {
                        case 2: {
                            short[] inputS16DataBuf = null;
                            if (inputU08DataBuf != null && 2 <= inputU08DataBuf.length) {
                                // Odd trailing bytes are dropped: 7 bytes give 3 samples from
                                // bytes 0 to 5. Byte i+1 is passed first as the high byte, so
                                // bytes 0x34 then 0x12 form 0x1234. With fewer than two bytes the
                                // array stays null and null is still put under the data key.
                                inputS16DataBuf = new short[inputU08DataBuf.length / 2];
                                int idx = 0;
                                for (int i = 0; i + 1 < inputU08DataBuf.length; i += 2) {
                                    inputS16DataBuf[idx++] =
                                            (short) DataUtil.getU16Value(inputU08DataBuf[i + 1], inputU08DataBuf[i + 0]);
                                }
                            }
                            mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
                            break;
                        }
                        case 4: {
                            int[] inputS32DataBuf = null;
                            if (inputU08DataBuf != null && 4 <= inputU08DataBuf.length) {
                                // 10 bytes give 2 samples and the last two bytes are ignored. Byte
                                // i+3 is the most significant and byte i the least.
                                inputS32DataBuf = new int[inputU08DataBuf.length / 4];
                                int idx = 0;
                                for (int i = 0; i + 3 < inputU08DataBuf.length; i += 4) {
                                    inputS32DataBuf[idx++] =
                                            (int) DataUtil.getU32Value(
                                                    inputU08DataBuf[i + 3], inputU08DataBuf[i + 2],
                                                    inputU08DataBuf[i + 1], inputU08DataBuf[i + 0]);
                                }
                            }
                            mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
                            break;
                        }
                        default: {
                            // Any other sample width passes the decoded bytes on unchanged.
                            mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputU08DataBuf);
                            break;
                        }
                    }


                    Gson gson = new Gson();
                    // The properties travel as a JSON string extra next to the converted samples.
                    String strEcgDataPro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
                    mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
                    // Null when no report matched, when the report request failed, or before any
                    // report reply.
                    mBundle.putString("diaproposedata", diaPropose);
                    serverIntent.putExtras(mBundle);

                    serverIntent.setClass(HeartHistoryDataActivity.this, EcgGraphActivity.class);
                    startActivity(serverIntent);

                }
            }
        }


    }

    @Override
    public void OnItemClick(Date date) {
        strTime = DateTimeFormatter.formatAsSqlTime(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        strNextTime = DateTimeFormatter.formatAsSqlTime(cal.getTime());
        setData(strTime, strNextTime);
    }

    /**
     * Shows the fetched records as a pick list. A pick stores recordId and item_sendtime before
     * calling setHeartData, because CallReportBack reads both fields later. Row which indexes
     * mData, and this is correct because CallBack keeps mData in adapter order.
     */
    public void DataList()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(heartRecordAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordId = mData.get(which).recordId;
                item_sendtime = mData.get(which).sendDateTime;
                setHeartData(mData.get(which).sendDateTime);

            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;

            case R.id.btn_left_heart:
                // The month must change before setHasDateTextColor, which reads the calendar's
                // current year-month.
                calendarView_heart.clickLeftMonth();
                setHasDateTextColor();
                tv_time.setText(calendarView_heart.getYearAndmonth());
                break;

            case R.id.btn_right_heart:
                calendarView_heart.clickRightMonth();
                setHasDateTextColor();
                tv_time.setText(calendarView_heart.getYearAndmonth());
                break;

            case R.id.btn_history_heart:
                Intent mIn = new Intent(this, HeartHistoryRecordList.class);
                startActivity(mIn);
                break;

            case R.id.btn_getdata_heart:
                Intent mIm = new Intent(this,HeartElecActivity.class);
                startActivity(mIm);

            default:
                break;
        }

    }

    /**
     * Handles GET_HEARTLIST replies. It sorts the records by their natural order, keeps only those
     * whose serviceNo and userSeq match an entry in UsersActivity.userListInf, and opens DataList.
     * A reply with a non-success status shows nothing.
     */
    private class CallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            dialogHelper.dismissDialog();
            System.out.println("json = " + result);
            HealthListParser parser = new HealthListParser();
            // Replaces the field outright; a null result leaves mData null until the next reply.
            mData = (List) parser.parser(result);
            if (mData != null) Collections.sort(mData);
            if (parser.status == BaseParser.SUCCESS_CODE) {
                if (mData != null && mData.size() > 0) {
                    dialogHelper.dismissDialog();

                    heartRecordAdapter.clear();
                    List<HealthListParser.HeartRecord> shown = new ArrayList<HealthListParser.HeartRecord>();
                    // Example: with three sorted records where only the first and third match a
                    // user, the adapter gets two rows and mData becomes those two records, so
                    // dialog row 1 is the third record. The inner break stops at the first
                    // matching user, so a record is never added twice.
                    for (int i = 0; i < mData.size(); i++) {
                        for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
                            if (mData.get(i).serviceNo.equals(UsersActivity.userListInf.get(j).serviceNo) &&
                                    mData.get(i).userSeq == UsersActivity.userListInf.get(j).userSeq) {
                                // substring(0,10) needs sendDateTime to have at least ten
                                // characters.
                                heartRecordAdapter.add(UsersActivity.userListInf.get(j).userName + "," + mData.get(i).sendDateTime.substring(0,10));
                                shown.add(mData.get(i));
                                break;
                            }
                        }
                    }
                    mData = shown;
                    DataList();
                    Utils.Toast(HeartHistoryDataActivity.this, "成功");
                } else {
                    dialogHelper.dismissDialog();
                    // An empty list names the requested day, taken from strTime.
                    Toast.makeText(getApplicationContext(), strTime + "没有数据", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            super.onFailure(error, errorNo, strMsg);
            // Only the loading dialog is closed; no message is shown.
            dialogHelper.dismissDialog();
        }
    }

    /**
     * Picks the diagnosis for the chosen record. A report entry whose sendDateTime equals
     * item_sendtime sets diaPropose, and a later match overwrites an earlier one. The download
     * follows on success and on network failure, so the graph can open with or without a
     * diagnosis. A reply with a non-success status stops the flow here.
     */
    private class CallReportBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            System.out.println("json = " + result);
            ReportParser parser = new ReportParser();
            mDataReport = (List) parser.parser(result);
            Log.i("HeartHistory","mDataLength="+(mDataReport == null ? 0 : mDataReport.size()));
            if (parser.status == BaseParser.SUCCESS_CODE) {
                if (mDataReport != null && mDataReport.size() > 0) {
                    for (int i1 = 0; i1 < mDataReport.size(); i1++)
                    {
                        // Exact string match, so a report whose time is written in another form is
                        // not picked up.
                        if (mDataReport.get(i1).sendDateTime.equals(item_sendtime)) {
                            diaPropose = mDataReport.get(i1).diagnosis;
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "没有诊断数据", Toast.LENGTH_LONG).show();
                }
                requestDownloadHeart(recordId);
            }
        }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            super.onFailure(error, errorNo, strMsg);
            // A network failure still goes on to the waveform, with diaPropose left null by
            // setHeartData.
            requestDownloadHeart(recordId);
        }
    }

    /**
     * Handles DOWLOAD_HEART replies. Usable replies are cached, and the waveform is drawn the same
     * way as in LocalDownHeart, but every failure ends in a toast.
     */
    private class ParseDownloadHeart extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            DownloadHeartParser parser = new DownloadHeartParser();
            String ECG_base64 = (String) parser.parser(result);
            HHreatRecordPo msg = new HHreatRecordPo();
            msg.setEcg64(ECG_base64);
            // The whole reply is stored as Arg so that LocalDownHeart can later parse the device
            // type and draw properties from it again.
            msg.setArg(result);
            msg.setHeartRecordId(heartRecordIdString);
            // Only successful replies with at least 1000 characters of Base64 are cached, so later
            // picks of this id skip the network.
            if (parser.status == BaseParser.SUCCESS_CODE && ECG_base64 != null && ECG_base64.length() >= 1000) {
                HeartRecordPoTable.getInstance().save(msg, heartRecordIdString);
            }

            boolean bRst = false;
            if (parser.status == BaseParser.SUCCESS_CODE) {
                // In this labeled block, each break show jumps to the bRst check. A missing
                // device, invalid properties or a decode error therefore all end in the
                // display-error toast.
                show:
                if (ECG_base64 != null && ECG_base64.length() >= 1000) {
                    String deviceType = parser.getDeviceType();
                    if (deviceType != null) {

                        Communicate mEcgDevice = null;
                        EcgDataProFactory mEcgDataPro = null;

                        if ("" != deviceType && 0 != deviceType.length()) {
                            Gson gson = new Gson();
                            mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
                        } else {
                            mEcgDevice = EcgFactory.getEcgInstance("E100");
                            if (mEcgDevice == null) {
                                break show;
                            }
                            mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
                        }

                        if (mEcgDataPro != null &&  true == mEcgDataPro.checkAllIsValid()) {
                            byte[] inputU08DataBuf = null;
                            try {
                                inputU08DataBuf = Base64.decode(ECG_base64);
                            } catch (Exception e) {
                                break show;
                            }

                            Intent serverIntent = new Intent();
                            Bundle mBundle = new Bundle();

                            // Samples are little-endian, 2 or 4 bytes wide; anything else is passed on as raw bytes
                            switch (mEcgDataPro.getDataBytes()) {
                                case 2: {
                                    short[] inputS16DataBuf = null;
                                    if (inputU08DataBuf != null && 2 <= inputU08DataBuf.length) {
                                        inputS16DataBuf = new short[inputU08DataBuf.length / 2];
                                        int idx = 0;
                                        for (int i = 0; i + 1 < inputU08DataBuf.length; i+=2) {
                                            inputS16DataBuf[idx++] =
                                                    (short) DataUtil.getU16Value(inputU08DataBuf[i + 1], inputU08DataBuf[i + 0]);
                                        }
                                    }
                                    mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
                                    break;
                                }
                                case 4: {
                                    int[] inputS32DataBuf = null;
                                    if (inputU08DataBuf != null && 4 <= inputU08DataBuf.length) {
                                        inputS32DataBuf = new int[inputU08DataBuf.length / 4];
                                        int idx = 0;
                                        for (int i = 0; i + 3 < inputU08DataBuf.length; i+=4) {
                                            inputS32DataBuf[idx++] =
                                                    (int) DataUtil.getU32Value(
                                                            inputU08DataBuf[i + 3], inputU08DataBuf[i + 2],
                                                            inputU08DataBuf[i + 1], inputU08DataBuf[i + 0]);
                                        }
                                    }
                                    mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
                                    break;
                                }
                                default: {
                                    mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputU08DataBuf);
                                    break;
                                }
                            }


                            Gson gson = new Gson();
                            String strEcgDataPro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
                            mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
                            mBundle.putString("diaproposedata", diaPropose);
                            serverIntent.putExtras(mBundle);

                            serverIntent.setClass(HeartHistoryDataActivity.this, EcgGraphActivity.class);
                            startActivity(serverIntent);

                            // Set only after the graph screen is started; every other path through
                            // the block leaves it false.
                            bRst = true;
                        }
                    }
                }

                if (false == bRst) {
                    String strMsg = "数据异常，无法显示";
                    Utils.Toast(HeartHistoryDataActivity.this, strMsg);
                }


            } else {
                // A non-success status gives a shorter error toast, and nothing is cached.
                String strMsg = "数据异常";
                Utils.Toast(HeartHistoryDataActivity.this, strMsg);
            }
        }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            // A network failure is silent: no toast, and no dialog to close.
            super.onFailure(error, errorNo, strMsg);
        }
    }
    /**
     * Request body for GET_HEARTLIST. Gson turns its fields, together with those inherited from
     * BaseRequest, into the info string.
     */
    public class HistoryHeartModel extends BaseRequest {
        public String beginDateTime; //开始时间
        public String endDateTime;   //结束时间
        /**
         * setData sets -1 before sending, so this default does not reach that request.
         */
        public int maxRecordPer = 20; //每页最大纪录数

        public HistoryHeartModel(Context ctx) {
            super(ctx);
        }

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
    }

    /**
     * Request body for DOWLOAD_HEART. heartRecordId is package-private but is still sent, since
     * Gson reads fields whatever their access.
     */
    public class DownloadHeartModel extends BaseRequest {
        String heartRecordId;

        public DownloadHeartModel(Context ctx) {
            super(ctx);
        }

        public String GetHeartRecordId() {
            return heartRecordId;
        }

        public void SetHeartRecordId(String HeartRecordId) {
            this.heartRecordId = HeartRecordId;
        }
    }
    /**
     * Request body for GET_HEALTH_REPORT. setHeartData fills the range, user and type fields and
     * leaves maxRecordPer at its default of 20.
     */
    public class ReportModel extends BaseRequest {
        public String beginDateTime; //开始时间
        public String endDateTime;   //结束时间
        public int maxRecordPer = 20; //每页最大纪录数
        public String dataType = "";
        public String resType = "";

        public ReportModel(Context ctx) {
            super(ctx);
        }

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


}
