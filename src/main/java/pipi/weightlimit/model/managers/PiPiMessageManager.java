/*
 * Queues data work for PiPiDatabaseManager and runs it on one background worker thread, in the
 * order it was submitted. Each public add method builds a private MessageTask subclass, stores its
 * arguments on it, and appends it to the shared list under lock, which wakes the worker. The
 * worker takes the head of the list, releases the lock, and calls execute, so callers return at
 * once and never wait for the database. Query tasks hand their results to the supplied callback on
 * the worker thread, not on the caller's thread. DeleteMessageTask and RemoveSessionUserTask also
 * touch PiPiSessionManager state or send a broadcast after their database calls.
 */
package pipi.weightlimit.model.managers;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMembersChange;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;

/**
 * Process-wide singleton; every add method funnels into addMessageTask, so all work shares one
 * queue and one worker.
 */
public class PiPiMessageManager
{
    /**
     * Created lazily by getInstance; creating it also starts the worker thread.
     */
    private static PiPiMessageManager instance = null;
    private static Object instanceLock = new Object();

    /**
     * Guards messageTasks and is the monitor the worker waits on; adders must hold it both to
     * append and to notify.
     */
    private Object lock = new Object();
    /**
     * FIFO queue shared with the worker: addMessageTask appends at the end, the worker removes
     * index 0.
     */
    private ArrayList<MessageTask> messageTasks = new ArrayList<>();
    /**
     * Holds the single worker started in the constructor; exit walks this list to flag each
     * thread.
     */
    private ArrayList<MessageThread> messageThreads = new ArrayList<>();

    /**
     * Starts the worker immediately, so a task added right after construction is picked up without
     * any further setup call.
     */
    private PiPiMessageManager()
    {
        // The worker gets the same list object, not a copy, which is how tasks appended here
        // become visible to it; tag 0 is stored but not read in this class.
        MessageThread messageThread = new MessageThread(messageTasks,0);
        messageThreads.add(messageThread);
        messageThread.start();
    }

    /**
     * Returns the one shared manager, creating it and its worker on the first call.
     */
    public static PiPiMessageManager getInstance()
    {
        // The null check and creation happen under instanceLock, so two threads racing on the
        // first call cannot start two managers and two workers.
        synchronized (instanceLock)
        {
            if (instance == null)
            {
                instance = new PiPiMessageManager();
            }
        }

        return instance;
    }

    /**
     * Sets the exit flag on each worker. The worker reads the flag only after it wakes from a wait
     * and finds the queue still empty, so tasks already queued are still run first.
     */
    public void exit() {
        for (int i = 0; i < messageThreads.size(); i++) {
            MessageThread thread = messageThreads.get(i);
            thread.setExit();
        }
    }

    /**
     * Single entry point for all tasks. Appending and notifying under the same lock the worker
     * waits on means a wake-up cannot be lost between the worker's empty check and its wait.
     */
    private void addMessageTask(MessageTask task)
    {
        synchronized (lock)
        {
            messageTasks.add(task);
            // notify wakes just one waiter, which is enough here because one worker thread is
            // started.
            lock.notify();
        }
    }

    public void addTestMessageTask(int number)
    {
        TestMessageTask task = new TestMessageTask();
        task.setNumber(number);
        addMessageTask(task);
    }

    /**
     * Like every add method, this only schedules the update; the database write happens later on
     * the worker, after any tasks already queued.
     */
    public void addUpdateSessionTask(PiPiSession session)
    {
        UpdateSessionTask task = new UpdateSessionTask();
        task.setSession(session);
        addMessageTask(task);
    }

    public void addUpdateMessageTask(String sessionID,PiPiMessage message)
    {
        UpdateMessageTask task = new UpdateMessageTask();
        task.setMessage(sessionID,message);
        addMessageTask(task);
    }

    public void addUpdateMessageStateTask(String sessionID,PiPiMessage message)
    {
        UpdateMessageStateTask task = new UpdateMessageStateTask();
        task.setData(sessionID,message);
        addMessageTask(task);
    }

    public void addInsertConsultantTask(PiPiConsultant consultant)
    {
        InsertConsultantTask task = new InsertConsultantTask();
        task.setConsultant(consultant);
        addMessageTask(task);
    }

    /**
     * Page-based read; pageIndex and count are passed unchanged to queryMessages. The messages
     * reach callback on the worker thread, so a UI caller must switch threads itself before
     * touching views.
     */
    public void addQueryMessagesTask(String sessionID,int pageIndex,int count,QueryMessagesCallback callback)
    {
        QueryMessagesTask task = new QueryMessagesTask();
        task.setData(sessionID,pageIndex,count,callback);
        addMessageTask(task);
    }

