/*
 * Lists stored heart (ECG) records for a chosen date range and opens a graph screen for the one
 * the user taps. When the device is online, records come from the server through a GET_HEARTLIST
 * post; when it is offline, they come from LocalHeartElecTable. Each record gets a list row only
 * if its owner is found in UsersActivity.userListInf. A tap online first fetches the health report
 * to pick a diagnosis, then downloads the ECG through DOWLOAD_HEART or reads it from the
 * HeartRecordPoTable cache. The Base64 samples are decoded into short, int or byte arrays
 * according to the sample width and passed to EcgGraphActivity. The asynchronous steps hand their
 * state to each other through the fields recordId, item_sendtime, heartRecordIdString and
 * diaPropose, so they run in a fixed chain: setHeartData, then CallReportBack, then
 * requestDownloadHeart, then ParseDownloadHeart.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HeartRecordPoTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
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
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The activity is its own listener for the back and query buttons and for taps on list rows.
 */
public class HeartHistoryRecordList extends BaseActivity implements
        View.OnClickListener , AdapterView.OnItemClickListener {

    /**
     * 获取数据
     */
    private void getData(String startTime, String endTime) {
        // Only delegates; the date strings are reformatted inside requestHeartBeatDiagram before
        // they are sent.
        requestHeartBeatDiagram(startTime, endTime);
    }

    /**
     * Request body for GET_HEARTLIST, serialized with Gson; serviceNo and userSeq come from the
     * inherited BaseRequest setters.
     */
    public class HealthListModel extends BaseRequest {
        // 以下为个性化字段，需要的时候自定义字段
        public String beginDateTime;
        public String endDateTime;
        public int maxRecordPer;

        public HealthListModel(Context ctx) {
            super(ctx);
        }

        public String GetBeginDateTime() {
            return beginDateTime;
        }

        public void SetBeginDateTime(String beginDateTime) {
            this.beginDateTime = beginDateTime;
        }

        public String GetEndDateTime() {
            return endDateTime;
        }

        public void SetEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public int GetMaxRecordPer() {
            return maxRecordPer;
        }

        public void SetMaxRecordPer(int maxRecordPer) {
            this.maxRecordPer = maxRecordPer;
        }
    }

    /**
     * Set in onItemClick and read later by CallReportBack when the report request completes, so it
     * must keep the tapped record's id until that callback runs.
     */
    private String recordId;

    /**
     * Send time of the tapped row; CallReportBack compares it with each report entry's
     * sendDateTime to choose the diagnosis.
     */
    private String item_sendtime;

    private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();

    /**
     * After a successful load this list is replaced by only the records that got a row, so a list
     * position indexes it directly.
     */
    List<HealthListParser.HeartRecord> heartRecordList = new ArrayList<HealthListParser.HeartRecord>();

    private RadioGroup mRadioGroupTime;

    private RadioButton mRadioWeek;
    private RadioButton mRadioMonth;

    private RadioGroup mRadioGroupStatu;

    private RadioButton mRadioException;
    private RadioButton mRadioOk;

    private Button btn_query;

    private LinearLayout root_noData;

    /**
     * Diagnosis text handed to the graph screen; setHeartData resets it to null so a previous
     * record's diagnosis is not reused when no report entry matches.
     */
    public static String diaPropose;

    private LinearLayout record_layout;

    private ListView mListView;

    private ProgressDialogHelper mDialogHelper;

    /**
     * Rows read "userName,yyyy-MM-dd", built from the first ten characters of the record's time
     * string.
     */
    private ArrayAdapter<String> HealthRecordAdapter;

    /**
     * Filled only on the offline path; onItemClick indexes it by row position when the device is
     * offline.
     */
    List<LocalHeartElec> localHeartRecords = new ArrayList<LocalHeartElec>();

    // 下载心电数据
    public class DownloadHeartModel extends BaseRequest {
        // 以下为个性化字段，需要的时候自定义字段
        String heartRecordId;

        /**
         * Request body for DOWLOAD_HEART; Gson writes heartRecordId together with the inherited
         * service and user fields.
         */
        public DownloadHeartModel(Context ctx) {
            super(ctx);
        }

        public String GetHeartRecordId() {
            return heartRecordId;
        }

        public void SetHeartRecordId(String heartRecordId) {
            this.heartRecordId = heartRecordId;
        }
    }

    /**
     * Chooses the source by connectivity at call time: offline reads the local table
     * synchronously, while online posts the request and leaves all list updates to
     * ParseHealthList.
     */
    private void requestHeartBeatDiagram(String beginTime, String endTime) {
        if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            // 本地
            localHeartRecords = LocalHeartElecTable.getInstance()
                    .readLocalHeartElec(HomeActivity.getServiceNo(this));

            new LocalHeartElec();

            // With no local rows nothing is touched, so the previous list contents and visibility
            // stay as they were.
            if(localHeartRecords.size() >0){
            Log.i("HeartElec", "hrolistsize = " + localHeartRecords.size()
                    + (int) localHeartRecords.get(0).getSend_statu());

            HEApplication.getInstance();
            record_layout.setVisibility(View.VISIBLE);
            root_noData.setVisibility(View.GONE);
            HealthRecordAdapter.clear();

            // Each local record is matched to a user by userSeq alone; records with no matching
            // user get no row. An id shaped "yyyy-MM-dd HH:mm:ss" shows as its "yyyy-MM-dd" part;
            // substring(0, 10) needs at least ten characters.
            for (int i = 0; i < localHeartRecords.size(); i++) {
                new LocalHeartElec();
                Log.i("HeartElec",
                        "hrolocalTimeId = " + localHeartRecords.get(i).getId());
                for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
                    if (localHeartRecords.get(i).getUserSeq() == UsersActivity.userListInf
                            .get(j).userSeq) {
                        // 该用户为当前服务包下用户，加入显示
                        HealthRecordAdapter.add(UsersActivity.userListInf
                                .get(j).userName
                                + ","
                                + localHeartRecords.get(i).getId()
                                        .substring(0, 10));
                        // Stops at the first matching user, so each record adds at most one row.
                        break;
                    }
                }
            }

            }
        } else {
            // Both ParseHealthList callbacks dismiss this dialog.
            mDialogHelper.showLoading("请稍后...");
            HealthListModel hlmodel = new HealthListModel(this);
            String serverNo = HomeActivity.getServiceNo(this);
            int userSeq = HomeActivity.getUserSeq(this);
            hlmodel.setServiceNo(serverNo);
            hlmodel.setUserSeq(userSeq);
            hlmodel.SetBeginDateTime(DateTimeFormatter
                    .formatDateNoHour(beginTime));
            hlmodel.SetEndDateTime(DateTimeFormatter.formatNextTime(endTime));

            hlmodel.SetMaxRecordPer(-1);
            Gson gson = new Gson();
            // Serialized against the declared HealthListModel type, so the JSON carries its fields
            // and those of BaseRequest.
            String RecordString = gson.toJson(hlmodel, HealthListModel.class);

            // BaseParam carries the service name and the JSON body as the posted parameters.
            BaseParam bp = new BaseParam();
            // 获取心电记录
            bp.putService("GET_HEARTLIST");

            bp.putInfo(RecordString);
            // The fixed time string is only formatted for the log line and is not sent.
            Log.i("Heart", "RecordString=" + RecordString
                    + DateTimeFormatter.formatDateNoHour("2014-09-19 10:33:24"));

            AToolHttp ath = new AToolHttp();
            // The post is asynchronous; this method returns before any rows change.
            ath.post("http://203.0.113.10:29203/api/mCloud?", bp, new ParseHealthList());
        }
    }

    // 解析心电列表
    private class ParseHealthList extends AjaxCallBack<String> {
        /**
         * On failure a toast is shown and the dialog closed; the existing rows are left unchanged.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Utils.Toast(HeartHistoryRecordList.this, "没有记录");
            mDialogHelper.dismissDialog();
        }

        /**
         * Parses the body into HeartRecord items, sorts them, and rebuilds the rows only when the
         * parser reports success.
         */
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            mDialogHelper.dismissDialog();
            HealthListParser hlParser = new HealthListParser();
            heartRecordList = (List) hlParser.parser(t);

            // Uses HeartRecord's natural ordering; sorting before filtering fixes the order of the
            // rows.
            Collections.sort(heartRecordList);

            // For a non-success status only the dialog dismissal happens; the list is not updated.
            if (hlParser.status == BaseParser.SUCCESS_CODE) {
                if (heartRecordList != null && heartRecordList.size() > 0) {
                    record_layout.setVisibility(View.VISIBLE);
                    root_noData.setVisibility(View.GONE);
                    HealthRecordAdapter.clear();
                    // Collects records in the same order as their rows are added, so row i
                    // corresponds to shown.get(i).
                    List<HealthListParser.HeartRecord> shown = new ArrayList<HealthListParser.HeartRecord>();

                    for (int i = 0; i < heartRecordList.size(); i++) {
                        for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
                            // A record belongs to a user only when both serviceNo and userSeq
                            // match; the first matching user wins.
                            if (heartRecordList.get(i).serviceNo
                                    .equals(UsersActivity.userListInf.get(j).serviceNo) &&
                            // 如果userSeq匹配，表明该条记录属于userSeq用户
                                    heartRecordList.get(i).userSeq == UsersActivity.userListInf
                                            .get(j).userSeq) {
                                // 该用户为当前服务包下用户，加入显示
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
                    // Keeps the list aligned with the adapter; otherwise a skipped record would
                    // shift every later position used by onItemClick.
                    heartRecordList = shown;
                    Utils.Toast(HeartHistoryRecordList.this, "成功");
                } else {
                    // An empty result hides the list and shows the no-data layout.
                    record_layout.setVisibility(View.GONE);
                    root_noData.setVisibility(View.VISIBLE);
                    Utils.Toast(HeartHistoryRecordList.this, "所选日期内没有数据");
                }

            }


        }
    }

    /**
     * Requests the health report covering the tapped record's send time; begin and end are both
     * derived from the same value, through formatDateNoHour and formatNextTime.
     */
    private void setHeartData(String data) {
        ReportModel reportModel;
        diaPropose = null;
        reportModel = new ReportModel(this);
        String beginTime = DateTimeFormatter.formatDateNoHour(data);
        String endTime = DateTimeFormatter.formatNextTime(data);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        reportModel.setDataType("0");
        reportModel.setResType("0");
        reportModel.setBeginDateTime(beginTime);
        reportModel.setEndDateTime(endTime);
        // The user here comes from the logged-in registered user, while the list and download
        // requests use HomeActivity.getUserSeq.
        reportModel.setUserSeq(HEApplication.getInstance().getLoginRegistUserInfo().userSeq);
        String json = gson.toJson(reportModel, ReportModel.class);
        BaseParam baseParam = new BaseParam();
        baseParam.putService("GET_HEALTH_REPORT");
        baseParam.putInfo(json);

        AToolHttp aToolHttp = new AToolHttp();
        // CallReportBack continues the chain by calling requestDownloadHeart, whether or not the
        // report request succeeds.
        aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallReportBack());
    }

    private String ECG64_local;

    /**
     * Id of the latest download request; ParseDownloadHeart saves its cache entry under this id,
     * so it must not change before the response arrives.
     */
    private String heartRecordIdString;

    /**
     * Checks the HeartRecordPoTable cache first: a hit replays the stored data with no network
     * call, and a miss posts DOWLOAD_HEART.
     */
    private void requestDownloadHeart(String recordId) {
        DownloadHeartModel dhmodel = new DownloadHeartModel(this);

        String serverNo = HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
        dhmodel.setServiceNo(serverNo);
        dhmodel.setUserSeq(userSeq);
        dhmodel.SetHeartRecordId(recordId);

        com.google.gson.Gson gson = new com.google.gson.Gson();

        String heartRecordString = gson.toJson(dhmodel,
                DownloadHeartModel.class);

        // Built before the cache check but used only in the network branch.
        BaseParam bp = new BaseParam();
        // 获取心电文件
        bp.putService("DOWLOAD_HEART");

        bp.putInfo(heartRecordString);

        heartRecordIdString = recordId;

        // Every stored row for the id is replayed, and each one that passes validation starts its
        // own graph screen.
        if (HeartRecordPoTable.getInstance().search(heartRecordIdString)) {
            List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
            hpo = HeartRecordPoTable.getInstance().readHHreatRecord(
                    heartRecordIdString);
            // One object is reused; all three fields are overwritten before each call, so no
            // values carry over from the previous row.
            HHreatRecordPo hro = new HHreatRecordPo();
            for (int i = 0; i < hpo.size(); i++) {
                hro.setArg(hpo.get(i).getArg());
                hro.setEcg64(hpo.get(i).getEcg64());
                hro.setHeartRecordId(hpo.get(i).getHeartRecordId());
                LocalDownHeart(hro.getEcg64(), hro.getHeartRecordId(),
                        hro.getArg());
            }

        } else {
            AToolHttp ath = new AToolHttp();
            ath.post("http://203.0.113.10:29203/api/mCloud?", bp, new ParseDownloadHeart());
        }
    }

    /**
     * 解析心电数据
     */
    private class ParseDownloadHeart extends AjaxCallBack<String> {
        /**
         * Calls only the superclass, so a failed download shows no message.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }

        /**
         * The parser returns the Base64 ECG string; the whole response is kept as arg so
         * LocalDownHeart can re-parse the device type and drawing properties later.
         */
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            DownloadHeartParser dhParser = new DownloadHeartParser();

            String ECG64 = (String) dhParser.parser(t);

            // 数据存入本地
            HHreatRecordPo msg = new HHreatRecordPo();
            msg.setEcg64(ECG64);
            msg.setArg(t);
            msg.setHeartRecordId(heartRecordIdString);

            // Stays false on every rejected path, and those paths end in the error toast after the
            // checks.
            boolean bRst = false;
            if (dhParser.status == BaseParser.SUCCESS_CODE) {
                // A Base64 string shorter than 1000 characters is rejected.
                if (ECG64 != null && ECG64.length() >= 1000) {
                    String deviceType = dhParser.getDeviceType();
                    // A null device type is rejected, an empty one falls back to the E100 device's
                    // data properties, and any other value uses the properties parsed from
                    // getHeartDrawPro.
                    if (deviceType == null) {
                        bRst = false;
                    } else {
                        EcgDataProFactory mEcgDataPro = null;

                        // Both tests check for an empty string.
                        if ("".contentEquals(deviceType)
                                || deviceType.length() == 0) {
                            final Communicate ecgDevice = EcgFactory
                                    .getEcgInstance("E100");
                            // 没有设备时数据保持为空，下面提示数据异常
                            if (ecgDevice != null) {
                                // If there is no E100 instance, mEcgDataPro stays null and the
                                // check below rejects the data.
                                mEcgDataPro = (EcgDataProFactory) ecgDevice
                                        .getDataPro();
                            }
                        } else {
                            Gson gson = new Gson();
                            mEcgDataPro = gson.fromJson(
                                    dhParser.getHeartDrawPro(),
                                    EcgDataProFactory.class);
                        }

                        // The properties must pass checkAllIsValid before the data is decoded.
                        if (mEcgDataPro == null || !mEcgDataPro.checkAllIsValid()) {
                            bRst = false;
                        } else {
                            byte[] ecgSource = null;
                            String ecgStr = ECG64;
                            // A decode failure returns right after its own toast, so the shared
                            // error toast is skipped and nothing is cached.
                            try {
                                ecgSource = Base64.decode(ecgStr);
                            } catch (Exception e) {
                                Utils.Toast(HeartHistoryRecordList.this, "数据异常，无法显示");
                                return;
                            }

                            Intent serverIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            // getDataBytes selects the sample width: 2 builds shorts, 4 builds
                            // ints, and any other value passes the raw bytes. For example, 1000
                            // decoded bytes give 500 shorts or 250 ints.
                            switch (mEcgDataPro.getDataBytes()) {
                                case 2:
                                    short[] inputS16DataBuf = null;
                                    // Fewer than two bytes leaves the buffer null, and null is
                                    // what goes into the bundle.
                                    if (ecgSource != null
                                            && 2 <= ecgSource.length) {
                                        inputS16DataBuf = new short[ecgSource.length
                                                / 2];

                                        for (int i = 0, j = 0; i < ecgSource.length; i += 2, j++) {
                                            // Each pair is passed to getU16Value with its second
                                            // byte first, then cast to a signed short.
                                            inputS16DataBuf[j] = (short) DataUtil
                                                    .getU16Value(
                                                            ecgSource[i + 1],
                                                            ecgSource[i + 0]);
                                        }
                                    }

                                    // The same extra key carries a short[], int[] or byte[],
                                    // depending on the width.
                                    mBundle.putShortArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            inputS16DataBuf);
                                    break;
                                case 4:
                                    int[] inputS32DataBuf = null;
                                    if (ecgSource != null
                                            && 4 <= ecgSource.length) {
                                        inputS32DataBuf = new int[ecgSource.length
                                                / 4];

                                        for (int i = 0, j = 0; i < ecgSource.length; i += 4, j++) {
                                            // Each group of four bytes is passed to getU32Value in
                                            // reverse order, last byte first.
                                            inputS32DataBuf[j] = (int) DataUtil
                                                    .getU32Value(
                                                            ecgSource[i + 3],
                                                            ecgSource[i + 2],
                                                            ecgSource[i + 1],
                                                            ecgSource[i + 0]);
                                        }
                                    }
                                    mBundle.putIntArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            inputS32DataBuf);
                                    break;
                                default:
                                    mBundle.putByteArray(
                                            "Requst.Draw.EcgGraph.Key.Ecg.Data",
                                            ecgSource);
                                    break;
                            }

                            Gson gson = new Gson();
                            String strEcgDataPro = gson.toJson(mEcgDataPro,
                                    EcgDataProFactory.class);

                            // The validated properties travel as JSON under their own key, so the
                            // graph screen gets the same settings used here.
                            mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
                                    strEcgDataPro);

                            // May be null when no report entry matched the record.
                            mBundle.putString("diaproposedata", diaPropose);
                            serverIntent.putExtras(mBundle);
                            serverIntent.setClass(HeartHistoryRecordList.this,
                                    EcgGraphActivity.class);
                            startActivity(serverIntent);
                            // The cache is written only after a successful launch, so only data
                            // that passed every check is stored; the next tap on this id takes the
                            // local path.
                            HeartRecordPoTable.getInstance().save(msg, heartRecordIdString);
                            bRst = true;
                        }
                    }
                }

                if (!bRst) {
                    Utils.Toast(HeartHistoryRecordList.this, "数据异常，无法显示");
                }
            } else {
                // A non-success parser status gets its own message, and nothing is cached.
                Utils.Toast(HeartHistoryRecordList.this, "数据异常");
            }
        }
    }

    /**
     * Repeats the validation and decoding of ParseDownloadHeart on cached data. Every failure
     * returns silently, with no toast and no cache write.
     */
    private void LocalDownHeart(String ECG64, String recordTimeId, String arg) {
        DownloadHeartParser dhParser = new DownloadHeartParser();


        // The return value is ignored; the call only fills the parser so getDeviceType and
        // getHeartDrawPro work, while the samples come from the stored ECG64.
        dhParser.parser(arg);

        String ECG_base64 = ECG64;

        if (ECG_base64 != null && ECG_base64.length() >= 1000) {
            String deviceType = dhParser.getDeviceType();
            if (deviceType != null) {
                EcgDataProFactory mEcgDataPro = null;

                if ("".contentEquals(deviceType) || deviceType.length() == 0) {
                    final Communicate ecgDevice = EcgFactory
                            .getEcgInstance("E100");
                    // With no default device the method returns without any message.
                    if (ecgDevice == null) {
                        return;
                    }
                    mEcgDataPro = (EcgDataProFactory) ecgDevice.getDataPro();
                } else {
                    Gson gson = new Gson();
                    mEcgDataPro = gson.fromJson(dhParser.getHeartDrawPro(),
                            EcgDataProFactory.class);
                }

                if (mEcgDataPro != null && mEcgDataPro.checkAllIsValid()) {
                    byte[] ecgSource = null;
                    String ecgStr = ECG64;
                    try {
                        ecgSource = Base64.decode(ecgStr);
                    } catch (Exception e) {
                        return;
                    }

                    Intent serverIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    // Same width-based conversion as in ParseDownloadHeart: two bytes make a
                    // short, four make an int, and anything else passes the raw bytes.
                    switch (mEcgDataPro.getDataBytes()) {
                        case 2:
                            short[] inputS16DataBuf = null;
                            if (ecgSource != null
                                    && 2 <= ecgSource.length) {
                                inputS16DataBuf = new short[ecgSource.length
                                        / 2];

                                for (int i = 0, j = 0; i < ecgSource.length; i += 2, j++) {
                                    inputS16DataBuf[j] = (short) DataUtil
                                            .getU16Value(ecgSource[i + 1],
                                                    ecgSource[i + 0]);
                                }
                            }

                            mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    inputS16DataBuf);
                            break;
                        case 4:
                            int[] inputS32DataBuf = null;
                            if (ecgSource != null
                                    && 4 <= ecgSource.length) {
                                inputS32DataBuf = new int[ecgSource.length
                                        / 4];

                                for (int i = 0, j = 0; i < ecgSource.length; i += 4, j++) {
                                    inputS32DataBuf[j] = (int) DataUtil
                                            .getU32Value(ecgSource[i + 3],
                                                    ecgSource[i + 2],
                                                    ecgSource[i + 1],
                                                    ecgSource[i + 0]);
                                }
                            }
                            mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    inputS32DataBuf);
                            break;
                        default:
                            mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
                                    ecgSource);
                            break;
                    }

                    Gson gson = new Gson();
                    String strEcgDataPro = gson.toJson(mEcgDataPro,
                            EcgDataProFactory.class);

                    mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
                            strEcgDataPro);

                    mBundle.putString("diaproposedata", diaPropose);
                    serverIntent.putExtras(mBundle);
                    serverIntent.setClass(HeartHistoryRecordList.this,
                            EcgGraphActivity.class);
                    // Unlike the online path, nothing is saved here because the data already came
                    // from the cache.
                    startActivity(serverIntent);
                }
            }
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        // The back button closes the screen; the query button builds a date range from the time
        // radio group, and does nothing if neither option is checked.
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.btn_query:
                if (mRadioGroupTime.getCheckedRadioButtonId() == R.id.et_week) {

                    // 7天内

                    String today = DateTimeFormatter
                            .formatAsSqlTime(System.currentTimeMillis());
                    // The week range runs from getPreviousWeekTime up to the current time.
                    String weekLater = DateTimeFormatter
                            .getPreviousWeekTime();
                    getData(weekLater, today);
                } else if (mRadioGroupTime.getCheckedRadioButtonId() == R.id.et_month) {
                    // 一个月以内


                    String today = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
                    // Calendar.add rolls the year back when needed, so in January the start is
                    // December of the previous year.
                    Calendar calendar = Calendar.getInstance();
                    int beforeMonth = -1;
                    calendar.add(Calendar.MONTH, beforeMonth);
                    // Only year and month are kept, so a query in March starts at the previous
                    // February with no day part before formatDateNoHour reformats it.
                    SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM");
                    String date = dft.format(calendar.getTime());

                    getData(date, today);
                }


                break;

            default:
                break;
        }
    }

    private android.widget.RadioGroup.OnCheckedChangeListener mChangeRadio = new android.widget.RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both branches are empty; the time selection is read only when the query button is
            // pressed.
            if (checkedId == mRadioWeek.getId()) {
            } else if (checkedId == mRadioMonth.getId()) {
            }
        }
    };

    private android.widget.RadioGroup.OnCheckedChangeListener mChangeRadioStatus = new android.widget.RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both branches are empty, and the status selection is not read when the list is
            // queried.
            if (checkedId == mRadioException.getId()) {
            } else if (checkedId == mRadioOk.getId()) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mDialogHelper must exist before setupRootLayout, because setupView starts the first
        // query and the online path shows the loading dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_heart_history_recorddata);
        mDialogHelper = new ProgressDialogHelper(this);
        setupRootLayout();
    }

    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    private void setupView() {
        // The adapter must be attached before the initial query, because both load paths write to
        // HealthRecordAdapter.
        mListView = (ListView) findViewById(R.id.heartBeatDiagList);
        HealthRecordAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_1);
        mListView.setAdapter(HealthRecordAdapter);
        mListView.setOnItemClickListener(this);


        mRadioGroupTime = (RadioGroup) findViewById(R.id.et_time);
        mRadioGroupTime.setOnCheckedChangeListener(mChangeRadio);
        mRadioGroupStatu = (RadioGroup) findViewById(R.id.et_status);

        mRadioGroupTime.setOnCheckedChangeListener(mChangeRadioStatus);

        mRadioWeek = (RadioButton) findViewById(R.id.et_week);
        mRadioMonth = (RadioButton) findViewById(R.id.et_month);
        mRadioException = (RadioButton) findViewById(R.id.et_exception);
        mRadioOk = (RadioButton) findViewById(R.id.et_ok);

        btn_query = (Button) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);

        // Both layouts must be found before getData runs, because the offline path changes their
        // visibility synchronously.
        root_noData = (LinearLayout) findViewById(R.id.root_noData);

        record_layout = (LinearLayout) findViewById(R.id.record_layout);

        // 默认查一周
        String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
        String weekLater = DateTimeFormatter.getPreviousWeekTime();
        // The first load covers the last week, matching the week option.
        getData(weekLater, currTime);

    }

    /**
     * 设置标题
     */
    private void setupActionBar() {
        // The left button reports to onClick with actionbar_left_btn, which finishes the activity.
        getActivityHelper().setActionBarTitle("心电");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    /**
     * Picks the diagnosis for the tapped record, then always moves on to the download, except when
     * the parser status is not success.
     */
    private class CallReportBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            System.out.println("json = " + t);
            ReportParser parser = new ReportParser();
            mData = (List) parser.parser(t);
            Log.i("HeartHistory", "mDataLength=" + mData.size());

            if (parser.status == BaseParser.SUCCESS_CODE) {
                if (mData != null && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {

                        // There is no break, so when several entries share the send time the last
                        // one supplies the diagnosis.
                        if (mData.get(i).sendDateTime.equals(item_sendtime)) {
                            diaPropose = mData.get(i).diagnosis;
                        }

                    }

                } else {
                    // Having no report entries only shows a toast; the download below still runs
                    // with diaPropose null.
                    Toast.makeText(getApplicationContext(),
                            "没有诊断数据", Toast.LENGTH_LONG).show();
                }
                requestDownloadHeart(recordId);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // A failed report request still opens the ECG, just without a diagnosis.
            requestDownloadHeart(recordId);
        }
    }

    // 健康报告请求字段
    public class ReportModel extends BaseRequest {

        // 以下为个性化字段，需要的时候自定义字段
        public String beginDateTime;
        public String endDateTime;
        /**
         * Defaults to 20; setHeartData does not change it.
         */
        public int maxRecordPer = 20;
        public String dataType = "";
        public String resType = "";

        /**
         * Request body for GET_HEALTH_REPORT, serialized by setHeartData together with the
         * inherited base fields.
         */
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Connectivity is checked again at tap time: offline goes straight to the cache lookup
        // with no report request, while online fetches the report first.
        if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            // The formatted local id becomes the key that requestDownloadHeart looks up in
            // HeartRecordPoTable.
            recordId = DateTimeFormatter
                    .formatDateNoHour(localHeartRecords.get(position).getId());
            Log.i("HeartRecordList",
                    "RecordLocalTime="
                            + DateTimeFormatter
                            .formatDateNoHour(localHeartRecords.get(position).getId())
                            + localHeartRecords.get(position).getId());
            // 去下载心电数据
            requestDownloadHeart(recordId);
        } else {
            recordId = heartRecordList.get(position).recordId;
            Log.i("HeartRecordList",
                    "RecordSendTime=" + heartRecordList.get(position).sendDateTime
                            + recordId);
            // Must be stored before setHeartData so CallReportBack can match report entries
            // against it.
            item_sendtime = heartRecordList.get(position).sendDateTime;
            setHeartData(heartRecordList.get(position).sendDateTime);
        }
    }
}
