// Stand-in for the app's API server (not the real server): accounts (login, WeChat connect, register, password
// reset, logout), the profile (detail, complete, mobile change, password), feedback, the customer-service account,
// the health evaluation and the free consultation.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.State.o;
import static stubserver.State.require;

class AccountApi {

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("account/login", r -> {
            State.User u = r.st.userByMobile(r.p("countryCode"), r.p("mobile"));
            require(u != null && State.checkPassword(u, r.p("passwd")), 1, "手机号或密码错误");
            return loggedIn(r, u);
        });
        routes.put("account/connect", r -> {
            JsonObject info = State.ob(r.post, "info");
            String openid = State.s(info, "openid"), unionid = State.s(info, "unionid");
            require(r.p("from").equals("wechat") && !(openid + unionid).isEmpty(), 1, "微信授权信息不完整");
            State.User u = null;
            for (State.User x : r.st.users.values()) {
                if ((!unionid.isEmpty() && unionid.equals(x.unionid)) || (unionid.isEmpty() && openid.equals(x.openid))) {
                    u = x;
                }
            }
            if (u == null) {
                u = r.st.newUser();
                u.openid = openid;
                u.unionid = unionid;
                u.nickname = State.s(info, "nickname");
                String sex = State.s(info, "sex");
                u.sex = sex.equals("1") || sex.equals("男") ? "male" : sex.equals("2") || sex.equals("女") ? "female" : "";
                if (!State.s(info, "headimgurl").isEmpty()) {
                    u.avatar = o("url", State.s(info, "headimgurl"), "width", 0, "height", 0, "mime", "image/jpeg");
                }
                u.loginType = u.registerFrom = "wechat";
            }
            return loggedIn(r, u);
        });
        routes.put("account/register/code", r -> {
            require(!r.p("mobile").trim().isEmpty(), 1, "请输入手机号码");
            require(r.st.userByMobile(r.p("country_code"), r.p("mobile")) == null, 1, "该手机号已注册，请直接登录");
            return o("session", r.st.sendCode("register", r.p("country_code"), r.p("mobile"), null));
        });
        routes.put("account/register", r -> {
            State.Ticket t = ticket(r, "register", r.p("countryCode"), r.p("cycode"));
            require(r.st.userByMobile(t.countryCode, t.mobile) == null, 1, "该手机号已注册，请直接登录");
            require(r.p("passwd").length() >= 6, 1, "密码至少6位");
            State.User u = r.st.newUser();
            u.countryCode = t.countryCode.isEmpty() ? "86" : t.countryCode;
            u.mobile = t.mobile;
            u.nickname = "PiPi" + t.mobile.substring(Math.max(0, t.mobile.length() - 4));
            State.setPassword(u, r.p("passwd"));
            r.st.tickets.remove(r.session());
            return loggedIn(r, u);
        });
        routes.put("account/password/forgot", r -> {
            State.User u = r.st.userByMobile(r.p("country_code"), r.p("mobile"));
            require(u != null, 1, "该手机号还没有注册");
            return o("session", r.st.sendCode("reset", r.p("country_code"), r.p("mobile"), u.id));
        });
        routes.put("mobile/code/check", r -> {
            ticket(r, "reset", r.p("country_code"), r.p("code")).verified = true;
            return null;
        });
        routes.put("account/password/change", r -> {
            State.Ticket t = ticket(r, "reset", r.p("country_code"), r.p("code"));
            require(r.p("password").length() >= 6, 1, "密码至少6位");
            State.setPassword(r.st.user(t.userId), r.p("password"));
            r.st.tickets.remove(r.session());
            return null;
        });
        routes.put("account/logout", r -> {
            r.st.sessions.remove(r.session());
            return null;
        });
        routes.put("login/feedback", r -> {
            r.me().lastLogin = State.now();
            return null;
        });

