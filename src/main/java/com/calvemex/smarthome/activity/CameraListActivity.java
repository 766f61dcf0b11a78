/*
 * Shows the user's cameras, fetched from the server, in a list whose rows swipe to reveal a delete
 * button, and checks each camera's connection state one camera at a time. Each onResume resets the
 * probe index and reloads the list. The load callback marks every camera as status 4 and posts
 * HAVE_DEVICE, and the handler then opens a native session for the camera at mPosition.
 * BridgeService relays native notifications through BSMsgNotifyData into the same handler. A
 * status report of type 0 for the probed device records its state, and getNextCameraStatus then
 * closes that session and moves on to the next camera. onDestroy cancels pending work, stops the
 * open session, detaches from the service and frees the native layer.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.CameraListAdapter;
import com.calvemex.smarthome.activity.util.LogUitl;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.networkrequest.CameraRequest;
import com.calvemex.smarthome.service.BridgeService;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头界面
 */
public class CameraListActivity extends Activity implements BridgeService.IpcamClientInterface {
    private SwipeMenuListView swipeMenuListView;
    /**
     * The adapter is built with this list object, so the list is cleared and refilled in place and
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<CameraBean> cameraBeans;
    private CameraListAdapter cameraListAdapter;
    private CameraBean cameraBean;
    /**
     * HAVE_DEVICE and NO_DEVICE share the Message.what space with the native notification types
     * forwarded by BSMsgNotifyData, where type 0 is the status report, so these codes must stay
     * distinct from 0.
     */
    private static final int HAVE_DEVICE = 11;
    private final int NO_DEVICE = 10;
    private TextView txtTipNoCamera;
    private TextView tvAddCamera;
    private final String TAG = "CameraListActivity ";
    /**
     * Holds the toast text for a tapped camera that is not online. It keeps its previous text when
     * the status matches no case in the item-click switch.
     */
    private String cameraStatus = "default";
    /**
     * Index of the camera currently being probed. It is reset to 0 before each reload and equals
     * maxPosition once every camera has been probed.
     */
    private int mPosition = 0;
    /**
     * Number of cameras in the current probe round, set by the handler; 0 when the list is empty.
     */
    private int maxPosition = 0;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        // BridgeService delivers native callbacks to whichever IpcamClientInterface is registered
        // with it; the handler registers this activity before each probe.
        Intent intentCamService = new Intent();
        intentCamService.setClass(this, BridgeService.class);
        startService(intentCamService);
        // The native initialization call runs on a worker thread so it cannot block onCreate; any
        // exception is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts probing from the first camera every time the screen returns, because initData
        // replaces the whole list.
        mPosition = 0;
        initData();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.iv_back);
        tvAddCamera = (TextView)findViewById(R.id.txt_add_camera);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_list);
        txtTipNoCamera = (TextView)findViewById(R.id.txt_tip_no_camera);
        cameraBeans = new ArrayList<>();
        cameraBean = new CameraBean();
        cameraListAdapter = new CameraListAdapter(cameraBeans, this);
        swipeMenuListView.setAdapter(cameraListAdapter);
        initMenu();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAddCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraListActivity.this, AddCameraTypeActivity.class);
                startActivity(intent);
            }
        });

        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Status 2 is the online state, so only then is the detail screen opened, with the
                // bean passed as a Parcelable extra.
                if (cameraBeans.get(position).getDevicestatus() == 2) {
                    Intent intent = new Intent(CameraListActivity.this, CameraDetailActivity.class);
                    intent.putExtra("camera_bean", (Parcelable) cameraBeans.get(position));
                    startActivity(intent);
                } else {
                    // Any other status is shown as a toast. For example, a camera that has not
                    // been probed yet still holds the 4 set by initData, so tapping it shows the
                    // connection-closed text.
                    switch (cameraBeans.get(position).getDevicestatus()) {
                        case 0:
                            cameraStatus = getString(R.string.is_connecting);
                            break;
                        case 1:
                            cameraStatus = getString(R.string.is_initializing);
                            break;
                        case 3:
                            cameraStatus = getString(R.string.connection_failed);
                            break;
                        case 4:
                            cameraStatus = getString(R.string.connection_closed);
                            break;
                        case 5:
                            cameraStatus = getString(R.string.invalid_UID);
                            break;
                        case 6:
                            cameraStatus = getString(R.string.not_online);
                            break;
                        case 7:
                            cameraStatus = getString(R.string.connection_timed_out);
                            break;
                        case 8:
                            cameraStatus = getString(R.string.wrong_user);
                            break;
                        case 9:
                            cameraStatus = getString(R.string.wrong_password);
                            break;
                        case 10:
                            cameraStatus = getString(R.string.wrong_user_wrong_password);
                            break;
                    }
                    Toast.makeText(CameraListActivity.this, cameraStatus, Toast.LENGTH_SHORT).show();
                }
            }
        });

        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // initMenu adds exactly one item per row, so index 0 is the delete button and any
                // other index is only logged.
                switch (index) {
                    case 0:
                        delete(cameraBeans.get(position));
                        break;
                    default:
                        LogUitl.println("CameraListActivity setOnMenuItemClickListener", "sliding error");
                        break;
                }
            }
        });
    }


    private void initMenu() {
        // swipe menu: one delete item per row
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.mipmap.delete_sensor_bg);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);
    }

    /**
     * Converts density-independent pixels to pixels for this display, truncating the result. For
     * example, at density 2.0 the 90 dp menu width becomes 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void initData() {
        // Only the callback that carries a list is used. The no-argument success callback is left
        // empty for this request.
        CameraRequest.getCameraList(this, new CameraRequest.CameraCallBack() {
            @Override
            public void isSuccess() {
            }

            @Override
            public void isSuccess(List<CameraBean> cameraBeanList) {
                cameraBeans.clear();
                cameraBeans.addAll(cameraBeanList);
                cameraListAdapter.notifyDataSetChanged();
                LogUitl.println(TAG + "initData", "cameraBeans.size = " + cameraBeans.size());
                if (cameraBeans.size() > 0) {
                    // Every camera is set to 4 before probing starts, so rows that have not been
                    // reached yet show a closed state, and only probed rows change.
                    for (int i = 0; i < cameraBeans.size(); i++) {
                        cameraBeans.get(i).setDevicestatus(4);
                    }
                    handler.sendEmptyMessage(HAVE_DEVICE);
                } else {
                    handler.sendEmptyMessage(NO_DEVICE);
                }
            }
        });
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so its messages
     * and posted runnables, including the native start calls, run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HAVE_DEVICE:
                    swipeMenuListView.setVisibility(View.VISIBLE);
                    txtTipNoCamera.setVisibility(View.GONE);
                    // The list size is captured here. The bounds checks in case 0 and in
                    // getNextCameraStatus compare mPosition against this value.
                    maxPosition = cameraBeans.size();
                    if (maxPosition > 0 && mPosition < maxPosition){
                        // The activity must be registered before the session starts so that the
                        // status reports for it reach BSMsgNotifyData.
                        BridgeService.setIpcamClientInterface(CameraListActivity.this);
                        NativeCaller.Init();
                        try {
                            // Waits 200 ms on the UI thread between Init and the start call.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Device IDs beginning with "vsta", compared case-insensitively, are
                        // started through StartPPPPExt with an extra key string; all other IDs use
                        // StartPPPP. Both use the user admin and the stored device password.
                        if (cameraBeans.get(mPosition).getDevice_id().toLowerCase().startsWith("vsta"))
                            NativeCaller.StartPPPPExt(cameraBeans.get(mPosition).getDevice_id(), "admin", cameraBeans.get(mPosition).getDevicePwd(), 1, "", "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK");
                        else
                            NativeCaller.StartPPPP(cameraBeans.get(mPosition).getDevice_id(), "admin", cameraBeans.get(mPosition).getDevicePwd(), 1, "");
                    }
                    break;
                case NO_DEVICE:
                    maxPosition = 0;
                    swipeMenuListView.setVisibility(View.GONE);
                    txtTipNoCamera.setVisibility(View.VISIBLE);
                    break;

                case 0:
                {
                    // arg1 holds the status parameter and obj holds the device ID, as packed by
                    // BSMsgNotifyData.
                    int devicestatus  =  msg.arg1;
                    String did = (String)msg.obj;
                    // Reports from any device other than the one being probed are dropped. For
                    // example, a late reply from camera 0 that arrives after mPosition has moved
                    // to 1 changes nothing.
                    if (maxPosition > 0 && mPosition < maxPosition && !cameraBeans.get(mPosition).getDevice_id().equalsIgnoreCase(did)) break;
                    // Only statuses 2 through 6 record the state and advance the probe. Other
                    // values, such as 0 or 1 (connecting or initializing, per the toast strings),
                    // leave the probe waiting for a later report.
                    switch (devicestatus) {
                        case 2: //device is on-line
                            if (maxPosition > 0 && mPosition < maxPosition){
                                cameraBeans.get(mPosition).setDevicestatus(devicestatus);
                                getNextCameraStatus(did);
                            }
                            break;

                        case 3: //connection failed
                            if (maxPosition > 0 && mPosition < maxPosition){
                                cameraBeans.get(mPosition).setDevicestatus(devicestatus);
                                getNextCameraStatus(did);
                            }
                            break;

                        case 4: //connection closed
                            if (maxPosition > 0 && mPosition < maxPosition){
                                cameraBeans.get(mPosition).setDevicestatus(devicestatus);
                                getNextCameraStatus(did);
                            }
                            break;

                        case 5: //device id is invalid
                            if (maxPosition > 0 && mPosition < maxPosition){
                                cameraBeans.get(mPosition).setDevicestatus(devicestatus);
                                getNextCameraStatus(did);
                            }
                            break;

                        case 6: //device is not online
                            if (maxPosition > 0 && mPosition < maxPosition){
                                cameraBeans.get(mPosition).setDevicestatus(devicestatus);
                                getNextCameraStatus(did);
                            }
                            break;
                    }
                    // Runs for every type-0 report that passes the device check, even if nothing
                    // was recorded.
                    cameraListAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the session for did, then increments mPosition so the next status reply is recorded
     * on the following list entry. After 300 ms it starts a new session for that entry, if any, on
     * the handler's thread.
     */
    private void getNextCameraStatus(String did) {
        NativeCaller.StopPPPP(did);
        mPosition++;
        if (mPosition >= maxPosition) {
            return;
        }
        // The bean is taken now, so the delayed runnable probes this entry even if mPosition or
        // the list changes during the 300 ms wait.
        final CameraBean bean = cameraBeans.get(mPosition);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BridgeService.setIpcamClientInterface(CameraListActivity.this);
                NativeCaller.Init();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bean.getDevice_id().toLowerCase().startsWith("vsta"))
                    NativeCaller.StartPPPPExt(bean.getDevice_id(), "admin", bean.getDevicePwd(), 1, "", "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK");
                else
                    NativeCaller.StartPPPP(bean.getDevice_id(), "admin", bean.getDevicePwd(), 1, "");
            }
        }, 300);
    }

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // This may be called from a thread other than the UI thread. All real handling happens in
        // handleMessage once the message is queued.
        Message message = handler.obtainMessage();
        //message汇集消息，发送给主线程
        message.what = type;
        message.arg1 = param;
        message.obj = did;
        handler.sendMessage(message);
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void CameraStatus(String did, int status) {

    }

    private void getSnapshot(CameraBean cameraBean) {
        // The command carries the device password twice, once as loginpas and once as pwd, which
        // is why the log line masks it.
        String cmd = "get_status.cgi?" + "loginuse" + "=admin&" + "loginpas" + "="
                + cameraBean.getDevicePwd() + "&user=admin&pwd=" + cameraBean.getDevicePwd();
        LogUitl.println("CameraListActivity getSnapshot", "camera_pwd = ***");
        NativeCaller.TransferMessage(cameraBean.getDevice_id(), cmd, 1);
    }
    private void delete(final CameraBean cameraBean) {
        // The dialog confirms before deleting. The list is reloaded and probed again from the
        // first camera once the server has deleted it.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.yes)
                .setIcon(R.mipmap.delete_sensor_bg)
                .setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The server request runs only after the positive button is
                                // pressed. On success, probing restarts from index 0 on the
                                // reloaded list.
                                CameraRequest.deleteCamera(CameraListActivity.this, cameraBean, new CameraRequest.CameraCallBack() {
                                    @Override
                                    public void isSuccess() {
                                        Toast.makeText(CameraListActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                        mPosition = 0;
                                        initData();
                                    }
                                    @Override
                                    public void isSuccess(List<CameraBean> cameraBeanList) {
                                    }
                                });
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any queued status messages and the pending delayed probe, so none of them can
        // touch views or native sessions after destroy.
        handler.removeCallbacksAndMessages(null);
        // A session is still open only while mPosition < maxPosition. Once probing has finished,
        // getNextCameraStatus has already stopped the last session.
        if (mPosition < maxPosition) NativeCaller.StopPPPP(cameraBeans.get(mPosition).getDevice_id());
        BridgeService.setIpcamClientInterface(null);
        Intent intent = new Intent(this, BridgeService.class);
        stopService(intent);
        // Called after the service is stopped and the interface is detached, so no callbacks
        // should reach this activity afterwards.
        NativeCaller.Free();
    }
}
