/*
 * Lets the user compose a meal card: pick a meal slot, enter text, attach up to four images from
 * the camera or gallery, and submit it. The host activity's user ID picks the mode. A student
 * posts the card to the class. A coach posts it for that user with a qualified flag, then sends a
 * comment on the new card. Submitting runs uploadData(), which validates, then image upload.
 * toJson() then builds the image array and the card, and one of the two upload methods finishes
 * the host with a result. mFileDirList is shared by reference with ImageAdapter, so adding,
 * deleting and submitting all see the same list of local image paths.
 */
package pipi.weightlimit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassAddCardActivity;
import pipi.weightlimit.activity.ReportImageGridView;
import pipi.weightlimit.activity.SpaceImageDetailActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.imagepicker.bean.ImageItem;
import pipi.weightlimit.imagepicker.widget.AndroidImagePicker;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiAddCardManager;
import pipi.weightlimit.model.managers.PiPiCommentCardManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiUploadImageManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.BitmapUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * Acts as click listener for its own tiles and buttons, and as the emoji listener of the
 * FaceFragment added in init(), so emoji taps write into the coach comment box.
 */
public class AddMealCardFragment extends Fragment implements
        OnClickListener, FaceFragment.OnEmojiClickListener {

    private View mRootView;
    /**
     * Two toggle tiles; selectQualified() and selectUnqualified() swap their colours and set
     * isQualified.
     */
    private View mUnQualifiedLayout, mQualifiedLayout;
    private TextView mUnQualifiedText, mQualifiedText;
    private EditText mFoodInfoEdit;
    private EditText mCommentEdit;
    /**
     * Shows the chosen images. Its adapter is replaced with a new ImageAdapter each time images
     * are added from the gallery or camera.
     */
    private ReportImageGridView mAddMealGridView;
    private ImageAdapter mAddImgAdapter;
    private View mEmojiLayout;
    private ImageView mEmojiBtn;
    private boolean mIsEmojiShow;

    /**
     * Raw display width in pixels, handed to ImageAdapter so each thumbnail decodes at a third of
     * it.
     */
    private int mScreenWidth;
    /**
     * Toggles mIsOpenDay, which toJson() and the success callback copy onto the food card.
     */
    private CheckBox mCheckBox;
    private CheckBox mBreakfastCheck;
    private CheckBox mLunchCheck;
    private CheckBox mDinnerCheck;
    /**
     * The three meal flags and mPosition change together in the checkbox listeners. mPosition is 0
     * for breakfast, 1 for lunch and 2 for dinner; it is sent as the food card type and mapped to
     * a result code by getResultCode().
     */
    private boolean mIsLunch;
    private boolean mIsBreakfast;
    private boolean mIsDinner;
    private int mPosition;
    private boolean mIsOpenDay = false;
    private Context mContext;
    /**
     * Paths of scaled local images waiting for upload. ImageAdapter holds this same list, so a
     * delete in the grid also removes the path from what uploadData() sends. The gallery limit and
     * the add tile keep it at four or fewer.
     */
    private ArrayList<String> mFileDirList;

    private View mStudentLayout;
    private View mStudentSubmit;
    /**
     * True when the host activity supplies a non-empty user ID. It chooses the visible layout, the
     * extra comment check in uploadData(), and the upload path in toJson().
     */
    private boolean mIsCoach = false;

    private View mCoachLayout;
    private View mCoachSubmit;

    /**
     * Starts true because init() calls selectQualified(). It is sent only in coach mode, both on
     * the food card and on the comment.
     */
    private boolean isQualified;

    /**
     * Snapshot of the food text, taken in uploadData() and again in toJson(); the upload callbacks
     * read it later to fill the returned food card.
     */
    private String mFoodInfo;

    /**
     * onActivityResult() reacts only to CAMERA_REQUEST_CODE; openCamera() passes that code when
     * starting the capture.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Result codes returned to the host after a student upload so it can tell which meal slot the
     * card belongs to; getResultCode() maps mPosition onto them.
     */
    private static final int RESULT_CODE_BREAKFAST = 1;
    private static final int RESULT_CODE_LAUNCH = 2;
    private static final int RESULT_CODE_DINNER = 3;
    private static final int RESULT_CODE_SPORTS = 4;
    private static final int RESULT_CODE_WEIGHT = 5;
    /**
     * Result set after a successful coach upload and comment, with no data intent attached.
     */
    public static final int RESULT_CODE = 20;

    /**
     * Created and shown at the start of each submission. It is dismissed on the failure branches
     * and after the last server call of the chosen path.
     */
    private PiPiLoadingDialog mLoadingDialog;

    /**
     * Copied from the host activity in init(). toJson() may overwrite mClassID before uploading.
     */
    private String mClassID, mUserID;

    /**
     * Only inflates the layout; the views are wired in init(), which runs once the host activity
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_meal_card,
                container, false);
        return mRootView;
    }

    /**
     * init() runs here rather than in onCreateView() because it casts getActivity() and reads the
     * host's mUserID, mClassID and mPosition.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Finds and wires every view, picks coach or student mode, and selects the starting meal slot.
     * The order matters: each meal listener calls setChecked on the other two boxes, so all three
     * must be found before the first setChecked(true) below fires a listener.
     */
    private void init() {
        // The emoji panel is a FaceFragment placed into the coach layout's emoji container;
        // registering this fragment routes emoji taps to onEmojiClick() and onEmojiDelete().
        FaceFragment faceFragment = FaceFragment.Instance();
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_add_meal_info_coach_emoji_container, faceFragment).commit();
        faceFragment.setListener(this);
        mCoachLayout = mRootView.findViewById(R.id.activity_add_meal_info_coach_layout);
        mStudentLayout = mRootView.findViewById(R.id.activity_add_meal_info_student_layout);
        mQualifiedLayout = mRootView.findViewById(R.id.activity_add_meal_info_qualified_layout);
        mUnQualifiedLayout = mRootView.findViewById(R.id.activity_add_meal_info_unqualified_layout);
        mQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_meal_info_qualified_text);
        mUnQualifiedText = (TextView) mRootView.findViewById(R.id.activity_add_meal_info_unqualified_text);
        mQualifiedLayout.setOnClickListener(this);
        mUnQualifiedLayout.setOnClickListener(this);
        // The host must be a ClassAddCardActivity, otherwise this cast throws ClassCastException.
        ClassAddCardActivity activity = (ClassAddCardActivity) getActivity();
        mUserID = activity.mUserID;
        mClassID = activity.mClassID;
        // A non-empty user ID means a coach is filing a card for that user; otherwise the student
        // layout is shown.
        if (!TextUtils.isEmpty(mUserID)) {
            mIsCoach = true;
            mCoachLayout.setVisibility(View.VISIBLE);
            mStudentLayout.setVisibility(View.GONE);
        } else {
            mIsCoach = false;
            mStudentLayout.setVisibility(View.VISIBLE);
            mCoachLayout.setVisibility(View.GONE);
        }

        mContext = getActivity();
        mFileDirList = new ArrayList<>();
        mScreenWidth = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        mFoodInfoEdit = (EditText) mRootView.findViewById(R.id.activity_add_meal_info_edit);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.activity_add_meal_info_coach_layout_edit);
        mStudentSubmit = mRootView.findViewById(R.id.activity_add_meal_info_submit_btn);
        mCoachSubmit = mRootView.findViewById(R.id.activity_add_meal_info_coach_submit_btn);
        mStudentSubmit.setOnClickListener(this);
        mCoachSubmit.setOnClickListener(this);
        // Tapping the blank content area closes the soft keyboard.
        mRootView.findViewById(R.id.fragment_add_meal_content_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideKeyboard(getActivity());
            }
        });
        mAddMealGridView = (ReportImageGridView) mRootView
                .findViewById(R.id.activity_add_meal_top_gridview);
        // The adapter receives the same list object as mFileDirList rather than a copy, which is
        // how grid deletions reach the upload.
        mAddImgAdapter = new ImageAdapter(mContext, mFileDirList, mScreenWidth);
        mAddMealGridView.setAdapter(mAddImgAdapter);

        mCheckBox = (CheckBox) mRootView
                .findViewById(R.id.activity_add_meal_checkbox);
        mCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mIsOpenDay = true;
                        } else {
                            mIsOpenDay = false;
                        }
                    }

                });

        // Checking a meal box clears the other two and records its slot. Unchecking changes no
        // field, so mPosition keeps the last meal that was checked.
        mBreakfastCheck = (CheckBox) mRootView
                .findViewById(R.id.activity_add_meal_breakfast_checkbox);
        mBreakfastCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mIsBreakfast = true;
                    mIsLunch = false;
                    mIsDinner = false;
                    mPosition = 0;
                    // These setChecked(false) calls fire the other listeners with isChecked false,
                    // which do nothing, so the listeners do not loop.
                    mLunchCheck.setChecked(false);
                    mDinnerCheck.setChecked(false);
                }
            }

        });

        mLunchCheck = (CheckBox) mRootView
                .findViewById(R.id.activity_add_meal_lunch_checkbox);
        mLunchCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mIsBreakfast = false;
                    mIsLunch = true;
                    mIsDinner = false;
                    mPosition = 1;
                    mBreakfastCheck.setChecked(false);
                    mDinnerCheck.setChecked(false);
                }
            }

        });

        mDinnerCheck = (CheckBox) mRootView
                .findViewById(R.id.activity_add_meal_dinner_checkbox);
        mDinnerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mIsBreakfast = false;
                    mIsLunch = false;
                    mIsDinner = true;
                    mPosition = 2;
                    mBreakfastCheck.setChecked(false);
                    mLunchCheck.setChecked(false);
                }
            }
        });

        // Qualified is the starting choice, so isQualified begins true.
        selectQualified();

        // Breakfast is the default, then the host's mPosition overrides it. For example, a host
        // mPosition of 1 checks lunch, clears the other two boxes and sets mPosition to 1; any
        // value other than 0 to 2 leaves breakfast.
        mPosition = 0;
        mBreakfastCheck.setChecked(true);
        mIsBreakfast = true;
        mIsLunch = false;
        mIsDinner = false;
        if (activity.mPosition == 0) {
            mPosition = 0;
            mIsBreakfast = true;
            mIsLunch = false;
            mIsDinner = false;
            mBreakfastCheck.setChecked(true);
            mLunchCheck.setChecked(false);
            mDinnerCheck.setChecked(false);
        } else if (activity.mPosition == 1) {
            mIsBreakfast = false;
            mIsLunch = true;
            mIsDinner = false;
            mPosition = 1;
            mLunchCheck.setChecked(true);
            mBreakfastCheck.setChecked(false);
            mDinnerCheck.setChecked(false);
        } else if (activity.mPosition == 2) {
            mIsBreakfast = false;
            mIsLunch = false;
            mIsDinner = true;
            mPosition = 2;
            mDinnerCheck.setChecked(true);
            mBreakfastCheck.setChecked(false);
            mLunchCheck.setChecked(false);
        }

        // The emoji button toggles this container. Tapping the comment box hides it again so
        // typing can resume.
        mEmojiLayout = mRootView.findViewById(R.id.activity_add_meal_info_coach_emoji_container);
        mEmojiBtn = (ImageView) mRootView.findViewById(R.id.activity_add_meal_info_coach_emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        mCommentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
            }
        });
    }

    /**
     * Both submit buttons call the same uploadData(); mIsCoach decides the path later, in
     * toJson().
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_add_meal_info_submit_btn:
                uploadData();
                break;
            case R.id.activity_add_meal_info_unqualified_layout:
                selectUnqualified();
                break;
            case R.id.activity_add_meal_info_qualified_layout:
                selectQualified();
                break;
            case R.id.activity_add_meal_info_coach_emoji_btn:
                // The soft keyboard is hidden before the emoji panel is shown; a second tap on the
                // button hides the panel again.
                if (mEmojiLayout.getVisibility() == View.GONE) {
                    AppUtil.hideKeyboard(getActivity());
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow = true;
                } else {
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
            case R.id.activity_add_meal_info_coach_submit_btn:
                uploadData();
                break;
        }
    }

    /**
     * Highlights the qualified tile, resets the other tile's colours, and marks the card as
     * qualified.
     */
    private void selectQualified() {
        mQualifiedText.setTextColor(0x99FFFFFF);
        mQualifiedLayout.setBackgroundColor(0xFFFFA202);
        mUnQualifiedText.setTextColor(0xFF000000);
        mUnQualifiedLayout.setBackgroundColor(0xFFF1F1F1);
        isQualified = true;
    }

    /**
     * Mirror of selectQualified(): highlights the unqualified tile and clears isQualified.
     */
    private void selectUnqualified() {
        mUnQualifiedText.setTextColor(0x99FFFFFF);
        mUnQualifiedLayout.setBackgroundColor(0xFFFFA202);
        mQualifiedText.setTextColor(0xFF000000);
        mQualifiedLayout.setBackgroundColor(0xFFF1F1F1);
        isQualified = false;
    }

    /**
     * Starts a submission. After validation it shows the loading dialog. If there are images, it
     * uploads them first, because the card is later sent with the descriptors the server returns
     * for them. For example, empty text plus two images passes in student mode, but in coach mode
     * a blank comment is rejected even with images attached.
     */
    private void uploadData() {
        mFoodInfo = mFoodInfoEdit.getText().toString();
        // Submitting needs either some text or at least one image, and in coach mode a comment.
        // Otherwise only a toast is shown.
        if ((TextUtils.isEmpty(mFoodInfo) && mFileDirList.size() < 1)
                || (mIsCoach && TextUtils.isEmpty(mCommentEdit.getEditableText().toString().trim()))) {
            AppUtil.showToast(getActivity(), "请输入内容");
        } else {
            mLoadingDialog = new PiPiLoadingDialog(getActivity());
            mLoadingDialog.show();

            final PiPiCard card = new PiPiCard();
            card.setmType(1);
            card.getmFoodCard().setmType(mPosition);
            if (!TextUtils.isEmpty(mFoodInfo)) {
                card.getmFoodCard().setmContent(mFoodInfo);
                card.getmFoodCard().setmHasContent(true);
            } else {
                card.getmFoodCard().setmHasContent(false);
            }
            // With images, toJson() runs from the upload callback with the returned PiPiImage
            // list. Without images it runs at once with null, so an empty JSON array is sent.
            if (mFileDirList != null && mFileDirList.size() > 0) {
                PiPiUploadImageManager
                        .getInstance()
                        .uploadImage(mFileDirList,
                                new PiPiUploadImageManager.UploadSingleImageCallback() {
                                    @Override
                                    public void callback(PiPiResult result,
                                                         ArrayList<PiPiImage> imageUrls) {
                                        // On image upload failure, the server message is toasted
                                        // and the dialog is dismissed, and no card is sent.
                                        if (result.isSucceeded()) {
                                            System.out.println("add meal info activity images  = " + imageUrls.toString());
                                            toJson(imageUrls);
                                        } else {
                                            AppUtil.showToast(getActivity(),
                                                    result.getMessage().toString());
                                            mLoadingDialog.dismiss();
                                        }
                                    }
                                });
            } else {
                toJson(null);
            }
        }
    }

    /**
     * Serialises each uploaded image with toJSONObject() into a JSON array. An entry whose
     * conversion throws is printed and skipped, so the array can be shorter than the image list.
     * It then builds the card sent to the server from the current form state: card type 1, the
     * meal slot, the open-day flag and the text. For example, two images give a two-element array
     * string, and null gives "[]".
     */
    private void toJson(final ArrayList<PiPiImage> imageUrls) {
        JSONArray tmpArray = new JSONArray();
        if (imageUrls != null && imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                try {
                    tmpArray.put(imageUrls.get(i).toJSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The text is read again here, so anything typed while the images were uploading is
        // included in the card.
        mFoodInfo = mFoodInfoEdit.getText().toString();
        PiPiCard card = new PiPiCard();
        card.setmType(1);
        card.getmFoodCard().setmType(mPosition);
        card.getmFoodCard().setmIsOpenDay(mIsOpenDay);
        if (!TextUtils.isEmpty(mFoodInfo)) {
            card.getmFoodCard().setmContent(mFoodInfo);
            card.getmFoodCard().setmHasContent(true);
        } else {
            card.getmFoodCard().setmHasContent(false);
        }
        // When the host's static consultant flag is set, mClassID is replaced with a fixed value.
        // The replacement stays for any later submission from this fragment.
        if (ClassAddCardActivity.mIsConsultant)
            mClassID = "8";
        // Students post the card to the class. Coaches first add the qualified flag to the food
        // card, then post it for the chosen user.
        if (!mIsCoach)
            uploadData(card, tmpArray.toString());
        else {
            card.getmFoodCard().setmIsQuality(isQualified);
            coachUploadData(card, tmpArray.toString());
        }
        System.out.println("add meal info activity tmpArray = " + tmpArray.toString());
    }

    private void consultantUpload(ArrayList<PiPiImage> imageUrls) {
        PiPiFoodCard foodCard = new PiPiFoodCard();
        foodCard.setID("");
        foodCard.setmType(mPosition);
        if ((PiPiCurrentUserManager.getInstance().getUser()) != null)
            foodCard.setmOwner(PiPiCurrentUserManager.getInstance()
                    .getUser());
        if (imageUrls != null)
            foodCard.setmThumbImage(imageUrls);
        foodCard.setmIsOpenDay(mIsOpenDay);
        if (!TextUtils.isEmpty(mFoodInfo)) {
            foodCard.setmContent(mFoodInfo);
            foodCard.setmHasContent(true);
        } else {
            foodCard.setmHasContent(false);
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("food_card", foodCard);
        System.out.println("AddCardActivity add foodcard = "
                + foodCard.toString());
        getActivity().setResult(getResultCode(mPosition), mIntent);
        getActivity().finish();
    }

    /**
     * Posts the card with the image JSON to mClassID. On success it builds a PiPiFoodCard from the
     * server's ID, owner, images and thumbnails plus the local slot, open-day flag and text. It
     * returns that card to the host as the "food_card" extra and finishes. For example, a lunch
     * card returns result code 2. Failure only shows a toast; the dialog is dismissed on both
     * branches.
     */
    private void uploadData(final PiPiCard card, String tmpArray) {
        System.out.println("add meal info activity tmpArray = " + tmpArray.toString());
        PiPiAddCardManager
                .getInstance()
                .uploadCardData(
                        mClassID,
                        card,
                        tmpArray,
                        new PiPiAddCardManager.PiPiAddCardCallback() {
                            @Override
                            public void callback(
                                    PiPiResult result,
                                    ArrayList<PiPiImage> images,
                                    ArrayList<PiPiImage> thumbs, String id,
                                    String classID, PiPiUser user) {

                                if (result.isSucceeded()) {
                                    PiPiFoodCard foodCard = new PiPiFoodCard();
                                    foodCard.setID(id);
                                    foodCard.setmType(mPosition);
                                    if (user != null)
                                        foodCard.setmOwner(user);
                                    if (images != null)
                                        foodCard.setmPiPiImage(images);
                                    if (thumbs != null)
                                        foodCard.setmThumbImage(thumbs);
                                    foodCard.setmIsOpenDay(mIsOpenDay);
                                    if (!TextUtils.isEmpty(mFoodInfo)) {
                                        foodCard.setmContent(mFoodInfo);
                                        foodCard.setmHasContent(true);
                                    } else {
                                        foodCard.setmHasContent(false);
                                    }
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("food_card", foodCard);
                                    System.out.println("AddCardActivity add foodcard = "
                                            + foodCard.toString());
                                    getActivity().setResult(getResultCode(mPosition), mIntent);
                                    getActivity().finish();
                                } else {
                                    AppUtil.showToast(getActivity(),
                                            result.getMessage().toString());
                                }
                                mLoadingDialog.dismiss();
                            }
                        });

    }

    /**
     * Posts the card on behalf of mUserID, passing the host's mTime and the comment text. On
     * success it does not finish but chains commentCard() with the new card's ID, leaving the
     * dialog open until that call returns. On failure it shows the server message and dismisses
     * the dialog.
     */
    private void coachUploadData(final PiPiCard card, String tmpArray) {

        ClassAddCardActivity activity = (ClassAddCardActivity) getActivity();
        long time = activity.mTime;
        PiPiAddCardManager
                .getInstance()
                .coachUploadCardData(
                        time,
                        mCommentEdit.getText().toString(),
                        mUserID,
                        mClassID,
                        card,
                        tmpArray,
                        new PiPiAddCardManager.PiPiAddCardCallback() {
                            @Override
                            public void callback(
                                    PiPiResult result,
                                    ArrayList<PiPiImage> images,
                                    ArrayList<PiPiImage> thumbs, String id,
                                    String classID, PiPiUser user) {

                                if (result.isSucceeded()) {
                                    commentCard(id);
                                } else {
                                    AppUtil.showToast(getActivity(),
                                            result.getMessage().toString());
                                    mLoadingDialog.dismiss();
                                }
                            }
                        });

    }

    /**
     * Sends the trimmed coach comment, with the qualified flag, against the card just created.
     * Success shows a toast, sets RESULT_CODE and finishes the host; failure shows the server
     * message, and the dialog is dismissed either way. The empty branch can still be reached
     * because the comment is read again here, after the upload, rather than reused from the check
     * in uploadData().
     */
    private void commentCard(String id) {
        String content = mCommentEdit.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            PiPiMealComment comment = new PiPiMealComment();
            comment.setID(id);
            comment.setmIsQualified(isQualified);
            comment.setmContent(content);

            PiPiCommentCardManager.getInstance().sendCardComment(comment,
                    new PiPiCommentCardManager.PiPiSendCommentCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            if (result.isSucceeded()) {
                                AppUtil.showToast(getActivity(), "提交成功");
                                getActivity().setResult(RESULT_CODE);
                                getActivity().finish();
                            } else {
                                AppUtil.showToast(getActivity(),
                                        result.getMessage().toString());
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
     * Maps a meal slot to the code the host receives: 0 gives 1, 1 gives 2, 2 gives 3, 4 gives 4
     * and 5 gives 5. Any other value, such as 3, returns 0, which is the value of
     * Activity.RESULT_CANCELED.
     */
    private int getResultCode(int position) {
        int resultCode = 0;
        switch (position) {
            case 0:
                resultCode = RESULT_CODE_BREAKFAST;
                break;
            case 1:
                resultCode = RESULT_CODE_LAUNCH;
                break;
            case 2:
                resultCode = RESULT_CODE_DINNER;
                break;
            case 4:
                resultCode = RESULT_CODE_SPORTS;
                break;
            case 5:
                resultCode = RESULT_CODE_WEIGHT;
                break;
        }
        return resultCode;
    }

    /**
     * Offers a camera capture or a gallery pick. Gallery results are scaled by
     * ImageUtils.scalImage(), appended to the shared list, and shown by binding a fresh adapter to
     * the grid.
     */
    private void showDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("上传图片")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openCamera();
                    }
                })
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The picker may return only as many images as slots remain out of four.
                        // For example, with one image already attached, at most three more can be
                        // picked.
                        AndroidImagePicker.getInstance().setSelectLimit(4 - mFileDirList.size());
                        AndroidImagePicker.getInstance().pickMulti(getActivity(), false, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                System.out.println("iamge path = " + items.toString());
                                for (int i = 0; i < items.size(); i++)
                                    mFileDirList.add(ImageUtils.scalImage(items.get(i).path));
                                mAddImgAdapter = new ImageAdapter(mContext,
                                        mFileDirList, mScreenWidth);
                                mAddMealGridView.setAdapter(mAddImgAdapter);
                                mAddImgAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Folder on external storage for camera shots. fileName is set by each openCamera() call and
     * read back in onActivityResult(), so only the latest capture is tracked.
     */
    private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
    private String fileName;

    /**
     * Creates the folder if needed; mkdir() makes only the last level. It names the shot after the
     * current time in milliseconds and asks the camera to write the full image to that file
     * through EXTRA_OUTPUT. Starting it from the fragment sends the result to this fragment's
     * onActivityResult().
     */
    private void openCamera() {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path + fileName)));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * When the camera returns RESULT_OK, the file at path plus fileName is scaled, its path is
     * appended, and a new adapter is set on the grid. A cancelled capture adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("commit report activity requestCode = " + requestCode);
        if (CAMERA_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                int i = 0;
                File temp = new File(path + fileName);
                mFileDirList.add(ImageUtils.scalImage(temp.getAbsolutePath()));
                if(i==0){
                    mAddImgAdapter = new ImageAdapter(mContext,
                            mFileDirList, mScreenWidth);
                    mAddMealGridView.setAdapter(mAddImgAdapter);
                    i++;
                }else {
                    mAddImgAdapter.notifyDataSetChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing empties the list the adapter also holds, and nulling the field drops this
     * fragment's reference to it; the text and open-day flag are reset as well.
     */
    @Override
    public void onDestroy() {
        if (mFileDirList != null) {
            mFileDirList.clear();
            mFileDirList = null;
        }
        mFoodInfo = "";
        mIsOpenDay = false;
        super.onDestroy();
    }

    /**
     * Grid adapter that shows each stored path as a thumbnail, with a trailing add tile while
     * fewer than four images are attached. It works directly on the list it was given, so removals
     * change the fragment's mFileDirList too.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mList;
        private int mWidthHeight;
        private boolean isAdd, mFlag;

        public ImageAdapter(Context context, ArrayList<String> list,
                            int widthHeight) {
            mContext = context;
            mList = list;
            mWidthHeight = widthHeight;
        }

        public boolean ismFlag() {
            return mFlag;
        }

        public void setmFlag(boolean mFlag) {
            this.mFlag = mFlag;
        }

        @Override
        public int getCount() {
            // With fewer than four paths, one extra cell is counted for the add tile; at exactly
            // four there is no add tile. For example, two images give three cells, and the cell at
            // index 2 is the add tile. A null list gives zero.
            if (mList != null && mList.size() < 4)
                return mList.size() + 1;
            else if (mList != null && mList.size() == 4)
                return mList.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Valid only for indexes below the list size. The add tile's index equals mList.size()
            // and has no item behind it.
            if (mList != null)
                return mList.get(i);
            return null;
        }

        @SuppressWarnings("unused")
        private class ImageViewHolder {
            ImageView imageView;
            Button deleteBtn;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Shared across getView() calls; it holds only the most recently decoded thumbnail.
         */
        private Bitmap bitmap = null;

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ImageViewHolder imageViewHolder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.commit_report_gridview_item, null);
                imageViewHolder = new ImageViewHolder();
                imageViewHolder.imageView = (ImageView) view.findViewById(R.id.commit_report_item_image);
                imageViewHolder.deleteBtn = (Button) view.findViewById(R.id.commit_report_item_delete);
                view.setTag(R.id.commit_report_item_image, imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) view.getTag(R.id.commit_report_item_image);
            }
            Log.e("----------", mList.size() + "");
            // Add tile: it shows the add icon, hides the delete button, and opens the camera or
            // gallery dialog on tap. Its long-click listener is cleared.
            if (position == mList.size()) {
                Log.e("====", "" + position);
                imageViewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_add_picture));
                imageViewHolder.deleteBtn.setVisibility(View.GONE);
                if (position == 4) {
                    imageViewHolder.imageView.setVisibility(View.GONE);
                    imageViewHolder.deleteBtn.setVisibility(View.GONE);
                }
                imageViewHolder.imageView
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialog();
                            }
                        });
                imageViewHolder.imageView
                        .setOnLongClickListener(null);
            } else {
                Log.e("-----url",mList.get(position));
                // Decodes a square thumbnail at a third of the screen width on each side. The
                // image view is updated only when decoding returns a bitmap.
                bitmap = BitmapUtil.getImageThumbnail(mList.get(position),
                        mWidthHeight / 3, mWidthHeight / 3);
                imageViewHolder.imageView.setVisibility(View.VISIBLE);
                imageViewHolder.deleteBtn.setVisibility(View.VISIBLE);
                if (bitmap != null)
                    imageViewHolder.imageView.setImageBitmap(bitmap);
                imageViewHolder.imageView
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the full-screen viewer with the whole list, the tapped
                                // index, the thumbnail's on-screen position and size, and its
                                // path. The zero transition arguments turn off the default window
                                // animation.
                                Intent intent = new Intent(mContext,
                                        SpaceImageDetailActivity.class);
                                intent.putExtra("images",
                                        mList);
                                intent.putExtra("position", position);
                                int[] location = new int[2];
                                imageViewHolder.imageView
                                        .getLocationOnScreen(location);
                                intent.putExtra("locationX", location[0]);
                                intent.putExtra("locationY", location[1]);
                                intent.putExtra("width",
                                        imageViewHolder.imageView.getWidth());
                                intent.putExtra("height",
                                        imageViewHolder.imageView.getHeight());
                                intent.putExtra("path", mList.get(position));
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        });

                imageViewHolder.deleteBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position was captured when this cell was bound.
                                // notifyDataSetChanged() rebinds every cell, so the listeners get
                                // fresh indexes after each removal.
                                mList.remove(position);
                                notifyDataSetChanged();
                            }
                        });
            }
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs from onResume() and onPause() for analytics.
        MobclickAgent.onPageStart("AddMealCardFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddMealCardFragment");
    }

    @Override
    public void onEmojiDelete() {
        String text = mCommentEdit.getText().toString();
        int cursor = mCommentEdit.getSelectionStart();
        // getSelectionStart() returns -1 when the edit has no cursor; deletion then acts on the
        // end of the text.
        if (cursor < 0) {
            cursor = text.length();
        }
        // With nothing before the cursor there is nothing to remove.
        if (cursor == 0) {
            return;
        }
        // A "]" just before the cursor is treated as the end of an emoji token, and everything from
        // the nearest "[" before it to the cursor is removed at once. For example, "hi[smile]" with
        // the cursor at the end becomes "hi". This works at the cursor.
        if ("]".equals(text.substring(cursor - 1, cursor))) {
            int index = text.lastIndexOf("[", cursor - 1);
            // With no "[" present, or another "]" in between, a single delete key press is
            // simulated instead.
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
        // Ordinary characters are removed by sending one delete key press to the edit, exactly as
        // the soft keyboard would.
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        mCommentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * Inserts the emoji's text form at the cursor, or appends it when there is no cursor; a null
     * emoji is ignored. For example, "ok" with the cursor at 1 becomes "o", then the emoji text,
     * then "k".
     */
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
