/*
 * Base for the app's fragments. It keeps a typed reference to the hosting MainActivity, fills the
 * shared title bar's left and right TitleButtons and title text, and calls a subclass's setData
 * once, on the first onStart. A progress dialog can be shown at once from strings, or requested by
 * resource ids through a Handler message that waits 500 ms. Dismissing before the delay ends
 * removes that message, so nothing is shown. onDestroyView hides the soft keyboard, marks the view
 * as destroyed and drops any pending request.
 */
package com.solmeza.healthe100.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.TitleButton;

public abstract class BaseFragment extends Fragment {

	/**
	 * Null when the host is not a MainActivity; the keyboard hiding and the dialog both pass this
	 * value as their context.
	 */
	protected MainActivity mMainActivity;
	ProgressDialog mProgressDialog;
	/**
	 * Set true once the view is destroyed and never reset in this class; subclasses can read it.
	 */
	protected boolean isDestoryView = false;
	/**
	 * Guards onStart so setData runs only on the fragment's first start. Because it lives on the
	 * fragment instance, it stays true when the view is recreated.
	 */
	private boolean tag = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			mMainActivity = (MainActivity) activity;
		}
	}

	protected void setBack(View view, String txt,
			TitleButton.OnClickListener listener) {
		((TitleButton) view.findViewById(R.id.titleBtnLeft)).setText(txt);
		((TitleButton) view.findViewById(R.id.titleBtnLeft))
				.setClickListener(listener);
	}

	/**
	 * Unlike the listener overloads, this one makes the left button pop the top back-stack entry
	 * synchronously when clicked.
	 */
	protected void setBack(View view, String txt) {
		((TitleButton) view.findViewById(R.id.titleBtnLeft)).setText(txt);

		((TitleButton) view.findViewById(R.id.titleBtnLeft))
				.setClickListener(new TitleButton.OnClickListener() {

					@Override
					public void onItemClick(View v) {
						getFragmentManager().popBackStackImmediate();
					}
				});
	}

	protected void setBack(View view, int resID,
			TitleButton.OnClickListener listener) {
		((TitleButton) view.findViewById(R.id.titleBtnLeft))
				.setImageDrawable(resID);
		((TitleButton) view.findViewById(R.id.titleBtnLeft))
				.setClickListener(listener);
	}

	protected void setMenu(View view, String txt,
			TitleButton.OnClickListener listener) {
		((TitleButton) view.findViewById(R.id.titleBtnRight)).setText(txt);
		((TitleButton) view.findViewById(R.id.titleBtnRight))
				.setClickListener(listener);
	}

	protected void setMenu(View view, int resID,
			TitleButton.OnClickListener listener) {
		((TitleButton) view.findViewById(R.id.titleBtnRight))
				.setImageDrawable(resID);
		((TitleButton) view.findViewById(R.id.titleBtnRight))
				.setClickListener(listener);
	}

	protected void setLeftTopUpdate(View view ,String string){
		((TitleButton) view.findViewById(R.id.titleBtnLeft)).setLeftTopUpdateText(string);
	}
	
	protected void setRightTopUpdate(View view ,int count){
		((TitleButton) view.findViewById(R.id.titleBtnRight)).setRightTopUpdateText(count);
	}
	
	protected void setTitle(View view, String title) {
		((TextView) view.findViewById(R.id.txtTitle)).setText(title);
	}

	protected abstract void setData();

	/**
	 * Shows the button's own back image and gives it the same immediate back-stack pop as the text
	 * overload.
	 */
	protected void setBack(View view) {
		((TitleButton) view.findViewById(R.id.titleBtnLeft)).showBack();
		((TitleButton) view.findViewById(R.id.titleBtnLeft))
				.setClickListener(new TitleButton.OnClickListener() {

					@Override
					public void onItemClick(View v) {
						getFragmentManager().popBackStackImmediate();
					}
				});
	}

	/**
	 * Gives the same pop behaviour to ordinary Views that take a View.OnClickListener instead of a
	 * TitleButton listener.
	 */
	protected View.OnClickListener onClickListenerBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStackImmediate();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Support Fragment's default returns null, so a subclass that wants a layout must override
		// this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utils.setHideInputMethod(mMainActivity);
		isDestoryView = true;
		// A dialog still waiting to show would read this fragment's resources after it is gone.
		mHandler.removeMessages(100);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!tag) {
			setData();
		}
		tag = true;
	}

	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructs it. A
	 * message whose what is 100 means show, with arg1 and arg2 holding the title and message
	 * string resource ids; any other what value dismisses.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) {
				int title = msg.arg1;
				int message = msg.arg2;
				showProgressDialog(getResources().getString(title),
						getResources().getString(message));
			} else {
				dissProgressDialog();
			}
			return false;
		}
	});

	protected void onFail() {

	}

	protected void showProgressDialog(String title, String message) {
		// Cancels a delayed id-based request so it cannot open a second dialog on top of this one.
		mHandler.removeMessages(100);
		// Indeterminate and cancelable, so the back key can cancel it; the next line stops touches
		// outside the dialog from cancelling it.
		mProgressDialog = ProgressDialog.show(mMainActivity, title, message,
				true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	protected void dissProgressDialog() {
		// Removing the pending request first means a dismiss inside the 500 ms window leaves
		// nothing to show later; a dialog already showing is then closed.
		mHandler.removeMessages(100);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	// Shows the dialog only if it is still wanted after a short delay
	protected void showProgressDialog(int title, int message) {
		// obtainMessage(100, title, message) stores the ids in arg1 and arg2. For example, a call
		// followed 200 ms later by dissProgressDialog shows nothing.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(100, title, message), 500);
	}
}
