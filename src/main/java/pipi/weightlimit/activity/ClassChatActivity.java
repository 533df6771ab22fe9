/*
 * Runs one chat conversation. It finds the session from the intent, or from a consultant the
 * server has just assigned, loads stored messages 20 at a time into mPiPiMessage, and draws them
 * through ChatAdapter with one row layout per message type and direction. Outgoing messages are
 * stamped by setMessageContent, added to that same list and passed to PiPiChatMessageManager,
 * whose callbacks find the row's status icon through mViewTable. Incoming messages come from both
 * a broadcast receiver and the IMMessageReceiver observer, and ChatMessageProcessor routes them by
 * type to handlers that skip IDs already shown. Background callbacks and the recording timer
 * thread change the UI only by posting codes to mHandler. The runnable posted at the end of init
 * reads the session ID prefix to set the class, group, user or consultant flags, and these
 * together with mIsCoach decide the bottom-panel actions.
 */
package pipi.weightlimit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.activity.base.PiPiActivityManager;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.chat.IMMessageStateObserver;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.imagepicker.bean.ImageItem;
import pipi.weightlimit.imagepicker.widget.AndroidImagePicker;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiIMUser;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage.SendingStatus;
import pipi.weightlimit.model.data.PiPiMessage.Status;
import pipi.weightlimit.model.data.PiPiMessage.Type;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiText;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.data.PiPiVoice;
import pipi.weightlimit.model.data.PiPiWeightCard;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiBrocastReceiverManager;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiConsultantDataManager;
import pipi.weightlimit.model.managers.PiPiConsultantManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiMaterialsManager;
import pipi.weightlimit.model.managers.PiPiMessageManager.QueryFirstNoticeCallback;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUploadImageManager;
import pipi.weightlimit.model.managers.PiPiUploadVoiceManager.UploadAudioCallback;
import pipi.weightlimit.model.managers.PiPiUploadVoiceManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.NoFastClickListener;
import pipi.weightlimit.utils.PPThreadUtil;
import pipi.weightlimit.utils.PiPiDeviceInfo;
import pipi.weightlimit.utils.PiPiThreadTask;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.utils.RecordUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListView;

/**
 * Chat screen shared by class, group, one-to-one and consultant sessions. The flags mIsClass,
 * mIsGroup, mIsUser and mIsConsultant pick which bottom-panel actions appear, and mIsCoach splits
 * coach and student tools.
 *
 * Class chat screen: receives IM messages, loads more on list pull and inserts emoji from the face
 * panel.
 *
 * Voice messages are recorded while the voice button is held. mRecordState gates the timer thread:
 * it runs while the state is 12, and 13 or 11 ends it.
 */
