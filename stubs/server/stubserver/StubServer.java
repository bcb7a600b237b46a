package stubserver;

/*
 * Stand-in for the app's backend (not the real service). JDK HttpsServer, in-memory state.
 *
 *   java -cp <classpath> stubserver.StubServer [dataFolder] [keystore]
 *        (defaults: target/stub-server, stubs/server/backend-keystore.p12)
 *
 * - TLS on port 8412: a self-signed certificate for api.example and backend.example (keystore
 *   password "changeit"); the test JVM trusts it through stubs/truststore.p12.
 * - Port 8412 serves the API under both bases the app uses, /dxm/<path> and /api/<path>, from one
 *   state (same users, tokens and data); /dxm/page/<name> (and /api/page/<name>) are tiny HTML pages
 *   the sysConfig URLs point at. Every API answer is HTTP 200 JSON {"code","msg","data":{}}.
 * - Port 80 answers the public-IP lookup (checkip.amazonaws.com) with the caller's address; if port 80
 *   cannot be bound this is logged and the server runs on without it.
 * - No SMS can be sent: login/sendMsg writes "phone checkType code" to <dataFolder>/sms.log and to
 *   stdout; GET /dev/sms returns it.
 * - An account made by SMS login (type y) starts with the password = the last 6 digits of its phone;
 *   mine/changePwd changes it (the old password must match).
 * - Every API call first refreshes the user's membership from expireTime; an expired member (type 1,
 *   state 0) gets code 502 on every path but login/* and charge/*, which log in and renew.
 * - No payment provider exists: orders stay unpaid until a test calls GET /dev/orderPaid.
 *
 * Test/dev hooks (used only by tests, not part of the app's API):
 *   GET /dev/sms?phone=P[&checkType=T]      latest code for that phone (plain text; 404 when none)
 *   GET /dev/reset                          clears all state and the sysConfig/version overrides
 *   GET /dev/user?phone=P[&type=][&state=][&expireTime=][&bonus=]   sets a user's membership fields
 *   GET /dev/orderPaid?orderNo=N            marks an order paid
 *   GET /dev/latestVersion?code=N           latest versionCode for login/checkUpdate (default 43,
 *                                           or -Dstub.latestVersion=N)
 *   GET /dev/sysConfig?key=K[&value=V]      overrides one sysConfig value (without value: leaves K out)
 *   GET /dev/down?path=P                    API path P (e.g. task/upload) answers HTTP 500 as a failing
 *                                           server does, until /dev/down without path or /dev/reset;
 *                                           with &page=1 it answers an HTML error page with HTTP 200
 *                                           instead, as a proxy in the way does; with &code=N the
 *                                           JSON answer {"code":N} with no data, as a failing call
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final int PORT = 8412;
    static final int CHECKIP_PORT = 80;

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("policy", "隐私政策");
        PAGES.put("agreement", "用户协议");
        PAGES.put("grxx", "个人信息收集清单");
        PAGES.put("dsfxx", "第三方信息共享清单");
        PAGES.put("function", "功能说明");
        PAGES.put("attention", "关注我们");
        PAGES.put("member", "会员说明");
        PAGES.put("download", "下载应用");
    }

    private final File dataDir;
    private final Backend backend;
    /** API paths that answer HTTP 500 (GET /dev/down). */
    private final Set<String> down = ConcurrentHashMap.newKeySet();
    /** API paths that answer this body with HTTP 200 instead (GET /dev/down with page or code). */
    private final Map<String, String> downAnswer = new ConcurrentHashMap<>();

    StubServer(File dataDir) {
        this.dataDir = dataDir;
        this.backend = new Backend(dataDir);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stub-server");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            System.err.println("cannot create data folder " + dir);
            System.exit(1);
        }
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/server/backend-keystore.p12")) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        new StubServer(dir).start(tls);
    }

    void start(SSLContext tls) throws IOException {
        HttpsServer api = HttpsServer.create(new InetSocketAddress(PORT), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.createContext("/", this::handle);
        api.setExecutor(Executors.newCachedThreadPool());
        api.start();
        log("stub server on port " + PORT + ", data folder " + dataDir.getAbsolutePath());
        try {
            HttpServer ip = HttpServer.create(new InetSocketAddress(CHECKIP_PORT), 0);
            ip.createContext("/", ex -> {
                drain(ex);
                String addr = ex.getRemoteAddress().getAddress().getHostAddress();
                send(ex, 200, "text/plain; charset=utf-8", addr + "\n");
            });
            ip.setExecutor(Executors.newCachedThreadPool());
            ip.start();
            log("checkip stand-in on port " + CHECKIP_PORT);
        } catch (IOException | RuntimeException e) {
            log("port " + CHECKIP_PORT + " not bound (" + e + "); checkip stand-in disabled");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = params(ex);
            if (path.startsWith("/dev/")) {
                dev(ex, path.substring(5), params);
                return;
            }
            String rel;
            if (path.startsWith("/dxm/")) {
                rel = path.substring(5);
            } else if (path.startsWith("/api/")) {
                rel = path.substring(5);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n");
                return;
            }
            if (rel.startsWith("page/")) {
                String title = PAGES.get(rel.substring(5));
                if (title == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found\n");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                            + title + "</title></head><body><h3>" + title
                            + "</h3><p>本页为测试环境占位内容。</p></body></html>");
                }
                return;
            }
            if (down.contains(rel)) {
                log(ex.getRequestMethod() + " " + path + " -> HTTP 500 (down)");
                send(ex, 500, "text/plain; charset=utf-8", "server down\n");
                return;
            }
            if (downAnswer.containsKey(rel)) {
                String body = downAnswer.get(rel);
                log(ex.getRequestMethod() + " " + path + " -> " + body + " (down)");
                send(ex, 200, body.startsWith("{") ? "application/json;charset=utf-8" : "text/html; charset=utf-8", body);
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            JSONObject answer = backend.call(rel, params, token == null ? "" : token.trim());
            log(ex.getRequestMethod() + " " + path + " -> " + answer.getIntValue("code") + " "
                    + answer.getString("msg"));
            send(ex, 200, "application/json;charset=utf-8",
                    JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JSONObject err = Backend.envelope(500, "服务器内部错误", new JSONObject());
            send(ex, 200, "application/json;charset=utf-8", err.toJSONString());
        }
    }

    /** Test/dev hooks: plain-text answers. */
    private void dev(HttpExchange ex, String what, Map<String, String> p) throws IOException {
        String text;
        int status = 200;
        switch (what) {
            case "sms":
                text = backend.devSms(p.get("phone"), p.get("checkType"));
                break;
            case "reset":
                down.clear();
                downAnswer.clear();
                text = backend.devReset();
                break;
            case "down":
                if (p.get("path") == null) {
                    down.clear();
                    downAnswer.clear();
                } else if (p.get("page") != null) {
                    downAnswer.put(p.get("path"), "<html><body><h1>502 Bad Gateway</h1></body></html>");
                } else if (p.get("code") != null) {
                    downAnswer.put(p.get("path"), Backend.envelope(Integer.parseInt(p.get("code")), "服务器内部错误", null)
                            .toJSONString());
                } else {
                    down.add(p.get("path"));
                }
                text = "down " + down + " answers " + downAnswer;
                break;
            case "user":
                text = backend.devUser(p);
                break;
            case "orderPaid":
                text = backend.devOrderPaid(p.get("orderNo"));
                break;
            case "latestVersion":
                text = backend.devLatestVersion(p.get("code"));
                break;
            case "sysConfig":
                text = backend.devSysConfig(p.get("key"), p.get("value"));
                break;
            default:
                text = null;
        }
        if (text == null) {
            status = 404;
            text = "not found";
        }
        log("DEV /dev/" + what + " -> " + status);
        send(ex, status, "text/plain; charset=utf-8", text + "\n");
    }

    /** Query string and form body (POST, PUT, DELETE) merged; body values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), map);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), map);
        }
        return map;
    }

    static void parseForm(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
    }

    /** URL-decodes as UTF-8; a value that is not valid percent-encoding (raw form values) is kept as sent. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void drain(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void log(String line) {
        String stamped = Backend.now() + " " + line;
        System.out.println(stamped);
        synchronized (this) {
            try (FileOutputStream out = new FileOutputStream(new File(dataDir, "server.log"), true)) {
                out.write((stamped + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("log write failed: " + e);
            }
        }
    }
}
