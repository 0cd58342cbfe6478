/*
 * Shows the teacher's correcting page in a WebView inside the base frame, with the tab bar hidden.
 * JavaScript and DOM storage are enabled, links stay inside the WebView, and a progress bar
 * follows loading. The page can close the screen through the "lordetix" bridge. Both the header
 * back and the system back step through the page history before leaving.
 */
package com.lordetix;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import module.indicator.WebViewJavaScriptFunction;

/**
 * The teacher's automatic correcting page: the "URL" extra from the teacher module's H5 link, in
 * the WebView frame of Activity_Automatic_Correcting.
 */
public class Activity_Teacher_Automatic_Correcting extends ActivityBase {
	RelativeLayout relativeLayout;
	WebView webView;
	ProgressBar loadWebProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_automatic_correcting, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		textViewheader.setText(getResources().getString(R.string.automatic_correcting));
		webView = (WebView) findViewById(R.id.webView);
		loadWebProgressBar = (ProgressBar) findViewById(R.id.vocabulary_loadWebProgressBar);
		loadWebProgressBar.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Text zoom 100 keeps the page at its own size whatever the system font scale is.
		webView.getSettings().setTextZoom(100);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every followed link opens in this WebView instead of an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadWebProgressBar.setProgress(newProgress);
				// The bar hides at 100 percent and shows again when a new page starts loading.
				loadWebProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
		// The page closes itself through the same bridge as the students' correcting page.
		webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
			@Override
			public void onJsFunctionCalled(String tag) {
			}

			// Only methods annotated @JavascriptInterface can be called from page script on API 17
			// and later.
			@JavascriptInterface
			public void closePage() {
				finish();
			}
		}, "lordetix");
		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the base frame's plain finish, so the header back also walks the web
				// history first.
				onBackPressed();
			}
		});
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void onBackPressed() {
		// Goes back one page while the WebView has history; only at the first page does the screen
		// close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
