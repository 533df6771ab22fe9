package pipi.weightlimit.util;

import android.os.CountDownTimer;

/**
 * 倒计时（获取验证码按钮），用法同 android.os.CountDownTimer
 */
public abstract class CountDownTimerUtil extends CountDownTimer {

    /**
     * @param millisInFuture    总时长
     * @param countDownInterval 计时的时间间隔
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
