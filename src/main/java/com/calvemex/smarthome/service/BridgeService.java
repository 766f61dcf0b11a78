/*
 * Forwards camera SDK events to whichever screen listeners are currently registered. Each static
 * CallBack_ method checks the matching static field for null and, if it is set, passes the
 * arguments on unchanged. Each of the five slots holds one listener, so registering a new listener
 * replaces the old one and passing null stops delivery. A connection message can reach up to four
 * listeners in a fixed order. Set-result messages are routed by parameter type to either the user
 * listener or the Wi-Fi listener.
 */
package com.calvemex.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 摄像头SDK的回调中转：底层（NativeCaller）调用这里的CallBack_*方法，再转给当前注册的界面。
 * 界面通过静态set方法注册，所以服务未创建时也能收到回调；回调可能来自子线程。
 */
public class BridgeService extends Service {

	/** 设置结果的参数类型：用户参数 */
	public static final int SET_USER_PARAMS = 1;
	/** 设置结果的参数类型：WIFI参数 */
	public static final int SET_WIFI_PARAMS = 2;

	/**
	 * Static slots shared by the whole process; they hold listeners whether or not the service has
	 * been created.
	 */
	private static IpcamClientInterface ipcamClientInterface;
	private static PlayInterface playInterface;
	private static UserInterface userInterface;
	private static AddCameraInterface addCameraInterface;
	private static WifiInterface wifiInterface;

	/**
	 * Returns no binder, so clients that bind get nothing to call; events arrive only through the
	 * static callbacks.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each setter overwrites its slot, so the last caller wins; passing null unregisters.
	 */
	public static void setIpcamClientInterface(IpcamClientInterface ipcamClientInterface) {
		BridgeService.ipcamClientInterface = ipcamClientInterface;
	}

	public static void setPlayInterface(PlayInterface playInterface) {
		BridgeService.playInterface = playInterface;
	}

	public static void setUserInterface(UserInterface userInterface) {
		BridgeService.userInterface = userInterface;
	}

	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	public static void setWifiInterface(WifiInterface wifiInterface) {
		BridgeService.wifiInterface = wifiInterface;
	}

	/** 连接消息，type 0 时 param 为连接状态 */
	public static void CallBack_PPPPMsgNotify(String did, int type, int param) {
		// The camera client listener receives every message through BSMsgNotifyData and, when type
		// is 0, also receives CameraStatus with the same param, so it is called twice for such
		// messages.
		if (ipcamClientInterface != null) {
			ipcamClientInterface.BSMsgNotifyData(did, type, param);
			if (type == 0) {
				ipcamClientInterface.CameraStatus(did, param);
			}
		}
		// The remaining listeners get the same did, type and param whatever the type; the order is
		// camera client, user, Wi-Fi, then play.
		if (userInterface != null) {
			userInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
		if (wifiInterface != null) {
			wifiInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
		if (playInterface != null) {
			playInterface.callBackMessageNotify(did, type, param);
		}
	}

	/** 用户参数：访客、操作者、管理员 */
	public static void CallBack_UserParams(String did, String user1, String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
		// The user listener is called before the camera client listener; each is skipped
		// independently if unset.
		if (userInterface != null) {
			userInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
		if (ipcamClientInterface != null) {
			ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
	}

	public static void CallBack_WifiParams(String did, int enable, String ssid, int channel, int mode,
			int authtype, int encryp, int keyformat, int defkey, String key1, String key2, String key3,
			String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
		// Only the Wi-Fi listener receives these parameters; with none registered, they are
		// dropped.
		if (wifiInterface != null) {
			wifiInterface.callBackWifiParams(did, enable, ssid, channel, mode, authtype, encryp, keyformat,
					defkey, key1, key2, key3, key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk);
		}
	}

	/** 设置结果，按参数类型只转给发起设置的界面 */
	public static void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
		// A paramType other than SET_USER_PARAMS or SET_WIFI_PARAMS matches neither branch, so
		// that result reaches no listener.
		if (paramType == SET_USER_PARAMS && userInterface != null) {
			userInterface.callBackSetSystemParamsResult(did, paramType, result);
		}
		if (paramType == SET_WIFI_PARAMS && wifiInterface != null) {
			wifiInterface.callBackSetSystemParamsResult(did, paramType, result);
		}
	}

	/** 视频数据，flag 1 为YUV420，其它为JPEG */
	public static void CallBack_VideoData(String did, byte[] videobuf, int flag, int len, int width, int height) {
		// The did is not passed on, so the play listener cannot tell which camera a frame came
		// from; with no play listener the frame is dropped.
		if (playInterface != null) {
			playInterface.callBackVideoData(videobuf, flag, len, width, height);
		}
	}

	/** 局域网搜索结果 */
	public static void CallBack_SearchResult(int cameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port) {
		// Each search hit is forwarded one at a time; nothing is collected or de-duplicated here.
		if (addCameraInterface != null) {
			addCameraInterface.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
		}
	}

	/**
	 * Implemented by screens that register through setIpcamClientInterface.
	 */
	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
				String pwd3);

		void CameraStatus(String did, int status);
	}

	/**
	 * Implemented by the video screen; the second argument of callBackVideoData receives the flag
	 * from CallBack_VideoData.
	 */
	public interface PlayInterface {
		void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue,
				int saturation, int flip, int mode);

		void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

		void callBackMessageNotify(String did, int msgType, int param);

		void callBackAudioData(byte[] pcm, int len);

		void callBackH264Data(byte[] h264, int type, int size);
	}

	public interface UserInterface {
		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
				String pwd3);

		void callBackSetSystemParamsResult(String did, int paramType, int status);

		void callBackPPPPMsgNotifyData(String did, int type, int status);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int iCameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	/**
	 * callBackSetSystemParamsResult here is reached only for SET_WIFI_PARAMS results.
	 */
	public interface WifiInterface {
		void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
				int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
				int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk);

		void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
				int mode, int channel, int bEnd);

		void callBackSetSystemParamsResult(String did, int paramType, int result);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}
}
