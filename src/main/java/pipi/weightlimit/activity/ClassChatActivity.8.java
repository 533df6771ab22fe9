package pipi.weightlimit.activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiWeightCard;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity implements View.OnClickListener, IMMessageReceiver, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {

    private PiPiSession mPiPiSession;

    private ArrayList<PiPiMessage> mPiPiMessage;

    private boolean mIsClass;

    private boolean mIsCoach;

    private int mScreenWidth;

    private HashMap<View, String> mViewTable;
    private MediaPlayer mMediaPlayer;
    private String PATH = "/sdcard/pipifit/Record/"; // 语音文件根路径
    private String typeAmr = ".amr";

    private String mClassID;

    private PiPiMessage mCurrentPlayingMsg = null;

    private int number = 0;
    private String mStudentSSID;

    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";

    public class ViewHolder {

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


        ImageView sendStatus;

        ProgressBar progressBar;

        TextView message;

        ImageView image;

        ImageView imageView;
        ImageView headImg;

        View voiceLayout;

        TextView seconds;

        View hasNew;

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


        ImageView quality;
        GridView sportsCardGridView;
    }

    public class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return piPiMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ChatAdapter(ArrayList<PiPiMessage> piPiMessages) {
            this.piPiMessages = piPiMessages;
        }

        private ArrayList<PiPiMessage> piPiMessages;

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

            if (!TextUtils.isEmpty(piPiMessage.getID())) {
                mViewTable.remove(convertView);
                mViewTable.put(convertView, piPiMessage.getID());
            }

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

                        if (!piPiMessage.ismIsReceive()) {

                            showItemDialog(position, true, true, false, piPiMessage);
                        } else {

                            showItemDialog(position, true, false, false, piPiMessage);
                        }

                        return false;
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

                int screenWidth = PiPiUtil.px2dip(ClassChatActivity.this, mScreenWidth);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.voiceLayout.getLayoutParams();
                params.width = PiPiUtil.dip2px(ClassChatActivity.this, 80 + ((screenWidth - 120) / 60) * time);
                viewHolder.voiceLayout.setLayoutParams(params);

                viewHolder.seconds.setText(piPiMessage.getmPiPiVoice().getmSeconds() + " ''");

                viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isPlaying = false;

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

                        piPiMessage.getmPiPiVoice().setmIsRead(true);

                        PiPiMessageManager.getInstance().addUpdateMessageTask(mPiPiSession.getID(), piPiMessage);

                        refresh(position);
                    }
                });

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

                        startActivityForResult(intent, 9);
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

                        startActivityForResult(intent, 9);
                    }
                });

                viewHolder.foodCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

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

                        startActivityForResult(intent, 9);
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

                        startActivityForResult(intent, 9);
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

                SportsCardAdapter adapter = new SportsCardAdapter(piPiMessage.getmPiPiSportsCard().getmItems());
                viewHolder.sportsCardGridView.setAdapter(adapter);


                viewHolder.foodCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PiPiSportsCard sportsCard = piPiMessage.getmPiPiSportsCard();
                        sportsCard.setmTime(piPiMessage.getmPiPiSportsCard().getmTime());

                        Intent intent = new Intent();

                        intent.putExtra("piPiMessage", piPiMessage);

                        intent.putExtra("is_coach", mIsCoach);
                        intent.putExtra("card", sportsCard);

                        intent.setClass(ClassChatActivity.this, CoachCommentCardActivity.class);
                        intent.putExtra("card_id", piPiMessage.getmPiPiSportsCard().getID());
                        intent.putExtra("card_type", 1);
                        startActivityForResult(intent, 9);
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
                        startActivityForResult(intent, 9);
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
                        startActivityForResult(intent, 9);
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
                        startActivityForResult(intent, 9);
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

                if (!mIsCoach && piPiMessage.ismIsReceive() && piPiMessage.getmPiPiWeightCard().getmPermission() == 0) {

                    viewHolder.weight.setText("**");
                    viewHolder.bodyfat.setText("**");
                } else {

                    viewHolder.weight.setText(piPiMessage.getmPiPiWeightCard().getmWeight() + "KG");
                    viewHolder.bodyfat.setText(piPiMessage.getmPiPiWeightCard().getmBodyFat() + "%");
                }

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
                        startActivityForResult(intent, 9);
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
                        startActivityForResult(intent, 9);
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
    }

}
