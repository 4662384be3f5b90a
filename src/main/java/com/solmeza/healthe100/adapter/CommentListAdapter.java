/*
 * Builds list rows for comment messages. Each row shows the commenter's name, photo, text and
 * time, plus one health measurement chosen by the item's data type. getView inflates a fresh row
 * on each call and fills the common fields first. It then walks an if-else chain on getDateType()
 * that writes the value, unit and caption into numbered text views. Each value is coloured green
 * inside a fixed range and red outside it, and some ranges depend on the logged-in user's sex,
 * which is read from HEApplication.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.parser.MessageCommentListParser.DeviewMessageObject;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.loopj.android.image.EgretImageView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter{

	protected static final String TAG = "CommentListAdapter";
	private Context context;
	/**
	 * Kept by reference, so getView reads whatever the list holds at the time; it must not be
	 * null, since getCount calls size() on it.
	 */
	private List<DeviewMessageObject> dataList;
	
	public CommentListAdapter(Context context,
			List<DeviewMessageObject> peList) {
		this.context = context;
		this.dataList = peList;
	}
	
	@Override
	public int getCount() {
		// Caps the row count at twenty, so with 35 items only positions 0 to 19 ever reach
		// getView; a shorter list returns its full size.
		return (dataList.size() <= 20 ? dataList.size() : 20);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		DeviewMessageObject info = dataList.get(position);
		FimalyMemberHolder holder;
				
		holder = new FimalyMemberHolder();
		// convertView is overwritten with a newly inflated row on every call, so text, colours and
		// visibility set for one item never carry over into another row.
		convertView = View.inflate(context, R.layout.item_comment_message, null);
				
		holder.tv_comment_photo = (EgretImageView) convertView.findViewById(R.id.iv_comment_photo);
		holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
		holder.tv_comment_info = (TextView) convertView.findViewById(R.id.tv_comment_info);
		holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		
		holder.tv_comment_type = (TextView) convertView.findViewById(R.id.tv_comment_type);
		holder.tv_comment_info_1 = (TextView) convertView.findViewById(R.id.tv_comment_info_1);
		holder.tv_comment_info_2 = (TextView) convertView.findViewById(R.id.tv_comment_info_2);
		holder.tv_comment_info_3 = (TextView) convertView.findViewById(R.id.tv_comment_info_3);
		holder.tv_comment_info_4 = (TextView) convertView.findViewById(R.id.tv_comment_info_4);
		holder.tv_comment_info_5 = (TextView) convertView.findViewById(R.id.tv_comment_info_5);
		holder.tv_comment_info_6 = (TextView) convertView.findViewById(R.id.tv_comment_info_6);
		holder.tv_comment_info_7 = (TextView) convertView.findViewById(R.id.tv_comment_info_7);
		holder.tv_comment_info_8 = (TextView) convertView.findViewById(R.id.tv_comment_info_8);
		holder.tv_comment_info_9 = (TextView) convertView.findViewById(R.id.tv_comment_info_9);
		holder.tv_comment_info_10 = (TextView) convertView.findViewById(R.id.tv_comment_info_10);
		holder.tv_comment_info_11 = (TextView) convertView.findViewById(R.id.tv_comment_info_11);
		holder.tv_comment_info_12 = (TextView) convertView.findViewById(R.id.tv_comment_info_12);

		holder.relativeList = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutList);
		holder.linearLayout01 = (LinearLayout) convertView.findViewById(R.id.linearLayout_1);
		holder.linearLayout02 = (LinearLayout) convertView.findViewById(R.id.linearLayout_2);
		holder.linearLayout03 = (LinearLayout) convertView.findViewById(R.id.linearLayout_3);
		
		holder.tv_comment_name.setText(info.getUserName());
		holder.tv_comment_info.setText(info.getContext());
		holder.tv_comment_photo.setImageUrl(info.getImage(), Integer.valueOf(R.drawable.person_default), Integer.valueOf(R.drawable.person_default));

		holder.tv_comment_time.setText(info.getDeviewTime());
		Log.e("CommentAdapter", "time=" + info.getDeviewTime());

		// Branches are chosen by calling equals on the item's date type, so a null type throws
		// NullPointerException. A type that matches no branch leaves only name, text, photo and
		// time filled in.
		if (info.getDateType().equals(GlobalConstant.BLOOD_SUGAR)) {
			holder.tv_comment_type.setText("血糖");
			holder.tv_comment_info_1.setText(info.getSugar());
			// Only input period "0" selects the first label; any other value, "2" included, gets
			// the second label.
			if (info.getInputPeriod().equals("0")) {
				holder.tv_comment_info_4.setText(" 空腹");
			} else {
				holder.tv_comment_info_4.setText(" 餐后2小时");
			}

			// Sugar is parsed as a float, so a non-numeric string throws NumberFormatException out
			// of getView.
			float xt = Float.parseFloat(info.getSugar());
			// Green needs period "0" with 3.9 to 5.9 inclusive, or period "2" with at most 7.8.
			// For example, 6.5 is red under "0" and green under "2", and any other period is
			// always red.
			if ((info.getInputPeriod().equals("0") && xt >= 3.9 && xt <= 5.9)
					|| (info.getInputPeriod().equals("2") && xt <= 7.8)) {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			}

			holder.tv_comment_info_2.setText(" mmol/L");
		} else if (info.getDateType().equals(GlobalConstant.ELEC_HEART)) {
			holder.tv_comment_type.setText("心电");
			holder.tv_comment_info_1.setText(info.getHeartRate());
			// Heart rate must be an integer string, and a decimal such as "72.5" throws
			// NumberFormatException. 60 to 100 inclusive is green, so 59 or 101 turns red.
			if (Integer.valueOf(info.getHeartRate()).intValue() <= 100
					&& Integer.valueOf(info.getHeartRate()).intValue() >= 60) {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_2.setText("次/分");
			holder.tv_comment_info_5.setText("心率");

		} else if (info.getDateType().equals(GlobalConstant.BLOOD_PRESS)) {
			holder.tv_comment_type.setText("血压");

			// The high reading goes in info_6 and the low reading in info_1, each on its own
			// inclusive range: high 90 to 140, low 60 to 90. For example, 150 over 85 shows a red
			// high and a green low.
			holder.tv_comment_info_6.setText(info.getHigh());
			if (Double.parseDouble(info.getHigh()) >= 90
					&& Double.parseDouble(info.getHigh()) <= 140) {
				holder.tv_comment_info_6.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_6.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_1.setText(info.getLow());
			if (Double.parseDouble(info.getLow()) >= 60
					&& Double.parseDouble(info.getLow()) <= 90) {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_5.setText("/");
			holder.tv_comment_info_2.setText("  mmHg");

		} else if (info.getDateType().equals(GlobalConstant.BLOOD_OXYGEN)) {
			holder.tv_comment_type.setText("血氧");
			holder.tv_comment_info_6.setText(info.getSpo2());
			// Oxygen below 95 is red and 95 or more is green. The pulse beside it uses the same 60
			// to 100 band as heart rate, and both are parsed as integers.
			if (Integer.valueOf(info.getSpo2()).intValue() < 95) {
				holder.tv_comment_info_6.setTextColor(context.getResources().getColor(R.color.history_color_red));
			} else {
				holder.tv_comment_info_6.setTextColor(context.getResources().getColor(R.color.history_color_green));
			}
			holder.tv_comment_info_5.setText("%  ");
			holder.tv_comment_info_1.setText(info.getPr());
			if (Integer.valueOf(info.getPr()).intValue() <= 100 && Integer.valueOf(info.getPr()).intValue() >= 60) {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_2.setText(" 次/分");
			
		}  else if (info.getDateType().equals(GlobalConstant.BMI_TYPE)) {
			holder.tv_comment_type.setText("体质");
			holder.tv_comment_info_1.setText(info.getBmi());
			// BMI is green from 18.5 to 24 inclusive, so 24.1 turns red.
			if (Double.parseDouble(info.getBmi()) >= 18.5
					&& Double.parseDouble(info.getBmi()) <= 24) {
				holder.tv_comment_info_1.setTextColor(HEApplication.getInstance()
						.getResources().getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(HEApplication.getInstance()
						.getResources().getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_5.setText("BMI ");

		} else if (info.getDateType().equals(GlobalConstant.CHOLESTROL)) {
			holder.tv_comment_type.setText("胆固醇");
			holder.tv_comment_info_1.setText(info.getCholestero());
			float xt = Float.parseFloat(info.getCholestero());
			// Green from 3.0 to 5.2 inclusive; the float is widened to double for these
			// comparisons.
			if (xt >= 3.0 && xt <= 5.2) {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_2.setText(" mmol/L");

		} else if (info.getDateType().equals(GlobalConstant.URIC_ACID)) {
			holder.tv_comment_type.setText("尿酸");
			holder.tv_comment_info_1.setText(info.getUric());
			float xt = Float.parseFloat(info.getUric());
			// The range follows the sex of the logged-in user, not anything in the comment item:
			// 0.15 to 0.42 for GENTLEMEN and 0.09 to 0.361 for BEAUTY. Any other sex value gives
			// red whatever the reading, and 0.40 is green for GENTLEMEN but red for BEAUTY.
			if ((HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals(GlobalConstant.GENTLEMEN) && xt >= 0.15 && xt <= 0.42)
					|| (HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals(GlobalConstant.BEAUTY) && xt >= 0.09 && xt <= 0.361)) {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			holder.tv_comment_info_2.setText(" mmol/L");

		} else if (info.getDateType().equals(GlobalConstant.BLOOD_LIPID)) {
			
			holder.tv_comment_type.setText("血脂");
			
			holder.tv_comment_info_1.setText(info.getTotalCholesterol());
			// Each of the four lipid values is red only when strictly outside its band: total
			// cholesterol 3.0 to 5.2, triglycerides 0.4 to 2.3, high density 0.9 to 1.91, low
			// density 2.08 to 4.14. A boundary value such as 2.3 stays green.
			if (Double.parseDouble(info.getTotalCholesterol()) > 5.2
					|| Double.parseDouble(info.getTotalCholesterol()) < 3.0) {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			} else {
				holder.tv_comment_info_1.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			}
			
			holder.tv_comment_info_7.setText(info.getTriglycerides());
			if (Double.parseDouble(info.getTriglycerides()) > 2.3
					|| Double.parseDouble(info.getTriglycerides()) < 0.4) {
				holder.tv_comment_info_7.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			} else {
				holder.tv_comment_info_7.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			}
			
			holder.tv_comment_info_9.setText(info.getHighDensity());
			if (Double.parseDouble(info.getHighDensity()) > 1.91
					|| Double.parseDouble(info.getHighDensity()) < 0.9) {
				holder.tv_comment_info_9.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			} else {
				holder.tv_comment_info_9.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			}
			
			holder.tv_comment_info_12.setText(info.getLowDensity());
			if (Double.parseDouble(info.getLowDensity()) > 4.14
					|| Double.parseDouble(info.getLowDensity()) < 2.08) {
				holder.tv_comment_info_12.setTextColor(context.getResources()
						.getColor(R.color.history_color_red));
			} else {
				holder.tv_comment_info_12.setTextColor(context.getResources()
						.getColor(R.color.history_color_green));
			}

			// Here info_4 carries the shared unit, whereas the blood sugar branch uses it for the
			// period label. The four captions go into info_5, 8, 10 and 11.
			holder.tv_comment_info_4.setText("mmol/L");
			holder.tv_comment_info_5.setText("总胆固醇   ");
			holder.tv_comment_info_8.setText("甘油三酯   ");
			holder.tv_comment_info_10.setText("高密度脂蛋白   ");
			holder.tv_comment_info_11.setText("低密度脂蛋白   ");

			// Only lipid items turn these three layouts visible, making room for the extra value
			// and caption pairs.
			holder.linearLayout01.setVisibility(View.VISIBLE); 
			holder.linearLayout02.setVisibility(View.VISIBLE);
			holder.linearLayout03.setVisibility(View.VISIBLE);

		} else if (info.getDateType().equals(GlobalConstant.WHR)) {
			holder.tv_comment_type.setText("腰臀比");
			holder.tv_comment_info_1.setText(info.getWhr());
			// This reads the user's sex field directly and compares it with the literal "0". "0"
			// uses 0.85 to 0.90, while every other value, null included, uses 0.75 to 0.80, so
			// 0.88 is green for "0" and red otherwise.
			if ("0".equals(HEApplication.getInstance().getLoginRegistUserInfo().sex)) {
				if (Double.parseDouble(info.getWhr()) >= 0.85 && Double.parseDouble(info.getWhr()) <= 0.90) {
					holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
				} else {
					holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
				}
			} else {
				if (Double.parseDouble(info.getWhr()) >= 0.75 && Double.parseDouble(info.getWhr()) <= 0.80) {
					holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_green));
				} else {
					holder.tv_comment_info_1.setTextColor(context.getResources().getColor(R.color.history_color_red));
				}
			}

			holder.tv_comment_info_5.setText("WHR");
			
		}

		return convertView;
	}
	
	/**
	 * Groups the views looked up for one getView call. It lives only as a local and is never
	 * stored as a tag, so the lookups repeat for every row.
	 */
	private class FimalyMemberHolder {
		EgretImageView tv_comment_photo;
		TextView tv_comment_name;
		TextView tv_comment_info;
		TextView tv_comment_time;
		
		TextView tv_comment_type;
		TextView tv_comment_info_1;
		TextView tv_comment_info_2;
		TextView tv_comment_info_3;
		TextView tv_comment_info_4;
		TextView tv_comment_info_5;
		TextView tv_comment_info_6;
		TextView tv_comment_info_7;
		TextView tv_comment_info_8;
		TextView tv_comment_info_9;
		TextView tv_comment_info_10;
		TextView tv_comment_info_11;
		TextView tv_comment_info_12;
		
		RelativeLayout relativeList;
		LinearLayout linearLayout01;
		LinearLayout linearLayout02;
		LinearLayout linearLayout03;
	}
	
	
	/**
	 * Plain holder of a user id, type and target id with getters and setters. As a non-static
	 * inner class, it can only be instantiated through an enclosing CommentListAdapter instance.
	 */
	public class FriendMessageModel {
		
		public String userId;
		public String type;
		public String toId;
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

}
