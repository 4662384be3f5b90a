/*
 * Fills each row of the online expert consultation history list from an OnlineExpertHistoryRecord:
 * the question text, a creation time, a status label, a reply or review line and, for finished
 * consultations, a rating icon. The caller supplies the records through setData. getView then
 * recycles rows with an OnlineExpertHistoryHolder kept as the row's tag and rewrites every field
 * it shows, since a reused row still carries the previous record's colors, texts and icons.
 */
package com.solmeza.healthe100.onlineexpert;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

/**
 *  在线专家历史数据适配器
 */
public class OnlineExpertHistoryAdapter extends BaseAdapter {
	
	/**
	 * Must be set through setData with a non-null list before the list asks for its count.
	 */
	List<OnlineExpertHistoryRecord> historyList;
	
	public void setData(List<OnlineExpertHistoryRecord> data) {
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
		OnlineExpertHistoryRecord record = historyList.get(position);
		
		OnlineExpertHistoryHolder holder = new OnlineExpertHistoryHolder();
		if (convertView == null) {
			holder = new OnlineExpertHistoryHolder();
			convertView = View.inflate(HEApplication.getInstance(), R.layout.item_online_expert_main, null);
			holder.tv_online_expert_subject = (TextView) convertView.findViewById(R.id.tv_online_expert_subject);
			holder.tv_online_expert_reply = (TextView) convertView.findViewById(R.id.tv_online_expert_reply);
			holder.tv_online_expert_date = (TextView) convertView.findViewById(R.id.tv_online_expert_date);
			holder.tv_online_expert_status = (TextView) convertView.findViewById(R.id.tv_online_expert_status);
			holder.iv_pingjia = (ImageView) convertView.findViewById(R.id.iv_pingjia);
			convertView.setTag(holder);
		} else {
			holder = (OnlineExpertHistoryHolder) convertView.getTag();
		}
		
		holder.tv_online_expert_subject.setText(record.context);
		// A consultation created today shows only its time, using the holder's HH:mm format, so
		// one from 09:05 today reads "09:05". Any other day shows month and day with MM-dd, such
		// as "03-03".
		String date = null;
		if(DateUtils.isToday(Long.parseLong(DateTimeFormatter.formatDateHasHour(record.createdate)))){
		    date = holder.format2.format(DateTimeFormatter.formatAsStringDateTime2(record.createdate));
		}else{
		    date = holder.format.format(DateTimeFormatter.formatAsStringDateTime2(record.createdate));
		}
        holder.tv_online_expert_date.setText(date);
		// Status "1" marks a finished consultation. The rating icon is shown, and the reply line
		// carries the review if one was written, with a good icon for star "1" and a bad icon for
		// any other value. With no review, the line prompts for one.
		if ("1".equals(record.status)) {
			// 已结束
			holder.tv_online_expert_subject.setTextColor(HEApplication.getInstance().getResources().getColor(R.color.oe_main_title));
			convertView.setBackgroundColor(HEApplication.getInstance().getResources().getColor(R.color.oe_main_bg));
			holder.iv_pingjia.setVisibility(View.VISIBLE);
			if (StringHelper.isText(record.reviewContext)) {
				holder.tv_online_expert_status.setText("已评论");
				holder.tv_online_expert_status.setTextColor(HEApplication.getInstance().getResources().getColor(R.color.oe_main_subtitle));
				if ("1".equals(record.star)) {
					holder.iv_pingjia.setBackgroundResource(R.drawable.pingjia_good);
				} else {
					holder.iv_pingjia.setBackgroundResource(R.drawable.pingjia_bad);
				}
				holder.tv_online_expert_reply.setText("评价："+record.reviewContext);
			} else {
				holder.tv_online_expert_status.setText("已结束");
				holder.tv_online_expert_status.setTextColor(HEApplication.getInstance().getResources().getColor(R.color.oe_main_subtitle));
				holder.iv_pingjia.setBackgroundResource(R.drawable.pingjia);
				holder.tv_online_expert_reply.setText("已结束，待评价");
			}
		} else {
			// Open consultations hide the rating icon. When isReply is "1" the line shows the
			// replier's username and reply; otherwise the reply text is prefixed with the user's
			// own label "我".
			convertView.setBackgroundColor(Color.WHITE);
			holder.iv_pingjia.setVisibility(View.GONE);
			if ("1".equals(record.isReply)) {
				holder.tv_online_expert_status.setText("已回复");
				holder.tv_online_expert_status.setTextColor(Color.BLACK);
				holder.tv_online_expert_subject.setTextColor(Color.BLACK);
				holder.tv_online_expert_reply.setText(record.username+"："+record.replyContext);
			} else {
				holder.tv_online_expert_status.setText("未回复");
				holder.tv_online_expert_status.setTextColor(HEApplication.getInstance().getResources().getColor(R.color.oe_main_subtitle));
				holder.tv_online_expert_subject.setTextColor(Color.BLACK);
				holder.tv_online_expert_reply.setText("我："+record.replyContext);
			}
		}
		return convertView;
	}

}
