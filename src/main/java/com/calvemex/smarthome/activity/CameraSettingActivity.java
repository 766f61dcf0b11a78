/*
 * Hosts the settings for one camera in two tabs, system and video, which are chosen with a radio
 * group and swapped into a single frame. The camera bean comes from the "camera_bean" extra and is
 * passed to each fragment under the key "cameraBean". The back button returns the bean as the
 * "camerabean" result, with its name copied from the system fragment's bean. The reset button is
 * shown only on the video tab; after confirmation it sends two camera-control commands and sets
 * the shared SystemValue.isReset flag.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.fragment.SystemFragment;
import com.calvemex.smarthome.activity.fragment.VideoFragment;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.bean.SystemValue;

import vstc2.nativecaller.NativeCaller;

public class CameraSettingActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "CameraSettingActivity";
    private TextView tvBack;
    private TextView tvReset;
    private FragmentManager fm;
    private FragmentTransaction fragmentTransaction;
    private SystemFragment systemFragment;
    private VideoFragment videoFragment;
    private RadioGroup radioGroup;
    private RadioButton radioButtonSystem;
    private RadioButton radioButtonVideo;
    /**
     * Taken from the launching intent. A missing bean is only logged, and later code uses it
     * without a null check.
     */
    private CameraBean cameraBean;
    /**
     * Set together with SystemValue.isReset on reset, but isReset() reads the static flag, not
     * this field.
     */
    private boolean isReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        Intent intent = getIntent();
        if (intent != null) {
            cameraBean = intent.getParcelableExtra("camera_bean");
            if (cameraBean != null) {
                Log.d(TAG, "camerabean is not null!");
            } else {
                Log.e(TAG, "camerabean is null!!!");
            }
        } else {
            Log.e(TAG, "intent is null!!");
        }

        initView();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.activity_camera_setting_back);
        tvReset = (TextView) findViewById(R.id.activity_camera_setting_resetting);
        radioGroup = (RadioGroup) findViewById(R.id.activity_camera_set_radiogroup);
        radioButtonSystem = (RadioButton) findViewById(R.id.activity_camera_set_radiobutton_system);
        radioButtonVideo = (RadioButton) findViewById(R.id.activity_camera_set_radiobutton_video);
        //开始默认为SystemFragment
        systemFragment = new SystemFragment();
        // The system fragment is created eagerly because the back button reads its cameraBean
        // field, even if the video tab is the only one opened.
        systemFragment.onAttach(this);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cameraBean",cameraBean);
        systemFragment.setArguments(bundle);
        initClick();
        setDefaultFragment();
    }

    private void setDefaultFragment() {
        // If the button was not checked already, this fires onCheckedChanged, because initClick
        // has attached the listener. That call sets the tab colors and hides the reset button, and
        // the replace below shows the system fragment in any case.
        radioButtonSystem.setChecked(true);
        fm = getFragmentManager();
        fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, systemFragment);
        fragmentTransaction.commit();
    }

    private void initClick() {
        tvReset.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_camera_setting_back:
                Intent intent = new Intent();
                // Copies the name from the system fragment's bean into the returned bean, so a
                // rename made on that tab reaches the caller through the result.
                cameraBean.setDeviceName(systemFragment.cameraBean.getDeviceName());
                intent.putExtra("camerabean", cameraBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.activity_camera_setting_resetting:
                // The reset is sent only after the user confirms, using the same string for the
                // title and the message.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.confirm_reset)
                        .setMessage(R.string.confirm_reset)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                defaultVideoParams();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();


                break;
        }
    }

    private void defaultVideoParams() {

        // Sends two PPPPCameraControl commands to the device, (1, 0) and then (2, 128), without
        // waiting for any reply.
        NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(),1,0);
        NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(),2,128);
        isReset = true;
        // The static flag lets other screens see that a reset happened after this activity
        // finishes.
        SystemValue.isReset = true;
    }

    public boolean isReset() {
        return SystemValue.isReset;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A transaction can be committed only once, so a new one is begun for each tab change and
        // committed inside the matching case.
        fm = getFragmentManager();
        fragmentTransaction = fm.beginTransaction();

        switch (checkedId) {
            case R.id.activity_camera_set_radiobutton_system:
                radioButtonSystem.setBackgroundColor(Color.RED);
                radioButtonVideo.setBackgroundColor(Color.WHITE);
                // Each fragment is created at most once and reused on later switches, so its state
                // survives switching tabs.
                if (systemFragment == null) {
                    systemFragment = new SystemFragment();
                    systemFragment.onAttach(this);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cameraBean",cameraBean);
                    systemFragment.setArguments(bundle);
                }
                fragmentTransaction.replace(R.id.frameLayout, systemFragment);
                // The reset button is hidden and made unclickable on the system tab, so the reset
                // applies only from the video tab.
                tvReset.setVisibility(View.INVISIBLE);
                tvReset.setClickable(false);
                fragmentTransaction.commit();
                break;
            case R.id.activity_camera_set_radiobutton_video:
                radioButtonVideo.setBackgroundColor(Color.RED);
                radioButtonSystem.setBackgroundColor(Color.WHITE);

                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    videoFragment.onAttach(this);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cameraBean",cameraBean);
                    videoFragment.setArguments(bundle);
                }
                fragmentTransaction.replace(R.id.frameLayout, videoFragment);
                tvReset.setVisibility(View.VISIBLE);
                tvReset.setClickable(true);
                fragmentTransaction.commit();
                break;
        }
    }
}
