package com.calvemex.smarthome.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvemex.smarthome.activity.LoginActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;

public class ClickReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent	realIntent	=	(Intent) intent.getParcelableExtra("realIntent");
		if (realIntent == null) {
			return;
		}
		String ownPackage = context.getPackageName();
		ComponentName component = realIntent.getComponent();
		if (component != null) {
			// Explicit intents aimed at another package are dropped.
			if (!ownPackage.equals(component.getPackageName())) {
				return;
			}
		} else {
			// The selector is cleared because it would override the package pin during resolution.
			realIntent.setSelector(null);
			realIntent.setPackage(ownPackage);
		}
		// URI grant flags are removed so that this launch never passes on URI access.
		realIntent.setFlags(realIntent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		// A tapped push notification: its content is left for the gateway list to show.
		CustomApplication.bundle = intent.getExtras();
		CustomApplication.pushTapped = true;
		if (TextUtils.isEmpty(Constants.USERID)) {
			// No login in this process yet: the saved login goes first, then the gateway list.
			realIntent.setComponent(new ComponentName(context, LoginActivity.class));
		}
		context.startActivity(realIntent);
	}

}
