// Stand-in for the app's API server (not the real server): the in-memory state (users, sessions, classes, groups,
// cards, orders, chat messages), the JSON forms the app reads, seed loading and small JSON helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {

    static final SecureRandom RANDOM = new SecureRandom();
    static final String SERVER_MQTT_USER = "pipi-server";

    // ---------- entities ----------

    static class User {
        String id, countryCode = "86", mobile = "", salt = "", hash = "", nickname = "", sex = "", birthday = "";
        String height = "", weight = "", targetWeight = "", fitStatus = "", autograph = "", loginType = "mobile";
        String imToken, coachStar, aptitude = "", openid = "", unionid = "", recommender = "", registerFrom = "mobile";
        JsonObject avatar, evaluation;
        boolean secy;
        long createdAt, updatedAt, lastLogin;
        Set<String> contacts = new LinkedHashSet<>();
        Set<String> muted = new HashSet<>();          // "class<ID>" / "group<ID>"
    }

    static class Clazz {
        String id, title;
        long start, end, created;
        JsonObject image;
        Map<String, String> roles = new LinkedHashMap<>();      // user id -> "coach" / "student"
        Map<String, Integer> offers = new LinkedHashMap<>();    // coach id -> 0 open, 1 accepted, 2 declined
        List<JsonObject> notices = new ArrayList<>();
    }

    static class Group {
        String id, title, creator;
        long created;
        List<String> members = new ArrayList<>();
    }

    static class Consult {
        String id, userId, consultantId;
        long created;
    }

    static class Comment {
        String userId, content;
        Boolean qualified;
        long time;
    }

    static class Card {
        String id, kind, classId, userId, delegatedBy, content = "";   // kind: meal / sport / weight
        int mealType, qualified = -1, permission = 1;                  // qualified: -1 not judged, 0, 1
        boolean openDay;
        List<JsonObject> images = new ArrayList<>(), thumbs = new ArrayList<>();
        List<String> items = new ArrayList<>();
        String weight = "", bodyFat = "";
        long time;
        List<Comment> comments = new ArrayList<>();
    }

    static class Order {
        String id, userId, productId, specId, name, mobile, message, prepayId;
        long sn, createdAt;
        int count, price, originalPrice, status;                       // cents; status 1 unpaid .. 5 cancelled
        boolean forMe;
    }

    static class Msg {
        long seq, at;
        String id, topic;
        int type;
        JsonObject json;
        Set<String> to = new LinkedHashSet<>();
    }

    static class Ticket {                                             // an SMS code sent for one purpose
        String purpose, countryCode, mobile, code, userId;
        boolean verified;
    }

    // ---------- stores ----------

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();             // session -> user id
    final Map<String, String> sessionClient = new HashMap<>();        // session -> request clientid
    final Map<String, Ticket> tickets = new HashMap<>();              // code session -> ticket
    final Map<String, Ticket> phoneChange = new HashMap<>();          // user id -> ticket of the mobile change
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, Clazz> classes = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Consult> consults = new LinkedHashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> opinions = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, List<Msg>> pending = new HashMap<>();           // user id -> messages missed while offline
    final Set<String> online = new HashSet<>();                       // user ids with a connected MQTT client
    final Map<String, Long> connectedAt = new HashMap<>();            // user id -> when its MQTT client connected (ms)
    JsonArray categories = new JsonArray(), words = new JsonArray();
    JsonObject payment = new JsonObject();
    Broker broker;
    final String base;
    final Map<String, byte[]> files;
    final Map<String, String> fileTypes;
    private long nextId = 5000, nextSeq = 1;

    State(String base, Map<String, byte[]> files, Map<String, String> fileTypes) {
        this.base = base;
        this.files = files;
        this.fileTypes = fileTypes;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setPassword(User u, String password) {
        u.salt = token();
        u.hash = sha256(u.salt + password);
    }

    static boolean checkPassword(User u, String password) {
        return !u.hash.isEmpty() && u.hash.equals(sha256(u.salt + password));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    User userByMobile(String countryCode, String mobile) {
        String cc = digits(countryCode).isEmpty() ? "86" : digits(countryCode);
        for (User u : users.values()) {
            if (mobile.trim().isEmpty()) {
                break;
            }
            if (u.mobile.equals(mobile.trim()) && u.countryCode.equals(cc)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    User newUser() {
        User u = new User();
        u.id = newId();
        u.imToken = token();
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    String login(User u, String clientId) {
        String previous = null;
        for (Map.Entry<String, String> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue().equals(u.id)) {
                previous = e.getKey();
                sessions.remove(e.getKey());
            }
        }
        String session = token();
        sessions.put(session, u.id);
        sessionClient.put(session, clientId);
        u.lastLogin = now();
        // one session per user: another device logged in with this account is told to log out
        if (previous != null && !clientId.equals(sessionClient.get(previous))) {
            outbox.add(new String[]{topicOf("user", u.id), msg(116, "logout", o("message", "您的账号已在其他设备登录"), null, null).toString()});
        }
        sessionClient.remove(previous);
        return session;
    }

    String sendCode(String purpose, String countryCode, String mobile, String userId) {
        Ticket t = new Ticket();
        t.purpose = purpose;
        t.countryCode = digits(countryCode);
        t.mobile = mobile.trim();
        t.userId = userId;
        t.code = String.valueOf(100000 + RANDOM.nextInt(900000));
        lastSms.put(t.mobile, t.code);
        // The code is only printed to standard output and kept in lastSms. No text message goes to
        // the phone, whereas an SMS gateway would deliver it there.
        System.out.println("[sms] to " + t.mobile + ": " + t.code);
        String session = token();
        tickets.put(session, t);
        return session;
    }

    // ---------- topics, members ----------

    static String topicOf(String kind, String id) {
        return "pipi/" + kind + "/" + id;
    }

    /** The user ids a message on this topic is for. */
    Set<String> audience(String topic) {
        Set<String> to = new LinkedHashSet<>();
        String[] p = topic.split("/");
        if (p.length != 3 || !p[0].equals("pipi")) {
            return to;
        }
        switch (p[1]) {
            case "user":
                if (users.containsKey(p[2])) {
                    to.add(p[2]);
                }
                break;
            case "class":
                if (classes.containsKey(p[2])) {
                    to.addAll(classes.get(p[2]).roles.keySet());
                }
                break;
            case "group":
                if (groups.containsKey(p[2])) {
                    to.addAll(groups.get(p[2]).members);
                }
                break;
            case "consultation":
                Consult c = consults.get(p[2]);
                if (c != null) {
                    to.add(c.userId);
                    if (c.consultantId != null) {
                        to.add(c.consultantId);
                    }
                }
                break;
        }
        return to;
    }

    /** Every topic a user listens on: own, classes, groups, consultations. */
    List<String> topicsOf(String userId) {
        List<String> t = new ArrayList<>();
        t.add(topicOf("user", userId));
        for (Clazz c : classes.values()) {
            if (c.roles.containsKey(userId)) {
                t.add(topicOf("class", c.id));
            }
        }
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                t.add(topicOf("group", g.id));
            }
        }
        for (Consult c : consults.values()) {
            if (userId.equals(c.userId) || userId.equals(c.consultantId)) {
                t.add(topicOf("consultation", c.id));
            }
        }
        return t;
    }

    void join(String userId, String topic) {
        if (broker != null) {
            broker.subscribe(userId, topic);
        }
    }

    void leave(String userId, String topic) {
        if (broker != null) {
            broker.unsubscribe(userId, topic);
        }
    }

    // ---------- chat messages ----------

    /** Messages the current request makes; published after the request's lock is released. */
    final List<String[]> outbox = new ArrayList<>();

    void publish(String topic, JsonObject json) {
        outbox.add(new String[]{topic, json.toString()});
    }

    JsonObject msg(int type, String key, JsonElement payload, User sender, JsonObject receiver) {
        long seq = nextSeq++;
        return o("id", "srv" + seq + "t" + System.currentTimeMillis(), "os", "server", "state", 0,
                "sender", sender == null ? null : senderJson(sender), "receiver", receiver,
                "sent_time", now(), "type", type, key, payload, "send_status", 0);
    }

    /** Keeps a message published on a pipi/ topic for the offline fetch of everyone it is for. */
    void store(String topic, JsonObject json) {
        int type = json.has("type") ? json.get("type").getAsInt() : 100;
        String id = s(json, "id");
        if (type == 116 || id.isEmpty() || !chatMessageOk(json, type)) {
            return;                                            // logout is for connected devices only
        }
        for (Msg m : messages) {
            if (m.id.equals(id) && m.topic.equals(topic)) {
                return;
            }
        }
        Msg m = new Msg();
        m.seq = nextSeq++;
        m.at = System.currentTimeMillis();
        m.id = id;
        m.topic = topic;
        m.type = type;
        m.json = json.deepCopy();
        m.json.addProperty("send_status", 0);                  // stored means delivered to the server
        m.to.addAll(audience(topic));
        messages.add(m);
        for (String u : m.to) {
            if (!online.contains(u)) {
                pending.computeIfAbsent(u, k -> new ArrayList<>()).add(m);
            }
        }
    }

    static final Map<Integer, String> PAYLOAD = new HashMap<>();

    static {
        String[] keys = {"100text", "101image", "102voice", "103food_card", "104comment_meal_info", "105sports_card",
                "106weight_card", "113comment_sport_info", "114comment_weight_info", "115link", "122evaluation"};
        for (String k : keys) {
            PAYLOAD.put(Integer.parseInt(k.substring(0, 3)), k.substring(3));
        }
    }

    /** What the app checks before it takes a chat message (one it refuses would stop its whole offline fetch). */
    static boolean chatMessageOk(JsonObject json, int type) {
        String key = PAYLOAD.get(type);
        if (key == null) {
            return true;                                       // the server's own kinds
        }
        JsonObject receiver = ob(json, "receiver"), payload = ob(json, key);
        boolean target = false;
        for (String kind : new String[]{"class", "user", "group", "consultant"}) {
            target |= !s(ob(receiver, kind), "id").isEmpty();
        }
        boolean content = type == 100 ? !s(payload, "content").isEmpty() : type == 101 || type == 102 ? !s(payload, "url").isEmpty() : json.has(key);
        return !s(ob(json, "sender"), "id").isEmpty() && target && content;
    }

    Msg findMessage(String id) {
        for (Msg m : messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    // ---------- JSON forms the app reads ----------

    static int age(String birthday) {
        String d = digits(birthday);
        if (d.length() < 4) {
            return 0;
        }
        int year = Integer.parseInt(d.substring(0, 4));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        if (d.length() >= 8 && (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(d.substring(4, 8))) {
            age--;                                              // no birthday yet this year
        }
        return Math.max(0, age);
    }

    JsonObject userJson(User u, boolean self) {
        int joined = 0, weights = 0, influence = 0;
        for (Clazz c : classes.values()) {
            joined += c.roles.containsKey(u.id) ? 1 : 0;
        }
        for (Card c : cards.values()) {
            weights += c.kind.equals("weight") && c.userId.equals(u.id) ? 1 : 0;
        }
        for (User x : users.values()) {
            influence += u.id.equals(x.recommender) ? 1 : 0;
        }
        JsonObject j = o("id", u.id, "password", "", "country_code", u.countryCode, "mobile", u.mobile,
                "nickname", u.nickname, "avatar", u.avatar, "created_at", u.createdAt, "updated_at", u.updatedAt,
                "recommender_id", u.recommender, "last_login", u.lastLogin, "register_from", u.registerFrom,
                "register_channel", "android", "silence", "0", "money", 0, "balance", 0, "sex", u.sex,
                "age", age(u.birthday), "birthday", u.birthday, "fit_status", u.fitStatus, "login_type", u.loginType,
                "target_weight", u.targetWeight, "weight", u.weight, "height", u.height, "autograph", u.autograph,
                "join_pipi", joined, "weight_count", weights, "influence", influence, "topic", topicOf("user", u.id));
        if (u.coachStar != null) {                             // the key's presence marks a coach
            j.addProperty("coach_star", u.coachStar);
            j.addProperty("coach_aptitude", u.aptitude);
        }
        if (self) {
            j.addProperty("im_user", u.id);
            j.addProperty("im_token", u.imToken);
        }
        return j;
    }

    JsonObject senderJson(User u) {
        return o("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "topic", topicOf("user", u.id));
    }

    JsonObject member(User u, String key, String name) {
        return o("identity", o("key", key, "name", name), "user", userJson(u, false), "topic_id", topicOf("user", u.id));
    }

    JsonObject classJson(Clazz c, String viewer) {
        JsonArray members = new JsonArray();
        for (Map.Entry<String, String> e : c.roles.entrySet()) {
            boolean coach = e.getValue().equals("coach");
            members.add(member(users.get(e.getKey()), e.getValue(), coach ? "教练" : "学员"));
        }
        String notice = c.notices.isEmpty() ? "" : s(c.notices.get(c.notices.size() - 1), "content");
        return o("id", c.id, "title", c.title, "name", c.title, "image", c.image, "create_at", c.created,
                "created_at_time", c.created, "start_time", c.start, "end_time", c.end, "topic", topicOf("class", c.id),
                "notice", notice, "is_mute", viewer != null && users.get(viewer).muted.contains("class" + c.id),
                "members", members);
    }

    JsonObject groupJson(Group g, String viewer) {
        JsonArray members = new JsonArray();
        for (String id : g.members) {
            boolean creator = id.equals(g.creator);
            members.add(member(users.get(id), creator ? "creator" : "member", creator ? "群主" : "成员"));
        }
        return o("id", g.id, "title", g.title, "name", g.title, "topic", topicOf("group", g.id),
                "created_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(g.created * 1000)), "members", members,
                "is_mute", viewer != null && users.get(viewer).muted.contains("group" + g.id));
    }

    JsonObject consultJson(Consult c) {
        JsonArray members = new JsonArray();
        members.add(member(users.get(c.userId), "user", "用户"));
        if (c.consultantId != null) {
            members.add(member(users.get(c.consultantId), "consultant", "顾问"));
        }
        // the app stores the room's image with it and needs one: the consultant's avatar, or an empty picture
        JsonObject image = c.consultantId != null && users.get(c.consultantId).avatar != null ? users.get(c.consultantId).avatar
                : o("url", "", "width", 0, "height", 0, "mime", "");
        return o("id", c.id, "title", "免费咨询", "topic", topicOf("consultation", c.id), "image", image,
                "created_at", String.valueOf(c.created), "members", members, "is_mute", false);
    }

    /** Receiver forms used inside chat messages. */
    JsonObject toClass(Clazz c) {
        return o("class", o("id", c.id, "title", c.title, "topic", topicOf("class", c.id)));
    }

    JsonObject toGroup(Group g) {
        return o("group", o("id", g.id, "name", g.title, "topic", topicOf("group", g.id)));
    }

    JsonObject toConsult(Consult c) {
        return o("consultant", o("id", c.id, "title", "免费咨询", "topic", topicOf("consultation", c.id)));
    }

    JsonObject toUser(User u) {
        return o("user", senderJson(u));
    }

    JsonObject image(String name, byte[] data, String mime) {
        int w = 0, h = 0;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception e) {
            // not a picture the JDK can read: sizes stay 0
        }
        files.put(name, data);
        fileTypes.put(name, mime);
        return o("url", base + "files/" + name, "width", w, "height", h, "mime", mime);
    }

    /** A smaller copy of an uploaded picture (at most 240 px wide), or the picture itself. */
    JsonObject thumb(JsonObject image) {
        String url = s(image, "url");
        String name = url.startsWith(base + "files/") ? url.substring((base + "files/").length()) : "";
        byte[] data = files.get(name);
        try {
            java.awt.image.BufferedImage img = data == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null && img.getWidth() > 240) {
                int w = 240, h = Math.max(1, img.getHeight() * 240 / img.getWidth());
                java.awt.image.BufferedImage t = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                t.getGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(t, "jpg", out);
                return image("thumb_" + name.replaceAll("\\.[^.]*$", "") + ".jpg", out.toByteArray(), "image/jpeg");
            }
        } catch (Exception e) {
            // fall through: the picture is its own thumbnail
        }
        return image.deepCopy();
    }

    /** A plain picture drawn here (no fonts needed): coach aptitude and product images of the seed. */
    JsonObject drawnImage(String name, int w, int h, int rgb) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(rgb));
            g.fillRect(0, 0, w, h);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
            g.setColor(new java.awt.Color(rgb));
            g.fillOval(w / 2 - h / 6, h / 5, h / 3, h / 3);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return image(name, out.toByteArray(), "image/png");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- seed ----------

    void seed(JsonObject seed) {
        long today = startOfDay(now());
        for (JsonElement e : ar(seed, "users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = s(j, "id");
            u.countryCode = s(j, "country_code");
            u.mobile = s(j, "mobile");
            setPassword(u, s(j, "password"));
            u.nickname = s(j, "nickname");
            u.sex = s(j, "sex");
            u.birthday = s(j, "birthday");
            u.height = s(j, "height");
            u.weight = s(j, "weight");
            u.targetWeight = s(j, "target_weight");
            u.autograph = s(j, "autograph");
            u.secy = b(j, "secy");
            u.imToken = token();
            u.createdAt = u.updatedAt = now() - 90 * 86400L;
            if (j.has("coach_star")) {
                u.coachStar = s(j, "coach_star");
                u.aptitude = s(drawnImage("aptitude_" + u.id + ".png", 600, 400, 0x3a9d5d), "url");
            }
            users.put(u.id, u);
        }
        drawnImage("standin_wechat_avatar.png", 132, 132, 0x2aae67);   // the WeChat sign-in stand-in's avatar
        drawnImage("page_share.png", 300, 300, 0x3a9d5d);             // the picture the web pages give for sharing
        for (JsonElement e : ar(seed, "contacts")) {
            JsonArray pair = e.getAsJsonArray();
            users.get(pair.get(0).getAsString()).contacts.add(pair.get(1).getAsString());
            users.get(pair.get(1).getAsString()).contacts.add(pair.get(0).getAsString());
        }
        for (JsonElement e : ar(seed, "groups")) {
            JsonObject j = e.getAsJsonObject();
            Group g = new Group();
            g.id = s(j, "id");
            g.title = s(j, "title");
            g.creator = s(j, "creator");
            g.created = today + l(j, "created_day", 0) * 86400L;
            for (JsonElement x : ar(j, "members")) {
                g.members.add(x.getAsString());
            }
            groups.put(g.id, g);
        }
        for (JsonElement e : ar(seed, "classes")) {
            JsonObject j = e.getAsJsonObject();
            Clazz c = new Clazz();
            c.id = s(j, "id");
            c.title = s(j, "title");
            c.start = today + l(j, "start_day", 0) * 86400L;
            c.end = today + l(j, "end_day", 21) * 86400L - 1;
            c.created = c.start - 3 * 86400L;
            for (JsonElement x : ar(j, "coaches")) {
                c.roles.put(x.getAsString(), "coach");
            }
            for (JsonElement x : ar(j, "students")) {
                c.roles.put(x.getAsString(), "student");
            }
            classes.put(c.id, c);
            for (String member : c.roles.keySet()) {            // each member was told of the class while away
                store(topicOf("user", member), msg(107, "new_session", toClass(c), null, o("user", o("id", member))));
            }
            for (JsonElement x : ar(j, "offered_to")) {          // a coach still to accept or decline the class
                c.offers.put(x.getAsString(), 0);
                store(topicOf("user", x.getAsString()), msg(108, "new_class", o("class", o("id", c.id, "title", c.title,
                        "topic", topicOf("class", c.id)), "state", 0), null, o("user", o("id", x.getAsString()))));
            }
            for (JsonElement x : ar(j, "notices")) {
                JsonObject n = x.getAsJsonObject();
                JsonObject notice = o("id", newId(), "title", s(n, "title"), "content", s(n, "content"), "time", c.start);
                c.notices.add(notice);
                User coach = users.get(s(n, "by"));
                store(topicOf("class", c.id), msg(112, "notification", notice, coach, toClass(c)));
            }
        }
        for (JsonElement e : ar(seed, "consultations")) {     // a free consultation under way, its consultant assigned
            JsonObject j = e.getAsJsonObject();
            Consult c = new Consult();
            c.id = s(j, "id");
            c.userId = s(j, "user");
            c.consultantId = s(j, "consultant");
            c.created = today + l(j, "created_day", 0) * 86400L;
            consults.put(c.id, c);
            for (String member : new String[]{c.userId, c.consultantId}) {   // both were told of the room while away
                store(topicOf("user", member), msg(107, "new_session", toConsult(c), null, o("user", o("id", member))));
            }
        }
        for (JsonElement e : ar(seed, "products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonObject img = drawnImage("product_" + s(p, "id") + ".png", 640, 360, 0xf08c3c);
            p.add("thumbnail", img);
            p.add("img", img);
            p.add("image", img);
            products.put(s(p, "id"), p);
        }
        categories = ar(seed, "food_categories");
        words = ar(seed, "food_words");
        payment = ob(seed, "payment");
    }

    static long startOfDay(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    // ---------- JSON helpers ----------

    static JsonObject o(Object... kv) {
        return with(new JsonObject(), kv);
    }

    /** Adds key/value pairs; null values are left out. */
    static JsonObject with(JsonObject j, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                j.add((String) kv[i], el(kv[i + 1]));
            }
        }
        return j;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        if (v instanceof Number) {
            return new com.google.gson.JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new com.google.gson.JsonPrimitive((Boolean) v);
        }
        return new com.google.gson.JsonPrimitive(String.valueOf(v));
    }

    static String s(JsonObject j, String k) {
        if (j == null || !j.has(k) || j.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = j.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject ob(JsonObject j, String k) {
        if (j != null && j.has(k) && j.get(k).isJsonObject()) {
            return j.getAsJsonObject(k);
        }
        if (j != null && j.has(k) && j.get(k).isJsonPrimitive()) {   // an object sent as JSON text
            try {
                return JsonParser.parseString(j.get(k).getAsString()).getAsJsonObject();
            } catch (Exception e) {
                // not JSON text
            }
        }
        return new JsonObject();
    }

    static JsonArray ar(JsonObject j, String k) {
        if (j != null && j.has(k) && j.get(k).isJsonArray()) {
            return j.getAsJsonArray(k);
        }
        if (j != null && j.has(k) && j.get(k).isJsonPrimitive()) {
            try {
                return JsonParser.parseString(j.get(k).getAsString()).getAsJsonArray();
            } catch (Exception e) {
                // not JSON text
            }
        }
        return new JsonArray();
    }

    static long l(JsonObject j, String k, long def) {
        try {
            return Long.parseLong(s(j, k).trim().replaceAll("\\.0*$", ""));
        } catch (Exception e) {
            return def;
        }
    }

    static boolean b(JsonObject j, String k) {
        String v = s(j, k);
        return v.equals("true") || (!v.isEmpty() && !v.equals("0") && !v.equals("false") && v.matches("-?[0-9.]+"));
    }

    static void require(boolean ok, int code, String msg) {
        if (!ok) {
            throw new ApiError(code, msg);
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
