/*
 * Displays a remote FAQ page in a WebView, with a loading dialog shown until the first page
 * finishes. The cache mode depends on connectivity at setup time, and links are kept inside the
 * WebView. Both the hardware back key and the action bar's left button step back through the page
 * history before leaving the activity.
 */
package com.solmeza.healthe100;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

public class FAQActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_casewitness;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mDialogHelper=new ProgressDialogHelper(this);
		// Shown before the layout is set. onPageFinished dismisses it and clears the field, so
		// later page loads inside the WebView never touch it again.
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
		wv_casewitness = (WebView) this.findViewById(R.id.wv_casewitness);
		WebSettings webseting=wv_casewitness.getSettings();
		webseting.setJavaScriptEnabled(true);
		wv_casewitness.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Online, pages are always fetched fresh; offline, a cached copy is used when one exists.
		// The choice is made once during setup, so a connectivity change while the page is open
		// has no effect on it.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) { // 根据网络连接状况设置缓存模式
			wv_casewitness.getSettings().setCacheMode(  
	                WebSettings.LOAD_NO_CACHE);  
	    } else {  
	    	wv_casewitness.getSettings().setCacheMode(  
	                WebSettings.LOAD_CACHE_ELSE_NETWORK);  
	    }
		wv_casewitness.getSettings().setDomStorageEnabled(true);
		wv_casewitness.getSettings().setDatabaseEnabled(true);
		// 设置缓存路径
		String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;  
		wv_casewitness.getSettings().setDatabasePath(cacheDirPath);  
		wv_casewitness.getSettings().setAppCachePath(cacheDirPath);  
		wv_casewitness.getSettings().setAppCacheEnabled(true);
		webseting.setAllowFileAccess(false);
		webseting.setUseWideViewPort(true);
		webseting.setBuiltInZoomControls(true);
		wv_casewitness.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String scheme = Uri.parse(url).getScheme();
				// Only http and https links are loaded, in this same WebView. Returning true for
				// every URL means links with any other scheme are simply ignored.
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mDialogHelper!=null) {
					mDialogHelper.dismissDialog();
					mDialogHelper=null;
				}
			}
		});
		wv_casewitness.loadUrl("http://portal.example:29205/portalCMS/help/faq/index.html");
	}


	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("FAQ");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Routed through onBackPressed so the button follows the same history-first behavior
			// as the back key.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		}else {
			super.onBackPressed();
		}
		
	}
	
}
