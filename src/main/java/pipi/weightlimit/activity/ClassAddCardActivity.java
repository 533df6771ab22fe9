/*
 * Hosts three card-entry fragments (meal, sports, weight) under a tab strip and switches between
 * them by hiding and showing. init reads the intent extras into public fields and a static
 * consultant flag, adds all three fragments to one container and shows the one chosen by
 * card_type. onTabClicked and showLine keep the shown fragment, the selected tab and the tab
 * colours in step. They use the same index from 0 to 2 for mFragments, mTabViews and the
 * FRAGMENT_INDEX constants. Analytics sessions follow onResume and onPause.
 */
package pipi.weightlimit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.fragment.AddMealCardFragment;
import pipi.weightlimit.fragment.AddSportsCardFragment;
import pipi.weightlimit.fragment.AddWeightCardFragment;
import pipi.weightlimit.utils.AppUtil;

/**
 * Description:电子班 添加 打卡 界面
 */

public class ClassAddCardActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Positions in mFragments and mTabViews; card_type uses the same values.
     */
    private static final int FRAGMENT_INDEX_MEAL = 0;
    private static final int FRAGMENT_INDEX_SPORTS = 1;
    private static final int FRAGMENT_INDEX_WEIGHT = 2;
    //Title
    private ImageView mBackBtn;
    private TextView mTitle;
    //Tab标签
    private View mMealLayout;
    private TextView mMealText;
    private View mSportsLayout;
    private TextView mSportsText;
    private View mWeightLayout;
    private TextView mWeightText;
    //View
    private View[] mTabViews;
    //Fragment
    private Fragment[] mFragments;
    private AddMealCardFragment mMealFragment;
    private AddSportsCardFragment mSportsFragment;
    private AddWeightCardFragment mWeightFragment;
    //Input variable
    public int mPosition = 0;
    public int mCardType = 0;
    public String mUserID;
    public String mClassID;
    public boolean mIsCoach = false; //是否是教练代理操作
    public long mTime;
    /**
     * Static, so its value outlives this activity, is shared by every instance and is overwritten
     * by each init.
     */
    public static boolean mIsConsultant = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fragments are always rebuilt from the intent in init(), so saved fragment state is not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_class_add_card);
        init();
    }

    /**
     * Every extra falls back to a default (position and card_type 0, flags false, time 0), so an
     * intent with no card_type opens on the meal tab.
     */
    private void init() {
        mPosition = getIntent().getIntExtra("position",0);
        mCardType = getIntent().getIntExtra("card_type", 0);
        mUserID = getIntent().getStringExtra("user_id");
        mClassID = getIntent().getStringExtra("class_id");
        mIsCoach = getIntent().getBooleanExtra("coach_add_card",false);
        mTime = getIntent().getLongExtra("time", 0L);
        mIsConsultant = getIntent().getBooleanExtra("is_consultant",false);
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        if(mIsCoach){
            mTitle.setText("代打卡");
        }else {
            mTitle.setText("打卡");
        }

        mMealLayout = findViewById(R.id.activity_class_add_card_meal_card_layout);
        mMealText = (TextView) findViewById(R.id.activity_class_add_card_meal_card_text);
        mSportsLayout = findViewById(R.id.activity_class_add_card_sport_card_layout);
        mSportsText = (TextView) findViewById(R.id.activity_class_add_card_sport_card_text);
        mWeightLayout = findViewById(R.id.activity_class_add_card_weight_card_layout);
        mWeightText = (TextView) findViewById(R.id.activity_class_add_card_weight_card_text);
        mMealFragment = new AddMealCardFragment();
        mSportsFragment = new AddSportsCardFragment();
        mWeightFragment = new AddWeightCardFragment();
        mFragments = new Fragment[]{mMealFragment, mSportsFragment, mWeightFragment};
        // Holds the same three layout views as mMealLayout, mSportsLayout and mWeightLayout,
        // ordered to match mFragments.
        mTabViews = new View[3];
        mTabViews[0] = findViewById(R.id.activity_class_add_card_meal_card_layout);
        mTabViews[1] = findViewById(R.id.activity_class_add_card_sport_card_layout);
        mTabViews[2] = findViewById(R.id.activity_class_add_card_weight_card_layout);


        // Each branch adds all three fragments in one transaction and hides two, so later tab
        // switches only toggle visibility. For card type 0, currentTabIndex keeps its default 0,
        // which already matches the meal tab. A card type other than 0, 1 or 2 adds no fragment
        // and selects no tab.
        if (mCardType == 0){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_class_add_card_content_layout, mMealFragment)
                    .add(R.id.activity_class_add_card_content_layout, mSportsFragment)
                    .add(R.id.activity_class_add_card_content_layout, mWeightFragment)
                    .hide(mSportsFragment).hide(mWeightFragment).show(mMealFragment)
                    .commit();
            // 把第一个tab设为选中状态
            mTabViews[0].setSelected(true);
            showLine(0);

        }else if (mCardType == 1){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_class_add_card_content_layout, mMealFragment)
                    .add(R.id.activity_class_add_card_content_layout, mSportsFragment)
                    .add(R.id.activity_class_add_card_content_layout, mWeightFragment)
                    .hide(mMealFragment).hide(mWeightFragment).show(mSportsFragment)
                    .commit();
            mTabViews[1].setSelected(true);
            currentTabIndex = FRAGMENT_INDEX_SPORTS;
            showLine(1);
            AppUtil.hideKeyboard(this);

        }else if (mCardType == 2){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_class_add_card_content_layout, mMealFragment)
                    .add(R.id.activity_class_add_card_content_layout, mSportsFragment)
                    .add(R.id.activity_class_add_card_content_layout, mWeightFragment)
                    .hide(mSportsFragment).hide(mMealFragment).show(mWeightFragment)
                    .commit();
            mTabViews[2].setSelected(true);
            currentTabIndex = FRAGMENT_INDEX_WEIGHT;
            showLine(2);
            AppUtil.hideKeyboard(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:finish();
                break;
        }
    }


    /**
     * index keeps its previous value when the clicked view matches none of the three tab IDs;
     * currentTabIndex tracks the fragment now shown.
     */
    private int index;
    private int currentTabIndex;
    /**
     * Example: on the meal tab (0), tapping sports sets index 1, hides meal and shows sports
     * without re-adding it, since init already added it. It then moves the selected state from tab
     * 0 to tab 1 and recolours through showLine. Tapping the current tab skips the transaction but
     * still reapplies the selection and colours.
     */
    public void onTabClicked(View view){
        switch (view.getId()){

            case R.id.activity_class_add_card_meal_card_layout:
                index = FRAGMENT_INDEX_MEAL;
                break;
            case R.id.activity_class_add_card_sport_card_layout:
                index = FRAGMENT_INDEX_SPORTS;
                break;
            case R.id.activity_class_add_card_weight_card_layout:
                index = FRAGMENT_INDEX_WEIGHT;
                break;
        }
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(mFragments[currentTabIndex]);
            // The isAdded check keeps a fragment from being added to the container twice.
            if (!mFragments[index].isAdded()) {
                trx.add(R.id.activity_class_add_card_content_layout, mFragments[index]);
            }
            trx.show(mFragments[index]).commit();
        }

        mTabViews[currentTabIndex].setSelected(false);
        showLine(index);
        // 把当前tab设为选中状态
        mTabViews[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Restyles all three tabs so only the given one has white text on card_item_bg, while the
     * others get black text on 0xFFF9F9F9. Sports and weight also hide the soft keyboard; meal
     * does not. An index outside 0 to 2 changes nothing.
     */
    private void showLine(int index){
        switch (index){
            case FRAGMENT_INDEX_MEAL:
                mMealText.setTextColor(Color.WHITE);
                mMealLayout.setBackgroundResource(R.drawable.card_item_bg);
                mSportsText.setTextColor(Color.BLACK);
                mSportsLayout.setBackgroundColor(0xFFF9F9F9);
                mWeightText.setTextColor(Color.BLACK);
                mWeightLayout.setBackgroundColor(0xFFF9F9F9);
                break;
            case FRAGMENT_INDEX_SPORTS:
                mMealText.setTextColor(Color.BLACK);
                mMealLayout.setBackgroundColor(0xFFF9F9F9);
                mSportsText.setTextColor(Color.WHITE);
                mSportsLayout.setBackgroundResource(R.drawable.card_item_bg);
                mWeightText.setTextColor(Color.BLACK);
                mWeightLayout.setBackgroundColor(0xFFF9F9F9);
                AppUtil.hideKeyboard(this);
                break;
            case FRAGMENT_INDEX_WEIGHT:
                mMealText.setTextColor(Color.BLACK);
                mMealLayout.setBackgroundColor(0xFFF9F9F9);
                mSportsText.setTextColor(Color.BLACK);
                mSportsLayout.setBackgroundColor(0xFFF9F9F9);
                mWeightText.setTextColor(Color.WHITE);
                mWeightLayout.setBackgroundResource(R.drawable.card_item_bg);
                AppUtil.hideKeyboard(this);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
