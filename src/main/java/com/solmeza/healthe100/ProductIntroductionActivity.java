/*
 * Shows a product introduction web page in a WebView, under a title bar whose left button closes
 * the screen. onCreate shows a loading dialog before building the layout. setupView picks a cache
 * mode from the network state, keeps link navigation inside the WebView and loads the page. The
 * page-finished callback dismisses the dialog once and clears its field. Back presses walk the
 * WebView history before leaving the activity.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

public class ProductIntroductionActivity extends BaseActivity implements android.view.View.OnClickListener{
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	// webview
	private WebView wv_product;
	/**
	 * Created in onCreate and set to null after the first page finishes, so later page loads never
	 * try to dismiss it again.
	 */
	private ProgressDialogHelper mDialogHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogHelper = new ProgressDialogHelper( ProductIntroductionActivity.this);
		// Shown before setContentView; onPageFinished dismisses it.
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		setContentView(R.layout.root_product_introduction);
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
		wv_product=(WebView)findViewById(R.id.wv_product);
		
		WebSettings setting = wv_product.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		setting.setJavaScriptEnabled(true);
		wv_product.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 有网络时正常加载，无网络时优先使用缓存
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			wv_product.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			wv_product.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		wv_product.getSettings().setDomStorageEnabled(true);

		wv_product.getSettings().setDatabaseEnabled(true);
		// The database and the app cache share one directory under the app's private files
		// directory.
		String cacheDirPath = getFilesDir().getAbsolutePath()+ APP_CACAHE_DIRNAME;
		wv_product.getSettings().setDatabasePath(cacheDirPath);

		wv_product.getSettings().setAppCachePath(cacheDirPath);
		wv_product.getSettings().setAppCacheEnabled(true);
		
		
		// 不允许文件访问，支持缩放
		setting.setAllowFileAccess(false);
		setting.setUseWideViewPort(true); 
		setting.setBuiltInZoomControls(true); 				
		// 在当前的webview中跳转到新的url
		wv_product.setWebViewClient(new WebViewClient() {
			// Loading the url here and returning true keeps every followed link in this WebView
			// rather than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {  
		        super.onPageFinished(view, url);
		        // The null check matters because onPageFinished fires for each page, including
		        // redirects and later links.
		        if(mDialogHelper!=null){
					mDialogHelper.dismissDialog();
					mDialogHelper=null;
				}
			}

		});
		wv_product.loadUrl("http://portal.example:29205/portalCMS/jiyin/introduce/index.html");
	}
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("产品介绍");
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
		// Back first steps through pages visited in the WebView; only at the first page does the
		// activity close.
		if (wv_product.canGoBack()) {
			wv_product.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
