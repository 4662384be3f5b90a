/*
 * Loads one portal page in a WebView with JavaScript on and keeps http and https links inside the
 * same view. Both the action bar button and Back step through the WebView's history before leaving
 * the screen.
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
 * 案例见证: the gene module's case studies: a page of the gene portal shown in a WebView, as ProductIntroductionActivity and
 * KnowledgeActivity show theirs.
 */
public class CaseWitnessActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_casewitness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_casewitness);
		getActivityHelper().setActionBarTitle("案例见证");
		getActivityHelper().setupActionLeftButton("返回", this);
		wv_casewitness = (WebView) this.findViewById(R.id.wv_casewitness);
		wv_casewitness.getSettings().setJavaScriptEnabled(true);
		wv_casewitness.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uri.parse gives a null scheme for a relative or bare string.
				// equalsIgnoreCase(null) is false, so such links are not loaded.
				String scheme = Uri.parse(url).getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					view.loadUrl(url);
				}
				// Returns true for every URL, so links of any other scheme are neither loaded here
				// nor handed to another app.
				return true;
			}
		});
		wv_casewitness.loadUrl("http://portal.example:29205/portalCMS/jiyin/casewitness/index.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Routed through onBackPressed so this button also steps back through pages first.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves the screen only once the WebView has no earlier page.
		if (wv_casewitness.canGoBack()) {
			wv_casewitness.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
