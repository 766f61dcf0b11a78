/*
 * Keeps one SIP endpoint and one account in static fields, so screens call pjsipLogin and
 * pjsipSendMsg directly without binding, and onBind returns null. pjsipLogin must run first,
 * because it records the application context and the SIP server address that sending and
 * broadcasting rely on. Outgoing text goes through one cached buddy for the current gateway URI.
 * Incoming text reaches MyAccount.onInstantMessage, which parses the JSON, maps its type to an
 * action through getAction, and broadcasts a MsgBean limited to this app's package.
 */
package com.calvemex.smarthome.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.MsgBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.SendInstantMessageParam;

import java.util.ArrayList;
import java.util.List;

/**
 * SIP link to the gateway: logs in the SIP account, sends messages to the chosen gateway and
 * broadcasts the gateway's messages as smarthome.intent.action.* with a MsgBean.
 */
public class MyPjsipService extends Service {

    /**
     * These are shared by every caller and replaced by each pjsipLogin. buddy is the single cached
     * target for outgoing messages.
     */
    public static MyApp app;
    public static MyAccount account;
    public static MyBuddy buddy;

    // application context the broadcasts are sent from (pjsipLogin is static and runs without the service started)
    private static Context context;
    // SIP server address host:port
    private static String sipAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers sip:uid@address. pwd is not carried by the stand-in stack.
     */
    public static void pjsipLogin(String uid, String pwd, String address) {
        context = CustomApplication.instance;
        sipAddress = address;
        try {
            // A second login destroys the previous endpoint before building a new one, and the old
            // account object is simply replaced.
            if (app != null) {
                app.deinit();
            }
            app = new MyApp();
            app.init();

            AccountConfig accCfg = new AccountConfig();
            // The account identity is sip:<uid>@<address>, with the same address later used for
            // the gateway URI.
            accCfg.setIdUri("sip:" + uid + "@" + address);
            account = new MyAccount();
            account.create(accCfg);
        } catch (Exception e) {
            // Setup failures are only printed, and app or account may then be left partly built.
            e.printStackTrace();
        }
    }

    /**
     * Sends msg to the chosen gateway's account sip:<gateway account>@address.
     */
    public static void pjsipSendMsg(String msg) {
        Log.e("dev", "pjsipSendMsg:" + msg);
        try {
            // The gateway account set in Constants takes precedence. The chosen gateway bean's
            // account is used only when that value is null or empty.
            String gatewayAccount = Constants.GATEWAYACCOUNT;
            if (TextUtils.isEmpty(gatewayAccount) && CustomApplication.getGatewayBean() != null) {
                gatewayAccount = CustomApplication.getGatewayBean().getGatewayAccount();
            }
            String uri = "sip:" + gatewayAccount + "@" + sipAddress;
            // A new buddy is made when none exists yet, when the cached one is missing from the
            // current account's list (as happens after pjsipLogin has replaced the account), or
            // when the target URI has changed, for example after switching gateways. Otherwise the
            // same buddy is reused.
            if (buddy == null || !account.buddyList.contains(buddy) || !uri.equals(buddy.cfg.getUri())) {
                BuddyConfig cfg = new BuddyConfig();
                cfg.setUri(uri);
                buddy = account.addBuddy(cfg);
            }
            SendInstantMessageParam prm = new SendInstantMessageParam();
            prm.setContent(msg);
            buddy.sendInstantMessage(prm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast action for a gateway message type.
     */
    private static String getAction(int type) {
        switch (type) {
            case Constants.TYPE_CONTROL:
                return Constants.ACTION_BASIC_SET_ACK;
            case Constants.TYPE_ROBOT:
                return Constants.ACTION_ROBOT;
            case Constants.TYPE_LINKAGE:
                return Constants.ACTION_LINKAGE;
            case Constants.TYPE_TIMING:
                return Constants.ACTION_TIMING;
            case Constants.TYPE_AUTO_REPORT:
                return Constants.ACTION_AUTO_REPORT;
            case Constants.TYPE_INCLUSION:
                return Constants.ACTION_INCLUSION;
            case Constants.TYPE_EXCLUSION:
                return Constants.ACTION_EXCLUSION;
            case Constants.TYPE_DEVICE_STATE:
                return Constants.ACTION_DEVICE_STATE;
            case Constants.TYPE_DELETE_GATEWAY:
                return Constants.ACTION_DELETE_GATEWAY;
            case Constants.TYPE_DELETE_DEVICE:
                return Constants.ACTION_DELETE_DEVICE;
            case Constants.TYPE_CHANGE_WIFI:
                return Constants.ACTION_CHANGE_WIFI;
            case Constants.TYPE_ROBOT_TIME:
                return Constants.ACTION_ROBOT_TIME;
            case Constants.TYPE_GATEWAY_UPDATE:
                return Constants.ACTION_GATEWAY_UPDATE;
            // Unknown types map to null, and onInstantMessage drops those messages without
            // broadcasting.
            default:
                return null;
        }
    }

    public static class MyApp {

        private Endpoint ep;

        public void init() throws Exception {
            ep = new Endpoint();
            // The library must be created before it is started.
            ep.libCreate();
            ep.libStart();
        }

        // may be called again after the stack is down
        public void deinit() {
            if (ep != null) {
                ep.libDestroy();
                ep = null;
            }
        }
    }

    public static class MyAccount extends Account {

        /**
         * pjsipSendMsg checks this list to decide whether its cached buddy belongs to the current
         * account.
         */
        private List<MyBuddy> buddyList = new ArrayList<MyBuddy>();

        public MyBuddy addBuddy(BuddyConfig cfg) throws Exception {
            MyBuddy bud = new MyBuddy(cfg);
            bud.create(this, cfg);
            buddyList.add(bud);
            return bud;
        }

        // a buddy deleted before is ignored
        public void delBuddy(MyBuddy bud) {
            buddyList.remove(bud);
        }

        /**
         * Gateway message {"type":N,"gatewayid":..,"userid":..,"msg":{"ctrlid":..,"value":"..","inittime":".."}}
         */
        @Override
        public void onInstantMessage(OnInstantMessageParam prm) {
            Log.e("dev", "onInstantMessage from:" + prm.getFromUri() + " body:" + prm.getMsgBody());
            try {
                JSONObject object = new JSONObject(prm.getMsgBody());
                // A body without the type or msg field, or with a non-numeric type, throws
                // JSONException and is dropped after the stack trace is printed.
                int type = object.getInt(Constants.TYPE_COMMUNICATION);
                JSONObject msgObject = object.getJSONObject(Constants.MSG_COMMUNICATION);
                String action = getAction(type);
                if (action == null) {
                    return;
                }
                MsgBean msgBean = new MsgBean();
                msgBean.setType(type);
                // optString returns "" for a missing field, so receivers get an empty string
                // rather than null.
                msgBean.setCtrlId(msgObject.optString(Constants.CTRL_ID_COMMUNICATION));
                msgBean.setValue(msgObject.optString(Constants.VALUE_COMMUNICATION));
                msgBean.setInitTime(msgObject.optString("inittime"));

                Intent intent = new Intent(action);
                // Setting the package delivers the broadcast only to receivers inside this app.
                intent.setPackage(context.getPackageName());
                intent.putExtra(Constants.EXTRA_MSG, msgBean);
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class MyBuddy extends Buddy {

        /**
         * Stored so that pjsipSendMsg can compare this buddy's URI with the current gateway URI.
         */
        public BuddyConfig cfg;

        public MyBuddy(BuddyConfig cfg) {
            this.cfg = cfg;
        }
    }
}
