package pipi.weightlimit.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * GroupAvatarView 的适配器: 生成每个小头像的 ImageView, 并把一条数据显示到它上面。
 */
public abstract class GroupAvatarViewAdapter<T> {

    /**
     * 把一条数据 (如头像地址) 显示到 imageView 上
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /**
     * 生成一个小头像, 默认按中心裁剪填满
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