        routes.put("user/detail", r -> {
            State.User me = r.me();
            String id = State.s(State.ob(r.post, "user"), "id");
            State.User u = r.st.user(id.isEmpty() ? me.id : id);
            return o("user", r.st.userJson(u, u == me));
        });
        routes.put("user/complete", r -> {
            State.User me = r.me();
            JsonObject u = State.ob(r.post, "user");
            require(State.s(u, "id").isEmpty() || State.s(u, "id").equals(me.id), 403, "只能修改自己的资料");
            for (String f : new String[]{"nickname", "birthday", "sex", "autograph", "weight", "target_weight", "fit_status"}) {
                String v = State.s(u, f).trim();
                if (!u.has(f)) {
                    continue;
                }
                switch (f) {
                    case "nickname": require(!v.isEmpty(), 1, "昵称不能为空"); me.nickname = v; break;
                    case "birthday": me.birthday = v; break;
                    case "sex": require(v.equals("male") || v.equals("female"), 1, "性别不对"); me.sex = v; break;
                    case "autograph": me.autograph = v; break;
                    case "weight": me.weight = number(v); break;
                    case "target_weight": me.targetWeight = number(v); break;
                    default: me.fitStatus = v;
                }
            }
            JsonObject avatar = State.ob(u, "avatar");
            if (!State.s(avatar, "url").isEmpty()) {
                me.avatar = avatar;
            }
            me.updatedAt = State.now();
            return o("user", r.st.userJson(me, true));
        });
        routes.put("user/passwd/modify", r -> {
            State.User me = r.me();
            JsonObject u = State.ob(r.post, "user");
            require(State.checkPassword(me, State.s(u, "old_password")), 1, "原密码错误");
            require(State.s(u, "new_password").length() >= 6, 1, "新密码至少6位");
            State.setPassword(me, State.s(u, "new_password"));
            return null;
        });
        // changing the mobile: a code to the old number, then a code to the new one
        routes.put("user/mobile/change", r -> {
            State.User me = r.me();
            require(me.mobile.equals(r.p("mobile").trim()), 1, "请输入当前绑定的手机号");
            phoneCode(r, me, "old");
            return null;
        });
        routes.put("user/mobile/verification", r -> {
            phoneCheck(r, r.me(), "old").verified = true;
            return null;
        });
        routes.put("user/mobile/invite", r -> {
            State.User me = r.me();
            State.Ticket old = r.st.phoneChange.get(me.id);
            require(old != null && old.purpose.equals("old") && old.verified, 1, "请先验证原手机号");
            require(r.st.userByMobile(r.p("country_code"), r.p("mobile")) == null, 1, "该手机号已被使用");
            phoneCode(r, me, "new");
            return null;
        });
        routes.put("user/mobile/update", r -> {
            State.User me = r.me();
            State.Ticket t = phoneCheck(r, me, "new");
            require(r.st.userByMobile(t.countryCode, t.mobile) == null, 1, "该手机号已被使用");
            me.mobile = t.mobile;
            me.countryCode = t.countryCode.isEmpty() ? me.countryCode : t.countryCode;
            r.st.phoneChange.remove(me.id);
            return null;
        });
        routes.put("user/opinion", r -> {
            State.User me = r.me();
            require(!r.p("content").trim().isEmpty(), 1, "请填写反馈内容");
            r.st.opinions.add(o("user_id", me.id, "mobile", r.p("mobile"), "content", r.p("content"), "time", State.now()));
            return null;
        });
        routes.put("secy/info", r -> {
            r.me();
            for (State.User u : r.st.users.values()) {
                if (u.secy) {
                    return o("user", r.st.userJson(u, false));
                }
            }
            throw new State.ApiError(404, "客服暂不在线");
        });
        routes.put("user/course", r -> {
            r.me();
            String id = r.p("user_id");
            JsonArray list = new JsonArray();
            for (State.Clazz c : r.st.classes.values()) {
                if (c.roles.containsKey(id)) {
                    list.add(r.st.classJson(c, null));
                }
            }
            return o("class_info", list);
        });

        // health evaluation: the answers are kept, the result page is computed from them
        routes.put("evaluate", r -> {
            State.User me = r.me();
            boolean done = me.evaluation != null;
            return o("evaluation_url", done ? evaluationUrl(r.st, me) : "", "cancel_url", r.st.base + "evaluation/skip?user_id=" + me.id,
                    "has_evaluated", done, "enable_consult", canConsult(r.st, me));
        });
        routes.put("evaluate/submit", r -> {
            State.User me = r.me();
            require(State.l(r.post, "height", 0) > 0 && State.l(r.post, "weight", 0) > 0, 1, "请填写身高和体重");
            long birthday = State.l(r.post, "birthday", 0);
            me.evaluation = o("birthday", birthday > 100000000000L ? birthday / 1000 : birthday, "gender", r.p("gender"),
                    "height", State.l(r.post, "height", 0), "weight", State.l(r.post, "weight", 0), "time", State.now());
            if (me.sex.isEmpty()) {
                me.sex = r.p("gender");
            }
            if (me.height.isEmpty()) {
                me.height = r.p("height");
            }
            me.weight = r.p("weight");
            return o("evaluation_url", evaluationUrl(r.st, me));
        });
        routes.put("library/location", r -> {
            State.User me = r.me();
            int camps = 0;
            for (State.Clazz c : r.st.classes.values()) {
                camps += "student".equals(c.roles.get(me.id)) ? 1 : 0;
            }
            return o("ssid", me.id, "is_second", camps >= 2 ? 1 : 0);   // advice for students in their second camp
        });

