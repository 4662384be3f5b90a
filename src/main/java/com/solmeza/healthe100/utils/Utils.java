package com.solmeza.healthe100.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers the screens share: toasts, the soft keyboard, list heights, the member's avatar,
 * dates, and checks on downloaded files.
 */
public class Utils {

	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the text through the application context. */
	public static void Toast(String text) {
		Toast.makeText(HEApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	/** Hides the soft keyboard of the view that has the focus. */
	public static void setHideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Makes the list as tall as all its rows, so that it can sit inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * The avatar for an age and a sex ("0" male, anything else female), in the bands the member
	 * lists use: 0–6, 7–17, 18–40, 41–65 and over 65.
	 */
	public static int getIconByYear(int age, String sex) {
		boolean male = GlobalConstant.GENTLEMEN.equals(sex);
		if (age <= 6) {
			return male ? R.drawable.men_1 : R.drawable.women_1;
		} else if (age <= 17) {
			return male ? R.drawable.men_2 : R.drawable.women_2;
		} else if (age <= 40) {
			return male ? R.drawable.men_3 : R.drawable.women_3;
		} else if (age <= 65) {
			return male ? R.drawable.men_4 : R.drawable.women_4;
		}
		return male ? R.drawable.men_5 : R.drawable.women_5;
	}

	/** Tells the user that the account has no other member to switch to. */
	public static void showOnlyOneUser(Activity activity) {
		Toast(activity, "当前只有一名用户");
	}

	/** The time as yyyy-MM-dd. */
	public static String dateFormatYMD(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * True when the file is a whole PDF: it starts with "%PDF-" and its last kilobyte holds the
	 * "%%EOF" marker. A download cut short fails the check.
	 */
	public static boolean checkPdf(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			byte[] head = new byte[5];
			file.readFully(head);
			if (!"%PDF-".equals(new String(head, "ISO-8859-1"))) {
				return false;
			}
			int tailLength = (int) Math.min(1024, file.length());
			byte[] tail = new byte[tailLength];
			file.seek(file.length() - tailLength);
			file.readFully(tail);
			return new String(tail, "ISO-8859-1").contains("%%EOF");
		} catch (IOException e) {
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The phone's model name. */
	public static String getModel() {
		return Build.MODEL;
	}

	/** The phone number of the SIM card, or "" when the phone does not give it. */
	public static String getSIMNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** Lets the field take at most two decimals; a leading point becomes "0.". */
	public static void setEditTextPoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				int point = text.indexOf(".");
				if (point == 0) {
					text = "0" + text;
				} else if (point > 0 && text.length() - point - 1 > 2) {
					text = text.substring(0, point + 3);
				} else {
					return;
				}
				editText.setText(text);
				editText.setSelection(text.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
