// Stand-in for the app's API server (not the real server): the plain HTML pages the app opens in its web views
// (evaluation result, food word, product), and for any other path a page that names it. Each page holds the
// scripts the app calls in it: shareDataAndroidFun() hands the page's title, first line, address and a picture
// to the bridge getShareInfo; a food word's androidAdvise() hands its advice to the bridge getMessage as a text
// message.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Pages {

    static String page(State st, String path, String address, Map<String, String> q) {
        String[] page = content(st, path, q);   // title, body and, for a food word, its advice
        String line = page[1].replaceFirst("(?s)^<p>(.*?)</p>.*", "$1").replaceAll("<[^>]*>", "");
        String script = "function shareDataAndroidFun() {\n  getShareInfo.getShare(JSON.stringify(" + new Gson().toJson(State.o(
                "title", page[0], "desc", unesc(line), "link", address, "imgUrl", st.base + "files/page_share.png")) + "));\n}\n";
        if (page.length > 2) {
            script += "function androidAdvise() {\n  getMessage.getMessage(JSON.stringify("
                    + new Gson().toJson(State.o("type", 100, "text", State.o("content", page[2]))) + "));\n}\n";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page[0]) + "</title><script>" + script
                + "</script></head><body><h1>" + esc(page[0]) + "</h1>" + page[1] + "</body></html>";
    }

    private static String[] content(State st, String path, Map<String, String> q) {
        switch (path) {
            case "evaluation/result": {
                State.User u = st.users.get(q.getOrDefault("user_id", ""));
                if (u == null || u.evaluation == null) {
                    return html("评估报告", "<p>还没有评估数据。</p>");
                }
                double h = State.l(u.evaluation, "height", 0) / 100.0, w = State.l(u.evaluation, "weight", 0);
                double bmi = w / (h * h);
                long birthday = State.l(u.evaluation, "birthday", 0);
                int age = birthday > 0 ? (int) ((State.now() - birthday) / (365.25 * 86400)) : State.age(u.birthday);
                String level = bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
                return html("评估报告", String.format("<p>%s，%d 岁，身高 %.0f cm，体重 %.0f kg。</p><p>BMI：%.1f（%s）</p>"
                                + "<p>健康体重范围：%.1f – %.1f kg%s</p>"
                                + "<p><a href=\"pipifit://consultant?user_id=%s\">免费咨询</a> · <a href=\"pipifit://buybuy?product_id=104\">参加减脂营</a></p>",
                        esc(u.nickname), age, h * 100, w, bmi, level, 18.5 * h * h, 24 * h * h,
                        w > 24 * h * h ? String.format("，建议减重约 %.1f kg", w - 24 * h * h) : "", u.id));
            }
            case "evaluation/skip":
                return html("健康评估", "<p>你跳过了评估，随时可以回来完成。</p>"
                        + "<p><a href=\"pipifit://consultant?\">免费咨询</a> · <a href=\"pipifit://buybuy?product_id=104\">参加减脂营</a></p>");
            case "library/word":
                for (JsonElement e : st.words) {
                    JsonObject w = e.getAsJsonObject();
                    if (State.s(w, "id").equals(q.get("id"))) {
                        return new String[]{State.s(w, "keyword"), String.format("<p>每100克约 %s 千卡。</p><p>%s</p>",
                                State.s(w, "kcal"), esc(State.s(w, "advice"))), State.s(w, "advice")};
                    }
                }
                return html("食材", "<p>没有这个食材。</p>");
            case "product/detail": {
                if (!st.products.containsKey(q.getOrDefault("id", "104"))) {
                    return html("商品", "<p>没有这个商品。</p>");
                }
                JsonObject d = MallApi.product(st, q.getOrDefault("id", "104"));
                return html(State.s(d, "title"), String.format("<p>%s</p><p>%s</p><p>￥%s（原价 ￥%s），已有 %s 人参加</p>",
                        esc(State.s(d, "sub_title")), esc(State.s(d, "description")), State.s(d, "price"),
                        State.s(d, "original_price"), State.s(d, "buyer")));
            }
            default:
                return html(path.isEmpty() ? "PiPi" : path, "<p>页面 /" + esc(path) + "</p>");
        }
    }

    /** A page's title and body, as page() puts them in its HTML. */
    private static String[] html(String title, String body) {
        return new String[]{title, body};
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
