/*
 * Renames the camera passed in the intent under "camerabean". Done compares the edited text with
 * the current name: if it is unchanged the screen closes, otherwise the new name is stored in the
 * bean and sent through CameraRequest.updateCamera behind a progress dialog. The success callback
 * posts message 0. The handler then closes the dialog, returns the updated bean with result code
 * 1, copies the name into SystemValue.deviceName and finishes.
 */
package com.calvemex.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.bean.SystemValue;
import com.calvemex.smarthome.database.DBHelper;
import com.calvemex.smarthome.networkrequest.CameraRequest;

import java.util.List;

public class ChangeCameraInfoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "ChangeCameraInfoActivity";
	private ImageView ivBack;
	private TextView tvDone;
	private ImageView ivImageView;
	private EditText etDeviceName;
	private ImageView ivClear;
	private CameraBean cameraBean;
	private ProgressDialog dialog;
	private DBHelper dbHelper;
	private Thread updateThread;
	@SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_camera_info);
		Intent intent = this.getIntent();
		if (intent != null) {
			// The bean is read as a Parcelable, so the caller must put it with putExtra under the
			// same "camerabean" key.
			cameraBean = (CameraBean)intent.getParcelableExtra("camerabean");
			if (cameraBean == null) 
				Log.e(TAG, "camerabean is null !");
		}else{
			Log.e(TAG, "intent is null !!");
		}
		initView();
		initClick();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so text the user has typed is replaced by the bean's current name
		// whenever the screen comes back to the front.
		etDeviceName.setText(cameraBean.getDeviceName());
	}
	private void initClick() {
		ivBack.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}
	private void initView() {
		dbHelper = DBHelper.getInstance(this);
		ivBack = (ImageView) findViewById(R.id.activity_change_camera_info_image);
		tvDone = (TextView) findViewById(R.id.activity_change_camera_info_done);
		ivImageView = (ImageView) findViewById(R.id.activity_change_camera_info_imageview);
		ivClear = (ImageView) findViewById(R.id.activity_change_camera_info_clear);
		etDeviceName = (EditText) findViewById(R.id.activity_change_camera_info_edittext);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_change_camera_info_done:
			// An unchanged name needs no request, so the screen just closes.
			if (etDeviceName.getText().toString().equals(cameraBean.getDeviceName())) {
				finish();
			}else{
				String string = etDeviceName.getText().toString();
				// An empty field saves "Default Camera"; only cameraBean is sent, and the raw
				// string passed to done is not used there.
				if (string.isEmpty()) {
					cameraBean.setDeviceName("Default Camera");
				}else{
					cameraBean.setDeviceName(string);
				}
				done(cameraBean,string);
			}
			
			break;
		case R.id.activity_change_camera_info_image:
			finish();
			break;
		case R.id.activity_change_camera_info_clear:
			etDeviceName.setText("");
			break;
		}
	}
		

	private void done(final CameraBean cameraBean,String deviceName) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.modifying));
		dialog.setProgress(0);
		dialog.show();
			// Only the no-argument isSuccess reacts; the list variant does nothing for a rename.
			CameraRequest.updateCamera(this, cameraBean, new CameraRequest.CameraCallBack() {
				
				@Override
				public void isSuccess() {
						Toast.makeText(ChangeCameraInfoActivity.this,R.string.name_success, Toast.LENGTH_SHORT).show();
						// The result and finish work is handed to updateHnadler as message 0.
						updateHnadler.sendEmptyMessage(0);
				}

				@Override
				public void isSuccess(List<CameraBean> cameraBeanList) {
					
				}
			});
	}
	private Handler updateHnadler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.cancel();
				Intent intent = new Intent();
				intent.putExtra("camerabean", cameraBean);
				// Result code 1 with the renamed bean lets the calling screen refresh its copy.
				ChangeCameraInfoActivity.this.setResult(1, intent);
				SystemValue.deviceName = cameraBean.getDeviceName();
				ChangeCameraInfoActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};
}
