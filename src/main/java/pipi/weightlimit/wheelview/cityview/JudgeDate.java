/*
 * Checks whether a whole string is a date in a given SimpleDateFormat pattern.
 */
package pipi.weightlimit.wheelview.cityview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为某个格式的日期
 */
public class JudgeDate {

    /**
     * 按 format 严格解析 (如 "2016-02-30" 不算 "yyyy-MM-dd" 的日期), 整串都能解析才返回 true。
     */
    public static boolean isDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // Checking the parse position rejects trailing text, so "2016-02-05x" fails for
        // "yyyy-MM-dd" even though its prefix parses.
        return dateFormat.parse(date, position) != null && position.getIndex() == date.length();
    }
}
