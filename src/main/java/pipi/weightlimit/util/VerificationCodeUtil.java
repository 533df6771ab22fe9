/*
 * Declares one private BaseActivity field, initialized to null, and nothing else.
 */
package pipi.weightlimit.util;

import pipi.weightlimit.BaseActivity;

/**
 * 获取验证码的帮助方法
 */
public class VerificationCodeUtil {
    private BaseActivity activity = null;
}
