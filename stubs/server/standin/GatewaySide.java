/*
 * Plain stand-in for the home gateway's side: its SIP instant messages and the add-gateway
 * wizard's bind datagram, both on UDP at 127.0.0.1.
 * SIP datagram (UTF-8): "<METHOD> <request-uri>\nFrom: <from-uri>\n\n<body>". REGISTER records the
 * sender's address for the uid of its From URI; MESSAGE to sip:<gateway sip account>@.. carries
 * the app's JSON command, which the gateway applies to StandInServer's state before it answers with
 * MESSAGEs {"type","gatewayid","userid","msg":{"ctrlid","value","inittime"}} about 300 ms later.
 * Bind datagram: {"wifi_ssid","wifi_pwd","user_id":<sip uid>} binds a gateway in AP mode to that
 * user and is answered {"gateway_sn","result"}.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Binding;
import standin.StandInServer.Ctrl;
import standin.StandInServer.Device;
import standin.StandInServer.Gateway;
import standin.StandInServer.User;

import static standin.StandInServer.put;

class GatewaySide {
    static final long DELAY = 300, PAIRING_WINDOW = 30000;

    private final StandInServer s;
    private final DatagramSocket sip, bind;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-gateway");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, SocketAddress> registered = new HashMap<>();   // sip uid -> address
    private final Map<String, String> pairingFor = new HashMap<>();          // gateway id -> sip uid
    private final List<JSONObject> received = new ArrayList<>();

    GatewaySide(StandInServer s, int sipPort, int bindPort) throws Exception {
        this.s = s;
        sip = new DatagramSocket(new InetSocketAddress("127.0.0.1", sipPort));
        bind = new DatagramSocket(new InetSocketAddress("127.0.0.1", bindPort));
        listen(sip, true);
        listen(bind, false);
    }

    int sipPort() {
        return sip.getLocalPort();
    }

    int bindPort() {
        return bind.getLocalPort();
    }

    void close() {
        timer.shutdownNow();
        sip.close();
        bind.close();
    }

    synchronized boolean registered(String sipUid) {
        return registered.containsKey(sipUid);
    }

    synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private void listen(final DatagramSocket socket, final boolean isSip) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                    if (isSip) sipDatagram(text, packet.getSocketAddress()); else bindDatagram(text, packet.getSocketAddress());
                } catch (Exception e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, isSip ? "standin-sip" : "standin-bind");
        t.setDaemon(true);
        t.start();
    }

    // ---- add-gateway wizard ----
    private void bindDatagram(String text, SocketAddress from) throws Exception {
        JSONObject in = new JSONObject(text.trim());
        JSONObject out;
        synchronized (s) {
            User u = null;
            for (User x : s.users.values()) {
                if (x.sipuid.equals(in.optString("user_id"))) u = x;
            }
            Gateway g = s.gatewaysInRange.isEmpty() ? null : s.gateways.get(s.gatewaysInRange.get(s.gatewaysInRange.size() - 1));
            if (g == null) {
                g = s.newGateway(null);
                s.gatewaysInRange.add(g.id);
            }
            if (u != null) {
                s.bind(g, u.uid, 1);
                g.ssid = in.optString("wifi_ssid");
            }
            out = put(new JSONObject(), "gateway_sn", g.id, "result", u != null ? 1 : 0);
        }
        byte[] b = out.toString().getBytes("UTF-8");
        bind.send(new DatagramPacket(b, b.length, from));
    }

    // ---- SIP ----
    private static String user(String uri) {
        String u = uri.trim().replaceFirst("^<?sip:", "");
        return u.contains("@") ? u.substring(0, u.indexOf('@')) : u;
    }

    private void sipDatagram(String text, SocketAddress from) throws Exception {
        // This stub frames a datagram by bare "\n" line breaks and one blank line before the body,
        // unlike standard SIP, which ends lines with CRLF and sizes the body by Content-Length; a
        // CRLF-framed message never matches "\n\n" here, so its MESSAGE body is never read.
        String[] parts = text.split("\n\n", 2);
        String[] head = parts[0].split("\n");
        String[] start = head[0].trim().split(" ");
        String fromUid = "";
        for (String h : head) {
            if (h.startsWith("From:")) fromUid = user(h.substring(5));
        }
        // A REGISTER only records the sender's address in this stub and gets no reply, unlike a
        // standard SIP registrar, which answers every REGISTER with a final response such as 200
        // OK; MESSAGE requests below likewise get no direct response, only the later gateway
        // MESSAGEs.
        if (start[0].equals("REGISTER")) {
            synchronized (this) {
                registered.put(fromUid, from);
            }
            return;
        }
        if (!start[0].equals("MESSAGE") || parts.length < 2) return;
        JSONObject body = new JSONObject(parts[1].trim());
        synchronized (this) {
            received.add(body);
            if (!registered.containsKey(fromUid)) registered.put(fromUid, from);
        }
        List<Object[]> replies = new ArrayList<>();
        Gateway g = null;
        synchronized (s) {
            User u = null;
            for (User x : s.users.values()) {
                if (x.sipuid.equals(fromUid)) u = x;
            }
            for (Gateway x : s.gateways.values()) {
                if (x.sip.equals(user(start[1]))) g = x;
            }
            if (u == null || g == null || !g.online || s.binding(g, u.uid) == null) return;
            apply(g, u, body, replies);
        }
        for (int i = 0; i < replies.size(); i++) {
            Object[] r = replies.get(i);
            send(g, (String) r[0], (Integer) r[1], (String) r[2], (String) r[3], DELAY * (i + 1));
        }
    }

    /** Sends a gateway message to one user (by sip uid) or, with null, to every bound user. */
    private void send(final Gateway g, final String sipuid, final int type, final String ctrlId, final String value, long delay) {
        timer.schedule(() -> {
            List<User> to = new ArrayList<>();
            synchronized (s) {
                for (Binding b : g.bindings) {
                    User u = s.users.get(b.uid);
                    if (sipuid == null || u.sipuid.equals(sipuid)) to.add(u);
                }
                if (to.isEmpty() && sipuid != null) {
                    for (User u : s.users.values()) {
                        if (u.sipuid.equals(sipuid)) to.add(u);
                    }
                }
            }
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            for (User u : to) {
                SocketAddress address;
                synchronized (this) {
                    address = registered.get(u.sipuid);
                }
                if (address == null) continue;
                JSONObject msg = put(new JSONObject(), "ctrlid", ctrlId, "value", value, "inittime", time);
                String here = "@127.0.0.1:" + sip.getLocalPort();
                String text = "MESSAGE sip:" + u.sipuid + here + "\nFrom: sip:" + g.sip + here + "\n\n"
                        + put(new JSONObject(), "type", type, "gatewayid", g.id, "userid", u.uid, "msg", msg);
                try {
                    byte[] b = text.getBytes("UTF-8");
                    sip.send(new DatagramPacket(b, b.length, address));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    void notifyUsers(Gateway g, int type, String ctrlId, String value) {
        send(g, null, type, ctrlId, value, 0);
    }

    /** A device was put in pairing mode: gateways waiting for one include it or reset it. */
    void deviceArrived() {
        List<Object[]> replies = new ArrayList<>();
        synchronized (s) {
            for (Gateway g : s.gateways.values()) pair(g, replies);
        }
        for (Object[] r : replies) send((Gateway) r[4], (String) r[0], (Integer) r[1], (String) r[2], (String) r[3], DELAY);
    }

    /** Inclusion takes the device in range into the gateway; exclusion resets it (it stays in range). */
    private void pair(Gateway g, List<Object[]> replies) {
        if (s.devicesInRange.isEmpty() || !(g.including || g.excluding)) return;
        String to = pairingFor.get(g.id);
        if (g.including) {
            int type = s.devicesInRange.remove(0);
            Device d = s.newDevice(g, type, "Device" + s.next(), "Home");
            g.including = false;
            replies.add(new Object[]{to, 7, d.id, "2", g});
        } else {
            g.excluding = false;
            replies.add(new Object[]{to, 8, "", "2", g});
        }
    }

    private void pairingTimeout(final Gateway g, final boolean inclusion) {
        timer.schedule(() -> {
            String to;
            synchronized (s) {
                if (inclusion ? !g.including : !g.excluding) return;
                if (inclusion) g.including = false; else g.excluding = false;
                to = pairingFor.get(g.id);
            }
            send(g, to, inclusion ? 7 : 8, "", "255", 0);
        }, PAIRING_WINDOW, TimeUnit.MILLISECONDS);
    }

    static JSONObject find(List<JSONObject> list, String key, String id) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(id)) return o;
        }
        return null;
    }

    /** Trigger values kept as the text of a number array, whole numbers without ".0". */
    private static String values(Object v) {
        JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < a.length(); i++) {
            double x = a.optDouble(i);
            b.append(i > 0 ? "," : "").append(x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(x));
        }
        return b.append("]").toString();
    }

    private static JSONArray members(JSONObject msg) {
        JSONArray in = msg.optJSONArray("position"), out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject m = in.optJSONObject(i);
            out.put(put(new JSONObject(), "ctrlid", m.optString("ctrlid"), "value", m.optString("value"), "deviceid", m.optString("deviceid")));
        }
        return out;
    }

    /** Applies one command to the state; the replies to send go into out as {sip uid or null, type, ctrlid, value}. */
    private void apply(Gateway g, User u, JSONObject body, List<Object[]> out) {
        JSONObject m = body.optJSONObject("msg");
        if (m == null) m = new JSONObject();
        String me = u.sipuid, created = body.optString("createtime", StandInServer.now());
        int type = body.optInt("type");
        String op = type == 2 ? m.optString("value") : m.optString("type");
        switch (type) {
            case 1: {
                Ctrl c = StandInServer.ctrlById(g, m.optString("ctrlid"));
                Device d = c == null ? null : StandInServer.deviceById(g, c.deviceId);
                if (d == null || !d.online.equals("0")) {
                    out.add(new Object[]{me, 5, m.optString("ctrlid"), "255"});
                } else {
                    s.setValue(g, d, c, m.optString("value"), u.uid, 1);
                    out.add(new Object[]{null, 5, c.id, c.value});
                }
                break;
            }
            case 2: {
                JSONObject r = find(g.robots, "robotid", m.optString("sceneid"));
                switch (op) {
                    case "1":
                        if (m.optString("scenename").isEmpty()) {
                            out.add(new Object[]{me, 2, "", "2"});
                            break;
                        }
                        r = put(new JSONObject(), "robotid", s.next(), "is_init", "0", "enable", "1", "createtime", StandInServer.now(),
                                "user", u.username);
                        g.robots.add(r);
                        // fall through: a new robot takes its name and members like a changed one
                    case "2":
                        if (r == null) {
                            out.add(new Object[]{me, 2, "", "4"});
                            break;
                        }
                        put(r, "robotname", m.optString("scenename", r.optString("robotname")), "members", members(m),
                                "begin", m.optString("begin"), "length", m.optString("length"), "end", m.optString("end"));
                        out.add(new Object[]{me, 2, r.optString("robotid"), op.equals("1") ? "1" : "3"});
                        break;
                    case "3":
                        if (r != null) {
                            g.robots.remove(r);
                            for (Device d : g.devices) {
                                for (Map.Entry<String, String> k : d.keys.entrySet()) {
                                    if (k.getValue().equals(r.optString("robotid"))) k.setValue("");
                                }
                            }
                        }
                        out.add(new Object[]{me, 2, m.optString("sceneid"), r != null ? "5" : "6"});
                        break;
                    case "4":
                    case "9":
                        if (r != null) run(g, u, r, out);
                        if (op.equals("4")) out.add(0, new Object[]{me, 2, m.optString("sceneid"), r != null ? "7" : "8"});
                        break;
                    case "6":
                    case "7":
                    case "8": {
                        Ctrl c = StandInServer.ctrlById(g, m.optString("ctrlid"));
                        Device d = c == null ? null : StandInServer.deviceById(g, c.deviceId);
                        boolean done = d != null && d.keys.containsKey(m.optString("mapid")) && (op.equals("8") || r != null);
                        if (done) d.keys.put(m.optString("mapid"), op.equals("8") ? "" : r.optString("robotid"));
                        out.add(new Object[]{me, 2, m.optString("ctrlid"), op.equals("8") ? (done ? "5" : "6") : (done ? "1" : "2")});
                        break;
                    }
                }
                break;
            }
            case 3: {
                JSONObject l = find(g.linkages, "linkageid", m.optString("linkageid"));
                String id = m.optString("linkageid");
                switch (op) {
                    case "1":
                    case "2": {
                        JSONArray triggers = new JSONArray(), in = m.optJSONArray("trigger");
                        List<String> keys = new ArrayList<>();
                        for (int i = 0; in != null && i < in.length(); i++) {
                            JSONObject t = in.optJSONObject(i);
                            triggers.put(put(new JSONObject(), "ctrlid", t.optString("ctrlid"), "deviceid", t.optString("deviceid"),
                                    "valueArray", values(t.opt("valueArray")), "rule", t.optString("rule"), "triggeredid", s.next()));
                            keys.add(t.optString("ctrlid") + values(t.opt("valueArray")));
                        }
                        boolean same = false;
                        for (JSONObject o : g.linkages) {
                            List<String> other = new ArrayList<>();
                            JSONArray ot = o.optJSONArray("triggers");
                            for (int i = 0; i < ot.length(); i++) other.add(ot.optJSONObject(i).optString("ctrlid") + ot.optJSONObject(i).optString("valueArray"));
                            same |= o != l && other.containsAll(keys) && keys.containsAll(other);
                        }
                        if (same) {
                            out.add(new Object[]{me, 3, id, "11"});
                            break;
                        }
                        if (op.equals("1") ? keys.isEmpty() : l == null) {
                            out.add(new Object[]{me, 3, id, op.equals("1") ? "2" : "4"});
                            break;
                        }
                        if (l == null) {
                            l = put(new JSONObject(), "linkageid", s.next(), "createtime", StandInServer.now(), "enable", "1");
                            g.linkages.add(l);
                        }
                        put(l, "linkagename", m.optString("linkagename"), "begin", m.optString("begin"), "length", m.optString("length"),
                                "end", m.optString("end"), "actions", members(m), "triggers", triggers);
                        out.add(new Object[]{me, 3, l.optString("linkageid"), op.equals("1") ? "1" : "3"});
                        break;
                    }
                    case "3":
                        if (l != null) g.linkages.remove(l);
                        out.add(new Object[]{me, 3, id, l != null ? "5" : "6"});
                        break;
                    case "4":
                    case "5":
                        if (l != null) put(l, "enable", op.equals("4") ? "1" : "0");
                        out.add(new Object[]{me, 3, id, op.equals("4") ? (l != null ? "7" : "8") : (l != null ? "9" : "10")});
                        break;
                }
                break;
            }
            case 4: {
                JSONObject t = find(g.timers, "timerid", m.optString("timingid"));
                String id = m.optString("timingid");
                switch (op) {
                    case "1":
                    case "2": {
                        Ctrl c = StandInServer.ctrlById(g, m.optString("ctrlid"));
                        if (c == null || (op.equals("2") && t == null)) {
                            out.add(new Object[]{me, 4, id, op.equals("1") ? "2" : "4"});
                            break;
                        }
                        if (op.equals("1")) {
                            t = put(new JSONObject(), "timerid", s.next(), "createtime", created, "enable", "1");
                            g.timers.add(t);
                        }
                        put(t, "deviceid", c.deviceId, "ctrlid", c.id, "value", m.optString("value"), "alarmtime", m.optString("alarmtime"),
                                "loop", m.has("loop") ? m.optJSONArray("loop") : new JSONArray());
                        out.add(new Object[]{me, 4, t.optString("timerid"), op.equals("1") ? "1" : "3"});
                        break;
                    }
                    case "3":
                        if (t != null) g.timers.remove(t);
                        out.add(new Object[]{me, 4, id, t != null ? "5" : "6"});
                        break;
                    case "4":
                    case "5":
                        if (t != null) put(t, "enable", op.equals("4") ? "1" : "0");
                        out.add(new Object[]{me, 4, id, op.equals("4") ? (t != null ? "7" : "8") : (t != null ? "9" : "10")});
                        break;
                }
                break;
            }
            case 7:
            case 8:
                if (type == 7) g.including = m.optString("value").equals("0");
                else g.excluding = m.optString("value").equals("0");
                pairingFor.put(g.id, me);
                out.add(new Object[]{me, type, "", m.optString("value").equals("0") ? "0" : "1"});
                if (m.optString("value").equals("0")) {
                    List<Object[]> paired = new ArrayList<>();
                    pair(g, paired);
                    for (Object[] p : paired) out.add(new Object[]{p[0], p[1], p[2], p[3]});
                    if (paired.isEmpty()) pairingTimeout(g, type == 7);
                }
                break;
            case 10: {
                boolean owner = s.binding(g, u.uid).role == 1;
                if (owner) {
                    g.bindings.clear();
                    s.gatewaysInRange.add(g.id);
                }
                out.add(new Object[]{me, 10, "", owner ? "1" : "0"});
                break;
            }
            case 11: {
                Device d = StandInServer.deviceById(g, m.optString("ctrlid"));
                if (d != null) s.removeDevice(g, d);
                out.add(new Object[]{me, 11, m.optString("ctrlid"), d != null ? "1" : "0"});
                break;
            }
            case 16:
                if (!m.optString("wifi_ssid").isEmpty()) g.ssid = m.optString("wifi_ssid");
                out.add(new Object[]{me, 16, "", m.optString("wifi_ssid").isEmpty() ? "1" : "0"});
                break;
            case 17: {
                JSONObject r = find(g.robots, "robotid", m.optString("robotid"));
                JSONObject t = r == null ? null : r.optJSONObject("timer");
                boolean done = op.equals("1") ? r != null && t == null : t != null;
                if (done && op.equals("3")) {
                    r.remove("timer");
                } else if (done) {
                    if (t == null) {
                        t = put(new JSONObject(), "timerid", s.next(), "createtime", created);
                        put(r, "timer", t);
                    }
                    put(t, "alarmtime", m.optString("alarmtime"), "loop", m.has("loop") ? m.optJSONArray("loop") : new JSONArray());
                }
                int base = op.equals("1") ? 1 : op.equals("2") ? 3 : 5;
                out.add(new Object[]{me, 17, m.optString("robotid"), String.valueOf(done ? base : base + 1)});
                break;
            }
            case 18: {
                boolean older = g.firmware < s.firmwareCode;
                if (older) g.upgradePolls = 3;
                out.add(new Object[]{me, 18, "", older ? "1" : "0"});
                break;
            }
        }
    }

    /** Runs a robot: each member's control takes its value, and bound users hear of each change. */
    private void run(Gateway g, User u, JSONObject r, List<Object[]> out) {
        JSONArray members = r.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject mb = members.optJSONObject(i);
            Ctrl c = StandInServer.ctrlById(g, mb.optString("ctrlid"));
            Device d = c == null ? null : StandInServer.deviceById(g, c.deviceId);
            if (d != null && d.online.equals("0")) {
                s.setValue(g, d, c, mb.optString("value"), u.uid, 2);
                out.add(new Object[]{null, 5, c.id, c.value});
            }
        }
    }
}
