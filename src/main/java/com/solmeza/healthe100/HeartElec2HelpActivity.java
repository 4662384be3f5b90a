/*
 * Shows an ECG help page in a WebView with JavaScript, DOM storage, a database and an app cache
 * enabled. The storage lives under the app's files directory plus "/webcache". The cache mode is
 * chosen once at setup: it loads without the cache when a network is available and reads the cache
 * first otherwise. Links open inside the same WebView. Back walks its history before closing,
 * while the left action-bar button closes at once.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

@SuppressLint("SetJavaScriptEnabled")
public class HeartElec2HelpActivity extends BaseActivity implements
		OnClickListener {

	WebView wv_casewitness;

	final Activity activity = this;
	ProgressDialog dialog = null;
	private ProgressDialogHelper mDialogHelper;
	/**
	 * Appended to the getFilesDir path to form one directory shared by the WebView database and
	 * the app cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.root_heartelec_help);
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
		wv_casewitness = (WebView) findViewById(R.id.webViewheartelechelp);
		WebSettings settings = wv_casewitness.getSettings();
		settings.setJavaScriptEnabled(true);
		
		wv_casewitness.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// Online, LOAD_NO_CACHE always fetches fresh content. Offline, LOAD_CACHE_ELSE_NETWORK
		// serves stored copies, so what shows offline depends on what an earlier online visit
		// stored.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
		} else {
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		wv_casewitness.getSettings().setDomStorageEnabled(true);
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		wv_casewitness.getSettings().setDatabasePath(cacheDirPath);
		wv_casewitness.getSettings().setAppCachePath(cacheDirPath);
		wv_casewitness.getSettings().setAppCacheEnabled(true);

		settings.setAllowFileAccess(false);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
        
		wv_casewitness.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Cleared after dismissing so later page finishes, such as redirects or history
				// steps, don't dismiss again.
				if (mDialogHelper != null) {
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
			}

		});

		wv_casewitness
				.loadUrl("http://www.help-portal.example:29205/portalCMS/help/xindian/index.html");

	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("心电");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps back through the pages visited in the WebView. Only when there is no
		// history left does the activity close.
		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
