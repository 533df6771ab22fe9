// Stand-in for the Tencent WeChat SDK (not served by any registry): there is no WeChat app here, so a payment request
// is never handed on and nothing is ever paid; paid state can only come from the server's order status.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** Nothing is sent: returns false and the order stays unpaid. */
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
