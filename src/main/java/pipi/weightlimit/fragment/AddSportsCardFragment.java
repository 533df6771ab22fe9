/*
 * Lets a user pick one or more sports categories from a four-cell grid and submit them as a sports
 * card of card type 2. onActivityCreated builds the item list first and then wires the views. A
 * non-empty user id from the host activity switches on coach mode: the card is uploaded with a
 * coach call and a qualified/unqualified comment is then posted, otherwise the card goes up alone
 * and is returned to the activity. mFinalItems is shared between the grid adapter, which adds and
 * removes items on tap, and uploadData, which sends it; an embedded FaceFragment feeds emoji
 * inserts and deletes into the comment field.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassAddCardActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiAddCardManager;
import pipi.weightlimit.model.managers.PiPiCommentCardManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.GroupInfoGridView;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class AddSportsCardFragment extends Fragment implements View.OnClickListener, FaceFragment.OnEmojiClickListener {
    /**
     * Result code set on the host activity, with no intent data, once a coach's card upload and
     * its comment have both succeeded.
     */
    public static final int RESULT_CODE = 21;

    private View mRootView;
    private View mCoachLayout;

    private View mSummitLayout;

    private TextView mQualifiedText;
    private TextView mUnQualifiedText;
    private View mQualifiedLayout;
    private View mUnQualifiedLayout;
    private View mCoachSubmit;
    private EditText mCommentEdit;
    private PiPiLoadingDialog mLoadingDialog;

    private GroupInfoGridView mGridView;

    /**
     * mText, mImages and mSelectedImages are parallel by index: grid position i shows mText[i]
     * with mImages[i], or with mSelectedImages[i] when selected.
     */
    private String[] mText = {"Keep", "Seven", "跑步", "其他"};
    private int[] mImages = {R.mipmap.icon_sports_keep, R.mipmap.icon_sports_seven, R.mipmap.icon_sports_run, R.mipmap.icon_sports_other};
    private int[] mSelectedImages = {R.mipmap.icon_keep_selected, R.mipmap.icon_seven_selected, R.mipmap.icon_run_selected, R.mipmap.icon_other_selected};
    private int[] mResId = {R.drawable.sports_card_keep_selector, R.drawable.sports_card_seven_selector, R.drawable.sports_card_run_selector, R.drawable.sports_card_other_selector};
    /**
     * mItems holds all four grid entries in display order; mFinalItems holds the tapped subset in
     * tap order, using the same object references so each item's selected flag and list membership
     * stay in step.
     */
    private ArrayList<PiPiSportsItem> mItems;
    private ArrayList<PiPiSportsItem> mFinalItems;
    private ArrayList<String> mTypes;
    /**
     * Sent with the coach comment; starts as true because init calls selectQualified.
     */
    private boolean isQualified;
    private String mUserID;
    private String mClassID;
    private ImageView mEmojiBtn;
    private View mEmojiLayout;
    private boolean mIsEmojiShow;
    /**
     * True when the host activity supplies a non-empty user id; uploadData uses it to choose
     * between the plain and coach upload paths.
     */
    private boolean mIsCoach = false;
    /**
     * Result code used on the plain path, together with an intent carrying the uploaded card.
     */
    private static final int RESULT_CODE_SPORTS = 4;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_sports_card, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before init, because the adapter attached in init reads mItems and its
        // tap handler writes to mFinalItems.
        initData();
        init();
    }

    private void init() {

        FaceFragment faceFragment = FaceFragment.Instance();
        // The emoji panel is added into the container view; registering this fragment as listener
        // routes emoji clicks and deletes to onEmojiClick and onEmojiDelete.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.activity_add_sports_card_info_coach_emoji_container, faceFragment).commit();
        faceFragment.setListener(this);

        mLoadingDialog = new PiPiLoadingDialog(getActivity());
        mCoachLayout = mRootView.findViewById(R.id.activity_add_sports_card_coach_layout);
        mQualifiedLayout = mRootView.findViewById(R.id.activity_add_sports_card_qualified_layout);
        mUnQualifiedLayout = mRootView.findViewById(R.id.activity_add_sports_card_unqualified_layout);
        mQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_sports_card_qualified_text);
        mUnQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_sports_card_unqualified_text);

        mCoachSubmit = mRootView.findViewById(R.id.activity_add_sports_card_coach_submit_btn);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.activity_add_sports_card_coach_layout_edit);

        mQualifiedLayout.setOnClickListener(this);
        mUnQualifiedLayout.setOnClickListener(this);
        mCoachSubmit.setOnClickListener(this);

        mSummitLayout = mRootView.findViewById(R.id.activity_sports_card_submit_btn);
        mSummitLayout.setOnClickListener(this);
        // The cast requires the host to be a ClassAddCardActivity; any other host throws
        // ClassCastException here.
        ClassAddCardActivity mActivity = (ClassAddCardActivity) getActivity();
        mUserID = mActivity.mUserID;
        mClassID = mActivity.mClassID;
        // Coach mode shows the comment and qualified controls with their own submit button and
        // hides the plain submit button; the plain mode is the reverse.
        if(!TextUtils.isEmpty(mUserID)){
            mIsCoach = true;
            mCoachLayout.setVisibility(View.VISIBLE);
            mSummitLayout.setVisibility(View.GONE);
        }else{
            mIsCoach = false;
            mCoachLayout.setVisibility(View.GONE);
            mSummitLayout.setVisibility(View.VISIBLE);
        }
        mGridView = (GroupInfoGridView) mRootView.findViewById(R.id.activity_sports_card_gridview);
        mGridView.setAdapter(new SportsAdapter());

        // Makes "qualified" the initial choice so colors and isQualified agree before any tap.
        selectQualified();

        mEmojiLayout = mRootView.findViewById(R.id.activity_add_sports_card_info_coach_emoji_container);
        mEmojiBtn = (ImageView) mRootView.findViewById(R.id.activity_add_sports_card_info_coach_emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        // Tapping the text field hides the emoji panel and clears mIsEmojiShow, keeping the flag
        // in step with the panel's visibility.
        mCommentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
            }
        });
    }

    private void initData() {
        mFinalItems = new ArrayList<PiPiSportsItem>();
        mItems = new ArrayList<PiPiSportsItem>();
        // Builds one item per category with type i + 1, so types run 1 to 4; e.g. i = 2 gives type
        // 3, named "跑步", with icon_sports_run, unselected.
        for (int i = 0; i < 4; i++) {
            PiPiSportsItem mSportsItem = new PiPiSportsItem();
            mSportsItem.setmType(i + 1);
            mSportsItem.setSelected(false);
            mSportsItem.setResId(mImages[i]);
            mSportsItem.setName(mText[i]);
            mItems.add(mSportsItem);
        }

        mTypes = new ArrayList<String>();
        mTypes.add("keep");
        mTypes.add("seven");
        mTypes.add("run");
        mTypes.add("other");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both submit buttons lead to uploadData, which picks the path from mIsCoach rather
            // than from the button pressed.
            case R.id.activity_sports_card_submit_btn:
                uploadData();
                break;
            case R.id.activity_add_sports_card_unqualified_layout:
                selectUnqualified();
                break;
            case R.id.activity_add_sports_card_qualified_layout:
                selectQualified();
                break;
            case R.id.activity_add_sports_card_info_coach_emoji_btn:
                // Toggles the emoji panel, hiding the soft keyboard before the panel is shown.
                if (mEmojiLayout.getVisibility() == View.GONE) {
                    AppUtil.hideKeyboard(getActivity());
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow = true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
            case R.id.activity_add_sports_card_coach_submit_btn:
                uploadData();
                break;
            default:

                break;
        }
    }

    /**
     * Validates the selection, then uploads the card; in coach mode it also requires a comment and
     * hands off to sendComment after the upload succeeds.
     */
    private void uploadData() {
        PiPiCard mSportsCard = new PiPiCard();
        mSportsCard.setmType(2);
        // The card is given the mFinalItems list itself before the size check below.
        mSportsCard.getmSportsCard().setmItems(mFinalItems);
        // At least one category must be selected; with none, only a toast is shown and nothing is
        // sent.
        if (mFinalItems != null && mFinalItems.size() >= 1) {
            // When the activity's static mIsConsultant flag is set, the class id is replaced by
            // "8" for both paths, and the field keeps that value for later calls.
            if (ClassAddCardActivity.mIsConsultant) {
                mClassID = "8";
            }
            if (!mIsCoach) {
                // Plain path: the loading dialog is dismissed in the callback on both success and
                // failure.
                mLoadingDialog.show();
                PiPiAddCardManager.getInstance().uploadCardData(mClassID, mSportsCard, null, new PiPiAddCardManager.PiPiAddCardCallback() {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiImage> images, ArrayList<PiPiImage> thumbs, String cardID, String classID, PiPiUser user) {
                        if (result.isSucceeded()) {

                            ArrayList<Integer> mTypes = new ArrayList<Integer>();
                            if (mFinalItems != null && mFinalItems.size() >= 1) {
                                for (int i = 0; i < mFinalItems.size(); i++) {
                                    mTypes.add(mFinalItems.get(i).getmType());
                                }
                                Intent intent = new Intent();
                                if (user != null) {
                                    mSportsCard.getmSportsCard().setmOwner(user);
                                }
                                // Card time is stored in whole seconds; integer division
                                // truncates, e.g. 12,345 ms becomes 12.
                                mSportsCard.getmSportsCard().setmTime(System.currentTimeMillis() / 1000);
                                mSportsCard.getmSportsCard().setID(cardID);
                                // The inner sports card, now carrying the owner when one was
                                // returned, the time and the server card id, is returned under
                                // "sports_card" with result code 4 before the activity finishes.
                                intent.putExtra("sports_card", mSportsCard.getmSportsCard());
                                getActivity().setResult(RESULT_CODE_SPORTS, intent);
                                getActivity().finish();
                            }
                        } else {
                            AppUtil.showToast(getActivity(), result.getMessage().toString());
                        }
                        mLoadingDialog.dismiss();
                    }
                });
            } else {
                // The coach path rejects a blank or whitespace-only comment before any dialog or
                // network call.
                if (TextUtils.isEmpty(mCommentEdit.getEditableText().toString().trim())) {
                    AppUtil.showToast(getActivity(), "请输入内容");
                    return;
                }
                mLoadingDialog.show();
                ClassAddCardActivity mActivity = (ClassAddCardActivity) getActivity();
                // The host activity's mTime value is passed through to the coach upload unchanged.
                long mTime = mActivity.mTime;
                PiPiAddCardManager.getInstance().coachUploadCardData(mTime, mCommentEdit.getText().toString(), mUserID, mClassID, mSportsCard, null, new PiPiAddCardManager.PiPiAddCardCallback() {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiImage> images, ArrayList<PiPiImage> thumbs, String cardID, String classID, PiPiUser user) {
                        if (result.isSucceeded()) {
                            // On success the dialog stays up and sendComment dismisses it after
                            // posting the comment; on failure it is dismissed here.
                            sendComment(cardID);
                        } else {
                            AppUtil.showToast(getActivity(), result.getMessage().toString());
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        } else {
            AppUtil.showToast(getActivity(), "请选择运动种类");
        }

    }

    /**
     * Posts the trimmed comment text against the new card id with the current qualified choice,
     * then finishes the activity with RESULT_CODE on success.
     */
    private void sendComment(String cardID) {
        String mContent = mCommentEdit.getEditableText().toString().trim();
        // The text is read again here, so a comment emptied after the upload still gets a toast,
        // and the dialog is dismissed in either branch.
        if (!TextUtils.isEmpty(mContent)) {
            PiPiMealComment mComment = new PiPiMealComment();
            mComment.setID(cardID);
            mComment.setmIsQualified(isQualified);
            mComment.setmContent(mContent);
            PiPiCommentCardManager.getInstance().sendCardComment(mComment, new PiPiCommentCardManager.PiPiSendCommentCallback() {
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
     * selectQualified and selectUnqualified mirror each other: the chosen option gets the
     * highlight text and background colors and the other gets the plain ones, so exactly one looks
     * selected and isQualified matches it.
     */
    private void selectQualified() {
        mQualifiedText.setTextColor(0x99FFFFFF);
        mQualifiedLayout.setBackgroundColor(0xFFFFA202);

        mUnQualifiedText.setTextColor(0xFF000000);
        mUnQualifiedLayout.setBackgroundColor(0xFFF1F1F1);
        isQualified = true;
    }

    private void selectUnqualified() {
        mUnQualifiedText.setTextColor(0x99FFFFFF);
        mUnQualifiedLayout.setBackgroundColor(0xFFFFA202);

        mQualifiedText.setTextColor(0xFF000000);
        mQualifiedLayout.setBackgroundColor(0xFFF1F1F1);
        isQualified = false;
    }

    private class SportsAdapter extends BaseAdapter {
        /**
         * One holder field is reused by the adapter and reassigned on every getView call, either
         * freshly built or taken from the recycled view's tag.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row inflates the layout and looks up its views; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_meal_info_gridview_item_layout, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.add_meal_info_gridview_item_img);
                viewHolder.text = (TextView) convertView.findViewById(R.id.add_meal_info_gridview_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PiPiSportsItem piPiSportsItem = mItems.get(position);
            viewHolder.image.setBackgroundResource(piPiSportsItem.getResId());
            viewHolder.text.setText(piPiSportsItem.getName());
            // The selected icon is taken by position from mSelectedImages, which relies on mItems
            // keeping the same order as the parallel arrays.
            if (!piPiSportsItem.isSelected()) {
                viewHolder.image.setBackgroundResource(piPiSportsItem.getResId());
            } else {
                viewHolder.image.setBackgroundResource(mSelectedImages[position]);
            }

            // The listener is bound again on every getView, so a recycled view always toggles its
            // current item. E.g. tapping Keep then Run gives mFinalItems [Keep, Run]; tapping Keep
            // again leaves [Run]. notifyDataSetChanged then redraws the icons from the selected
            // flags.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!piPiSportsItem.isSelected()) {
                        piPiSportsItem.setSelected(true);
                        mFinalItems.add(piPiSportsItem);
                    } else {
                        piPiSportsItem.setSelected(false);
                        mFinalItems.remove(piPiSportsItem);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView image;
        TextView text;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired under the same page name across onResume and
        // onPause.
        MobclickAgent.onPageStart("AddSportsCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddSportsCardFragment");
    }

    @Override
    public void onEmojiDelete() {
        String text = mCommentEdit.getText().toString();
        int cursor = mCommentEdit.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        if (cursor == 0) {
            return;
        }
        // Only the text just before the cursor is examined. If it ends with "]", everything from
        // the nearest "[" before it to the cursor is removed as one emoji token, e.g. "hi[smile]"
        // with the cursor at the end becomes "hi".
        if ("]".equals(text.substring(cursor - 1, cursor))) {
            int index = text.lastIndexOf("[", cursor - 1);
            // A "]" with no "[" before it, or with another "]" in between, is not a token, so a
            // single character is deleted as a normal DEL key press would.
            if (index == -1 || text.lastIndexOf("]", cursor - 2) > index) {
                // Deletion is done by sending a synthetic DEL key-down event to the field, so the
                // EditText applies its own backspace handling.
                int action = KeyEvent.ACTION_DOWN;
                int code = KeyEvent.KEYCODE_DEL;
                KeyEvent event = new KeyEvent(action, code);
                mCommentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return;
            }
            mCommentEdit.getText().delete(index, cursor);
            return;
        }
        // Any character other than "]" before the cursor is deleted the same way, one DEL press.
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        mCommentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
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
