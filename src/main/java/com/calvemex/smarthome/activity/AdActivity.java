/*
 * Displays a page passed in by intent in a WebView, with a close icon that finishes the screen.
 * The page loads only when the extras carry msgType "3" and a non-empty url. Otherwise the screen
 * opens with nothing loaded and no waiting dialog. When a page loads, a waiting dialog stays up
 * until progress reaches 100, and followed links stay inside the same WebView.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.widget.WaitingDialog;

public class AdActivity extends Activity {
	private WaitingDialog waitingDialog;
	private TextView tvTitle;
	private ImageView ivCancel;
	private WebView webViewCalvemex;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_alarm_title);
		ivCancel = (ImageView) findViewById(R.id.iv_alarm_cancel);
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webViewCalvemex = (WebView) findViewById(R.id.webview_dialog_alarm);
		bundle = getIntent().getExtras();
		// An intent with no extras, or with an empty bundle, skips all loading.
		if (bundle != null && bundle.size() > 0) {
			String messageType = bundle.getString("msgType");
			String url = bundle.getString("url");
			// The type is compared as the string "3", so a missing type or any other string never
			// loads anything.
			if (!TextUtils.isEmpty(messageType) && messageType.equals("3") && !TextUtils.isEmpty(url)) {

				// waitingDialog is created only on this branch, and the progress callback is the
				// only code that cancels it.
				waitingDialog = WaitingDialog.getInstance(AdActivity.this);
				waitingDialog.show();
				webViewCalvemex.getSettings().setJavaScriptEnabled(true); // 支持js
				webViewCalvemex.requestFocus();
				webViewCalvemex.getSettings().setBlockNetworkImage(false);

				webViewCalvemex.getSettings().setSupportZoom(true); // 支持缩放
				webViewCalvemex.getSettings().setBuiltInZoomControls(true);
				webViewCalvemex.getSettings().setUseWideViewPort(true);
				webViewCalvemex.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webViewCalvemex.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				webViewCalvemex.loadUrl(url);

				webViewCalvemex.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {

						if (newProgress == 100) {
							waitingDialog.cancel();
							webViewCalvemex.setVisibility(View.VISIBLE);
						}
					}
				});
				webViewCalvemex.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

				});
			}
		}
	}
}
