/*
 * A screen for composing a class notice from a title and a content field, with an emoji panel
 * hosted in a fragment. Click and focus listeners on the two fields set the shared flags mIsTitle
 * and mIsContent, and the emoji callbacks read those flags to decide which field to edit.
 * mIsEmojiShow tracks whether the panel is visible, so the back key closes the panel before it
 * closes the screen. Submitting checks the input, builds a PiPiNotice wrapped in a PiPiMessage,
 * and sends the notice through PiPiSendNotificationManager. On success the message is returned to
 * the calling activity.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiSendNotificationManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class SendNotificationActivity extends BaseActivity implements View.OnClickListener, FaceFragment.OnEmojiClickListener {
    private TextView mTitle;
    private ImageView mBackBtn;
    private PiPiLoadingDialog mLoadingDialog;
    private String mClassID;
    private View mSubmitLayout;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    private View mEmojiLayout;
    private ImageView mEmojiBtn;
    /**
     * These flags pick the field that receives emoji inserts and deletes. Both are false until a
     * field is clicked or focused, and while both are false the emoji callbacks do nothing.
     */
    private boolean mIsTitle;
    private boolean mIsContent;
    /**
     * Mirrors the visibility of mEmojiLayout, so onBackPressed can decide without reading the
     * view.
     */
    private boolean mIsEmojiShow;

    /**
     * Length caps in characters, checked in sendNotification against the raw strings, so inserted
     * emoji text counts at its full length.
     */
    private static final int TITLE_MAX_LENGTH = 30;
    private static final int CONTENT_MAX_LENGTH = 500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification);
        init();
    }

    private void init() {
        FaceFragment fragment = FaceFragment.Instance();
        // The fragment goes into the same container view that the emoji button later shows and
        // hides.
        getSupportFragmentManager().beginTransaction().add(R.id.activity_send_notification_emoji_container,fragment).commit();
        mLoadingDialog = new PiPiLoadingDialog(this);
        // May be null if the caller passed no extra; it is forwarded unchanged to the send
        // request.
        mClassID = getIntent().getStringExtra("class_id");
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("发公告");
        mSubmitLayout = findViewById(R.id.activity_send_notification_submit);
        mSubmitLayout.setOnClickListener(this);
        mTitleEdit = (EditText)findViewById(R.id.activity_send_notification_title_edit);
        mContentEdit = (EditText)findViewById(R.id.activity_send_notification_content_edit);
        mTitleEdit.setMaxEms(TITLE_MAX_LENGTH);
        mContentEdit.setMaxEms(CONTENT_MAX_LENGTH);
        mEmojiLayout = findViewById(R.id.activity_send_notification_emoji_container);
        mEmojiBtn = (ImageView)findViewById(R.id.activity_send_notification_emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        // Tapping a field hides the emoji panel, clears mIsEmojiShow to match, and makes that
        // field the emoji target.
        mTitleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
                mIsTitle = true;
                mIsContent = false;
            }
        });
        mContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
                mIsTitle = false;
                mIsContent = true;
            }
        });
        // Focus changes also retarget emoji input, which covers focus moves that happen without a
        // click; losing focus leaves the flags unchanged.
        mTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mIsTitle = true;
                    mIsContent = false;
                }
            }
        });
        mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mIsTitle = false;
                    mIsContent = true;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:{
                this.finish();
                break;
            }
            case R.id.activity_send_notification_submit:{
                sendNotification();
                break;
            }
            case R.id.activity_send_notification_emoji_btn:{
                // Opening the panel hides the soft keyboard first; closing the panel does not
                // bring the keyboard back.
                if (mEmojiLayout.getVisibility() == View.GONE) {
                    AppUtil.hideKeyboard(this);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow = true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
            }
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the emoji panel is open, back only closes it, and a second press finishes the
        // activity.
        if (mIsEmojiShow) {
            mEmojiLayout.setVisibility(View.GONE);
            mIsEmojiShow = false;
        } else {
            this.finish();
        }
    }

    @Override
    public void onEmojiDelete() {
        // The title wins if both flags are set; if neither is set, the delete is ignored.
        if (mIsTitle) {
            deleteEmoji(mTitleEdit);
        } else if (mIsContent) {
            deleteEmoji(mContentEdit);
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (mIsTitle) {
            clickEmoji(emoji,mTitleEdit);
        } else if (mIsContent) {
            clickEmoji(emoji,mContentEdit);
        }
    }

    // Removes a "[...]" emoji tag just before the cursor as a whole, otherwise sends a single delete key press
    private void deleteEmoji(EditText editText) {
        String text = editText.getText().toString();
        // The start of the selection is used; a negative value is treated as a cursor at the end
        // of the text.
        int cursor = editText.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        // With the cursor at position 0 there is nothing before it, so nothing is deleted.
        if (cursor > 0) {
            // Text ending in "]" before the cursor is cut from the nearest "[" before it to the cursor.
            // For "ab[x]" with the cursor at the end, lastIndexOf gives 2 and delete(2, 5) leaves "ab".
            String endStr = text.substring(cursor - 1, cursor);
            if ("]".equals(endStr)) {
                int endIndex = text.lastIndexOf("[", cursor - 1);
                // A "]" with no "[" before it, or with another "]" in between, falls back to a plain
                // one-character delete.
                if (endIndex == -1 || text.lastIndexOf("]", cursor - 2) > endIndex) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL,event);
                } else {
                    editText.getText().delete(endIndex,cursor);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL,event);
            }
        }
    }

    private void clickEmoji(Emoji emoji, EditText editText) {
        if (emoji != null) {
            // Inserts at the selection start without replacing any selected text; a negative start
            // appends to the end instead.
            int startIndex = editText.getSelectionStart();
            Editable editable = editText.getEditableText();
            if (startIndex < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(startIndex,emoji.getContent());
            }
        }
    }


    private void sendNotification() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();
        // Checks run in order: empty title, empty content, then the two length caps. The first
        // failure shows a toast and returns before the loading dialog opens.
        if (TextUtils.isEmpty(title)) {
            AppUtil.showToast(this,"请输入标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            AppUtil.showToast(this,"请输入内容");
            return;
        }
        if (title.length() > TITLE_MAX_LENGTH) {
            AppUtil.showToast(this,"公告标题在" + TITLE_MAX_LENGTH + "字以内");
            return;
        }

        if (content.length() > CONTENT_MAX_LENGTH) {
            AppUtil.showToast(this,"公告内容在" + CONTENT_MAX_LENGTH + "字以内");
            return;
        }
        // The dialog stays up until the callback runs, and it is dismissed on both success and
        // failure.
        mLoadingDialog.show();
        final PiPiMessage message = new PiPiMessage();
        PiPiNotice notice = new PiPiNotice();
        notice.setmTitle(title);
        notice.setmContent(content);
        // Both timestamps are whole seconds since the epoch, and each comes from its own clock
        // reading.
        notice.setmTime(System.currentTimeMillis() / 1000);
        notice.setID(PiPiChatMessageManager.getInstance().getMessageID());
        message.setmNotice(notice);
        message.setmSendTime(System.currentTimeMillis() / 1000);
        // Only the notice is sent; the PiPiMessage wrapping it is built locally and handed back to
        // the caller on success.
        PiPiSendNotificationManager.getInstance().requestSendNotification(mClassID, notice, new PiPiSendNotificationManager.PiPiSendNotificationCallback() {
            @Override
            public void callback(PiPiResult result) {
                if (result.isSucceeded()) {
                    AppUtil.showToast(SendNotificationActivity.this,"发送成功");
                    Intent intent = new Intent();
                    intent.putExtra("message",message);
                    // The caller receives result code 67, with the message stored under the
                    // "message" extra.
                    SendNotificationActivity.this.setResult(67,intent);
                    SendNotificationActivity.this.finish();
                } else {
                    AppUtil.showToast(SendNotificationActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
}
