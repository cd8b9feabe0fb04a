// Stands in for the school's server: the HTTP API under App.PHONE_SERVICE_ROOT (service.WebService),
// the pages, uploads and downloads that the app opens itself, and (through SocketServers) the class
// and message sockets on port + 1 and + 2. Loopback only; its data is loaded from a JSON file.
package com.valdavio.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Usage: java com.valdavio.stub.BackendServer [port [dataFile]] (8686, stubs/server/data.json).
 * "{root}" in the data stands for http://host:port as the client addressed it. Answers use the
 * envelope of request.QXResponse; lists page 20 rows by pageNo.
 */
public class BackendServer {

    private static final String[] USER = {"colUid", "colUtype", "colAccount", "name", "userName", "avatar", "schoolId", "phoneNumber"};

    private final int port;
    private final String dataFile;
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final AtomicLong seq = new AtomicLong(10000);
    private JSONObject db;
    private HttpServer http;
    private ExecutorService pool;
    private SocketServers.ClassSocketServer classSocket;
    public SocketServers.MessageSocketServer messageSocket;

    interface H {
        Object on(Req r) throws Exception;
    }

    /** A request: query and form parameters, uploaded files (field -> {name, bytes}), path rest. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object[]> files = new LinkedHashMap<>();
        final List<String> seg = new ArrayList<>();
        String root;

        String p(String k) {
            return p.get(k);
        }

        String s(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }
    }

    public BackendServer(int port, String dataFile) {
        this.port = port;
        this.dataFile = dataFile;
        routes();
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686, args.length > 1 ? args[1] : "stubs/server/data.json").start();
    }

    public void start() throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> f : db.getJSONObject("files").entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode((String) f.getValue()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
        classSocket = classServer();
        classSocket.start();
        messageSocket = new SocketServers.MessageSocketServer(port + 2) {
            @Override
            void handle(WebSocket conn, JSONObject protocol, String text) {
                super.handle(conn, protocol, text);
                if ("messageRecievedResponse".equals(protocol.getString("command"))) read(conn.getAttachment(), protocol.getJSONArray("uuids"));
                else if ("message".equals(protocol.getString("command"))) relay(protocol);
                else if (protocol.getString("command").matches("makeSubjectQuiz|appendQuizAntCoin|quizExpired")) quiz(conn, protocol);
            }
        };
        messageSocket.start();
        System.out.println("BackendServer on http://127.0.0.1:" + port);
    }

    /** Drops the class socket and all its connections (open false), or opens a new one on its port. */
    public void classSocket(boolean open) throws InterruptedException {
        if (open) (classSocket = classServer()).start();
        else classSocket.stop();
    }

    /** The class socket: a user's class roles (data "classRoles") come with the login answer; punish_user is answered to the punisher. */
    private SocketServers.ClassSocketServer classServer() {
        return new SocketServers.ClassSocketServer(port + 1) {
            @Override
            Object roles(Object uid) {
                synchronized (BackendServer.this) {
                    JSONObject u = one("users", "colUid", uid);
                    return u == null ? null : arr(u, "classRoles").stream().map(r -> obj("role", r)).collect(Collectors.toList());
                }
            }

            @Override
            void handle(WebSocket conn, JSONObject protocol, String text) {
                if ("classGroup".equals(protocol.getString("command")) && protocol.containsKey("uid")) {
                    toClass(conn, group(protocol));
                    return;
                }
                super.handle(conn, protocol, text);
                if ("punish_user".equals(protocol.getString("command")))
                    conn.send(obj("command", "punish_user", "userPunish", obj("punishCode", protocol.getIntValue("punish"), "user", user(protocol.get("toId")))).toJSONString());
            }
        };
    }

    /** A student's group request applied to the groups, as the class is told: join (moves the user into the group) or update (renames it). */
    private synchronized String group(JSONObject p) {
        JSONObject g = one("groups", "id", p.get("classGroupId"));
        if (!"join".equals(p.getString("action"))) {
            g.put("name", p.getString("classGroupName"));
            return p.toJSONString();
        }
        for (JSONObject o : where("groups", "vid", g.get("vid"))) arr(o, "studentIds").removeIf(id -> match(id, p.get("uid")));
        arr(g, "studentIds").add(p.getLong("uid"));
        return obj("command", "classGroup", "action", "join", "classGroup", pick(g, "id", "name"), "user", user(p.get("uid"))).toJSONString();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        pool.shutdown();
        classSocket.stop();
        messageSocket.stop();
    }

    private synchronized void read(Object uid, JSONArray uuids) {
        for (JSONObject m : where("messages", "uuid", uuids)) {
            if (!match(m.get("readers"), uid)) arr(m, "readers").add(uid);
        }
    }

    /** Asking a quiz with a reward paid from the asker's coins (the class's teachers are told), adding coins to it, expiring it. */
    private synchronized void quiz(WebSocket conn, JSONObject p) {
        JSONObject u = one("users", "colUid", conn.getAttachment()), q = p.containsKey("quizId") ? one("quizzes", "id", p.get("quizId")) : null, a = obj("command", p.getString("command"));
        int coin = p.getIntValue("antCoin");
        boolean paid = coin >= 0 && coin <= u.getIntValue("coins") && (q != null || !p.containsKey("quizId"));
        if (paid && !"quizExpired".equals(p.getString("command"))) u.put("coins", u.getIntValue("coins") - coin);
        if ("makeSubjectQuiz".equals(p.getString("command"))) {
            if (paid) q = add("quizzes", obj("id", seq.incrementAndGet(), "uid", u.get("colUid"), "sid", p.get("sid"), "description", p.getString("description"), "antCoin", coin, "state", 0, "time", now()));
            conn.send(a.fluentPut("success", paid).fluentPut("quizId", paid ? q.get("id") : 0).toJSONString());
            if (paid) conn.send(obj("command", "quizNotify", "notify_user", where("users", "colUtype", "TEAC", "clazzIds", clazzIds(u.get("colUid"))).stream().map(t -> pick(t, USER)).collect(Collectors.toList())).toJSONString());
        } else if ("appendQuizAntCoin".equals(p.getString("command"))) {
            if (paid) q.put("antCoin", q.getIntValue("antCoin") + coin);
            conn.send(a.fluentPut("quizId", p.get("quizId")).fluentPut("antCoin", q == null ? 0 : q.get("antCoin")).toJSONString());
        } else if ("quizExpired".equals(p.getString("command"))) {
            if (q != null && q.getIntValue("state") == 0) q.put("state", 3);
            conn.send(a.fluentPut("quizId", p.get("quizId")).fluentPut("success", q != null && q.getIntValue("state") == 3).toJSONString());
        }
    }

    /** A chat message goes out delivered (state 1): a user's (toType 1) to both users, a class public screen's (3, toId the vid) to the class, a chat group's (4, toId the group) to its members; kept for a user away. */
    private synchronized void relay(JSONObject protocol) {
        JSONObject m = protocol.getJSONObject("message");
        JSONObject v = one("vclasses", "colVid", m.get("toId"));
        JSONObject g = one("chatGroups", "chatGroupId", m.get("toId"));
        List<Object> to = m.getIntValue("toType") == 1 ? List.of(m.get("toId"), m.getJSONObject("fromUser").get("colUid"))
                : m.getIntValue("toType") == 3 && v != null ? where("users", "clazzIds", v.get("clazzId")).stream().map(u -> u.get("colUid")).collect(Collectors.toList())
                : m.getIntValue("toType") == 4 && g != null ? g.getJSONArray("memberIds") : List.of();
        m.put("state", 1);
        for (Object uid : to) messageSocket.send(Long.parseLong(String.valueOf(uid)), protocol);
    }

