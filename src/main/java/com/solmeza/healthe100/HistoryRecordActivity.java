/*
 * Shows a user's history: a radio group switches between chart data fetched from the server and
 * drawn in a WebView page, and a list of heart recordings that can each be downloaded and opened
 * in EcgGraphActivity. Every request serializes a BaseRequest model with Gson, wraps it in a
 * BaseParam with a service name, and posts it asynchronously; the result arrives in one of three
 * AjaxCallBack inner classes. The chart callback stores rows in mData and reloads the HTML page,
 * and only when that page has finished loading does invaliteView push mData into it. The
 * heart-list callback fills the list and keeps heartRecordList in the same order as the rows,
 * because a row click looks up its record by position.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener {
	
	
	private RadioGroup radioGroup;
	private LinearLayout heart_layout;
	private WebView webView;
	private ListView healthRecordList;
	private ArrayAdapter<String> HealthRecordAdapter;

	/**
	 * Rows from the latest chart response; replaced on each success and read later by
	 * invaliteView, after the page has loaded.
	 */
	List<ChartDataParser.CharDataLST> mData = new ArrayList<ChartDataParser.CharDataLST>();
	/**
	 * After ParseHealthList runs, this holds exactly the records shown in the list, in row order,
	 * so a list position indexes into it directly.
	 */
	List<HealthListParser.HeartRecord> heartRecordList = new ArrayList<HealthListParser.HeartRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_history_record);

		setupRootLayout();
	}



	private void setupRootLayout() {
		setupActionBar();
		setupView();
		setData();
	}

	private void setData() {
		// The first screen loads chart data type 0, the same request made when radio0 is checked.
		requestData(0);
	}

	private void setupView() {
		
		webView = (WebView) findViewById(R.id.viewpager);

		heart_layout = (LinearLayout) findViewById(R.id.heart_layout);
		healthRecordList = (ListView) findViewById(R.id.heartBeatDiagList);
		HealthRecordAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_1);
		healthRecordList.setAdapter(HealthRecordAdapter);

		healthRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works only because ParseHealthList rebuilds heartRecordList to match the adapter
				// rows one to one.
				String recordId = heartRecordList.get(position).recordId;
				requestDownloadHeart(recordId);
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Chart tabs send their own data type (0, 1 or 3) and show the WebView;
						// radio2 instead fetches the heart record list and shows heart_layout.
						switch (checkedId) {
						case R.id.radio0:
							requestData(0);
							webView.setVisibility(View.VISIBLE);
							heart_layout.setVisibility(View.GONE);
							break;
						case R.id.radio1:
							requestData(1);
							webView.setVisibility(View.VISIBLE);
							heart_layout.setVisibility(View.GONE);
							break;
						case R.id.radio2:// 心跳
							requestHeartBeatDiagram();
							webView.setVisibility(View.GONE);
							heart_layout.setVisibility(View.VISIBLE);
							break;
						case R.id.radio3:
							requestData(3);
							webView.setVisibility(View.VISIBLE);
							heart_layout.setVisibility(View.GONE);
							break;
						}
					}
				});

	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("历史记录");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * Asks the server for chart data of one type, from a fixed start date up to now; CallBack
	 * handles the reply.
	 */
	private void requestData(int dataType) {
		CharDataModel model = new CharDataModel(this);
		model.setDataType(new StringBuilder().append(dataType).toString());
		model.setCharType("0");
		model.setBeginDateTime(DateTimeFormatter.formatDateNoHour("2011-01-01"));
		// The end time is sent as the current epoch milliseconds in text form, not as a formatted
		// date.
		model.setEndDateTime(new StringBuilder()
				.append(System.currentTimeMillis()).toString());

		Gson gson = new Gson();
		String json = gson.toJson(model, CharDataModel.class);

		System.out.println(json);

		BaseParam param = new BaseParam();
		param.putService("GET_CHART_DATA");
		param.putInfo(json);
		final AToolHttp atoolhttp = new AToolHttp();

		// The post is asynchronous; the method returns at once and the chart is drawn later from
		// CallBack.
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param,
				new CallBack());
		// The query-string URL is built only to print it; it is not requested.
		String url = AToolHttp
				.getUrlWithQueryString(
						"http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);
		
	}

	/**
	 * 查询心率信息列表
	 */
	private void requestHeartBeatDiagram() {
		// The service number and user sequence come from HomeActivity, so the request is for the
		// current user; the end date is empty and at most 50 records are asked for.
		HealthListModel model = new HealthListModel(this);
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetBeginDateTime("2011-01-01");
		model.SetEndDateTime("");
		model.SetMaxRecordPer(50);

		Gson gson = new Gson();
		String json = gson.toJson(model, HealthListModel.class);

		System.out.println(json);

		BaseParam param = new BaseParam();
		param.putService("GET_HEARTLIST");
		param.putInfo(json);
		final AToolHttp atoolhttp = new AToolHttp();
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param,
				new ParseHealthList());

		String url = AToolHttp
				.getUrlWithQueryString(
						"http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);
	}

	/**
	 * Fetches one stored heart recording by id; ParseDownloadHeart decodes it and opens the graph
	 * screen.
	 */
	private void requestDownloadHeart(String heartRecordId) {
		DownloadHeartModel model = new DownloadHeartModel(this);
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);

		Gson gson = new Gson();
		String json = gson.toJson(model, DownloadHeartModel.class);

		System.out.println(json);

		BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(json);
		final AToolHttp atoolhttp = new AToolHttp();
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param,
				new ParseDownloadHeart());

		String url = AToolHttp
				.getUrlWithQueryString(
						"http://203.0.113.10:29203/api/mCloud?", param);
		System.out.println("URL:" + url);
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			System.out.println("return = " + result);

			ChartDataParser parser = new ChartDataParser();
			// The parsed rows are kept in the field, because the page-finished callback below
			// reads them once the HTML has loaded.
			mData = (List<ChartDataParser.CharDataLST>) parser.parser(result);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.requestFocus();
			// Pushing data before the page has loaded would reach no show function, so the push
			// waits for onPageFinished.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					invaliteView();
				}
			});
			// The page is reloaded and the data pushed on every success, even when the parser
			// status is not SUCCESS_CODE.
			webView.loadUrl("file:///android_asset/js/samples/html/line2d_01.html");
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(HistoryRecordActivity.this, "成功");
			} else {
				Utils.Toast(HistoryRecordActivity.this, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	/**
	 * Turns mData into a JSON array of objects with keys h, l and p (high, low, pulse) and d
	 * (month-day text) and passes it to the page's show function; a row with high 120, low 80 and
	 * pulse 70 becomes an object holding 120, 80, 70 and its formatted date.
	 */
	private void invaliteView() {
		JSONArray ja = new JSONArray();

		for (int i = 0; i < mData.size(); i++) {
			JSONObject jo = new JSONObject();
			try {
				ChartDataParser.CharDataLST model = mData.get(i);
				String date = new String();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				date = sdf.format(new Date(model.year, model.month, model.day));

				jo.put("h", model.dataKV.high);
				jo.put("l", model.dataKV.low);
				jo.put("p", model.dataKV.pulse);
				jo.put("d", date);

				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The array is passed as a single-quoted string, so the page's show function receives text
		// it must parse itself.
		webView.loadUrl("javascript:show('" + ja.toString() + "')");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Request body for GET_CHART_DATA; Gson writes its fields as the JSON keys of the info part.
	 */
	public class CharDataModel extends BaseRequest {
		public CharDataModel(Context ctx) {
			super(ctx);
		}

		public String dataType;
		public String charType;
		public String beginDateTime;
		public String endDateTime;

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
	 * Request body for GET_HEARTLIST; the service number and user sequence are set through
	 * BaseRequest setters.
	 */
	public class HealthListModel extends BaseRequest {

		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer;

		public HealthListModel(Context ctx) {
			super(ctx);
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

	/**
	 * Request body for the heart download; Gson serializes heartRecordId even though it is
	 * package-private.
	 */
	public class DownloadHeartModel extends BaseRequest {

		public DownloadHeartModel(Context ctx) {
			super(ctx);
		}

		String heartRecordId;

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}
	}

	private class ParseHealthList extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			System.out.println("health down:" + result);

			HealthListParser parser = new HealthListParser();
			heartRecordList = (List<HealthListParser.HeartRecord>) parser.parser(result);

			// The old rows go first so a repeated tab selection does not append duplicates.
			HealthRecordAdapter.clear();
			List<HealthListParser.HeartRecord> shownRecords = new ArrayList<HealthListParser.HeartRecord>();
			for (int i = 0; i < heartRecordList.size(); i++) {
				// A record is shown only if some entry in UsersActivity.userListInf has the same
				// serviceNo and userSeq; the first match names the row, and records with no match
				// are dropped.
				for (int j = 0; j < UsersActivity.userListInf.size(); j++) {
					if (heartRecordList.get(i).serviceNo
							.equals(UsersActivity.userListInf.get(j).serviceNo)
							&& heartRecordList.get(i).userSeq == UsersActivity.userListInf
									.get(j).userSeq) {
						// Each row reads as user name, a comma, then the send time of the record.
						HealthRecordAdapter
								.add(UsersActivity.userListInf.get(j).userName
										+ ","
										+ heartRecordList.get(i).sendDateTime);
						shownRecords.add(heartRecordList.get(i));
						break;
					}
				}
			}
			// Example: with three records where the second has no matching user, the list gets two
			// rows and this list holds the first and third, so clicking row 1 downloads the third
			// record.
			heartRecordList = shownRecords;

			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(HistoryRecordActivity.this, "成功");
			} else {
				Utils.Toast(HistoryRecordActivity.this, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	private class ParseDownloadHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);

			boolean bRst = false;
			DownloadHeartParser parser = new DownloadHeartParser();
			String ECG_base64 = (String) parser.parser(result);

			// The do-while(false) lets each failed check break straight to the bRst test below,
			// which shows one error toast for all of them.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// 组装数据,调起绘图
				do {
					// Payloads under 2000 characters are treated as unusable and skip drawing.
					if (ECG_base64 != null && ECG_base64.length() >= 2000) {// 参数非空？
						EcgDataProFactory mEcgDataPro = null;
						String deviceType = parser.getDeviceType();
						// A null device type also ends with bRst false and the error toast.
						if (deviceType != null) {
							// An empty device type falls back to the drawing settings of the local
							// E100 device; any other value means the settings come as JSON from
							// the response.
							if ("" == deviceType || deviceType.length() == 0){
								//设备类型为空时从本地获取DataPro
								Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
								if(mEcgDevice == null){
									break;
								}else{
									mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
								}
							}else{
								//解析DataPro
								Gson gson = new Gson();
								mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
							}
							// Drawing goes ahead only if the settings pass checkAllIsValid;
							// otherwise bRst stays false.
							if (mEcgDataPro.checkAllIsValid()) {// 绘图配置参数合理?
								byte[] inputBuf = null;
								try {
									inputBuf = Base64.decode(ECG_base64);
								} catch (Exception ex) {
									// Undecodable Base64 leaves the loop without starting the
									// graph, so the error toast is shown.
									break;
								}
								Intent serverIntent = new Intent();
								Bundle mBundle = new Bundle();
								int dataBytes = mEcgDataPro.getDataBytes();
								int size = 2;
								// dataBytes sets the sample width: 2 builds shorts, 4 builds ints,
								// and any other value passes the raw bytes on.
								switch (dataBytes) {
								case 2:
									// 把接受的字节数据内容根据协议放入到short数组中
									short[] inputS16DataBuf = null;
									size = 2;
									// A buffer shorter than one sample leaves the array null, and
									// null is what goes into the bundle.
									if (inputBuf != null && size <= inputBuf.length) {
										inputS16DataBuf = new short[inputBuf.length / size];
										// Leftover bytes are dropped: 7 bytes give 7 / 2 = 3
										// samples, and the loop stops at i = 6 because 6 + 2 > 7.
										for (int i = 0, j = 0; i + size <= inputBuf.length; i += size, j++) {
											inputS16DataBuf[j] = (short) DataUtil
													.getU16Value(
															inputBuf[i + 1],
															inputBuf[i + 0]);// 低字节在前,高字节在后
										}
									}
									// 传入数组给绘图模块
									mBundle.putShortArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS16DataBuf);
									break;
								case 4:
									// 把接受的字节数据内容根据协议放入到int数组中
									int[] inputS32DataBuf = null;
									size = 4;
									if (inputBuf != null && size <= inputBuf.length) {
										// 10 bytes give 10 / 4 = 2 ints; the last two bytes are
										// ignored.
										inputS32DataBuf = new int[inputBuf.length / size];
										for (int i = 0, j = 0; i + size <= inputBuf.length; i += size, j++) {
											inputS32DataBuf[j] = (int) DataUtil
													.getU32Value(
															inputBuf[i + 3],
															inputBuf[i + 2],
															inputBuf[i + 1],
															inputBuf[i + 0]);// 低字节在前,高字节在后
										}
									}
									// 传入数组给绘图模块
									mBundle.putIntArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS32DataBuf);
									break;
								default:
									mBundle.putByteArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputBuf);
									break;
								}
								// The graph screen always gets the drawing-settings string from
								// the response next to the sample array, even when the local E100
								// settings were used above.
								mBundle.putString(
										"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
										parser.getHeartDrawPro());

								serverIntent.putExtras(mBundle);
								serverIntent.setClass(HistoryRecordActivity.this,
										EcgGraphActivity.class);
								startActivity(serverIntent);
								bRst = true;
							}
						}
					}
				} while (false);
				// bRst is set only after the graph activity has been started, so every early exit
				// ends here.
				if (!bRst)
					Utils.Toast(HistoryRecordActivity.this, "数据异常，无法显示");
			} else {
				Utils.Toast(HistoryRecordActivity.this, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}
}
