package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push socket (Domain lp_url, ws://127.0.0.1:PORT+1). A client says who it is either in the
 * address (any path, query user_id=, userId=, user_name= or username=) or in a first text frame
 * {"type":"login","user_id":"..."} (or "user_name"). Frames for a user who is not connected wait in a
 * queue and go out when the user connects. A frame from the client with "type":"ack" is kept in
 * {@link #acks()}; other frames are ignored.
 *
 * Frame pushed to the app (business/message/MessageDispather):
 * {"value":[{"notification":{"type":"<code>","value":[{...}],"count":"..."}}]}
 */
public final class PushServer extends WebSocketServer {
    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, List<WebSocket>> online = new LinkedHashMap<String, List<WebSocket>>();
    private final Map<String, List<String>> queued = new LinkedHashMap<String, List<String>>();
    private final List<JsonObject> acks = new ArrayList<JsonObject>();
    private volatile Exception startError;

    PushServer(int port, Store store) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("push socket did not start on port " + getPort());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (startError != null) {
            throw new IllegalStateException("push socket could not start on port " + getPort(), startError);
        }
    }

    @Override
    public void onStart() {
        setConnectionLostTimeout(0);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String res = conn.getResourceDescriptor();
        int i = res == null ? -1 : res.indexOf('?');
        if (i >= 0) {
            Req.parseForm(res.substring(i + 1), q);
        }
        String id = userId(first(q, "user_id", "userId"), first(q, "user_name", "username"));
        if (id != null) {
            bind(conn, id);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame;
        try {
            JsonElement e = JsonParser.parseString(message);
            if (!e.isJsonObject()) {
                return;
            }
            frame = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if ("ack".equals(Store.str(frame, "type"))) {
            synchronized (this) {
                acks.add(frame);
            }
            return;
        }
        String id = userId(Store.str(frame, "user_id"), Store.str(frame, "user_name"));
        if (id != null && conn.getAttachment() == null) {
            bind(conn, id);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = conn.getAttachment();
        if (id != null) {
            synchronized (this) {
                List<WebSocket> l = online.get(id);
                if (l != null) {
                    l.remove(conn);
                    if (l.isEmpty()) {
                        online.remove(id);
                    }
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && started.getCount() > 0) {
            startError = ex;
            started.countDown();
        }
    }

    private String userId(String id, String name) {
        if (id != null && !id.isEmpty()) {
            return id;
        }
        if (name != null && !name.isEmpty()) {
            JsonObject u = store.userByName(name);
            return u == null ? null : Store.str(u, "id");
        }
        return null;
    }

    private static String first(Map<String, String> q, String a, String b) {
        return q.containsKey(a) ? q.get(a) : q.get(b);
    }

    private void bind(WebSocket conn, String userId) {
        List<String> pending;
        synchronized (this) {
            conn.setAttachment(userId);
            List<WebSocket> l = online.get(userId);
            if (l == null) {
                l = new ArrayList<WebSocket>();
                online.put(userId, l);
            }
            l.add(conn);
            pending = queued.remove(userId);
            notifyAll();
        }
        if (pending != null) {
            for (String f : pending) {
                conn.send(f);
            }
        }
    }

    // ---- for handlers and tests ----

    /** Sends a frame to every connection of the user; queues it when none is open. Returns how many got it. */
    public int send(String userId, String frame) {
        List<WebSocket> targets;
        synchronized (this) {
            List<WebSocket> l = online.get(userId);
            if (l == null || l.isEmpty()) {
                List<String> q = queued.get(userId);
                if (q == null) {
                    q = new ArrayList<String>();
                    queued.put(userId, q);
                }
                q.add(frame);
                return 0;
            }
            targets = new ArrayList<WebSocket>(l);
        }
        int n = 0;
        for (WebSocket c : targets) {
            if (c.isOpen()) {
                c.send(frame);
                n++;
            }
        }
        return n;
    }

    public int send(String userId, JsonObject frame) {
        return send(userId, Reply.GSON.toJson(frame));
    }

    /** Builds {"value":[{"notification":{"type":type,"value":values,"count":count}}]}. count may be null. */
    public static JsonObject notification(String type, JsonArray values, String count) {
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.add("value", values == null ? new JsonArray() : values);
        if (count != null) {
            n.addProperty("count", count);
        }
        JsonObject item = new JsonObject();
        item.add("notification", n);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject frame = new JsonObject();
        frame.add("value", list);
        return frame;
    }

    /** Pushes one notification to a user (see {@link #notification}). */
    public int notify(String userId, String type, JsonArray values, String count) {
        return send(userId, notification(type, values, count));
    }

    public synchronized boolean isOnline(String userId) {
        List<WebSocket> l = online.get(userId);
        return l != null && !l.isEmpty();
    }

    /** Waits until the user has a connection; false on timeout. */
    public synchronized boolean awaitOnline(String userId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isOnline(userId)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized List<JsonObject> acks() {
        return new ArrayList<JsonObject>(acks);
    }

    /** Frames waiting for a user who is not connected. */
    public synchronized List<String> queued(String userId) {
        List<String> q = queued.get(userId);
        return q == null ? new ArrayList<String>() : new ArrayList<String>(q);
    }

    /** Closes the user's connections (used at sign-out). */
    public void disconnect(String userId) {
        List<WebSocket> l;
        synchronized (this) {
            l = online.remove(userId);
        }
        if (l != null) {
            for (WebSocket c : l) {
                c.close();
            }
        }
    }

    synchronized void clear() {
        queued.clear();
        acks.clear();
    }
}
