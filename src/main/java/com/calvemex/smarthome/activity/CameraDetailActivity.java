/*
 * Connects to one camera, shows its live picture, and saves snapshots and recordings to external
 * storage. Status and frame callbacks from BridgeService arrive off the UI thread and are passed
 * to the handler. The handler updates the status text, starts the live stream once the status code
 * is 2 (shown as "online"), and draws frames. The latest YUV frame and its size are shared between
 * the callback thread and the UI thread under the activity's lock. The same lock guards the record
 * stream, so a frame is never written while recording is being started or stopped.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.Util;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.service.BridgeService;
import com.calvemex.smarthome.util.ConnectCameraUtil;
import com.calvemex.smarthome.util.SdCardUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头详情：连接摄像头并显示实时画面，拍照、录像，进入设置和本地图片视频。
 * 照片存 ipcameracao/<UID>/takepic/<UID>_<时间>.jpg，录像存 ipcameracao/<UID>/video/<时间>_<UID>，
 * 录像文件为连续的JPEG记录：类型2、长度、毫秒时间（小端4字节）、JPEG数据，与 PictureAndVideoActivity 读取的格式一致。
 */
public class CameraDetailActivity extends Activity implements View.OnClickListener,
		BridgeService.IpcamClientInterface, BridgeService.PlayInterface {
	private static final String TAG = "CameraDetailActivity";
	/**
	 * Request code for the settings screen, checked in onActivityResult.
	 */
	private static final int SETTING = 1;
	/**
	 * What codes for the handler: STATUS carries a status code in arg1, and FRAME tells it a new
	 * frame is stored.
	 */
	private static final int STATUS = 0;
	private static final int FRAME = 1;
	/** 连接状态文字，下标为状态码 */
	private static final int[] STATUS_TEXT = {R.string.is_connecting, R.string.is_initializing, R.string.online,
			R.string.connection_failed, R.string.connection_closed, R.string.invalid_UID, R.string.not_online,
			R.string.connection_timed_out, R.string.wrong_user, R.string.wrong_password,
			R.string.wrong_user_wrong_password};

	private CameraBean cameraBean;
	private ConnectCameraUtil connectCameraUtil;
	/**
	 * A value of -1 means no status has arrived yet. Only 2 counts as online: it lets recording
	 * start and makes onResume restart the stream instead of reconnecting.
	 */
	private int status = -1;

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvStatus;
	private ImageView ivVideo;
	private TextView tvSnapshot;
	private TextView tvRecord;
	private TextView tvSetting;
	private TextView tvPictures;

	/**
	 * Latest YUV frame and its size, written by callBackVideoData and read by the handler, always
	 * under the activity's lock.
	 */
	private byte[] videodata;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Last decoded frame, both shown on screen and used for snapshots; it stays null until the
	 * first frame, so takePicture refuses before then.
	 */
	private Bitmap bitmap;
	/**
	 * Non-null exactly while recording; onClick uses this to toggle between start and stop.
	 */
	private FileOutputStream recordStream;
	/**
	 * Wall-clock milliseconds when recording began; each record stores the time elapsed since
	 * then.
	 */
	private long recordStart;

	/**
	 * Created in a field initializer of the activity, so it runs on the main thread and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS:
				status = msg.arg1;
				// Codes outside the table leave the text unchanged, but the code is still stored
				// in status.
				if (status >= 0 && status < STATUS_TEXT.length) {
					tvStatus.setText(STATUS_TEXT[status]);
				}
				if (status == 2) {
					connectCameraUtil.startLiveStream();
				}
				break;
			case FRAME:
				// The lock keeps callBackVideoData from swapping the frame or its size halfway
				// through the conversion.
				synchronized (CameraDetailActivity.this) {
					bitmap = toBitmap(videodata, videoWidth, videoHeight);
				}
				// Drawn outside the lock, since only the UI thread assigns bitmap.
				ivVideo.setImageBitmap(bitmap);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_detail);
		cameraBean = getIntent().getParcelableExtra("camera_bean");
		connectCameraUtil = new ConnectCameraUtil(cameraBean, this);
		tvBack = (TextView) findViewById(R.id.activity_camera_detail_back);
		tvTitle = (TextView) findViewById(R.id.activity_camera_detail_title);
		tvStatus = (TextView) findViewById(R.id.activity_camera_detail_status);
		ivVideo = (ImageView) findViewById(R.id.activity_camera_detail_video);
		tvSnapshot = (TextView) findViewById(R.id.activity_camera_detail_snapshot);
		tvRecord = (TextView) findViewById(R.id.activity_camera_detail_record);
		tvSetting = (TextView) findViewById(R.id.activity_camera_detail_setting);
		tvPictures = (TextView) findViewById(R.id.activity_camera_detail_pictures);
		tvBack.setOnClickListener(this);
		tvSnapshot.setOnClickListener(this);
		tvRecord.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvPictures.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set here, not in onCreate, because onActivityResult runs before onResume
		// and may have changed the name in settings.
		tvTitle.setText(cameraBean.getDeviceName());
		// 设置页的视频页会占用画面回调，回来后重新注册
		BridgeService.setPlayInterface(this);
		// When already online, for example on return from settings, only the stream is restarted;
		// otherwise a full connection is made.
		if (status == 2) {
			connectCameraUtil.startLiveStream();
		} else {
			connectCameraUtil.connect();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open recording so the file is complete when the screen leaves the foreground.
		stopRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops frame delivery to this activity, then ends the native connection for this device
		// id.
		BridgeService.setPlayInterface(null);
		NativeCaller.StopPPPP(cameraBean.getDevice_id());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_camera_detail_back:
			finish();
			break;
		case R.id.activity_camera_detail_snapshot:
			takePicture();
			break;
		case R.id.activity_camera_detail_record:
			// The button toggles: no stream means start recording, and an open stream means stop.
			if (recordStream == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.activity_camera_detail_setting:
			Intent intent = new Intent(this, CameraSettingActivity.class);
			intent.putExtra("camera_bean", cameraBean);
			// Started for a result so a renamed device can come back through onActivityResult.
			startActivityForResult(intent, SETTING);
			break;
		case R.id.activity_camera_detail_pictures:
			Intent intent1 = new Intent(this, CameraInfoPreviewActivity.class);
			// This screen receives the bean under "camerabean", not "camera_bean" as the settings
			// screen does.
			intent1.putExtra("camerabean", cameraBean);
			startActivity(intent1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置页返回可能改过的名称
		if (requestCode == SETTING && resultCode == RESULT_OK && data != null) {
			// Only the name is copied back; the rest of the current bean is kept.
			CameraBean bean = data.getParcelableExtra("camerabean");
			cameraBean.setDeviceName(bean.getDeviceName());
		}
	}

	/**
	 * Builds ipcameracao/<UID>/<name> under the external storage root and creates any missing
	 * folders. If creation fails, the later FileOutputStream throws, and callers report that as a
	 * failure.
	 */
	private File getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"ipcameracao/" + Util.toCase(cameraBean.getDevice_id()) + "/" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private String getTime() {
		// Gives second resolution, with dashes in the date and underscores in the time. Two
		// snapshots in the same second get the same name, and the later one overwrites the
		// earlier.
		return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
	}

	private void takePicture() {
		// A snapshot needs at least one decoded frame and a mounted SD card.
		if (bitmap == null || !SdCardUtil.existSdcard()) {
			Toast.makeText(this, R.string.snapshot_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(getDir("takepic"), Util.toCase(cameraBean.getDevice_id()) + "_" + getTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Saves the frame currently on screen as a JPEG at full quality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Toast.makeText(this, R.string.snapshot_success, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.snapshot_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private synchronized void startRecord() {
		// Recording is refused unless the camera is online and an SD card is present.
		if (status != 2 || !SdCardUtil.existSdcard()) {
			Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name is the time followed by the UID, with no extension.
		File file = new File(getDir("video"), getTime() + "_" + Util.toCase(cameraBean.getDevice_id()));
		try {
			recordStream = new FileOutputStream(file);
			recordStart = System.currentTimeMillis();
			tvRecord.setText(R.string.stop_record);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private synchronized void stopRecord() {
		if (recordStream == null) {
			return;
		}
		try {
			recordStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared so onClick sees that recording has stopped and writeRecord stops writing.
		recordStream = null;
		tvRecord.setText(R.string.record);
		Toast.makeText(this, R.string.record_saved, Toast.LENGTH_SHORT).show();
	}

	/** 录像中每一帧写一条JPEG记录 */
	private synchronized void writeRecord(byte[] yuv, int width, int height) {
		// Called on the callback thread for every YUV frame; it does nothing while not recording.
		if (recordStream == null) {
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The frame is encoded to JPEG at quality 80 in memory first, so its length is known
		// before the record header is written.
		toBitmap(yuv, width, height).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		try {
			// Each record is 4 bytes of type 2, 4 bytes of length, 4 bytes of elapsed
			// milliseconds, then the JPEG, all little-endian. For example, a 5000-byte frame 1500
			// ms after start gives 02 00 00 00, 88 13 00 00, DC 05 00 00.
			recordStream.write(intToByte(2));
			recordStream.write(intToByte(jpeg.size()));
			recordStream.write(intToByte((int) (System.currentTimeMillis() - recordStart)));
			jpeg.writeTo(recordStream);
		} catch (IOException e) {
			Log.e(TAG, "record error: " + e.getMessage());
		}
	}

	/**
	 * Little-endian, low byte first: 0x01020304 becomes 04 03 02 01.
	 */
	private static byte[] intToByte(int i) {
		return new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
	}

	/**
	 * RGB565 uses two bytes per pixel, so a 640x480 frame needs 614400 bytes. The native call
	 * fills this buffer from the YUV420 data, and copyPixelsFromBuffer then loads it into the
	 * bitmap.
	 */
	private static Bitmap toBitmap(byte[] yuv, int width, int height) {
		byte[] rgb = new byte[width * height * 2];
		NativeCaller.YUV4202RGB565(yuv, rgb, width, height);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		return bmp;
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// ConnectCameraUtil 按状态更新 bean 并在上线后取参数
		connectCameraUtil.BSMsgNotifyData(did, type, param);
		// Only type 0 events for this camera's id change the status shown here; other types and
		// other devices are ignored.
		if (type == 0 && cameraBean.getDevice_id().equals(did)) {
			handler.obtainMessage(STATUS, param, 0).sendToTarget();
		}
	}

	/**
	 * This callback and the other empty ones below are required by the two interfaces and have no
	 * use on this screen.
	 */
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
	}

	@Override
	public void CameraStatus(String did, int status) {
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip, int mode) {
	}

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
		// 1 为YUV420画面
		if (h264Data != 1) {
			return;
		}
		// The frame is stored under the lock so the handler never reads a new buffer with an old
		// size.
		synchronized (this) {
			videodata = videobuf;
			videoWidth = width;
			videoHeight = height;
		}
		// The frame is written before the redraw is posted; writeRecord takes the same lock
		// itself.
		writeRecord(videobuf, width, height);
		// If several frames arrive before the handler runs, each message draws whatever frame is
		// latest.
		handler.sendEmptyMessage(FRAME);
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
	}
}
