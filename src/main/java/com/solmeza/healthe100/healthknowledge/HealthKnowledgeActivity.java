/*
 * Shows a fixed remote web page in a WebView under an action bar whose left button closes the
 * screen. onCreate shows a loading dialog, inflates the layout, sets up the action bar and then
 * configures the WebView and starts the load. The first finished page closes the dialog. Back
 * presses step through the page history before leaving the activity.
 */
package com.solmeza.healthe100.healthknowledge;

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

public class HealthKnowledgeActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView wv_casewitness;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private ProgressDialogHelper mDialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, or Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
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
		wv_casewitness =  (WebView) findViewById(R.id.wv_casewitness);
		
		WebSettings webSettings = wv_casewitness.getSettings();
        //设置WebView支持JavaScript 
        webSettings.setJavaScriptEnabled(true); 
        //设置渲染优先级
        wv_casewitness.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置缓存模式
        boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(getApplicationContext());
        // When online, the cache is bypassed so the page is always fetched fresh. When offline,
        // cached copies are served even if expired, and the network is used only when nothing is
        // cached.
        if(isNetworkAvailable){
        	wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不用缓存
        }else{
        	wv_casewitness.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) ;
        }
        //启用DOM存储
        wv_casewitness.getSettings().setDomStorageEnabled(true);
        //设置是否启动数据库存取支持
        wv_casewitness.getSettings().setDatabaseEnabled(true);
		// The web database and the app cache share this one folder inside the app's private files
		// directory.
		String dir = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME; 
        //设置数据库路径并开启 App Cache功能
        wv_casewitness.getSettings().setDatabasePath(dir);
		wv_casewitness.getSettings().setAppCachePath(dir);
		wv_casewitness.getSettings().setAppCacheEnabled(true);
        
		webSettings.setAllowFileAccess(false);  
        webSettings.setUseWideViewPort(true);//使用宽视口  
        webSettings.setBuiltInZoomControls(true);  
		
		wv_casewitness.setWebViewClient(new WebViewClient() {
		     @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Loading the link here and returning true keeps navigation inside this WebView
		        // instead of passing the URL to another app.
		        view.loadUrl(url);
		        return true;
		     }
		     /**
		      * 页面加载完成后关闭加载对话框
		      */  
			@Override
		     public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view,url);
		        // Clearing the field after dismissing means only the first finished page closes
		        // the dialog. Later page loads from followed links skip this block.
		        if (mDialogHelper != null) {
		        	mDialogHelper.dismissDialog();
					mDialogHelper = null;
		        }
		     }
			}); 
        wv_casewitness.loadUrl("http://portal.example:29205/portalCMS/help/knowledge/index.html");
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("健康知识");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left action bar button is handled. Clicks from any other view are ignored.
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed(){ 
		if(wv_casewitness.canGoBack()){ //网页可以后退时返回上一页          
			wv_casewitness.goBack();
		}else{
            super.onBackPressed();
		}
	}
}
