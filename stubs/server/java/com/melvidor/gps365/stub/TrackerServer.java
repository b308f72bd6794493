/*
 * Stand-in for the GPS tracker server that the app calls: Config.SERVER_URL + "api_*.php", "app_*.php",
 * "apk_*.php", "web_*.php", "post_*.php", "notice.php" (also the Retrofit paths of api/CommonService), the
 * hosts of its own (app_oil/app_restart, api_voice, the icon and ad folders, the share pages, the SIM query,
 * address look-ups from stubs/places.csv) and, through FtpStandIn, its FTP server on port 2108. The real
 * server, which commands devices, is not rebuilt: this answers each path at once (a chat send as across a network)
 * in the shape the app's code parses, from a state kept in memory and seeded from stubs/server/seed.json (read from the working folder).
 * stubs/hosts (-Djdk.net.hosts.file) maps the app's host names to 127.0.0.1, where this listens on port 80,
 * and on port 443 for HTTPS with the same routes (address look-ups, api_sfb.php), under the self-signed
 * certificate of stubs/server/stand-in.p12 that the JVM trusts through stubs/server/trust.p12 (pom.xml's argLine).
 */
package com.melvidor.gps365.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TrackerServer {
    private static final String KEY = "gps365.stub.TrackerServer";
    private static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String Y = "{\"result\":\"Y\"}", N = "{\"result\":\"N\"}";
    /**
     * 18 characters, the length the screens take for an error reply; also the device lists' refusal (api_mlist,
     * api_ilist), which the failover passes on to the login screen ("Error") and the map tab's refresh takes for one.
     */
    private static final String ERROR = "{\"result\":\"Error\"}";
    /** The agent and QR logins' refusal (api_alist, api_qlist): contains "error" (LoginActivity's check) but no "Err" and is not 18 long, so the failover passes it on. */
    private static final String LOGIN_ERROR = "{\"result\":\"Login error\"}";

    private final JsonObject seed, users, agents, devices;
    /** Files stored over FTP, by file name; also served at /icon/, /adv/ and /pay/ (payment receipts). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private int nextNum = 1000;
    private final JsonArray feedback = new JsonArray();

    /** Starts the HTTP stand-in (127.0.0.1:80), its HTTPS twin (443) and the FTP stand-in (127.0.0.1:2108) once per JVM. */
    public static HttpServer ensureStarted() throws IOException {
        synchronized (System.getProperties()) {
            // Kept in the system properties, not a static field: each Robolectric sandbox loads this class again.
            Object running = System.getProperties().get(KEY);
            if (running != null) {
                return (HttpServer) running;
            }
            TrackerServer s = new TrackerServer(Paths.get("stubs/server/seed.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", s::serve);
            http.setExecutor(Executors.newCachedThreadPool(daemon("tracker-stand-in-http")));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(Paths.get("stubs/server/stand-in.p12"), "stand-in".toCharArray())));
            https.createContext("/", s::serve);
            https.setExecutor(Executors.newCachedThreadPool(daemon("tracker-stand-in-https")));
            https.start();
            new FtpStandIn(s.files, s::stored).start(2108);
            System.getProperties().put(KEY, http);
            return http;
        }
    }

    /**
     * A file stored over FTP named "sender#imei#yyyyMMddHHmmss..." (a voice clip "...#size.amr", a photo "...#size.jpg"
     * or, taken on command, "....jpg") joins that device's chat, as the server lists what a device or the app uploaded.
     * Its sender is "sender_@imei_seconds" (ItemChatAdapter shows the part before "_@" and a clip's seconds), counted
     * from a clip's AMR frames of 20 ms, 0 for a photo.
     */
    private synchronized void stored(String name, byte[] body) {
        String[] f = name.split("#");
        // a payment receipt ("...paym@...") goes to the staff inbox (api_reply.php?typ=pay), not to the chat
        if (f.length >= 3 && !f[0].contains("paym@") && devices.has(f[1]) && f[2].matches("\\d{14}.*")) {
            String t = TF.format(LocalDateTime.parse(f[2].substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            String sender = f[0];
            int seconds = 0;
            if (name.endsWith(".amr")) {
                int[] size = {13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1};
                int frames = 0;
                for (int i = 6; i < body.length; i += size[(body[i] >> 3) & 15]) {
                    frames++;
                }
                seconds = Math.max(1, frames / 50);
            }
            list(devices.getAsJsonObject(f[1]), "chat").add(obj("name", sender + "_@" + f[1] + "_" + seconds, "msg", name, "updatetime", t));
        }
    }

    /** TLS with the key and self-signed certificate of a PKCS12 key store. */
    private static SSLContext tls(Path keyStore, char[] password) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private TrackerServer(Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), UTF_8)).getAsJsonObject();
        users = seed.getAsJsonObject("users");
        agents = seed.getAsJsonObject("agents");
        devices = seed.getAsJsonObject("devices");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        for (Map.Entry<String, JsonElement> e : devices.entrySet()) {
            prepare(e.getKey(), e.getValue().getAsJsonObject(), now);
        }
        JsonObject notice = seed.getAsJsonObject("notice");
        notice.addProperty("starttime", TF.format(now.minusMinutes(notice.remove("startago").getAsLong())));
        notice.addProperty("endtime", TF.format(now.plusMinutes(notice.remove("endin").getAsLong())));
        registerRoutes();
        // the payment screen's "sample" link (ImageViewActivity: SERVER_BANNER + "adv/sample.jpg"): a plain placeholder picture
        files.put("sample.jpg", Files.readAllBytes(seedFile.resolveSibling("sample.jpg")));
    }

    // ---------------------------------------------------------------- seed → state

    /** Fills a device's row, settings, route (yesterday and today), chat, alerts and health samples. */
    private void prepare(String imei, JsonObject d, LocalDateTime now) {
        JsonObject set = seed.getAsJsonObject("defaults").deepCopy();
        if (d.has("set")) {
            d.getAsJsonObject("set").entrySet().forEach(e -> set.add(e.getKey(), e.getValue()));
        }
        set.add("pw", d.remove("pw"));
        d.add("set", set);
        JsonArray path = d.getAsJsonArray("path"), route = new JsonArray(), health = new JsonArray();
        for (int day = 1; day >= 0; day--) {
            LocalDateTime end = now.minusDays(day);
            for (int k = 0; k < 20; k++) {
                double f = k * (path.size() - 1) / 19.0;
                int i = Math.min((int) f, path.size() - 2);
                JsonArray a = path.get(i).getAsJsonArray(), b = path.get(i + 1).getAsJsonArray();
                double lat = a.get(0).getAsDouble() + (b.get(0).getAsDouble() - a.get(0).getAsDouble()) * (f - i);
                double lng = a.get(1).getAsDouble() + (b.get(1).getAsDouble() - a.get(1).getAsDouble()) * (f - i);
                String time = TF.format(end.minusMinutes(3L * (19 - k)));
                int spd = a.equals(b) ? 0 : 20 + k % 3 * 5;
                int source = d.has("lbs") && d.getAsJsonArray("lbs").contains(new JsonPrimitive(k)) ? 2 : 1;
                JsonObject p = obj("num", String.valueOf(nextNum++), "updatetime", time,
                        "gps", String.format(Locale.US, "%s,9,%d,%d,90,%.6f,%.6f,30,", time, source, spd, lat, lng)
                                + (d.has("region") ? "," + d.get("region").getAsString() : ""));
                p.addProperty("spd", spd);
                // web_route's rows carry the position's source apart too (OrbitLineActivity's filter: 1 GPS, 2 LBS)
                p.addProperty("source", source);
                route.add(p);
            }
            if (d.has("health")) {
                JsonObject h = d.getAsJsonObject("health");
                for (int k = 11; k >= 0; k--) {
                    LocalDateTime t = end.minusHours(2L * k);
                    String sample = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(t)
                            + String.format("%04d%02X%03X%05X%04X", h.get("tmp").getAsInt() + k % 3 * 5,
                            h.get("heart").getAsInt() + k, 420, h.get("steps").getAsInt() + (11 - k) * 250, 30);
                    health.add(obj("imei", imei, "health", sample, "updatetime", TF.format(t)));
                }
            }
        }
        d.add("route", route);
        d.add("healthlog", health);
        d.add("tags", d.has("tags") ? d.get("tags") : new JsonArray());
        d.add("chat", stamp(d.getAsJsonArray("chat"), now, imei, false));
        d.add("alerts", stamp(d.getAsJsonArray("alerts"), now, imei, true));
        JsonObject row = d.getAsJsonObject("row");
        JsonObject last = route.get(route.size() - 1).getAsJsonObject();
        row.addProperty("imei", imei);
        row.addProperty("gps", str(last, "gps"));
        row.addProperty("log", (d.has("offline") ? "OUT " + TF.format(now.minusHours(5)) : "IN " + TF.format(now)));
        row.addProperty("health", health.size() > 0 ? str(health.get(health.size() - 1).getAsJsonObject(), "health") : "");
    }

    /** Seed items carry "ago" (minutes before now); chat items become {name,msg,updatetime}, alerts get the web_alert fields too. */
    private JsonArray stamp(JsonArray items, LocalDateTime now, String imei, boolean alert) {
        JsonArray out = new JsonArray();
        if (items == null) {
            return out;
        }
        for (JsonElement e : items) {
            JsonObject s = e.getAsJsonObject();
            String time = TF.format(now.minusMinutes(s.get("ago").getAsLong()));
            JsonObject o = alert ? obj("imei", imei, "msg", str(s, "msg"), "updatetime", time, "updatetime_GMT_0", time,
                    "status", "0", "num", String.valueOf(nextNum++)) : obj("name", str(s, "name"), "msg", str(s, "msg"), "updatetime", time);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        String type = "text/html; charset=UTF-8";
        if (path.startsWith("/icon/") || path.startsWith("/adv/") || path.startsWith("/pay/")) {
            body = files.get(name);
            type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (routes.containsKey(name)) {
            Object reply;
            try {
                synchronized (this) {
                    reply = routes.get(name).apply(query(ex.getRequestURI().getRawQuery()));
                }
            } catch (RuntimeException e) {
                reply = ERROR;
            }
            if (name.equals("api_msg.php")) {
                try {
                    // a chat send's reply takes as long as across a network, past the app's 50 ms between two requests
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
            body = String.valueOf(reply).getBytes(UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** First value of each parameter, URL-decoded; a '+' stays a '+' (phone numbers). */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
            } catch (Exception ignored) {
            }
            m.putIfAbsent(i < 0 ? kv : kv.substring(0, i), v);
        }
        return m;
    }

    private void on(String paths, Function<Map<String, String>, Object> handler) {
        for (String p : paths.split(" ")) {
            routes.put(p, handler);
        }
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // log-in and device lists
        on("api_mlist.php", q -> q.containsKey("login") ? userList(q.get("login"), q.get("pw")) : imeiList(q, ERROR));
        on("api_ilist.php apk_mlist.php", q -> imeiList(q, ERROR));
        // the QR login's list: the failover passes no "Err" reply of it on, so it refuses as the agent login does
        on("api_qlist.php", q -> imeiList(q, LOGIN_ERROR));
        on("api_alist.php", q -> agent(q.get("login"), q.get("pw")) == null ? LOGIN_ERROR : tree(q.get("login")));
        on("api_agsup.php", q -> agent(q.get("agent"), q.get("pw")) == null ? "{\"result\":\"ERR406\"}" : rows(agentDevices(q.get("agent"))));
        on("api_aglist.php", q -> {
            if (q.containsKey("imei")) {
                String[] ag = q.getOrDefault("agent", "").split("@", 2);
                return agent(ag[0], ag.length > 1 ? ag[1] : "") == null ? ERROR : "[" + row(dev(q)) + "]";
            }
            JsonObject a = agents.getAsJsonObject(q.getOrDefault("sub", q.get("agent")));
            return a == null ? ERROR : rows(a.getAsJsonArray("devices"));
        });
        on("api_slist.php", q -> {
            String s = q.getOrDefault("imei", "").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            devices.entrySet().stream().filter(e -> e.getKey().contains(s)
                    || str(row(e.getValue().getAsJsonObject()), "name").toLowerCase(Locale.ROOT).contains(s)).forEach(e -> found.add(e.getKey()));
            return rows(found);
        });
        on("apk_token.php", q -> {
            JsonObject t = seed.getAsJsonObject("token").deepCopy();
            t.addProperty("result", "Y");
            t.addProperty("updatetime", TF.format(LocalDateTime.now(ZoneOffset.UTC)));
            return t;
        });
        on("apk_365g_update.php", q -> obj("date", LocalDateTime.now(ZoneOffset.UTC).toLocalDate().toString(), "version", "0.0", "url", ""));
        on("notice.php", q -> "{\"result\":" + seed.get("notice") + "}");

        // accounts
        on("api_getcpw.php", q -> {
            JsonObject a = account(q);
            return "[" + obj("devicetel", str(a, "mail"), "montel", str(a, "montel")) + "]";
        });
        on("api_cpw.php", q -> {
            JsonObject a = account(q);
            if (!q.getOrDefault("pw", "").equals(str(a, "pw"))) {
                return N;
            }
            a.addProperty("pw", q.get("npw"));
            a.addProperty("mail", q.getOrDefault("dno", ""));
            a.addProperty("montel", q.getOrDefault("mon", ""));
            return Y;
        });
        on("api_agpw.php", q -> {
            JsonObject a = agent(q.get("login"), q.get("pw"));
            if (a == null) {
                return N;
            }
            a.addProperty("pw", q.get("npw"));
            return Y;
        });
        on("api_rstpw.php", q -> {
            JsonObject a = account(q);
            return q.getOrDefault("d", "").equalsIgnoreCase(str(a, "mail")) && q.getOrDefault("m", "").equals(str(a, "montel")) ? Y : N;
        });
        on("api_delac.php", q -> {
            JsonObject u = users.getAsJsonObject(q.get("login"));
            if (u == null || !str(u, "pw").equals(q.get("pw"))) {
                return N;
            }
            users.remove(q.get("login"));
            return Y;
        });
        on("api_cdac_username.php api_cdac_imei.php api_cdacpw_imei.php", q -> {
            JsonObject u = users.getAsJsonObject(q.get("login"));
            if (u == null && devices.has(q.getOrDefault("imei", ""))) {
                u = users.getAsJsonObject(str(row(dev(q)), "login"));
            }
            JsonObject d = devices.getAsJsonObject(q.getOrDefault("newimei", ""));
            if (u == null) {
                return "{\"result\":\"USERErr\"}";
            }
            if (d == null) {
                return "{\"result\":\"IMEIErr\"}";
            }
            if (!str(set(d), "pw").equals(q.get("newpwd"))) {
                return "{\"result\":\"PWErr\"}";
            }
            if (u.getAsJsonArray("devices").contains(new JsonPrimitive(q.get("newimei")))) {
                return "{\"result\":\"DEVICEErr\"}";
            }
            u.getAsJsonArray("devices").add(q.get("newimei"));
            return Y;
        });
        on("api_deldevice.php", q -> {
            JsonObject u = users.getAsJsonObject(q.getOrDefault("login", ""));
            if (u == null || !str(u, "pw").equals(q.get("pw"))) {
                return N;
            }
            return u.getAsJsonArray("devices").remove(new JsonPrimitive(imei(q))) ? Y : N;
        });
        on("api_add_agent.php", q -> {
            String[] me = q.getOrDefault("login", "").split("@", 2), nag = q.getOrDefault("nag", "").split("@", 2);
            JsonObject a = agent(me[0], me.length > 1 ? me[1] : "");
            if (a == null) {
                return "{\"result\":\"PWErr\"}";
            }
            // a new agent (nag=name@pw) or one of the caller's sub-agents (ag=name@..., as the agent tree names it) is
            // handed pcs devices, the IMEIs counted up from imei, each one of the caller's tree
            String to = nag.length == 2 ? nag[0] : q.getOrDefault("ag", "").split("@", 2)[0];
            if (nag.length == 2 && agents.has(to)) {
                return "{\"result\":\"USERErr\"}";
            }
            if (nag.length < 2 && !a.getAsJsonArray("subs").contains(new JsonPrimitive(to))) {
                return "{\"result\":\"AGENTErr\"}";
            }
            JsonArray mine = agentDevices(me[0]), given = new JsonArray();
            for (long i = 0, first = Long.parseLong(imei(q)); i < Long.parseLong(q.get("pcs")); i++) {
                JsonPrimitive d = new JsonPrimitive(String.valueOf(first + i));
                if (!mine.contains(d)) {
                    return "{\"result\":\"IMEIErr\"}";
                }
                given.add(d);
            }
            if (nag.length == 2) {
                JsonObject sub = obj("pw", nag[1], "type", String.valueOf(a.get("type").getAsInt() + 1));
                sub.add("subs", new JsonArray());
                sub.add("devices", new JsonArray());
                agents.add(nag[0], sub);
                a.getAsJsonArray("subs").add(nag[0]);
            }
            for (JsonElement d : given) {
                agents.entrySet().forEach(e -> e.getValue().getAsJsonObject().getAsJsonArray("devices").remove(d));
                agents.getAsJsonObject(to).getAsJsonArray("devices").add(d);
                row(devices.getAsJsonObject(d.getAsString())).addProperty("login", to);
            }
            return Y;
        });

        // device settings: read back what a screen saved
        setting("api_silent.php api_nsilent.php", "silent", "silent", "silent");
        setting("api_att.php api_natt.php", "att", "att", "att");
        setting("api_sav.php", "msg", "saving", "saving", "log");
        setting("app_tel.php app_rcallback.php api_tel.php", "tel", "callback", "callback");
        setting("api_isp.php", "isp", "isp", "isp");
        // VideoActivity sends rec, des, deg and cam apart and reads them back as the four digits of "rec"
        on("app_video.php", q -> {
            if (!q.containsKey("rec")) {
                return read(dev(q), "rec");
            }
            set(dev(q)).addProperty("rec", q.get("rec") + q.get("des") + q.get("deg") + q.get("cam"));
            return Y;
        });
        on("api_alarm.php", q -> read(dev(q), "alarm", "log"));
        on("api_nalarm.php", q -> {
            String a = alarmSeg(q.get("al1")) + alarmSeg(q.get("al2")) + alarmSeg(q.get("al3"));
            targets(q).forEach(d -> set(d).addProperty("alarm", a));
            return Y;
        });
        on("api_range.php", q -> {
            if (!q.containsKey("r1")) {
                return read(dev(q), "srange");
            }
            String v = q.get("r1") + ";" + q.get("r2") + ";" + q.get("r3") + ";" + q.getOrDefault("name", "");
            targets(q).forEach(d -> set(d).addProperty("srange", v));
            return Y;
        });
        on("api_fence.php", q -> {
            if (!q.containsKey("msg")) {
                return "[" + obj("srange", str(set(dev(q)), "fence")) + "]";
            }
            // the app drops the last ";" segment of the answer (SafeRangeHelper.parseSafeRanges): kept with the
            // request's language after it, as the seed's fences end
            set(dev(q)).addProperty("fence", q.get("msg") + q.getOrDefault("lang", ""));
            return Y;
        });
        on("api_setting.php", q -> read(dev(q), "sec", "mot", "montel", "devicetel", "speed", "onoff", "status"));
        on("api_rtel.php", q -> read(dev(q), "devicetel", "father", "mother", "callback", "sos", "callmode", "list"));
        on("api_mon.php", q -> {
            JsonObject s = set(dev(q));
            s.addProperty("callmode", q.getOrDefault("typ", "2"));
            s.addProperty("father", q.getOrDefault("fa", ""));
            s.addProperty("mother", q.getOrDefault("mo", ""));
            s.addProperty("sos", q.getOrDefault("sos", ""));
            return Y;
        });
        on("api_clist.php app_clist.php", q -> {
            JsonObject s = set(dev(q));
            List<String> list = new ArrayList<>();
            for (String e : str(s, "list").split(";")) {
                if (!e.isEmpty() && !e.equals(q.get("dmsg"))) {
                    list.add(e);
                }
            }
            if (q.containsKey("amsg")) {
                list.add(q.get("amsg"));
            } else if (!q.containsKey("dmsg")) {
                return read(dev(q), "list", "log");
            }
            s.addProperty("list", list.isEmpty() ? "" : String.join(";", list) + ";");
            return Y;
        });
        on("app_bonus.php", q -> {
            if (!q.containsKey("msg")) {
                return read(dev(q), "bonus");
            }
            set(dev(q)).addProperty("bonus", q.get("msg") + ";" + q.get("target") + ";" + q.get("gave") + ";"
                    + LocalDateTime.now(ZoneOffset.UTC).toLocalDate());
            return Y;
        });
        on("api_utime.php", q -> {
            row(dev(q)).addProperty("sec", Integer.parseInt(q.get("sec")));
            return Y;
        });
        on("api_spd.php", q -> {
            row(dev(q)).addProperty("speed", Integer.parseInt(q.get("spd")));
            return Y;
        });
        on("api_mot.php", q -> {
            set(dev(q)).addProperty("mot", q.get("s"));
            return Y;
        });
        on("api_ggkey.php", q -> {
            String key = q.getOrDefault("ggkey", q.getOrDefault("k", ""));
            targets(q).forEach(d -> row(d).addProperty("ggkey", key));
            return Y;
        });
        on("api_ac.php", q -> {
            JsonObject r = row(dev(q));
            if (!q.containsKey("n")) {
                return "[" + r + "]";
            }
            r.addProperty("name", q.get("n"));
            r.addProperty("marker", Integer.parseInt(q.getOrDefault("m", "1")));
            return Y;
        });
        on("api_ggexp.php", q -> "[" + row(dev(q)) + "]");
        // the staff screen's change of the expiry date or Google key (CustomDetailActivity): an expiry check that no
        // key is made for, so it is always refused ("ERR", which the screen shows as a wrong password)
        on("api_exp.php", q -> "{\"result\":\"ERR\"}");
        on("api_req.php app_req.php", this::req);
        on("api_onoff.php", q -> {
            JsonObject r = row(dev(q));
            int o = Integer.parseInt(str(r, "onoff").isEmpty() ? "0" : str(r, "onoff"), 16), bit = 1 << Integer.parseInt(q.get("pin"));
            r.addProperty("onoff", Integer.toHexString("1".equals(q.get("set")) ? o | bit : o & ~bit));
            return Y;
        });
        on("api_health_update.php", q -> {
            targets(q).forEach(d -> set(d).addProperty("utime", q.getOrDefault("utime", "")));
            return Y;
        });
        // commands the device would carry out: accepted
        // feedback, kept for the staff inbox (api_reply.php) as "time@@@imei@@@login@@@msg@@@token@@@model@@@app@@@ver@@@tm";
        // msg comes form-encoded (URLEncoder), so a '+' in it is a space
        on("api_fb.php", q -> {
            JsonObject r = row(dev(q));
            feedback.add(String.join("@@@", TF.format(LocalDateTime.now(ZoneOffset.UTC)), imei(q), q.getOrDefault("login", ""),
                    q.getOrDefault("msg", "").replace('+', ' '), "", str(r, "device"), str(r, "logo"), str(r, "ver"), q.getOrDefault("tm", "")));
            return Y;
        });
        on("api_reply.php", q -> {
            String who = q.getOrDefault("login", "");
            JsonObject u = users.has(who) ? users.getAsJsonObject(who) : agents.getAsJsonObject(who.replaceFirst("^@", ""));
            if (u == null || !str(u, "pw").equals(q.get("pw"))) {
                return ERROR;
            }
            return "fb".equals(q.get("typ")) ? feedback : "pay".equals(q.get("typ")) ? receipts() : new JsonArray();
        });
        on("api_restore.php api_loc.php api_updateloc.php api_mob.php api_errlog.php api_ping.php api_sfb.php"
                + " api_pushfb.php app_photo.php app_shutdown.php app_restart.php app_oil.php", q -> Y);
        on("api_getpay.php", q -> N);
        on("api_voice.php", q -> "[{\"msg\":\"0000\"}]");

        // chat, alerts, photos
        // the chat newest first: the app stores the reply in reverse, so its last record is the newest (its next sd);
        // an empty sd asks for the phone's day (zone= "hours-yyyyMMdd-HHmmss", the phone's zone and time), a date sd for what is newer
        on("api_cwt.php", q -> {
            if ("2".equals(q.get("chat"))) {
                return since(list(dev(q), "alerts"), q.get("sd"));
            }
            JsonArray rows = new JsonArray();
            Matcher z = Pattern.compile("(-?\\d+)-(\\d{8})-\\d{6}").matcher(q.getOrDefault("zone", ""));
            if (q.getOrDefault("sd", "").isEmpty() && z.matches()) {
                LocalDateTime from = LocalDate.parse(z.group(2), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay().minusHours(Long.parseLong(z.group(1)));
                between(list(dev(q), "chat"), TF.format(from), TF.format(from.plusDays(1).minusSeconds(1))).forEach(e -> rows.add(e));
            } else {
                since(list(dev(q), "chat"), q.get("sd")).forEach(e -> rows.add(e));
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                newestFirst.add(rows.get(i));
            }
            return newestFirst;
        });
        // TakePicActivity keeps app_cwt's rows in its chat table by "imei" and reads "updatetime_GMT_0" (the times here are UTC)
        on("app_cwt.php", q -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : since(list(dev(q), "2".equals(q.get("chat")) ? "alerts" : "chat"), q.get("sd"))) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("imei", imei(q));
                o.addProperty("updatetime_GMT_0", str(o, "updatetime"));
                rows.add(o);
            }
            return rows;
        });
        on("api_msg.php", q -> {
            String t = q.getOrDefault("updatetime", "").replace('+', ' ');
            // the app URL-encodes these (a space comes as '+', which query() keeps)
            // a text line keeps the plain name it was sent with
            list(dev(q), "chat").add(obj("name", q.getOrDefault("name", "").replace('+', ' '), "msg", q.getOrDefault("msg", "").replace('+', ' '),
                    "updatetime", t.length() >= 19 ? t : TF.format(LocalDateTime.now(ZoneOffset.UTC))));
            return Y;
        });
        on("api_delmsg.php", q -> {
            JsonArray l = list(dev(q), "2".equals(q.get("typ")) ? "alerts" : "chat");
            remove(l, o -> digits(str(o, "updatetime")).equals(digits(q.get("t")))
                    && str(o, "msg").replace(' ', '+').equals(q.getOrDefault("m", "").replace(' ', '+')));
            return Y;
        });
        on("api_dalert.php", q -> {
            dev(q).add("2".equals(q.get("req")) ? "alerts" : "chat", new JsonArray());
            return Y;
        });
        on("web_alert.php", q -> list(dev(q), "alerts"));
        on("web_nralert.php", q -> {
            list(dev(q), "alerts").forEach(a -> a.getAsJsonObject().addProperty("status", "1"));
            return Y;
        });
        on("post_submit_alert.php", q -> {
            list(dev(q), "alerts").forEach(a -> {
                if (digits(str(a.getAsJsonObject(), "updatetime")).equals(digits(q.get("updatetime")))) {
                    a.getAsJsonObject().addProperty("status", "1");
                }
            });
            return Y;
        });
        on("web_dalert.php", q -> {
            if (q.containsKey("updatetime")) {
                remove(list(dev(q), "alerts"), o -> digits(str(o, "updatetime")).equals(digits(q.get("updatetime"))));
            } else {
                dev(q).add("alerts", new JsonArray());
            }
            return Y;
        });

        // positions and routes
        on("api_route.php web_route.php", q -> between(list(dev(q), "route"), q.get("sd"), q.get("ed")));
        on("api_routedate.php", q -> {
            JsonArray days = new JsonArray();
            for (JsonElement p : list(dev(q), "route")) {
                JsonObject d = obj("d", str(p.getAsJsonObject(), "updatetime").substring(0, 10));
                if (!days.contains(d)) {
                    days.add(d);
                }
            }
            return days;
        });
        on("api_delroute.php", q -> {
            List<String> del = List.of(q.getOrDefault("del", "").split(";"));
            remove(list(dev(q), "route"), o -> del.contains(str(o, "num")));
            return Y;
        });
        on("api_getlatlng.php", q -> {
            JsonObject p = null;
            for (JsonElement e : list(dev(q), "route")) {
                if (p == null || !q.containsKey("sd") || digits(str(e.getAsJsonObject(), "updatetime")).compareTo(digits(q.get("sd"))) <= 0) {
                    p = e.getAsJsonObject();
                }
            }
            String[] g = str(p, "gps").split(",");
            JsonObject o = obj("google", g[5] + "," + g[6], "baidu", g[5] + "," + g[6], "gps", str(p, "gps"),
                    "spd", g[3], "deg", g[4], "source", g[2]);
            o.addProperty("updatetime", str(p, "updatetime"));
            return "[" + o + "]";
        });
        on("app_rtimespd.php", q -> {
            JsonArray r = list(dev(q), "route");
            return "[" + obj("speed", r.get(r.size() - 1).getAsJsonObject().get("spd").getAsString()) + "]";
        });

        // health and tags (Retrofit)
        on("api_health.php api_health_hist.php", q -> {
            JsonArray h = list(dev(q), "healthlog");
            if (!q.containsKey("sd")) {
                JsonArray last = new JsonArray();
                if (h.size() > 0) {
                    last.add(h.get(h.size() - 1));
                }
                return last;
            }
            return between(h, q.get("sd"), q.get("ed"));
        });
        on("api_tag.php", this::tag);

        // other hosts: share pages, the SIM query, address look-ups
        on("ggweb.php sloc_amap.php share.php", q -> "<html><body>" + place(q.get("lat"), q.get("lon")) + "</body></html>");
        on("smsApi.do", q -> {
            JsonObject r = obj("resultcode", "0", "resultmsg", "OK");
            JsonElement sims = seed.getAsJsonObject("sims").get(String.valueOf(q.get("cardno")));
            if (sims != null) {
                r.add("packagemsg", sims);
            }
            return r.toString();
        });
        on("regeo", q -> {
            String[] ll = q.getOrDefault("location", "0,0").split(",");
            String a = place(ll[1], ll[0]);
            return "xml".equals(q.get("output")) ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>1</status><info>OK</info>"
                    + "<regeocode><formatted_address>" + a + "</formatted_address></regeocode></response>"
                    : "{\"status\":\"1\",\"info\":\"OK\",\"regeocode\":" + obj("formatted_address", a) + "}";
        });
        on("json", q -> {
            if (refused(q.get("key"))) {
                return "{\"error_message\":\"The provided API key is invalid.\",\"results\":[],\"status\":\"REQUEST_DENIED\"}";
            }
            String[] ll = q.getOrDefault("latlng", "0,0").split(",");
            return "{\"status\":\"OK\",\"results\":[" + obj("formatted_address", place(ll[0], ll[1])) + "]}";
        });
        on("revgeocode", q -> {
            if (refused(q.get("apikey"))) {
                return "{\"error\":\"Unauthorized\",\"error_description\":\"ApiKey invalid. ApiKey not found.\"}";
            }
            String[] ll = q.getOrDefault("at", "0,0").split(",");
            String a = place(ll[0], ll[1]);
            JsonObject item = obj("title", a);
            item.add("address", obj("label", a));
            return "{\"items\":[" + item + "]}";
        });
    }

    /** The look-up services refuse a key with a character no key has (one pasted with a stray dot or space). */
    private static boolean refused(String key) {
        return key == null || !key.matches("[A-Za-z0-9_-]+");
    }

    /** One setting: with {@code param} it is stored (on every device of "login" when given) and Y answers; without it [{read...}]. */
    private void setting(String paths, String param, String field, String... read) {
        on(paths, q -> {
            if (!q.containsKey(param)) {
                return read(dev(q), read);
            }
            String v = field.equals("silent") && q.get(param).equals("0") ? "00" : q.get(param);
            targets(q).forEach(d -> set(d).addProperty(field, v));
            return Y;
        });
    }

    /** Switch commands: each pair sets a bit of the hex "onoff" that api_setting reads back (1 LED, 2 sound, 4 recording, 8 call). */
    private Object req(Map<String, String> q) {
        JsonObject r = row(dev(q));
        int req = Integer.parseInt(q.getOrDefault("req", "0"));
        int o = Integer.parseInt(str(r, "onoff").isEmpty() ? "0" : str(r, "onoff"), 16);
        int led = o & 1, snd = o >> 1 & 1, rec = o >> 2 & 1, call = o >> 3 & 1;
        if (req == 44 || req == 45) {
            led = req - 44;
        } else if (req == 40 || req == 41) {
            rec = req - 40;
            call = rec == 1 ? 0 : call;
        } else if (req == 42 || req == 43) {
            call = req - 42;
            rec = call == 1 ? 0 : rec;
        } else if (req == 52 || req == 53) {
            rec = call = req - 52;
        } else if (req == 50 || req == 51) {
            snd = req - 50;
        }
        r.addProperty("onoff", Integer.toHexString(led | snd << 1 | rec << 2 | call << 3 | o & ~15));
        return Y;
    }

    /**
     * api_tag.php: with "mac" it updates (or, without name and status, deletes) the tag of that "num"; without "mac" a
     * "typ" no tag has yet adds an empty tag slot for the device to fill (addTag), anything else lists the tags.
     */
    private Object tag(Map<String, String> q) {
        JsonArray tags = list(dev(q), "tags");
        String typ = q.get("typ");
        JsonObject t = null;
        for (JsonElement e : tags) {
            if (q.containsKey("mac") ? str(e.getAsJsonObject(), "num").equals(q.get("num")) : str(e.getAsJsonObject(), "typ").equals(typ)) {
                t = e.getAsJsonObject();
            }
        }
        if (q.containsKey("mac")) {
            if (!q.containsKey("name") && !q.containsKey("status")) {
                tags.remove(t);
                return Y;
            }
            if (t == null) {
                tags.add(t = obj("num", String.valueOf(nextNum++)));
            }
            for (String k : new String[]{"mac", "name", "latlng", "set", "status", "typ", "msg"}) {
                if (q.containsKey(k)) {
                    t.addProperty(k, q.get(k));
                }
            }
            return Y;
        }
        if (typ != null && t == null) {
            // "kind" keeps the tag type asked for (TagType.getMsg()), the MAC's second digit
            tags.add(obj("num", String.valueOf(nextNum++), "typ", typ, "mac", "", "name", "", "latlng", "", "status", "0",
                    "kind", q.getOrDefault("msg", "1")));
            return Y;
        }
        JsonArray out = new JsonArray();
        tags.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            if (typ == null || str(o, "typ").equals(typ)) {
                if (typ != null && str(o, "mac").isEmpty() && o.has("kind")) {
                    // the device has synced the new tag and reports its MAC once the slot is read back
                    o.addProperty("mac", String.format("0%s%010X", str(o, "kind"), Long.parseLong(str(o, "num"))));
                }
                out.add(e);
            }
        });
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private Object userList(String login, String pw) {
        JsonObject u = users.getAsJsonObject(login);
        return u == null || !str(u, "pw").equals(pw) ? ERROR : rows(u.getAsJsonArray("devices"));
    }

    /** A device by IMEI, with its own password or its owner's (the app sends the account password too). */
    private Object imeiList(Map<String, String> q, String refusal) {
        JsonObject d = devices.getAsJsonObject(imei(q));
        if (d == null) {
            return refusal;
        }
        String owner = str(row(d), "login"), pw = q.getOrDefault("pw", "");
        JsonObject acct = users.has(owner) ? users.getAsJsonObject(owner) : agents.getAsJsonObject(owner);
        return pw.equals(str(set(d), "pw")) || acct != null && pw.equals(str(acct, "pw")) ? "[" + row(d) + "]" : refusal;
    }

    private JsonObject agent(String name, String pw) {
        JsonObject a = name == null ? null : agents.getAsJsonObject(name);
        return a != null && str(a, "pw").equals(pw) ? a : null;
    }

    private JsonArray agentDevices(String name) {
        JsonObject a = agents.getAsJsonObject(name);
        JsonArray all = a.getAsJsonArray("devices").deepCopy();
        a.getAsJsonArray("subs").forEach(s -> all.addAll(agentDevices(s.getAsString())));
        return all;
    }

    /** "name(online/total)" as the agent tree shows it. */
    private String count(String name) {
        JsonArray all = agentDevices(name);
        long on = 0;
        for (JsonElement i : all) {
            on += str(row(devices.getAsJsonObject(i.getAsString())), "log").startsWith("IN") ? 1 : 0;
        }
        return name + "(" + on + "/" + all.size() + ")";
    }

    /**
     * The payment receipts uploaded over FTP (PaymentActivity: "a...paym@type@currency@months@amount#imei#yyyyMMddHHmmss#size.jpg"),
     * oldest first, as the staff inbox and CustomDetailActivity read them: "time@@@imei@@@login@@@type@currency@months@amount@@@picture".
     */
    private JsonArray receipts() {
        JsonArray out = new JsonArray();
        files.keySet().stream().map(n -> n.split("#")).filter(f -> f.length >= 4 && f[0].contains("paym@") && f[2].matches("\\d{14}"))
                .sorted((a, b) -> a[2].compareTo(b[2])).forEach(f -> {
                    JsonObject d = devices.getAsJsonObject(f[1]);
                    out.add(String.join("@@@", TF.format(LocalDateTime.parse(f[2], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))), f[1],
                            d == null ? "" : str(row(d), "login"), f[0].substring(f[0].indexOf("paym@") + 5),
                            "http://voice.tracker.example/pay/" + java.net.URLEncoder.encode(String.join("#", f), UTF_8)));
                });
        return out;
    }

    /**
     * The agent tree as AgentTreeActivity.GetData cuts it: it drops the last 3 characters after "Sub":, hence the final newline.
     * Its "Type" is the type and level base of every node ("agent;type;node;level"), and 1 is the one type that
     * DeviceListActivity.getAgentDeviceInfos asks a node's devices for, so the tree of any agent, a sub-agent's too, has type 1.
     */
    private String tree(String name) {
        JsonObject a = agents.getAsJsonObject(name);
        StringBuilder subs = new StringBuilder();
        for (JsonElement s : a.getAsJsonArray("subs")) {
            String c = count(s.getAsString());
            subs.append(subs.length() > 0 ? "," : "").append("{\"Agent\":\"").append(s.getAsString()).append('@').append(c)
                    .append("\",\"Sub\":[]}");
        }
        return "[{\"Agent\":\"" + count(name) + "\",\"Type\":\"1\",\"Sub\":[" + subs + "]}]\n";
    }

    private JsonArray rows(JsonArray imeis) {
        JsonArray out = new JsonArray();
        imeis.forEach(i -> {
            if (devices.has(i.getAsString())) {
                out.add(row(devices.getAsJsonObject(i.getAsString())));
            }
        });
        return out;
    }

    /** [{field: value}] from the device's settings or row; "null" (as the server writes it) where it has none. */
    private String read(JsonObject d, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            JsonElement v = set(d).has(f) ? set(d).get(f) : row(d).get(f);
            o.addProperty(f, v == null ? "null" : v.getAsString());
        }
        return "[" + o + "]";
    }

    private static String imei(Map<String, String> q) {
        return q.getOrDefault("imei", "").replace("'", "");
    }

    private JsonObject dev(Map<String, String> q) {
        JsonObject d = devices.getAsJsonObject(imei(q));
        if (d == null) {
            throw new IllegalArgumentException("unknown imei");
        }
        return d;
    }

    /** The device, or with "login" every device of that user (the screens' "apply to all devices"). */
    private List<JsonObject> targets(Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = q.containsKey("login") ? users.getAsJsonObject(q.get("login")) : null;
        if (u == null) {
            out.add(dev(q));
        } else {
            u.getAsJsonArray("devices").forEach(i -> out.add(devices.getAsJsonObject(i.getAsString())));
        }
        return out;
    }

    /** The user account (login=) or the device's settings (imei=): the password, e-mail and mother's number the account screens use. */
    private JsonObject account(Map<String, String> q) {
        if (q.containsKey("login")) {
            JsonObject u = users.getAsJsonObject(q.get("login"));
            if (u == null) {
                throw new IllegalArgumentException("unknown login");
            }
            return u;
        }
        return set(dev(q));
    }

    private static JsonObject row(JsonObject d) {
        return d.getAsJsonObject("row");
    }

    private static JsonObject set(JsonObject d) {
        return d.getAsJsonObject("set");
    }

    private static JsonArray list(JsonObject d, String name) {
        return d.getAsJsonArray(name);
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void remove(JsonArray a, java.util.function.Predicate<JsonObject> p) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    /** A date-time as 14 digits, so "2024-05-01 08:00:00", "2024/05/01" and "20240501" compare. */
    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return (d + "00000000000000").substring(0, 14);
    }

    /** Items after sd (all when sd is no date, such as an IMEI or a record number). */
    private static JsonArray since(JsonArray items, String sd) {
        if (sd == null || !sd.trim().matches("\\d{4}\\D\\d{2}\\D\\d{2}.*|20\\d{12}")) {
            return items;
        }
        JsonArray out = new JsonArray();
        items.forEach(e -> {
            if (digits(str(e.getAsJsonObject(), "updatetime")).compareTo(digits(sd)) > 0) {
                out.add(e);
            }
        });
        return out;
    }

    /** Items from sd to ed, both included (all when sd is missing). */
    private static JsonArray between(JsonArray items, String sd, String ed) {
        if (sd == null) {
            return items;
        }
        String from = digits(sd), to = ed == null ? "99999999999999" : digits(ed);
        JsonArray out = new JsonArray();
        items.forEach(e -> {
            String t = digits(str(e.getAsJsonObject(), "updatetime"));
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                out.add(e);
            }
        });
        return out;
    }

    /** "1,2,7;07:30;" (days;time) as the 6 characters of api_alarm's reply: a 2-hex weekday mask and HHMM. */
    private static String alarmSeg(String v) {
        if (v == null || !v.contains(";")) {
            return "000000";
        }
        String[] p = v.split(";");
        int m = 0;
        for (char c : p[0].toCharArray()) {
            m |= c >= '1' && c <= '7' ? 1 << (c - '1') : 0;
        }
        return String.format("%02x", m) + (p.length > 1 ? p[1].replace(":", "") : "0000");
    }

    /** The nearest place of stubs/places.csv ("address,lat,lng", the table the map library stand-ins use too). */
    private String place(String lat, String lng) {
        String best = "";
        double bestD = Double.MAX_VALUE;
        try {
            double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
            for (String line : Files.readAllLines(Paths.get("stubs/places.csv"), UTF_8)) {
                String[] f = line.split(",");
                try {
                    double d = Math.pow(Double.parseDouble(f[f.length - 2]) - la, 2) + Math.pow(Double.parseDouble(f[f.length - 1]) - ln, 2);
                    if (d < bestD) {
                        bestD = d;
                        best = line.substring(0, line.length() - f[f.length - 1].length() - f[f.length - 2].length() - 2);
                    }
                } catch (RuntimeException header) {
                    // the header line, or a line without coordinates
                }
            }
        } catch (IOException | RuntimeException e) {
            return best;
        }
        return best;
    }
}
