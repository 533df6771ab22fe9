package pipi.weightlimit.activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.activity.base.PiPiActivityManager;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.NoFastClickListener;
import pipi.weightlimit.utils.PiPiDeviceInfo;
import pipi.weightlimit.view.XListView;

/**
 * Chat screen shared by class, group, one-to-one and consultant sessions. The flags mIsClass,
 * mIsGroup, mIsUser and mIsConsultant pick which bottom-panel actions appear, and mIsCoach splits
 * coach and student tools.
 */
public class ClassChatActivity extends BaseActivity implements
        View.OnClickListener, IMMessageReceiver,
        XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {
    private View mRootView;
    private int mScreenWidth;

    // Top
    private ImageView mBackBtn;
    private ImageView mTitleImg;
    private TextView mTitle;
    private View mNewPoint;
    private HashMap<View, String> mViewTable;
    // End Top

    // Normal bottom btn and edit
    private View mBottomNormalLayout;
    private InputMethodManager mInputMethodManager;
    private View mSpeakLayout;
    private ImageView mVoiceBtn;
    private View mEditLayout;
    private EditText mEditText;
    private ImageView mEmojiBtn;
    private ImageView mMoreBtn;
    private ImageView mKeyboardBtn;
    private Button mSendBtn;
    private int mCount;
    // End Normal bottom btn and edit

    // More bottom layout
    private View mMoreBottomLayout;
    private View mPhotoLayout;
    private View mCamreaLayout;
    private View mCoachFileLayout;
    private View mStudentFileLayout;
    private View mGroupMaterialsLayout;
    private View mMaterialsLayout;
    private View mAddCardLayout;
    private View mHurryCardLayout;
    private TextView mClassFileText;
    private View mSendNotificationLayout;
    private View mStudentPiPiAdviceLayout;
    // End More bottom layout

    // Emoji bottom layout
    private View mEmojiLayout;
    // End Emoji bottom layout

    // List view and chat adapter
    private XListView mListView;
    private ChatAdapter mAdapter;
    // End List view and chat adapter

    private MediaPlayer mMediaPlayer;
    private String mStudentSSID;

    // Group chat
    private ArrayList<PiPiMessage> mPiPiMessage;

    // New message
    private TextView mNewMessageCount;
    private TextView mAtMessageCount;
    private TextView mCardMessageCount;
    private View mNewMessageLayout;
    private View mAtMessageLayout;
    private View mCardMessageLayout;
    // End New message

    private ArrayList<String> mImagePaths;

    private ArrayList<PiPiMember> mMembers;
    private boolean mIsBackAt = false;

    private int number = 0;
    // End Group chat

    // New class
    private View mConsultantLayout;
    private View mNoticeLayout;
    private ImageView mCloseNotice;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;
    private TextView mNotceTime;
    private ImageView mMoreNotice;
    private boolean mIsClass;
    private boolean mIsGroup;
    private boolean mIsUser;
    private boolean mIsConsultant;
    private String mConsultantID;
    private boolean mIsTimeOut;
    // End New class
    private PiPiLink mPiPiLink;
    private String mContent;
    private PiPiSession mPiPiSession;
    private String mTopic;

    private boolean mIsHasContent;
    private boolean mIsSecond;
    private boolean mIsEmojiShow;

    private int mVisibleCount = 0;

    private boolean mIsMoreShow;
    private boolean mIsCoach;

    /**
     * Reads the session from the intent and binds every view and listener. It also registers the
     * broadcast receiver, so each instance should run it only once.
     */
    private void init() {
        mViewTable = new HashMap<>();
        mCount = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction("message");
        filter.addAction("send_evaluation");
        registerReceiver(receiver, filter);
        mPiPiMessage = new ArrayList<>();
        mIsHasContent = getIntent().getBooleanExtra("is_send", false);
        mPiPiLink = (PiPiLink) getIntent().getSerializableExtra("link");
        mContent = getIntent().getStringExtra("content");
        String sessionID = getIntent().getStringExtra("session_id");
        // With no "session_id" extra, the consultant ID is used as the session key. If both are
        // empty, the empty ID is passed on as is.
        if (TextUtils.isEmpty(sessionID) && !TextUtils.isEmpty(mConsultantID)) {
            sessionID = mConsultantID;
        }
        // The current session is set before it is looked up. Any other code that asks the manager
        // for the current session then sees this chat.
        PiPiSessionManager.getInstance().setCurrentSessionID(sessionID);
        mPiPiSession = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
        // An unknown session leaves mPiPiSession null. Topic and title then stay unset, and the
        // title image keeps the group icon set below.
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
        if (mPiPiSession != null) {
            mTitle.setText(mPiPiSession.getmTitle());
            // Sessions whose ID starts with "consultant" hide the group icon. Every other session
            // shows it.
            if (mPiPiSession.getID().startsWith("consultant")) {
                mTitleImg.setVisibility(View.GONE);
            } else {
                mTitleImg.setVisibility(View.VISIBLE);
            }
        }
        mTitle.setOnClickListener(new NoFastClickListener() {
            @Override
            public void noFastClick(View v) {
                // Tapping the title only redraws the list from the current message data. Nothing
                // is reloaded.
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
        // The send button is only visible while the trimmed text is non-empty (see onTextChanged).
        // The untrimmed text is what gets sent.
        mSendBtn.setOnClickListener(new NoFastClickListener() {
            @Override
            public void noFastClick(View v) {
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
                try {
                    // Deleting the space after an "@nickname" removes the whole mention
                    if (mMembers != null && !TextUtils.isEmpty(s) && after == 0
                            && s.charAt(start) == ' ') {
                        // after == 0 means characters are being deleted, and start is the first
                        // deleted one. This searches backward from that space for the nearest "@".
                        int cStart = s.toString().lastIndexOf("@", start);
                        if (cStart != -1) {
                            System.out.println("ClassChatActivity edittext beforeTextChanged cstart = " + cStart
                                    + "   start = " + start);
                            CharSequence tmp = s.subSequence(cStart, start);
                            // When "@" sits directly before the space, the name is empty and no
                            // member can match. The text is then left alone.
                            if (cStart < start) {
                                tmp = s.subSequence(cStart + 1, start);
                                for (int i = 0; i < mMembers.size(); i++) {
                                    // Example: in "hi @Amy x", deleting the space at index 7 gives
                                    // cStart 3 and name "Amy". If a member has that nickname, the
                                    // text is rebuilt as "hi " + " x" and the cursor moves to the
                                    // end.
                                    if (tmp.toString().equals(mMembers.get(i).getmPiPiUser().getmNickName())) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(s.subSequence(0, cStart));
                                        sb.append(s.subSequence(start, s.length()));
                                        // Set before setText so the onTextChanged that setText
                                        // triggers skips the "@" check. Otherwise rebuilding the
                                        // text could reopen the member list.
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
                // Whitespace-only text counts as empty, so the more button shows instead of send.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mMoreBtn.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.VISIBLE);
                } else {
                    mMoreBtn.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                }
                if (!mIsBackAt) {
                    System.out.println("ClassChatActivity edittext onTextChanged 11111111111");
                    mIsBackAt = false;
                    // Typing "@" opens the member list to pick someone to mention
                    if (mIsClass || mIsGroup) {
                        // Only the characters just inserted are scanned, so an "@" already in the
                        // text does not retrigger. Pasting text with two "@" opens the member list
                        // twice.
                        CharSequence tmpStr = s.subSequence(start, start + count);
                        if (tmpStr != null) {
                            for (int i = 0; i < tmpStr.length(); i++) {
                                if (tmpStr.charAt(i) == '@' && mPiPiSession != null) {
                                    String classID = mPiPiSession.getmClassID();
                                    String groupID = mPiPiSession.getmGroupID();
                                    // The class member list wins when the session has both a class
                                    // ID and a group ID. Request code 9 is passed in both cases.
                                    if (!TextUtils.isEmpty(classID)) {
                                        PiPiActivityManager.getInstance()
                                                .showClassMemberListActivity(ClassChatActivity.this, classID, 9);
                                    } else if (!TextUtils.isEmpty(groupID)) {
                                        PiPiActivityManager.getInstance()
                                                .showGroupMemberListActivity(ClassChatActivity.this, groupID, 9);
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
                // Returning true for the send action consumes it even when the text is empty, so
                // empty input only shows a toast. Other actions fall through to the default
                // handling.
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
        // With ALWAYS_SCROLL the list jumps to the newest row on every data change, even if the
        // user has scrolled up.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mAdapter = new ChatAdapter(this, mPiPiMessage);
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The more panel is closed in preference to the emoji panel, and only one is
                // handled per touch. Returning false lets the list still scroll and take clicks.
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
                    // If the first visible row is 0, mVisibleCount stays 0. The check above then
                    // passes again on later scroll callbacks.
                    mVisibleCount = firstVisibleItem;
                    Message msg = Message.obtain();
                    msg.what = 22;
                    msg.obj = visibleItemCount;
                    mHandler.sendMessage(msg);
                }
                // Message 23 is posted on every scroll callback, carrying the first visible
                // position.
                Message msg = Message.obtain();
                msg.what = 23;
                msg.obj = firstVisibleItem;
                mHandler.sendMessage(msg);
            }
        });
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clearNewMessageCount();
        // Replaces the width read from the default display above with the value from
        // PiPiDeviceInfo. Code running later sees only this one.
        mScreenWidth = Integer.valueOf(PiPiDeviceInfo.getScreenWidth());
        // Posting through the decor view delays mRunnable until the window has been attached and
        // laid out. It then runs on mHandler.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(mRunnable);
            }
        });
    }

    /**
     * Shows the more-panel actions for the session kind. The class branch relies on mIsCoach being
     * set already. The group, user and consultant branches set mIsCoach from the current user's
     * coach star instead.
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
                // A student gets the advice entry only with a non-empty mStudentSSID and
                // mIsSecond. The same pair unlocks group materials for non-coaches below.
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
            // A coach star above 0 marks the user as coach here. This overrides any earlier
            // mIsCoach value.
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

            // Group chats hide all class-only actions. The user branch below leaves those layouts
            // as they were.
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
            if (PiPiCurrentUserManager.getInstance()
                    .getUser().getmCoachStar() > 0) {
                // A coach in a consultant session gets mIsTimeOut set to true and sees the
                // consultant and materials entries. A non-coach gets the add-card entry, and the
                // evaluation state is checked instead.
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
}