    public void addQueryNoticesTask(String classID, QueryNoticeCallback callback)
    {
        QueryNoticesTask task = new QueryNoticesTask();
        task.setData(classID,callback);
        addMessageTask(task);
    }

    public void addUpdateNotifiationPopStateTask(String classID,PiPiNotice notice)
    {
        UpdateNotificationPopStateTask task = new UpdateNotificationPopStateTask();
        task.setData(classID,notice);
        addMessageTask(task);
    }

    public void addUpdateNotifiationStateTask(String classID,PiPiNotice notice)
    {
        UpdateNotificationStateTask task = new UpdateNotificationStateTask();
        task.setData(classID,notice);
        addMessageTask(task);
    }

    public void addInsertUserTask(PiPiUser user)
    {
        InsertUserTask task = new InsertUserTask();
        task.setUser(user);
        addMessageTask(task);
    }

    public void addInsertGroupTask(PiPIGroup group)
    {
        InsertGroupTask task = new InsertGroupTask();
        task.setGroup(group);
        addMessageTask(task);
    }

    public void addInsertClassTask(PiPiClass piPiClass)
    {
        InsertClassTask task = new InsertClassTask();
        task.setClass(piPiClass);
        addMessageTask(task);
    }

    public void addInsertNewClassNotificationTask(PiPiMessage message)
    {
        InsertNewClassNotificationTask task = new InsertNewClassNotificationTask();
        task.setMessage(message);
        addMessageTask(task);
    }

    public void addQueryNewClassNotificationTask(QueryNewClassNotificationCallback callback)
    {
        QueryNewClassNotificationTask task = new QueryNewClassNotificationTask();
        task.setData(callback);
        addMessageTask(task);
    }

    public void addUpdateNewClassNotificationTask(PiPiMessage message)
    {
        UpdateNewClassNotificationTask task = new UpdateNewClassNotificationTask();
        task.setMessage(message);
        addMessageTask(task);
    }

    public void addUpdateSessionMessageStateTask(String messageID,String sessionID,boolean isRead)
    {
        UpdateSessionMessageStateTask task = new UpdateSessionMessageStateTask();
        task.setData(messageID,sessionID,isRead);
        addMessageTask(task);
    }

    public void addRemoveSessionTask(PiPiSession session)
    {
        RemoveSessionTask task = new RemoveSessionTask();
        task.setSession(session);
        addMessageTask(task);
    }

    public void addInsertMembersTask(String sessionID,String type,ArrayList<PiPiMember> members)
    {
        InsertMembersTask task = new InsertMembersTask();
        task.setData(sessionID,type,members);
        addMessageTask(task);
    }

    public void addInsertNotificationTask(String classID,PiPiNotice notice)
    {
        InsertNotificationTask task = new InsertNotificationTask();
        task.setData(classID,notice);
        addMessageTask(task);
    }

    public void addRemoveSessionUserTask(PiPiMessage message)
    {
        RemoveSessionUserTask task = new RemoveSessionUserTask();
        task.setData(message);
        addMessageTask(task);
    }

    /**
     * The yes/no answer arrives through callback on the worker; a write queued before this call is
     * applied before the check runs, because tasks run strictly in order.
     */
    public void addIsMessageExistedTask(String sessionID,String messageID,IsMessageExistedCallback callback)
    {
        IsMessageExistedTask task = new IsMessageExistedTask();
        task.setData(sessionID,messageID,callback);
        addMessageTask(task);
    }

    public void addDeleteSessionMessageTask(String sessionID,String messageID)
    {
        DeleteSessionMessageTask task = new DeleteSessionMessageTask();
        task.setData(sessionID,messageID);
        addMessageTask(task);
    }

    /**
     * Removes the message, then refreshes its session's stored and in-memory last message and
     * resorts the sessions. See DeleteMessageTask.
     */
    public void addDeleteMessageTask(PiPiMessage message)
    {
        DeleteMessageTask task = new DeleteMessageTask();
        task.setMessage(message);
        addMessageTask(task);
    }

    /**
     * Result comes back through callback on the worker thread; it may be null when the database
     * finds no message.
     */
    public void addQueryLastMessageTask(String sessionID,QueryLastMessageCallback callback)
    {
        QueryLastMessageTask task = new QueryLastMessageTask();
        task.setSessionID(sessionID,callback);
        addMessageTask(task);
    }

    public void addUpdateSessionLastMessageTask(PiPiMessage message,String sessionID)
    {
        UpdateSessionLastMessageTask task = new UpdateSessionLastMessageTask();
        task.setData(message,sessionID);
        addMessageTask(task);
    }

