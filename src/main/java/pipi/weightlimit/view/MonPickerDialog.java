/*
 * Builds a normal DatePickerDialog and, when the picker has a system day field, hides it, leaving
 * only year and month.
 */
package pipi.weightlimit.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选年月的日期对话框: 普通 DatePickerDialog 隐去"日"一栏 (滚轮样式的主题下才有单独的日栏)。
 * 取值仍用 getDatePicker().getYear() / getMonth()。
 */
public class MonPickerDialog extends DatePickerDialog {

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener,
                           int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        // The id is looked up in the platform's resources at run time; when no such view exists in
        // the picker, nothing is hidden.
        View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
