/*
 * Shows the user's sports records grouped under record-time headers, and keeps them in sync with a
 * remote service. onCreate shows a loading dialog and posts a fetch request. Its callback saves
 * any records not yet stored locally, then always calls loadData, whether the request succeeded or
 * failed. loadData rebuilds the list from WidgetsTable, sorts it newest first, and maps each list
 * position to either a header or a record. It then uploads every record still flagged as not
 * uploaded. A long press opens a confirm dialog, and confirming deletes the record at the stored
 * position. Returning from AddSportsActivity with RESULT_OK reloads the list.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.AddDietActivity.WidgetsModel;
import com.solmeza.healthe100.DietMonitorActivity.WidgetsRecord;
import com.solmeza.healthe100.db.WidgetsTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.WidgetsRecordParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class SportsMonitorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * This type code tags every record this screen reads, saves and uploads. It also selects the
     * rows in WidgetsTable.
     */
    private static final String SPORTS_TYPE = "2";
    private Button bt_history;

    private ListView lv_sports_records;
    private List<WidgetsRecord> list;
    private SportsRecordAdapter adapter;
    private WidgetsTable mWidgetsTable;
    private String serviceNo;
    private int userSeq;
    private ProgressDialogHelper helper;
    /**
     * date maps a list position to a header text, and data maps a list position to a record.
     * Together they fill the positions 0 to size−1 with no gaps, and the adapter relies on that.
     */
    private Map<Integer, String> date;
    private Map<Integer, WidgetsRecord> data;
    private AlertDialog dialog;
    /**
     * The ListView position chosen by the last long press. Only the confirm button of the delete
     * dialog reads it.
     */
    private int deletePosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helper = new ProgressDialogHelper(this);
        mWidgetsTable = WidgetsTable.getInstance();
        serviceNo = HomeActivity.getServiceNo(getApplicationContext());
        userSeq = HomeActivity.getUserSeq(getApplicationContext());
        setContentView(R.layout.root_widgets_sports_monitor);

        // The views must exist before any callback reaches loadData, because loadData attaches the
        // adapter to lv_sports_records.
        setupRootLayout();
        helper.showLoading("正在加载数据，请稍后...");
        SyncNet2Local();
    }

    /**
     * Sends the service number, user sequence and sports type as a JSON info field under the
     * GENE_GET_HEALTH service. Nothing is shown until GetSportsCallBack runs, since both of its
     * outcomes call loadData.
     */
    private void SyncNet2Local() {
        WidgetsModel model = new WidgetsModel();
        model.setServiceNo(serviceNo);
        model.setUserSeq(userSeq);
        model.setType(SPORTS_TYPE);

        Gson gson = new Gson();
        String value = gson.toJson(model, WidgetsModel.class);

        BaseParam param = new BaseParam();
        param.putService("GENE_GET_HEALTH");
        param.putInfo(value);

        AToolHttp mHttp = new AToolHttp();
        mHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new GetSportsCallBack());
    }

    private void loadData() {
        // list is replaced on every call, so uploadData always iterates over a non-null list, even
        // when the table has no data.
        list = new ArrayList<WidgetsRecord>();
        if (mWidgetsTable.hasData(SPORTS_TYPE)) {
            Cursor cursor = mWidgetsTable.query(SPORTS_TYPE);
            while (cursor != null && cursor.moveToNext()) {
                WidgetsRecord mWidgetsRecord = new WidgetsRecord();
                mWidgetsRecord.setRecordDate(cursor.getString(cursor.getColumnIndex("_RECORDTIME")));
                mWidgetsRecord.setItem(cursor.getString(cursor.getColumnIndex("_ITEM")));
                mWidgetsRecord.setCreateDate(cursor.getString(cursor.getColumnIndex("_DATE")));
                mWidgetsRecord.setData(cursor.getString(cursor.getColumnIndex("_DATA")));
                mWidgetsRecord.setHeat(cursor.getString(cursor.getColumnIndex("_HEAT")));
                mWidgetsRecord.setType(cursor.getString(cursor.getColumnIndex("_TYPE")));
                mWidgetsRecord.setIsupload(cursor.getString(cursor.getColumnIndex("_ISUPLOAD")));
                // Inserting at index 0 reverses the cursor order. The sort below then fixes the
                // final order, newest record time first.
                list.add(0, mWidgetsRecord);
            }
            cursor.close();
            Collections.sort(list, new Comparator<WidgetsRecord>() {

                @Override
                public int compare(WidgetsRecord lhs, WidgetsRecord rhs) {
                    try {
                        long dvLhs = DateTimeFormatter.SQL_TIME_FORMAT.parse(lhs.getRecordDate()).getTime();
                        long dvRhs = DateTimeFormatter.SQL_TIME_FORMAT.parse(rhs.getRecordDate()).getTime();


                        // Comparing a later time with an earlier one gives a positive diff, which
                        // returns −1, so later times come first. If either date fails to parse,
                        // the pair counts as equal.
                        long diff = dvLhs - dvRhs;
                        if (diff < 0) {
                            return 1;
                        }
                        if (diff > 0) {
                            return -1;
                        }
                    } catch (Exception e) {
                    }
                    return 0;

                }
            });
            date = new HashMap<Integer, String>();
            data = new HashMap<Integer, WidgetsRecord>();

            // Each new record time gets a header row, followed by its records
            int index = 0;
            String preTime = "";
            // A change in record time starts a header. For record times A, A, B the loop puts
            // header A at 0, records at 1 and 2, header B at 3 and the record at 4. That gives a
            // count of 2 + 3 = 5.
            for (WidgetsRecord widgetsRecord : list) {
                if (preTime.equals(widgetsRecord.getRecordDate())) {
                    data.put(index, widgetsRecord);
                } else {
                    date.put(index, widgetsRecord.getRecordDate());
                    index++;
                    data.put(index, widgetsRecord);
                }
                preTime = widgetsRecord.getRecordDate();
                index++;
            }

            adapter = new SportsRecordAdapter();
            lv_sports_records.setAdapter(adapter);
        } else {
            Utils.Toast(getApplicationContext(), "今天您还没有添加过运动记录");
        }
        // helper is set to null so that later reloads, after a delete or an add, do not try to
        // dismiss the loading dialog again.
        if (helper != null) {
            helper.dismissDialog();
            helper = null;
        }
        uploadData();
    }

    private void uploadData() {
        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            for (final WidgetsRecord mWidgetsRecord : list) {
                // Only records flagged "0" are sent. Records saved from the server carry "1", and
                // UploadCallBack sets the flag to "1" after a successful upload.
                if ("0".equals(mWidgetsRecord.getIsupload())) {
                    upload(mWidgetsRecord);
                }
            }
        }
    }

    /**
     * Copies the record's fields into a GENE_ADD_HEALTH request with fixed units. The callback is
     * bound to this record so that a success marks exactly this record as uploaded.
     */
    private void upload(final WidgetsRecord mWidgetsRecord) {
        WidgetsModel addModel = new WidgetsModel();
        addModel.setServiceNo(serviceNo);
        addModel.setUserSeq(userSeq);
        addModel.setDate(mWidgetsRecord.getCreateDate());
        addModel.setRecordtime(mWidgetsRecord.getRecordDate());
        addModel.setItem(mWidgetsRecord.getItem());
        addModel.setData(mWidgetsRecord.getData());
        addModel.setHeat(mWidgetsRecord.getHeat());
        addModel.setType(SPORTS_TYPE);
        addModel.setDataUnit("分钟");
        addModel.setHeatUnit("大卡");
        final Gson addGson = new Gson();
        String addValue = addGson.toJson(addModel, WidgetsModel.class);

        BaseParam addParam = new BaseParam();
        addParam.putService("GENE_ADD_HEALTH");
        addParam.putInfo(addValue);
        AToolHttp addHttp = new AToolHttp();
        addHttp.post("http://203.0.113.10:29203/api/mCloud?", addParam, new UploadCallBack(mWidgetsRecord));
    }

    private class UploadCallBack extends AjaxCallBack<String> {
        private WidgetsRecord record;

        public UploadCallBack(WidgetsRecord mWidgetsRecord) {
            this.record = mWidgetsRecord;

        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);

            // An anonymous subclass is used only to read the status out of the response.
            BaseParser mBaseParser = new BaseParser() {
            };
            mBaseParser.parser(t);

            if (mBaseParser.status == BaseParser.SUCCESS_CODE) {
                // Records are looked up by create date. A failed or rejected upload leaves the
                // flag at "0", so the next loadData tries the upload again.
                mWidgetsTable.updateStatus(record.getCreateDate(), "1");
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }

    private class GetSportsCallBack extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            WidgetsRecordParser mWidgetsRecordParser = new WidgetsRecordParser();
            List<WidgetsRecord> mRecords = (List<WidgetsRecord>) mWidgetsRecordParser.parser(t);
            if (mWidgetsRecordParser.status == BaseParser.SUCCESS_CODE) {
                if (mRecords != null && mRecords.size() > 0) {
                    for (WidgetsRecord mWidgetsRecord : mRecords) {
                        // The create date serves as the key here. Server records already present
                        // locally are skipped, and new ones are saved with upload flag "1" so they
                        // are not sent back.
                        if (!mWidgetsTable.isExist((mWidgetsRecord.getCreateDate()))) {
                            mWidgetsTable.save(mWidgetsRecord.getItem(), mWidgetsRecord.getRecordDate(),
                                    mWidgetsRecord.getData(), mWidgetsRecord.getHeat(),
                                    SPORTS_TYPE, "1", mWidgetsRecord.getCreateDate());
                        }
                    }
                }
            }
            // Runs after any successful response, even one with a non-success status or no
            // records, so that the loading dialog is dismissed.
            loadData();

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // A failed fetch still shows whatever records are stored locally.
            loadData();
        }
    }

    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupView() {

        lv_sports_records = (ListView) findViewById(R.id.lv_sports_records);
        lv_sports_records.setOnItemLongClickListener(this);
        bt_history = (Button) findViewById(R.id.bt_history);
        bt_history.setOnClickListener(this);

    }

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("运动监测");
        getActivityHelper().setupActionLeftButton("返回", this);
        getActivityHelper().setupActionRightButton("添加", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                Intent intent = new Intent(getApplicationContext(), AddSportsActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            // The two dialog buttons arrive here because the confirm dialog is created with this
            // activity as its click listener.
            case R.id.bt_dialog_left:
                dialog.dismiss();
                break;
            case R.id.bt_dialog_right:
                dialog.dismiss();
                // deletePosition is a ListView position, which is also the key into data.
                mWidgetsTable.delete(data.get(deletePosition).getCreateDate());
                // When this was the only record, the maps are cleared by hand. loadData would find
                // no data and leave them, and the adapter, unchanged.
                if (data.size() == 1) {
                    date.clear();
                    data.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    loadData();
                }
                break;
            case R.id.bt_history:
                Intent historyIntent = new Intent(getApplicationContext(), HistorySummaryActivity.class);
                startActivity(historyIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    private class SportsRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A header and a record never share a position, so the row count is the size of both
            // maps added together.
            return date.size() + data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View dateView = null;
            if (date.containsKey(position)) {
                // Header rows are built fresh each time and never reuse convertView.
                TextView tv_date = new TextView(getApplicationContext());
                dateView = tv_date;
                tv_date.setText(date.get(position));
                tv_date.setTextColor(Color.BLACK);
                tv_date.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_date.setTextSize(20);
                tv_date.setClickable(true);
                tv_date.setFocusable(true);
            } else {
                SportsRecordHolder holder;
                // A recycled header view is a bare TextView with no holder tag, so a record row
                // inflates a new layout instead of reusing it.
                if (convertView == null || convertView instanceof TextView) {
                    holder = new SportsRecordHolder();
                    convertView = View.inflate(getApplicationContext(), R.layout.item_sports_record, null);
                    holder.tv_sports_item = (TextView) convertView.findViewById(R.id.tv_sports_item);
                    holder.tv_sports_time = (TextView) convertView.findViewById(R.id.tv_sports_time);
                    holder.tv_sports_heat = (TextView) convertView.findViewById(R.id.tv_sports_heat);
                    convertView.setTag(holder);
                } else {
                    holder = (SportsRecordHolder) convertView.getTag();
                }
                holder.tv_sports_item.setText(data.get(position).getItem());
                holder.tv_sports_time.setText("运动时长" + data.get(position).getData() + "分钟");
                holder.tv_sports_heat.setText("消耗热量" + data.get(position).getHeat() + "大卡");
            }

            // Returns the header view when one was built; otherwise it returns the recycled or
            // newly inflated record row.
            return dateView == null ? convertView : dateView;
        }

    }

    private class SportsRecordHolder {
        public TextView tv_sports_time;
        public TextView tv_sports_item;
        public TextView tv_sports_heat;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        deletePosition = position;
        dialog = ProgressDialogHelper.showTemplateDialog(this, "确定要删除这条记录吗？", "取消", "确定", this);
        // Returning true consumes the long press, so no item click fires after it.
        return true;
    }
}
