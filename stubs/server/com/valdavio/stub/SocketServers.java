// Stands in for the school's socket servers: the class socket (App.WS_URL), which relays a class's
// commands between its members, and the message socket (App.MESSAGE_WS_URL), which delivers
// messages to a logged-in user and takes their receipts.
package com.valdavio.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * On 127.0.0.1 only. The clients' heartbeat ping is answered with pong; the first protocol on a
 * connection is its login, every later one is handled by the socket. start() returns once the
 * port is bound; stop() is WebSocketServer's.
 */
public abstract class SocketServers extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);

    SocketServers(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    @Override
    public void start() {
        super.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        if (text.contains("ping_0123456789_abcdefg")) {
            conn.send("pong_0123456789_abcdefg");
        } else if (conn.getAttachment() == null) {
            conn.setAttachment(login(conn, JSON.parseObject(text)));
        } else {
            handle(conn, JSON.parseObject(text), text);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) leave(conn);
    }

    /** Returns what the connection is kept under. */
    abstract Object login(WebSocket conn, JSONObject protocol);

    abstract void handle(WebSocket conn, JSONObject protocol, String text);

    abstract void leave(WebSocket conn);

    /**
     * The class socket. A login (studentLogin, or a teacher's login) names the class by "vid" and
     * is answered with its own command, the vid, the class's teacher ({"colUid","name"}, from the
     * last non-student login; name "" before), the user's roles and, once a teacher is in, the
     * teacher's stream (play_rtmp_url). Every later protocol goes as sent to the class's other
     * members; one that names a user (agree_connect_mai, disconnect_mai with "userId") to that user
     * only, or to the class's teacher where it names its sender.
     */
    public static class ClassSocketServer extends SocketServers {

        private final Map<String, Set<WebSocket>> classes = new ConcurrentHashMap<>();

        private final Map<String, JSONObject> teachers = new ConcurrentHashMap<>();

        /** Each member's userId, as its login gave it. */
        private final Map<WebSocket, String> users = new ConcurrentHashMap<>();

        private static final Set<String> TO_USER = Set.of("agree_connect_mai", "disconnect_mai");

        public ClassSocketServer(int port) {
            super(port);
        }

        @Override
        Object login(WebSocket conn, JSONObject protocol) {
            String vid = protocol.getString("vid");
            classes.putIfAbsent(vid, ConcurrentHashMap.<WebSocket>newKeySet());
            classes.get(vid).add(conn);
            users.put(conn, String.valueOf(protocol.get("userId")));
            if (!"studentLogin".equals(protocol.getString("command"))) {
                JSONObject teacher = new JSONObject();
                teacher.put("colUid", protocol.get("userId"));
                teacher.put("name", protocol.containsKey("name") ? protocol.get("name") : protocol.get("account"));
                teachers.put(vid, teacher);
            }
            JSONObject answer = new JSONObject();
            answer.put("command", protocol.get("command"));
            answer.put("vid", protocol.get("vid"));
            answer.put("teacher", teachers.containsKey(vid) ? teachers.get(vid) : JSON.parseObject("{\"name\":\"\"}"));
            answer.put("roles", roles(protocol.get("userId")));
            if (teachers.containsKey(vid)) answer.put("play_rtmp_url", "rtmp://" + conn.getLocalSocketAddress().getHostString() + "/live/" + vid);
            conn.send(answer.toJSONString());
            return vid;
        }

        /** The user's roles in class ([{"role":...}], none here), sent with the login answer. */
        Object roles(Object userId) {
            return null;
        }

        /** Sends text to every connected member of conn's class, conn too. */
        void toClass(WebSocket conn, String text) {
            for (WebSocket member : classes.get(conn.<String>getAttachment())) if (member.isOpen()) member.send(text);
        }

        @Override
        void handle(WebSocket conn, JSONObject protocol, String text) {
            String vid = conn.getAttachment(), to = TO_USER.contains(protocol.getString("command")) ? protocol.getString("userId") : null;
            if (to != null && to.equals(users.get(conn)) && teachers.containsKey(vid)) to = teachers.get(vid).getString("colUid");
            for (WebSocket member : classes.get(vid)) {
                if (member != conn && member.isOpen() && (to == null || to.equals(users.get(member)))) member.send(text);
            }
        }

        @Override
        void leave(WebSocket conn) {
            classes.get(conn.<String>getAttachment()).remove(conn);
            users.remove(conn);
        }
    }

    /**
     * The message socket. A login ("userId", sent by the app as messagerConnect) is answered with
     * messagerConnect and makes the user reachable through deliver(); the messages kept by send()
     * while the user was away follow as one messageList. The uuids of each
     * "messageRecievedResponse" go to receipts; every other protocol the clients send goes to
     * received.
     */
    public static class MessageSocketServer extends SocketServers {

        private final Map<Long, WebSocket> users = new ConcurrentHashMap<>();

        public final List<String> receipts = new CopyOnWriteArrayList<>();

        public final List<JSONObject> received = new CopyOnWriteArrayList<>();

        /** The messages sent to each user who was not connected, in order. */
        private final Map<Long, List<Object>> kept = new ConcurrentHashMap<>();

        public MessageSocketServer(int port) {
            super(port);
        }

        /**
         * Sends a protocol, e.g. {"command":"message","message":{...}}, to the user; false when
         * the user is not connected.
         */
        public boolean deliver(long userId, String json) {
            WebSocket conn = users.get(userId);
            if (conn == null || !conn.isOpen()) return false;
            conn.send(json);
            return true;
        }

        /** Delivers a message protocol to the user, or keeps its message for the user's next login. */
        public synchronized void send(long userId, JSONObject protocol) {
            if (!deliver(userId, protocol.toJSONString())) kept.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(protocol.get("message"));
        }

        @Override
        synchronized Object login(WebSocket conn, JSONObject protocol) {
            Long userId = protocol.getLong("userId");
            users.put(userId, conn);
            conn.send("{\"command\":\"messagerConnect\"}");
            List<Object> messages = kept.remove(userId);
            if (messages != null) conn.send(new JSONObject().fluentPut("command", "messageList").fluentPut("messages", messages).toJSONString());
            return userId;
        }

        @Override
        void handle(WebSocket conn, JSONObject protocol, String text) {
            if ("messageRecievedResponse".equals(protocol.getString("command"))) {
                receipts.addAll(protocol.getJSONArray("uuids").toJavaList(String.class));
            } else {
                received.add(protocol);
            }
        }

        @Override
        void leave(WebSocket conn) {
            users.remove(conn.<Long>getAttachment(), conn);
        }
    }
}