    public void addInsertMessageTask(PiPiMessage message,String tableName)
    {
        InsertMessageTask task = new InsertMessageTask();
        task.setData(message,tableName);
        addMessageTask(task);
    }

    public void addInsertSessionTask(PiPiSession session)
    {
        InsertSessionTask task = new InsertSessionTask();
        task.setSession(session);
        addMessageTask(task);
    }

    /**
     * Because one worker runs tasks in submission order, queuing this before
     * addInsertSessionMessageTask or addInsertMessageTask for the same session makes the create
     * run first.
     */
    public void addCreateSessionMessageTableTask(String sessionID)
    {
        CreateSessionMessageTableTask task = new CreateSessionMessageTableTask();
        task.setSessionID(sessionID);
        addMessageTask(task);
    }

    /**
     * Arguments are stored and passed to insertSessionMessage in the order sessionID, tableName,
     * messageID, isRead.
     */
    public void addInsertSessionMessageTask(String sessionID,String tableName,String messageID,boolean isRead)
    {
        InsertSessionMessageTask task = new InsertSessionMessageTask();
        task.setData(sessionID,tableName,messageID,isRead);
        addMessageTask(task);
    }

    public void addGetAllClassesTask(GetAllClassesCallback callback)
    {
        GetAllClassesTask task = new GetAllClassesTask();
        task.setCallback(callback);
        addMessageTask(task);
    }

    public void addUpdateClassTask(PiPiClass piPiClass)
    {
        UpdateClassTask task = new UpdateClassTask();
        task.setPiPiClass(piPiClass);
        addMessageTask(task);
    }

    public void addGetAllConsultantsTask(GetAllConsultantsCallback callback)
    {
        GetAllConsultantsTask task = new GetAllConsultantsTask();
        task.setCallback(callback);
        addMessageTask(task);
    }

    public void addUpdateConsultantTask(PiPiConsultant consultant)
    {
        UpdateConsultantTask task = new UpdateConsultantTask();
        task.setConsultant(consultant);
        addMessageTask(task);
    }

    public void addGetAllGroupsTask(GetAllGroupsCallback callback)
    {
        GetAllGroupsTask task = new GetAllGroupsTask();
        task.setData(callback);
        addMessageTask(task);
    }

    public void addUpdateGroupTask(PiPIGroup group)
    {
        UpdateGroupTask task = new UpdateGroupTask();
        task.setGroup(group);
        addMessageTask(task);
    }

    public void addUpdateGroupTitleTask(String groupID,String title)
    {
        UpdateGroupTitleTask task = new UpdateGroupTitleTask();
        task.setData(groupID,title);
        addMessageTask(task);
    }

    /**
     * The callback receives whatever getAllSessions returns, invoked on the worker thread.
     */
    public void addGetAllSessionsTask(GetAllSessionsCallback callback)
    {
        GetAllSessionsTask task = new GetAllSessionsTask();
        task.setCallback(callback);
        addMessageTask(task);
    }

    public void addUpdateUserAvatarTask(String userID,String path)
    {
        UpdateUserAvatarTask task = new UpdateUserAvatarTask();
        task.setData(userID,path);
        addMessageTask(task);
    }

    public void addGetAllUsersTask(GetAllUsersCallback callback)
    {
        GetAllUsersTask task = new GetAllUsersTask();
        task.setCallback(callback);
        addMessageTask(task);
    }

    public void addUpdateUserTask(PiPiUser user)
    {
        UpdateUserTask task = new UpdateUserTask();
        task.setUser(user);
        addMessageTask(task);
    }

    /**
     * Looks up one notice for classID and hands it, possibly null, to callback on the worker
     * thread.
     */
    public void addQueryFirstNoticeTask(String classID,QueryFirstNoticeCallback callback)
    {
        QueryFirstNoticeTask task = new QueryFirstNoticeTask();
        task.setData(classID,callback);
        addMessageTask(task);
    }

    /**
     * Like every callback interface below, its method is called on the manager's worker thread,
     * after the database call in the matching task returns.
     */
    public interface QueryFirstNoticeCallback
    {
        void callback(PiPiNotice notice);
    }

    public interface GetAllUsersCallback
    {
        void callback(ArrayList<PiPiUser> users);
    }

    public interface GetAllSessionsCallback
    {
        void callback(ArrayList<PiPiSession> sessions);
    }

    public interface GetAllGroupsCallback
    {
        void callback(ArrayList<PiPIGroup> groups);
    }

    public interface GetAllConsultantsCallback
    {
        void callback(ArrayList<PiPiConsultant> consultants);
    }

    public interface GetAllClassesCallback
    {
        void callback(ArrayList<PiPiClass> classes);
    }

