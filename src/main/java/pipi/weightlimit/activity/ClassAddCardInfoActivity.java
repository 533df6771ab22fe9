/*
 * Shows a class's check-in information under three tabs: meal, sports and weight. Each tab is a
 * fragment, and all three sit in one container; switching tabs hides one fragment and shows
 * another rather than replacing it. At creation the activity reads the ssid, class id and time
 * range from the launching intent and collects the class's student users. It keeps these in public
 * fields. Tab clicks go to onTabClicked, which swaps the visible fragment and restyles the tab bar
 * through showLine, using currentTabIndex as the record of what is shown.
 */
package pipi.weightlimit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.fragment.MealCardFragment;
import pipi.weightlimit.fragment.SportsCardFragment;
import pipi.weightlimit.fragment.WeightCardFragment;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiClassDataManager;

public class ClassAddCardInfoActivity extends BaseActivity implements View.OnClickListener{

    //返回按钮
    private ImageView mBackBtn;

    //标题
    private TextView mTitle;

    private View mMealLayout;
    private View mSportsLayout;
    private View mWeightLayout;
    private TextView mMealText;
    private TextView mSportsText;
    private TextView mWeightText;

    private static final int FRAGMENT_INDEX_MEAL = 0;
    private static final int FRAGMENT_INDEX_SPORTS = 1;
    private static final int FRAGMENT_INDEX_WEIGHT = 2;

    /**
     * index holds the tab chosen by the latest click. currentTabIndex holds the tab now shown and
     * starts at 0 (meal), matching what init shows first.
     */
    private int index;
    private int currentTabIndex;

    private Fragment[] mFragments;
    private View[] mTabViews;

    private MealCardFragment mMealFragment;
    private SportsCardFragment mSportsFragment;
    private WeightCardFragment mWeightFragment;

    /**
     * These public fields are filled in init from the intent. A missing start or end time defaults
     * to 0.
     */
    public String mSSID;
    public String mClassID;
    public long mStartTime;
    public long mEndTime;
    public ArrayList<PiPiUser> mUsers;

