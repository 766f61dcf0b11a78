/*
 * Shows the camera beans passed in by the caller in a list and binds the one the user taps. On
 * creation it also requests the camera list through CameraRequest and records each returned device
 * id in mList. A tap checks the chosen bean's id against mList, then either warns that the device
 * already exists or calls CameraRequest.updateCamera. The screen closes once updateCamera reports
 * success. The back image simply finishes the activity.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.SearchListAdapter;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.networkrequest.CameraRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加摄像头列表
 */

public class AddCameraListActivity extends Activity {

    private static final String TAG = "AddCameraListActivity";
    private ListView searchListView;
    private SearchListAdapter searchListAdapter;
    /**
     * Backing data for the adapter; the position the click listener receives is an index into this
     * list.
     */
    private ArrayList<CameraBean> cameraBeans = new ArrayList<>();
    private ImageView ivBack;// 返回
    /**
     * Device ids delivered by getCameraList, used as the duplicate check before binding a camera.
     */
    final List<String> mList = new ArrayList<>();  //localList

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_list);
        cameraBeans.clear();
        // The "camera_beans" extra must be present: a missing extra yields null and addAll then
        // throws.
        cameraBeans.addAll(getIntent().getParcelableArrayListExtra("camera_beans"));
        initView();

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        searchListView = (ListView) findViewById(R.id.list_search_camera);
        searchListAdapter = new SearchListAdapter(this, cameraBeans);
        searchListView.setAdapter(searchListAdapter);

        CameraRequest.getCameraList(this, new CameraRequest.CameraCallBack() {
            @Override
            public void isSuccess() {

            }

            @Override
            public void isSuccess(List<CameraBean> cameraBeanList) {
                // Ids are only appended, never cleared, so a repeated response adds duplicate
                // entries, which does not change the result of contains.
                for (int i = 0; i < cameraBeanList.size(); i++) {
                    mList.add(cameraBeanList.get(i).getDevice_id());
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraListActivity.this.finish();
            }
        });
        searchListAdapter.setClickListener(new SearchListAdapter.OnItemButtonClickListener() {
            @Override
            public void click(int position) {          //添加视频
                CameraBean cameraBean = cameraBeans.get(position);
                // Only ids the list callback has already delivered are checked; until it reports,
                // every tap goes on to updateCamera.
                if (mList.contains(cameraBean.getDevice_id())) {
                    Toast.makeText(AddCameraListActivity.this, R.string.device_has_exist, Toast.LENGTH_SHORT).show();
                } else {
                    CameraRequest.updateCamera(AddCameraListActivity.this, cameraBean, new CameraRequest.CameraCallBack() {
                        @Override
                        public void isSuccess() {
                            Toast.makeText(AddCameraListActivity.this, R.string.bind_success_short, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void isSuccess(List<CameraBean> cameraBeanList) {

                        }
                    });
                }
            }
        });
    }
}
