/*
 * Shows a help page in a WebView whose page and action-bar title depend on the "type" intent
 * extra: 1 selects the blood-oxygen page, and any other value selects the sleep-monitoring page.
 * onCreate shows a loading dialog first, then reads the extra, then builds the title bar and
 * WebView. The WebView client dismisses the dialog when a page finishes loading. Back presses step
 * through WebView history before the activity closes.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

/**
 * 测量帮助界面
 */
public class X100BloodOxygenHelpActivity extends BaseActivity implements
		View.OnClickListener {

	/** 帮助页面  */
	private WebView wv_casewitness;
	/**
	 * Created in onCreate and set to null after its first dismissal, so later page loads do not
	 * touch it.
	 */
	private ProgressDialogHelper mDialogHelper;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/** 0 是睡眠监测  1是血氧    */
	private int helpType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogHelper = new ProgressDialogHelper(X100BloodOxygenHelpActivity.this);
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		setContentView(R.layout.root_casewitness);
		// init must run before setupRootLayout, because both the title and the URL read helpType.
		init();
		setupRootLayout();
	}

	/**
	 * 初始化获取Intent中数据
	 * 
	 */
	private void init() {
		Intent mIntent = getIntent();
		// A missing extra defaults to 0, which selects the sleep-monitoring page.
		helpType = mIntent.getIntExtra("type", 0);
	}

	/**
	 * 初始化布局控件
	 */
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
		webSettings.setJavaScriptEnabled(true);
		// 提高网页渲染的优先级 
		wv_casewitness.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cache mode is chosen once, at setup, from the network state at that moment.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			// 有网，不使用缓存，从网络获取
			wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			// 没网，从本地获取，即离线加载
			wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 开启 DOM storage API 功能
		wv_casewitness.getSettings().setDomStorageEnabled(true);
		// 开启 database storage API 功能
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		// The app's private files directory plus "/webcache" is used as both the database path and
		// the app-cache path.
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		// 设置 Application Caches 缓存目录
		wv_casewitness.getSettings().setDatabasePath(cacheDirPath);
		wv_casewitness.getSettings().setAppCachePath(cacheDirPath);
		// 开启 Application Caches 功能
		wv_casewitness.getSettings().setAppCacheEnabled(true);

		webSettings.setAllowFileAccess(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		
		wv_casewitness.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL keeps every link inside this WebView
				// instead of opening another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The null check means only the first finished page dismisses the dialog, for
				// example when a redirect fires onPageFinished twice.
				if (mDialogHelper != null) {
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
			}

		});
		
		if(helpType==1){
			wv_casewitness.loadUrl("http://portal.example:29205/portalCMS/help/xueyang/index.html");
		}else{
			wv_casewitness.loadUrl("http://portal.example:29205/portalCMS/help/shuimian/index.html");
		}
	}

	private void setupActionBar() {
		if(helpType==1){
			getActivityHelper().setActionBarTitle("血氧");
		}else{
			getActivityHelper().setActionBarTitle("睡眠监测");
		}
		getActivityHelper().setupActionLeftButton("返回",this);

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
		// Without this check, Back would close the activity even after the user followed links
		// within the help page.
		if(wv_casewitness.canGoBack()){
			wv_casewitness.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
