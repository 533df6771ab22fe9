/*
 * Wraps an Android MQTT client as a process-wide singleton that connects with user credentials,
 * subscribes to one fixed topic, publishes text messages and forwards incoming payloads. connect
 * replaces any existing client, installs the callback and trace handlers, then connects. On
 * success it notifies the connection observer, subscribes, and resends messages that were queued
 * while no client existed. sendMessage queues a message instead of publishing when there is no
 * client, and requeues it when a publish fails, reporting each outcome through the caller's
 * observer. Connection success, failure and loss each send an app-wide broadcast only the first
 * time they occur for this manager.
 */
package pipi.weightlimit.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiLoginManager;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.PiPiDeviceInfo;

/**
 * 封装EMQTT库,提供给MessageManager及其它模块使用
 *
 */
public class PPEMQTTManager extends PiPiManager {

    static final String TAG = "ChatActivity";
    public static final String CLIENT_ID = "Client id";
    public static final String TOPIC = "/World";



    private static PPEMQTTManager singleton = null;
    private static Object lock = new Object();

    /**
     * Static queue of sends waiting for a client; it is drained and then cleared after each
     * successful connect.
     */
    private static ArrayList<SendMessageObject> mSendMessageObjestList = new ArrayList<SendMessageObject>();

    private MqttAndroidClient mClient;
    /**
     * Each counter records how often its event has happened. Only the first occurrence, while the
     * count is still 0, triggers that event's broadcast, and the counters are never reset.
     */
    private int connectSuccessCode = 0;
    private int connectFailedCode = 0;
    private int connectLostCode = 0;
    private Context mContext;

    /**
     * callback for connection state to send back to sdk users
     */
    private IMConnectionStateObserver mObserver;
    private EMQTTMessageReceiver mMessageReceiver;

    private String mUserName;
    private String mPassword;

    private static final String mId = "1234567890";

    /**
     * Constructor
     * @param context
     */
    public PPEMQTTManager(Context context) {

        mContext = context;
    }

    /**
     * The first call's context is used for every later client; contexts passed in later calls are
     * ignored.
     */
    public static PPEMQTTManager getInstance(Context context) {
        synchronized (lock) {
            if (singleton == null) {
                singleton = new PPEMQTTManager(context);
            }
        }
        return singleton;
    }

    /**
     * Returns null until the overload that takes a context has created the singleton.
     */
    public static PPEMQTTManager getInstance() {
        return singleton;
    }

    /**
     * 设置聊天连接状态观察者 
     * @param observer
     */
    public void setIMConnectionStateObserver(IMConnectionStateObserver observer) {

        mObserver = observer;
    }

    /**
     * 设置MQTT消息接收对象
     * @param messageReceiver
     */
    public void setEMQTTMessageReceiver(EMQTTMessageReceiver messageReceiver) {

        mMessageReceiver = messageReceiver;
    }

    /**
     * 连接聊天服务器
     * 
     * @param userName
     * @param password
     * @throws Exception
     */
    public void connect(final String userName, final String password) throws Exception {

        System.out.println("PPEMQTTManager start connect");
        // The client ID comes from device info, and the server address comes from a system
        // property, with a built-in default when the property is unset.
        final String clientId = PiPiDeviceInfo.getClientID();
        final String serverUrl = System.getProperty("pipi.mqtt", "tcp://im.example:11183");
        // An empty username, password or client ID aborts here, before the old connection is
        // touched.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(clientId)) {

            throw new Exception("EMQTT CONNECT INVALID PARAMETER");
        }
        mUserName = userName;
        mPassword = password;

