package pipi.weightlimit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.RecordUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListView;

/**
 * Chat screen for a class.
 */
public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {

    /* ==============================================
     * 静态变量
     */
    public static final int REQUEST_CODE = 9; //上传图片
    public static final int RESULT_CODE_AT = 10; //@
    public static final int RESULT_CODE_COMMENT_MEAL = 6; //回复:饮食
    public static final int RESULT_CODE_COMMENT_SPORT = 7; //回复:运动
    public static final int RESULT_CODE_COMMENT_WEIGHT = 8; //回复:体重
    /**
     * RECORD_NO, RECORD_ING and RECORD_ED serve both as mRecordState values and as mHandler
     * message codes. They must stay distinct from the other what values handled there (21–26 and
     * 30–32).
     */
    private static final int RECORD_NO = 11; //不录音
    private static final int RECORD_ING = 12; //正在录音
    private static final int RECORD_ED = 13; //完成录音
    private static final int RESULT_CODE_NO_CARD = 14; //学员无PiPiCard
    private static final int REQUST_CODE_NO_CARD = 15; //学员无PiPiCard
    private static final int REQUST_CODE_COACH_ADD_CARD = 17; //教练添加pipi card
    private static final int REQUST_CODE_GROUP_INFO = 18; //组材料
    private static final int RESULT_CODE_GROUP_INFO = 19; //组材料
    private static final int RESULT_CODE_LINK = 20;
    private static final int CAMERA_REQUEST_CODE = 10; //使用相机
    private static final int RESULT_NOTICE_MSG = 31; //通知消息
    private static final int RESULT_NOTICE_MSG_II = 32; //通知消息
    private static final int RESULT_CODE_DINNER = 3; //PiPiCard:晚餐
    private static final int RESULT_CODE_SPORTS = 4; //PiPiCard：运动
    private static final int RESULT_CODE_LAUNCH = 2;
    private static final int RESULT_CODE_WEIGHT = 5; //PiPiCard：体重
    private static final int NEW_MESSAGE_INFO = 22; //新消息提示
    private static final int NOTICE_READ = 23; //通知已读
    private static final int NEW_NAME = 24; //主动更改群聊名字
    private static final int SHOW_NOTICE = 21; //展示通知
    private static final int HIDE_MORE = 25; //隐藏更多面板
    private static final int REFRESH = 26; //刷新
    private static final int REFRESH_UI = 30; //刷新UI
    private static final int RESULT_CODE_BREAKFAST = 1; //PiPiCard:早餐
    /**
     * Shown as the upper bound in the recording time text, for example "12/60″".
     */
    private static final int MAX_TIME = 60;
    private static final int MIN_TIME = 2;
    /* ==============================================
     * 公共变量
     */
    private PiPiSession mPiPiSession;
    private ArrayList<PiPiMessage> mPiPiMessage;
    private ArrayList<PiPiNotice> mPiPiNotices;
    private String mTopic;
    private ArrayList<PiPiMember> mMembers;
    private double mRecordVolume;
    /* ==============================================
     * 布局变量
     */
    private View mRootView;
    private TextView mTitle;
    private ImageView mBackBtn;
    private ImageView mTitleImg;
    private ImageView mEmojiBtn;
    private ImageView mVoiceBtn;
    private ImageView mKeyboardBtn;
    private XListView mListView;
    private ImageView mRecordImage;
    private TextView mRecordTimeText;
    private TextView mVoiceTimeText;
    private ProgressBar mRecordProgressbar;
    private TextView mRecordTipsText;
    private EditText mEditText;
    private ImageView mMoreBtn;
    private View mPhotoLayout;
    private View mCamreaLayout;
    private Button mSendBtn;
    private View mSpeakLayout;
    private View mEditLayout;
    private View mRecordLayout;
    private View mAtMessageLayout;
    private View mCardMessageLayout;
    private View mNewMessageLayout;
    private TextView mClassFileText;
    private View mStudentFileLayout;
    private View mCoachFileLayout;
    private View mStudentPiPiAdviceLayout;
    private View mConsultantLayout;
    private View mSendNotificationLayout;
    private View mEmojiLayout;
    private TextView mAtMessageCount;
    private TextView mCardMessageCount;
    private TextView mNewMessageCount;
    private ImageView mMoreNotice;
    private ImageView mCloseNotice;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;
    private TextView mNotceTime;
    private View mHurryCardLayout;
    private View mNewPoint;
    private View mMaterialsLayout;
    private View mAddCardLayout;
    private View mGroupMaterialsLayout;
    private View mBottomNormalLayout;
    private View mMoreBottomLayout;
    private String mCurrentPhotoPath;
    /* ==============================================
     * 逻辑变量
     */
    private int mCount;
    private boolean mIsHasContent;
    private HashMap<View, String> mViewTable;
    private float mRecordTime;
    private boolean isLong = false;
    /**
     * Starts at 0, which matches none of the RECORD_* values, so a RECORD_NO message does nothing
     * before recording has begun.
     */
    private int mRecordState = 0;
    private String PATH = "/sdcard/pipifit/Record/";
    private String mRecordPath = "";
    private String typeAmr = ".amr";
    private String fileName;
    private ArrayList<String> mImagePaths;
    private MediaPlayer mMediaPlayer;
    private ChatAdapter mAdapter;
    private int mIndex = 0;
    private int mUnReadMessageIndex = -1;
    private int mAtMessageIndex = -1;
    private ArrayList<Integer> mUnReadCardIndex = new ArrayList<Integer>();
    private String mAtUserName;
    private boolean mIsBackAt = false;
    private String mContent;
    private PiPiMessage mCurrentPlayingMsg = null;
    private int number = 0;
    private String mClassID;
    private int mVisibleCount = 0;
    private int mUnReadMessageCount = 0;
    private int lastVisibleItemPosition;
    private PiPiLink mPiPiLink;
    private boolean mIsMoreShow;
    private InputMethodManager mInputMethodManager;
    private int mScreenWidth;
    /* ==============================================
     * 录音对象
     */
    private RecordUtil mRecordUtil;
    /* ==============================================
     * 消息处理类
     */
    private ChatMessageProcessor mChatMessageProcessor;
    /* ==============================================
     * 加载动画对象
     */
    private PiPiLoadingDialog mLoadingDialog;
    private boolean mIsEmojiShow;
    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
    private View mNoticeLayout;
    private boolean mIsNoticeRead = true;
    private boolean mIsTimeOut;
    private boolean scrollFlag = false;
    private boolean mIsCoach = false;
    private boolean mIsUser;
    private boolean mIsConsultant;
    private boolean mIsGroup;
    private ArrayList<PiPiSportsItem> mSportsCards;
    private boolean mIsSecond = false;
    private boolean mIsClass = false;

    /* ==============================================
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NOTICE:
                    System.out.println("ClassChatActivity message = 11111111notice");
                    PiPiMessage message = (PiPiMessage) msg.obj;
                    if (message != null) {
                        mNoticeLayout.setVisibility(View.VISIBLE);
                        System.out.println("ClassChatActivity message = " + message.toString());
                        PiPiNotice notice = message.getmNotice();
                        //适配表情
                        try {
                            EmojiUtil.handlerEmojiText(mNoticeTitle, notice.getmTitle(), ClassChatActivity.this, ClassChatActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //适配表情
                        try {
                            EmojiUtil.handlerEmojiText(mNoticeContent, notice.getmContent(), ClassChatActivity.this, ClassChatActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mNotceTime.setText(AppUtil.sessionTime(message.getmSendTime()));
                    }

                    break;
                case NOTICE_READ:
                    Object tmpObj = msg.obj;
                    Integer firstItem = (Integer) tmpObj;
                    // Hides the new-message banner once the rows from the first visible item to
                    // the end outnumber the unread count. For example, with 50 messages, first
                    // visible item 35 and 10 unread, 15 > 10 hides it. msg.obj must be an Integer;
                    // a null value throws when it is unboxed.
                    if (mPiPiMessage != null && mPiPiMessage.size() - firstItem > mUnReadMessageCount) {
                        mNewMessageLayout.setVisibility(View.GONE);
                    }
                    break;
                case NEW_MESSAGE_INFO:
                    Object obj = msg.obj;
                    Integer gg = (Integer) obj;
                    int count = gg;
                    System.out.println(" setOnScrollListener setvalue  mUnReadMessageCount = " + mUnReadMessageCount + "    visibleItemCount =" + count);
                    // The banner stays up while fewer rows are visible than there are unread
                    // messages. For example, 8 visible rows and 12 unread shows "12条新消息".
                    if (count < mUnReadMessageCount) {
                        mNewMessageLayout.setVisibility(View.VISIBLE);
                        mNewMessageCount.setText(mUnReadMessageCount + "条新消息");
                    } else {
                        mNewMessageLayout.setVisibility(View.GONE);
                    }
                    break;
                case NEW_NAME:
                    String newName = (String) msg.obj;
                    if (!TextUtils.isEmpty(newName)) {
                        mTitle.setText(newName);
                    }
                    break;
                case HIDE_MORE:
                    setModeHideMore();
                    break;
                case REFRESH:
                    Object object = msg.obj;
                    // msg.obj must be a non-null Boolean, because unboxing null throws.
                    boolean bottom = (Boolean) object;
                    if (mListView != null) {
                        mListView.stopRefresh();
                        // The transcript mode follows the current scroll position, so a reader who
                        // has scrolled up is not pulled to the bottom when rows arrive.
                        if (AppUtil.isListViewReachBottomEdge(mListView)) {
                            System.out.println("class chat activity onScroll is bottom = 11111111111111");
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        } else {
                            System.out.println("class chat activity onScroll is bottom = 222222222222222");
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                        if (bottom && AppUtil.isListViewReachBottomEdge(mListView)) {
                            // 滑动到底部了
                            mListView.setSelection(mListView.getCount() - 1);
                            System.out.println("class chat activity onScroll is bottom = 333333333333");
                        }
                        // Having content overrides the scroll-position check and always jumps to
                        // the last row.
                        if (mIsHasContent) {
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            // 滑动到底部了
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                    }

                    // The adapter is notified only after the transcript mode is set, so the new
                    // rows are laid out under that mode.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        System.out.println("class chat activity number = " + number);
                    }
                    // A bottom request leaves the list in always-scroll mode even when it was not
                    // at the bottom edge above.
                    if (bottom && mListView != null) {
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                    break;
                case RECORD_NO:

                    // Only acts while recording, so repeated stop messages do nothing. The state
                    // moves to RECORD_ED before stopping. If stop throws, the layout is still
                    // hidden and getVoiceMessage still runs, but the volume keeps its last value.
                    if (mRecordState == RECORD_ING) {
                        mRecordState = RECORD_ED;
                        try {
                            mRecordUtil.stop();
                            mRecordVolume = 0.0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mRecordLayout.setVisibility(View.INVISIBLE);
                        //上传录音并发送录音消息
                        getVoiceMessage();
                    }
                    break;
                case RECORD_ING:
                    //显示录音时间
                    mRecordTimeText.setText((int) mRecordTime + "/" + MAX_TIME + "″");
                    // While isLong is set, the cancel icon replaces the volume level.
                    if (isLong) {
                        mRecordImage.setBackgroundResource(R.mipmap.voice_cancle);
                    } else {
                        // Volume bands: below 500 is a, 500 to below 2000 is b, 2000 to below 5000
                        // is c, 5000 to below 8000 is d, and 8000 and up is e. For example, 3000
                        // shows icon c. NaN matches no band and leaves the previous image.
                        if (mRecordVolume < 500.00) {
                            mRecordImage.setBackgroundResource(R.mipmap.icon_voice_a);
                        } else if (mRecordVolume >= 500.00 && mRecordVolume < 2000.00) {
                            mRecordImage.setBackgroundResource(R.mipmap.icon_voice_b);
                        } else if (mRecordVolume >= 2000.00 && mRecordVolume < 5000.00) {
                            mRecordImage.setBackgroundResource(R.mipmap.icon_voice_c);
                        } else if (mRecordVolume >= 5000.00 && mRecordVolume < 8000.00) {
                            mRecordImage.setBackgroundResource(R.mipmap.icon_voice_d);
                        } else if (mRecordVolume >= 8000.00) {
                            mRecordImage.setBackgroundResource(R.mipmap.icon_voice_e);
                        }
                    }
                    break;
                case REFRESH_UI:
                    Bundle bundle = msg.getData();
                    // This case reads its values from the Bundle data, not from msg.obj. A missing
                    // "is_bottom" key reads as false.
                    ArrayList<PiPiMessage> messages = (ArrayList<PiPiMessage>) bundle.getSerializable("messages");
                    boolean isBottom = bundle.getBoolean("is_bottom");
                    refreshUI(messages, isBottom);
                    break;
                case RESULT_NOTICE_MSG:
                    Object object1 = msg.obj;
                    boolean b = (Boolean) object1;
                    // False means unread notices exist, so the dot is shown.
                    if (!b) {
                        mNewPoint.setVisibility(View.VISIBLE);
                    } else {
                        mNewPoint.setVisibility(View.GONE);
                    }
                    break;
                case RESULT_NOTICE_MSG_II:
                    ArrayList<PiPiNotice> notices = (ArrayList<PiPiNotice>) msg.obj;

                    refreshNotice(notices);
                    break;
            }
        }
    };
    /* ==============================================
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two broadcast actions are handled and any other action is ignored.
            if (intent.getAction().equals("message")) {
                PiPiMessage message = (PiPiMessage) intent.getSerializableExtra("message");
                if (message != null) {
                    String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
                    String currentSessionID = mPiPiSession.getID();
                    // Messages whose session ID differs from this screen's session are dropped. A
                    // matching message goes to the handler the processor returns for its type.
                    if (sessionID.equals(currentSessionID)) {
                        ChatMessageBaseHandler baseHandler = mChatMessageProcessor.getHandler(message.getType());
                        baseHandler.execute(message);
                    }
                }
            } else if (intent.getAction().equals("send_evaluation")) { //发送评价
                PiPiLink link = (PiPiLink) intent.getSerializableExtra("evaluation");
                if (link != null) {

                    sendReportMessage(link);
                }
            }
        }
    };
    private String mStudentSSID;
    private String mConsultantID;
    /* ==============================================
     * 聊天记录处理器
     */
    private HashMap<String, PiPiMessage> mTable = new HashMap<>();

    /**
     * Per-type handler for incoming messages of the current session. The broadcast receiver calls
     * execute once for each matching message.
     */
    private abstract class ChatMessageBaseHandler {
        public abstract void execute(PiPiMessage message);
    }

}
