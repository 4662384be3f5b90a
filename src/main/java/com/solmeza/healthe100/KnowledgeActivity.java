/*
 * Shows a knowledge web page in a full-screen web view under an action bar with a back button.
 * onCreate shows a loading dialog and inflates the layout, then sets up the action bar and web
 * view. The dialog stays up until the first page finishes loading. The back key walks the web
 * view's history before leaving the activity.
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

public class KnowledgeActivity extends BaseActivity implements View.OnClickListener {

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	
	private WebView wv_knowledge;
	
	/**
	 * Created in onCreate and set to null after the first finished page, so later loads never
	 * dismiss it again.
	 */
	private ProgressDialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogHelper = new ProgressDialogHelper(KnowledgeActivity.this);
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		setContentView(R.layout.root_knowledge);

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
		
		wv_knowledge=(WebView)findViewById(R.id.wv_knowlegde);
		WebSettings webSettings = wv_knowledge.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//提高渲染优先级
		wv_knowledge.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Connectivity is checked only once here, and the cache mode is not updated if the network
		// changes later.
		boolean netConnet = NetworkHelper.isNetworkAvailable(getApplicationContext());
		if (netConnet) {
			//根据cache-control获取数据。
			wv_knowledge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			//没网，则优先从本地缓存获取，即离线加载 
			wv_knowledge.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		wv_knowledge.getSettings().setDomStorageEnabled(true);
		// 开启database storage API功能
		wv_knowledge.getSettings().setDatabaseEnabled(true);
		// The database and the app cache share one directory under the app's private files
		// directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		// 设置数据库缓存路径
		wv_knowledge.getSettings().setDatabasePath(cacheDirPath);
		// 设置Application caches缓存目录
		wv_knowledge.getSettings().setAppCachePath(cacheDirPath);
		// 开启Application Caches功能
		wv_knowledge.getSettings().setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		wv_knowledge.setWebViewClient(new WebViewClient() {
			
			// Returning true after loading the link here keeps every navigation inside this web
			// view.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlString) {
				view.loadUrl(urlString);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire for each page or redirect, and the null check limits
				// dismissal to the first.
				if(mDialogHelper!=null){
					mDialogHelper.dismissDialog();
					mDialogHelper=null;
				}
				
			}
		});
		wv_knowledge.loadUrl("http://portal.example:29205/portalCMS/jiyin/knowledge/index.html");
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("知识");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		// Only the left action-bar button is handled, and clicks with any other id do nothing.
		case R.id.actionbar_left_btn:
			finish();
			break;

		}

	}
	@Override
	public void onBackPressed(){
			// At the first page of the history, the activity closes.
			if(wv_knowledge.canGoBack()){
				wv_knowledge.goBack();
			}
			else {
				super.onBackPressed();
			}
	}
}
