/*
 * Shows a horizontal strip with one tappable cell per calendar day between two dates. setDate()
 * must run first. It rebuilds the cells, tags each cell with its local-midnight millis, and works
 * out a scroll offset. Tapping a cell highlights it and passes that millis to the listener.
 * setSelect() scrolls by a day count and highlights the cell whose tag matches.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.utils.PiPiUtil;

public class PiPiSelectDateScrollView extends HorizontalScrollView implements View.OnClickListener {
	/**
	 * 24 hours of elapsed time, not one calendar day; the day loop in setDate() steps by calendar day.
	 */
	private static final long DAY_MILLSECONDS = 24 * 60 * 60 * 1000L;
	private LinearLayout mContent;
	private Context mContext;
	private long mStartTime;
	/**
	 * The value getOffset() reports, computed in setDate(). It stays 0 until setDate() runs.
	 */
	private int mOffset;
	private OnDateSelectedListener mListener;
	private View mCurrentView;
	/**
	 * One static formatter is shared by all instances and uses the default locale.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("M月d日");

	public PiPiSelectDateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PiPiSelectDateScrollView(Context context) {
		super(context);
		init(context);
	}

	public PiPiSelectDateScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		System.out.println("bbbbbb");
		setHorizontalScrollBarEnabled(false);
		mContext = context;
		mContent = new LinearLayout(context);
		mContent.setBackgroundColor(0x00000000);
		mContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mContent);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		mListener = l;
	}

	public void setDate(long startDate, long endDate) {
		// Clears the earlier cells so that repeated calls rebuild the strip instead of appending
		// to it.
		mContent.removeAllViews();
		mStartTime = startDate;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(startDate));
		// Truncating to local midnight makes each cell's tag match the midnight value that
		// setSelect() later looks up.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long startMillSeconds = calendar.getTimeInMillis();
		calendar.setTime(new Date(endDate));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long endsMillSeconds = calendar.getTimeInMillis();

		int width = PiPiUtil.getScreenWidth(mContext);
		// For example, a 1080 px screen gives 1080/5 - 1 - 10 = 205 px per cell, so about five
		// cells fit across.
		int itemWidth = width / 5 - 1 - 10;
		int totalWidth = 0;
		View tmpView = null;
		calendar.setTimeInMillis(startMillSeconds);
		// Steps one calendar day at a time and includes the end day. If the end date is before the
		// start date, no cells are added and mCurrentView becomes null.
		for(long time = startMillSeconds; time <= endsMillSeconds; calendar.add(Calendar.DAY_OF_MONTH, 1), time = calendar.getTimeInMillis()) {
			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, 90);
			param.gravity = Gravity.CENTER_VERTICAL;
			param.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(param);
			tv.setTextColor(0xff564f5f);
			tv.setBackgroundColor(0xffffffff);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);

			Date date = new Date(time);
			tv.setText(format.format(date));
			// The boxed Long tag is read back in onClick() and matched by findViewWithTag() in
			// setSelect().
			tv.setTag(time);
			tv.setOnClickListener(this);
			// A separator goes before each cell whose day is more than 24 hours before the final
			// day, so the last two cells get none.
			if (time < endsMillSeconds - DAY_MILLSECONDS) {
				// add seperator
				View seperator = new View(mContext);
				seperator.setBackgroundColor(0xffe5e5e5);
				LinearLayout.LayoutParams seperatorParam = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				seperatorParam.setMargins(0, 40, 0, 40);
				seperator.setLayoutParams(seperatorParam);
				mContent.addView(seperator);
			}
			mContent.addView(tv);
			tmpView = tv;
			// Adds 10 px for the 5 px left and right margins. The 1 px separators are not counted.
			totalWidth += (itemWidth + 10);
		}
		// Highlighting later clears this view's background, so the first highlight turns the last
		// cell transparent.
		mCurrentView = tmpView;
		// For example, 7 cells at 215 px give 1505 - 1080 + 120 = 545.
		mOffset = totalWidth - width + 120;
	}

	public int getOffset() {
		return mOffset;
	}

	@Override
	public void onClick(View v) {
		// Every cell built in setDate() has a Long tag, so this cast holds for those cells.
		Long time = (Long)v.getTag();
		setCurrentView(v);
		mCurrentView = v;
		if (null != mListener) {
			mListener.onDateSelected(time);
		}
	}

	private void setCurrentView(View v) {
		if (null != mCurrentView) {
			mCurrentView.setBackgroundColor(0x00000000);
		}
		// The previous view is set to transparent before the new one gets the selected background.
		v.setBackgroundResource(R.mipmap.scrollview_selected_bg);
	}

	public void setSelect(long date) {
		// Uses the raw start time passed to setDate(), not the midnight value. For example, a date
		// 3 days later gives index 3, so the strip scrolls 3 * 205 = 615 px.
		long index = (date - mStartTime) / DAY_MILLSECONDS;
		int width = PiPiUtil.getScreenWidth(mContext);
		int itemWidth = width / 5 - 1 - 10;
		int distance = (int)index * itemWidth;
		// scrollBy moves relative to the current position, so calling this repeatedly adds up the
		// scrolls.
		scrollBy(distance, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long time = calendar.getTimeInMillis();
		// The long is autoboxed to a Long, and findViewWithTag matches tags with equals. Dates
		// outside the built range find nothing, so nothing is highlighted.
		View v = findViewWithTag(time);
		if (null != v) {
			setCurrentView(v);
		}

	}

	public interface OnDateSelectedListener {
		void onDateSelected(long time);
	}
}
