package pipi.weightlimit.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.imagepicker.bean.ImageItem;
import pipi.weightlimit.imagepicker.widget.AndroidImagePicker;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiText;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity
    implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {

    private boolean mIsClass, mIsGroup, mIsUser, mIsConsultant, mIsCoach, mIsSecond;
    private boolean mIsMoreShow, mIsEmojiShow;

    private String mClassID;
    private String mStudentSSID;
    private PiPiSession mPiPiSession;
    private PiPiLink mPiPiLink;
    private View mEditLayout, mSpeakLayout, mNoticeLayout, mStudentPiPiAdviceLayout, mNewMessageLayout, mCardMessageLayout, mAtMessageLayout;
    private View mEmojiLayout;
    private TextView mNewMessageCount, mCardMessageCount, mAtMessageCount;
    private EditText mEditText;
    private XListView mListView;
    private ChatAdapter mAdapter;
    private ChatMessageProcessor mChatMessageProcessor;
    private ArrayList<PiPiMessage> mPiPiMessage;
    private String mContent;
    private int mIndex = 0, mUnReadMessageIndex = -1, mAtMessageIndex = -1;
    private ArrayList<Integer> mUnReadCardIndex = new ArrayList<Integer>();
    private boolean mIsBackAt = false, mIsTimeOut;
    private int mUnReadMessageCount = 0;

    private ArrayList<String> mImagePaths;
    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
    private boolean mIsNoticeRead = true;

    private abstract class ChatMessageBaseHandler {
        public abstract void execute(PiPiMessage message);
    }

    private void setView(ArrayList<PiPiMember> members) {
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                if (PiPiCurrentUserManager.getInstance().isMe(members.get(i).getmPiPiUser().getID())) {
                    if (!members.get(i).getmPiPiIdentity().getmKey().equals("student")) {
                        mIsCoach = true;
                    } else {
                        mIsCoach = false;
                    }
                }
            }
        }

        PiPiUserManager.getInstance().getUserSSID(new PiPiUserManager.GetUserSSIDCallback() {
            @Override
            public void callback(PiPiResult result, String ssid, int isSecond) {
                if (result.isSucceeded()) {
                    if (isSecond == 1) {
                        mIsSecond = true;
                    } else {
                        mIsSecond = false;
                    }
                    if (!TextUtils.isEmpty(ssid)) {
                        mStudentSSID = ssid;
                        if (mIsClass) {
                            if (mIsCoach) {
                                mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                            } else {
                                if (mIsSecond) {
                                    mStudentPiPiAdviceLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                                }
                            }
                        } else if (mIsGroup) {
                            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                        } else if (mIsUser) {
                            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                        } else if (mIsConsultant) {
                            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                        }
                    }
                    setMoreIcons();
                }
            }
        });
        setMoreIcons();
    }

    private void checkEvaluationState() {
        PiPiUserManager.getInstance().getEvaluationState(new PiPiUserManager.GetEvaluationStateCallback() {
            @Override
            public void callback(PiPiResult result, boolean isEvaluated, boolean enableConsult, String cancelUrl, String evaluationUrl) {
                if (result.isSucceeded()) {
                    mIsTimeOut = enableConsult;
                }
            }
        });
    }

    private void sendTimeOutMessage() {
        PiPiMessage msg = new PiPiMessage();
        msg.setID(PiPiChatMessageManager.getInstance().getMessageID());
        msg.setType(PiPiMessage.Type.WELCOME);
        msg.setmPiPiSender(PiPiCurrentUserManager.getInstance().getUser());
        msg.setmCreateTime(System.currentTimeMillis() / 1000);
        msg.setmSendTime(System.currentTimeMillis() / 1000);
        PiPiText text = new PiPiText();
        text.setmContent("免费咨询已过期");
        msg.setmPiPiWelcome(text);
        PiPiChatMessageManager.getInstance().sendMessage(setMessageContent(false, msg));
        refresh(true);
    }


    private void loadData(final boolean isBottom) {
        if (null != mPiPiSession) {
            PiPiMessageManager.getInstance().addQueryMessagesTask(mPiPiSession.getID(), mIndex, 20, new PiPiMessageManager.QueryMessagesCallback() {
                @Override
                public void callback(ArrayList<PiPiMessage> messages) {
                    if (null != messages) {
                        Message msg = Message.obtain();
                        msg.what = 30;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("messages", messages);
                        bundle.putBoolean("is_bottom", isBottom);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    private void refreshUI(ArrayList<PiPiMessage> messages, boolean isBottom) {
        int count = 0, index = -1;
        if (null != messages && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null && messages.get(i).sendStatus != PiPiMessage.SendingStatus.SUCCESS) {
                    messages.get(i).setSendStatus(PiPiMessage.SendingStatus.FAILED);
                }
            }
            mPiPiMessage.addAll(0, messages);
        }
        if (null != mPiPiMessage && null != messages) {
            if (0 == mIndex) {
                for (int i = 0; i < mPiPiMessage.size(); i++) {
                    if (null != mPiPiMessage.get(i)) {
                        if (!mPiPiMessage.get(i).isRead()) {
                            if (index == -1) {
                                index = i;
                            }
                            count++;

                            if (null != mPiPiMessage.get(i).getmAtList()) {
                                for (int j = 0; j < mPiPiMessage.get(i).getmAtList().size(); j++) {
                                    if (PiPiCurrentUserManager.getInstance().isMe(mPiPiMessage.get(i).getmAtList().get(j))) {
                                        mAtMessageIndex = i;
                                    }
                                }
                            }

                            if (mIsCoach) {
                                if (mPiPiMessage.get(i).mType == PiPiMessage.Type.ADD_MEAL
                                        || mPiPiMessage.get(i).mType == PiPiMessage.Type.SPORTS
                                        || mPiPiMessage.get(i).mType == PiPiMessage.Type.WEIGHT) {
                                    mUnReadCardIndex.add(i);
                                }
                            } else {
                                if (mPiPiMessage.get(i).mType == PiPiMessage.Type.COMMENT_MEAL
                                        || mPiPiMessage.get(i).mType == PiPiMessage.Type.COMMENT_SPORT
                                        || mPiPiMessage.get(i).mType == PiPiMessage.Type.COMMENT_WEIGHT) {
                                    PiPiMessage message = mPiPiMessage.get(i);
                                    String userID = "";
                                    if (null != message.getmPiPiFoodComment()) {
                                        userID = message.getmPiPiFoodComment().getmOwner().getID();
                                    } else if (null != message.getmPiPiSportsComment()) {
                                        userID = message.getmPiPiSportsComment().getmOwner().getID();
                                    } else if (null != message.getmPiPiWeightComment()) {
                                        userID = message.getmPiPiWeightComment().getmOwner().getID();
                                    }
                                    if (PiPiCurrentUserManager.getInstance().isMe(userID)) {
                                        mUnReadCardIndex.add(i);
                                    }
                                }
                            }

                        }
                    }
                }
                mUnReadMessageIndex = index;
                mUnReadMessageCount = count;
                if (count > 0) {
                    mNewMessageLayout.setVisibility(View.VISIBLE);
                    mNewMessageCount.setText(count + "条新消息");
                } else {
                    mNewMessageLayout.setVisibility(View.GONE);
                }

                if (mUnReadCardIndex.size() > 0) {
                    mCardMessageLayout.setVisibility(View.VISIBLE);
                    if (mIsCoach) {
                        mCardMessageCount.setText(mUnReadCardIndex.size() + "条最新打卡");
                    } else {
                        mCardMessageCount.setText(mUnReadCardIndex.size() + "条打卡回复");
                    }
                } else {
                    mCardMessageLayout.setVisibility(View.GONE);
                }

                if (mAtMessageIndex >= 0) {
                    mAtMessageLayout.setVisibility(View.VISIBLE);
                    mAtMessageCount.setText("有人@我");
                }

            } else {
                // older messages were prepended, so shift the remembered positions
                int size = 0;
                if (messages != null) {
                    size = messages.size();
                }

                mUnReadMessageIndex = mUnReadMessageIndex + size;
                ArrayList<Integer> tmpIntList = new ArrayList<Integer>();
                for (Integer i : mUnReadCardIndex) {
                    tmpIntList.add(i + size);
                }
                mUnReadCardIndex = tmpIntList;

            }
        } else {
            int size = 0;
            if (messages != null) {
                size = messages.size();
            }

            mUnReadMessageIndex = mUnReadMessageIndex + size;
            ArrayList<Integer> tmpIntList = new ArrayList<Integer>();
            for (Integer i : mUnReadCardIndex) {
                tmpIntList.add(i + size);
            }
            mUnReadCardIndex = tmpIntList;

        }
        if (mListView != null && mAdapter != null) {
            refresh(isBottom);
            if (messages != null) {
                mListView.setSelection(messages.size());
            }
        }

        mIndex++;
        if (mPiPiLink != null) {
            sendLinkMessage(mPiPiLink);
        }
        if (!TextUtils.isEmpty(mContent)) {
            sendTextMessage(mContent);
        }
    }

    @Override
    public void onMessageReceived(PiPiMessage message) {
        System.out.println("receive message = " + message);
        if (null != mListView) {
            mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
        }
        ChatMessageBaseHandler handler = mChatMessageProcessor.getHandler(message.getType());
        if (handler != null) {
            String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
            String currentSessionID = mPiPiSession.getID();

            if (sessionID.equals(currentSessionID)) {
                handler.execute(message);
            }
        }
    }

    @Override
    public void connectionResult(PiPiResult result) {

    }

    @Override
    public void connectionLost() {

    }

    @Override
    public void onRefresh() {
        mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
        loadData(false);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onBackPressed() {
        if (mIsMoreShow) {
            setModeHideMore();
        } else if (mIsEmojiShow) {
            mEmojiLayout.setVisibility(View.GONE);
            mIsEmojiShow = false;
        } else {
            PiPiSessionManager.getInstance().setCurrentSessionID("");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_group_chat_set_mode_voice:
                setModeVoice();
                break;
            case R.id.activity_group_chat_set_mode_keyboard:
                setModeKeyBoard();
                break;
            case R.id.activity_group_chat_edit:
                System.out.println("classchatactivity edittext onclick");
                mIsBackAt = false;
                if (null != mListView && null != mAdapter) {
                    mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                if (mIsMoreShow) {
                    setModeHideMore();
                }
                mEmojiLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_group_chat_emoji:
                hideKeyboard();
                mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                if (mEmojiLayout.getVisibility() == View.GONE) {
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mEditLayout.setVisibility(View.VISIBLE);
                    mSpeakLayout.setVisibility(View.GONE);
                    setModeHideMore();
                    mIsEmojiShow = true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
            case R.id.activity_group_chat__more:
                if (!mIsMoreShow) {
                    hideKeyboard();
                    setModeMore();
                } else {
                    setModeHideMore();
                }
                break;
            case R.id.activity_group_chat_send:
                sendTextMessage(mEditText.getText().toString());
                break;
            case R.id.activity_group_chat_choose_picture_layout:
                if (mImagePaths != null) {
                    mImagePaths.clear();
                }
                AndroidImagePicker.getInstance().pickMulti(this, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> items) {
                        System.out.println("iamge path = " + items.toString());
                        for (int i = 0; i < items.size(); i++) {
                            String url = items.get(i).path;
                            mImagePaths.add(ImageUtils.scalImage(url));
                        }
                        sendPicture(mImagePaths);
                        System.out.println("sendPicture urls 11111 = " + mImagePaths.toString());
                    }
                });
                break;
            case R.id.activity_group_chat_camera_layout:
                if (mImagePaths != null) {
                    mImagePaths.clear();
                }
                openCamera();
                break;

            case R.id.activity_group_chat_group_materials_layout: {
                Intent intent = new Intent(this, FoodMaterialsActivity.class);
                if (!TextUtils.isEmpty(mClassID)) {
                    intent.putExtra("class_id", mClassID);
                }
                if (!TextUtils.isEmpty(mStudentSSID)) {
                    intent.putExtra("student_ssid", mStudentSSID);
                }
                intent.putExtra("is_coach", mIsCoach);
                startActivityForResult(intent, 70);
            }
            break;
            case R.id.activity_group_chat_group_evaluation_consultant_layout:
                showEvaluationDialog();
                break;
            case R.id.activity_group_chat_student_file_layout: {
                Intent intent = new Intent();
                intent.putExtra("url", "http://wx.fitclub.example/kaiqun/studentmain?is_return=1");
                intent.putExtra("only_class", true);
                intent.setClass(this, PiPiWebViewActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.activity_group_chat_coach_file_layout: {
                Intent intent = new Intent();
                intent.putExtra("url", "http://wx.fitclub.example/kaiqun/main?coach=1&is_return=1");
                intent.putExtra("only_class", true);
                intent.setClass(this, PiPiWebViewActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.activity_group_chat_student_pipi_advice_layout: {
                Intent intent = new Intent(this, FoodMaterialsActivity.class);
                intent.putExtra("student_ssid", mStudentSSID);
                if (!TextUtils.isEmpty(mClassID)) {
                    intent.putExtra("class_id", mClassID);
                }
                intent.putExtra("is_coach", mIsCoach);
                startActivity(intent);
            }
            break;
            case R.id.activity_group_chat_coach_materials_layout: {
                Intent intent = new Intent(this, FoodMaterialsActivity.class);
                intent.putExtra("is_coach", mIsCoach);
                if (!TextUtils.isEmpty(mClassID)) {
                    intent.putExtra("class_id", mClassID);
                }
                if (!TextUtils.isEmpty(mStudentSSID)) {
                    intent.putExtra("student_ssid", mStudentSSID);
                }
                startActivityForResult(intent, 70);
            }
            break;
            case R.id.activity_group_chat_choose_add_meal_layout: {
                Intent intent = new Intent();
                intent.putExtra("class_id", mPiPiSession.getmClassID());
                if (mIsConsultant) {
                    intent.putExtra("is_consultant", true);
                }
                intent.setClass(this, ClassAddCardActivity.class);
                startActivityForResult(intent, 9);
            }
            break;
            case R.id.activity_group_chat_choose_hurry_meal_layout: {
                Intent intent = new Intent();
                intent.putExtra("class_id", mPiPiSession.getmClassID());
                intent.setClass(this, ClassNoCardActivity.class);
                startActivityForResult(intent, 15);
            }
            break;

            case R.id.activity_group_chat_choose_send_notification_layout: {
                Intent intent = new Intent();
                intent.putExtra("class_id", mPiPiSession.getmClassID());
                intent.setClass(this, SendNotificationActivity.class);
                startActivityForResult(intent, 66);
            }
            break;
            case R.id.activity_group_chat_new_message_layout:
                if (null != mListView && mUnReadMessageIndex != -1) {
                    mListView.smoothScrollToPosition(mUnReadMessageIndex + 1);
                    mNewMessageLayout.setVisibility(View.GONE);

                }
                break;
            case R.id.activity_group_chat_new_at_layout:
                if (null != mListView && mAtMessageIndex != -1) {
                    mListView.smoothScrollToPosition(mAtMessageIndex + 1);
                    mAtMessageLayout.setVisibility(View.GONE);

                }
                break;
            case R.id.activity_group_chat_new_card_layout:
                if (null != mListView) {
                    mListView.smoothScrollToPosition(mUnReadCardIndex.get(0) + 1);
                    mUnReadCardIndex.remove(0);
                    if (mIsCoach) {
                        mCardMessageCount.setText(mUnReadCardIndex.size() + "条最新打卡");
                    } else {
                        mCardMessageCount.setText(mUnReadCardIndex.size() + "条打卡回复");
                    }

                    if (mUnReadCardIndex.size() == 0) {
                        mCardMessageLayout.setVisibility(View.GONE);
                        mUnReadCardIndex.clear();
                    }

                }
                break;

            case R.id.activity_group_chat_notice_close:
                mNoticeLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_group_chat_notice_more: {
                Intent intent = new Intent();
                intent.setClass(this, ClassNoticeActivity.class);
                intent.putExtra("is_coach", mIsCoach);
                intent.putExtra("class_id", mPiPiSession.getmClassID());
                startActivityForResult(intent, 66);
            }
            break;
            case R.id.home_title_img: {
                Intent intent = new Intent();
                intent.putExtra("session_id", mPiPiSession.getID());
                if (mIsClass) {
                    intent.putExtra("class_id", mPiPiSession.getmClassID());
                    intent.putExtra("is_coach", mIsCoach);
                    intent.putExtra("is_notice_read", mIsNoticeRead);
                    intent.setClass(this, ClassInfoActivity.class);
                } else if (mIsGroup) {
                    intent.putExtra("group_id", mPiPiSession.getmGroupID());
                    intent.setClass(this, GroupInfoActivity.class);
                } else if (mIsUser) {
                    intent.putExtra("user_id", mPiPiSession.getmUserID());
                    intent.putExtra("type", 0);
                    intent.setClass(this, ClassUserDetailActivity.class);
                }
                startActivityForResult(intent, 66);
            }
            break;
            case R.id.home_title_back:
                PiPiSessionManager.getInstance().setCurrentSessionID("");
                finish();
                break;
            default:
                break;

        }
    }

}
