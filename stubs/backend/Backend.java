// Replacement for the app's back end, which can't be had here: in-memory state and the REST
// endpoints of the app's retrofit interfaces (replies in the {c, m, d} envelope, c 0 = ok).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * Every package-level method that reads or changes state is synchronized on this instance, so
 * requests run one at a time against the maps below. The constructor fills the route table and the
 * seed data before any request arrives.
 */
final class Backend {
    /**
     * These values go into the envelope's "c" field, not the HTTP status. Handlers signal them by
     * throwing ApiError, which dispatch turns into an envelope with a null "d".
     */
    static final int OK = 0, BAD = 400, NOT_LOGGED_IN = 401, NO_MONEY = 402, FORBIDDEN = 403, NOT_FOUND = 404,
            BAD_METHOD = 405, SUBMIT_REFUSED = 12011;
    /**
     * The same numbers are the type part of the "user|type|id" keys used by the like, favourite
     * and browse maps. They are also what resourceRec accepts.
     */
    static final int VIDEO = 1, ARTICLE = 2, ALBUM = 3; // resource_type / type of like, browse, favourite
    /**
     * Only add_share_record accepts this type. resourceRec rejects it, so like, favourite and
     * browse calls with type 4 get BAD.
     */
    static final int USER_PAGE = 4; // resource_type of a shared user home page (resource_id = user id)


