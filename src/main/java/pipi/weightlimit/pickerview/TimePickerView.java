package pipi.weightlimit.pickerview;

/**
 * 时间选择器。这里只用到它的选择类型, 选择框本身由 pickerview.utils.Util.alertTimerPicker 弹出。
 */
public class TimePickerView {

    /**
     * 选择类型
     */
    public enum Type {
        /** 年、月、日 */
        YEAR_MONTH_DAY
    }
}