        // free consultation: one room per user, a coach is assigned when the user's client is ready
        routes.put("consultation/free", r -> {
            State.User me = r.me();
            State.Consult c = null;
            for (State.Consult x : r.st.consults.values()) {
                if (x.userId.equals(me.id)) {
                    c = x;
                }
            }
            if (c == null) {
                c = new State.Consult();
                c.id = r.st.newId();
                c.userId = me.id;
                c.created = State.now();
                r.st.consults.put(c.id, c);
                r.st.join(me.id, State.topicOf("consultation", c.id));
            }
            return r.st.consultJson(c);
        });
        routes.put("consultation/ready", r -> {
            State.User me = r.me();
            State.Consult c = consult(r, me);
            if (me.id.equals(c.userId) && c.consultantId == null) {
                State.User coach = null;
                int fewest = Integer.MAX_VALUE;
                for (State.User u : r.st.users.values()) {
                    int n = 0;
                    for (State.Consult x : r.st.consults.values()) {
                        n += u.id.equals(x.consultantId) ? 1 : 0;
                    }
                    if (u.coachStar != null && !u.id.equals(me.id) && n < fewest) {
                        coach = u;
                        fewest = n;
                    }
                }
                require(coach != null, 1, "暂时没有空闲的顾问，请稍后再试");
                r.st.publish(State.topicOf("consultation", c.id), r.st.msg(120, "consultant_wait",
                        o("content", "正在为您安排专属顾问，请稍候"), coach, r.st.toConsult(c)));
                c.consultantId = coach.id;
                r.st.join(coach.id, State.topicOf("consultation", c.id));
                r.st.publish(State.topicOf("user", coach.id), r.st.msg(107, "new_session", r.st.toConsult(c), null, r.st.toUser(coach)));
            } else if (me.id.equals(c.consultantId)) {
                r.st.publish(State.topicOf("consultation", c.id), r.st.msg(121, "consultant_info",
                        o("content", "您的顾问" + me.nickname + "已就位，请描述您的情况"), me, r.st.toConsult(c)));
            }
            return null;
        });
        routes.put("consultation/detail", r -> r.st.consultJson(consult(r, r.me())));
    }

    private static Object loggedIn(StubServer.Req r, State.User u) {
        String session = r.st.login(u, State.s(r.system, "clientid"));
        return o("user", r.st.userJson(u, true), "system", o("session", session));
    }

    /** The SMS ticket of the session the app sends along, checked against the mobile and the code typed. */
    private static State.Ticket ticket(StubServer.Req r, String purpose, String countryCode, String code) {
        State.Ticket t = r.st.tickets.get(r.session());
        require(t != null && t.purpose.equals(purpose), 1, "请先获取验证码");
        require(t.mobile.equals(r.p("mobile").trim()), 1, "手机号与验证码不匹配");
        require(t.code.equals(code.trim()), 1, "验证码错误");
        return t;
    }

    private static void phoneCode(StubServer.Req r, State.User me, String purpose) {
        String session = r.st.sendCode(purpose, r.p("country_code"), r.p("mobile"), me.id);
        r.st.phoneChange.put(me.id, r.st.tickets.remove(session));
    }

    private static State.Ticket phoneCheck(StubServer.Req r, State.User me, String purpose) {
        State.Ticket t = r.st.phoneChange.get(me.id);
        require(t != null && t.purpose.equals(purpose), 1, "请先获取验证码");
        require(t.mobile.equals(r.p("mobile").trim()), 1, "手机号与验证码不匹配");
        require(t.code.equals(r.p("code").trim()), 1, "验证码错误");
        return t;
    }

    private static State.Consult consult(StubServer.Req r, State.User me) {
        State.Consult c = r.st.consults.get(r.p("consultation_id"));
        require(c != null, 404, "咨询不存在");
        require(me.id.equals(c.userId) || me.id.equals(c.consultantId), 403, "不是该咨询的成员");
        return c;
    }

    /** A free consultation is open for three days from its start (or until it starts). */
    static boolean canConsult(State st, State.User u) {
        for (State.Consult c : st.consults.values()) {
            if (c.userId.equals(u.id) && State.now() - c.created > 3 * 86400L) {
                return false;
            }
        }
        return true;
    }

    static String evaluationUrl(State st, State.User u) {
        return st.base + "evaluation/result?user_id=" + u.id + "&t=" + State.l(u.evaluation, "time", 0);
    }

    private static String number(String v) {
        String d = v.replaceAll("[^0-9.]", "");
        require(!d.isEmpty(), 1, "请填写数字");
        return d.replaceAll("\\.0*$", "");
    }
}
