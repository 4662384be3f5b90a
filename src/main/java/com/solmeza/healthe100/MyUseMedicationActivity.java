package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 我的用药: the medicines in use (old list).
 * For now it shows its title only.
 */
public class MyUseMedicationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("我的用药");
		setContentView(title);
	}

	/**
	 * The time in milliseconds of a medication day written yyyy-MM-dd, or null when the text is
	 * not such a day.
	 */
	public static Long parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
