/*
 * Shows the installed version name and offers rows that open the company web page, the feedback
 * screen, the phone dialer with the company number, and a clipboard copy of an account name. The
 * version-check row shows a waiting dialog and calls pullData. pullData asks the server for
 * version info and reports back to the main thread through the handler, sending PULL_SUCCESS with
 * a VersionBean or PULL_FAILURE. On success the handler compares the server version with the
 * installed versionCode, then either offers a download through showDownloadDialog or says the app
 * is current.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.AppUpdateService;
import com.calvemex.smarthome.bean.VersionBean;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {

	private LinearLayout layout_back; // 返回
	private LinearLayout layout_feedback; // 店家反馈
	private WaitingDialog waitingDialog;
	private LinearLayout layout_web;
	private LinearLayout layout_wechat;
	private LinearLayout layout_phone;
	private LinearLayout layout_navigation; // 导航栏
	private LinearLayout llVersionDetection;
	private TextView tv_phone;
	/**
	 * These are the message codes shared by pullData's callbacks and the handler; the switch
	 * ignores any other code.
	 */
	private static final int PULL_SUCCESS = 1;
	private static final int PULL_FAILURE = 2;

	private TextView tvTitle;
	private TextView tvVersion;
	private PackageManager manager;
	private PackageInfo info;

	/**
	 * Runs on the thread that created the activity, so the network callbacks hand results here
	 * rather than touching the dialog or toasts themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_SUCCESS:
				waitingDialog.cancel();
				VersionBean bean = (VersionBean) msg.obj;
				// Only a strictly greater server number triggers the download prompt: installed 5
				// and server 6 prompts, while 6 and 6 shows the latest-version toast.
				if (info.versionCode < bean.getVersion()) {
					showDownloadDialog(bean.getUrl());
				}else{
					Toast.makeText(AboutUsActivity.this, R.string.it_is_the_last_version, Toast.LENGTH_LONG).show();
				}
				break;
			case PULL_FAILURE:
				waitingDialog.cancel();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
		intentWeb();
		callPhone();
		intentWeChat();
	}

	private void initView() {
		waitingDialog = WaitingDialog.getInstance(AboutUsActivity.this);
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_web = (LinearLayout) findViewById(R.id.ll_web);
		layout_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		layout_phone = (LinearLayout) findViewById(R.id.ll_phone);
		layout_feedback = (LinearLayout) findViewById(R.id.ll_sugg_feedback);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.main_about_company);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		// 版本检测
		tvVersion = (TextView) findViewById(R.id.tv_version_aboutUs);
		manager = getPackageManager();
		try {
			// info is kept in a field because the handler reads its versionCode later, when a
			// version check returns.
			info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			tvVersion.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		llVersionDetection = (LinearLayout) findViewById(R.id.ll_versionDetection);
		llVersionDetection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingDialog.show();
				pullData();

			}
		});

		layout_feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, FeedbackNewActivity.class);
				startActivity(intent);

			}
		});

	}

	private void intentWeb() {
		layout_web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, AboutCalvemexActivity.class);
				startActivity(intent);

			}
		});

	}

	private void callPhone() {
		layout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strPhone = getString(R.string.company_phone);
				Intent intent = new Intent();
				// The dial action opens the dialer with the number filled in rather than placing
				// the call.
				intent.setAction("android.intent.action.DIAL");
				Uri data = Uri.parse("tel:" + strPhone);
				intent.setData(data);
				AboutUsActivity.this.startActivity(intent);

			}
		});

	}

	private void intentWeChat() {
		layout_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies a fixed account name to the clipboard, then tells the user it was copied.
				cm.setText("vendor_account1");
				Toast.makeText(AboutUsActivity.this, R.string.copy_public_number,Toast.LENGTH_LONG).show();
			}
		});
	}

	// 检测版本
	private void pullData() {
		// The query carries this app's package name, so the server returns the version record for
		// this package.
		String url = Constants.COMMON_HOST + "app/version?name="
				+ getPackageName();
		Log.e("AboutUsActivity", "url:" + url.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] res) {
				String strResult = new String(res);
				try {
					JSONObject object = new JSONObject(strResult);
					Log.e("pullData", "object:" + object.toString());
					// Success needs both code 200 and result 1; any other combination falls
					// through to the single PULL_FAILURE send below, so the dialog is still
					// cancelled.
					if (object.optInt("code") == 200) {

						int result = object.optInt("result");
						if (result == 1) {
							JSONObject info = object.optJSONObject("info");
							VersionBean bean = new VersionBean();
							bean.setVersion(info.optInt("version"));
							bean.setUrl(info.optString("url"));
							bean.setDate(info.optString("date"));
							// obtainMessage reuses a pooled Message, and the return skips the
							// failure send that follows.
							Message msg = handler.obtainMessage();
							msg.what = PULL_SUCCESS;
							msg.obj = bean;
							handler.sendMessage(msg);
							return;
						}
					}
					handler.sendEmptyMessage(PULL_FAILURE);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_FAILURE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				// Network errors and non-success status codes end the same way as bad JSON: the
				// dialog closes and the user gets no message.
				handler.sendEmptyMessage(PULL_FAILURE);
			}
		});
	}

	private void showDownloadDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AboutUsActivity.this);
		builder.setMessage(R.string.download_last_version_or_not);
		builder.setTitle(R.string.tips);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		// The negative slot carries the yes label, and it is the button that starts the update
		// service with the download URL and a target path.
		builder.setNegativeButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(
								AboutUsActivity.this,
								AppUpdateService.class);
						String apkName=getString(R.string.apk_name);
						// The target path is the external storage root string followed directly by
						// the apk_name resource string.
						updateIntent.putExtra(Constants.EXTRA_FILE_PATH,
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ apkName);
						updateIntent.putExtra(Constants.EXTRA_APK_URL, url);
						startService(updateIntent);
					}
				});
		builder.setPositiveButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
