/*
 * Binds each RegistUserInfo to an item_users_select_menu2 row that shows a shortened name, sex
 * label, age and age-band avatar beside a score EditText. The public ets array holds one EditText
 * per list position, so code outside the adapter can read what was typed for each user.
 * getItemViewType opts every row out of view reuse, and getView carries a position's typed text
 * over whenever that row is built again. BtnClick launches SaySomethingActivity or
 * ScoreShareActivity with the user's name.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.SaySomethingActivity;
import com.solmeza.healthe100.ScoreShareActivity;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.Calendar;
import java.util.List;

public class FamilyUserMenuAdapter2 extends ArrayAdapter<RegistUserInfo> {
	LayoutInflater	in;
	Calendar	calendar = Calendar.getInstance();
	Context			mContext;
	/**
	 * Indexed by list position; its length is fixed from the list size at construction, so getView
	 * throws ArrayIndexOutOfBoundsException for any position added to the list afterwards.
	 */
	public EditText[] ets;
	public FamilyUserMenuAdapter2(Context ctx, List<RegistUserInfo> list) {
		super(ctx, 0, list);
		in = LayoutInflater.from(ctx);
		mContext = ctx;
		ets= new EditText[list.size()];
	}

	/**
	 * num 0 opens SaySomethingActivity, num 1 opens ScoreShareActivity, other values do nothing;
	 * concatenating with "" turns a null userName into the text "null".
	 */
	public class BtnClick implements View.OnClickListener {
		RegistUserInfo	registUserInfo;
		int				num;

		public BtnClick(RegistUserInfo registuserInfo, int n) {
			registUserInfo = registuserInfo;
			num = n;
		}

		@Override
		public void onClick(View arg0) {
			if (num == 0) {
				Intent intent = new Intent(mContext, SaySomethingActivity.class);
				intent.putExtra("name", registUserInfo.userName + "");
				mContext.startActivity(intent);
			} else if (num == 1) {
				Intent intent = new Intent(mContext, ScoreShareActivity.class);
				intent.putExtra("name", registUserInfo.userName + "");
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Returning IGNORE_ITEM_VIEW_TYPE for every position keeps the list from handing an old row
	 * back as convertView for reuse.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegistUserInfo mdata = getItem(position);

		if (convertView == null) {
			convertView = in.inflate(R.layout.item_users_select_menu2, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		TextView tv_name = (TextView) convertView.findViewById(R.id.item_name);
		TextView tv_sex = (TextView) convertView.findViewById(R.id.item_sex);
		TextView tv_age = (TextView) convertView.findViewById(R.id.item_age);
		EditText et= (EditText) convertView.findViewById(R.id.giveScore);
		// Rows are not recycled (getItemViewType), so each position keeps its own EditText; a row
		// made again for a position takes over the score typed in its earlier one.
		if (ets[position] != null) {
			et.setText(ets[position].getText());
		}
		// Stores the field now on screen, so ets always points at the live EditText for this
		// position.
		ets[position]= et;
		
		
		int age = 0;
		String sex = "";
		String birth = mdata.birthDate;
		// Birth year is the first four characters of birthDate. For example, 1990 with a current
		// year of 2024 gives an age of 34. The age is shown as text and also picks the avatar.
		if (StringHelper.isText(birth)) {
			birth = birth.substring(0, 4);
			age = calendar.get(Calendar.YEAR) - Integer.parseInt(birth);
		}
		// Any value other than GENTLEMEN is labelled 女; a null sex throws.
		if (mdata.sex.equals(GlobalConstant.GENTLEMEN)) {
			sex = "男";
		} else {
			sex = "女";
		}

		String userName = "";
		getContext();
		// Names over five characters show only the first five plus "..".
		if (mdata.userName.length() > 5 ) {
			userName = mdata.userName.substring(0, 5) + "..";
		} else {
			userName = mdata.userName;
		}
		tv_name.setText(userName);
		// The sex field shows the user's sex and the age field shows the computed age.
		tv_sex.setText(sex);
		tv_age.setText(age+"");
		setupAgeView(img, age, sex);
		
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_item_white);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_item_gray);
		}
		return convertView;
	}

	/**
	 * Bands are up to 6, 7 to 17, 18 to 40, 41 to 65 and over 65, each with a men_ and a women_
	 * drawable; a missing birth date gives age 0 and so the first band.
	 */
	private void setupAgeView(ImageView img, int age, String sex) {
		if (age <= 6) {
			if (sex.equals("男")) {
				img.setImageResource(R.drawable.men_1);
			} else {
				img.setImageResource(R.drawable.women_1);
			}
		} else if (age <= 17) {
			if (sex.equals("男")) {
				img.setImageResource(R.drawable.men_2);
			} else {
				img.setImageResource(R.drawable.women_2);
			}
		} else if (age <= 40) {
			if (sex.equals("男")) {
				img.setImageResource(R.drawable.men_3);
			} else {
				img.setImageResource(R.drawable.women_3);
			}
		} else if (age <= 65) {
			if (sex.equals("男")) {
				img.setImageResource(R.drawable.men_4);
			} else {
				img.setImageResource(R.drawable.women_4);
			}
		} else {
			if (sex.equals("男")) {
				img.setImageResource(R.drawable.men_5);
			} else {
				img.setImageResource(R.drawable.women_5);
			}
		}
	}

}
