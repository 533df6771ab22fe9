/*
 * Shows one card (a meal, sports or weight card) passed in through the launching Intent, loads the
 * comments already left on it, and lets a coach submit a new comment. onCreate calls init, which
 * binds the views and adapters and shows the loading dialog, then calls getData, which reads the
 * "type" and "card" extras, fills the matching layout and calls requestComments. That callback
 * fills mComments and dismisses the dialog. A comment is sent through sendComment. On success,
 * finish(String) writes the text back into the card and returns it with a result code for the card
 * type. For meal cards, a coach can long-press the extra info to ask for keyword suggestions;
 * picking one opens a web page whose result is copied into the comment box.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiWeightCard;
import pipi.weightlimit.model.managers.PiPiCommentCardManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMaterialsManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.CommentListView;
import pipi.weightlimit.view.GroupInfoGridView;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class CommentFoodCardActivity extends BaseActivity implements View.OnClickListener {

   /**
    * Result codes given to setResult in finish(String), one per card type, so the caller can tell
    * which extra ("meal_card_comment", "sport_card_comment" or "weight_card_comment") holds the
    * updated card.
    */
   private static final int RESULT_CODE_COMMENT_MEAL = 6;
   private static final int RESULT_CODE_COMMENT_SPORT = 7;
   private static final int RESULT_CODE_COMMENT_WEIGHT = 8;
   private ImageView mBackBtn;
   private GroupInfoGridView mGridView;
   /**
    * Image URLs in the same order as mImages, so a grid position also indexes this list; it is
    * only created for meal cards and is handed to the image pager.
    */
   private ArrayList<String> mImageUrls;
   private ArrayList<PiPiImage> mImages;
   private GroupInfoGridView mSportsGrid;
   private ArrayList<PiPiSportsItem> mSportsItems;
   private View mQualifiedView;
   private boolean mIsCoach;
   private EditText mEditText;
   private View mSubmitLayout;
   private ImageView mRightBtn;
   private TextView mTitle;
   private TextView mFoodInfoText;
   private View mCoachLayout;
   private View mCheckOutLayout;
   private TextView mCheckOutText;
   private FoodImageAdapter mFoodImageAdapter;
   private View mIsOpenDayLayout;
   private PiPiFoodCard mPiPiCard;
   private PiPiSportsCard mSportsCard;
   private SportsCardAdapter mSportsAdapter;
   private TextView mSportsDate;
   private View mSportsLayout;
   private PiPiWeightCard mWeightCard;
   private View mWeightLayout;
   private TextView mWeightDate;
   private TextView mWeight;
   private TextView mBodyFat;
   private ImageView mSecret;
   private CommentListView mListView;
   private CommentsAdapter mAdapter;
   private ArrayList<PiPiMealComment> mComments;
   private PiPiMealComment mMealComment;
   private TextView mQualifiedText;
   /**
    * Verdict sent with the comment; it only counts as chosen once mIsSelected is true.
    */
   private boolean isQualified;
   private TextView mUnqualifiedText;
   private View mUnqualifiedView;
   private ImageView mHeadImg;
   private TextView mNameText;
   private PiPiLoadingDialog mLoadingDialog;
   /**
    * Card type from the "type" extra: 1 is a meal card, 2 a sports card, 3 a weight card; any
    * other value matches no case, so no card layout is filled.
    */
   private int mType;
   /**
    * Request code for the web page opened from the keyword sheet; onActivityResult only handles
    * results carrying this code.
    */
   private static final int REQUEST_CODE = 5;
   private View mBottomLayout;
   /**
    * Whether a qualified or unqualified verdict is currently chosen; sendComment refuses to send a
    * meal comment while this is false.
    */
   private boolean mIsSelected = false;
   /**
    * True only for meal cards; this is what makes sendComment require a verdict.
    */
   private boolean mIsMeal = false;
   /**
    * Formats card times, which getData converts from seconds to milliseconds before formatting;
    * the pattern uses the device's default time zone.
    */
   private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before init, because init looks up every view by id.
      setContentView(R.layout.activity_comment_food_card);

      init();
   }

   private void init() {
      // The "is_coach" extra (false when absent) decides whether the verdict toggle and the bottom
      // comment bar are shown.
      mIsCoach = getIntent().getBooleanExtra("is_coach", false);

      mLoadingDialog = new PiPiLoadingDialog(this);
      // Shown before any data is loaded; it is dismissed in the requestComments callback once the
      // comments arrive or fail.
      mLoadingDialog.show();

      // The lists exist before the adapters are attached, so the adapters' getCount can read them
      // and starts at zero.
      mComments = new ArrayList<PiPiMealComment>();
      mImages = new ArrayList<PiPiImage>();
      mSportsItems = new ArrayList<PiPiSportsItem>();

      mTitle = (TextView) findViewById(R.id.home_title_text);
      // Placeholder title; getData replaces it with a title for the card type.
      mTitle.setText("晚餐卡");

      mBackBtn = (ImageView) findViewById(R.id.home_title_back);
      mBackBtn.setOnClickListener(this);
      mBackBtn.setVisibility(View.VISIBLE);

      mRightBtn = (ImageView) findViewById(R.id.home_title_img);
      mRightBtn.setVisibility(View.GONE);

      mHeadImg = (ImageView) findViewById(R.id.activity_comment_food_card_userhead);

      mNameText = (TextView) findViewById(R.id.activity_comment_food_card_username);

      mBottomLayout = findViewById(R.id.activity_comment_food_card_bottom_layout);

      mEditText = (EditText) findViewById(R.id.activity_comment_food_card_edit);

      mSubmitLayout = findViewById(R.id.activity_comment_food_card_submit_layout);
      mSubmitLayout.setOnClickListener(this);

      mFoodInfoText = (TextView) findViewById(R.id.activity_comment_food_card_food_info);

      mCoachLayout = findViewById(R.id.activity_comment_food_card_coach_layout);

      mIsOpenDayLayout = findViewById(R.id.activity_comment_food_card_is_open_day_layout);

      mQualifiedText = (TextView) findViewById(R.id.activity_comment_food_card_qualified_text);
      mUnqualifiedText = (TextView) findViewById(R.id.activity_comment_food_card_unqualified_text);
      mQualifiedView = findViewById(R.id.activity_comment_food_card_qualified_layout);
      mUnqualifiedView = findViewById(R.id.activity_comment_food_card_unqualified_layout);

      mCheckOutLayout = findViewById(R.id.activity_comment_food_card_is_check_out_layout);
      mCheckOutText = (TextView) findViewById(R.id.activity_comment_food_card_is_check_out_text);
      mQualifiedView.setOnClickListener(this);
      mUnqualifiedView.setOnClickListener(this);

      mGridView = (GroupInfoGridView) findViewById(R.id.activity_comment_food_card_gridview);
      mFoodImageAdapter = new FoodImageAdapter();
      mGridView.setAdapter(mFoodImageAdapter);

      mSportsLayout = findViewById(R.id.activity_comment_food_card_sport_info_layout);

      mSportsDate = (TextView) findViewById(R.id.activity_comment_food_card_date);

      mSportsGrid = (GroupInfoGridView) findViewById(R.id.activity_comment_food_card_sports_gridview);

      mWeightLayout = findViewById(R.id.activity_comment_food_card_weight_info_layout);

      mWeightDate = (TextView) findViewById(R.id.activity_comment_food_card_weight_date);

      mWeight = (TextView) findViewById(R.id.activity_comment_food_card_weight_weight);

      mBodyFat = (TextView) findViewById(R.id.activity_comment_food_card_weight_bodyfat);

      mSecret = (ImageView) findViewById(R.id.activity_comment_food_card_weight_card_sercet);

      mListView = (CommentListView) findViewById(R.id.activity_comment_food_card_listview);
      mAdapter = new CommentsAdapter();
      mListView.setAdapter(mAdapter);

      // Only coaches get the verdict toggle and the input bar, so only they can reach sendComment.
      if (mIsCoach) {
         mCoachLayout.setVisibility(View.VISIBLE);
         mBottomLayout.setVisibility(View.VISIBLE);
      } else {
         mCoachLayout.setVisibility(View.GONE);
         mBottomLayout.setVisibility(View.GONE);
      }

      // Runs last because it writes into the views and lists bound above.
      getData();
   }

   private void getData() {
      // Defaults to 0 when the extra is missing, which falls to the default branch below.
      mType = getIntent().getIntExtra("type", 0);

      // The message extra is only logged here; the card itself comes from the separate "card"
      // extra.
      PiPiMessage piPiMessage = (PiPiMessage) getIntent().getSerializableExtra("piPiMessage");
      System.out.println("CommentFoodCardActivity message = " + piPiMessage.toString());
      switch (mType) {
         // Meal card: fills the header, title, stamp, verdict, images and info text, then loads
         // the comments.
         case 1:
            mImageUrls = new ArrayList<String>();
            mIsMeal = true;

            mPiPiCard = (PiPiFoodCard) getIntent().getSerializableExtra("card");

            // The owner's nickname and head image are shown only when the card has an owner.
            if (mPiPiCard != null && mPiPiCard.getmOwner() != null) {
               String name = mPiPiCard.getmOwner().getmNickName();
               mNameText.setText(name);
               ImageUtils.getImageLoader().displayImage(mPiPiCard.getmOwner().getMpiPiPiImage().getmUrl(), mHeadImg);
            }

            System.out.println("CommentFoodCardActivity mPiPiCard1 = " + mPiPiCard);
            if (mPiPiCard != null) {
               showFoodLayout();
               // The title comes from the meal card's own type through getTitle, not from mType.
               mTitle.setText(getTitle(mPiPiCard.getmType()));

               // The card's stored verdict picks the stamp image; for a coach it also preselects
               // the matching toggle, so mIsSelected starts true. requestComments can clear this
               // again if the card has no comments.
               boolean isCheckOut = mPiPiCard.ismIsQuality();
               if (isCheckOut) {
                  mCheckOutLayout.setBackgroundResource(R.mipmap.icon_quality);

                  if (mIsCoach) {
                     selectQualified();
                  }
               } else {
                  mCheckOutLayout.setBackgroundResource(R.mipmap.icon_unquality);

                  if (mIsCoach) {
                     selectUnqualified();
                  }
               }

               // All three card types reuse a PiPiMealComment keyed by the card ID; sendComment
               // fills in its content and verdict just before sending.
               mMealComment = new PiPiMealComment();
               mMealComment.setID(mPiPiCard.getID());

               // Each image goes into mImages for the grid and its URL into mImageUrls at the same
               // index; with three images, tapping grid position 2 opens the pager at mImageUrls
               // index 2.
               if (mPiPiCard.getmPiPiImage() != null && mPiPiCard.getmPiPiImage().size() > 0) {
                  mImages.addAll(mPiPiCard.getmPiPiImage());

                  for (int i = 0; i < mPiPiCard.getmPiPiImage().size(); i++) {
                     mImageUrls.add(mPiPiCard.getmPiPiImage().get(i).getmUrl());
                  }
               }

               if (mFoodImageAdapter != null) mFoodImageAdapter.notifyDataSetChanged();

               final String info = mPiPiCard.getmContent();

               // The open-day marker follows the card's flag.
               if (mPiPiCard.ismIsOpenDay()) {
                  mIsOpenDayLayout.setVisibility(View.VISIBLE);
               } else {
                  mIsOpenDayLayout.setVisibility(View.GONE);
               }

               // Info text is shown only when non-empty, and only coaches get the long-press that
               // offers keyword suggestions for it.
               if (!TextUtils.isEmpty(info)) {
                  mFoodInfoText.setText("附加信息：" + info);

                  if (mIsCoach) {
                     mFoodInfoText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                           showDialog(info);
                           // Returning true consumes the long press, so no click follows it.
                           return true;
                        }
                     });
                  }
               }

               requestComments(mPiPiCard.getID());
            }
            break;
         // Sports card: shows the sports layout and date and builds a grid of the card's items.
         case 2:
            mIsMeal = false;

            mSportsCard = (PiPiSportsCard) getIntent().getSerializableExtra("card");

            if (mSportsCard != null && mSportsCard.getmOwner() != null) {
               String name = mSportsCard.getmOwner().getmNickName();
               mNameText.setText(name);
               ImageUtils.getImageLoader().displayImage(mSportsCard.getmOwner().getMpiPiPiImage().getmUrl(), mHeadImg);
            }

            if (mSportsCard != null) {
               mTitle.setText("运动卡");

               showSportsLayout();

               mMealComment = new PiPiMealComment();
               mMealComment.setID(mSportsCard.getID());

               // Items are copied in before the adapter is created and attached, so the grid's
               // first layout already sees them; the sports adapter exists only on this path.
               mSportsItems.addAll(mSportsCard.getmItems());
               // The card time is in seconds and Date needs milliseconds; the long literal makes
               // the multiplication happen in long arithmetic.
               mSportsDate.setText(mDateFormat.format(new Date(mSportsCard.getmTime() * 1000L)));
               mSportsAdapter = new SportsCardAdapter();
               mSportsGrid.setAdapter(mSportsAdapter);

               requestComments(mSportsCard.getID());
            }
            break;
         // Weight card: shows the date and the weight and body-fat values, masked when the viewer
         // may not see them.
         case 3:
            mIsMeal = false;

            mWeightCard = (PiPiWeightCard) getIntent().getSerializableExtra("card");

            if (mWeightCard != null && mWeightCard.getmOwner() != null) {
               String name = mWeightCard.getmOwner().getmNickName();
               mNameText.setText(name);
               ImageUtils.getImageLoader().displayImage(mWeightCard.getmOwner().getMpiPiPiImage().getmUrl(), mHeadImg);
            }

            if (mWeightCard != null) {
               mTitle.setText("体重体脂卡");

               showWeightLayout();

               mMealComment = new PiPiMealComment();
               mMealComment.setID(mWeightCard.getID());

               mWeightDate.setText(mDateFormat.format(new Date(mWeightCard.getmTime() * 1000L)));

               // Following the rule below: a non-coach viewing someone else's card with permission
               // 0 sees "**" and the lock icon. A card with no owner is also masked for
               // non-coaches. The owner or a coach sees values such as "62.5KG" and "24%".
               int isSercet = mWeightCard.getmPermission();

               String userID = mWeightCard.getmOwner() != null ? mWeightCard.getmOwner().getID() : null;

               // Private cards show masked values to anyone but the owner and coaches
               if (!mIsCoach && isSercet == 0 && (userID == null || !PiPiCurrentUserManager.getInstance().isMe(userID))) {
                  mSecret.setVisibility(View.VISIBLE);
                  mWeight.setText("**");
                  mBodyFat.setText("**");
               } else {
                  mSecret.setVisibility(View.GONE);
                  mWeight.setText(mWeightCard.getmWeight() + "KG");
                  mBodyFat.setText(mWeightCard.getmBodyFat() + "%");
               }

               requestComments(mWeightCard.getID());
            }
         default:
            break;
      }
   }

   /**
    * One-item action sheet; tapping the item sends the card's info text to recogniseMaterials.
    */
   private void showDialog(final String content) {
      ActionSheetDialog dialog = new ActionSheetDialog(this);
      dialog.builder();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(true);
      dialog.addSheetItem("PiPi建议", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
         @Override
         public void onClick(int which) {
            recogniseMaterials(content);
         }
      });
      dialog.show();
   }

   /**
    * Empty content does nothing and shows no loading dialog.
    */
   private void recogniseMaterials(String content) {
      if (!TextUtils.isEmpty(content)) {
         mLoadingDialog.show();
         PiPiMaterialsManager.getInstance().recogniseMaterials(content, new PiPiMaterialsManager.RecogniseMaterialsCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategoryKeyword> keywords) {
               // Success with keywords opens the keyword sheet; success with none shows a toast;
               // failure shows the server message. The loading dialog is dismissed in every case.
               if (result.isSucceeded()) {
                  if (keywords != null && keywords.size() > 0) {
                     showRecogniseMaterialsDialog(keywords);
                  } else {
                     AppUtil.showToast(CommentFoodCardActivity.this, "没有找到可识别的关键词，编辑小哥正在努力补充");
                  }
               } else {
                  AppUtil.showToast(CommentFoodCardActivity.this, result.getMessage().toString());
               }
               mLoadingDialog.dismiss();
            }
         });
      }
   }

   /**
    * Builds one sheet item per keyword. Each listener keeps its own copy of the index, so it opens
    * its own keyword's URL. All items share one Intent, whose extras are overwritten just before
    * each start.
    */
   private void showRecogniseMaterialsDialog(final ArrayList<PiPiMaterialsCategoryKeyword> keywords) {
      final Intent intent = new Intent();
      intent.setClass(this, PiPiWebViewActivity.class);

      ActionSheetDialog dialog = new ActionSheetDialog(this);
      dialog.builder();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(true);
      for (int i = 0; i < keywords.size(); i++) {
         final int index = i;
         dialog.addSheetItem(keywords.get(i).getmKeyword(), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
               intent.putExtra("url", keywords.get(index).getmUrl());
               intent.putExtra("materials", true);
               startActivityForResult(intent, REQUEST_CODE);
            }
         });
      }
      dialog.show();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a result from the keyword web page with code 0x1A and data is used; its "content"
      // replaces whatever is in the comment box.
      if (requestCode == REQUEST_CODE && resultCode == 0x1A && data != null) {
         String content = data.getStringExtra("content");
         mEditText.setText(content);
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Maps the meal card type 0, 1 or 2 to its meal title; any other type gives an empty title.
    */
   private String getTitle(int type) {
      String title = "";
      switch (type) {
         case 0:
            title = "早餐卡";
            break;
         case 1:
            title = "午餐卡";
            break;
         case 2:
            title = "晚餐卡";
            break;
         default:
            break;
      }
      return title;
   }

   /**
    * Meal layout: the info text and, for coaches only, the verdict toggle are shown, and the
    * sports and weight sections are hidden.
    */
   private void showFoodLayout() {
      mFoodInfoText.setVisibility(View.VISIBLE);

      if (mIsCoach) {
         mCoachLayout.setVisibility(View.VISIBLE);
      } else {
         mCoachLayout.setVisibility(View.GONE);
      }

      mSportsLayout.setVisibility(View.GONE);
      mWeightLayout.setVisibility(View.GONE);
   }

   /**
    * Sports layout: hides the food info and verdict toggle, so a sports comment can never change
    * isQualified.
    */
   private void showSportsLayout() {
      mFoodInfoText.setVisibility(View.GONE);
      mCoachLayout.setVisibility(View.GONE);
      mSportsLayout.setVisibility(View.VISIBLE);
      mWeightLayout.setVisibility(View.GONE);
   }

   /**
    * Weight layout: like the sports layout, but only the weight section is visible.
    */
   private void showWeightLayout() {
      mFoodInfoText.setVisibility(View.GONE);
      mCoachLayout.setVisibility(View.GONE);
      mSportsLayout.setVisibility(View.GONE);
      mWeightLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Highlights the qualified option and greys the other one, then records the verdict and marks a
    * choice as made; selectUnqualified is its mirror.
    */
   private void selectQualified() {
      mQualifiedText.setTextColor(0x99ffffff);
      mQualifiedView.setBackgroundColor(0xffffa202);
      mUnqualifiedText.setTextColor(0xff000000);
      mUnqualifiedView.setBackgroundColor(0xfff1f1f1);

      isQualified = true;

      mIsSelected = true;
   }

   private void selectUnqualified() {
      mUnqualifiedText.setTextColor(0x99ffffff);
      mUnqualifiedView.setBackgroundColor(0xffffa202);
      mQualifiedText.setTextColor(0xff000000);
      mQualifiedView.setBackgroundColor(0xfff1f1f1);

      isQualified = false;

      mIsSelected = true;
   }

   /**
    * Puts both options back to the neutral colours and clears mIsSelected but not isQualified.
    * After this, a meal comment is refused until the coach picks a verdict again.
    */
   private void resetUnqualifiedLayout() {
      mUnqualifiedText.setTextColor(0xff000000);
      mUnqualifiedView.setBackgroundColor(0xfff1f1f1);
      mQualifiedText.setTextColor(0xff000000);
      mQualifiedView.setBackgroundColor(0xfff1f1f1);
      mQualifiedText.setTextColor(0xff000000);
      mQualifiedView.setBackgroundColor(0xfff1f1f1);
      mUnqualifiedText.setTextColor(0xff000000);
      mUnqualifiedView.setBackgroundColor(0xfff1f1f1);

      mIsSelected = false;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.activity_comment_food_card_submit_layout:
            sendComment();
            break;
         case R.id.activity_comment_food_card_unqualified_layout:
            selectUnqualified();
            break;
         case R.id.activity_comment_food_card_qualified_layout:
            selectQualified();
            break;
         case R.id.home_title_back:
            finish();
            break;
         default:
            break;
      }
   }

   /**
    * Checks run in order. A meal comment without a verdict is refused first, then an empty text is
    * refused. TextUtils.isEmpty treats whitespace as content, so "  " passes.
    */
   private void sendComment() {
      final String content = mEditText.getText().toString();

      if (mIsMeal && !mIsSelected) {
         AppUtil.showToast(this, "请选择评判项");
      } else if (TextUtils.isEmpty(content)) {
         AppUtil.showToast(this, "请输入点评内容");
      } else {
         mLoadingDialog.show();
         mMealComment.setmContent(content);
         mMealComment.setmIsQualified(isQualified);
         // On success the card is updated and the screen closes through finish(String). On failure
         // the message is shown and the text stays in the box for a retry. The dialog is dismissed
         // either way.
         PiPiCommentCardManager.getInstance().sendCardComment(mMealComment, new PiPiCommentCardManager.PiPiSendCommentCallback() {
            @Override
            public void callback(PiPiResult result) {
               if (result.isSucceeded()) {
                  finish(content);
               } else {
                  AppUtil.showToast(CommentFoodCardActivity.this, result.getMessage().toString());
               }
               mLoadingDialog.dismiss();
            }
         });
      }
   }

   /**
    * Copies the sent text into the card held for mType, puts the card into that type's extra and
    * sets the matching result code before closing. Only meal cards also get the verdict and the
    * commented flag.
    */
   private void finish(String content) {
      Intent intent = new Intent();
      switch (mType) {
         case 1:
            mEditText.setText("");
            mPiPiCard.setmComment(content);
            mPiPiCard.setmIsQuality(isQualified);
            mPiPiCard.setmIsComment(true);
            intent.putExtra("meal_card_comment", mPiPiCard);

            System.out.println("CommentFoodCardActivity mPiPiCard2 = " + mPiPiCard.toString());

            setResult(RESULT_CODE_COMMENT_MEAL, intent);
            finish();
            break;
         case 2:
            mEditText.setText("");
            mSportsCard.setmComment(content);
            intent.putExtra("sport_card_comment", mSportsCard);
            setResult(RESULT_CODE_COMMENT_SPORT, intent);
            finish();
            break;
         case 3:
            mEditText.setText("");
            mWeightCard.setmComment(content);
            intent.putExtra("weight_card_comment", mWeightCard);
            setResult(RESULT_CODE_COMMENT_WEIGHT, intent);
            finish();
            break;
         default:
            break;
      }
   }

   /**
    * Appends the fetched comments to mComments rather than replacing them. A non-empty result
    * shows the stamp. An empty result hides the stamp and resets the verdict toggle, which undoes
    * the preselection made in getData.
    */
   private void requestComments(String cardID) {
      PiPiCommentCardManager.getInstance().requestComments(cardID, new PiPiCommentCardManager.PiPiRequestCommentsCallback() {
         @Override
         public void callback(PiPiResult result, ArrayList<PiPiMealComment> comments) {
            if (result.isSucceeded()) {
               if (comments != null && comments.size() > 0) {
                  mCheckOutLayout.setVisibility(View.VISIBLE);
                  mComments.addAll(comments);
                  if (mAdapter != null) mAdapter.notifyDataSetChanged();
               } else {
                  mCheckOutLayout.setVisibility(View.GONE);
                  resetUnqualifiedLayout();
               }
            } else {
               AppUtil.showToast(CommentFoodCardActivity.this, result.getMessage().toString());
            }
            mLoadingDialog.dismiss();
         }
      });
   }

   private class ViewHolder {
      ImageView image;
   }

   private class CommentsViewHolder {
      ImageView headImg;
      TextView name;
      TextView comment;
   }

   /**
    * Grid adapter for the meal images in mImages; the holder field is only scratch space for the
    * row being bound.
    */
   private class FoodImageAdapter extends BaseAdapter {

      ViewHolder holder;

      @Override
      public int getCount() {
         return mImages != null ? mImages.size() : 0;
      }

      @Override
      public Object getItem(int position) {
         return mImages != null ? mImages.get(position) : null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         // A new row is inflated only when there is no recycled view; a recycled view brings its
         // holder back through its tag.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(CommentFoodCardActivity.this).inflate(R.layout.activity_comment_food_card_gridview_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.activity_comment_food_card_food_grid_item_image);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }

         // Rows with an empty URL skip loading.
         if (!TextUtils.isEmpty(mImages.get(position).getmUrl())) {
            ImageUtils.getImageLoader().displayImage(mImages.get(position).getmUrl(), holder.image);
         }

         // The listener is set again on every bind so that the captured position matches the row
         // being shown; it opens the pager over mImageUrls at that index.
         holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(CommentFoodCardActivity.this, ImagePagerActivity.class);
               intent.putExtra("image_urls", mImageUrls);
               intent.putExtra("image_index", position);
               startActivity(intent);
            }
         });
         return convertView;
      }
   }

   /**
    * Grid adapter for the sports card's items, showing an icon and name for each item.
    */
   private class SportsCardAdapter extends BaseAdapter {
      SportsCardViewHolder holder = null;
      LayoutInflater inflater = LayoutInflater.from(CommentFoodCardActivity.this);

      @Override
      public int getCount() {
         return mSportsItems == null ? 0 : mSportsItems.size();
      }

      @Override
      public Object getItem(int position) {
         return mSportsItems == null ? null : mSportsItems.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
            holder = new SportsCardViewHolder();
            convertView = inflater.inflate(R.layout.add_sports_card_gridview_item_layout, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.add_sports_card_gridview_item_img);
            holder.type = (TextView) convertView.findViewById(R.id.add_sports_card_gridview_item_text);
            convertView.setTag(holder);
         } else {
            holder = (SportsCardViewHolder) convertView.getTag();
         }

         // The icon is set as the background from the item type through getResId.
         holder.imageView.setBackgroundResource(getResId(mSportsItems.get(position).getmType()));
         holder.type.setText(mSportsItems.get(position).getName());

         return convertView;
      }

      // Maps a sports item type to its icon
      private int getResId(int id) {
         // Types 1 to 4 have icons; any other type leaves -1.
         int res = -1;
         switch (id) {
            case 1:
               res = R.mipmap.icon_sports_keep;
               break;
            case 2:
               res = R.mipmap.icon_sports_seven;
               break;
            case 3:
               res = R.mipmap.icon_sports_run;
               break;
            case 4:
               res = R.mipmap.icon_sports_other;
               break;
            default:
               break;
         }
         return res;
      }
   }

   private class SportsCardViewHolder {
      ImageView imageView;
      TextView type;
   }

   /**
    * List adapter for the comments in mComments, showing each sender's head image, name and text.
    */
   private class CommentsAdapter extends BaseAdapter {

      CommentsViewHolder viewHolder;
      /**
       * Head images fall back to the default head picture while loading, for an empty URL and on
       * failure, and are cached in memory and on disk.
       */
      private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.mipmap.icon_default_head_bg)
            .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
            .showImageOnFail(R.mipmap.icon_default_head_bg)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

      @Override
      public int getCount() {
         return mComments != null ? mComments.size() : 0;
      }

      @Override
      public Object getItem(int position) {
         return mComments != null ? mComments.get(position) : null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
            viewHolder = new CommentsViewHolder();
            convertView = LayoutInflater.from(CommentFoodCardActivity.this).inflate(R.layout.activity_comment_food_card_listview_item_layout, null);
            viewHolder.headImg = (ImageView) convertView.findViewById(R.id.activity_comment_food_card_listview_item_head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.activity_comment_food_card_listview_item_name);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.activity_comment_food_card_listview_item_comment);
            convertView.setTag(viewHolder);
         } else {
            viewHolder = (CommentsViewHolder) convertView.getTag();
         }

         PiPiMealComment comment = mComments.get(position);

         // An empty head URL skips the loader and sets the default head image directly.
         if (!TextUtils.isEmpty(comment.getmSender().getMpiPiPiImage().getmUrl())) {
            ImageLoader.getInstance().displayImage(comment.getmSender().getMpiPiPiImage().getmUrl(), viewHolder.headImg, mOptions);
         } else {
            viewHolder.headImg.setImageResource(R.mipmap.icon_default_head_bg);
         }

         // The name and comment text are only written when non-empty.
         if (!TextUtils.isEmpty(comment.getmSender().getmNickName())) {
            viewHolder.name.setText(comment.getmSender().getmNickName());
         }

         if (!TextUtils.isEmpty(comment.getmContent())) {
            viewHolder.comment.setText(comment.getmContent());
         }

         return convertView;
      }
   }
}
