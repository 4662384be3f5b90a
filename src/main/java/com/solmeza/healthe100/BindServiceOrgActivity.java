/*
 * Loads a list of service organizations from a remote endpoint, shows their names in a spinner,
 * and posts a bind request for the chosen organization's code. onCreate builds the action bar and
 * view, and setupView starts the query before it wires the spinner and buttons.
 * ParseBindServiceList fills the parallel name and code lists, then calls setlist to attach the
 * adapter. The selection listener maps a spinner position to the code list, and DoBind sends that
 * code behind a progress dialog; CallBack dismisses the dialog before it navigates or shows an
 * error.
 */
package com.solmeza.healthe100;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BindServiceOrgListParser;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class BindServiceOrgActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ProgressDialog mProgressDialog;
	private Spinner spinner = null;
	private Button btn_bind;
	private Button btn_cancel;
	GridView girdView;
	/**
	 * Static, so it is shared by every instance of this activity and replaced by each successful
	 * query response.
	 */
	public static List<BindServiceOrgListParser.Organize> serviceOrgList = new ArrayList<>();
	/**
	 * Names and codes are appended together in one loop, so index i in this list and in
	 * listOrgCodes describe the same organization.
	 */
	private List<String> listOrgNames = new ArrayList<String>(); 
	private List<String> listOrgCodes = new ArrayList<String>(); 
	private ArrayAdapter<String> adapterlist = null;
	private Animation animation = null;
	/**
	 * Set only by the spinner selection listener, so it stays null until a selection is reported;
	 * DoBind sends whatever it holds.
	 */
	private String Text_serviceOrgCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_bindserviceorg);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		// 查询服务机构
			SearchServiceOrg();

		spinner = (Spinner) findViewById(R.id.bind_spinner);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_cancel = (Button) findViewById(R.id.btn_bind_cancel);
		// 定义事件
		btn_bind.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	// spinner 响应适配器绑定
	private void setlist() {
		// 将可选内容与ArrayAdapter连接起来
		adapterlist = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				listOrgNames);
		// 设置下拉列表的风格
		adapterlist
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// This same animation object is reused by touchListener, which is attached only below,
		// after the load.
		animation = AnimationUtils.loadAnimation(this, R.anim.contacts_anim);

		// 将adapter 添加到spinner中
		spinner.startAnimation(animation);
		spinner.setAdapter(adapterlist);
		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(listener);
		spinner.setOnTouchListener(touchListener); // 触摸监听
		spinner.setOnFocusChangeListener(focusListener);// 焦点监听
	}

	private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		// 获取spinner的值
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is used directly as an index into the code list, so the third name
			// (position 2) yields the third code.
			Text_serviceOrgCode = (String) listOrgCodes.toArray()[position];

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		/** Called when a touch event is dispatched to a view. 表示触摸时调用 */
		public boolean onTouch(View v, MotionEvent event) {
			v.setAnimation(animation);
			v.setVisibility(View.VISIBLE);
			// Returning false leaves the touch unconsumed, so the spinner still opens its
			// dropdown.
			return false;
		}
	};
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	/**
	 * The request asynchronously starts before the spinner field is assigned in setupView, and the
	 * spinner is only filled later by the response callback.
	 */
	private void SearchServiceOrg() {
		SearchBindModel searchbindModel = new SearchBindModel();
		searchbindModel.setServiceNo("123");
		searchbindModel.setUserSeq(32);
		Gson gson = new Gson();
		// The model is sent as JSON inside BaseParam, tagged with the service name that selects
		// the query on the server.
		String json = gson.toJson(searchbindModel, SearchBindModel.class);
		BaseParam param = new BaseParam();
		param.putService("QUERY_SERVICEORG");
		param.putInfo(json);
		String url = "http://203.0.113.10:29203/api/mCloud?";
		new AToolHttp().post(url, param, new ParseBindServiceList());
	}

	private class ParseBindServiceList extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			BindServiceOrgListParser parser = new BindServiceOrgListParser();

			// The parse result replaces the shared static list even when the status turns out to
			// be an error.
			serviceOrgList = parser.parser(t);
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// A null or empty result leaves the spinner without an adapter and shows no
				// message.
				if (serviceOrgList != null && serviceOrgList.size() > 0) {
					for (int i = 0; i < serviceOrgList.size(); i++) {
						String txt = serviceOrgList.get(i).getSysName();
						// Names and codes are URL-decoded before display or use, so a value such
						// as "a%20b" becomes "a b".
						txt = Utf8_change(txt);
						listOrgNames.add(txt);
						String txtCode = serviceOrgList.get(i).getOrgCode();
						txtCode = Utf8_change(txtCode);
						listOrgCodes.add(txtCode);
					}
					setlist();// 适配器绑定
				}

			} else {
				// Concatenating with an empty string turns a null error into the text "null"
				// rather than throwing.
				Utils.Toast(BindServiceOrgActivity.this, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Network or HTTP failure of the query; the spinner stays empty.
			Utils.Toast(BindServiceOrgActivity.this, "没有记录");
		}

	}

	private String Utf8_change(String str) {
		String decoded = null;
		try {
			// Decodes percent escapes and turns '+' into a space; if the charset were unsupported
			// the method would return null.
			decoded = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("绑定服务机构");
		// Registers this activity as the click listener, so the left button is handled by the
		// actionbar_left_btn case in onClick.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			// 调用绑定函数
			Log.i("BindServiceOrg", "Text_serviceNo="
					+ HomeActivity.getServiceNo(this) + "OrgCode ="
					+ Text_serviceOrgCode);
			// The service number comes from HomeActivity, while the organization code comes from
			// the current spinner selection.
			DoBind(HomeActivity.getServiceNo(this), Text_serviceOrgCode);

			break;
		case R.id.btn_bind_cancel:// 点击进入用户界面
			Intent intent = new Intent(BindServiceOrgActivity.this,
					UsersActivity.class);
			startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			break;
		case R.id.actionbar_left_btn:
			finish();
			break;
		}

	}

	/**
	 * Uses the same endpoint as the query but a different service name, and shows the progress
	 * dialog before posting so CallBack can dismiss it on both success and failure.
	 */
	void DoBind(String Text_serviceNo, String Text_serviceOrgCode) {

		ClientBindModel clientbindModel = new ClientBindModel();
		clientbindModel.setServiceNo(Text_serviceNo);
		clientbindModel.setServiceOrgCode(Text_serviceOrgCode);
		Gson gson = new Gson();
		String json = gson.toJson(clientbindModel, ClientBindModel.class);
		BaseParam param = new BaseParam();
		param.putService("SERVICEORG_BIND");
		param.putInfo(json);
		String url = "http://203.0.113.10:29203/api/mCloud?";
		showProgressDialog(getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_message));
		new AToolHttp().post(url, param, new CallBack());

	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			dissProgressDialog();
			// An empty anonymous subclass is enough here because only the common status field is
			// read.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Intent intent = new Intent(BindServiceOrgActivity.this,
						UsersActivity.class);
				startActivity(intent);
				// Finishing after starting UsersActivity removes this screen from the back stack
				// once the bind succeeds.
				finish();
			} else {
				Utils.Toast(getApplicationContext(), "出错啦");
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			Utils.Toast(BindServiceOrgActivity.this, "绑定出错啦");
		}

	}

	/**
	 * Gson serializes these public fields as the JSON keys serviceNo and userSeq of the query
	 * request.
	 */
	public class SearchBindModel {

		public String serviceNo;
		public int userSeq;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

	}

	/**
	 * Serialized by Gson into the bind request body, with keys serviceNo and serviceOrgCode.
	 */
	public class ClientBindModel {
		public String serviceNo;
		public String serviceOrgCode;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getServiceOrgCode() {
			return serviceOrgCode;
		}

		public void setServiceOrgCode(String serviceOrgCode) {
			this.serviceOrgCode = serviceOrgCode;
		}

	}

	/**
	 * 弹出加载显示
	 * 
	 * @param message
	 *            显示消息
	 */
	protected void showProgressDialog(String title, String message) {
		// The last two arguments make the dialog indeterminate and cancelable, so the back key can
		// still close it.
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		// Touches outside the dialog are ignored, so only the back key can cancel it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			// Cancelling does nothing else; the request keeps running, and its callback still
			// calls dissProgressDialog.
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		mProgressDialog.show();
	}

	protected void dissProgressDialog() {
		// The check lets callbacks call this when no dialog was ever shown or it was already
		// cancelled.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
