/*
 * Shows one row per notification device, with its name, an icon chosen by type code and a checkbox
 * for alert push. Tapping the checkbox posts the new state to the gateway API. Only a reply with
 * code 200 and result 2003 writes that state into the shared item list and queues a toast through
 * the handler. Any other outcome redraws the rows from the list, so the checkbox goes back to its
 * stored state. Binding, clicking and the response callbacks all share the list, the handler and
 * the STATE_ON/STATE_OFF codes.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.NotificationDeviceItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotificationDeviceItem> mList;
    /**
     * Bound to the looper of the thread that creates the adapter. msg.what is one of the state
     * codes and msg.obj is the device name, which is put in front of the opened or closed text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String deviceName = (String) msg.obj;
            switch (msg.what) {
                case STATE_OFF:
                    Toast.makeText(mContext, deviceName+mContext.getString(R.string.alarm_push_closed), Toast.LENGTH_SHORT).show();
                    break;
                case STATE_ON:
                    Toast.makeText(mContext, deviceName+mContext.getString(R.string.alarm_push_open), Toast.LENGTH_SHORT).show();
                    break;
                default:break;
            }
        }
    };
    /**
     * These two codes serve as the item's stored switch state, the status value sent to the server
     * and the handler's message kind, so changing one value changes all three.
     */
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    public NotificationDeviceAdapter(Context mContext, ArrayList<NotificationDeviceItem> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // mList must be non-null, because size() is called on it without a check.
        return  mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        // every row is inflated anew, recycled views are not reused
        if (true) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_settings_item, null);
            hodler.deviceIcon = (ImageView) convertView.findViewById(R.id.notification_item_icon);
            hodler.deviceName = (TextView) convertView.findViewById(R.id.notification_item_devicetype);
            hodler.switchState = (CheckBox) convertView.findViewById(R.id.notification_item_switch);
            convertView.setTag(hodler);
        }else {
            hodler = (ViewHodler) convertView.getTag();
        }
        //开关状态
        if (mList.get(position).getNotificationSwitchState() == STATE_ON) {
            hodler.switchState.setChecked(true);
        }else if (mList.get(position).getNotificationSwitchState() == STATE_OFF) {
            hodler.switchState.setChecked(false);

        }
        // Stored on the holder so the click handler sends this row's device id, whichever row the
        // view later shows.
        hodler.deviceId = mList.get(position).getDeviceId();
        //注册监听
        registerEvent(hodler);
        //设备名称：
        hodler.deviceName.setText(mList.get(position).getDeviceName());
        //设备icon：
        switch (mList.get(position).getDeviceIcon()) {
            case "8":
                hodler.deviceIcon.setImageResource(R.drawable.ic_door_new);
                break;
            case "9":
                hodler.deviceIcon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case "10":
                hodler.deviceIcon.setImageResource(R.drawable.ic_smoker_new);
                break;
            case "11":
                hodler.deviceIcon.setImageResource(R.drawable.ic_gas_new);
                break;
            case "12":
                hodler.deviceIcon.setImageResource(R.drawable.ic_water_new);
                break;
            case "22":
                hodler.deviceIcon.setImageResource(R.drawable.ic_co2_new);
                break;
            case "23":
                hodler.deviceIcon.setImageResource(R.drawable.ic_pm_new);
                break;
            case "33":
                hodler.deviceIcon.setImageResource(R.drawable.ic_lock);
                break;
            case "35":
                hodler.deviceIcon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case "37":
                hodler.deviceIcon.setImageResource(R.drawable.ic_door_new);
                break;
            default:

        }

        return convertView;
    }

    private void registerEvent(final ViewHodler hodler){
        hodler.switchState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs, the CompoundButton has already toggled the checkbox, so
                // isChecked() gives the state the user asked for. That state is sent to the
                // server, and the drawable is swapped at once, before any reply arrives.
                if (hodler.switchState.isChecked()) {
                    Log.e("will","开");
                    hodler.switchState.setButtonDrawable(R.drawable.switch_on);
                    // The name is read from the row's label, which getView filled from the item,
                    // and is used only for the toast text.
                    setDeviceSwitch(hodler.deviceId, STATE_ON,hodler.deviceName.getText().toString());

                }else {
                    hodler.switchState.setButtonDrawable(R.drawable.switch_off);
                    Log.e("will","关");
                    setDeviceSwitch(hodler.deviceId, STATE_OFF,hodler.deviceName.getText().toString());
                }
            }
        });
    }

    //设置设备状态
    private void setDeviceSwitch(String deviceID , final int status,final String deviceName){
        // The body is JSON built from the stored session values plus this device's id and the
        // integer status. Passing null as the elapsed field keeps the JSON streamer from adding
        // its own timing entry.
        String httpUrl = Constants.HOST + "api/app/gateway/device/alert/push/switch/update/v1";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        final RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid",Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("deviceid",deviceID);
        params.put("status",status);
        client.post(httpUrl,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject response = new JSONObject(new String(bytes));
                    int code = response.optInt("code");
                    int result = response.optInt("result");
                    // A toast is shown only for this exact pair. Any other reply, or a body that
                    // is not JSON, shows nothing, and the rows are redrawn from the list.
                    if (code == 200 && result == 2003) {
                        for (NotificationDeviceItem item : mList) {
                            // Every item with this id takes the new state, so a later redraw keeps
                            // the checkbox where the user put it. No redraw is needed here,
                            // because the checkbox already shows the new state.
                            if (item.getDeviceId().equals(deviceID)) item.setNotificationSwitchState(status);
                        }
                        // The toast is queued through the handler rather than shown here. For
                        // example, status 1 for device "Lamp" sends what=1 and obj="Lamp", which
                        // shows "Lamp" followed by the opened text.
                        switch (status) {
                            case STATE_OFF:
                                Message msg = Message.obtain();
                                msg.what = STATE_OFF;
                                msg.obj = deviceName;
                                handler.sendMessage(msg);
                                break;
                            case STATE_ON:
                                Message m = Message.obtain();
                                m.what = STATE_ON;
                                m.obj = deviceName;
                                handler.sendMessage(m);
                                break;
                                default:
                        }
                    } else {
                        NotificationDeviceAdapter.this.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    NotificationDeviceAdapter.this.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Timeouts and other transport errors arrive here. The redraw restores each
                // checkbox from the list, which this path did not change.
                Toast.makeText(mContext,R.string.connect_time_out,Toast.LENGTH_SHORT).show();
                NotificationDeviceAdapter.this.notifyDataSetChanged();
            }
        });
    }

    static class ViewHodler{
        private ImageView deviceIcon ;
        private TextView deviceName ;
        private CheckBox switchState ;
        private String deviceId ;
    }
}
