/*
 * Shows a remote FAQ page in a WebView, under an action bar with a title and a back button.
 * onCreate inflates the layout, then setupRootLayout sets up the action bar before it configures
 * and loads the WebView. The cache mode is fixed once, from network availability at setup time.
 * Link clicks stay inside the same view, and the left action-bar button finishes the activity.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

public class DocUseQuestionActivity extends BaseActivity implements OnClickListener{

    WebView webView;
	final Activity activity = this;
	ProgressDialog dialog = null;
	
	ProgressDialog mProgressDialog;
	
	private ProgressDialogHelper mDialogHelper;

	/**
	 * Joined to the private files directory to form one shared path for the WebView database and
	 * its application cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";//缓存目录名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root_docusequestion);
		setupRootLayout();
	}

	/**
	 * The action bar comes first, so its title and back button are in place before the page
	 * request is made.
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
		// Connectivity is checked only here. With a network the page always bypasses the cache;
		// without one, cached copies are used first. Reconnecting later does not change this
		// choice.
		webView = (WebView) findViewById(R.id.webViewQuestion);
		//声明WebSettings子类
		WebSettings webSettings = webView.getSettings();				
		//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
	    webSettings.setJavaScriptEnabled(true);  
	    //提高渲染优先级
	    webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		//增加缓存的支持
	    if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {  
	    	//有网则不使用缓存，从网络上取数据
	    	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
	    } else {  
	    	//没网，则从本地获取，即离线加载  
	    	webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
	    }  
	    //结合以下方法，可以实现HTML5的Web Storage本地存储功能
	    webView.getSettings().setDomStorageEnabled(true); 
	    webView.getSettings().setDatabaseEnabled(true);
	    //数据库与应用缓存存放在应用文件目录下
	    String cacheDirPath =  getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;  
	    webView.getSettings().setDatabasePath(cacheDirPath);
	    //设置Application Cache的存储路径
	    webView.getSettings().setAppCachePath(cacheDirPath);  
	    //HTML5的本地Application Cache功能，需要显式调用setAppCacheEnabled(true)来启用以提升应用性能。
	    webView.getSettings().setAppCacheEnabled(true);
	    
		//不允许文件访问，支持宽视口与缩放
	    webSettings.setAllowFileAccess(false);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setBuiltInZoomControls(true);
        
	    webView.setWebViewClient(new WebViewClient(){  
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url){
	            // Loading the URL into the same view and returning true keeps followed links
	            // inside this WebView instead of opening them elsewhere.
	            view.loadUrl(url);
	            return true;
	        } 
	        @Override  
	        public void onPageFinished(WebView view, String url) {  
	            super.onPageFinished(view, url);
	            // Nulling the helper after dismissing it ensures that repeated onPageFinished
	            // calls dismiss it only once.
	            if (mDialogHelper != null) {
					mDialogHelper.dismissDialog();
					mDialogHelper = null;
				}
	        }  
	    });
	   
	    // Issued last, so that the settings and the client already apply to the first navigation.
	    webView.loadUrl("http://www.health-portal.example:29205/portalCMS/r/cms/www/faq.html");
	}
	
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("常见问题");		
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	protected void showProgressDialog(String title, String message) {
	    // Creates an indeterminate, cancelable dialog; outside touches are ignored, and cancelling
	    // runs an empty listener.
	    mProgressDialog = ProgressDialog.show(this, title, message, true, true);
	    mProgressDialog.setCanceledOnTouchOutside(false);
	    mProgressDialog.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	          // nothing
	        }
	    	}
	    );
	    mProgressDialog.show();
	}
	
	protected void dissProgressDialog() {
		// Has no effect when no dialog has been created or the dialog is not showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the left action-bar button registered in setupActionBar; every other id is
		// ignored.
		switch(v.getId()){
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
		
	}
}
