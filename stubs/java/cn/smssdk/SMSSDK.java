// Stand-in for the MobTech SMS SDK (not served by any registry): no SMS service can be reached here, so every
// request reports failure to the registered handlers, on the main thread, with a Throwable whose message is
// JSON with a "detail" text.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 0;
    private static final int RESULT_ERROR = 1;

    private static final String ERROR_MESSAGE = "{\"detail\":\"短信验证服务不可用\"}";

    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone, Object extra) {
        reportError(EVENT_GET_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        reportError(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    private static void reportError(final int event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EventHandler> handlers;
                synchronized (sHandlers) {
                    handlers = new ArrayList<EventHandler>(sHandlers);
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, RESULT_ERROR, new Throwable(ERROR_MESSAGE));
                }
            }
        });
    }
}
