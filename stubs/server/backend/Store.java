package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's data, in memory: named tables of JSON rows, seeded from seed.json (each top-level
 * key of the file is a table, an array of objects). Handlers read and change the rows; nothing is
 * written back to the file. All methods lock the store, so handlers and tests may call it from any
 * thread.
 */
public final class Store {
    public static final String SEED_RESOURCE = "seed.json";

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
    private long nextId = 100000;

    /** A store filled from seed.json (class path, else stubs/server/backend/seed.json). */
    public static Store seeded() {
        Store s = new Store();
        s.load(readSeed());
        return s;
    }

    static String readSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
            if (in == null) {
                File f = new File("stubs/server/backend/" + SEED_RESOURCE);
                in = new FileInputStream(f);
            }
            try {
                return new String(Req.readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found: " + SEED_RESOURCE, e);
        }
    }

    /** Replaces all tables with the ones in this JSON text. */
    public synchronized void load(String seedJson) {
        tables.clear();
        JsonObject root = JsonParser.parseString(seedJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                if (row.isJsonObject()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
    }

    /** The rows of a table (created empty on first use). The list is live: lock the store to iterate it while others write. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** All rows whose field equals value, or whose array field contains value. */
    public synchronized List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (value == null) {
            return out;
        }
        for (JsonObject row : table(table)) {
            if (value.equals(str(row, field)) || contains(row, field, value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row; gives it a fresh "id" when it has none. Returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id") || str(row, "id").isEmpty()) {
            row.addProperty("id", newId());
        }
        table(table).add(row);
        return row;
    }

    /** Removes the rows whose field equals value; returns how many went. */
    public synchronized int delete(String table, String field, String value) {
        int n = 0;
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            if (str(it.next(), field).equals(value)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** A new id, unique within this store (numbers above the seeded ones). */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- accounts ----

    public JsonObject userById(String id) {
        return find("users", "id", id);
    }

    public JsonObject userByName(String registerName) {
        return find("users", "name", registerName);
    }

    /** The accounts a sign-in name stands for: those with this mobile, else the one with this login name. */
    public synchronized List<JsonObject> usersByLogin(String login) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (login == null || login.trim().isEmpty()) {
            return out;
        }
        String l = login.trim();
        for (JsonObject u : table("users")) {
            if (l.equals(str(u, "mobile"))) {
                out.add(u);
            }
        }
        if (out.isEmpty()) {
            JsonObject u = userByName(l);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    /**
     * The account a request is made for: by login name (user_name, username, userName, inputname)
     * or by id (user_id, userId, sender_id), also inside a "paramData"/"data" JSON parameter.
     */
    public JsonObject currentUser(Req req) {
        String name = req.first("user_name", "username", "userName", "inputname");
        JsonObject u = name == null ? null : userByName(name);
        if (u == null) {
            String id = req.first("user_id", "userId", "sender_id");
            u = id == null ? null : userById(id);
        }
        if (u == null) {
            for (String p : new String[] {"paramData", "data"}) {
                JsonObject d = req.jsonParam(p);
                String id = str(d, "userId");
                if (id.isEmpty()) {
                    id = str(d, "user_id");
                }
                if (!id.isEmpty() && userById(id) != null) {
                    return userById(id);
                }
                String n = str(d, "username");
                if (!n.isEmpty() && userByName(n) != null) {
                    return userByName(n);
                }
            }
        }
        return u;
    }

    /** {@link #currentUser}, refusing with code 1002 when there is none. */
    public JsonObject requireUser(Req req) throws ApiError {
        JsonObject u = currentUser(req);
        if (u == null) {
            throw ApiError.noUser();
        }
        return u;
    }

    // ---- helpers ----

    /** The field as text: "" when absent or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Whether an array field holds this value. */
    public static boolean contains(JsonObject o, String field, String value) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonArray()) {
            return false;
        }
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonPrimitive() && x.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The text items of an array field (empty when absent). */
    public static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o == null ? null : o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
