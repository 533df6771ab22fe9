/*
 * Builds pickers that slide up from the bottom of the screen: a year-month-day date picker and a
 * single-list wheel picker. Each one hands its wheel view to showBottomDialog, which puts it
 * inside the pickerview_bottom_dialog layout in a full-width dialog pinned to the bottom. The
 * confirm button runs a picker-specific listener before dismissing.
 */
package pipi.weightlimit.pickerview.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.pickerview.TimePickerView;
import pipi.weightlimit.wheelview.cityview.ArrayWheelAdapter;
import pipi.weightlimit.wheelview.cityview.WheelView;
import pipi.weightlimit.wheelview.dateview.WheelMain;

/**
 * 从屏幕底部弹出的选择框: 顶部"取消"、"确定", 下面是滚轮。
 */
public class Util {

    /**
     * 选日期。date 为打开时选中的日期 (为 null 时用今天), 点"确定"后按 format 格式化回调。
     * type 目前只有 YEAR_MONTH_DAY: 年、月、日三个滚轮 (timepicker 布局), 年份到今年为止。
     */
    public static void alertTimerPicker(Context context, Date date, TimePickerView.Type type, final String format,
                                        final TimerPickerCallBack callBack) {
        View wheels = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
        final WheelMain wheelMain = new WheelMain(wheels);
        // The screen height in pixels is set on wheelMain before initDateTimePicker is called.
        wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar on the current date and time.
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar.MONTH is zero based, with 0 for January, and is passed on unchanged.
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        showBottomDialog(context, wheels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The wheel text is parsed with the fixed pattern yyyy-MM-dd and reformatted
                    // with the caller's format; for example, format "dd/MM/yyyy" turns
                    // "2020-03-05" into "05/03/2020". On a ParseException only a stack trace is
                    // printed, the callback is not called, and the dialog still closes.
                    Date selected = new SimpleDateFormat("yyyy-MM-dd").parse(wheelMain.getTime());
                    callBack.onTimeSelect(new SimpleDateFormat(format).format(selected));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从 list 中选一项, 打开时选中第 index 项; 点"确定"后回调选中项的下标。
     */
    public static void alertBottomWheelOption(Context context, ArrayList<?> list, int index,
                                              final OnWheelViewClick click) {
        final WheelView wheelView = new WheelView(context);
        ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(context, list.toArray());
        adapter.setTextSize(18);
        wheelView.setViewAdapter(adapter);
        // index is only the initial selection; the callback receives whatever position is current
        // when confirm is pressed.
        wheelView.setCurrentItem(index);

        showBottomDialog(context, wheelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onClick(v, wheelView.getCurrentItem());
            }
        });
    }

    /**
     * 弹出底部选择框; 点"确定"先执行 onSubmit 再关闭, 点"取消"直接关闭。
     */
    private static void showBottomDialog(Context context, View content, final View.OnClickListener onSubmit) {
        View view = LayoutInflater.from(context).inflate(R.layout.pickerview_bottom_dialog, null);
        ((FrameLayout) view.findViewById(R.id.pickerview_content)).addView(content);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touching outside, like the cancel button, closes the dialog without calling onSubmit.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout draw its own background, and bottom
        // gravity with full width makes the dialog a bottom sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.pickerview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.pickerview_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it reads the wheel state while the dialog
                // is still showing.
                onSubmit.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The enter animation is started on the inflated layout after the dialog is shown.
        view.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * 选好日期
     */
    public interface TimerPickerCallBack {
        void onTimeSelect(String time);
    }

    /**
     * 选好一项
     */
    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }
}
