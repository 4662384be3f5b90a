/*
 * Caches the views of one BMI history row and is stored as the row's tag, so recycled rows skip
 * findViewById. The count label swaps commentLinearLayout and commentLinearLayout_two.
 */
package com.solmeza.healthe100.bmi;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeza.healthe100.view.CollapsibleTextView;

public class BMIHistoryHolder {
	
	public TextView tv_bmi_date;
	public TextView tv_bmi_height;
	public TextView tv_bmi_weight;
	public TextView tv_bmi_value;
	public LinearLayout ll_propose;
	public ImageView commentImage;
	public CollapsibleTextView commentTV;
	public LinearLayout commentLinearLayout,commentLinearLayout_two;
	public TextView commentSum;
}
