/*
 * Stands in for the IP-camera SDK's vstc2.nativecaller.NativeCaller (JNI calls into the vendor's native
 * P2P library, which only ships inside a device build and which no registry serves). No native code:
 * a few simulated cameras kept in memory answer through BridgeService's CallBack_* methods, as the
 * library's callbacks would, on a worker thread. Only the calls the app makes.
 *   VSTC100001AAAAA "Living room", VSTC100002BBBBB "Front door", VSTA100003CCCCC "Garage": online, on the LAN.
 *   VSTC100004DDDDD "Garden": switched off. Every camera: user "admin", password "888888".
 */
package vstc2.nativecaller;

import com.calvemex.smarthome.service.BridgeService;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NativeCaller {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	private static class Camera {
		String did, name, mac, ip;
		boolean online;
		// visitor, operator and admin: user, password
		String[] users = {"", "", "", "", "admin", "888888"};
		String ssid = "HomeWiFi", key1 = "", wpaPsk = "12345678";
		int wifiEnable = 1, channel = 6, authtype = 3;
		int brightness = 0, contrast = 128, mirror = 0, ir = 0;
		int frame;

		boolean login(String user, String pwd) {
			for (int i = 0; i < users.length; i += 2) {
				if (users[i].length() > 0 && users[i].equals(user) && users[i + 1].equals(pwd)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private static final Set<String> sessions = new HashSet<String>();
	private static String liveDid;
	private static ScheduledFuture<?> liveTask;
	private static boolean searching;

	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "NativeCaller");
					t.setDaemon(true);
					return t;
				}
			});

	static {
		add("VSTC100001AAAAA", "Living room", "00:1A:2B:3C:00:01", "192.168.1.101", true);
		add("VSTC100002BBBBB", "Front door", "00:1A:2B:3C:00:02", "192.168.1.102", true);
		add("VSTA100003CCCCC", "Garage", "00:1A:2B:3C:00:03", "192.168.1.103", true);
		add("VSTC100004DDDDD", "Garden", "00:1A:2B:3C:00:04", "192.168.1.104", false);
	}

	private static void add(String did, String name, String mac, String ip, boolean online) {
		Camera c = new Camera();
		c.did = did;
		c.name = name;
		c.mac = mac;
		c.ip = ip;
		c.online = online;
		cameras.put(did, c);
	}

	private static Camera find(String did) {
		return did == null ? null : cameras.get(did.toUpperCase());
	}

	/** The camera of an open session, or null: a device answers only over a connection. */
	private static Camera session(String did) {
		return did != null && sessions.contains(did.toUpperCase()) ? find(did) : null;
	}

	private static void later(int ms, Runnable r) {
		worker.schedule(r, ms, TimeUnit.MILLISECONDS);
	}

	private static void notifyStatus(final String did, final int status, int ms) {
		later(ms, new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_PPPPMsgNotify(did, 0, status);
			}
		});
	}

	/** The simulated cameras need no library set-up. */
	public static void Init() {
	}

	/** The P2P server string only matters to the real library. */
	public static void PPPPInitialOther(String svr) {
	}

	public static synchronized void Free() {
		sessions.clear();
		stopLive();
		searching = false;
	}

	public static int StartPPPPExt(String did, String user, String pwd, int p2pType, String server, String connectionString) {
		return StartPPPP(did, user, pwd, p2pType, server);
	}

	/**
	 * Reports 0 (connecting), then 2 (online), 3 (refused: the list screen waits forever on the
	 * wrong-user/password codes 8..10, so a wrong password answers 3), 5 (unknown UID) or 6 (switched off).
	 */
	public static synchronized int StartPPPP(final String did, String user, String pwd, int p2pType, String server) {
		Camera c = find(did);
		final int status = c == null ? 5 : !c.online ? 6 : !c.login(user, pwd) ? 3 : 2;
		if (status == 2 && sessions.contains(c.did)) {
			notifyStatus(did, 2, 100);
			return 0;
		}
		notifyStatus(did, 0, 100);
		later(500, new Runnable() {
			@Override
			public void run() {
				if (status == 2) {
					synchronized (NativeCaller.class) {
						sessions.add(did.toUpperCase());
					}
				}
				BridgeService.CallBack_PPPPMsgNotify(did, 0, status);
			}
		});
		return 0;
	}

	public static synchronized void StopPPPP(String did) {
		sessions.remove(did.toUpperCase());
		if (did.equalsIgnoreCase(liveDid)) {
			stopLive();
		}
	}

	/** Small YUV420 frames at 10 fps, one camera at a time (the video callback carries no UID). */
	public static synchronized void StartPPPPLivestream(final String did, int streamType, int substream) {
		final Camera c = session(did);
		if (c == null || (did.equalsIgnoreCase(liveDid) && liveTask != null)) {
			return;
		}
		stopLive();
		liveDid = did;
		liveTask = worker.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				byte[] yuv = frame(c);
				BridgeService.CallBack_VideoData(did, yuv, 1, yuv.length, WIDTH, HEIGHT);
			}
		}, 100, 100, TimeUnit.MILLISECONDS);
	}

	private static void stopLive() {
		if (liveTask != null) {
			liveTask.cancel(false);
		}
		liveTask = null;
		liveDid = null;
	}

	/** Moving diagonal stripes in the camera's own colour; the image settings act on it. */
	private static synchronized byte[] frame(Camera c) {
		byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
		int n = c.frame++;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int sx = (c.mirror & 2) != 0 ? WIDTH - 1 - x : x;
				int sy = (c.mirror & 1) != 0 ? HEIGHT - 1 - y : y;
				int base = ((sx + sy + n * 4) & 0x7f) + 64;
				int v = (base - 128) * c.contrast / 128 + 128 + c.brightness / 2;
				yuv[y * WIDTH + x] = (byte) Math.max(0, Math.min(255, v));
			}
		}
		int quarter = WIDTH * HEIGHT / 4;
		int hash = c.did.hashCode();
		for (int i = 0; i < quarter; i++) {
			yuv[WIDTH * HEIGHT + i] = (byte) (c.ir == 1 ? 128 : 64 + (hash & 0x7f));
			yuv[WIDTH * HEIGHT + quarter + i] = (byte) (c.ir == 1 ? 128 : 64 + ((hash >> 8) & 0x7f));
		}
		return yuv;
	}

	/** 1 brightness, 2 contrast, 5 mirror (0 off, 1 vertical, 2 horizontal, 3 both), 14 night view. */
	public static synchronized void PPPPCameraControl(String did, int param, int value) {
		Camera c = session(did);
		if (c == null) {
			return;
		}
		switch (param) {
			case 1:
				c.brightness = value;
				break;
			case 2:
				c.contrast = value;
				break;
			case 5:
				c.mirror = value;
				break;
			case 14:
				c.ir = value;
				break;
		}
	}

	/** Type 4 answers with the user and the Wi-Fi parameters. */
	public static synchronized void PPPPGetSystemParams(final String did, int paramType) {
		final Camera c = session(did);
		if (c == null || paramType != 4) {
			return;
		}
		final String[] u = c.users.clone();
		final String ssid = c.ssid, key1 = c.key1, wpaPsk = c.wpaPsk;
		final int enable = c.wifiEnable, channel = c.channel, authtype = c.authtype;
		later(100, new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_UserParams(did, u[0], u[1], u[2], u[3], u[4], u[5]);
				BridgeService.CallBack_WifiParams(did, enable, ssid, channel, 0, authtype, 0, 0, 0,
						key1, "", "", "", 0, 0, 0, 0, wpaPsk);
			}
		});
	}

	public static synchronized void PPPPUserSetting(final String did, String user1, String pwd1, String user2,
			String pwd2, String user3, String pwd3) {
		Camera c = session(did);
		if (c == null) {
			return;
		}
		c.users = new String[]{user1, pwd1, user2, pwd2, user3, pwd3};
		later(200, new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.SET_USER_PARAMS, 1);
			}
		});
	}

	/** Answers 2003 when stored, 0 for an empty network name. */
	public static synchronized void PPPPWifiSetting(final String did, int enable, String ssid, int channel,
			int mode, int authtype, int encryp, int keyformat, int defkey, String key1, String key2,
			String key3, String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		Camera c = session(did);
		if (c == null) {
			return;
		}
		final int result = ssid == null || ssid.isEmpty() ? 0 : 2003;
		if (result == 2003) {
			c.wifiEnable = enable;
			c.ssid = ssid;
			c.channel = channel;
			c.authtype = authtype;
			c.key1 = key1;
			c.wpaPsk = wpa_psk;
		}
		later(200, new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_SetSystemParamsResult(did, BridgeService.SET_WIFI_PARAMS, result);
			}
		});
	}

	/** The camera restarts at once with its settings; the connection closes (status 4). */
	public static synchronized void PPPPRebootDevice(String did) {
		if (session(did) == null) {
			return;
		}
		StopPPPP(did);
		notifyStatus(did, 4, 100);
	}

	/** The status query's answer is never read by the app. */
	public static void TransferMessage(String did, String msg, int len) {
	}

	/** The cameras on the LAN answer one by one within the app's 3 s search window. */
	public static synchronized void StartSearch() {
		searching = true;
		int delay = 0;
		for (final Camera c : cameras.values()) {
			if (!c.online) {
				continue;
			}
			delay += 300;
			later(delay, new Runnable() {
				@Override
				public void run() {
					synchronized (NativeCaller.class) {
						if (!searching) {
							return;
						}
					}
					BridgeService.CallBack_SearchResult(0, c.mac, c.name, c.did, c.ip, 81);
				}
			});
		}
	}

	public static synchronized void StopSearch() {
		searching = false;
	}

	/** I420 to RGB565, little-endian, as Bitmap.copyPixelsFromBuffer reads it. */
	public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int uBase = width * height;
		int vBase = uBase + uBase / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (yuv[y * width + x] & 0xff) - 16;
				int ci = (y / 2) * (width / 2) + x / 2;
				int d = (yuv[uBase + ci] & 0xff) - 128;
				int e = (yuv[vBase + ci] & 0xff) - 128;
				int r = Math.max(0, Math.min(255, (298 * c + 409 * e + 128) >> 8));
				int g = Math.max(0, Math.min(255, (298 * c - 100 * d - 208 * e + 128) >> 8));
				int b = Math.max(0, Math.min(255, (298 * c + 516 * d + 128) >> 8));
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = (y * width + x) * 2;
				rgb[i] = (byte) p;
				rgb[i + 1] = (byte) (p >> 8);
			}
		}
	}

	/** The simulated cameras send no H.264, so there is nothing to decode: 0 frames. */
	public static int DecodeH264Frame(byte[] h264, int isKeyFrame, byte[] yuvbuf, int length, int[] size) {
		return 0;
	}
}
