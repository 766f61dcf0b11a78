/*
 * Plain stand-in for the app's cloud HTTP API (and the few fixed outside hosts it names): every
 * path answers from the state StandInServer keeps. POST bodies are one JSON object (chunked);
 * GETs carry their parameters in the query. Always HTTP 200 with
 * {"code":200,"result":..,"msg":..,"info":..}.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Binding;
import standin.StandInServer.Ctrl;
import standin.StandInServer.Device;
import standin.StandInServer.Gateway;
import standin.StandInServer.User;

import static standin.StandInServer.put;

class CloudApi implements HttpHandler {
    static final int SUB_USERS = 5;
    static final long CODE_LIFE = 10 * 60 * 1000L, INVITE_LIFE = 24 * 3600 * 1000L;
    // provinces {id, Chinese, English} and cities {id, province, Chinese, English} with the
    // reading of the weather station there {now, low, high, pm25, weather en/cn, wind en/cn}
    static final String[][] PROVINCES = {{"44", "广东", "Guangdong"}, {"11", "北京", "Beijing"}, {"31", "上海", "Shanghai"}};
    static final String[][] CITIES = {
            {"4403", "44", "深圳", "Shenzhen", "27", "24", "31", "38", "Cloudy", "多云", "South wind 2", "南风2级"},
            {"4401", "44", "广州", "Guangzhou", "28", "25", "32", "45", "Showers", "阵雨", "Southeast wind 3", "东南风3级"},
            {"1101", "11", "北京", "Beijing", "18", "11", "22", "85", "Sunny", "晴", "North wind 3", "北风3级"},
            {"3101", "31", "上海", "Shanghai", "21", "17", "24", "52", "Overcast", "阴", "East wind 2", "东风2级"}};

    // the paths the app calls; any other is not found
    static final java.util.Set<String> PATHS = new java.util.HashSet<>(java.util.Arrays.asList((
            "api/app/user/login user/getAuthCode user/doRegister user/forgotpassword search/terms/service app/version "
            + "app/country/province/list app/country/province/city/list app/getui/reported/info "
            + "app/getui/reported/device/info api/app/language/update users/profile api/app/user/logout "
            + "users/getBindAuthCode users/doBind gateway/list app/invite/touser app/feedback "
            + "api/app/feedback/fault api/app/ipcam/wsdk/list api/app/ipcam/wsdk/update api/app/ipcam/wsdk/delete "
            + "api/app/gateway/version/upgradeinfo api/app/gateway/base/info gateway/getgatewayinfo "
            + "edit/gateway/name api/app/gateway/secret/update api/app/remove/gateway/bind "
            + "api/app/gateway/area/update api/app/gateway/user/list app/invite/code app/remove/bind "
            + "api/app/user/remove/gateway/bymain api/app/gateway/alert/defence "
            + "api/app/gateway/alert/defence/update api/app/gateway/alert/allowRange/status "
            + "api/app/gateway/alert/allowRange/status/update api/app/gateway/alert/allowRange "
            + "api/app/gateway/alert/allowRange/update api/app/gateway/device/alert/push/switch/list/v1 "
            + "api/app/gateway/device/alert/push/switch/update/v1 app/get/ctrl device/list "
            + "api/app/device/condition/list app/device/listByCondition device/detail editor/device/name "
            + "app/device/getDeviceVersion app/search/timer api/app/robot/list app/info/robot "
            + "api/app/gateway/robot/mapping/list app/search/linkAge/list app/search/linkAge/info "
            + "api/app/gateway/device/log api/app/alert/log/list search/gateway/log reload/gateway/log "
            + "app/weather/outdoor app/weather/indoor").split(" ")));

    private final StandInServer s;
    private final Random random = new Random();
    private final java.util.Map<String, JSONObject> lastRow = new java.util.HashMap<>();

    CloudApi(StandInServer s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            JSONObject p = params(ex);
            if (path.startsWith("avatar/")) {
                send(ex, "image/png", avatar(path));
                return;
            }
            if (path.startsWith("app/download/")) {
                send(ex, "application/vnd.android.package-archive", ("release " + s.appVersion).getBytes("UTF-8"));
                return;
            }
            if (!PATHS.contains(path)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JSONObject reply;
            synchronized (s) {
                reply = answer(path, p);
            }
            send(ex, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, "application/json", "{\"code\":500,\"result\":2001,\"msg\":\"server error\"}".getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static JSONObject params(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String body = buf.toString("UTF-8").trim();
        JSONObject p = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] avatar(String path) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = StandInServer.md5(path).hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- replies ----
    static JSONObject reply(int result, Object info) {
        String msg;
        switch (result) {
            case 2003: msg = "success"; break;
            case 1004: msg = "access token invalid"; break;
            case 1001: msg = "wrong user name or password"; break;
            case 2001: msg = "auth code expired"; break;
            case 2002: msg = "already exists"; break;
            case 2007: msg = "no more sub-users allowed"; break;
            case 3000: msg = "not bound to this gateway"; break;
            case 3002: msg = "invite code expired"; break;
            case 5000: msg = "user already registered"; break;
            case 6000: msg = "only the main user may do this"; break;
            case 4000: msg = "parameter error"; break;
            default: msg = "failure";
        }
        JSONObject o = put(new JSONObject(), "code", 200, "result", result, "msg", msg);
        if (info != null) put(o, "info", info);
        return o;
    }

    static JSONObject ok(Object info) {
        return reply(2003, info);
    }

    static String str(JSONObject p, String key) {
        Object v = p.opt(key);
        return v == null ? "" : v.toString().trim();
    }

    static int num(JSONObject p, String key) {
        try {
            return (int) Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON array sent either raw or as its text. */
    static JSONArray array(JSONObject p, String key) {
        Object v = p.opt(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        try {
            return new JSONArray(str(p, key));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private User user(JSONObject p) {
        User u = s.users.get(str(p, "userid"));
        return u != null && u.tokens.contains(str(p, "accesstoken")) ? u : null;
    }

    private Gateway gateway(User u, JSONObject p) {
        Gateway g = s.gateways.get(str(p, "gatewayid"));
        return g != null && s.binding(g, u.uid) != null ? g : null;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- the paths ----
    JSONObject answer(String path, JSONObject p) {
        switch (path) {
            case "api/app/user/login": return login(p);
            case "user/getAuthCode": return authCode(p);
            case "user/doRegister": return register(p);
            case "user/forgotpassword": return resetPassword(p);
            case "search/terms/service":
                return ok(put(new JSONObject(), "content", "cn".equals(str(p, "lang"))
                        ? "使用本服务即表示您同意本条款：账号仅限本人使用，网关数据仅用于提供服务。"
                        : "By using this service you agree to these terms: the account is for your own use and gateway data is only used to provide the service."));
            case "app/version":
                return put(new JSONObject(), "code", 200, "result", 1, "msg", "success", "info", put(new JSONObject(),
                        "version", s.appVersion, "url", s.baseUrl() + "app/download/" + str(p, "name") + ".apk", "date", "2017-06-01"));
            case "app/country/province/list": {
                JSONArray a = new JSONArray();
                for (String[] r : PROVINCES) a.put(put(new JSONObject(), "province", name(r[1], r[2], p), "provinceID", r[0]));
                return ok(a);
            }
            case "app/country/province/city/list": {
                JSONArray a = new JSONArray();
                for (String[] r : CITIES) {
                    if (r[1].equals(str(p, "provinceID"))) a.put(put(new JSONObject(), "city", name(r[2], r[3], p), "cityID", r[0]));
                }
                return ok(a);
            }
            case "app/getui/reported/info":
            case "app/getui/reported/device/info":
                s.pushIds.add(p);
                return ok(null);
        }
        User u = user(p);
        if (u == null) return reply(1004, path.startsWith("users/") ? put(new JSONObject(), "result", 1004) : null);
        switch (path) {
            case "api/app/language/update":
                u.lang = str(p, "lang");
                return ok(null);
            case "users/profile":
                return ok(put(new JSONObject(), "avatar", "avatar/" + u.uid + ".png", "nickname", u.nickname,
                        "username", u.username, "phone", u.phone, "email", u.email));
            case "api/app/user/logout":
                u.tokens.remove(str(p, "accesstoken"));
                return ok(null);
            case "users/getBindAuthCode": return bindCode(u, p);
            case "users/doBind": return doBind(u, p);
            case "gateway/list": {
                JSONArray a = new JSONArray();
                for (Gateway g : s.gateways.values()) {
                    Binding b = s.binding(g, u.uid);
                    if (b != null) {
                        a.put(put(new JSONObject(), "gatewayname", g.name, "role", b.role, "gatewayid", g.id,
                                "sipaccount", g.sip, "secret", g.secret, "online", g.online ? 1 : 0));
                    }
                }
                return ok(a);
            }
            case "app/invite/touser": return redeem(u, p);
            case "app/feedback":
                if (array(p, "list").length() == 0) return reply(4000, null);
                s.feedback.add(put(new JSONObject(), "userid", u.uid, "tel", str(p, "tel"), "time", str(p, "inittime"),
                        "content", array(p, "list")));
                return ok(null);
            case "api/app/feedback/fault":
                if (array(p, "content").length() == 0) return reply(4000, null);
                s.feedback.add(put(new JSONObject(), "userid", u.uid, "tel", str(p, "contact"), "address", str(p, "address"),
                        "time", StandInServer.now(), "content", array(p, "content")));
                return ok(null);
            case "api/app/ipcam/wsdk/list": {
                JSONArray a = new JSONArray();
                for (JSONObject c : s.cameras) {
                    if (c.optString("userid").equals(u.uid)) {
                        a.put(put(new JSONObject(), "device_mac", c.opt("device_mac"), "device_id", c.opt("device_id"),
                                "device_name", c.opt("device_name"), "device_pwd", c.opt("device_pwd"),
                                "device_status", c.opt("device_status"), "id", c.opt("id"), "remark", c.opt("remark")));
                    }
                }
                return ok(a);
            }
            case "api/app/ipcam/wsdk/update": {
                if (str(p, "deviceid").isEmpty()) return reply(4001, null);
                JSONObject c = camera(u, str(p, "deviceid"));
                if (c == null) {
                    c = put(new JSONObject(), "userid", u.uid, "id", Integer.parseInt(s.next()), "device_id", str(p, "deviceid"));
                    s.cameras.add(c);
                }
                put(c, "gatewayid", str(p, "gatewayid"), "device_mac", str(p, "devicemac"), "device_name", str(p, "devicename"),
                        "device_pwd", str(p, "devicepwd"), "device_status", num(p, "devicestatus"), "remark", str(p, "remark"));
                return ok(null);
            }
            case "api/app/ipcam/wsdk/delete": {
                JSONObject c = camera(u, str(p, "deviceid"));
                if (c == null || !str(p, "sipaccount").equals(u.sipuid) || !str(p, "sippwd").equals(u.sippwd)) return reply(4001, null);
                s.cameras.remove(c);
                return ok(null);
            }
        }
        Gateway g = gateway(u, p);
        if (g == null) return reply(4000, null);
        return gatewayPath(path, p, u, g);
    }

    private JSONObject login(JSONObject p) {
        String name = str(p, "username"), pwd = str(p, "password").toLowerCase();
        if (name.isEmpty() || pwd.isEmpty()) return reply(4000, null);
        for (User u : s.users.values()) {
            if (name.equals(u.username) || name.equals(u.phone) || name.equals(u.email)) {
                return u.pwd.equals(pwd) ? ok(s.loginInfo(u)) : reply(1001, null);
            }
        }
        return reply(1001, null);
    }

    private boolean taken(String address, User except) {
        for (User u : s.users.values()) {
            if (u != except && (address.equals(u.username) || address.equals(u.phone) || address.equals(u.email))) return true;
        }
        return false;
    }

    private JSONObject authCode(JSONObject p) {
        String name = str(p, "username");
        if (name.isEmpty()) return reply(4000, null);
        if ("forgotpassword".equals(str(p, "usage"))) {
            // a code to set a new password: only for a registered user
            if (!taken(name, null)) return reply(4000, null);
            String code = code();
            s.codes.put("pwd:" + name, put(new JSONObject(), "code", code, "expires", System.currentTimeMillis() + CODE_LIFE));
            s.sendCode(name, "password reset", code);
            return ok(null);
        }
        if (taken(name, null)) return reply(5000, null);
        JSONObject pending = s.codes.get("reg:" + name);
        String uid = pending != null ? pending.optString("uid") : String.valueOf(10000 + Integer.parseInt(s.next()));
        String code = code();
        s.codes.put("reg:" + name, put(new JSONObject(), "uid", uid, "code", code, "expires", System.currentTimeMillis() + CODE_LIFE));
        s.sendCode(name, "register", code);
        return ok(put(new JSONObject(), "uid", uid));
    }

    private JSONObject register(JSONObject p) {
        String name = str(p, "username");
        JSONObject pending = s.codes.get("reg:" + name);
        if (taken(name, null)) return reply(5000, null);
        if (pending == null || str(p, "password").isEmpty()) return reply(4000, null);
        if (!str(p, "userid").isEmpty() && !str(p, "userid").equals(pending.optString("uid"))) return reply(4000, null);
        if (!pending.optString("code").equals(str(p, "authcode"))) return reply(4001, null);
        if (pending.optLong("expires") < System.currentTimeMillis()) return reply(2001, null);
        s.codes.remove("reg:" + name);
        return ok(put(new JSONObject(), "uid", s.newUser(pending.optString("uid"), name, str(p, "password"), str(p, "nickname")).uid));
    }

    private JSONObject resetPassword(JSONObject p) {
        String name = str(p, "username");
        JSONObject pending = s.codes.get("pwd:" + name);
        if (pending == null || !pending.optString("code").equals(str(p, "authcode"))) return reply(4001, null);
        if (pending.optLong("expires") < System.currentTimeMillis()) return reply(2001, null);
        if (str(p, "password").isEmpty()) return reply(4000, null);
        s.codes.remove("pwd:" + name);
        for (User u : s.users.values()) {
            if (name.equals(u.username) || name.equals(u.phone) || name.equals(u.email)) u.pwd = str(p, "password").toLowerCase();
        }
        return ok(null);
    }

    private JSONObject bindCode(User u, JSONObject p) {
        String address = str(p, "username");
        if (address.isEmpty()) return ok(put(new JSONObject(), "result", 4000));
        if (taken(address, u)) return ok(put(new JSONObject(), "result", 5000));
        String code = code();
        s.codes.put("bind:" + u.uid + ":" + address, put(new JSONObject(), "code", code, "expires", System.currentTimeMillis() + CODE_LIFE));
        s.sendCode(address, "phone/e-mail bind", code);
        return ok(put(new JSONObject(), "result", 2003));
    }

    private JSONObject doBind(User u, JSONObject p) {
        String address = str(p, "username");
        JSONObject pending = s.codes.get("bind:" + u.uid + ":" + address);
        if (pending == null || !pending.optString("code").equals(str(p, "authcode"))) return ok(put(new JSONObject(), "result", 4001));
        if (pending.optLong("expires") < System.currentTimeMillis()) return ok(put(new JSONObject(), "result", 2001));
        s.codes.remove("bind:" + u.uid + ":" + address);
        if ("2".equals(str(p, "type"))) u.email = address; else u.phone = address;
        return ok(put(new JSONObject(), "result", 2003));
    }

    private JSONObject redeem(User u, JSONObject p) {
        JSONObject invite = s.codes.get("inv:" + str(p, "code"));
        if (invite == null) return reply(4001, null);
        if (invite.optLong("expires") < System.currentTimeMillis()) return reply(3002, null);
        Gateway g = s.gateways.get(invite.optString("gatewayid"));
        if (g == null || s.binding(g, u.uid) != null) return reply(2002, null);
        s.codes.remove("inv:" + str(p, "code"));
        s.bind(g, u.uid, 0);
        return ok(null);
    }

    private JSONObject camera(User u, String deviceId) {
        for (JSONObject c : s.cameras) {
            if (c.optString("userid").equals(u.uid) && c.optString("device_id").equals(deviceId)) return c;
        }
        return null;
    }

    private static String name(String cn, String en, JSONObject p) {
        return "en".equals(str(p, "lang")) ? en : cn;
    }

    private static String version(int code) {
        return "V" + code / 10 + "." + code % 10;
    }

    private static String[] city(Gateway g) {
        for (String[] c : CITIES) {
            if (c[0].equals(g.cityId)) return c;
        }
        return CITIES[0];
    }

    private JSONObject deviceRow(Device d) {
        Ctrl main = d.ctrls.get(0);
        return put(new JSONObject(), "value", main.value, "actionid", main.actionId, "devicetype", d.type,
                "location", d.location, "name", d.name, "deviceid", d.id);
    }

    private JSONObject gatewayPath(String path, JSONObject p, User u, Gateway g) {
        Binding mine = s.binding(g, u.uid);
        Device d = StandInServer.deviceById(g, str(p, "deviceid"));
        switch (path) {
            case "api/app/gateway/version/upgradeinfo":
                if (g.upgradePolls > 0 && --g.upgradePolls == 0) g.firmware = s.firmwareCode;
                return ok(put(new JSONObject(), "upgrade", g.firmware < s.firmwareCode ? 1 : 0, "gateway_version_code", s.firmwareCode,
                        "now_gateway_version_code", g.firmware, "gateway_version_name", version(s.firmwareCode),
                        "gateway_version_url", s.baseUrl() + "firmware/gateway-" + s.firmwareCode + ".bin",
                        "gateway_version_date", "2017-05-20"));
            case "api/app/gateway/base/info": {
                String owner = "";
                for (Binding b : g.bindings) {
                    if (b.role == 1) owner = s.users.get(b.uid).username;
                }
                String[] c = city(g);
                boolean en = "en".equals(u.lang);
                return ok(put(new JSONObject(), "nickname", g.name, "commonaddress", province(c, en) + " " + (en ? c[3] : c[2]),
                        "firmwareversion", version(g.firmware), "gatewayid", g.id, "manager", owner, "activationtime", g.activation,
                        "onlinestatus", g.online ? 1 : 0, "softversion", version(g.firmware)));
            }
            case "gateway/getgatewayinfo":
                return ok(put(new JSONObject(), "nickname", g.name, "version", version(g.firmware), "init_time", g.activation,
                        "firmware_version", version(g.firmware)));
            case "edit/gateway/name": {
                String n = str(p, "nickname");
                if (n.isEmpty()) return reply(4000, null);
                for (Gateway o : s.gateways.values()) {
                    if (o.name.equals(n) && s.binding(o, u.uid) != null) return reply(2002, null);
                }
                g.name = n;
                return ok(null);
            }
            case "api/app/gateway/secret/update":
                if (str(p, "secret").isEmpty()) return reply(4000, null);
                g.secret = str(p, "secret");
                return ok(null);
            case "api/app/remove/gateway/bind":
                g.bindings.clear();
                s.gatewaysInRange.add(g.id);
                return ok(null);
            case "api/app/gateway/area/update":
                for (String[] c : CITIES) {
                    if (c[0].equals(str(p, "cityid")) && c[1].equals(str(p, "provinceid"))) {
                        g.cityId = c[0];
                        return ok(null);
                    }
                }
                return reply(4000, null);
            case "api/app/gateway/user/list": {
                JSONArray a = new JSONArray();
                for (Binding b : g.bindings) {
                    User o = s.users.get(b.uid);
                    a.put(put(new JSONObject(), "binddate", b.date, "userid", o.uid, "username", o.username, "role", b.role,
                            "headimg", "avatar/" + o.uid + ".png", "phone", o.phone, "email", o.email));
                }
                return ok(a);
            }
            case "app/invite/code": {
                String to = str(p, "mail").isEmpty() ? str(p, "phone") : str(p, "mail");
                if (to.isEmpty()) return reply(4000, null);
                if (mine.role != 1) return reply(6000, null);
                if (g.bindings.size() > SUB_USERS) return reply(2007, null);
                String code = code();
                s.codes.put("inv:" + code, put(new JSONObject(), "gatewayid", g.id, "from", u.uid, "to", to,
                        "expires", System.currentTimeMillis() + INVITE_LIFE));
                s.sendCode(to, "invite", code);
                return ok(null);
            }
            case "app/remove/bind":
                if (mine.role == 1) return reply(6000, null);
                g.bindings.remove(mine);
                return ok(null);
            case "api/app/user/remove/gateway/bymain": {
                if (mine.role != 1) return reply(6000, null);
                Binding b = s.binding(g, str(p, "receiverid"));
                if (b == null || b == mine) return reply(3000, null);
                g.bindings.remove(b);
                return ok(null);
            }
            case "api/app/gateway/alert/defence":
                return ok(put(new JSONObject(), "status", g.defence));
            case "api/app/gateway/alert/defence/update":
                g.defence = num(p, "status");
                return ok(null);
            case "api/app/gateway/alert/allowRange/status":
                return ok(put(new JSONObject(), "status", g.disturb));
            case "api/app/gateway/alert/allowRange/status/update":
                g.disturb = num(p, "status");
                return ok(null);
            case "api/app/gateway/alert/allowRange":
                return ok(new JSONArray().put(put(new JSONObject(), "start", g.rangeStart, "end", g.rangeEnd)));
            case "api/app/gateway/alert/allowRange/update": {
                JSONObject r = array(p, "range").optJSONObject(0);
                if (r == null) return reply(4000, null);
                g.rangeStart = num(r, "start");
                g.rangeEnd = num(r, "end");
                return ok(null);
            }
            case "api/app/gateway/device/alert/push/switch/list/v1": {
                JSONArray a = new JSONArray();
                for (Device x : g.devices) a.put(put(new JSONObject(), "nickname", x.name, "status", x.push, "devicetype", x.type, "deviceid", x.id));
                return ok(a);
            }
            case "api/app/gateway/device/alert/push/switch/update/v1":
                if (d == null) return reply(4000, null);
                d.push = num(p, "status");
                return ok(null);
            case "app/get/ctrl": {
                JSONArray a = new JSONArray();
                for (Device x : g.devices) {
                    for (Ctrl c : x.ctrls) {
                        a.put(put(new JSONObject(), "ctrlid", c.id, "deviceid", c.deviceId, "actionid", c.actionId, "value", c.value,
                                "inittime", c.time, "enable", 1));
                    }
                }
                return put(ok(a), "msg", g.id + "-" + g.ctrlVersion);
            }
            case "device/list": {
                JSONArray a = new JSONArray();
                for (Device x : g.devices) {
                    if (num(p, "devicetype") == 0 || num(p, "devicetype") == x.type) a.put(deviceRow(x));
                }
                return ok(a);
            }
            case "api/app/device/condition/list":
            case "app/device/listByCondition": {
                JSONArray a = new JSONArray();
                for (Device x : g.devices) {
                    String[] kind = StandInServer.KINDS.get(x.type);
                    boolean match = p.has("feature") ? kind[0].equals(str(p, "feature"))
                            : p.has("controll") ? kind[1].contains("c") : p.has("condition") && kind[1].contains("t");
                    if (match) a.put(put(deviceRow(x), "online", x.online));
                }
                return ok(a);
            }
            case "device/detail": {
                JSONArray a = new JSONArray();
                if (d != null) {
                    for (Ctrl c : d.ctrls) a.put(put(new JSONObject(), "ctrlid", c.id, "value", c.value, "inittime", c.time));
                }
                return ok(a);
            }
            case "editor/device/name":
                if (d == null || str(p, "nickname").isEmpty() || str(p, "location").isEmpty()) return reply(4000, null);
                d.name = str(p, "nickname");
                d.location = str(p, "location");
                return ok(null);
            case "app/device/getDeviceVersion":
                if (d == null) return reply(4000, null);
                return ok(put(new JSONObject(), "version", d.version, "init_time", d.initTime));
            case "app/search/timer": {
                JSONArray a = new JSONArray();
                for (JSONObject t : g.timers) {
                    if (t.optString("deviceid").equals(str(p, "deviceid"))) a.put(t);
                }
                return ok(a);
            }
            case "api/app/robot/list": {
                JSONArray a = new JSONArray();
                for (JSONObject r : g.robots) {
                    JSONObject row = put(new JSONObject(), "createtime", r.opt("createtime"), "robotname", r.opt("robotname"),
                            "enable", r.opt("enable"), "length", r.opt("length"), "robotid", r.opt("robotid"), "user", r.opt("user"),
                            "end", r.opt("end"), "begin", r.opt("begin"), "is_init", r.opt("is_init"), "is_set", r.has("timer") ? 1 : 0);
                    JSONObject t = r.optJSONObject("timer");
                    if (t != null) {
                        put(row, "alarm_time", t.opt("alarmtime"), "timerid", t.opt("timerid"), "loop", t.opt("loop"),
                                "timer_createtime", t.opt("createtime"));
                    }
                    a.put(row);
                }
                return ok(a);
            }
            case "app/info/robot": {
                JSONObject r = GatewaySide.find(g.robots, "robotid", str(p, "robotid"));
                if (r == null) return reply(4000, null);
                JSONArray a = new JSONArray();
                JSONArray members = r.optJSONArray("members");
                List<String> joined = new ArrayList<>();
                for (int i = 0; i < members.length(); i++) {
                    JSONObject m = members.optJSONObject(i);
                    Device x = StandInServer.deviceById(g, m.optString("deviceid"));
                    if (x == null) continue;
                    joined.add(x.id);
                    a.put(put(new JSONObject(), "join", 1, "nickname", x.name, "deviceid", x.id, "devicetype", x.type, "enable", "1",
                            "position", String.valueOf(i + 1), "value", m.opt("value"), "ctrlid", m.opt("ctrlid"), "robotid", r.opt("robotid")));
                }
                for (Device x : g.devices) {
                    if (!joined.contains(x.id) && StandInServer.KINDS.get(x.type)[1].contains("c")) {
                        a.put(put(new JSONObject(), "join", 0, "nickname", x.name, "deviceid", x.id, "devicetype", x.type));
                    }
                }
                return ok(a);
            }
            case "api/app/gateway/robot/mapping/list": {
                if (d == null) return reply(4000, null);
                JSONArray a = new JSONArray();
                for (String key : d.keys.keySet()) {
                    JSONObject r = GatewaySide.find(g.robots, "robotid", d.keys.get(key));
                    a.put(put(new JSONObject(), "robotname", r == null ? "" : r.opt("robotname"), "robotid", r == null ? "" : r.opt("robotid"),
                            "keyid", key));
                }
                return ok(a);
            }
            case "app/search/linkAge/list": {
                JSONArray a = new JSONArray();
                for (JSONObject l : g.linkages) {
                    a.put(put(new JSONObject(), "linkageid", l.opt("linkageid"), "linkagename", l.opt("linkagename"), "length", l.opt("length"),
                            "begin", l.opt("begin"), "end", l.opt("end"), "createtime", l.opt("createtime"),
                            "triggered", String.valueOf(l.optJSONArray("triggers").length()), "enable", l.opt("enable")));
                }
                return ok(a);
            }
            case "app/search/linkAge/info": {
                JSONObject l = GatewaySide.find(g.linkages, "linkageid", str(p, "linkageid"));
                if (l == null) return reply(4000, null);
                JSONArray actions = new JSONArray(), triggers = new JSONArray();
                JSONArray la = l.optJSONArray("actions"), lt = l.optJSONArray("triggers");
                for (int i = 0; i < la.length(); i++) {
                    JSONObject m = la.optJSONObject(i);
                    Device x = StandInServer.deviceById(g, m.optString("deviceid"));
                    actions.put(put(new JSONObject(), "deviceid", m.opt("deviceid"), "ctrlid", m.opt("ctrlid"), "value", m.opt("value"),
                            "devicetype", x.type, "nickname", x.name, "enable", "1", "position", x.location));
                }
                for (int i = 0; i < lt.length(); i++) {
                    JSONObject m = lt.optJSONObject(i);
                    Device x = StandInServer.deviceById(g, m.optString("deviceid"));
                    triggers.put(put(new JSONObject(), "deviceid", m.opt("deviceid"), "ctrlid", m.opt("ctrlid"), "devicetype", x.type,
                            "valueArray", m.opt("valueArray"), "enable", "1", "nickname", x.name, "rule", m.optString("rule"),
                            "triggeredid", m.opt("triggeredid"), "position", x.location));
                }
                return ok(put(new JSONObject(), "linkagelist", actions, "triggeredlist", triggers));
            }
            case "api/app/gateway/device/log": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : g.log) {
                    if (r.optString("deviceid").equals(str(p, "deviceid"))) rows.add(r);
                }
                JSONArray a = new JSONArray();
                for (JSONObject r : page(u.uid + path + str(p, "deviceid"), rows, "eventtime", str(p, "date"), num(p, "pagecount"))) {
                    a.put(put(new JSONObject(), "value", r.opt("value"), "ctrlid", r.opt("ctrlid"), "userid", r.opt("userid"),
                            "eventtime", r.opt("eventtime"), "deviceid", r.opt("deviceid"), "devicetype", r.opt("devicetype")));
                }
                return ok(a);
            }
            case "api/app/alert/log/list": {
                JSONArray a = new JSONArray();
                for (JSONObject r : page(u.uid + path + g.id, g.alerts, "date", str(p, "date"), num(p, "pagecount"))) {
                    a.put(put(new JSONObject(), "content", r.opt("content"), "date", r.opt("date")));
                }
                return ok(a);
            }
            case "search/gateway/log":
            case "reload/gateway/log": {
                JSONArray a = new JSONArray();
                for (JSONObject r : page(u.uid + "gateway/log" + g.id, g.log, "eventtime", str(p, "eventtime"), 20)) {
                    User who = s.users.get(r.optString("userid"));
                    a.put(put(new JSONObject(), "devicetype", r.opt("devicetype"), "devicename", r.opt("devicename"),
                            "cmdcode", r.opt("cmdcode"), "nickname", who == null ? "" : who.nickname, "status", r.opt("value"),
                            "user", who == null ? "" : who.username, "endpoint", r.opt("endpoint"), "eventtime", r.opt("eventtime")));
                }
                return ok(a);
            }
            case "app/weather/outdoor": {
                String[] c = city(g);
                boolean en = "en".equals(str(p, "lang"));
                return ok(put(new JSONObject(), "area", en ? c[3] : c[2], "date", StandInServer.now().substring(0, 10),
                        "now_temperature", c[4], "pm25", c[7], "temperature", c[5] + "~" + c[6] + "℃",
                        "weather", en ? c[8] : c[9], "wind", en ? c[10] : c[11]));
            }
            case "app/weather/indoor":
                return ok(put(new JSONObject(), "co2", indoor(g, StandInServer.CO2), "humidity", indoor(g, StandInServer.HUMIDITY),
                        "pm25", indoor(g, StandInServer.PM25), "temperature", indoor(g, StandInServer.TEMP)));
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private static String province(String[] city, boolean en) {
        for (String[] pr : PROVINCES) {
            if (pr[0].equals(city[1])) return en ? pr[2] : pr[1];
        }
        return "";
    }

    /** Mean of the indoor sensors' readings of that kind on the gateway, "--" with none. */
    private static String indoor(Gateway g, String actionId) {
        double sum = 0;
        int n = 0;
        for (Device d : g.devices) {
            Ctrl c = StandInServer.ctrl(d, actionId);
            if (c != null && d.type != 20 && d.online.equals("0")) {
                try {
                    sum += Double.parseDouble(c.value);
                    n++;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return n == 0 ? "--" : String.valueOf(Math.round(sum / n));
    }

    /**
     * Up to count rows, newest first. A cursor equal to the time of the last row this user was
     * given from that list asks for the rows after it; any other cursor asks for the rows not newer
     * than that time (compared by their digits).
     */
    private List<JSONObject> page(String memo, List<JSONObject> rows, String key, String cursor, int count) {
        List<JSONObject> list = new ArrayList<>(rows);
        Collections.reverse(list);
        JSONObject last = lastRow.get(memo);
        int from = list.indexOf(last) + 1;
        if (from == 0 || !last.optString(key).equals(cursor)) {
            String limit = (cursor.replaceAll("\\D", "") + "99999999999999").substring(0, 14);
            for (from = 0; from < list.size() && !cursor.isEmpty()
                    && list.get(from).optString(key).replaceAll("\\D", "").compareTo(limit) > 0; from++) {
            }
        }
        List<JSONObject> out = new ArrayList<>(list.subList(from, Math.min(list.size(), from + (count > 0 ? count : 10))));
        if (!out.isEmpty()) lastRow.put(memo, out.get(out.size() - 1));
        return out;
    }
}
