/*
 * Builds and shows the app's modal dialogs: date pickers that read and write a dash-separated date
 * in an EditText, progress, alert and countdown dialogs that share one AlertDialog field, and
 * static template, rating and history-filter dialogs. Each instance show method dismisses whatever
 * dialog the field holds if it is showing, then creates and shows a new one, so one helper shows
 * at most one of these at a time. dismissDialog clears the field and cancels the countdown timer.
 * The rating dialog reports through a listener held in a static field, so setting it on any
 * instance affects every rating dialog.
 */
package com.solmeza.healthe100.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;

import java.util.Calendar;

public final class ProgressDialogHelper {
	private LayoutInflater inflater;
	/**
	 * Dialog owned by the instance show methods; each of them replaces it, and dismissDialog nulls
	 * it only when it was showing.
	 */
	private AlertDialog mProgressDialog;
	private Context mContext;
	/**
	 * Countdown label set by showLoadingTicker and cleared by the timer's onFinish; the timer
	 * skips all updates while it is null.
	 */
	private TextView txtView;
	/**
	 * Last timer started; showLoadingTicker cancels it before starting another so two timers never
	 * write to the same label.
	 */
	private MyCountTimer myCountTimer;
	/**
	 * Set by userViewDisplay so callers can reach the menu list through getLstView afterwards.
	 */
	private ListView lstView;
	/**
	 * Static, so one listener is shared by every instance and read by the static showPingjiaDialog
	 * at click time.
	 */
	private static OnSendPingJiaLintener listener;

