/*
 * Builds the home screen: a titled header, four tab shortcuts that each show a toast, and a banner
 * pager of coloured pages with a row of indicator dots. The layout is inflated in onCreateView and
 * kept in mRootView, and init runs from onActivityCreated to look up views and set up the pager.
 * ImageAdapter makes one screen-wide ImageView per entry of mImages and is wrapped in
 * InfinitePagerAdapter. The page listener maps the selected page back onto a dot index. onResume
 * and onPause report the page start and end to analytics under the same name.
 */
package pipi.weightlimit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.viewpager.InfinitePagerAdapter;
import pipi.weightlimit.viewpager.InfiniteViewPager;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private ImageView mPointImage;
    private LinearLayout mPointView;
    private InfiniteViewPager mViewPager;

    private ImageAdapter mImageAdapter;
    /**
     * Index of the dot currently enabled; it must stay in step with the dots, so it is reset
     * whenever they are rebuilt.
     */
    private int mLastPosition;
    private TextView mTitleText;
    private ImageView mTitleImg;

    /**
     * Colour ints passed to setBackgroundColor, one per banner page; the array length also sets
     * the dot count, the pager's pageSize and the modulus in onPageSelected.
     */
    private int[] mImages = {-10734825, -16711681, -6332513, -7087248, -14474354};

    private View mRootView;
    private View mServiceLayout;
    private View mShopLayout;
    private View mMoneyLayout;
    private View mCoachLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs mRootView, which onCreateView has already set by this point.
        init();
    }

    private void init() {
        mTitleText = (TextView) mRootView.findViewById(R.id.home_title_text);
        mTitleImg = (ImageView) mRootView.findViewById(R.id.home_title_img);

        mTitleText.setText("首页");
        mTitleImg.setBackgroundResource(R.mipmap.icon_home_gift);

        mServiceLayout = mRootView.findViewById(R.id.fragment_home_tab_service);
        mShopLayout = mRootView.findViewById(R.id.fragment_home_tab_shop);
        mMoneyLayout = mRootView.findViewById(R.id.fragment_home_tab_money);
        mCoachLayout = mRootView.findViewById(R.id.fragment_home_tab_coach);

        mServiceLayout.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);
        mMoneyLayout.setOnClickListener(this);
        mCoachLayout.setOnClickListener(this);

        mPointView = (LinearLayout) mRootView.findViewById(R.id.fragment_home_point_group);
        mViewPager = (InfiniteViewPager) mRootView.findViewById(R.id.fragment_home_viewpager);
        // Hands the pager its own parent view group.
        mViewPager.setNestedpParent((ViewGroup) mViewPager.getParent());
        initViewPager();
    }

    private void initViewPager() {
        // Clears old dots so that building again does not append duplicates, and resets
        // mLastPosition to match the first dot being enabled below.
        mPointView.removeAllViews();
        mLastPosition = 0;
        for (int i = 0; i < mImages.length; i++) {
            mPointImage = new ImageView(AppContext.getInstance());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot is a 5dp square with 5dp margins on the left and right, converted to pixels
            // for the current screen.
            params.width = PiPiUtil.dip2px(getActivity(), 5);
            params.height = PiPiUtil.dip2px(getActivity(), 5);
            params.setMargins(PiPiUtil.dip2px(getActivity(), 5), 0, PiPiUtil.dip2px(getActivity(), 5), 0);
            mPointImage.setLayoutParams(params);
            mPointImage.setBackgroundResource(R.drawable.point_selector);

            // Only the first dot starts enabled, which matches mLastPosition being 0.
            if (i == 0) {
                mPointImage.setEnabled(true);
            } else {
                mPointImage.setEnabled(false);
            }

            mPointView.addView(mPointImage);
        }

        // Gives the pager the real page count.
        mViewPager.pageSize = mImages.length;
        mImageAdapter = new ImageAdapter();
        mViewPager.setAdapter(new InfinitePagerAdapter(mImageAdapter));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                try {
                    // The pager's page index is folded into the dot range: with 5 colours, page 7
                    // gives 7 % 5 = 2, so dot 2 is enabled and the previously enabled dot is
                    // disabled.
                    int pos = (page) % mImages.length;
                    mPointView.getChildAt(pos).setEnabled(true);
                    mPointView.getChildAt(mLastPosition).setEnabled(false);
                    mLastPosition = pos;
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one page as an ImageView filled with the colour at this position; getCount
            // keeps the position within mImages.
            ImageView iv = new ImageView(AppContext.getInstance());

            int screenWidth;
            int mImageWidth = 0;
            int mImageHeight = 0;

            WindowManager wm = (WindowManager) AppContext.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // Width is the full screen width; the height below scales it by mImageHeight over
            // mImageWidth, and the first branch keeps the divisor from being zero.
            screenWidth = wm.getDefaultDisplay().getWidth();

            if (mImageWidth == 0) mImageWidth = 200;
            else if (mImageHeight == 0) mImageHeight = 200;

            int heigth = screenWidth * mImageHeight / mImageWidth;


            iv.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, heigth));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);


            iv.setBackgroundColor(mImages[position]);

            container.addView(iv);
            return iv;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab only shows a toast with its label.
        switch (v.getId()) {
            case R.id.fragment_home_tab_service:
                AppUtil.showToast(getActivity(), "减脂服务");
                break;
            case R.id.fragment_home_tab_shop:
                AppUtil.showToast(getActivity(), "商品预订");
                break;
            case R.id.fragment_home_tab_money:
                AppUtil.showToast(getActivity(), "我的货币");
                break;
            case R.id.fragment_home_tab_coach:
                AppUtil.showToast(getActivity(), "申请成为教练");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics
        // report pairs them.
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }
}
