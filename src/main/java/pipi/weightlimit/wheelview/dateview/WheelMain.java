/*
 * Fills three wheels in a given view with years, months and days, and keeps the day wheel's length
 * matching the selected year and month. initDateTimePicker must run first. It finds the wheels,
 * builds the year and month adapters, selects the given date, then registers one listener on the
 * year and month wheels that rebuilds the day adapter. getTime reads the three current indexes
 * back as a date string.
 */
package pipi.weightlimit.wheelview.dateview;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

import pipi.weightlimit.R;
import pipi.weightlimit.wheelview.cityview.ArrayWheelAdapter;
import pipi.weightlimit.wheelview.cityview.OnWheelChangedListener;
import pipi.weightlimit.wheelview.cityview.WheelView;

/**
 * 给定视图 (timepicker 布局) 里 id 为 year、month、day 的三个滚轮, 用来选生日。
 * 年份从 START_YEAR 到今年; 换年或换月时日的个数跟着变。getTime() 返回 "yyyy-MM-dd"。
 * 使用前先给 screenheight 赋屏幕高度, 字号按它算。
 */
public class WheelMain {

    private static final int START_YEAR = 1900;

    /** 屏幕高度 (像素) */
    public int screenheight;

    private View view;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    public WheelMain(View view) {
        this.view = view;
    }

    /**
     * @param year  年
     * @param month 月, 从 0 开始 (同 Calendar.MONTH)
     * @param day   日
     */
    public void initDateTimePicker(int year, int month, int day) {
        Context context = view.getContext();
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        // 字号为屏幕高度的 3%, 换成 sp
        final int textSize = (int) (screenheight * 3 / 100 / context.getResources().getDisplayMetrics().scaledDensity);

        wvYear = view.findViewById(R.id.year);
        wvMonth = view.findViewById(R.id.month);
        wvDay = view.findViewById(R.id.day);

        // Years run from 1900 through the current year inclusive, and index i is year 1900 + i.
        String[] years = new String[endYear - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (START_YEAR + i) + "年";
        }
        ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(context, years);
        // textSize is screen height * 3 / 100 in whole pixels, divided by scaledDensity; 1920 px
        // at 3.0 gives 57 / 3.0 = 19 sp.
        yearAdapter.setTextSize(textSize);
        wvYear.setViewAdapter(yearAdapter);

        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = (i + 1) + "月";
        }
        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(context, months);
        monthAdapter.setTextSize(textSize);
        wvMonth.setViewAdapter(monthAdapter);

        // Year and month are selected before updateDays so the day count fits the given date.
        // Out-of-range values leave the wheel's previous index.
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(month);
        updateDays(textSize);
        // Days are 1-based, so day 5 is index 4.
        wvDay.setCurrentItem(day - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(textSize);
            }
        };
        // Listeners are added after the initial selection, so those setCurrentItem calls do not
        // rebuild the days a second time.
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);
    }

    /**
     * 按当前年月重设日的个数, 原来的日超出时取该月最后一天
     */
    private void updateDays(int textSize) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time of day and the other fields from getInstance, so only the year,
        // the month and day 1 count.
        calendar.clear();
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[maxDay];
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "日";
        }
        // The old day index is read before the adapter changes and then clamped: day 31 moved to
        // April (30 days) becomes day 30, and 29 Feb moved to 2001 becomes 28 Feb.
        int current = wvDay.getCurrentItem();
        ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(view.getContext(), days);
        dayAdapter.setTextSize(textSize);
        wvDay.setViewAdapter(dayAdapter);
        wvDay.setCurrentItem(Math.min(current, maxDay - 1));
    }

    /**
     * 选中的日期, 如 "1990-03-05"
     */
    public String getTime() {
        int year = START_YEAR + wvYear.getCurrentItem();
        int month = wvMonth.getCurrentItem() + 1;
        int day = wvDay.getCurrentItem() + 1;
        // Month and day are zero-padded to two digits.
        return String.format("%d-%02d-%02d", year, month, day);
    }
}
