/*
 * A screen for sending a "no card" reminder: the user picks one of five card types, sees the users
 * who have no card of that type in the class, can deselect some of them, and returns an "@name"
 * mention string followed by a message to the calling screen. onCreate runs init, which shows a
 * loading dialog, wires the views and starts the request; the callback stores the five user lists
 * and selects breakfast as the default type. Each selectedX method resets every user's flag to
 * true and rebuilds mNames from its list, and taps in the grid then toggle the flag and mNames
 * together. submit joins mNames with the typed or default message and finishes with result code
 * 14. An emoji panel hosted by FaceFragment inserts and deletes emoji codes at the cursor.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiClassNoCardManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.GroupInfoGridView;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * Description 催卡
 */
public class ClassNoCardActivity extends BaseActivity implements View.OnClickListener, FaceFragment.OnEmojiClickListener {
    /**
     * The selected state of the five card icons is set by the selectedX methods and shows which
     * type is current.
     */
    private ImageView mWeightBtn; //体重体脂卡
    private ImageView mBreakfastBtn; //早餐卡
    private ImageView mLunchBtn; //午餐卡
    private ImageView mSportBtn; //运动卡
    private ImageView mDinnerBtn; //晚餐卡
    private ImageView mEmojiBtn; //点击添加emoji
    private ImageView mBackBtn; //头部返回按钮
    private View mEmojiLayout; //emoji选择布局
    private View mSubmit; //点击提交催卡内容
    private ScrollView mScrollView;
    private PiPiLoadingDialog mLoadingDialog;
    private EditText mEdit;
    private GroupInfoGridView mGridView;
    private UserAdapter mAdapter;
    /**
     * Holds the nicknames to be @-mentioned on submit; each selectedX method rebuilds it for the
     * shown type and grid taps add or remove single names.
     */
    private ArrayList<String> mNames; //存储选择的名字

    /**
     * These lists stay null until a successful response brings a non-null list; the selectors and
     * the adapter treat null as an empty list.
     */
    private ArrayList<PiPiUser> mBreakfastUsers; //早上未打卡学员 集合
    private ArrayList<PiPiUser> mLunchUsers; //中午未打卡学员 集合
    private ArrayList<PiPiUser> mDinnerUsers; //晚上未打卡学员 集合
    private ArrayList<PiPiUser> mSportUsers; //运动未打卡学员 集合
    private ArrayList<PiPiUser> mWeightUsers; //体重体脂未打卡学员 集合

    private String mClassID; //班级的id
    private TextView mTitle; //头部中间的标题

    //默认内容
    private String mBreakfastStr = "一天之计在于晨，早餐怎么可以不吃，各位亲，该打早餐卡了。";
    /**
     * Each default message is shown as the edit box hint for its type, and getContent uses it as
     * the message when the box is left empty.
     */
    private String mLunchStr = "中午一定要吃饱，下午才能充满力量，没打午餐卡的小伙伴来打卡了。";
    private String mDinnerStr = "我们的晚餐很简单，小伙伴们可不能不吃呀。";
    private String mSportsStr = "挥汗如雨过后怎么能不能给我们展示一下。";
    private String mWeightStr = "是不是又轻了一点点，把成功的喜悦分享出来，体重体脂卡可以帮助我们更好地减脂。";


