/*
 * Describes one chat conversation shown in a session list: who it is with, its latest message,
 * unread count, times, mute flag and topic. Nothing here parses JSON, so other code fills it
 * through the setters. A session targets one of four kinds of party, stored as a class, group,
 * user or consultant ID. getSessionType, getSessionIMUserID and calculateSessionID all choose
 * among them in that same order, class first.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiSession extends PiPiData{
    private String              mTitle;                         // 聊天对象名字
    private String              mAvatarURl;                     // 聊天对象头像URL
    private PiPiMessage mLastMessage;                   // 最新消息
    private int                 mNewMessageCount;               // 新消息数量
    private long                mLastUpdateTime;                // 上次跟新时间
    private long                mCreateTime;                    // 会话创建时间
    private PiPiUser                   mSender;                        // 发送者信息


    /**
     * If several of these four IDs are set, the first non-empty one in class, group, user,
     * consultant order wins in the methods below.
     */
    private String              mUserID             = null;     // 和个人的对话ID
    private String              mGroupID            = null;     // 和班级的对话ID

    private String              mClassID            = null;     // 和班主任的对话ID
    private String              mConsultantID            = null;//和顾问的对话ID
    private boolean             isAlertOn;                      //是否是免打扰
    private String              mTopic;                         //会话主题

    public boolean isAlertOn() {
        return isAlertOn;
    }

    public void setAlertOn(boolean alertOn) {
        isAlertOn = alertOn;
    }

    public PiPiUser getmSender() {
        return mSender;
    }

    public void setmSender(PiPiUser mSender) {
        this.mSender = mSender;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmAvatarURl() {
        return mAvatarURl;
    }

    public void setmAvatarURl(String mAvatarURl) {
        this.mAvatarURl = mAvatarURl;
    }

    public PiPiMessage getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(PiPiMessage lastMessage) {
        this.mLastMessage = lastMessage;
    }


    public int getmNewMessageCount() {
        return mNewMessageCount;
    }

    public void setmNewMessageCount(int mNewMessageCount) {
        this.mNewMessageCount = mNewMessageCount;
    }

    public long getmLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setmLastUpdateTime(long mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getmGroupID() {
        return mGroupID;
    }

    public void setmGroupID(String mGroupID) {
        this.mGroupID = mGroupID;
    }

    public String getmClassID() {
        return mClassID;
    }

    public void setmClassID(String mClassID) {
        this.mClassID = mClassID;
    }
    public String getmConsultantID() {
        return mConsultantID;
    }

    public void setmConsultantID(String consultantID) {
        mConsultantID = consultantID;
    }

    /**
     * Returns the same object as getmSender.
     */
    public PiPiUser getSenderInfo() {
        return mSender;
    }
    public String getmTopic() {
        return mTopic;
    }

    public void setmTopic(String mTopic) {
        this.mTopic = mTopic;
    }
    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    /**
     * Adds one unread message with no upper bound; only setmNewMessageCount lowers or resets the
     * count.
     */
    public void addNewMessageCount() {
        this.mNewMessageCount += 1;
    }

    @Override
    public String toString() {
        // The consultant ID is printed under the label mEvaluationID.
        return "PiPiSession{" +
                "mTitle='" + mTitle + '\'' +
                ", mAvatarURl='" + mAvatarURl + '\'' +
                ", mLastMessage=" + mLastMessage +
                ", mNewMessageCount=" + mNewMessageCount +
                ", mLastUpdateTime=" + mLastUpdateTime +
                ", mCreateTime=" + mCreateTime +
                ", mSender=" + mSender +
                ", mUserID='" + mUserID + '\'' +
                ", mGroupID='" + mGroupID + '\'' +
                ", mClassID='" + mClassID + '\'' +
                ", mEvaluationID='" + mConsultantID + '\'' +
                ", isAlertOn=" + isAlertOn +
                ", mTopic='" + mTopic + '\'' +
                '}';
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either counts as unset. With
     * mGroupID "12" and mUserID "7" the result is "group", because group is tested before user;
     * with none set the result is empty.
     */
    public String getSessionType(){
        return !TextUtils.isEmpty(mClassID)?"class":
                !TextUtils.isEmpty(mGroupID)?"group":
                        !TextUtils.isEmpty(mUserID)?"user":
                                !TextUtils.isEmpty(mConsultantID)?"consultant":"";
    }
    /**
     * Uses the same test order as getSessionType, so the two agree: for the example there, this
     * returns "12".
     */
    public String getSessionIMUserID(){
        return !TextUtils.isEmpty(mClassID)?mClassID:
                !TextUtils.isEmpty(mGroupID)?mGroupID:
                        !TextUtils.isEmpty(mUserID)?mUserID:
                                !TextUtils.isEmpty(mConsultantID)?mConsultantID:"";
    }

    /**
     * Builds the session id from the receiver's type prefix and its id.
     * @param messgae the message whose receiver identifies the session
     * @return the session id, or "" when there is no receiver
     */
    public String calculateSessionID(PiPiMessage messgae){
        // Reads only the message's receiver, not this session's own ID fields, so the same message
        // yields the same ID whichever session it is called on.
        if(messgae == null){
            return "";
        }

        PiPiIMUser user=messgae.getmReceiver();
        if(user == null){
            return "";
        }
        String sessionID = "";

            // Checks the receiver's class, group, user and consultant in the same order as
            // getSessionType and joins the type word to that object's ID, so a receiver whose
            // group has ID 12 gives "group12". A receiver with none of them set falls through and
            // returns an empty ID.
            if(user.getmClass() != null){
                sessionID = "class" + user.getmClass().getID();
            }
            else if(user.getmGroup() != null){
                sessionID = "group" + user.getmGroup().getID();
            }
            else if(user.getmUser() != null){
                sessionID = "user" + user.getmUser().getID();
            }
            else if(user.getmConsultant() != null){
                sessionID = "consultant" + user.getmConsultant().getID();
            }

        return sessionID;
    }

}
