/*
 * Plain stand-in for the app's cloud service and its home gateway, in one process: the HTTP API
 * the app posts to (CloudApi), the gateway's SIP messages and the add-gateway bind datagram
 * (GatewaySide). Both read and change the state kept here, in memory. For tests and the start
 * class only; it uses nothing of the app.
 */
package standin;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    // ---- device kinds: type code -> feature, usable as action (c) / as trigger (t), ctrl rows ----
    static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
    static final String STATUS = "97e72359-a7b2-11e5-b360-b8975ab8b52a";
    static final String LEVEL = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
    static final String TEMP = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
    static final String MOTION = "b6899590-a7b3-11e5-b360-b8975ab8b52a";
    static final String DOOR = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
    static final String GAS = "b2eab897-0cda-11e6-920c-005056b543f6";
    static final String FLOOD = "c0563f30-0cda-11e6-920c-005056b543f6";
    static final String SMOKE = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a";
    static final String HUMIDITY = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d";
    static final String CO2 = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
    static final String PM25 = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
    static final String MODE = "26e4607b-0848-11e6-920c-005056b543f6";
    static final String HEAT = "1b036c3a-085e-11e6-920c-005056b543f6";
    static final String WIND = "20050d96-085e-11e6-920c-005056b543f6";
    static final String CH1 = "026b01d5-2b81-11e6-920c-005056b543f6";
    static final String CH2 = "3d524b6c-2b81-11e6-920c-005056b543f6";
    static final String CH3 = "59c6fb42-2b81-11e6-920c-005056b543f6";
    static final String OUT = "f9d0ce27-a7b2-11e5-b360-b8975ab8b5";

    static final Map<Integer, String[]> KINDS = new LinkedHashMap<>();
    static {
        kind(1, "4", "c", SWITCH, "0", "a1748f8e-a7b3-11e5-b360-b8975ab8b52a", "0");
        kind(2, "1", "c", LEVEL, "0");
        kind(3, "", "", SWITCH, "0");
        kind(4, "", "");
        kind(5, "3", "c", LEVEL, "0");
        kind(6, "3", "c", LEVEL, "0");
        kind(7, "3", "c", LEVEL, "0");
        kind(8, "2", "t", DOOR, "0", MOTION, "0");
        kind(9, "2", "t", MOTION, "0", TEMP, "24", "bc39ae07-a7b3-11e5-b360-b8975ab8b52a", "300");
        kind(10, "2", "t", SMOKE, "0");
        kind(11, "2", "t", GAS, "0");
        kind(12, "2", "t", FLOOD, "0");
        kind(13, "7", "", MODE, "0", HEAT, "26", "7d0c018c-4e3f-11e6-a31f-005056b543f6", "26", WIND, "0", TEMP, "25",
                "69fd1f7d-4e20-11e6-a31f-005056b543f6", "");
        kind(14, "1", "c", SWITCH, "0");
        kind(15, "1", "c", CH1, "0", CH2, "0");
        kind(16, "1", "c", CH1, "0", CH2, "0", CH3, "0");
        kind(17, "2", "", "2448d4a8-4d54-11e6-a31f-005056b543f6", "0");
        kind(19, "3", "c", SWITCH, "0", LEVEL, "0");
        kind(20, "8", "t", TEMP, "22", OUT + "3a", "0", OUT + "3b", "0", OUT + "3c", "0", HUMIDITY, "55", OUT + "3e", "1");
        kind(21, "5", "c", OUT + "3f", "0");
        kind(22, "8", "t", CO2, "450", TEMP, "24", HUMIDITY, "50");
        kind(23, "8", "t", PM25, "35", TEMP, "24", HUMIDITY, "50");
        kind(24, "7", "ct", MODE, "0", HEAT, "260", WIND, "0", TEMP, "25");
        kind(25, "9", "ct", MODE, "0", HEAT, "260", TEMP, "20");
        kind(26, "10", "", OUT + "42", "0");
        kind(27, "6", "c", SWITCH, "0", MODE, "7", WIND, "4");
        kind(31, "2", "c", SWITCH, "0");
        kind(32, "2", "c", SWITCH, "0");
        kind(33, "2", "ct", SWITCH, "0");
        kind(34, "8", "t", OUT + "3a", "0", OUT + "3b", "0");
        kind(35, "2", "t", MOTION, "0");
        kind(37, "2", "t", DOOR, "0");
    }

    private static void kind(int type, String... spec) {
        String[] rows = new String[spec.length + 2];
        System.arraycopy(spec, 0, rows, 0, spec.length);
        rows[spec.length] = STATUS;
        rows[spec.length + 1] = "0";
        KINDS.put(type, rows);
    }

    // ---- state ----
    static class User {
        String uid, username, pwd, nickname, phone = "", email = "", sipuid, sippwd, lang = "en";
        Set<String> tokens = new HashSet<>();
    }

    static class Binding {
        String uid, date;
        int role;
    }

    static class Ctrl {
        String id, deviceId, actionId, value, time;
    }

    static class Device {
        String id, name, location, version = "1.0.0", initTime, online = "0";
        int type, push = 1;
        List<Ctrl> ctrls = new ArrayList<>();
        Map<String, String> keys = new LinkedHashMap<>();   // scene panel key -> robot id
    }

    static class Gateway {
        String id, name, sip, secret = "", cityId = "4403", ssid = "", activation;
        int firmware, upgradePolls, defence, disturb, rangeStart, rangeEnd, ctrlVersion;
        boolean including, excluding, online = true;
        List<Binding> bindings = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<JSONObject> timers = new ArrayList<>(), robots = new ArrayList<>(), linkages = new ArrayList<>();
        List<JSONObject> log = new ArrayList<>(), alerts = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Gateway> gateways = new LinkedHashMap<>();
    final Map<String, JSONObject> codes = new HashMap<>();      // register/password reset/bind/invite codes
    final Map<String, String> lastCode = new HashMap<>();       // address -> last code sent there
    final List<JSONObject> cameras = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> pushIds = new ArrayList<>();
    final List<Integer> devicesInRange = new ArrayList<>();
    final List<String> gatewaysInRange = new ArrayList<>();
    // the firmware the cloud offers and the app release it announces
    int firmwareCode = 12;
    int appVersion = 1;
    private int seq = 1;

    private com.sun.net.httpserver.HttpServer http;
    GatewaySide gatewaySide;

    // ---- lifecycle ----
    public synchronized void start(int httpPort) throws Exception {
        start(httpPort, 0, 0);
    }

    public synchronized void start(int httpPort, int sipPort, int bindPort) throws Exception {
        http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", new CloudApi(this));
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        gatewaySide = new GatewaySide(this, sipPort, bindPort);
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
        if (gatewaySide != null) {
            gatewaySide.close();
            gatewaySide = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String sipAddress() {
        return "127.0.0.1:" + gatewaySide.sipPort();
    }

    public int bindPort() {
        return gatewaySide.bindPort();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("HTTP " + s.baseUrl());
        System.out.println("SIP " + s.sipAddress());
        System.out.println("BIND 127.0.0.1:" + s.bindPort());
    }

    // ---- setting up and inspecting state (tests, start class) ----

    /** Registers a user as the register screens would; the password is the plain one. Returns the uid. */
    public synchronized String addUser(String username, String password) {
        return newUser(null, username, md5(password), username).uid;
    }

    /** The fields the login reply gives for that user, with a token that stays valid. */
    public synchronized JSONObject session(String uid) {
        return loginInfo(users.get(uid));
    }

    /** A gateway bound to the user as its owner. Returns the gateway id. */
    public synchronized String addGateway(String uid) {
        Gateway g = newGateway(null);
        bind(g, uid, 1);
        return g.id;
    }

    public synchronized String sipAccount(String gatewayId) {
        return gateways.get(gatewayId).sip;
    }

    /** A device of the given type (the app's device-type codes) already joined to the gateway. */
    public synchronized String addDevice(String gatewayId, int type, String name, String location) {
        return newDevice(gateways.get(gatewayId), type, name, location).id;
    }

    public synchronized String ctrlId(String deviceId, String actionId) {
        Ctrl c = ctrl(device(deviceId), actionId);
        return c == null ? null : c.id;
    }

    public synchronized String value(String deviceId, String actionId) {
        Ctrl c = ctrl(device(deviceId), actionId);
        return c == null ? null : c.value;
    }

    /** A device reports a new value by itself: state changes and bound users get a type-5 message. */
    public void report(String deviceId, String actionId, String value) {
        Gateway g;
        Ctrl c;
        synchronized (this) {
            Device d = device(deviceId);
            g = gatewayOf(d);
            c = ctrl(d, actionId);
            setValue(g, d, c, value, "", 5);
        }
        gatewaySide.notifyUsers(g, 5, c.id, value);
    }

    /** A device goes offline or comes back: bound users get a type-9 message ("1" offline). */
    public void reportOnline(String deviceId, boolean online) {
        Gateway g;
        Ctrl c;
        synchronized (this) {
            Device d = device(deviceId);
            g = gatewayOf(d);
            d.online = online ? "0" : "1";
            c = ctrl(d, STATUS);
            c.value = d.online;
            c.time = now();
        }
        gatewaySide.notifyUsers(g, 9, c.id, c.value);
    }

    /** A device of that type is put in pairing mode near the gateways (for inclusion/exclusion). */
    public void deviceInRange(int type) {
        synchronized (this) {
            devicesInRange.add(type);
        }
        gatewaySide.deviceArrived();
    }

    /** A factory-new gateway whose hotspot is CALVEMEX-<sn>; the next bind datagram binds it. */
    public synchronized void gatewayInRange(String sn) {
        Gateway g = newGateway(sn);
        gatewaysInRange.add(g.id);
    }

    /** The gateway loses or regains its link: the gateway list, its base info and its SIP answers follow. */
    public synchronized void setGatewayOnline(String gatewayId, boolean online) {
        gateways.get(gatewayId).online = online;
    }

    public synchronized void setGatewayFirmware(String gatewayId, int versionCode) {
        gateways.get(gatewayId).firmware = versionCode;
    }

    /** The gateway's security password (plain), kept as its MD5 like the security-password screen sends it. */
    public synchronized void setSecurityPassword(String gatewayId, String password) {
        gateways.get(gatewayId).secret = md5(password);
    }

    public synchronized void setAppVersion(int versionCode) {
        appVersion = versionCode;
    }

    /** The gateway's alert settings: defence, do-not-disturb with its range (seconds of the day), push switch per device. */
    public synchronized JSONObject alertSettings(String gatewayId) {
        Gateway g = gateways.get(gatewayId);
        JSONObject push = new JSONObject();
        for (Device d : g.devices) put(push, d.id, d.push);
        return put(new JSONObject(), "defence", g.defence, "disturb", g.disturb, "start", g.rangeStart, "end", g.rangeEnd,
                "push", push);
    }

    /** The phone number the user's account is bound to. */
    public synchronized String phone(String uid) {
        return users.get(uid).phone;
    }

    /** The last register, password reset, bind or invite code sent to that phone number or e-mail address. */
    public synchronized String lastCodeSentTo(String address) {
        return lastCode.get(address);
    }

    /** Whether the user's SIP account has registered with the gateway side. */
    public boolean sipRegistered(String uid) {
        String sipUid;
        synchronized (this) {
            sipUid = users.get(uid).sipuid;
        }
        return gatewaySide.registered(sipUid);
    }

    /** Bodies of the SIP MESSAGEs the gateways received, oldest first. */
    public List<JSONObject> receivedMessages() {
        return gatewaySide.received();
    }

    /** A camera on the user's list, as the add-camera screens would store it. */
    public synchronized void addCamera(String uid, String deviceId, String name, String password) {
        cameras.add(put(new JSONObject(), "userid", uid, "id", Integer.parseInt(next()), "device_id", deviceId, "device_mac", "",
                "device_name", name, "device_pwd", password, "device_status", -1, "remark", ""));
    }

    /** The push client ids reported (the query of each report), oldest first. */
    public synchronized List<JSONObject> pushIds() {
        return new ArrayList<>(pushIds);
    }

    /** The user's camera with that id (a copy), or null. */
    public synchronized JSONObject camera(String uid, String deviceId) {
        for (JSONObject c : cameras) {
            if (c.optString("userid").equals(uid) && c.optString("device_id").equals(deviceId)) {
                return put(new JSONObject(), "device_name", c.opt("device_name"), "device_pwd", c.opt("device_pwd"));
            }
        }
        return null;
    }

    /** Feedback records as received, oldest first. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<String> gatewayIds(String uid) {
        List<String> ids = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (binding(g, uid) != null) ids.add(g.id);
        }
        return ids;
    }

    public synchronized List<String> deviceIds(String gatewayId) {
        List<String> ids = new ArrayList<>();
        for (Device d : gateways.get(gatewayId).devices) ids.add(d.id);
        return ids;
    }

    // ---- shared by CloudApi and GatewaySide (callers hold the lock) ----
    String next() {
        return String.valueOf(seq++);
    }

    User newUser(String uid, String username, String pwd, String nickname) {
        User u = new User();
        u.uid = uid != null ? uid : String.valueOf(10000 + seq++);
        u.username = username;
        u.pwd = pwd.toLowerCase();
        u.nickname = nickname;
        if (username.contains("@")) u.email = username; else u.phone = username;
        u.sipuid = "u" + u.uid;
        u.sippwd = md5("sip" + u.uid).substring(0, 8);
        users.put(u.uid, u);
        return u;
    }

    JSONObject loginInfo(User u) {
        // the same token every time for the same user and password, so a client that logged in
        // against an earlier run of this server still finds it valid
        String token = md5(u.uid + ":" + u.pwd);
        u.tokens.add(token);
        JSONObject o = new JSONObject();
        put(o, "uid", u.uid, "accesstoken", token, "avatar", "avatar/" + u.uid + ".png", "nickname", u.nickname,
                "sipuid", u.sipuid, "sippwd", u.sippwd, "sipaddress", sipAddress());
        return o;
    }

    Gateway newGateway(String sn) {
        Gateway g = new Gateway();
        g.id = sn != null ? sn : String.format("GW%06d", seq++);
        g.name = "Gateway" + g.id.substring(Math.max(0, g.id.length() - 4));
        g.sip = g.id.toLowerCase();
        g.firmware = firmwareCode;
        g.activation = now();
        String[] presets = {"Go home", "Leave home", "Sleep", "Wake up", "Dinner"};
        for (int i = 0; i < presets.length; i++) {
            JSONObject r = new JSONObject();
            put(r, "robotid", next(), "robotname", presets[i], "is_init", String.valueOf(i + 1), "enable", "1",
                    "begin", "", "length", "0", "end", "", "createtime", g.activation, "user", "");
            put(r, "members", new JSONArray());
            g.robots.add(r);
        }
        gateways.put(g.id, g);
        return g;
    }

    void bind(Gateway g, String uid, int role) {
        Binding b = new Binding();
        b.uid = uid;
        b.role = role;
        b.date = now();
        g.bindings.add(b);
        gatewaysInRange.remove(g.id);
    }

    Binding binding(Gateway g, String uid) {
        for (Binding b : g.bindings) {
            if (b.uid.equals(uid)) return b;
        }
        return null;
    }

    Device newDevice(Gateway g, int type, String name, String location) {
        String[] spec = KINDS.get(type);
        Device d = new Device();
        d.id = "dev" + next();
        d.type = type;
        d.name = name;
        d.location = location;
        d.initTime = now();
        for (int i = 2; i < spec.length; i += 2) {
            Ctrl c = new Ctrl();
            c.id = "ctrl" + next();
            c.deviceId = d.id;
            c.actionId = spec[i];
            c.value = spec[i + 1];
            c.time = d.initTime;
            d.ctrls.add(c);
        }
        if (type == 17) {
            for (int k = 0; k < 8; k++) d.keys.put(String.valueOf(k), "");
        }
        g.devices.add(d);
        g.ctrlVersion++;
        return d;
    }

    void removeDevice(Gateway g, Device d) {
        g.devices.remove(d);
        for (int i = g.timers.size() - 1; i >= 0; i--) {
            if (g.timers.get(i).optString("deviceid").equals(d.id)) g.timers.remove(i);
        }
        for (JSONObject r : g.robots) dropDevice(r.optJSONArray("members"), d.id);
        for (JSONObject l : g.linkages) {
            dropDevice(l.optJSONArray("actions"), d.id);
            dropDevice(l.optJSONArray("triggers"), d.id);
        }
        g.ctrlVersion++;
    }

    private static void dropDevice(JSONArray a, String deviceId) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optJSONObject(i).optString("deviceid").equals(deviceId)) a.remove(i);
        }
    }

    Device device(String deviceId) {
        for (Gateway g : gateways.values()) {
            for (Device d : g.devices) {
                if (d.id.equals(deviceId)) return d;
            }
        }
        return null;
    }

    Gateway gatewayOf(Device d) {
        for (Gateway g : gateways.values()) {
            if (g.devices.contains(d)) return g;
        }
        return null;
    }

    static Ctrl ctrl(Device d, String actionId) {
        if (d == null) return null;
        for (Ctrl c : d.ctrls) {
            if (c.actionId.equals(actionId)) return c;
        }
        return null;
    }

    static Ctrl ctrlById(Gateway g, String ctrlId) {
        for (Device d : g.devices) {
            for (Ctrl c : d.ctrls) {
                if (c.id.equals(ctrlId)) return c;
            }
        }
        return null;
    }

    static Device deviceById(Gateway g, String deviceId) {
        for (Device d : g.devices) {
            if (d.id.equals(deviceId)) return d;
        }
        return null;
    }

    /** A control value changes: kept, logged, and an alarm value of a sensor goes to the alert log. */
    void setValue(Gateway g, Device d, Ctrl c, String value, String uid, int cmd) {
        c.value = value;
        c.time = now();
        JSONObject row = new JSONObject();
        put(row, "value", value, "ctrlid", c.id, "userid", uid, "eventtime", c.time, "deviceid", d.id);
        put(row, "devicetype", d.type, "cmdcode", cmd, "devicename", d.name, "endpoint", d.ctrls.indexOf(c) + 1);
        g.log.add(row);
        boolean alarm = c.actionId.equals(GAS) || c.actionId.equals(FLOOD) || c.actionId.equals(SMOKE);
        boolean guarded = g.defence == 1 && (c.actionId.equals(DOOR) || c.actionId.equals(MOTION));
        if ("1".equals(value) && (alarm || guarded)) {
            JSONObject a = new JSONObject();
            put(a, "date", c.time, "content", d.name + "(" + d.location + "): alarm", "deviceid", d.id);
            g.alerts.add(a);
        }
    }

    void sendCode(String address, String what, String code) {
        lastCode.put(address, code);
        System.out.println("[standin] " + what + " code for " + address + ": " + code);
    }

    // ---- small helpers ----
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts key/value pairs into o. */
    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
