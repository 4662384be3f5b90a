/*
 * Shows a blood-sugar entry screen with a period spinner, a numeric field and a commit button. On
 * commit, the click handler builds a SugarModel from the field, the spinner and the service number
 * and user sequence taken from MainActivity. It checks that the value parses as a positive float,
 * serializes the model with Gson, and posts it as the info of a SEND_BLOOD_SUGAR param. A progress
 * dialog stays up until CallBack gets a success or a failure, then closes and shows the outcome in
 * a toast. The action bar's left button pops the back stack.
 */
package com.solmeza.healthe100.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
public class FmBloodSugarFragment extends BaseFragment implements
		View.OnClickListener {
	private View mView;
	private Spinner spinner;
	private EditText edtSugar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm_blooder_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView only returns the layout after onCreateView has inflated it, so mView must be set
		// here before setupRootLayout looks up any child views.
		mView = getView();
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		spinner = (Spinner) mView.findViewById(R.id.spinnerInputPeriod);
		edtSugar = (EditText) mView.findViewById(R.id.edtsugar);
		mView.findViewById(R.id.btnCommit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String sugar = edtSugar.getText().toString();
						// An empty field stops here with a toast; non-numeric text such as "abc"
						// passes this check and is caught by the parse below.
						if (sugar.equals("")) {
							Utils.Toast(mMainActivity, "+请输入血糖数据");
						} else {
							String serviceNo = MainActivity.getServiceNo(getActivity());
							int userSeq = MainActivity.getUserSeq(getActivity());
							SugarModel model = new SugarModel(mMainActivity);
							model.setSugar(sugar);
							model.setSendWay("1");
							model.setServiceNo(serviceNo);
							model.setUserSeq(userSeq);
							// The spinner's zero-based position is sent as a string, so the first
							// entry becomes "0" and the third becomes "2".
							model.setInputPeriod(spinner.getSelectedItemPosition() + "");
							Float sugarFloat;
							try {
								sugarFloat = Float.valueOf(sugar);
							} catch (NumberFormatException e) {
								Utils.Toast(mMainActivity, "请输入有效的血糖数据");
								return;
							}
							// Rejects zero and negatives such as "0" or "-3.5", while "5.6" passes
							// on to serialization.
							if (sugarFloat <= 0) {
								Utils.Toast(mMainActivity, "请输入大于0的范围值");
								return;
							}
							Gson gson = new Gson();
							String string = gson.toJson(model,
									SugarModel.class);
							System.out.println(string);
							BaseParam param = new BaseParam();
							param.putService("SEND_BLOOD_SUGAR");
							param.putInfo(string);
							// The dialog is closed only inside CallBack, on either outcome.
							showProgressDialog(R.string.progress_title,
									R.string.progress_message);
							AToolHttp task = new AToolHttp();
							task.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
							// Rebuilds the same endpoint with the param as a query string, only
							// for printing.
							String url = AToolHttp.getUrlWithQueryString(
									"http://203.0.113.10:29203/api/mCloud?", param);
							System.out.println("URL:" + url);
						}

					}
				});
	}

	// Request body for Gson, whose output covers these public fields along with the fields
	// inherited from BaseRequest; sendWay defaults to "1" and the click handler sets it to "1"
	// again.
	private class SugarModel extends BaseRequest {
		public String inputPeriod;
		public String sugar;
		public String sendWay = "1";

		public SugarModel(MainActivity mainActivity) {
			super(mainActivity);
		}

		public String getInputPeriod() {
			return inputPeriod;
		}

		public void setInputPeriod(String inputPeriod) {
			this.inputPeriod = inputPeriod;
		}

		public String getSugar() {
			return sugar;
		}

		public void setSugar(String sugar) {
			this.sugar = sugar;
		}

		public String getSendWay() {
			return sendWay;
		}

		public void setSendWay(String sendWay) {
			this.sendWay = sendWay;
		}
	}

	private void setupActionBar() {
		TextView title = (TextView) mView.findViewById(R.id.actionbar_compat_text);
		title.setText("血糖");
		Button btn_left = (Button) mView.findViewById(R.id.actionbar_left_btn);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText("返回");

		// The fragment itself handles this click in onClick below.
		btn_left.setOnClickListener(this);
	}

	@Override
	protected void setData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Returns to the previous back-stack entry at once rather than scheduling the pop.
			getFragmentManager().popBackStackImmediate();
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			dissProgressDialog();
			// The dialog is dismissed before this check, so it closes even when the toast is
			// skipped because isDestoryView is set.
			if (!isDestoryView) {
				System.out.println(t);
				BaseParser base = new BaseParser() {
				};
				base.parser(t);
				// Only a status equal to SUCCESS_CODE counts as success; any other status shows
				// base.error, and the "" prefix turns a null error into the text "null".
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
				// The same "" concatenation shows a null strMsg as "null" instead of passing null
				// to the toast.
				Utils.Toast(mMainActivity, "" + strMsg);
			}
		}
	}
}