	/**
	 * Seeds the picker from the EditText only when its text splits on "-" into exactly three
	 * parts; otherwise it opens on today. Empty text splits into one empty part and so falls back
	 * to today. Calendar months are zero-based, so a middle part of 3 becomes month index 2. A
	 * non-numeric part throws NumberFormatException.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog onCreateDateSelectorDialog(Context context,
			final EditText et) {
		Calendar mCm = Calendar.getInstance();
		String time = et.getText().toString();
		String[] dates = time.split("-");
		if (dates != null && dates.length == 3) {
			mCm.set(Calendar.YEAR, Integer.parseInt(dates[0]));
			mCm.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
			mCm.set(Calendar.DATE, Integer.parseInt(dates[2]));
		}
		return new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// The picker already delivers a zero-based month, so it is set unchanged;
						// the time-of-day fields keep the current time from getInstance.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, month);
						c.set(Calendar.DATE, dayOfMonth);
						String time = DateTimeFormatter.formatAsSqlTime(c
								.getTimeInMillis());
						et.setText(time);
					}
				}, mCm.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
						.get(Calendar.DATE));
	}
	/**
	 * Same as the plain selector, but only the first two characters of the third part are read as
	 * the day, so text with a time after the day still parses. A third part shorter than two
	 * characters makes substring throw. If the text does not split into three parts, only the year
	 * is forced to 1970, and month and day stay at today's values.
	 */
	public static Dialog onCreateDateSelectorDialogAsHour(Context context,
			final EditText et) {
		Calendar mCm = Calendar.getInstance();
		String time = et.getText().toString();
		String[] dates = time.split("-");
		if (dates != null && dates.length == 3) {
			mCm.set(Calendar.YEAR, Integer.parseInt(dates[0]));
			mCm.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
			String day=dates[2].substring(0,2);
			mCm.set(Calendar.DATE, Integer.parseInt(day));
		}else{
			mCm.set(Calendar.YEAR, 1970);
		}
		return new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, month);
						c.set(Calendar.DATE, dayOfMonth);
						String time = DateTimeFormatter.formatAsSqlTime(c
								.getTimeInMillis());
						et.setText(time);
					}
				}, mCm.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
						.get(Calendar.DATE));
	}
	/**
	 * Opens on today's date and leaves all handling of the chosen date to the caller's listener.
	 */
	public static Dialog onCreateDateSelectorDialog(Context context,
			DatePickerDialog.OnDateSetListener listener) {
		Calendar mCm = Calendar.getInstance();
		return new DatePickerDialog(context,
				listener, mCm.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
						.get(Calendar.DATE));
	}

	/**
	 * Non-static inner class, because it reads and clears the outer txtView that showLoadingTicker
	 * sets.
	 */
	class MyCountTimer extends CountDownTimer {

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows the starting whole seconds right away, e.g. 30000 ms shows "30". This only
			// works because txtView is assigned before the timer is constructed.
			if (txtView != null)
				txtView.setText(String.valueOf((int) (millisInFuture / 1000)));
		}

		@Override
		public void onFinish() {
			// Clearing the label stops any further updates, then the end command is sent through
			// HEBluetoothManager.
			txtView = null;
			HEBluetoothManager.SendMessage("AT_end");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (txtView != null) {
				// Below two seconds, a timeout text replaces the number. Above that, integer
				// division truncates, e.g. 5400 ms shows "5" and 1500 ms shows the timeout text.
				if (millisUntilFinished < 2000) {
					txtView.setText("请求超时");
				} else{
					txtView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
				}
			}

		}

	}

	/**
	 * The context is used for every AlertDialog.Builder; the inflater created from it serves the
	 * layouts inflated by getDialogView and showLoading3.
	 */
	public ProgressDialogHelper(Context ctx) {
		this.mContext = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Both branches build the same non-cancelable dialog with zero view spacing; the else branch
	 * first dismisses a dialog that is still showing, then overwrites the field.
	 */
	public final void showLoading(String messageBody) {
		View view = getDialogView(R.layout.progress_dialog_view, messageBody);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		
	}

	/**
	 * Same as showLoading, but the layout's close button runs the caller's listener; nothing here
	 * dismisses the dialog on that click, so the listener must.
	 */
	public final void showLoading2(String messageBody,
			android.view.View.OnClickListener l) {
		View view = getDialogView(R.layout.progress_dialog_view2, messageBody);
		view.findViewById(R.id.ib_close).setOnClickListener(l);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

	}

	/**
	 * Unlike the other show methods, this one never calls setCancelable(false), so the back key
	 * can cancel it. It returns the message view so the caller can change the text while the
	 * dialog is up.
	 */
	public final TextView showLoading3(String messageBody) {
		View view = inflater.inflate(R.layout.progress_dialog_view, null);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(messageBody);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		return messageView;
	}

	public final void showLoadingTicker(String messageBody,
			int millisInFuture, int countDownInterval) {
		View view = getDialogView(R.layout.progress_dialog_button_ticker_view,
				messageBody);
		ImageButton ib_close = (ImageButton) view.findViewById(R.id.ib_close);
		// The close click dismisses the dialog, closes the Bluetooth server and calls
		// settingWifi(true) on the application. It leaves the field set and the timer running.
		ib_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					HEBluetoothManager.Close_Bluetooth_Server();
					HEApplication.getInstance().settingWifi(true);
				}
			}
		});
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		// Must come before the timer is constructed, since the MyCountTimer constructor writes the
		// initial count into txtView.
		txtView = (TextView) view.findViewById(R.id.txt_ticker);
		if (myCountTimer != null)
			myCountTimer.cancel();
		// The int arguments widen to long; countDownInterval sets how often onTick refreshes the
		// label.
		myCountTimer = new MyCountTimer(millisInFuture, countDownInterval);
		myCountTimer.start();
	}

	/**
	 * The single button calls dismissDialog, so clicking it also nulls the field and cancels any
	 * countdown.
	 */
	public final void showLoadingButton(String messageBody) {
		View view = getDialogView(R.layout.progress_dialog_button_view,
				messageBody);
		Button btn = (Button) view.findViewById(R.id.dialog_Button);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	public final void showLoadingRequestButton(String messageBody) {
		View view = getDialogView(R.layout.progress_dialog_request_view,
				messageBody);
		Button btnok = (Button) view.findViewById(R.id.dialog_ok_Button);
		// Cancel goes through dismissDialog, like the single-button variant.
		Button btncancel = (Button) view.findViewById(R.id.dialog_cancel_Button);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Inflates with a null parent because setView attaches the view later. The layout must contain
	 * a TextView with id message, or setText throws NullPointerException.
	 */
	private View getDialogView(int layoutId, String message) {
		View view = inflater.inflate(layoutId, null);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(message);
		return view;
	}

	/**
	 * Safe to call when nothing is shown. A dialog that exists but is hidden stays referenced, and
	 * the timer is cancelled in every case.
	 */
	public final void dismissDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		cancelCountTimer();
	}

	/**
	 * Cancels without clearing myCountTimer; cancelling an already stopped CountDownTimer has no
	 * effect.
	 */
	public final void cancelCountTimer() {
		if (myCountTimer != null)
			myCountTimer.cancel();
	}

	/**
	 * Null before any show method runs and after dismissDialog closes a showing dialog.
	 */
	public final AlertDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Adds one dialog button labelled btn_label whose click cancels and then dismisses the dialog.
	 * The field keeps the closed dialog until the next show method replaces it or dismissDialog
	 * runs.
	 */
	public final void showAlertDialog(String btn_label, String messagebody) {
		View view = getDialogView(R.layout.alert_dialog_view, messagebody);
		if (null == mProgressDialog) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setButton(btn_label,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
			mProgressDialog.show();
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setButton(btn_label,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
			mProgressDialog.show();
		}
	}

	public Dialog userViewDisplay(Activity act,AdapterView.OnItemClickListener listener) {
		// With a non-null root, LayoutInflater attaches the menu into that activity view and
		// returns the root; if the activity has no such view, the root is null and the menu view
		// itself is returned.
		View view = LayoutInflater.from(act).inflate(
				R.layout.fm_users_fragmentmenu,
				(ViewGroup) act.findViewById(R.id.layout_users_dialog));
		Dialog dialog = new AlertDialog.Builder(act).create();
		lstView = (ListView)view.findViewById(R.id.listViewMenu);
		lstView.setOnItemClickListener(listener);
		// The dialog is shown before its window is changed; setContentView afterwards replaces the
		// alert's own content with the menu.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// The width is 90 percent of the display width, e.g. 1080 px becomes 972 px, truncated to
		// an int.
		params.width = (int)(act.getWindowManager().getDefaultDisplay().getWidth()*0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		// Clearing this flag lets the dialog window take soft-keyboard input.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(view);
		return dialog;
	}

	public ListView getLstView() {
		return lstView;
	}
	
	/**
	 * 显示公用的模版dialog(左右按钮，中间按钮文字)
	 */
	public static AlertDialog showTemplateDialog(Context context,String content,String strLeftBtn,String strRightBtn,View.OnClickListener l) {
		// Both buttons share the same listener, so it must tell them apart by view id. The helper
		// never dismisses this dialog; the caller keeps the returned dialog to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_template, null);
		TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		Button bt_dialog_left = (Button) view.findViewById(R.id.bt_dialog_left);
		Button bt_dialog_right = (Button) view.findViewById(R.id.bt_dialog_right);
		bt_dialog_left.setOnClickListener(l);
		bt_dialog_right.setOnClickListener(l);
		tv_dialog_content.setText(content);
		bt_dialog_left.setText(strLeftBtn);
		bt_dialog_right.setText(strRightBtn);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same as showTemplateDialog, except that it inflates the dialog_template2 layout.
	 */
	public static AlertDialog showTemplateDialog2(Context context,String content,String strLeftBtn,String strRightBtn,View.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_template2, null);
		TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		Button bt_dialog_left = (Button) view.findViewById(R.id.bt_dialog_left);
		Button bt_dialog_right = (Button) view.findViewById(R.id.bt_dialog_right);
		bt_dialog_left.setOnClickListener(l);
		bt_dialog_right.setOnClickListener(l);
		tv_dialog_content.setText(content);
		bt_dialog_left.setText(strLeftBtn);
		bt_dialog_right.setText(strRightBtn);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示跟进评价dialog
	 */
	public static AlertDialog showPingjiaDialog(final Context context) {
		// A mutable holder is needed because anonymous listeners can only capture final locals;
		// the rating starts as good until the bad option is tapped.
		final Pingjia pingjia = new Pingjia();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_pingjia, null);
		final TextView tv_good = (TextView) view.findViewById(R.id.tv_good);
		final TextView tv_bad = (TextView) view.findViewById(R.id.tv_bad);
		tv_good.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pingjia.isGood = true;
				tv_good.setTextColor(Color.WHITE);
				tv_good.setBackgroundResource(R.drawable.btn_red_ce_selector);
				tv_bad.setTextColor(context.getResources().getColor(R.color.deepGray));
				tv_bad.setBackgroundResource(R.drawable.shape_corner_frame_gray2);
				// Padding is set again after the background change because setBackgroundResource
				// can reset padding from the new drawable; values go through DensityUtil.dip2px.
				tv_good.setPadding(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5));
				tv_bad.setPadding(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5));
			}
		});
		tv_bad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pingjia.isGood = false;
				tv_good.setTextColor(context.getResources().getColor(R.color.deepGray));
				tv_good.setBackgroundResource(R.drawable.shape_corner_frame_gray2);
				tv_bad.setTextColor(Color.WHITE);
				tv_bad.setBackgroundResource(R.drawable.btn_red_ce_selector);
				tv_good.setPadding(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5));
				tv_bad.setPadding(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 5));
			}
		});
		final EditText et_pingjia = (EditText) view.findViewById(R.id.et_pingjia);
		Button bt_dialog_left = (Button) view.findViewById(R.id.bt_pingjia_cancel);
		Button bt_dialog_right = (Button) view.findViewById(R.id.bt_pingjia_send);
		bt_dialog_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Send trims the text and shows a toast when StringHelper.isText rejects it. Otherwise it
		// passes the rating and text to the static listener if one is set. The dialog is not
		// dismissed here; the cancel button dismisses it.
		bt_dialog_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = et_pingjia.getText().toString().trim();
				if(!StringHelper.isText(content)){
					Utils.Toast(context, "评价内容不能为空");
				}
				else if (listener!=null) {
					listener.sendPingjia(pingjia.isGood, content);
				}
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Writes the static field, so the last listener set on any instance is the one every rating
	 * dialog uses, and it stays referenced until replaced.
	 */
	public void setOnSendPingJiaLintener(OnSendPingJiaLintener listener){
		ProgressDialogHelper.listener = listener;
	}
	/**
	 * 选择历史记录查询条件的dialog
	 */
	public static AlertDialog showChooseHistory(Context context,View.OnClickListener listener) {
		// The same listener handles both choose rows and the query button, so it must switch on
		// view id.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_choose_history, null);
		view.findViewById(R.id.rl_choose_change).setOnClickListener(listener);
		view.findViewById(R.id.rl_choose_state).setOnClickListener(listener);
		view.findViewById(R.id.bt_history_query).setOnClickListener(listener);
		((BaseActivity)context).setEdit((EditText)view.findViewById(R.id.et_choose_range), (EditText)view.findViewById(R.id.et_choose_state));
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Holds the selected rating for showPingjiaDialog; isGood defaults to true.
	 */
	public static class Pingjia{
		public boolean isGood = true;
	}
	
	/**
	 * 回调接口:发送评价
	 */
	public interface OnSendPingJiaLintener{
		/**
		 * Receives the selected rating and the trimmed comment text that StringHelper.isText
		 * accepted.
		 */
		public void sendPingjia(boolean isGood,String pingjia);
	}
}