    /** One request as the server front parsed it; user is set from a valid Auth-Token. */
    static final class Req {
        /**
         * token and deviceUuid may be null when the request carries no such header. user stays
         * null until dispatch checks the session.
         */
        final String method, path, contentType, token, deviceUuid;
        final Map<String, String> q;
        final byte[] body;
        User user;
        private JsonObject json;
        Req(String method, String path, Map<String, String> q, byte[] body, String contentType, String token, String deviceUuid) {
            // A leading slash is added so the "METHOD /path" route keys match either form; for
            // example "api/ad/readmi/ad_list" becomes "/api/ad/readmi/ad_list".
            this.method = method; this.path = path.startsWith("/") ? path : "/" + path; this.q = q; this.body = body;
            this.contentType = contentType; this.token = token; this.deviceUuid = deviceUuid;
        }
        /**
         * An empty body counts as "{}". The parsed object is cached, so every r.json() call in one
         * handler returns the same instance. The report handler adds a property to it and stores
         * it, and the push-token handler deep-copies it first. A body that is not a JSON object
         * throws BAD on each call, because nothing is cached then.
         */
        JsonObject json() {
            String text = body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8);
            if (json == null) json = parseObject(text, "请求体不是 JSON 对象");
            return json;
        }
        /**
         * An empty value counts as absent, so "album_id=" behaves like no album_id at all.
         */
        String qs(String k) { String v = q.get(k); return v == null || v.isEmpty() ? null : v; }
        /**
         * The default applies only when the key is missing. A key with an empty value reaches
         * parseInt, so "p=" fails with BAD while an absent p gives def.
         */
        int qi(String k, int def) { return q.containsKey(k) ? parseInt(q.get(k), k) : def; }
    }
    /**
     * dispatch catches only this exception type. Any other runtime exception raised by a handler
     * leaves dispatch uncaught.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }
    /**
     * joined is in epoch seconds, set when the object is built. balance is an int in the same
     * units as tip and withdraw fees. notify starts true.
     */
    static final class User {
        final String id, openId; String nickname, avatar; final long joined = now(); boolean notify = true; int balance;
        User(String id, String openId, String nickname, String avatar) {
            this.id = id; this.openId = openId; this.nickname = nickname; this.avatar = avatar;
        }
    }
    /**
     * created is in epoch seconds. content is capped at 200 characters by update_photo.
     */
    static final class Photo {
        final int id; final String owner, url; String content = ""; final long created = now();
        /**
         * Both fields are set together or not at all. Photos with landscapeOf set are left out of
         * the user's photo_list and photo_amount.
         */
        Integer landscapeOf, landscapeId; // set on photos made by add_landscape_photo
        Photo(int id, String owner, String url) { this.id = id; this.owner = owner; this.url = url; }
    }
    /**
     * isPublic holds 1 or 0. pv grows on each album_detail call. titleEdited and audioEdited
     * become true only through saveAlbum edits, never at creation. sub stays null until the album
     * is submitted to the square.
     */
    static final class Album {
        String id, owner, title; int type, templateId, audioId, isPublic = 1, pv; long created;
        boolean is3d, titleEdited, audioEdited; Submission sub;
        List<Integer> photos = new ArrayList<>(), landscapeIds = new ArrayList<>();
    }
    /** status 0 under review, 1 passed (shown in the square), 2 declined. */
    static final class Submission { String description, decline; long time, reviewed; int status; }
    /**
     * revoked is a one-element array because record components are final. Setting revoked[0] marks
     * the stored session revoked without replacing its map entry.
     */
    record Session(String token, String userId, long expire, boolean[] revoked) {}
    /**
     * content is non-null only for comments. time is epoch seconds, and the list endpoints sort on
     * it.
     */
    record Rec(String user, int type, String id, long time, String content) {}
    /** fee_type 1 income (tips received), 2 expend (tips paid), 3 withdraw; status 0 under review, 10 done. */
    record Order(String owner, String other, String albumId, int feeType, int status, int fee, long time) {}
    /**
     * A Pending is held under its prepay id between tips_payment and pay_notify. It is removed
     * when settled.
     */
    record Pending(String payer, String albumId, int fee) {}
    record StoredFile(String contentType, byte[] bytes) {}
    /**
     * A handler that returns null gets an empty object as "d" from dispatch.
     */
    interface Handler { Object run(Req r); }

    /**
     * Each key is the HTTP method, a space, then the path, for example "POST
     * /api/auth/mobile/login".
     */
    private final Map<String, Handler> routes = new HashMap<>();
    private final String base;
    private final JsonObject data, cfg;
    private final SecureRandom random = new SecureRandom();
    /**
     * users keeps creation order. byOpenId lets userForCode find an existing user by the id
     * derived from a login code.
     */
    private final Map<String, User> users = new LinkedHashMap<>(), byOpenId = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final Map<String, Album> albums = new LinkedHashMap<>();
    /**
     * All three maps use the key "user|type|id", so each holds at most one record per user and
     * resource. Comments and shares below are lists, so they keep duplicates.
     */
    private final Map<String, Rec> likes = new LinkedHashMap<>(), favs = new LinkedHashMap<>(), browses = new LinkedHashMap<>();
    private final List<Rec> comments = new ArrayList<>(), shares = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Pending> pending = new HashMap<>();
    /**
     * Keyed "type|id". It counts detail views on top of the pv value stored in data.json.
     */
    private final Map<String, Integer> resourcePv = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    /**
     * devices is keyed by device uuid. pushTokens is keyed by device uuid, or by the push token
     * itself when the request has no uuid.
     */
    private final Map<String, JsonObject> devices = new HashMap<>(), pushTokens = new HashMap<>();
    private final Map<Integer, String> sampleAlbums = new HashMap<>(); // template_id -> its preview album
    /**
     * Counters for new ids, each increased after use. Album ids are the decimal string, and user
     * ids are "u" followed by the number, for example "u10001".
     */
    private int nextUser = 10001, nextAlbum = 20001, nextPhoto = 30001;

    /**
     * "{base}" is replaced in the raw text before parsing, so every URL in data.json can be
     * written relative to this server's base. cfg must be set before seed(), because seed ends
     * with review(), which reads config values.
     */
    Backend(String base, String json) {
        this.base = base;
        this.data = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject();
        this.cfg = data.getAsJsonObject("config");
        routes();
        seed();
    }
    /**
     * The envelope keys are c (code), m (message) and d (data), kept in that order.
     */
    static Map<String, Object> envelope(int code, String message, Object data) { return m("c", code, "m", message, "d", data); }
    /** Returns the envelope to send, or null when no endpoint has this path. */
    synchronized Object dispatch(Req r) {
        Handler h = routes.get(r.method + " " + r.path);
        if (h == null) {
            boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + r.path));
            return known ? envelope(BAD_METHOD, "method not allowed", null) : null;
        }
        try {
            review();
            Session s = r.token == null ? null : sessions.get(r.token);
            // A session counts only when it is not revoked and its expire time is strictly after
            // now. For example, expire 1000 and now 1000 already gives a null user.
            r.user = s != null && !s.revoked()[0] && s.expire() > now() ? users.get(s.userId()) : null;
            Object d = h.run(r);
            // Null handler data becomes an empty object, so clients always see "d" as an object
            // when c is 0.
            return envelope(OK, "ok", d == null ? new LinkedHashMap<>() : d);
        } catch (ApiError e) { return envelope(e.code, e.getMessage(), null); }
    }
    /**
     * Names are those made by upload(), which also form the tail of the photo URLs it returns.
     */
    synchronized StoredFile file(String name) { return files.get(name); }
    /**
     * Gets or creates the user for the code like the login route, but skips that route's checks
     * and returns only the token string.
     */
    synchronized String loginWithCode(String code) { return (String) session(userForCode(code)).get("auth_token"); }
    /**
     * Returns the push_token field of each stored record. A record without that field yields null
     * in the list.
     */
    synchronized List<String> pushTokens() { return pushTokens.values().stream().map(o -> str(o, "push_token")).toList(); }

    // ---------------------------------------------------------------- routes

    private void get(String path, Handler h) { routes.put("GET " + path, h); }
    /**
     * A later registration of the same method and path replaces the earlier one.
     */
    private void post(String path, Handler h) { routes.put("POST " + path, h); }
    private void routes() {
        // auth
        post("/api/auth/mobile/login", r -> {
            String code = str(r.json(), "wx_code");
            if (code == null || code.isBlank()) throw new ApiError(BAD, "缺少微信授权码");
            int type = intv(r.json(), "login_type", 1);
            if (type != 0 && type != 1) throw new ApiError(BAD, "不支持的登录方式");
            return session(userForCode(code));
        });
        get("/api/auth/mobile/refresh_token", r -> {
            Session s = r.token == null ? null : sessions.get(r.token);
            if (s == null || s.revoked()[0] || s.expire() + cfgInt("refresh_grace_seconds") < now())
                throw new ApiError(NOT_LOGGED_IN, "未登录或登录已过期");
            s.revoked()[0] = true;
            return session(users.get(s.userId()));
        });
        // me() has already proved the token names a live session, so the map lookup below finds
        // it.
        post("/api/auth/mobile/logout", r -> {
            me(r);
            sessions.get(r.token).revoked()[0] = true;
            return null;
        });
        // user
        get("/api/user/readmi/info", r -> profile(me(r)));
        // The field is required. Only receive_notify can be changed here.
        post("/api/user/readmi/info_edit", r -> {
            User u = me(r);
            JsonElement v = r.json().get("receive_notify");
            if (v == null || v.isJsonNull()) throw new ApiError(BAD, "缺少 receive_notify");
            u.notify = v.getAsBoolean();
            return null;
        });
        get("/api/user/readmi/photo_list", r -> {
            User u = me(r);
            List<Photo> mine = photos.values().stream().filter(p -> p.owner.equals(u.id) && p.landscapeOf == null)
                    .sorted(Comparator.comparingLong((Photo p) -> p.created).thenComparingInt(p -> p.id).reversed()).toList();
            return byDay(r, mine, p -> p.created, p -> m("img_url", p.url), "photo_list");
        });
        get("/api/user/readmi/browse_list", r -> datedList(r, browses));
        get("/api/user/readmi/like_list", r -> datedList(r, likes));
        get("/api/user/readmi/favorite_list", r -> datedList(r, favs));
        // Removing and re-adding replaces the old record with one stamped now. Viewing the same
        // resource again therefore leaves a single entry that moves to the top of browse_list.
        post("/api/user/readmi/add_browse_record", r -> {
            User u = me(r);
            Rec rec = resourceRec(u, r.json(), "resource_type", "resource_id");
            browses.remove(rec.user() + "|" + rec.type() + "|" + rec.id());
            browses.put(rec.user() + "|" + rec.type() + "|" + rec.id(), rec);
            return null;
        });
        // is_like defaults to 1, so a body without it adds a like. toggle keeps an existing like
        // and its original time rather than restamping it.
        post("/api/user/readmi/update_like_record", r -> {
            User u = me(r);
            Rec rec = resourceRec(u, r.json(), "resource_type", "resource_id");
            toggle(likes, rec, intv(r.json(), "is_like", 1) == 1);
            return null;
        });
        // is_favour is required here, and the resource is named by "type" and "id" rather than the
        // resource_type and resource_id keys that the like and browse endpoints read.
        post("/api/user/readmi/update_favorite", r -> {
            User u = me(r);
            JsonElement fav = r.json().get("is_favour");
            if (fav == null || fav.isJsonNull()) throw new ApiError(BAD, "缺少 is_favour");
            toggle(favs, resourceRec(u, r.json(), "type", "id"), fav.getAsBoolean());
            return null;
        });
        // A share of a user home page is recorded only when resource_type is 4 and the user id
        // exists. Type 4 with an unknown id falls through to resourceRec, which rejects type 4
        // with BAD.
        post("/api/user/readmi/add_share_record", r -> {
            User u = me(r);
            String page = intv(r.json(), "resource_type", 0) == USER_PAGE ? str(r.json(), "resource_id") : null;
            shares.add(page != null && users.containsKey(page) ? new Rec(u.id, USER_PAGE, page, now(), null)
                    : resourceRec(u, r.json(), "resource_type", "resource_id"));
            return null;
        });
        // albums
        get("/api/album/readmi/album_list", r -> {
            User u = me(r);
            return page(albumsWhere(a -> a.owner.equals(u.id)).stream().map(a -> albumBase(a, u)).toList(),
                    r.qi("p", 1), r.qi("page_size", 20));
        });
        get("/api/album/readmi/album_detail", r -> {
            Album a = visibleAlbum(r, r.qs("album_id"));
            a.pv++;
            return m("album_detail", albumDetail(a, r.user));
        });
        // The 500-character limit is checked before trimming, and the stored text is trimmed; for
        // example "  hi  " is kept as "hi".
        post("/api/album/readmi/add_album_comment", r -> {
            User u = me(r);
            Album a = visibleAlbum(r, str(r.json(), "album_id"));
            String content = str(r.json(), "content");
            if (content == null || content.isBlank()) throw new ApiError(BAD, "评论内容不能为空");
            if (content.length() > 500) throw new ApiError(BAD, "评论内容过长");
            comments.add(new Rec(u.id, ALBUM, a.id, now(), content.trim()));
            return null;
        });
        get("/api/album/readmi/album_comment_list", r -> notes(r, comments));
        get("/api/album/readmi/album_like_list", r -> notes(r, new ArrayList<>(likes.values())));
        get("/api/album/readmi/album_share_list", r -> notes(r, shares));
        get("/api/album/readmi/album_photo_list", r -> {
            Album a = visibleAlbum(r, r.qs("album_id"));
            return page(a.photos.stream().map(photos::get).filter(Objects::nonNull).map(p -> photo2(p, r.user)).toList(),
                    r.qi("p", 1), 20);
        });
        // One handler serves both creating an album (no album_id) and editing one.
        post("/api/album/readmi/update_album", this::saveAlbum);
        post("/api/album/readmi/update_role", r -> {
            Album a = ownAlbum(r, str(r.json(), "album_id"));
            int v = intv(r.json(), "is_public", -1);
            if (v != 0 && v != 1) throw new ApiError(BAD, "is_public 只能是 0 或 1");
            a.isPublic = v;
            return null;
        });
        // No delete() helper exists, so the route key is written by hand. Removing an album also
        // removes every like, favourite, browse, comment and share that names it. Its photos stay
        // in the photo map, and its tip orders keep the album id.
        routes.put("DELETE /api/album/readmi/delete_album", r -> {
            Album a = ownAlbum(r, r.qs("album_id"));
            albums.remove(a.id);
            Predicate<Rec> of = x -> x.type() == ALBUM && x.id().equals(a.id);
            for (Map<String, Rec> recs : List.of(likes, favs, browses)) recs.values().removeIf(of);
            comments.removeIf(of);
            shares.removeIf(of);
            return null;
        });
        // photos
        post("/api/photo/app/add_photo", r -> m("photo_list", upload(r).stream().map(p -> photo2(p, r.user)).toList()));
        // Exactly one file is required. face_num is always reported as 1, and the new photo's id
        // serves as the face_photo_id for the later landscape and album calls.
        post("/api/photo/app/add_full_length_photo", r -> {
            List<Photo> up = upload(r);
            if (up.size() != 1) throw new ApiError(BAD, "请只上传一张全身照");
            return m("photo", m("face_num", 1, "face_photo_id", up.get(0).id));
        });
        // Checks run in order: the caller must own the face photo, the id list must be non-empty,
        // then face_num (default 1) must be at least 1.
        post("/api/photo/readmi/add_landscape_photo", r -> {
            User u = me(r);
            Photo face = ownPhoto(u, intv(r.json(), "face_photo_id", -1));
            List<Integer> ids = intList(r.json(), "landscape_ids");
            if (ids.isEmpty()) throw new ApiError(BAD, "缺少 landscape_ids");
            if (intv(r.json(), "face_num", 1) < 1) throw new ApiError(BAD, "照片中没有检测到人");
            List<Object> out = new ArrayList<>();
            // For each landscape id, an existing generated photo for the same face and landscape
            // is reused; otherwise a new one is made that copies the face photo's URL. Repeating a
            // call with the same ids therefore returns the same photo ids.
            for (int lid : ids) {
                // landscapeOf and landscapeId are set together, and the && short-circuits, so the
                // unboxing of landscapeId only runs on photos where it is set.
                Photo p = photos.values().stream().filter(x -> Objects.equals(x.landscapeOf, face.id) && x.landscapeId == lid)
                        .findFirst().orElseGet(() -> {
                            Photo n = newPhoto(u, face.url);
                            n.landscapeOf = face.id;
                            n.landscapeId = lid;
                            return n;
                        });
                out.add(photo2(p, u));
            }
            return m("photo_list", out);
        });
        // photo_data is a string holding a JSON object that maps photo ids to texts; str() also
        // turns an object value into its JSON text, so an inline object works too. A missing field
        // becomes "null", which is not an object, so the call fails with BAD.
        post("/api/photo/readmi/update_photo", r -> {
            User u = me(r);
            JsonObject texts = parseObject(String.valueOf(str(r.json(), "photo_data")), "photo_data 不是 JSON 对象");
            List<Photo> targets = new ArrayList<>();
            // Every id is checked for ownership before any text is written, so one bad id leaves
            // all photos unchanged.
            for (String k : texts.keySet()) targets.add(ownPhoto(u, parseInt(k, "照片 id")));
            for (Photo p : targets) {
                JsonElement t = texts.get(String.valueOf(p.id));
                String s = t == null || t.isJsonNull() ? "" : t.getAsString();
                // A null or missing text clears the content, and longer texts are cut to their
                // first 200 characters.
                p.content = s.length() > 200 ? s.substring(0, 200) : s;
            }
            return null;
        });
        // square
        get("/api/square/readmi/square_album_list", r -> page(albums.values().stream()
                .filter(a -> a.sub != null && a.sub.status == 1 && a.isPublic == 1)
                .sorted(Comparator.comparingLong((Album a) -> a.sub.reviewed).reversed())
                .map(a -> albumBase(a, r.user)).toList(), r.qi("p", 1), r.qi("page_size", 20)));
        // A new submission is allowed when the album has none or its last one was declined (status
        // 2). Resubmitting replaces the old Submission, which clears the decline reason.
        post("/api/square/readmi/submit_square_album", r -> {
            Album a = ownAlbum(r, str(r.json(), "album_id"));
            if (a.sub != null && a.sub.status != 2) throw new ApiError(SUBMIT_REFUSED, "该相册已投稿");
            if (a.isPublic != 1 || a.photos.isEmpty()) throw new ApiError(SUBMIT_REFUSED, "私密或没有照片的相册不能投稿");
            a.sub = new Submission();
            a.sub.description = str(r.json(), "description");
            a.sub.time = now();
            // Running review() here settles the submission in this same request when
            // review_delay_seconds is 0. Otherwise the next request after the delay settles it.
            review();
            return null;
        });
        get("/api/square/readmi/user_submit_list", r -> {
            User u = me(r);
            return page(albums.values().stream().filter(a -> a.owner.equals(u.id) && a.sub != null)
                    .sorted(Comparator.comparingLong((Album a) -> a.sub.time).reversed()).map(a -> {
                        Map<String, Object> m = albumBase(a, u);
                        m.put("status", a.sub.status);
                        m.put("decline_desc", a.sub.decline);
                        return m;
                    }).toList(), r.qi("p", 1), 20);
        });
        // user centre
        get("/api/user_center/readmi/index", r -> {
            User u = centreUser(r);
            String home = base + "/h5/user.html?user_id=" + u.id;
            return m("user_id", u.id, "nickname", u.nickname, "avatar_url", u.avatar, "big_avatar_url", u.avatar,
                    "share_img", u.avatar, "create_time", (int) u.joined,
                    "public_num", albumsWhere(a -> a.owner.equals(u.id) && a.isPublic == 1).size(),
                    "submit_num", albumsWhere(a -> a.owner.equals(u.id) && a.sub != null && a.sub.status == 1).size(),
                    "album_like_num", likedAlbums(u, r.user).size(),
                    "share_info", m("share_title", u.nickname + "的相册主页", "share_desc", "来看看我做的相册",
                            "share_img_url", u.avatar, "share_icon_url", u.avatar, "share_html_url", home));
        });
        get("/api/user_center/readmi/user_album_public_list", r -> {
            User u = centreUser(r);
            return page(albumsWhere(a -> a.owner.equals(u.id) && a.isPublic == 1).stream()
                    .map(a -> albumStats(a, r.user)).toList(), r.qi("p", 1), 20);
        });
        get("/api/user_center/readmi/user_album_submit_list", r -> {
            User u = centreUser(r);
            return page(albumsWhere(a -> a.owner.equals(u.id) && a.isPublic == 1 && a.sub != null && a.sub.status == 1)
                    .stream().map(a -> albumStats(a, r.user)).toList(), r.qi("p", 1), 20);
        });
        get("/api/user_center/readmi/user_album_like_list", r -> {
            User u = centreUser(r);
            return page(likedAlbums(u, r.user).stream().map(a -> albumStats(a, r.user)).toList(), r.qi("p", 1), 20);
        });
        // templates and music (from data.json)
        get("/api/template/readmi/category_list", r -> {
            int type = r.qi("template_type", 0);
            return page(objects("template_categories").stream().filter(c -> type == 0 || intv(c, "template_type", 0) == type)
                    .map(c -> m("category_id", intv(c, "category_id", 0), "name", str(c, "name"))).toList(), 1, 100);
        });
        get("/api/template/readmi/template_list", r -> {
            int type = r.qi("template_type", 0), cat = r.qi("category_id", 0);
            return page(objects("templates").stream().filter(t -> (type == 0 || intv(t, "template_type", 0) == type)
                    && (cat == 0 || intv(t, "category_id", 0) == cat)).map(this::template).toList(),
                    r.qi("p", 1), r.qi("page_size", 20));
        });
        get("/api/template/readmi/tags_template_list", r -> {
            int tag = r.qi("type", 0), type = r.qi("template_type", 0);
            return page(objects("templates").stream().filter(t -> (type == 0 || intv(t, "template_type", 0) == type)
                    && (tag == 0 || intList(t, "tags").contains(tag))).map(this::template).toList(), 1, 100);
        });
        get("/api/audio/readmi/audio_category_list", r -> page(objects("audio_categories").stream()
                .map(c -> m("audio_category_id", intv(c, "audio_category_id", 0), "name", str(c, "name"))).toList(), 1, 100));
        get("/api/audio/readmi/audio_list", r -> {
            int cat = r.qi("audio_category_id", 0);
            return page(objects("audios").stream().filter(a -> cat == 0 || intv(a, "audio_category_id", 0) == cat)
                    .map(this::audio).toList(), r.qi("p", 1), r.qi("page_size", 20));
        });
        // money
        get("/api/order/readmi/user_balance", r -> m("balance", me(r).balance));
        get("/api/order/readmi/withdraw_index", r -> m("user", profile(me(r)), "min_withdraw_fee", cfgInt("min_withdraw_fee"),
                "max_withdraw_fee", cfgInt("max_withdraw_fee"), "withdraw_rate", cfg.get("withdraw_rate").getAsFloat()));
        // The checks run as minimum, maximum, then balance. For example, with min 100, max 5000
        // and balance 300, a fee of 400 gives NO_MONEY, while a fee of 50 gives BAD. The balance
        // drops at once, and the order starts in status 0.
        post("/api/order/readmi/withdraw", r -> {
            User u = me(r);
            int fee = intv(r.json(), "fee", 0);
            if (fee < cfgInt("min_withdraw_fee")) throw new ApiError(BAD, "提现金额低于最低限额");
            if (fee > cfgInt("max_withdraw_fee")) throw new ApiError(BAD, "提现金额超过单次上限");
            if (fee > u.balance) throw new ApiError(NO_MONEY, "余额不足");
            u.balance -= fee;
            orders.add(new Order(u.id, u.id, null, 3, 0, fee, now()));
            return m("balance", u.balance);
        });
        get("/api/order/readmi/withdraw_detail", r -> {
            User u = me(r);
            List<Order> mine = ordersOf(o -> o.owner().equals(u.id) && o.feeType() == 3);
            Map<String, Object> page = page(mine, r.qi("p", 1), r.qi("page_size", 10));
            return m("order_list", orderRows(page), "withdraw_amount", mine.stream().mapToInt(Order::fee).sum());
        });
        get("/api/order/readmi/tips_detail", r -> {
            User u = me(r);
            List<Order> mine = ordersOf(o -> o.owner().equals(u.id) && o.feeType() != 3);
            return m("order_list", orderRows(page(mine, r.qi("p", 1), r.qi("page_size", 10))),
                    "income_fee", mine.stream().filter(o -> o.feeType() == 1).mapToInt(Order::fee).sum(),
                    "expend_fee", mine.stream().filter(o -> o.feeType() == 2).mapToInt(Order::fee).sum());
        });
        get("/api/order/readmi/tips_index", r -> {
            Album a = visibleAlbum(r, r.qs("album_id"));
            List<Order> tips = ordersOf(o -> o.feeType() == 1 && a.id.equals(o.albumId()));
            return m("tips_num", tips.size(), "max_tips_fee", cfgInt("max_tips_fee"), "money_list", cfg.get("money_list"),
                    "author", author(users.get(a.owner)), "tips_avatar_list", tips.stream()
                            .map(o -> users.get(o.other()).avatar).distinct().limit(10).toList());
        });
        get("/api/order/readmi/album_tips_detail", r -> {
            Album a = visibleAlbum(r, r.qs("album_id"));
            List<Order> tips = ordersOf(o -> o.feeType() == 1 && a.id.equals(o.albumId()));
            return m("order_list", orderRows(page(tips, r.qi("p", 1), r.qi("page_size", 10))), "tips_num", tips.size(),
                    "tips_amount", tips.stream().mapToInt(Order::fee).sum(), "is_author", r.user != null && r.user.id.equals(a.owner));
        });
        // tipTarget checks the fee range before the balance check below. The payer's balance is
        // taken here, and the author is credited by creditTip.
        post("/api/order/readmi/add_tips", r -> {
            User payer = me(r);
            Album a = tipTarget(r, payer);
            int fee = intv(r.json(), "fee", 0);
            if (fee > payer.balance) throw new ApiError(NO_MONEY, "余额不足");
            payer.balance -= fee;
            creditTip(payer, a, fee);
            return m("balance", payer.balance);
        });
        // No money moves here. The fee is stored as a Pending under a random prepay id, and a
        // later pay_notify settles it. The sign is the first 32 hex characters of a SHA-256 over
        // prepay id, nonce and timestamp.
        post("/api/order/readmi/tips_payment", r -> {
            User payer = me(r);
            Album a = tipTarget(r, payer);
            String prepay = "prepay_" + hex(8);
            pending.put(prepay, new Pending(payer.id, a.id, intv(r.json(), "fee", 0)));
            String nonce = hex(8), ts = String.valueOf(now());
            return m("pay_params", m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "YOUR_WECHAT_MCH_ID", "prepayid", prepay,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sha256(prepay + nonce + ts).substring(0, 32)));
        });
        // Stand-in for the payment provider's server-side notice: settles a tips_payment order.
        post("/api/order/readmi/pay_notify", r -> {
            // Removing the entry first means a prepay id settles at most once; a second notice
            // gets 404. The payer's balance is not debited on this path. A tip whose album was
            // deleted in the meantime is also refused, and its entry is gone.
            Pending p = pending.remove(String.valueOf(str(r.json(), "prepay_id")));
            if (p == null || !albums.containsKey(p.albumId())) throw new ApiError(NOT_FOUND, "没有这笔待支付订单");
            creditTip(users.get(p.payer()), albums.get(p.albumId()), p.fee());
            return null;
        });
        // articles and videos (from data.json)
        resources("/api/article/readmi/", "articles", ARTICLE);
        resources("/api/video/readmi/", "videos", VIDEO);
        // ads, device, push
        get("/api/ad/readmi/ad_list", r -> {
            String pos = r.qs("position");
            JsonObject ads = data.getAsJsonObject("ads");
            JsonObject ad = pos != null && ads.has(pos) ? ads.getAsJsonObject(pos) : new JsonObject();
            List<JsonObject> rows = ad.has("rows") ? objects(ad.getAsJsonArray("rows")) : List.of();
            Map<String, Object> page = page(rows, 1, 100);
            page.put("ad_platform", intv(ad, "ad_platform", 1));
            page.put("delay", intv(ad, "delay", 0));
            page.put("next_req_time", intv(ad, "next_req_time", 3600));
            return page;
        });
        // The device id is chosen in order: the uuid header if it is already known, else a stored
        // device with the same andid, else a new random uuid. Each report replaces the stored info
        // for that id.
        post("/api/client/readmi/report", r -> {
            JsonObject info = r.json();
            String uuid = r.deviceUuid != null && devices.containsKey(r.deviceUuid) ? r.deviceUuid : null;
            String androidId = str(info, "andid");
            if (uuid == null && androidId != null)
                uuid = devices.entrySet().stream().filter(e -> androidId.equals(str(e.getValue(), "andid")))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
            if (uuid == null) uuid = UUID.randomUUID().toString();
            info.addProperty("_received", now());
            devices.put(uuid, info);
            return m("device_uuid", uuid);
        });
        post("/api/push/readmi/report_push_token", r -> {
            String token = str(r.json(), "push_token");
            if (token == null || token.isBlank()) throw new ApiError(BAD, "缺少 push_token");
            // The copy keeps the cached request JSON untouched while user_id is added to the
            // stored record.
            JsonObject rec = r.json().deepCopy();
            if (r.user != null) rec.addProperty("user_id", r.user.id);
            pushTokens.put(r.deviceUuid != null ? r.deviceUuid : token, rec);
            return null;
        });
    }
    /**
     * List endpoints page by offset (pos) with a default size of 10, unlike the album lists, which
     * page by number.
     */
    private void resources(String prefix, String key, int type) {
        get(prefix + "resource_list", r -> pageByPos(objects(key).stream().map(o -> resource(o, type, r.user, false)).toList(),
                r.qi("pos", 0), r.qi("page_size", 10)));
        get(prefix + "detail_resource_list", r -> {
            // Without resource_id nothing is skipped, since equals(null) is false.
            String skip = r.qs("resource_id");
            return pageByPos(objects(key).stream().filter(o -> !str(o, "id").equals(skip))
                    .map(o -> resource(o, type, r.user, false)).toList(), r.qi("pos", 0), r.qi("page_size", 10));
        });
        get(prefix + "resource_detail", r -> {
            // Each successful detail call adds one to the view count shown as format_pv or
            // format_vv.
            JsonObject o = findResource(type, r.qs("resource_id"));
            if (o == null) throw new ApiError(NOT_FOUND, "内容不存在");
            resourcePv.merge(type + "|" + str(o, "id"), 1, Integer::sum);
            return m("resource", resource(o, type, r.user, true));
        });
    }

    // ---------------------------------------------------------------- behaviour

    private User me(Req r) { if (r.user == null) throw new ApiError(NOT_LOGGED_IN, "未登录或登录已过期"); return r.user; }
    private User userForCode(String code) {
        // The open id depends only on the code: "wx_" plus the first 20 hex digits of SHA-256 over
        // "wx-code:" + code. A repeated code therefore finds the same user.
        String openId = "wx_" + sha256("wx-code:" + code).substring(0, 20);
        User u = byOpenId.get(openId);
        if (u == null) {
            String id = "u" + nextUser++;
            // The default nickname ends with the last four characters of the id; for example
            // "u10001" gives "0001".
            u = new User(id, openId, "微信用户" + id.substring(id.length() - 4), base + "/static/avatar-" + id + ".png");
            users.put(u.id, u);
            byOpenId.put(openId, u);
        }
        return u;
    }
    private Map<String, Object> session(User u) {
        // The token is 24 random bytes written as 48 hex characters, and it expires
        // token_ttl_seconds from now.
        Session s = new Session(hex(24), u.id, now() + cfgInt("token_ttl_seconds"), new boolean[1]);
        sessions.put(s.token(), s);
        return m("auth_token", s.token(), "token_expire", (int) s.expire());
    }
    /** Decides submissions whose review time has come: public albums with photos pass. */
    private void review() {
        long t = now();
        for (Album a : albums.values()) {
            Submission s = a.sub;
            if (s == null || s.status != 0 || s.time + cfgInt("review_delay_seconds") > t) continue;
            s.reviewed = t;
            s.status = a.isPublic == 1 && !a.photos.isEmpty() ? 1 : 2;
            if (s.status == 2) s.decline = "相册未公开或没有照片";
        }
    }
    private Object saveAlbum(Req r) {
        User u = me(r);
        // A missing or empty album_id creates an album; anything else must name one of the
        // caller's albums. Template, audio and photo ids are checked before the fields below
        // change.
        JsonObject b = r.json();
        String id = str(b, "album_id");
        boolean create = id == null || id.isEmpty();
        Album a = create ? new Album() : ownAlbum(r, id);
        JsonObject tpl = null;
        if (present(b, "template_id")) {
            tpl = findById("templates", "template_id", intv(b, "template_id", 0));
            if (tpl == null) throw new ApiError(NOT_FOUND, "模板不存在");
        }
        if (present(b, "audio_id") && findById("audios", "audio_id", intv(b, "audio_id", 0)) == null)
            throw new ApiError(NOT_FOUND, "音乐不存在");
        List<Integer> newPhotos = null;
        // photo_ids is a comma-separated string. Blank and "null" entries are skipped, and each
        // other entry must be a photo the caller owns; for example "30001, ,30002" gives [30001,
        // 30002].
        if (present(b, "photo_ids")) {
            newPhotos = new ArrayList<>();
            for (String s : String.valueOf(str(b, "photo_ids")).split(",")) {
                if (!s.isBlank() && !s.equals("null")) newPhotos.add(ownPhoto(u, parseInt(s, "photo_ids")).id);
            }
        }
        // Only on creation: the album takes the face's generated landscape photos, limited to
        // landscape_ids when that list is non-empty. It falls back to the face photo itself when
        // none exist. This replaces any photo_ids and sets type 2.
        if (create && present(b, "face_photo_id")) {
            Photo face = ownPhoto(u, intv(b, "face_photo_id", -1));
            a.landscapeIds = intList(b, "landscape_ids");
            newPhotos = photos.values().stream().filter(p -> Objects.equals(p.landscapeOf, face.id)
                    && (a.landscapeIds.isEmpty() || a.landscapeIds.contains(p.landscapeId))).map(p -> p.id).toList();
            if (newPhotos.isEmpty()) newPhotos = List.of(face.id);
            a.type = 2;
        }
        // A new album needs at least one photo. An edit leaves photos alone when photo_ids is
        // absent, but rejects a photo_ids that yields no ids, such as "".
        if (create ? newPhotos == null || newPhotos.isEmpty() : newPhotos != null && newPhotos.isEmpty())
            throw new ApiError(BAD, "相册至少需要一张照片");
        if (present(b, "is_public")) {
            int v = intv(b, "is_public", -1);
            if (v != 0 && v != 1) throw new ApiError(BAD, "is_public 只能是 0 或 1");
            a.isPublic = v;
        }
        if (create) {
            a.id = String.valueOf(nextAlbum++);
            a.owner = u.id;
            a.created = now();
            a.is3d = Boolean.TRUE.equals(bool(b, "is_3d"));
            // Type resolution: a face album keeps type 2; otherwise is_3d gives 5, a chosen
            // template gives its template_type, and the fallback is 1.
            if (a.type == 0) a.type = a.is3d ? 5 : tpl != null ? intv(tpl, "template_type", 1) : 1;
            // Without a chosen template, the first template of the album's type supplies the
            // template, audio and default title. With no such template, all three stay empty (0,
            // 0, a fixed title).
            if (tpl == null) tpl = objects("templates").stream().filter(t -> intv(t, "template_type", 0) == a.type)
                    .findFirst().orElse(null);
            a.templateId = tpl == null ? 0 : intv(tpl, "template_id", 0);
            a.audioId = tpl == null ? 0 : intv(tpl, "audio_id", 0);
            a.title = tpl == null ? "我的相册" : str(tpl, "default_title");
            albums.put(a.id, a);
        } else if (tpl != null) { a.templateId = intv(tpl, "template_id", 0); }
        // An explicit audio_id overrides the template's audio. audioEdited is set only when an
        // existing album is edited.
        if (present(b, "audio_id")) { a.audioEdited |= !create; a.audioId = intv(b, "audio_id", 0); }
        String title = str(b, "title");
        if (title != null) {
            // The 40-character limit is checked on the untrimmed title.
            if (title.isBlank() || title.length() > 40) throw new ApiError(BAD, "标题不能为空且不超过 40 字");
            a.titleEdited |= !create;
            a.title = title.trim();
        }
        if (newPhotos != null) a.photos = new ArrayList<>(newPhotos);
        return m("album_id", a.id);
    }
    /**
     * Parts without a filename or with no bytes are skipped, and a request that leaves no photos
     * fails with BAD.
     */
    private List<Photo> upload(Req r) {
        User u = me(r);
        List<Photo> out = new ArrayList<>();
        for (ReplacementServer.Part part : ReplacementServer.multipart(r.contentType, r.body)) {
            if (part.filename() == null || part.data().length == 0) continue;
            String ext = extension(part.filename(), part.contentType());
            // The name is built from nextPhoto before newPhoto increments it, so the file name
            // starts with the id of the photo created for it.
            String name = nextPhoto + "-" + hex(4) + ext;
            files.put(name, new StoredFile(part.contentType() != null ? part.contentType() : "application/octet-stream", part.data()));
            out.add(newPhoto(u, base + "/files/" + name));
        }
        if (out.isEmpty()) throw new ApiError(BAD, "没有收到照片文件");
        return out;
    }
    private Photo newPhoto(User u, String url) {
        Photo p = new Photo(nextPhoto++, u.id, url);
        photos.put(p.id, p);
        return p;
    }
    /**
     * The album must be visible to the payer and owned by someone else. The fee must be from 1 to
     * max_tips_fee.
     */
    private Album tipTarget(Req r, User payer) {
        Album a = visibleAlbum(r, str(r.json(), "album_id"));
        int fee = intv(r.json(), "fee", 0);
        if (a.owner.equals(payer.id)) throw new ApiError(BAD, "不能打赏自己的相册");
        if (fee <= 0 || fee > cfgInt("max_tips_fee")) throw new ApiError(BAD, "打赏金额无效");
        return a;
    }
    /**
     * Each tip writes two settled orders (status 10): an expense for the payer and an income for
     * the author. Only the author's balance changes here.
     */
    private void creditTip(User payer, Album a, int fee) {
        User author = users.get(a.owner);
        author.balance += fee;
        long t = now();
        orders.add(new Order(payer.id, author.id, a.id, 2, 10, fee, t));
        orders.add(new Order(author.id, payer.id, a.id, 1, 10, fee, t));
    }
    /** Builds a like/browse/favourite/share record after checking the resource exists. */
    private Rec resourceRec(User u, JsonObject b, String typeKey, String idKey) {
        int type = intv(b, typeKey, 0);
        String id = str(b, idKey);
        if (id == null || (type != VIDEO && type != ARTICLE && type != ALBUM)) throw new ApiError(BAD, "缺少资源类型或 id");
        if (type == ALBUM) {
            Album a = albums.get(id);
            if (a == null) throw new ApiError(NOT_FOUND, "相册不存在");
            if (a.isPublic != 1 && !a.owner.equals(u.id)) throw new ApiError(FORBIDDEN, "相册未公开");
        } else if (findResource(type, id) == null) throw new ApiError(NOT_FOUND, "内容不存在");
        return new Rec(u.id, type, id, now(), null);
    }
    /**
     * Adding keeps an existing record and its time unchanged. Removing a key that is not there
     * does nothing.
     */
    private static void toggle(Map<String, Rec> recs, Rec rec, boolean on) {
        String key = rec.user() + "|" + rec.type() + "|" + rec.id();
        if (!on) recs.remove(key);
        else if (!recs.containsKey(key)) recs.put(key, rec);
    }
    /**
     * type 0 or absent keeps all resource types. Records whose album or resource no longer exists
     * are dropped, because brief() returns null for them.
     */
    private Map<String, Object> datedList(Req r, Map<String, Rec> recs) {
        User u = me(r);
        int type = r.qi("type", 0);
        List<Rec> mine = recs.values().stream().filter(x -> x.user().equals(u.id) && (type == 0 || x.type() == type))
                .filter(x -> brief(x) != null).sorted(Comparator.comparingLong(Rec::time).reversed()).toList();
        return byDay(r, mine, Rec::time, this::brief, "data_list");
    }
    /** Pages the items (newest first), then groups the page by day: {create_date, listKey: [...]}. */
    private <T> Map<String, Object> byDay(Req r, List<T> items, ToLongFunction<T> time, Function<T, Object> row, String listKey) {
        Map<String, Object> page = page(items, r.qi("p", 1), r.qi("page_size", 20));
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (Object o : (List<?>) page.get("rows")) {
            @SuppressWarnings("unchecked") T t = (T) o;
            days.computeIfAbsent(date(time.applyAsLong(t)), k -> new ArrayList<>()).add(row.apply(t));
        }
        page.put("rows", days.entrySet().stream().map(e -> m("create_date", e.getKey(), listKey, e.getValue())).toList());
        return page;
    }
    /**
     * Only records of type ALBUM for this album are kept, newest first, 20 per page. Each row
     * carries the author's full profile.
     */
    private Map<String, Object> notes(Req r, List<Rec> recs) {
        Album a = visibleAlbum(r, r.qs("album_id"));
        return page(recs.stream().filter(x -> x.type() == ALBUM && x.id().equals(a.id))
                .sorted(Comparator.comparingLong(Rec::time).reversed())
                .map(x -> m("user", profile(users.get(x.user())), "create_time", x.time(), "content", x.content())).toList(),
                r.qi("p", 1), 20);
    }
    /**
     * A public album is open to anyone, even without a login. A private one is open only to its
     * owner, and others get FORBIDDEN.
     */
    private Album visibleAlbum(Req r, String id) {
        Album a = id == null ? null : albums.get(id);
        if (a == null) throw new ApiError(NOT_FOUND, "相册不存在");
        if (a.isPublic != 1 && (r.user == null || !r.user.id.equals(a.owner))) throw new ApiError(FORBIDDEN, "相册未公开");
        return a;
    }
    /**
     * Unlike visibleAlbum, this needs a login and ownership even for public albums.
     */
    private Album ownAlbum(Req r, String id) {
        User u = me(r);
        Album a = id == null ? null : albums.get(id);
        if (a == null) throw new ApiError(NOT_FOUND, "相册不存在");
        if (!a.owner.equals(u.id)) throw new ApiError(FORBIDDEN, "不是你的相册");
        return a;
    }
    /**
     * Ids that do not exist give 404 and others' photos give 403; both messages carry the id.
     */
    private Photo ownPhoto(User u, int id) {
        Photo p = photos.get(id);
        if (p == null) throw new ApiError(NOT_FOUND, "照片不存在: " + id);
        if (!p.owner.equals(u.id)) throw new ApiError(FORBIDDEN, "不是你的照片: " + id);
        return p;
    }
    /**
     * Falls back to the caller only when no user_id is given.
     */
    private User centreUser(Req r) {
        String id = r.qs("user_id");
        User u = id == null ? me(r) : users.get(id);
        if (u == null) throw new ApiError(NOT_FOUND, "用户不存在");
        return u;
    }
    /**
     * Albums are stored in creation order, so reversing puts the newest first.
     */
    private List<Album> albumsWhere(Predicate<Album> p) {
        List<Album> list = albums.values().stream().filter(p).collect(Collectors.toList());
        Collections.reverse(list); // newest first
        return list;
    }
    /**
     * Albums deleted since the like was made are dropped, as are private ones the viewer does not
     * own.
     */
    private List<Album> likedAlbums(User u, User viewer) {
        return likes.values().stream().filter(x -> x.user().equals(u.id) && x.type() == ALBUM)
                .sorted(Comparator.comparingLong(Rec::time).reversed()).map(x -> albums.get(x.id()))
                .filter(a -> a != null && (a.isPublic == 1 || (viewer != null && viewer.id.equals(a.owner)))).toList();
    }
    /**
     * orders only grows by appending, so reversing gives newest first.
     */
    private List<Order> ordersOf(Predicate<Order> p) {
        List<Order> list = orders.stream().filter(p).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }
    /**
     * A null user, meaning an anonymous viewer, never has a like or favourite.
     */
    private boolean has(Map<String, Rec> recs, User u, int type, String id) {
        return u != null && recs.containsKey(u.id + "|" + type + "|" + id);
    }
    private int count(Collection<Rec> recs, int type, String id) {
        return (int) recs.stream().filter(x -> x.type() == type && x.id().equals(id)).count();
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> profile(User u) {
        // The counts are computed on each call: all owned albums, uploaded photos without
        // generated landscapes, and albums with a submission in any status.
        return m("user_id", u.id, "nickname", u.nickname, "avatar_url", u.avatar, "join_time", (int) u.joined,
                "need_sync", false, "receive_notify", u.notify,
                "album_amount", albumsWhere(a -> a.owner.equals(u.id)).size(),
                "photo_amount", (int) photos.values().stream().filter(p -> p.owner.equals(u.id) && p.landscapeOf == null).count(),
                "submit_amount", albumsWhere(a -> a.owner.equals(u.id) && a.sub != null).size());
    }
    private Map<String, Object> author(User u) {
        return m("author_id", u.id, "nickname", u.nickname, "avatar_url", u.avatar);
    }
    /**
     * The cover is chosen in order: the first photo, then the template's cover, then a fixed
     * static image.
     */
    private String cover(Album a) {
        Photo p = a.photos.isEmpty() ? null : photos.get(a.photos.get(0));
        JsonObject t = findById("templates", "template_id", a.templateId);
        return p != null ? p.url : t != null ? str(t, "cover_img_url") : base + "/static/album.png";
    }
    private String html(Album a) {
        JsonObject t = findById("templates", "template_id", a.templateId);
        // Albums with no known template use the server's own album page. In both cases the album
        // id is added as the id query parameter.
        return (t != null ? str(t, "html_url") : base + "/h5/album.html") + "?id=" + a.id; // the app keeps a "?id=" url as is
    }
    private Map<String, Object> shareInfo(Album a) {
        return m("share_title", a.title, "share_desc", users.get(a.owner).nickname + "的相册", "share_img_url", cover(a),
                "share_icon_url", cover(a), "share_html_url", html(a));
    }
    /**
     * is_openable is true for public albums and for the viewer's own. is_public is a boolean here,
     * while albumDetail sends the raw 0 or 1.
     */
    private Map<String, Object> albumBase(Album a, User viewer) {
        boolean mine = viewer != null && viewer.id.equals(a.owner);
        return m("album_id", a.id, "title", a.title, "type", a.type, "author", author(users.get(a.owner)),
                "share_info", shareInfo(a), "is_openable", a.isPublic == 1 || mine, "create_timestamp", (int) a.created,
                "cover_img_url", cover(a), "comment_amount", count(comments, ALBUM, a.id), "photo_num", a.photos.size(),
                "pv", a.pv, "like_amount", count(likes.values(), ALBUM, a.id), "is_public", a.isPublic == 1,
                "is_single", a.photos.size() == 1, "is_author", mine, "is_favour", has(favs, viewer, ALBUM, a.id));
    }
    /**
     * Adds share and like state for the viewer, with no author or timestamps.
     */
    private Map<String, Object> albumStats(Album a, User viewer) {
        boolean mine = viewer != null && viewer.id.equals(a.owner);
        return m("album_id", a.id, "title", a.title, "type", a.type, "cover_img_url", cover(a), "share_info", shareInfo(a),
                "like_amount", count(likes.values(), ALBUM, a.id), "is_openable", a.isPublic == 1 || mine,
                "comment_amount", count(comments, ALBUM, a.id), "share_amount", count(shares, ALBUM, a.id),
                "photo_num", a.photos.size(), "pv", a.pv, "is_like", has(likes, viewer, ALBUM, a.id), "is_author", mine);
    }
    /**
     * is_support_tips is false for the owner. tips_num counts income orders, so each tip is
     * counted once even though it writes two orders.
     */
    private Map<String, Object> albumDetail(Album a, User viewer) {
        boolean mine = viewer != null && viewer.id.equals(a.owner);
        JsonObject t = findById("templates", "template_id", a.templateId), au = findById("audios", "audio_id", a.audioId);
        return m("album_id", a.id, "title", a.title, "type", a.type, "author", author(users.get(a.owner)),
                "is_favour", has(favs, viewer, ALBUM, a.id), "audio", au == null ? null : audio(au),
                "is_album_author", mine, "is_author", mine, "is_public", a.isPublic, "is_support_tips", !mine,
                "share_amount", count(shares, ALBUM, a.id), "is_like", has(likes, viewer, ALBUM, a.id),
                "comment_amount", count(comments, ALBUM, a.id), "like_amount", count(likes.values(), ALBUM, a.id),
                "share_info", shareInfo(a), "landscape_ids", a.landscapeIds, "cover_img_url", cover(a), "html_url", html(a),
                "photo_list", a.photos.stream().map(photos::get).filter(Objects::nonNull).map(p -> photo2(p, viewer)).toList(),
                "tips_num", ordersOf(o -> o.feeType() == 1 && a.id.equals(o.albumId())).size(),
                "template", t == null ? null : template(t), "edit_history", m("title", a.titleEdited, "audio", a.audioEdited));
    }
    private Map<String, Object> photo2(Photo p, User viewer) {
        return m("photo_id", p.id, "img_url", p.url, "content", p.content, "user", profile(users.get(p.owner)),
                "is_uploader", viewer != null && viewer.id.equals(p.owner));
    }
    /**
     * album_id points to the template's preview album made by seed(), or null for a template
     * without one.
     */
    private Map<String, Object> template(JsonObject t) {
        JsonObject au = findById("audios", "audio_id", intv(t, "audio_id", 0));
        return m("template_id", intv(t, "template_id", 0), "album_id", sampleAlbums.get(intv(t, "template_id", 0)),
                "template_type", intv(t, "template_type", 0), "name", str(t, "name"),
                "tag_name", str(t, "tag_name"), "cover_img_url", str(t, "cover_img_url"), "html_url", str(t, "html_url"),
                "landscape_ids", intList(t, "landscape_ids"), "default_title", str(t, "default_title"),
                "audio", au == null ? null : audio(au));
    }
    private Map<String, Object> audio(JsonObject a) {
        return m("audio_id", intv(a, "audio_id", 0), "name", str(a, "name"), "artist", str(a, "artist"),
                "tag_name", str(a, "tag_name"), "audio_url", str(a, "audio_url"));
    }
    /** AlbumWithPv / VideoItem for lists; CommentItem / LikedVideoItem (with content, is_like) for details. */
    private Map<String, Object> resource(JsonObject o, int type, User viewer, boolean detail) {
        // Counts from data.json and live counts are added. For example, like_num 9998 plus 3
        // stored likes gives 10001, shown as "1.0万".
        String id = str(o, "id");
        int likeNum = intv(o, "like_num", 0) + count(likes.values(), type, id);
        int pv = intv(o, "pv", 0) + resourcePv.getOrDefault(type + "|" + id, 0);
        Map<String, Object> m = m("id", id, "title", str(o, "title"), "cover_img", str(o, "cover_img"),
                "share_img", str(o, "cover_img"), "avatar_url", str(o, "avatar_url"), "nickname", str(o, "nickname"),
                "like_num", likeNum, "format_like_num", compact(likeNum), "is_favour", has(favs, viewer, type, id));
        // Articles show pv as format_pv, videos as format_vv. Only articles get content, and only
        // in the detail form.
        if (type == ARTICLE) m.put("format_pv", compact(pv));
        if (type == VIDEO) {
            m.put("playtime", intv(o, "playtime", 0));
            m.put("format_vv", compact(pv));
            m.put("url", str(o, "url"));
        }
        if (detail) {
            m.put("is_like", has(likes, viewer, type, id));
            if (type == ARTICLE) m.put("content", str(o, "content"));
        }
        return m;
    }
    /** AlbumBrief for like/browse/favourite lists; null when the resource is gone. */
    private Map<String, Object> brief(Rec x) {
        // Albums take their cover from cover() and their author from the owner. Articles and
        // videos take theirs from data.json.
        if (x.type() == ALBUM) {
            Album a = albums.get(x.id());
            if (a == null) return null;
            User o = users.get(a.owner);
            return m("id", a.id, "type", a.type, "title", a.title, "cover_img_url", cover(a), "nickname", o.nickname,
                    "avatar_url", o.avatar);
        }
        JsonObject o = findResource(x.type(), x.id());
        return o == null ? null : m("id", x.id(), "type", x.type(), "title", str(o, "title"),
                "cover_img_url", str(o, "cover_img"), "nickname", str(o, "nickname"), "avatar_url", str(o, "avatar_url"));
    }
    /**
     * Expects a page built over Order values. Each row shows the other party's profile: the payer
     * for income, the author for expense, the user themself for withdraws.
     */
    private List<Object> orderRows(Map<String, Object> page) {
        List<Object> rows = new ArrayList<>();
        for (Object x : (List<?>) page.get("rows")) {
            Order o = (Order) x;
            rows.add(m("fee_type", o.feeType(), "status", o.status(), "total_fee", o.fee(), "create_time", (int) o.time(),
                    "user", profile(users.get(o.other()))));
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    /** PageResult for lists paged by p (1-based); pos is the next page to ask for. */
    private static Map<String, Object> page(List<?> all, int p, int size) {
        // p is at least 1, and size falls back to 20 when not positive, capped at 100. With 45
        // items, p 3 and size 20: from is 40, rows hold 5, and pos is 4. A page past the end has
        // empty rows, but pos is still p+1. The long product keeps a huge p from overflowing.
        p = Math.max(1, p);
        size = size <= 0 ? 20 : Math.min(size, 100);
        int from = (int) Math.min((long) (p - 1) * size, all.size());
        List<?> rows = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        return m("pos", p + 1, "total", all.size(), "num", rows.size(), "rows", rows);
    }
    /** PageResult for lists paged by a pos offset; pos is the next offset to ask for. */
    private static Map<String, Object> pageByPos(List<?> all, int pos, int size) {
        // pos is clamped to 0..size of the list. With 25 items, pos 20 and size 10: rows hold 5
        // and the next pos is 25. Asking again at 25 returns no rows and keeps pos at 25.
        pos = Math.max(0, Math.min(pos, all.size()));
        size = size <= 0 ? 10 : Math.min(size, 100);
        List<?> rows = new ArrayList<>(all.subList(pos, Math.min(all.size(), pos + size)));
        return m("pos", pos + rows.size(), "total", all.size(), "num", rows.size(), "rows", rows);
    }
    /**
     * Arguments alternate key, value, and keys must be Strings. Insertion order is kept, so the
     * JSON fields come out in the order given, and null values stay as entries.
     */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    /**
     * A missing array gives an empty list, and elements that are not objects are skipped.
     */
    private List<JsonObject> objects(String key) { return data.has(key) ? objects(data.getAsJsonArray(key)) : List.of(); }
    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }
    /**
     * Entries without the id field read as -1, so they are never found for id -1 or above.
     */
    private JsonObject findById(String key, String idKey, int id) {
        return objects(key).stream().filter(o -> intv(o, idKey, -1) == id).findFirst().orElse(null);
    }
    /**
     * Only article and video types have data.json arrays; any other type, or a null id, gives
     * null.
     */
    private JsonObject findResource(int type, String id) {
        String key = type == ARTICLE ? "articles" : type == VIDEO ? "videos" : null;
        return key == null || id == null ? null : objects(key).stream().filter(o -> id.equals(str(o, "id"))).findFirst().orElse(null);
    }
    /**
     * Primitives come back as their string form, so the number 5 becomes "5". Arrays and objects
     * come back as JSON text, and null or missing gives null.
     */
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    /**
     * Any value that Gson cannot read as an int becomes a BAD error naming the field. Null or
     * missing gives def.
     */
    static int intv(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) { throw new ApiError(BAD, "字段 " + k + " 不是整数"); }
    }
    /**
     * Both parse errors and valid JSON that is not an object end in the same BAD error with the
     * given message.
     */
    static JsonObject parseObject(String text, String error) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(BAD, error);
    }
    /**
     * Surrounding spaces are allowed, so " 12 " parses as 12.
     */
    static int parseInt(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) { throw new ApiError(BAD, what + " 不是整数"); }
    }
    /**
     * A key with a JSON null value counts as absent, like a missing key.
     */
    static boolean present(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull(); }
    static Boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }
    /**
     * A missing field or one that is not an array gives an empty list.
     */
    static List<Integer> intList(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        return out;
    }
    /**
     * A missing config key reads as 0. For review_delay_seconds that means submissions are decided
     * at once.
     */
    private int cfgInt(String k) { return intv(cfg, k, 0); }
    /**
     * From 10000 up, the number is shown in units of ten thousand with one decimal, so 12345 gives
     * "1.2万". Locale.ROOT keeps the decimal point a dot.
     */
    private static String compact(int n) { return n >= 10000 ? String.format(Locale.ROOT, "%.1f万", n / 10000.0) : String.valueOf(n); }
    private static String date(long seconds) {
        // Gives an ISO date such as 2000-01-31 in the system time zone; byDay groups by it.
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }
    private static String extension(String filename, String type) {
        int dot = filename.lastIndexOf('.');
        // The part from the last dot is kept when it is at most 6 characters including the dot,
        // lowercased and stripped to dots, a-z and digits; "IMG.JPEG" gives ".jpeg". A longer or
        // missing extension falls back to ".png" when the content type mentions png, else ".jpg".
        if (dot >= 0 && filename.length() - dot <= 6) return filename.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        return type != null && type.contains("png") ? ".png" : ".jpg";
    }
    /**
     * Epoch seconds. Every stored time and expiry in this class uses this unit.
     */
    static long now() { return System.currentTimeMillis() / 1000; }
    /**
     * Gives two lowercase hex characters per random byte, so hex(8) is 16 characters long.
     */
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
    /**
     * Gives 64 lowercase hex characters. userForCode uses only the first 20 and the payment sign
     * the first 32.
     */
    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    /** Seed users (log in with their wx_code) and albums from data.json. */
    private void seed() {
        // Seed users are made through userForCode, so logging in later with the same wx_code
        // reaches them. The nickname, avatar and balance from data.json replace the defaults.
        for (JsonObject s : objects("users")) {
            User u = userForCode(str(s, "wx_code"));
            u.nickname = str(s, "nickname");
            u.avatar = str(s, "avatar_url");
            u.balance = intv(s, "balance", 0);
        }
        for (JsonObject s : objects("albums")) {
            // The owner field is a wx_code, and a code not listed under users creates a new user
            // with default profile values.
            User u = userForCode(str(s, "owner"));
            Album a = new Album();
            a.id = String.valueOf(nextAlbum++);
            a.owner = u.id;
            a.created = now();
            a.title = str(s, "title");
            a.templateId = intv(s, "template_id", 0);
            a.audioId = intv(s, "audio_id", 0);
            JsonObject t = findById("templates", "template_id", a.templateId);
            a.type = t == null ? 1 : intv(t, "template_type", 1);
            a.isPublic = intv(s, "is_public", 1);
            for (JsonElement url : s.getAsJsonArray("photos")) a.photos.add(newPhoto(u, url.getAsString()).id);
            albums.put(a.id, a);
            // A square_description makes a pending submission. The review() at the end of seeding
            // settles it when the delay is 0, and a later request does otherwise.
            if (s.has("square_description")) {
                a.sub = new Submission();
                a.sub.description = str(s, "square_description");
                a.sub.time = now();
            }
        }
        // Each template's preview album (album_id of the template), shown when a template is picked.
        User samples = userForCode("template-samples");
        for (JsonObject t : objects("templates")) {
            Album a = new Album();
            a.id = String.valueOf(nextAlbum++);
            a.owner = samples.id;
            a.created = now();
            a.title = str(t, "default_title");
            a.templateId = intv(t, "template_id", 0);
            a.audioId = intv(t, "audio_id", 0);
            a.type = intv(t, "template_type", 1);
            a.landscapeIds = intList(t, "landscape_ids");
            a.photos.add(newPhoto(samples, str(t, "cover_img_url")).id);
            albums.put(a.id, a);
            sampleAlbums.put(a.templateId, a.id);
        }
        // Settles any seeded submissions that are already due, before the first request arrives.
        review();
    }
}
