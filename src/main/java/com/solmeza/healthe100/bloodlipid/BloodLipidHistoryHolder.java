/*
 * Caches the child views of one lipid history row so getView can refill a recycled row without
 * looking them up again; the adapter stores it as the row's tag.
 */
package com.solmeza.healthe100.bloodlipid;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeza.healthe100.view.CollapsibleTextView;

public final class BloodLipidHistoryHolder {
	
	public TextView tv_history_date;
	public TextView tv_zongdanguchun;
	public TextView tv_ganyousanzhi;
	public TextView tv_gaomidu;
	public TextView tv_dimidu;
	public LinearLayout ll_propose;
	
	 //评论组件
  public CollapsibleTextView commentTV;
  public ImageView commentImage;
  public LinearLayout commentLinearLayout,commentLinearLayout_two;
  public TextView commentSum;
}
