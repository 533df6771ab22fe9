/*
 * Shows one class's details and forwards some child-screen results to whoever opened it. init
 * reads the intent extras, shows a loading dialog and wires the views, then getData requests the
 * class info. On success refreshView splits members into coach and student lists, which the two
 * grid adapters read directly, and fills in the title, start date, latest notice and mute box.
 * Toggling the mute box sends a request, and mIsUpdatingMute stops changes made in code from
 * sending one. Taps open the notice, card-record and ranking screens, and onActivityResult maps
 * their result codes onto this activity's own result before finishing.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiBrocastReceiverManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.GroupInfoGridView;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 班级详情页
 */
public class ClassInfoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView                   mBackBtn;
    private TextView                    mTitle;
    private View                        mNewPoint;
    private View                        mCoachLayout;
    private ImageView                   mCoachStateImg;
    private TextView                    mCoachStateText;
    private ImageView                   mStudentStateImg;
    private TextView                    mStudentStateText;
    private TextView                    mName;
    private TextView                    mDate;
    private TextView                    mNotice;
    private View                        mNoticeLayout;
    private View                        mCardInfoLayout;
    private View                        mTopInfoLayout;
    private View                        mFilesLayout;
    private View                        mClearLayout;
    private GroupInfoGridView           mCoachGrid;
    private GroupInfoGridView           mStudentGrid;
    private CheckBox                    mMuteCheck;
    private PiPiLoadingDialog           mLoadingDialog;
    /**
     * Shared with CoachAdapter and StudentAdapter, which read these lists directly, so they must
     * be filled before notifyDataSetChanged is called.
     */
    private ArrayList<PiPiMember>       mCoachList;
    private ArrayList<PiPiMember>       mStudentList;
    private CoachAdapter                mCoachAdapter;
    private StudentAdapter              mStudentAdapter;

    private String                      mClassID;                      //班级id
    /**
     * Looked up only when a session_id extra is present, otherwise it stays null; the mute
     * callback writes the alert flag into it.
     */
    private PiPiSession                 mPiPiSession;

    /**
     * Not used here except to pass on to the card-record screen.
     */
    private String                      mSSID;
    /**
     * Both times are copied from the class info unchanged and passed to the card-record screen;
     * the date display treats the start time as seconds.
     */
    private long                        mStartTime;
    private long                        mEndTime;
    private boolean                     mIsCoach;
    private boolean                     mIsNoticeRead;
    private String                      mSessionID;
    /**
     * True while the mute checkbox is changed from code, so its listener does not send a mute
     * request for a change the user did not make.
     */
    private boolean                     mIsUpdatingMute;

    /**
     * Request code for the notice screen; if that screen answers with RESULT_CODE, this activity
     * passes the same code and data upward and closes too.
     */
    public static final int             REQUEST_CODE        = 66;
    public static final int             RESULT_CODE         = 67;
    private static final int            REFRESH_NOTICE      = 1;

    /**
     * init must run before getData, because the request callback uses the lists, views and loading
     * dialog that init creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        init();
        getData();
    }

    /**
     * Caches a grid cell's child views in the cell's tag so recycled cells skip findViewById;
     * identity is filled only by the coach cell layout.
     */
    class ViewHolder {

        ImageView         headImg;
        TextView          name;
        TextView          identity;
    }

    /**
     * Extra defaults decide the first state: a missing is_notice_read counts as read and hides the
     * new-notice dot, and a missing is_coach hides the coach layout.
     */
    private void init(){
        mSSID = getIntent().getStringExtra("ssid");
        mIsNoticeRead = getIntent().getBooleanExtra("is_notice_read",true);
        mIsCoach = getIntent().getBooleanExtra("is_coach",false);
        mSessionID = getIntent().getStringExtra("session_id");
        if(!TextUtils.isEmpty(mSessionID)) {
            mPiPiSession = PiPiSessionManager.getInstance().getSessionInfo(mSessionID);
        }
        mClassID = getIntent().getStringExtra("class_id");
        // Shown here and dismissed when the class-info request completes, whether it succeeded or
        // failed.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        // Created before the adapters, since getCount and getView read these fields.
        mCoachList = new ArrayList<>();
        mStudentList = new ArrayList<>();
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mNewPoint = findViewById(R.id.activity_class_info_notice_new_point);
        mCoachLayout = findViewById(R.id.activity_class_info_coach_layout);
        mCoachStateImg = (ImageView)findViewById(R.id.activity_class_info_coach_state_img);
        mCoachStateText =  (TextView)findViewById(R.id.activity_class_info_coach_state_text);
        mStudentStateImg = (ImageView)findViewById(R.id.activity_class_info_student_state_img);
        mStudentStateText = (TextView)findViewById(R.id.activity_class_info_student_state_text);
        mName = (TextView)findViewById(R.id.activity_class_info_name);
        mDate = (TextView)findViewById(R.id.activity_class_info_date);
        mNotice = (TextView)findViewById(R.id.activity_class_info_notice);
        mNoticeLayout = findViewById(R.id.activity_class_info_notice_layout);
        mCardInfoLayout = findViewById(R.id.activity_class_info_card_record_layout);
        mTopInfoLayout = findViewById(R.id.activity_class_info_class_top_layout);
        mFilesLayout = findViewById(R.id.activity_class_info_files_layout);
        mClearLayout = findViewById(R.id.activity_class_info_clear_layout);
        mNoticeLayout.setOnClickListener(this);
        mCardInfoLayout.setOnClickListener(this);
        mTopInfoLayout.setOnClickListener(this);
        mFilesLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mCoachGrid = (GroupInfoGridView)findViewById(R.id.activity_class_info_coach_gridview);
        mCoachAdapter = new CoachAdapter();
        mCoachAdapter.setIsOpenMore(true);
        mCoachGrid.setAdapter(mCoachAdapter);
        mStudentGrid = (GroupInfoGridView)findViewById(R.id.activity_class_info_student_gridview);
        mStudentAdapter = new StudentAdapter();
        mCoachAdapter.setIsOpenMore(true);
        mStudentGrid.setAdapter(mStudentAdapter);
        mMuteCheck = (CheckBox)findViewById(R.id.activity_class_info_mute_checkbox);
        // CompoundButton calls this listener for user taps and also for setChecked calls that
        // change the state, hence the guard flag.
        mMuteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!mIsUpdatingMute) {
                    requestMessageMute(isChecked);
                }
            }
        });
        if(!mIsNoticeRead){
            mNewPoint.setVisibility(View.VISIBLE);
        }else{
            mNewPoint.setVisibility(View.GONE);
        }
        if(mIsCoach){
            mCoachLayout.setVisibility(View.VISIBLE);
        }else{
            mCoachLayout.setVisibility(View.GONE);
        }
        // The grid position indexes the same list the adapter draws from, so the tapped cell maps
        // to the right member; the detail screen gets that member's user id.
        mCoachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ClassInfoActivity.this,ClassUserDetailActivity.class);
                intent.putExtra("user_id",mCoachList.get(position).getmPiPiUser().getID());
                intent.putExtra("is_class",true);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });
        mStudentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ClassInfoActivity.this,ClassUserDetailActivity.class);
                intent.putExtra("user_id",mStudentList.get(position).getmPiPiUser().getID());
                intent.putExtra("is_class",true);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the new mute state for this class. On success the box is set to the requested state,
     * the session's alert flag is updated, saved through the message manager and broadcast so
     * other screens refresh. On failure the box is flipped back with the guard set, so the revert
     * does not fire another request. Example: the user checks the box, so isCheck is true; the
     * request fails, setChecked(false) runs while mIsUpdatingMute is true, the listener skips, and
     * the box shows unchecked again.
     */
    private void requestMessageMute(final boolean isCheck){
        PiPiClassInfoManager.getInstance().requestClassMute(isCheck, true, mClassID ,new PiPiClassInfoManager.PiPiClassMuteCallback(){
            @Override
            public void callback(PiPiResult result) {
               if(result.isSucceeded()){
                   // The box is usually already in this state after the user's tap, so this
                   // normally changes nothing and does not call the listener.
                   mMuteCheck.setChecked(isCheck);
                   mPiPiSession.setAlertOn(isCheck);
                   PiPiMessageManager.getInstance().addUpdateSessionTask(mPiPiSession);                  //更新数据库
                   PiPiBrocastReceiverManager.sendUpdateSessionBrocast(mPiPiSession);                   //广播接受者 刷新界面
               }else{
                   mIsUpdatingMute = true;
                   mMuteCheck.setChecked(!isCheck);
                   mIsUpdatingMute = false;
               }
            }
        });
    }

    /**
     * Fetches the class info and hands it to refreshView. The lists are cleared first so a
     * repeated call does not add members twice. On failure the result's message is shown as a
     * toast and the grids keep their old contents.
     */
    private void getData(){
        PiPiClassInfoManager.getInstance().requestClassInfo(mClassID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
            @Override
            public void callback(PiPiResult result, PiPiClass classInfo) {
                if (result.isSucceeded() && (classInfo != null)) {
                    if(mCoachList != null){
                        mCoachList.clear();
                    }
                    if(mStudentList != null){
                        mStudentList.clear();
                    }
                    refreshView(classInfo);
                } else {
                    AppUtil.showToast(ClassInfoActivity.this,result.getMessage().toString());
                }
                // Runs on both paths so the dialog never stays up after the request completes.
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Sorts each member by its identity key: only the key "student" goes to the student list, and
     * any other key goes to the coach list. Example: keys "student", "coach", "student" give two
     * students and one coach, in their original order. Then it refreshes both grids and the header
     * fields.
     */
    private void refreshView(PiPiClass classInfo){
        for(int i = 0;i < classInfo.getMembers().size();i++){
            if(classInfo.getMembers().get(i).getmPiPiIdentity().getmKey().equals("student")){
                mStudentList.add(classInfo.getMembers().get(i));
            }else{
                mCoachList.add(classInfo.getMembers().get(i));
            }
        }
        if(mCoachAdapter != null){
            mCoachAdapter.notifyDataSetChanged();
        }
        if(mStudentAdapter != null){
            mStudentAdapter.notifyDataSetChanged();
        }
        mStartTime = classInfo.getmStartTime();
        mEndTime = classInfo.getmEndTime();
        String title = classInfo.getmTitle();
        // The start time is multiplied by 1000L to turn seconds into the milliseconds Date
        // expects, so 60 becomes 60000. The long literal keeps the product in long arithmetic. The
        // pattern keeps only year, month and day in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(new Date(classInfo.getmStartTime() * 1000L));
        String notice = classInfo.getmLastMessage();
        boolean checked = classInfo.ismIsMute();
        System.out.println("ClassInfoActivity ismute = " + checked);
        // CompoundButton fires its listener only when the state actually changes. If the server
        // value differs from the box, the listener fires, but mIsUpdatingMute keeps it from
        // calling requestMessageMute.
        mIsUpdatingMute = true;
        mMuteCheck.setChecked(checked);
        mIsUpdatingMute = false;
        // An empty title, date or notice leaves that view's current text unchanged instead of
        // blanking it.
        if(!TextUtils.isEmpty(title)){
            mName.setText(title);
            mTitle.setText(title);
        }
        if(!TextUtils.isEmpty(time)){
            mDate.setText(time);
        }
        if(!TextUtils.isEmpty(notice)){
            mNotice.setText(notice);
        }
        mLoadingDialog.dismiss();
    }

    /**
     * Switches the coach section's indicator to its collapse state: a point icon and the text
     * "click to collapse".
     */
    private void showMoreCoach(){
        mCoachStateImg.setBackgroundResource(R.mipmap.icon_ruler_point);
        mCoachStateText.setText("点击收起");
    }

    private void showMoreStudent(){
        mStudentStateText.setBackgroundResource(R.mipmap.icon_ruler_point);
        mStudentStateText.setText("点击收起");
    }

    /**
     * Puts the coach section's indicator back to its expand state: a down-arrow icon and the text
     * "click to expand more".
     */
    private void closeMoreCoach(){
        mCoachStateImg.setBackgroundResource(R.mipmap.icon_spinner_down);
        mCoachStateText.setText("点击展开更多");
    }

    private void closeMoreStudent(){
        mStudentStateImg.setBackgroundResource(R.mipmap.icon_spinner_down);
        mStudentStateText.setText("点击展开更多");
    }

    /**
     * Every intent carries class_id, and the tapped view picks the target. The notice screen uses
     * REQUEST_CODE, and the card-record screen uses request code 5, whose replies 6 to 8 are
     * handled in onActivityResult. The ranking row opens a web page built from the class id. The
     * back button finishes with result 2.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("class_id",mClassID);
        switch (v.getId()){
            case R.id.activity_class_info_notice_layout:
                intent.setClass(ClassInfoActivity.this,ClassNoticeActivity.class);
                intent.putExtra("is_coach",mIsCoach);
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case R.id.activity_class_info_card_record_layout:
                intent.setClass(ClassInfoActivity.this,ClassAddCardInfoActivity.class);
                intent.putExtra("ssid",mSSID);
                intent.putExtra("start_time",mStartTime);
                intent.putExtra("end_time",mEndTime);
                intent.putExtra("class_id",mClassID);
                // Request code 5 must match the check in onActivityResult, or the card-record
                // result codes are not forwarded.
                startActivityForResult(intent,5);
                break;
            case R.id.activity_class_info_class_top_layout:
                intent.setClass(ClassInfoActivity.this,PiPiWebViewActivity.class);
                intent.putExtra("url","http://h5.ranking.example/rank/index?class_id=" + mClassID);
                intent.putExtra("mall",false);
                startActivity(intent);
                break;
            case R.id.activity_class_info_files_layout:
                break;
            case R.id.activity_class_info_clear_layout:
                break;
            case R.id.home_title_back:
                setResult(2);
                finish();
                break;
        }
    }

    /**
     * Same result code as the title back button, so the caller sees 2 however the user leaves.
     */
    @Override
    public void onBackPressed() {
        setResult(2);
        finish();
    }

    /**
     * Forwards child results. A notice result of RESULT_CODE, or a card-record result of 6, 7 or
     * 8, ends this activity and passes the data to the caller. A notice result of 2 only refreshes
     * the new-notice dot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((REQUEST_CODE == requestCode)&&(RESULT_CODE == resultCode)){
            setResult(RESULT_CODE,data);
            finish();
        }
        // The card-record codes map one-to-one onto ClassChatActivity's comment codes: 6 to meal,
        // 7 to sport, 8 to weight. Any other code is ignored.
        if(5 == requestCode){
            if(6 == resultCode){
                setResult(ClassChatActivity.RESULT_CODE_COMMENT_MEAL,data);
                finish();
            }
            if(7 == resultCode){
                setResult(ClassChatActivity.RESULT_CODE_COMMENT_SPORT,data);
                finish();
            }
            if(8 == resultCode){
                setResult(ClassChatActivity.RESULT_CODE_COMMENT_WEIGHT,data);
                finish();
            }
        }
        // The notice screen may have marked notices as read, so the first notice is loaded again
        // to decide whether the dot stays. A null notice leaves the dot as it is.
        if((REQUEST_CODE == requestCode)&&(2 == resultCode)){
            //查询第一条公告，刷新未读标记
            PiPiMessageManager.getInstance().addQueryFirstNoticeTask(mClassID, new PiPiMessageManager.QueryFirstNoticeCallback() {
                @Override
                public void callback(PiPiNotice notice) {
                    if(notice != null){
                        boolean isRead = true;
                        if(!notice.ismIsRead()){
                            isRead = false;
                        }
                        // The view change goes through mHandler so it runs on the thread that
                        // built the activity, whichever thread this callback runs on. The read
                        // flag travels boxed in obj.
                        Message message = Message.obtain();
                        message.what = REFRESH_NOTICE;
                        message.obj = isRead;
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs it. That
     * is the thread that initializes this activity's fields, so the handler can touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_NOTICE:
                    // The cast only works because REFRESH_NOTICE messages always carry a Boolean.
                    boolean isRead = (Boolean)msg.obj;
                    if(!isRead){
                        mNewPoint.setVisibility(View.VISIBLE);
                    }else{
                        mNewPoint.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Draws the coach grid straight from mCoachList, with count 0 and a null item if the list is
     * null. Item ids are just positions.
     */
    private class CoachAdapter extends BaseAdapter{

        ViewHolder viewHolder = null;
        public boolean isOpenMore;

        public void setIsOpenMore(boolean isOpenMore) {
            this.isOpenMore = isOpenMore;
        }

        @Override
        public int getCount() {
            return (mCoachList == null)? 0:mCoachList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mCoachList == null)? null:mCoachList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and tags a new cell only when there is no recycled view. It then binds the
         * member's nickname, identity name and avatar, and the avatar is loaded through the shared
         * image loader with ClassAddCardInfoActivity's display options.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ClassInfoActivity.this).
                        inflate(R.layout.class_info_gridview_item_layout,null);
                viewHolder.headImg = (ImageView)convertView.findViewById(R.id.class_info_gridview_item_img);
                viewHolder.name = (TextView)convertView.findViewById(R.id.class_info_gridview_item_text);
                viewHolder.identity = (TextView)convertView.findViewById(R.id.class_info_gridview_item_identity_text);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Member and user come from the same position, so the identity label and the name
            // always describe one person.
            PiPiMember member = mCoachList.get(position);
            PiPiUser user = mCoachList.get(position).getmPiPiUser();
            viewHolder.name.setText(user.getmNickName());
            viewHolder.identity.setText(member.getmPiPiIdentity().getmName());
            String url = user.getMpiPiPiImage().getmUrl();
            ImageUtils.getImageLoader().displayImage(url,viewHolder.headImg, ClassAddCardInfoActivity.mOptions);
            return convertView;
        }
    }

    /**
     * Same recycling pattern as CoachAdapter, but over mStudentList with the student cell layout,
     * which shows only the avatar and nickname.
     */
    private class StudentAdapter extends BaseAdapter{

        ViewHolder viewHolder = null;
        public boolean isOpenMore;

        public void setIsOpenMore(boolean isOpenMore) {
            this.isOpenMore = isOpenMore;
        }

        @Override
        public int getCount() {
            return (mStudentList == null)? 0:mStudentList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mStudentList == null)? null:mStudentList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ClassInfoActivity.this).
                        inflate(R.layout.class_info_gridview_item_student_layout,null);
                viewHolder.headImg = (ImageView)convertView.findViewById(R.id.class_info_gridview_item_student_img);
                viewHolder.name = (TextView)convertView.findViewById(R.id.class_info_gridview_item_student_text);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The avatar URL is read from the user's image object and handed to the image loader,
            // which loads it into the cached head view.
            PiPiUser user = mStudentList.get(position).getmPiPiUser();
            String url = user.getMpiPiPiImage().getmUrl();
            ImageUtils.getImageLoader().displayImage(url,viewHolder.headImg, ClassAddCardInfoActivity.mOptions);
            viewHolder.name.setText(user.getmNickName());
            return convertView;
        }
    }


}
