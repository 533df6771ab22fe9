// Stand-in for the Tencent WeChat SDK (not served by any registry): the calls the app makes on the WeChat API.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