    // ---- transport

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.root = "http://" + ex.getRequestHeaders().getFirst("Host");
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        else form(new String(body, StandardCharsets.UTF_8), r);
        String path = ex.getRequestURI().getPath();
        Object out;
        try {
            out = dispatch(path, r);
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("请求出错：" + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        int status = out == null ? 404 : 200;
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = URLConnection.guessContentTypeFromName(path);
        } else {
            String text;
            synchronized (this) {
                text = out == null ? "Not found" : out instanceof String ? (String) out : JSON.toJSONString(out);
            }
            bytes = text.replace("{root}", r.root).getBytes(StandardCharsets.UTF_8);
            type = out instanceof JSONObject ? "application/json;charset=utf-8" : "text/html;charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** The longest registered prefix of the path handles it; the segments after it go to seg. */
    private synchronized Object dispatch(String path, Req r) throws Exception {
        if (path.matches(".*/(upload2?|quiz_audio)/.*")) return files.get(path.substring(path.lastIndexOf('/') + 1));
        for (String p = path; !p.isEmpty(); p = p.substring(0, p.lastIndexOf('/'))) {
            if (routes.containsKey(p)) {
                for (String s : path.substring(p.length()).split("/")) if (!s.isEmpty()) r.seg.add(s);
                return routes.get(p).on(r);
            }
        }
        return null;
    }

    private static void form(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (f.find()) r.files.put(n.group(1), new Object[]{f.group(1), data});
            else r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }

    // ---- data helpers

    private List<JSONObject> rows(String coll) {
        JSONArray a = arr(db, coll);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** Rows whose field k equals v (a list field: contains v; a list v: any of it); a null or empty v matches none. */
    private List<JSONObject> where(String coll, Object... kv) {
        return rows(coll).stream().filter(o -> {
            for (int i = 0; i < kv.length; i += 2) if (!match(o.get((String) kv[i]), kv[i + 1])) return false;
            return true;
        }).collect(Collectors.toList());
    }

    /** Rows of where() by the filters given: a filter whose value is null or empty is left out. */
    private List<JSONObject> given(String coll, Object... kv) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null && !"".equals(kv[i + 1])) l.addAll(List.of(kv[i], kv[i + 1]));
        return where(coll, l.toArray());
    }

    private JSONObject one(String coll, Object... kv) {
        List<JSONObject> l = where(coll, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean match(Object f, Object v) {
        if (v == null || "".equals(v)) return false;
        if (v instanceof Collection) return ((Collection<?>) v).stream().anyMatch(x -> match(f, x));
        if (f instanceof Collection) return ((Collection<?>) f).stream().anyMatch(x -> String.valueOf(x).equals(String.valueOf(v)));
        return String.valueOf(f).equals(String.valueOf(v));
    }

    private static JSONArray arr(JSONObject o, String k) {
        if (!(o.get(k) instanceof JSONArray)) o.put(k, new JSONArray());
        return o.getJSONArray(k);
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(true).fluentPutAll(o);
    }

    private JSONObject add(String coll, JSONObject o) {
        arr(db, coll).add(o);
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        if (src == null) return null;
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    /** A copy of o with the user whose id is o[idKey] put under key as. */
    private JSONObject withUser(JSONObject o, String idKey, String as) {
        JSONObject c = copy(o);
        c.put(as, user(o.get(idKey)));
        return c;
    }

    private JSONObject user(Object uid) {
        return pick(one("users", "colUid", uid), USER);
    }

    private List<JSONObject> users(Object ids) {
        return where("users", "colUid", ids == null ? new JSONArray() : ids).stream().map(u -> pick(u, USER)).collect(Collectors.toList());
    }

    /** The user the data is about: a parent's child, anyone else themselves. */
    private JSONObject student(Object uid) {
        JSONObject u = one("users", "colUid", uid);
        if (u == null) throw new IllegalArgumentException("用户不存在");
        return u.containsKey("childUid") ? one("users", "colUid", u.get("childUid")) : u;
    }

    private JSONArray clazzIds(Object uid) {
        return arr(student(uid), "clazzIds");
    }

    private JSONObject subject(Object id) {
        return pick(one("subjects", "id", id), "id", "content", "subjectType", "typeName", "choosens");
    }

    private static List<String> ids(String csv) {
        List<String> l = new ArrayList<>();
        for (String s : String.valueOf(csv).split(",")) if (!s.trim().isEmpty() && !"null".equals(s)) l.add(s.trim());
        return l;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JSONObject ok(Object result) {
        return obj("success", true, "msg", "", "result", result);
    }

    private static JSONObject fail(String msg) {
        return obj("success", false, "msg", msg, "result", null);
    }

    private static JSONObject paged(List<?> l, Req r) {
        int no = r.p("pageNo") == null ? 1 : Math.max(1, Integer.parseInt(r.p("pageNo")));
        List<?> page = l.subList(Math.min(l.size(), (no - 1) * 20), Math.min(l.size(), no * 20));
        return ok(page).fluentPut("pager", obj("pageNo", no, "pageCount", Math.max(1, (l.size() + 19) / 20), "pageSize", 20));
    }

    private static <T> List<T> newestFirst(List<T> l, String timeKey) {
        l.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue(timeKey)));
        return l;
    }

    // ---- answers and results

    /** Stores an answer sheet: choice answers by subject id, files "<id>#picture<n>"/"#audio<n>" as URLs. */
    private JSONObject submit(Req r, String key, Object val) {
        JSONObject answers = new JSONObject(true), durations = new JSONObject(true);
        for (String sid : ids(r.p("workIds"))) {
            if (r.p(sid) != null) answers.put(sid, r.p(sid));
            if (r.p(sid + "duration") != null) durations.put(sid, r.p(sid + "duration"));
        }
        for (Map.Entry<String, Object[]> f : r.files.entrySet()) {
            Matcher m = Pattern.compile("(\\d+)#(picture|audio)\\d+").matcher(f.getKey());
            if (m.matches()) arr(answers, m.group(1)).add(store((String) f.getValue()[0], (byte[]) f.getValue()[1]));
        }
        JSONObject s = obj("uid", student(r.p("ident")).get("colUid"), key, val, "answers", answers, "durations", durations, "time", now());
        return add("submissions", s);
    }

    private String store(String name, byte[] data) {
        String n = seq.incrementAndGet() + "_" + name.replaceAll("[^\\w.-]", "_");
        files.put(n, data);
        return "{root}/upload/" + n;
    }

    /** true/false for a graded answer, null when not gradable (answer-type or unanswered). */
    private Boolean right(Object sid, Object answer) {
        String key = one("subjects", "id", sid).getString("answer");
        return key == null || answer == null ? null : key.equals(answer);
    }

    private List<Object> wrong(Object uid) {
        Set<Object> w = new LinkedHashSet<>();
        for (JSONObject s : where("submissions", "uid", uid)) {
            for (Map.Entry<String, Object> a : s.getJSONObject("answers").entrySet()) {
                if (Boolean.FALSE.equals(right(a.getKey(), a.getValue()))) w.add(a.getKey());
            }
        }
        return new ArrayList<>(w);
    }

    /** Share of graded answers that were right, 0 without any. */
    private double rate(Object uid) {
        int all = 0, good = 0;
        for (JSONObject s : where("submissions", "uid", uid)) {
            for (Map.Entry<String, Object> a : s.getJSONObject("answers").entrySet()) {
                Boolean ok = right(a.getKey(), a.getValue());
                if (ok != null) all++;
                if (Boolean.TRUE.equals(ok)) good++;
            }
        }
        return all == 0 ? 0 : (double) good / all;
    }

    private String results(List<?> sids, List<JSONObject> sheets) {
        StringBuilder b = new StringBuilder();
        for (Object sid : sids) {
            JSONObject s = one("subjects", "id", sid);
            b.append("<h4>[").append(s.getString("typeName")).append("] ").append(esc(s.getString("content"))).append("</h4>");
            if (s.containsKey("answer")) b.append("<p>正确答案：").append(esc(s.getString("answer"))).append("</p>");
            for (JSONObject sheet : sheets) {
                Object a = sheet.getJSONObject("answers").get(String.valueOf(sid));
                Boolean ok = right(sid, a);
                b.append("<p>").append(esc(user(sheet.get("uid")).getString("name"))).append("：")
                        .append(a == null ? "未作答" : a instanceof JSONArray ? links((JSONArray) a) : esc(a.toString()))
                        .append(ok == null ? (a == null ? "" : " 待批改") : ok ? " ✔" : " ✘").append("</p>");
            }
        }
        return b.toString();
    }

    private static String links(List<?> urls) {
        return urls.stream().map(u -> "<a href=\"" + u + "\">" + u.toString().substring(u.toString().lastIndexOf('/') + 1) + "</a>").collect(Collectors.joining(" "));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, Object body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private String subjectHtml(JSONObject s) {
        StringBuilder b = new StringBuilder("<p>[" + s.getString("typeName") + "] " + esc(s.getString("content")) + "</p>");
        JSONArray opts = s.getJSONArray("options");
        for (int i = 0; opts != null && i < opts.size(); i++) b.append("<p>").append(s.getJSONArray("choosens").get(i)).append(". ").append(esc(opts.getString(i))).append("</p>");
        return b.toString();
    }

    // ---- paths

    private void on(String path, H h) {
        routes.put(path, h);
    }

    private void routes() {
        String a = "/phone/api";
        on(a + "/login", r -> login(r, u -> pick(u, USER)));
        on(a + "/littlevideo/login", r -> login(r, u -> obj("uid", u.get("colUid"))));
        on(a + "/statistics", r -> ok(obj("videoClassCount", where("vclasses", "clazzId", clazzIds(r.p("uid"))).stream().filter(v -> !v.containsKey("colFinishTime")).count())));
        on(a + "/badges", r -> ok(new JSONArray().fluentAdd(obj("code", 1, "data", obj("unreadBiuIds",
                where("bius", "toUids", r.p("uid")).stream().filter(m -> !match(m.get("readers"), r.p("uid"))).map(m -> m.get("id")).collect(Collectors.toList()))))));
        on(a + "/contacts", r -> {
            JSONObject me = one("users", "colUid", r.p("uid")), s = student(r.p("uid"));
            return ok(rows("users").stream().filter(u -> u != me && (u == s || match(u.get("childUid"), s.get("colUid"))
                    || match(u.get("clazzIds"), arr(s, "clazzIds")))).map(u -> pick(u, USER)).collect(Collectors.toList()));
        });
        on(a + "/gongzhonghao/users", r -> ok(where("users", "colUtype", "SGZH").stream().map(u -> pick(u, USER)).collect(Collectors.toList())));
        on(a + "/homework/todo", r -> {
            Object uid = student(r.p("uid")).get("colUid");
            return ok(where("homework", "colClazzId", clazzIds(uid)).stream().filter(h -> one("submissions", "uid", uid, "homeworkId", h.get("id")) == null)
                    .map(h -> copy(h).fluentPut("hcount", h.getJSONArray("works").size())).collect(Collectors.toList()));
        });
        on(a + "/homework/done", r -> paged(newestFirst(where("submissions", "uid", student(r.p("uid")).get("colUid")).stream()
                .filter(s -> s.containsKey("homeworkId")).collect(Collectors.toList()), "time").stream()
                .map(s -> one("homework", "id", s.get("homeworkId"))).map(h -> copy(h).fluentPut("hcount", h.getJSONArray("works").size())).collect(Collectors.toList()), r));
        on(a + "/homework/info", r -> {
            JSONObject h = one("homework", "colClazzId", r.p("clazzId"), "colCid", r.p("cid"), "useDate", r.p("useDate"));
            if (h == null) return fail("作业不存在");
            return ok(obj("courseInfo", obj("clazzId", h.get("colClazzId"), "courseId", h.get("colCid")), "startTime", h.get("startTime"), "useDate", h.get("useDate"),
                    "worksIds", h.getJSONArray("works").stream().map(String::valueOf).collect(Collectors.joining(",")),
                    "works", h.getJSONArray("works").stream().map(this::subject).collect(Collectors.toList()), "clazzId", h.get("colClazzId"), "courseId", h.get("colCid")));
        });
        on(a + "/homework/detail", r -> {
            JSONObject t = one("topics", "id", r.p("topicId"));
            Set<Object> done = where("topics", "parentId", t.get("id")).stream().map(c -> String.valueOf(c.get("fromUserId"))).collect(Collectors.toSet());
            long all = where("users", "colUtype", "STUD", "clazzIds", t.get("clazzId")).size();
            return ok(obj("participatecount", done.size(), "unParticipatecount", Math.max(0, all - done.size()), "now", now()));
        });
        on(a + "/homework/topics", r -> paged(where("topics", "parentId", r.p("homeworkId")).stream().map(t -> withUser(t, "fromUserId", "fromUser")).collect(Collectors.toList()), r));
        on(a + "/topic", r -> {
            JSONObject t = one("topics", "id", r.p("id"));
            return t == null ? fail("话题不存在") : ok(withUser(t, "fromUserId", "fromUser").fluentPut("comments", arr(t, "comments").stream().map(c -> (JSONObject) c)
                    .map(c -> c.containsKey("toUserId") ? withUser(withUser(c, "userId", "user"), "toUserId", "toUser") : withUser(c, "userId", "user")).collect(Collectors.toList()))
                    .fluentPut("whiteList", where("clazzes", "id", arr(t, "whiteClazzIds"))).fluentPut("whiteUserList", users(arr(t, "whiteUserIds")))
                    .fluentPut("applyWhiteList", !arr(t, "whiteClazzIds").isEmpty() || !arr(t, "whiteUserIds").isEmpty()));
        });
        on(a + "/topic/whitelist", r -> {
            JSONObject t = one("topics", "id", r.p("id"), "fromUserId", r.p("uid"));
            if (t == null) return fail("只有发布者可以设置");
            t.put("whiteClazzIds", new JSONArray(ids(r.p("clazzIds"))));
            t.put("whiteUserIds", new JSONArray(ids(r.p("userIds"))));
            return ok(true);
        });
        on(a + "/notes", r -> paged(where("notes", "userId", r.p("uid")), r));
        on(a + "/notes/create", r -> ok(add("notes", obj("id", seq.incrementAndGet(), "title", r.p("name"), "userId", Long.parseLong(r.p("uid")), "createTime", now())).get("id")));
        on(a + "/notes/delete", r -> ok(arr(db, "notes").removeAll(where("notes", "userId", r.p("uid"), "id", ids(r.p("notesIds"))))));
        on(a + "/notes/picture/add", r -> {
            JSONObject n = Long.parseLong(r.p("notesId")) > 0 ? one("notes", "id", r.p("notesId"), "userId", r.p("uid")) : one("notes", "userId", r.p("uid"), "title", "默认笔记");
            if (n == null && Long.parseLong(r.p("notesId")) > 0) return fail("笔记不存在");
            if (n == null) n = add("notes", obj("id", seq.incrementAndGet(), "title", "默认笔记", "userId", Long.parseLong(r.p("uid")), "createTime", now()));
            return ok(arr(n, "pictures").add(r.p("path")));
        });
        on(a + "/notes/pictures", r -> {
            JSONObject n = one("notes", "id", r.p("notesId"));
            return n == null ? fail("笔记不存在") : paged(arr(n, "pictures").stream().map(p -> obj("path", p)).collect(Collectors.toList()), r);
        });
        on(a + "/handouts", r -> paged(where("handouts", "vid", r.p("vid")).stream().map(h -> copy(h).fluentPut("notes",
                arr(h, "notes").stream().filter(n -> match(((JSONObject) n).get("uid"), student(r.p("uid")).get("colUid"))).collect(Collectors.toList()))).collect(Collectors.toList()), r));
        on(a + "/handout/notes/add", r -> {
            JSONObject h = one("handouts", "id", r.p("handoutId"));
            if (h == null) return fail("讲义不存在");
            for (String p : ids(r.p("paths"))) arr(h, "notes").add(obj("uid", Long.parseLong(r.p("uid")), "type", Integer.parseInt(r.p("type")), "path", p));
            return ok(true);
        });
        on(a + "/live/list", r -> paged(rows("lives").stream().filter(l -> !l.containsKey("endTime")).map(l -> withUser(l, "userId", "user")).collect(Collectors.toList()), r));
        // the app sends the course already URL-encoded (VideoHuiguFragment); 全部 sends a filter empty, so the filters here are optional
        on(a + "/live/past", r -> paged(newestFirst(given("lives", "cityCode", r.p("cityCode"), "schoolId", r.p("schoolId"), "courseName",
                r.p("course") == null ? null : URLDecoder.decode(r.p("course"), "UTF-8")).stream()
                .filter(l -> l.containsKey("endTime") && (r.p("keyword") == null || (l.getString("title") + user(l.get("userId")).getString("name") + l.getString("courseName")).contains(r.p("keyword"))))
                .map(l -> withUser(l, "userId", "user")).collect(Collectors.toList()), "startTime"), r));
        on(a + "/live/byVid", r -> {
            JSONObject l = one("lives", "vid", r.p("vid"));
            return l == null ? fail("直播不存在") : ok(withUser(l, "userId", "user"));
        });
        on(a + "/schools", r -> ok(given("schools", "areaCode", r.p("areaCode"))));
        on(a + "/courses", r -> ok(given("users", "colUtype", "TEAC", "schoolId", r.p("schoolId")).stream().map(u -> u.get("course")).distinct().collect(Collectors.toList())));
        on(a + "/courses/global", r -> ok(rows("courses")));
        on(a + "/vclass/list", r -> paged(newestFirst(where("vclasses", "clazzId", clazzIds(r.p("uid"))).stream().filter(v -> v.containsKey("colFinishTime")
                && ("1".equals(r.p("type")) ? !arr(v, "subjects").isEmpty() : !"0".equals(r.p("type")) || one("handouts", "vid", v.get("colVid")) != null))
                .collect(Collectors.toList()), "colStartTime"), r));
        on(a + "/vclass/current", r -> ok(where("vclasses", "clazzId", clazzIds(r.p("uid"))).stream().filter(v -> !v.containsKey("colFinishTime")).map(this::vo).collect(Collectors.toList())));
        on(a + "/vclass/open", r -> ok(where("vclasses", "open", true).stream().filter(v -> !v.containsKey("colFinishTime")).map(this::vo).collect(Collectors.toList())));
        on(a + "/vclass/ppt", r -> ok(pick(one("vclasses", "colVid", r.p("vid")), "pptUrl", "currentPage")));
        on(a + "/vclass/materials", r -> paged(where("materials", "id", arr(one("vclasses", "colVid", r.p("vid")), "materials")).stream().map(m -> withUser(m, "userId", "user")).collect(Collectors.toList()), r));
        on(a + "/vclass/subjects/todo", r -> {
            Set<String> done = where("submissions", "uid", student(r.p("uid")).get("colUid"), "vid", r.p("vid")).stream().flatMap(s -> s.getJSONObject("answers").keySet().stream()).collect(Collectors.toSet());
            return ok(arr(one("vclasses", "colVid", r.p("vid")), "subjects").stream().filter(s -> !done.contains(String.valueOf(s))).map(this::subject).collect(Collectors.toList()));
        });
        on(a + "/vclass/groups", r -> ok(where("groups", "vid", r.p("vid")).stream().filter(g -> match(one("vclasses", "colVid", g.get("vid")).get("colTeacherUid"), r.p("teacherId")))
                .map(g -> copy(g).fluentPut("students", users(g.get("studentIds")))).collect(Collectors.toList())));
        on(a + "/gifts", r -> ok(rows("gifts")));
        on(a + "/user/coins", r -> ok(one("users", "colUid", r.p("uid")).getIntValue("coins")));
        on(a + "/user/level", r -> {
            double score = student(r.p("uid")).getDoubleValue("score");
            return ok(rows("levels").stream().filter(l -> l.getDoubleValue("min") <= score).reduce((x, y) -> y).orElse(null));
        });
        on(a + "/user/antlevel", r -> ok(obj("score", student(r.p("uid")).getDoubleValue("score"))));
        on(a + "/user/avatar", r -> {
            one("users", "colUid", r.p("uid")).put("avatar", r.p("avatar"));
            return ok(true);
        });
        on(a + "/evaluations", r -> paged(newestFirst(where("evaluations", "uid", student(r.p("uid")).get("colUid")), "date"), r));
        on(a + "/exam/student", r -> paged(where("exams", "clazzId", clazzIds(r.p("uid"))).stream().map(this::exam).collect(Collectors.toList()), r));
        on(a + "/exam/pushes", r -> paged(where("exams", "paperId", r.p("paperId")).stream().map(this::exam).collect(Collectors.toList()), r));
        on(a + "/exam/papers", r -> paged(where("papers", "uid", r.p("uid")), r));
        on(a + "/knowledge/recommend", r -> {
            List<Object> wrong = wrong(student(r.p("uid")).get("colUid"));
            return paged(where("points", "id", where("subjects", "id", wrong).stream().map(s -> s.get("pointId")).distinct().collect(Collectors.toList())).stream()
                    .map(p -> obj("knowledgePoint", p, "time", now(), "tongji", obj("tm", where("subjects", "pointId", p.get("id")).size(),
                            "cl", where("subjects", "pointId", p.get("id")).stream().map(s -> s.get("materialId")).filter(m -> m != null).distinct().count()))).collect(Collectors.toList()), r);
        });
        on(a + "/subjects/recent", r -> paged(newestFirst("1".equals(r.p("type"))
                ? where("vclasses", "clazzId", clazzIds(r.p("uid"))).stream().map(v -> obj("uid", v.get("colTeacherUid"), "t", v.get("colStartTime"))).collect(Collectors.toList())
                : where("homework", "colClazzId", clazzIds(r.p("uid"))).stream().map(h -> obj("uid", h.get("colLeaderUid"), "t", h.get("useDate"))).collect(Collectors.toList()), "t")
                .stream().map(o -> o.get("uid")).distinct().map(u -> obj("teacher", user(u))).collect(Collectors.toList()), r));
        on(a + "/subjects/byKnowledge", r -> paged(where("subjects", "pointId", r.p("pointId")).stream()
                .filter(s -> r.p("keyword") == null || s.getString("content").contains(r.p("keyword"))).map(s -> subject(s.get("id"))).collect(Collectors.toList()), r));
        on(a + "/subject/material", r -> ok(one("materials", "id", one("subjects", "id", r.p("subjectId")).get("materialId"))));
        on(a + "/subjects/recommend", r -> {
            List<String> sids = ids(r.p("sids"));
            List<Object> points = where("subjects", "id", wrong(student(r.p("uid")).get("colUid"))).stream().filter(s -> sids.contains(s.getString("id"))).map(s -> s.get("pointId")).collect(Collectors.toList());
            return ok(points.isEmpty() ? 0 : (int) where("subjects", "pointId", points).stream().filter(s -> !sids.contains(s.getString("id"))).count());
        });
        on(a + "/duels", r -> paged(newestFirst(rows("duels").stream().filter(d -> match(d.get("userId"), r.p("uid")) || match(d.get("userIds"), r.p("uid"))).collect(Collectors.toList()), "createTime"), r));
        // type 0: the duels the user set, 1: those others set the user
        on(a + "/duels/byType", r -> paged(newestFirst(where("duels", "0".equals(r.p("type")) ? "userId" : "userIds", r.p("uid")).stream()
                .filter(d -> "0".equals(r.p("type")) || !match(d.get("userId"), r.p("uid"))).collect(Collectors.toList()), "createTime"), r));
        on(a + "/duel/add", r -> {
            JSONObject u = one("users", "colUid", r.p("uid"));
            if (Long.parseLong(r.p("equipmentId")) > 0) {
                JSONObject e = (JSONObject) arr(u, "equipment").stream().filter(x -> match(((JSONObject) x).get("equipmentId"), r.p("equipmentId"))).findFirst().orElse(null);
                if (e == null || e.getIntValue("count") < 1) return fail("道具数量不足");
                e.put("count", e.getIntValue("count") - 1);
            }
            return ok(add("duels", obj("id", seq.incrementAndGet(), "userId", u.get("colUid"), "name", u.getString("name") + "的挑战", "createTime", now(),
                    "userIds", new JSONArray(ids(r.p("userIds"))), "subjectIds", new JSONArray(ids(r.p("subjectIds"))))).get("id"));
        });
        on(a + "/quizzes", r -> paged(newestFirst(where("quizzes", "uid", r.p("uid")), "time").stream().map(q -> withUser(q, "uid", "user")).collect(Collectors.toList()), r));
        on(a + "/equipment/all", r -> ok(rows("equipment")));
        on(a + "/equipment/user", r -> ok(arr(one("users", "colUid", r.p("uid")), "equipment").stream()
                .map(x -> obj("equipment", one("equipment", "id", ((JSONObject) x).get("equipmentId")), "count", ((JSONObject) x).get("count"))).collect(Collectors.toList())));
        on(a + "/message/readers", r -> {
            JSONObject m = one("messages", "uuid", r.p("uuid"));
            return m == null ? fail("消息不存在") : ok(users(arr(m, "toUids").stream().filter(u -> match(m.get("readers"), u) == "0".equals(r.p("type"))).collect(Collectors.toList())));
        });
        on(a + "/chatgroup/create", r -> {
            JSONArray members = new JSONArray(ids(r.p("uid") + "," + r.p("memberIds")));
            return ok(pick(add("chatGroups", obj("chatGroupId", seq.incrementAndGet(), "name", r.p("name"), "avatar", r.p("avatars"), "memberIds", members)), "chatGroupId", "name", "avatar"));
        });
        on(a + "/share", r -> ok(add("shares", obj("id", seq.incrementAndGet(), "uid", r.p("uid"), "ids", r.p("ids"), "time", now())).get("id")));
        on(a + "/favorite/check", r -> ok(match(arr(one("users", "colUid", r.p("uid")), "favorites").stream().map(f -> ((JSONObject) f).getString("url").replace("{root}", r.root)).collect(Collectors.toList()), r.p("url"))));
        on(a + "/favorite/add", r -> ok(arr(one("users", "colUid", r.p("uid")), "favorites").add(obj("url", r.p("url"), "cover", r.p("cover"), "title", r.p("title")))));
        on(a + "/favorite/remove", r -> ok(arr(one("users", "colUid", r.p("uid")), "favorites").removeIf(f -> r.p("url").equals(((JSONObject) f).getString("url").replace("{root}", r.root)))));
        on(a + "/sections", r -> ok(arr(one("users", "colUid", r.p("uid")), "sections")));
        on(a + "/sections/add", r -> {
            JSONArray s = arr(one("users", "colUid", r.p("uid")), "sections");
            ids(r.p("sectionIds")).stream().filter(id -> !s.contains(id)).forEach(s::add);
            return ok(true);
        });
        on(a + "/sections/remove", r -> ok(arr(one("users", "colUid", r.p("uid")), "sections").removeAll(ids(r.p("sectionIds")))));
        on(a + "/apps", r -> ok(where("apps", "schoolId", one("users", "colUid", r.p("uid")).get("schoolId"))));
        on(a + "/app/detail", r -> ok(one("apps", "id", r.p("id"))));
        on(a + "/apk/update", r -> ok(one("apks", "type", r.p("type"))));
        on(a + "/structure", r -> ok("-1".equals(r.p("id")) ? one("structures", "schoolId", one("users", "colUid", r.p("uid")).get("schoolId")) : one("structures", "id", r.p("id"))));
        on(a + "/structure/role/users", r -> paged(where("roleUsers", "roleId", r.p("roleId")).stream().map(ru -> user(ru.get("uid")).fluentPutAll(pick(ru, "type", "roleUserId"))
                .fluentPut("clazzes", where("clazzes", "id", arr(ru, "clazzIds"))).fluentPut("grades", where("grades", "id", arr(ru, "gradeIds")))).collect(Collectors.toList()), r));
        on(a + "/structure/role/users/add", r -> {
            for (String uid : ids(r.p("userIds"))) {
                if (one("roleUsers", "roleId", r.p("roleId"), "uid", uid) == null)
                    add("roleUsers", obj("roleUserId", seq.incrementAndGet(), "roleId", Long.parseLong(r.p("roleId")), "uid", Long.parseLong(uid), "type", 0));
            }
            return ok(true);
        });
        on(a + "/structure/role/users/delete", r -> ok(arr(db, "roleUsers").removeAll(where("roleUsers", "roleId", r.p("roleId"), "uid", ids(r.p("userIds"))))));
        on(a + "/structure/role/users/extend", r -> {
            JSONObject j = JSON.parseObject(r.p("json")), ru = one("roleUsers", "roleUserId", j.get("roleUserId"));
            if (ru == null) return fail("角色成员不存在");
            ru.put(j.getIntValue("createType") == 5 ? "gradeIds" : "clazzIds", j.getJSONArray("datas"));
            return ok(true);
        });
        on(a + "/school/grades", r -> paged(where("grades", "schoolId", r.p("schoolId")), r));
        on(a + "/clazz/byUser", r -> ok(where("clazzes", "id", clazzIds(r.p("uid")))));
        // the search names each class after its grade, as the app's class rows show it
        on(a + "/clazz/search", r -> ok(where("clazzes", "schoolId", one("users", "colUid", r.p("uid")).get("schoolId")).stream()
                .map(c -> ((JSONObject) c.clone()).fluentPut("name", c.getJSONObject("grade").getString("name") + c.getString("name")))
                .filter(c -> r.p("key") == null || c.getString("name").contains(r.p("key"))).collect(Collectors.toList())));
        on(a + "/teachplans", r -> paged(where("teachplans", "clazzId", clazzIds(r.p("uid"))), r));
        on(a + "/password/reset", r -> password(r));
        on(a + "/password/change", r -> password(r));
        on(a + "/password/code", r -> {
            JSONObject u = one("users", "colAccount", r.p("account"));
            if (u == null || u.getString("phoneNumber") == null) return fail(u == null ? "账号不存在" : "该账号未绑定手机号");
            String code = String.format("%06d", new Random().nextInt(1000000));
            codes.put(u.getString("phoneNumber"), code);
            System.out.println("短信验证码 " + u.getString("phoneNumber") + ": " + code);
            return ok(u.getString("phoneNumber"));
        });
        on(a + "/password/code/validate", r -> ok(r.p("code") != null && r.p("code").equals(codes.get(r.p("phone"))) && codes.remove(r.p("phone")) != null));
        on(a + "/log/rtmp", r -> log(obj("uid", r.p("uid"), "status", r.p("status"), "url", r.p("url"), "time", now())));
        on(a + "/log/microphone", r -> log(obj("uid", r.p("uid"), "type", r.p("type"), "vid", r.p("vid"), "time", now())));
        // the live class's RTC login (ELearningLiveBroadcastFragment): a token bound to the room, the user and the time
        on("/phone/aliRtc/app/v1/login", r -> {
            if (user(r.p("userid")) == null) return fail("用户不存在");
            String nonce = "AK-" + seq.incrementAndGet();
            long t = now() / 1000 + 86400;
            byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(("littleant" + r.p("room") + r.p("userid") + nonce + t).getBytes(StandardCharsets.UTF_8));
            return obj("code", 0, "data", obj("appid", "littleant", "userid", r.p("userid"), "nonce", nonce, "timestamp", t, "gslb", List.of(r.root), "token", String.format("%064x", new java.math.BigInteger(1, h))));
        });

        // uploads, answer sheets and the pages the app opens
        on("/upload", r -> r.files.isEmpty() ? null : r.files.values().stream().map(f -> store((String) f[0], (byte[]) f[1]).replace("{root}", r.root)).collect(Collectors.joining(",")));
        on("/education/subjectsdo/subjectsDo!homeWorkSubmit.action", r -> {
            JSONObject h = one("homework", "colClazzId", r.p("clazzId"), "colCid", r.p("cid"), "useDate", r.p("push"));
            if (h == null) return page("提交失败", "作业不存在");
            return page("作业已提交", results(h.getJSONArray("works"), List.of(submit(r, "homeworkId", h.get("id")))));
        });
        on("/education/subjectsdo/subjectsDo!classSubSubmit.action", r -> page("答案已提交", results(ids(r.p("workIds")), List.of(submit(r, "vid", Long.parseLong(r.p("vid")))))));
        on("/education/subjectsdo/subjectsDo!subjectShow", r -> page("题目", subjectHtml(one("subjects", "id", r.p("sid")))));
        on("/education/subjectsdo/subjectsDo!subjectDetailShow", r -> {
            JSONObject s = one("subjects", "id", r.p("sid"));
            JSONObject p = one("points", "id", s.get("pointId"));
            return page("题目详情", subjectHtml(s) + "<p>答案：" + esc(s.getString("answer")) + "</p><p>知识点：" + (p == null ? "" : p.getString("description")) + "</p>");
        });
        on("/education/drawboard/main_app.html", r -> {
            JSONObject v = one("vclasses", "colVid", r.p("vid"));
            String ppt = r.p("ppt") != null && !r.p("ppt").isEmpty() ? r.p("ppt") : v.getString("pptUrl");
            return page(v.getString("cname") + " 白板", "<p>" + esc(user(r.p("userId")).getString("name")) + "（" + esc(r.p("role")) + "）</p><iframe src=\"" + ppt + "\" style=\"width:100%;height:80vh;border:0\"></iframe>");
        });
        on("/education/notes/show", r -> page("课堂笔记", links(where("handouts", "vid", r.p("vid")).stream().flatMap(h -> arr(h, "notes").stream())
                .filter(n -> match(((JSONObject) n).get("uid"), student(r.p("userId")).get("colUid"))).map(n -> ((JSONObject) n).get("path")).collect(Collectors.toList()))));
        on("/ant/edu/subject_result_web", r -> page(one("vclasses", "colVid", r.p("vid")).getString("cname") + " 习题统计",
                results(arr(one("vclasses", "colVid", r.p("vid")), "subjects"), where("submissions", "vid", r.p("vid")))));
        on("/ant/edu/homework_history_web", r -> {
            JSONObject h = one("homework", "colClazzId", r.p("clazzId"), "colCid", r.p("cid"), "useDate", r.p("date"));
            return h == null ? page("作业统计", "作业不存在") : page(h.getString("colCourse") + "作业统计", results(h.getJSONArray("works"), where("submissions", "homeworkId", h.get("id"))));
        });
        on("/ant/edu/percent", r -> {
            Object uid = student(r.p("uid")).get("colUid");
            List<JSONObject> others = where("users", "colUtype", "STUD").stream().filter(u -> !match(u.get("colUid"), uid)).collect(Collectors.toList());
            double mine = rate(uid);
            return String.valueOf(others.isEmpty() ? 100 : 100 * others.stream().filter(u -> rate(u.get("colUid")) < mine).count() / others.size());
        });
        on("/video/topicWrongList", r -> page("错题本", wrong(r.p("userId")).stream().map(s -> subjectHtml(one("subjects", "id", s))).collect(Collectors.joining("<hr>"))));
        on("/phone/user/studytrack", r -> page("学习轨迹", newestFirst(where("submissions", "uid", student(r.s(0)).get("colUid")), "time").stream()
                .map(s -> "<p>" + new java.sql.Timestamp(s.getLongValue("time")) + " " + (s.containsKey("vid") ? "课堂：" + one("vclasses", "colVid", s.get("vid")).getString("cname")
                        : "作业：" + one("homework", "id", s.get("homeworkId")).getString("colCourse")) + "，答题" + s.getJSONObject("answers").size() + "道</p>").collect(Collectors.joining())));
        on("/phone/user/getUserWallet", r -> page("我的钱包", "<p>蚂蚁币：" + one("users", "colUid", r.s(0)).getIntValue("coins") + "</p>"));
        on("/phone/user/getEquipments", r -> page("我的道具", arr(one("users", "colUid", r.s(0)), "equipment").stream().map(x -> {
            JSONObject e = one("equipment", "id", ((JSONObject) x).get("equipmentId"));
            return "<p>" + esc(e.getString("name")) + " ×" + ((JSONObject) x).get("count") + "：" + esc(e.getString("function")) + "</p>";
        }).collect(Collectors.joining())));
        on("/phone/user/resetPassword", r -> {
            JSONObject u = one("users", "colUid", r.s(0));
            String msg = r.p("newPassword") == null || r.p("newPassword").isEmpty() ? "" : u.getString("colPasswd").equals(r.p("oldPassword")) ? "密码已修改，下次登录请使用新密码" : "原密码错误";
            if (msg.startsWith("密码已修改")) u.put("colPasswd", r.p("newPassword"));
            return page("修改密码", "<p>" + msg + "</p><form method=\"post\">原密码 <input name=\"oldPassword\" type=\"password\"><br>新密码 <input name=\"newPassword\" type=\"password\"><br><input type=\"submit\" value=\"提交\"></form>");
        });
        on("/phone/pass/findPass", r -> {
            JSONObject u = r.p("account") == null ? null : one("users", "colAccount", r.p("account"));
            String msg = r.p("account") == null ? "" : u == null ? "账号不存在" : u.getString("phoneNumber") == null ? "该账号未绑定手机号，请联系班主任重置密码"
                    : "请使用尾号" + u.getString("phoneNumber").substring(7) + "的手机联系班主任重置密码";
            return page("找回密码", "<p>" + msg + "</p><form method=\"post\">账号 <input name=\"account\"><input type=\"submit\" value=\"查询\"></form>");
        });
        on("/phone/gongzhonghao/show", r -> {
            JSONObject p = one("users", "colUid", r.s(0));
            return page(p.getString("name"), "<p>" + esc(p.getString("intro")) + "</p>" + where("messages", "fromUid", r.s(0), "toUids", r.s(1)).stream()
                    .map(m -> "<p>" + esc(m.getString("content")) + "</p>").collect(Collectors.joining()) + r.p.entrySet().stream().map(e -> "<p>" + esc(e.getKey() + "：" + e.getValue()) + "</p>").collect(Collectors.joining()));
        });
        on("/pc/liveinfo/show", r -> {
            JSONObject l = one("lives", "id", r.s(1));
            return page(l.getString("title"), "<p>" + esc(user(l.get("userId")).getString("name") + " · " + l.getString("courseName") + " · " + l.getString("schoolName")) + "</p>"
                    + arr(l, "liveVideos").stream().map(v -> "<p><a href=\"javascript:phone.callHandler(JSON.stringify({method:'startPlayer',url:'" + ((JSONObject) v).get("path")
                    + "',isClick:false}))\">播放</a></p>").collect(Collectors.joining()));
        });
        on("/pc/material/show", r -> {
            JSONObject m = one("materials", "id", r.s(1));
            return page(m.getString("name"), arr(m, "attachements").stream().map(x -> "<img src=\"" + ((JSONObject) x).get("path") + "\" style=\"width:100%\">").collect(Collectors.joining()));
        });
        on("/phone/play/duel", r -> {
            JSONObject d = one("duels", "id", r.s(0));
            return page(d.getString("name"), "<p>发起：" + esc(user(d.get("userId")).getString("name")) + "；对手：" + users(d.get("userIds")).stream().map(u -> u.getString("name")).collect(Collectors.joining("、"))
                    + "</p>" + arr(d, "subjectIds").stream().map(s -> subjectHtml(one("subjects", "id", s))).collect(Collectors.joining("<hr>")));
        });
        on("/phone/quiz/getSubjectHistoryQuiz", r -> page("我的提问", subjectHtml(one("subjects", "id", r.s(1))) + where("quizzes", "uid", r.s(0), "sid", r.s(1)).stream()
                .map(q -> "<p>" + esc(q.getString("description")) + "（悬赏" + q.get("antCoin") + "）</p>").collect(Collectors.joining()) + "<p><a href=\"/phone/quiz/makeSubjectQuiz/" + r.s(0) + "/" + r.s(1) + "\">我要提问</a></p>"));
        // the asking and the added coins go through the phone bridge and the message socket (quiz/MakeSubjectQuizFaragment, AppendQuizAntCoinFragment)
        on("/phone/quiz/makeSubjectQuiz", r -> page("提问", subjectHtml(one("subjects", "id", r.s(1))) + "<p>蚂蚁币：" + one("users", "colUid", r.s(0)).getIntValue("coins") + "</p><textarea id=\"q\"></textarea>悬赏<input id=\"c\" value=\"10\">"
                + "<button onclick=\"phone.makeSubjectQuiz('" + r.s(0) + "','" + r.s(1) + "',q.value,c.value)\">提问</button><div id=\"t\"></div><script>function say(h){t.innerHTML+='<p>'+h+'</p>'}"
                + "function makeSubjectQuizOK(id){say('已提问 <a href=\"/phone/quiz/appendQuizAntCoin/'+id+'\">追加悬赏</a>')}function appendTeacher(u){say('已通知'+u.name)}function notifyAntChanged(n){say('悬赏'+n)}</script>"));
        on("/phone/quiz/appendQuizAntCoin", r -> {
            JSONObject q = one("quizzes", "id", r.s(0));
            return q == null ? null : page("追加悬赏", "<p>" + esc(q.getString("description")) + "：悬赏" + q.get("antCoin") + "</p><input id=\"c\" value=\"10\"><button onclick=\"phone.appendQuizAntCoint('" + r.s(0)
                    + "',c.value)\">追加</button><script>function notifyAntChanged(n){phone.finishForExecute('notifyAntChanged('+n+')')}</script>");
        });
        on("/phone/permission/functionTabList", r -> page("教学管理", where("roleUsers", "uid", r.s(0)).stream().map(ru -> rows("structures").stream()
                .flatMap(s -> arr(s, "roles").stream().filter(x -> match(((JSONObject) x).get("id"), ru.get("roleId"))).map(x -> "<p>" + esc(s.getString("name") + " · " + ((JSONObject) x).getString("name")) + "</p>"))
                .collect(Collectors.joining())).collect(Collectors.joining())));
        on("/share", r -> {
            JSONObject s = one("shares", "id", r.p("shareId"));
            return s == null ? null : page(user(s.get("uid")).getString("name") + "的分享", "<p>文件：" + esc(s.getString("ids")) + "</p>");
        });

        // ---- study paths: knowledge points and materials, a subject's records and folders, quiz messages, a topic's homework, papers
        // the points of the subjects set to the user's classes (homework and class subjects)
        on(a + "/knowledge/points", r -> {
            Set<Object> sids = new LinkedHashSet<>();
            where("homework", "colClazzId", clazzIds(r.p("uid"))).forEach(h -> sids.addAll(arr(h, "works")));
            where("vclasses", "clazzId", clazzIds(r.p("uid"))).forEach(v -> sids.addAll(arr(v, "subjects")));
            Set<String> points = where("subjects", "id", new ArrayList<>(sids)).stream().map(s -> String.valueOf(s.get("pointId"))).collect(Collectors.toSet());
            return paged(rows("points").stream().filter(p -> points.contains(String.valueOf(p.get("id")))).collect(Collectors.toList()), r);
        });
        // the materials of a point's subjects (what the recommendation counts), or of a subject's point
        on(a + "/knowledge/materials", r -> {
            Object point = r.p("pointId") != null ? r.p("pointId") : one("subjects", "id", r.p("subjectId")).get("pointId");
            List<Object> ids = point == null ? List.of() : where("subjects", "pointId", point).stream().map(s -> s.get("materialId")).filter(m -> m != null).distinct().collect(Collectors.toList());
            return paged(where("materials", "id", ids).stream().map(m -> withUser(m, "userId", "user")).collect(Collectors.toList()), r);
        });
        // the files (handwriting, recordings) of the user's answer sheets for the subject, newest first
        on(a + "/subject/records", r -> paged(newestFirst(where("submissions", "uid", student(r.p("uid")).get("colUid")), "time").stream()
                .filter(s -> s.getJSONObject("answers").get(r.p("subjectId")) instanceof JSONArray)
                .flatMap(s -> s.getJSONObject("answers").getJSONArray(r.p("subjectId")).stream().map(f -> obj("path", f, "pushTime", s.get("time")))).collect(Collectors.toList()), r));
        // subjects kept in one of the user's cloud folders
        on(a + "/cloud/subjects/save", r -> {
            JSONObject f = one("cloudFiles", "id", r.p("folderId"), "uid", r.p("uid"), "folder", true);
            if (f == null) return fail("文件夹不存在");
            JSONArray s = arr(f, "subjectIds");
            ids(r.p("subjectIds")).stream().filter(id -> one("subjects", "id", id) != null && !match(s, id)).forEach(id -> s.add(Long.parseLong(id)));
            return ok(s.size());
        });
        on(a + "/quiz/messages", r -> paged(where("quizMessages", "quizId", r.p("quizId")).stream().sorted(Comparator.comparingLong(m -> m.getLongValue("time")))
                .map(m -> obj("uuid", "quiz-" + m.get("quizId") + "-" + m.get("time"), "content", m.get("content"), "createTime", m.get("time"), "fromUser", user(m.get("uid")), "toType", 0))
                .collect(Collectors.toList()), r));
        // a topic's homework items with who of the topic's class answered them
        on(a + "/topic/fuzzy", r -> {
            JSONObject t = one("topics", "id", r.p("topicId"));
            if (t == null) return fail("话题不存在");
            List<JSONObject> hs = where("fuzzyHomework", "topicId", t.get("id")), items = new ArrayList<>();
            for (int i = 0; i < hs.size(); i++) {
                List<JSONObject> answers = where("fuzzyAnswers", "homeworkId", hs.get(i).get("id")).stream().map(x -> withUser(x, "uid", "user")).collect(Collectors.toList());
                items.add(obj("homework", pick(hs.get(i), "id", "content"), "index", i + 1, "answerTotalCount", where("users", "colUtype", "STUD", "clazzIds", t.get("clazzId")).size(),
                        "answerCount", answers.size(), "answerList", answers));
            }
            return ok(items);
        });
        // a student's new answer replaces their earlier one
        on(a + "/topic/fuzzy/answer", r -> {
            JSONObject h = one("fuzzyHomework", "id", r.p("homeworkId"));
            if (h == null) return fail("作业不存在");
            Object uid = student(r.p("uid")).get("colUid");
            arr(db, "fuzzyAnswers").removeAll(where("fuzzyAnswers", "homeworkId", h.get("id"), "uid", uid));
            return ok(withUser(add("fuzzyAnswers", obj("homeworkId", h.get("id"), "uid", uid, "content", r.p("content"), "picture", r.p("picture"), "time", now())), "uid", "user"));
        });
        on(a + "/exam/paper/create", r -> {
            List<String> sids = ids(r.p("subjectIds"));
            if (r.p("title") == null || r.p("title").trim().isEmpty() || sids.isEmpty()) return fail("请填写标题并选择题目");
            return ok(add("papers", obj("id", seq.incrementAndGet(), "title", r.p("title").trim(), "createTime", now(), "uid", Long.parseLong(r.p("uid")),
                    "subjectIds", new JSONArray(sids.stream().map(x -> (Object) Long.parseLong(x)).collect(Collectors.toList())))).get("id"));
        });
        // ---- topics, spaces and Biu
        on(a + "/topics", r -> paged(topics(r.p("uid"), t -> true), r));
        on(a + "/topics/byUser", r -> paged(topics(r.p("uid"), t -> match(t.get("fromUserId"), r.p("userId"))), r));
        on(a + "/topics/discuss", r -> paged(topics(r.p("uid"), t -> arr(t, "comments").stream().anyMatch(c -> match(((JSONObject) c).get("userId"), r.p("uid")))
                || one("topics", "parentId", t.get("id"), "fromUserId", r.p("uid")) != null), r));
        on(a + "/topic/add", r -> user(r.p("uid")) == null ? fail("用户不存在") : ok(add("topics", obj("id", seq.incrementAndGet(), "title", r.p("title"), "content", r.p("content"), "type", 0,
                "fromUserId", Long.parseLong(r.p("uid")), "createTime", now(), "attachMents", List.of(obj("type", 4, "url", r.p("url"), "cover", r.p("cover"))))).get("id")));
        on(a + "/user/space", r -> {
            JSONObject u = one("users", "colUid", r.p("uid"));
            return u == null ? fail("用户不存在") : ok(obj("user", pick(u, USER), "school", one("schools", "id", u.get("schoolId")), "clazzes", where("clazzes", "id", clazzIds(r.p("uid")))));
        });
        // type 1: the Biu the user sent, else those the user received
        on(a + "/bius", r -> paged(newestFirst(where("bius", "1".equals(r.p("type")) ? "fromUid" : "toUids", r.p("uid")), "createTime").stream().map(this::biu).collect(Collectors.toList()), r));
        on(a + "/biu", r -> {
            JSONObject b = one("bius", "id", r.p("id"));
            if (b == null) return fail("Biu不存在");
            if (match(b.get("toUids"), r.p("uid")) && !match(b.get("readers"), r.p("uid"))) arr(b, "readers").add(Long.parseLong(r.p("uid")));
            return ok(biu(b));
        });
        on(a + "/favorites", r -> paged(arr(one("users", "colUid", r.p("uid")), "favorites"), r));
        on(a + "/subjects/wrong", r -> paged(wrong(student(r.p("uid")).get("colUid")).stream().map(this::subject).collect(Collectors.toList()), r));

        // ---- exams: a paper's questions, a student's answers to an exam in progress (the sheets kept in "exmAnswers"), graded, and per class
        on(a + "/exam/paper/subjects", r -> paged(arr(one("papers", "id", r.p("paperId")), "subjectIds").stream().map(this::subject).collect(Collectors.toList()), r));
        on(a + "/exam/submit", r -> {
            JSONObject e = one("exams", "id", r.p("examId"));
            if (e == null || now() < e.getLongValue("startTime") || now() > e.getLongValue("endTime")) return fail("考试不在进行中");
            JSONObject s = submit(r, "examId", e.get("id"));
            arr(db, "submissions").remove(s);
            arr(db, "exmAnswers").removeAll(where("exmAnswers", "uid", s.get("uid"), "examId", e.get("id")));
            return ok(add("exmAnswers", s).getJSONObject("answers").size());
        });
        on(a + "/exam/answers", r -> paged(graded(one("exams", "id", r.p("examId")), one("exmAnswers", "uid", student(r.p("uid")).get("colUid"), "examId", r.p("examId"))), r));
        on(a + "/exam/compare", r -> paged(ids(r.p("examIds")).stream().map(id -> one("exams", "id", id)).filter(e -> e != null).map(e -> {
            java.util.DoubleSummaryStatistics t = where("exmAnswers", "examId", e.get("id")).stream().mapToDouble(s -> graded(e, s).stream().mapToDouble(q -> q.getDoubleValue("score")).sum()).summaryStatistics();
            return exam(e).fluentPut("count", t.getCount()).fluentPut("average", t.getCount() == 0 ? 0 : Math.round(t.getAverage() * 10) / 10.0)
                    .fluentPut("highest", t.getCount() == 0 ? 0 : t.getMax()).fluentPut("lowest", t.getCount() == 0 ? 0 : t.getMin());
        }).collect(Collectors.toList()), r));

        // ---- the notable teachers, a teacher's lives on now and materials
        on(a + "/teachers/famous", r -> paged(rows("famousTeachers").stream().map(f -> user(f.get("uid"))).collect(Collectors.toList()), r));
        on(a + "/teacher/lives", r -> ok(newestFirst(where("lives", "userId", r.p("teacherId")).stream().filter(l -> !l.containsKey("endTime"))
                .map(l -> withUser(l, "userId", "user")).collect(Collectors.toList()), "startTime")));
        on(a + "/teacher/materials", r -> ok(newestFirst(where("materials", "userId", r.p("teacherId")).stream().map(m -> withUser(m, "userId", "user")).collect(Collectors.toList()), "createTime")));

        // ---- contacts, cloud, school structure, lectures and e-tutoring
        on(a + "/clazz/users", r -> !match(clazzIds(r.p("uid")), r.p("clazzId")) ? fail("不是该班级的成员") : paged(where("users", "clazzIds", r.p("clazzId")).stream()
                .filter(u -> !match(u.get("colUid"), r.p("uid"))).map(u -> pick(u, USER)).collect(Collectors.toList()), r));
        on(a + "/chatgroups", r -> paged(where("chatGroups", "memberIds", r.p("uid")).stream().map(g -> pick(g, "chatGroupId", "name", "avatar")).collect(Collectors.toList()), r));
        on(a + "/cloud/files", r -> paged(where("cloudFiles", "uid", r.p("uid"), "parentId", r.p("parentId")), r));
        on(a + "/cloud/folders", r -> paged(where("cloudFiles", "uid", r.p("uid"), "folder", true), r));
        on(a + "/cloud/share", r -> {
            JSONObject s = one("shares", "id", r.p("shareId")), f = s == null ? null : one("cloudFiles", "id", ids(s.getString("ids")));
            return f == null ? fail("分享不存在") : ok(withUser(f, "uid", "user"));
        });
        // the shared file is copied into the user's folder parentId (0: the top of the user's cloud)
        on(a + "/cloud/save", r -> {
            JSONObject s = one("shares", "id", r.p("shareId")), f = one("cloudFiles", "id", r.p("fileId"));
            if (s == null || f == null || !ids(s.getString("ids")).contains(r.p("fileId"))) return fail("分享不存在");
            if (!"0".equals(r.p("parentId")) && one("cloudFiles", "id", r.p("parentId"), "uid", r.p("uid"), "folder", true) == null) return fail("文件夹不存在");
            return ok(add("cloudFiles", copy(f).fluentPut("id", seq.incrementAndGet()).fluentPut("uid", Long.parseLong(r.p("uid"))).fluentPut("parentId", Long.parseLong(r.p("parentId")))).get("id"));
        });
        on(a + "/structure/children", r -> paged(where("structures", "parentId", r.p("id")), r));
        on(a + "/structure/role/update", r -> {
            JSONObject role = role(r.p("roleId"));
            if (role == null || role.getIntValue("createType") > 0) return fail(role == null ? "角色不存在" : "默认角色不能编辑");
            role.put("name", r.p("name"));
            return ok(true);
        });
        on(a + "/structure/role/delete", r -> {
            JSONObject role = role(r.p("roleId"));
            if (role == null || role.getIntValue("createType") > 0) return fail(role == null ? "角色不存在" : "默认角色不能编辑");
            arr(db, "roleUsers").removeAll(where("roleUsers", "roleId", r.p("roleId")));
            return ok(rows("structures").stream().anyMatch(s -> arr(s, "roles").remove(role)));
        });
        // lectures: the video materials (type 2) of the school's teachers
        on(a + "/lectures", r -> paged(newestFirst(where("materials", "type", 2, "userId", where("users", "schoolId", one("users", "colUid", r.p("uid")).get("schoolId"))
                .stream().map(u -> u.get("colUid")).collect(Collectors.toList())), "createTime").stream().map(m -> withUser(m, "userId", "user")).collect(Collectors.toList()), r));
        on(a + "/arbooks", r -> paged(newestFirst(where("arbooks", "schoolId", one("users", "colUid", r.p("uid")).get("schoolId"), "status", 1), "createTime"), r));
        on(a + "/arbook/items", r -> {
            JSONObject b = one("arbooks", "id", r.p("bookId"));
            return b == null ? fail("教辅不存在") : paged(arr(b, "itemList"), r);
        });

        // ---- the users a structure's roles take: the teachers of its school
        on(a + "/structure/users", r -> {
            JSONObject s = one("structures", "id", r.p("id"));
            return s == null ? fail("组织不存在") : ok(where("users", "colUtype", "TEAC", "schoolId", s.get("schoolId")).stream().map(u -> pick(u, USER)).collect(Collectors.toList()));
        });
    }

    /** The topics (not answers) that pass f and that uid may see, newest first: from uid's school; one naming classes or users only to them and its author. */
    private List<JSONObject> topics(String uid, java.util.function.Predicate<JSONObject> f) {
        Object school = one("users", "colUid", uid).get("schoolId");
        return newestFirst(rows("topics").stream().filter(t -> !t.containsKey("parentId") && f.test(t) && match(one("users", "colUid", t.get("fromUserId")).get("schoolId"), school)).filter(t -> {
            List<Object> clazzes = new ArrayList<>(), users = new ArrayList<>();
            if (t.get("whiteClazzIds") != null) clazzes.addAll(t.getJSONArray("whiteClazzIds"));
            if (t.get("clazzId") != null) clazzes.add(t.get("clazzId"));
            if (t.get("whiteUserIds") != null) users.addAll(t.getJSONArray("whiteUserIds"));
            return clazzes.isEmpty() && users.isEmpty() || match(t.get("fromUserId"), uid) || match(clazzIds(uid), clazzes) || match(users, uid);
        }).map(t -> pick(t, "id", "title", "content", "type", "fromUserId", "createTime").fluentPut("fromUser", user(t.get("fromUserId")))).collect(Collectors.toList()), "createTime");
    }

    private JSONObject biu(JSONObject b) {
        return obj("id", b.get("id"), "messageUUID", b.get("uuid"), "user", user(b.get("fromUid")), "content", b.get("content"), "createTime", b.get("createTime"));
    }

    /**
     * Exam e's questions graded on a sheet (null: none handed in): the answer (files by name), the right answer and the score. Each
     * question is worth 100 over their number: a right answer all of it, a wrong or missing one 0, one without a key its mark
     * ("marks") or null while unmarked.
     */
    private List<JSONObject> graded(JSONObject e, JSONObject sheet) {
        JSONArray sids = arr(one("papers", "id", e.get("paperId")), "subjectIds");
        List<JSONObject> l = new ArrayList<>();
        for (Object sid : sids) {
            Object a = sheet == null ? null : sheet.getJSONObject("answers").get(String.valueOf(sid));
            Boolean ok = right(sid, a);
            Double score = a == null || Boolean.FALSE.equals(ok) ? Double.valueOf(0) : ok != null ? Double.valueOf(Math.round(1000.0 / sids.size()) / 10.0)
                    : sheet.getJSONObject("marks") == null ? null : sheet.getJSONObject("marks").getDouble(String.valueOf(sid));
            l.add(subject(sid).fluentPut("answer", a instanceof JSONArray ? ((JSONArray) a).stream().map(u -> u.toString().substring(u.toString().lastIndexOf('/') + 1))
                    .collect(Collectors.joining(" ")) : a).fluentPut("rightAnswer", one("subjects", "id", sid).get("answer")).fluentPut("score", score));
        }
        return l;
    }

    /** The role with this id in any node of the school structures, or null. */
    private JSONObject role(Object id) {
        return rows("structures").stream().flatMap(s -> arr(s, "roles").stream()).map(o -> (JSONObject) o).filter(o -> match(o.get("id"), id)).findFirst().orElse(null);
    }

    /** Logs a client report; the answer is the number of reports kept. */
    private JSONObject log(JSONObject entry) {
        add("logs", entry);
        return ok(String.valueOf(arr(db, "logs").size()));
    }

    private JSONObject login(Req r, Function<JSONObject, Object> as) {
        JSONObject u = one("users", "colAccount", r.p("account"));
        return u == null || !u.getString("colPasswd").equals(r.p("password")) ? fail("用户名或密码错误") : ok(as.apply(u));
    }

    private JSONObject password(Req r) {
        JSONObject u = one("users", "colAccount", r.p("account"));
        if (u == null) return fail("账号不存在");
        u.put("colPasswd", r.p("password"));
        return ok(true);
    }

    private JSONObject vo(JSONObject v) {
        return obj("colVid", v.get("colVid"), "teacherId", v.get("colTeacherUid"), "name", user(v.get("colTeacherUid")).get("name"), "startTime", v.get("colStartTime"));
    }

    private JSONObject exam(JSONObject e) {
        JSONObject t = one("users", "colUid", e.get("teacherId"));
        return obj("id", e.get("id"), "paper", one("papers", "id", e.get("paperId")), "clazz", one("clazzes", "id", e.get("clazzId")),
                "teacher", obj("name", t.get("name"), "course", obj("name", t.get("course"))), "startTime", e.get("startTime"), "endTime", e.get("endTime"), "serverTime", now());
    }
}
