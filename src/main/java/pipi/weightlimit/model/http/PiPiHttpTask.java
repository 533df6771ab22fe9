/*
 * Holds the library's request handle so that a caller can cancel a running request; cancel does
 * nothing until AsyncHttpMethod has set the handle.
 */
package pipi.weightlimit.model.http;

import com.loopj.android.http.RequestHandle;

import pipi.weightlimit.model.base.PiPiTask;

/**
 * 一个进行中的 HTTP 请求
 */
public class PiPiHttpTask extends PiPiTask {

    private RequestHandle mHandle;

    void setHandle(RequestHandle handle) {
        mHandle = handle;
    }

    public void cancel() {
        if (mHandle != null) {
            mHandle.cancel(true);
        }
    }
}
