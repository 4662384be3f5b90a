/*
 * Lists the member's lab sheets and, on a click, shows one sheet's values in a dialog. onCreate
 * binds an ArrayAdapter to rows and posts GENE_GET_INDICATORS. Its callback keeps the parsed
 * sheets and adds one row per sheet in the same order, so a list position is also an index into
 * sheets. Both requests go through post, which builds the same info object and differs only in the
 * service name and the id.
 */
package com.solmeza.healthe100;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.IndicatorsCategoryParser;
import com.solmeza.healthe100.parser.IndicatorsCategoryParser.HealthReportResult;
import com.solmeza.healthe100.parser.IndicatorsDetailParser;
import com.solmeza.healthe100.parser.IndicatorsDetailParser.ClinicalProject;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

/**
 * 临床指标: the gene module's clinical indicators. The member's lab sheets (GENE_GET_INDICATORS, read
 * by IndicatorsCategoryParser), each with the time it was sent, its note and whether the lab has read
 * it; a click shows the values read from it (GENE_GET_INDICATORS_DETAIL, IndicatorsDetailParser).
 */
public class ClinicalIndicatorsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Starts empty and is replaced by the parsed list. rows is built from it in order, so the two
	 * stay the same length.
	 */
	private List<HealthReportResult> sheets = new ArrayList<HealthReportResult>();
	/**
	 * The adapter's backing list, filled in place. notifyDataSetChanged must follow each change
	 * for the ListView to show it.
	 */
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ProgressDialogHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_clinicalindicators);
		getActivityHelper().setActionBarTitle("临床指标");
		getActivityHelper().setupActionLeftButton("返回", this);
		ListView list = (ListView) findViewById(R.id.lv_clinicalindicators);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		helper = new ProgressDialogHelper(this);
		// Both callbacks of the first request dismiss this dialog. The detail request shows no
		// dialog.
		helper.showLoading("正在加载数据，请稍后...");
		post("GENE_GET_INDICATORS", null, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				helper.dismissDialog();
				IndicatorsCategoryParser parser = new IndicatorsCategoryParser();
				@SuppressWarnings("unchecked")
				List<HealthReportResult> list = (List<HealthReportResult>) parser.parser(response);
				// Status is tested first, so the list is examined only after a success. A failure
				// or an empty list leaves the screen empty with one toast.
				if (parser.status != BaseParser.SUCCESS_CODE || list.isEmpty()) {
					Toast.makeText(ClinicalIndicatorsActivity.this, "暂无临床指标", Toast.LENGTH_SHORT).show();
					return;
				}
				sheets = list;
				for (HealthReportResult sheet : sheets) {
					// A row reads as time, two spaces and the note, then （处理中） when isProcess is
					// anything but "1", null included.
					rows.add(sheet.creatTime + "  " + sheet.remark + ("1".equals(sheet.isProcess) ? "" : "（处理中）"));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				helper.dismissDialog();
				Toast.makeText(ClinicalIndicatorsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * id is null for the sheet list. JSONObject.put with a null value removes the key, so that
	 * request carries no id field.
	 */
	private void post(String service, String id, AjaxCallBack<String> callBack) {
		JSONObject info = new JSONObject();
		try {
			info.put("serviceNo", HomeActivity.getServiceNo(this));
			// Appending "" sends userSeq as a string, not a number.
			info.put("userSeq", HomeActivity.getUserSeq(this) + "");
			info.put("id", id);
		} catch (JSONException e) {
			// Only printed. info is still sent with whatever was put before the exception.
			e.printStackTrace();
		}
		BaseParam param = new BaseParam();
		param.putService(service);
		param.putInfo(info.toString());
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, callBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes sheets directly, which holds because rows was built from sheets in the
		// same order.
		final HealthReportResult sheet = sheets.get(position);
		// A sheet not yet processed gets only a toast, and no request is sent for it.
		if (!"1".equals(sheet.isProcess)) {
			Toast.makeText(this, "指标正在处理中，请稍后查看", Toast.LENGTH_SHORT).show();
			return;
		}
		// sheet is final so the callback can title the dialog with its remark.
		post("GENE_GET_INDICATORS_DETAIL", sheet.id, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				IndicatorsDetailParser parser = new IndicatorsDetailParser();
				@SuppressWarnings("unchecked")
				List<ClinicalProject> values = (List<ClinicalProject>) parser.parser(response);
				StringBuilder text = new StringBuilder();
				for (ClinicalProject value : values) {
					// Each line reads name：value unit. For example, a name with value 5.2 and unit
					// mmol/L gives "name：5.2 mmol/L".
					text.append(value.name).append("：").append(value.value).append(" ").append(value.unitcn).append("\n");
				}
				// The positive button has no listener, so it only closes the dialog.
				new AlertDialog.Builder(ClinicalIndicatorsActivity.this).setTitle(sheet.remark).setMessage(text.toString().trim())
						.setPositiveButton("确定", null).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ClinicalIndicatorsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Only the left action bar button is registered with this listener.
			finish();
			break;
		}
	}
}
