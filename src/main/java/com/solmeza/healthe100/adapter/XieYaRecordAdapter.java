/*
 * Shows blood-pressure records in a table-style list, one row per ChartDataParser.CharDataLST,
 * giving the time, the high and low pressures and the pulse. Rows are reused through a ViewHolder.
 * Each field is written only when its text passes StringHelper.isText, so on a recycled row a
 * failing field keeps the previous record's text.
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

public class XieYaRecordAdapter extends ArrayAdapter<ChartDataParser.CharDataLST> {
    private List<ChartDataParser.CharDataLST> mLm;
    private Context mContext;
    private LayoutInflater inflater;

    static class ViewHolder {
        public TextView time;
        public TextView gaoya;
        public TextView diya;
        public TextView mailv;
    }

    public XieYaRecordAdapter(Context context, List<ChartDataParser.CharDataLST> data) {
        // The 0 resource id is not used for inflation, since getView is overridden and inflates
        // xueya_table_list_item itself.
        super(context, 0, data);
        mContext = context;
        mLm = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xueya_table_list_item, null);
            holder = new ViewHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.tv_time));
            holder.gaoya = ((TextView) convertView.findViewById(R.id.tv_gaoya));
            holder.diya = ((TextView) convertView.findViewById(R.id.tv_diya));
            holder.mailv = ((TextView) convertView.findViewById(R.id.tv_maibo));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChartDataParser.CharDataLST record = mLm.get(position);
        String time = record.time;
        if (StringHelper.isText(time)) {
            // Long.parseLong requires the time to be a whole number in text form; anything else
            // throws before the row is returned.
            holder.time.setText(DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)));
        }

        // When dataKV is null, the pressure and pulse views are left as they were.
        if (record.dataKV != null) {
            // Each value is turned into text with + "", so a null field reaches isText as the
            // string "null".
            String gaoya = record.dataKV.high + "";
            if (StringHelper.isText(gaoya))
                holder.gaoya.setText(gaoya);
            String diya = record.dataKV.low + "";
            if (StringHelper.isText(diya))
                holder.diya.setText(diya);
            String maibo = record.dataKV.pulse + "";
            if (StringHelper.isText(maibo))
                holder.mailv.setText(maibo);

        }

        return convertView;
    }

}