    public interface IsMessageExistedCallback
    {
        void callback(boolean isExisted);
    }

    public interface QueryLastMessageCallback
    {
        void callback(PiPiMessage message);
    }

    public interface QueryNewClassNotificationCallback
    {
        void callback(ArrayList<PiPiMessage> messages);
    }

    public interface QueryNoticeCallback
    {
        void callback(ArrayList<PiPiNotice> notices);
    }

    public interface QueryMessagesCallback
    {
        void callback(ArrayList<PiPiMessage> messages);
    }

    /**
     * Holds the class ID and callback until the worker runs it; the queried notice is kept in a
     * field as well as passed on.
     */
    private class QueryFirstNoticeTask extends MessageTask
    {
        private PiPiNotice notice;
        private String classID;
        private QueryFirstNoticeCallback callback;

        private void setData(String cID,QueryFirstNoticeCallback queryFirstNoticeCallback)
        {
            classID = cID;
            callback = queryFirstNoticeCallback;
        }

        /**
         * The database call runs whether or not a callback was given; a null callback just
         * discards the result.
         */
        protected void execute() {
            notice = PiPiDatabaseManager.getInstance().queryFirstNotice(classID);
            if(callback!=null){
                callback.callback(notice);
            }
        }
    }

    /**
     * Deleting one message also recomputes what its session shows as the last message, in both the
     * database and PiPiSessionManager's in-memory session.
     */
    private class DeleteMessageTask extends MessageTask
    {
        private PiPiMessage message;
        private void setMessage(PiPiMessage piPiMessage)
        {
            message = piPiMessage;
        }

        /**
         * Order matters: both deletes must finish before queryLastMessage, or the deleted message
         * could come back as the new last message.
         */
        protected void execute()
        {
            // The session is resolved from the message itself through PiPiSessionManager, so the
            // caller passes only the message.
            String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
            PiPiDatabaseManager.getInstance().deleteSessionMessage(sessionID,message.getID());
            PiPiDatabaseManager.getInstance().deleteMessage(sessionID,message.getID());
            // Requeried after the deletes, then written back with updateSessionLastMessage, so the
            // stored last message matches what remains.
            PiPiMessage lastMessage = PiPiDatabaseManager.getInstance().queryLastMessage(sessionID);
            PiPiDatabaseManager.getInstance().updateSessionLastMessage(lastMessage,sessionID);
            // The in-memory session may be absent; then only the database is updated, but the
            // session list is still resorted below.
            PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
            if(session!=null){
                // With a remaining message, the session takes its send time as last update time;
                // any exception from these setters is swallowed so the resort still runs.
                if(lastMessage!=null){
                    try{
                        session.setmLastMessage(lastMessage);
                        session.setmLastUpdateTime(lastMessage.getmSendTime());
                    }catch(Exception e){}
                }else{
                    // No messages left: the last message is cleared and the update time falls back
                    // to the session's creation time, so its sort position depends on when it was
                    // created.
                    session.setmLastMessage(null);
                    session.setmLastUpdateTime(session.getmCreateTime());
                }
            }
            // Called on every path, after the session fields change, so the order reflects the new
            // update time.
            PiPiSessionManager.getInstance().sortSession();
        }
    }

    /**
     * Writes the whole user object through updateUser; updateUserAvatarTask covers the narrower
     * avatar-only change.
     */
    private class UpdateUserTask extends MessageTask
    {
        private PiPiUser user;
        private void setUser(PiPiUser piPiUser)
        {
            user = piPiUser;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateUser(user);
        }
    }

    /**
     * Stores the fetched list in users, then passes the same list to the callback.
     */
    private class GetAllUsersTask extends MessageTask
    {
        private GetAllUsersCallback callback;
        private ArrayList<PiPiUser> users;

        private void setCallback(GetAllUsersCallback getAllUsersCallback)
        {
            callback = getAllUsersCallback;
        }

        protected void execute() {
            users = PiPiDatabaseManager.getInstance().getAllUsers();
            if(callback!=null){
                callback.callback(users);
            }
        }
    }

    /**
     * Passes userID and path straight to updateUserAvatarURL; no check is made on either value
     * here.
     */
    private class UpdateUserAvatarTask extends MessageTask
    {
        private String userID;
        private String path;

        private void setData(String uID,String p)
        {
            userID = uID;
            path = p;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateUserAvatarURL(userID,path);
        }
    }

    /**
     * Fetches every session from the database and passes the list to the callback on the worker
     * thread.
     */
    private class GetAllSessionsTask extends MessageTask
    {
        private GetAllSessionsCallback callback;
        private ArrayList<PiPiSession> sessions;

        private void setCallback(GetAllSessionsCallback getAllSessionsCallback)
        {
            callback = getAllSessionsCallback;
        }

