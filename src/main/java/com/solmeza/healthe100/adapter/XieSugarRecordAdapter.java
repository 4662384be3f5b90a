/*
 * Shows blood-sugar records in a table-style list, one row per ChartDataParser.CharDataLST, giving
 * the time, the sugar reading and a label for the measuring period. getView reuses rows through a
 * ViewHolder. Each field is set only when its text passes StringHelper.isText, so a recycled row
 * keeps its old text for any field that fails the check.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

public class XieSugarRecordAdapter extends ArrayAdapter<ChartDataParser.CharDataLST> {
    private List<ChartDataParser.CharDataLST> mLm;
    private Context mContext;
    private LayoutInflater inflater;

    static class ViewHolder {
        public TextView time;
        public TextView xuetang;
        public TextView celiangshiqi;
    }

    public XieSugarRecordAdapter(Context context, List<ChartDataParser.CharDataLST> data) {
        // The resource id 0 handed to ArrayAdapter is never inflated, because getView is
        // overridden and always inflates xuetang_table_list_item.
        super(context, 0, data);
        mContext = context;
        mLm = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xuetang_table_list_item, null);
            holder = new ViewHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.tv_time));
            holder.xuetang = ((TextView) convertView.findViewById(R.id.tv_xuetang));
            holder.celiangshiqi = ((TextView) convertView.findViewById(R.id.celiangshiqi));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChartDataParser.CharDataLST record = mLm.get(position);
        String time = record.time;
        if (StringHelper.isText(time)) {
            // The time is parsed as a long before formatting, so text that is not a whole number
            // makes Long.parseLong throw.
            holder.time.setText(DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)));
        }

        if (record.dataKV != null) {
            // Concatenating with "" turns a null value into the text "null", so isText receives
            // that string rather than a null reference.
            String xuetang = record.dataKV.sugar + "";
            if (StringHelper.isText(xuetang))
                holder.xuetang.setText(xuetang);
            String celiangTime = record.dataKV.inputPeriod + "";
            if (StringHelper.isText(celiangTime)) {
                // Period codes "0" to "3" map to fasting and to one, two or three hours after a
                // meal; any other code leaves the label as it was.
                if (celiangTime.equals("0")) {
                    holder.celiangshiqi.setText("空腹");
                } else if (celiangTime.equals("1")){
                    holder.celiangshiqi.setText("餐后1小时");
                }else if (celiangTime.equals("2")){
                    holder.celiangshiqi.setText("餐后2小时");
                }else if (celiangTime.equals("3")){
                    holder.celiangshiqi.setText("餐后3小时");
                }
            }
        }

        return convertView;
    }

}
