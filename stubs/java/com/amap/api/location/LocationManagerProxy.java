// Stand-in for the AMap location SDK (not served by any registry): no location service can be reached here, so a
// request reports "no fix" (a null location) once to its listener on the main thread, unless removed first.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged((AMapLocation) null);
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destory() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
