/*
 * A step of the add-device wizard that runs a gateway "inclusion" and records the id of the device
 * that joined. Each time the fragment is marked visible it disables Next and sends an
 * inclusion-start JSON text through SipUtil. While started, InclusionReceiver turns
 * "smarthome.intent.action.INCLUSION" broadcasts into handler messages. The handler shows or
 * closes a waiting dialog and toasts. On success it stores the MsgBean's ctrl id in
 * AddDeviceStartActivity, where step 4 reads it as the device id, and re-enables Next to reach
 * step 4.
 */
package com.calvemex.smarthome.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.AddDeviceStartActivity;
import com.calvemex.smarthome.activity.util.ToastUtil;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;

import org.json.JSONObject;

public class AddDeviceStep3Fragment extends Fragment {
    /**
     * Status strings shared by outgoing inclusion JSON and incoming MsgBean values; "0" start, "1"
     * stop, "2" success, matched as strings.
     */
    private static final String INCLUSION_STOP = "1";
    private static final String INCLUSION_START = "0";
    private static final String INCLUSION_SUCCESS = "2";
    /**
     * Handler message codes; only SUCCESS carries a payload (the MsgBean in msg.obj).
     */
    private static final int SUCCESS = 0;
    private static final int START = 2;
    private static final int STOP = 3;
    private static final int TIME_OUT = 4;
    private View mView;
    private LinearLayout llNavigation, llBack;
    private TextView tvTitle;
    private InclusionReceiver receiver;
    private ToastUtil toastUtil;
    /**
     * Waiting dialog built once in initDialog; shown on START and cancelled on SUCCESS, STOP or
     * TIME_OUT.
     */
    private Dialog dialog;
    private Button nextButton;
    private int addDeviceType;

    public void setAddDeviceType(int addDeviceType) {
        this.addDeviceType = addDeviceType;
    }

    /**
     * Runs the UI side of each inclusion status; it needs onCreate to have built dialog, toastUtil
     * and nextButton first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    dialog.cancel();
                    // The MsgBean put in msg.obj by InclusionReceiver; its ctrl id becomes the
                    // activity's device id, which AddDeviceStep4Fragment sends as "deviceid" when
                    // saving the name.
                    MsgBean msgBean = (MsgBean) msg.obj;
                    AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
                    activity.setDeviceID(msgBean.getCtrlId());
                    // Next stays disabled until this point, so step 4 cannot be reached before a
                    // device id has been stored.
                    if (!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                    }
                    break;
                case START:
                    toastUtil.show(getString(R.string.inclusion_start), Toast.LENGTH_SHORT);
                    dialog.show();
                    break;
                case STOP:
                    toastUtil.show(getString(R.string.inclusion_stop_try_again), Toast.LENGTH_SHORT);
                    dialog.cancel();
                    break;
                case TIME_OUT:
                    dialog.cancel();
                    toastUtil.show(getString(R.string.inclusion_time_out_try_again), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The reused mView may still belong to an earlier container; clearing that parent lets the
        // view be returned again without an "already has a parent" error.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new InclusionReceiver();
        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_device_step3_new, null);
        nextButton = (Button) mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
                activity.getHandlerChangePager().sendEmptyMessage(AddDeviceStartActivity.CHANGE_FRAGMENT4);
            }
        });
        initNavigation(mView);
        // Must run in onCreate because the handler calls dialog.show and dialog.cancel with no
        // null check.
        initDialog();
        toastUtil = new ToastUtil(getActivity());
    }

    private void initDialog() {
        // A loading-style dialog with the dialog_wait layout, an animated image and the
        // "including" tip. Touches outside do not close it, so it normally stays until a status
        // message cancels it.
        dialog = new Dialog(getActivity(), R.style.loadingDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_wait, null);
        ImageView imgWaiting = (ImageView) view.findViewById(R.id.img_waiting_anim);
        TextView tvWaitingTip = (TextView) view.findViewById(R.id.tv_waiting_tip);
        tvWaitingTip.setText(R.string.including_wait);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        imgWaiting.setAnimation(animation);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initNavigation(View v) {
        llNavigation = (LinearLayout) v.findViewById(R.id.layout_navigation_add_device_step3);
        llBack = (LinearLayout) v.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) v.findViewById(R.id.tv_activity_title);
        llNavigation.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.add_device);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms before leaving; on "yes" an INCLUSION_STOP request (empty first
                // argument, today's date as year/month/day) is sent and then the activity
                // finishes.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.would_you_want_to_break_this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = JsonUtils.getInstance(getActivity()).inclusionToJson("", INCLUSION_STOP, Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so inclusion broadcasts reach this fragment
        // only while it is started.
        IntentFilter filter = new IntentFilter("smarthome.intent.action.INCLUSION");
        Utils.registerAppReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending toast when the fragment pauses.
        toastUtil.cancel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Disabling Next before each new start request makes the user wait for a fresh success
            // every time the page is shown.
            nextButton.setEnabled(false);
            /** 包含 */
            JSONObject jsonObject = JsonUtils.getInstance(getActivity()).inclusionToJson("", INCLUSION_START, Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
        }
    }

    class InclusionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            if (msgBean != null) {
                // The MsgBean value is matched as a string; broadcasts with no MsgBean or an
                // unlisted value are ignored.
                switch (msgBean.getValue()) {
                    case INCLUSION_START:
                        handler.sendEmptyMessage(START);
                        break;
                    case INCLUSION_STOP:
                        handler.sendEmptyMessage(STOP);
                        break;
                    case INCLUSION_SUCCESS:
                        // Unlike the other cases the success message carries the MsgBean itself,
                        // since the handler needs its ctrl id.
                        Message message = Message.obtain();
                        message.what = SUCCESS;
                        message.obj = msgBean;
                        handler.sendMessage(message);
                        break;
                    // Value "255" is mapped to the timeout case, which closes the dialog and shows
                    // a toast.
                    case "255":
                        handler.sendEmptyMessage(TIME_OUT);
                        break;
                }
            }
        }
    }
}
