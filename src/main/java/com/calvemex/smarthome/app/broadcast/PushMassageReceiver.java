/*
 * Turns push broadcasts into notifications or screens. onReceive handles only action 10001: it
 * decodes the byte payload into JSON and branches on pushtype. Types 2 and 4 post plain
 * notifications, 3 posts an ad notification carrying a URL, and 1 builds a DeviceBean and goes
 * through selectNotifictionType. Type 5 opens LoginExceptionActivity at once. A tapped
 * notification sends a package-bound RECEIVER_NOTIFICATION broadcast with a "realIntent" extra
 * that opens GatewayFinderActivity. The flag passed to showNotification is both the notification
 * id and the PendingIntent request code, so a new push with the same flag replaces the earlier
 * one.
 */
package com.calvemex.smarthome.app.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.GatewayFinderActivity;
import com.calvemex.smarthome.activity.LoginExceptionActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMassageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // 10001: push message payload
        if (bundle.getInt("action") == 10001) {
                byte[] payload = bundle.getByteArray("payload");
                // The bytes are decoded with the platform default charset.
                String msgValue = new String(payload);

                String msgTitle = "";
                String adMsgValue = "";
                Log.e("will", msgValue);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(msgValue);
                    JSONObject contentValue = jsonObj.getJSONObject("content");
                    // Type 3 reads its text with optString, which gives an empty string when the
                    // key is missing. Every other type uses getString, which throws, and the catch
                    // below then drops the whole message.
                    if (!(jsonObj.getInt("pushtype") == 3)) {
                        msgTitle = contentValue.getString("content");
                    } else {
                        adMsgValue = contentValue.optString("title");
                    }
                    // A pushtype not listed here falls through the switch and produces nothing.
                    switch (jsonObj.getInt("pushtype")) {
                        case 4:
                            // Flag 0 picks the overload branch that adds an "unbind" tap intent,
                            // and gives notification id 0.
                            showNotification(context, msgTitle, jsonObj.getString("title"), 0);
                            break;
                        case 2:
                            // Flag 1 matches no branch in that overload, so the notification gets
                            // no content intent.
                            showNotification(context, msgTitle, jsonObj.getString("title"), 1);
                            break;
                        case 3:
                            Intent intent2 = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
                            // setPackage keeps the broadcast inside this app.
                            intent2.setPackage(context.getPackageName());
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("ad","ad");

                            Bundle bundle2 = new Bundle();
                            bundle2.putString("msgType", jsonObj.getInt("pushtype") + "");
                            bundle2.putString("url", contentValue.getString("url"));
                            intent2.putExtras(bundle2);
                            showNotification(context, adMsgValue, jsonObj.getString("title"), intent2,2);
                            break;
                        case 1:
                            DeviceBean deviceBean = new DeviceBean();

                            deviceBean.setActionId(contentValue.getString("actionid"));
                            deviceBean.setDeviceId(contentValue.getString("deviceid"));
                            // A devicetype that is not a number throws NumberFormatException,
                            // which the JSONException catch does not handle, so it leaves
                            // onReceive.
                            int deviceType=Integer.parseInt(contentValue.getString("devicetype"));
                            deviceBean.setDeviceType(deviceType);
                            deviceBean.setName(contentValue.getString("name"));
                            deviceBean.setValue(contentValue.getString("value"));
                            deviceBean.setLocation(contentValue.getString("location"));
                            deviceBean.setGatewayId(contentValue.getString("gatewayid"));

                                Intent intent1 = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
                                intent1.setPackage(context.getPackageName());
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (deviceBean !=null){
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("msgType", jsonObj.getInt("pushtype") + "");
                                    bundle1.putString("title", jsonObj.getString("title"));
                                    bundle1.putString("content", msgTitle);
                                    bundle1.putSerializable(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                                    intent1.putExtras(bundle1);
                                }
                                // The number is turned back into text for the string switch. For
                                // example, "08" parses to 8, becomes "8" and matches case "8",
                                // while "8.0" would throw above.
                                selectNotifictionType(deviceType + "", context, msgTitle, jsonObj, intent1);

                            break;
                        case 5:
                            Intent intent3 = new Intent(context, LoginExceptionActivity.class);
                            // A receiver has no activity context, so the new-task flag is needed
                            // to start an activity from it.
                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent3.putExtra("msg",msgTitle);
                            intent3.putExtra("title",jsonObj.getString("title"));
                            context.startActivity(intent3);

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT rewrites the extras of a pending intent that already exists with the
     * same request code, so tapping shows the latest push for that flag and not the first one.
     */
    public void showNotification(Context context, String msg, String title, Intent intent1, int flag) {

        intent1.putExtra("realIntent", finderIntent(context));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.logo).setContentTitle(title)
                .setContentText(msg).setContentIntent(pendingIntent).build();
        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(flag, notification);

    }


    @SuppressWarnings("deprecation")
    public void showNotification(Context context, String msg, String title, int flag) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.mipmap.logo)
                .setContentTitle(title).setContentText(msg).setAutoCancel(true);

        if (flag == 0){
            Intent intent1 = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
            intent1.setPackage(context.getPackageName());
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("unbind","unbind");
            intent1.putExtra("realIntent", finderIntent(context));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,flag, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(flag, notification);

    }

    /**
     * The screen ClickReceiver opens when a notification is tapped; the gateway list then shows
     * the push the notification carried.
     */
    private Intent finderIntent(Context context) {
        Intent intent = new Intent(context, GatewayFinderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Each listed device type gets its own notification id, equal to the type. Two alerts from
     * type 9 devices replace each other, while type 8 and type 9 alerts are shown side by side.
     * The ids 8 to 37 never collide with ids 0 to 2 used by the other push types. Any device type
     * not listed posts nothing.
     */
    private void selectNotifictionType(String type, Context context, String msg, JSONObject jsonObj,Intent intent) throws JSONException {
        switch (type) {

            case "8":
                showNotification(context, msg, jsonObj.getString("title"), intent,8);
                break;
            case "9":
                showNotification(context, msg, jsonObj.getString("title"), intent,9);
                break;
            case "10":
                showNotification(context, msg, jsonObj.getString("title"), intent,10);
                break;
            case "11":
                showNotification(context, msg, jsonObj.getString("title"), intent,11);
                break;
            case "12":
                showNotification(context, msg, jsonObj.getString("title"), intent,12);
                break;
            case "22":
                showNotification(context, msg, jsonObj.getString("title"), intent,22);
                break;
            case "23":
                showNotification(context, msg, jsonObj.getString("title"), intent,23);
                break;
            case "33":
                showNotification(context, msg, jsonObj.getString("title"), intent,33);
                break;
            case "35":
                showNotification(context, msg, jsonObj.getString("title"), intent,35);
                break;
            case "37":
                showNotification(context, msg, jsonObj.getString("title"), intent,37);
                break;

        }

    }
}
