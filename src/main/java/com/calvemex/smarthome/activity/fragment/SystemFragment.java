/*
 * Camera settings page built on the framework Fragment. It shows the camera's name and UID, and
 * each of the three settings screens it opens is given the same CameraBean under the extra key
 * "camerabean". Only the rename screen is started for a result, so a rename is the only change
 * this page picks up; the password and WiFi screens report nothing back.
 */
package com.calvemex.smarthome.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.ChangeCameraInfoActivity;
import com.calvemex.smarthome.activity.PassWordSettingActivity;
import com.calvemex.smarthome.activity.WifiSettingActivity;
import com.calvemex.smarthome.bean.CameraBean;

/**
 * 摄像头设置的系统页：名称、UID，进入改名、改密码、WIFI设置。
 * CameraSettingActivity 返回时读取 cameraBean 的名称。
 */
public class SystemFragment extends Fragment implements View.OnClickListener {
	private static final int CHANGE_INFO = 1;
	public CameraBean cameraBean;

	private View view;
	private TextView tvName;
	private TextView tvUid;
	private TextView tvChangeInfo;
	private TextView tvPassword;
	private TextView tvWifi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle that holds the camera under
		// "cameraBean" (capital B), unlike the lower-case key used for the extras below.
		cameraBean = getArguments().getParcelable("cameraBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_system, container, false);
		tvName = (TextView) view.findViewById(R.id.fragment_system_name);
		tvUid = (TextView) view.findViewById(R.id.fragment_system_uid);
		tvChangeInfo = (TextView) view.findViewById(R.id.fragment_system_change_info);
		tvPassword = (TextView) view.findViewById(R.id.fragment_system_password);
		tvWifi = (TextView) view.findViewById(R.id.fragment_system_wifi);
		tvChangeInfo.setOnClickListener(this);
		tvPassword.setOnClickListener(this);
		tvWifi.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// Name and UID are set here rather than in onCreateView, so they are refreshed each time
		// the page comes back to the foreground.
		super.onResume();
		tvName.setText(cameraBean.getDeviceName());
		tvUid.setText(cameraBean.getDevice_id());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_system_change_info:
			Intent intent = new Intent(getActivity(), ChangeCameraInfoActivity.class);
			intent.putExtra("camerabean", cameraBean);
			// The request code CHANGE_INFO lets onActivityResult tell this screen's answer apart.
			startActivityForResult(intent, CHANGE_INFO);
			break;
		case R.id.fragment_system_password:
			Intent intent1 = new Intent(getActivity(), PassWordSettingActivity.class);
			intent1.putExtra("camerabean", cameraBean);
			startActivity(intent1);
			break;
		case R.id.fragment_system_wifi:
			Intent intent2 = new Intent(getActivity(), WifiSettingActivity.class);
			intent2.putExtra("camerabean", cameraBean);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChangeCameraInfoActivity 改名成功返回 1。名称写回同一个 bean，参数里的也随之更新
		if (requestCode == CHANGE_INFO && resultCode == 1 && data != null) {
			// The returned extra is unparcelled into a new object, so only its name is copied into
			// the bean this page holds.
			CameraBean bean = data.getParcelableExtra("camerabean");
			cameraBean.setDeviceName(bean.getDeviceName());
			tvName.setText(cameraBean.getDeviceName());
		}
	}
}
