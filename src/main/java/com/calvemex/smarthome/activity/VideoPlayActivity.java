/*
 * Plays a recording made by CameraDetailActivity. A background thread reads the records, sleeps
 * for the gap between their timestamps, and posts decoded bitmaps to frameHandler on the UI
 * thread. play first stops the current thread, and the new thread captures its own path. isPlaying
 * is shared with the thread, and stop clears it and interrupts the sleep. Previous and next pick a
 * neighbouring entry from the list passed in the intent and derive its time label from the path.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import com.calvemex.smarthome.R;

/**
 * 播放本地录像：文件是连续的JPEG记录（类型2、长度、毫秒时间、JPEG数据），按记录的时间间隔逐帧显示。
 * 上一个/下一个在 PictureAndVideoActivity 传来的录像列表里切换，点画面重新播放。
 */
public class VideoPlayActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "VideoPlayActivity";
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvTime;
	private ImageView ivVideo;
	private TextView tvPrevious;
	private TextView tvNext;

	private ArrayList<Map<String, Object>> arrayList;
	private int position;
	private String filepath;
	private String videoTime;
	private Thread playThread;
	/**
	 * Volatile so the playing thread sees stop's change without locking.
	 */
	private volatile boolean isPlaying = false;

	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ivVideo.setImageBitmap((Bitmap) msg.obj);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		// The intent supplies the first file and its label; the list and position are used for
		// previous and next.
		filepath = getIntent().getStringExtra("filepath");
		arrayList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("arrayList");
		position = getIntent().getIntExtra("position", 0);
		videoTime = getIntent().getStringExtra("videotime");

		ivBack = (ImageView) findViewById(R.id.activity_video_play_back);
		tvTitle = (TextView) findViewById(R.id.activity_video_play_title);
		tvTime = (TextView) findViewById(R.id.activity_video_play_time);
		ivVideo = (ImageView) findViewById(R.id.activity_video_play_image);
		tvPrevious = (TextView) findViewById(R.id.activity_video_play_previous);
		tvNext = (TextView) findViewById(R.id.activity_video_play_next);
		tvTitle.setText(getIntent().getStringExtra("camera_name"));
		ivBack.setOnClickListener(this);
		ivVideo.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		tvNext.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_video_play_back:
			finish();
			break;
		case R.id.activity_video_play_image:
			play();
			break;
		case R.id.activity_video_play_previous:
			// Both buttons do nothing at the ends of the list.
			if (position > 0) {
				select(position - 1);
			}
			break;
		case R.id.activity_video_play_next:
			if (position < arrayList.size() - 1) {
				select(position + 1);
			}
			break;
		}
	}

	private void select(int index) {
		position = index;
		filepath = (String) arrayList.get(position).get("path");
		// 与 PictureAndVideoActivity 相同：录制时间在路径末尾16个字符之前
		videoTime = filepath.substring(filepath.length() - 35, filepath.length() - 16);
		play();
	}

	private void play() {
		stop();
		tvTime.setText(videoTime);
		// Set again after stop cleared it and before the new thread starts, so its loop runs.
		isPlaying = true;
		// The path is copied so a later select cannot change the file this thread reads.
		final String path = filepath;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DataInputStream in = null;
				byte[] head = new byte[4];
				int lastTime = -1;
				try {
					in = new DataInputStream(new FileInputStream(path));
					while (isPlaying) {
						in.readFully(head);
						// Any type other than 2 ends playback at that record.
						if (PictureAndVideoActivity.byteToInt(head) != 2) {
							break;
						}
						in.readFully(head);
						// The length field sizes the JPEG buffer.
						byte[] data = new byte[PictureAndVideoActivity.byteToInt(head)];
						in.readFully(head);
						int time = PictureAndVideoActivity.byteToInt(head);
						in.readFully(data);
						// The first frame shows at once; later ones wait for the timestamp gap, so
						// times of 1000 and 1040 give a 40 ms sleep. A frame whose timestamp does
						// not increase follows with no wait.
						if (lastTime >= 0 && time > lastTime) {
							Thread.sleep(time - lastTime);
						}
						lastTime = time;
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Frames decoded after stop are dropped.
						if (bitmap != null && isPlaying) {
							frameHandler.obtainMessage(0, bitmap).sendToTarget();
						}
					}
				} catch (EOFException e) {
					// End of file is the normal finish, and the last frame stays on screen.
					Log.d(TAG, "play end: " + path);
				} catch (IOException e) {
					Log.e(TAG, "play error: " + e.getMessage());
				} catch (InterruptedException e) {
					// Raised when stop interrupts the sleep between frames.
					Log.d(TAG, "play stopped: " + path);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		playThread.start();
	}

	private void stop() {
		isPlaying = false;
		if (playThread != null) {
			// The interrupt wakes a sleeping thread, and nulling the field makes a later stop do
			// nothing.
			playThread.interrupt();
			playThread = null;
		}
	}
}
