/*
 * Offers two guidance PDFs: a gene-based plan and a dynamic health plan. The dynamic entry
 * downloads straight away. The gene entry first shows a fixed confirmation dialog. Its left button
 * downloads the plan, and its right button fetches the questionnaire and opens
 * ShowQuestionActivity. A download takes two steps: a GENE_DOWNLOAD_HEALTHGUIDE post returns a
 * file URL, then HttpUtils saves the file to external storage and it is opened with a PDF viewer
 * intent. The dialog and isGene fields carry state between these steps, so the click order
 * matters.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.GeneGuidanceParser;
import com.solmeza.healthe100.parser.HealthQuestionParser;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class HealthGuidanceActivity extends BaseActivity implements
		View.OnClickListener {

	private String token;
	private String serviceNo;
	/**
	 * Sent as text, turned into a string with + "".
	 */
	private int userSeq;
	private ProgressDialogHelper mDialogHelper;
	private TextView tv_gene_health_guidance;
	private TextView tv_health_dynamic_guidance;
	/**
	 * Set in downloadFromNet before the request and read by the file download's failure callback
	 * to choose the error message.
	 */
	private boolean isGene;// 是否为基因健康指导方案
	/**
	 * Only assigned in the gene-guidance case. The bt_dialog_left and bt_dialog_right branches
	 * dismiss it, so they rely on that dialog having been shown first.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = getIntent().getStringExtra("token");
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		mDialogHelper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_healthguidance);
		init();
		setupRootLayout();
	}

	private void init() {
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
		tv_gene_health_guidance = (TextView) findViewById(R.id.tv_gene_health_guidance);
		tv_health_dynamic_guidance = (TextView) findViewById(R.id.tv_health_dynamic_guidance);
		tv_gene_health_guidance.setOnClickListener(this);
		tv_health_dynamic_guidance.setOnClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("健康指导方案");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_login_check:
			String et_checkid = et_login_checkid.getText().toString().trim();
			String et_identifyid = et_login_identifyid.getText().toString()
					.trim();
			if (!StringHelper.isText(et_checkid)) {
				Utils.Toast(getApplicationContext(), "检测报告序列号不能为空");
				return;
			}
			if (!StringHelper.isText(et_identifyid)) {
				Utils.Toast(getApplicationContext(), "身份证号后六位不能为空");
				return;
			}
			if (et_identifyid.length() != 6) {
				Utils.Toast(getApplicationContext(), "身份证号后六位只能输入六位数字");
				return;
			}
			break;
		case R.id.tv_gene_health_guidance:// 基因健康指导方案
			// This activity is passed as the listener, so the dialog's buttons come back into
			// onClick as bt_dialog_left and bt_dialog_right.
			dialog = ProgressDialogHelper.showTemplateDialog(this,
					"请确保检测时您填写的调查问卷信息准确，如不确定，请重新填写问卷", "不需填写", "重新填写", this);
			// Not cancelable, so the user must pick one of the two buttons, and each of them
			// dismisses the dialog.
			dialog.setCancelable(false);
			break;
		case R.id.tv_health_dynamic_guidance:// 健康动态指导
		// Falls through: both ids reach downloadFromNet, which tells them apart by id to choose
		// the guidance type.
		case R.id.bt_dialog_left:// 不需填写问卷
			downloadFromNet(v.getId());
			break;
		case R.id.bt_dialog_right:// 重新填写
			dialog.dismiss();
			GeneGuidanceQuestion model = new GeneGuidanceQuestion();
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq + "");
			model.setToken(token);
			Gson gson = new Gson();
			String param = gson.toJson(model, GeneGuidanceQuestion.class);
			BaseParam baseParam = new BaseParam();
			baseParam.putService("GENE_GET_QUESTIONNAIRE");
			baseParam.putInfo(param);
			// The reply is handled by QuestionCallBack. No loading dialog is shown for this
			// request.
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", baseParam,
					new QuestionCallBack());
			break;
		}
	}

	/**
	 * 从服务器上下载文件
	 * 
	 */
	private void downloadFromNet(int id) {
		// A download needs mounted external storage with at least 1024 * 1024 * 5 = 5,242,880
		// bytes free; otherwise it stops with a toast before any request is sent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断sd卡是否可用
			long availableSize = getSDCardAvailable();
			if (availableSize < 1024 * 1024 * 5) {
				Utils.Toast(getApplicationContext(), "SD卡空间不足，请先清理SD卡");
				return;
			}
		} else {
			Utils.Toast(getApplicationContext(), "SD卡不可用，请检查SD卡状态");
			return;
		}

		mDialogHelper.showLoading("正在下载指导方案，请稍后...");

		GeneGuidance model = new GeneGuidance();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq + "");

		// The left dialog button means the gene plan (type "1"). Any other id means the dynamic
		// plan (type "2").
		if (id == R.id.bt_dialog_left) {// 基因健康指导方案
			dialog.dismiss();
			model.setType("1");
			isGene = true;
		} else {// 健康动态指导
			model.setType("2");
			isGene = false;
		}
		Gson gson = new Gson();
		String param = gson.toJson(model, GeneGuidance.class);
		BaseParam baseParam = new BaseParam();
		baseParam.putService("GENE_DOWNLOAD_HEALTHGUIDE");
		baseParam.putInfo(param);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", baseParam, new GeneCallBack());
	}

	public String getFileNameFromUrl(String url) {
		// Takes everything after the last slash; for example ".../docs/plan.pdf" gives "plan.pdf".
		// With no slash, lastIndexOf returns -1 and the whole string comes back.
		return url.substring(url.lastIndexOf("/") + 1);// 获取指导方案名称
	}

	/**
	 * 获取SD卡可用空间
	 */
	private long getSDCardAvailable() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both values are held as long before multiplying, so the product is computed in long; for
		// example 4096-byte blocks × 2,000 free blocks = 8,192,000 bytes.
		return availableBlocks * blockSize;
	}

	private class QuestionCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);

			HealthQuestionParser parser = new HealthQuestionParser();
			// The parser result is cast to the list type without checking. It is stored on
			// HEApplication so ShowQuestionActivity can read it, and the token is forwarded in the
			// intent.
			questionList = (List) parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// A successful reply with no questions is treated as "no questionnaire", not as an
				// error.
				if (questionList == null || questionList.size() == 0) {
					Utils.Toast(getApplicationContext(), "当前没有调查问卷");
				} else {
					HEApplication.getInstance().questionList = questionList;
					Intent intent = new Intent(getApplicationContext(),
							ShowQuestionActivity.class);
					intent.putExtra("token", token);
					startActivity(intent);
				}
			} else {
				Utils.Toast(getApplicationContext(), "获取调查问卷失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Failure messages tell a missing network connection apart from a server error.
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {// 网络不可用
				Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
			} else {// 网络可用
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			}
		}
	}

	private class GeneCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Dismissed before parsing, so the loading dialog closes on every success path.
			mDialogHelper.dismissDialog();
			GeneGuidanceParser parser = new GeneGuidanceParser();
			parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {// 获取下载地址成功
				final String url = parser.downUrl;
				if (StringHelper.isText(url)) {// 下载地址不为空
					// Saved at the root of external storage as serviceNo_userSeq_fileName; for
					// example "S1", 3 and ".../g.pdf" give "<storage>/S1_3_g.pdf".
					final String path = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ serviceNo
							+ "_"
							+ userSeq
							+ "_"
							+ getFileNameFromUrl(url);
					HttpUtils hu = new HttpUtils();
					hu.download(url, path, true,
							new RequestCallBack<File>() {
								@Override
								public void onSuccess(ResponseInfo<File> arg0) {
									File file = new File(path);
									// The saved file is opened with an ACTION_VIEW intent typed
									// application/pdf. NEW_TASK is added, and a missing viewer is
									// caught as ActivityNotFoundException.
									if (file != null && file.exists()) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Uri uri = Uri.fromFile(file);
										intent.setDataAndType(uri,
												"application/pdf");
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Utils.Toast(
													getApplicationContext(),
													"对不起，您的手机没有安装PDF阅读器");
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// isGene reflects the most recent downloadFromNet call, which
									// decides which plan the message names.
									if (isGene) {
										Utils.Toast(getApplicationContext(),
												"下载基因健康指导方案失败");
									} else {
										Utils.Toast(getApplicationContext(),
												"下载健康动态指导失败");
									}
								}
							});
				} else {
					Utils.Toast(getApplicationContext(), "下载地址为空");
				}
			} else {// 获取下载地址失败
				Utils.Toast(getApplicationContext(), "获取下载地址失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDialogHelper.dismissDialog();
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {// 网络不可用
				Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
			} else {// 网络可用
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			}
		}
	}

	private List<HealthQuestionParser.ThmQuestionnaire> questionList;
	private EditText et_login_checkid;
	private EditText et_login_identifyid;

	@SuppressWarnings("unused")
	private class GeneGuidanceQuestion {
		public String serviceNo;
		public String userSeq;
		private String token;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

	}

	@SuppressWarnings("unused")
	private class GeneGuidance {
		public String serviceNo;
		public String userSeq;
		public String type;// 1基因健康指导方案，2健康动态指导

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
