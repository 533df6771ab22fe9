/*
 * Manages chat over an MQTT connection: it registers itself with PPEMQTTManager as message
 * receiver and connection observer, sends and revokes messages, and stores outgoing ones through
 * session and message-store tasks. After a successful connection it asks the server for a
 * message-ID range and then fetches offline messages for that range. Live messages that arrive
 * before that fetch finishes are buffered in mMessages and replayed after the offline batch;
 * mIsOfflineMsgDone, guarded by the mMessages lock, decides between buffering and direct handling.
 * Every incoming message goes through executeMessage, which drops the user's own and invalid
 * messages, runs the handler for its type and passes it to the registered observers. connect needs
 * a current user, because it reads that user's IM credentials.
 */
package pipi.weightlimit.model.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.chat.EMQTTMessageObserver;
import pipi.weightlimit.chat.EMQTTMessageReceiver;
import pipi.weightlimit.chat.IMConnectionStateObserver;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.chat.IMMessageStateObserver;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNewSession;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.PiPiDeviceInfo;
import pipi.weightlimit.utils.SharedPreferencesUtil;

public class PiPiChatMessageManager extends PiPiManager implements IMConnectionStateObserver, EMQTTMessageReceiver {

    /**
     * Sent as page_count with every offline-message request.
     */
    private static final int PAGE_COUNT = 1000;
    private static final String PATH_SESSION = "http://api.server.example/chat/sessions";
    private static final String PATH_OFFLINEMESSAGE = "http://api.server.example/msg/offline";
    private static final String PATH_MAXMESSAGEID = "http://api.server.example/msg/lasted";
    private static final String PATH_REVOKEMESSAGE = "http://api.server.example/msg/revoke";

    public static String CACHE_NAME = "chat_messages";
    private static PiPiChatMessageManager singleton = null;
    private static Object lock = new Object();
    /**
     * Makes the day-based suffix of the message table name, so each calendar day's inserts go to a
     * table of their own.
     */
    private SimpleDateFormat tableNameFormater = new SimpleDateFormat("yyyyMMdd");
    /**
     * Static counter appended to generated message IDs, so that two IDs made in the same
     * millisecond still differ.
     */
    private static long mMessageIndex = 0;
    /**
     * Filled from the last successful max-ID response and passed to the callbacks; after a failed
     * request the previous values are passed on instead.
     */
    private String mMaxMessageId;
    private String mMinMessageId;
    /**
     * Offline page number: reset() sets it to 0, and each successful offline page increments it.
     */
    private int mPageIndex;
    /**
     * Set only by the getInstance(Context) call that creates the singleton, so it stays null if
     * the no-argument overload created it first.
     */
    private static Context mContext;

    /**
     * False while offline messages are still loading, and live messages are queued during that
     * time; the offline processing thread sets it to true under the mMessages lock.
     */
    private boolean mIsOfflineMsgDone = false;
    /**
     * Buffer for live messages received before the offline batch is done; the list also serves as
     * the lock for mIsOfflineMsgDone.
     */
    private ArrayList<PiPiMessage> mMessages = new ArrayList<PiPiMessage>();

    /**
     * The context is kept only when this call creates the singleton; later calls ignore it.
     * Registration with PPEMQTTManager happens only at creation.
     */
    public static PiPiChatMessageManager getInstance(Context context) {
        synchronized (lock) {
            if (singleton == null) {
                singleton = new PiPiChatMessageManager();
                mContext = context;
                singleton.mObservers = new ArrayList<IMMessageReceiver>();
                PPEMQTTManager.getInstance().setEMQTTMessageReceiver(singleton);
                PPEMQTTManager.getInstance().setIMConnectionStateObserver(singleton);
            }
        }
        return singleton;
    }

    public static PiPiChatMessageManager getInstance() {
        synchronized (lock) {
            if (singleton == null) {
                singleton = new PiPiChatMessageManager();
                singleton.mObservers = new ArrayList<IMMessageReceiver>();
                PPEMQTTManager.getInstance().setEMQTTMessageReceiver(singleton);
                PPEMQTTManager.getInstance().setIMConnectionStateObserver(singleton);
            }
        }
        return singleton;
    }

