// Stand-in for the app's API server (not the real server): the MQTT side. An in-JVM moquette broker that lets in
// the app's IM user/password (im_user/im_token from account/login), subscribes each connected client on the broker
// side to its own, class, group and consultation topics (the app never subscribes to its own topic and does not
// subscribe again after a reconnect), refuses reading other users' own topics, and a paho client of the server that
// publishes what the server originates and keeps every chat message for the offline fetch.
package stubserver;

import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.ISubscriptionsDirectory;
import io.moquette.broker.subscriptions.Subscription;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class Broker {

    private final State st;
    private final Server server = new Server();
    private final String password = State.token();
    private final Map<String, String> clientUser = new HashMap<>();      // connected client id -> user id
    private final Map<String, Set<String>> given = new HashMap<>();      // client id -> topics subscribed here
    private ISubscriptionsDirectory directory;
    private MqttClient client;
    int port;

    Broker(State st) {
        this.st = st;
    }

    void start() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        port = StubServer.freePort();
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("netty.mqtt.message_size", String.valueOf(1024 * 1024));
        IAuthenticator auth = (clientId, username, pass) -> {
            String pw = pass == null ? "" : new String(pass, StandardCharsets.UTF_8);
            synchronized (st) {
                if (State.SERVER_MQTT_USER.equals(username)) {
                    return password.equals(pw);
                }
                State.User u = username == null ? null : st.users.get(username);
                return u != null && u.imToken.equals(pw);
            }
        };
        IAuthorizatorPolicy acl = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String clientId) {
                return State.SERVER_MQTT_USER.equals(user) || allowed(topic.toString(), user, true);
            }

            @Override
            public boolean canRead(Topic topic, String user, String clientId) {
                return State.SERVER_MQTT_USER.equals(user) || allowed(topic.toString(), user, false);
            }
        };
        server.startServer(new MemoryConfig(p), Collections.singletonList(new Events()), null, auth, acl);
        Field f = Server.class.getDeclaredField("dispatcher");
        f.setAccessible(true);
        Object postOffice = f.get(server);
        Field d = postOffice.getClass().getDeclaredField("subscriptions");
        d.setAccessible(true);
        directory = (ISubscriptionsDirectory) d.get(postOffice);

        client = new MqttClient("tcp://127.0.0.1:" + port, "pipi-server-" + State.token().substring(0, 8), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    com.google.gson.JsonObject json = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
                    synchronized (st) {
                        st.store(topic, json);
                    }
                } catch (Exception e) {
                    System.out.println("[mqtt] not a chat message on " + topic + ": " + e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(State.SERVER_MQTT_USER);
        o.setPassword(password.toCharArray());
        o.setCleanSession(true);
        o.setConnectionTimeout(5);
        o.setMaxInflight(1000);
        // moquette 0.17 marks a connection usable only after its CONNACK went out, and drops one whose SUBSCRIBE
        // comes in before that: connect and subscribe again until it holds
        for (int i = 0; ; i++) {
            try {
                if (!client.isConnected()) {
                    client.connect(o);
                }
                client.subscribe("pipi/#", 1);
                break;
            } catch (Exception e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Own topic: only its user reads it, anyone writes to it. Class, group, consultation topics: members only. */
    private boolean allowed(String topic, String userId, boolean write) {
        if (topic.equals("/World")) {
            return !write;
        }
        synchronized (st) {
            if (topic.startsWith("pipi/user/")) {
                return write ? st.users.containsKey(topic.substring(10)) : topic.equals(State.topicOf("user", userId));
            }
            return st.audience(topic).contains(userId);
        }
    }

    void publish(String topic, String payload) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            System.out.println("[mqtt] publish to " + topic + " failed: " + e);
        }
    }

    /** Adds the topic for every connected client of the user. Caller holds the state lock. */
    void subscribe(String userId, String topic) {
        synchronized (clientUser) {
            for (Map.Entry<String, String> e : clientUser.entrySet()) {
                if (e.getValue().equals(userId)) {
                    directory.add(new Subscription(e.getKey(), new Topic(topic), MqttQoS.EXACTLY_ONCE));
                    given.computeIfAbsent(e.getKey(), k -> new HashSet<>()).add(topic);
                }
            }
        }
    }

    void unsubscribe(String userId, String topic) {
        synchronized (clientUser) {
            for (Map.Entry<String, String> e : clientUser.entrySet()) {
                if (e.getValue().equals(userId)) {
                    directory.removeSubscription(new Topic(topic), e.getKey());
                    given.getOrDefault(e.getKey(), new HashSet<>()).remove(topic);
                }
            }
        }
    }

    void stop() {
        try {
            client.disconnectForcibly(1000);
            client.close();
        } catch (Exception e) {
            // closing anyway
        }
        try {
            server.stopServer();
        } catch (Exception e) {
            // it did not start
        }
    }

    private void dropClient(String clientId) {
        for (Object c : server.listConnectedClients()) {
            if (((io.moquette.broker.ClientDescriptor) c).getClientID().equals(clientId)) {
                return;                                       // the same client id connected again meanwhile
            }
        }
        synchronized (st) {
            synchronized (clientUser) {
                String userId = clientUser.remove(clientId);
                for (String topic : given.getOrDefault(clientId, new HashSet<>())) {
                    directory.removeSubscription(new Topic(topic), clientId);
                }
                given.remove(clientId);
                if (userId != null && !clientUser.containsValue(userId)) {
                    st.online.remove(userId);
                }
            }
        }
    }

    private class Events extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "pipi-stub";
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            String userId = msg.getUsername();
            if (userId == null || State.SERVER_MQTT_USER.equals(userId)) {
                return;
            }
            synchronized (st) {
                List<String> topics = st.topicsOf(userId);
                synchronized (clientUser) {
                    clientUser.put(msg.getClientID(), userId);
                    st.online.add(userId);
                    st.connectedAt.put(userId, System.currentTimeMillis());
                    for (String topic : topics) {
                        subscribe(userId, topic);
                    }
                }
            }
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            dropClient(msg.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            dropClient(msg.getClientID());
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            System.out.println("[mqtt] broker error: " + error);
        }
    }
}