        protected void execute() {
            sessions = PiPiDatabaseManager.getInstance().getAllSessions();
            if(callback!=null){
                callback.callback(sessions);
            }
        }
    }

    /**
     * Changes only the title of the group with groupID, unlike UpdateGroupTask, which passes the
     * whole group.
     */
    private class UpdateGroupTitleTask extends MessageTask
    {
        private String groupID;
        private String title;

        private void setData(String gID,String t)
        {
            groupID = gID;
            title = t;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateGroupTitle(groupID,title);
        }
    }

    /**
     * Hands the full group object to updateGroup when the worker reaches it.
     */
    private class UpdateGroupTask extends MessageTask
    {
        private PiPIGroup group;
        private void setGroup(PiPIGroup piPIGroup)
        {
            group = piPIGroup;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateGroup(group);
        }
    }

    /**
     * Same shape as the other get-all tasks: fetch, keep in a field, call back if a callback was
     * given.
     */
    private class GetAllGroupsTask extends MessageTask
    {
        private GetAllGroupsCallback callback;
        private ArrayList<PiPIGroup> groups;

        private void setData(GetAllGroupsCallback getAllGroupsCallback)
        {
            callback = getAllGroupsCallback;
        }

        protected void execute() {
            groups = PiPiDatabaseManager.getInstance().getAllGroups();
            if(callback!=null){
                callback.callback(groups);
            }
        }
    }

    /**
     * Persists the given consultant through updateConsultant.
     */
    private class UpdateConsultantTask extends MessageTask
    {
        private PiPiConsultant consultant;
        private void setConsultant(PiPiConsultant piPiConsultant)
        {
            consultant = piPiConsultant;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateConsultant(consultant);
        }
    }

    /**
     * Fetched consultants go to the callback on the worker thread; a null callback means the query
     * runs with no one to receive it.
     */
    private class GetAllConsultantsTask extends MessageTask
    {
        private GetAllConsultantsCallback callback;
        private ArrayList<PiPiConsultant> consultants;

        private void setCallback(GetAllConsultantsCallback getAllConsultantsCallback)
        {
            callback = getAllConsultantsCallback;
        }

        protected void execute() {
            consultants = PiPiDatabaseManager.getInstance().getAllConsultants();
            if(callback!=null){
                callback.callback(consultants);
            }
        }
    }

    /**
     * Persists the given class through updateClass.
     */
    private class UpdateClassTask extends MessageTask
    {
        private PiPiClass piPiClass;
        private void setPiPiClass(PiPiClass piClass)
        {
            piPiClass = piClass;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateClass(piPiClass);
        }
    }

    /**
     * Returns every stored class through the callback, on the worker thread.
     */
    private class GetAllClassesTask extends MessageTask
    {
        private GetAllClassesCallback callback;
        private ArrayList<PiPiClass> classes;

        private void setCallback(GetAllClassesCallback getAllClassesCallback)
        {
            callback = getAllClassesCallback;
        }

        protected void execute() {
            classes = PiPiDatabaseManager.getInstance().getAllClasses();
            if(callback!=null){
                callback.callback(classes);
            }
        }
    }

    /**
     * Carries all four values for insertSessionMessage; the field keeps its spelling messsageID.
     */
    private class InsertSessionMessageTask extends MessageTask
    {
        private String sessionID;
        private String tableName;
        private String messsageID;
        private boolean isRead;

        private void setData(String sID,String table,String mID,boolean read)
        {
            sessionID = sID;
            tableName = table;
            messsageID = mID;
            isRead = read;
        }

        protected void execute() {
            PiPiDatabaseManager.getInstance().insertSessionMessage(sessionID,tableName,messsageID,isRead);
        }
    }

    /**
     * Only passes the session ID to createSessionMessageTable; ordering against inserts comes from
     * queue order, not from this task.
     */
    private class CreateSessionMessageTableTask extends MessageTask
    {
        private String sessionID;

        private void setSessionID(String id)
        {
            sessionID = id;
        }

        protected void execute() {
            PiPiDatabaseManager.getInstance().createSessionMessageTable(sessionID);
        }
    }

    /**
     * Stores a new session row through insertSession.
     */
    private class InsertSessionTask extends MessageTask
    {
        private PiPiSession session;
        private void setSession(PiPiSession piPiSession)
        {
            session = piPiSession;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertSession(session);
        }
    }

    /**
     * tableName is chosen by the caller and passed through unchanged to insertMessage.
     */
    private class InsertMessageTask extends MessageTask
    {
        private PiPiMessage message;
        private String tableName;