    /**
     * The single mObserver receives connection events, while each entry in mObservers receives
     * parsed incoming messages.
     */
    private IMMessageReceiver mObserver;
    private ArrayList<IMMessageReceiver> mObservers;

    /**
     * Null is ignored and duplicates are not checked, so an observer added twice receives each
     * message twice.
     */
    public void addObserver(IMMessageReceiver observer) {
        if (null != observer) {
            synchronized (mObservers) {
                mObservers.add(observer);
            }
        }
    }

    /**
     * Removes one occurrence, so an observer added twice needs two calls before it stops receiving
     * messages.
     */
    public void removerObserver(IMMessageReceiver observer) {
        if (null != observer) {
            synchronized (mObservers) {
                mObservers.remove(observer);
            }
        }
    }

    /**
     * Makes later live messages go into the buffer again until an offline batch completes.
     */
    public void resetOfflineMsgState() {
        mIsOfflineMsgDone = false;
    }

    public void setIMMessageReceiver(IMMessageReceiver observer) {
        mObserver = observer;
    }

    public void connect() {
        connect(false);
    }

    /**
     * Clears the offline flag, resets paging and cancels any running offline fetch before
     * connecting. It returns true only if a current user exists and PPEMQTTManager.connect did not
     * throw; exceptions are swallowed and give false. The actual outcome arrives later through
     * connectionResult.
     */
    public boolean connect(boolean state) {
        boolean isConnect = false;
        mIsOfflineMsgDone = false;
        PiPiUser user = PiPiCurrentUserManager.getInstance().getUser();
        if (user != null) {
            try {
                reset();
                PPEMQTTManager.getInstance().connect(user.getmImUserName(), user.getmImToken());
                System.out.println("------------id = " + user.getmImUserName());
                isConnect = true;
            } catch (Exception e) {
            }
        }
        return isConnect;
    }

    public void disConnect() {
        System.out.println("TCPNetworkModule PiPiChatMessageManager disconnect");
        PPEMQTTManager.getInstance().disConnect();
    }

    public boolean isConnected() {
        return PPEMQTTManager.getInstance() == null ? false : PPEMQTTManager.getInstance().isConnected();
    }

    /**
     * isResend skips the local insert, because the message is already stored; isSend false stores
     * the message without sending it. The observer receives the original message object, not the
     * ID that the transport reports.
     */
    public void sendMessage(boolean isResend, final PiPiMessage message, boolean isSend, final IMMessageStateObserver observer) {
        if (!isResend) {
            insertMessage(message);
        }
        if (isSend) {
            PPEMQTTManager.getInstance().sendMessage(message.toJsonString(), message.getmReceiver().getTopic(), message.getID(), new EMQTTMessageObserver() {
                @Override
                public void onMessageDeliverResult(PiPiResult result, String messageID) {
                    if (observer != null) {
                        observer.onMessageDeliverResult(result, message);
                    }
                }
            });
        }
    }

    public void sendMessage(boolean isResend, final PiPiMessage message, final IMMessageStateObserver observer) {
        sendMessage(isResend, message, true, observer);
    }

    /**
     * Stores the message locally without sending anything over MQTT.
     */
    public void sendMessage(final PiPiMessage message) {
        sendMessage(false, message, false, null);
    }

    public void sendMessage(final PiPiMessage message, final IMMessageStateObserver observer) {
        sendMessage(false, message, observer);
    }

    /**
     * Sends over MQTT without the local insert that sendMessage does.
     */
    public void sendPicture(final PiPiMessage message, final IMMessageStateObserver observer) {
        PPEMQTTManager.getInstance().sendMessage(message.toJsonString(), message.getmReceiver().getTopic(), message.getID(), new EMQTTMessageObserver() {
            @Override
            public void onMessageDeliverResult(PiPiResult result, String messageID) {
                if (observer != null) {
                    observer.onMessageDeliverResult(result, message);
                }
            }
        });
    }

