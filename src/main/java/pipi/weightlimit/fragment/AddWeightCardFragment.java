/*
 * Lets a user log a weight and body-fat reading on two ruler wheels and submit it as a card, with
 * two modes chosen by whether the host activity supplies a user ID. In member mode the user picks
 * who can see the card, and the new card goes back to the host activity as a result. In coach mode
 * the coach also marks the reading qualified or unqualified and writes a comment, which may
 * include emoji. The comment is sent only after the card upload succeeds. The ruler listeners keep
 * mWeight and mBodyFat current, and the upload methods read these fields.
 */
package pipi.weightlimit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassAddCardActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiAddCardManager;
import pipi.weightlimit.model.managers.PiPiCommentCardManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.RulerView;

/**
 * Must be hosted by ClassAddCardActivity, since init casts getActivity() to it to read the user
 * ID, class ID and time. It also listens for clicks on its own buttons and for emoji taps from the
 * embedded FaceFragment.
 */
public class AddWeightCardFragment extends Fragment implements View.OnClickListener,FaceFragment.OnEmojiClickListener{

    /**
     * Result code sent back on member-mode success, together with the weight card as the
     * "weight_card" extra; coach mode returns the public RESULT_CODE with no data.
     */
    private static final int RESULT_CODE_WEIGHT = 0x05;
    public static final int RESULT_CODE = 0x16;

    private View mRootView;
    private TextView mWweightText;
    private TextView mBodyFatText;
    private RulerView mWeightRuler;
    private RulerView mBodyFatRuler;

    private Spinner mSpinner;
    private TextView mNoticeText;
    private ArrayList<String> mData;
    private ArrayAdapter<String> mAdapter;

    private View mCoachLayout;
    private View mQualifiedLayout;
    private View mUnQualifiedLayout;
    private TextView mQualifiedText;
    private TextView mUnQualifiedText;
    private View mCoachSubmit;
    private EditText mCommentEdit;

    private View mSubmitLayout;

    private PiPiLoadingDialog mLoadingDialog;

    private ImageView mEmojiBtn;
    private View mEmojiLayout;
    /**
     *表情控件显示状态
     */
    private boolean mIsEmojiShow;


    /**
     * Text of the currently selected ruler entries. They are seeded from shared preferences or the
     * defaults in init, and replaced on every wheel change.
     */
    private String mWeight;
    private String mBodyFat;
    private String mClassID;

    /**
     * True when the host activity supplied a non-empty user ID. It picks which views are shown and
     * which upload call is made.
     */
    private boolean mIsCoach = false;
    private String mUserID;

