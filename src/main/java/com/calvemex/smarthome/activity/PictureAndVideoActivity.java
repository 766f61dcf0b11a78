/*
 * Lists the photos or recorded videos that one camera has stored on external storage, and lets the
 * user preview, play or delete them. onResume starts a background scan of the camera's takepic or
 * video folder, picked by the "from" value in the launching intent's bundle, and posts the result
 * to updateHandler. That handler puts either the image-loading adapter or the thumbnail adapter on
 * the single grid. For videos, initBmp then decodes each file's first frame on another thread and
 * signals handler after every thumbnail so the grid redraws. Clicks and long clicks tell the two
 * lists apart by comparing the grid's adapter with each field, and deletions run on deleteThread
 * before deleteHandler updates the lists on the main thread.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.PictureAndVideoAdapter;
import com.calvemex.smarthome.activity.adapter.ShowLocPicGridViewAdapter;
import com.calvemex.smarthome.activity.util.Util;
import com.calvemex.smarthome.bean.CameraBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 本地图片和视频显示的。
 * 
 * 线程：1.启动子线程thread执行完就退出。读取文件列表后初始化gridview。
 * 
 *       2.长按，启动子线程deleteThread，删除图片或视频。
 * 
 *       3.如果列表显示的是图片，单击某一张图片，启动子线程bitmapThread，运行完就退出。预览照片
 * 
 */
