package pipi.weightlimit.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.ArrayList;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiBrocastReceiverManager;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMaterialsManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {
    private ArrayList<PiPiMessage> mPiPiMessage;
    private boolean mIsClass;
    private PiPiSession mPiPiSession;
    private MediaPlayer mMediaPlayer;
    private EditText mEditText;
    private Button mSendBtn;
    private ImageView mMoreBtn;
    private String mClassID;
    // boolean control have at other user
    private boolean mIsBackAt = false;
    private PiPiLoadingDialog mLoadingDialog;
    private boolean mIsCoach;
    private String mAtUserName; // at user name
    private String mStudentSSID;
    private XListView mListView;

    public class ChatAdapter extends BaseAdapter {

        private ArrayList<PiPiMessage> piPiMessages;
        private LayoutInflater mInflater;
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        private PiPiLoadingDialog mLoadingDialog = new PiPiLoadingDialog(ClassChatActivity.this);

        private void setUserAvatar(PiPiMessage message, ImageView head) {
            // The chained null checks reduce to this: the image loads only when there is a sender,
            // the sender has an image and that image has a non-empty url.
            if (message.getmPiPiSender() != null && (message.getmPiPiSender() == null || message.getmPiPiSender().getMpiPiPiImage() != null) && (message.getmPiPiSender() == null || message.getmPiPiSender().getMpiPiPiImage() == null || !TextUtils.isEmpty(message.getmPiPiSender().getMpiPiPiImage().getmUrl()))) {
                ImageUtils.getImageLoader().displayImage(message.getmPiPiSender().getMpiPiPiImage().getmUrl(), head, ImageUtils.getHeadDisplayImageOptions(ClassChatActivity.this));
            } else {
                // This branch does not set an avatar on this call. It only fetches the sender's
                // info and queues it for storage.
                final String userID = message.getmPiPiSender().getID();
                if (!TextUtils.isEmpty(userID)) {
                    // A failed result or a null user is dropped without a message.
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

        private void stopMediaPlayer() {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                // reset returns the player to idle so it can take a new data source in
                // startMediaPlayer.
                mMediaPlayer.reset();
            }
        }

        /**
         * MediaPlayer accepts setDataSource only in its idle state, so stopMediaPlayer's reset
         * must run before a second clip. Any exception from a bad source or wrong state is caught,
         * and then playback does not start.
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
                        // A long press appends a mention to the current draft rather than
                        // replacing it. For example, draft "hi" becomes "hi@nick " with a trailing
                        // space.
                        String textContent = mEditText.getText().toString();
                        // Records that the draft now carries an @ mention of another user.
                        mIsBackAt = true;
                        StringBuffer content = new StringBuffer();
                        content.append(textContent);
                        content.append("@" + message.getmPiPiSender().getmNickName() + " ");
                        mEditText.setText(content.toString());
                        // Places the cursor after the appended mention so typing continues from
                        // there.
                        mEditText.setSelection(content.toString().length());
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        setModeKeyBoard();
                        // The draft is now non-empty, so the more button gives way to the send
                        // button.
                        mMoreBtn.setVisibility(View.GONE);
                        mSendBtn.setVisibility(View.VISIBLE);
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it.
                        return true;
                    }
                });
            }
        }

        /**
         * Picks the row layout from the revoked flag, the message type and its direction. Any type
         * not listed returns null.
         */
        private View createViewByMessage(int position, final PiPiMessage message) {
            View view = null;
            // A revoked message of any type is drawn with the same notice row as member and
            // welcome notices.
            if (message.isRevoked()) {
                view = mInflater.inflate(R.layout.row_new_member_layout, null);
            } else {
                switch (message.mType) {
                    case TEXT:
                        // ismIsReceive chooses the incoming layout, otherwise the outgoing one.
                        // The same pattern holds for each two-sided type below.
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
            // Resets the flag on every loaded message, not just visible rows.
            for (PiPiMessage piPiMessage : piPiMessages) {
                piPiMessage.isStartAnim = false;
            }
        }

        /**
         * Builds the long-press menu. Copy and forward appear only for text, suggestion items
         * depend on role, revoke depends on isRevoke, and delete is always last.
         */
        private void showItemDialog(final int position, boolean isText, boolean isRevoke, boolean isCard, final PiPiMessage message) {
            final String classID = mPiPiSession.getmClassID();
            final String groupID = mPiPiSession.getmGroupID();
            final String userID = mPiPiSession.getmUserID();
            final String consultantID = mPiPiSession.getmConsultantID();
            ActionSheetDialog dialog = new ActionSheetDialog(ClassChatActivity.this);
            dialog.builder();
            // The back key does not dismiss the sheet, but a touch outside it does.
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

                // && binds before ||. The item shows for a coach in any session, or outside a
                // class when the current user has a coach star count above 0.
                if (mIsCoach || !mIsClass && PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0) {
                    dialog.addSheetItem("PiPi建议", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Stored before the request so the result dialog can pass the
                                    // sender's name to the web page.
                                    mAtUserName = message.getmPiPiSender().getmNickName();
                                    recogniseMaterials(message.getmPiPiText().getmContent());
                                }
                            });
                }
            }
            // The card suggestion is for coaches only, and only when the card has non-empty
            // content.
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
                                // A class ID takes precedence and is the only case sent with
                                // isClass true. Group, user and consultant sessions all use false.
                                // If every ID is empty, nothing is sent.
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

        private void deleteMessage(final int position, final PiPiMessage message) {
            // Removes the message from storage first, then from the in-memory list. It is removed
            // by object, not by index.
            PiPiChatMessageManager.getInstance().deleteMessage(message);
            mPiPiMessage.remove(message);
            // Refresh targets the row before the removed one, kept at 0 for the first row.
            // Deleting row 5 refreshes at 4.
            if (position == 0) {
                refresh(position);
            } else {
                refresh(position - 1);
            }
        }

        /**
         * On success, the session's last message becomes the revoked message, is queued for
         * storage and is broadcast before the list refreshes. The row stays at the same position.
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
                        // On failure, the result message is shown and the list is left unchanged.
                        AppUtil.showToast(ClassChatActivity.this, result.getMessage().toString());
                    }
                }
            });
        }

        // 识别素材
        private void recogniseMaterials(String content) {
            // Empty content shows neither the loading dialog nor any result.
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
                        // Dismissed after success, empty result or failure alike, so the dialog
                        // never stays up after a callback.
                        mLoadingDialog.dismiss();
                    }
                });
            }
        }

        /**
         * Offers one sheet item per recognised keyword. Each item opens the web page for that
         * keyword's url.
         */
        private void showRecogniseMaterialsDialog(final ArrayList<PiPiMaterialsCategoryKeyword> keywords) {
            // One intent is shared by every item, so each click overwrites the url and flags
            // before launching.
            final Intent intent = new Intent();
            intent.setClass(ClassChatActivity.this, PiPiWebViewActivity.class);
            intent.putExtra("mall", true);
            // Reads mAtUserName when the dialog is built, which is the sender chosen in the
            // suggestion item.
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
                                    // The extra parameters are joined with "&", so the keyword url
                                    // is expected to carry a query already. For example,
                                    // "...?id=3" becomes "...?id=3&ssid=S&class_id=C".
                                    intent.putExtra("url", keywords.get(index).getmUrl() + "&ssid=" + mStudentSSID + "&class_id=" + mClassID);
                                } else {
                                    // Without a class ID, only the ssid parameter is added.
                                    intent.putExtra("url", keywords.get(index).getmUrl() + "&ssid=" + mStudentSSID);
                                }
                                intent.putExtra("materials", true);
                                intent.putExtra("is_coach", mIsCoach);
                                // Request code 9 identifies this page's result when it returns to
                                // the activity.
                                startActivityForResult(intent, 9);
                            }
                        });
            }
            dialog.show();
        }
    }

}
