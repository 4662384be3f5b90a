/*
 * Fills family member rows with a photo, name, sex icon and age in years for each RegistUserInfo
 * in the list. Row views are recycled through a holder stored as the view tag.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.util.Calendar;
import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter {

	private Context context;
	private List<RegistUserInfo> dataList;
	private String userIconPath;
	/**
	 * Created once with the adapter, so the year used for ages stays fixed for as long as this
	 * adapter lives.
	 */
	Calendar calendar = Calendar.getInstance();
	
	
	public FamilyMemberAdapter(Context context,
			List<RegistUserInfo> peList) {
		this.context = context;
		this.dataList = peList;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RegistUserInfo info = dataList.get(position);
		FimalyMemberHolder holder;
		if (convertView == null) {
			
			holder = new FimalyMemberHolder();
			convertView = View.inflate(context, R.layout.item_family_member, null);
			
			holder.iv_user_photo = (EgretImageView) convertView.findViewById(R.id.iv_user_photo);
			holder.iv_user_sex = (ImageView) convertView.findViewById(R.id.iv_user_sex);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_age = (TextView) convertView.findViewById(R.id.tv_user_age);
			
			convertView.setTag(holder);
		} else {
			holder = (FimalyMemberHolder) convertView.getTag();
		}
		
		holder.tv_user_name.setText(info.getUserName());
		// Scratch field that holds only the current row's path; the next getView call overwrites
		// it.
		userIconPath = info.picturePath;
		
		Log.e("UserIcon", "iconPath=" + userIconPath);
		
		// A path that fails the text check is replaced by an empty string. Either way, the default
		// person drawable is passed for both image arguments.
		if (!StringHelper.isText(userIconPath)) {
			holder.iv_user_photo.setImageUrl("", Integer.valueOf(R.drawable.person_default), Integer.valueOf(R.drawable.person_default));
		} else {
			holder.iv_user_photo.setImageUrl(userIconPath, Integer.valueOf(R.drawable.person_default), Integer.valueOf(R.drawable.person_default));
		}

		// Calling equals on the constant means a null sex does not throw. Null and every value
		// other than GENTLEMEN show the women icon.
		if (GlobalConstant.GENTLEMEN.equals(info.getSex())) {
			holder.iv_user_sex.setBackgroundResource(R.drawable.userman);
		} else {
			holder.iv_user_sex.setBackgroundResource(R.drawable.userwomen);
		}

		String birth = info.birthDate;
		int age = 0;
		// Age is the calendar year minus the first four characters of birthDate, ignoring month
		// and day, so a year prefix 30 below the current year gives 30. A missing date gives 0,
		// and a date shorter than four characters throws.
		if (StringHelper.isText(birth)) {
			birth = birth.substring(0, 4);
			age = calendar.get(Calendar.YEAR) - Integer.parseInt(birth);
		}
		holder.tv_user_age.setText(age + "岁");
					
		return convertView;
	}
	
	private class FimalyMemberHolder {
		EgretImageView iv_user_photo;
		ImageView iv_user_sex;
		TextView tv_user_name;
		TextView tv_user_age;
	}

}
