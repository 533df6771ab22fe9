/*
 * Picks one Universal Image Loader displayer in the constructor, either rounded corners or a full
 * circle. Every display call is then passed on unchanged to that displayer.
 */
package pipi.weightlimit.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 头像显示: 按给定半径(像素)画圆角; 半径为 0 时画成圆形, 头像都这样用.
 */
public class Displayer implements BitmapDisplayer {

    private final BitmapDisplayer mDisplayer;

    public Displayer(int radius) {
        // Any radius of zero or below selects the circle, so ImageUtils passes 0 for avatars.
        if (radius > 0) {
            mDisplayer = new RoundedBitmapDisplayer(radius);
        } else {
            mDisplayer = new CircleBitmapDisplayer();
        }
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        mDisplayer.display(bitmap, imageAware, loadedFrom);
    }
}