        private void setData(PiPiMessage piPiMessage,String table)
        {
            message = piPiMessage;
            tableName = table;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertMessage(message,tableName);
        }
    }

    /**
     * Writes the given message as the session's last message; DeleteMessageTask does the same
     * after recomputing it.
     */
    private class UpdateSessionLastMessageTask extends MessageTask
    {
        private PiPiMessage message;
        private String sessionID;

        private void setData(PiPiMessage piPiMessage,String id)
        {
            message = piPiMessage;
            sessionID = id;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateSessionLastMessage(message,sessionID);
        }
    }

    /**
     * Looks up the session's last message and hands it, possibly null, to the callback.
     */
    private class QueryLastMessageTask extends MessageTask
    {
        private QueryLastMessageCallback callback;
        private String sessionID;
        private PiPiMessage message;

        private void setSessionID(String id, QueryLastMessageCallback queryLastMessageCallback)
        {
            sessionID = id;
            callback = queryLastMessageCallback;
        }

        protected void execute()
        {
            message = PiPiDatabaseManager.getInstance().queryLastMessage(sessionID);
            if(callback!=null){
                callback.callback(message);
            }
        }
    }

    /**
     * Deletes only through deleteSessionMessage; unlike DeleteMessageTask it does not touch the
     * last message or resort sessions.
     */
    private class DeleteSessionMessageTask extends MessageTask
    {
        private String sessionID;
        private String messageID;
        private void setData(String sID,String mID)
        {
            sessionID = sID;
            messageID = mID;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().deleteSessionMessage(sessionID,messageID);
        }
    }

    /**
     * Checks for a message by session and message ID and reports the result.
     */
    private class IsMessageExistedTask extends MessageTask
    {
        private String sessionID;
        private String messageID;
        private IsMessageExistedCallback callback;
        private void setData(String sID,String mID,IsMessageExistedCallback isMessageExistedCallback)
        {
            sessionID = sID;
            messageID = mID;
            callback = isMessageExistedCallback;
        }

        protected void execute()
        {
            // The result is computed even when no callback is set, so the database is read either
            // way.
            boolean isExit = PiPiDatabaseManager.getInstance().isMessageExisted(sessionID,messageID);
            if (callback != null) {
                callback.callback(isExit);
            }
        }
    }

    /**
     * Handles a message announcing that members were removed: drops them from their session in the
     * database and, unless the current user was among them, stores and broadcasts the message.
     */
    private class RemoveSessionUserTask extends MessageTask
    {
        private PiPiMessage message;

        private void setData(PiPiMessage piPiMessage)
        {
            message = piPiMessage;
        }

