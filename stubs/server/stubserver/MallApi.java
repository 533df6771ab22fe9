// Stand-in for the app's API server (not the real server): the mall. The camp product with its specs, orders priced
// from product and spec (in cents), their states (1 unpaid, 5 cancelled; nothing here pays an order), and the
// WeChat pay parameters for the cashier.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.State.o;
import static stubserver.State.require;

class MallApi {

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("product/detail", r -> o("product", product(r.st, r.p("product_id"))));
        routes.put("order/prepare", r -> o("order", json(r.st, order(r, r.me()))));
        routes.put("order/confirm", r -> {
            State.Order order = order(r, r.me());
            JsonObject spec = spec(r.st.products.get(order.productId), order.specId);
            require(State.l(spec, "quantity", 0) >= order.count, 1, "库存不足");
            spec.addProperty("quantity", State.l(spec, "quantity", 0) - order.count);
            order.id = r.st.newId();
            order.sn = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.id);
            order.createdAt = State.now();
            order.status = 1;
            order.message = r.p("message");
            r.st.orders.put(order.id, order);
            return o("order", json(r.st, order));
        });
        routes.put("order/list", r -> {
            State.User me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (State.Order order : r.st.orders.values()) {
                if (order.userId.equals(me.id)) {
                    list.add(0, json(r.st, order));
                }
            }
            return new StubServer.Whole(o("code", 0, "msg", "", "data", o("orders", list), "page_index", 1));
        });
        routes.put("order/detail", r -> {
            List<JsonObject> one = new ArrayList<>();
            one.add(json(r.st, mine(r)));
            return o("orders", one);
        });
        routes.put("order/cancel", r -> {
            State.Order order = mine(r);
            require(order.status == 1, 1, "只有待付款的订单可以取消");
            order.status = 5;
            JsonObject spec = spec(r.st.products.get(order.productId), order.specId);
            spec.addProperty("quantity", State.l(spec, "quantity", 0) + order.count);
            return null;
        });
        routes.put("payment/config", r -> {
            State.Order order = mine(r);
            require(order.status == 1, 1, order.status == 5 ? "订单已取消" : "订单已支付");
            if (order.prepayId == null) {
                // The prepay id is made here from "wx", the order number and eight random hex
                // characters, and it is kept on the order for later calls. In WeChat Pay, a prepay
                // id is issued by WeChat's unified order request, and this stub never makes that
                // request, so WeChat would not recognise this id.
                order.prepayId = "wx" + order.sn + State.token().substring(0, 8);
            }
            JsonObject pay = r.st.payment;
            String nonce = State.token().substring(0, 16), time = String.valueOf(State.now());
            String signed = "appid=" + State.s(pay, "appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + State.s(pay, "partnerid") + "&prepayid=" + order.prepayId + "&timestamp=" + time + "&key=" + State.s(pay, "key");
            String sign;
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))) {
                    sb.append(String.format("%02X", b));
                }
                sign = sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return o("config", o("appid", State.s(pay, "appid"), "partnerid", State.s(pay, "partnerid"), "prepayid", order.prepayId,
                    "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay", "sign", sign));
        });
    }

    private static JsonObject spec(JsonObject product, String specId) {
        for (JsonElement e : State.ar(product, "specs")) {
            if (State.s(e.getAsJsonObject(), "id").equals(specId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject product(State st, String id) {
        JsonObject p = st.products.get(id);
        require(p != null, 404, "商品不存在");
        JsonObject spec = spec(p, State.s(p, "default_spec"));
        int sold = 0;
        Set<String> buyers = new HashSet<>();
        for (State.Order order : st.orders.values()) {
            if (order.productId.equals(id) && order.status != 5) {
                sold += order.count;
                buyers.add(order.userId);
            }
        }
        JsonObject j = p.deepCopy();
        j.remove("default_spec");
        j.addProperty("url", st.base + "product/detail?id=" + id);
        j.addProperty("price", String.format("%.2f", State.l(spec, "price", 0) / 100.0));
        j.addProperty("original_price", String.format("%.2f", State.l(spec, "original_price", 0) / 100.0));
        j.addProperty("sale_count", sold);
        j.addProperty("buyer", buyers.size());
        j.addProperty("count", State.l(spec, "quantity", 0));
        j.add("spec", spec.deepCopy());
        return j;
    }

    /** An order priced from what the request names; not kept (prepare) until confirm keeps it. */
    private static State.Order order(StubServer.Req r, State.User me) {
        JsonObject item = r.post.has("shoppingcart_item") ? State.ob(r.post, "shoppingcart_item") : State.ob(r.post, "shopping_cart_item");
        String productId = State.s(State.ob(item, "product"), "id");
        JsonObject product = r.st.products.get(productId);
        require(product != null, 404, "商品不存在");
        String specId = State.s(State.ob(item, "spec"), "id");
        JsonObject spec = spec(product, specId.isEmpty() ? State.s(product, "default_spec") : specId);
        require(spec != null, 1, "请选择规格");
        State.Order order = new State.Order();
        order.userId = me.id;
        order.productId = productId;
        order.specId = State.s(spec, "id");
        order.count = (int) Math.max(1, State.l(item, "count", 1));
        order.price = (int) State.l(spec, "price", 0);
        order.originalPrice = (int) State.l(spec, "original_price", order.price);
        order.forMe = State.b(r.post, "buy_for_me");
        order.name = r.p("user_name").trim();
        order.mobile = r.p("mobile").trim();
        if (order.forMe) {
            order.name = order.name.isEmpty() ? me.nickname : order.name;
            order.mobile = order.mobile.isEmpty() ? me.mobile : order.mobile;
        }
        require(!order.name.isEmpty() && !order.mobile.isEmpty(), 1, "请填写参营人姓名和手机号");
        order.status = 1;
        return order;
    }

    private static State.Order mine(StubServer.Req r) {
        State.User me = r.me();
        State.Order order = r.st.orders.get(r.p("order_id"));
        require(order != null && order.userId.equals(me.id), 404, "订单不存在");
        return order;
    }

    private static JsonObject json(State st, State.Order order) {
        JsonObject product = product(st, order.productId);
        JsonObject spec = spec(st.products.get(order.productId), order.specId).deepCopy();
        product.add("spec", spec);
        JsonArray items = new JsonArray();
        items.add(o("id", order.id == null ? "" : order.id, "product", product, "spec", spec, "count", order.count));
        return o("id", order.id == null ? "" : order.id, "order_sn", order.sn, "status", order.status,
                "shopping_cart_items", items, "address", o("real_name", order.name, "mobile", order.mobile),
                "message", order.message == null ? "" : order.message, "money_sum", order.price * order.count,
                "original_money_sum", order.originalPrice * order.count,
                "discount_ammount", (order.originalPrice - order.price) * order.count, "transportation_fee", 0,
                "created_at", order.createdAt);
    }
}
