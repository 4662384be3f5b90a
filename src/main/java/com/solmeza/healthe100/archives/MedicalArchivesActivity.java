/*
 * Shows the logged-in user's medical archive list, depending on whether an ID card is bound.
 * Without one, it shows a bind prompt instead of the list. With one, it posts a person-history
 * request keyed by that ID card. The callback writes a successful response to a per-device,
 * per-user cache file, then always rebuilds the list from that file, so a failed request still
 * shows the last cached data. Each entry's doctor JSON and URL-encoded measurement array are
 * parsed while the list is built. A tap sends the entry's fields and parsed measurements to
 * MedicalArchivesDetails2Activity.
 */
package com.solmeza.healthe100.archives;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BindIdCardNoActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.IntegralRecordListActivity;
import com.solmeza.healthe100.adapter.MedicalArchivesAdapter;
import com.solmeza.healthe100.mod.MedicalDataDesMod;
import com.solmeza.healthe100.mod.MedicalDocumentMod;
import com.solmeza.healthe100.mod.MedicalHisMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;

public class MedicalArchivesActivity extends BaseActivity implements View.OnClickListener {
	private LayoutInflater factory;
	private Button backButton;
	private ImageView historyIV;
	private EgretImageView userIV;
	/**
	 * resultList and dataDesList are index-aligned: entry i of dataDesList holds the measurements
	 * parsed from entry i of resultList, and the item click depends on this.
	 */
	private List<MedicalDocumentMod.DoctorJudge> resultList;
	private List<MedicalDataDesMod> dataDesList;
	private String selectArchId; // 选择的某次检测的Id
	private TextView titleTV, nameTV, perIDTV, noArchTV;
	private ListView archListView;
	private MedicalArchivesAdapter medicalArchAdapter;
	private final static String TAG = "MeicalArchivesActivity";
	private String serviceNo; // 设备号
	private String userSeq; // 用户序号
	/**
	 * Set in initData before the request is posted; the callback's save and initProductInfo both
	 * read it.
	 */
	private String path;
	private String userIconPath;// 用于显示用户头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_archives);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume, so returning from BindIdCardNoActivity with a newly bound
		// ID card switches the screen to the list and triggers a fresh request.
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		historyIV = (ImageView) findViewById(R.id.ImageView02);
		userIV = (EgretImageView) findViewById(R.id.ImageView03);
		titleTV = (TextView) findViewById(R.id.TextView01);
		nameTV = (TextView) findViewById(R.id.TextView02);
		perIDTV = (TextView) findViewById(R.id.TextView03);
		archListView = (ListView) findViewById(R.id.ListView01);

