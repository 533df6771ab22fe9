/*
 * Full-screen image viewer that reads a URL list and a starting index from the intent. It feeds
 * the list to a ViewPager through an inner adapter, which builds one ImageView per page; tapping
 * an image closes the screen. A page-change listener keeps the position counter current. Both the
 * adapter and the counter call size() on the same URL list, so the intent has to carry image_urls.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.utils.ImageUtils;

/**
 * 全屏看大图: 左右滑动翻看 "image_urls" 里的图片, 从第 "image_index" 张开始; 点图片关闭。
 */
public class ImagePagerActivity extends BaseActivity {

    private ArrayList<String> mUrls;
    private TextView mIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        mUrls = getIntent().getStringArrayListExtra("image_urls");
        // Defaults to the first image when no index is passed.
        int index = getIntent().getIntExtra("image_index", 0);

        mIndicator = findViewById(R.id.activity_image_pager_indicator);
        ViewPager viewPager = findViewById(R.id.activity_image_pager_viewpager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        viewPager.setCurrentItem(index);
        // Set directly because moving to the page that is already current, such as index 0, fires
        // no page-selected event.
        showIndicator(index);
    }

    /**
     * 显示 "第几张/共几张"
     */
    private void showIndicator(int position) {
        // Converts the zero-based position to one-based: position 2 of 5 images shows 3/5.
        mIndicator.setText((position + 1) + "/" + mUrls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The pager expects instantiateItem to add the page to the container; destroyItem
            // removes it again.
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The image is loaded through the shared image loader after the view is attached.
            ImageUtils.getImageLoader().displayImage(mUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
