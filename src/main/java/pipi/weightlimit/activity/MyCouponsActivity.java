/*
 * Shows the user's coupons under two tabs, unused and expired, each backed by its own fragment in
 * one content container. init restores any fragments the fragment manager kept by tag, or else
 * creates new ones, adds both, and shows the unused one. onTabSelected recolors the tab labels and
 * underlines, then passes the chosen index to showFragment. showFragment swaps fragments and
 * tracks the selected tab in currentTabIndex. mFragments and mTabViews are indexed by the same
 * INDEX_ constants, so their element order must match those values.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.fragment.NormalCouponsFragment;
import pipi.weightlimit.fragment.OverdueCouponsFragment;

/**
 * Description :我的优惠券activity
 * 1.两个tab：未使用，已过期。
 */

public class MyCouponsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackBtn;
    private TextView mTitle;
    private NormalCouponsFragment mNormalCouponsFragment;
    private OverdueCouponsFragment mOverdueCouponsFragment;
    private View mNormalCouponsLine;
    private View mOverdueCouponsLine;
    private View[] mTabViews;

    private int currentTabIndex = 0; //上次选中的tab
    private int index = 0;//当前需要去显示的tab

    /**
     * Indexes into both mFragments and mTabViews: 0 is the unused tab, 1 the expired tab.
     */
    private static final int INDEX_NORMAL_COUPONS = 0;
    private static final int INDEX_OVERDUE_COUPONS = 1;
    /**
     * Tags let init find fragments the fragment manager recreated after the activity was rebuilt,
     * instead of stacking duplicates in the container.
     */
    private static final String TAG_NORMAL_COUPONS = "normal_coupons";
    private static final String TAG_OVERDUE_COUPONS = "overdue_coupons";
    /**
     * Built in init in INDEX_ order, so mFragments[INDEX_OVERDUE_COUPONS] is the overdue fragment.
     */
    private Fragment[] mFragments; //fragment 集合
    private TextView mNormalCouponsText;
    private TextView mOverdueCouponsText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);
        init();
    }

    private void init() {
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("我的优惠券");

        mNormalCouponsText = (TextView)findViewById(R.id.activity_my_coupons_normal_text);
        mOverdueCouponsText = (TextView)findViewById(R.id.activity_my_coupons_overdue_text);
        mNormalCouponsLine = findViewById(R.id.activity_my_coupons_normal_line);
        mOverdueCouponsLine = findViewById(R.id.activity_my_coupons_overdue_line);
        // findFragmentByTag returns null on a first launch, so new fragments are created then;
        // after recreation the existing instances are reused.
        Fragment restoredNormal = getSupportFragmentManager().findFragmentByTag(TAG_NORMAL_COUPONS);
        Fragment restoredOverdue = getSupportFragmentManager().findFragmentByTag(TAG_OVERDUE_COUPONS);
        mNormalCouponsFragment = restoredNormal != null
                ? (NormalCouponsFragment) restoredNormal : new NormalCouponsFragment();
        mOverdueCouponsFragment = restoredOverdue != null
                ? (OverdueCouponsFragment) restoredOverdue : new OverdueCouponsFragment();
        mFragments = new Fragment[]{mNormalCouponsFragment, mOverdueCouponsFragment};

        //初始化标签
        mTabViews = new View[2];
        mTabViews[0] = findViewById(R.id.activity_my_coupons_normal_layout);
        mTabViews[1] = findViewById(R.id.activity_my_coupons_overdue_layout);
        // 默认选中未使用tab
        mTabViews[INDEX_NORMAL_COUPONS].setSelected(true);
        // 添加显示第一个fragment
        FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
        // Restored fragments are already attached, so adding them again would throw; only missing
        // ones are added.
        if (!mNormalCouponsFragment.isAdded()) {
            initTrx.add(R.id.activity_my_coupons_content_layout, mNormalCouponsFragment, TAG_NORMAL_COUPONS);
        }
        if (!mOverdueCouponsFragment.isAdded()) {
            initTrx.add(R.id.activity_my_coupons_content_layout, mOverdueCouponsFragment, TAG_OVERDUE_COUPONS);
        }
        // Both fragments stay attached and are only hidden or shown, so switching tabs keeps each
        // fragment's state. commitAllowingStateLoss commits even after state was saved, at the
        // risk of losing this transaction on restore.
        initTrx.hide(mOverdueCouponsFragment)
                .show(mNormalCouponsFragment)
                .commitAllowingStateLoss();
        // currentTabIndex is 0 at this point, so the highlighted tab matches the fragment just
        // shown, including after recreation.
        showNormalFragment();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * The view's id picks the tab. On an unknown id, index keeps its last value, so showFragment
     * re-selects the previously chosen tab.
     */
    public void onTabSelected(View view) {
        switch (view.getId()) {
            case R.id.activity_my_coupons_normal_layout:
                index = INDEX_NORMAL_COUPONS;
                showNormalFragment();
                break;
            case R.id.activity_my_coupons_overdue_layout:
                index = INDEX_OVERDUE_COUPONS;
                showOverdueFragment();
                break;
            default:
                break;
        }
        //点击后，显示对应的fragment
        showFragment(index);
    }

    /**
     * The selected label gets color 0xffffba3f and a visible underline. The other tab gets
     * 0xff000000 and an INVISIBLE line, which keeps its layout space so the tabs do not shift.
     */
    private void showNormalFragment() {
        mNormalCouponsLine.setVisibility(View.VISIBLE);
        mNormalCouponsText.setTextColor(0xffffba3f);
        mOverdueCouponsLine.setVisibility(View.INVISIBLE);
        mOverdueCouponsText.setTextColor(0xff000000);
    }

    private void showOverdueFragment() {
        mNormalCouponsLine.setVisibility(View.INVISIBLE);
        mNormalCouponsText.setTextColor(0xff000000);
        mOverdueCouponsLine.setVisibility(View.VISIBLE);
        mOverdueCouponsText.setTextColor(0xffffba3f);
    }

    /**
     * 显示某个Fragment
     *
     * @param index
     */
    public void showFragment(int index) {
        // 判断是否需要替换fragment
        if (currentTabIndex != index) {
            // Example: on the unused tab (currentTabIndex 0), choosing index 1 hides
            // mFragments[0], skips the add because init attached both, shows mFragments[1], moves
            // the selected state to tab 1 and stores 1.
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(mFragments[currentTabIndex]);
            // 判断目标Fragment是否需要添加到当前Activity
            if (!mFragments[index].isAdded()) {
                trx.add(R.id.activity_my_coupons_content_layout, mFragments[index]);
            }
            trx.show(mFragments[index]).commitAllowingStateLoss();
        }
        // 改变当前组件的选择状态
        mTabViews[currentTabIndex].setSelected(false);
        mTabViews[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * 设置tv显示数量
     */
    public void setNoramlCount(int count){
        // Replaces the whole label, so the tab's prefix text lives here. The text color set by
        // showNormalFragment is kept.
        mNormalCouponsText.setText("未使用(" + count + ")");
    }

    /**
     * 设置tv显示数量
     */
    public void setOverdueCount(int count){
        mOverdueCouponsText.setText("已过期(" + count + ")");
    }

}
