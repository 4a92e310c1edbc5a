package com.torriren.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra (an SNS sign-in page). The sign-in ends on a page whose URL
 * carries response=CODE ("200" signed in, "-916" account already bound); that code goes back
 * in the "response" extra with RESULT_OK.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String response = uri.isHierarchical() ? uri.getQueryParameter("response") : null;
				if (response != null) {
					setResult(RESULT_OK, new Intent().putExtra("response", response));
					finish();
				}
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
