package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's back end, for tests and for trying the app on this machine: one HTTP server on
 * 127.0.0.1:PORT that answers every Domain address (api_url, sso_url, pls_url, …, each under its
 * own first path segment, see {@link #domain}) and the region list, plus the push socket on
 * 127.0.0.1:PORT+1 (lp_url). Data lives in memory ({@link Store}), seeded from seed.json.
 *
 * Paths are registered by area: each area is a class with a static register(StubServer) that calls
 * {@link #on}. To add an area, write the class and add it to {@link #registerAreas}.
 *
 * From a test: {@code StubServer s = StubServer.start(StubServer.DEFAULT_PORT);} (returns the
 * running server when one already runs on that port in this JVM); {@code s.reset()} puts the seed
 * data back; {@code s.stop()} ends it.
 */
public final class StubServer {
    /** The port the app's region-list address (R.string.url_get_dns_release) names. */
    public static final int DEFAULT_PORT = 18765;
    public static final String HOST = "127.0.0.1";

    private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

    private final int port;
    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
    private final List<Req> seen = new ArrayList<Req>();
    private HttpServer http;
    private LenientFront front;
    private ExecutorService executor;
    private PushServer push;

    private StubServer(int port) {
        this.port = port;
        this.store = Store.seeded();
        registerAreas();
    }

    /** Every area's paths. */
    private void registerAreas() {
        SignInHandlers.register(this);
        AlbumHandlers.register(this);
        SchoolNoHandlers.register(this);
        WebHandlers.register(this);
        ProfileHandlers.register(this);
        MessageHandlers.register(this);
        RegisterHandlers.register(this);
        ComposeHandlers.register(this);
        CircleHandlers.register(this);
        HomeworkHandlers.register(this);
    }

    /** Starts the server on this port (push socket on port + 1), or returns the one already running there. */
    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s != null) {
            return s;
        }
        s = new StubServer(port);
        s.open();
        RUNNING.put(port, s);
        return s;
    }

    /** {@link #start(int)} on {@link #DEFAULT_PORT}. */
    public static StubServer start() {
        return start(DEFAULT_PORT);
    }

    private void open() {
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
            front = new LenientFront(HOST, port, http.getAddress().getPort());
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + HOST + ":" + port, e);
        }
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + port);
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        front.start();
        push = new PushServer(pushPort(), store);
        try {
            push.startAndWait();
        } catch (RuntimeException e) {
            front.stop();
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
    }

    /** Stops both servers. */
    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        if (http != null) {
            front.stop();
            http.stop(0);
            executor.shutdownNow();
        }
        if (push != null) {
            try {
                push.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Puts the seed data back and forgets queued pushes, acks and seen requests. */
    public void reset() {
        store.load(Store.readSeed());
        push.clear();
        synchronized (seen) {
            seen.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final StubServer s = start(p);
        System.out.println("back end on " + s.baseUrl() + " , push socket on " + s.pushUrl()
                + " , region list at " + s.baseUrl() + "/dns/release");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        Thread.currentThread().join();
    }

    // ---- registry ----

    /** Registers a path (as normalised by Req: "/api/user/login"). A path ending in "/*" takes everything under it. */
    public void on(String path, Handler h) {
        if (path.endsWith("/*")) {
            prefixRoutes.put(path.substring(0, path.length() - 1), h);
        } else {
            routes.put(Req.normalise(path), h);
        }
    }

    /** Answers a request without the network (tests of the handlers). */
    public Reply dispatch(Req req) {
        synchronized (seen) {
            seen.add(req);
            if (seen.size() > 1000) {
                seen.remove(0);
            }
        }
        Handler h = routes.get(req.path);
        if (h == null) {
            String best = null;
            for (String prefix : prefixRoutes.keySet()) {
                if (req.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            h = best == null ? null : prefixRoutes.get(best);
        }
        if (h == null) {
            return Reply.error(404, "404", "没有这个接口: " + req.path);
        }
        try {
            return h.handle(req);
        } catch (ApiError e) {
            return Reply.of(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.error(500, "500", "服务器内部错误: " + e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = dispatch(Req.read(ex));
        } catch (RuntimeException e) {
            r = Reply.error(400, "400", "请求无法读取: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(r.body);
        } finally {
            out.close();
            ex.close();
        }
    }

    // ---- what handlers use ----

    public Store store() {
        return store;
    }

    public PushServer push() {
        return push;
    }

    public int port() {
        return port;
    }

    public int pushPort() {
        return port + 1;
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://" + HOST + ":" + port;
    }

    /** ws://127.0.0.1:PORT+1 */
    public String pushUrl() {
        return "ws://" + HOST + ":" + pushPort();
    }

    /** The requests answered so far (the last 1000), oldest first. */
    public List<Req> requests() {
        synchronized (seen) {
            return new ArrayList<Req>(seen);
        }
    }

    /** The requests made to one (normalised) path. */
    public List<Req> requests(String path) {
        List<Req> out = new ArrayList<Req>();
        for (Req r : requests()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * A region (entity/Domain) with every address on this server: api_url = base + "/api",
     * sso_url = base + "/sso", pls_url, tms_url, bss_url, hdxx_url, lcs_url, tqms_url, eng_url,
     * gl_url, pat_url, cms_url likewise under their own name, lp_url = the push socket.
     */
    public JsonObject domain(JsonObject area) {
        JsonObject d = new JsonObject();
        d.addProperty("areaCode", Store.str(area, "areaCode"));
        d.addProperty("areaName", Store.str(area, "areaName"));
        d.addProperty("areaId", Store.str(area, "areaId"));
        String base = baseUrl();
        d.addProperty("api_url", base + "/api");
        d.addProperty("lp_url", pushUrl());
        for (String sys : new String[] {"sso", "pls", "tms", "bss", "hdxx", "lcs", "tqms", "eng", "gl", "pat", "cms"}) {
            d.addProperty(sys + "_url", base + "/" + sys);
        }
        return d;
    }
}
