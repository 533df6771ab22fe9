package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pipi.weightlimit.model.data.PiPiIMUser;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNewSession;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiSessionManager extends PiPiManager {
    // create instance
    private static PiPiSessionManager instance = null;
    private static Object lock = new Object();
    private String mCurrentSessionID;

    public static PiPiSessionManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new PiPiSessionManager();
        }

        return instance;
    }

    private PiPiSessionManager() {
        loadData();
    }

    public PiPiSession getSessionInfo(String sessionID) {
        if (TextUtils.isEmpty(sessionID)){
            return null;
        }else {
            if (mTable.size() == 0){
                loadData();
            }
            return mTable.get(sessionID);
        }
    }

    public void clearSessions() {
        if (mSessions != null) {
            mSessions.clear();
        }

        instance = null;
    }

    public void setCurrentSessionID(String sessionID) {
        mCurrentSessionID = sessionID;
    }

    // 接收到新信息，增加session
    public PiPiSession updateSession(PiPiMessage piPiMessage) {

        if (piPiMessage == null) {
            return null;
        }

        PiPiUser sender = piPiMessage.getmPiPiSender();
        PiPiIMUser receiver = piPiMessage.getmReceiver();

        String sessionID = getMessageSessionID(piPiMessage);

        PiPiSession session = mTable.get(sessionID);

        /*
         * If there is no session exist, insert into session table
         */
        if (session != null) {
            hit(session);
        } else {
            session = new PiPiSession();
            receiver.downloadInfo();
            session.setID(sessionID);
            // class session
            if (receiver.getmClass() != null) {
                session.setmClassID(receiver.getmClass().getID());
                session.setmTitle(receiver.getmClass().getmTitle());
                session.setmTopic(receiver.getmClass().getmTopicAddress());
                try {
                    session.setmLastMessage(piPiMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // group session
            } else if (receiver.getmGroup() != null) {

                session.setmGroupID(receiver.getmGroup().getID());
                session.setmTitle(receiver.getmGroup().getmName());
                session.setmTopic(receiver.getmGroup().getmTopicAddress());

                try {
                    session.setmLastMessage(piPiMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // consultant session
            } else if (receiver.getmConsultant() != null) {

                session.setmConsultantID(receiver.getmConsultant().getID());
                session.setmTitle(receiver.getmConsultant().getmName());
                session.setmTopic(receiver.getmConsultant().getmTopicAddress());

                try {
                    session.setmLastMessage(piPiMessage);
                } catch (Exception e) {
                }
                // peer to peer session
            } else if (receiver.getmUser() != null) {

                if (receiver.getmUser().getID().equals(PiPiCurrentUserManager.getInstance().getUser().getID())) {
                    session.setmUserID(sender.getID());
                    session.setmTitle(sender.getmNickName());
                    session.setmTopic(sender.getmTopicAddress());
                } else if (sender.getID().equals(PiPiCurrentUserManager.getInstance().getUser().getID())) {
                    session.setmUserID(receiver.getmUser().getID());
                    session.setmTitle(receiver.getmUser().getmNickName());
                    session.setmTopic(receiver.getmUser().getmTopicAddress());
                    try {
                        session.setmLastMessage(piPiMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mTable.put(sessionID, session);
            mSessions.add(0, session);
            PiPiMessageManager.getInstance().addInsertSessionTask(session);
            PiPiMessageManager.getInstance().addCreateSessionMessageTableTask(session.getID());
        }

        // increase new message count
        if (piPiMessage.getmPiPiSender() != null) {
            System.out.println("PiPiSessionManager");
            if (!PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                if (TextUtils.isEmpty(mCurrentSessionID) || (!TextUtils.isEmpty(mCurrentSessionID) && !mCurrentSessionID.equals(sessionID))) {
                    session.addNewMessageCount();
                }
            }
        }

        session.setmLastUpdateTime(piPiMessage.getmSendTime());
        try {
            session.setmLastMessage(piPiMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PiPiMessageManager.getInstance().addUpdateSessionTask(session);

        return session;
    }

    public ArrayList<PiPiSession> getSessions() {
        return mSessions;
    }

    public String getMessageSessionID(PiPiMessage piPiMessage) {
        String sessionID = null;

        if (piPiMessage != null) {
            PiPiIMUser receiver = piPiMessage.getmReceiver();
            if (receiver == null) {
                return sessionID;
            }

            String receiverID = null;
            String senderID = null;

            // group session
            if (receiver.getmGroup() != null) {
                sessionID = "group" + receiver.getID();
                // class session
            } else if (receiver.getmClass() != null) {
                sessionID = "class" + receiver.getID();
                // consultant session
            } else if (receiver.getmConsultant() != null) {
                sessionID = "consultant" + receiver.getID();
            } else {
                if (PiPiCurrentUserManager.getInstance().isMe(receiver.getID())) {
                    if (piPiMessage.getmPiPiSender() != null) {
                        senderID = piPiMessage.getmPiPiSender().getID();
                    }
                    sessionID = "user" + senderID;
                } else {
                    if (receiver != null && receiver.getmUser() != null) {
                        receiverID = receiver.getmUser().getID();
                    }

                    // peer to peer session
                    sessionID = "user" + receiverID;
                }
            }
        }

        return sessionID;
    }

    public String getNewClassSessionID(PiPiNewSession piPiNewSession) {

        String tmpReceiverID = "";

        if (piPiNewSession == null) {
            return tmpReceiverID;
        }

        if (piPiNewSession.getmPiPiClass() != null) {
            tmpReceiverID = "class" + piPiNewSession.getmPiPiClass().getID();
        } else if (piPiNewSession.getmPiPIGroup() != null) {
            tmpReceiverID = "group" + piPiNewSession.getmPiPIGroup().getID();
        } else if (piPiNewSession.getmPiPiConsultant() != null) {
            tmpReceiverID = "consultant" + piPiNewSession.getmPiPiConsultant().getID();
        }

        return tmpReceiverID;
    }

    public void insertSession(PiPiSession piPiSession) {
        String sessionID = piPiSession.getID();
        if (sessionID != null) {
            PiPiSession tmpSession = mTable.get(sessionID);

            if (tmpSession == null) {
                mTable.put(sessionID, piPiSession);
                mSessions.add(0, piPiSession);
                PiPiMessageManager.getInstance().addInsertSessionTask(piPiSession);
                PiPiMessageManager.getInstance().addCreateSessionMessageTableTask(sessionID);
            }
        }
    }

    public void updateSessionName(PiPiSession piPiSession) {
        if (piPiSession != null) {
            mTable.remove(piPiSession.getID());
            mTable.put(piPiSession.getID(), piPiSession);
            mSessions.remove(piPiSession);
            mSessions.add(0, piPiSession);
        }
    }

    public void loadData() {

        ArrayList<PiPiSession> arrTmpSession = PiPiDatabaseManager.getInstance().getAllSessions();

        for (PiPiSession tmpSession : arrTmpSession) {
            if (tmpSession != null) {
                String tmpString = tmpSession.getID();
                if (!TextUtils.isEmpty(tmpString)) {
                    mTable.put(tmpString, tmpSession);
                }

                mSessions.add(tmpSession);
            }
        }

    }

    public void hit(PiPiSession piPiSession){
        if (null != piPiSession) {
            mSessions.remove(piPiSession);
            mSessions.add(0, piPiSession);
        }
    }

    private HashMap<String, PiPiSession> mTable = new HashMap<String, PiPiSession>();
    private ArrayList<PiPiSession> mSessions = new ArrayList<PiPiSession>();

    private class SessionComparator implements Comparator<PiPiSession> {

        @Override
        public int compare(PiPiSession itemBean1, PiPiSession itemBean2) {
            long idx1 = itemBean1.getmLastUpdateTime();
            long idx2 = itemBean2.getmLastUpdateTime();

            if (idx1 > idx2) {
                return -1;
            } else if (idx1 < idx2) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public void sortSession() {
        SessionComparator comparator = new SessionComparator();

        Collections.sort(mSessions, comparator);
    }

    public void removeSession(String sessionID) {
        if (!TextUtils.isEmpty(sessionID)) {
            PiPiSession tmpSession = mTable.get(sessionID);

            if (tmpSession != null) {
                mTable.remove(sessionID);
                mSessions.remove(tmpSession);
                PiPiMessageManager.getInstance().addRemoveSessionTask(tmpSession);
            }
        }
    }
}