		backButton.setOnClickListener(this);
		historyIV.setOnClickListener(this);
		findViewById(R.id.btn_bind_card).setOnClickListener(this);
		userIconPath = HEApplication.getInstance().getLoginRegistUserInfo().picturePath;
		userIV.setImageUrl(userIconPath, R.drawable.person_default_image, R.drawable.person_default_image);
		nameTV.setText(HEApplication.getInstance().getLoginRegistUserInfo().getUserName());
		titleTV.setText(getString(R.string.medical_archives));
		historyIV.setImageResource(R.drawable.integral_log);
		// The history button is hidden here, although onClick still handles it.
		historyIV.setVisibility(View.GONE);

	}

	private void initData() {
		// With no ID card text, the list and info header are hidden and the bind-card layout is
		// shown.
		if (!StringHelper.isText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard())) {// 身份证为空
																										// 未绑定身份证
			findViewById(R.id.Relativelayout03).setVisibility(View.GONE);
			archListView.setVisibility(View.GONE);
			findViewById(R.id.ll_bind_card).setVisibility(View.VISIBLE);
			perIDTV.setText("未绑定");
		} else {
			findViewById(R.id.Relativelayout03).setVisibility(View.VISIBLE);
			archListView.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bind_card).setVisibility(View.GONE);
			perIDTV.setText(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard());
			factory = LayoutInflater.from(this);
			serviceNo = HomeActivity.getServiceNo(this);
			userSeq = HomeActivity.getUserSeq(this) + "";
			Log.e(TAG, "医疗档案  个人头像:" + userIconPath);
			// For example, serviceNo "A1" and userSeq "3" give cacheDir/medical_document_A1_3, so
			// each device and user pair keeps its own cached response.
			path = this.getCacheDir() + "/" + "medical_document_" + serviceNo + "_" + userSeq;
			getMedicalArchives();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			this.finish();
			break;
		case R.id.ImageView02: { // 历史记录
			Intent toRecordList = new Intent(this, IntegralRecordListActivity.class);
			this.startActivity(toRecordList);
		}
			break;
		case R.id.btn_bind_card:
			Intent intent = new Intent(getApplicationContext(), BindIdCardNoActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	// 获取个人医疗档案信息
	private void getMedicalArchives() {
		MedicalHisMod medicalHisMod = new MedicalHisMod();
		medicalHisMod.setIdCard(HEApplication.getInstance().getLoginRegistUserInfo().getIdCard());

		Gson gson = new Gson();
		// Only the ID card is set on MedicalHisMod, so the request body is that single field as
		// JSON.
		String reqParam = gson.toJson(medicalHisMod, MedicalHisMod.class);
		Log.e(TAG, "医疗档案 个人历史记录:" + reqParam);
		Log.e(TAG, "医疗档案 个人历史记录编码后:" + Base64.encodeToString(reqParam.getBytes(), Base64.DEFAULT));
		BaseParam param = new BaseParam();
		// BaseParam carries the service name and the JSON info. AToolHttp posts it and reports
		// back through GetMedicalArchCallBack.
		param.putService(GlobalConstant.GET_PERSON_HISTORY);
		param.putInfo(reqParam);
		GetMedicalArchCallBack cacheCallback = new GetMedicalArchCallBack();
		AToolHttp atool = new AToolHttp();
		atool.post("http://203.0.113.10:29203/api/mCloud?", param, cacheCallback);
	}

	private void saveToLocal(String path, String content) {
		BufferedWriter bw = null;
		try {
			// FileWriter without append replaces the previous cache contents. Any exception while
			// opening or writing is caught without logging, and finally still closes the writer.
			bw = new BufferedWriter(new FileWriter(path));
			bw.write(content.toCharArray());
			bw.flush();
		} catch (Exception e) {
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String loadFromLocal(String path) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String str = null;
			// readLine strips line breaks, so the content comes back as one joined string. Any
			// exception, such as the file not existing before the first successful save, returns
			// null.
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initProductInfo() {
		String str = loadFromLocal(path);
		// If nothing has been cached yet, the list is left untouched.
		if (StringHelper.isText(str)) {
			Gson gson = new Gson();
			MedicalDocumentMod mod = gson.fromJson(str, MedicalDocumentMod.class);

			// errorCode is held as a string, and parseInt throws if it is not numeric.
			if (Integer.parseInt(mod.errorCode) == BaseParser.SUCCESS_CODE) {
				resultList = mod.result;
				if (resultList == null) {
					return;
				}
				LogUtils.e(resultList.size() + "");

				dataDesList = new ArrayList<MedicalDataDesMod>();

				for (MedicalDocumentMod.DoctorJudge doctorJudge : resultList) {

					// The doctor field is itself a JSON string. It is decoded into doctorInfo,
					// which supplies the doctor name and picture on item click.
					doctorJudge.doctorInfo = gson.fromJson(doctorJudge.doctor,
							MedicalDocumentMod.DoctorJudge.DoctorInfo.class);

					// 解析采集数据并存入dataDesList中
					MedicalDataDesMod dataDes = null;
					JSONArray jsonArray;
					try {
						// dataDes is a URL-encoded JSON array with a fixed order: temperature,
						// spo2, blood pressure, blood sugar, ECG and routine urine at indexes 0 to
						// 5.
						jsonArray = new JSONArray(URLDecoder.decode(doctorJudge.dataDes, "utf-8"));
						dataDes = new MedicalDataDesMod();

						dataDes.tempreature = gson.fromJson(jsonArray.getString(0),
								MedicalDataDesMod.Tempreature.class);
						dataDes.spo2 = gson.fromJson(jsonArray.getString(1), MedicalDataDesMod.Spo2.class);
						dataDes.bp = gson.fromJson(jsonArray.getString(2), MedicalDataDesMod.BP.class);
						dataDes.bs = gson.fromJson(jsonArray.getString(3), MedicalDataDesMod.BS.class);
						dataDes.ecg = gson.fromJson(jsonArray.getString(4), MedicalDataDesMod.ECG.class);
						dataDes.rt = gson.fromJson(jsonArray.getString(5), MedicalDataDesMod.RoutineUrine.class);

					} catch (Exception e) {
						e.printStackTrace();

					}
					// The value is added even when parsing threw, as null or partly filled, so
					// indexes stay aligned with resultList.
					dataDesList.add(dataDes);

				}
			}

			medicalArchAdapter = new MedicalArchivesAdapter(this, resultList, false);
			archListView.setAdapter(medicalArchAdapter);
			archListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(MedicalArchivesActivity.this, MedicalArchivesDetails2Activity.class);
					intent.putExtra("jugeResult", resultList.get(position).jugeResult);
					intent.putExtra("date", resultList.get(position).date);
					intent.putExtra("address", resultList.get(position).address);
					// Empty strings are sent when there is no doctor info, so the details screen
					// always receives these two extras.
					if (resultList.get(position).doctorInfo != null) {
						intent.putExtra("doctName", resultList.get(position).doctorInfo.doctName);
						intent.putExtra("doctorPic", resultList.get(position).doctorInfo.doctorPic);
					} else {
						intent.putExtra("doctName", "");
						intent.putExtra("doctorPic", "");
					}
					// The details screen reads this back with getSerializableExtra.
					intent.putExtra("dataDes", dataDesList.get(position));
					startActivity(intent);
				}

			});
		}
	}

	private class GetMedicalArchCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String s) {
			super.onSuccess(s);
			LogUtils.e(s);

			BaseParser baseParser = new BaseParser() {
			};
			baseParser.parser(s);
			// Only a success status overwrites the cache, so an error reply leaves earlier good
			// data in place.
			if (baseParser.status == BaseParser.SUCCESS_CODE) {
				saveToLocal(path, s);
			}
			// Runs whether or not the response was saved, so the list always reflects the cache
			// file.
			initProductInfo();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LogUtils.e(strMsg);
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
			// After the failure toast, the list falls back to whatever was cached earlier.
			initProductInfo();
		}
	}

}
