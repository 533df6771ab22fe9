// Stand-in for the app's API server (not the real server): classes (detail, mute, a coach accepting or declining a
// class, notices), meal/sports/weight cards (posted by a student or by a coach for a student, listed per day,
// reviewed and commented), the no-card list and the food library.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.State.o;
import static stubserver.State.require;

class ClassApi {

    static final String[] MEALS = {"breakfast", "lunch", "supper"};

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("classes/detail", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, State.s(State.ob(r.post, "classes"), "id"));
            require(c.roles.containsKey(me.id) || c.offers.containsKey(me.id), 403, "你不是这个班的成员");
            return o("class_info", r.st.classJson(c, me.id));
        });
        routes.put("user/noremind", r -> {
            State.User me = r.me();
            String key;
            if (!r.p("class_id").isEmpty()) {
                require(clazz(r.st, r.p("class_id")).roles.containsKey(me.id), 403, "你不是这个班的成员");
                key = "class" + r.p("class_id");
            } else {
                State.Group g = r.st.groups.get(r.p("group_id"));
                require(g != null && g.members.contains(me.id), 403, "你不是这个群的成员");
                key = "group" + g.id;
            }
            if (r.p("type").equals("silence")) {
                me.muted.add(key);
            } else {
                me.muted.remove(key);
            }
            return null;
        });
        routes.put("classes/agreement", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, r.p("classes_id"));
            Integer offer = c.offers.get(me.id);
            require(offer != null, 403, "没有邀请你带这个班");
            require(offer == 0, 1, offer == 1 ? "你已接受过" : "你已拒绝过");
            int choice = State.l(r.post, "choose", -1) == 1 ? 1 : 2;
            c.offers.put(me.id, choice);
            for (State.Msg m : r.st.messages) {              // the offer keeps its answer for later fetches
                JsonObject nc = State.ob(m.json, "new_class");
                if (m.type == 108 && m.topic.equals(State.topicOf("user", me.id)) && State.s(State.ob(nc, "class"), "id").equals(c.id)) {
                    nc.addProperty("state", choice);
                    m.json.add("new_class", nc);
                }
            }
            if (choice == 1) {
                c.roles.put(me.id, "coach");
                r.st.join(me.id, State.topicOf("class", c.id));
                r.st.publish(State.topicOf("user", me.id), r.st.msg(107, "new_session", r.st.toClass(c), null, r.st.toUser(me)));
                List<JsonObject> added = new ArrayList<>();
                added.add(r.st.member(me, "coach", "教练"));
                r.st.publish(State.topicOf("class", c.id), r.st.msg(109, "new_member", o("class_id", c.id, "members", added), me, r.st.toClass(c)));
            }
            return null;
        });
        routes.put("classes/notice/create", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, r.p("class_id"));
            require("coach".equals(c.roles.get(me.id)), 403, "只有教练可以发布公告");
            JsonObject a = State.ob(r.post, "announcement");
            require(!State.s(a, "title").trim().isEmpty() && !State.s(a, "content").trim().isEmpty(), 1, "请填写公告标题和内容");
            JsonObject notice = o("id", r.st.newId(), "title", State.s(a, "title").trim(), "content", State.s(a, "content").trim(), "time", State.now());
            c.notices.add(notice);
            r.st.publish(State.topicOf("class", c.id), r.st.msg(112, "notification", notice, me, r.st.toClass(c)));
            return o("notice", notice);
        });
        routes.put("nocard/list", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, State.s(State.ob(r.post, "classes"), "id"));
            require("coach".equals(c.roles.get(me.id)), 403, "只有教练可以查看");
            long from = State.l(r.post, "start_time", State.startOfDay(State.now())), to = State.l(r.post, "end_time", from + 86399);
            String[] keys = {"unbreakfast", "unlunch", "unsupper", "unsport", "unfat"};
            JsonObject data = new JsonObject();
            for (int k = 0; k < keys.length; k++) {
                JsonArray missing = new JsonArray();
                for (Map.Entry<String, String> e : c.roles.entrySet()) {
                    boolean has = false;
                    for (State.Card card : r.st.cards.values()) {
                        has |= card.userId.equals(e.getKey()) && c.id.equals(card.classId) && card.time >= from && card.time <= to
                                && (k < 3 ? card.kind.equals("meal") && card.mealType == k : card.kind.equals(k == 3 ? "sport" : "weight"));
                    }
                    if (e.getValue().equals("student") && !has) {
                        missing.add(r.st.userJson(r.st.users.get(e.getKey()), false));
                    }
                }
                data.add(keys[k], o("user", missing));
            }
            return data;
        });
        routes.put("card/class", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, State.s(State.ob(r.post, "classes"), "id"));
            require(c.roles.containsKey(me.id), 403, "你不是这个班的成员");
            long from = State.l(r.post, "start_time", 0), to = State.l(r.post, "end_time", Long.MAX_VALUE);
            long type = State.l(r.post, "type", 1);
            Map<String, List<JsonObject>> meals = new LinkedHashMap<>();
            JsonArray list = new JsonArray();
            for (State.Card card : r.st.cards.values()) {
                if (!c.id.equals(card.classId) || card.time < from || card.time > to) {
                    continue;
                }
                JsonObject user = r.st.userJson(r.st.users.get(card.userId), false);
                if (type == 1 && card.kind.equals("meal")) {          // one entry per user and day
                    meals.computeIfAbsent(card.userId + "/" + State.startOfDay(card.time), k -> new ArrayList<>()).add(info(card));
                } else if (type == 3 && card.kind.equals("sport")) {
                    list.add(o("id", card.id, "user", user, "items", card.items, "created_at", String.valueOf(card.time)));
                } else if (type == 2 && card.kind.equals("weight")) {
                    list.add(o("user", user, "info", info(card)));
                }
            }
            for (Map.Entry<String, List<JsonObject>> e : meals.entrySet()) {
                list.add(o("user", r.st.userJson(r.st.users.get(e.getKey().split("/")[0]), false), "info", e.getValue()));
            }
            return o(type == 1 ? "meal_card" : type == 3 ? "sport_card" : "weight_card", list);
        });
        routes.put("user/card", r -> {
            State.User me = r.me();
            String userId = State.s(State.ob(r.post, "user"), "id");
            require(userId.isEmpty() || userId.equals(me.id), 403, "只能给自己打卡");
            String classId = State.s(State.ob(r.post, "classes"), "id");
            State.Clazz c = r.st.classes.get(classId);
            require(c == null || c.roles.containsKey(me.id), 403, "你不是这个班的成员");
            State.Card card = card(r, me.id, classId, "body_fat");
            card.time = State.now();
            return o("images", card.images, "thumb", card.thumbs, "card", o("id", card.id, "user", r.st.userJson(me, false)),
                    "classes", o("id", classId));
        });
        routes.put("classes/instead/card", r -> {
            State.User me = r.me();
            State.Clazz c = clazz(r.st, r.p("class_id"));
            require("coach".equals(c.roles.get(me.id)), 403, "只有教练可以代打卡");
            require("student".equals(c.roles.get(r.p("user_id"))), 1, "该学员不在本班");
            State.Card card = card(r, r.p("user_id"), c.id, "fat");
            card.delegatedBy = me.id;
            long at = State.l(r.post, "created_at", 0);
            card.time = at > 0 ? at : State.now();
            if (card.kind.equals("meal")) {
                JsonObject meal = State.ob(r.post, MEALS[card.mealType]);
                card.qualified = State.b(meal, "qualified") ? 1 : 0;
            }
            // the comment sent along is posted by the app itself right after, through user/card/comment
            return o("images", card.images, "thumb", card.thumbs, "card", o("id", card.id),
                    "user", r.st.userJson(r.st.users.get(card.userId), false), "classes", o("id", c.id));
        });
        routes.put("user/card/comment", r -> {
            State.User me = r.me();
            JsonObject ref = State.ob(r.post, "card");
            State.Card card = visible(r, me, State.s(ref, "id"));
            String content = State.s(State.ob(r.post, "comment"), "content").trim();
            require(!content.isEmpty(), 1, "请填写点评内容");
            State.Clazz c = r.st.classes.get(card.classId);
            boolean coach = c != null && "coach".equals(c.roles.get(me.id));
            Boolean ok = coach && card.kind.equals("meal") && ref.has("is_check_out") ? State.b(ref, "is_check_out") : null;
            comment(card, me, content, ok);
            if (ok != null) {
                card.qualified = ok ? 1 : 0;
            }
            return null;
        });
        routes.put("card/comment/list", r -> {
            State.User me = r.me();
            State.Card card = visible(r, me, State.s(State.ob(r.post, "card"), "id"));
            return comments(r.st, card);
        });
        routes.put("card/detail", r -> {
            State.User me = r.me();
            State.Card card = visible(r, me, r.p("card_id"));
            String last = card.comments.isEmpty() ? "" : card.comments.get(card.comments.size() - 1).content;
            JsonObject j = o("id", card.id, "comment", last, "comments", comments(r.st, card), "time", card.time);
            if (card.kind.equals("meal")) {
                State.with(j, "content", card.content, "type", card.mealType, "images", card.images, "thumb", card.thumbs,
                        "is_quality", card.qualified == 1 ? 1 : 0, "is_comment", !card.comments.isEmpty(),
                        "has_comment", card.comments.isEmpty() ? 0 : 1,
                        "is_open_day", card.openDay ? 1 : 0, "has_content", !card.content.isEmpty());
            } else if (card.kind.equals("sport")) {
                List<JsonObject> items = new ArrayList<>();
                for (String item : card.items) {
                    items.add(o("items", item, "type", items.size()));
                }
                State.with(j, "data", items);
            } else {
                State.with(j, "weight", card.weight, "body_fat", card.bodyFat, "permission", card.permission);
            }
            String key = card.kind.equals("meal") ? "food_card" : card.kind.equals("sport") ? "sports_card" : "weight_card";
            return o(key, j, "user", r.st.userJson(r.st.users.get(card.userId), false),
                    "delegation", card.delegatedBy == null ? null : o("id", card.delegatedBy));
        });

        // the food library (public reading)
        routes.put("library/category/list", r -> r.st.categories);
        routes.put("library/category/word", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : r.st.words) {
                if (State.s(e.getAsJsonObject(), "category").equals(r.p("category_id"))) {
                    found.add(word(r.st, e.getAsJsonObject()));
                }
            }
            return o("keywords", page(found, r));
        });
        routes.put("library/word/search", r -> {
            String q = r.p("keyword").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : r.st.words) {
                JsonObject w = e.getAsJsonObject();
                if (!q.isEmpty() && State.s(w, "keyword").contains(q)) {
                    found.add(o("keyword", word(r.st, w), "category", category(r.st, State.s(w, "category"))));
                }
            }
            return page(found, r);
        });
        routes.put("library/word/analyze", r -> {
            String text = r.p("word");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : r.st.words) {
                if (!State.s(e.getAsJsonObject(), "keyword").isEmpty() && text.contains(State.s(e.getAsJsonObject(), "keyword"))) {
                    found.add(word(r.st, e.getAsJsonObject()));
                }
            }
            return o("keywords", found);
        });
    }

    static State.Clazz clazz(State st, String id) {
        State.Clazz c = st.classes.get(id);
        require(c != null, 404, "班级不存在");
        return c;
    }

    /** A card from the request's breakfast/lunch/supper, sport or fat part and its pictures. */
    private static State.Card card(StubServer.Req r, String userId, String classId, String fatKey) {
        State.Card card = new State.Card();
        card.userId = userId;
        card.classId = classId;
        for (int i = 0; i < MEALS.length; i++) {
            if (r.post.has(MEALS[i])) {
                JsonObject meal = State.ob(r.post, MEALS[i]);
                card.kind = "meal";
                card.mealType = i;
                card.content = State.s(meal, "content");
                card.openDay = State.b(meal, "open_day");
            }
        }
        if (r.post.has("sport")) {
            card.kind = "sport";
            for (JsonElement e : State.ar(r.post, "sport")) {
                String item = e.isJsonObject() ? State.s(e.getAsJsonObject(), "items") : e.getAsString();
                if (!item.isEmpty()) {
                    card.items.add(item);
                }
            }
            require(!card.items.isEmpty(), 1, "请选择运动项目");
        }
        if (r.post.has("fat")) {
            JsonObject fat = State.ob(r.post, "fat");
            card.kind = "weight";
            card.weight = State.s(fat, "weight");
            card.bodyFat = State.s(fat, fatKey);
            card.permission = (int) State.l(fat, "permission", 1);
            require(!(card.weight + card.bodyFat).isEmpty(), 1, "请填写体重或体脂");
        }
        require(card.kind != null, 1, "请选择打卡类型");
        for (JsonElement e : State.ar(r.post, "images")) {
            JsonObject img = e.isJsonObject() ? e.getAsJsonObject() : o("url", e.getAsString());
            if (!State.s(img, "url").isEmpty()) {
                card.images.add(img);
                card.thumbs.add(r.st.thumb(img));
            }
        }
        require(!card.kind.equals("meal") || !card.images.isEmpty() || !card.content.isEmpty(), 1, "请上传餐食照片");
        card.id = r.st.newId();
        r.st.cards.put(card.id, card);
        return card;
    }

    private static State.Card visible(StubServer.Req r, State.User me, String id) {
        State.Card card = r.st.cards.get(id);
        require(card != null, 404, "打卡不存在");
        State.Clazz c = r.st.classes.get(card.classId);
        require(card.userId.equals(me.id) || (c != null && c.roles.containsKey(me.id)), 403, "无权查看该打卡");
        return card;
    }

    private static void comment(State.Card card, State.User by, String content, Boolean qualified) {
        State.Comment c = new State.Comment();
        c.userId = by.id;
        c.content = content;
        c.qualified = qualified;
        c.time = State.now();
        card.comments.add(c);
    }

    private static JsonArray comments(State st, State.Card card) {
        JsonArray list = new JsonArray();
        for (State.Comment c : card.comments) {
            list.add(o("user", st.userJson(st.users.get(c.userId), false), "content", c.content,
                    "is_qualified", c.qualified != null && c.qualified, "time", c.time));
        }
        return list;
    }

    /** CardInfo as the class card lists read it. */
    private static JsonObject info(State.Card card) {
        JsonObject picture = !card.thumbs.isEmpty() ? card.thumbs.get(0) : !card.images.isEmpty() ? card.images.get(0) : null;
        return o("id", card.id, "url", picture == null ? "" : State.s(picture, "url"),
                "type", card.kind.equals("meal") ? MEALS[card.mealType] : card.kind, "qualified", card.qualified == 1 ? 1 : 0,
                "weight", card.weight, "body_fat", card.bodyFat, "created_at", String.valueOf(card.time),
                "has_comment", card.comments.isEmpty() ? 0 : 1);
    }

    private static JsonObject word(State st, JsonObject w) {
        return o("id", State.s(w, "id"), "keyword", State.s(w, "keyword"), "url", st.base + "library/word?id=" + State.s(w, "id"),
                "is_recommended", State.b(w, "recommended"));
    }

    private static JsonObject category(State st, String id) {
        for (JsonElement e : st.categories) {
            if (State.s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** page_index counts from 1. */
    private static List<JsonObject> page(List<JsonObject> all, StubServer.Req r) {
        int size = (int) Math.max(1, State.l(r.post, "page_count", 50));
        int index = (int) Math.max(1, State.l(r.post, "page_index", 1));
        int from = Math.min(all.size(), (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
