// Stand-in for the AMap location SDK (not served by any registry): a location fix; none is ever made here.
package com.amap.api.location;

public class AMapLocation {
    private String mCity;

    public String getCity() {
        return mCity;
    }
}
