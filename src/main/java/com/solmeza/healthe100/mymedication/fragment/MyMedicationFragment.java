/*
 * Shows current medications in a swipe list whose single menu action stops a drug. initData
 * fetches records with dataState "0" as GET_DRUG and, when the count changes, builds a
 * SwipeMenuListView over the returned list, keeping that list in a field shared with the adapter.
 * A swipe-menu tap saves the row index and opens a dialog with a cause field, filled from a popup
 * of fixed causes, and a date field. Confirming checks the stop date against the start date and
 * sends UPDATE_DRUG; success removes the row, stores the changed record locally and refreshes the
 * list.
 */
package com.solmeza.healthe100.mymedication.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.db.LocalMyMedicationTable;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;
import com.solmeza.healthe100.mymedication.mod.MyMedication;
import com.solmeza.healthe100.mymedication.mod.UpdateDrugModel;
import com.solmeza.healthe100.mymedication.request.MyMedicationRequest;
import com.solmeza.healthe100.mymedication.request.UpdateDrugRequest;
import com.solmeza.healthe100.mymedication.view.SwipeMenu;
import com.solmeza.healthe100.mymedication.view.SwipeMenuCreator;
import com.solmeza.healthe100.mymedication.view.SwipeMenuItem;
import com.solmeza.healthe100.mymedication.view.SwipeMenuListView;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.DensityUtil;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.List;

