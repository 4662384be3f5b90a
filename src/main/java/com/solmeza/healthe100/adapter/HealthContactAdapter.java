/*
 * Shows a chat history in which each ToChatObject is drawn in either the user's block or the other
 * party's block of one shared row layout, chosen by comparing the sender id with userId. Rows
 * reuse an OnlineExpertDetailHolder kept in the view's tag, and the unused block is hidden with
 * GONE. Avatars load from the record's picture path, except that the other party's avatar gets an
 * empty path and the doctor drawable when CHAT_OBJECT_TYPE is 2.
 */
package com.solmeza.healthe100.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.ToChatObject;
import com.solmeza.healthe100.onlineexpert.OnlineExpertDetailHolder;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.loopj.android.image.EgretImageView;

import java.util.List;

/**
 * 会话界面每行的适配器
 * 
 */
public class HealthContactAdapter extends BaseAdapter {

	List<ToChatObject> historyList;

	private String userId;
	

	/**
	 * Leaves historyList and userId null, so setData must run before the list asks for a count or
	 * a row.
	 */
	public HealthContactAdapter() {
		
	}

	public HealthContactAdapter(List<ToChatObject> historyList, String userId) {
		this.historyList = historyList;
		this.userId = userId;
	}

	/**
	 * The userId argument is not used; the id is always taken from the logged-in user instead.
	 */
	public void setData(List<ToChatObject> historyList, String userId) {
		this.historyList = historyList;
		this.userId = HEApplication.getInstance().getLoginRegistUserInfo().id;
	}

	@Override
	public int getCount() {
		return historyList.size();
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

		final ToChatObject record = historyList.get(position);

		OnlineExpertDetailHolder holder;
		if (convertView == null) {

			holder = new OnlineExpertDetailHolder();
			// Inflated with the application instance as context and no parent.
			convertView = View.inflate(HEApplication.getInstance(),
					R.layout.item_online_expert_detail, null);

			// 用户栏目
			holder.rl_user = (RelativeLayout) convertView
					.findViewById(R.id.rl_user);
			holder.tv_user_content = (TextView) convertView
					.findViewById(R.id.tv_user_content);
			holder.tv_user_date = (TextView) convertView
					.findViewById(R.id.tv_user_date);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);

			// 医生栏目
			holder.ll_doctor = (LinearLayout) convertView
					.findViewById(R.id.ll_doctor);
			holder.tv_doctor_content = (TextView) convertView
					.findViewById(R.id.tv_doctor_content);
			holder.tv_doctor_date = (TextView) convertView
					.findViewById(R.id.tv_doctor_date);
			holder.tv_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_doctor_name);

			holder.iv_user_icon = (EgretImageView) convertView
					.findViewById(R.id.ImageView01);
			holder.iv_doctor_icon = (EgretImageView) convertView
					.findViewById(R.id.ImageView02);
						
			convertView.setTag(holder);
		} else {
			holder = (OnlineExpertDetailHolder) convertView.getTag();
		}

		// Messages whose sender id equals userId go on the user side; every other sender,
		// including a null sendId, goes on the other side.
		if (userId.equals(record.getSendId())) {
			holder.rl_user.setVisibility(View.VISIBLE);
			holder.ll_doctor.setVisibility(View.GONE);
			holder.tv_user_content.setText(record.getContext());
			holder.tv_user_name.setText(record.getSendName());
			holder.tv_user_date.setText(
					record.getSendTime());
			holder.iv_user_icon.setImageUrl(
					record.getPicturePath(),Integer.valueOf(R.drawable.oe_user2),Integer.valueOf(R.drawable.oe_user2)
					);
		} else {
			holder.rl_user.setVisibility(View.GONE);
			holder.ll_doctor.setVisibility(View.VISIBLE);
			holder.tv_doctor_content.setText(record.getContext());
			holder.tv_doctor_name.setText(record.getSendName());
			holder.tv_doctor_date.setText(
					record.getSendTime());
			// CHAT_OBJECT_TYPE is a shared global read on every bind, so changing it alters how
			// later rows draw the other party's avatar.
			if(2==GlobalConstant.CHAT_OBJECT_TYPE){
				holder.iv_doctor_icon.setImageUrl(
						""
						,Integer.valueOf(R.drawable.oe_doctor2),Integer.valueOf(R.drawable.oe_doctor2)
						);
			}else{
				holder.iv_doctor_icon.setImageUrl(
						record.getPicturePath()
						,Integer.valueOf(R.drawable.oe_user2),Integer.valueOf(R.drawable.oe_user2)
						);	
			}
		}

		return convertView;
	}

}
