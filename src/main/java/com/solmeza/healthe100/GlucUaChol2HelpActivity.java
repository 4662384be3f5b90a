/*
 * Shows a help page in a WebView, under an action bar with a title and a left button. onCreate
 * sets the layout, then runs setupActionBar and setupView in that order. setupView sets up the
 * WebView, picks a cache mode from network availability and loads a fixed page. Links open in the
 * same view, and the back key walks its history before closing the activity.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;

public class GlucUaChol2HelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Appended to the app's internal files directory, so the database and the app cache share one
     * folder.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private ProgressDialogHelper mDialogHelper;
    WebView webView;
    final Activity activity = this;

    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupView looks up the WebView by id in it.
        setContentView(R.layout.root_glucuachol_help);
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
        webView = (WebView) findViewById(R.id.webViewglucuacholhelp);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // When online, pages are always fetched fresh. When offline, cached copies are used where
        // present, so the help can still open after an earlier visit.
        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        webView.getSettings().setDatabasePath(cacheDirPath);// 数据库路径
        webView.getSettings().setAppCachePath(cacheDirPath);// 缓存路径
        webView.getSettings().setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The helper is dismissed and then cleared, so later page loads in the same view
                // skip this step.
                if (mDialogHelper != null) {
                    mDialogHelper.dismissDialog();
                    mDialogHelper = null;
                }
            }
        });
        webView.loadUrl("http://www.portal.example:29205/portalCMS/help/xuetang/index.html");
    }

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("血糖");
        getActivityHelper().setupActionLeftButton("返回", this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only the action bar's left button is handled; any other view id falls through and
            // does nothing.
            case R.id.actionbar_left_btn:
                finish();
                break;
        }

    }

    // ---倒退按键事件处理---
    @Override
    public void onBackPressed() {
        // webView is assigned in setupView during onCreate, so it is set by the time the back key
        // arrives.
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();
        }
    }
}
