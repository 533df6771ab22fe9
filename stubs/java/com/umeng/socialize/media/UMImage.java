// Stand-in for the umeng social SDK (not served by any registry): the image attached to a share, a bitmap or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private Bitmap mBitmap;
    private String mUrl;

    public UMImage(Context context, Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        this.mUrl = url;
    }
}