        // The previous client is dropped first, so only one client is held at a time.
        disConnect();
        mClient = new MqttAndroidClient(mContext, serverUrl, clientId);
        MqttConnectOptions conOpt = new MqttConnectOptions();
        // With no automatic reconnect, a new connection needs another call to connect. A clean
        // session means the server keeps no subscriptions between connections, which is why each
        // success resubscribes.
        conOpt.setAutomaticReconnect(false);
        final boolean cleanSession = true;
        conOpt.setCleanSession(cleanSession);
        // Both values are in seconds: the connect attempt gives up after 30, and keep-alives are
        // exchanged every 30.
        conOpt.setConnectionTimeout(30);
        conOpt.setKeepAliveInterval(30);
        conOpt.setUserName(userName);
        conOpt.setPassword(password.toCharArray());
        conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);

        // Handlers are installed before connecting so they are in place when the connection comes
        // up.
        setMqttCallback();
        setMqttTraceHandler();
        mClient.setTraceEnabled(true);

        mClient.connect(conOpt, null, new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                PiPiLoginManager.getInstance().loginFeedback();
                PiPiResult result = new PiPiResult();
                result.succeed();
                if (mObserver != null) {

                    mObserver.connectionResult(result);
                }
                // Subscribing is repeated on every connect because the session is clean.
                subscribe(TOPIC);
                // Example: the first success sees 0 and broadcasts, then the count becomes 1, so
                // later reconnects never broadcast again.
                if (connectSuccessCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("connect_success");
                    AppContext.getInstance().sendBroadcast(intent);
                }
                connectSuccessCode++;

                try {

                    System.out.println("TCPNetworkModule");
                    // 重新发送连接前缓存的消息
                    for (int i = 0; i < mSendMessageObjestList.size(); i++) {
                        SendMessageObject temp = mSendMessageObjestList.get(i);
                        sendMessage(temp.getMessage(), temp.getTopic(), temp.getMessageID(), temp.getObserver());
                    }
                    mSendMessageObjestList.clear();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                PiPiResult result = new PiPiResult();
                result.fail();
                if (mObserver != null) {

                    mObserver.connectionResult(result);
                }
                if (connectFailedCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("connect_failed");
                    AppContext.getInstance().sendBroadcast(intent);
                }
                connectFailedCode++;

            }
        });
    }

    /**
     * 设置MQTT回调 
     */
    private void setMqttCallback() {

        // Connection loss notifies the observer, and broadcasts only the first time. Incoming
        // messages are passed to the receiver as text.
        mClient.setCallback(new MqttCallback() {

            @Override
            public void connectionLost(Throwable cause) {
                System.out.println("PPEMQTTManager Connection lost aaaaaaaaaaaaaa");
                if (mObserver != null) {

                    mObserver.connectionLost();
                }
                if (connectLostCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("connect_lost");
                    AppContext.getInstance().sendBroadcast(intent);
                }
                connectLostCode++;
            }

            // Left empty because each publish reports its delivery through its own action
            // listener.
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                try {

                    if (mMessageReceiver != null) {

                        // The payload is converted to a string, and any exception thrown by the
                        // receiver is caught so that it does not propagate into the MQTT client.
                        mMessageReceiver.onMessageReceived(message.toString());
                    }
                    

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 设置MQTT Trace的回调对象
     */
    private void setMqttTraceHandler() {
        // Tracing is enabled in connect, but each handler here discards what it receives.
        mClient.setTraceCallback(new MqttTraceHandler() {
            @Override
            public void traceDebug(String tag, String message) {
            }

            @Override
            public void traceError(String tag, String message) {
            }

            @Override
            public void traceException(String tag, String message, Exception e) {
            }
        });
    }

    /**
     * 发送消息 
     * @param message
     * @param topic
     * @param messageID
     * @param observer
     */
    public void sendMessage(final String message, final String topic, final String messageID,
                            final EMQTTMessageObserver observer) {

        final String textToSend = message;
        // QoS 2 asks for exactly-once delivery, and the message is not kept as the topic's
        // retained message.
        int qos = 2;
        boolean retained = false;
        System.out.println("PPEMQTTManager topic = " + topic + "   message = " + message);
        try {
            // Wrapping the arguments lets the send be queued and replayed later with the same ID
            // and observer.
            final SendMessageObject object = new SendMessageObject(message, topic, messageID, observer);

            // An empty text is dropped without notice: nothing is queued and the observer is not
            // called.
            if (TextUtils.isEmpty(textToSend)) {

            }else {

                // Without a client, the send is queued for the next successful connect, and the
                // observer hears nothing until then.
                if (null == mClient) {
                    mSendMessageObjestList.add(object);
                }else {
                    mClient.publish(topic, textToSend.getBytes(), qos, retained, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {

                            if (observer != null) {
                                PiPiResult result = new PiPiResult();
                                result.succeed();
                                observer.onMessageDeliverResult(result, messageID);
                            }
                            // Removes this call's own entry if it had been queued.
                            mSendMessageObjestList.remove(object);
                            System.out.println("PPEMQTTManager sendMessage ----- success message = " + message);
                        }
                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable t) {
                            // A failed publish is queued for resend on the next successful connect
                            // before the observer is told that it failed.
                            mSendMessageObjestList.add(object);
                            if (observer != null) {
                                PiPiResult result = new PiPiResult();
                                result.fail();
                                observer.onMessageDeliverResult(result, messageID);
                                if (t != null) {
                                    System.out.println("PPEMQTTManager sendMessage ----- failure iMqttToken = " + asyncActionToken.toString() + "   throwable" + t.toString());
                                }
                            }
                        }
                    });
                }
                }
        } catch (MqttSecurityException e) {
            // MqttSecurityException is a subclass of MqttException, so it must be caught first;
            // all three handlers report failure in the same way.
            e.printStackTrace();
            if (observer != null) {

                PiPiResult result = new PiPiResult();
                result.fail();
                observer.onMessageDeliverResult(result, messageID);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            if (observer != null) {

                PiPiResult result = new PiPiResult();
                result.fail();
                observer.onMessageDeliverResult(result, messageID);
            }
        } catch (Exception e) {

            e.printStackTrace();
            if (observer != null) {

                PiPiResult result = new PiPiResult();
                result.fail();
                observer.onMessageDeliverResult(result, messageID);
            }
        }
    }

    /**
     * 订阅
     * @param topic
     */
    public void subscribe(String topic){

        // Subscriptions use QoS 2. Their outcomes are only logged, and nothing happens when there
        // is no client.
        int qos = 2;

        try {
            if (mClient != null) {

                mClient.subscribe(topic, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        System.out.println("aaaaaaaaaaaaaaaaa");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        System.out.println("bbbbbbbbbbbbbbbbb");
                    }
                });
            }
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅
     * @param topic
     */
    public void unSubscribe(String topic) {
        try {
            if (mClient != null) {

                // As with subscribe, a missing client makes this a no-op, and the result is only
                // logged.
                mClient.unsubscribe(topic, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        System.out.println("unSubscribe ---------- onSuccess iMqttToken = " + iMqttToken.toString());
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        System.out.println("unSubscribe ---------- onFailure throwable = " + throwable.toString());
                    }
                });
            }
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        try {
            if (null != mClient) {

                System.out.println("issuebig PPEMQTTManager client.disconnect");
                // The client is disconnected and its Android resources unregistered before the
                // reference is dropped. After that, isConnected reports false and new sends are
                // queued.
                mClient.disconnect();
                mClient.unregisterResources();
                mClient = null;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 重置用户
     */
    public void reserUser() {

        // Clears only the stored credentials; the current connection is left as it is.
        mUserName = "";
        mPassword = "";
    }

    /**
     * 判断聊天服务是否连接
     * @return
     */
    public boolean isConnected() {

        // Returns false when no client exists.
        return (null == mClient ? false : mClient.isConnected());
    }

    /**
     * getter client
     * @return
     */
    public MqttAndroidClient getClient() {

        // Returns null after disConnect or before the first connect.
        return mClient;
    }

    /**
     * 待发送的消息
     */
    private class SendMessageObject {
        /**
         * Holds one pending send. Because equals is not overridden, queue removal matches entries
         * by identity.
         */
        private String message;
        private String topic;
        private String messageID;
        private EMQTTMessageObserver observer;

        public SendMessageObject(String m, String t, String mID, EMQTTMessageObserver o) {
            message = m;
            topic = t;
            messageID = mID;
            observer = o;
        }

        public String getMessage() {
            return message;
        }

        public String getTopic() {
            return topic;
        }

        public String getMessageID() {
            return messageID;
        }

        public EMQTTMessageObserver getObserver() {
            return observer;
        }
    }
}