public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {

    /* ==============================================
     * 静态变量
     */
    public static final int REQUEST_CODE = 9; //上传图片
    /**
     * Result codes returned by child activities started with REQUEST_CODE. onActivityResult
     * compares them only inside the REQUEST_CODE branch, so RESULT_CODE_AT sharing the value 10
     * with CAMERA_REQUEST_CODE causes no clash: one is checked as a result code, the other as a
     * request code.
     */
    public static final int RESULT_CODE_AT = 10; //@
    public static final int RESULT_CODE_COMMENT_MEAL = 6; //回复:饮食
    public static final int RESULT_CODE_COMMENT_SPORT = 7; //回复:运动
    public static final int RESULT_CODE_COMMENT_WEIGHT = 8; //回复:体重
    /**
     * These three values are the states of mRecordState. VoiceTouchListener writes and compares
     * the literal numbers 11, 12 and 13 rather than these names, so any change here must be made
     * there too.
     */
    private static final int RECORD_NO = 11; //不录音
    private static final int RECORD_ING = 12; //正在录音
    private static final int RECORD_ED = 13; //完成录音
    /**
     * Result code that ClassNoCardActivity returns when it was started with REQUST_CODE_NO_CARD.
     * The "user_content" extra it carries is then sent as a plain text message.
     */
    private static final int RESULT_CODE_NO_CARD = 14; //学员无PiPiCard
    private static final int REQUST_CODE_NO_CARD = 15; //学员无PiPiCard
    private static final int REQUST_CODE_COACH_ADD_CARD = 17; //教练添加pipi card
    /**
     * Request and result pair for a returned message. When both match, onActivityResult passes the
     * message in the "message" extra to the handler for its type.
     */
    private static final int REQUST_CODE_GROUP_INFO = 18; //组材料
    private static final int RESULT_CODE_GROUP_INFO = 19; //组材料
    private static final int RESULT_CODE_LINK = 20;
    /**
     * Request code for the system camera intent built in openCamera. The photo is written to path
     * plus fileName, and onActivityResult reads it back from there.
     */
    private static final int CAMERA_REQUEST_CODE = 10; //使用相机
    /**
     * Despite the RESULT_ prefix these two are mHandler message codes. The first carries whether
     * the first notice is read; the second carries the notice list from PiPiMessageManager.
     */
    private static final int RESULT_NOTICE_MSG = 31; //通知消息
    private static final int RESULT_NOTICE_MSG_II = 32; //通知消息
    /**
     * Breakfast (1), lunch (2) and dinner (3) results all lead to sendMealMessage. The meal kind
     * travels inside the food card, not in the result code.
     */
    private static final int RESULT_CODE_DINNER = 3; //PiPiCard:晚餐
    private static final int RESULT_CODE_SPORTS = 4; //PiPiCard：运动
    private static final int RESULT_CODE_LAUNCH = 2;
    private static final int RESULT_CODE_WEIGHT = 5; //PiPiCard：体重
    /**
     * mHandler message codes from here to REFRESH_UI. Each one is a case in handleMessage, so
     * callbacks running off the main thread can post a code instead of touching views themselves.
     */
    private static final int NEW_MESSAGE_INFO = 22; //新消息提示
    private static final int NOTICE_READ = 23; //通知已读
    private static final int NEW_NAME = 24; //主动更改群聊名字
    private static final int SHOW_NOTICE = 21; //展示通知
    private static final int HIDE_MORE = 25; //隐藏更多面板
    private static final int REFRESH = 26; //刷新
    private static final int REFRESH_UI = 30; //刷新UI
    private static final int RESULT_CODE_BREAKFAST = 1; //PiPiCard:早餐
    /**
     * MAX_TIME appears only in the recording time label. The timer thread and the progress bar use
     * the literal 60, and the too-short check in VoiceTouchListener uses the literal 2.
     */
    private static final int MAX_TIME = 60;
    private static final int MIN_TIME = 2;
    /* ==============================================
     * 公共变量
     */
    private PiPiSession mPiPiSession;
    /**
     * Backing list of the chat, oldest message first; ChatAdapter holds this same instance. Older
     * pages are inserted at index 0 by refreshUI; sent messages and messages accepted by the
     * handlers are added at the end.
     */
    private ArrayList<PiPiMessage> mPiPiMessage;
    private ArrayList<PiPiNotice> mPiPiNotices;
    private String mTopic;
    private ArrayList<PiPiMember> mMembers;
    /**
     * Recording amplitude sampled every 200 ms by the timer thread and read by the RECORD_ING case
     * to pick one of five microphone icons. It is reset to 0 when recording stops.
     */
    private double mRecordVolume;
    /* ==============================================
     * 布局变量
     */
    private View mRootView;
    /**
     * Views bound in init and initLongClick. None of them exist until createView has run, which on
     * the consultant path happens only after a consultant has been assigned.
     */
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
    /**
     * Panel of extra actions shown by setModeMore. Which of its items are visible is decided by
     * setMoreIcons from the session kind and mIsCoach.
     */
    private View mMoreBottomLayout;
    private String mCurrentPhotoPath;
    /* ==============================================
     * 逻辑变量
     */
    private int mCount;
    /**
     * Set from the "is_send" intent extra. When it is true, every REFRESH forces the list into
     * always-scroll mode and selects the last row.
     */
    private boolean mIsHasContent;
    /**
     * Maps each row view to the ID of the message it currently shows. getView rewrites the entry
     * whenever a view is rebound, and the send callbacks scan it to update only the status icons
     * of a visible row. onDestroy also treats a non-null table as proof that init ran.
     */
    private HashMap<View, String> mViewTable;
    /**
     * Recording length in seconds. The timer thread raises it by 0.2 every 200 ms, and
     * getVoiceMessage sends it truncated to whole seconds, so 7.8 becomes 7.
     */
    private float mRecordTime;
    /**
     * True while the finger is above VoiceTouchListener.yLeng. The RECORD_ING case then shows the
     * cancel icon instead of a volume level.
     */
    private boolean isLong = false;
    /**
     * Gate for the timer thread: 12 while recording, 13 once stopped, 11 after a discarded take.
     * It starts at 0, so a release without a press does nothing.
     */
    private int mRecordState = 0;
    private String PATH = "/sdcard/pipifit/Record/";
    /**
     * Path of the current take, built from PATH, the press time in milliseconds and the ".amr"
     * suffix. It is read by the upload and by the delete of a discarded take.
     */
    private String mRecordPath = "";
    private String typeAmr = ".amr";
    /**
     * Camera file name chosen in openCamera. onActivityResult joins it to path again to find the
     * photo, so both must see the same value.
     */
    private String fileName;
    /**
     * Local image paths waiting to be sent. It is cleared before each pick or camera shot, filled
     * with scaled copies, then passed to sendPicture.
     */
    private ArrayList<String> mImagePaths;
    /**
     * The single player shared by every voice row. stopMediaPlayer resets it before each new
     * source, and onPause and onDestroy stop it.
     */
    private MediaPlayer mMediaPlayer;
    private ChatAdapter mAdapter;
    /**
     * Number of pages loaded. 0 means the next refreshUI is the first page, which computes the
     * unread banners; refreshUI raises it after each page, and it becomes the page argument of
     * addQueryMessagesTask.
     */
    private int mIndex = 0;
    /**
     * List index of the first unread message found on the first page, or -1 when there is none.
     * Later pages shift it by their size so it still points at the same message.
     */
    private int mUnReadMessageIndex = -1;
    /**
     * Index of an unread message whose @ list names the current user. The first-page scan keeps
     * overwriting it, so it ends at the last such message; -1 when there is none.
     */
    private int mAtMessageIndex = -1;
    /**
     * Indexes of unread card messages that matter to this user. A coach collects new cards; a
     * student collects comments on their own cards. The card banner takes and removes the first
     * entry on each tap.
     */
    private ArrayList<Integer> mUnReadCardIndex = new ArrayList<Integer>();
    private String mAtUserName;
    // boolean control have at other user
    private boolean mIsBackAt = false;
    /**
     * Text from the "content" intent extra. refreshUI sends it once after the first page has
     * loaded and then clears it.
     */
    private String mContent;
    private PiPiMessage mCurrentPlayingMsg = null;
    /**
     * Counts getView calls; it is only printed in log lines.
     */
    private int number = 0;
    private String mClassID;
    /**
     * Set to the first visible position the first time the list holds exactly the messages plus
     * header and footer. While it is still 0, every scroll posts NEW_MESSAGE_INFO, so a list
     * resting at position 0 keeps posting.
     */
    private int mVisibleCount = 0;
    /**
     * Unread count from the first page. Both banner cases of mHandler compare against it.
     */
    private int mUnReadMessageCount = 0;
    private int lastVisibleItemPosition;
    /**
     * Link passed in the "link" intent extra. refreshUI sends it once as a LINK message after the
     * first load and then sets it to null so later pages do not send it again.
     */
    private PiPiLink mPiPiLink;
    private boolean mIsMoreShow;
    private InputMethodManager mInputMethodManager;
    /**
     * Screen width in pixels. init sets it from the display and then overwrites it with
     * PiPiDeviceInfo's value; getView uses it to size image rows and voice bubbles.
     */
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
    /**
     * Folder for camera photos on external storage. openCamera creates it when it is missing.
     */
    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
    private View mNoticeLayout;
    /**
     * Starts true. refreshNotice sets it to false when any notice is unread, and the title image
     * passes it on to ClassInfoActivity.
     */
    private boolean mIsNoticeRead = true;
    /**
     * Meaningful only in consultant chats. While it is false, every doSendMessage also appends the
     * local expiry notice. A coach sets it to true in setMoreIcons; for a student it takes the
     * enableConsult value from checkEvaluationState.
     */
    private boolean mIsTimeOut;
    private boolean scrollFlag = false;
    /**
     * True when the current user's identity in the class is not "student", or, in group, user and
     * consultant chats, when the user's coach star is above 0.
     */
    private boolean mIsCoach = false;
    private boolean mIsUser;
    private boolean mIsConsultant;
    private boolean mIsGroup;
    private ArrayList<PiPiSportsItem> mSportsCards;
    /**
     * Set from the isSecond value of getUserSSID, where 1 means true. Together with a non-empty
     * mStudentSSID it decides whether students see the advice and materials entries.
     */
    private boolean mIsSecond = false;
    private boolean mIsClass = false;

    /* ==============================================
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to a different type for each code: a PiPiMessage, an Integer, a
            // Boolean, a String or a list. A sender must put the matching type in obj.
            switch (msg.what) {
                // Posted by NotificationHandler and by the ClassNoticeActivity result (66 with
                // 67). A null message leaves the notice bar as it was.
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
                // Posted on every scroll event with the first visible position. Example: 50
                // messages and 5 unread; a first position of 44 gives 50 − 44 = 6 > 5 and the
                // banner hides, while 45 gives 5 and it stays.
                case NOTICE_READ:
                    Object tmpObj = msg.obj;
                    Integer firstItem = (Integer) tmpObj;
                    if (mPiPiMessage != null && mPiPiMessage.size() - firstItem > mUnReadMessageCount) {
                        mNewMessageLayout.setVisibility(View.GONE);
                    }
                    break;
                // Posted once by the scroll listener with the number of visible rows. With 8 rows
                // on screen and 12 unread, the banner shows "12 new messages"; with 15 rows on
                // screen it hides.
                case NEW_MESSAGE_INFO:
                    int count = (Integer) msg.obj;
                    System.out.println(" setOnScrollListener setvalue  mUnReadMessageCount = " + mUnReadMessageCount + "    visibleItemCount =" + count);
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
                // obj is the Boolean given to refresh. The transcript mode is first chosen by
                // whether the list already sits at its bottom edge, so new rows pull the view down
                // only when the user has not scrolled away; mIsHasContent and a true flag then
                // force scrolling.
                case REFRESH:
                    Object object = msg.obj;
                    boolean bottom = (Boolean) object;
                    if (mListView != null) {
                        mListView.stopRefresh();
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
                        if (mIsHasContent) {
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            // 滑动到底部了
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                    }

                    // The adapter is redrawn after the transcript mode is chosen. The list lays
                    // out on its next pass, so the mode set last in this case is the one in force
                    // when the new rows appear.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        System.out.println("class chat activity number = " + number);
                    }
                    if (bottom && mListView != null) {
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                    break;
                // Posted repeatedly by the timer thread once 60 seconds are reached. The state
                // check makes only the first such message stop the recorder and upload; the move
                // to 13 ends the thread's loop.
                case RECORD_NO:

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
                // Updates the elapsed time and the volume icon. Example: an amplitude of 3000
                // falls in the 2000–5000 band and shows icon_voice_c; below 500 shows a, 8000 and
                // above shows e.
                case RECORD_ING:
                    //显示录音时间
                    mRecordTimeText.setText((int) mRecordTime + "/" + MAX_TIME + "″");
                    if (isLong) {
                        mRecordImage.setBackgroundResource(R.mipmap.voice_cancle);
                    } else {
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
                // Page delivered by loadData. The list travels as a Serializable in the Bundle
                // together with the flag saying whether to stay at the bottom.
                case REFRESH_UI:
                    Bundle bundle = msg.getData();
                    ArrayList<PiPiMessage> messages = (ArrayList<PiPiMessage>) bundle.getSerializable("messages");
                    boolean isBottom = bundle.getBoolean("is_bottom");
                    refreshUI(messages, isBottom);
                    break;
                // obj is true when the first notice is read. An unread one turns on the red dot in
                // the title bar.
                case RESULT_NOTICE_MSG:
                    Object object1 = msg.obj;
                    boolean b = (Boolean) object1;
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
            if (intent.getAction().equals("message")) {
                PiPiMessage message = (PiPiMessage) intent.getSerializableExtra("message");
                if (message != null) {
                    String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
                    String currentSessionID = mPiPiSession.getID();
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
    /**
     * Set from the getUserSSID callback when it is not empty. It gates the advice and materials
     * entries and is added to card, materials and recognition requests.
     */
    private String mStudentSSID;
    /**
     * "consultant" followed by the assigned consultant's ID. init uses it as the session ID when
     * the intent has no "session_id".
     */
    private String mConsultantID;
    /* ==============================================
     * 聊天记录处理器
     */
    private HashMap<String, PiPiMessage> mTable = new HashMap<>();

    /**
     * Posted by init once the window has handled its pending work. It loads the first page, sets
     * the session-kind flags from the ID prefix, starts the matching info request, adjusts the
     * panels and queries notices. The order in which the info callbacks and the first page arrive
     * is not fixed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            //load data before refresh some data.
            loadData(true);

            // For a class, cached members give an immediate coach or student decision through
            // setView. The server request then refreshes the cache, mClassID and mMembers, and
            // calls setView again.
            if (mPiPiSession.getID().startsWith("class")){
                mIsClass = true;
                mIsUser = false;
                mIsGroup = false;
                mIsConsultant = false;
                String classID = mPiPiSession.getmClassID();
               mClassID = mPiPiSession.getmClassID();
                PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(mPiPiSession.getmClassID());
                if(piPiClass != null && piPiClass.getMembers() != null && piPiClass.getMembers().size() > 0) {
                    setView(piPiClass.getMembers());
                }
                PiPiClassInfoManager.getInstance().requestClassInfo(classID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
                    @Override
                    public void callback(PiPiResult piPiResult, PiPiClass piPiClass) {
                        if (piPiResult.isSucceeded() && piPiClass!=null) {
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

            // Non-class chats hide the four class-only actions. Class chats show the coach file
            // entry here, and setMoreIcons may hide it again for students.
            if (mIsClass){
                mCoachFileLayout.setVisibility(View.VISIBLE);
            }else{
                mAddCardLayout.setVisibility(View.GONE);
                mSendNotificationLayout.setVisibility(View.GONE);
                mHurryCardLayout.setVisibility(View.GONE);
                mCoachFileLayout.setVisibility(View.GONE);
            }

            // This repeats the consultant branch of setMoreIcons: a coach gets the evaluation and
            // materials entries, a student gets the add-card entry.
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
                    Message msg = Message.obtain();
                    msg.what = RESULT_NOTICE_MSG_II;
                    msg.obj = aPiPiNotices;
                    mHandler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Per-type handler for incoming messages of the current session. The broadcast receiver calls
     * execute once for each matching message. One handler per message type, supplied by
     * mChatMessageProcessor.getHandler.
     */
    private abstract class ChatMessageBaseHandler {
        public abstract void execute(PiPiMessage message);
    }

    /**
     * Stores the notice list and turns the red dot on when any notice is unread. The first notice
     * in the list is shown as a banner only if it has been neither popped up nor read; it is then
     * marked popped up and saved, so it appears once across openings.
     */
    private void refreshNotice(ArrayList<PiPiNotice> piPiNotices) {

        mPiPiNotices = piPiNotices;
        if(mPiPiNotices != null && mPiPiNotices.size() > 0) {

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

            PiPiNotice tempNotice = mPiPiNotices.get(0);
            if (tempNotice.ismIsPopup() || tempNotice.ismIsRead()){
            }else{
                mNoticeLayout.setVisibility(View.VISIBLE);
                try {
                    EmojiUtil.handlerEmojiText(mNoticeTitle, tempNotice.getmTitle(),this, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    EmojiUtil.handlerEmojiText(mNoticeContent, tempNotice.getmContent(),this, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mNotceTime.setText(AppUtil.sessionTime(tempNotice.getmTime()));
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
        // failure the loading dialog is dismissed, a toast is shown and the view is never created. A
        // successful result with a null consultant does nothing.
        mIsConsultant = getIntent().getBooleanExtra("is_consultant", false);

        // Registered before the view exists, so onMessageReceived may be called before init has
        // run.
        PiPiChatMessageManager.getInstance().addObserver(this);
        mChatMessageProcessor = new ChatMessageProcessor();

        // Other sessions build the view at once. A consultant chat first asks the server for a
        // free consultant, and the success callback inserts the session, records its ID, builds
        // the view and subscribes, in that order.
        if(!mIsConsultant) {
           createView();
        }else{
            mLoadingDialog = new PiPiLoadingDialog(this);
            // The dialog is dismissed in requestConsultantReady's callback, or here when the request
            // fails.
            mLoadingDialog.show();
            PiPiConsultantManager.getInstance().requestConsultantFree(new PiPiConsultantManager.ConsultantFreeCallback() {
                @Override
                public void callback(PiPiResult piPiResult, PiPiConsultant piPiConsultant) {
                    if(piPiResult.isSucceeded()){
                        // insertSession must come before createView: init looks the session up by
                        // mConsultantID, which exists only once insertSession has stored it.
                        if(piPiConsultant != null){
                            insertSession(piPiConsultant);
                            mConsultantID = "consultant" + piPiConsultant.getID();
                            createView();
                            subscribe(piPiConsultant);
                        }
                    }else{
                        mLoadingDialog.dismiss();
                        AppUtil.showToast(ClassChatActivity.this, piPiResult.getMessage().toString());
                    }
                }
            });
        }

    }

    /**
     * Subscribes to the consultant's topic with quality of service 2, the MQTT exactly-once level.
     * Success tells the server the client is ready; each failure calls this method again at once.
     * An empty topic makes no request, so requestConsultantReady is not reached.
     */
    private void subscribe(final PiPiConsultant consultant) {

        try {

            if (!TextUtils.isEmpty(consultant.getmTopicAddress())){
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
            e.printStackTrace();
        }

    }

    /**
     * Reports to the server that the client is ready for this consultant. A failure is shown as a
     * toast. In both cases the loading dialog opened in onCreate is dismissed here.
     */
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
                if(mLoadingDialog != null)
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Fetches consultant details; only a failure has a visible effect, a toast with the server
     * message.
     */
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
     * Builds a local session with ID "consultant" + ID, the consultant's name as title and their
     * topic, timestamped in seconds. It is stored, the consultant record is queued for insertion,
     * and a broadcast announces the new session to other screens.
     */
    private void insertSession(PiPiConsultant consultant) {
        PiPiSession piPiSession = new PiPiSession();
        piPiSession.setID("consultant" + consultant.getID());
        piPiSession.setmLastUpdateTime(System.currentTimeMillis()/1000);
        piPiSession.setmTitle(consultant.getmName());
        piPiSession.setmTopic(consultant.getmTopicAddress());
        piPiSession.setmConsultantID(consultant.getID());
        PiPiSessionManager.getInstance().insertSession(piPiSession);
        PiPiMessageManager.getInstance().addInsertConsultantTask(consultant);
        PiPiBrocastReceiverManager.sendNewSessionBrocast(piPiSession);

    }

    /**
     * The face fragment is added to the container that init binds as mEmojiLayout, so init must
     * run first.
     */
    private void createView() {
        init();
        initLongClick();
        FaceFragment faceFragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_group_chat_face_container, faceFragment).commit();
    }


    /**
     * Binds the recording overlay used by VoiceTouchListener and the RECORD_* cases. The listener
     * is attached in init before this runs, which is fine because a touch can only come later.
     */
    private void initLongClick() {
        mRecordLayout = findViewById(R.id.activity_group_chat_record_layout);
        mVoiceTimeText = (TextView) findViewById(R.id.press_record_voice_times);
        mRecordTimeText = (TextView) findViewById(R.id.press_record_time);
        mRecordImage = (ImageView) findViewById(R.id.press_record_record_img);
        mRecordTipsText = (TextView) findViewById(R.id.press_record_voice_tips);
        mRecordProgressbar = (ProgressBar) findViewById(R.id.press_record_progressbar);

    }

    /**
     * Builds the screen in a fixed order: receiver, session lookup, views and listeners, then the
     * list and adapter. Finally it clears the session's unread count and posts mRunnable. The
     * adapter is created with mPiPiMessage, so that list must be created before it.
     */
    private void init() {
        mViewTable = new HashMap<>();
        mCount = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction("message");
        filter.addAction("send_evaluation");
        // Only a sender that holds the app's signature permission reaches the receiver.
        registerReceiver(receiver, filter, "pipi.weightlimit.permission.MESSAGE", null);
        mPiPiMessage = new ArrayList<>();
        mIsHasContent = getIntent().getBooleanExtra("is_send", false);
        mPiPiLink = (PiPiLink) getIntent().getSerializableExtra("link");
        mContent = getIntent().getStringExtra("content");
        // A session ID from the intent comes first. Only when it is missing does the consultant ID
        // set by onCreate's callback stand in.
        String sessionID = getIntent().getStringExtra("session_id");
        if (TextUtils.isEmpty(sessionID) && !TextUtils.isEmpty(mConsultantID)) {
            sessionID = mConsultantID;
        }
        // Marks this session as the open one; back, the title back button and
        // scrollToFinishActivity reset it to "".
        PiPiSessionManager.getInstance().setCurrentSessionID(sessionID);
        mPiPiSession = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
        if (mPiPiSession != null) {
            mTopic = mPiPiSession.getmTopic();
        }
        System.out.println("PiPiCircleFragment topic2 = " + mTopic);
        mImagePaths = new ArrayList<>();
        mMediaPlayer = new MediaPlayer();
        mScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        System.out.println("mScreenWidth = " + mScreenWidth);

        // Top
        mRootView = findViewById(R.id.activity_group_chat_content_view);
        mNewPoint = findViewById(R.id.home_title_new_point);
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mTitleImg = (ImageView) findViewById(R.id.home_title_img);
        mTitleImg.setVisibility(View.VISIBLE);
        mTitleImg.setBackgroundResource(R.mipmap.group_icon);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mBackBtn.setVisibility(View.VISIBLE);
        // Consultant chats hide the title image, so the title-image click, which has no consultant
        // case, is not reachable for them.
        if (mPiPiSession != null) {
            mTitle.setText(mPiPiSession.getmTitle());
            if (mPiPiSession.getID().startsWith("consultant")) {
                mTitleImg.setVisibility(View.GONE);
            } else {
                mTitleImg.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the title only redraws the list.
        mTitle.setOnClickListener(new NoFastClickListener() {
            @Override
            public void noFastClick(View v) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                System.out.println("class chat activity number = " + number);
            }
        });
        mBackBtn.setOnClickListener(this);
        mTitleImg.setOnClickListener(this);

        // Normal bottom btn and edit
        mBottomNormalLayout = findViewById(R.id.activity_group_chat_normal_bottom_layout);
        mBottomNormalLayout.setVisibility(View.VISIBLE);
        mMoreBottomLayout = findViewById(R.id.activity_group_chat_more_layout);
        mSpeakLayout = findViewById(R.id.activity_group_chat_press_to_speak_layout);
        // Holding this layout records a voice message; the whole gesture is handled by
        // VoiceTouchListener.
        mSpeakLayout.setOnTouchListener(new VoiceTouchListener());
        mEditLayout = findViewById(R.id.activity_group_chat_edittext_layout);
        mEditText = (EditText) findViewById(R.id.activity_group_chat_edit);
        mVoiceBtn = (ImageView) findViewById(R.id.activity_group_chat_set_mode_voice);
        mKeyboardBtn = (ImageView) findViewById(R.id.activity_group_chat_set_mode_keyboard);
        mSendBtn = (Button) findViewById(R.id.activity_group_chat_send);
        mMoreBtn = (ImageView) findViewById(R.id.activity_group_chat__more);
        mEmojiBtn = (ImageView) findViewById(R.id.activity_group_chat_emoji);

        // More bottom layout
        mClassFileText = (TextView) findViewById(R.id.activity_group_chat_coach_text);
        mCoachFileLayout = findViewById(R.id.activity_group_chat_coach_file_layout);
        mCoachFileLayout.setOnClickListener(this);
        mStudentFileLayout = findViewById(R.id.activity_group_chat_student_file_layout);
        mStudentFileLayout.setOnClickListener(this);
        mHurryCardLayout = findViewById(R.id.activity_group_chat_choose_hurry_meal_layout);
        mHurryCardLayout.setOnClickListener(this);
        mAddCardLayout = findViewById(R.id.activity_group_chat_choose_add_meal_layout);
        mAddCardLayout.setOnClickListener(this);
        mCamreaLayout = findViewById(R.id.activity_group_chat_camera_layout);
        mCamreaLayout.setOnClickListener(this);
        mPhotoLayout = findViewById(R.id.activity_group_chat_choose_picture_layout);
        mPhotoLayout.setOnClickListener(this);
        mGroupMaterialsLayout = findViewById(R.id.activity_group_chat_group_materials_layout);
        mGroupMaterialsLayout.setOnClickListener(this);
        mSendNotificationLayout = findViewById(R.id.activity_group_chat_choose_send_notification_layout);
        mSendNotificationLayout.setOnClickListener(this);
        mStudentPiPiAdviceLayout = findViewById(R.id.activity_group_chat_student_pipi_advice_layout);
        mStudentPiPiAdviceLayout.setOnClickListener(this);

        // Notice
        mNoticeLayout = findViewById(R.id.activity_group_chat_notice_layout);
        mMaterialsLayout = findViewById(R.id.activity_group_chat_coach_materials_layout);
        mMaterialsLayout.setOnClickListener(this);
        mCloseNotice = (ImageView) findViewById(R.id.activity_group_chat_notice_close);
        mCloseNotice.setOnClickListener(this);
        mMoreNotice = (ImageView) findViewById(R.id.activity_group_chat_notice_more);
        mMoreNotice.setOnClickListener(this);
        mNoticeTitle = (TextView) findViewById(R.id.activity_group_chat_notice_title);
        mNoticeContent = (TextView) findViewById(R.id.activity_group_chat_notice_content);
        mNotceTime = (TextView) findViewById(R.id.activity_group_chat_notice_time);
        mConsultantLayout = findViewById(R.id.activity_group_chat_group_evaluation_consultant_layout);
        mConsultantLayout.setOnClickListener(this);

        mEditText.setOnClickListener(this);
        mVoiceBtn.setOnClickListener(this);
        mKeyboardBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mEmojiBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(new NoFastClickListener() {
            @Override
            public void noFastClick(View v) {
                // Sends the raw text, spaces included; sendTextMessage drops only completely empty
                // text.
                sendTextMessage(mEditText.getText().toString());
            }
        });

        // Emoji bottom layout
        mEmojiLayout = findViewById(R.id.activity_group_chat_face_container);
        mEmojiLayout.setOnClickListener(this);

        // New message
        mNewMessageCount = (TextView) findViewById(R.id.activity_group_chat_new_message_count);
        mAtMessageCount = (TextView) findViewById(R.id.activity_group_chat_new_at_count);
        mCardMessageCount = (TextView) findViewById(R.id.activity_group_chat_new_card_count);
        mNewMessageLayout = findViewById(R.id.activity_group_chat_new_message_layout);
        mAtMessageLayout = findViewById(R.id.activity_group_chat_new_at_layout);
        mCardMessageLayout = findViewById(R.id.activity_group_chat_new_card_layout);
        mNewMessageLayout.setOnClickListener(this);
        mAtMessageLayout.setOnClickListener(this);
        mCardMessageLayout.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("ClassChatActivity edittext beforeTextChanged" + s + "   start=" + start
                        + "   after=" + after + "   count=" + count);
                // Example: the text "hi @Amy x" with the space at index 7 deleted. The last '@'
                // before it is at 3, "Amy" matches a member, and "hi " + " x" = "hi  x" is written
                // back with the cursor at the end. Any exception is swallowed, so an odd edit
                // simply falls through.
                try {
                    // Deleting the space after an "@nickname" removes the whole mention
                    if (mMembers != null && !TextUtils.isEmpty(s) && after == 0
                            && s.charAt(start) == ' ') {
                        int cStart = s.toString().lastIndexOf("@", start);
                        if (cStart != -1) {
                            System.out.println("ClassChatActivity edittext beforeTextChanged cstart = " + cStart
                                    + "   start = " + start);
                            CharSequence tmp = s.subSequence(cStart, start);
                            if (cStart < start) {
                                tmp = s.subSequence(cStart + 1, start);
                                for (int i = 0; i < mMembers.size(); i++) {
                                    if (tmp.toString().equals(mMembers.get(i).getmPiPiUser().getmNickName())) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(s.subSequence(0, cStart));
                                        sb.append(s.subSequence(start, s.length()));
                                        // Set before setText so the onTextChanged call caused by
                                        // this rewrite does not scan for '@'.
                                        mIsBackAt = true;
                                        mEditText.setText(sb.toString());
                                        mEditText.setSelection(sb.toString().length());
                                        break;
                                    }
                                }
                            }
                            System.out.println("ClassChatActivity edittext beforeTextChanged tmp = " + tmp);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("ClassChatActivity edittext onTextChanged" + s + "   start=" + start + "   before="
                        + before + "   count=" + count);
                // The send button replaces the more button only while the text has non-space
                // characters.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mMoreBtn.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.VISIBLE);
                } else {
                    mMoreBtn.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                }
                // mIsBackAt is true when code, not the user, put a mention in the text. It is
                // cleared again by the setMode methods, by a tap on the edit field and by
                // sendTextMessage's paths through them.
                if (!mIsBackAt) {
                    System.out.println("ClassChatActivity edittext onTextChanged 11111111111");
                    mIsBackAt = false;
                    // Typing "@" opens the member list to pick someone to mention
                    if (mIsClass || mIsGroup) {
                        // Only the characters just inserted, s[start, start+count), are scanned.
                        // Pasting "a@b" therefore opens the picker too, and two '@' in one paste
                        // open it twice. The picker answers on REQUEST_CODE with RESULT_CODE_AT.
                        CharSequence tmpStr = s.subSequence(start, start + count);
                        if (tmpStr != null) {
                            for (int i = 0; i < tmpStr.length(); i++) {
                                if (tmpStr.charAt(i) == '@' && mPiPiSession != null) {
                                    String classID = mPiPiSession.getmClassID();
                                    String groupID = mPiPiSession.getmGroupID();
                                    if (!TextUtils.isEmpty(classID)) {
                                        PiPiActivityManager.getInstance()
                                                .showClassMemberListActivity(ClassChatActivity.this, classID, REQUEST_CODE);
                                    } else if (!TextUtils.isEmpty(groupID)) {
                                        PiPiActivityManager.getInstance()
                                                .showGroupMemberListActivity(ClassChatActivity.this, groupID, REQUEST_CODE);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action sends non-blank text and shows a toast otherwise. It
                // returns true either way, so the keyboard does nothing more.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        sendTextMessage(mEditText.getText().toString());
                    } else {
                        AppUtil.showToast(ClassChatActivity.this, "请输入内容");
                    }
                    return true;
                }
                return false;
            }
        });

        // List view and chat adapter
        mListView = (XListView) findViewById(R.id.activity_group_chat_listview);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mAdapter = new ChatAdapter(this, mPiPiMessage);
        mListView.setAdapter(mAdapter);
        // Touching the list closes the more panel first, otherwise the emoji panel. It returns
        // false so scrolling and clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsMoreShow) {
                    setModeHideMore();
                } else if (mIsEmojiShow) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println(" setOnScrollListener visibleItemCount totalItemCount = "
                        + totalItemCount + "    messgage count = "
                        + mPiPiMessage.size() + "  mVisibleCount = "
                        + mVisibleCount + "  visibleItemCount = "
                        + visibleItemCount + "  set value "
                        + (totalItemCount == mPiPiMessage.size() + 2 && mVisibleCount == 0));
                // The list holds a header and a footer besides the messages
                if (totalItemCount == mPiPiMessage.size() + 2 && mVisibleCount == 0) {
                    // Example: with 20 messages, totalItemCount is 22. The first call that sees 22
                    // records the first visible position and posts the visible row count for the
                    // unread banner.
                    mVisibleCount = firstVisibleItem;
                    Message msg = Message.obtain();
                    msg.what = NEW_MESSAGE_INFO;
                    msg.obj = visibleItemCount;
                    mHandler.sendMessage(msg);
                }
                // Posted on every scroll event, so NOTICE_READ runs often while the user scrolls.
                Message msg = Message.obtain();
                msg.what = NOTICE_READ;
                msg.obj = firstVisibleItem;
                mHandler.sendMessage(msg);
            }
        });
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Resets the session's unread count as soon as the chat opens and saves it. mPiPiSession
        // must be non-null at this point.
        clearNewMessageCount();
        mScreenWidth = Integer.valueOf(PiPiDeviceInfo.getScreenWidth());
        // View.post runs once the view is attached, and the extra handler post queues mRunnable
        // behind that, after init has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(mRunnable);
            }
        });
    }

    /**
     * Applies panel visibility for the current session kind and mIsCoach. Group, user and
     * consultant chats derive mIsCoach from the coach star here. It runs at least twice per
     * setView, once at once and once when the SSID answer arrives, so it must stay idempotent.
     */
    private void setMoreIcons() {
        if (mIsClass) {
            if (mIsCoach) {
                mCoachFileLayout.setVisibility(View.VISIBLE);
                mSendNotificationLayout.setVisibility(View.VISIBLE);
                mHurryCardLayout.setVisibility(View.VISIBLE);
                mMaterialsLayout.setVisibility(View.VISIBLE);
                mStudentFileLayout.setVisibility(View.GONE);
                mAddCardLayout.setVisibility(View.GONE);
            } else {
                mStudentFileLayout.setVisibility(View.VISIBLE);
                mAddCardLayout.setVisibility(View.VISIBLE);
                mCoachFileLayout.setVisibility(View.GONE);
                mSendNotificationLayout.setVisibility(View.GONE);
                mHurryCardLayout.setVisibility(View.GONE);
                mMaterialsLayout.setVisibility(View.GONE);
                // A student in a class sees the advice entry only with a known SSID and isSecond =
                // 1.
                if (!TextUtils.isEmpty(mStudentSSID) && mIsSecond) {
                    mStudentPiPiAdviceLayout.setVisibility(View.VISIBLE);
                } else {
                    mStudentPiPiAdviceLayout.setVisibility(View.GONE);
                }
            }
        } else if (mIsGroup) {
            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
            int star = PiPiCurrentUserManager.getInstance()
                    .getUser().getmCoachStar();
            if (star > 0) {
                mIsCoach = true;
                mGroupMaterialsLayout.setVisibility(View.VISIBLE);
            } else {
                mIsCoach = false;
                if (!TextUtils.isEmpty(mStudentSSID) && mIsSecond) {
                    mGroupMaterialsLayout.setVisibility(View.VISIBLE);
                } else {
                    mGroupMaterialsLayout.setVisibility(View.GONE);
                }
            }

            mAddCardLayout.setVisibility(View.GONE);
            mSendNotificationLayout.setVisibility(View.GONE);
            mHurryCardLayout.setVisibility(View.GONE);
            mCoachFileLayout.setVisibility(View.GONE);
            mStudentFileLayout.setVisibility(View.GONE);
            mMaterialsLayout.setVisibility(View.GONE);
        } else if (mIsUser) {

            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
            int star = PiPiCurrentUserManager.getInstance()
                    .getUser().getmCoachStar();
            if (star > 0) {
                mIsCoach = true;
                mGroupMaterialsLayout.setVisibility(View.VISIBLE);
            } else {
                mIsCoach = false;
                if (!TextUtils.isEmpty(mStudentSSID) && mIsSecond) {
                    mGroupMaterialsLayout.setVisibility(View.VISIBLE);
                } else {
                    mGroupMaterialsLayout.setVisibility(View.GONE);
                }
            }

        } else if (mIsConsultant) {
            mStudentPiPiAdviceLayout.setVisibility(View.GONE);
            // A consultant-side user never gets the expiry notice because mIsTimeOut is forced
            // true. A student's value comes from the server through checkEvaluationState.
            if (PiPiCurrentUserManager.getInstance()
                    .getUser().getmCoachStar() > 0) {
                mIsCoach = true;
                mIsTimeOut = true;
                mConsultantLayout.setVisibility(View.VISIBLE);
                mGroupMaterialsLayout.setVisibility(View.VISIBLE);
            } else {
                mIsCoach = false;
                mAddCardLayout.setVisibility(View.VISIBLE);
                checkEvaluationState();
            }
        }
    }

    /**
     * Finds the current user in members and sets mIsCoach from their identity key; with null or
     * empty members it keeps the previous value. It then applies the panel at once and again when
     * the SSID request answers.
     */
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
                // Only a successful SSID answer updates mIsSecond; a failure leaves the panel as
                // first applied.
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

    /**
     * Sets mIsTimeOut from enableConsult on success. Until the answer arrives it keeps its
     * previous value, false by default, so sends made in that gap also add the expiry notice.
     */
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

    /**
     * Adds a local WELCOME row with the expiry text. It goes through setMessageContent and the
     * manager directly rather than doSendMessage, so it does not call itself again.
     */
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


    /**
     * Asks for page mIndex with 20 messages. The callback's thread is not known here, so the
     * result travels through REFRESH_UI. A null result posts nothing, and mIndex does not advance.
     */
    private void loadData(final boolean isBottom) {
        if (null != mPiPiSession) {
            PiPiMessageManager.getInstance().addQueryMessagesTask(mPiPiSession.getID(), mIndex, 20, new PiPiMessageManager.QueryMessagesCallback() {
                @Override
                public void callback(ArrayList<PiPiMessage> messages) {
                    if (null != messages) {
                        Message msg = Message.obtain();
                        msg.what = REFRESH_UI;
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

    /**
     * Merges a loaded page into mPiPiMessage and updates the jump banners. Any message not
     * confirmed as SUCCESS is shown as FAILED, so a send left pending in storage offers a resend.
     * It ends by sending any pending link or text from the intent.
     */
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
            // Only the first page computes the banners. Example: of 20 messages, those at 15–19
            // unread gives index 15 and count 5; if 17 names the user, mAtMessageIndex becomes 17.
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

                            // The coach collects unread meal, sports and weight cards. A student
                            // collects unread comments whose card owner is the student, found from
                            // whichever comment field is set.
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

                // The @ banner is only turned on here; a tap on it hides it.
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
                // Selecting the page size keeps roughly the rows the user was looking at in place
                // after the prepend. For the first page the queued REFRESH can still move to the
                // bottom afterwards.
                mListView.setSelection(messages.size());
            }
        }

        // Advances even for an empty page, so the next pull asks for the following page.
        mIndex++;
        if (mPiPiLink != null) {
            sendLinkMessage(mPiPiLink);
            mPiPiLink = null;
        }
        if (!TextUtils.isEmpty(mContent)) {
            sendTextMessage(mContent);
            mContent = null;
        }
    }

    /**
     * The observer path for new messages. Turning auto-scroll off first means the REFRESH posted
     * by the handler picks the transcript mode from the list's position. Types without a handler,
     * and messages for other sessions, are ignored.
     */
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

    /**
     * Pull-to-refresh loads the next older page without forcing the list to the bottom.
     */
    @Override
    public void onRefresh() {
        mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
        loadData(false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Back closes the more panel, then the emoji panel, and only then leaves, clearing the
     * open-session marker.
     */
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
            // A tap on the edit field leaves mention mode, returns to auto-scroll and closes both
            // panels so the keyboard has room.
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
                // Opening emoji forces text mode and closes the more panel; a second tap only
                // hides the emoji panel.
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
                // Each picked file is replaced by a scaled copy before sending; all picked images
                // go out in one sendPicture call.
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
                // Request 70 expects result 26 with a "content" extra, which is sent as text.
                startActivityForResult(intent, 70);
            }
            break;
            case R.id.activity_group_chat_group_evaluation_consultant_layout:
                showEvaluationDialog();
                break;
            case R.id.activity_group_chat_student_file_layout: {
                Intent intent = new Intent();
                // Opens a fixed web page in PiPiWebViewActivity; the result of request 0 is not
                // handled.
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
                // The card flow answers on REQUEST_CODE with one of the breakfast, lunch, dinner,
                // sports or weight result codes.
                startActivityForResult(intent, REQUEST_CODE);
            }
            break;
            case R.id.activity_group_chat_choose_hurry_meal_layout: {
                Intent intent = new Intent();
                intent.putExtra("class_id", mPiPiSession.getmClassID());
                intent.setClass(this, ClassNoCardActivity.class);
                startActivityForResult(intent, REQUST_CODE_NO_CARD);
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
                    // Positions are one higher than list indexes because of the list header.
                    // Example: an unread index of 7 scrolls to position 8.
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
                    // The banner is visible only while the list has entries. Each tap jumps to the
                    // oldest one, removes it, and updates the count label for the coach or the
                    // student.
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
                // Class, group and user chats open their own info screens; every path uses request
                // 66, whose results cover notices, comments and renames.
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
	
	/**
	 * Handles results by request code. REQUEST_CODE covers cards, comments, the @ picker and
	 * recognition, which returns 26; the camera code sends the new photo; 66 covers notices,
	 * comments, renames and notice read state; 70 returns materials text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_CODE == requestCode){
			if((RESULT_CODE_BREAKFAST== resultCode) ||(RESULT_CODE_LAUNCH==resultCode)||(RESULT_CODE_DINNER==resultCode)){
				sendMealMessage(data);
			}else if(RESULT_CODE_SPORTS== resultCode){
				sendSportsMessage(data);
			}else if(RESULT_CODE_WEIGHT== resultCode){
				sendWeightMessage(data);
			}else if(RESULT_CODE_COMMENT_MEAL== resultCode){
				sendMealCommentMessage(data);
			}else if(RESULT_CODE_COMMENT_SPORT== resultCode){
				sendSportCommentMessage(data);
			}else if(RESULT_CODE_COMMENT_WEIGHT== resultCode){
				sendWeightCommentMessage(data);
			}else if(RESULT_CODE_AT == resultCode){
				String nickname = data.getStringExtra("nickname");
				mIsBackAt = true;
				setModeKeyBoard();
				mEditText.append(nickname + " ");
			}else if(26 == resultCode){
				String content = data.getStringExtra("content");
				sendTextMessage(content + "@" + mAtUserName + " ");
			}
		}
		
		if(CAMERA_REQUEST_CODE == requestCode){
			if(Activity.RESULT_OK == resultCode){
				
				// Rebuilds the path openCamera gave the camera. The file's size and format are not
				// checked before it is scaled.
				File file = new File(path + fileName);
				mImagePaths.add(ImageUtils.scalImage(file.getAbsolutePath()));
				
				sendPicture(mImagePaths);
			}
		}
		
		if(REQUST_CODE_NO_CARD==requestCode){
			if(RESULT_CODE_NO_CARD == resultCode){
				String str=data.getStringExtra("user_content");
				sendTextMessage(str);
			}
		}
		
		if((REQUST_CODE_GROUP_INFO == requestCode)&&(RESULT_CODE_GROUP_INFO == resultCode)){
			
			PiPiMessage message = (PiPiMessage) data.getSerializableExtra("message");
			ChatMessageBaseHandler handler = mChatMessageProcessor.getHandler(message.getType());
			// A NOTIFICATION goes to its handler regardless of session. It also goes through the
			// session-matched path below, so for the current session it is handled on both paths.
			if((message.getType() == Type.NOTIFICATION)&& (handler != null)){
				handler.execute(message);
			}
			if(handler != null){
				String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
				String currentSessionID = mPiPiSession.getID();
				if(sessionID.equals(currentSessionID)){
					handler.execute(message);
				}
			}
			
		}
		if((66 == requestCode)&&(67==resultCode)
				&& (data != null)){
			PiPiMessage message = (PiPiMessage) 
					data.getSerializableExtra("message");
			Message msg = Message.obtain();
			msg.what = SHOW_NOTICE;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}
		
		if((70 == requestCode)&& (26==resultCode)){
			String content = data.getStringExtra("content");
			sendTextMessage(content);
		}
		
		if(66 == requestCode){
			if(RESULT_CODE_COMMENT_MEAL == resultCode){
				sendMealCommentMessage(data);
			}
			else if(RESULT_CODE_COMMENT_SPORT == resultCode){
				sendSportCommentMessage(data);
			}
			else if(resultCode== RESULT_CODE_COMMENT_WEIGHT){
				sendWeightCommentMessage(data);
			}
		}
		
		// Result 2 re-reads the first notice of the class so the red dot matches its read state.
		if((66 == requestCode)&&(2==resultCode)){
			if(!TextUtils.isEmpty(mPiPiSession.getmClassID())){
				PiPiMessageManager.getInstance().addQueryFirstNoticeTask(
						mPiPiSession.getmClassID(), 
						new QueryFirstNoticeCallback(){

					@Override
					public void callback(PiPiNotice notice) {
						if(notice != null){
							boolean isRead = true;
							if(!notice.ismIsRead()){
								isRead = false;
							}
							Message message = Message.obtain();
							message.what = RESULT_NOTICE_MSG;
							message.obj = isRead;
							mHandler.sendMessage(message);
						}
					}
					
				});
			}
		}
		
		// A rename is applied through NEW_NAME, which ignores empty names.
		if((66 == requestCode)&&(69==resultCode)){
			String newName = data.getStringExtra("name");
			if(!TextUtils.isEmpty(newName)){
				Message msg = Message.obtain();
				msg.what = NEW_NAME;
				msg.obj = newName;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends every path in mImagePaths. Each message is stamped, added to the list, marked read and
	 * stored at once with the local path and size, so its row shows before the upload. The upload
	 * and real send run later in SendImageFactory, and a single refresh follows the loop.
	 */
	private void sendPicture(ArrayList<String> urls){
		System.out.println("sendPicture urls22222 = " + mImagePaths.toString());
		for(String url : mImagePaths){
			PiPiMessage message = new PiPiMessage();
			PiPiImage image = new PiPiImage();
			image.setmPath(url);
			image.setmWidth(ImageUtils.getImageWidth(url));
			image.setmHeight(ImageUtils.getImageHeight(url));
			message.setmPiPiImage(image);
			message.setType(Type.PICTURE);
			message = setMessageContent(false, message);
			message.setmIsRead(true);
			PiPiChatMessageManager.getInstance().insertMessage(message);
			SendImageFactory factory = new SendImageFactory(url,message);
			PPThreadUtil.getInstance(1).addTask(factory);
		}
		refresh(true);
	}
	
	/**
	 * Builds a VOICE message from an uploaded URL and a length in whole seconds.
	 */
	private void sendVoice(String url,int duration){
		PiPiMessage message = new PiPiMessage();
		PiPiVoice voice = new PiPiVoice();
		voice.setmUrl(url);
		voice.setmSeconds(duration);
		message.setmPiPiVoice(voice);
		message.setType(Type.VOICE);
		sendMessage(message);
	}
	
	
	/**
	 * The cast and the debug toString sit inside one try, so a missing extra, a null data or
	 * another type all leave foodCard null and nothing is sent.
	 */
	private void sendMealMessage(Intent data){
		if(data != null){
			PiPiFoodCard foodCard= null;
			try{
				foodCard = (PiPiFoodCard) data.getSerializableExtra(
								"food_card");
				System.out.println("AddCardActivity main foodcard2 = "+ foodCard.toString());
			}catch(Exception e){
				
			}
			
			if(foodCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiFoodCard(foodCard);
				message.setType(Type.ADD_MEAL);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendMealCommentMessage(Intent data){
		if(data!= null){
			PiPiFoodCard mealCard = null;
			try{
			    mealCard =  (PiPiFoodCard) data.
						getSerializableExtra("meal_card_comment");
			    System.out.println("CommentFoodCardActivity mPiPiCard3 = " + mealCard.toString());
			}catch(Exception e){
				
			}
			if(mealCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiFoodComment(mealCard);
				message.setType(Type.COMMENT_MEAL);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendSportsMessage(Intent data){
		if(data != null){
			PiPiSportsCard sportsCard = null;
			try{
				sportsCard = (PiPiSportsCard) data.
						getSerializableExtra("sports_card");
			}catch(Exception e){
				
			}
			
			if(sportsCard != null){
				
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiSportsCard(sportsCard);
				message.setType(Type.SPORTS);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendSportCommentMessage(Intent data){
		if(data != null){
			PiPiSportsCard sportsCard = null;
			try{
				sportsCard = (PiPiSportsCard) data.
						getSerializableExtra("sport_card_comment");
			}catch(Exception e){
				
			}
			if(sportsCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiSportsComment(sportsCard);
				message.setType(Type.COMMENT_SPORT);
				sendMessage(message);
			}
		}
	}
	
	/**
	 * Unlike the other card senders there is no null check on data. The getSerializableExtra call
	 * sits inside the try, so a null data also ends with nothing sent.
	 */
	private void sendWeightMessage(Intent data){
		PiPiWeightCard weightCard = null;
		try{
			weightCard = (PiPiWeightCard)
					data.getSerializableExtra(
							"weight_card");
		}catch(Exception e){
			
		}
		if(weightCard != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiWeightCard(weightCard);
			message.setType(Type.WEIGHT);
			sendMessage(message);
		}
	}
	
	private void sendWeightCommentMessage(Intent data){
		if(data != null){
			PiPiWeightCard weightCard = null;
			try{
				 weightCard = (PiPiWeightCard) 
						 data.getSerializableExtra(
								 "weight_card_comment");
			}catch(Exception e){
				
			}
			if(weightCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiWeightComment(weightCard);
				message.setType(Type.COMMENT_WEIGHT);
				sendMessage(message);
			}
		}
	}
	
	private void sendLinkMessage(PiPiLink link){
		if(link != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiLink(link);
			message.setType(Type.LINK);
			sendMessage(message);
		}
	}
	
	/**
	 * Builds the fixed evaluation link whose URL carries the custom scheme that the adapter's LINK
	 * branch checks, so a receiver's tap opens ChooseSexActivity.
	 */
	private void sendEvaluationMessage(){
		PiPiLink evaluation = new PiPiLink();
		evaluation.setmUrl("pipifit://evaluation");
		evaluation.setmTitle("测一测|看看我能瘦几斤");
		evaluation.setmContent("填写基本信息，就知道能瘦多少斤。");
		PiPiImage image = new PiPiImage();
		image.setmUrl("http://img.app.example/default/report.png");
		evaluation.setmImage(image);
		
		PiPiMessage message = new PiPiMessage();
		message.setmPiPiLink(evaluation);
		message.setType(Type.LINK);
		sendMessage(message);
	}
	
	private void sendReportMessage(PiPiLink link){
		if(link != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiLink(link);
			message.setType(Type.LINK);
			sendMessage(message);
		}
	}

	private void sendTextMessage(String str){
		if(!TextUtils.isEmpty(str)){
			PiPiMessage message = new PiPiMessage();
			PiPiText text = new PiPiText();
			text.setmContent(str);
			if(str.contains("@")){
				str.split("@");
				int j =0;
				ArrayList<String> name = new ArrayList<String>();
				// collect every "@name" up to the next space (or the end of the text)
				while(true)
				{	
				    j=str.indexOf("@", j);
				    // A '@' as the last character ends the scan without adding an empty name.
				    if(j == -1 || j >= str.length() -1){  
				        break;  
				    } 
				    int t =  str.indexOf(" ", j);
				    String content;
				    // A mention with no space after it runs to the end of the text, so "@Amy"
				    // yields "Amy" and the loop stops.
				    if(t == -1 && j != -1){
				    	content = str.substring(j+1,str.length() );
				    	name.add(content);
				    	break;
				    }
					content = str.substring(j+1,t );
					name.add(content);
				    j = t;
				}
				ArrayList<String> userID = new ArrayList<String>();
				if (name != null && name.size() > 0) {
					for (int i = 0; i < name.size(); i++) {
						userID.add(PiPiUserDataManager
								.getInstance().getUserIDByName(name.get(i),
										this.mMembers));
					}

					message.setmAtList(userID);
				} 
			}
			message.setmPiPiText(text);
			message.setType(Type.TEXT);
			sendMessage(message);
		}
	}
	
	/**
	 * A resend keeps the message ID and does not append the message again, since it is already in
	 * the list.
	 */
	private void reSendMessage(PiPiMessage message){
		doSendMessage(true, message);
	}
	
	private void sendMessage(PiPiMessage message){
		doSendMessage(false,message);
	}
	
	/**
	 * Stamps an outgoing message: sender, creation and send time in seconds, normal state and
	 * SENDDING status. The receiver is the first non-empty of class, group, user and consultant
	 * ID. A new ID is issued and the message added to the list only when it is not a resend; null
	 * returns null.
	 */
	private PiPiMessage setMessageContent(boolean isResend,PiPiMessage message){
		if(message == null){
			return null;
		}
		message.setmIsReceive(false);
		message.sendStatus = SendingStatus.SENDDING;
		if(!isResend){
			message.setID(PiPiChatMessageManager.getInstance().getMessageID());
		}
		message.setmPiPiSender(PiPiCurrentUserManager.getInstance().getUser());
		message.setmCreateTime(System.currentTimeMillis() / 1000);
		message.setmSendTime(System.currentTimeMillis() / 1000);
		message.setmState(Status.NORMAL);
		
		PiPiIMUser receiver = new PiPiIMUser();
		if(mPiPiSession != null){
			if(!TextUtils.isEmpty(mPiPiSession.getmClassID())){
				PiPiClass tmpClass = PiPiClassDataManager.getInstance().
						getClassInfo(mPiPiSession.getmClassID());
				receiver.setmClass(tmpClass);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmGroupID())){
				PiPIGroup tmpGroup = PiPiGroupDataManager.getInstance().
						getGroupByID(mPiPiSession.getmGroupID());
				receiver.setmGroup(tmpGroup);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmUserID())){
				PiPiUser tmpUser = PiPiUserDataManager.getInstance().
						getUserByID(mPiPiSession.getmUserID());
				receiver.setmUser(tmpUser);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmConsultantID())){
				PiPiConsultant tmpConsultant = PiPiConsultantDataManager.getInstance().
						getConsultantByID(mPiPiSession.getmConsultantID());
				receiver.setmConsultant(tmpConsultant);
			}
		}
		message.setmReceiver(receiver);
		if(!isResend){
			mPiPiMessage.add(message);
		}
		return message;
	}
	
	/**
	 * Auto-scroll is set before sending so the new row comes into view. Clearing the edit text
	 * also resets the send and more buttons through the watcher. setMessageContent adds the row
	 * before the manager call, so it shows as sending at once.
	 */
	private void doSendMessage(boolean isResend,PiPiMessage message){
		if(mListView != null){
			mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		if(message == null){
			return;
		}
		final PiPiMessage tmpMessage = message;
		message.setmIsRead(true);
		message.sendStatus = SendingStatus.SENDDING;
		if(mEditText != null){
			mEditText.setText("");
		}
		PiPiChatMessageManager.getInstance(ClassChatActivity.this).
				sendMessage(isResend, setMessageContent(isResend, message), new IMMessageStateObserver(){

					@Override
					public void onMessageDeliverResult(PiPiResult result,
							PiPiMessage message) {
						// The row is updated through the tmpMessage captured here, not through the
						// callback's message. Only the callback message's ID is stored as the
						// highest seen ID.
						if(result.isSucceeded()){
							tmpMessage.sendStatus = SendingStatus.SUCCESS;
							if(!TextUtils.isEmpty(message.getID())){
								SharedPreferencesUtil.saveMaxMessageID(message.getID());
							}
						}else{
							tmpMessage.sendStatus = SendingStatus.FAILED;
						}
						
						PiPiMessageManager.getInstance().addUpdateMessageTask(
								mPiPiSession.getID(), message);
						// Finds the visible row bound to this message ID and sets its spinner and
						// failure icon at once. A row that is off screen is corrected the next
						// time getView draws it.
						if(!TextUtils.isEmpty(message.getID())){
							// update the row that shows this message
							for(Iterator<View> iterator = mViewTable.keySet().iterator(); iterator.hasNext();){
								
									View keyView = (View) iterator.next();
									String messageID = mViewTable.get(keyView);
									if(!TextUtils.isEmpty(messageID)
											&& messageID.equals(message.getID())){
										ViewHolder viewHolder = (ViewHolder) keyView.getTag();
										if(tmpMessage.sendStatus == SendingStatus.SUCCESS){
											viewHolder.progressBar.setVisibility(View.GONE);
											viewHolder.sendStatus.setVisibility(View.GONE);
										}else if(tmpMessage.sendStatus == SendingStatus.FAILED){
											viewHolder.progressBar.setVisibility(View.GONE);
											viewHolder.sendStatus.setVisibility(View.VISIBLE);
										}
										break;
									}
								}
						}
					}
			
		});
		refresh(true);
		// In a consultant chat without free consultation, every send is followed by the local
		// expiry notice.
		if((mIsConsultant) &&(!mIsTimeOut)){
			sendTimeOutMessage();
		}
	}
	
	/**
	 * Uploads the file at mRecordPath. The length is read from mRecordTime when the callback runs,
	 * so a new press before then changes it. A failed upload sends nothing and shows nothing.
	 */
	private void getVoiceMessage(){
		PiPiUploadVoiceManager.getInstance().uploadAudio(mRecordPath,
				new UploadAudioCallback(){

					@Override
					public void callback(PiPiResult result, String url) {
						if(result.isSucceeded()){
							sendVoice(url,(int) mRecordTime);
						}
					}
					
				});
	}
	
	
	/**
	 * Creates only the last level of the folder. The name is the current time in milliseconds plus
	 * ".jpg", and the full-size photo is written through EXTRA_OUTPUT.
	 */
	private void openCamera(){
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path + fileName)));
	    startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

    /**
     * Held as each row view's tag. Fields cover all row layouts; a given row sets only those it
     * uses. The image upload callback reads it back from the views in mViewTable.
     */
    public class ViewHolder {

        /**
         * The single text line of system rows: revoked, new member, removed member, welcome and
         * consultant wait or info.
         */
        TextView newMemberContent;

        TextView name;

        /**
         * 时间显示布局
         */
        View timeLayout;
        /**
         * 发送的消息时间显示
         */
        TextView timeContent;


        /**
         * Failure icon of outgoing rows. For most types a tap on it opens the resend and delete
         * menu.
         */
        ImageView sendStatus;

        /**
         * Spinner shown while an outgoing message has the SENDDING status.
         */
        ProgressBar progressBar;

        TextView message;

        ImageView image;

        ImageView imageView;
        ImageView headImg;

        View voiceLayout;

        TextView seconds;

        /**
         * Dot shown on received voice rows until the voice is played.
         */
        View hasNew;

        /**
         * Privacy icon shown on weight rows whose permission is 0.
         */
        ImageView sercet;

        /**
         * 关联餐卡
         */
        GridView foodCardGridView;

        View foodCardLayout;

        TextView foodType;

        TextView foodCardText;

        View isOpenDayLayout;

        TextView commentCardText;

        TextView ownName;

        TextView weight;
        TextView bodyfat;
        View weightLayout;


        TextView linkTitle;
        View linkLayout;
        TextView linkContent;
        ImageView linkImage;


        /**
         * Icon showing whether a commented meal card counts as up to standard.
         */
        ImageView quality;
        GridView sportsCardGridView;
    }
	
	/**
	 * mPiPiSession must be non-null here; the change is saved through the message manager.
	 */
	private void clearNewMessageCount(){
			mPiPiSession.setmNewMessageCount(0);
			PiPiMessageManager.getInstance().addUpdateSessionTask(mPiPiSession);
	}
	
	/**
	 * Sends the fixed evaluation link only after the user confirms.
	 */
	private void showEvaluationDialog(){
		new AlertDialog.Builder(ClassChatActivity.this).setTitle("是否发送评估链接")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendEvaluationMessage();
        }    
    }).setNegativeButton("取消", new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            
        }
    }).show();
	}

    /**
     * Splits on '@' and collects each piece after an '@' into a local list. Example: "a@b@c" gives
     * "b" and "c".
     */
    private void getAtUser(String message)
    {
        String[] atUser = message.split("@");
        ArrayList<String> userID = new ArrayList<>();

        for(int i = 0; i < atUser.length; i++)
        {
            if(i == atUser.length - 1)
            {
                break;
            }
            userID.add(atUser[i + 1]);
        }
    }

    /**
     * Posts REFRESH rather than drawing at once, so it is safe from callbacks on other threads and
     * runs after the current work.
     */
    private void refresh(boolean idNeedScrollToBottom)
    {
        Message msg = Message.obtain();
        msg.what = REFRESH;
        msg.obj = idNeedScrollToBottom;
        mHandler.sendMessage(msg);
    }

    /**
     * 默认录音模式
     */
    private void setModeVoice()
    {
        // Voice mode hides the keyboard, the text box and both panels; the more button stays and
        // mention mode ends.
        hideKeyboard();
        mEmojiLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.GONE);
        mEditText.setVisibility(View.GONE);
        mMoreBottomLayout.setVisibility(View.GONE);

        mVoiceBtn.setVisibility(View.GONE);
        mKeyboardBtn.setVisibility(View.VISIBLE);
        mSendBtn.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.VISIBLE);

        mSpeakLayout.setVisibility(View.VISIBLE);

        mIsMoreShow = false;
        mIsBackAt = false;
    }

    /**
     * 设置文字输入模式
     */
    private void setModeKeyBoard()
    {
        // Forces the soft keyboard up and focuses the text box. Showing the more button and hiding
        // send here is undone by the watcher as soon as the text changes.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        //强制显示软键盘
        PiPiUtil.showKeyBoard(this);

        mEditLayout.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        mVoiceBtn.setVisibility(View.VISIBLE);
        mMoreBottomLayout.setVisibility(View.GONE);

        mKeyboardBtn.setVisibility(View.GONE);
        mSpeakLayout.setVisibility(View.GONE);

        mSendBtn.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.VISIBLE);

        mEmojiLayout.setVisibility(View.GONE);

        mIsMoreShow = false;
        mIsBackAt = false;
    }

    /**
     * 设置"更多"模式
     */
    private void setModeMore()
    {
        //设置更多布局显示
        mEmojiLayout.setVisibility(View.GONE);
        // Opening the more panel closes emoji, ends mention mode and keeps the list at the bottom.
        mMoreBottomLayout.setVisibility(View.VISIBLE);

        mIsMoreShow = true;
        mIsBackAt = false;
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * 隐藏更多
     */
    private void setModeHideMore()
    {
        // Closing the more panel also ends mention mode.
        mMoreBottomLayout.setVisibility(View.GONE);
        mIsMoreShow = false;
        mIsBackAt = false;
    }

    /**
     * Checks the window's requested keyboard state rather than whether the keyboard is on screen.
     * It hides it only when some view has focus, then turns off auto-scroll.
     */
    private void hideKeyboard()
    {
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if(ClassChatActivity.this.getCurrentFocus() != null)
            {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
            mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    /**
     * Meal card label for type 0, 1 or 2 (breakfast, lunch or dinner); any other value gives an
     * empty label.
     */
    private String getType(int type)
    {
        String desc = "";

        switch (type)
        {
            case 0:
                desc = "早餐卡";
                break;
            case 1:
                desc = "午餐卡";
                break;
            case 2:
                desc = "晚餐卡";
                break;
            default:
                break;
        }

        return desc;
    }

    @Override
    protected void onDestroy()
    {
        // init() registers the receiver and sets mViewTable; on the consultant path it runs only
        // once a free consultant is found.
        if(receiver != null && mViewTable != null)
        {
            unregisterReceiver(receiver);
        }

        if(mMediaPlayer != null)
        {
            // Stops any voice still playing before the activity goes away.
            mMediaPlayer.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Leaving the screen stops playback, but the row's animation flag stays as it was.
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void scrollToFinishActivity()
    {
        // Swiping the screen away clears the open-session marker like the back button.
        PiPiSessionManager.getInstance().setCurrentSessionID("");
        super.scrollToFinishActivity();
    }

    /**
     * Maps a message type to its handler, keyed by the enum's string form. Every content type
     * shares the text handler, link and evaluation share the link handler, and a type not listed,
     * such as WELCOME, returns null.
     */
    private class ChatMessageProcessor
    {
        private HashMap<String, ChatMessageBaseHandler> mTable = new HashMap<>();

        public ChatMessageProcessor()
        {
            NotificationHandler notificationHandler = new NotificationHandler();
            LinkHandler linkHandler = new LinkHandler();

            TextMessageHandler textMessageHandler = new TextMessageHandler();

            //消息撤回
            RevokeMessageHandler revokeMessageHandler = new RevokeMessageHandler();

            //新成员
            NewMemberHandler newMemberHandler = new NewMemberHandler();

            //删除成员
            RemoveMemberHandler removeMemberHandler = new RemoveMemberHandler();

            mTable.put(String.valueOf(PiPiMessage.Type.TEXT), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.PICTURE), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.VOICE), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.ADD_MEAL), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_MEAL), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.SPORTS), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.WEIGHT), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_SPORT), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_WEIGHT), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.CONSULTANT_WAIT), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.CONSULTANT_INFO), textMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.REVOKE_MESSAGE), revokeMessageHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.NEW_MEMBER), newMemberHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.REMOVE_MEMBER), removeMemberHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.NOTIFICATION), notificationHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.LINK), linkHandler);
            mTable.put(String.valueOf(PiPiMessage.Type.EVALUATION), linkHandler);
        }

        /**
         * This mTable is the processor's own map, always set by the constructor. It is not the
         * activity's table of shown message IDs.
         */
        public ChatMessageBaseHandler getHandler(PiPiMessage.Type type)
        {
            return mTable == null ? null : mTable.get(String.valueOf(type));
        }
    }

    /**
     * Adds a message once per ID, using the activity-level mTable, and marks it received.
     * ChatAdapter later recomputes the direction from the sender, so the user's own messages from
     * another device show as sent.
     */
    private class TextMessageHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            if(newMessage != null && mTable != null && !mTable.containsKey(newMessage.getID()))
            {
                mTable.put(newMessage.getID(), newMessage);
                newMessage.setmIsReceive(true);
                mPiPiMessage.add(newMessage);

                refresh(true);
            }
        }
    }
    /**
     * Marks every message whose ID matches the revoked one as REVOKED and redraws; getView then
     * shows the revoke row for it. A revoke is not deduplicated, and repeating it has no further
     * effect.
     */
    private class RevokeMessageHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            if(newMessage != null && mTable != null)
            {
                for(int i = 0; i < mPiPiMessage.size(); i++)
                {
                    if(newMessage.getmRevokedMessage().getID().equals(mPiPiMessage.get(i).getID()))
                    {
                        mPiPiMessage.get(i).setmState(PiPiMessage.Status.REVOKED);
                    }
                }
                refresh(true);
            }
        }
    }

    /**
     * Same duplicate guard as the text handler; the row lists the new members' nicknames.
     */
    private class NewMemberHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            if(newMessage != null && mTable != null && !mTable.containsKey(newMessage.getID()))
            {
                mTable.put(newMessage.getID(), newMessage);
                newMessage.setmIsReceive(true);
                mPiPiMessage.add(newMessage);

                refresh(true);
            }
        }
    }

    private class RemoveMemberHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            if(newMessage != null && mTable != null && !mTable.containsKey(newMessage.getID()))
            {
                mTable.put(newMessage.getID(), newMessage);
                newMessage.setmIsReceive(true);
                mPiPiMessage.add(newMessage);

                refresh(true);
            }
        }
    }

    /**
     * Links and evaluations are added once per ID and drawn as link cards.
     */
    private class LinkHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            if(newMessage != null && mTable != null && !mTable.containsKey(newMessage.getID()))
            {
                mTable.put(newMessage.getID(), newMessage);
                newMessage.setmIsReceive(true);
                mPiPiMessage.add(newMessage);

                refresh(true);
            }
        }
    }

    /**
     * Notifications are not added to the chat list; the notice bar shows them through SHOW_NOTICE
     * instead.
     */
    private class NotificationHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            Message msg = Message.obtain();
            msg.what = SHOW_NOTICE;
            msg.obj = newMessage;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEmojiDelete()
    {
        String text = mEditText.getText().toString();
        // getSelectionStart returns -1 when there is no selection; the end of the text is then
        // used.
        int cursor = mEditText.getSelectionStart();
        if (cursor < 0)
        {
            cursor = text.length();
        }
        if (cursor > 0)
        {
            // When the text before the cursor ends in "]", everything from the nearest "[" before
            // it to the cursor is removed in one step. Example: "hi[abc]" with the cursor at the
            // end gives index 2, and delete(2, 7) leaves "hi". This acts at the cursor.
            if ("]".equals(text.substring(cursor - 1, cursor)))
            {
                int index = text.lastIndexOf("[", cursor - 1);
                // A "]" with no "[" before it, or with another "]" in between, loses one character
                // through a simulated delete key.
                if (index == -1 || text.lastIndexOf("]", cursor - 2) > index)
                {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    return;
                }
                mEditText.getText().delete(index, cursor);
                return;
            }
            // Any other last character is removed through a simulated delete key, which lets the
            // edit box handle surrogate pairs and spans itself.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    /**
     * Inserts the emoji's text code at the cursor, or appends it when there is no cursor; the code
     * is turned into an image when the message is drawn.
     */
    @Override
    public void onEmojiClick(Emoji emoji)
    {
        if (emoji != null)
        {
            int index = mEditText.getSelectionStart();
            Editable editable = mEditText.getEditableText();
            if (index < 0)
            {
                editable.append(emoji.getContent());
            }
            else
            {
                editable.insert(index, emoji.getContent());
            }
        }
    }

    /**
     * Task queued on PPThreadUtil's worker for one image message. Its execute only posts to a
     * main-looper handler, so the upload request starts on the main thread. It works on the
     * message object already in mPiPiMessage, so updating it updates the row.
     */
    private class SendImageFactory extends PiPiThreadTask
    {
        private String mPath;
        private PiPiMessage mMessage;

        public SendImageFactory(String path, PiPiMessage message)
        {
            mPath = path;
            mMessage = message;
        }

        @Override
        public void execute()
        {
            System.out.println("SendImageFactory exec " + mPath);

            // msg.obj is set, but the handler reads mPath from the task rather than from the
            // message.
            Message msg = Message.obtain();
            msg.obj = mPath;
            handler.sendMessage(msg);
        }

        /**
         * Bound to the main looper explicitly, so it runs on the main thread even though the task
         * may be built or run on a worker.
         */
        private Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                PiPiUploadImageManager.getInstance().uploadSingleImage(mPath, new PiPiUploadImageManager.UploadSingleImageCallback()
                {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiImage> images)
                    {
                        // On success the server's URL, size and MIME type are copied into the
                        // message's existing image before the chat send, so receivers get the
                        // uploaded image.
                        if(result.isSucceeded())
                        {
                            if(images != null && images.size() >= 1)
                            {
                                PiPiImage image = images.get(0);
                                PiPiImage tmpImage = mMessage.getmPiPiImage();
                                tmpImage.setmUrl(image.getmUrl());
                                tmpImage.setmHeight(image.getmHeight());
                                tmpImage.setmWidth(image.getmWidth());
                                tmpImage.setmMime(image.getmMime());
                            }

                            if(mMessage != null)
                            {
                                final PiPiMessage tmpMessage = mMessage;

                                mMessage.setmIsRead(true);
                                mMessage.sendStatus = PiPiMessage.SendingStatus.SENDDING;

                                PiPiChatMessageManager.getInstance().sendPicture(mMessage, new IMMessageStateObserver()
                                {
                                    @Override
                                    public void onMessageDeliverResult(PiPiResult result, PiPiMessage newMessage)
                                    {
                                        if(result.isSucceeded())
                                        {
                                            SharedPreferencesUtil.saveMaxMessageID(newMessage.getID());
                                            tmpMessage.sendStatus = PiPiMessage.SendingStatus.SUCCESS;
                                        }
                                        else
                                        {
                                            tmpMessage.sendStatus = PiPiMessage.SendingStatus.FAILED;
                                        }

                                        PiPiMessageManager.getInstance().addUpdateMessageTask(mPiPiSession.getID(), newMessage);

                                        // As in doSendMessage, the visible row bound to this ID
                                        // gets its spinner and failure icon updated at once.
                                        if(!TextUtils.isEmpty(newMessage.getID()))
                                        {
                                            Iterator<View> keys = mViewTable.keySet().iterator();

                                            while (keys.hasNext())
                                            {
                                                View key = keys.next();
                                                String val = mViewTable.get(key);

                                                if(!TextUtils.isEmpty(val) && val.equals(newMessage.getID()))
                                                {
                                                    ViewHolder holder = (ViewHolder) key.getTag();

                                                    if(tmpMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS)
                                                    {
                                                        holder.progressBar.setVisibility(View.GONE);
                                                        holder.sendStatus.setVisibility(View.GONE);
                                                    }
                                                    else if(tmpMessage.sendStatus == PiPiMessage.SendingStatus.FAILED)
                                                    {
                                                        holder.progressBar.setVisibility(View.GONE);
                                                        holder.sendStatus.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                });

                                refresh(true);
                            }
                        }
                        else if(mMessage != null)
                        {
                            // The upload failed: the row stops spinning and shows it as failed.
                            mMessage.sendStatus = PiPiMessage.SendingStatus.FAILED;
                            refresh(true);
                        }

                    }
                });
            }
        };
    }

    private class SportsCardViewHolder
    {
        TextView type;
        ImageView imageView;
    }

    /**
     * Grid of sports items inside a sports card row. An item with a numeric type above 0 is
     * labelled and drawn by ID; otherwise its name string is matched in English or Chinese.
     */
    private class SportsCardAdapter extends BaseAdapter
    {

        SportsCardViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(ClassChatActivity.this);
        ArrayList<PiPiSportsItem> items = new ArrayList<>();

        public SportsCardAdapter(ArrayList<PiPiSportsItem> items)
        {
            this.items = items;
        }
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                holder = new SportsCardViewHolder();
                convertView = inflater.inflate(R.layout.add_sports_card_gridview_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.add_sports_card_gridview_item_img);
                holder.type = (TextView) convertView.findViewById(R.id.add_sports_card_gridview_item_text);
                convertView.setTag(holder);
            } else
            {
                holder = (SportsCardViewHolder) convertView.getTag();
            }

            // Example: type 3 gives the running icon and label; type 0 with the name "running"
            // gives the same through getResID.
            if (items.get(position).getmType() > 0)
            {
                holder.imageView.setBackgroundResource(getResId(items.get(position).getmType()));
            }
            else
            {
                holder.imageView.setBackgroundResource(getResID(items.get(position).getName()));
            }

            if (items.get(position).getmType() > 0)
            {
                holder.type.setText(getNameByID(items.get(position).getmType()));
            }
            else
            {
                holder.type.setText(getName(items.get(position).getName()));
            }

            return convertView;
        }

        /**
         * Maps the four known sports IDs to labels; any other ID gives an empty label.
         */
        private String getNameByID(int id)
        {
            String name = "";
            switch (id)
            {
                case 1:
                    name = "Keep";
                    break;
                case 2:
                    name = "Seven";
                    break;
                case 3:
                    name = "跑步";
                    break;
                case 4:
                    name = "其他";
                    break;
            }

            return name;
        }

        /**
         * Accepts either the English or the Chinese spelling of each sports name and returns one
         * fixed label; an unknown name gives "".
         */
        private String getName(String type)
        {
            String name = "";
            if (type.equals("Keep") || type.equals("keep"))
            {
                name = "Keep";
            } else if (type.equals("Seven") || type.equals("seven"))
            {
                name = "Seven";
            } else if (type.equals("跑步") || type.equals("running"))
            {
                name = "跑步";
            } else if (type.equals("其他") || type.equals("other"))
            {
                name = "其他";
            }

            return name;
        }

        /**
         * Name-based icon lookup. An unknown name gives 0, and setBackgroundResource(0) clears the
         * background.
         */
        private int getResID(String type)
        {
            int resId = 0;
            if (type.equals("Keep") || type.equals("keep"))
            {
                resId = R.mipmap.icon_sports_keep;
            } else if (type.equals("Seven") || type.equals("seven"))
            {
                resId = R.mipmap.icon_sports_seven;
            } else if (type.equals("跑步") || type.equals("running"))
            {
                resId = R.mipmap.icon_sports_run;
            } else if (type.equals("其他") || type.equals("other"))
            {
                resId = R.mipmap.icon_sports_other;
            }

            return resId;
        }

        /**
         * ID-based icon lookup; an unknown ID gives -1.
         */
        private int getResId(int id)
        {
            int resId = -1;
            switch (id)
            {
                case 1:
                    resId = R.mipmap.icon_sports_keep;
                    break;
                case 2:
                    resId = R.mipmap.icon_sports_seven;
                    break;
                case 3:
                    resId = R.mipmap.icon_sports_run;
                    break;
                case 4:
                    resId = R.mipmap.icon_sports_other;
                    break;
            }

            return resId;
        }
    }

    private class FoodCardViewHolder
    {
        ImageView image;
    }

    /**
     * Thumbnails of a food card. Each cell loads its image URL with the display options shared
     * from ClassAddCardInfoActivity.
     */
    private class FoodCardGridViewAdapter extends BaseAdapter {
        FoodCardViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(ClassChatActivity.this);
        ArrayList<PiPiImage> images = new ArrayList<PiPiImage>();

        public FoodCardGridViewAdapter(ArrayList<PiPiImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new FoodCardViewHolder();
                convertView = inflater.inflate(R.layout.group_chat_food_card_grid_item_layout, null);

                holder.image = (ImageView) convertView
                        .findViewById(R.id.group_chat_food_card_grid_item_image);
                convertView.setTag(holder);
            } else {
                holder = (FoodCardViewHolder) convertView.getTag();
            }
            System.out.println("FoodCardGridViewAdapter img url = " + images.get(position).getmUrl());
            ImageUtils.getImageLoader().displayImage(images.get(position).getmUrl(),
                    holder.image,
                    ClassAddCardInfoActivity.mOptions);
            return convertView;
        }

    }

    /**
     * Renders mPiPiMessage with 28 view types. Paired types use an even number for received and an
     * odd one for sent; system rows have single types. The list recycles a row view only within
     * the same type, so a ViewHolder always matches its layout.
     */
    public class ChatAdapter extends BaseAdapter {
        private static final int ITEM_COUNT = 28;
        public int newMessageCount = 0;
        private static final int MESSAGE_TYPE_RECV_TXT = 0;
        private static final int MESSAGE_TYPE_SEND_TXT = 1;
        private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
        private static final int MESSAGE_TYPE_SEND_IMAGE = 3;
        private static final int MESSAGE_TYPE_RECV_VOICE = 4;
        private static final int MESSAGE_TYPE_SEND_VOICE = 5;
        private static final int MESSAGE_TYPE_RECV_ADD_MEAL = 6;
        private static final int MESSAGE_TYPE_SEND_ADD_MEAL = 7;
        private static final int MESSAGE_TYPE_RECV_COMMENT_MEAL = 8;
        private static final int MESSAGE_TYPE_SEND_COMMENT_MEAL = 9;
        private static final int MESSAGE_TYPE_RECV_SPORTS_CARD = 10;
        private static final int MESSAGE_TYPE_SEND_SPORTS_CARD = 11;
        private static final int MESSAGE_TYPE_RECV_WEIGHT_CARD = 12;
        private static final int MESSAGE_TYPE_SEND_WEIGHT_CARD = 13;
        private static final int MESSAGE_TYPE_RECV_COMMENT_SPORT = 14;
        private static final int MESSAGE_TYPE_SEND_COMMENT_SPORT = 15;
        private static final int MESSAGE_TYPE_RECV_COMMENT_WEIGHT = 16;
        private static final int MESSAGE_TYPE_SEND_COMMENT_WEEIGHT = 17;
        private static final int MESSAGE_TYPE_NEW_MEMBER = 18;
        private static final int MESSAGE_TYPE_REMOVE_MEMBER = 19;
        private static final int MESSAGE_TYPE_REVOKE_MESSAGE = 20;
        private static final int MESSAGE_TYPE_RECV_LINK = 21;
        private static final int MESSAGE_TYPE_SEND_LINK = 22;
        private static final int MESSAGE_TYPE_WELCOME = 23;
        private static final int MESSAGE_TYPE_COSULTANT_WAIT = 24;
        private static final int MESSAGE_TYPE_COSULTANT_INFO = 25;
        private static final int MESSAGE_TYPE_RECV_EVALUATION = 26;
        private static final int MESSAGE_TYPE_SEND_EVALUATION = 27;

        /**
         * The older text-only clipboard service, used by the copy action.
         */
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        /**
         * The adapter's own loading dialog, separate from the activity's consultant dialog. It is
         * shown during material recognition.
         */
        private PiPiLoadingDialog mLoadingDialog = new PiPiLoadingDialog(ClassChatActivity.this);

        private LayoutInflater mInflater;
        private ArrayList<PiPiMessage> piPiMessages;


        public ChatAdapter(Context contetx, ArrayList<PiPiMessage> piPiMessages) {
            this.piPiMessages = piPiMessages;
            mInflater = LayoutInflater.from(contetx);
        }

        @Override
        public int getCount() {
            return piPiMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return piPiMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_COUNT;
        }

        /**
         * Sets each message's received flag from whether its sender is the current user, before
         * getView uses it. The list calls this before binding, so getView and createViewByMessage
         * see the updated flag. An unknown type returns -1.
         */
        @Override
        public int getItemViewType(int position) {
            PiPiMessage chatInfo = piPiMessages.get(position);
            if (chatInfo != null && chatInfo.getmPiPiSender() != null) {
                if (PiPiCurrentUserManager.getInstance().isMe(chatInfo.getmPiPiSender().getID())) {
                    chatInfo.setmIsReceive(false);
                } else chatInfo.setmIsReceive(true);
            }
            System.out.println("getItemViewType isme = " + "111");
            int flag;
            if (chatInfo.isRevoked()) {
                flag = 20;
            } else if (chatInfo.mType == PiPiMessage.Type.TEXT) {
                flag = chatInfo.ismIsReceive() ? 0 : 1;
            } else if (chatInfo.mType == PiPiMessage.Type.VOICE) {
                flag = chatInfo.ismIsReceive() ? 4 : 5;
            } else if (chatInfo.mType == PiPiMessage.Type.PICTURE) {
                flag = chatInfo.ismIsReceive() ? 2 : 3;
            } else if (chatInfo.mType == PiPiMessage.Type.ADD_MEAL) {
                flag = chatInfo.ismIsReceive() ? 6 : 7;
            } else if (chatInfo.mType == PiPiMessage.Type.COMMENT_MEAL) {
                flag = chatInfo.ismIsReceive() ? 8 : 9;
            } else if (chatInfo.mType == PiPiMessage.Type.SPORTS) {
                flag = chatInfo.ismIsReceive() ? 10 : 11;
            } else if (chatInfo.mType == PiPiMessage.Type.WEIGHT) {
                flag = chatInfo.ismIsReceive() ? 12 : 13;
            } else if (chatInfo.mType == PiPiMessage.Type.COMMENT_SPORT) {
                flag = chatInfo.ismIsReceive() ? 14 : 15;
            } else if (chatInfo.mType == PiPiMessage.Type.COMMENT_WEIGHT) {
                flag = chatInfo.ismIsReceive() ? 16 : 17;
            } else if (chatInfo.mType == PiPiMessage.Type.NEW_MEMBER) {
                flag = 18;
            } else if (chatInfo.mType == PiPiMessage.Type.REMOVE_MEMBER) {
                flag = 19;
            } else if (chatInfo.mType == PiPiMessage.Type.LINK) {
                flag = chatInfo.ismIsReceive() ? 21 : 22;
            } else if (chatInfo.mType == PiPiMessage.Type.WELCOME) {
                flag = 23;
            } else if (chatInfo.mType == PiPiMessage.Type.CONSULTANT_WAIT) {
                flag = 24;
            } else if (chatInfo.mType == PiPiMessage.Type.CONSULTANT_INFO) {
                flag = 25;
            } else if (chatInfo.mType == PiPiMessage.Type.EVALUATION) {
                flag = chatInfo.ismIsReceive() ? 26 : 27;
            } else {
                flag = -1;
            }
            return flag;
        }

        /**
         * The position is not used. It turns off auto-scroll so the list stays put, then redraws.
         */
        public void refresh(int position) {
            if (mListView != null) {
                mListView.setTranscriptMode(mListView.TRANSCRIPT_MODE_DISABLED);
            }

            notifyDataSetChanged();
        }

        /**
         * Binds one row. A new view is inflated for its type and its holder filled from that
         * layout's IDs. A recycled view reuses its holder. Then mViewTable is updated, the time
         * header decided, and type-specific content and listeners applied.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            number++;

            final PiPiMessage piPiMessage = piPiMessages.get(position);

            ViewHolder viewHolder;

            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = createViewByMessage(position, piPiMessage);

                viewHolder.timeLayout = convertView.findViewById(R.id.row_message_time_content_layout);
                viewHolder.timeContent = (TextView) convertView.findViewById(R.id.row_message_time_content);

                if (piPiMessage != null && piPiMessage.isRevoked()) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.TEXT) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.message = (TextView) convertView.findViewById(R.id.row_received_message);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_message_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_message_img);

                    } else {

                        viewHolder.message = (TextView) convertView.findViewById(R.id.row_send_message);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_message_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_message_head);
                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);
                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.PICTURE) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_picture_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_picture_head);
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.row_received_picture_img);

                    } else {

                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_picture_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_picture_head);
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.row_send_picture_img);
                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }

                } else if (piPiMessage.mType == PiPiMessage.Type.VOICE) {

                    if (piPiMessage.ismIsReceive()) {
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_voice_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_voice_head);
                        viewHolder.seconds = (TextView) convertView.findViewById(R.id.row_received_voice_seconds);
                        viewHolder.voiceLayout = convertView.findViewById(R.id.row_received_voice_layout);
                        viewHolder.image = (ImageView) convertView.findViewById(R.id.row_received_voice_img);
                        viewHolder.hasNew = convertView.findViewById(R.id.row_received_voice_hasnew);

                    } else {
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_voice_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_voice_head);
                        viewHolder.seconds = (TextView) convertView.findViewById(R.id.row_send_voice_seconds);
                        viewHolder.voiceLayout = convertView.findViewById(R.id.row_send_voice_layout);
                        viewHolder.image = (ImageView) convertView.findViewById(R.id.row_send_voice_img);
                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);
                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.ADD_MEAL) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_add_meal_detail_layout);
                        viewHolder.foodCardGridView = (GridView) convertView.findViewById(R.id.row_received_add_meal_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_received_add_meal_type_text);
                        viewHolder.foodCardText = (TextView) convertView.findViewById(R.id.row_received_add_meal_info);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_add_meal_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_add_meal_head);
                        viewHolder.isOpenDayLayout = convertView.findViewById(R.id.row_received_add_meal_info_is_open_day_layout);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_sent_add_meal_layout);
                        viewHolder.foodCardGridView = (GridView) convertView.findViewById(R.id.row_send_add_meal_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_send_add_meal_type_text);
                        viewHolder.foodCardText = (TextView) convertView.findViewById(R.id.row_send_add_meal_info);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_add_meal_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_add_meal_head);
                        viewHolder.isOpenDayLayout = convertView.findViewById(R.id.row_send_add_meal_info_is_open_day_layout);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_MEAL) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_comment_meal_detail_layout);
                        viewHolder.foodCardGridView = (GridView) convertView.findViewById(R.id.row_received_comment_meal_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_received_comment_meal_dinner_text);
                        viewHolder.foodCardText = (TextView) convertView.findViewById(R.id.row_received_comment_meal_info);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_received_comment_meal_comment);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_comment_meal_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_comment_meal_head);
                        viewHolder.isOpenDayLayout = convertView.findViewById(R.id.row_received_comment_meal_is_open_day_layout);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_received_comment_meal_own_name);
                        viewHolder.quality = (ImageView) convertView.findViewById(R.id.row_received_comment_meal_own_quality);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_sent_comment_meal_detail_layout);
                        viewHolder.foodCardGridView = (GridView) convertView.findViewById(R.id.row_send_comment_meal_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_send_comment_meal_dinner_text);
                        viewHolder.foodCardText = (TextView) convertView.findViewById(R.id.row_send_comment_meal_info);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_send_comment_meal_comment);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_comment_meal_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_comment_meal_head);
                        viewHolder.isOpenDayLayout = convertView.findViewById(R.id.row_send_comment_meal_is_open_day_layout);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_send_comment_meal_own_name);
                        viewHolder.quality = (ImageView) convertView.findViewById(R.id.row_send_comment_meal_own_quality);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.SPORTS) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_sport_detail_layout);
                        viewHolder.sportsCardGridView = (GridView) convertView.findViewById(R.id.row_received_sports_card_gridview);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_sports_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_sports_card_head);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_send_sport_detail_layout);
                        viewHolder.sportsCardGridView = (GridView) convertView.findViewById(R.id.row_send_sports_card_gridview);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_sports_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_sports_card_head);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_SPORT) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_comment_sport_detail_layout);
                        viewHolder.sportsCardGridView = (GridView) convertView.findViewById(R.id.row_received_comment_sports_card_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_received_comment_sports_card_text);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_received_comment_sports_card_comment);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_comment_sports_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_comment_sports_card_head);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_received_comment_sports_card_owner);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_send_comment_sport_detail_layout);
                        viewHolder.sportsCardGridView = (GridView) convertView.findViewById(R.id.row_send_comment_sports_card_gridview);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_send_comment_sports_card_text);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_send_comment_sports_card_comment);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_comment_sports_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_comment_sports_card_head);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_send_comment_sports_card_owner);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.WEIGHT) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_weight_detail_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_weight_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_weight_card_head);
                        viewHolder.weight = (TextView) convertView.findViewById(R.id.row_received_weight_card_weight);
                        viewHolder.bodyfat = (TextView) convertView.findViewById(R.id.row_received_weight_card_bodyfat);
                        viewHolder.weightLayout = convertView.findViewById(R.id.row_received_weight_card_content_layout);
                        viewHolder.sercet = (ImageView) convertView.findViewById(R.id.row_received_weight_card_secret);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_send_weight_detail_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_weight_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_weight_card_head);
                        viewHolder.weight = (TextView) convertView.findViewById(R.id.row_send_weight_card_weight);
                        viewHolder.bodyfat = (TextView) convertView.findViewById(R.id.row_send_weight_card_bodyfat);
                        viewHolder.weightLayout = convertView.findViewById(R.id.row_send_weight_card_content_layout);
                        viewHolder.sercet = (ImageView) convertView.findViewById(R.id.row_send_weight_card_secret);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_WEIGHT) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_received_comment_weight_detail_layout);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_text);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_comment_weight_card_head);
                        viewHolder.weight = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_weight);
                        viewHolder.bodyfat = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_bodyfat);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_comment);
                        viewHolder.weightLayout = convertView.findViewById(R.id.row_received_comment_weight_card_content_layout);
                        viewHolder.sercet = (ImageView) convertView.findViewById(R.id.row_received_comment_weight_card_sercet);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_received_comment_weight_card_owner);

                    } else {

                        viewHolder.foodCardLayout = convertView.findViewById(R.id.row_send_comment_weight_detail_layout);
                        viewHolder.foodType = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_text);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_comment_weight_card_head);
                        viewHolder.weight = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_weight);
                        viewHolder.bodyfat = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_bodyfat);
                        viewHolder.commentCardText = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_comment);
                        viewHolder.weightLayout = convertView.findViewById(R.id.row_send_comment_weight_card_content_layout);
                        viewHolder.sercet = (ImageView) convertView.findViewById(R.id.row_send_comment_weight_card_sercet);
                        viewHolder.ownName = (TextView) convertView.findViewById(R.id.row_send_comment_weight_card_owner);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);

                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.NEW_MEMBER) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.REMOVE_MEMBER) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.WELCOME) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.LINK) {

                    if (piPiMessage.ismIsReceive()) {
                        viewHolder.linkLayout = convertView.findViewById(R.id.row_received_web_link_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_web_link_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_web_link_head);
                        viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.row_received_web_link_title);
                        viewHolder.linkContent = (TextView) convertView.findViewById(R.id.row_received_web_link_content);
                        viewHolder.linkImage = (ImageView) convertView.findViewById(R.id.row_received_web_link_image);
                    } else {
                        viewHolder.linkLayout = convertView.findViewById(R.id.row_send_web_link_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_web_link_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_web_link_head);
                        viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.row_send_web_link_title);
                        viewHolder.linkContent = (TextView) convertView.findViewById(R.id.row_send_web_link_content);
                        viewHolder.linkImage = (ImageView) convertView.findViewById(R.id.row_send_web_link_image);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);
                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                } else if (piPiMessage.mType == PiPiMessage.Type.CONSULTANT_WAIT) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.CONSULTANT_INFO) {
                    viewHolder.newMemberContent = (TextView) convertView.findViewById(R.id.row_new_member_content);
                } else if (piPiMessage.mType == PiPiMessage.Type.EVALUATION) {

                    if (piPiMessage.ismIsReceive()) {
                        viewHolder.linkLayout = convertView.findViewById(R.id.row_received_web_link_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_received_web_link_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_received_web_link_head);
                        viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.row_received_web_link_title);
                        viewHolder.linkContent = (TextView) convertView.findViewById(R.id.row_received_web_link_content);
                        viewHolder.linkImage = (ImageView) convertView.findViewById(R.id.row_received_web_link_image);
                    } else {
                        viewHolder.linkLayout = convertView.findViewById(R.id.row_send_web_link_layout);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.row_send_web_link_username);
                        viewHolder.headImg = (ImageView) convertView.findViewById(R.id.row_send_web_link_head);
                        viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.row_send_web_link_title);
                        viewHolder.linkContent = (TextView) convertView.findViewById(R.id.row_send_web_link_content);
                        viewHolder.linkImage = (ImageView) convertView.findViewById(R.id.row_send_web_link_image);

                        viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.row_send_message_status);
                        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_send_message_sending);
                    }
                }

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Keying by the row view keeps one entry per view; a recycled view is moved to the ID
            // of the message it now shows.
            if (!TextUtils.isEmpty(piPiMessage.getID())) {
                mViewTable.remove(convertView);
                mViewTable.put(convertView, piPiMessage.getID());
            }

            // The first row always shows its time. Later rows show it only when AppUtil.isShowTime
            // says enough time separates them from the previous message.
            if (position == 0) {

                viewHolder.timeLayout.setVisibility(View.VISIBLE);
                viewHolder.timeContent.setText(AppUtil.sessionDetailTime(piPiMessage.getmSendTime()));
            } else if (position > 0) {

                PiPiMessage tmpMessage = mPiPiMessage.get(position - 1);
                if (tmpMessage != null && piPiMessage != null) {

                    if (AppUtil.isShowTime(tmpMessage.getmSendTime(), piPiMessage.getmSendTime())) {

                        viewHolder.timeLayout.setVisibility(View.VISIBLE);
                        viewHolder.timeContent.setText(AppUtil.sessionDetailTime(piPiMessage.getmSendTime()));
                    } else {
                        viewHolder.timeLayout.setVisibility(View.GONE);
                    }
                }

            }

            if (piPiMessage.isRevoked()) {

                String name = piPiMessage.getmPiPiSender().getmNickName();
                viewHolder.newMemberContent.setText(name + "撤回了一条消息");


            } else if (piPiMessage.mType == PiPiMessage.Type.TEXT) {

                // Sending shows the spinner; success hides both spinner and icon; failure shows
                // the failure icon. A message with no status keeps whatever the recycled view had.
                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }


                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                try {
                    EmojiUtil.handlerEmojiText(viewHolder.message, piPiMessage.getmPiPiText().getmContent(), ClassChatActivity.this, ClassChatActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                viewHolder.message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Long press on text offers copy, forward and, where allowed, advice.
                        // Revoke is offered only on the user's own messages.
                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, true, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, true, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                // Own messages get the resend menu on the failure icon. On received messages, a
                // long press on the avatar inserts an @mention of the sender.
                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });
                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            // type 0 opens the user's own detail page, 1 another user's.
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

            } else if (piPiMessage.mType == PiPiMessage.Type.PICTURE) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                int height, width;

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                // Received images load from their server URL. Own images keep loading from the
                // local file path even after the upload.
                if (piPiMessage.ismIsReceive()) {

                    String url = piPiMessage.getmPiPiImage().getmUrl();

                    height = piPiMessage.getmPiPiImage().getmHeight();
                    width = piPiMessage.getmPiPiImage().getmWidth();

                    if (!TextUtils.isEmpty(url)) {

                        viewHolder.imageView.setTag(url);

                        String tag = (String) viewHolder.imageView.getTag();

                        if (!TextUtils.isEmpty(tag) && tag.equals(url)) {

                            ImageUtils.getImageLoader().displayImage(url, viewHolder.imageView, ImageUtils.getListDisplayImageOptions(ClassChatActivity.this));
                        }
                    }
                } else {

                    String path = piPiMessage.getmPiPiImage().getmPath();

                    height = ImageUtils.getImageHeight(path);
                    width = ImageUtils.getImageWidth(path);

                    System.out.println("class chat activity image path = " + path + "  width = " + width + "   height" + " = " + height);
                    if (!TextUtils.isEmpty(path)) {

                        ImageUtils.getImageLoader().displayImage("file://" + path, viewHolder.imageView, ImageUtils.getListDisplayImageOptions(ClassChatActivity.this));

                    } else {

                        viewHolder.imageView.setBackgroundResource(R.mipmap.default_image_bg);
                    }
                }

                int vWidth, vHeight;

                // Example on a 1080-pixel screen: 600×800 (portrait) gives 216 × 216·800/600 =
                // 216×288; 800×600 gives 360×270. A width of 0 is replaced by 360 to avoid
                // dividing by zero.
                if (height > width) {
                    vWidth = mScreenWidth / 5;

                } else {
                    vWidth = mScreenWidth / 3;
                }

                if (width == 0) {

                    width = mScreenWidth / 3;
                }

                vHeight = vWidth * height / width;

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
                params.height = vHeight;
                params.width = vWidth;

                viewHolder.imageView.setLayoutParams(params);

                int[] location = new int[2];
                viewHolder.imageView.getLocationOnScreen(location);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ClassChatActivity.this, SpaceImageDetailActivity.class);

                        // Received images open the detail screen by URL, own images by local path.
                        if (piPiMessage.ismIsReceive()) {

                            intent.putExtra("is_url", true);
                            intent.putExtra("url", piPiMessage.getmPiPiImage().getmUrl());
                        } else {

                            intent.putExtra("is_url", false);
                            intent.putExtra("path", piPiMessage.getmPiPiImage().getmPath());
                        }

                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                });

                viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);

                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.VOICE) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                int time = piPiMessage.getmPiPiVoice().getmSeconds();

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.image.setBackgroundResource(R.drawable.voice_right_anim);
                } else {

                    viewHolder.image.setBackgroundResource(R.drawable.voice_left_anim);
                }

                String fileName = PATH + System.currentTimeMillis() + typeAmr; // 获取文件名称

                if (piPiMessage.ismIsReceive()) {

                    if (piPiMessage.getmPiPiVoice().ismIsRead()) {

                        viewHolder.hasNew.setVisibility(View.GONE);
                    } else {

                        viewHolder.hasNew.setVisibility(View.VISIBLE);
                    }
                }

                // 动画
                AnimationDrawable anim = (AnimationDrawable) viewHolder.image.getBackground();

                // Bubble width in dp is 80 + ((screen dp − 120) / 60) × seconds with integer
                // division. Example: a 360 dp screen and 10 seconds give 80 + 4 × 10 = 120 dp.
                int screenWidth = PiPiUtil.px2dip(ClassChatActivity.this, mScreenWidth);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.voiceLayout.getLayoutParams();
                params.width = PiPiUtil.dip2px(ClassChatActivity.this, 80 + ((screenWidth - 120) / 60) * time);
                viewHolder.voiceLayout.setLayoutParams(params);

                viewHolder.seconds.setText(piPiMessage.getmPiPiVoice().getmSeconds() + " ''");

                viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isPlaying = false;

                        // Tapping the message that is playing stops it. Tapping another stops the
                        // current one and starts this one; the flags make only the playing row
                        // animate.
                        if (mCurrentPlayingMsg == piPiMessage) {
                            isPlaying = true;
                        }

                        stopMediaPlayer();

                        if (!isPlaying) {
                            startMediaPlayer(piPiMessage.getmPiPiVoice().getmUrl());
                        }

                        if (mCurrentPlayingMsg != null) {
                            mCurrentPlayingMsg.isStartAnim = false;
                        }

                        // 更换正在播放的当前消息
                        mCurrentPlayingMsg = piPiMessage;
                        if (!isPlaying) {
                            mCurrentPlayingMsg.isStartAnim = true;
                        } else {
                            mCurrentPlayingMsg = null;
                        }

                        // 设置当前的消息播放完成后的监听
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                mMediaPlayer.stop();

                                piPiMessage.isStartAnim = false;
                                mCurrentPlayingMsg = null;

                                refresh(position);
                            }
                        });

                        // Any tap marks the voice as heard and saves it, so the unread dot goes
                        // away.
                        piPiMessage.getmPiPiVoice().setmIsRead(true);

                        PiPiMessageManager.getInstance().addUpdateMessageTask(mPiPiSession.getID(), piPiMessage);

                        refresh(position);
                    }
                });

                // The animation follows isStartAnim on every bind, because a recycled view may
                // still be animating for another message.
                if (piPiMessage.isStartAnim) {

                    anim.start();
                } else {

                    viewHolder.image.clearAnimation();
                    anim.stop();
                    anim.selectDrawable(0);
                }

                viewHolder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);

                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }
            } else if (piPiMessage.mType == PiPiMessage.Type.ADD_MEAL) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                // The open-day tag and the extra note come from the food card. The note shows only
                // when the card says it has content and the text is not empty.
                boolean isOpenDay = piPiMessage.getmPiPiFoodCard().ismIsOpenDay();
                boolean hasContent = piPiMessage.getmPiPiFoodCard().ismHasContent();

                viewHolder.foodType.setText(getType(piPiMessage.getmPiPiFoodCard().getmType()));

                if (isOpenDay) {

                    viewHolder.isOpenDayLayout.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.isOpenDayLayout.setVisibility(View.GONE);
                }

                if (hasContent) {

                    if (!TextUtils.isEmpty(piPiMessage.getmPiPiFoodCard().getmContent())) {

                        viewHolder.foodCardText.setVisibility(View.VISIBLE);

                        viewHolder.foodCardText.setText("附加信息：" + piPiMessage.getmPiPiFoodCard().getmContent());
                    }

                } else {

                    viewHolder.foodCardText.setVisibility(View.GONE);
                }

                if (piPiMessage.getmPiPiFoodCard().getmThumbImage() != null) {

                    viewHolder.foodCardGridView.setVisibility(View.VISIBLE);
                    FoodCardGridViewAdapter adapter = new FoodCardGridViewAdapter(piPiMessage.getmPiPiFoodCard().getmThumbImage());
                    viewHolder.foodCardGridView.setAdapter(adapter);

                } else {

                    viewHolder.foodCardGridView.setVisibility(View.GONE);
                }


                // Opens the card screen with card_type 0 (food) and the meal kind as type: 0 and 1
                // kept, anything else sent as 2.
                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();

                        intent.putExtra("is_coach", mIsCoach);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiFoodCard().getID());
                        intent.putExtra("card_type", 0);
                        intent.putExtra("ssid", mStudentSSID);
                        intent.putExtra("class_id", mClassID);

                        if (piPiMessage.getmPiPiFoodCard().getmType() == 0) {

                            intent.putExtra("type", 0);
                        } else if (piPiMessage.getmPiPiFoodCard().getmType() == 1) {

                            intent.putExtra("type", 1);
                        } else {

                            intent.putExtra("type", 2);
                        }

                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent();

                        intent.putExtra("is_coach", mIsCoach);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiFoodCard().getID());
                        intent.putExtra("card_type", 0);
                        intent.putExtra("ssid", mStudentSSID);
                        intent.putExtra("class_id", mClassID);

                        if (piPiMessage.getmPiPiFoodCard().getmType() == 0) {

                            intent.putExtra("type", 0);
                        } else if (piPiMessage.getmPiPiFoodCard().getmType() == 1) {

                            intent.putExtra("type", 1);
                        } else {

                            intent.putExtra("type", 2);
                        }

                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The fourth argument true lets a coach get material advice from the
                        // card's text; other card types pass false.
                        if (!piPiMessage.ismIsReceive()) {
                            showItemDialog(position, false, true, true, piPiMessage);
                        } else {
                            showItemDialog(position, false, false, true, piPiMessage);

                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }
            } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_MEAL) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                if (piPiMessage.getmPiPiFoodComment().getmOwner() != null) {

                    viewHolder.ownName.setText(piPiMessage.getmPiPiFoodComment().getmOwner().getmNickName());
                }

                boolean isOpenDay = piPiMessage.getmPiPiFoodComment().ismIsOpenDay();

                // The comment's quality flag picks the up-to-standard or not-up-to-standard icon.
                if (piPiMessage.getmPiPiFoodComment().ismIsQuality()) {

                    viewHolder.quality.setBackgroundResource(R.mipmap.icon_quality);
                } else {

                    viewHolder.quality.setBackgroundResource(R.mipmap.icon_unquality);
                }

                if (isOpenDay) {

                    viewHolder.isOpenDayLayout.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.isOpenDayLayout.setVisibility(View.GONE);
                }

                // Label is the meal kind from getType followed by a fixed comment suffix; an
                // unknown kind leaves only the suffix.
                viewHolder.foodType.setText(getType(piPiMessage.getmPiPiFoodComment().getmType()) + "点评");


                if (piPiMessage.getmPiPiFoodComment().ismHasContent()) {

                    if (!TextUtils.isEmpty(piPiMessage.getmPiPiFoodComment().getmContent())) {

                        viewHolder.foodCardText.setVisibility(View.VISIBLE);

                        viewHolder.foodCardText.setText("附加信息：" + piPiMessage.getmPiPiFoodComment().getmContent());
                    }
                } else {

                    viewHolder.foodCardText.setVisibility(View.GONE);

                }

                try {

                    EmojiUtil.handlerEmojiText(viewHolder.commentCardText, "点评：" + piPiMessage.getmPiPiFoodComment().getmComment(), ClassChatActivity.this, ClassChatActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (piPiMessage.getmPiPiFoodComment().getmThumbImage() != null) {

                    viewHolder.foodCardGridView.setVisibility(View.VISIBLE);
                    FoodCardGridViewAdapter adapter = new FoodCardGridViewAdapter(piPiMessage.getmPiPiFoodComment().getmThumbImage());
                    viewHolder.foodCardGridView.setAdapter(adapter);

                } else {

                    viewHolder.foodCardGridView.setVisibility(View.GONE);
                }


                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();

                        intent.putExtra("is_coach", mIsCoach);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiFoodComment().getID());
                        intent.putExtra("card_type", 0);
                        intent.putExtra("ssid", mStudentSSID);
                        intent.putExtra("class_id", mClassID);


                        if (piPiMessage.getmPiPiFoodComment().getmType() == 0) {

                            intent.putExtra("type", 0);
                        } else if (piPiMessage.getmPiPiFoodComment().getmType() == 1) {

                            intent.putExtra("type", 1);
                        } else {

                            intent.putExtra("type", 2);
                        }

                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent();

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("ssid", mStudentSSID);

                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiFoodComment().getID());
                        intent.putExtra("card_type", 0);
                        intent.putExtra("class_id", mClassID);

                        if (piPiMessage.getmPiPiFoodComment().getmType() == 0) {

                            intent.putExtra("type", 0);
                        } else if (piPiMessage.getmPiPiFoodComment().getmType() == 1) {

                            intent.putExtra("type", 1);
                        } else {

                            intent.putExtra("type", 2);
                        }

                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }
                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.SPORTS) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                // Sports cards have no text; the item grid is the whole content.
                SportsCardAdapter adapter = new SportsCardAdapter(piPiMessage.getmPiPiSportsCard().getmItems());
                viewHolder.sportsCardGridView.setAdapter(adapter);


                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the card screen with card_type 1, passing the whole message and
                        // the card as serializable extras.
                        PiPiSportsCard sportsCard = piPiMessage.getmPiPiSportsCard();
                        sportsCard.setmTime(piPiMessage.getmPiPiSportsCard().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", sportsCard);

                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiSportsCard().getID());
                        intent.putExtra("card_type", 1);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.sportsCardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        PiPiSportsCard sportsCard = piPiMessage.getmPiPiSportsCard();
                        sportsCard.setmTime(piPiMessage.getmPiPiSportsCard().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", sportsCard);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiSportsCard().getID());
                        intent.putExtra("card_type", 1);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }
                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_SPORT) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                if (piPiMessage.getmPiPiSportsComment().getmOwner() != null) {

                    viewHolder.ownName.setText("（" + piPiMessage.getmPiPiSportsComment().getmOwner().getmNickName() + "）");
                }

                SportsCardAdapter adapter = new SportsCardAdapter(piPiMessage.getmPiPiSportsComment().getmItems());
                viewHolder.sportsCardGridView.setAdapter(adapter);

                viewHolder.foodType.setText("运动卡点评");

                try {
                    EmojiUtil.handlerEmojiText(viewHolder.commentCardText, "点评：" + piPiMessage.getmPiPiSportsComment().getmComment(), ClassChatActivity.this, ClassChatActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PiPiSportsCard sportsCard = piPiMessage.getmPiPiSportsComment();
                        sportsCard.setmTime(piPiMessage.getmPiPiSportsComment().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", sportsCard);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiSportsComment().getID());
                        intent.putExtra("card_type", 1);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.sportsCardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        PiPiSportsCard sportsCard = piPiMessage.getmPiPiSportsComment();
                        sportsCard.setmTime(piPiMessage.getmPiPiSportsComment().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", sportsCard);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiSportsComment().getID());
                        intent.putExtra("card_type", 1);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }
                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.WEIGHT) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                // A student sees "**" instead of the values of a received weight card with
                // permission 0. A coach, or the user viewing their own sent card, sees the real
                // values.
                if (!mIsCoach && piPiMessage.ismIsReceive() && piPiMessage.getmPiPiWeightCard().getmPermission() == 0) {

                    viewHolder.weight.setText("**");
                    viewHolder.bodyfat.setText("**");
                } else {

                    viewHolder.weight.setText(piPiMessage.getmPiPiWeightCard().getmWeight() + "KG");
                    viewHolder.bodyfat.setText(piPiMessage.getmPiPiWeightCard().getmBodyFat() + "%");
                }

                // The privacy icon shows whenever permission is 0, even on the user's own card.
                if (piPiMessage.getmPiPiWeightCard().getmPermission() == 0) {
                    viewHolder.sercet.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sercet.setVisibility(View.GONE);
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PiPiWeightCard weightCard = piPiMessage.getmPiPiWeightCard();
                        weightCard.setmTime(piPiMessage.getmPiPiWeightCard().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", weightCard);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiWeightCard().getID());
                        intent.putExtra("card_type", 2);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, false, false, false, piPiMessage);
                        }
                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {
                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });
                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.COMMENT_WEIGHT) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                // The owner check comes first: if the commented card belongs to the current user,
                // real values show even when it is private and the comment came from someone else.
                if (piPiMessage.getmPiPiWeightComment().getmOwner() != null
                        && PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiWeightComment().getmOwner().getID())) {

                    viewHolder.weight.setText(piPiMessage.getmPiPiWeightComment().getmWeight() + "KG");
                    viewHolder.bodyfat.setText(piPiMessage.getmPiPiWeightComment().getmBodyFat() + "%");

                } else if (!mIsCoach && piPiMessage.ismIsReceive() && piPiMessage.getmPiPiWeightComment().getmPermission() == 0) {

                    viewHolder.weight.setText("**");
                    viewHolder.bodyfat.setText("**");
                } else {

                    viewHolder.weight.setText(piPiMessage.getmPiPiWeightComment().getmWeight() + "KG");
                    viewHolder.bodyfat.setText(piPiMessage.getmPiPiWeightComment().getmBodyFat() + "%");
                }

                if (piPiMessage.getmPiPiWeightComment().getmPermission() == 0) {
                    viewHolder.sercet.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sercet.setVisibility(View.GONE);

                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                if (piPiMessage.getmPiPiWeightComment().getmOwner() != null) {

                    viewHolder.ownName.setText("（" + piPiMessage.getmPiPiWeightComment().getmOwner().getmNickName() + "）");
                }

                viewHolder.foodType.setText("体重体脂卡点评");

                try {
                    EmojiUtil.handlerEmojiText(viewHolder.commentCardText, "点评：" + piPiMessage.getmPiPiWeightComment().getmComment(), ClassChatActivity.this, ClassChatActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PiPiWeightCard weightCard = piPiMessage.getmPiPiWeightComment();
                        weightCard.setmTime(piPiMessage.getmPiPiWeightComment().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", weightCard);
                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiWeightComment().getID());
                        intent.putExtra("card_type", 2);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {
                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {
                            showItemDialog(position, false, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });
                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.NEW_MEMBER) {

                StringBuffer stringBuffer = new StringBuffer();

                for (int i = 0; i < piPiMessage.getmNewMembers().getmMembers().size(); i++) {

                    stringBuffer.append(((PiPiMember) piPiMessage.getmNewMembers().getmMembers().get(i)).getmPiPiUser().getmNickName() + ",");
                }

                if (mIsClass) {
                    stringBuffer.append("已加入班级");
                } else {
                    stringBuffer.append("已加入群聊");
                }

                viewHolder.newMemberContent.setText(stringBuffer.toString());
            } else if (piPiMessage.mType == PiPiMessage.Type.REMOVE_MEMBER) {

                // Removed members are listed the same way with a fixed removal suffix.
                StringBuffer stringBuffer = new StringBuffer();

                for (int i = 0; i < piPiMessage.getmRemoveMembers().getmMembers().size(); i++) {

                    stringBuffer.append(((PiPiMember) piPiMessage.getmRemoveMembers().getmMembers().get(i)).getmPiPiUser().getmNickName() + ",");
                }

                stringBuffer.append("已被移出群聊");

                viewHolder.newMemberContent.setText(stringBuffer.toString());

            } else if (piPiMessage.mType == PiPiMessage.Type.WELCOME) {

                if (piPiMessage.getmPiPiWelcome() != null) {

                    viewHolder.newMemberContent.setText(piPiMessage.getmPiPiWelcome().getmContent());
                }
            } else if (piPiMessage.mType == PiPiMessage.Type.LINK) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                System.out.println("PiPiWebViewActivity url 4 = " + piPiMessage.getmPiPiLink().toString());

                String title = piPiMessage.getmPiPiLink().getmTitle();
                String content = piPiMessage.getmPiPiLink().getmContent();

                String imageUrl = "";

                if (piPiMessage.getmPiPiLink().getmImage() != null) {

                    imageUrl = piPiMessage.getmPiPiLink().getmImage().getmUrl();
                }

                // The URL decides the click. Received evaluation-scheme links open
                // ChooseSexActivity; URLs containing "evaluate" open the evaluation screen with
                // the saved session appended as "se"; everything else opens the web view.
                final String url = piPiMessage.getmPiPiLink().getmUrl();

                if (!TextUtils.isEmpty(title)) {
                    viewHolder.linkTitle.setText(title);
                }

                if (!TextUtils.isEmpty(content)) {
                    viewHolder.linkContent.setText(content);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageUtils.getImageLoader().displayImage(imageUrl, viewHolder.linkImage);
                } else {
                    viewHolder.linkImage.setBackgroundResource(R.mipmap.icon_logo);

                }

                if (url.startsWith("pipifit://evaluation")) {

                    if (piPiMessage.ismIsReceive()) {

                        viewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setClass(ClassChatActivity.this, ChooseSexActivity.class);
                                intent.putExtra("has_consultant", true);
                                startActivity(intent);
                            }
                        });
                    }

                } else {

                    viewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();

                            if (url.contains("evaluate")) {

                                intent.putExtra("has_consultant", true);
                                intent.putExtra("url", url + "&se=" + SharedPreferencesUtil.getSharedPreferences(AppContext.getInstance()).getString("USER_SESSION", ""));
                                intent.setClass(ClassChatActivity.this, PiPiEvaluationActivity.class);

                            } else {
                                intent.setClass(ClassChatActivity.this, PiPiWebViewActivity.class);
                                intent.putExtra("url", url);
                            }
                            startActivity(intent);
                        }
                    });
                }

                viewHolder.linkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {
                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {
                            showItemDialog(position, false, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            } else if (piPiMessage.mType == PiPiMessage.Type.CONSULTANT_WAIT) {

                if (piPiMessage.getmConsultantWait() != null) {

                    viewHolder.newMemberContent.setText(piPiMessage.getmConsultantWait().getmContent());
                }
            } else if (piPiMessage.mType == PiPiMessage.Type.CONSULTANT_INFO) {

                if (piPiMessage.getmConsultantInfo() != null) {

                    viewHolder.newMemberContent.setText(piPiMessage.getmConsultantInfo().getmContent());
                }
            } else if (piPiMessage.mType == PiPiMessage.Type.EVALUATION) {

                if (!piPiMessage.ismIsReceive()) {

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SENDDING) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    }

                    if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.SUCCESS) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.GONE);
                    } else if (piPiMessage.sendStatus == PiPiMessage.SendingStatus.FAILED) {

                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    }
                }

                setUserAvatar(piPiMessage, viewHolder.headImg);

                viewHolder.name.setText(piPiMessage.getmPiPiSender().getmNickName());

                System.out.println("PiPiWebViewActivity url 4 = " + piPiMessage.getmEvaluation().toString());

                String title = piPiMessage.getmEvaluation().getmTitle();
                String content = piPiMessage.getmEvaluation().getmContent();

                String imageUrl = "";

                if (piPiMessage.getmEvaluation().getmImage() != null) {

                    imageUrl = piPiMessage.getmEvaluation().getmImage().getmUrl();
                }

                // Evaluation rows always open the evaluation screen with the stored session value
                // added as "&se=…".
                final String url = piPiMessage.getmEvaluation().getmUrl();

                if (!TextUtils.isEmpty(title)) {
                    viewHolder.linkTitle.setText(title);
                }

                if (!TextUtils.isEmpty(content)) {
                    viewHolder.linkContent.setText(content);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageUtils.getImageLoader().displayImage(imageUrl, viewHolder.linkImage);
                } else {
                    viewHolder.linkImage.setBackgroundResource(R.mipmap.icon_logo);

                }

                final String finalUrl = url;
                viewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();

                        intent.setClass(ClassChatActivity.this, PiPiEvaluationActivity.class);
                        intent.putExtra("has_consultant", true);
                        intent.putExtra("url", finalUrl + "&se=" + SharedPreferencesUtil.getSharedPreferences(AppContext.getInstance()).getString("USER_SESSION", ""));
                        startActivity(intent);
                    }
                });

                viewHolder.linkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!piPiMessage.ismIsReceive()) {
                            showItemDialog(position, false, true, false, piPiMessage);
                        } else {
                            showItemDialog(position, false, false, false, piPiMessage);
                        }

                        return false;
                    }
                });

                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassChatActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", piPiMessage.getmPiPiSender().getID());
                        if (PiPiCurrentUserManager.getInstance().isMe(piPiMessage.getmPiPiSender().getID())) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        startActivity(intent);
                    }
                });

                if (!piPiMessage.ismIsReceive()) {

                    viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showReSendMessageDialog(position, piPiMessage);
                        }
                    });

                } else {

                    initLongClick(viewHolder.headImg, piPiMessage);
                }

            }

            return convertView;
        }

        /**
         * The condition reduces to: sender not null, sender image not null and its URL not empty;
         * then the avatar loads. Otherwise the sender's profile is downloaded and stored, and the
         * avatar appears on a later redraw.
         */
        private void setUserAvatar(PiPiMessage message, ImageView head) {
            if (message.getmPiPiSender() != null && (message.getmPiPiSender() == null || message.getmPiPiSender().getMpiPiPiImage() != null) && (message.getmPiPiSender() == null || message.getmPiPiSender().getMpiPiPiImage() == null || !TextUtils.isEmpty(message.getmPiPiSender().getMpiPiPiImage().getmUrl()))) {
                ImageUtils.getImageLoader().displayImage(message.getmPiPiSender().getMpiPiPiImage().getmUrl(), head, ImageUtils.getHeadDisplayImageOptions(ClassChatActivity.this));
            } else {
                final String userID = message.getmPiPiSender().getID();
                if (!TextUtils.isEmpty(userID)) {
                    PiPiUserDataManager.getInstance().downloadUserInfo(userID, new PiPiUserManager.PiPiUserInfoCallback() {
                        @Override
                        public void callback(PiPiResult result, PiPiUser user) {
                            if (result.isSucceeded() && user != null) {
                                PiPiMessageManager.getInstance().addInsertUserTask(user);
                            }
                        }
                    });
                }
            }
        }

        /**
         * stop followed by reset returns the player to its idle state, which setDataSource needs
         * before the next voice.
         */
        private void stopMediaPlayer() {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }

        /**
         * Prepares synchronously on the calling thread. Any error is swallowed, so a bad URL
         * simply plays nothing.
         */
        private void startMediaPlayer(String dateSource) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setDataSource(dateSource);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {

                }
            }
        }

        private void initLongClick(View view, final PiPiMessage message) {
            if (view != null && message != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String textContent = mEditText.getText().toString();
                        mIsBackAt = true;
                        StringBuffer content = new StringBuffer();
                        content.append(textContent);
                        content.append("@" + message.getmPiPiSender().getmNickName() + " ");
                        mEditText.setText(content.toString());
                        mEditText.setSelection(content.toString().length());
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        setModeKeyBoard();
                        mMoreBtn.setVisibility(View.GONE);
                        mSendBtn.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
            }
        }

        /**
         * Inflates the layout for the message's type and direction; revoked messages use the
         * system row. An unlisted type returns null.
         */
        private View createViewByMessage(int position, final PiPiMessage message) {
            View view = null;
            if (message.isRevoked()) {
                view = mInflater.inflate(R.layout.row_new_member_layout, null);
            } else {
                switch (message.mType) {
                    case TEXT:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_message, null) : mInflater.inflate(R.layout.row_sent_message, null);
                        break;
                    case VOICE:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_voice_layout, null) : mInflater.inflate(R.layout.row_send_voice_layout, null);
                        break;
                    case PICTURE:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_picture_layout, null) : mInflater.inflate(R.layout.row_send_picture_layout, null);
                        break;
                    case ADD_MEAL:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_add_meal_layout, null) : mInflater.inflate(R.layout.row_sent_add_meal_layout, null);
                        break;
                    case COMMENT_MEAL:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_coment_meal_layout, null) : mInflater.inflate(R.layout.row_sent_coment_meal_layout, null);
                        break;
                    case SPORTS:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_sports_card_layout, null) : mInflater.inflate(R.layout.row_send_sports_card_layout, null);
                        break;
                    case COMMENT_SPORT:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_coment_sport_layout, null) : mInflater.inflate(R.layout.row_send_comment_sports_card_layout, null);
                        break;
                    case WEIGHT:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_weight_card_layout, null) : mInflater.inflate(R.layout.row_send_weight_card_layuout, null);
                        break;
                    case COMMENT_WEIGHT:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_comment_weight_card_layout, null) : mInflater.inflate(R.layout.row_send_comment_weight_card_layout, null);
                        break;
                    case NEW_MEMBER:
                        view = mInflater.inflate(R.layout.row_new_member_layout, null);
                        break;
                    case REMOVE_MEMBER:
                        view = mInflater.inflate(R.layout.row_new_member_layout, null);
                        break;
                    case LINK:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_weblink_layout, null) : mInflater.inflate(R.layout.row_send_weblink_layout, null);
                        break;
                    case WELCOME:
                        view = mInflater.inflate(R.layout.row_new_member_layout, null);
                        break;
                    case CONSULTANT_WAIT:
                        view = mInflater.inflate(R.layout.row_new_member_layout, null);
                        break;
                    case CONSULTANT_INFO:
                        view = mInflater.inflate(R.layout.row_new_member_layout, null);
                        break;
                    case EVALUATION:
                        view = message.ismIsReceive() ? mInflater.inflate(R.layout.row_received_weblink_layout, null) : mInflater.inflate(R.layout.row_send_weblink_layout, null);
                        break;
                }
            }

            return view;
        }


        public void clearAnim() {
            for (PiPiMessage piPiMessage : piPiMessages) {
                piPiMessage.isStartAnim = false;
            }
        }

        /**
         * Builds the long-press menu. Text gets copy, forward and, for coaches or non-class users
         * with a coach star, advice. Cards get advice for coaches with card text. Own messages get
         * revoke. Delete is always offered.
         */
        private void showItemDialog(final int position, boolean isText, boolean isRevoke, boolean isCard, final PiPiMessage message) {
            final String classID = mPiPiSession.getmClassID();
            final String groupID = mPiPiSession.getmGroupID();
            final String userID = mPiPiSession.getmUserID();
            final String consultantID = mPiPiSession.getmConsultantID();
            ActionSheetDialog dialog = new ActionSheetDialog(ClassChatActivity.this);
            dialog.builder();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            if (isText) {
                dialog.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cm.setText(message.getmPiPiText().getmContent());
                            }
                        });

                dialog.addSheetItem("转发", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                String foodContent = message.getmPiPiText().getmContent();
                                Intent intent = new Intent(ClassChatActivity.this, SessionListActivity.class);
                                intent.putExtra("content", foodContent);
                                startActivity(intent);
                            }
                        });

                if (mIsCoach || !mIsClass && PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0) {
                    dialog.addSheetItem("PiPi建议", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    mAtUserName = message.getmPiPiSender().getmNickName();
                                    recogniseMaterials(message.getmPiPiText().getmContent());
                                }
                            });
                }
            }
            if (isCard && mIsCoach) {
                final String foodContent = message.getmPiPiFoodCard().getmContent();
                if (!TextUtils.isEmpty(foodContent)) {
                    dialog.addSheetItem("PiPi建议",
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    mAtUserName = message.getmPiPiSender().getmNickName();
                                    recogniseMaterials(foodContent);
                                }
                            });
                }
            }
            if (isRevoke) {
                dialog.addSheetItem("撤回", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // A class revoke is sent with the class flag; group, user and
                                // consultant chats share the other form.
                                if (!TextUtils.isEmpty(classID)) {
                                    sendRevokeMessage(position, true, message);
                                } else if (!TextUtils.isEmpty(groupID)) {
                                    sendRevokeMessage(position, false, message);
                                } else if (!TextUtils.isEmpty(userID)) {
                                    sendRevokeMessage(position, false, message);
                                } else if (!TextUtils.isEmpty(consultantID)) {
                                    sendRevokeMessage(position, false, message);
                                }
                            }
                        });
            }

            dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            deleteMessage(position, message);
                        }
                    });
            dialog.show();
        }

        private void showReSendMessageDialog(final int position, final PiPiMessage message) {
            ActionSheetDialog dialog = new ActionSheetDialog(ClassChatActivity.this);
            dialog.builder();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.addSheetItem("重发", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            reSendMessage(message);
                        }
                    });
            dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            deleteMessage(position, message);
                        }
                    });
            dialog.show();
        }

        /**
         * Deletes from storage and from the list, then redraws; the position is passed on to
         * refresh, which does not use it.
         */
        private void deleteMessage(final int position, final PiPiMessage message) {
            PiPiChatMessageManager.getInstance().deleteMessage(message);
            mPiPiMessage.remove(message);
            if (position == 0) {
                refresh(position);
            } else {
                refresh(position - 1);
            }
        }

        /**
         * On success the session's last message is set and saved, and other screens are told. This
         * callback does not change the message in mPiPiMessage; its row becomes a revoke row only
         * when RevokeMessageHandler processes a revoke message.
         */
        private void sendRevokeMessage(final int position, boolean isClass, final PiPiMessage message) {
            PiPiChatMessageManager.getInstance().sendRevokeMessage(isClass, mPiPiSession, message, new PiPiChatMessageManager.PiPiSendRevokeMessageCallback() {
                @Override
                public void callback(PiPiHttpTask task, PiPiResult result) {
                    if (result.isSucceeded()) {
                        String sessioID = PiPiSessionManager.getInstance().getMessageSessionID(message);
                        PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessioID);
                        if (session != null) {
                            session.setmLastMessage(message);
                            PiPiMessageManager.getInstance().addUpdateSessionTask(session);
                            PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
                        }
                        refresh(position);
                    } else {
                        AppUtil.showToast(ClassChatActivity.this, result.getMessage().toString());
                    }
                }
            });
        }

        // 识别素材
        private void recogniseMaterials(String content) {
            // Empty text is not sent for recognition. The loading dialog stays up until the
            // callback, which also turns no keywords into a toast.
            if (!TextUtils.isEmpty(content)) {
                mLoadingDialog.show();
                PiPiMaterialsManager.getInstance().recogniseMaterials(content, new PiPiMaterialsManager.RecogniseMaterialsCallback() {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategoryKeyword> keywords) {
                        if (result.isSucceeded()) {
                            if (keywords != null && keywords.size() > 0) {
                                showRecogniseMaterialsDialog(keywords);
                            } else {
                                AppUtil.showToast(ClassChatActivity.this, "没有找到可识别的关键词，编辑小哥正在努力补充");
                            }
                        } else {
                            AppUtil.showToast(ClassChatActivity.this, result.getMessage().toString());
                        }
                        mLoadingDialog.dismiss();
                    }
                });
            }
        }

        /**
         * One menu item per recognised keyword. Example: a keyword URL "u?k=1" with a class
         * becomes "u?k=1&ssid=…&class_id=…". The web view answers on REQUEST_CODE, and result 26
         * sends the content addressed to mAtUserName.
         */
        private void showRecogniseMaterialsDialog(final ArrayList<PiPiMaterialsCategoryKeyword> keywords) {
            final Intent intent = new Intent();
            intent.setClass(ClassChatActivity.this, PiPiWebViewActivity.class);
            intent.putExtra("mall", true);
            intent.putExtra("at_user_name", mAtUserName);

            ActionSheetDialog dialog = new ActionSheetDialog(ClassChatActivity.this);
            dialog.builder();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);

            for (int i = 0; i < keywords.size(); i++) {
                final int index = i;
                dialog.addSheetItem(keywords.get(i).getmKeyword(), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!TextUtils.isEmpty(mClassID)) {
                                    intent.putExtra("url", keywords.get(index).getmUrl() + "&ssid=" + mStudentSSID + "&class_id=" + mClassID);
                                } else {
                                    intent.putExtra("url", keywords.get(index).getmUrl() + "&ssid=" + mStudentSSID);
                                }
                                intent.putExtra("materials", true);
                                intent.putExtra("is_coach", mIsCoach);
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        });
            }
            dialog.show();
        }
    }

    /**
     * Records while the finger is down. Release sends or discards, and moving above yLeng arms the
     * discard.
     */
    @SuppressLint("ClickableViewAccessibility")
    class VoiceTouchListener implements View.OnTouchListener {
        // Touch positions above this y offset cancel the recording
        int yLeng = -50;

        /**
         * Down, up, cancel and move return true so the view keeps getting the rest of the gesture;
         * other actions return false. A cancelled touch drops the recording like a slide up.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A press stops any playback and its row animation, shows the overlay and sets
                // state 12 before starting the recorder and the timer thread. If the recorder
                // fails to start, the thread still runs and the take is handled on release.
                case MotionEvent.ACTION_DOWN:
                    if (mCurrentPlayingMsg != null) {
                        mCurrentPlayingMsg.isStartAnim = false;
                        mAdapter.notifyDataSetChanged();
                    }
                    if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    try {
                        v.setPressed(true);
                        mRecordLayout.setVisibility(View.VISIBLE);
                        mRecordTipsText.setText("松开手指，取消发送");
                        mRecordState = 12;
                        mRecordPath = PATH + String.valueOf(System.currentTimeMillis()) + typeAmr;
                        try {
                            mRecordUtil = new RecordUtil(mRecordPath);
                            mRecordUtil.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mRecordTime = 0;
                                mRecordProgressbar.setMax(60);
                                // Every 200 ms the thread adds 0.2 seconds and posts the level. At
                                // 60 seconds it keeps posting RECORD_NO until the handler moves
                                // the state to 13.
                                while (mRecordState == 12) {
                                    if (mRecordTime >= 60) {
                                        mHandler.sendEmptyMessage(RECORD_NO);
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                            mRecordTime += 0.2;
                                            mRecordProgressbar.setProgress((int) mRecordTime);
                                            if (mRecordState == 12) {
                                                mRecordVolume = mRecordUtil.getAmplitude();
                                                mHandler.sendEmptyMessage(RECORD_ING);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    mRecordLayout.setVisibility(View.INVISIBLE);
                    // Only a live recording is finished. Example: releasing at 1.8 seconds
                    // discards it as too short; releasing at 5 seconds with the finger at y = −80
                    // discards it as cancelled; otherwise the file is uploaded and sent.
                    if (mRecordState == 12) {
                        mRecordState = 13;
                        try {
                            mRecordUtil.stop();
                            mRecordVolume = 0;
                        } catch (Exception e) {
                            mRecordLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        if (mRecordTime <= 2) {
                            Toast.makeText(ClassChatActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
                            mRecordState = 11;
                            mRecordTime = 0;
                            File file = new File(mRecordPath);
                            file.delete();
                        } else if (event.getY() < yLeng || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            Toast.makeText(ClassChatActivity.this, "放弃录音",
                                    Toast.LENGTH_SHORT).show();
                            mVoiceTimeText.setText("");
                            mRecordState = 11;
                            mRecordTime = 0;
                            File file = new File(mRecordPath);
                            file.delete();
                        } else {
                            getVoiceMessage();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the tip text, its colour and isLong change here; the decision to
                    // discard is taken again from the release position in ACTION_UP.
                    if (event.getY() < yLeng) {
                        mRecordTipsText.setText("松开手指，取消发送");
                        isLong = true;
                        mRecordTipsText.setTextColor(Color.RED);
                    } else {
                        mRecordTipsText.setText("手指上滑,取消发送");
                        mRecordTipsText.setTextColor(Color.WHITE);
                        isLong = false;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

}
