// Stand-in for the app's API server (not the real server): chat over HTTP (missed messages on connect, revoke),
// 1:1 chat topics, contacts, coaches, groups (create, detail, add/remove members, rename) and uploads of pictures
// and voice clips, served back at /files/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.o;
import static stubserver.State.require;

class ChatApi {

    static void register(Map<String, StubServer.Handler> routes) {
        // offline messages: msg/lasted gives the window from the last message the device kept to the moment its
        // client connected (what came later it gets live); msg/offline gives what came in the window while the
        // user had no client connected (or everything, for a device that kept nothing)
        routes.put("msg/lasted", r -> {
            State.User me = r.me();
            State.Msg last = r.st.findMessage(r.p("max_message_id"));
            boolean known = last != null && (last.to.contains(me.id) || State.s(State.ob(last.json, "sender"), "id").equals(me.id));
            // a device that kept messages the server never saw (its own welcome lines) has what came since its login
            String start = known ? String.valueOf(last.at) : r.p("max_message_id").isEmpty() ? "0" : String.valueOf(me.lastLogin * 1000);
            long end = r.st.online.contains(me.id) ? r.st.connectedAt.get(me.id) : System.currentTimeMillis();
            return o("start_time", start, "end_time", String.valueOf(end));
        });
        routes.put("msg/offline", r -> {
            State.User me;
            if (r.st.sessions.containsKey(r.session())) {
                me = r.me();
            } else {
                me = r.st.users.get(r.p("username"));
                require(me != null && me.imToken.equals(r.p("token")), -401, "登录已失效，请重新登录");
            }
            List<State.Msg> out = new ArrayList<>();
            long end = State.l(r.post, "end_time", Long.MAX_VALUE);
            for (State.Msg m : State.l(r.post, "start_time", 0) == 0 ? r.st.messages : r.st.pending.getOrDefault(me.id, new ArrayList<>())) {
                if (m.to.contains(me.id) && m.at < end) {
                    out.add(m);
                }
            }
            r.st.pending.remove(me.id);
            JsonArray data = new JsonArray();
            for (State.Msg m : out.subList(Math.max(0, out.size() - 500), out.size())) {
                data.add(o("sent_time", State.l(m.json, "sent_time", m.at / 1000), "message", m.json));
            }
            return data;
        });
        routes.put("msg/revoke", r -> {
            State.User me = r.me();
            State.Msg m = r.st.findMessage(r.p("message_id"));
            require(m != null, 404, "消息不存在");
            String sender = State.s(State.ob(m.json, "sender"), "id");
            State.Clazz c = r.st.classes.get(r.p("classes_id"));
            boolean coach = c != null && m.topic.equals(State.topicOf("class", c.id)) && "coach".equals(c.roles.get(me.id));
            require(sender.equals(me.id) || coach, 403, "只能撤回自己的消息");
            require(m.to.contains(me.id) || sender.equals(me.id), 403, "无权撤回");
            m.json.addProperty("state", 1);
            JsonObject receiver = State.ob(m.json, "receiver");
            r.st.publish(m.topic, r.st.msg(111, "revoke_message", m.json.deepCopy(), me, receiver));
            return null;
        });
        routes.put("user/talkwith", r -> {
            State.User me = r.me();
            State.User peer = r.st.user(r.p("id"));
            require(!peer.id.equals(me.id), 1, "不能和自己聊天");
            return o("topic", State.topicOf("user", peer.id));        // 1:1 messages go to the peer's own topic
        });

        routes.put("contact/list", r -> {
            State.User me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (String id : me.contacts) {
                list.add(r.st.userJson(r.st.users.get(id), false));
            }
            return o("user", list);
        });
        routes.put("contact/add", r -> {
            State.User me = r.me();
            State.User other = r.st.user(r.p("target_user_id"));
            require(!other.id.equals(me.id), 1, "不能添加自己");
            require(!me.contacts.contains(other.id), 1, "已经是好友了");
            me.contacts.add(other.id);
            other.contacts.add(me.id);
            return null;
        });
        routes.put("coach/list", r -> {
            State.User me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (State.User u : r.st.users.values()) {
                if (u.coachStar != null && !u.id.equals(me.id)) {
                    list.add(r.st.userJson(u, false));
                }
            }
            return o("user", list);
        });

        routes.put("group/create", r -> {
            State.User me = r.me();
            State.Group g = new State.Group();
            g.id = r.st.newId();
            g.creator = me.id;
            g.created = State.now();
            g.members.add(me.id);
            g.members.addAll(users(r, State.ar(r.post, "users"), g));
            require(g.members.size() >= 2, 1, "请至少选择一位成员");
            List<String> names = new ArrayList<>();
            for (String id : g.members.subList(0, Math.min(3, g.members.size()))) {
                names.add(r.st.users.get(id).nickname);
            }
            g.title = String.join("、", names) + (g.members.size() > 3 ? "等" : "");
            r.st.groups.put(g.id, g);
            for (String id : g.members) {
                r.st.join(id, State.topicOf("group", g.id));
                if (!id.equals(me.id)) {
                    r.st.publish(State.topicOf("user", id), r.st.msg(107, "new_session", r.st.toGroup(g), me, r.st.toUser(r.st.users.get(id))));
                }
            }
            return r.st.groupJson(g, me.id);
        });
        routes.put("group/detail", r -> {
            State.User me = r.me();
            return r.st.groupJson(group(r, me, State.s(State.ob(r.post, "group"), "id")), me.id);
        });
        routes.put("group/add", r -> {
            State.User me = r.me();
            State.Group g = group(r, me, r.p("group_id"));
            List<String> added = users(r, State.ar(r.post, "members"), g);
            require(!added.isEmpty(), 1, "请选择要添加的成员");
            g.members.addAll(added);
            List<JsonObject> members = new ArrayList<>();
            for (String id : added) {
                State.User u = r.st.users.get(id);
                members.add(r.st.member(u, "member", "成员"));
                r.st.join(id, State.topicOf("group", g.id));
                r.st.publish(State.topicOf("user", id), r.st.msg(107, "new_session", r.st.toGroup(g), me, r.st.toUser(u)));
            }
            r.st.publish(State.topicOf("group", g.id), r.st.msg(109, "new_member", o("group_id", g.id, "members", members), me, r.st.toGroup(g)));
            return r.st.groupJson(g, me.id);
        });
        routes.put("group/delete", r -> {
            State.User me = r.me();
            State.Group g = group(r, me, r.p("group_id"));
            require(g.creator.equals(me.id), 403, "只有群主可以移除成员");
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : State.ar(r.post, "members")) {
                String id = e.isJsonObject() ? State.s(e.getAsJsonObject(), "id") : e.getAsString();
                if (g.members.contains(id) && !id.equals(g.creator)) {
                    State.User u = r.st.users.get(id);
                    g.members.remove(id);
                    members.add(r.st.member(u, "member", "成员"));
                    r.st.leave(id, State.topicOf("group", g.id));
                    r.st.publish(State.topicOf("user", id), r.st.msg(117, "remove_session", r.st.toGroup(g), me, r.st.toUser(u)));
                }
            }
            require(!members.isEmpty(), 1, "请选择要移除的成员");
            r.st.publish(State.topicOf("group", g.id), r.st.msg(110, "remove_member", o("group_id", g.id, "members", members), me, r.st.toGroup(g)));
            return r.st.groupJson(g, me.id);
        });
        routes.put("group/update", r -> {
            State.User me = r.me();
            State.Group g = group(r, me, r.p("group_id"));
            require(!r.p("title").trim().isEmpty(), 1, "群名称不能为空");
            g.title = r.p("title").trim();
            // sent by the server, not the renamer: the app drops what the current user sent, and the renamer's list changes too
            r.st.publish(State.topicOf("group", g.id), r.st.msg(118, "update_info", r.st.toGroup(g), null, r.st.toGroup(g)));
            return r.st.groupJson(g, me.id);
        });
        routes.put("user/coachgroup", r -> {
            State.User me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (State.Group g : r.st.groups.values()) {
                if (g.members.contains(me.id)) {
                    list.add(r.st.groupJson(g, me.id));
                }
            }
            return o("group_info", list);
        });

