/*
 * Sends the chosen Wi-Fi name, password and user id as JSON over UDP to the gateway's access-point
 * address and waits for a reply that carries a gateway serial. Once that reply arrives, it
 * reconnects the phone to the selected network. Meanwhile a 60-second countdown thread updates the
 * screen and, at 40, 30, 20 and 10 seconds left, asks the server for the user's gateway list to
 * see whether the gateway from the intent is bound. Worker threads and the HTTP callback post
 * codes to the main-thread handler, which makes every view change. DEADLINE_STOP, isDestroy,
 * remainTime and udpSocket are shared across threads.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.WifiUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindGatewayInfoActivity extends Activity {
	/**
	 * Message codes that the countdown thread, the UDP thread and the HTTP callback post to
	 * handler; they only need to be distinct from each other.
	 */
	private static final int CLEAR_CD = 101;
	private static final int NOTIFY_DEADLINE = 102;
	private static final int BIND_SUCCESS = 103;
	private static final int CONNECT_AP_SUCCESS = 104;
	private static final int SEND_AP_SUCCESS = 105;
	private static final int INITIATIVE_CONNECT_WEB = 106;

	private LinearLayout layout_navigation;
	private LinearLayout layout_head;
	private LinearLayout layout_loading;
	private LinearLayout layout_success;
	private LinearLayout layout_failure;
	private LinearLayout layout_back;
	
	private ImageView img_loading;
	
	private TextView txt_deadline;
	private TextView txt_title;
	private TextView txt_loading;
	
	/**
	 * Set to 1 by BIND_SUCCESS so the countdown loop leaves at its next check; the loop resets it
	 * to 0 on the way out. It is volatile because the main thread writes it and the countdown
	 * thread reads it.
	 */
	private volatile int DEADLINE_STOP = 0;
	/**
	 * The loop counts i from 59 down to 0, which gives 60 ticks of one second each.
	 */
	private int COUNT = 60;//on-Line倒计时秒数
	private int sdkVersion = Build.VERSION.SDK_INT; // 获取当前的Android版本

	private Animation animation;
	
	/**
	 * Replaced in onCreate by the "gateway_ap" extra, compared with each server-listed gatewayid,
	 * and copied to Constants.GATEWAY_ID on success.
	 */
	private String gatewayId = " ";
	
	private String wifiName;
	private String wifiPwd;
	private String currentSSID;//存储还原之前的wifi连接

	private WifiInfo wifiInfo;
	private WifiUtils wifiUtils;
	private List<ScanResult> list = null;
	/**
	 * Written by the countdown thread on every tick and read by the UDP receive loop, so that loop
	 * can stop once the countdown reaches 0.
	 */
	private int remainTime;
	/**
	 * Set in onDestroy; the countdown loop and the UDP loop check it so they stop after the screen
	 * is gone.
	 */
	private volatile boolean isDestroy = false;
	private String selectSSID;
	/**
	 * Published so that onDestroy can close the socket; closing it makes a blocked receive throw,
	 * which ends the UDP thread.
	 */
	private volatile DatagramSocket udpSocket;
	
	/**
	 * Created while the activity is built on the main thread, so it runs on that looper; every
	 * cross-thread UI update goes through here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 carries the seconds left.
			case NOTIFY_DEADLINE:
				txt_deadline.setText(String.valueOf(msg.arg1));
				break;
			// The countdown reached 0 without BIND_SUCCESS, so the header turns red and the
			// failure panel with its close button is shown.
			case CLEAR_CD:
				layout_head.setBackgroundColor(getResources().getColor(R.color.red));
				layout_loading.setVisibility(View.GONE);
				layout_failure.setVisibility(View.VISIBLE);
				break;
			case BIND_SUCCESS:
				Constants.GATEWAY_ID = gatewayId;
				// Stops the countdown, so CLEAR_CD can no longer follow a success.
				DEADLINE_STOP = 1;
				//清除动画
				img_loading.clearAnimation();
				layout_loading.clearAnimation();
				// Each child gets its animation cleared and is hidden, not only the parent layout.
				for (int i = 0; i < layout_loading.getChildCount(); i++) {
					layout_loading.getChildAt(i).clearAnimation();
					layout_loading.getChildAt(i).setVisibility(View.GONE);
				}
				layout_loading.setVisibility(View.GONE);
				layout_head.setBackgroundColor(getResources().getColor(R.color.ok_green));
				layout_success.setVisibility(View.VISIBLE);
				break;
			// Starts another UDP send and receive exchange through showWifiDialog.
			case CONNECT_AP_SUCCESS:
				Log.e("will", "connect ap success");
				showWifiDialog();
				break;
			// Reached only after the gateway has replied. The parse call comes before
			// Constants.WIFITYPE is logged and read, and the reconnect runs on a worker thread
			// because connectPreWifi may block while it polls.
			case SEND_AP_SUCCESS:
				wifiUtils.parseWifiEncryption();
				Log.d("xiaodong" ,"type = " + Constants.WIFITYPE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						connectPreWifi(selectSSID, wifiPwd, Constants.WIFITYPE);
					}
				}).start();
				break;
			case INITIATIVE_CONNECT_WEB:
				initiativePullData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each pass sleeps first, then checks the stop flags, then posts. The display therefore shows
	 * 59 at about 1 s and 0 at about 60 s, after which CLEAR_CD is posted. A stop takes effect
	 * within about one second, and no further tick is shown after it.
	 */
	private Runnable deadlineRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = COUNT - 1; i >= 0; i--) {
				// remainTime is set before the sleep, so the UDP loop already sees 0 during the
				// final second.
				remainTime = i;
				Message msg = new Message();
				msg.what = NOTIFY_DEADLINE;
				msg.arg1 = i;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (DEADLINE_STOP == 1) {
					DEADLINE_STOP = 0;
					break;
				}
				if (isDestroy) {
					break;
				}
				// The poll fires four times, at 40, 30, 20 and 10 seconds left, for the case where
				// the server knows about the binding but no success has been seen here.
				if (i == 40 || i == 30 || i == 20 || i == 10) {
					Log.e("will", "initiative connect web");
					handler.sendEmptyMessage(INITIATIVE_CONNECT_WEB);
				}
				handler.sendMessage(msg);
				if (i == 0) {
					handler.sendEmptyMessage(CLEAR_CD);
				}
			}
		}
	};

	/**
	 * Built along with the activity and started once in initView; a Thread object cannot be
	 * started a second time.
	 */
	private Thread thread = new Thread(deadlineRunnable);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_info);
		wifiName = getIntent().getStringExtra(Constants.EXTRA_WIFI_NAME);
		wifiPwd = getIntent().getStringExtra(Constants.EXTRA_WIFI_PWD);
		gatewayId = getIntent().getStringExtra("gateway_ap");
		selectSSID = getIntent().getStringExtra("selectSSID");
		Constants.WIFISSID = selectSSID;
		Log.e("will", "gateway_wifi:" + wifiName + "-" + gatewayId);
		
		currentSSID = getIntent().getStringExtra(Constants.EXTRA_CURRENT_WIFI_SSID);
		if (currentSSID != null) {
			// Strips surrounding quotes, so "\"Home\"" (length 6) becomes substring(1, 5) =
			// "Home"; the last character is dropped whenever the first one is a quote.
			if (currentSSID.startsWith("\"")) {
				currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
			}
			Log.e("will", "currentSSID:" + currentSSID);
		}
		
		wifiUtils = WifiUtils.getInstance(this);
		setNavigation();
		initWifi();
		showWifiDialog();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set before the socket is closed, so a loop that wakes because of the close
		// sees it.
		isDestroy = true;
		DatagramSocket socket = udpSocket;
		if (socket != null) {
			socket.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Must run before any handler message that touches these views. It ends by starting the
	 * loading animation and the countdown thread.
	 */
	private void initView() {
		img_loading = (ImageView) findViewById(R.id.img_bindgatewayinfo_loading);
		txt_deadline = (TextView) findViewById(R.id.txt_bindgatewayinfo_count);
		txt_loading = (TextView) findViewById(R.id.tv_loading);
		layout_head = (LinearLayout) findViewById(R.id.layout_bindgatewayinfo_head);
		layout_head.setBackgroundColor(getResources().getColor(R.color.bind_gateway_blue));
		layout_loading = (LinearLayout) findViewById(R.id.layout_bindgatewayinfo_loading);
		layout_success = (LinearLayout) findViewById(R.id.layout_bindgatewayinfo_success);
		layout_failure = (LinearLayout) findViewById(R.id.layout_bindgatewayinfo_failure);
		//布局事件
		findViewById(R.id.btn_start_info).setOnClickListener(new View.OnClickListener() { //成功
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindGatewayInfoActivity.this, BindGatewayRenameActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_failure_bindGatewayInfo).setOnClickListener(new View.OnClickListener() { //失败
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//开始动画
		animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		img_loading.startAnimation(animation);
		thread.start();
	}
	
	/**
	 * Both branches start a scan and take the list; the only difference is that Wi-Fi is switched
	 * on first when it is off.
	 */
	private void initWifi() {
		if (!wifiUtils.isWifiEnable()) {
			wifiUtils.setWifiEnable(true);
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
		} else {
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
		}
	}
	
	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText(getString(R.string.bind_finish));
	}
	
	/**
	 * Runs the UDP exchange off the main thread after a 200 ms pause. A true result posts
	 * SEND_AP_SUCCESS; on false nothing is posted, and the countdown runs on to the failure screen
	 * unless the server poll reports the binding first.
	 */
	private void showWifiDialog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("will", "connect ap success and thread run");
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JSONObject object = getJsonWifiInfo(wifiName, wifiPwd, Constants.SIPUID);
				if (sendWifiInfoToGateway(object)) {
					handler.sendEmptyMessage(SEND_AP_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * Polls every 200 ms while Wi-Fi is still enabling and Constants.WIFITYPE is non-zero. It then
	 * builds a configuration for the selected network, disables the current network, adds the new
	 * one and reconnects.
	 */
	private void connectPreWifi(String SSID, String Password, int Type) {
		while((wifiUtils.getWifiState() == WifiManager.WIFI_STATE_ENABLING) 
				&& Constants.WIFITYPE != 0)
		{
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		WifiConfiguration wifiConfig = wifiUtils.createWifiInfo(SSID, Password, Type);
		wifiUtils.disableNetwork(wifiUtils.getNetworkId());
		wifiUtils.addNetwork(wifiConfig);
		wifiUtils.reconnect();
	}

	/**
	 * Produces {"wifi_ssid", "wifi_pwd", "user_id"}, or null if a put throws JSONException.
	 */
	private JSONObject getJsonWifiInfo(String wifiAccount, String wifiPassword, String userAccount) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("wifi_ssid", wifiAccount);
			jsonObject.put("wifi_pwd", wifiPassword);
			jsonObject.put("user_id", userAccount);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Binds the fixed local port 8601 and sends the JSON once to
	 * Constants.AP_DOMAIN:Constants.AP_PORT. It then waits up to 300000 ms (5 minutes) on each
	 * receive. The result is true when a reply yields a gateway serial, and also when a reply
	 * without one arrives after remainTime hits 0 or the activity is destroyed. Any IOException,
	 * such as a timeout, a closed socket or a port already in use, gives false, and the finally
	 * block always closes the socket.
	 */
	private boolean sendWifiInfoToGateway(JSONObject json) {
		DatagramSocket udpClient = null;
		try {

			System.out.println("begin create multisocket ");
			
			int port = 8601; // 端口号
			udpClient = new DatagramSocket(port);
			udpSocket = udpClient;
			// If onDestroy ran before udpSocket was assigned, it could not close this socket, so
			// the method gives up here instead.
			if (isDestroy) {
				return false;
			}
			
			byte[] sendBuf; // 发送数据内容
			String remoteIp = Constants.AP_DOMAIN; // 服务器IP
			String dataMsg = json.toString(); // 发送数据

			InetAddress addressa = InetAddress.getByName(remoteIp);
			sendBuf = dataMsg.getBytes();
			DatagramPacket dga = new DatagramPacket(sendBuf, sendBuf.length, addressa, Constants.AP_PORT);
			System.out.println("ready send message to host");
			udpClient.send(dga);
			
			udpClient.setSoTimeout(300000);
			System.out.println("send message to host");
			String content;
			while(true)
			{
				System.out.println("ready to receive message from host");
				byte[] recvBuf = new byte[1024];
				DatagramPacket recv = new DatagramPacket(recvBuf,recvBuf.length);
				udpClient.receive(recv);
				System.out.println("received message from host");
				// new String uses the whole 1024-byte buffer; trim removes the trailing zero
				// bytes, along with any other leading or trailing whitespace.
				content = new String(recv.getData()).trim();
				if (!content.equals("")) {
					if (getGatewayIDFromGateway(content)) {
						break;
					} else {
						// Stop conditions are checked only after a reply that does not yield an
						// id; an empty reply just waits again.
						if (remainTime == 0 || isDestroy) {
							break;
						}
					}
				}
			}
			
			System.out.println("content = " + content);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (udpClient != null) {
				udpClient.close();
			}
		}
		return true;
	}

	/**
	 * 方法描述： 从返回的数据包中获取 网关ID
	 */
	private boolean getGatewayIDFromGateway(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			Constants.GATEWAY_ID = jo.optString("gateway_sn");
			if (Constants.GATEWAY_ID == null || Constants.GATEWAY_ID.equals("")) {
				return false;
			}
			int result = jo.optInt("result");
			Log.e("will", "result:" + result);
			if (result == 0) {
				Log.e("will", "发送数据有误，请重新登录app，再绑定网关");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 方法描述： webserver 没有返回配网操作成功信息时，客户端主动获取
	 */
	private void initiativePullData() {
		
		// Posts userid and accesstoken as a JSON body to Constants.HOST + Constants.GATEWAY_LIST.
		// A match posts BIND_SUCCESS; failures are ignored, and the next scheduled poll tries
		// again.
		String userID = Constants.USERID;
		String accessToken = Constants.ACCESSTOKEN;
		
		String uri = Constants.HOST + Constants.GATEWAY_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer("");
		params.setUseJsonStreamer(true);

		params.put("userid", userID);
        params.put("accesstoken", accessToken);

        client.setTimeout(10);
        client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					JSONObject json = new JSONObject(new String(bytes));
					int code = json.optInt("code");
					int result = json.optInt("result");
					// Only code 200 together with result 2003 is treated as a valid list; any
					// other reply leaves the countdown running.
					if (code == 200 && result == 2003) {
						JSONArray jsonArr = json.getJSONArray("info");
						for (int i = 0; i < jsonArr.length(); i ++) {
							JSONObject obj = jsonArr.getJSONObject(i);
							String gatewayID_compare = obj.optString("gatewayid");
							Log.e("will", "gatewayID_compare:" + gatewayId);
							// One BIND_SUCCESS is posted for each matching entry, so duplicate
							// entries post it more than once.
							if (gatewayId.equals(gatewayID_compare)) {
								handler.sendEmptyMessage(BIND_SUCCESS);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				
			}
		});
	}
}