    private static final int MAX_LENGTH = 100; //允许输入最大字数
    /**
     * Each selectedX sets one of these five flags and clears the other four; before data loads all
     * five are false.
     */
    private boolean mIsBreakfast;
    private boolean mIsDinner;
    private boolean mIsLunch;
    private boolean mIsSport;
    private boolean mIsWeight;
    private boolean mIsEmojiShow;
    /**
     * The caller has to match this code rather than RESULT_OK to read the "user_content" extra.
     */
    private static final int RESULT_CODE_NO_CARD = 14; //点击催卡返回 录入内容界面
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_no_card);
        // init runs first, so the emoji container view exists when the fragment is added to it;
        // the panel is then shown and hidden by visibility only, not by further fragment
        // transactions.
        init();
        FaceFragment faceFragment = FaceFragment.Instance(); //emoji布局的fragment
        getSupportFragmentManager().beginTransaction().add(R.id.activity_class_no_card_emoji_container, faceFragment).commit();
    }

    private void init() {
        mNames = new ArrayList<>();
        //初始化dialog
        mLoadingDialog = new PiPiLoadingDialog(this);
        // The dialog stays up until the request callback, which dismisses it on both success and
        // failure.
        mLoadingDialog.show();
        //从intent里面获取classID 需要显示的数据
        mClassID = getIntent().getStringExtra("class_id");

        //头部
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("催卡类型");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        //其他
        mSubmit = findViewById(R.id.activity_class_no_card_submit);
        mBreakfastBtn = (ImageView) findViewById(R.id.activity_class_no_card_breakfast);
        mLunchBtn = (ImageView) findViewById(R.id.activity_class_no_card_lunch);
        mDinnerBtn = (ImageView) findViewById(R.id.activity_class_no_card_dinner);
        mSportBtn = (ImageView) findViewById(R.id.activity_class_no_card_sport);
        mWeightBtn = (ImageView) findViewById(R.id.activity_class_no_card_weight);
        mEmojiBtn = (ImageView) findViewById(R.id.activity_class_no_card_emoji_btn);
        mEmojiLayout = findViewById(R.id.activity_class_no_card_emoji_container);
        mScrollView = (ScrollView) findViewById(R.id.activity_class_no_card_scorllview);
        //点击事件
        mEmojiBtn.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mBreakfastBtn.setOnClickListener(this);
        mLunchBtn.setOnClickListener(this);
        mDinnerBtn.setOnClickListener(this);
        mSportBtn.setOnClickListener(this);
        mWeightBtn.setOnClickListener(this);

        mEdit = (EditText) findViewById(R.id.activity_class_no_card_edit);
        mEdit.setMaxEms(100);
        // The cursor stays hidden until the edit box is tapped; that tap also hides the emoji
        // panel, while the emoji button hides the keyboard, so only one input panel shows at a
        // time.
        mEdit.setCursorVisible(false);

        mGridView = (GroupInfoGridView) findViewById(R.id.activity_class_no_card_gridview);
        // The adapter starts with no list, so the grid is empty until a selector hands it one.
        mAdapter = new UserAdapter();
        mGridView.setAdapter(mAdapter);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
                mEdit.setCursorVisible(true);
            }
        });

        //请求http请求，获取选择数据
        getData();
    }

    //获取界面数据
    private void getData() {
        PiPiClassNoCardManager.getInstance().requestNoCardData(mClassID, new PiPiClassNoCardManager.PiPiClassNoCardCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiUser> breakfast_users, ArrayList<PiPiUser> lunch_users, ArrayList<PiPiUser> dinner_users, ArrayList<PiPiUser> sports_users, ArrayList<PiPiUser> weight_users) {
                // On failure the lists stay null, the grid stays empty and only the server message
                // is shown.
                if (result.isSucceeded()) {
                    if (breakfast_users != null) {
                        mBreakfastUsers = breakfast_users;
                    }
                    if (lunch_users != null) {
                        mLunchUsers = lunch_users;
                    }
                    if (dinner_users != null) {
                        mDinnerUsers = dinner_users;
                    }
                    if (sports_users != null) {
                        mSportUsers = sports_users;
                    }
                    if (weight_users != null) {
                        mWeightUsers = weight_users;
                    }
                    //获取数据成功之后选择一个默认显示的界面
                    selectedBreakfast();
                } else {
                    AppUtil.showToast(ClassNoCardActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_class_no_card_breakfast: //点击早餐催卡icon
                selectedBreakfast();
                break;
            case R.id.activity_class_no_card_lunch: //点击午餐催卡icon
                selectedLunch();
                break;
            case R.id.activity_class_no_card_dinner: //点击晚餐催卡icon
                selectedDinner();
                break;
            case R.id.activity_class_no_card_sport: //点击运动催卡icon
                selectedSport();
                break;
            case R.id.activity_class_no_card_weight: //点击体重体脂催卡icon
                selectedWeight();
                break;
            case R.id.activity_class_no_card_emoji_btn: //点击emoji
                // mIsEmojiShow is kept in step with the panel's visibility so that onBackPressed
                // can close the panel first.
                if (mEmojiLayout.getVisibility() == View.GONE) {
                    AppUtil.hideKeyboard(this);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow = true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
            case R.id.activity_class_no_card_submit: //点击提交按钮
                submit();
                break;
            case R.id.home_title_back: //点击返回
                finish();
                break;
        }
    }

    //获取当前所选类型的默认内容
    private String getContent() {

        // With one flag set this picks the default message of the current type, for example
        // mLunchStr when only mIsLunch is true; with no flag set it returns "".
        return mIsBreakfast ? mBreakfastStr : (mIsLunch ? mLunchStr : (mIsDinner ? mDinnerStr : (mIsSport ? mSportsStr : (mIsWeight ? mWeightStr : ""))));
    }

    //点击提交
    private void submit() {
        // Trimming makes a whitespace-only entry count as empty, so it falls back to the default
        // message.
        String content = mEdit.getText().toString().trim(); //需要提交显示的内容
        if (TextUtils.isEmpty(content)) {
            content = getContent();
        }
        // The name check comes before the length check, so an empty selection is reported even
        // when the message is also too long.
        if (mNames.size() < 1) {
            AppUtil.showToast(this, "请选择学员");
        } else if (content.length() > MAX_LENGTH) {
            AppUtil.showToast(this, "催卡内容在" + MAX_LENGTH + "字以内");
        } else {
            // Each name is written as "@name " with a trailing space; with names A and B and an
            // empty box on breakfast, the result is "@A @B " followed by mBreakfastStr.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mNames.size(); i++) {
                buffer.append("@" + mNames.get(i) + " ");
            }
            buffer.append(content);
            //将值返回去
            Intent intent = new Intent();
            intent.putExtra("user_content", buffer.toString());
            // The result is set before finish so that the caller receives it.
            setResult(RESULT_CODE_NO_CARD, intent);

            finish();
        }
    }

    //获取催卡类型
    private String getType() {
        return mIsBreakfast ? "[早餐卡催卡]" : (mIsLunch ? "[午餐卡催卡]" : (mIsDinner ? "[晚餐卡催卡]" : (mIsSport ? "[运动卡催卡]" : (mIsWeight ? "[体重体脂卡催卡]" : ""))));
    }

    //选择早上
    private void selectedBreakfast() {
        // This resets the flags in all five lists, not only this one, so switching types selects
        // every user again and drops earlier deselections.
        clearUserData();
        if (mBreakfastUsers != null) {
            for (PiPiUser user : mBreakfastUsers) {
                // Names are added in list order, which is also the grid order.
                mNames.add(user.getmNickName());
            }
        }
        mIsBreakfast = true;
        mIsLunch = false;
        mIsDinner = false;
        mIsSport = false;
        mIsWeight = false;
        mBreakfastBtn.setSelected(true);
        mLunchBtn.setSelected(false);
        mDinnerBtn.setSelected(false);
        mSportBtn.setSelected(false);
        mWeightBtn.setSelected(false);
        mEdit.setHint(mBreakfastStr);
        if (mAdapter != null) {
            // The adapter gets this same list object, so flag changes made in the grid change the
            // users held in mBreakfastUsers.
            mAdapter.setData(mBreakfastUsers);
            mAdapter.notifyDataSetChanged();
        }
    }

    //选择中午
    private void selectedLunch() {
        // Same steps as selectedBreakfast, applied to the lunch list and its default message.
        clearUserData();
        if (mLunchUsers != null) {
            for (PiPiUser user : mLunchUsers) {
                mNames.add(user.getmNickName());
            }
        }
        mIsLunch = true;
        mIsBreakfast = false;
        mIsDinner = false;
        mIsSport = false;
        mIsWeight = false;
        mLunchBtn.setSelected(true);
        mBreakfastBtn.setSelected(false);
        mDinnerBtn.setSelected(false);
        mSportBtn.setSelected(false);
        mWeightBtn.setSelected(false);
        mEdit.setHint(mLunchStr);
        if (mAdapter != null) {
            mAdapter.setData(mLunchUsers);
            mAdapter.notifyDataSetChanged();
        }

    }

    //选择晚上
    private void selectedDinner() {
        // Same steps as selectedBreakfast, applied to the dinner list and its default message.
        clearUserData();
        if (mDinnerUsers != null) {
            for (PiPiUser user : mDinnerUsers) {
                mNames.add(user.getmNickName());
            }
        }
        mIsDinner = true;
        mIsBreakfast = false;
        mIsLunch = false;
        mIsSport = false;
        mIsWeight = false;
        mDinnerBtn.setSelected(true);
        mBreakfastBtn.setSelected(false);
        mLunchBtn.setSelected(false);
        mSportBtn.setSelected(false);
        mWeightBtn.setSelected(false);
        mEdit.setHint(mDinnerStr);

        if (mAdapter != null) {
            mAdapter.setData(mDinnerUsers);
            mAdapter.notifyDataSetChanged();
        }


    }

    //选择运动
    private void selectedSport() {
        // Same steps as selectedBreakfast, applied to the sport list and its default message.
        clearUserData();
        if (mSportUsers != null) {
            for (PiPiUser user : mSportUsers) {
                mNames.add(user.getmNickName());
            }
        }
        mIsSport = true;
        mIsBreakfast = false;
        mIsLunch = false;
        mIsDinner = false;
        mIsWeight = false;
        mSportBtn.setSelected(true);
        mBreakfastBtn.setSelected(false);
        mLunchBtn.setSelected(false);
        mDinnerBtn.setSelected(false);
        mWeightBtn.setSelected(false);
        mEdit.setHint(mSportsStr);

        if (mAdapter != null) {
            mAdapter.setData(mSportUsers);
            mAdapter.notifyDataSetChanged();
        }


    }

    //选择体重体脂
    private void selectedWeight() {
        // Same steps as selectedBreakfast, applied to the weight list and its default message.
        clearUserData();
        if (mWeightUsers != null) {
            for (PiPiUser user : mWeightUsers) {
                mNames.add(user.getmNickName());
            }
        }
        mIsWeight = true;
        mIsBreakfast = false;
        mIsLunch = false;
        mIsDinner = false;
        mIsSport = false;
        mWeightBtn.setSelected(true);
        mBreakfastBtn.setSelected(false);
        mLunchBtn.setSelected(false);
        mDinnerBtn.setSelected(false);
        mSportBtn.setSelected(false);
        mEdit.setHint(mWeightStr);

        if (mAdapter != null) {
            mAdapter.setData(mWeightUsers);
            mAdapter.notifyDataSetChanged();
        }

    }

    //重置所有学员为选中状态，并清空已选名字
    private void clearUserData() {
        // A true flag means the user is selected; the grid shows such a user as checked with a
        // faded head image.
        if (mBreakfastUsers != null) {
            for (PiPiUser user : mBreakfastUsers) {
                user.setmFlag(true);
            }
        }

        if (mLunchUsers != null) {
            for (PiPiUser user : mLunchUsers) {
                user.setmFlag(true);
            }
        }

        if (mDinnerUsers != null) {
            for (PiPiUser user : mDinnerUsers) {
                user.setmFlag(true);
            }
        }

        if (mSportUsers != null) {
            for (PiPiUser user : mSportUsers) {
                user.setmFlag(true);
            }
        }

        if (mWeightUsers != null) {
            for (PiPiUser user : mWeightUsers) {
                user.setmFlag(true);
            }
        }
        if (mNames != null) {
            mNames.clear();
        }
    }

    //emoji删除
    @Override
    public void onEmojiDelete() {
        String text = mEdit.getText().toString();
        // getSelectionStart returns -1 when there is no selection, and that case is treated as a
        // cursor at the end of the text.
        int cursor = mEdit.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        // At position 0 there is nothing before the cursor, so nothing is deleted.
        if (cursor > 0) {
            // An emoji is stored as a bracketed code ending in "]". Deleting from the nearest "["
            // before the cursor to the cursor removes the whole code in one step, and this acts at
            // the cursor.
            if ("]".equals(text.substring(cursor - 1, cursor))) {
                // Example: with the text "hi[ab]" and the cursor at 6, the "[" is found at 2,
                // there is no "]" in 0..4, and delete(2, 6) leaves "hi".
                int index = text.lastIndexOf("[", cursor - 1);
                // The text before the cursor ends in "]" but has no "[", or another "]" in between,
                // so the character is removed by a simulated delete key at the cursor instead.
                if (index == -1 || text.lastIndexOf("]", cursor - 2) > index) {
                    int action = KeyEvent.ACTION_DOWN;
                    int code = KeyEvent.KEYCODE_DEL;
                    KeyEvent event = new KeyEvent(action, code);
                    mEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    return;
                }
                mEdit.getText().delete(index, cursor);
                return;
            }
            // The character before the cursor is not "]", so the simulated delete key lets the
            // EditText remove it with its own key handling.
            int action = KeyEvent.ACTION_DOWN;
            int code = KeyEvent.KEYCODE_DEL;
            KeyEvent event = new KeyEvent(action, code);
            mEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    //emoji点击表情
    @Override
    public void onEmojiClick(Emoji emoji) {
        // A null emoji is ignored.
        if (emoji != null) {
            // The code is inserted at the selection start, so a selected range is kept and the
            // code goes in front of it; with no selection it is appended.
            int index = mEdit.getSelectionStart();
            Editable editable = mEdit.getEditableText();
            if (index < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(index, emoji.getContent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel; otherwise the screen finishes
        // without setResult, so the caller receives the default canceled result.
        if (mIsEmojiShow) {
            mEmojiLayout.setVisibility(View.GONE);
            mIsEmojiShow = false;
        } else {
            finish();
        }
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        ImageView headImg;
        TextView name;
        CheckBox checkBox;
    }

    private class UserAdapter extends BaseAdapter {
        private ArrayList<PiPiUser> mUsers;
        /**
         * This single holder field is overwritten on each getView call; the click listener below
         * captures the final user, not this field.
         */
        private ViewHolder viewHolder;

        public void setData(ArrayList<PiPiUser> users) {
            this.mUsers = users;
        }

        @Override
        public int getCount() {
            return mUsers != null ? mUsers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mUsers != null ? mUsers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row is inflated; otherwise the recycled row's holder
            // is read back from its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ClassNoCardActivity.this).inflate(R.layout.activity_class_no_card_gridview_item_layout, null);
                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.activity_class_no_card_gridview_item_image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_class_no_card_gridview_item_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_class_no_card_gridview_item_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getView is called only for positions below getCount, so mUsers is non-null and holds
            // this position here.
            final PiPiUser user = mUsers.get(position);
            // The checkbox is disabled and only shows state; selection is changed by tapping the
            // head image.
            viewHolder.checkBox.setEnabled(false);
            if (user.ismFlag()) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.headImg.setAlpha(0.5f);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.headImg.setAlpha(1.0f);
            }
            viewHolder.name.setText(user.getmNickName());
            String url = user.getMpiPiPiImage().getmUrl();
            // An empty URL clears the drawable and sets the default background, so a recycled row
            // does not keep the previous user's picture.
            if(TextUtils.isEmpty(url)){
                viewHolder.headImg.setImageDrawable(null);
                viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
            }else{
                ImageUtils.getImageLoader().displayImage(url, viewHolder.headImg);
            }
            // The listener is set again on every bind so that a recycled row acts for the user now
            // shown in it.
            viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and mNames change together, and notifyDataSetChanged redraws the
                    // checkbox and the image alpha to match.
                    if (!user.ismFlag()) {
                        user.setmFlag(true);
                        mNames.add(user.getmNickName());
                    } else {
                        user.setmFlag(false);
                        mNames.remove(user.getmNickName());
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
