/*
 * Caches the views of one history row plus two per-holder date formats, MM-dd and HH:mm, which the
 * history adapter picks between depending on whether the record is from today.
 */
package com.solmeza.healthe100.onlineexpert;

import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

/**
 *  在线专家历史数据holder
 */
public class OnlineExpertHistoryHolder {
    ImageView iv_oe_main;

    // 在线专家主页面
    TextView tv_online_expert_subject;
    TextView tv_online_expert_reply;
    TextView tv_online_expert_date;
    TextView tv_online_expert_status;
    ImageView iv_pingjia;
    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
}