public class MyMedicationFragment extends MyMedicationBaseFragment implements
        View.OnClickListener {

    private SwipeMenuListView mListView;
    private MyMedicationAdapter adapter;
    private List<DrugManagerModel> list;
    private AlertDialog dialog;
    private EditText et_stop_cause;
    private EditText et_stop_date;

    /**
     * Its indexes 0 to 2 are what selectedStopCausePosition holds and what is sent as item1.
     */
    private String[] stopCause = {"遵医嘱换药", "病愈停服", "其他原因"};
    /**
     * Row in list that the stop dialog acts on; the swipe-menu click sets it just before
     * showDialog.
     */
    private int selectedPosition = 0;
    /**
     * Set only by a choice in the cause popup; it starts at 0, matching the first cause.
     */
    private int selectedStopCausePosition = 0;
    /**
     * Current cause popup; it is cleared after a choice so that the next tap builds a fresh one.
     */
    private PopupWindow pw;

    private ProgressDialogHelper helper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads as soon as the host activity is created, so this tab has data before any tab
        // button is tapped.
        initData();
    }

    @Override
    public void initData() {
        final MyMedication mod = new MyMedication();
        mod.setServiceNo(HomeActivity.getServiceNo(getActivity()));
        mod.setUserSeq(HomeActivity.getUserSeq(getActivity()));
        mod.setDataState("0");
        new MyMedicationRequest(getActivity(), framelayout, this,
                loadingEmptyView, loadingEmptyView) {

            @Override
            public void createSuccessView(List<DrugManagerModel> list) {
                // A same-count reply keeps the existing list view and adapter, so the list field
                // also keeps the earlier records.
                if (list.size() != fragment.size) {
                    fragment.size = list.size();
                    // Shared by reference with the adapter built below, so the stop flow's remove
                    // followed by notifyDataSetChanged updates the screen.
                    MyMedicationFragment.this.list = list;
                    mListView = new SwipeMenuListView(getActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    mListView.setLayoutParams(params);
                    SwipeMenuCreator creator = new SwipeMenuCreator() {

                        @Override
                        public void create(SwipeMenu menu) {
                            // Each row gets the same single button, so the menu index passed to
                            // onMenuItemClick is not needed and is ignored.
                            SwipeMenuItem openItem = new SwipeMenuItem(
                                    getActivity());
                            openItem.setBackground(new ColorDrawable(
                                    getActivity().getResources().getColor(
                                            R.color.app_color)));
                            openItem.setWidth(DensityUtil.dip2px(getActivity(),
                                    90));
                            openItem.setTitle("停服");
                            openItem.setTitleSize(18);
                            openItem.setTitleColor(Color.WHITE);
                            menu.addMenuItem(openItem);
                        }
                    };

                    mListView.setMenuCreator(creator);
                    mListView
                            .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                    selectedPosition = position;
                                    showDialog();

                                    return true;
                                }
                            });

                    adapter = new MyMedicationAdapter(list);
                    mListView.setAdapter(adapter);
                    addView(mListView);
                }
            }
        }.request(mod, "GET_DRUG");
    }

    /**
     * Parses the code as an int, so a non-numeric or null value throws NumberFormatException.
     * Known codes map to fixed labels; for example "3" gives the blood-sugar label, while an
     * unlisted code such as "4" gives null.
     */
    private String getServiceNameByType(String dateServiceType) {
        String retValue = null;
        switch (Integer.parseInt(dateServiceType)) {
            case 1:
                retValue = "血压";
                break;
            case 11:
                retValue = "血脂";
                break;
            case 3:
                retValue = "血糖";
                break;
            case 9:
                retValue = "尿酸";
                break;
            case 2:
                retValue = "血氧";
                break;
            case 8:
                retValue = "胆固醇";
                break;
            case 0:
                retValue = "心电";
                break;
            case 7:
                retValue = "体质";
                break;
            case 10:
                retValue = "其他";
                break;
        }
        return retValue;
    }

    /**
     * Follows the same scheme as the service labels: "0", "1" and "2" give the day, week and month
     * labels, and any other code returns null.
     */
    private String getPeriodUnit(String periodUnitType) {
        String retValue = null;
        switch (Integer.parseInt(periodUnitType)) {
            case 0:
                retValue = "天";
                break;
            case 1:
                retValue = "周";
                break;
            case 2:
                retValue = "月";
                break;
        }
        return retValue;
    }

    /**
     * Codes 3 and 4 share one label; codes outside 1 to 6 return null.
     */
    private String getUnit(String unitType) {
        String retValue = null;
        switch (Integer.parseInt(unitType)) {
            case 5:
                retValue = "毫升";
                break;
            case 6:
                retValue = "毫克";
                break;
            case 1:
                retValue = "片";
                break;
            case 2:
                retValue = "丸";
                break;
            case 3:
            case 4:
                retValue = "袋";
                break;
        }
        return retValue;
    }

    /**
     * Builds a new dialog on each call and replaces the dialog and field references, so onClick
     * works on the dialog opened last.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        View view = View.inflate(getActivity(), R.layout.dialog_stop_medication, null);
        et_stop_cause = (EditText) view.findViewById(R.id.et_stop_cause);
        et_stop_date = (EditText) view.findViewById(R.id.et_stop_date);
        et_stop_cause.setOnClickListener(this);
        et_stop_date.setOnClickListener(this);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);

        // The defaults are the first cause and the current time formatted by formatAsSqlTime;
        // bt_ok later reads the date text back.
        et_stop_cause.setText("遵医嘱换药");
        String currTime = DateTimeFormatter
                .formatAsSqlTime(System.currentTimeMillis());
        et_stop_date.setText(currTime);

        // Zero spacing lets the custom layout fill the dialog without the default padding around
        // it.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.et_stop_cause:
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getActivity(), R.layout.item_spinner,
                        R.id.tv_item_spinner, stopCause);
                ListView lv_status = new ListView(getActivity());
                lv_status.setAdapter(adapter);
                lv_status.setDivider(null);
                lv_status.setDividerHeight(0);
                lv_status.setCacheColorHint(0);
                lv_status.setAdapter(adapter);
                lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {
                        et_stop_cause.setText(stopCause[i]);
                        selectedStopCausePosition = i;
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                // The popup is as wide as the cause field and drops down directly beneath it;
                // making it focusable lets it take touches while it is open.
                pw = new PopupWindow(lv_status, et_stop_cause.getWidth(),
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);
                // A transparent background drawable; PopupWindow needs a background set to close
                // on outside touches and the back key.
                ColorDrawable dw = new ColorDrawable(0);
                pw.setBackgroundDrawable(dw);
                pw.showAsDropDown(et_stop_cause);
                break;
            case R.id.et_stop_date:
                // The date dialog is given the field itself, and bt_ok reads the field afterwards.
                ProgressDialogHelper.onCreateDateSelectorDialogAsHour(
                        getActivity(), et_stop_date).show();
                break;
            case R.id.bt_cancel:
                dialog.dismiss();
                break;
            case R.id.bt_ok:
                String stopDate = et_stop_date.getText().toString().trim();
                // Both values are longs parsed from digit strings. A stop date equal to or before
                // the start date is rejected locally, for example equal values fail the check, and
                // no request is sent.
                long stopTime = Long.parseLong(DateTimeFormatter.formatDateNoHour(stopDate));
                long startTime = Long.parseLong(list.get(selectedPosition).startDay.time);
                if (stopTime <= startTime) {
                    Utils.Toast("停药日期必须大于服药日期！");
                } else {
                    helper = new ProgressDialogHelper(getActivity());
                    helper.showLoading("请稍后...");
                    // dataState "1" is the same value the history tab queries with. item1 carries
                    // the cause index, for example "2" for the third cause, and the end day gets a
                    // midnight time appended.
                    final UpdateDrugModel mod = new UpdateDrugModel();
                    mod.setDataState("1");
                    mod.setItem1(selectedStopCausePosition + "");
                    mod.setId(list.get(selectedPosition).id);
                    mod.setEndDay(stopDate + " 00:00:00");
                    new UpdateDrugRequest(getActivity()) {
                        @Override
                        public void onFailure() {
                            helper.dismissDialog();
                            Utils.Toast("停服用药失败！");
                        }

                        @Override
                        public void onSuccess(String json) {
                            helper.dismissDialog();
                            dialog.dismiss();
                            // Removes the row at the saved position, then gives the removed record
                            // the same state, end day and cause as the request and writes it to
                            // LocalMyMedicationTable before the adapter is notified.
                            DrugManagerModel record = list.remove(selectedPosition);
                            record.dataState = "1";
                            record.endDay.time = DateTimeFormatter.formatDateNoHour(stopDate);
                            record.item1 = mod.getItem1();
                            LocalMyMedicationTable.getInstance().update(record);
                            MyMedicationFragment.this.adapter.notifyDataSetChanged();
                        }
                    }.request(mod, "UPDATE_DRUG");
                }
                break;
        }
    }

    /**
     * 我的用药适配器
     */
    private class MyMedicationAdapter extends BaseAdapter {

        /**
         * This is the same list object as the fragment's list field, so removals made there show
         * up after notifyDataSetChanged.
         */
        private List<DrugManagerModel> list;

        public MyMedicationAdapter(List<DrugManagerModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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
            ViewHolder holder;
            // Inflates a row only when no recycled one is passed in; the ViewHolder constructor
            // tags the view, so later calls get the holder back through getTag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.swipe_content, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_category.setText(getServiceNameByType(list
                    .get(position).dateServiceType));
            holder.tv_drug_name.setText(list.get(position).drugName);
            // startDay.time is parsed as epoch milliseconds, the same kind of value showDialog
            // passes to formatAsSqlTime; a non-numeric value throws.
            holder.tv_start_time.setText("服药日期："
                    + DateTimeFormatter.formatAsSqlTime(Long
                    .parseLong(list.get(position).startDay.time)));
            // Reads as a count per period; for example drugPeriodTime "2" with period unit "0"
            // shows 2 times per day label.
            holder.tv_drug_peroid_time.setText(list.get(position).drugPeriodTime
                    + "次 / "
                    + getPeriodUnit(list.get(position).drugPeriodUnit));
            holder.tv_drug_period_count.setText(list.get(position).periodCount
                    + getUnit(list.get(position).unit) + " / 次");

            holder.tv_drug_mode.setText("药品类别：" + list.get(position).drugType);
            String item2;
            // Manufacturer and ingredient texts longer than 8 characters are cut to their first 8
            // plus "...", so a 10-character name shows 8 characters and the dots, while 8 or fewer
            // show in full.
            if (list.get(position).item2.length() > 8) {
                item2 = list.get(position).item2.substring(0, 8) + "...";
            } else {
                item2 = list.get(position).item2;
            }
            holder.tv_drug_address.setText("生产厂家：" + item2);
            String item3;
            if (list.get(position).item3.length() > 8) {
                item3 = list.get(position).item3.substring(0, 8) + "...";
            } else {
                item3 = list.get(position).item3;
            }
            holder.tv_drug_item3.setText("成分含量：" + item3);
            return convertView;
        }

    }

    /**
     * Caches a row's text views; storing itself as the view's tag ties one holder to each inflated
     * row.
     */
    private class ViewHolder {
        public TextView tv_category, tv_drug_name, tv_start_time,
                tv_drug_peroid_time, tv_drug_period_count, tv_drug_mode,
                tv_drug_address, tv_drug_item3;

        public ViewHolder(View view) {
            tv_drug_mode = (TextView) view.findViewById(R.id.tv_drug_mode);
            tv_drug_address = (TextView) view
                    .findViewById(R.id.tv_drug_address);
            tv_drug_item3 = (TextView) view.findViewById(R.id.tv_drug_item3);

            tv_category = (TextView) view.findViewById(R.id.tv_category);
            tv_drug_name = (TextView) view.findViewById(R.id.tv_drug_name);
            tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            tv_drug_peroid_time = (TextView) view
                    .findViewById(R.id.tv_drug_peroid_time);
            tv_drug_period_count = (TextView) view
                    .findViewById(R.id.tv_drug_period_count);
            view.setTag(this);
        }
    }

}
