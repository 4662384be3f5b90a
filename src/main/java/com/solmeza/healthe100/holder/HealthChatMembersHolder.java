/*
 * Binds one group member to a list row: initView inflates the row and keeps its avatar, sex icon,
 * name, age and check box views, and setViewData fills them from a GroupMemberMod. The check box
 * appears only in selection mode, and only on rows of members other than the logged-in user.
 */
package com.solmeza.healthe100.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.loopj.android.image.EgretImageView;

public class HealthChatMembersHolder extends HealthE100BaseHolder<GroupMemberMod>{
	private EgretImageView ImageView01;
	private ImageView ImageView02;
	private TextView TextView01;
	private TextView TextView02;
	/**
	 * Public, unlike the other views, so code outside the holder can reach the selection check box
	 * directly.
	 */
	public CheckBox ImageView03;
	public HealthChatMembersHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.activity_health_create_list_item, null);
		ImageView01 = (EgretImageView) view.findViewById(R.id.ImageView01);
		ImageView02 = (ImageView) view.findViewById(R.id.ImageView02);
		TextView01 = (TextView) view.findViewById(R.id.TextView01);
		TextView02 = (TextView) view.findViewById(R.id.TextView02);
		ImageView03 = (CheckBox) view.findViewById(R.id.ImageView03);
		return view;
	}

	@Override
	public void setViewData(GroupMemberMod data) {
		TextView01.setText(data.getRealName());
		TextView02.setText(data.year+"岁");
		ImageView01.setImageUrl(data.getImage(), R.drawable.oe_user2, 0);
		// The constant is the receiver of equals, so a null sex does not throw; null or any value
		// other than GENTLEMEN gets the women icon.
		if(GlobalConstant.GENTLEMEN.equals(data.sex)){
			ImageView02.setImageResource(R.drawable.userman);
		}else{
			ImageView02.setImageResource(R.drawable.userwomen);
		}
		// isShow is tested first, so getUserId() is read only in selection mode, where it must be
		// non-null; the logged-in user's own row never shows a check box.
		if (data.isShow && !data.getUserId().equals(HEApplication.getInstance().getLoginRegistUserInfo().getId())) {
			ImageView03.setVisibility(View.VISIBLE);
			ImageView03.setChecked(data.isChecked);
        } else {
        	ImageView03.setVisibility(View.GONE);
        }
	}

}
