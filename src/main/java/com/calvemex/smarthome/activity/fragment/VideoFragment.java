/*
 * Shows a camera's live video in a fragment and lets the user adjust brightness, contrast, night
 * vision and mirroring. onResume registers the fragment with BridgeService as its play interface,
 * and surfaceChanged starts the live stream. Each callBackVideoData stores the newest frame under
 * a lock and posts message 1 (H.264, converted from YUV) or 2 (JPEG) to myHandler, which turns it
 * into a Bitmap and sets it as the SurfaceView background. Control changes go to
 * NativeCaller.PPPPCameraControl and are saved in SharedPreferences named after the device id. A
 * timer polls the activity's reset flag every 5 s, and onPause saves settings and unregisters.
 */
package com.calvemex.smarthome.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.CameraSettingActivity;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.bean.SystemValue;
import com.calvemex.smarthome.service.BridgeService;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements BridgeService.PlayInterface {
	private static final String TAG = "VideoFragment";
	/**
	 * Set by the one-argument constructor, but onCreate always replaces it with the "cameraBean"
	 * argument.
	 */
	private CameraBean cameraBean;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String deviceID;

	private View view;
	private SeekBar sbBright;
	private SeekBar sbContrast;
	private CheckBox ckbNightView;
	private CheckBox ckbVMirror;
	private CheckBox ckbHMirror;
	private Timer timer;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private SurfaceCallBack surfaceCallBack = new SurfaceCallBack();
	private boolean isPlaying = false;
	private boolean isOnLine = false;
	private byte[] videodata = null;
	private int videoDataLen = 0;
	private int nVideoWidths = 0;
	private int nVideoHeights = 0;
	private boolean isH264 = false;
	private boolean isMJPEG = false;


	private Bitmap bitmap;

	/**
	 * Command codes passed to PPPPCameraControl; the same values also appear as literals 1 and 2
	 * in the seek bar listeners and resetHandler.
	 */
	private final int BRIGHT = 1;
	private final int CONTRAST = 2;
	private int nBrightness = 0;
	private int nContrast = 0;
	/**
	 * Command code for the infrared light; the value is 1 for on and 0 for off.
	 */
	private final int IR_STATE = 14;

	private boolean isReset = false;
	private int streamType;
	private boolean isRunning = false;

	/**
	 * Android recreates fragments through this no-argument constructor, so it must stay public.
	 */
	public VideoFragment() {

	}

	public VideoFragment(CameraBean cameraBean) {
		this.cameraBean = cameraBean;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局文件
		view = inflater.inflate(R.layout.fragment_video, container, false);
		// 初始化控件
		initView();
        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must hold a "cameraBean" parcelable; the preferences file and
		// deviceID both depend on it.
		cameraBean = getArguments().getParcelable("cameraBean");
		sharedPreferences = getActivity().getSharedPreferences(cameraBean.getDevice_id()
				, getActivity().MODE_PRIVATE);
		editor = sharedPreferences.edit();
		deviceID = cameraBean.getDevice_id();

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		isNightView = sharedPreferences.getBoolean("isNightView", false);
		isHoriMirror = sharedPreferences.getBoolean("isHoriMirror", false);
		isVertMirror = sharedPreferences.getBoolean("isVertMirror", false);
		// initView has already installed the listeners, so when a restored value differs from the
		// box's current state the listener fires, resending the IR or mirror command and showing a
		// toast.
		ckbNightView.setChecked(isNightView);	// 设置是否开启夜视
		ckbHMirror.setChecked(isHoriMirror);	// 设置是否水平翻转
		ckbVMirror.setChecked(isVertMirror);	// 设置是否垂直翻转
	}

	@Override
	public void onResume() {
		super.onResume();
		// The defaults 0 and 128 match the values resetHandler restores.
		nBrightness = sharedPreferences.getInt("bright", 0);
		nContrast = sharedPreferences.getInt("contrast", 128);
		BridgeService.setPlayInterface(this);
		NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 16, 2);
		isOnLine = true;

		// Sets the range to 0..255; setting progress from code sends nothing to the camera,
		// because the listeners act only in onStopTrackingTouch.
		sbBright.setMax(255);
		sbContrast.setMax(255);
		sbBright.setProgress(nBrightness);	// 亮度调节
		sbContrast.setProgress(nContrast);	// 对比度调节
		// A new Timer is made on each resume because onPause cancels the old one, and a cancelled
		// Timer cannot be rescheduled.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, and the activity must be a CameraSettingActivity; the
				// UI and camera updates are passed to resetHandler instead of being made here.
				isReset = ((CameraSettingActivity)getActivity()).isReset();

				resetHandler.sendEmptyMessage(0);
			}
		}, 1000, 5 * 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// commit writes synchronously, so the values are saved before the fragment goes to the
		// background.
		editor.putInt("bright", nBrightness);
		editor.putInt("contrast", nContrast);
		editor.commit();
		if (timer != null) {
			timer.cancel();
		}
		// Makes callBackVideoData ignore frames that arrive after the fragment has paused.
		isOnLine = false;
		// onResume registers again; the stream itself belongs to CameraDetailActivity.
		BridgeService.setPlayInterface(null);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		surfaceView = (SurfaceView) view.findViewById(R.id.fragment_video_image);
		surfaceView.setBackgroundColor(Color.BLACK);

		surfaceHolder = surfaceView.getHolder();
		// RGB_565 matches the two-byte-per-pixel format of the frames built in myHandler.
		surfaceHolder.setFormat(PixelFormat.RGB_565);
		surfaceHolder.addCallback(surfaceCallBack);

		// The screen width is the base for the display height calculated in myHandler.
		displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		ckbNightView = (CheckBox) view.findViewById(R.id.fragment_video_night_view_checkbox);
		ckbVMirror = (CheckBox) view.findViewById(R.id.fragment_video_v_mirror_checkbox);
		ckbHMirror = (CheckBox) view.findViewById(R.id.fragment_video_h_mirror_checkbox);
		sbBright = (SeekBar) view.findViewById(R.id.fragment_video_seekbar_light);
		sbContrast = (SeekBar) view.findViewById(R.id.fragment_video_seekbar_duibi);
		initClick();
	}



	@Override
	public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip, int mode) {
	}

	private boolean isVertMirror;	// 是否垂直翻转
	private boolean isHoriMirror;	// 是否水平翻转
	private boolean isNightView;	// 是否开启夜视
	private int displayWidth;

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
		// isPlaying turns true on the first frame received, so later surfaceChanged calls do not
		// restart the stream.
		if (isOnLine) {
            Log.e(TAG, "视频流开启");
            this.isPlaying = true;
			// Holding the lock keeps the buffer, length and size consistent while myHandler reads
			// them under the same lock.
			synchronized (this) {
				videodata = videobuf;
				videoDataLen = len;
				nVideoWidths = width;
				nVideoHeights = height;
			}
			Message msg = new Message();
			if (h264Data == 1) {
				this.isH264 = true;
				msg.what = 1;
			} else {
				msg.what = 2;
				this.isMJPEG = true;
			}
			// Only the fields are passed, not the frame itself, so a delayed message shows
			// whatever frame was stored last when it runs, not the one that was current when it
			// was posted.
			myHandler.sendMessageDelayed(msg, 40);
		}
	}

	@SuppressLint("NewApi")
	private Handler myHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int disp_width;
			int disp_height;
			synchronized (VideoFragment.this) {
			switch (msg.what) {
			case 1:
				// RGB_565 takes two bytes per pixel, so a 640x480 frame needs 640*480*2 = 614400
				// bytes.
				byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidths, nVideoHeights);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				bitmap = Bitmap.createBitmap(nVideoWidths, nVideoHeights, Bitmap.Config.RGB_565);
				bitmap.copyPixelsFromBuffer(buffer);
				Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, nVideoWidths, nVideoHeights, true);
				disp_width = displayWidth;
				// Scales the height to keep the frame's aspect ratio at full screen width: with
				// displayWidth 1080 and a 640x480 frame, 1080*480/640 = 810.
				disp_height =displayWidth * nVideoHeights/ nVideoWidths;

				FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(disp_width * 4/3, disp_height);
				lp.gravity = Gravity.CENTER;
				surfaceView.setVisibility(View.VISIBLE);
				Drawable bitmapDrawable = null;
				if (destBitmap == null) {
					bitmapDrawable = new ColorDrawable(0xff000000);
				} else {
					// getResources needs an attached activity, so a detached fragment gets a black
					// drawable.
					if (VideoFragment.this.getActivity() != null) {
						bitmapDrawable = new BitmapDrawable(getResources(), destBitmap);
					}else {
						bitmapDrawable = new ColorDrawable(0xff000000);
					}
				}
				surfaceView.setBackground(bitmapDrawable);
				isRunning = true;
				break;
			case 2:
				// decodeByteArray returns null for data it cannot decode; the frame is then logged
				// and skipped, leaving the previous image in place.
				bitmap = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				if (bitmap == null) {
					Log.e(TAG, "bitmap can't be decode...");
				} else if (VideoFragment.this.getActivity() != null) {
					surfaceView.setVisibility(View.VISIBLE);
					surfaceView.setBackground(new BitmapDrawable(getResources(), bitmap));
				}
				break;
			default:
				Log.e(TAG, "视频加载错误！！！");
				break;
		}
			}

		}
	};

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {

	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {

	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {

	}


	private class SurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surface created !");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The live stream starts only once, with stream type 10, after the surface exists and
			// before any frame has arrived.
			if(holder == surfaceHolder) {
				if(!isPlaying) {
                    Log.e(TAG, "开启视频流对接");
					streamType = 10;
					NativeCaller.StartPPPPLivestream(cameraBean.getDevice_id(), streamType, 1);
				} else {
                    Log.e(TAG, "视频流对接已启动");
                }
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surface destoryed !");
		}
		
	}

	/**
	 * Uses 0 for brightness and 128 for contrast as factory values, both on the seek bars and on
	 * the camera.
	 */
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// isReset is the value the timer last read from the activity, so a reset is
				// applied within about 5 s of being set.
				if (isReset) {
					nBrightness = 0;
					nContrast = 128;
					sbBright.setProgress(nBrightness);
					sbContrast.setProgress(nContrast);
					// 清除全局重置标志
					SystemValue.isReset = false;
					NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), BRIGHT, 0);
					NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), CONTRAST, 128);
				}
				break;

			// The timer only sends message 0, so this branch runs only when another caller sends a
			// different what value.
			default:
				sbBright.setProgress(0);
				sbContrast.setProgress(128);
				NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 1, 0);
				NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 2, 128);
				break;
			}
		}
	};

	/**
	 * 控件监听
	 */
	private void initClick() {

		// 红外灯按钮监听
		ckbNightView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The toast strings are the only difference between the branches; the command
				// value follows isChecked.
				if (isChecked) {
					showToast(getString(R.string.open_night_sight));
					NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), IR_STATE, 1);
				} else {
					showToast(getString(R.string.close_night_sight));
					NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), IR_STATE, 0);
				}
				// Saves the new state so onStart can restore it.
				editor.putBoolean("isNightView", isChecked);
				editor.commit();
	}
		});

		// 垂直翻转
		ckbVMirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// mirrorFlip reads both boxes after this one has changed, so each branch sends the
				// combined new state.
				if (isChecked) {
					showToast(getString(R.string.open_vertical_mirror));
					// Command 5 carries the state of both mirror boxes.
					NativeCaller.PPPPCameraControl(deviceID, 5, mirrorFlip());
				} else {
					showToast(getString(R.string.close_vertical_mirror));
					NativeCaller.PPPPCameraControl(deviceID, 5, mirrorFlip());
				}
				editor.putBoolean("isVertMirror", isChecked);
				editor.commit();
			}
		});

		// 水平翻转
		ckbHMirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showToast(getString(R.string.open_level_mirror));
					NativeCaller.PPPPCameraControl(deviceID, 5, mirrorFlip());
				} else {
					showToast(getString(R.string.close_level_mirror));
					NativeCaller.PPPPCameraControl(deviceID, 5, mirrorFlip());
				}
				editor.putBoolean("isHoriMirror", isChecked);
				editor.commit();
			}
		});
		// 亮度调节
		sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The command is sent only when the user releases the thumb, not on each progress
				// step; the value is saved to preferences in onPause.
				nBrightness = seekBar.getProgress();
                NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 1, nBrightness);
            }
		});
		// 对比度调节
		sbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The range is 0..255, set in onResume, and the value is saved in onPause, as for
				// brightness.
				nContrast = seekBar.getProgress();
                NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 2,nContrast);
            }

		});
	}

	/**
	 * Uses getActivity, so it needs the fragment to be attached.
	 */
	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bit 0 is vertical and bit 1 is horizontal: both boxes checked gives 1 | 2 = 3, only
	 * horizontal gives 2, and neither gives 0.
	 */
	private int mirrorFlip() {
		return (ckbVMirror.isChecked() ? 1 : 0) | (ckbHMirror.isChecked() ? 2 : 0);
	}
}
