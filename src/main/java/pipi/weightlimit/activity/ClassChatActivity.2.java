package pipi.weightlimit.activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiBrocastReceiverManager;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiConsultantDataManager;
import pipi.weightlimit.model.managers.PiPiConsultantManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {

    private boolean  mIsUser;
    private boolean  mIsClass;
    private boolean  mIsGroup;
    private boolean  mIsConsultant;


    private PiPiSession            mPiPiSession;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            //load data before refresh some data.
            loadData(true);

            // The session ID prefix picks the chat kind. Exactly one of the four flags is set per
            // match. If no prefix matches, the flags keep their earlier values, including
            // mIsConsultant from the intent.
            if (mPiPiSession.getID().startsWith("class")){
                mIsClass = true;
                mIsUser = false;
                mIsGroup = false;
                mIsConsultant = false;
                String classID = mPiPiSession.getmClassID();
               mClassID = mPiPiSession.getmClassID();
                PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(mPiPiSession.getmClassID());
                // Shows cached members at once, but only when the list is non-empty. The server
                // result below then replaces them.
                if(piPiClass != null && piPiClass.getMembers() != null && piPiClass.getMembers().size() > 0) {
                    setView(piPiClass.getMembers());
                }
                PiPiClassInfoManager.getInstance().requestClassInfo(classID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
                    @Override
                    public void callback(PiPiResult piPiResult, PiPiClass piPiClass) {
                        if (piPiResult.isSucceeded() && piPiClass!=null) {
                            // The class ID from the server overrides the one taken from the
                            // session.
                            mClassID = piPiClass.getID();
                            mMembers = piPiClass.getMembers();
                            PiPiClassDataManager.getInstance().updateClass(piPiClass);
                            if(piPiClass.getMembers() != null) {
                                setView(piPiClass.getMembers());
                            }
                        }
                    }
                });
            }else if(mPiPiSession.getID().startsWith("group")){
                mIsClass = false;
                mIsGroup = true;
                mIsUser = false;
                mIsConsultant = false;
                String gourpID = mPiPiSession.getmGroupID();
                PiPiGroupDataManager.getInstance().requestGroupInfo(gourpID, new PiPiGroupDataManager.GroupInfoCallback() {
                    @Override
                    public void callback(PiPiHttpTask piPiHttpTask, PiPIGroup piPIGroup, PiPiResult piPiResult) {
                        if(piPiResult.isSucceeded() && piPIGroup!=null){
                            mMembers = piPIGroup.getmMember();
                            if(mMembers != null){
                                setView(mMembers);
                            }
                            PiPiGroupDataManager.getInstance().updateGroup(piPIGroup);
                        }
                    }
                });
            }
            else if(mPiPiSession.getID().startsWith("user")){
                mIsClass = false;
                mIsGroup = false;
                mIsUser = true;
                mIsConsultant = false;
                String userID = mPiPiSession.getmUserID();
                PiPiUserDataManager.getInstance().downloadUserInfo(userID, new PiPiUserManager.PiPiUserInfoCallback() {
                    @Override
                    public void callback(PiPiResult piPiResult, PiPiUser piPiUser) {
                        if(piPiResult.isSucceeded() && piPiUser!=null){
                            // One-to-one chats have no member list, so the view is built with
                            // null.
                            setView(null);
                            PiPiUserDataManager.getInstance().updateUser(piPiUser);
                        }
                    }
                });
            }else if(mPiPiSession.getID().startsWith("consultant")){
                mIsClass = false;
                mIsGroup = false;
                mIsUser = false;
                mIsConsultant = true;

                setView(null);

                String consultantID = mPiPiSession.getmConsultantID();
                PiPiConsultantManager.getInstance().requestConsultantDetail(consultantID, new PiPiConsultantManager.ConsultantDetailCallback() {
                    @Override
                    public void callback(PiPiResult piPiResult, PiPiConsultant piPiConsultant) {
                        if(piPiResult.isSucceeded() && piPiConsultant!=null){
                            PiPiConsultantDataManager.getInstance().updateConsultant(piPiConsultant);
                        }
                    }
                });
            }

            // The class branch only shows the coach file entry and leaves the other three layouts
            // as they were. Every other kind hides all four.
            if (mIsClass){
                mCoachFileLayout.setVisibility(View.VISIBLE);
            }else{
                mAddCardLayout.setVisibility(View.GONE);
                mSendNotificationLayout.setVisibility(View.GONE);
                mHurryCardLayout.setVisibility(View.GONE);
                mCoachFileLayout.setVisibility(View.GONE);
            }

            // This runs after the hide above, so for consultant sessions it can show these again.
            // A coach star above 0 shows the consultant and materials entries; 0 or less shows the
            // add card entry.
            if (mIsConsultant){
                if (PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0){
                    mConsultantLayout.setVisibility(View.VISIBLE);
                    mGroupMaterialsLayout.setVisibility(View.VISIBLE);
                }else{
                    mAddCardLayout.setVisibility(View.VISIBLE);
                }
            }


            // query notices and hand them to the handler
            PiPiMessageManager.getInstance().addQueryNoticesTask(mPiPiSession.getmClassID(), new PiPiMessageManager.QueryNoticeCallback() {
                @Override
                public void callback(ArrayList<PiPiNotice> aPiPiNotices) {
                    // The notice list goes through mHandler instead of touching views in this
                    // callback. The what value must match the one the handler checks.
                    Message msg = Message.obtain();
                    msg.what = 32;
                    msg.obj = aPiPiNotices;
                    mHandler.sendMessage(msg);
                }
            });
        }
    };


    private boolean mIsNoticeRead = true;

    private String                         mConsultantID;

    private ArrayList<PiPiNotice>          mPiPiNotices;
    private ArrayList<PiPiMember>          mMembers;


    private PiPiLoadingDialog mLoadingDialog;

    private View mAddCardLayout;
    private View mSendNotificationLayout;
    private View mHurryCardLayout;
    private View mCoachFileLayout;

    private View mNoticeLayout;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;
    private TextView mNotceTime;
    private View mNewPoint;

    private View mConsultantLayout;
    private View mGroupMaterialsLayout;

    private TextView mRecordTipsText;
    private View     mRecordLayout;
    private TextView mRecordTimeText;
    private ImageView mRecordImage;
    private TextView mVoiceTimeText;
    private ProgressBar mRecordProgressbar;
    private ChatMessageProcessor mChatMessageProcessor;
    private String mClassID;

    /**
     * A null or empty list changes nothing, and the views keep their previous state.
     */
    private void refreshNotice(ArrayList<PiPiNotice> piPiNotices) {

        mPiPiNotices = piPiNotices;
        if(mPiPiNotices != null && mPiPiNotices.size() > 0) {

            // The new-notice dot shows if any notice is unread.
            for (PiPiNotice notice:mPiPiNotices){
                if (!notice.ismIsRead()){
                    mIsNoticeRead = false;
                }
            }

            if (!mIsNoticeRead){
                mNewPoint.setVisibility(View.VISIBLE);
            }else{
                mNewPoint.setVisibility(View.GONE);
            }

            // Only the first notice can pop up, and only while it is unread and not yet popped.
            PiPiNotice tempNotice = mPiPiNotices.get(0);
            if (tempNotice.ismIsPopup() || tempNotice.ismIsRead()){
            }else{
                mNoticeLayout.setVisibility(View.VISIBLE);
                try {
                    EmojiUtil.handlerEmojiText(mNoticeTitle, tempNotice.getmTitle(),this, this);
                } catch (IOException e) {
                    // A failure is only logged; the content, time and popup state below are still
                    // set.
                    e.printStackTrace();
                }
                try {
                    EmojiUtil.handlerEmojiText(mNoticeContent, tempNotice.getmContent(),this, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mNotceTime.setText(AppUtil.sessionTime(tempNotice.getmTime()));
                // Marked and stored as popped so later refreshes do not show the same notice
                // again.
                tempNotice.setmIsPopup(true);
                PiPiMessageManager.getInstance().addUpdateNotifiationPopStateTask(mPiPiSession.getmClassID(),tempNotice);
            }


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);


        // The consultant path builds the view only after the server assigns a free consultant. On
        // failure a toast is shown and the view is never created. A successful result with a null
        // consultant does nothing.
        mIsConsultant = getIntent().getBooleanExtra("is_consultant", false);

        // Registers this activity to receive chat messages through IMMessageReceiver.
        PiPiChatMessageManager.getInstance().addObserver(this);
        mChatMessageProcessor = new ChatMessageProcessor();

        if(!mIsConsultant) {
           createView();
        }else{
            mLoadingDialog = new PiPiLoadingDialog(this);
            // The dialog is dismissed only in requestConsultantReady's callback.
            mLoadingDialog.show();
            PiPiConsultantManager.getInstance().requestConsultantFree(new PiPiConsultantManager.ConsultantFreeCallback() {
                @Override
                public void callback(PiPiResult piPiResult, PiPiConsultant piPiConsultant) {
                    if(piPiResult.isSucceeded()){
                        if(piPiConsultant != null){
                            insertSession(piPiConsultant);
                            // Same "consultant" + ID form as the session ID written by
                            // insertSession.
                            mConsultantID = "consultant" + piPiConsultant.getID();
                            createView();
                            subscribe(piPiConsultant);
                        }
                    }else{
                        AppUtil.showToast(ClassChatActivity.this, piPiResult.getMessage().toString());
                    }
                }
            });
        }

    }

    /**
     * Subscribes to the consultant's topic and marks the consultant ready only after the
     * subscription succeeds. An empty topic skips both, so the loading dialog stays up.
     */
    private void subscribe(final PiPiConsultant consultant) {

        try {

            if (!TextUtils.isEmpty(consultant.getmTopicAddress())){
                // QoS 2 is MQTT's exactly-once delivery level.
                PPEMQTTManager.getInstance().getClient().subscribe(consultant.getmTopicAddress(), 2, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        System.out.println("ClassChatActivity aaaaaaaaaaaaaaaaa");



                        requestConsultantReady(consultant);
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        // The subscription could not be performed; try again
                        subscribe(consultant);
                        System.out.println("ClassChatActivity bbbbbbbbbbbbbbbbbb");

                    }
                });
            };
        } catch (MqttException e) {
            // An exception thrown while starting the subscribe is only logged; no retry follows.
            e.printStackTrace();
        }

    }

    private void requestConsultantReady(final PiPiConsultant consultant) {

        PiPiConsultantManager.getInstance().requestConsultantReady(consultant.getID(), new PiPiConsultantManager.ConsultantReadyCallback() {
            @Override
            public void callback(PiPiResult piPiResult) {
                if(piPiResult.isSucceeded()){
                    if(consultant != null){

                    }
                }else{
                    AppUtil.showToast(ClassChatActivity.this, piPiResult.getMessage().toString());
                }
                // The dialog is dismissed whether or not the ready request succeeded.
                if(mLoadingDialog != null)
                mLoadingDialog.dismiss();
            }
        });
    }

    private void requestConsultantDetail(String consultantID) {
        PiPiConsultantManager.getInstance().requestConsultantDetail(consultantID, new PiPiConsultantManager.ConsultantDetailCallback() {
            @Override
            public void callback(PiPiResult piPiResult, PiPiConsultant piPiConsultant) {
                if(piPiResult.isSucceeded()){

                }else{
                    AppUtil.showToast(ClassChatActivity.this, piPiResult.getMessage().toString());
                }
            }
        });
    }

    /**
     * Creates the local session for the consultant chat and announces it by broadcast. The
     * "consultant" prefix in the ID is what the session refresh matches to enter consultant mode.
     */
    private void insertSession(PiPiConsultant consultant) {
        PiPiSession piPiSession = new PiPiSession();
        piPiSession.setID("consultant" + consultant.getID());
        // Seconds, not milliseconds: for example, 1700000000123 ms is stored as 1700000000.
        piPiSession.setmLastUpdateTime(System.currentTimeMillis()/1000);
        piPiSession.setmTitle(consultant.getmName());
        piPiSession.setmTopic(consultant.getmTopicAddress());
        piPiSession.setmConsultantID(consultant.getID());
        PiPiSessionManager.getInstance().insertSession(piPiSession);
        PiPiMessageManager.getInstance().addInsertConsultantTask(consultant);
        PiPiBrocastReceiverManager.sendNewSessionBrocast(piPiSession);

    }

    /**
     * Needs the layout set by setContentView, because it looks up views and adds the emoji
     * fragment into the face container.
     */
    private void createView() {
        init();
        initLongClick();
        FaceFragment faceFragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_group_chat_face_container, faceFragment).commit();
    }


    /**
     * Only looks up the voice recording views; no listeners are attached here.
     */
    private void initLongClick() {
        mRecordLayout = findViewById(R.id.activity_group_chat_record_layout);
        mVoiceTimeText = (TextView) findViewById(R.id.press_record_voice_times);
        mRecordTimeText = (TextView) findViewById(R.id.press_record_time);
        mRecordImage = (ImageView) findViewById(R.id.press_record_record_img);
        mRecordTipsText = (TextView) findViewById(R.id.press_record_voice_tips);
        mRecordProgressbar = (ProgressBar) findViewById(R.id.press_record_progressbar);

    }



}