    /**
     * Shared image options: a default head image is used while loading and for empty URIs, and
     * images are cached in memory and on disk as ARGB_8888.
     */
    public static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.mipmap.icon_default_head_bg)
            .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add_card_info);
        init();
    }

    private void init(){
        mUsers = new ArrayList<>();
        mSSID = getIntent().getStringExtra("ssid");
        mClassID = getIntent().getStringExtra("class_id");
        mStartTime = getIntent().getLongExtra("start_time",0);
        mEndTime = getIntent().getLongExtra("end_time",0);
        // getUsers reads mClassID, so it must run after the intent extras are read.
        getUsers();
        // After the activity is recreated, the fragment manager may already hold these fragments
        // under their tags. Looking them up first reuses them instead of creating duplicates.
        mMealFragment = (MealCardFragment) getSupportFragmentManager().findFragmentByTag("meal");
        if (mMealFragment == null) mMealFragment = new MealCardFragment();
        mSportsFragment = (SportsCardFragment) getSupportFragmentManager().findFragmentByTag("sports");
        if (mSportsFragment == null) mSportsFragment = new SportsCardFragment();
        mWeightFragment = (WeightCardFragment) getSupportFragmentManager().findFragmentByTag("weight");
        if (mWeightFragment == null) mWeightFragment = new WeightCardFragment();

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("打卡信息");

        mMealLayout = findViewById(R.id.activity_class_add_card_info_meal_card_layout);
        mMealText = (TextView)findViewById(R.id.activity_class_add_card_info_meal_card_text);
        mSportsLayout = findViewById(R.id.activity_class_add_card_info_sport_card_layout);
        mSportsText = (TextView)findViewById(R.id.activity_class_add_card_info_sport_card_text);
        mWeightLayout = findViewById(R.id.activity_class_add_card_info_weight_card_layout);
        mWeightText = (TextView)findViewById(R.id.activity_class_add_card_info_weight_card_text);

        // The order of this array must match the FRAGMENT_INDEX constants and mTabViews, because
        // onTabClicked indexes both arrays with the same number.
        mFragments = new Fragment[]{mMealFragment,mSportsFragment,mWeightFragment};
        mTabViews = new View[3];
        mTabViews[0] = findViewById(R.id.activity_class_add_card_info_meal_card_layout);
        mTabViews[1] = findViewById(R.id.activity_class_add_card_info_sport_card_layout);
        mTabViews[2] = findViewById(R.id.activity_class_add_card_info_weight_card_layout);
        // The meal tab starts selected, in line with currentTabIndex being 0.
        mTabViews[0].setSelected(true);
        showLine(FRAGMENT_INDEX_MEAL);

        // Only fragments not yet added are added, all into the same container. Visibility alone
        // then decides that meal is the one that appears.
        FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
        if (!mMealFragment.isAdded()) initTrx.add(R.id.activity_class_add_card_info_content_layout,mMealFragment,"meal");
        if (!mSportsFragment.isAdded()) initTrx.add(R.id.activity_class_add_card_info_content_layout,mSportsFragment,"sports");
        if (!mWeightFragment.isAdded()) initTrx.add(R.id.activity_class_add_card_info_content_layout,mWeightFragment,"weight");
        initTrx.hide(mSportsFragment).hide(mWeightFragment)
                .show(mMealFragment).commit();
    }

    private void getUsers(){
        PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(mClassID);

        // If the class is unknown or has no member list, mUsers stays empty.
        if (piPiClass==null||piPiClass.getMembers()==null) return;
        for (int i=0;i<piPiClass.getMembers().size();i++){
            // Only members whose identity key equals "student" are kept. Calling equals on the
            // literal means a null key is skipped rather than throwing.
            if ("student".equals(((PiPiMember) piPiClass.getMembers().get(i)).getmPiPiIdentity().getmKey())){
                mUsers.add(((PiPiMember) piPiClass.getMembers().get(i)).getmPiPiUser());
            }
        }
    }

    /**
     * Only the back button is handled; it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * The clicked view's id is mapped to an index. An id that matches no tab leaves index at its
     * previous value. For example, with meal shown (currentTabIndex 0), tapping weight sets index
     * to 2, hides mFragments[0], shows mFragments[2], moves the selection from tab 0 to tab 2, and
     * stores 2 in currentTabIndex.
     */
    public void onTabClicked(View view){
        switch (view.getId()){
            case R.id.activity_class_add_card_info_meal_card_layout:
                index = FRAGMENT_INDEX_MEAL;
                break;
            case R.id.activity_class_add_card_info_sport_card_layout:
                index = FRAGMENT_INDEX_SPORTS;
                break;
            case R.id.activity_class_add_card_info_weight_card_layout:
                index = FRAGMENT_INDEX_WEIGHT;
                break;
        }
        // Tapping the tab already shown skips the transaction, but the styling below is still
        // reapplied.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(mFragments[currentTabIndex]);
            // A fragment already added in init is not added again here.
            if (!mFragments[index].isAdded()) {
                trx.add(R.id.activity_class_add_card_info_content_layout, mFragments[index]);
            }
            trx.show(mFragments[index]).commit();
        }
        // The old tab must be deselected before currentTabIndex is overwritten, or its selected
        // state would stay on.
        mTabViews[currentTabIndex].setSelected(false);
        showLine(index);
        mTabViews[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * The chosen tab gets white text on the card_item_bg drawable, and the other two get black
     * text on a light grey background. An index outside 0–2 changes nothing.
     */
    private void showLine(int index){
        switch (index){
            case FRAGMENT_INDEX_MEAL:
                mMealText.setTextColor(0xFFFFFFFF);
                mMealLayout.setBackgroundResource(R.drawable.card_item_bg);
                mSportsText.setTextColor(0xFF000000);
                mSportsLayout.setBackgroundColor(0xFFF9F9F9);
                mWeightText.setTextColor(0xFF000000);
                mWeightLayout.setBackgroundColor(0xFFF9F9F9);
                break;
            case FRAGMENT_INDEX_SPORTS:
                mMealText.setTextColor(0xFF000000);
                mMealLayout.setBackgroundColor(0xFFF9F9F9);
                mSportsText.setTextColor(0xFFFFFFFF);
                mSportsLayout.setBackgroundResource(R.drawable.card_item_bg);
                mWeightText.setTextColor(0xFF000000);
                mWeightLayout.setBackgroundColor(0xFFF9F9F9);
                break;
            case FRAGMENT_INDEX_WEIGHT:
                mMealText.setTextColor(0xFF000000);
                mMealLayout.setBackgroundColor(0xFFF9F9F9);
                mSportsText.setTextColor(0xFF000000);
                mSportsLayout.setBackgroundColor(0xFFF9F9F9);
                mWeightText.setTextColor(0xFFFFFFFF);
                mWeightLayout.setBackgroundResource(R.drawable.card_item_bg);
                break;
        }
    }
}
