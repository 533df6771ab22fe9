/*
 * Runs the guide pages: a SwitchLayout holds the pages, and a row of dot images shows which page
 * is current. Dots and pages are paired by index. Page changes reported by the layout and taps on
 * dots both go through setCurPoint, and a dot tap also scrolls the layout to that page. The
 * register button opens LoginActivity, closes this screen and calls CommonUtil.saveStatus with
 * true.
 */
package pipi.weightlimit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.switchLayout.OnViewChangeListener;
import pipi.weightlimit.switchLayout.SwitchLayout;
import pipi.weightlimit.util.CommonUtil;

public class SwitchActivity extends BaseActivity {
	//滚动布局
	SwitchLayout switchLayout;

	//页面显示点图片
	ImageView[] mImageView;
	//子视图数量
	int mViewCount;
	//当前显示的视图页
	int mCurSel;
	//线性布局
	LinearLayout linearLayout;

	TextView next_register_btn;

	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead_page);
		init();
	}

	private void init() {
		mContext = this;
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		next_register_btn = (TextView) findViewById(R.id.next_register_btn);

		next_register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,LoginActivity.class);
				startActivity(intent);
				finish();
				CommonUtil.saveStatus(mContext,true);
			}
		});

		// Each page is paired with the dot at the same index in linearLayout, so the dot row needs
		// at least as many ImageView children as there are pages; the index is stored as the dot's
		// tag.
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			mImageView[i].setTag(i);
		}

		mCurSel = 0;
		// The disabled dot marks the current page, and page 0 is current at start, so at least one
		// page is required.
		mImageView[mCurSel].setEnabled(false);
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurPoint(int pos) {
		// Out-of-range positions and the current page are ignored, so exactly one dot stays
		// disabled.
		if (pos < 0 || pos > mViewCount - 1 || mCurSel == pos)
			return;
		mImageView[mCurSel].setEnabled(true);
		mImageView[pos].setEnabled(false);
		mCurSel = pos;
	}

	/**
	 * 实现OnViewChangeListener接口
	 */
	private class MOnViewChangeListener implements OnViewChangeListener {
		//滚动时调用接口，view当前显示的视图
		@Override
		public void onViewChange(int view) {
			System.out.println("view:--" + view);
			//当前引导点与要显示的视图不相等，更改引导点状态，
			if (view >= 0 && mCurSel != view) {
				// An index past the last page finishes the activity; setCurPoint then ignores that
				// index.
				if(view>mViewCount-1){
					System.out.println("finish activity");
					finish();
				}
				setCurPoint(view);

			}
		}

	}

	/**
	 * 实现OnClickListener 接口
	 */
	private class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in init gives the page index.
			int pos = (Integer) (v.getTag());
			System.out.println("pos:--" + pos);
			//设置引导点状态
			setCurPoint(pos);
			//滚动到当前视图页
			switchLayout.snapToScreen(pos);
		}

	}
}
