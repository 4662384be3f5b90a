/*
 * Holds the views of one conversation row so the detail adapter can refill a recycled row without
 * searching it again; the adapter shows rl_user for user messages and ll_doctor for doctor
 * messages.
 */
package com.solmeza.healthe100.onlineexpert;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.EgretImageView;

/**
 *  在线专家对话详情holder
 */
public class OnlineExpertDetailHolder {
    public EgretImageView iv_user_icon;
    public EgretImageView iv_doctor_icon;

    public TextView tv_user_content;
    public TextView tv_user_date;
    public TextView tv_user_name;
    public TextView tv_doctor_content;
    public TextView tv_doctor_date;
    public TextView tv_doctor_name;

    public LinearLayout ll_doctor;
    public RelativeLayout rl_user;
}
