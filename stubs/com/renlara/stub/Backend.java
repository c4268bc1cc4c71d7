// Stand-in for the app's backend server: one endpoint (/api) whose "op" query parameter picks the
// operation, answering JSON {"status":"1", ...} or {"status":"0","msg":"..."} for a bad request.
// Users, routes, starts and results live in memory while it runs; uploaded route pictures are
// written to a folder and served back under /pics/<name>. Languages, labels and alerts come from
// seed.json beside this file.
// Run: mvn -q compile exec:java -Dexec.mainClass=com.renlara.stub.Backend -Dexec.arguments=<port>
package com.renlara.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private final Gson gson = new Gson();
    private HttpServer server;
    private File picDir;
    private JsonObject seed;
    private final List<Map<String, String>> users = new ArrayList<>(), routes = new ArrayList<>(),
            starts = new ArrayList<>(), results = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Backend backend = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("Backend stand-in at " + backend.url() + "api, pictures in " + backend.picDir);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), pictures in a new temporary folder. */
    public static Backend start(int port) throws IOException {
        return start(port, null);
    }

    public static Backend start(int port, File picFolder) throws IOException {
        final Backend b = new Backend();
        b.picDir = picFolder != null ? picFolder : Files.createTempDirectory("backend-pics").toFile();
        b.picDir.mkdirs();
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            b.seed = b.gson.fromJson(reader, JsonObject.class);
        }
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                b.handle(exchange);
            }
        });
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/pics/") && new File(picDir, new File(path.substring(6)).getName()).isFile()) {
                out = Files.readAllBytes(new File(picDir, new File(path.substring(6)).getName()).toPath());
                type = "image/jpeg";
            } else if (path.equals("/api")) {
                Map<String, String> q = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseQuery(ex.getRequestURI().getRawQuery(), q);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
                    parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), q, files);
                }
                out = gson.toJson(answer(q, files)).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                type = "text/plain";
                out = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> answer(Map<String, String> q, Map<String, byte[]> files) throws IOException {
        String op = v(q, "op");
        if (op.equals("language_list")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("languages")) {
                list.add(map("lid", str(e, "lid"), "lnm", str(e, "lnm")));
            }
            return ok("arrayListLanguage", list);
        }
        if (op.equals("List_AppLabels") || op.equals("List_Alerts")) {
            JsonObject lang = null;
            for (JsonElement e : seed.getAsJsonArray("languages")) {
                if (str(e, "lid").equals(v(q, "lid"))) lang = e.getAsJsonObject();
            }
            if (lang == null) return fail("Unknown language");
            if (op.equals("List_AppLabels")) {
                List<Object> screens = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : lang.getAsJsonObject("labels").entrySet()) {
                    screens.add(Collections.singletonMap(e.getKey(), e.getValue()));
                }
                return ok("result", screens);
            }
            // Alerts are ordered by index; the seed names some, the rest get the language's fill text.
            Map<String, String> alerts = new LinkedHashMap<>();
            JsonObject named = lang.getAsJsonObject("alerts");
            for (int i = 0; i < seed.get("alertCount").getAsInt(); i++) {
                alerts.put("" + i, named.has("" + i) ? named.get("" + i).getAsString() : String.format(str(lang, "alertFill"), i));
            }
            return ok("result", alerts);
        }
        if (op.equals("login") || op.equals("register")) {
            String name = v(q, "name").trim(), email = v(q, "email").trim().toLowerCase(), password = v(q, "password");
            if (email.isEmpty() || password.isEmpty() || (op.equals("register") && name.isEmpty())) {
                return fail("Please fill in all fields");
            }
            Map<String, String> user = find(users, "email", email);
            if (op.equals("login") && (user == null || !user.get("password").equals(password))) {
                return fail("Invalid email or password");
            }
            if (op.equals("register")) {
                if (user != null) return fail("This email is already registered");
                user = map("uid", "" + (users.size() + 1), "name", name, "email", email, "password", password,
                        "uimg", "", "weight", "", "height", "", "age", "");
                users.add(user);
            }
            user.put("accessToken", UUID.randomUUID().toString());
            return ok("msg", op.equals("login") ? "Login successful" : "Registration successful",
                    "uid", user.get("uid"), "accessToken", user.get("accessToken"));
        }
        if (!Arrays.asList("addRoute", "getRoute", "startRoute", "challengeResult", "getRouteList").contains(op)) {
            return fail("Unknown op: " + op);
        }
        Map<String, String> user = find(users, "uid", v(q, "uid"));
        if (user == null) return fail("Unknown user");
        String uid = user.get("uid");

        if (op.equals("addRoute")) {
            for (String k : new String[]{"st_pt_lat", "st_pt_lon", "ed_pt_lat", "ed_pt_lon", "time", "length", "json_array"}) {
                if (v(q, k).trim().isEmpty()) return fail("Missing " + k);
            }
            if (!files.containsKey("st_pic") || !files.containsKey("ed_pic")) return fail("Missing route picture");
            String rid = "" + (routes.size() + 1);
            String stPic = "route" + rid + "_start.jpg", edPic = "route" + rid + "_end.jpg";
            Files.write(new File(picDir, stPic).toPath(), files.get("st_pic"));
            Files.write(new File(picDir, edPic).toPath(), files.get("ed_pic"));
            String name = v(q, "locality").trim();
            // Keys follow RouteDetailModel so getRoute can answer the stored route as it is.
            routes.add(map("rid", rid, "uid", uid, "rnm", name.isEmpty() ? "Route " + rid : name,
                    "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    "time", v(q, "time"), "length", v(q, "length"), "st_lat", v(q, "st_pt_lat"), "st_long", v(q, "st_pt_lon"),
                    "ed_lat", v(q, "ed_pt_lat"), "ed_long", v(q, "ed_pt_lon"), "json", v(q, "json_array"),
                    "cty", v(q, "city"), "st", v(q, "state"), "ctr", v(q, "country"), "str_pic", stPic, "end_pic", edPic));
            return ok("msg", "Route added", "rid", rid);
        }
        if (op.equals("getRouteList")) {
            String type = v(q, "routeType");
            if (!type.equals("3") && !type.equals("4")) return fail("Unknown route type");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> r : routeList(uid, type)) {
                rows.add(map("routeid", r.get("rid"), "route_name", r.get("rnm"), "created_date", r.get("created"),
                        "time", r.get("time"), "distance", r.get("length"), "st_pt_lat", r.get("st_lat"),
                        "st_pt_long", r.get("st_long"), "ed_pt_lat", r.get("ed_lat"), "ed_pt_long", r.get("ed_long"),
                        "json_array", r.get("json"), "name", find(users, "uid", r.get("uid")).get("name"),
                        "address", address(r), "image", r.get("str_pic")));
            }
            if (rows.isEmpty()) return fail(type.equals("3") ? "No conquered route found." : "No lost route found.");
            return ok("arrayListMyCreatedRouteModelModel", rows);
        }
        Map<String, String> route = find(routes, "rid", v(q, "rid"));
        if (route == null) return fail("Route not found");
        if (op.equals("getRoute")) {
            Map<String, String> owner = find(users, "uid", route.get("uid"));
            Map<String, String> detail = new LinkedHashMap<>(route);
            detail.remove("created");
            detail.put("unm", owner.get("name"));
            for (String k : new String[]{"uimg", "weight", "height", "age"}) detail.put(k, owner.get(k));
            detail.put("r_cre", "" + count(routes, "uid", owner.get("uid"), null));
            detail.put("r_own", "" + routeList(owner.get("uid"), "3").size());
            detail.put("r_lost", "" + routeList(owner.get("uid"), "4").size());
            detail.put("r_con", "" + wonRoutes(owner.get("uid")));
            return ok("routeDetailModel", detail);
        }
        if (op.equals("startRoute")) {
            starts.add(map("uid", uid, "rid", route.get("rid")));
            return ok("msg", "Route started", "starts", "" + count(starts, "rid", route.get("rid"), null));
        }
        // challengeResult: type 1 won, 2 lost, time in seconds
        String type = v(q, "type"), time = v(q, "time").trim();
        if (!type.equals("1") && !type.equals("2")) return fail("Unknown result type");
        if (time.isEmpty()) return fail("Missing time");
        results.add(map("uid", uid, "rid", route.get("rid"), "time", time, "type", type));
        return ok("msg", type.equals("1") ? "Route conquered" : "Route lost");
    }

    /** Type "3": routes the user created or won; type "4": routes the user lost. Newest first. */
    private List<Map<String, String>> routeList(String uid, String type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : routes) {
            boolean in = type.equals("3") && r.get("uid").equals(uid);
            for (Map<String, String> res : results) {
                in |= res.get("uid").equals(uid) && res.get("rid").equals(r.get("rid")) && res.get("type").equals(type.equals("3") ? "1" : "2");
            }
            if (in) list.add(0, r);
        }
        return list;
    }

    private int wonRoutes(String uid) {
        int n = 0;
        for (Map<String, String> r : routes) {
            if (count(results, "uid", uid, map("rid", r.get("rid"), "type", "1")) > 0) n++;
        }
        return n;
    }

    private static int count(List<Map<String, String>> list, String key, String value, Map<String, String> also) {
        int n = 0;
        for (Map<String, String> m : list) {
            if (value.equals(m.get(key)) && (also == null || m.entrySet().containsAll(also.entrySet()))) n++;
        }
        return n;
    }

    private static String address(Map<String, String> r) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"cty", "st", "ctr"}) {
            if (!r.get(k).isEmpty()) sb.append(sb.length() > 0 ? ", " : "").append(r.get(k));
        }
        return sb.toString();
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (m.get(key).equals(value)) return m;
        }
        return null;
    }

    private static String v(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    private static String str(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "0");
        m.put("msg", msg);
        return m;
    }

    private static void parseQuery(String raw, Map<String, String> q) throws IOException {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits multipart/form-data on the boundary: parts with a filename go to files, others to q. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2; // past the boundary and its CRLF ("--" marks the end)
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) files.put(m.group(1), data);
                else q.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
