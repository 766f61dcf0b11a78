/*
 * Collects a camera's name, UID and password, checks the ID against the user's camera list and
 * adds the camera only if that ID is not there yet. onCreate fills the UID field from the "uuid"
 * intent extra passed through StringUtil.spit. Confirming calls invalidate, which requires all
 * three fields to be non-empty. It then passes them to saveCameraInfo with status -1, an empty
 * remark and the MAC from WifiUtil. saveCameraInfo fetches the camera list with
 * CameraRequest.getCameraList and hands the result to addIfNew, which either shows an
 * already-added toast or sends the new bean through CameraRequest.updateCamera.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.LogUitl;
import com.calvemex.smarthome.activity.util.StringUtil;
import com.calvemex.smarthome.activity.util.WifiUtil;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.networkrequest.CameraRequest;
import com.calvemex.smarthome.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for adding a camera by name, UID and password.
 */
public class AddCameraActivity extends Activity {

    private EditText edtDeviceName;
    private EditText edtDeviceUUID;
    private EditText edtDevicePwd;
    private String uuid;
    
    private Button btnConform;
    private Button btnCancel;
    private WaitingDialog waitingDialog;
    private final String TAG = "AddCameraDetailActivity ";
    public static final int FLAG_SWEEP_ACTIVITY = 1;
    public static final int FLAG_LAN_SEARCH_ACTIVITY = 2;
    public static final int FLAG_WIFI_CONFIG_ACTIVITY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_add_camera);
	uuid = StringUtil.spit(getIntent().getStringExtra("uuid"));
	initView();
    }

    private void initView() {
	edtDeviceName = (EditText) findViewById(R.id.edt_camera_name);
	edtDeviceUUID = (EditText) findViewById(R.id.edt_camera_id);
	edtDevicePwd = (EditText) findViewById(R.id.edt_camera_pwd);
	btnConform = (Button) findViewById(R.id.btn_conform);
	btnCancel = (Button) findViewById(R.id.btn_cancel);
	edtDeviceUUID.setText(uuid);
	waitingDialog = WaitingDialog.getInstance(this);
	btnConform.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		invalidate();
	    }
	});
	btnCancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
    }

    private void invalidate() {
	// Only length is checked, so a field holding just spaces counts as filled.
	if (edtDeviceName.getText().length() > 0 && edtDeviceUUID.getText().length() > 0
		&& edtDevicePwd.getText().length() > 0) {
	    LogUitl.println(TAG + "invalidate", "param is unNull and deviceName = "
		    + edtDeviceName.getText().toString());
	    saveCameraInfo(
		    edtDeviceUUID.getText().toString(),
		    edtDeviceName.getText().toString(),
		    edtDevicePwd.getText().toString(),
		    -1,
		    "",
		    WifiUtil.getInstance(this).getMac());
	    // The screen finishes without waiting for the camera-list and update replies; their toasts
	    // come from the callbacks.
	    finish();
	} else {
	    Toast.makeText(this, R.string.name_uid_pwd_is_null, Toast.LENGTH_SHORT).show();
	}

    }

    public void saveCameraInfo(final String cameraId, String cameraName, String cameraPwd, int cameraStatus, String remark,
	    String cameraMac) {
	final CameraBean cameraBean = new CameraBean();
	cameraBean.setDevice_id(cameraId);
	cameraBean.setDeviceName(cameraName);
	cameraBean.setDevicePwd(cameraPwd);
	cameraBean.setDevicestatus(cameraStatus);
	cameraBean.setRemark(remark);
	cameraBean.setDeviceMac(cameraMac);
	// Holds the fetched list for addIfNew to scan; it is filled only when the list request calls
	// back with success.
	final List<CameraBean> mList = new ArrayList<CameraBean>();
	CameraRequest.getCameraList(this, new CameraRequest.CameraCallBack() {

	    // The list request reports through the list variant, so this no-argument callback has
	    // nothing to do.
	    @Override
	    public void isSuccess() {

	    }

	    @Override
	    public void isSuccess(List<CameraBean> cameraBeanList) {
		mList.addAll(cameraBeanList);
		addIfNew(cameraBean, cameraId, mList);
	    }
	});
    }

    /** Runs once the user's camera list has come back, so a camera already added is refused. */
    private void addIfNew(CameraBean cameraBean, String cameraId, List<CameraBean> mList) {
	boolean isExit = false;
	// Matching uses exact string equality on device ID only, so a camera with the same ID but
	// another name still counts as added.
	for (int i = 0; i < mList.size(); i++) {
	    if (mList.get(i).getDevice_id().equals(cameraId)) {
		isExit = true;
	    }
	}
	if (isExit) {
	    Toast.makeText(this, R.string.camera_has_added, Toast.LENGTH_SHORT).show();
	} else {
	    CameraRequest.updateCamera(this, cameraBean, new CameraRequest.CameraCallBack() {

		// The update reports success through this no-argument callback, which shows the inclusion
		// toast.
		@Override
		public void isSuccess() {
		    Toast.makeText(AddCameraActivity.this, R.string.inclusion_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void isSuccess(List<CameraBean> cameraBeanList) {

		}

	    });
	}

    }

}
