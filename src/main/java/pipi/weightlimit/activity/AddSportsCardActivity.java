/*
 * Screen where the user picks one or more sport kinds from a four-cell grid and submits them as a
 * sports card. initData builds the four PiPiSportsItem entries before init builds the views. The
 * grid adapter toggles each item's selected flag and adds it to or removes it from mFinalItems,
 * which uploadData reads. A non-empty user_id extra puts the screen in coach mode, which uploads
 * through coachUploadCardData; otherwise uploadCardData is used. On success the sports card, with
 * the card id the callback returns, goes back under "sports_card" with result code 4, and the
 * screen closes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiAddCardManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 新增运动卡
 */
public class AddSportsCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set on the returned intent after a successful upload in either mode.
     */
    private static final int RESULT_CODE_SPORTS = 4;

    private ImageView mBackBtn;
    private TextView mTitle;
    private View mSummitLayout;
    private GridView mGridView;
    /**
     * mText, mImages and mSelectedImages are parallel arrays. initData and getView pair their
     * entries by index 0 to 3, so they must keep the same order and hold at least four entries.
     */
    private String[] mText = {"Keep","Seven","跑步", "其他"};
    private int[] mImages = {R.mipmap.icon_sports_keep,R.mipmap.icon_sports_seven,R.mipmap.icon_sports_run,R.mipmap.icon_sports_other};
    private int[] mSelectedImages = {R.mipmap.icon_keep_selected, R.mipmap.icon_seven_selected, R.mipmap.icon_run_selected, R.mipmap.icon_other_selected};
    private int[] mResId = {R.drawable.sports_card_keep_selector, R.drawable.sports_card_seven_selector,R.drawable.sports_card_run_selector, R.drawable.sports_card_other_selector};
    /**
     * The four grid entries in array order, so a grid position equals the index into the arrays
     * above.
     */
    private ArrayList<PiPiSportsItem> mItems;
    //教练推送需要
    private String mUserID;
    private String mClassID;
    /**
     * Set in init from whether user_id is empty. It chooses which upload call uploadData makes.
     */
    private boolean mIsCoach = false;
    //运动类别
    private ArrayList<String> mTypes;
    //已选择的最终数据
    private ArrayList<PiPiSportsItem> mFinalItems;

    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_card);
        // initData must run first, because the adapter created in init reads mItems, and its click
        // handlers add to mFinalItems.
        initData();
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        mUserID = getIntent().getStringExtra("user_id");
        mClassID = getIntent().getStringExtra("class_id");
        // A missing or empty user_id means normal mode. Any other value means coach mode, with the
        // upload made for that user.
        if(!TextUtils.isEmpty(mUserID)){
            mIsCoach = true;
        }else{
            mIsCoach = false;
        }

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("运动卡");
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mSummitLayout = (View)findViewById(R.id.activity_sports_card_submit_btn);
        mSummitLayout.setOnClickListener(this);

        mGridView = (GridView)findViewById(R.id.activity_sports_card_gridview);
        SportsAdapter adapter = new SportsAdapter();
        mGridView.setAdapter(adapter);

    }

    /**
     * 初始化数据
     */
    private void initData(){
        mFinalItems = new ArrayList<PiPiSportsItem>();
        mItems = new ArrayList<PiPiSportsItem>();
        // Types run from 1 to 4 (Keep = 1, Seven = 2, running = 3, other = 4), one above the array
        // index.
        for(int i=0; i<4; i++){
            PiPiSportsItem item = new PiPiSportsItem();
            item.setmType(i+1);
            item.setSelected(false);
            item.setResId(mImages[i]);
            item.setName(mText[i]);
            mItems.add(item);
        }

        mTypes = new ArrayList<>();

        mTypes.add("keep");
        mTypes.add("seven");
        mTypes.add("run");
        mTypes.add("other");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_sports_card_submit_btn:

                uploadData();

                break;
            default:
                break;
        }
    }

    /**
     * 上传卡片数据
     */
    private void uploadData(){

        // The loading dialog is shown before validation, so the empty-selection branch below must
        // dismiss it itself.
        mLoadingDialog = new PiPiLoadingDialog(this);

        mLoadingDialog.show();

        final PiPiCard card = new PiPiCard();
        // This screen sets type 2, and the weight card screen sets type 3. The type chooses which
        // sub-card the server reads.
        card.setmType(2);

        card.getmSportsCard().setmItems(mFinalItems);
        // At least one kind must be selected; otherwise the user gets a toast and nothing is
        // uploaded.
        if(mFinalItems == null || mFinalItems.size() < 1){
            mLoadingDialog.dismiss();
            AppUtil.showToast(this,"请选择运动种类");
            return;
        }

        // In coach mode the card is posted for mUserID instead. mClassID is null here when no
        // class_id was passed.
        if(!mIsCoach){
            //普通数据推送

            PiPiAddCardManager.getInstance().uploadCardData(mClassID, card, null, new PiPiAddCardManager.PiPiAddCardCallback() {
                @Override
                public void callback(PiPiResult piPiResult, ArrayList<PiPiImage> arrayList, ArrayList<PiPiImage> arrayList1, String cardID, String classID, PiPiUser piPiUser) {
                    if(piPiResult.isSucceeded()){
                        ArrayList<Integer> types = new ArrayList<Integer>();
                        if(mFinalItems != null && mFinalItems.size() >= 1){
                            for (int i = 0; i < mFinalItems.size(); i++){
                                types.add(mFinalItems.get(i).getmType());
                            }

                            // The card id from the callback is stored on the sports card before
                            // the card is put into the result intent, so the caller receives the
                            // saved card.
                            Intent intent = new Intent();
                            card.getmSportsCard().setID(cardID);
                            intent.putExtra("sports_card", card.getmSportsCard());
                            setResult(RESULT_CODE_SPORTS,intent);
                            finish();
                        }
                    }else{
                        AppUtil.showToast(AddSportsCardActivity.this,piPiResult.getMessage().toString());
                    }
                    // The dialog is dismissed after both success and failure. On success finish()
                    // has already been requested.
                    mLoadingDialog.dismiss();
                }
            });

        }else{
            //教练代打卡
            PiPiAddCardManager.getInstance().coachUploadCardData(System.currentTimeMillis(), "", mUserID, mClassID, card, null, new PiPiAddCardManager.PiPiAddCardCallback() {
                // The coach call passes the current time in milliseconds as its first argument,
                // the target user and the class id. Its success path returns the card in the same
                // way as the normal path.
                @Override
                public void callback(PiPiResult piPiResult, ArrayList<PiPiImage> arrayList, ArrayList<PiPiImage> arrayList1, String cardID, String classID, PiPiUser piPiUser) {
                    if(piPiResult.isSucceeded()){
                        Intent intent = new Intent();
                        card.getmSportsCard().setID(cardID);
                        intent.putExtra("sports_card", card.getmSportsCard());
                        setResult(RESULT_CODE_SPORTS,intent);
                        finish();
                    }else{
                        AppUtil.showToast(AddSportsCardActivity.this,piPiResult.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }

    }

    /**
     * Holds the image and label of one grid cell. It is attached to the row with setTag so a
     * recycled row skips the findViewById lookups.
     */
    private class ViewHolder{
        ImageView image;
        TextView text;
    }

    private class SportsAdapter extends BaseAdapter{

        /**
         * One holder field is shared by the adapter and reassigned on every getView call. It only
         * ever refers to the row currently being bound.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new cell is inflated only when the grid offers no recycled view. Otherwise the
            // holder stored in the tag is reused.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(AddSportsCardActivity.this).inflate(R.layout.add_meal_info_gridview_item_layout, null);
                viewHolder.image = (ImageView)view.findViewById(R.id.add_meal_info_gridview_item_img);
                viewHolder.text = (TextView)view.findViewById(R.id.add_meal_info_gridview_item_text);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }

            final PiPiSportsItem piPiSportsItem = mItems.get(i);
            viewHolder.image.setBackgroundResource(piPiSportsItem.getResId());
            viewHolder.text.setText(piPiSportsItem.getName());
            // The background is first set to the unselected image. A selected item then swaps in
            // mSelectedImages[i], which matches because position i is also the array index.
            if(!piPiSportsItem.isSelected()){
                viewHolder.image.setBackgroundResource(piPiSportsItem.getResId());
            }else{
                viewHolder.image.setBackgroundResource(mSelectedImages[i]);
            }

            // A tap toggles the item's flag and its membership in mFinalItems. remove finds the
            // same object that add stored, so mFinalItems keeps tap order. notifyDataSetChanged
            // redraws the grid so the cell's icon changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!piPiSportsItem.isSelected()){
                        piPiSportsItem.setSelected(true);
                        mFinalItems.add(piPiSportsItem);
                    }else{
                        piPiSportsItem.setSelected(false);
                        mFinalItems.remove(piPiSportsItem);
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }
}
