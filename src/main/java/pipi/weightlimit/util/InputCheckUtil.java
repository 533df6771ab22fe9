/*
 * Validates form input strings one field at a time. Each check returns a boxed Boolean: true when
 * the value passes, or false after it has already shown the user why. Most fields report the
 * reason with a short Toast; the password-change, reset and generic null checks use a
 * MessageDialog through DialogUtil. All checks except the reset check call trim() on their input
 * first, so a null argument throws NullPointerException. Trimming is used only for the emptiness
 * test.
 */
package pipi.weightlimit.util;

import android.content.Context;
import android.widget.Toast;

import pipi.weightlimit.R;

/**
 * 检查输入的值是否合法
 */
public class InputCheckUtil {

    /**
     * 检查电话号码
     */
    public static Boolean checkPhoneNumber(Context context, String phoneNum) {
        // Blank input is rejected first. Otherwise the number is accepted if it matches any one of
        // five prefix patterns, and the format error is shown only when all five fail.
        Boolean b;
        if ("".equals(phoneNum.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_phone_number_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else if (!phoneNum.matches("^1(3[0-9]|5[0-35-9]|8[025-9])\\d{8}$") && !phoneNum.matches("^1(34[0-8]|(3[5-9]|47|5[0127-9]|78|8[23478])\\d)\\d{7}$") && !phoneNum.matches("^1(3[0-2]|45|5[256]|76|8[56])\\d{8}$") && !phoneNum.matches("^1((33|53|7[37]|8[019])[0-9]|349)\\d{7}$") && !phoneNum.matches("^1(74)\\d{8}$")) {
            // Example: "13812345678" matches the first pattern (1, then 38, then eight digits), so
            // it passes. Every pattern fixes the length at 11 digits. The patterns test the
            // untrimmed string, so leading or trailing spaces cause a failure.
            Toast.makeText(context, context.getResources().getString(R.string.message_phone_number_error), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }

        return b;
    }

    /**
     * 检查密码
     */
    public static Boolean checkPassword(Context context, String pwd) {
        Boolean b;
        if ("".equals(pwd.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_password_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else if (!pwd.matches("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,18}$")) {
            // Requires 6 to 18 ASCII letters or digits, with at least one letter and one digit.
            // "abc123" passes, "123456" fails because it has no letter, and "abc_12" fails on the
            // underscore.
            Toast.makeText(context, context.getResources().getString(R.string.message_password_error), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查验证码
     */
    public static Boolean checkVerifyNum(Context context, String verifyNumber) {
        Boolean b;
        if ("".equals(verifyNumber.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_verifynum_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else if (verifyNumber.length() != 4) {
            // Only the length is checked, and on the untrimmed string: exactly 4 characters of any
            // kind, so "12a4" passes.
            Toast.makeText(context, context.getResources().getString(R.string.message_verifynum_error), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查真实姓名
     */
    public static Boolean checkRealName(Context context, String realname) {
        Boolean b;
        if ("".equals(realname.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_realname_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else if (realname.length() < 2) {
            // The length is counted on the untrimmed string. One character is rejected; two or
            // more pass.
            Toast.makeText(context, context.getResources().getString(R.string.message_realname_error), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查身高
     */
    public static Boolean checkHeight(Context context, String height) {
        Boolean b;
        if ("".equals(height.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_height_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            try {
                // Integer.parseInt does not trim and accepts no decimal point. "175.5" or " 175"
                // therefore lands in the catch block and shows the same error as an out-of-range
                // value.
                int height_int = Integer.parseInt(height);
                // The bounds are inclusive: 100 and 220 pass, while 99 and 221 fail.
                if (height_int < 100 || height_int > 220) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_height_error), Toast.LENGTH_SHORT).show();
                    // Returns at once and skips the b = true below. The assignment only supplies
                    // the value that is returned.
                    return b = false;
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.message_height_error), Toast.LENGTH_SHORT).show();
                return b = false;
            }
            b = true;
        }
        return b;
    }

    /**
     * 检查体重
     */
    public static Boolean checkWeight(Context context, String weight) {
        Boolean b;
        if ("".equals(weight.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_weight_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            try {
                // Float.valueOf accepts decimals, so "70.5" parses. The bounds are inclusive, so
                // 35 and 200 both pass.
                float weight_float = Float.valueOf(weight);
                if (weight_float < 35|| weight_float > 200) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_weight_error), Toast.LENGTH_SHORT).show();
                    return b = false;
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.message_weight_error), Toast.LENGTH_SHORT).show();
                return b = false;
            }
            b = true;
        }
        return b;
    }

    /**
     * 检查生日
     */
    public static Boolean checkBirthday(Context context, String birthday) {
        Boolean b;
        if ("".equals(birthday.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_birthday_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            // Only emptiness is checked. Any non-blank text passes, whatever date format it uses.
            b = true;
        }
        return b;
    }

    /**
     * 检查用户昵称
     */
    public static Boolean checkNickname(Context context, String nickname) {
        Boolean b;
        if ("".equals(nickname.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_nickname_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查用户昵称
     */
    public static Boolean checkPersonalNickname(Context context, String nickname) {
        // Same test as checkNickname; only the message resource shown on failure differs.
        Boolean b;
        if ("".equals(nickname.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_personal_nickname_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查学校
     */
    public static Boolean checkSchool(Context context, String school) {
        Boolean b;
        if ("".equals(school.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_school_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查邮箱
     */
    public static Boolean checkEmail(Context context, String email) {
        Boolean b;
        if ("".equals(email.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_email_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else if (!email.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
            Toast.makeText(context, context.getResources().getString(R.string.message_email_error), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }


    /**
     * 检查在校状态
     */
    public static Boolean checkLifeStatus(Context context, String lifeStatus) {
        Boolean b;
        if ("".equals(lifeStatus.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_lifeStatus_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查所在城市
     */
    public static Boolean checkCity(Context context, String city) {
        Boolean b;
        if ("".equals(city.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.message_city_null), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查更改密码
     */
    public static Boolean checkChangePassword(Context context, String pwd, String message1, String message2) {
        // Starts as false, so the two failure branches need no assignment. The caller supplies
        // both dialog texts, one for blank input and one for bad format. The format rule is the
        // same as in checkPassword.
        Boolean b = false;
        if ("".equals(pwd.trim())) {
            // A failure here shows a MessageDialog instead of a Toast.
            DialogUtil.serverErrorDialogShow(context, message1);
        } else if (!pwd.matches("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,18}$")) {
            DialogUtil.serverErrorDialogShow(context, message2);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查重置密码
     */
    public static Boolean checkresertPassword(Context context, String pwd, String repwd) {
        Boolean b;
        // An exact, case-sensitive comparison with no trimming. A null pwd throws an exception,
        // while a null repwd simply fails the match.
        if (!pwd.equals(repwd)) {
            DialogUtil.serverErrorDialogShow(context, context.getResources().getString(R.string.message_change_password_value_error));
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 检查是否为空
     */
    public static Boolean checkNull(Context context, String parm, String msg) {
        // A generic blank check. The error text comes from the caller and is shown in a dialog.
        Boolean b;
        if ("".equals(parm.trim())) {
            DialogUtil.serverErrorDialogShow(context, msg);
            b = false;
        } else {
            b = true;
        }
        return b;
    }


}
