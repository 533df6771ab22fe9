package pipi.weightlimit.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.host.AppHost;

/**
 * The other person in a chat: logs in over HTTP to the server replacement and talks over a plain paho client with
 * the im_user/im_token the login returns (the broker subscribes it to its topics).
 */
class Peer {

    final JsonObject user;
    final String session;
    final List<JsonObject> received = new ArrayList<>();
    private final MqttClient client;
    private int count;

    Peer(String mobile, String password) throws Exception {
        JsonObject data = post("account/login", "{\"system\":{\"clientid\":\"peer" + mobile + "\"},\"postdata\":{\"countryCode\":\"86\",\"mobile\":\""
                + mobile + "\",\"passwd\":\"" + password + "\"}}").getAsJsonObject("data");
        user = data.getAsJsonObject("user");
        session = data.getAsJsonObject("system").get("session").getAsString();
        client = new MqttClient(AppHost.server().mqttUrl(), "peer" + mobile, new MemoryPersistence());
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage m) {
                JsonObject json = JsonParser.parseString(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
                json.addProperty("topic", topic);                  // where it came, for the checks
                synchronized (received) {
                    received.add(json);
                }
            }

            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken t) {
            }
        });
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(user.get("im_user").getAsString());
        o.setPassword(user.get("im_token").getAsString().toCharArray());
        client.connect(o);
    }

    static JsonObject post(String path, String body) throws Exception {
        return JsonParser.parseString(AppHost.post(path, body)).getAsJsonObject();
    }

    /** Calls the server as this user; postdata is JSON text. */
    JsonObject call(String path, String postdata) throws Exception {
        return post(path, "{\"system\":{\"session\":\"" + session + "\"},\"postdata\":" + postdata + "}");
    }

    /** Sends a text to a class, as the app would. */
    JsonObject sayToClass(String classId, String title, String content) throws Exception {
        JsonObject clazz = new JsonObject();
        clazz.addProperty("id", classId);
        clazz.addProperty("title", title);
        clazz.addProperty("topic", "pipi/class/" + classId);
        return say("class", clazz, content);
    }

    /** Sends a text to one user, to that user's own topic. */
    JsonObject sayToUser(String userId, String content) throws Exception {
        JsonObject u = new JsonObject();
        u.addProperty("id", userId);
        u.addProperty("topic", "pipi/user/" + userId);
        return say("user", u, content);
    }

    /** Sends a voice clip (an uploaded URL) to a class. */
    JsonObject voiceToClass(String classId, String title, String url, int seconds) throws Exception {
        JsonObject clazz = new JsonObject();
        clazz.addProperty("id", classId);
        clazz.addProperty("title", title);
        clazz.addProperty("topic", "pipi/class/" + classId);
        JsonObject voice = new JsonObject();
        voice.addProperty("url", url);
        voice.addProperty("time", seconds);
        voice.addProperty("is_read", false);
        return send("class", clazz, 102, "voice", voice);
    }

    private JsonObject say(String kind, JsonObject to, String content) throws Exception {
        JsonObject text = new JsonObject();
        text.addProperty("content", content);
        return send(kind, to, 100, "text", text);
    }

    private JsonObject send(String kind, JsonObject to, int type, String key, JsonObject payload) throws Exception {
        JsonObject sender = new JsonObject();
        sender.addProperty("id", user.get("id").getAsString());
        sender.addProperty("nickname", user.get("nickname").getAsString());
        sender.addProperty("topic", user.get("topic").getAsString());
        JsonObject receiver = new JsonObject();
        receiver.add(kind, to);
        JsonObject m = new JsonObject();
        m.addProperty("id", "peer" + System.currentTimeMillis() + (count++));
        m.addProperty("os", "android");
        m.addProperty("state", 0);
        m.add("sender", sender);
        m.add("receiver", receiver);
        m.addProperty("sent_time", System.currentTimeMillis() / 1000);
        m.addProperty("type", type);
        m.add(key, payload);
        client.publish(to.get("topic").getAsString(), m.toString().getBytes(StandardCharsets.UTF_8), 2, false);
        return m;
    }

    /** The first message received whose text is this content, or null. */
    JsonObject text(String content) {
        return text(content, "");
    }

    /** The first message received on a topic ending with this text whose text is this content, or null. */
    JsonObject text(String content, String topicEnd) {
        synchronized (received) {
            for (JsonObject m : received) {
                if (m.has("text") && content.equals(m.getAsJsonObject("text").get("content").getAsString())
                        && m.get("topic").getAsString().endsWith(topicEnd)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The first message received of this type, or null. */
    JsonObject kind(int type) {
        synchronized (received) {
            for (JsonObject m : received) {
                if (m.get("type").getAsInt() == type) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Whether a revoke of the message with this id came in. */
    boolean revoked(String id) {
        synchronized (received) {
            for (JsonObject m : received) {
                if (m.has("revoke_message") && id.equals(m.getAsJsonObject("revoke_message").get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    void close() throws Exception {
        client.disconnect();
        client.close();
    }
}
