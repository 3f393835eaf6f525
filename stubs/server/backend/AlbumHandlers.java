package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The photo albums (bss "/rrtzone/interface/*Album*" and "*Picture*", util/HttpUtils): a user's
 * albums, their pictures grouped by upload day, upload, move and delete; and the uploaded picture
 * files themselves under {@link #PICTURE_DIR}.
 *
 * Tables: "albums" {id, userId, albumName, albumDescription, coverPictureId, createTime, updateTime};
 * "pictures" {id, albumId, userId, pictureDescription, uploadTime, path, content_type, data (Base64)}.
 * Every request sends its values as one JSON object in "paramData". Replies carry
 * {"isSuccess":1|0,"msg":...}; HttpUtils.deleAblum / uploadPic read isSuccess ("1" is success).
 */
final class AlbumHandlers {
    static final String BSS = "/bss";
    static final String API = BSS + "/rrtzone/interface/";
    /** Where uploaded pictures are served (under bss_url). */
    static final String PICTURE_DIR = BSS + "/rrtzone/upload/picture/";
    /** Albums per page of getAlbum (PhotoShowActivity asks for the next page when a page held 7). */
    static final int ALBUM_PAGE = 7;
    /** Pictures per page of getAlbumPicture. */
    static final int PICTURE_PAGE = 30;

    private AlbumHandlers() {
    }

    static void register(final StubServer s) {
        final Store store = s.store();

        // getAlbum {userId, scopeType, pageIndex} -> entity/AlbumInfo: {"isSuccess","msg",
        // "albumList":[{albumId, userId, albumName, albumDescription, albumCover, pictureNumber,
        // userName, createTime, updateTime}]}, newest album first, ALBUM_PAGE a page.
        s.on(API + "getAlbum.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                int page = Math.max(0, toInt(Store.str(p, "pageIndex")));
                JsonArray list = new JsonArray();
                synchronized (store) {
                    List<JsonObject> albums = new ArrayList<JsonObject>(
                            store.findAll("albums", "userId", Store.str(p, "userId")));
                    Collections.sort(albums, NEWEST_FIRST);
                    for (int i = page * ALBUM_PAGE; i < albums.size() && i < (page + 1) * ALBUM_PAGE; i++) {
                        list.add(album(s, albums.get(i)));
                    }
                }
                JsonObject o = result(1, "成功");
                o.add("albumList", list);
                return Reply.json(o);
            }
        });

        // addAlbum {userId, albumName, albumDescript} -> {"isSuccess":1,"msg","albumId"}.
        s.on(API + "addAlbum.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                String userId = Store.str(p, "userId");
                String name = Store.str(p, "albumName").trim();
                if (store.userById(userId) == null) {
                    return Reply.json(result(0, "用户不存在"));
                }
                if (name.isEmpty()) {
                    return Reply.json(result(0, "相册名称不能为空"));
                }
                JsonObject a = new JsonObject();
                a.addProperty("userId", userId);
                a.addProperty("albumName", name);
                a.addProperty("albumDescription", Store.str(p, "albumDescript"));
                a.addProperty("coverPictureId", "");
                a.addProperty("createTime", Store.now());
                a.addProperty("updateTime", Store.now());
                store.insert("albums", a);
                JsonObject o = result(1, "成功");
                o.addProperty("albumId", toInt(Store.str(a, "id")));
                return Reply.json(o);
            }
        });

        // updateAlbum {albumId, pictureId (new cover, or ""), albumName, albumDescript}.
        s.on(API + "updateAlbum.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                synchronized (store) {
                    JsonObject a = store.find("albums", "id", Store.str(p, "albumId"));
                    if (a == null) {
                        return Reply.json(result(0, "相册不存在"));
                    }
                    String cover = Store.str(p, "pictureId");
                    if (!cover.isEmpty()) {
                        JsonObject pic = store.find("pictures", "id", cover);
                        if (pic == null || !Store.str(pic, "albumId").equals(Store.str(a, "id"))) {
                            return Reply.json(result(0, "封面照片不在本相册中"));
                        }
                        a.addProperty("coverPictureId", cover);
                    }
                    if (p.has("albumName") && !Store.str(p, "albumName").trim().isEmpty()) {
                        a.addProperty("albumName", Store.str(p, "albumName").trim());
                    }
                    if (p.has("albumDescript")) {
                        a.addProperty("albumDescription", Store.str(p, "albumDescript"));
                    }
                    a.addProperty("updateTime", Store.now());
                }
                return Reply.json(result(1, "成功"));
            }
        });

        // deleteAlbum {albumId}: the album and all its pictures.
        s.on(API + "deleteAlbum.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                String id = Store.str(req.jsonParam("paramData"), "albumId");
                synchronized (store) {
                    if (store.delete("albums", "id", id) == 0) {
                        return Reply.json(result(0, "相册不存在"));
                    }
                    store.delete("pictures", "albumId", id);
                }
                return Reply.json(result(1, "成功"));
            }
        });

        // getAlbumPicture {albumId, pageIndex} -> entity/AblumInfo: {"isSuccess","msg","albumName",
        // "albumDescription","albumCover","timeList":[{"uploadTime":"yyyy-MM-dd","pictureList":[
        // {pictureId, pictureAddress, pictureDescription}]}]}, newest day and picture first.
        s.on(API + "getAlbumPicture.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                int page = Math.max(0, toInt(Store.str(p, "pageIndex")));
                JsonObject o;
                JsonArray days = new JsonArray();
                synchronized (store) {
                    JsonObject a = store.find("albums", "id", Store.str(p, "albumId"));
                    if (a == null) {
                        o = result(0, "相册不存在");
                    } else {
                        o = result(1, "成功");
                        o.addProperty("albumName", Store.str(a, "albumName"));
                        o.addProperty("albumDescription", Store.str(a, "albumDescription"));
                        o.addProperty("albumCover", cover(s, a));
                        List<JsonObject> pics = picturesOf(store, Store.str(a, "id"));
                        Map<String, JsonArray> byDay = new LinkedHashMap<String, JsonArray>();
                        for (int i = page * PICTURE_PAGE; i < pics.size() && i < (page + 1) * PICTURE_PAGE; i++) {
                            JsonObject pic = pics.get(i);
                            String day = Store.str(pic, "uploadTime").substring(0, 10);
                            JsonArray list = byDay.get(day);
                            if (list == null) {
                                list = new JsonArray();
                                byDay.put(day, list);
                            }
                            JsonObject v = new JsonObject();
                            v.addProperty("pictureId", toInt(Store.str(pic, "id")));
                            v.addProperty("pictureAddress", s.baseUrl() + Store.str(pic, "path"));
                            v.addProperty("pictureDescription", Store.str(pic, "pictureDescription"));
                            list.add(v);
                        }
                        for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
                            JsonObject d = new JsonObject();
                            d.addProperty("uploadTime", e.getKey());
                            d.add("pictureList", e.getValue());
                            days.add(d);
                        }
                    }
                }
                o.add("timeList", days);
                return Reply.json(o);
            }
        });

        // uploadPicture (multipart: paramData {pictureDescript, userId, albumId}, files
        // "attachment", URL params attachmentFileName): stores each file in the album.
        s.on(API + "uploadPicture.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                String userId = Store.str(p, "userId");
                List<Req.Upload> files = new ArrayList<Req.Upload>();
                for (Req.Upload u : req.uploads) {
                    if ("attachment".equals(u.field)) {
                        files.add(u);
                    }
                }
                synchronized (store) {
                    JsonObject a = store.find("albums", "id", Store.str(p, "albumId"));
                    if (a == null) {
                        return Reply.json(result(0, "请选择相册"));
                    }
                    if (!Store.str(a, "userId").equals(userId)) {
                        return Reply.json(result(0, "不能上传到他人的相册"));
                    }
                    if (files.isEmpty()) {
                        return Reply.json(result(0, "图片不能为空"));
                    }
                    for (Req.Upload f : files) {
                        JsonObject pic = new JsonObject();
                        String id = store.newId();
                        pic.addProperty("id", id);
                        pic.addProperty("albumId", Store.str(a, "id"));
                        pic.addProperty("userId", userId);
                        pic.addProperty("pictureDescription", Store.str(p, "pictureDescript"));
                        pic.addProperty("uploadTime", Store.now());
                        pic.addProperty("path", PICTURE_DIR + id + extension(f.filename));
                        pic.addProperty("content_type", f.contentType == null ? "application/octet-stream" : f.contentType);
                        pic.addProperty("data", Base64.getEncoder().encodeToString(f.data));
                        store.insert("pictures", pic);
                    }
                    a.addProperty("updateTime", Store.now());
                }
                return Reply.json(result(1, "成功"));
            }
        });

        // pictureTransfer {oldAlbumId, newAlbumId, pictureId ("1,2,3"), isCover,
        // pictureDescription}: moves the pictures (when the albums differ) and sets a non-empty
        // description.
        s.on(API + "pictureTransfer.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                String oldId = Store.str(p, "oldAlbumId");
                String newId = Store.str(p, "newAlbumId");
                String desc = Store.str(p, "pictureDescription");
                synchronized (store) {
                    JsonObject from = store.find("albums", "id", oldId);
                    JsonObject to = store.find("albums", "id", newId);
                    if (from == null || to == null) {
                        return Reply.json(result(0, "相册不存在"));
                    }
                    List<JsonObject> pics = picturesIn(store, oldId, Store.str(p, "pictureId"));
                    if (pics.isEmpty()) {
                        return Reply.json(result(0, "照片不存在"));
                    }
                    for (JsonObject pic : pics) {
                        pic.addProperty("albumId", newId);
                        if (!desc.isEmpty()) {
                            pic.addProperty("pictureDescription", desc);
                        }
                    }
                    if ("true".equals(Store.str(p, "isCover")) && !oldId.equals(newId)) {
                        from.addProperty("coverPictureId", "");
                    }
                }
                return Reply.json(result(1, "成功"));
            }
        });

        // deletePicture {albumId, pictureId ("1,2,3"), isCover}.
        s.on(API + "deletePicture.action", new Handler() {
            @Override
            public Reply handle(Req req) {
                JsonObject p = req.jsonParam("paramData");
                String albumId = Store.str(p, "albumId");
                synchronized (store) {
                    JsonObject a = store.find("albums", "id", albumId);
                    List<JsonObject> pics = picturesIn(store, albumId, Store.str(p, "pictureId"));
                    if (a == null || pics.isEmpty()) {
                        return Reply.json(result(0, "照片不存在"));
                    }
                    store.table("pictures").removeAll(pics);
                    if ("true".equals(Store.str(p, "isCover"))) {
                        a.addProperty("coverPictureId", "");
                    }
                }
                return Reply.json(result(1, "成功"));
            }
        });

        // The uploaded picture files.
        s.on(PICTURE_DIR + "*", new Handler() {
            @Override
            public Reply handle(Req req) throws ApiError {
                JsonObject pic = store.find("pictures", "path", req.path);
                if (pic == null) {
                    throw new ApiError("404", "没有这个文件", 404);
                }
                return Reply.bytes(Store.str(pic, "content_type"), Base64.getDecoder().decode(Store.str(pic, "data")));
            }
        });
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Store.str(b, "createTime").compareTo(Store.str(a, "createTime"));
            return c != 0 ? c : Long.compare(toLong(Store.str(b, "id")), toLong(Store.str(a, "id")));
        }
    };

    private static final Comparator<JsonObject> NEWEST_UPLOAD_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Store.str(b, "uploadTime").compareTo(Store.str(a, "uploadTime"));
            return c != 0 ? c : Long.compare(toLong(Store.str(b, "id")), toLong(Store.str(a, "id")));
        }
    };

    /** An album as entity/AlbumInfo.AlbumBean reads it. Call with the store locked. */
    private static JsonObject album(StubServer s, JsonObject a) {
        Store store = s.store();
        JsonObject v = new JsonObject();
        v.addProperty("albumId", toInt(Store.str(a, "id")));
        v.addProperty("userId", toInt(Store.str(a, "userId")));
        v.addProperty("albumName", Store.str(a, "albumName"));
        v.addProperty("albumDescription", Store.str(a, "albumDescription"));
        v.addProperty("albumCover", cover(s, a));
        v.addProperty("pictureNumber", picturesOf(store, Store.str(a, "id")).size());
        JsonObject owner = store.userById(Store.str(a, "userId"));
        v.addProperty("userName", Store.str(owner, "real_name"));
        v.addProperty("createTime", Store.str(a, "createTime"));
        v.addProperty("updateTime", Store.str(a, "updateTime"));
        return v;
    }

    /** The cover's address: the chosen cover picture, else the newest picture, else "". */
    private static String cover(StubServer s, JsonObject a) {
        List<JsonObject> pics = picturesOf(s.store(), Store.str(a, "id"));
        String chosen = Store.str(a, "coverPictureId");
        for (JsonObject pic : pics) {
            if (Store.str(pic, "id").equals(chosen)) {
                return s.baseUrl() + Store.str(pic, "path");
            }
        }
        return pics.isEmpty() ? "" : s.baseUrl() + Store.str(pics.get(0), "path");
    }

    /** The pictures of an album, newest first. */
    private static List<JsonObject> picturesOf(Store store, String albumId) {
        List<JsonObject> pics = new ArrayList<JsonObject>(store.findAll("pictures", "albumId", albumId));
        Collections.sort(pics, NEWEST_UPLOAD_FIRST);
        return pics;
    }

    /** The pictures of this album among a comma-separated id list. */
    private static List<JsonObject> picturesIn(Store store, String albumId, String ids) {
        List<String> wanted = Arrays.asList(ids.split("\\s*,\\s*"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject pic : store.findAll("pictures", "albumId", albumId)) {
            if (wanted.contains(Store.str(pic, "id"))) {
                out.add(pic);
            }
        }
        return out;
    }

    private static JsonObject result(int isSuccess, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", isSuccess);
        o.addProperty("msg", msg);
        return o;
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase(Locale.ROOT);
    }

    private static int toInt(String s) {
        return (int) toLong(s);
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