        routes.put("upload", ChatApi::pictures);
        routes.put("upload/avatar", ChatApi::pictures);
        routes.put("upload/audio", r -> {
            r.me();
            byte[] data = r.files.get("name");
            require(data != null && data.length > 0, 1, "没有收到语音文件");
            String type = r.fileTypes.get("name").isEmpty() ? "audio/amr" : r.fileTypes.get("name");
            return o("url", State.s(r.st.image(fileName(r, "name", ".amr"), data, type), "url"));
        });
    }

    private static Object pictures(StubServer.Req r) {
        r.me();
        require(!r.files.isEmpty(), 1, "没有收到图片");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            byte[] b = f.getValue();
            String type = r.fileTypes.get(f.getKey());
            if (type.isEmpty() || type.contains("octet")) {             // loopj sends files without a type as octet-stream
                type = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "image/gif" : "image/jpeg";
            }
            list.add(r.st.image(fileName(r, f.getKey(), "." + type.substring(type.indexOf('/') + 1)), b, type));
        }
        return list;
    }

    private static String fileName(StubServer.Req r, String part, String ext) {
        String original = r.fileNames.getOrDefault(part, "");
        String e = original.matches(".*\\.[A-Za-z0-9]{1,5}$") ? original.substring(original.lastIndexOf('.')) : ext;
        return r.st.newId() + "_" + State.token().substring(0, 6) + e.toLowerCase();
    }

    private static State.Group group(StubServer.Req r, State.User me, String id) {
        State.Group g = r.st.groups.get(id);
        require(g != null, 404, "群组不存在");
        require(g.members.contains(me.id), 403, "你不是这个群的成员");
        return g;
    }

    /** Known user ids from a list of user objects, leaving out those already in the group. */
    private static List<String> users(StubServer.Req r, JsonArray list, State.Group g) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : list) {
            String id = e.isJsonObject() ? State.s(e.getAsJsonObject(), "id") : e.getAsString();
            if (r.st.users.containsKey(id) && !g.members.contains(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}
