/*
 * Shows the online expert help page in a WebView under the app action bar, with a loading dialog
 * that stays up until the first page finishes. onCreate opens the dialog and sets the layout, then
 * builds the action bar, and finally configures and loads the WebView. The back key walks the
 * WebView's history before leaving the activity.
 */
package com.solmeza.healthe100.onlineexpert;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

/**
 * 在线专家帮助
 */
public class OnlineExpertHelpActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Appended to the app's private files directory to give the WebView one location for both its
	 * database and its application cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private WebView wv_casewitness;
	/**
	 * Created in onCreate and cleared after the first page finishes, so later page loads never
	 * touch the dialog again.
	 */
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	private void setupView() {
		wv_casewitness = (WebView) findViewById(R.id.wv_casewitness);
		WebSettings webSettings = wv_casewitness.getSettings();
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		wv_casewitness.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With a network the page follows normal cache rules; offline it falls back to any cached
		// copy, even a stale one, before trying the network.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		wv_casewitness.getSettings().setDomStorageEnabled(true);
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		String dir = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		wv_casewitness.getSettings().setDatabasePath(dir);
		wv_casewitness.getSettings().setAppCachePath(dir);
		wv_casewitness.getSettings().setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		wv_casewitness.setWebViewClient(new WebViewClient() {
			// Loading every link into this same WebView keeps navigation inside the activity
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mDialogHelper != null) {
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
			}

		});
		wv_casewitness.loadUrl("http://help.example:29205/portalCMS/help/zxzj/index.html");
	}

	private void setupActionBar() {
		this.getActivityHelper().setActionBarTitle("在线专家");
		this.getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			OnlineExpertHelpActivity.this.finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back first steps through pages visited in the WebView and only closes the activity once
		// there is no page to return to.
		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		} else
			super.onBackPressed();
	}
}
