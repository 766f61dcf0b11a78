/*
 * Shows, for one camera taken from the "camerabean" intent extra, how many pictures and videos are
 * on external storage and a date for each. Every onResume starts a worker thread that scans
 * "ipcameracao/<id>/takepic" and "/video", counts files of at least 1024 bytes, takes date text
 * from the file names, and sends message 0 to updateHandler to fill the labels. onPause interrupts
 * and joins that thread, then resets the counters and lists so the next resume counts from zero.
 * Tapping either section opens PictureAndVideoActivity with "from" set to 0 for pictures or 1 for
 * videos.
 */
package com.calvemex.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.Util;
import com.calvemex.smarthome.bean.CameraBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/****
 * 类名:CameraInfoPreviewActivity.java
 */
public class CameraInfoPreviewActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;          //返回按钮
    private ImageView ivPicPreview;    //图片预览
    private ImageView ivVideoPreview;  //视频预览
    private RelativeLayout rlPicPreView;  //图片
    private RelativeLayout rlVideoPreView;    //视频
    private TextView tvTitle;    //主标题名称
    private TextView tvPicsCount;      //拍照的数量总和
    private TextView tvVideosCount;       //拍摄的视频数量总和
    private TextView tvPicUpdateTime;     //拍照的最近更新时间
    private TextView tvVideoUpdateTime;   //拍视频的最近更新时间
    private Thread updateThread;          //获取图片和视频信息的子线程
    /**
     * Can stay null when the extra is missing, but onResume and the worker thread both call
     * methods on it.
     */
    private CameraBean cameraBean;      //摄像头设备的信息
    private static final String TAG = "CameraInfoPreviewActivity";


    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info_preview);   //摄像头信息主UI页面

        //从上个界面传过来的intent中获取摄像头信息
        Intent intent = getIntent();
        if (intent != null){
            cameraBean = intent.getParcelableExtra("camerabean");
            if (cameraBean == null){
                Log.e(TAG, "camerabean is null !");
            }
        }else{
            Log.e(TAG, "intent is null !!");
        }

        initView();   //初始化控件
        initClick();  //初始化点击事件监听器
    }

    /**
     * Display copies of the worker's picCount and videoCount, written by updateHandler on the main
     * thread.
     */
    private int picturesCount;  //SD卡上相机拍摄的图片总和
    private int videosCount;    //sD卡上相机拍摄的视频总和

    /**
     * Created on the main thread when the activity is built, so the worker's result is applied to
     * the views there.
     */
    private Handler updateHandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    picturesCount = bundle.getInt("picturesCount");
                    String picTime = bundle.getString("pictureLastUpdateTime");
                    videosCount = bundle.getInt("videosCount");
                    String videoTime = bundle.getString("videoLastUpdateTime");

                    tvPicsCount.setText(getString(R.string.main_pic) + "(" + picturesCount + ")");

                    // An empty time means no file qualified, so the label stays blank instead of
                    // showing the update-time prefix on its own.
                    if (picTime.isEmpty()) {
                        tvPicUpdateTime.setText(picTime);
                    } else {
                        tvPicUpdateTime.setText(getString(R.string.update_time) + picTime);
                    }

                    tvVideosCount.setText(getString(R.string.main_vid) + "(" + videosCount + ")");
                    if (videoTime.isEmpty()) {
                        tvVideoUpdateTime.setText(videoTime);
                    } else {
                        tvVideoUpdateTime.setText(getString(R.string.update_time) + videoTime);
                    }
                    break;
                default:
                    Log.e(TAG,"获取信息错误！");
                    break;
            }
        }
    };

    private void updateView() {
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //获取图片更新时间
                String time = "";
                // The folder name comes from the device ID after Util.toCase. The folder is
                // created if missing, and the loop below also allows listFiles to return null.
                File div = new File(Environment.getExternalStorageDirectory(), "ipcameracao/" + Util.toCase(cameraBean.getDevice_id()) + "/takepic");
                if (!div.exists()) {
                    div.mkdirs();
                }
                File[] picFiles = div.listFiles();
                for (int i = 0; picFiles != null && i < picFiles.length; i++) {
                    File filee = picFiles[i];
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(filee);
                        // Size is read with available() on a newly opened stream. Files under 1024
                        // bytes are ignored, so a 500-byte file is neither counted nor listed.
                        int size = fis.available();
                        Log.d("tag", "size is " + size);
                        if (size >= 1024) {
                            picCount++;
                            pictureFileList.add(filee);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Takes characters 16 to 25 (ten characters) of the first listed picture whose
                // name is longer than 27 characters. listFiles promises no order, so this is the
                // first match in listing order, not necessarily the newest.
                if (picCount > 0) {
                    for (int i = 0; i < pictureFileList.size(); i++) {
                        File file = pictureFileList.get(i);
                        if (file.getName().length() > 27) {
                            time = file.getName().substring(16, 26);
                            break;
                        }
                    }
                } else {
                    time = "";
                }

                //获取视频更新时间
                File div1 = new File(Environment.getExternalStorageDirectory(), "ipcameracao/" + Util.toCase(cameraBean.getDevice_id()) + "/video");
                if (!div1.exists()) {
                    div1.mkdirs();
                }
                File[] videoFiles = div1.listFiles();
                for (int i = 0; videoFiles != null && i < videoFiles.length; i++) {
                    File filee = videoFiles[i];
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(filee);
                        int size = fis.available();
                        Log.d("tag", "size is " + size);
                        if (size >= 1024) {
                            videoCount++;
                            fileList.add(filee);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                String time1 = "";
                if (videoCount > 0) {
                    // When any counted video has a name longer than 12 characters, the date is the
                    // first ten characters of the entry at index videoCount - 1 in a new listing.
                    // For example, with 3 counted videos it reads entry 2 of that listing, which
                    // also contains the small files that were not counted.
                    for (int i = 0; i < fileList.size(); i++) {
                        File file = fileList.get(i);
                        if (file.getName().length() > 12) {
                            time1 = div1.listFiles()[videoCount - 1].getName().substring(0, 10);
                            break;
                        }
                    }
                } else {
                    time1 = "";
                }


                // The bundle keys match the ones updateHandler reads for case 0.
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("picturesCount", picCount);
                bundle.putString("pictureLastUpdateTime", time);
                bundle.putInt("videosCount", videoCount);
                bundle.putString("videoLastUpdateTime", time1);

                msg.setData(bundle);
                updateHandler.sendMessage(msg);     //发送消息显示
            }
        });
        updateThread.start();
    }

    /**
     * The worker's running totals and the qualifying files. They are only ever added to, so
     * onPause must reset them.
     */
    private int picCount=0;
    private int videoCount=0;
    private List<File> fileList;
    private List<File> pictureFileList;

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a new scan each time the screen resumes; the title also requires cameraBean to be
        // non-null.
        updateView();
        tvTitle.setText(cameraBean.getDeviceName());    //设置显示当前摄像头设备的名称
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateThread != null){
            // The worker never checks its interrupt flag, so join waits for the scan to finish.
            // That ensures no worker is still adding to the counters or lists when they are
            // cleared below.
            updateThread.interrupt();
            try {
                updateThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status on this thread, because catching the exception
                // clears it.
                Thread.currentThread().interrupt();
            }
        }

        // Without this reset, counts would add up across resumes: 5 pictures would show as 10
        // after the second resume.
        videoCount=0;
        picCount=0;
        fileList.clear();
        pictureFileList.clear();
    }


    //初始化按钮监听
    private void initClick() {
        ivBack.setOnClickListener(this);
        rlPicPreView.setOnClickListener(this);
        rlVideoPreView.setOnClickListener(this);
    }

    //初始化控件
    private void initView() {
        // The lists are created here, during onCreate, before onResume adds to them or onPause
        // clears them.
        fileList = new ArrayList<File>();
        pictureFileList = new ArrayList<File>();

        tvTitle = (TextView) findViewById(R.id.activity_camera_info_preview_title);
        ivBack= (ImageView) findViewById(R.id.activity_camera_info_preview_image);
        ivPicPreview= (ImageView) findViewById(R.id.activity_camera_info_preview_pic);
        ivVideoPreview= (ImageView) findViewById(R.id.activity_camera_info_preview_video);
        rlPicPreView= (RelativeLayout) findViewById(R.id.rl_activity_camera_info_preview_pictures);
        rlVideoPreView= (RelativeLayout) findViewById(R.id.rl_activity_camera_info_preview_videos);
        tvPicsCount= (TextView) findViewById(R.id.activity_camera_info_preview_pic_count);
        tvVideosCount= (TextView) findViewById(R.id.activity_camera_info_preview_videos_count);
        tvPicUpdateTime= (TextView) findViewById(R.id.activity_camera_info_preview_pic_update_time);
        tvVideoUpdateTime= (TextView) findViewById(R.id.activity_camera_info_preview_video_update_time);

    }

    //按钮的点击事件监听器
    @Override
    @SuppressLint("LongLogTag")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_camera_info_preview_image:   //返回按钮的点击
                finish();
                break;
            case R.id.rl_activity_camera_info_preview_pictures:     //查看相机拍摄的图片
                Intent intent = new Intent(this, PictureAndVideoActivity.class);
                Bundle bundle = new Bundle();
                // The "from" flag goes inside a nested bundle under the "bundle" key, next to the
                // camera bean, and tells PictureAndVideoActivity which kind of media to show.
                bundle.putInt("from", 0);
                intent.putExtra("camerabean", cameraBean);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.rl_activity_camera_info_preview_videos:       //查看相机拍摄的视频
                Intent intent1 = new Intent(this, PictureAndVideoActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("from", 1);
                intent1.putExtra("camerabean", cameraBean);
                intent1.putExtra("bundle", bundle1);
                startActivity(intent1);
                break;
            default:
                Log.e(TAG, "点击事件错误！");
                break;
        }
    }
}
