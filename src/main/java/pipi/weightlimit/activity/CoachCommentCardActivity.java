/*
 * Shows one diet-club card (a meal, sport or weight/body-fat card) fetched by the "card_id" intent
 * extra, together with its owner, card-specific details and existing comments, and lets a coach
 * write and send a comment. The flow is onCreate, then init, which reads the extras and binds
 * views, then getCardData, whose callback goes through refreshView to one of the load methods, and
 * each of these calls requestComments, whose callback finally dismisses the loading dialog. Each
 * load method creates mMealComment with the card's ID, and sendComment later fills it with the
 * text and the qualified flag chosen through selectQualified or selectUnqualified. On a successful
 * send, finish(String) puts the updated card in the result intent, unless the card was delegated,
 * and closes the screen. An emoji panel hosted in a FaceFragment feeds onEmojiClick and
 * onEmojiDelete, which edit the comment box.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.emoji.Emoji;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiUser;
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

public class CoachCommentCardActivity extends BaseActivity implements View.OnClickListener,FaceFragment.OnEmojiClickListener{
    /**
     * Request code for the keyword web page started from showRecogniseMaterialsDialog;
     * onActivityResult acts only on results that carry this code.
     */
    public static final int REQUEST_CODE = 5;
    private TextView mTitle;
    private ImageView mBackBtn;
    private ImageView mRightBtn;
    private CommentListView mListView;
    private CommentsAdapter mAdapter;
    /**
     * Comments shown by CommentsAdapter; requestComments appends to this list and never clears it.
     */
    private ArrayList<PiPiMealComment> mComments;
    private ImageView mHeadImg;
    private TextView mNameText;
    private View mBottomLayout;
    private EditText mEditText;
    private View mSubmitLayout;
    //卡片信息布局
    private TextView mFoodInfoText;
    private View mCoachLayout;
    private TextView mQualifiedText;
    private TextView mUnqualifiedText;
    private View mQualifiedView;
    private View mUnqualifiedView;
    /**
     * Verdict sent with the comment and copied onto the meal card; it has meaning only once
     * mIsSelected is true.
     */
    private boolean isQualified;
    private GroupInfoGridView mGridView;//餐图像列表
    private FoodImageAdapter mFoodAdapter;//餐照片
    private SportsCardAdapter mSportsAdapter;//运动卡片
    /**
     * Gate checked in sendComment for meal cards; either select method sets it, including the
     * preselection that requestComments makes from mIsCheckOut.
     */
    private boolean mIsSelected = false;//是否选中
    /**
     * Set only by loadMealCard, so sport and weight comments can be sent without choosing a
     * verdict.
     */
    private boolean mIsMeal;//是否是餐卡

    //运动卡
    private View mSportsLayout;
    private TextView mSportsDate;
    private GroupInfoGridView mSportsGrid;

    //体重体脂卡
    private View mWeightLayout;
    private TextView mWeightDate;
    private TextView mWeight;
    private TextView mBodyFat;
    private ImageView mSecret;

    private ImageView mEmojiBtn;
    /**
     * Tracks whether the emoji container is showing, so onBackPressed can close the panel instead
     * of the screen.
     */
    private boolean mIsEmojiShow;
    private View mEmojiLayout;

    //PiPiCard
    private PiPiCard mPiPiCard;
    private String mSSID;
    /**
     * From the "is_coach" extra, default false; it decides whether the verdict buttons, input bar
     * and long-press action exist and whether private weight values are masked.
     */
    private boolean mIsCoach;

    //餐卡
    private PiPiFoodCard mFoodCard;
    private ArrayList<PiPiImage> mImages;
    private ArrayList<String> mImageUrls;//PiPiImage URL集合
    /**
     * From the "card_type" extra; it picks the title, the check-out badge logic in requestComments
     * and the result branch in finish(String), while the visible layout follows the fetched card's
     * own getmType().
     */
    private int mCardType;//卡片类型0餐，1运动，2体重
    private int mType;//餐卡具体类型
    private String mClassID;
    /**
     * Check-out state copied from the meal card; requestComments treats 1 as qualified and any
     * other value as unqualified.
     */
    private int mIsCheckOut;
    private TextView mCheckOutText;
    private View mCheckOutLayout;
    private View mIsOpenDayLayout;
    private PiPiLoadingDialog mLoadingDialog;
    private String mCardID;
    /**
     * Delegation flag from the card-detail callback; when true, finish(String) closes the screen
     * without setting a result.
     */
    private boolean mIsDelegation;

    //餐卡评论
    private PiPiMealComment mMealComment;
    private PiPiSportsCard mSportsCard;
    private PiPiWeightCard mWeightCard;
    private ArrayList<PiPiSportsItem> mSportsItems;
    //setResult resultCode
    public static final int RESULT_CODE_COMMENT_MEAL = 6;
    public static final int RESULT_CODE_COMMENT_SPORT = 7;
    public static final int RESULT_CODE_COMMENT_WEIGHT= 8;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_comment_card);
        init();
        // Add the emoji fragment only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would put a second copy in the container.
        if(savedInstanceState == null){
            FaceFragment face = FaceFragment.Instance();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_comment_food_card_emoji_container,face).commit();
        }
    }

    /**
     * Runs before the card request; the loading dialog shown here is dismissed in the
     * comment-list or keyword-recognition callbacks, or when the card request fails.
     */
    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        mComments = new ArrayList<>();
        mImages = new ArrayList<>();
        mSportsItems = new ArrayList<>();
        // Extras read here: "ssid" and "class_id" are only appended to keyword URLs, and "card_id"
        // drives the detail request.
        mSSID = getIntent().getStringExtra("ssid");
        mIsCoach = getIntent().getBooleanExtra("is_coach",false);
        mCardType = getIntent().getIntExtra("card_type",0);
        mType = getIntent().getIntExtra("type",0);
        mClassID = getIntent().getStringExtra("class_id");
        mCardID = getIntent().getStringExtra("card_id");

        mTitle = (TextView)findViewById(R.id.home_title_text);
        // Meal cards take a breakfast, lunch or dinner title from the "type" extra (0, 1 or 2);
        // other card types use getCardTitle, and unknown values give an empty title.
        if(mCardType == 0){
            mTitle.setText(getTitle(mType));
        }else{
            mTitle.setText(getCardTitle(mCardType));
        }
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(View.VISIBLE);
        mRightBtn = (ImageView)findViewById(R.id.home_title_img);
        mRightBtn.setVisibility(View.GONE);

        mHeadImg = (ImageView)findViewById(R.id.activity_comment_food_card_userhead);
        mNameText = (TextView)findViewById(R.id.activity_comment_food_card_username);
        mBottomLayout = findViewById(R.id.activity_comment_food_card_bottom_layout);
        mEditText = (EditText)findViewById(R.id.activity_comment_food_card_edit);
        mSubmitLayout = findViewById(R.id.activity_comment_food_card_submit_layout);
        mSubmitLayout.setOnClickListener(this);

        mFoodInfoText = (TextView)findViewById(R.id.activity_comment_food_card_food_info);
        mCoachLayout = findViewById(R.id.activity_comment_food_card_coach_layout);
        mIsOpenDayLayout = findViewById(R.id.activity_comment_food_card_is_open_day_layout);
        mQualifiedText = (TextView)findViewById(R.id.activity_comment_food_card_qualified_text);
        mUnqualifiedText = (TextView)findViewById(R.id.activity_comment_food_card_unqualified_text);
        mQualifiedView = findViewById(R.id.activity_comment_food_card_qualified_layout);
        mUnqualifiedView = findViewById(R.id.activity_comment_food_card_unqualified_layout);
        mCheckOutLayout = findViewById(R.id.activity_comment_food_card_is_check_out_layout);
        mCheckOutText = (TextView)findViewById(R.id.activity_comment_food_card_is_check_out_text);
        mQualifiedView.setOnClickListener(this);
        mUnqualifiedView.setOnClickListener(this);

        mGridView = (GroupInfoGridView)findViewById(R.id.activity_comment_food_card_gridview);
        mFoodAdapter = new FoodImageAdapter();
        mGridView.setAdapter(mFoodAdapter);
        //运动卡
        mSportsLayout = findViewById(R.id.activity_comment_food_card_sport_info_layout);
        mSportsDate = (TextView)findViewById(R.id.activity_comment_food_card_date);
        mSportsGrid = (GroupInfoGridView)findViewById(R.id.activity_comment_food_card_sports_gridview);
        //体重体脂卡
        mWeightLayout = findViewById(R.id.activity_comment_food_card_weight_info_layout);
        mWeightDate = (TextView)findViewById(R.id.activity_comment_food_card_weight_date);
        mWeight = (TextView)findViewById(R.id.activity_comment_food_card_weight_weight);
        mBodyFat = (TextView)findViewById(R.id.activity_comment_food_card_weight_bodyfat);
        mSecret = (ImageView)findViewById(R.id.activity_comment_food_card_weight_card_sercet);

        mEmojiBtn = (ImageView)findViewById(R.id.activity_comment_food_card_emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        mEmojiLayout = findViewById(R.id.activity_comment_food_card_emoji_container);
        mListView = (CommentListView)findViewById(R.id.activity_comment_food_card_listview);
        mAdapter = new CommentsAdapter();
        mListView.setAdapter(mAdapter);

        // Non-coach viewers see neither the verdict buttons nor the comment input bar.
        if(mIsCoach){
            mCoachLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }else{
            mCoachLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        }

        getCardData();
        // Tapping the text box closes the emoji panel so it does not show together with the
        // keyboard.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiLayout.setVisibility(View.GONE);
                mIsEmojiShow = false;
            }
        });
    }

    /**
     * A successful response with a card stores it and renders it, and requestComments later
     * dismisses the loading dialog; a null card or a failed request dismisses the dialog here,
     * because no comment request follows.
     */
    private void getCardData(){
        PiPiCommentCardManager.getInstance().requestCardDeatil(mCardID,new PiPiCommentCardManager.PiPiMealCardCallback(){

            @Override
            public void callback(PiPiResult result, PiPiCard card, boolean isDelegation) {
                if(result.isSucceeded()){
                    mIsDelegation = isDelegation;
                    if(card!=null){
                        mPiPiCard = card;
                        refreshView(card);
                    }else{
                        mLoadingDialog.dismiss();
                    }
                }else{
                    AppUtil.showToast(CoachCommentCardActivity.this,result.getMessage().toString());
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Dispatches on the fetched card's type (0 meal, 1 sport, 2 weight); any other value renders
     * nothing.
     */
    private void refreshView(PiPiCard card){
        if(card!=null){
            switch (card.getmType()){
                case 0://餐卡
                    loadMealCard(card);
                    break;
                case 1://运动卡
                    loadSportCard(card);
                    break;
                case 2://体重体脂卡
                    loadWeightCard(card);
                    break;
            }
        }
    }

    /**
     * Fills the owner, images, open-day marker and extra info of a meal card, keeps it for
     * sendComment and finish(String), then loads its comments.
     */
    private void loadMealCard(PiPiCard card){
        mIsMeal = true;
        // A new URL list is made for each meal load; the image pager receives this list.
        mImageUrls = new ArrayList<>();
        showFoodLayout();
        PiPiFoodCard foodCard = card.getmFoodCard();
        PiPiUser user = foodCard.getmOwner();
        if(user != null){
            String name = user.getmNickName();
            mNameText.setText(name);
            String url = user.getMpiPiPiImage().getmUrl();
            ImageUtils.getImageLoader().displayImage(url,mHeadImg);
        }

        if(foodCard != null) {
            foodCard.ismIsQuality();
            mIsCheckOut = foodCard.getmIsCheckOut();//check out
            mMealComment = new PiPiMealComment();
            mMealComment.setID(foodCard.getID());

            // mImages and mImageUrls are filled in the same order, so a grid position is also the
            // right start index in the pager.
            if (foodCard.getmPiPiImage() != null && foodCard.getmPiPiImage().size() > 0) {//image
                mImages.addAll(foodCard.getmPiPiImage());
                for (int i = 0; i < foodCard.getmPiPiImage().size(); i++) {
                    mImageUrls.add((foodCard.getmPiPiImage().get(i)).getmUrl());
                }
            }
            if (mFoodAdapter != null) {
                mFoodAdapter.notifyDataSetChanged();
            }

            final String info = foodCard.getmContent();//info
            // The open-day marker shows only when the card is flagged as an open day.
            if(foodCard.ismIsOpenDay()){
                mIsOpenDayLayout.setVisibility(View.VISIBLE);
            }else{
                mIsOpenDayLayout.setVisibility(View.GONE);
            }
            // Empty info leaves the text view unchanged; otherwise the text is shown with a
            // prefix, and for coaches a long press offers keyword recognition on the raw info
            // text.
            if(!TextUtils.isEmpty(info)){
                mFoodInfoText.setText("附加信息："+info);
                if(mIsCoach){
                    mFoodInfoText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showDialog(info);
                            return true;
                        }
                    });
                }
            }
        }

        mFoodCard = foodCard;
        // The card's thumbnail list is set to its full image list before the card can be returned
        // in finish(String).
        mFoodCard.setmThumbImage(foodCard.getmPiPiImage());
        requestComments(foodCard.getID());
        // The card returned by the request is written back into mPiPiCard.
        mPiPiCard.setmFoodCard(foodCard);
    }

    /**
     * Sport cards hide the coach verdict row through showSportsLayout and leave mIsMeal false, so
     * a comment needs only text.
     */
    private void loadSportCard(PiPiCard card){
        showSportsLayout();
        PiPiSportsCard sportsCard = card.getmSportsCard();
        PiPiUser user = sportsCard.getmOwner();
        mMealComment = new PiPiMealComment();
        mMealComment.setID(sportsCard.getID());
        if(user != null){
            String name = user.getmNickName();
            mNameText.setText(name);
            String url = user.getMpiPiPiImage().getmUrl();
            ImageUtils.getImageLoader().displayImage(url,mHeadImg);
        }
        // Items are appended before the adapter is built, so the grid is populated when it is
        // first attached.
        mSportsItems.addAll(sportsCard.getmItems());
        mSportsAdapter = new SportsCardAdapter();
        mSportsGrid.setAdapter(mSportsAdapter);
        requestComments(sportsCard.getID());
        mPiPiCard.setmSportsCard(sportsCard);
        mSportsCard = sportsCard;
    }

    /**
     * Fills the weight card, hiding the values from other non-coach viewers when the card's
     * permission is 0.
     */
    private void loadWeightCard(PiPiCard card){
        showWeightLayout();
        PiPiWeightCard weightCard = card.getmWeightCard();
        PiPiUser user = weightCard.getmOwner();
        mMealComment = new PiPiMealComment();
        mMealComment.setID(weightCard.getID());
        if(user != null){
            String name = user.getmNickName();
            mNameText.setText(name);
            String url = user.getMpiPiPiImage().getmUrl();
            ImageUtils.getImageLoader().displayImage(url,mHeadImg);
        }
        if(weightCard!=null){
            // Non-coach viewers of a permission-0 card see real values only for their own card,
            // and "**" otherwise; coaches and cards with other permission values always show them,
            // e.g. a getmWeight() of 60 is shown as "60KG".
            if(!mIsCoach && weightCard.getmPermission() == 0){
                if(PiPiCurrentUserManager.getInstance().isMe(weightCard.getmOwner().getID())){
                    mWeight.setText(weightCard.getmWeight() + "KG");
                    mBodyFat.setText(weightCard.getmBodyFat() + "%");
                }else {
                    mWeight.setText("**");
                    mBodyFat.setText("**");
                }
            }else{
                mWeight.setText(weightCard.getmWeight() + "KG");
                mBodyFat.setText(weightCard.getmBodyFat() + "%");
            }

        }
        // The lock icon depends only on permission 0, whatever the viewer.
        if(weightCard.getmPermission() == 0){
            mSecret.setVisibility(View.VISIBLE);
        }else{
            mSecret.setVisibility(View.GONE);
        }
        requestComments(weightCard.getID());
        mPiPiCard.setmWeightCard(weightCard);

        mWeightCard = weightCard;
    }

    /**
     * Single-item action sheet opened by a long press on the meal info; its item sends the info
     * text to keyword recognition. Back does not cancel it, but a touch outside does.
     */
    private void showDialog(final String content){
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addSheetItem("PiPi建议", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        recogniseMaterials(content);
                    }
                });
        dialog.show();
    }

    /**
     * Empty text does nothing and shows no dialog; otherwise the callback dismisses the loading
     * dialog on success, on an empty keyword list and on failure.
     */
    private void recogniseMaterials(String content){
        if(!TextUtils.isEmpty(content)){
            mLoadingDialog.show();
            PiPiMaterialsManager.getInstance().recogniseMaterials(content,new PiPiMaterialsManager.RecogniseMaterialsCallback(){
                @Override
                public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategoryKeyword> list) {
                    if (result.isSucceeded()){
                        if(list!=null && list.size()>0){
                            showRecogniseMaterialsDialog(list);
                        }else{
                            AppUtil.showToast(CoachCommentCardActivity.this,"没有找到可识别的关键词，编辑小哥正在努力补充");
                        }
                    }else{
                        AppUtil.showToast(CoachCommentCardActivity.this,result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * One sheet item per recognised keyword, in list order; each listener captures its own index,
     * and all share one Intent, so each tap overwrites the same extras before starting the page.
     */
    private void showRecogniseMaterialsDialog(final ArrayList<PiPiMaterialsCategoryKeyword> list){
        final Intent intent = new Intent();
        intent.setClass(this,PiPiWebViewActivity.class);

        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        for(int i=0;i<list.size();i++){
            final int index = i;
            dialog.addSheetItem(list.get(i).getmKeyword(), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The session id and class id are appended with "&" to the keyword's
                            // URL as further query parameters.
                            intent.putExtra("url",list.get(index).getmUrl() + "&ssid=" + mSSID + "&class_id=" + mClassID);
                            intent.putExtra("materials", true);
                            intent.putExtra("is_coach",true);
                            startActivityForResult(intent,REQUEST_CODE);
                        }
                    });
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 26 with data is used: the returned text is placed in the box and sent
        // at once through sendComment, which still requires a verdict on meal cards.
        if(requestCode == REQUEST_CODE && resultCode == 26 && data != null){
            String content = data.getStringExtra("content");
            mEditText.setText(content);
            sendComment(content);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the comment list for a card ID and appends it to mComments. When comments exist on a
     * meal-type screen, it shows the check-out badge and preselects the verdict from mIsCheckOut.
     * It dismisses the loading dialog in every outcome.
     */
    private void requestComments(String cardID){

        PiPiCommentCardManager.getInstance().requestComments(cardID,new PiPiCommentCardManager.PiPiRequestCommentsCallback(){
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiMealComment> comments) {
                if(result.isSucceeded()){
                    if(comments != null && comments.size() > 0){
                        mComments.addAll(comments);
                        if(mAdapter!=null){
                            mAdapter.notifyDataSetChanged();
                        }
                        // The branch uses mCardType from the intent, not the fetched card's type.
                        if(mCardType == 0) {//餐质量显示
                            mCheckOutLayout.setVisibility(View.VISIBLE);
                            // Example: mIsCheckOut 1 gives the quality badge and the qualified
                            // button selected; 0 gives the unquality badge and the unqualified
                            // button selected.
                            if (mIsCheckOut == 1) {
                                mCheckOutLayout.setBackgroundResource(R.mipmap.icon_quality);
                                selectQualified();
                            } else {
                                mCheckOutLayout.setBackgroundResource(R.mipmap.icon_unquality);
                                selectUnqualified();
                            }
                        }else{
                            mCheckOutLayout.setVisibility(View.GONE);
                        }
                    }else{
                        mCheckOutLayout.setVisibility(View.GONE);
                    }
                }else{
                    AppUtil.showToast(CoachCommentCardActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * 评论列表
     */
    private class CommentsAdapter extends BaseAdapter{
        /**
         * Head-image options: the default head is shown while loading, for an empty URI and on
         * failure, and images are cached in memory and on disk.
         */
        private DisplayImageOptions mOptions;
        /**
         * Holder reused by getView; it is valid only within a single call.
         */
        CommentsViewHolder viewHolder;

        public CommentsAdapter(){
            mOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_default_head_bg)
                    .showImageForEmptyUri(R.mipmap.icon_default_head_bg).showImageOnFail(R.mipmap.icon_default_head_bg)
                    .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }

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
            // A new row is inflated only when none is recycled; a recycled row brings its holder
            // back through the tag.
            if(convertView == null){
                viewHolder = new CommentsViewHolder();
                convertView = LayoutInflater.from(CoachCommentCardActivity.this).inflate(R.layout.activity_comment_food_card_listview_item_layout,null);
                viewHolder.headImg = (ImageView)convertView.findViewById(R.id.activity_comment_food_card_listview_item_head);
                viewHolder.name = (TextView)convertView.findViewById(R.id.activity_comment_food_card_listview_item_name);
                viewHolder.comment = (TextView)convertView.findViewById(R.id.activity_comment_food_card_listview_item_comment);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (CommentsViewHolder)convertView.getTag();
            }

            PiPiMealComment comment = mComments.get(position);
            // An empty sender image URL sets the default head directly instead of going through
            // the loader.
            if(!TextUtils.isEmpty(comment.getmSender().getMpiPiPiImage().getmUrl())){
                ImageLoader.getInstance().displayImage(comment.getmSender().getMpiPiPiImage().getmUrl(),viewHolder.headImg,mOptions);//头像
            }else{
                viewHolder.headImg.setImageResource(R.mipmap.icon_default_head_bg);
            }
            if(!TextUtils.isEmpty(comment.getmSender().getmNickName())){
                viewHolder.name.setText(comment.getmSender().getmNickName());//昵称
            }else{
                viewHolder.name.setText("");
            }
            // Non-empty content goes through EmojiUtil, which renders the comment text with its
            // emoji into the row; an IOException is only printed.
            if(!TextUtils.isEmpty(comment.getmContent())){
                try {
                    EmojiUtil.handlerEmojiText(viewHolder.comment, comment.getmContent(), CoachCommentCardActivity.this,CoachCommentCardActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }//评论
            }else{
                viewHolder.comment.setText("");
            }
            return convertView;
        }
    }

    private class CommentsViewHolder{
        ImageView headImg;
        TextView name;
        TextView comment;
    }

    /**
     * 图片显示列表类
     */
    private class FoodImageAdapter extends BaseAdapter{
        /**
         * Holder reused by getView; it is valid only within a single call.
         */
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

            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CoachCommentCardActivity.this).inflate(R.layout.activity_comment_food_card_gridview_item_layout,null);
                holder.image = (ImageView)convertView.findViewById(R.id.activity_comment_food_card_food_grid_item_image);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Images with an empty URL are not loaded.
            if(!TextUtils.isEmpty(mImages.get(position).getmUrl())){
                ImageUtils.getImageLoader().displayImage(mImages.get(position).getmUrl(),holder.image);
            }

            // The click listener is set on every bind, so it captures the row's current position
            // and opens the pager at that image within the full URL list.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CoachCommentCardActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", mImageUrls);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * 运动卡片类
     */
    private class SportsCardAdapter extends BaseAdapter{
        /**
         * Holder reused by getView; it is valid only within a single call.
         */
        SportsCardViewHolder holder = null;
        LayoutInflater inflater;

        public  SportsCardAdapter(){
            inflater = LayoutInflater.from(CoachCommentCardActivity.this);
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                holder = new SportsCardViewHolder();
                convertView = inflater.inflate(R.layout.add_sports_card_gridview_item_layout,null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.add_sports_card_gridview_item_img);
                holder.type = (TextView)convertView.findViewById(R.id.add_sports_card_gridview_item_text);
                convertView.setTag(holder);
            }else{
                holder = (SportsCardViewHolder) convertView.getTag();
            }

            // The icon comes from the item name through getResID, and the same name is shown as
            // the label.
            holder.imageView.setBackgroundResource(getResID(mSportsItems.get(position).getName()));
            holder.type.setText(mSportsItems.get(position).getName());

            return convertView;
        }

        //image id
        private int getResID(String type){
            int resID = 0;
            if (type.equals("Keep") || type.equals("keep")){
                resID = R.mipmap.icon_sports_keep;
            }
            else if (type.equals("Seven") || type.equals("seven")){
                resID = R.mipmap.icon_sports_seven;
            }
            else if (type.equals("跑步") || type.equals("running")){
                resID = R.mipmap.icon_sports_run;
            }
            else if (type.equals("其他") || type.equals("other")){
                resID = R.mipmap.icon_sports_other;
            }

            return resID;
        }
    }

    private class SportsCardViewHolder{
        ImageView imageView;
        TextView type;
    }

    private class ViewHolder{
        ImageView image;
    }

    /**
     * Type 0 returns an empty string because meal titles come from getTitle.
     */
    private String getCardTitle(int type){
        String title = "";
        switch (type){
            case 0:
                break;
            case 1:
                title = "运动卡";
                break;
            case 2:
                title = "体重体脂卡";
                break;
        }
        return title;
    }

    /**
     * Maps meal type 0, 1 or 2 to its title; other values give an empty string.
     */
    private String getTitle(int type){
        String title = "";
        switch (type){
            case 0:
                title = "早餐卡";
                break;
            case 1:
                title = "午餐卡";
                break;
            case 2:
                title = "晚餐卡";
                break;
        }
        return title;
    }

    /**
     * Leaves mCoachLayout as init set it, so only coaches see the verdict row on meal cards, while
     * the sport and weight layouts always hide it.
     */
    private void showFoodLayout(){
        mFoodInfoText.setVisibility(View.VISIBLE);
        mSportsLayout.setVisibility(View.GONE);
        mWeightLayout.setVisibility(View.GONE);
    }

    private void showSportsLayout(){
        mFoodInfoText.setVisibility(View.GONE);
        mCoachLayout.setVisibility(View.GONE);
        mSportsLayout.setVisibility(View.VISIBLE);
        mWeightLayout.setVisibility(View.GONE);
    }

    private void showWeightLayout(){
        mFoodInfoText.setVisibility(View.GONE);
        mCoachLayout.setVisibility(View.GONE);
        mSportsLayout.setVisibility(View.GONE);
        mWeightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_comment_food_card_submit_layout://提交评论
                sendComment(mEditText.getText().toString());
                break;
            case R.id.activity_comment_food_card_qualified_layout://合格
                selectQualified();
                break;
            case R.id.activity_comment_food_card_unqualified_layout://不合格
                selectUnqualified();
                break;
            case R.id.activity_comment_food_card_emoji_btn://表情按钮
                // The panel toggles; when it opens, the keyboard is hidden first so the two do not
                // overlap.
                if(mEmojiLayout.getVisibility() == View.GONE){
                    AppUtil.hideKeyboard(CoachCommentCardActivity.this);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mIsEmojiShow = true;
                }else{
                    mEmojiLayout.setVisibility(View.GONE);
                    mIsEmojiShow = false;
                }
                break;
        }
    }

    /**
     * Checks run in order: a meal card without a verdict is refused first, then empty text, so a
     * meal card with neither shows only the verdict toast. mMealComment is created by the load
     * methods, so this relies on a card having loaded. The text and verdict are written into the
     * comment and the cached cards before the request is sent.
     */
    private void sendComment(final String content){
        if(mIsMeal && !mIsSelected){//选择
            AppUtil.showToast(this,"请选择评判项");
        }else if(TextUtils.isEmpty(content)){
            AppUtil.showToast(this,"请输入点评内容");
        }else{
            mLoadingDialog.show();
            mMealComment.setmContent(content);
            mMealComment.setmIsQualified(isQualified);
            if(mFoodCard!=null){
                mFoodCard.setmComment(content);
                mFoodCard.setmIsQuality(isQualified);
            }
            if(mSportsCard!=null){
                mSportsCard.setmComment(content);
            }
            if(mWeightCard!=null){
                mWeightCard.setmComment(content);
            }

            PiPiCommentCardManager.getInstance().sendCardComment(mMealComment, new PiPiCommentCardManager.PiPiSendCommentCallback() {
                @Override
                public void callback(PiPiResult result) {
                    if(result.isSucceeded()){
                        // On success, finish(String) returns the updated card and closes the
                        // screen; on failure the screen stays open with the text kept.
                        finish(content);
                    }else{
                        AppUtil.showToast(CoachCommentCardActivity.this,result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Picks the card and extra key by mCardType, marks the card with the comment (meal cards also
     * get the verdict and commented flags), sets the result unless delegated, and closes the
     * screen.
     */
    private void finish(String content){
        Intent intent = new Intent();
        switch (mCardType){
            case 0://餐卡
                mEditText.setText("");
                mFoodCard.setmComment(content);
                mFoodCard.setmIsQuality(isQualified);
                mFoodCard.setmIsComment(true);
                mFoodCard.setmHasComment(true);
                intent.putExtra("meal_card_comment",mFoodCard);
                System.out.println("CommentFoodCardActivity mPiPiCard2 = "+mPiPiCard.toString());
                if(!mIsDelegation){
                    setResult(RESULT_CODE_COMMENT_MEAL,intent);
                }
                finish();
                break;
            case 1://运动卡
                mEditText.setText("");
                mSportsCard.setmComment(content);
                intent.putExtra("sport_card_comment",mSportsCard);
                if(!mIsDelegation){
                    setResult(RESULT_CODE_COMMENT_SPORT,intent);
                }
                finish();
                break;
            case 2://体重体脂卡
                mEditText.setText("");
                mWeightCard.setmComment(content);
                intent.putExtra("weight_card_comment",mWeightCard);
                if(!mIsDelegation){
                    setResult(RESULT_CODE_COMMENT_WEIGHT,intent);
                }
                finish();
                break;
        }
    }

    /**
     * Gives the qualified button the highlight colors and the unqualified button the plain ones,
     * then records the verdict and that one was chosen.
     */
    private void selectQualified(){
        mQualifiedText.setTextColor(0x99ffffff);
        mQualifiedView.setBackgroundColor(0xffffa202);
        mUnqualifiedText.setTextColor(0xff000000);
        mUnqualifiedView.setBackgroundColor(0xfff1f1f1);
        isQualified = true;
        mIsSelected = true;
    }

    /**
     * Mirror of selectQualified: highlights the unqualified button and records a negative verdict.
     */
    private void selectUnqualified(){
        mUnqualifiedText.setTextColor(0x99ffffff);
        mUnqualifiedView.setBackgroundColor(0xffffa202);
        mQualifiedText.setTextColor(0xff000000);
        mQualifiedView.setBackgroundColor(0xfff1f1f1);
        isQualified = false;
        mIsSelected = true;

    }

    /**
     * 删除表情
     */
    @Override
    public void onEmojiDelete() {
        String text = mEditText.getText().toString();
        // getSelectionStart returns -1 when the box has no cursor, which is treated here as the
        // end of the text.
        int cursor = mEditText.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        // With nothing before the cursor there is nothing to delete.
        if (cursor == 0) {
            return;
        }
        // A "]" just before the cursor is treated as the end of a bracketed emoji token, and
        // everything from the nearest "[" before it to the cursor is removed, so "hi[ab]" with the
        // cursor at the end becomes "hi". This looks at the cursor.
        if ("]".equals(text.substring(cursor - 1, cursor))) {
            int index = text.lastIndexOf("[", cursor - 1);
            // With no "[", or another "]" in between, there is no token to remove, so a single DEL
            // key press is simulated instead.
            if (index == -1 || text.lastIndexOf("]", cursor - 2) > index) {
                int action = KeyEvent.ACTION_DOWN;
                int code = KeyEvent.KEYCODE_DEL;
                KeyEvent event = new KeyEvent(action, code);
                mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return;
            }
            mEditText.getText().delete(index, cursor);
            return;
        }
        // Any other character is removed by a synthetic backspace sent to the box's key handler.
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * 表情事件
     * @param emoji
     */
    @Override
    public void onEmojiClick(Emoji emoji) {
        // A null emoji is ignored; otherwise its text is inserted at the selection start, or
        // appended when the box has no cursor, without replacing any selected text.
        if (emoji != null) {
            int index = mEditText.getSelectionStart();
            Editable editable = mEditText.getEditableText();
            if (index < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(index, emoji.getContent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open emoji panel; only a later press leaves the screen.
        if(mIsEmojiShow){
            mEmojiLayout.setVisibility(View.GONE);
            mIsEmojiShow = false;
        }else{
            finish();
        }
    }
}
