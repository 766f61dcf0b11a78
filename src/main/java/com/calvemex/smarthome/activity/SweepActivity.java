/*
 * Shows the camera preview on the surface and asks for one preview frame at a time. Each frame's
 * luminance is decoded as a QR code with ZXing. A hit passes the trimmed text to AddCameraActivity
 * as "uuid" and closes this screen; a miss re-arms the one-shot callback for the next frame. The
 * camera is released when the surface is destroyed.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描摄像头的二维码：解码预览帧，得到UID后进入 AddCameraActivity。
 */
public class SweepActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "SweepActivity";
	private TextView tvBack;
	private SurfaceView surfaceView;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep);
		tvBack = (TextView) findViewById(R.id.activity_sweep_back);
		surfaceView = (SurfaceView) findViewById(R.id.activity_sweep_preview);
		surfaceView.getHolder().addCallback(this);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no argument opens the first back-facing camera; any failure in
			// this block shows a toast and closes the screen.
			camera = Camera.open();
			// Rotates only the displayed preview for portrait; the frame data keeps the sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			// A one-shot callback means only one frame is decoded at a time; onPreviewFrame
			// re-registers it after each miss.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera error: " + e.getMessage());
			Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, and the field is nulled so a
			// second call does nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 预览帧为NV21，前面的亮度平面即可解码；没有二维码就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the crop area, and it is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent(this, AddCameraActivity.class);
			intent.putExtra("uuid", result.getText().trim());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			camera.setOneShotPreviewCallback(this);
		}
	}
}
