/*
 * Shows a list of health reports fetched from the server. onCreateView only inflates the layout,
 * and onActivityCreated then sets up the title, the back button and the list view through the
 * stored root view. setData builds a ReportModel asking for data type "0" and return type "0" from
 * 2011-01-01 with an empty end date and 20 records per page, serializes it with Gson and posts it
 * under GET_HEALTH_REPORT. The nested CallBack parses the reply into mData and attaches a new
 * adapter, which renders each entry's reportInfo text.
 */
package com.solmeza.healthe100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 健康报告fragment
 */
public class FmReportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from getView() in onActivityCreated; every setup lookup goes through it, so those
     * methods must run only after that point.
     */
    private View mView;
    private ListView mListView;
    private MyAdapter mMyAdapter = new MyAdapter();
    /**
     * Replaced as a whole when a response arrives, not appended to, and read by the adapters each
     * time they are asked for a count or a row.
     */
    private List<ReportParser.ReportLST> mData = new ArrayList<>();
    public SimpleDateFormat SQL_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_freedback_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view built in onCreateView, which already exists by the time this
        // runs.
        mView = getView();
        setupRootLayout();
    }

    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    private void setupView() {
        mListView = (ListView) mView.findViewById(R.id.listView1);
        // Attached over the still-empty list, so nothing is shown until the reply is parsed.
        mListView.setAdapter(mMyAdapter);
    }

    private void setupActionBar() {
        TextView activityTitle = (TextView) mView.findViewById(R.id.actionbar_compat_text);
        activityTitle.setText("健康报告");
        Button btn_left = ((Button) mView.findViewById(R.id.actionbar_left_btn));
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setText("返回");
        // Clicks are routed to this fragment's onClick, which picks the action by view id.
        btn_left.setOnClickListener(this);

    }

    @Override
    protected void setData() {
        showProgressDialog(R.string.progress_title, R.string.progress_message);
        ReportModel model = new ReportModel(mMainActivity);
        Gson gson = new Gson();
        Utils.dateFormatYMD(new Date(2000, 1, 1).getTime());
        model.setDataType("0");
        model.setResType("0");
        // The start date is fixed, and the end date is sent as an empty string rather than left
        // null.
        model.setBeginDateTime("2011-01-01");
        model.setEndDateTime("");
        String json = gson.toJson(model, ReportModel.class);
        BaseParam param = new BaseParam();
        param.putService("GET_HEALTH_REPORT");
        param.putInfo(json);
        showProgressDialog(R.string.progress_title, R.string.progress_message);
        AToolHttp http = new AToolHttp();
        // The request runs asynchronously; the list is filled later by CallBack.
        http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
    }

    /**
     * For example, a date of 2011-01-01 at noon gives "2011-01-01 12:00:00"; java.sql.Date is a
     * java.util.Date, so the formatter accepts it.
     */
    public String formatAsSqlTime(Date date) {
        return SQL_TIME_FORMAT.format(date);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it pops this fragment off the back stack straight
        // away; any other id does nothing.
        switch (v.getId()) {
            case R.id.actionbar_left_btn: {
                getFragmentManager().popBackStackImmediate();
            }
            break;

            default:
                break;
        }

    }

    /**
     * Request body; fields keep their defaults (20 per page, empty type strings) unless a setter
     * changes them before serialization.
     */
    public class ReportModel extends BaseRequest {

        public String beginDateTime; // beginDateTime String 测量开始时间
        public String endDateTime;  //endDateTime String 测量结束时间
        public int maxRecordPer = 20;// maxRecordPer int 每页最大记录数
        public String dataType = ""; //dataType String 测量数据类型
        public String resType = ""; //resType String 返回类型

        public ReportModel(MainActivity mainActivity) {
            super(mainActivity);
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

    /**
     * Reads the enclosing mData on every call, so any instance sees the latest list reference.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and only inflates a new one when none is.
            if (convertView == null) {
                convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_freedback_listitem, null);
            }
            TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            LinearLayout root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            TextView txtText = (TextView) convertView.findViewById(R.id.txtText_jianyi);
            // The row's text is overwritten on every call, so a recycled row never keeps an
            // earlier entry's report text.
            ReportParser.ReportLST data = mData.get(position);
            String reportInfo = data.reportInfo;
            txtText.setText(reportInfo);

            return convertView;
        }

    }

    private class CallBack extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            dissProgressDialog();
            if (!isDestoryView) {
                ReportParser parser = new ReportParser();
                // The parser returns the entries as a new list, which becomes the data behind the
                // list view.
                mData = parser.parser(t);
                // A fresh adapter is set so the list view rebuilds its rows from the new mData.
                mListView.setAdapter(new MyAdapter());

                if (parser.status == BaseParser.SUCCESS_CODE) {
                    Utils.Toast(mMainActivity, parser.error + "");
                } else {
                    Utils.Toast(mMainActivity, parser.error + "");
                }
            }

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Only the progress dialog is closed on failure; no message is shown to the user.
            dissProgressDialog();
            if (isDestoryView) {
            }
        }
    }

}
