/*
 * Shows a company web page in a WebView under an orange navigation bar whose back area closes the
 * screen. onCreate inflates the layout, then initNavigation wires the bar and initView shows a
 * waiting dialog, sets up the WebView and loads the address from a string resource. A chrome
 * client closes the dialog at 100 percent progress, a view client keeps followed links in this
 * WebView, and onKeyDown turns the back key into page history navigation while history exists.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.widget.WaitingDialog;

public class AboutCalvemexActivity extends Activity {
	private WaitingDialog waitingDialog;
	private WebView webViewCalvemex;
	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_calvemex);
		initNavigation();
		initView();
	}

	private void initNavigation() {
		llNavigation=(LinearLayout) findViewById(R.id.layout_navigation);
		llBack=(LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle=(TextView) findViewById(R.id.tv_activity_title);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		tvTitle.setText(R.string.main_about_company);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void initView() {
		// The dialog is shown before loading starts and is cancelled only by the progress callback
		// below, so it stays up until a page reports 100.
		waitingDialog = WaitingDialog.getInstance(AboutCalvemexActivity.this);
		waitingDialog.show();
		webViewCalvemex = (WebView) findViewById(R.id.webview_calvemex);
		webViewCalvemex.getSettings().setJavaScriptEnabled(true); // 支持js
		webViewCalvemex.requestFocus();
		webViewCalvemex.getSettings().setBlockNetworkImage(false);

		webViewCalvemex.getSettings().setSupportZoom(true); // 支持缩放
		webViewCalvemex.getSettings().setBuiltInZoomControls(true);
		webViewCalvemex.getSettings().setUseWideViewPort(true);
		webViewCalvemex
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Serves a cached copy whenever one exists, even if stale, and goes to the network only
		// otherwise.
		webViewCalvemex.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webViewCalvemex.loadUrl(getString(R.string.calvemex_address));

		webViewCalvemex.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view,
					int newProgress) {

				if (newProgress == 100) {
					waitingDialog.cancel();
					webViewCalvemex.setVisibility(View.VISIBLE);
				}
			}
		});
		webViewCalvemex.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise the default
		// handling finishes the activity.
		if (webViewCalvemex.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webViewCalvemex.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
