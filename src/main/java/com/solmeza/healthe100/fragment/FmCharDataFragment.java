/*
 * Shows a user's history in three ways chosen by a radio group: chart data for one data type,
 * drawn in a WebView page, and a list of heart records whose rows open an ECG graph. Each request
 * fills a BaseRequest subclass, turns it into JSON with Gson, puts it in a BaseParam under a
 * service name and posts it with AToolHttp, and one of three AjaxCallBack inner classes handles
 * the reply. A chart reply replaces mData and reloads a bundled HTML page, and the page-finished
 * hook pushes mData into that page as JSON through a JavaScript call. A heart-list reply fills the
 * adapter and shownRecordList together, so the position of a clicked row picks the record to
 * download. A downloaded record is decoded from Base64, repacked by sample width and passed, with
 * its processing settings, to EcgGraphActivity.
 */
package com.solmeza.healthe100.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.UsersActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmCharDataFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView healthRecordList;
	private ArrayAdapter<String> HealthRecordAdapter;
	private View mView;
	private WebView webView;
	private RadioGroup radioGroup;
	
	/**
	 * Chart points from the latest chart reply: starts empty, each CallBack success replaces it
	 * rather than adding to it, and it is read only when the chart page finishes loading.
	 */
	List<ChartDataParser.CharDataLST> mData = new ArrayList<ChartDataParser.CharDataLST>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm_history_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() returns the view inflated in onCreateView, so the lookups below search the
		// history layout.
		mView = this.getView();

		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {

		webView = (WebView) mView.findViewById(R.id.viewpager);
		healthRecordList = (ListView) mView.findViewById(R.id.heartBeatDiagList);
		// The adapter holds only display strings; the matching record objects sit in
		// shownRecordList at the same index.
		HealthRecordAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1);
		healthRecordList.setAdapter(HealthRecordAdapter);
		healthRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on shownRecordList holding exactly one record per adapter row in the same
				// order, which ParseHealthList keeps by adding to both lists in the same step.
				String recordId = shownRecordList.get(position).recordId;
				requestDownloadHeart(recordId);
			}
		});
		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The chart choices pass their data type number straight to requestData and show
				// the WebView; only radio2 switches to the record list, which keeps its previous
				// rows until the heart-list reply arrives.
				switch (checkedId) {
				case R.id.radio0:
					requestData(0);
					webView.setVisibility(View.VISIBLE);
					healthRecordList.setVisibility(View.GONE);
					break;
				case R.id.radio1:
					requestData(1);
					webView.setVisibility(View.VISIBLE);
					healthRecordList.setVisibility(View.GONE);
					break;
				case R.id.radio2:
					requestHeartBeatDiagram();
					webView.setVisibility(View.GONE);
					healthRecordList.setVisibility(View.VISIBLE);
					break;
				case R.id.radio3:
					requestData(3);
					webView.setVisibility(View.VISIBLE);
					healthRecordList.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}

	private void setupActionBar() {

		// 设置标题
		TextView mTitleView = (TextView) mView
				.findViewById(R.id.actionbar_compat_text);
		mTitleView.setText("历史记录");

		// 返回按钮
		Button btn = (Button) mView.findViewById(R.id.actionbar_left_btn);

		btn.setVisibility(View.VISIBLE);
		btn.setText("返回");
		btn.setOnClickListener(this);
	}

	/**
	 * Request body for the heart list; Gson writes the date range and record limit as JSON fields
	 * named after these fields, next to the fields inherited from BaseRequest.
	 */
	public class HealthListModel extends BaseRequest {
		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer;

		public HealthListModel(MainActivity mainActivity) {
			super(mainActivity);
		}

		public String GetBeginDateTime() {
			return beginDateTime;
		}

		public void SetBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}

		public String GetEndDateTime() {
			return endDateTime;
		}

		public void SetEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}

		public int GetMaxRecordPer() {
			return maxRecordPer;
		}

		public void SetMaxRecordPer(int maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}
	}

	public class DownloadHeartModel extends BaseRequest {
		/**
		 * Package-private, but Gson reads fields by reflection, so it is still written to the
		 * request JSON.
		 */
		String heartRecordId;

		public DownloadHeartModel(MainActivity mainActivity) {
			super(mainActivity);
		}

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}

	}

	/**
	 * Asks for heart records from a fixed start date, with an empty end date and a record limit of
	 * 50, for the service number and user sequence stored for the current activity;
	 * ParseHealthList handles the reply.
	 */
	private void requestHeartBeatDiagram() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		HealthListModel model = new HealthListModel(mMainActivity);
		String serviceNo = MainActivity.getServiceNo(getActivity());
		int userSeq = MainActivity.getUserSeq(getActivity());
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetBeginDateTime("2011-01-01");
		model.SetEndDateTime("");
		model.SetMaxRecordPer(50);
		Gson gson = new Gson();
		String json = gson.toJson(model, HealthListModel.class);
		System.out.println(json);

		// 需要传的参数
		BaseParam param = new BaseParam();
		param.putService("GET_HEARTLIST");
		param.putInfo(json);
		showProgressDialog(R.string.progress_title, R.string.progress_message);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new ParseHealthList());
		// The query-string URL is built only for logging; the POST above is the real request.
		String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);
	}

	private class ParseHealthList extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// The dialog is closed before the destroyed-view check, so it is dismissed even when
			// the reply is then ignored.
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
				return;
			}

			System.out.println("health down:" + result);

			// 请求成功
			HealthListParser parser = new HealthListParser();

			// heartRecordList is replaced and the rows are rebuilt before the status is checked,
			// so an error status still redraws the list from whatever the parser returned.
			heartRecordList = (List<HealthListParser.HeartRecord>) parser.parser(result);

			HealthRecordAdapter.clear();
			shownRecordList.clear();
			// Keeps only records whose serviceNo and userSeq both match a known user, and labels
			// each row with that user's name, send time and summary; the break stops at the first
			// matching user, so a record is listed at most once. Example: of three records, if the
			// second has no matching user, two rows appear and tapping row 1 downloads the third
			// record.
			for (int i = 0; i < heartRecordList.size(); i++) {
				for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
					if (heartRecordList.get(i).serviceNo
							.equals(UsersActivity.userListInf.get(j).serviceNo)
							&& (heartRecordList.get(i).userSeq == UsersActivity.userListInf
									.get(j).userSeq)) {
						String item = UsersActivity.userListInf.get(j).userName
								+ "," + heartRecordList.get(i).sendDateTime
								+ "," + heartRecordList.get(i).recordSummary;
						HealthRecordAdapter.add(item);
						shownRecordList.add(heartRecordList.get(i));
						break;
					}
				}
			}

			// 判断是否请求成功。
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "成功");
			} else {
				Utils.Toast(mMainActivity, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			// A failed request only closes the progress dialog; the list keeps its previous rows
			// and no message is shown.
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
			}
		}
	}

	// 心电图下载函数。
	List<HealthListParser.HeartRecord> heartRecordList = new ArrayList<HealthListParser.HeartRecord>();
	/**
	 * The part of heartRecordList that is actually shown, kept at the same indexes as the
	 * HealthRecordAdapter rows.
	 */
	List<HealthListParser.HeartRecord> shownRecordList = new ArrayList<HealthListParser.HeartRecord>();

	/**
	 * Fetches one heart record by id for the current service number and user sequence;
	 * ParseDownloadHeart turns the reply into a launch of EcgGraphActivity.
	 */
	private void requestDownloadHeart(String heartRecordId) {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		DownloadHeartModel model = new DownloadHeartModel(mMainActivity);
		String serviceNo = MainActivity.getServiceNo(getActivity());
		int userSeq = MainActivity.getUserSeq(getActivity());
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);

		Gson gson = new Gson();
		String json = gson.toJson(model, DownloadHeartModel.class);
		System.out.println(json);

		// 需要传的参数
		BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(json);

		showProgressDialog(R.string.progress_title, R.string.progress_message);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new ParseDownloadHeart());
		String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);
	}

	private class ParseDownloadHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
				return;
			}

			// 请求成功
			DownloadHeartParser parser = new DownloadHeartParser();

			// The parser returns the ECG samples as Base64 text; the device type and processing
			// settings are read from the same parser afterwards.
			String ECG_base64 = (String) parser.parser(result);

			// 判断是否请求成功。
			boolean bRst = false;
			if (parser.status == BaseParser.SUCCESS_CODE) {

				// 单次执行的块，break 用于提前跳出
				do {
					// Payloads shorter than 2000 characters are skipped as unusable.
					if ((ECG_base64 != null) && (ECG_base64.length() >= 2000)) {

						String deviceType = parser.getDeviceType();
						if (deviceType != null) {
							EcgDataProFactory mEcgDataPro;
							// An empty device type falls back to the processing settings of the
							// default E100 device; otherwise the settings arrive as JSON from
							// getHeartDrawPro and Gson rebuilds them.
							if (("" == deviceType) || (deviceType.length() == 0)) {
								// 使用标准E100的默认数据。
								// 创建默认设备。
								Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
								if (mEcgDevice == null) {
									break;
								}

								// 获取数据处理
								mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
							} else {
								// 从调用者获取数据解析
								Gson gson = new Gson();
								String strEcgDataPro = parser.getHeartDrawPro();
								mEcgDataPro = gson.fromJson(strEcgDataPro,
										EcgDataProFactory.class);
							}

							// 数据处理。
							if (mEcgDataPro.checkAllIsValid()) {
								// 解析Base64编码，获取数据。
								byte[] ecgBuf = null;
								try {
									ecgBuf = Base64.decode(ECG_base64,
											Base64.DEFAULT);
								} catch (Exception e) {
									// Malformed Base64 leaves the block through the do-while
									// break, which again leads to the data-error toast.
									break;
								}

								// 发送数据
								Intent serverIntent = new Intent();
								Bundle mBundle = new Bundle();

								/** 将byte[]转为2个字节的short[] */
								short[] inputS16DataBuf = null;
								// getDataBytes picks the sample width: 2 packs each pair of bytes
								// into a short, 4 packs each group of four into an int, and any
								// other width passes the raw bytes; all three cases store under
								// the same extra key.
								switch (mEcgDataPro.getDataBytes()) {
								case 2: {
									int nLen = 0;
									if ((ecgBuf != null)
											&& (2 <= ecgBuf.length)) {
										// Example: a 2000-byte buffer gives 1000 shorts; each
										// sample passes the second byte of its pair first, then
										// the first, to getU16Value, and the short cast keeps the
										// low 16 bits.
										inputS16DataBuf = new short[ecgBuf.length / 2];
										for (int i = 0; i < ecgBuf.length;) {
											inputS16DataBuf[nLen++] = (short) (DataUtil.getU16Value(
													ecgBuf[i + 1], ecgBuf[i + 0]));
											i += 2;
										}
									}
									// If the buffer is null or shorter than two bytes, the array
									// stays null and null is stored under the key.
									mBundle.putShortArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS16DataBuf);
									break;
								}
								case 4: {
									int nLen = 0;
									int[] inputS32DataBuf = null;
									if ((ecgBuf != null)
											&& (4 <= ecgBuf.length)) {
										// Example: 8 bytes give 2 ints, built from bytes 3,2,1,0
										// and then 7,6,5,4 in that argument order.
										inputS32DataBuf = new int[ecgBuf.length / 4];
										for (int i = 0; i < ecgBuf.length;) {
											inputS32DataBuf[nLen++] = (int) (DataUtil.getU32Value(
													ecgBuf[i + 3], ecgBuf[i + 2],
													ecgBuf[i + 1], ecgBuf[i + 0]));
											i += 4;
										}
									}
									mBundle.putIntArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS32DataBuf);
									break;
								}

								default:
									mBundle.putByteArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											ecgBuf);
									break;
								}

								// The processing settings are serialized again so that the graph
								// activity gets the same configuration that chose the sample
								// width.
								Gson gson = new Gson();
								String strEcgDataPro = gson.toJson(mEcgDataPro,
										EcgDataProFactory.class);

								mBundle.putString(
										"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
										strEcgDataPro);

								serverIntent.putExtras(mBundle);
								serverIntent.setClass(getActivity(),
										EcgGraphActivity.class);
								startActivity(serverIntent);
								bRst = true;
							}
						}
					}
				} while (false);

				if (!bRst) {
					Utils.Toast(mMainActivity, "数据异常，无法显示");
				}
			} else {
				Utils.Toast(mMainActivity, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			// As in the other callbacks, a failure only closes the progress dialog.
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
			}
		}
	}

	/**
	 * Turns mData into a JSON array of objects, with keys h, l and p for high, low and pulse and
	 * key d for month-day text, then calls the page's show function with that array as one quoted
	 * string. An entry that throws JSONException is left out, and an empty mData still calls show
	 * with an empty array.
	 */
	private void invaliteView() {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < mData.size(); i++) {
			JSONObject jo = new JSONObject();
			try {
				ChartDataParser.CharDataLST model = mData.get(i);
				String reTime = new String();
				DateFormat format2 = new SimpleDateFormat("MM-dd");
				reTime = format2.format(new Date(model.year, model.month,
						model.day));
				jo.put("h", model.dataKV.high);
				jo.put("l", model.dataKV.low);
				jo.put("p", model.dataKV.pulse);
				jo.put("d", reTime);
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The JSON text goes through toJsStringLiteral, so it reaches the page as a single string
		// argument and not as script.
		webView.loadUrl("javascript:show(" + toJsStringLiteral(ja.toString()) + ")");
	}

	private static String toJsStringLiteral(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2 + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Integer.toHexString drops leading zeros, so this pads up to four digits; a char
				// never needs more than four.
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@SuppressLint("NewApi")
	@Override
	protected void setData() {
		// The first chart request uses data type 0, so the screen shows data before any radio
		// button is touched.
		requestData(0);
	}

	/**
	 * Chart request body: dataType carries the radio choice as text, and requestData always sends
	 * charType as "0".
	 */
	public class CharDataModel extends BaseRequest {

		public String dataType;// 数据类型 0-血压，1-心率,,3,血氧
		public String charType; // 类型 0-线图，1-条图

		public String beginDateTime;// 开始时间(选填)
		public String endDateTime; // 结束时间(选填)

		public CharDataModel(MainActivity mainActivity) {
			super(mainActivity);
		}

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}

		public String getCharType() {
			return charType;
		}

		public void setCharType(String charType) {
			this.charType = charType;
		}

		public String getBeginDateTime() {
			return beginDateTime;
		}

		public void setBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}

		public String getEndDateTime() {
			return endDateTime;
		}

		public void setEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}

	}

	/**
	 * Requests chart points for the given data type, from a fixed start date with an empty end
	 * date; CallBack handles the reply.
	 */
	private void requestData(int dataType) {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		CharDataModel model = new CharDataModel(mMainActivity);
		model.setDataType(dataType + "");
		model.setCharType("0");
		model.setBeginDateTime("2011-01-01");
		model.setEndDateTime("");
		Gson gson = new Gson();
		String json = gson.toJson(model, CharDataModel.class);
		System.out.println(json);

		// 需要传的参数
		BaseParam param = new BaseParam();
		param.putService("GET_CHART_DATA");
		param.putInfo(json);

		showProgressDialog(R.string.progress_title, R.string.progress_message);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
		String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn: // 返回
			// Pops this fragment off the back stack at once, showing whatever fragment was below
			// it.
			getFragmentManager().popBackStackImmediate();
			break;
		default:
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
				return;
			}

			System.out.println(result);

			// 请求成功
			ChartDataParser parser = new ChartDataParser();

			// mData must be set before the page load below, because onPageFinished reads it to
			// draw.
			mData = (List<ChartDataParser.CharDataLST>) parser.parser(result);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.requestFocus();
			// A new WebViewClient is set on every reply, so each finished page load draws the
			// current mData through invaliteView.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					invaliteView();
				}
			});
			// Reloading the bundled page on every reply fires onPageFinished again, and that is
			// what redraws the chart.
			webView.loadUrl("file:///android_asset/js/samples/html/line2d_01.html");
			// The status toast comes after the page load has started, so an error status still
			// reloads the page with whatever the parser returned.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "成功");
			} else {
				Utils.Toast(mMainActivity, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			dissProgressDialog();

			// 界面是否被销毁。
			if (isDestoryView) {
			}
		}

	}
}
