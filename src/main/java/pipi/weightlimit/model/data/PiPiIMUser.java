/*
 * Represents one IM conversation party, which may be a user, group, class or consultant, parsed
 * from the matching sub-object of a JSON record. When a data manager already holds an instance
 * with the same ID, parseData keeps that cached instance in place of the freshly parsed one. The
 * nickname, avatar, topic, ID and type accessors read the first non-null party in the order user,
 * group, class, consultant, and fall back to an empty string. downloadInfo checks the cache for
 * the held party; on a miss it posts the ID to a static main-thread handler, which requests the
 * data and passes a successful result to a PiPiMessageManager insert task.
 */
package pipi.weightlimit.model.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiConsultantDataManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.model.managers.PiPiUserManager;

public class PiPiIMUser extends PiPiData
{
    /**
     * Creates an instance and fills it through parseData; with none of the four keys present,
     * every party stays null.
     */
    public static PiPiIMUser Parse(JSONObject object)
    {
        PiPiIMUser piPiIMUser = new PiPiIMUser();
        if(piPiIMUser != null)
        {
            piPiIMUser.parseData(object);
        }
        return piPiIMUser;
    }


    /**
     * The getters below pick the first non-null of these four, in the order user, group, class,
     * consultant.
     */
    private PiPiUser mUser = null;             ///< 用户信息
    private PiPIGroup mGroup = null;            ///< 群组信息
    private PiPiClass mClass = null;            ///< 班级信息
    private PiPiConsultant mConsultant = null;  ///< 顾问信息

