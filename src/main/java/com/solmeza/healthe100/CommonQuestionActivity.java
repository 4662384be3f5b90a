/*
 * Shows the gene portal's common-questions page in a full-screen WebView with JavaScript on and
 * keeps every link inside that WebView. Both the hardware back key and the title bar's back button
 * step back through the page history before they close the screen.
 */
package com.solmeza.healthe100;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branemex.health.e100.R;

/**
 * 常见问题: the gene module's common questions: a page of the gene portal shown in a WebView, as ProductIntroductionActivity and
 * KnowledgeActivity show theirs.
 */
public class CommonQuestionActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_commonquestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_commonquestion);
		getActivityHelper().setActionBarTitle("常见问题");
		getActivityHelper().setupActionLeftButton("返回", this);
		wv_commonquestion = (WebView) this.findViewById(R.id.wv_commonquestion);
		wv_commonquestion.getSettings().setJavaScriptEnabled(true);
		// Returning true for every URL keeps navigation here: http and https links load into this
		// same WebView, and links of any other scheme are dropped.
		wv_commonquestion.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String scheme = Uri.parse(url).getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		wv_commonquestion.loadUrl("http://portal.example:29205/portalCMS/jiyin/question/index.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Routes the title button through onBackPressed, so it walks the WebView history the
			// same way the back key does.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (wv_commonquestion.canGoBack()) {
			wv_commonquestion.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
