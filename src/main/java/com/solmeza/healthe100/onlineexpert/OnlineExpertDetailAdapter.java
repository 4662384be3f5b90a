/*
 * Binds each record of an online expert consultation conversation to one list row, drawing it
 * either as the user's own message or as a doctor's message. The owner passes the records in
 * through setData, and the list then calls getCount and getView. Rows are recycled, with their
 * child views cached in an OnlineExpertDetailHolder stored as the row's tag.
 */
package com.solmeza.healthe100.onlineexpert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.parser.OnlineConsultationRecordParser;
import com.loopj.android.image.EgretImageView;

import java.util.List;

/**
 *  在线专家会诊对话详情适配器
 */
public class OnlineExpertDetailAdapter extends BaseAdapter {
	
	/**
	 * Set only through setData and read on every getCount and getView, so it must be non-null
	 * before the list first asks for rows.
	 */
	List<OnlineConsultationRecordParser.OnlineConsultationRecord> historyList;
	
	public void setData(List<OnlineConsultationRecordParser.OnlineConsultationRecord> data) {
		this.historyList = data;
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
		OnlineConsultationRecordParser.OnlineConsultationRecord record = historyList.get(position);
		
		// A new row is inflated without a parent and its holder is kept in the view tag, so a
		// recycled row skips the findViewById lookups.
		OnlineExpertDetailHolder holder = new OnlineExpertDetailHolder();
		if (convertView == null) {
			holder = new OnlineExpertDetailHolder();
			convertView = View.inflate(HEApplication.getInstance(), R.layout.item_online_expert_detail, null);
			holder.rl_user = (RelativeLayout) convertView.findViewById(R.id.rl_user);
			holder.iv_user_icon = (EgretImageView) convertView.findViewById(R.id.ImageView01);
			holder.tv_user_content = (TextView) convertView.findViewById(R.id.tv_user_content);
			holder.tv_user_date = (TextView) convertView.findViewById(R.id.tv_user_date);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.ll_doctor = (LinearLayout) convertView.findViewById(R.id.ll_doctor);
			holder.iv_doctor_icon = (EgretImageView) convertView.findViewById(R.id.ImageView02);
			holder.tv_doctor_content = (TextView) convertView.findViewById(R.id.tv_doctor_content);
			holder.tv_doctor_date = (TextView) convertView.findViewById(R.id.tv_doctor_date);
			holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			convertView.setTag(holder);
		} else {
			holder = (OnlineExpertDetailHolder) convertView.getTag();
		}
		
		// role = 1 为用户本人，其余为医生
		if ("1".equals(record.role)) {
			// The user's avatar comes from the logged-in user's picture path, with person_default
			// as the fallback image; doctor rows always use a fixed drawable instead.
			String userIconPath = HEApplication.getInstance().getLoginRegistUserInfo().picturePath;
			holder.iv_user_icon.setImageUrl(userIconPath, R.drawable.person_default, 0);
			// Both branches set both containers' visibility and all their texts, because a
			// recycled row may last have shown the other role. For example, a role "2" record
			// landing on a former user row must hide rl_user and show ll_doctor.
			holder.rl_user.setVisibility(View.VISIBLE);
			holder.ll_doctor.setVisibility(View.GONE);
			holder.tv_user_content.setText(record.context);
			holder.tv_user_name.setText(record.roleName);
			holder.tv_user_date.setText(record.createDate);
		} else {
			holder.rl_user.setVisibility(View.GONE);
			holder.ll_doctor.setVisibility(View.VISIBLE);
			holder.tv_doctor_content.setText(record.context);
			holder.tv_doctor_name.setText(record.roleName);
			holder.tv_doctor_date.setText(record.createDate);
			holder.iv_doctor_icon.setBackgroundResource(R.drawable.oe_doctor2);
		}
		return convertView;
	}

}
