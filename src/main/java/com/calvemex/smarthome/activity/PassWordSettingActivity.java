/*
 * Changes the password of one camera whose record arrives in the intent: it sends a new user
 * setting to the device through NativeCaller and saves the password in the local camera table.
 * onCreate registers this screen with BridgeService and requests the device's user parameters.
 * callBackUserParams stores the operator and admin credentials and posts PARAMS, which closes the
 * spinner and sets successFlag; only after that does onClick accept a change. done then sends the
 * setting and updates the database on a worker thread, while saveHandler handles the database
 * result and mHandler handles the device's reply, which reboots the device and broadcasts the new
 * credentials.
 */
package com.calvemex.smarthome.activity;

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
import com.calvemex.smarthome.database.DBHelper;
import com.calvemex.smarthome.service.BridgeService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class PassWordSettingActivity extends Activity implements View.OnClickListener, BridgeService.UserInterface {
    private static final String TAG = "PassWordSettingActivity";
    private ImageView ivBack;
    private EditText etPrimaryPwd, etNewPwd, etNewPwdTwice;
    private TextView tvDone;

    private CameraBean cameraBean;
    private DBHelper dbHelper;
    private List<CameraBean> list;

    private ProgressDialog progressDialog;

    /**
     * Credentials passed to PPPPUserSetting. The operator and admin values are copied from the
     * device in callBackUserParams so the setting keeps them, while the visitor values are set in
     * done.
     */
    private String visitorName = "";
    private String visitorPwd = "";
    private String adminName = "";
    private String adminPwd = "";
    private String operatorName = "";
    private String operatorPwd = "";

    /**
     * Message codes for mHandler. FAILED and SUCCESS match the status values that the device
     * result callback passes through unchanged.
     */
    private final int FAILED = 0;
    private final int SUCCESS = 1;

    private final int PARAMS = 3;
    /**
     * Set only by PARAMS, once the device's user parameters have arrived. onClick refuses to
     * submit before then, while the operator and admin fields still hold empty strings.
     */
    private boolean successFlag = false;

    private Thread saveThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word_setting);

        Intent intent = getIntent();
        if (intent != null) {
            cameraBean = intent.getParcelableExtra("camerabean");
            if (cameraBean == null) {
                Log.e(TAG, "camerabean is null !");
            }
        } else {
            Log.e(TAG, "intent is null !!");
        }
        //初始化view
        initView();
        //界面回调
        BridgeService.setUserInterface(this);
        //获取设备端的用户参数
        NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), 4);
    }

    private void initView() {
        list = new ArrayList<>();
        dbHelper = DBHelper.getInstance(this);
        //进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.user_getparams));
        // Stays up until the PARAMS branch of mHandler cancels it when the device parameters
        // arrive.
        progressDialog.show();

        etPrimaryPwd = (EditText) findViewById(R.id.activity_pass_word_setting_editext_primary);
        etNewPwd = (EditText) findViewById(R.id.activity_pass_word_setting_editext_new);
        etNewPwdTwice = (EditText) findViewById(R.id.activity_pass_word_setting_editext_new_twice);

        ivBack = (ImageView) findViewById(R.id.activity_pass_word_setting_image);
        tvDone = (TextView) findViewById(R.id.activity_pass_word_setting_done);

        ivBack.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three fields are trimmed on every click, so leading or trailing spaces never become
        // part of a password.
        String primaryPwd = etPrimaryPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String twicePwd = etNewPwdTwice.getText().toString().trim();

        switch (v.getId()) {
            case R.id.activity_pass_word_setting_image:
                finish();
                break;
            case R.id.activity_pass_word_setting_done:
                if (primaryPwd.isEmpty()) {
                    showToast(getString(R.string.pwd_no_empty));
                    return;
                }
                if (newPwd.isEmpty()) {
                    showToast(getString(R.string.pwd_no_empty));
                    return;
                }
                if (twicePwd.isEmpty()) {
                    showToast(getString(R.string.pwd_no_empty));
                    return;
                }
                if (!newPwd.equals(twicePwd)) {
                    showToast(getString(R.string.pwd_differnt_twice));
                    return;
                }
                // The old password is checked against the copy stored in cameraBean, not against
                // the device.
                if (!cameraBean.getDevicePwd().equals(primaryPwd)) {
                    showToast(getString(R.string.original_pwd_error));
                    return;
                }
                //用户参数标志位
                if (!successFlag){
                    showToast(getString(R.string.reset_pwd_failed));
                    return;
                }
                // The same dialog is reused for the save with a new message, and saveHandler
                // cancels it.
                progressDialog.setMessage(getString(R.string.resetting_pwd));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                //向设备端设置参数
                done(newPwd);
                break;
        }
    }

    /**
     * Sends the new password as the visitor entry named admin, together with the operator and
     * admin pairs read from the device. It then writes cameraBean on a new thread so the database
     * call stays off the main thread; saveHandler receives 0 on success and 1 on SQLException.
     */
    private void done(String newPwd) {
        visitorName = "admin";
        visitorPwd = newPwd;

        // Changed before the update so the saved row already holds the new password. It is set
        // regardless of what the device later reports.
        cameraBean.setDevicePwd(newPwd);

        NativeCaller.PPPPUserSetting(cameraBean.getDevice_id(), visitorName, visitorPwd, operatorName, operatorPwd, adminName, adminPwd);

        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dbHelper.getMyCameraDao().update(cameraBean);
                    saveHandler.sendEmptyMessage(0);
                } catch (SQLException e) {
                    e.printStackTrace();
                    saveHandler.sendEmptyMessage(1);
                }
            }
        });
        saveThread.start();
    }

    /**
     * Runs on the main thread. A 0 closes the dialog and the screen; a 1 closes only the dialog,
     * so the user can try again.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDialog.cancel();
                    showToast(getString(R.string.modify_success_next_ok));
                    finish();
                    break;
                case 1:
                    progressDialog.cancel();
                    showToast(getString(R.string.reset_pwd_failed));
                    break;
            }
        }
    };

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the device's set result and the PARAMS signal on the main thread, where the dialog
     * and toasts may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FAILED:
                    showToast(getString(R.string.user_set_failed));
                    break;
                case SUCCESS:
                    showToast(getString(R.string.user_set_success));
                    //设备重启
                    NativeCaller.PPPPRebootDevice(cameraBean.getDevice_id());
                    //更新密码广播
                    Log.d("info","user:"+ adminName);
                    // setPackage limits the broadcast to this app. It carries the camera id as
                    // both the new and old id, option 3, and visitorPwd, which holds the new
                    // password.
                    final Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
                    intent.setPackage(getPackageName());
                    intent.putExtra("camera_name","admin");
                    intent.putExtra("cameraid",cameraBean.getDevice_id());
                    intent.putExtra("camera_user",adminName);
                    intent.putExtra("camera_pwd",visitorPwd);
                    intent.putExtra("camera_old_id",cameraBean.getDevice_id());
                    intent.putExtra("camera_option",3);
                    // Posted with a 3000 ms delay, and finish is called right after. The Runnable
                    // stays in mHandler's queue, so it still runs once the screen has closed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(intent);
                        }
                    },3000);
                    finish();
                    break;
                case PARAMS:
                    successFlag = true;
                    if (progressDialog.isShowing()){
                        progressDialog.cancel();
                    }
                    break;
            }
        }
    };

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        Log.e("用户信息","管理员名称"+adminName);
        adminName = user3;
        adminPwd = pwd3;

        operatorName = user2;
        operatorPwd = pwd2;

        mHandler.sendEmptyMessage(PARAMS);
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int status) {
        mHandler.sendEmptyMessage(status);
    }

    @Override
    public void callBackPPPPMsgNotifyData(String did, int type, int status) {
    }
}
