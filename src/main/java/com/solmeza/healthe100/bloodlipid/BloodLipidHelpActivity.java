/*
 * Shows a remote help page in a WebView, with a loading dialog from creation until the first page
 * finishes. onCreate shows the dialog, inflates the layout, sets up the action bar, then
 * configures the WebView and loads one fixed page. Back presses walk the WebView history before
 * closing the screen.
 */
package com.solmeza.healthe100.bloodlipid;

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

public class BloodLipidHelpActivity extends BaseActivity implements View.OnClickListener {

	private WebView wv_casewitness;

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogHelper = new ProgressDialogHelper(this);
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		setContentView(R.layout.root_casewitness);
		init();
		setupRootLayout(); 
	}

	private void init(){
		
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

		wv_casewitness = (WebView) this.findViewById(R.id.wv_casewitness);
		
		WebSettings webSettings = wv_casewitness.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv_casewitness.getSettings()
				.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Online, the cache is bypassed for a fresh page; offline, a cached copy is used and the
		// network is tried only when none exists. This is decided once, at setup.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext()))
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
		else
			wv_casewitness.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_casewitness.getSettings().setDomStorageEnabled(true);
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		// The database and app cache share one directory under the app's private files.
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		wv_casewitness.getSettings().setDatabasePath(cacheDirPath);
		wv_casewitness.getSettings().setAppCachePath(cacheDirPath);
		wv_casewitness.getSettings().setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(false);// 设置不允许访问文件数据
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
		
		wv_casewitness.setWebViewClient(new WebViewClient() {			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after each page load, including later links; nulling the helper means
				// the dialog is dismissed only once.
				if(mDialogHelper !=null){
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
			}
		});
		wv_casewitness.loadUrl("http://www.portal-host.example:29205/portalCMS/help/xuezhi/index.html");
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血脂");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		// Only the left action-bar button is handled; other views do nothing.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		} else {
			super.onBackPressed();
		}
	}	
}
