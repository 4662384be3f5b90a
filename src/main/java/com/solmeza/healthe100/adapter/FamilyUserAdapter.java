/*
 * Fills user selection rows with name, sex and age labels built from formatted string resources,
 * plus an avatar chosen by age band and sex. Views are looked up again on each call. Sex is turned
 * into a display string, which setupAgeView then compares to pick the male or female drawable.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.Calendar;
import java.util.List;

public class FamilyUserAdapter extends ArrayAdapter<RegistUserInfo> {

	LayoutInflater in;
	Calendar calendar = Calendar.getInstance();

	public FamilyUserAdapter(Context ctx, List<RegistUserInfo> list) {
		super(ctx, 0, list);
		in = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegistUserInfo mdata = getItem(position);

		if (convertView == null) {
			convertView = in.inflate(R.layout.item_users_select, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		TextView tv_name = (TextView) convertView.findViewById(R.id.item_name);
		TextView tv_sex = (TextView) convertView.findViewById(R.id.item_sex);
		TextView tv_age = (TextView) convertView.findViewById(R.id.item_age);

		int age = 0;
		String sex;
		String birth = mdata.birthDate;
		// Uses the same year-prefix rule as the family member list, so a missing birth date gives
		// age 0 and lands in the youngest band.
		if (StringHelper.isText(birth)) {
			birth = birth.substring(0, 4);
			age = calendar.get(Calendar.YEAR) - Integer.parseInt(birth);
		}

		// equals is called on sex itself, so a user with a null sex throws NullPointerException
		// here. Every non-null value other than GENTLEMEN counts as female.
		if (mdata.sex.equals(GlobalConstant.GENTLEMEN)) {
			sex = "男";
		} else {
			sex = "女";
		}

		Context ctx = getContext();
		tv_name.setText(ctx.getString(R.string.la_name, mdata.userName));
		tv_sex.setText(ctx.getString(R.string.la_sex, sex));
		tv_age.setText(getContext().getString(R.string.la_age, String.valueOf(age)));
		
		setupAgeView(img, age, sex);
		return convertView;
	}

	private void setupAgeView(ImageView img, int age, String sex) {
		// Bands use inclusive upper bounds: 0 to 6, 7 to 17, 18 to 40, 41 to 65, then above 65, so
		// age 17 gets the second drawable and 18 the third. A negative age from a future year
		// falls into the first band.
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
