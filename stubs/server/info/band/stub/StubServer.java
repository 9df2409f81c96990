/*
 * Stand-in for the service host: the app's API server (every ApiService path) and the maps geocoding
 * host, in memory, on the JDK's com.sun.net.httpserver, bound to a free localhost port. Replies use the
 * project's format (GUIDE, "Reply format"). Each area of the service keeps its routes in its own
 * <Area>Routes.java, whose static register(StubServer) start() calls.
 */
package info.band.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** Answers one path: gets the request's params, returns the reply body. */
    public interface Handler {
        String handle(Params p) throws Exception;
    }

    /** Query string, urlencoded form body and multipart parts; parts with a file name are kept as bytes. */
    public static class Params {
        public final Map<String, String> values = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String name) {
            return values.get(name);
        }

        public String get(String name, String otherwise) {
            return values.getOrDefault(name, otherwise);
        }

        public int getInt(String name, int otherwise) {
            try {
                return Integer.parseInt(values.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        public double getDouble(String name, double otherwise) {
            try {
                return Double.parseDouble(values.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }
    }

    /** A member, keyed by uid in {@link #members}. sex: 1 female, 0 male. registCd: 0 new, 1 provisional, 2 registered. */
    public static class Member {
        public String uid;
        public int registCd;
        public String identificationId = "";
        public String nickname = "";
        public int sex;
        public String birthday = "";
        public String address = "";
        public String countryCd = "";
        public double latitude;
        public double longitude;
        public int height;
        public int prof1, prof2, prof3, prof4, prof5;
        public String selfIntroduction = "";
        public String image = "";
        public String thumbnail = "";
        public int points;
        public String mailAddress = "";
        public String password = "";
        public int openLocation;
        public String notificationId = "";
        public String notice = "";    // users/init sends it once
        /** Per-member values of the other areas (settings, open codes ...), by name. */
        public final Map<String, String> extra = new HashMap<>();

        /** A list kept in extra as comma-separated values. */
        public List<String> list(String name) {
            String v = extra.getOrDefault(name, "");
            return v.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split(",")));
        }

        public void add(String name, String value) {
            String v = extra.getOrDefault(name, "");
            extra.put(name, v.isEmpty() ? value : v + "," + value);
        }
    }

    // Shared state; read and seed it under synchronized (server).
    public final Map<String, String> devices = new HashMap<>();          // identification id -> uid
    public final Map<String, Member> members = new LinkedHashMap<>();    // uid -> member
    public final Map<String, String> keys = new HashMap<>();             // one-time key -> uid
    public final Map<String, byte[]> files = new HashMap<>();            // served under files/<name>
    public final List<String> calls = new ArrayList<>();                 // paths asked, in order
    public final List<String> queries = new ArrayList<>();               // their URL query strings
    public String minVersion = "1.0";    // homes/android: a version below it answers SUCCESS,1
    public String updateMessage;         // users/checkVersion: set -> SUCCESS,message,url
    public String updateUrl = "";
    public String downMessage;           // homes/checkFunction: set -> FAILED,message

    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private int nextId = 1001;

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        StartRoutes.register(s);    // one line per <Area>Routes
        RegistRoutes.register(s);
        PointRoutes.register(s);
        ProfileRoutes.register(s);
        SearchRoutes.register(s);
        MessageRoutes.register(s);
        AccountRoutes.register(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized Handler handler(String path) {
        return routes.get(path);
    }

    /** A new member with a new uid and no device; the caller fills in the fields. */
    public synchronized Member addMember() {
        Member m = new Member();
        m.uid = String.valueOf(nextId++);
        members.put(m.uid, m);
        return m;
    }

    /** A new one-time key for the member, as users/init gives. */
    public synchronized String newKey(String uid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, uid);
        return key;
    }

    /** The member a one-time key belongs to, or null. */
    public synchronized Member member(String key) {
        String uid = key == null ? null : keys.get(key);
        return uid == null ? null : members.get(uid);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        byte[] out;
        String type = "text/plain; charset=UTF-8";
        try {
            Params p = new Params();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), p);
            if (ct.startsWith("multipart/form-data")) parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
            synchronized (this) {
                calls.add(path);
                queries.add(String.valueOf(ex.getRequestURI().getRawQuery()));
                Handler h = routes.get(path);
                if (h != null) {
                    String reply = h.handle(p);
                    out = reply.getBytes(StandardCharsets.UTF_8);
                    if (reply.startsWith("{")) type = "application/json; charset=UTF-8";
                } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                    out = files.get(path.substring(6));
                    type = "application/octet-stream";
                } else {
                    status = 404;
                    out = ("no route " + path).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Params p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Params p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;                 // past the delimiter's CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                p.files.put(name, content);
                p.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                p.values.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // Replies: rows joined by \n, fields by ",", RFC 4180 quoting.

    public static String field(Object v) {
        String s = String.valueOf(v == null ? "" : v);
        if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\r') < 0 && s.indexOf('\n') < 0) return s;
        return '"' + s.replace("\"", "\"\"") + '"';
    }

    /** One data row. */
    public static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) sb.append(i == 0 ? "" : ",").append(field(fields[i]));
        return sb.toString();
    }

    /** Rows made with row(), one a line; none gives the empty body. */
    public static String rows(List<String> rows) {
        return String.join("\n", rows);
    }

    public static String ok(Object... fields) {
        Object[] all = new Object[fields.length + 1];
        all[0] = "SUCCESS";
        System.arraycopy(fields, 0, all, 1, fields.length);
        return row(all);
    }

    public static String failed(String message) {
        return row("FAILED", message);
    }

    public static String failed(String message, String code) {
        return row("FAILED", message, code);
    }

    /** Undoes the app's encodeValue: Base64 of the UTF-8 text, n times. Null when it does not decode. */
    public static String decode(String value, int n) {
        try {
            for (int i = 0; i < n; i++) value = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            return value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
