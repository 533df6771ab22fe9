package pipi.weightlimit.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListView;

/**
 * Class chat screen: receives IM messages, loads more on list pull and inserts emoji from the face
 * panel.
 */
public class ClassChatActivity extends BaseActivity
        implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener,
        FaceFragment.OnEmojiClickListener {
    private XListView mListView;

    private class FoodCardViewHolder {
        ImageView image;
    }

    /**
     * Shows the food card images in a grid, one cell per image.
     */
    private class FoodCardGridViewAdapter extends BaseAdapter {
        FoodCardViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(ClassChatActivity.this);
        ArrayList<PiPiImage> images = new ArrayList<PiPiImage>();

        public FoodCardGridViewAdapter(ArrayList<PiPiImage> images) {
            // Keeps the caller's list itself, so changes the caller makes appear after the next
            // data change notification.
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
            // Inflates and looks up the image view only for a new cell; a recycled cell gets its
            // holder back from the tag.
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
            // Sets the image on every call, so a recycled cell does not keep the previous image.
            ImageUtils.getImageLoader().displayImage(images.get(position).getmUrl(),
                    holder.image,
                    ClassAddCardInfoActivity.mOptions);
            return convertView;
        }

    }

    /**
     * One holder type with fields for every row layout; each layout fills only the views it has.
     */
    public class ViewHolder {
        TextView seconds, ownName, name, foodType, message, bodyfat, weight, timeContent;
        TextView newMemberContent;
        ImageView headImg, image, linkImage, imageView;
        ImageView sendStatus;
        ImageView quality, sercet;
        TextView commentCardText, foodCardText;
        View voiceLayout, weightLayout, timeLayout, foodCardLayout, isOpenDayLayout;
        GridView foodCardGridView, sportsCardGridView;
        ProgressBar progressBar;
        //链接卡片
        TextView linkTitle, linkContent;
        View linkLayout, hasNew;
    }

    public class ChatAdapter extends BaseAdapter {
        /**
         * Must equal the highest type value plus one (27 + 1 = 28); adding a message type means
         * raising this too.
         */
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

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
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

        @Override
        public int getItemViewType(int position) {
            PiPiMessage chatInfo = piPiMessages.get(position);
            if (chatInfo != null && chatInfo.getmPiPiSender() != null) {
                if (PiPiCurrentUserManager.getInstance().isMe(chatInfo.getmPiPiSender().getID())) {
                    chatInfo.setmIsReceive(false);
                } else chatInfo.setmIsReceive(true);
            }
            System.out.println("getItemViewType isme = " + "111");
            // Each value below must equal the MESSAGE_TYPE_ constant of the same meaning and stay
            // in 0..ITEM_COUNT-1, or the list will recycle a row into the wrong layout.
            int flag;
            // Checked first so a revoked message uses the revoke row whatever its original type.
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
                // Any type not listed gets -1, which the list treats as a type whose views are
                // never recycled.
                flag = -1;
            }
            return flag;
        }

        /**
         * Disables transcript mode before notifying so that redrawing does not scroll the list to
         * the bottom; the mode stays disabled afterwards.
         */
        public void refresh(int position) {
            if (mListView != null) {
                mListView.setTranscriptMode(mListView.TRANSCRIPT_MODE_DISABLED);
            }

            notifyDataSetChanged();
        }
    }

}