    /**
     * Stays -1 until uploadData maps the spinner choice to 0 or 1.
     */
    private int mPermission = -1;
    /**
     * Set only by selectQualified and selectUnqualified; init calls selectQualified, so a coach
     * starts on qualified.
     */
    private boolean isQualified;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_weight_card, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs mRootView from onCreateView and an attached activity, so it runs here rather
        // than in onCreateView.
        init();
    }

    /**
     * 初始化控件
     */
    private void init()
    {
        // The emoji panel is added through the activity's fragment manager into a container inside
        // this layout. The listener set below routes its taps to onEmojiClick and onEmojiDelete.
        FaceFragment faceFragment=FaceFragment.Instance();
        this.getActivity().getSupportFragmentManager()
                .beginTransaction().add(R.id.activity_add_weight_card_info_coach_emoji_container, faceFragment).commit();
        faceFragment.setListener(this);
        mWeight = SharedPreferencesUtil.getWeight();
        mBodyFat = SharedPreferencesUtil.getBodyFat();
        mCoachLayout = mRootView.findViewById(R.id.activity_add_weight_card_coach_layout);
        mQualifiedLayout = mRootView.findViewById(R.id.activity_add_weight_card_qualified_layout);
        mUnQualifiedLayout = mRootView.findViewById(R.id.activity_add_weight_card_unqualified_layout);
        mQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_weight_card_qualified_text);
        mUnQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_weight_card_unqualified_text);
        mCoachSubmit = mRootView.findViewById(R.id.activity_add_weight_card_coach_submit_btn);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.activity_add_weight_card_coach_layout_edit);

        mSubmitLayout = mRootView.findViewById(R.id.activity_add_weight_submit_btn);
        mSpinner = (Spinner) mRootView.findViewById(R.id.activity_add_weight_spinner);
        mNoticeText = (TextView) mRootView.findViewById(R.id.activity_add_weight_spinner_notice);

        mSubmitLayout.setOnClickListener(this);
        mQualifiedLayout.setOnClickListener(this);
        mUnQualifiedLayout.setOnClickListener(this);
        mCoachSubmit.setOnClickListener(this);

        //对于教练添加教练是否可见
        ClassAddCardActivity activity=(ClassAddCardActivity)AddWeightCardFragment.this.getActivity();
        // A non-empty user ID switches to coach mode, which shows the verdict and comment area and
        // hides the member spinner, notice and submit button.
        mUserID=activity.mUserID;
        mClassID=activity.mClassID;
        if (!TextUtils.isEmpty(mUserID))
        {
            mIsCoach=true;
            mCoachLayout.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
            mNoticeText.setVisibility(View.GONE);
            mSubmitLayout.setVisibility(View.GONE);
        }
        else
        {
            mIsCoach=false;
            mCoachLayout.setVisibility(View.GONE);
            mSpinner.setVisibility(View.VISIBLE);
            mNoticeText.setVisibility(View.VISIBLE);
            mSubmitLayout.setVisibility(View.VISIBLE);
        }

        // The order of these entries matches the permission values uploadData assigns: index 0
        // maps to 0 and index 1 maps to 1. The mapping is made by comparing the selected text, not
        // its position.
        mData = new ArrayList<>();
        mData.add("教练可见");//0
        mData.add("全部可见");//1


        mWweightText = (TextView) mRootView.findViewById(R.id.activity_add_weight_card_weight);
        mBodyFatText = (TextView) mRootView.findViewById(R.id.activity_add_weight_card_bodyfat);

        mWweightText.setText("--  体重（KG）");
        mBodyFatText.setText("--  体脂（%）");

        mWeightRuler = (RulerView) mRootView.findViewById(R.id.activity_add_weight_card_weight_ruler);
        mBodyFatRuler = (RulerView) mRootView.findViewById(R.id.activity_add_weight_card_bodyfat_ruler);

        List<String> list = new ArrayList<String>();
        // Builds 30 through 149.9 in steps of 0.1, which is 120 × 10 = 1200 entries. Whole numbers
        // appear without a decimal, for example "30", "30.1" … "30.9", "31". That is why the
        // default below is "60" and not "60.0".
        for (int i = 30; i < 150; i++) {
            list.add(i + "");
            for (int j = 1; j < 10; j++) {
                list.add(i + "." + j);
            }
        }
        mWeightRuler.setData(list);
        mWeightRuler.setDataModel(1);

        // If no weight is stored, 60 is shown and selected, and mWeight is set to it as well.
        // Without that, a user who never moves the wheel would submit an empty value.
        if (!TextUtils.isEmpty(mWeight)) {
            mWweightText.setText(mWeight + "  体重（KG）");
            mWeightRuler.setSelectedValue(mWeight);
        } else {
            mWweightText.setText("60  体重（KG）");
            mWeightRuler.setSelectedValue("60");
            mWeight = "60";
        }
        mWeightRuler.setScrollingListener(new RulerView.OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(RulerView wheel) {
            }

            @Override
            public void onScrollingFinished(RulerView wheel) {
            }

            @Override
            public void onChanged(RulerView wheel, Object oldValue, Object newValue) {
                // The wheel reports the list entry itself, so mWeight keeps the same text form as
                // the list, such as "72.5".
                mWweightText.setText(newValue + "  体重（KG）");
                mWeight = newValue.toString();
            }
        });

        List<String> list2 = new ArrayList<String>();

        // Body-fat range is 1 through 99.9 in steps of 0.1, which is 99 × 10 = 990 entries, using
        // the same format as the weight list.
        for (int i = 1; i < 100; i++) {
            list2.add(i + "");
            for (int j = 1; j < 10; j++) {
                list2.add(i + "." + j);
            }
        }
        mBodyFatRuler.setData(list2);
        mBodyFatRuler.setDataModel(1);

        // The default of 30 is applied the same way as the weight default.
        if (!TextUtils.isEmpty(mBodyFat)) {
            mBodyFatText.setText(mBodyFat + "  体脂（%）");
            mBodyFatRuler.setSelectedValue(mBodyFat);
        } else {
            mBodyFatText.setText("30  体脂（%）");
            mBodyFatRuler.setSelectedValue("30");
            mBodyFat = "30";
        }
        mBodyFatRuler.setScrollingListener(new RulerView.OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(RulerView wheel) {
            }

            @Override
            public void onScrollingFinished(RulerView wheel) {
            }

            @Override
            public void onChanged(RulerView wheel, Object oldValue, Object newValue) {
                mBodyFatText.setText(newValue + "  体脂（%）");
                mBodyFat = newValue.toString();
            }
        });

        //适配器
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.add_weight_card_spinner_item_layout, mData);
        //设置样式
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        mSpinner.setAdapter(mAdapter);

        // Qualified is the preselected verdict, so a coach who never taps either option submits
        // qualified.
        selectQualified();

        mEmojiLayout=mRootView.findViewById(R.id.activity_add_weight_card_info_coach_emoji_container);
        mEmojiBtn=(ImageView)mRootView.findViewById(R.id.activity_add_weight_card_info_coach_emoji_btn);

        mEmojiBtn.setOnClickListener(this);

        // Tapping the comment box closes the emoji panel so it does not sit under the keyboard.
        mCommentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow=false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_weight_submit_btn:
                checkData();
                break;
            case R.id.activity_add_weight_card_unqualified_layout:
                selectUnqualified();
                break;
            case R.id.activity_add_weight_card_qualified_layout:
                selectQualified();
                break;
            case R.id.activity_add_weight_card_info_coach_emoji_btn:
                // Toggles the emoji panel. The keyboard is hidden first when opening it, so the
                // two do not stack.
                if(mEmojiLayout.getVisibility()==View.GONE) {
                    AppUtil.hideKeyboard(getActivity());
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow=true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow=false;
                }
                break;
            case R.id.activity_add_weight_card_coach_submit_btn:
                checkData();
                break;
        }
    }

    /**
     * 检查上传参数
     */
    private void checkData() {
        // Checks run in this order and stop at the first failure, showing one toast each. The
        // comment is required only in coach mode and is judged after trimming, so whitespace alone
        // fails.
        if (TextUtils.isEmpty(mWeight)) {
            AppUtil.showToast(getActivity(), "请选择您的体重数据");
            return;
        }
        if (TextUtils.isEmpty(mBodyFat)) {
            AppUtil.showToast(getActivity(), "请选择您的体脂数据");
            return;
        }
        if (mIsCoach && TextUtils.isEmpty(mCommentEdit.getEditableText().toString().trim())) {
            AppUtil.showToast(getActivity(), "请输入内容");
            return;
        }
        uploadData();
    }

    /**
     * 上传数据
     */
    private void uploadData() {
        mLoadingDialog = new PiPiLoadingDialog(getActivity());
        mLoadingDialog.show();

        // Any selection other than "全部可见" (the default first entry included) gives permission 0.
        if (mSpinner.getSelectedItem().toString().equals("全部可见")) {
            mPermission = 1;
        } else {
            mPermission = 0;
        }

        final PiPiCard card = new PiPiCard();
        card.setmType(3);
        card.getmWeightCard().setmWeight(mWeight);
        card.getmWeightCard().setmBodyFat(mBodyFat);
        card.getmWeightCard().setmPermission(mPermission);
        //存储体重，体脂数据
        SharedPreferencesUtil.saveWeight(mWeight);
        // Both readings are saved before the server replies. They persist even if the upload
        // fails, and they become the next defaults in init.
        SharedPreferencesUtil.saveBodyFat(mBodyFat);
        // For a consultant, the class ID from the activity is replaced by the fixed value "8"
        // before either upload.
        if(ClassAddCardActivity.mIsConsultant)
            mClassID="8";
        // The loading dialog opened above stays up across the whole request chain. Each branch
        // dismisses it on every outcome, except a coach upload that succeeds, which hands it on to
        // sendComment.
        if (!mIsCoach) {
            PiPiAddCardManager.getInstance().uploadCardData(mClassID, card, "", new PiPiAddCardManager.PiPiAddCardCallback() {
                @Override
                public void callback(PiPiResult result, ArrayList<PiPiImage> pics, ArrayList<PiPiImage> thumbs, String cardID, String classID, PiPiUser user) {
                    // On success the card is completed locally rather than reloaded: the owner is
                    // set when the server returns one, the time is set as seconds since the epoch,
                    // and the ID is set to the returned card ID.
                    if (result.isSucceeded()) {
                        if(user!=null) {
                            card.getmWeightCard().setmOwner(user);
                        }
                        card.getmWeightCard().setmTime(System.currentTimeMillis() / 1000L);
                        Intent intent=new Intent();
                        card.getmWeightCard().setID(cardID);
                        intent.putExtra("weight_card", card.getmWeightCard());
                        getActivity().setResult(RESULT_CODE_WEIGHT, intent);
                        getActivity().finish();
                    } else
                        AppUtil.showToast(getActivity(), result.getMessage().toString());
                    // Runs after finish() as well, so the dialog is closed whether the upload
                    // succeeded or failed.
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            ClassAddCardActivity activity = (ClassAddCardActivity) getActivity();
            long time = activity.mTime;
            // The coach path passes the activity's time, the untrimmed comment text and the target
            // user ID. The verdict is not sent here; it goes with the separate comment request.
            PiPiAddCardManager.getInstance().coachUploadCardData(time, mCommentEdit.getText().toString(), mUserID, mClassID, card, "", new PiPiAddCardManager.PiPiAddCardCallback() {
                @Override
                public void callback(PiPiResult result, ArrayList<PiPiImage> pics, ArrayList<PiPiImage> thumbs, String cardID, String classID, PiPiUser user){
                    if (result.isSucceeded()) {
                        // The comment is attached to the card ID the server just created, so it
                        // can only be sent after this upload succeeds.
                        sendComment(cardID);
                    } else {
                        AppUtil.showToast(getActivity(), result.getMessage().toString());
                        mLoadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 发送评语
     */
    private void sendComment(String cardID) {
        // The text is trimmed again here. Although checkData already rejected empty comments, this
        // branch still closes the dialog if the text comes out empty.
        String content = mCommentEdit.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            //评论
            PiPiMealComment comment = new PiPiMealComment();
            comment.setID(cardID);
            comment.setmIsQualified(isQualified);
            comment.setmContent(content);
            PiPiCommentCardManager.getInstance().sendCardComment(comment, new PiPiCommentCardManager.PiPiSendCommentCallback() {
                @Override
                public void callback(PiPiResult result) {
                    if (result.isSucceeded()) {
                        AppUtil.showToast(getActivity(), "提交成功");
                        getActivity().setResult(RESULT_CODE);
                        getActivity().finish();
                    } else {
                        AppUtil.showToast(getActivity(), result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            AppUtil.showToast(getActivity(), "请输入内容");
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 选择合格
     */
    private void selectQualified() {
        // The highlighted option gets white text at alpha 0x99 on orange, and the other option is
        // reset to black on light grey. The two methods are mirror images, so exactly one option
        // is ever highlighted.
        mQualifiedText.setTextColor(0x99ffffff);//白色
        mQualifiedLayout.setBackgroundColor(0xffffa202);//橙色
        mUnQualifiedText.setTextColor(0xff000000);//黑色
        mUnQualifiedLayout.setBackgroundColor(0xfff1f1f1);//浅灰色
        isQualified = true;
    }

    /**
     * 选择不合格
     */
    private void selectUnqualified() {
        mUnQualifiedText.setTextColor(0x99ffffff);//白色
        mUnQualifiedLayout.setBackgroundColor(0xffffa202);//橙色
        mQualifiedText.setTextColor(0xff000000);//黑色
        mQualifiedLayout.setBackgroundColor(0xfff1f1f1);//浅灰色
        isQualified = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the period this
        // fragment is resumed.
        MobclickAgent.onPageStart("AddWeightCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddWeightCardFragment");
    }

    @Override
    public void onEmojiDelete() {
        String text = mCommentEdit.getText().toString();
        // A negative selection start means there is no cursor, and the end of the text is used
        // instead. At position 0 there is nothing before the cursor to delete.
        int cursor = mCommentEdit.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        if (cursor == 0) {
            return;
        }
        // An emoji is a bracketed token. If the text before the cursor ends with "]", everything
        // from the nearest "[" before it to the cursor is removed at once, so "ab[xy]" with the
        // cursor at the end becomes "ab". This looks at the cursor.
        if ("]".equals(text.substring(cursor - 1, cursor))) {
            int index = text.lastIndexOf("[", cursor - 1);
            // If there is no "[", or another "]" in between, a lone "]" is treated as ordinary
            // text.
            if (index == -1 || text.lastIndexOf("]", cursor - 2) > index) {
                int action = KeyEvent.ACTION_DOWN;
                int code = KeyEvent.KEYCODE_DEL;
                KeyEvent event = new KeyEvent(action, code);
                mCommentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return;
            }
            mCommentEdit.getText().delete(index, cursor);
            return;
        }
        // For any character that is not "]", a delete key press is sent to the edit box, so it
        // removes one character the same way the keyboard would.
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        mCommentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            // The emoji text is inserted at the cursor. If there is no cursor (index below 0), it
            // is appended to the end instead. A null emoji is ignored.
            int index = mCommentEdit.getSelectionStart();
            Editable editable = mCommentEdit.getEditableText();
            if (index < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(index, emoji.getContent());
            }
        }
    }
}
