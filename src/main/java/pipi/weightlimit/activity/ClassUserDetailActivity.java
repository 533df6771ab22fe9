/*
 * Shows another user's profile and offers one action chosen by the type extra: types 0 and 1 open
 * a one-to-one chat, type 2 sends a friend request. onCreate first wires the views in init, then
 * getData asks PiPiClassUserDetailManager for the user named by user_id; on success refreshView
 * fills the screen and PiPiMessageManager is given the user. The chat path asks for a topic,
 * subscribes to it through PPEMQTTManager, builds a PiPiSession, closes this and earlier screens
 * and starts ClassChatActivity. The journey and aptitude rows open their own screens with the user
 * id, the aptitude row also passing the URL that refreshView saved.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiActivityManager;
import pipi.weightlimit.model.managers.PiPiChatWithUserManager;
import pipi.weightlimit.model.managers.PiPiClassUserDetailManager;
import pipi.weightlimit.model.managers.PiPiContactsManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.Displayer;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class ClassUserDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;

    private ImageView mHeadImg;
    private TextView mTitle;
    private String mUserID;
    private PiPiLoadingDialog mLoadingDialog;
    private TextView mName;
    private TextView mInfo;
    private TextView mAutograph;
    private TextView mInfluence;
    private TextView mIdentity;
    private TextView mSendButton;
    private View mSendMessage;
    private TextView mAptitudeText;
    private TextView mInfluenceText;
    private TextView mJourneyText;

    private LinearLayout mRatingBarLayout;

    private String mAge;
    private String mHeight;
    private String mSex;
    /**
     * From the type extra, default 0. Values 0 and 1 lead to chat and 2 to a friend request. Any
     * other value leaves the button text unset and makes its tap do nothing.
     */
    private int mType;
    private ProgressDialog mProgressDialog;
    private boolean mIsCoach;
    // This object is the parameter set corresponding to `displayImage()`
    private DisplayImageOptions mOptions;
    private String mNickName;
    private View mJourneyLayout;
    private View mAptitudeLayout;
    /**
     * Set only when the fetched user has an aptitude value, so it stays null otherwise. The
     * aptitude row that sends it is shown only for users with a coach star above zero.
     */
    private String mAptitudeUrl;
    private View mCoachLayout;
    private boolean mCurrentIdentity;
    /**
     * From the is_class extra. Before the chat starts it chooses whether the earlier chat screen
     * or GroupInfoActivity is closed.
     */
    private boolean mIsClass = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_detail);
        init();
        getData();
    }

    private void init(){

        // The default male head image is shown while loading, for an empty URL and on failure, so
        // the head view never stays blank. Images are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.user_default_head_bg_man) // 在ImageView加载过程中显示图片
                .showImageForEmptyUri(R.mipmap.user_default_head_bg_man) // image连接地址为空时
                .showImageOnFail(R.mipmap.user_default_head_bg_man) // image加载失败
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
                .bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型
                .displayer(new Displayer(0))
                .build();
        mIsClass =  getIntent().getBooleanExtra("is_class", false);
        mLoadingDialog = new PiPiLoadingDialog(this);
        mUserID = getIntent().getStringExtra("user_id");
        mType = getIntent().getIntExtra("type",0);
        mSendButton = (TextView)findViewById(R.id.activity_class_user_detail_send_button);
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mHeadImg = (ImageView) findViewById(R.id.activity_class_user_detail_head);
        mName = (TextView) findViewById(R.id.activity_class_user_detail_name);
        mInfo = (TextView) findViewById(R.id.activity_class_user_detail_info);
        mAutograph = (TextView) findViewById(R.id.activity_user_detail_autograph);
        mInfluence = (TextView) findViewById(R.id.activity_class_user_detail_influence);
        mAptitudeText = (TextView) findViewById(R.id.activity_class_user_detail_aptitude_text);
        mInfluenceText = (TextView) findViewById(R.id.activity_class_user_detail_influence_text);

        mSendButton.setOnClickListener(this);
        mJourneyText = (TextView) findViewById(R.id.activity_class_user_detail_journey_text);
        mJourneyLayout = findViewById(R.id.activity_class_user_detail_journey_layout);
        mJourneyLayout.setOnClickListener(this);
        mCoachLayout = findViewById(R.id.activity_class_user_detail_coach_layout);
        mRatingBarLayout = (LinearLayout) findViewById(R.id.activity_class_user_detail_coach_star_layout);
        mAptitudeLayout = findViewById(R.id.activity_class_user_detail_aptitude_layout);
        mAptitudeLayout.setOnClickListener(this);
        mSendMessage = findViewById(R.id.activity_class_user_detail_send_layout);
        mSendMessage.setOnClickListener(this);
        // Labels switch between first-person and third-person wording depending on whether user_id
        // is the signed-in user.
        if(PiPiCurrentUserManager.getInstance().isMe(mUserID)){
            mAptitudeText.setText("我的资质");
            mInfluenceText.setText("我的影响力");
            mJourneyText.setText("我的PiPi历程");
        }else{
            mAptitudeText.setText("他的资质");
            mInfluenceText.setText("他的影响力");
            mJourneyText.setText("他的PiPi历程");
        }
        // Types 0 and 1 set the same button text; type 2 shows the add-contact text instead.
        if(mType == 0){
            mSendButton.setText(getString(R.string.send_message));
            mSendMessage.setVisibility(View.VISIBLE);
        }else if(mType == 1){
            mSendButton.setText(getString(R.string.send_message));
            mSendMessage.setVisibility(View.VISIBLE);
        }else if(mType == 2){
            mSendButton.setText(getString(R.string.add_contact));
            mSendMessage.setVisibility(View.VISIBLE);
        }
    }

    private void getData(){
        // The dialog is dismissed at the end of the callback on both the success and the failure
        // branch.
        mLoadingDialog.show();
        PiPiClassUserDetailManager.getInstance().requestUserDetail(mUserID, new PiPiClassUserDetailManager.ClassUserDetailCallback() {
            @Override
            public void callback(PiPiResult result, PiPiUser user) {
                // On success with a null user the views keep their layout defaults; on failure the
                // server message is shown as a toast.
                if(result.isSucceeded()){
                    if(user!=null){
                        System.out.println("ClassUserDetailActivity user = " + user.toString() + "mUserID = " + mUserID);
                        refreshView(user);
                        // Hands the fetched user to PiPiMessageManager as a queued insert task.
                        PiPiMessageManager.getInstance().addInsertUserTask(user);
                    }
                }else{
                    AppUtil.showToast(ClassUserDetailActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
    private void refreshView(PiPiUser user){
        mNickName = user.getmNickName();
        // A zero or negative age from the server is shown as 0.
        int age = 0;
        if(user.getmAge()>0){
            age = user.getmAge();
        }
        String autograph = user.getmAutograph();
        int influence = user.getmInfluence();
        // The head image is requested only when the user has an image object; without one the view
        // keeps whatever the layout set.
        if(user.getMpiPiPiImage()!=null)
            ImageUtils.getImageLoader().displayImage(user.getMpiPiPiImage().getmUrl(), mHeadImg, mOptions);;
        if(!TextUtils.isEmpty(mNickName)) {
            mName.setText(mNickName);
            mTitle.setText(mNickName);
        }
        String gender = "";
        // "male" gives the male label, and any other non-null value gives the female label. A null
        // sex leaves the gender part of the info line empty.
        if(user.getmSex()!=null){
            if(user.getmSex().equals("male")){
                gender = "男";
            }else{
                gender = "女";
            }
        }
        String weight = user.getmWeight();
        // An empty weight or the literal text "null" is shown as 0. For example a 25-year-old with
        // weight "null" gets an info line whose weight part reads 0KG.
        if(TextUtils.isEmpty(weight) || weight.equals("null")){
            weight = "0";
        }
        mInfo.setText("性别:"+gender+"/"+"年龄:"+age+"/"+"体重:"+weight+"KG");
        // An empty or "null" signature is replaced by a fixed placeholder sentence.
        if(TextUtils.isEmpty(autograph) || "null".equals(autograph)){
            mAutograph.setText("这家伙很懒，什么都没留下");
        }else {
            mAutograph.setText(autograph);
        }
        if(user.getmCoachAptitude()!=null){
            mAptitudeUrl = user.getmCoachAptitude();
        }
        mInfluence.setText(influence + "");

        // A coach star above zero marks the user as a coach: the coach and aptitude rows appear
        // and the star row is rebuilt.
        if(user.getmCoachStar()>0) {
            mCoachLayout.setVisibility(View.VISIBLE);
            mAptitudeLayout.setVisibility(View.VISIBLE);
            int star = user.getmCoachStar();
            // Clearing first keeps a second refresh from adding five more stars after the old
            // ones.
            mRatingBarLayout.removeAllViews();
            mRatingBarLayout.setVisibility(View.VISIBLE);
            // Always draws five stars, filled up to the star count. Star 3 gives three filled and
            // two empty; any count of 5 or more fills all five.
            for (int a = 1; a < 6; a++) {
                ImageView imageView = new ImageView(this);
                if (a <= star) {
                    imageView.setImageResource(R.mipmap.coach_star);
                } else {
                    imageView.setImageResource(R.mipmap.coach_star_null);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                mRatingBarLayout.addView(imageView);
            }
        }else{
            // INVISIBLE keeps the star row's space, while the coach and aptitude rows are removed
            // from the layout.
            mRatingBarLayout.setVisibility(View.INVISIBLE);
            mCoachLayout.setVisibility(View.GONE);
            mAptitudeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_class_user_detail_send_button:
            // The button and the layout around it share one handler, so a tap on either starts the
            // same action.
            case R.id.activity_class_user_detail_send_layout:
                if(mType == 0 || mType == 1){
                    requestUserTopic();
                }else if(mType == 2){
                    // Each friend request gets its own dialog, closed before the result is
                    // checked. A failed request shows nothing, and success only changes the button
                    // text.
                    final PiPiLoadingDialog dialog = new PiPiLoadingDialog(this);
                    dialog.show();
                    PiPiContactsManager.getInstance().requestAddFriend(mUserID, new PiPiContactsManager.PiPiAddFriendCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            dialog.dismiss();
                            if(result.isSucceeded()){
                                mSendButton.setText(getString(R.string.add_contact_done));
                            }
                        }
                    });
                }
                break;
            case R.id.activity_class_user_detail_journey_layout:
                    Intent intent = new Intent();
                    intent.putExtra("user_id",mUserID);
                    intent.setClass(this,MyPiPiJourneyActivity.class);
                    startActivity(intent);
                break;
            case R.id.activity_class_user_detail_aptitude_layout:
                Intent intent2 = new Intent();
                intent2.putExtra("user_id",mUserID);
                // image_url is null when the fetched user had no aptitude value.
                intent2.putExtra("image_url",mAptitudeUrl);
                intent2.setClass(this,MyAptitudeActivity.class);
                startActivity(intent2);
                break;

        }

    }
    /**
     * Gets the chat topic for mUserID. When the topic is non-empty it subscribes, records a
     * session and moves to the chat screen; an empty topic only closes the dialog.
     */
    private void requestUserTopic() {
        mLoadingDialog.show();
        PiPiChatWithUserManager.getInstance().requestUserTopic(mUserID, new PiPiChatWithUserManager.PiPiChatWithUserCallback() {
            @Override
            public void callback(PiPiResult result, String topic) {
                if (result.isSucceeded()) {
                    if (!TextUtils.isEmpty(topic)) {
                        // The subscription is made before the chat screen starts, so messages on
                        // the topic can arrive from the start.
                        PPEMQTTManager.getInstance().subscribe(topic);
                        Intent intent = new Intent(ClassUserDetailActivity.this, ClassChatActivity.class);
                        PiPiSession session = new PiPiSession();
                        session.setmUserID(mUserID);
                        // The session id "user"+mUserID is the same value sent as the session_id
                        // extra, so the chat screen can find this session. For user 42 both are
                        // "user42".
                        session.setID("user" + mUserID);
                        session.setmTitle(mNickName);
                        session.setmTopic(topic);
                        // Create and update times are stored in whole seconds since the epoch, not
                        // milliseconds.
                        session.setmCreateTime(System.currentTimeMillis()/1000);
                        session.setmLastUpdateTime(System.currentTimeMillis()/1000);
                        intent.putExtra("session_id", "user" + mUserID);
                        // Closes this screen, then a chat screen when is_class is set or group
                        // info otherwise, then ClassChatActivity regardless, before the new chat
                        // starts.
                        PiPiActivityManager.getInstance().finishActivity(ClassUserDetailActivity.this);
                        if (mIsClass) {
                            PiPiActivityManager.getInstance().finishActivity(ClassChatActivity.class);
                        }else {
                            PiPiActivityManager.getInstance().finishActivity(GroupInfoActivity.class);
                        }
                        PiPiActivityManager.getInstance().finishActivity(ClassChatActivity.class);
                        startActivity(intent);
                        // The new session is stored through PiPiSessionManager right after the
                        // chat screen is started.
                        PiPiSessionManager.getInstance().insertSession(session);
                    }
                } else {
                    AppUtil.showToast(ClassUserDetailActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
}