        @Override
        protected void execute() {
            // A null message or one without removed members makes the task do nothing.
            if(message!=null && message.getmRemoveMembers()!=null){
                PiPiMembersChange membersChange = message.getmRemoveMembers();
                if(membersChange!=null){
                    ArrayList<PiPiMember> members = membersChange.getmMembers();
                    // The message is marked unread before it may be inserted below.
                    message.setmIsRead(false);
                    String sessionID = null;
                    // The session ID is built from a prefix and the owner ID; a class ID wins over
                    // a group ID, so class ID 12 gives "class12" even if a group ID is also set.
                    // If both are empty, sessionID stays null and is still passed to
                    // removeSessionUser.
                    if(!TextUtils.isEmpty(membersChange.getmClassID())){
                        sessionID = "class"+membersChange.getmClassID();
                    }else if(!TextUtils.isEmpty(membersChange.getmGroupID())){
                        sessionID = "group"+membersChange.getmGroupID();
                    }
                    // Set if any removed member is the current user; members without a user object
                    // are skipped entirely.
                    boolean isMe = false;
                    for(PiPiMember member:members){
                        PiPiUser user = member.getmPiPiUser();
                        if(user!=null){
                            if(PiPiCurrentUserManager.getInstance().isMe(user.getID())){
                                isMe = true;
                            }
                            // Each removed user is taken out of the session in the database,
                            // including the current user.
                            PiPiDatabaseManager.getInstance().removeSessionUser(sessionID,user.getID());
                        }
                    }

                    // When the current user was removed, the message is neither stored through
                    // PiPiChatMessageManager nor broadcast.
                    if(!isMe){
                        PiPiChatMessageManager.getInstance().insertMessage(message);

                        // Sent through AppContext's broadcast with action "message" and the
                        // message under the extra "message", so receivers can react to the change.
                        Intent intent = new Intent();
                        intent.setAction("message");
                        intent.putExtra("message",message);
                        AppContext.getInstance().sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Stores a notice under its class ID through insertNotification.
     */
    private class InsertNotificationTask extends MessageTask
    {
        private PiPiNotice notice;
        private String classID;
        private void setData(String id, PiPiNotice piPiNotice)
        {
            classID =id;
            notice = piPiNotice;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertNotification(classID,notice);
        }
    }

    /**
     * Passes the session ID, type string and members list unchanged to insertMembers; the list is
     * held by reference until the worker runs.
     */
    private class InsertMembersTask extends MessageTask
    {
        private String sessionID;
        private String type;
        private ArrayList<PiPiMember> members;

        private void setData(String id,String t, ArrayList<PiPiMember> piPiMembers)
        {
            sessionID = id;
            type = t;
            members = piPiMembers;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertMembers(sessionID,type,members);
        }
    }

    /**
     * Removes the given session through removeSession; its messages are not touched by this task.
     */
    private class RemoveSessionTask extends MessageTask
    {
        private PiPiSession session;
        private void setSession(PiPiSession piPiSession)
        {
            session = piPiSession;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().removeSession(session);
        }
    }

    /**
     * Writes the given message through updateNewClassNotification.
     */
    private class UpdateNewClassNotificationTask extends MessageTask
    {
        private PiPiMessage message;
        private void setMessage(PiPiMessage piPiMessage)
        {
            message = piPiMessage;
        }

        protected void execute() {
            PiPiDatabaseManager.getInstance().updateNewClassNotification(message);
        }
    }

    /**
     * The setter takes messageID before sessionID, but execute passes sessionID first to
     * updateSessioMessageState.
     */
    private class UpdateSessionMessageStateTask extends MessageTask
    {
        private String messageID;
        private String sessionID;
        private boolean isRead;
        private void setData(String mID,String sID,boolean b){
            messageID = mID;
            sessionID = sID;
            isRead = b;
        }

        protected void execute(){
            PiPiDatabaseManager.getInstance().updateSessioMessageState(sessionID,messageID,isRead);
        }
    }

    /**
     * Reads the stored new-class notifications and passes the list to the callback.
     */
    private class QueryNewClassNotificationTask extends MessageTask
    {
        private ArrayList<PiPiMessage> notifications;
        private QueryNewClassNotificationCallback callback;

        public void setData(QueryNewClassNotificationCallback newClassNotificationCallback)
        {
            callback = newClassNotificationCallback;
        }

        protected void execute() {
            notifications = PiPiDatabaseManager.getInstance().queryNewClassNotification();
            if(callback!=null){
                callback.callback(notifications);
            }
        }
    }

    /**
     * Stores the message through insertNewClassNotification.
     */
    private class InsertNewClassNotificationTask extends MessageTask
    {
        private PiPiMessage message;
        private void setMessage(PiPiMessage piPiMessage)
        {
            message = piPiMessage;
        }

        protected void execute() {
            PiPiDatabaseManager.getInstance().insertNewClassNotification(message);
        }
    }

    /**
     * Adds the class through insertClass; UpdateClassTask handles changes to an existing one.
     */
    private class InsertClassTask extends MessageTask
    {
        private PiPiClass piPiClass;
        private void setClass(PiPiClass piClass)
        {
            piPiClass = piClass;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertClass(piPiClass);
        }
    }

    /**
     * Adds the group through insertGroup.
     */
    private class InsertGroupTask extends MessageTask
    {
        private PiPIGroup group;
        private void setGroup(PiPIGroup piPIGroup)
        {
            group = piPIGroup;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertGroup(group);
        }
    }

    /**
     * Adds the user through insertUser.
     */
    private class InsertUserTask extends MessageTask
    {
        private PiPiUser user;
        private void setUser(PiPiUser piPiUser)
        {
            user = piPiUser;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertUser(user);
        }
    }

    /**
     * Passes the class ID and notice to updateNotifiationState.
     */
    private class UpdateNotificationStateTask extends MessageTask
    {
        private String classID;
        private PiPiNotice notice;

        private void setData(String id,PiPiNotice piPiNotice)
        {
            classID = id;
            notice = piPiNotice;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateNotifiationState(classID,notice);
        }
    }

    /**
     * Passes the class ID and notice to updateNotifiationPopState, a separate call from
     * UpdateNotificationStateTask.
     */
    private class UpdateNotificationPopStateTask extends MessageTask
    {
        private String classID;
        private PiPiNotice notice;

        private void setData(String id,PiPiNotice piPiNotice)
        {
            classID = id;
            notice = piPiNotice;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateNotifiationPopState(classID,notice);
        }
    }

    /**
     * Reads the notices for one class and passes them to the callback.
     */
    private class QueryNoticesTask extends MessageTask
    {
        private String classID;
        private QueryNoticeCallback callback;
        private ArrayList<PiPiNotice> notices;

        private void setData(String id,QueryNoticeCallback noticeCallback)
        {
            classID = id;
            callback = noticeCallback;
        }

        protected void execute()
        {
            notices = PiPiDatabaseManager.getInstance().queryNotice(classID);
            if(callback!=null){
                callback.callback(notices);
            }
        }
    }

    /**
     * Holds one page request: session, page index and page size, plus the callback for the result.
     */
    private class QueryMessagesTask extends MessageTask
    {
        private String sessionID;
        private int index;
        private int count;
        private QueryMessagesCallback queryMessagesCallback;
        private ArrayList<PiPiMessage> messages;

        private void setData(String id,int pageIndex,int c,QueryMessagesCallback callback)
        {
            sessionID = id;
            index = pageIndex;
            count = c;
            queryMessagesCallback = callback;
        }

        protected void execute()
        {
            // index and count are forwarded unchanged; how they map to rows is up to
            // queryMessages.
            messages = PiPiDatabaseManager.getInstance().queryMessages(sessionID,index,count);
            if(queryMessagesCallback!=null){
                queryMessagesCallback.callback(messages);
            }
        }
    }

    /**
     * Adds the consultant through insertConsultant.
     */
    private class InsertConsultantTask extends MessageTask
    {
        private PiPiConsultant consultant;
        private void setConsultant(PiPiConsultant piPiConsultant)
        {
            consultant = piPiConsultant;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().insertConsultant(consultant);
        }
    }

    /**
     * Passes the session ID and message to updateMessageState; UpdateMessageTask makes the fuller
     * updateMessage call.
     */
    private class UpdateMessageStateTask extends MessageTask
    {
        private String sessionID;
        private PiPiMessage message;
        private void setData(String id,PiPiMessage piPiMessage)
        {
            sessionID = id;
            message = piPiMessage;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateMessageState(sessionID,message);
        }
    }

    /**
     * Passes the session ID and message to updateMessage.
     */
    private class UpdateMessageTask extends MessageTask
    {
        private String sessionID;
        private PiPiMessage message;
        private void setMessage(String id,PiPiMessage piPiMessage)
        {
            sessionID = id;
            message = piPiMessage;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateMessage(sessionID,message);
        }
    }

    /**
     * Writes the session through updateSession.
     */
    private class UpdateSessionTask extends MessageTask
    {
        private PiPiSession session;
        private void setSession(PiPiSession piPiSession)
        {
            session = piPiSession;
        }

        protected void execute()
        {
            PiPiDatabaseManager.getInstance().updateSession(session);
        }
    }

    private class TestMessageTask extends MessageTask
    {
        private int number;

        public void setNumber(int i)
        {
            number = i;
        }

        protected void execute()
        {

        }
    }

    /**
     * Base type the worker runs; each subclass holds its own inputs, and execute must not need the
     * lock, because it runs after the lock is released.
     */
    private abstract class MessageTask
    {
        protected abstract void execute();
    }

    /**
     * Consumer side of the queue: blocks on lock until a task is present, then runs tasks one at a
     * time, oldest first.
     */
    private class MessageThread extends Thread
    {
        private int tag = 0;
        /**
         * The manager's own messageTasks list, passed in by the constructor; access is safe only
         * while holding lock.
         */
        private ArrayList<MessageTask> messageTasks;
        /**
         * Set by setExit and read only inside the wait loop, after a wait returns.
         */
        private boolean mIsExit = false;
        private MessageThread(ArrayList<MessageTask> tasks,int tmpTag)
        {
            messageTasks = tasks;
            tag = tmpTag;
        }

        public void setExit(){
            mIsExit = true;
        }

        /**
         * Runs until the exit flag is seen; it has no other way to return.
         */
        public void run()
        {
            while (true)
            {
                MessageTask messageTask = null;

                synchronized (lock)
                {
                    // A loop rather than an if, so the worker waits again if it wakes and the
                    // queue is still empty.
                    while (messageTasks.size() <= 0)
                    {
                        try
                        {
                            // Releases lock while waiting, which lets addMessageTask take it,
                            // append and notify.
                            lock.wait();
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // Returning here leaves the queue untouched; an interrupt alone only
                        // prints the exception and the worker goes back to waiting.
                        if(mIsExit)return;
                    }

                    // Taking index 0 gives first-in, first-out order; removing that same task
                    // object takes it out before the lock is released.
                    messageTask = messageTasks.get(0);
                    messageTasks.remove(messageTask);
                }

                // Runs outside the lock, so adders are never blocked while a task is working. A
                // runtime exception escaping execute is logged and the loop moves on to the next
                // task.
                try
                {
                    messageTask.execute();
                } catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