    /*
     * sendRevokeMessage:发送撤消消息 .
     */
    public void sendRevokeMessage(boolean isRevoke, final PiPiSession session,
                                  final PiPiMessage message,
                                  final PiPiSendRevokeMessageCallback callback) {
        // A null message returns at once, and the callback is not called.
        if (message == null) {
            return;
        }

        /* 构造一条撤消消息 */
        final PiPiMessage revokeMsg = new PiPiMessage();
        revokeMsg.setmRevokedMessage(message);
        revokeMsg.setType(PiPiMessage.Type.REVOKE_MESSAGE);

        // On success the message is marked REVOKED locally and a state update is queued for its
        // session; the callback runs on success and on failure alike.
        requestRevokeMessage(message, message.getID(), isRevoke, session, new PiPiRevokeMessageCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPiResult result) {
                if (result.isSucceeded()) {
                    message.setmState(PiPiMessage.Status.REVOKED);
                    String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
                    PiPiMessageManager.getInstance().addUpdateMessageStateTask(sessionID, message);
                }

                if (callback != null) {
                    callback.callback(task, result);
                }
            }
        });
    }


    private PiPiHttpTask requestRevokeMessage(final PiPiMessage message, final String messageID,
                                              boolean isRevoke, PiPiSession session,
                                              final PiPiRevokeMessageCallback callback) {

        // The receiver ID is chosen by priority: class, then group, then the message's receiver,
        // then consultant. Both session and message.getmReceiver() must be non-null whenever their
        // getters are reached.
        String receiverID = "";
        if (!TextUtils.isEmpty(session.getmClassID())) {
            receiverID = session.getmClassID();
        } else if (!TextUtils.isEmpty(session.getmGroupID())) {
            receiverID = session.getmGroupID();
        } else if (!TextUtils.isEmpty(message.getmReceiver().getID())) {
            receiverID = message.getmReceiver().getID();
        } else if (!TextUtils.isEmpty(session.getmConsultantID())) {
            receiverID = session.getmConsultantID();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();

        if (!TextUtils.isEmpty(messageID)) {
            params.put("message_id", messageID);
        }

        // The key that names the receiver type is chosen on its own, from the first non-empty
        // session field among class, group, user and consultant; if no receiver ID was found, no
        // receiver parameter is sent.
        if (!TextUtils.isEmpty(receiverID)) {
            if (!TextUtils.isEmpty(session.getmClassID())) {
                params.put("classes_id", receiverID);
            } else if (!TextUtils.isEmpty(session.getmGroupID())) {
                params.put("group_id", receiverID);
            } else if (!TextUtils.isEmpty(session.getmUserID())) {
                params.put("user_id", receiverID);
            } else if (!TextUtils.isEmpty(session.getmConsultantID())) {
                params.put("consultant_id", receiverID);
            }
        }

        if (message.getmPiPiSender() != null) {
            params.put("sender", message.getmPiPiSender().toJSONObject());
        }

        return super.postURL(PATH_REVOKEMESSAGE, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                if (result.isSucceeded()) {

                }

                if (callback != null) {
                    callback.callback(task, result);
                }
            }

        });

    }

    public interface PiPiSendRevokeMessageCallback {
        void callback(PiPiHttpTask task, PiPiResult result);
    }

    private interface PiPiRevokeMessageCallback {
        void callback(PiPiHttpTask task, PiPiResult result);
    }

    @Override
    public void connectionResult(PiPiResult result) {
        if (mObserver != null) {
            mObserver.connectionResult(result);
        }

        if (result.isSucceeded()) {
            requestMaxMessagesID(new PiPiMaxMessageIDCallback() {
                @Override
                public void doCallback(PiPiHttpTask task, String maxMessagesID, String minMessagesID, PiPiResult result) {
                    if (result.isSucceeded()) {
                        mMessageManager = new OfflineMessageManager(maxMessagesID, maxMessagesID, minMessagesID);
                        mMessageManager.getOfflineMessages();
                    } else {
                        mMessageManager = new OfflineMessageManager(null, null, null);
                        mMessageManager.getOfflineMessages();
                    }
                }
            });
        }
    }

    @Override
    public void connectionLost() {
        System.out.println("issuebig PiPiChatMessageManager connectionLost");
        if (mObserver != null) {
            mObserver.connectionLost();
        }

        if (mMessageManager != null) {
            mMessageManager.cancel();
        }
    }

    @Override
    public void onMessageReceived(String topic) {
        System.out.println("PiPi received message --------------- 22222222222222222");

        PiPiMessage msg = null;
        try {
            msg = PiPiMessage.Parse(new JSONObject(topic));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (msg != null) {
            boolean isOfflineMsgDone;
            synchronized (mMessages) {
                isOfflineMsgDone = mIsOfflineMsgDone;
                if (!isOfflineMsgDone) {
                    mMessages.add(msg);
                }
            }
            if (isOfflineMsgDone) {
                executeMessage(msg);
            }
        }
    }

    /**
     * Messages from the current user are skipped, except NOTIFICATION and EVALUATION; invalid
     * messages are dropped before the type handler runs. Observers are copied under the lock, so a
     * callback can add or remove observers without disturbing the loop.
     */
    private void executeMessage(PiPiMessage msg) {
        PiPiUser sender = msg.getmPiPiSender();
        if (msg.mType != PiPiMessage.Type.NOTIFICATION && msg.mType != PiPiMessage.Type.EVALUATION) {
            if (sender != null) {
                String senderID = sender.getID();
                if (PiPiCurrentUserManager.getInstance().isMe(senderID)) {
                    return;
                }
            }
        }

        if (!msg.isValidate()) {
            return;
        }

        MessageProcessor.BaseMessageHandler handler = MessageProcessor.getHandler(msg.getType());
        if (handler != null) {
            handler.execute(msg);
        }

        if (mObservers != null) {
            ArrayList<IMMessageReceiver> observers;
            synchronized (mObservers) {
                observers = new ArrayList<IMMessageReceiver>(mObservers);
            }
            for (IMMessageReceiver receiver : observers) {
                // CONSULTANT_WAIT and CONSULTANT_INFO reach observers only when the current user's
                // coach star count is 0 or less; this needs a non-null current user.
                if (msg.mType != PiPiMessage.Type.CONSULTANT_WAIT && msg.mType != PiPiMessage.Type.CONSULTANT_INFO) {
                    receiver.onMessageReceived(msg);
                } else {
                    int coachstar = PiPiCurrentUserManager.getInstance().getUser().getmCoachStar();
                    if (coachstar <= 0) {
                        receiver.onMessageReceived(msg);
                    }
                }
            }
        }
    }

    /**
     * The offline fetch now in progress; it is replaced whenever a retry or a new connection
     * starts another one.
     */
    private OfflineMessageManager mMessageManager;

    /**
     * Cancels the running fetch before dropping it, so its callbacks and retries see the cancelled
     * flag and stop.
     */
    private void reset() {
        mPageIndex = 0;
        mMaxMessageId = "";
        if (mMessageManager != null) {
            mMessageManager.cancel();
            mMessageManager = null;
        }
    }

    private PiPiHttpTask requestMessagesByID(String maxMessageID, String minMessageID, int pageIndex, int pageCount, final PiPiMessageCallback callback) {

        HashMap<String, Object> param = new HashMap<String, Object>();
        if (maxMessageID != null && minMessageID != null) {
            param.put("start_time", maxMessageID);
            param.put("end_time", minMessageID);
            param.put("page_index", pageIndex);
            param.put("page_count", pageCount);
        }

        param.put("username", PiPiCurrentUserManager.getInstance().getUser().getmImUserName());
        param.put("token", PiPiCurrentUserManager.getInstance().getUser().getmImToken());

        return super.postURL(PATH_OFFLINEMESSAGE, param, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                ArrayList<PiPiMessage> messages = new ArrayList<PiPiMessage>();
                if (result.isSucceeded()) {
                    try {
                        JSONArray tmpArray = json.optJSONArray("data");
                        JSONObject tmpObject;
                        PiPiMessage message = null;
                        long sentTime = 0;
                        // only the last 500 entries are processed
                        int startIndex = tmpArray.length() - 500;
                        // Example: 800 entries give a startIndex of 300, so entries 300 to 799 are
                        // processed; 120 entries give a negative value, which is clamped to 0.
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        for (int i = startIndex; i < tmpArray.length(); i++) {
                            tmpObject = tmpArray.getJSONObject(i);
                            try {
                                // An entry without sent_time gives 0.
                                sentTime = tmpObject.optLong("sent_time");
                            } catch (Exception e) {
                            }

                            message = null;
                            try {
                                // Entries with no message object, or with one that fails to parse,
                                // leave message null and are skipped; entries that parse but are
                                // invalid are skipped as well.
                                message = PiPiMessage.Parse(tmpObject.getJSONObject("message"));
                            } catch (Exception e) {
                            }

                            if (message != null) {
                                if (!message.isValidate()) {
                                    continue;
                                }
                                message.setmSendTime(sentTime);
                                messages.add(message);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (callback != null) {
                    callback.doCallback(task, messages, result);
                }
            }
        });
    }

    /**
     * Sends the locally saved max ID, which insertMessage updates after each successful send. On
     * success it stores start_time and end_time in the fields, and optString turns missing keys
     * into empty strings.
     */
    public PiPiHttpTask requestMaxMessagesID(final PiPiMaxMessageIDCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("max_message_id", SharedPreferencesUtil.getMaxMessageID());
        System.out.println("requestMaxMessagesID maxid = " + SharedPreferencesUtil.getMaxMessageID());
        return super.postURL(PATH_MAXMESSAGEID, params, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                if (result.isSucceeded()) {
                    JSONObject obj;
                    try {
                        // If data is missing, getJSONObject throws, the exception is caught and
                        // the fields keep their old values.
                        obj = json.getJSONObject("data");
                        if (obj != null) {
                            mMaxMessageId = obj.optString("start_time");
                            mMinMessageId = obj.optString("end_time");
                        }
                    } catch (Exception e) {
                    }
                }

                if (callback != null) {
                    callback.doCallback(task, mMaxMessageId, mMinMessageId, result);
                }
            }
        });
    }

    /**
     * Posts without parameters and parses each element of data into a session; the callback always
     * runs, with an empty list on failure or when data is missing.
     */
    public PiPiHttpTask requestSessions(final PiPiSessionsCallback callback) {
        return super.postURL(PATH_SESSION, null, new Callback() {

            @Override
            public void doCallback(PiPiHttpTask task, JSONObject json, PiPiResult result) {
                ArrayList<PiPiNewSession> sessions = new ArrayList<PiPiNewSession>();
                if (result.isSucceeded() && json != null) {
                    JSONArray tmpArray = json.optJSONArray("data");
                    if (tmpArray != null) {
                        for (int i = 0; i < tmpArray.length(); i++) {
                            sessions.add(PiPiNewSession.Parse(tmpArray.optJSONObject(i)));
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(task, result, sessions);
                }
            }

        });
    }

    public interface PiPiSessionsCallback {
        void callback(PiPiHttpTask task, PiPiResult result, ArrayList<PiPiNewSession> sessions);
    }

    /**
     * Runs one offline fetch attempt. Its counters make the start and done broadcasts fire at most
     * once per instance, and its cancelled flag stops the processing and retry paths.
     */
    private class OfflineMessageManager {
        private PiPiHttpTask mTask;
        private boolean mIscancelled = false;
        private int offlineMessageStart = 0;
        private int offlineMessageDone = 0;
        private String mMessageID;
        private String startTime;
        private String endTime;

        public OfflineMessageManager(String messageID, String startTime, String endTime) {
            mMessageID = messageID;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        private void getOfflineMessages() {
            // The start broadcast goes out only on the first call for this instance.
            if (offlineMessageStart == 0) {
                Intent intent = new Intent();
                intent.setAction("offline_message_start");
                AppContext.getInstance().sendBroadcast(intent);
            }
            offlineMessageStart++;
            mTask = requestMessagesByID(startTime, endTime, mPageIndex, PAGE_COUNT, new PiPiMessageCallback() {
                @Override
                public void doCallback(PiPiHttpTask task, final ArrayList<PiPiMessage> messages, PiPiResult result) {
                    // On success it processes on a background thread: offline messages first, then
                    // the flag is set and the buffer is drained under the lock. A live message
                    // that arrives during the drain waits on the lock, then sees the flag set and
                    // is handled directly.
                    if (result.isSucceeded() && !mIscancelled) {
                        if (messages != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int i;
                                    for (i = 0; i < messages.size(); i++) {
                                        executeMessage(messages.get(i));
                                    }
                                    synchronized (mMessages) {
                                        mIsOfflineMsgDone = true;
                                        // handle the live messages queued while offline messages were loading
                                        if (mMessages != null) {
                                            for (i = 0; i < mMessages.size(); i++) {
                                                if (mMessages.get(i) != null) {
                                                    executeMessage(mMessages.get(i));
                                                }
                                            }
                                            mMessages.clear();
                                        }
                                    }
                                }
                            }).start();
                            // Incremented on the calling thread right after the processing thread
                            // starts, not after that thread finishes.
                            mPageIndex++;
                        }
                        // The done broadcast is sent even when messages is null.
                        if (offlineMessageDone == 0) {
                            Intent intent = new Intent();
                            intent.setAction("offline_message_done");
                            AppContext.getInstance().sendBroadcast(intent);
                        }
                        offlineMessageDone++;
                    } else {
                        // retry after a delay
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIscancelled) {
                                    return;
                                }
                                requestMaxMessagesID(new PiPiMaxMessageIDCallback() {
                                    @Override
                                    public void doCallback(PiPiHttpTask task, String maxMessagesID, String minMessagesID, PiPiResult result) {
                                        if (mIscancelled) {
                                            return;
                                        }
                                        if (result.isSucceeded()) {
                                            mMessageManager = new OfflineMessageManager(maxMessagesID, maxMessagesID, minMessagesID);
                                            mMessageManager.getOfflineMessages();
                                        } else {
                                            mMessageManager = new OfflineMessageManager(null, null, null);
                                            mMessageManager.getOfflineMessages();
                                        }
                                    }
                                });

                            }
                        }, 3000);
                    }
                }
            });
        }

        /**
         * A processing thread that has already started keeps running; the flag only stops later
         * callbacks and retries.
         */
        private void cancel() {
            if (null != mTask) {
                mTask.cancel();
            }
            mIscancelled = true;
        }
    }

    /**
     * Only a successfully sent message with an ID becomes the saved max ID. The session is looked
     * up before updateSession runs, so isNewSession reflects the state before this message. The
     * message is queued into today's table; then the session is inserted or updated with a
     * broadcast, and finally the message is mapped to that session.
     */
    public void insertMessage(PiPiMessage message) {
        if (message != null) {
            boolean isNewSession = false;

            if (message.sendStatus == PiPiMessage.SendingStatus.SUCCESS
                    && !TextUtils.isEmpty(message.getID())) {
                SharedPreferencesUtil.saveMaxMessageID(message.getID());
            }

            String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
            PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
            if (session == null) {
                isNewSession = true;
            }

            /*---------- 插入消息 ----------*/
            String tableName = "message" + tableNameFormater.format(new Date());
            PiPiMessageManager.getInstance().addInsertMessageTask(message, tableName);

            /*---------- 插入session消息映射数据 ----------*/
            session = PiPiSessionManager.getInstance().updateSession(message);

            if (isNewSession) {
                /* 发送session变化通知 */
                PiPiMessageManager.getInstance().addInsertSessionTask(session);
                // A new session also gets its own message table created.
                PiPiMessageManager.getInstance().addCreateSessionMessageTableTask(session.getID());
                PiPiBrocastReceiverManager.sendNewSessionBrocast(session);
            } else {
                /* 发送session变化通知 */
                PiPiMessageManager.getInstance().addUpdateSessionTask(session);
                PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
            }

            PiPiMessageManager.getInstance().addInsertSessionMessageTask(session.getID(), tableName, message.getID(), message.isRead());
        }

    }

    /**
     * Concatenates the client ID, the current milliseconds and the counter with no separators; for
     * example, client ID "c", time 1000 and index 5 give "c10005".
     */
    public String getMessageID() {
        return PiPiDeviceInfo.getClientID() + System.currentTimeMillis() + (mMessageIndex++);
    }

    /**
     * Null is ignored; otherwise a delete task is queued with the message manager.
     */
    public void deleteMessage(PiPiMessage message) {
        if (message != null) {
            PiPiMessageManager.getInstance().addDeleteMessageTask(message);
        }
    }


    public interface PiPiMessageCallback {
        void doCallback(PiPiHttpTask task, ArrayList<PiPiMessage> messages, PiPiResult result);
    }

    public interface PiPiMaxMessageIDCallback {
        void doCallback(PiPiHttpTask task, String maxMessagesID, String minMessagesID, PiPiResult result);
    }
}
