/*
 * Carries the outcome of a request: a success flag that starts false and is set by succeed() or
 * fail(), plus a message that starts as an empty string.
 */
package pipi.weightlimit.model.base;

/**
 * 请求结果: 成功标志和提示信息
 */
public class PiPiResult {

    private boolean mSucceeded = false;
    private Object mMessage = "";

    public boolean isSucceeded() {
        return mSucceeded;
    }

    public void succeed() {
        mSucceeded = true;
    }

    public void fail() {
        mSucceeded = false;
    }

    public Object getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "PiPiResult{succeeded=" + mSucceeded + ", message=" + mMessage + "}";
    }
}
