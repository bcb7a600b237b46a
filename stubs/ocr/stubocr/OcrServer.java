package stubocr;

/*
 * Stand-in for the Baidu OCR web service (https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic and
 * /general) that the picture import posts to; not the real service. JDK HttpsServer on port 443 of
 * this machine (the test hosts file maps aip.baidubce.com to 127.0.0.1), recognising with Debian's
 * tesseract (tesseract-ocr, tesseract-ocr-chi-sim).
 *
 *   java -cp <classpath> stubocr.OcrServer [dataFolder] [keystore]
 *        (defaults: target/stub-server, stubs/ocr/ocr-keystore.p12)
 *
 * - TLS: a self-signed certificate for aip.baidubce.com (keystore password "changeit"); the test JVM
 *   trusts it through stubs/truststore.p12 (-Djavax.net.ssl.trustStore).
 * - access_token (query string) must be one the stand-in backend issued by task/OcrAccount: it
 *   appends them to <dataFolder>/ocr-tokens.txt.
 * - POST form field image = Base64 of the picture (URL-encoded in the form body).
 * - Answer: {"log_id","words_result_num","words_result":[{"words"}]}; /general adds to each item
 *   "location":{"left","top","width","height"} (pixels of the picture). Items are text lines; on
 *   /general a line is also split where the gap between two words is wider than the line is high
 *   (table cells come back as items of their own, as the real service gives them).
 * - Errors as the real service gives them: {"error_code","error_msg"}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class OcrServer {
    static final int PORT = 443;
    static final String BASE = "/rest/2.0/ocr/v1/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String LANGUAGES = "chi_sim+eng";

    private final File tokens;

    OcrServer(File dataDir) {
        this.tokens = new File(dataDir, "ocr-tokens.txt");
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stub-server");
        File keystore = new File(args.length > 1 ? args[1] : "stubs/ocr/ocr-keystore.p12");
        dir.mkdirs();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        OcrServer ocr = new OcrServer(dir);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ocr::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("OCR stand-in on port " + PORT + ", tokens from " + ocr.tokens.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            answer = answer(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            answer = error(282000, "internal error");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> "
                + (answer.containsKey("error_code") ? answer.getString("error_msg")
                : answer.getIntValue("words_result_num") + " items"));
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject answer(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        boolean located;
        if (path.equals(BASE + "general_basic")) {
            located = false;
        } else if (path.equals(BASE + "general")) {
            located = true;
        } else {
            return error(3, "Unsupported openapi method");
        }
        String token = query.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(100, "Invalid parameter");
        }
        if (!issued(token)) {
            return error(110, "Access token invalid or no longer valid");
        }
        String image = body.get("image");
        if (image == null || image.isEmpty()) {
            return error(216101, "param image not exist");
        }
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            return error(216201, "image format error");
        }
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), picture);
            String out = tesseract(file, located);
            if (out == null) {
                return error(216201, "image format error");
            }
            JSONArray items = located ? linesWithLocation(out) : lines(out);
            JSONObject result = new JSONObject(true);
            result.put("log_id", System.currentTimeMillis());
            result.put("words_result_num", items.size());
            result.put("words_result", items);
            return result;
        } finally {
            file.delete();
        }
    }

    /** True when the stand-in backend issued this token (one per line in ocr-tokens.txt). */
    private boolean issued(String token) throws IOException {
        if (!tokens.isFile()) {
            return false;
        }
        for (String line : Files.readAllLines(tokens.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** tesseract's plain text (or TSV), null when it cannot read the picture. */
    private static String tesseract(File picture, boolean tsv) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add("tesseract");
        cmd.add(picture.getAbsolutePath());
        cmd.add("stdout");
        cmd.add("-l");
        cmd.add(LANGUAGES);
        if (tsv) {
            cmd.add("tsv");
        }
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = readAll(p.getInputStream());
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                return null;
            }
        } catch (InterruptedException e) {
            p.destroy();
            throw new IOException(e);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** general_basic: one item per non-empty text line. */
    private static JSONArray lines(String text) {
        JSONArray items = new JSONArray();
        for (String line : text.split("\n")) {
            line = joinHan(line.trim().replaceAll("\\s+", " "));
            if (!line.isEmpty()) {
                JSONObject item = new JSONObject(true);
                item.put("words", line);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * general: TSV word rows (level 5) grouped by block, paragraph and line; a line is cut where a gap
     * is wider than the line's height. Each piece gets its bounding box.
     */
    private static JSONArray linesWithLocation(String tsv) {
        Map<String, List<int[]>> boxes = new LinkedHashMap<>();
        Map<String, List<String>> words = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                continue;
            }
            String key = c[2] + "/" + c[3] + "/" + c[4];
            boxes.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[]{
                    Integer.parseInt(c[6]), Integer.parseInt(c[7]), Integer.parseInt(c[8]), Integer.parseInt(c[9])});
            words.computeIfAbsent(key, k -> new ArrayList<>()).add(c[11].trim());
        }
        JSONArray items = new JSONArray();
        for (String key : boxes.keySet()) {
            List<int[]> b = boxes.get(key);
            List<String> w = words.get(key);
            int lineHeight = 0;
            for (int[] box : b) {
                lineHeight = Math.max(lineHeight, box[3]);
            }
            int start = 0;
            for (int i = 1; i <= b.size(); i++) {
                if (i == b.size() || b.get(i)[0] - (b.get(i - 1)[0] + b.get(i - 1)[2]) > lineHeight) {
                    items.add(piece(b.subList(start, i), w.subList(start, i)));
                    start = i;
                }
            }
        }
        return items;
    }

    private static JSONObject piece(List<int[]> boxes, List<String> words) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (int[] b : boxes) {
            left = Math.min(left, b[0]);
            top = Math.min(top, b[1]);
            right = Math.max(right, b[0] + b[2]);
            bottom = Math.max(bottom, b[1] + b[3]);
        }
        JSONObject location = new JSONObject(true);
        location.put("top", top);
        location.put("left", left);
        location.put("width", right - left);
        location.put("height", bottom - top);
        JSONObject item = new JSONObject(true);
        item.put("words", joinHan(String.join(" ", words)));
        item.put("location", location);
        return item;
    }

    /** tesseract puts spaces between Chinese characters; the real service does not. */
    private static String joinHan(String s) {
        return s.replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "");
    }

    private static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("error_code", code);
        o.put("error_msg", msg);
        return o;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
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
}
