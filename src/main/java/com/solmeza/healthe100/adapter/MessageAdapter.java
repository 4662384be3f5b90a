/*
 * Shows HMessage items in item_messages rows: a subject derived from the message type, the body
 * and the time, all coloured by message state. getView reuses convertView when one is given, but
 * looks up its three views again on every call.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.view.MyTextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<HMessage> {
    LayoutInflater in;
    public MessageAdapter(Context context, List<HMessage> list) {
        // Resource id 0 is passed because getView inflates item_messages itself instead of using
        // ArrayAdapter's default row.
        super(context, 0, list);
        in=LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = in.inflate(R.layout.item_messages, null);
        }
        HMessage msg = getItem(position);
        final TextView subject = (TextView) v.findViewById(R.id.msg_subject);
        MyTextView body = (MyTextView) v.findViewById(R.id.msg_body);
        TextView time = (TextView) v.findViewById(R.id.msg_time);
        // State 1 draws the row in grey (0xFF888888) and state 2 in black. Any other state sets
        // nothing, so a recycled row keeps its earlier text and colours. In both branches type 8
        // shows 好友申请, 5 shows 系统消息, 4 shows 在线咨询, and every other type shows 测量消息.
        if (msg.getState() == 1) {
            subject.setTextColor(0xFF888888);
            body.setMyTextColor(0xFF888888);
            time.setTextColor(0xFF888888);
            if (msg.getType() == 8) {
                subject.setText("好友申请");
            }else if (msg.getType() == 5) {
                subject.setText("系统消息");
            }else if (msg.getType() == 4) {
                subject.setText("在线咨询");
            }else{
                subject.setText("测量消息");
            }
            body.setText(msg.getBody());
            time.setText(msg.getTime());
        } else if(msg.getState() == 2){
            subject.setTextColor(0xFF000000);
            body.setMyTextColor(0xFF000000);
            time.setTextColor(0xFF000000);
            if (msg.getType() == 8) {
                subject.setText("好友申请");
            }else if (msg.getType() == 5) {
                subject.setText("系统消息");
            }else if (msg.getType() == 4) {
                subject.setText("在线咨询");
            }else{
                subject.setText("测量消息");
            }
            body.setText(msg.getBody());
            time.setText(msg.getTime());
        }
        
        return v;
    }
}
