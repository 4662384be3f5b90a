/*
 * Collects systolic pressure, diastolic pressure and pulse, then posts them as JSON under
 * SEND_BLOOD_PRESS. onActivityCreated caches the root view and then builds the action bar and the
 * form. The commit handler checks that the systolic field is not empty and asks the user to
 * confirm an out-of-range systolic value. It then checks the other two fields, fills a BaseRequest
 * subclass, serializes it with Gson and posts it through AToolHttp. CallBack closes the progress
 * dialog and shows the server result. The back button pops the fragment back stack.
 */
package com.solmeza.healthe100.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
public class FmBloodPressFragment extends BaseFragment implements View.OnClickListener{

	private View mView;
	private EditText edtHight, edtLow, edtPulse;
	// Holds the last systolic value the range check saw, starting at 0, so each new value is
	// checked only once.
	int high_pressure_last = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm_bloodpress_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView = getView();
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();

	}

	private void setupView() {
		edtHight = (EditText) mView.findViewById(R.id.edtHight);
		edtLow = (EditText) mView.findViewById(R.id.edtLow);
		edtPulse = (EditText) mView.findViewById(R.id.edtPulse);
		mView.findViewById(R.id.btnCommit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String hight = edtHight.getText().toString();
						String low = edtLow.getText().toString();
						String pulse = edtPulse.getText().toString();
						if (hight.equals("")) {
							Utils.Toast(mMainActivity, "请输入高血压");
						} else {
							// Integer.parseInt is applied only to the systolic field; low and
							// pulse are sent as the raw text that was typed.
							int high_pressure = Integer.parseInt(hight);
							// ask for confirmation once per new out-of-range value
							if (high_pressure_last != high_pressure) {
								high_pressure_last = high_pressure;
								// Example: entering 200 on the first commit sets last to 200,
								// shows the dialog and returns without sending; committing 200
								// again skips the check and continues. A value such as 120 never
								// opens the dialog.
								if (high_pressure > 190 || high_pressure < 30) {
									AlertDialog dialog = new AlertDialog.Builder(
											mView.getContext())
											.setMessage("请您确认，输入高压值是/否正确")
											.setTitle("注意")
											.setPositiveButton("是", null)
											.setNegativeButton("否",
													cancelListener).create();
									dialog.show();
									// Returning here stops this click before the low and pulse
									// checks and before any request is made.
									return;
								}
							}
							if (low.equals("")) {
								Utils.Toast(mMainActivity, "请输入低血压");
							} else if (pulse.equals("")) {
								Utils.Toast(mMainActivity, "请输入脉搏");
							} else {
								String serviceNo = MainActivity.getServiceNo(getActivity());
								int userSeq = MainActivity.getUserSeq(getActivity());
								BloodPress model = new BloodPress(mMainActivity);
								model.setServiceNo(serviceNo);
								model.setUserSeq(userSeq);
								model.setHigh(hight);
								model.setLow(low);
								model.setPulse(pulse);
								// sendWay is always 1 for readings entered on this form.
								model.setSendWay(1);
								Gson gson = new Gson();
								String string = gson.toJson(model,BloodPress.class);
								System.out.println("发送："+string);
								BaseParam param = new BaseParam();
								param.putService("SEND_BLOOD_PRESS");
								param.putInfo(string);
								// The soft keyboard is hidden before the progress dialog covers
								// the screen.
								Utils.setHideInputMethod(mMainActivity);
								showProgressDialog(R.string.progress_title,R.string.progress_message);
								AToolHttp task = new AToolHttp();
								task.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
								String url = AToolHttp.getUrlWithQueryString(
										"http://203.0.113.10:29203/api/mCloud?", param);
								System.out.println("URL:" + url);
							}

						}

					}
				});

	}

	// Request body for a blood-pressure reading; service number and user sequence are set through
	// BaseRequest setters.
	private class BloodPress extends BaseRequest {
		public BloodPress(MainActivity mainActivity) {
			super(mainActivity);
		}

		public String high;
		public String low;
		public String pulse;
		public int sendWay;

		public int getSendWay() {
			return sendWay;
		}

		public void setSendWay(int sendWay) {
			this.sendWay = sendWay;
		}

		public String getHigh() {
			return high;
		}

		public void setHigh(String high) {
			this.high = high;
		}

		public String getLow() {
			return low;
		}

		public void setLow(String low) {
			this.low = low;
		}

		public String getPulse() {
			return pulse;
		}

		public void setPulse(String pulse) {
			this.pulse = pulse;
		}

	}

	// Clears only the systolic field. high_pressure_last keeps the rejected value, so typing that
	// same value again skips the confirmation.
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			edtHight.setText("");

		}
	};

	private void setupActionBar() {
		TextView title = (TextView) mView.findViewById(R.id.actionbar_compat_text);
		title.setText("血压");
		Button btn_left = (Button) mView.findViewById(R.id.actionbar_left_btn);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText("返回");

		btn_left.setOnClickListener(this);
	}

	@Override
	protected void setData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Leaves the form at once by popping the back stack.
			getFragmentManager().popBackStackImmediate();
			break;
		}
	}

	// The dialog is dismissed on both outcomes; toasts appear only while the view exists. A status
	// equal to SUCCESS_CODE shows a success message, and anything else shows base.error.
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			dissProgressDialog();
			if (!isDestoryView) {
				System.out.println(t);
				BaseParser base = new BaseParser() {
				};
				base.parser(t);
				if (base.status == BaseParser.SUCCESS_CODE) {
					Utils.Toast(mMainActivity, "提交成功");
				} else {
					Utils.Toast(mMainActivity, "" + base.error);
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, "" + strMsg);
			}
		}
	}

}
