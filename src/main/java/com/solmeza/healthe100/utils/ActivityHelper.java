/*
 * Drives a custom action bar that lives in the activity's own layout. Every method looks up the
 * view with id actionbar_compat through the wrapped activity, then sets its title, left or right
 * button, background or visibility. No view is cached, so each call searches the current layout
 * again. Most methods do nothing when the bar or the child view is absent. Button setters hide the
 * button for a null string or a negative int and show it otherwise, and the listener is attached
 * in both cases.
 */
package com.solmeza.healthe100.utils;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branemex.health.e100.R;

public final class ActivityHelper {
	protected Activity mActivity;

	/**
	 * Binds a helper to the activity; the helper keeps that activity and looks the bar up in it on
	 * every call.
	 */
	public static final ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	protected ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public final void setupActionBar(CharSequence title, int menuId) {
		getActionBarCompat();
	}

	/**
	 * A null action hides the left button, while any other string becomes its text and shows it.
	 */
	public final void setupActionLeftButton(final String action, final View.OnClickListener listener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_left_btn);
			if (null != button) {
				button.setOnClickListener(listener);
				if (null == action) {
					button.setVisibility(View.GONE);
				} else {
					button.setText(action);
					button.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The int form only decides visibility, so the left button keeps whatever text it already has.
	 */
	public final void setupActionLeftButton(final int action, final View.OnClickListener listener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_left_btn);
			if (null != button) {
				button.setOnClickListener(listener);
				if (action < 0) {
					button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final void setupActionRightButton(final String action, final View.OnClickListener listener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_right_btn);
			if (null != button) {
				button.setOnClickListener(listener);
				if (null == action) {
					button.setVisibility(View.GONE);
				} else {
					button.setText(action);
					button.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Detaches the listener and hides the right button; the bar must contain that button because
	 * the button is not checked for null.
	 */
	public final void uninstallRightButton() {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_right_btn);
			button.setOnClickListener(null);
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A non-negative action is passed to setText(int), so it must be a string resource id; a
	 * negative value hides the button.
	 */
	public final void setupActionRightButton(final int action, final View.OnClickListener listener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_right_btn);
			if (null != button) {
				button.setOnClickListener(listener);
				if (action < 0) {
					button.setVisibility(View.GONE);
				} else {
					button.setText(action);
					button.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final void setActionBarTitle(final CharSequence title) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final TextView tv = (TextView) actionbarCompat.findViewById(R.id.actionbar_compat_text);
			if (null != tv) {
				tv.setText(title);
			}
		}
	}
	
	/**
	 * Same view as the title, but the given text is prefixed with a fixed greeting.
	 */
	public final void setHomeBarTitle(final CharSequence title) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final TextView tv = (TextView) actionbarCompat.findViewById(R.id.actionbar_compat_text);
			if (null != tv) {
				tv.setText("您好: " + title);
			}
		}
	}
	
	/**
	 * Writes into the bar's message_num view instead of the title view.
	 */
	public final void setActionMessageTitle(final String title) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final TextView tv = (TextView) actionbarCompat.findViewById(R.id.message_num);
			if (null != tv) {
				tv.setText(title);
			}
		}
	}

	/**
	 * The int is passed to setText(int), so it must be a string resource id.
	 */
	public final void setActionBarTitle(final int title) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final TextView tv = (TextView) actionbarCompat.findViewById(R.id.actionbar_compat_text);
			if (null != tv) {
				tv.setText(title);
			}
		}
	}

	/**
	 * Also makes the title clickable with the given listener.
	 */
	public final void setActionBarTitle(final String title, View.OnClickListener onclickListener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final TextView tv = (TextView) actionbarCompat.findViewById(R.id.actionbar_compat_text);
			if (null != tv) {
				tv.setText(title);
				tv.setOnClickListener(onclickListener);
			}
		}
	}

	/**
	 * The drawable is applied only when non-null, so passing null keeps the button's current
	 * background.
	 */
	public final void setupActionLeftButton(final String action, StateListDrawable s, final View.OnClickListener listener) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			final Button button = (Button) actionbarCompat.findViewById(R.id.actionbar_left_btn);
			if (null != button) {
				button.setOnClickListener(listener);
				if(null != s) {
					button.setBackgroundDrawable(s);
				}
				if (null == action) {
					button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.VISIBLE);
					button.setText(action);
				}
			}
		}
	}

	/**
	 * Takes a packed color value, not a color resource id, because it goes straight to
	 * setBackgroundColor.
	 */
	public final void setActionBarBackground(final int color) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		if (null != actionbarCompat) {
			actionbarCompat.setBackgroundColor(color);
		}
	}

	/**
	 * Expects View.VISIBLE, INVISIBLE or GONE; the bar must be in the layout, since it is not
	 * checked for null here.
	 */
	public final void setActionBarVisible(final int visible) {
		final ViewGroup actionbarCompat = getActionBarCompat();
		actionbarCompat.setVisibility(visible);
	}

	/**
	 * Returns null when the activity's current layout has no actionbar_compat view, which is why
	 * callers check for null.
	 */
	public final ViewGroup getActionBarCompat() {
		return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
	}
}