    @Override
    public void parseData(JSONObject object)
    {
        super.parseData(object);

        try
        {
            // getJSONObject throws when user is missing or not an object, and the empty catch then
            // leaves mUser null.
            JSONObject userObject = object.getJSONObject("user");
            if(userObject != null)
            {
                mUser = new PiPiUser();
                mUser.parseData(userObject);

                // A cached user with the same ID replaces the parsed one, so later reads see the
                // cached object's fields rather than this record's.
                PiPiUser tmpUser = PiPiUserDataManager.getInstance().getUserByID(mUser.getID());
                if(tmpUser != null) {
                    mUser = tmpUser;
                }
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Same parse-then-prefer-cache steps for the group, looked up in PiPiGroupDataManager.
            JSONObject groupObject = object.getJSONObject("group");
            if(groupObject != null)
            {
                mGroup = new PiPIGroup();
                mGroup.parseData(groupObject);

                PiPIGroup tmpGroup = PiPiGroupDataManager.getInstance().getGroupByID(mGroup.getID());
                if(tmpGroup != null) {
                    mGroup = tmpGroup;
                }
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Same steps for the class, looked up through PiPiClassDataManager.getClassInfo.
            JSONObject classObject = object.getJSONObject("class");
            if(classObject != null)
            {
                mClass = new PiPiClass();
                mClass.parseData(classObject);

                PiPiClass tmpClass = PiPiClassDataManager.getInstance().getClassInfo(mClass.getID());
                if(tmpClass != null) {
                    mClass = tmpClass;
                }
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Same steps for the consultant, looked up in PiPiConsultantDataManager.
            JSONObject groupObject = object.getJSONObject("consultant");
            if(groupObject != null)
            {
                mConsultant = new PiPiConsultant();
                mConsultant.parseData(groupObject);

                PiPiConsultant tmpConsultant = PiPiConsultantDataManager.getInstance().getConsultantByID(mConsultant.getID());
                if(tmpConsultant != null) {
                    mConsultant = tmpConsultant;
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 返回不同的实例的昵称
     */
    public String getNickName()
    {
        // For example, an entry holding both a user and a group returns the user's nickname, and
        // an entry holding none returns an empty string.
        return mUser != null ? mUser.getmNickName() :
                mGroup != null ? mGroup.getmName() :
                        mClass != null ? mClass.getmTitle() :
                                mConsultant != null ? mConsultant.getmName() : "";
    }

    /**
     * 获取头像的URL
     */
    public String getAvatarURL()
    {
        return mUser != null ? mUser.getmAvatarStorageURL() :
                mGroup != null ? mGroup.getmAvatarStorageURL() :
                        mClass != null ? mClass.getmAvatarStorageURL() :
                                mConsultant != null ? mConsultant.getmAvatarStorageURL() : "";
    }

    /**
     * 返回IM的话题
     */
    public String getTopic()
    {
        return mUser != null ? mUser.getmTopicAddress() :
                mGroup != null ? mGroup.getmTopicAddress() :
                        mClass != null ? mClass.getmTopicAddress() :
                                mConsultant != null ? mConsultant.getmTopicAddress() : "";
    }


    /**
     * 获取这个结构的ID
     */
    @Override
    public String getID()
    {
        // Overrides the base ID with the chosen party's ID, using the same precedence as the other
        // getters.
        return mUser != null ? mUser.getID() :
                mGroup != null ? mGroup.getID() :
                        mClass != null ? mClass.getID() :
                                mConsultant != null ? mConsultant.getID() : "";

    }

    /**
     * 获取用户的类型
     */
    public String getType()
    {
        // Returns the label of the party the getters use; each label equals the JSON key under
        // which toJSONObject writes that party.
        return mUser != null ? "user" :
                mGroup != null ? "group" :
                        mClass != null ? "class" :
                                mConsultant != null ? "consultant" : "";
    }

    public PiPiUser getmUser() {
        return mUser;
    }

    public void setmUser(PiPiUser mUser) {
        this.mUser = mUser;
    }

    public PiPIGroup getmGroup() {
        return mGroup;
    }

    public void setmGroup(PiPIGroup mGroup) {
        this.mGroup = mGroup;
    }

    public PiPiClass getmClass() {
        return mClass;
    }

    public void setmClass(PiPiClass mClass) {
        this.mClass = mClass;
    }

    public PiPiConsultant getmConsultant() {
        return mConsultant;
    }

    public void setmConsultant(PiPiConsultant consultant) {
        mConsultant = consultant;
    }

    @Override
    public String toString() {
        return "PiPiIMUser{" +
                "mUser=" + mUser +
                ", mGroup=" + mGroup +
                ", mConsultant=" + mConsultant +
                ", mClass=" + mClass +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        // A null party throws a NullPointerException inside its own try, and the empty catch skips
        // it, so only the parties present appear as keys.
        JSONObject object = new JSONObject();
        try {
            object.put("user", mUser.toJSONObject());
        }catch (Exception e){
        }
        try {
            object.put("group", mGroup.toJSONObject());
        }catch (Exception e){
        }
        try {
            object.put("class", mClass.toJSONObject());
        }catch (Exception e){
        }
        try {
            object.put("consultant", mConsultant.toJSONObject());
        }catch (Exception e){
        }
        return object;
    }

    /**
     * Same skip rule, but each party supplies its toMessageJsonObject form.
     */
    public JSONObject toMessageJSONObject(){
        JSONObject object = new JSONObject();
        try {
            object.put("user", mUser.toMessageJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("group", mGroup.toMessageJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("class", mClass.toMessageJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("consultant", mConsultant.toMessageJsonObject());
        }catch (Exception e){
        }
        return object;
    }

    /**
     * Same skip rule, with each party's toSimpleJsonObject form.
     */
    public JSONObject toSimpleJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("user", mUser.toSimpleJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("group", mGroup.toSimpleJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("class", mClass.toSimpleJsonObject());
        }catch (Exception e){
        }
        try {
            object.put("consultant", mConsultant.toSimpleJsonObject());
        }catch (Exception e){
        }
        return object;
    }


    /**
     * The receiver code carries a PiPiIMUser in msg.obj; the other four carry an ID string.
     */
    private final static int MESSAGE_DOWNLOAD_RECEIVER_INFO = 0;
    private final static int MESSAGE_DOWNLOAD_CLASS_INFO = 1;
    private final static int MESSAGE_DOWNLOAD_GROUP_INFO  = 2;
    private final static int MESSAGE_DOWNLOAD_USER_INFO  = 3;
    private final static int MESSAGE_DOWNLOAD_CONSULTANT_INFO  = 4;

    /**
     * The handler is bound to the main looper, so every request below starts on the main thread
     * whichever thread sent the message. Being static, it is shared by all instances.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_RECEIVER_INFO: {
                    // Runs downloadInfo for the posted receiver on the main thread.
                    PiPiIMUser receiver = (PiPiIMUser)msg.obj;
                    if(receiver != null)
                    {
                        receiver.downloadInfo();
                    }
                } break;
                case MESSAGE_DOWNLOAD_CLASS_INFO: {
                    String ID = (String)msg.obj;
                    // On success the class goes to the message manager's insert task; a failed
                    // result is dropped without a retry.
                    PiPiClassInfoManager.getInstance().requestClassInfo(ID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
                        @Override
                        public void callback(PiPiResult result, PiPiClass piPiClass) {
                            if(result.isSucceeded()) {
                                PiPiMessageManager.getInstance().addInsertClassTask(piPiClass);
                            }
                        }
                    });
                }
                break;
                case MESSAGE_DOWNLOAD_GROUP_INFO: {
                    String ID = (String)msg.obj;
                    PiPiGroupDataManager.getInstance().requestGroupInfo(ID, new PiPiGroupDataManager.GroupInfoCallback() {
                        @Override
                        public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                            // On success the group is queued for insertion; otherwise nothing
                            // happens.
                            if(result.isSucceeded()) {
                                PiPiMessageManager.getInstance().addInsertGroupTask(group);
                            }
                        }
                    });
                }
                break;
                case MESSAGE_DOWNLOAD_USER_INFO: {
                    String ID = (String)msg.obj;
                    PiPiUserDataManager.getInstance().downloadUserInfo(ID,new PiPiUserManager.PiPiUserInfoCallback() {
                        @Override
                        public void callback(PiPiResult result, PiPiUser user) {
                            // Unlike the other cases, this one also requires a non-null user
                            // before queuing the insert.
                            if(result.isSucceeded() && user != null) {
                                PiPiMessageManager.getInstance().addInsertUserTask(user);
                            }
                        }
                    });
                }
                break;
                case MESSAGE_DOWNLOAD_CONSULTANT_INFO :{
                    String ID = (String)msg.obj;
                    PiPiConsultantDataManager.getInstance().requestConsultantInfo(ID, new PiPiConsultantDataManager.ConsultantInfoCallback() {
                        @Override
                        public void callback(PiPiHttpTask task, PiPiConsultant consultant, PiPiResult result) {
                            // On success the consultant is queued for insertion; otherwise nothing
                            // happens.
                            if(result.isSucceeded()) {
                                PiPiMessageManager.getInstance().addInsertConsultantTask(consultant);
                            }
                        }
                    });
                }
                break;

            }
        }
    };

    /**
     * Only the first non-null party in the order group, class, user, consultant is checked, which
     * differs from the getters' order. For example, an entry with both a user and a group requests
     * only the group. Nothing is posted when the matching manager already holds that ID.
     */
    public void downloadInfo() {
        // 先判断是群组ID还是用户ID
        if(mGroup != null) {
            String groupID = mGroup.getID();
            PiPIGroup group = PiPiGroupDataManager.getInstance().getGroupByID(groupID);
            if(group == null) {
                // Message.obtain takes a message from the framework's pool rather than allocating
                // a new one.
                Message msg = Message.obtain();
                msg.what = MESSAGE_DOWNLOAD_GROUP_INFO;
                msg.obj = groupID;
                handler.sendMessage(msg);
            }
        } else if(mClass != null) {
            String classID = mClass.getID();
            PiPiClass ppclass = PiPiClassDataManager.getInstance().getClassInfo(classID);
            if(ppclass == null) {
                Message msg = Message.obtain();
                msg.what = MESSAGE_DOWNLOAD_CLASS_INFO;
                msg.obj = classID;
                handler.sendMessage(msg);
            }
        } else if(mUser != null) {
            String userID = mUser.getID();
            PiPiUser user = PiPiUserDataManager.getInstance().getUserByID(userID);
            if(user == null) {
                Message msg = Message.obtain();
                msg.what = MESSAGE_DOWNLOAD_USER_INFO;
                msg.obj = userID;
                handler.sendMessage(msg);
            }
        } else if(mConsultant != null) {
            String consultantID = mConsultant.getID();
            PiPiConsultant consultant = PiPiConsultantDataManager.getInstance().getConsultantByID(consultantID);
            if(consultant == null) {
                Message msg = Message.obtain();
                msg.what = MESSAGE_DOWNLOAD_CONSULTANT_INFO;
                msg.obj = consultantID;
                handler.sendMessage(msg);
            }
        }
    }
}