public class PictureAndVideoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/** 日志标签 */
	private static final String TAG = "PictureAndVideoActivity";
	/** 标签，标志是 照片列表还是   视频列表 */
	private int tag = 0;
	/** 是不是正在预览照片 */
	private boolean isPrtviewImage = false;
	/** 是不是正在编辑 */
	private boolean isEditing = false;
	/** 预览照片的控件 */
	private ImageView ivPreviewImage;
	/** 记录activity的gridview的控件 */
	private GridView gridView;
	/** 用于照片的异步加载 */
	private PictureAndVideoAdapter adapter;
	/** 保存该摄像机里所有image路径的list */
	private List<String> list;
	/** 图片文件的list */
	private List<File> pictureFileList;
	/** 保存该摄像机里所有 video文件夹中的video路径的list */
	private ArrayList<Map<String, Object>> arrayList;
	/** 保存 该摄像机所 有 video 录制的时间 */
	private ArrayList<String> videoTime;
	/** 视频文件的list */
	private List<File> videoFileList;
	/**
	 * Camera passed in the launching intent; its device id names the per-camera folder used by
	 * every scan and delete, and its id and name are passed on to the player.
	 */
	private CameraBean cameraBean;
	/**
	 * thread: 子线程thread执行完就退出。读取文件列表后初始化gridview
	 * 
	 * deleteThread: 删除图片或视频。
	 * 
	 * bitmapThread: 单击某一张图片，运行完就退出。预览照片
	 * 
	 * initThread: 生成视频缩略图
	 */
	private Thread thread, deleteThread, bitmapThread, initThread;
	/** 返回 */
	private ImageView ivBack;
	private TextView tvTitle;
	/**
	 * Progress panel shown until the scan result arrives, then hidden by updateHandler.
	 */
	private RelativeLayout rlProgress;
	private ImageLoader imageLoader;
	/**
	 * Set by bitmapThread from the decoded photo and read by bitmapHandler on the main thread;
	 * cleared when the back key closes the preview.
	 */
	private Bitmap bitmap;
	/**
	 * Thumbnail adapter for the video list; it is only created in case 1 of updateHandler, so
	 * handler and the video branches of the click and delete code rely on that having run.
	 */
	private ShowLocPicGridViewAdapter myAdapter;

	/**
	 * 文件列表读取完后：隐藏progress，显示gridview并设置适配器。
	 * msg 0：图片列表；msg 1：视频列表。
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Replaces the list built in initView with the paths gathered by the scan thread,
				// so later clicks and deletions index into the same object the adapter shows.
				list = (List<String>) msg.obj;
				rlProgress.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				imageLoader = ImageLoader.getInstance();
				// With no qualifying photos no adapter or listeners are set, so the grid stays
				// empty and taps on it are not handled.
				if (list.size() > 0) {
					adapter = new PictureAndVideoAdapter(PictureAndVideoActivity.this,
							list, imageLoader);
					gridView.setAdapter(adapter);
					gridView.setOnScrollListener(new PauseOnScrollListener(
							imageLoader, true, false));
					gridView.setOnItemClickListener(PictureAndVideoActivity.this);
					gridView.setOnItemLongClickListener(PictureAndVideoActivity.this);
				}
				break;
			case 1:
				rlProgress.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				// arrayList and videoTime were filled by the scan thread before it sent message 1,
				// so they are complete when thumbnail decoding begins.
				myAdapter = new ShowLocPicGridViewAdapter(PictureAndVideoActivity.this
						, cameraBean.getDevice_id());
				myAdapter.setMode(2);
				gridView.setAdapter(myAdapter);
				// Thumbnail decoding starts only after myAdapter exists, because initBitmap adds
				// each bitmap to it.
				initBmp();
				gridView.setOnItemLongClickListener(PictureAndVideoActivity.this);
				gridView.setOnItemClickListener(PictureAndVideoActivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives one message per thumbnail from initBitmap's background thread and redraws the video
	 * grid on the main thread; the message code is not read.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 显示bitmapThread解码出的预览照片。
	 */
	private Handler bitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The grid is hidden rather than removed, so the back key can show it again
				// without a rescan.
				gridView.setVisibility(View.INVISIBLE);
				ivPreviewImage.setVisibility(View.VISIBLE);
				ivPreviewImage.setImageBitmap(bitmap);
				isPrtviewImage = true;
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 子线程deleteThread删除完成后刷新列表。
	 */
	private Handler deleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 图片
			case 0:
				// deleteThread already removed the entry from list, so only a redraw is needed
				// here.
				adapter.notifyDataSetChanged();
				Toast.makeText(PictureAndVideoActivity.this,
						R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
				// 视频
			case 1:
				// arg1 carries the long-pressed position; removing it from arrayList, videoTime
				// and the adapter's bitmaps together keeps these index-matched lists aligned.
				arrayList.remove(msg.arg1);
				videoTime.remove(msg.arg1);
				myAdapter.removeBitmap(msg.arg1);
				myAdapter.notifyDataSetChanged();
				Toast.makeText(PictureAndVideoActivity.this,
						R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				Log.e(TAG, "delete error!");
				break;
			}
		}
	};

	/**
	 * Reads the list type and the camera from the intent, then binds the views and the back
	 * button; the folder scan waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_and_video);
		Intent getIntent = getIntent();
		// The "from" value selects the list: 0 for pictures, 1 for videos; onResume logs any other
		// value and shows nothing.
		tag = getIntent.getBundleExtra("bundle").getInt("from");
		if(getIntent != null){
			cameraBean = getIntent.getParcelableExtra("camerabean");
			if (cameraBean == null) {
				Log.e(TAG, "camerabean is null !");
			}
		}else{
			Log.e(TAG, "intent is null !!");
		}
		initView();
		initClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(tag == 0){
			tvTitle.setText(R.string.main_pic);
		}else{
			tvTitle.setText(getString(R.string.main_vid));
		}
		
		// 子线程。向list中添加资料，就是 image的路径，video的路径 和视频拍摄的时间。videoTime
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on every resume, so files added or removed while the activity was paused
				// are picked up; the lists are rebuilt, not merged.
				switch (tag) {
				// 图片
				case 0:
					// Folder is ipcameracao/<converted device id>/takepic under external storage,
					// created when absent.
					File pictureFile = new File(
							Environment.getExternalStorageDirectory(),
							"ipcameracao/"
							+ Util.toCase(cameraBean.getDevice_id())
							+ "/takepic");
					if (!(pictureFile.exists())) {
						pictureFile.mkdirs();
					}
					List<String> found = new ArrayList<String>();
					File[] pictureFiles = pictureFile.listFiles();
					// listFiles returns null when the folder can't be listed, which is treated as
					// an empty folder.
					int len = pictureFiles == null ? 0 : pictureFiles.length;
					for (int i = 0; i< len;i++) {
						File file = pictureFiles[i];
						try {
							FileInputStream in = new FileInputStream(file);
							// Only files of at least 1024 bytes are listed; smaller files are
							// skipped, and a file that fails to open is logged and skipped without
							// stopping the scan.
							if (in.available() >= 1024) {
								found.add(file.toURI().getPath());
							}
							in.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The path list reaches the main thread as the message object and becomes list
					// there.
					updateHandler.obtainMessage(0, found).sendToTarget();
					break;
				// 视频
				case 1:
					File videoFile = new File(
							Environment.getExternalStorageDirectory(),
							"ipcameracao/"
							+ Util.toCase(cameraBean.getDevice_id())
							+ "/video");
					if (!videoFile.exists()) {
						videoFile.mkdirs();
					}
					// Fresh lists on each scan: arrayList holds one map per video with its path
					// and a status of 0, and videoTime holds the matching time text at the same
					// index.
					arrayList = new ArrayList<Map<String, Object>>();
					videoTime = new ArrayList<String>();
					File[] videoFiles = videoFile.listFiles();
					int videoLength = videoFiles == null ? 0 : videoFiles.length;
					for (int i = 0; i< videoLength;i++) {
						// j is reset for every file, so each accepted video is inserted at index 0
						// of both lists; the final order is the reverse of listFiles order, and
						// both lists are reversed alike so their indexes still match.
						int j = 0;
						File file = videoFiles[i];
						try {
							FileInputStream in = new FileInputStream(file);
							if (in.available() >= 1024) {
								Map<String, Object> map = new HashMap<String, Object>();
								String path = file.toURI().getPath();
								map.put("path", path);
								map.put("status", 0);
								arrayList.add(j, map);
								// 从文件路径中截取视频拍摄的时间
								String videoInfo = file.toURI().getPath();
								// The time is cut at fixed offsets from the end of the path: for a
								// 60-character path, substring(25, 44) takes the 19 characters
								// that precede the last 16. Paths of 40 characters or fewer get
								// the 19-character placeholder instead.
								int videoInfoLength = videoInfo.length();
								if (videoInfoLength > 40) {
									videoTime.add(j, videoInfo.substring(
											videoInfoLength - 35,
											videoInfoLength - 16));
								} else {
									videoTime.add(j, "2000-01-01_00_00_00");
								}
								j++;
							}
							in.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Only a signal is sent; the handler reads the arrayList and videoTime fields
					// directly.
					updateHandler.sendEmptyMessage(1);
					break;
				// tag出错
				default:
					Log.e(TAG, "tag is error! tag is " + tag);
					break;
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 将线程置空，回收资源。
		if (thread != null) {
			// Each worker is interrupted and its reference dropped; onResume creates a new scan
			// thread, and the other workers are created again when needed.
			thread.interrupt();
			thread = null;
		}
		if (deleteThread != null) {
			deleteThread.interrupt();
			deleteThread = null;
		}
		if (bitmapThread != null) {
			bitmapThread.interrupt();
			bitmapThread = null;
		}
		if (initThread != null) {
			initThread.interrupt();
			initThread = null;
		}
		System.gc();
	}
	/**
	 * 初始化Bmp
	 */
	private void initBmp() {
		Log.d("info", "LocalVideoGridActivity  initBmp:");
		// If an earlier thumbnail thread is still alive, the thumbnails are built on the calling
		// thread and then start is called on that existing thread; otherwise a new thread is
		// created and started.
		if (initThread != null && initThread.isAlive()) {
			// 生成视频缩略图,个数是视频数量
			initBitmap();
		} else {
			initThread = new Thread() {
				@Override
				public void run() {
					// 生成视频缩略图,个数是视频数量
					initBitmap();
				}
			};
		}
		initThread.start();
	}

	/**
	 * 初始化bitmap：读取每个视频文件的第一帧，缩放成缩略图后加入适配器
	 */
	private void initBitmap() {
		// Walks arrayList in order, so thumbnails are added to myAdapter in the same order as the
		// video list.
		for (int i = 0; i < arrayList.size(); i++) {
			Map<String, Object> map = arrayList.get(i);
			String path = (String) map.get("path");
			File file = new File(path);
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
				// Each file starts with a 4-byte little-endian frame type: 1 for an H.264 frame, 2
				// for a JPEG frame; any other value adds no thumbnail for that file.
				byte[] header = new byte[4];
				inStream.read(header);
				int fType = byteToInt(header);
				Log.d("tag", "fType:" + fType);
				switch (fType) {
				// h264
				case 1:
					Log.d("tag", "h264");
					// An H.264 record carries three 4-byte fields after the type (data size, frame
					// type, time), followed by the first frame's data.
					byte[] size4 = new byte[4];
					byte[] type4 = new byte[4];
					byte[] time_4 = new byte[4];
					inStream.read(size4);
					inStream.read(type4);
					inStream.read(time_4);
					int size = byteToInt(size4);
					int bIFarme = byteToInt(type4);
					Log.d("tag", "bIFrame:" + bIFarme);
					byte[] h264Data = new byte[size];
					inStream.read(h264Data);
					byte[] outbuf = new byte[1382400];
					int yuv_len[] = new int[2];

					// Decodes that one frame into outbuf, with its width and height returned in
					// yuv_len; a result of 0 or less adds no thumbnail for that file.
					int ret = NativeCaller.DecodeH264Frame(h264Data, 1, outbuf, size, yuv_len);
					if (ret > 0) {
						Log.d("tag", "h264");
						int width = yuv_len[0];
						int height = yuv_len[1];
						Log.d("tag", "width:" + width + " height:" + height);
						// RGB_565 uses 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
						byte[] rgbbuf = new byte[width * height * 2];
						NativeCaller.YUV4202RGB565(outbuf, rgbbuf, width,
								height);
						ByteBuffer buffer = ByteBuffer.wrap(rgbbuf);
						Bitmap bmp = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);
						bmp.copyPixelsFromBuffer(buffer);
						Matrix matrix = new Matrix();
						// The two scales force every thumbnail to 140x120 whatever its aspect
						// ratio: a 1280x720 frame is scaled by 0.109375 horizontally and about
						// 0.1667 vertically.
						float scaleWidth = 140f / bmp.getWidth();
						float scaleHeight = 120f / bmp.getHeight();
						Bitmap thumbBmp = null;
						matrix.postScale(scaleWidth, scaleHeight);
						thumbBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
								bmp.getHeight(), matrix, true);
						// The thumbnail goes to the adapter with the file path and a flag of 0,
						// and handler then redraws on the main thread.
						myAdapter.addBitmap(thumbBmp, path, 0);	
						handler.sendEmptyMessage(1);
					} else {
						Log.d("tag", "h264");
					}
					break;
				// jpeg
				case 2:
					// A JPEG record holds only size and time after the type; the time is read to
					// step past it and its value is not used.
					byte[] size4_JPEG = new byte[4];
					byte[] time4_JPEG = new byte[4];
					inStream.read(size4_JPEG);
					inStream.read(time4_JPEG);
					byteToInt(time4_JPEG);
					int size_JPEG = byteToInt(size4_JPEG);
					byte[] jpegData = new byte[size_JPEG];
					inStream.read(jpegData);
					Bitmap srcBmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
					// decodeByteArray returns null for data it cannot decode; in that case the
					// camera drawable is scaled to the same 140x120 and added with a flag of 1
					// instead of 0.
					if (srcBmp != null) {
						Matrix matrixJPEG = new Matrix();
						float scaleWidthJPEG = 140f / srcBmp.getWidth();
						float scaleHeightJPEG = 120f / srcBmp.getHeight();
						// 放大或缩小
						Bitmap destBmp = null;
						matrixJPEG.postScale(scaleWidthJPEG, scaleHeightJPEG);
						destBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
								srcBmp.getHeight(), matrixJPEG, true);
						myAdapter.addBitmap(destBmp, path, 0);	
						handler.sendEmptyMessage(1);
					} else {
						// 解码失败时使用默认图片
						Bitmap is_error = BitmapFactory.decodeResource(
								getResources(), R.drawable.iv_camera_item);
						Matrix matrixJPEG = new Matrix();
						float scaleWidthJPEG = 140f / is_error.getWidth();
						float scaleHeightJPEG = 120f / is_error.getHeight();
						// 放大或缩小
						Bitmap destBmp = null;
						matrixJPEG.postScale(scaleWidthJPEG, scaleHeightJPEG);
						destBmp = Bitmap.createBitmap(is_error, 0, 0, is_error.getWidth(),
								is_error.getHeight(), matrixJPEG, true);
						myAdapter.addBitmap(destBmp, path, 1);	
						handler.sendEmptyMessage(1);
					}
					break;
				}

			} catch (Exception e) {
				// A failure on one file, such as a short read or a size that cannot make an array,
				// is logged and the loop moves on, leaving that video without a thumbnail.
				Log.d("tag", "LocalViewGrid  initBmp:" + e.getMessage());
			} finally {
				// The stream is closed for every file, including those that failed.
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 小端字节序的4个字节转成int
	 */
	public static int byteToInt(byte b[]) {
		// Little-endian: bytes {0x01,0x00,0x00,0x00} give 1 and {0x00,0x01,0x00,0x00} give 256;
		// each byte is masked with 0xff first so a negative byte does not sign-extend into the
		// higher bits.
		return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
				| (b[3] & 0xff) << 24;
	}

	/**
	 * 设置点击事件。
	 */
	private void initClick() {
		ivBack.setOnClickListener(this);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// list starts empty so it is not null before the scan result replaces it.
		list = new ArrayList<String>();
		pictureFileList = new ArrayList<File>();
		videoFileList = new ArrayList<File>();
		ivBack = (ImageView)findViewById(R.id.activity_picture_and_video_image);
		tvTitle = (TextView)findViewById(R.id.activity_picture_and_video_title);
		rlProgress = (RelativeLayout) findViewById(R.id.rl_activity_picture_and_video_progress);
		gridView = (GridView) findViewById(R.id.activity_picture_and_video_gridview);
		ivPreviewImage = (ImageView)findViewById(R.id.activity_picture_and_video_preview_image);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 单击事件重写。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_picture_and_video_image:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long) 点击item预览照片或着播放视频的。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid holds either adapter, so an identity check picks the photo branch or the video
		// branch.
		if (parent.getAdapter() == adapter) {
			final String uri = (String) adapter.getItem(position);

			bitmapThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Decodes the full-size file off the main thread; bitmapHandler shows it once
					// decoding ends.
					bitmap = BitmapFactory.decodeFile(uri);
					bitmapHandler.sendEmptyMessage(0);
				}
			});
			bitmapThread.start();
		}
		if (parent.getAdapter() == myAdapter) {
			String path=(String) arrayList.get(position).get("path");// 视频文件路径
			Intent intent = new Intent(PictureAndVideoActivity.this,
					VideoPlayActivity.class);
			intent.putExtra("did", cameraBean.getDevice_id());// 设备id号
			intent.putExtra("filepath", path);
			// The player receives the whole list and the position along with the chosen path; it
			// is started for a result with request code 2.
			intent.putExtra("arrayList", arrayList);// 本地video视频路径和存储的状态。
			intent.putExtra("position", position);// 本设备资源文件下标。
			intent.putExtra("camera_name", cameraBean.getDeviceName());// 设备名称
			intent.putExtra("videotime", videoTime.get(position));
			startActivityForResult(intent, 2);// 进入播放界面。
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 预览界面的返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a photo preview is open, back closes it and returns to the grid instead of
			// leaving the activity; in both cases the key is consumed.
			if (isPrtviewImage) {
				ivPreviewImage.setVisibility(View.GONE);
				bitmap = null;
				gridView.setVisibility(View.VISIBLE);
				isPrtviewImage = false;
				
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returns true only when one of the two adapters handled the long press, which consumes it
		// so no click follows.
		boolean is =false;
		if (parent.getAdapter() == adapter) {
			is =true;
			AlertDialog dialog = new AlertDialog.Builder(
					PictureAndVideoActivity.this)
					.setTitle(R.string.confirm_delete)
					.setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							deleteThread = new Thread(new Runnable() {

								@Override
								public void run() {
									File pictureFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"ipcameracao/"
													+ Util.toCase(cameraBean.getDevice_id())
													+ "/takepic");
									if (!(pictureFile.exists())) {
										pictureFile.mkdirs();
									}

									// list and position are read on deleteThread, and the entry is
									// removed from list here before deleteHandler redraws.
									File file = new File(list.get(position));
									// Registers the file for deletion at VM exit as well as
									// deleting it now.
									file.deleteOnExit();
									file.delete();
									list.remove(position);
									deleteHandler.sendEmptyMessage(0);
									dialog.dismiss();
								}
							});

							deleteThread.start();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			dialog.show();
		}
		
		if (parent.getAdapter() == myAdapter) {
			is = true;
			AlertDialog dialog = new AlertDialog.Builder(
					PictureAndVideoActivity.this)
					.setTitle(R.string.confirm_delete)
					.setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							deleteThread = new Thread(new Runnable() {

								@Override
								public void run() {
									// The folder is recreated when missing, but the file to delete
									// comes from arrayList at the pressed position, not from this
									// folder.
									File videoFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"ipcameracao/"
													+ Util.toCase(cameraBean.getDevice_id())
													+ "/video");
									if (!(videoFile.exists())) {
										videoFile.mkdirs();
									}
									
									// Only the file is deleted here; its entry and thumbnail are
									// dropped on the main thread before the video grid is refreshed.
									File file = new File((String) arrayList.get(position).get("path"));
									file.deleteOnExit();
									file.delete();
									deleteHandler.obtainMessage(1, position, 0).sendToTarget();
									dialog.dismiss();
								}
							});

							deleteThread.start();  
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			
			dialog.show();
		}
		return is;
	}
}
