package pipi.weightlimit.activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.chat.IMMessageStateObserver;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUploadImageManager;
import pipi.weightlimit.utils.PiPiThreadTask;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver,
        XListView.IXListViewListener, FaceFragment.OnEmojiClickListener
{
    private View mEditLayout;
    private EditText mEditText;
    private View mEmojiLayout;
    private InputMethodManager mInputMethodManager;
    private boolean mIsMoreShow;
    private ImageView mKeyboardBtn;
    private XListView mListView;
    private MediaPlayer mMediaPlayer;
    private View mMoreBottomLayout;
    private ImageView mMoreBtn;
    private ArrayList<PiPiMessage> mPiPiMessage;
    private PiPiSession mPiPiSession;
    private Button mSendBtn;
    private View mSpeakLayout;
    private HashMap<View, String> mViewTable;
    private ImageView mVoiceBtn;
    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
    private HashMap<String, PiPiMessage> mTable = new HashMap<>();

    /**
     * This holds one chat row's views and is stored as the row view's tag. The image upload
     * callback reads it back from the views in mViewTable.
     */
    public class ViewHolder
    {
        ImageView headImg;
        TextView  name;
        ImageView quality;
        TextView  ownName;
        ImageView image;

        View      hasNew;

        TextView  weight;

        TextView  bodyfat;

        TextView  foodType;
        TextView  commentCardText;
        TextView  foodCardText;

        TextView  message;
        TextView  timeContent;

        ImageView imageView;
        TextView  seconds;
        ImageView sendStatus;
        ProgressBar progressBar;

        GridView  sportsCardGridView;

        GridView  foodCardGridView;

        View      voiceLayout;
        View      weightLayout;
        View      foodCardLayout;
        TextView  newMemberContent;

        TextView  linkContent;

        ImageView sercet;
        TextView linkTitle;

        View      timeLayout;
        View      linkLayout;

        ImageView linkImage;

        View      isOpenDayLayout;
    }

    private void getAtUser(String message)
    {
        // Every piece after the first "@" is taken as a user ID, running up to the next "@" with
        // spaces included. Example: "hi @a @b" splits into "hi ", "a ", "b", giving "a " and "b".
        // split drops trailing empty pieces, so "hi@" yields none. A null message throws.
        String[] atUser = message.split("@");
        ArrayList<String> userID = new ArrayList<>();

        for(int i = 0; i < atUser.length; i++)
        {
            // The last index has no following piece, so the loop stops there to keep i + 1 in
            // range.
            if(i == atUser.length - 1)
            {
                break;
            }
            userID.add(atUser[i + 1]);
        }
    }

    private void refresh(boolean idNeedScrollToBottom)
    {
        Message msg = Message.obtain();
        msg.what = 0x1a;
        // The flag is boxed into msg.obj, so the receiving handler has to read it back as a
        // Boolean.
        msg.obj = idNeedScrollToBottom;
        mHandler.sendMessage(msg);
    }

    /**
     * 默认录音模式
     */
    private void setModeVoice()
    {
        // Each mode method sets mIsMoreShow and mIsBackAt so the flags match the layout it shows.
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
        // Always-scroll keeps the newest message in view while the keyboard opens.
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
        mMoreBottomLayout.setVisibility(View.GONE);
        mIsMoreShow = false;
        mIsBackAt = false;
    }

    private void hideKeyboard()
    {
        // This is skipped when the window is already set to keep the keyboard hidden. Transcript
        // mode is disabled so the list stops auto-scrolling; setModeKeyBoard and setModeMore turn
        // it back on.
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            // hideSoftInputFromWindow needs a window token, which is taken from the focused view.
            if(ClassChatActivity.this.getCurrentFocus() != null)
            {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
            mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    /**
     * Meal slots 0, 1 and 2 map to the breakfast, lunch and dinner card labels. Any other value
     * gives an empty string.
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
        if(receiver != null)
        {
            unregisterReceiver(receiver);
        }

        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void scrollToFinishActivity()
    {
        // The current session ID is reset to empty before the base class finishes the activity.
        PiPiSessionManager.getInstance().setCurrentSessionID("");
        super.scrollToFinishActivity();
    }

    private boolean mIsBackAt = false;

    private class ChatMessageProcessor
    {
        /**
         * Keys are String.valueOf(type), so getHandler must convert the same way. A type with no
         * entry yields null, which the caller has to check.
         */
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

            // Media and card types all share the text handler, which only records and appends the
            // message.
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

        public ChatMessageBaseHandler getHandler(PiPiMessage.Type type)
        {
            return mTable == null ? null : mTable.get(String.valueOf(type));
        }
    }

    private abstract class ChatMessageBaseHandler
    {
        public abstract void execute(PiPiMessage message);
    }

    private class TextMessageHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            // This class is a member of the activity, not of ChatMessageProcessor, so mTable here
            // is the activity's message-ID table and not the processor's handler table. A message
            // whose ID is already in it is ignored, so a redelivered message is shown only once.
            if(newMessage != null && mTable != null && !mTable.containsKey(newMessage.getID()))
            {
                mTable.put(newMessage.getID(), newMessage);
                newMessage.setmIsReceive(true);
                mPiPiMessage.add(newMessage);

                refresh(true);
            }
        }
    }
    private class RevokeMessageHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            // This handler has no duplicate check, and the revoke notice itself is never added to
            // the list. Every shown message with the revoked ID is marked REVOKED.
            // getmRevokedMessage must not be null. The list is refreshed even when nothing
            // matched.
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

    private class NotificationHandler extends ChatMessageBaseHandler
    {
        @Override
        public void execute(PiPiMessage newMessage)
        {
            // Notifications are not stored or deduplicated here. They are passed on to mHandler as
            // they are, null included.
            Message msg = Message.obtain();
            msg.what = 0x15;
            msg.obj = newMessage;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEmojiDelete()
    {
        String text = mEditText.getText().toString();
        if (!text.isEmpty())
        {
            // When the text ends in "]", everything from the last "[" to the end is removed in one
            // step. Example: "hi[abc]" gives index 2, and delete(2, 7) leaves "hi". This acts on
            // the end of the text, not at the cursor.
            if ("]".equals(text.substring(text.length() - 1, text.length())))
            {
                int index = text.lastIndexOf("[");
                // A "]" with no "[" before it loses one character through a simulated delete key.
                if (index == -1)
                {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    return;
                }
                mEditText.getText().delete(index, text.length());
                return;
            }
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji)
    {
        if (emoji != null)
        {
            // getSelectionStart returns -1 when the field has no cursor, and then the emoji goes
            // to the end. Selected text is not replaced; the emoji is inserted at the selection
            // start.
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

            Message msg = Message.obtain();
            msg.obj = mPath;
            handler.sendMessage(msg);
        }

        /**
         * Field initializers run before the constructor body, so this handler exists by the time
         * execute can be called. It is bound to the main looper, so the upload and the row updates
         * below start on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The message's obj is not read; the path comes from mPath of the enclosing task.
                PiPiUploadImageManager.getInstance().uploadSingleImage(mPath, new PiPiUploadImageManager.UploadSingleImageCallback()
                {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiImage> images)
                    {
                        if(result.isSucceeded())
                        {
                            if(images != null && images.size() >= 1)
                            {
                                // Only the first returned image is used. Its URL, size and MIME
                                // type are copied into the PiPiImage the message already holds.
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
                                // Set before sendPicture so the refresh below draws the row as
                                // sending.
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

                                        // Rows are updated in place rather than through refresh.
                                        // Every list view whose mapped ID equals the delivered
                                        // message's ID is updated. Those views must carry a
                                        // ViewHolder tag, or the cast below fails.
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

                                // If the upload itself does not succeed, none of the status
                                // changes above happen, and the message keeps the status it had.
                                refresh(true);
                            }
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

        /**
         * Recycled rows already carry their holder in the tag, so views are looked up only when a
         * row is first inflated.
         */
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

            // A positive mType selects the icon and label by numeric ID from 1 to 4. Otherwise the
            // item's name is matched, and a null name throws.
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
         * This accepts the displayed label or the lower-case English form listed and maps both to
         * the displayed label. Anything else gives an empty string.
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
         * Unknown names give 0, which setBackgroundResource treats as removing the background.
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

}
