/*
 * Heart-rate report screen. onCreate puts the beat-interval scatter fragment into its container
 * and posts GET_HEARTLIST for the current member behind a loading dialog. The CallBack closes that
 * dialog and fills one TextView: either one line per ECG record, sorted, or a message when the
 * request fails, the server reports an error, or no records come back. The fragment and the text
 * list are filled independently of each other.
 */
package com.solmeza.healthe100;

import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.fragment.Display2DFragment;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 心率分析: the heart-rate analysis report, the measurement tile with code 18.
 * It lists the heart rate of each of the member's ECG recordings and shows the scatter plot of the
 * beat intervals (Display2DFragment).
 */
public class DisplayPointReportActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_heartrate;
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_displaypoint_report);
		getActivityHelper().setActionBarTitle("心率分析");
		getActivityHelper().setupActionLeftButton("返回", this);
		tv_heartrate = (TextView) findViewById(R.id.tv_displaypoint_heartrate);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_displaypoint, new Display2DFragment()).commit();
		// The dialog helper must exist before requestHeartList runs, because that method shows its
		// loading dialog at once.
		mDialogHelper = new ProgressDialogHelper(this);
		requestHeartList();
	}

	/**
	 * 查询该成员的心电记录
	 */
	private void requestHeartList() {
		JSONObject info = new JSONObject();
		try {
			info.put("serviceNo", HomeActivity.getServiceNo(this));
			info.put("userSeq", HomeActivity.getUserSeq(this));
			info.put("beginDateTime", "");
			info.put("endDateTime", "");
			info.put("maxRecordPer", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseParam param = new BaseParam();
		param.putService("GET_HEARTLIST");
		param.putInfo(info.toString());
		mDialogHelper.showLoading("请稍后...");
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			mDialogHelper.dismissDialog();
			HealthListParser parser = new HealthListParser();
			List<HealthListParser.HeartRecord> list = parser.parser(result);
			// A non-success status shows 没有记录, the same text as a network failure; only a
			// successful reply with an empty list shows 没有心电记录.
			if (parser.status != BaseParser.SUCCESS_CODE) {
				tv_heartrate.setText("没有记录");
				return;
			}
			if (list.size() == 0) {
				tv_heartrate.setText("没有心电记录");
				return;
			}
			// Sorts the list in place by HeartRecord's own ordering before the text is built.
			Collections.sort(list);
			StringBuffer text = new StringBuffer();
			for (HealthListParser.HeartRecord record : list) {
				// A newline goes before every row except the first, so two records read T1  心率 72
				// 次/分, a line break, then T2  心率 80 次/分, with no break at the end.
				if (text.length() > 0) {
					text.append("\n");
				}
				text.append(record.measurementTime).append("  心率 ").append(record.heartRate).append(" 次/分");
			}
			tv_heartrate.setText(text.toString());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The dialog is closed on failure as well, or it would stay up over the screen.
			mDialogHelper.dismissDialog();
			tv_heartrate.setText("没有记录");
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络状态");
		}
	}
}
