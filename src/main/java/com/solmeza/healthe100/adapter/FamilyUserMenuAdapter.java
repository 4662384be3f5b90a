/*
 * Binds each RegistUserInfo in the list to an item_users_select_menu row showing a shortened name,
 * a sex label, an age worked out from the birth year and an avatar picked by age band and sex.
 * getView computes the age and label first, then hands both to setupAgeView to choose the image.
 * Each row's two buttons get a BtnClick that opens SaySomethingActivity or ScoreShareActivity with
 * the user's name as the "name" extra, and rows alternate white and gray backgrounds by position.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class FamilyUserMenuAdapter extends ArrayAdapter<RegistUserInfo> {
	LayoutInflater	in;
	/**
	 * Captured once when the adapter is built, so every age is measured against the year at that
	 * moment, not the year at each bind.
	 */
	Calendar	calendar = Calendar.getInstance();
	Context			mContext;

	public FamilyUserMenuAdapter(Context ctx, List<RegistUserInfo> list) {
		super(ctx, 0, list);
		in = LayoutInflater.from(ctx);
		mContext = ctx;
	}

	/**
	 * Click handler bound to one user: num 0 opens SaySomethingActivity, num 1 opens
	 * ScoreShareActivity, and any other value does nothing.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegistUserInfo mdata = getItem(position);

		if (convertView == null) {
			convertView = in.inflate(R.layout.item_users_select_menu, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		TextView tv_name = (TextView) convertView.findViewById(R.id.item_name);
		TextView tv_sex = (TextView) convertView.findViewById(R.id.item_sex);
		TextView tv_age = (TextView) convertView.findViewById(R.id.item_age);
		Button saySomething = (Button) convertView.findViewById(R.id.saysomething);
		// Fresh listeners are set on every bind, so a recycled row's buttons act on the item now
		// shown in it rather than the one shown before.
		saySomething.setOnClickListener(new BtnClick(mdata, 0));
		Button scoreShare = (Button) convertView.findViewById(R.id.scoreshare);
		scoreShare.setOnClickListener(new BtnClick(mdata, 1));
		
		int age = 0;
		String sex = "";
		String birth = mdata.birthDate;
		// Age stays 0 when birthDate has no text; otherwise its first four characters are read as
		// the year, e.g. 1985 with a current year of 2024 gives 39.
		if (StringHelper.isText(birth)) {
			birth = birth.substring(0, 4);
			age = calendar.get(Calendar.YEAR) - Integer.parseInt(birth);
		}
		// Any value other than GENTLEMEN is shown as 女; a null sex throws here.
		if (mdata.sex.equals(GlobalConstant.GENTLEMEN)) {
			sex = "男";
		} else {
			sex = "女";
		}

		String userName = "";
		getContext();
		// Names over five characters keep the first five plus "..", so a seven-character name
		// shows five characters and two dots.
		if (mdata.userName.length() > 5 ) {
			userName = mdata.userName.substring(0, 5) + "..";
		} else {
			userName = mdata.userName;
		}
		tv_name.setText(userName);
		tv_sex.setText(sex);
		tv_age.setText(String.valueOf(age));
		setupAgeView(img, age, sex);
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_item_white);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_item_gray);
		}
		return convertView;
	}

	/**
	 * Age bands are up to 6, 7 to 17, 18 to 40, 41 to 65 and over 65, each with a men_ and a
	 * women_ drawable; an age of 34 gets men_3 or women_3, and the 0 used for a missing birth date
	 * lands in the first band.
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
