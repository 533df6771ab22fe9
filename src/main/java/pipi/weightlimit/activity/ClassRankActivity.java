/*
 * Shows a class's rankings as three swipeable tabs, each a ClassRankFragment that receives a rank
 * flag and the class id from the launching intent. The tab strip layout is inflated into a
 * container, the pages are bound to a fragment pager adapter, and the strip is then linked to the
 * ViewPager.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.fragment.ClassRankFragment;

public class ClassRankActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_btn;
	private ClassRankActivity activity;
	private Intent intent;
	private ViewPager viewPager;
	private ViewGroup tab;
	private SmartTabLayout viewPagerTab;
	/**
	 * Parallel to rankTitles: index i pairs flag "0", "1" or "2" with its tab title, so both
	 * arrays must keep the same length and order.
	 */
	String[] rankFlags = new String[] { "0", "1", "2" };
	String[] rankTitles = new String[] { "减重绝对值", "减重百分比", "打卡" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_rank);
		initView();
		initViewPagerTab();
		setListener();
	}

	private void initView() {
		activity = this;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tab = (ViewGroup) findViewById(R.id.tab);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		// Read here because initViewPagerTab needs its "classId" extra, so initView must run
		// first.
		intent = getIntent();
	}

	private void initViewPagerTab() {
		// The SmartTabLayout lives in this inflated layout, so it must be added before the
		// findViewById below can find it.
		tab.addView(LayoutInflater.from(this).inflate(R.layout.three_rank_tag,
				tab, false));
		viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		viewPagerTab.setCustomTabView(R.layout.three_rank_tag_item,
				R.id.custom_text);

		FragmentPagerItems pages = new FragmentPagerItems(this);
		int i;
		String rankFlag;
		// Example: i = 1 builds a page titled rankTitles[1] whose bundle holds class_rank "1" and
		// the same classId as the other pages.
		for (i = 0; i < rankFlags.length; i++) {
			rankFlag = rankFlags[i];
			Bundle mBundle = new Bundle();
			mBundle.putString("class_rank", rankFlag);
			mBundle.putString("classId", intent.getStringExtra("classId"));
			pages.add(FragmentPagerItem.of(rankTitles[i],
					ClassRankFragment.class, mBundle));
		}
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), pages);
		viewPager.setAdapter(adapter);

		// Linking comes after setAdapter and setCustomTabView, so the strip builds its custom tabs
		// from the adapter's three page titles.
		viewPagerTab.setViewPager(viewPager);
	}

	private void setListener() {
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();

			break;

		default:
			break;
		}

	}

}
