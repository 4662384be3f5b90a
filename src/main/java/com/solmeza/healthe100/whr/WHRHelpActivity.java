/*
 * Shows a WHR help page loaded from a remote server in a WebView, covered by a loading dialog.
 * onCreate shows the dialog before inflating the layout, then setupView configures the WebView and
 * starts the load. The first onPageFinished dismisses the dialog. The cache mode depends on
 * connectivity at creation time, links open inside the same WebView, and the back key walks back
 * through WebView history before it leaves the activity.
 */
package com.solmeza.healthe100.whr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

public class WHRHelpActivity extends BaseActivity implements OnClickListener {
	/**
	 * Appended to the app's private files directory to form the single path used for both WebView
	 * database storage and app-cache storage.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private WebView wv_casewitness;
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogHelper = new ProgressDialogHelper(this);
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		setContentView(R.layout.root_casewitness);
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

	@SuppressLint("SetJavaScriptEnabled")
	private void setupView() {

		wv_casewitness = (WebView) findViewById(R.id.wv_casewitness);
		WebSettings wseting = wv_casewitness.getSettings();
		wseting.setJavaScriptEnabled(true);

		wv_casewitness.getSettings().setRenderPriority(RenderPriority.HIGH);

		// Connectivity is checked only once, here. When online, pages are always fetched fresh.
		// When offline, cached content is used if present, and otherwise the network is tried.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		wv_casewitness.getSettings().setDomStorageEnabled(true);
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		String dir = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

		// 设置WebView的缓存路径
		wv_casewitness.getSettings().setDatabasePath(dir);
		wv_casewitness.getSettings().setAppCachePath(dir);
		// 开启缓存Application Caches
		wv_casewitness.getSettings().setAppCacheEnabled(true);
		wseting.setAllowFileAccess(false);
		wseting.setUseWideViewPort(true);
		wseting.setBuiltInZoomControls(true);

		wv_casewitness.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);// 用自己的webview组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// onPageFinished can fire for every page loaded in this WebView. Clearing the
				// field after the first dismissal makes later calls skip the dialog.
				if (mDialogHelper != null) {
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
			}
		});
		wv_casewitness
				.loadUrl("http://www.healthportal.example:29205/portalCMS/help/whr/index.html");
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("WHR");
		getActivityHelper().setupActionLeftButton("返回", this);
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
	 * Back first steps through pages visited inside the WebView. Only when there is no WebView
	 * history left does it fall through to the default behavior, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
