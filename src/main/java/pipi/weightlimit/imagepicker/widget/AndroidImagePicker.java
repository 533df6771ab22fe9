/*
 * Singleton that holds the picking mode and the result listeners, which ImagesGridActivity reads
 * and calls. pickMulti records its settings and opens the grid. pickAndCrop only records its
 * settings and leaves opening the grid to the caller. Each listener is delivered at most once and
 * then cleared. The select limit, default 9, stays in effect until changed, and the camera flag is
 * set again on each pick.
 */
package pipi.weightlimit.imagepicker.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.List;

import pipi.weightlimit.imagepicker.bean.ImageItem;
import pipi.weightlimit.imagepicker.ui.ImagesGridActivity;

/**
 * 从相册选图 (单例)。选图界面是 ImagesGridActivity, 选好后通过这里登记的监听返回结果:
 * - pickMulti: 多选, 最多 setSelectLimit 张, 直接打开选图界面;
 * - pickAndCrop: 单选并裁成正方形 (如头像), 只登记监听与裁剪尺寸, 由调用方随后打开 ImagesGridActivity。
 */
public class AndroidImagePicker {

	private static AndroidImagePicker mInstance;

	private int mSelectLimit = 9;
	private boolean mShowCamera;
	private boolean mIsCrop;
	private int mCropSize;
	private OnImagePickCompleteListener mPickListener;
	private OnImageCropCompleteListener mCropListener;

	/**
	 * Created on first call and shared by every later caller.
	 */
	public static AndroidImagePicker getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidImagePicker();
		}
		return mInstance;
	}

	/**
	 * 多选时最多选几张
	 */
	public void setSelectLimit(int limit) {
		mSelectLimit = limit;
	}

	public int getSelectLimit() {
		return mSelectLimit;
	}

	/**
	 * 选图界面的第一格是否为拍照
	 */
	public boolean isShowCamera() {
		return mShowCamera;
	}

	/**
	 * 单选裁剪模式
	 */
	public boolean isCrop() {
		return mIsCrop;
	}

	public int getCropSize() {
		return mCropSize;
	}

	public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
		mShowCamera = showCamera;
		// Clearing the crop flag makes the grid show the "Done" button and collect several images.
		mIsCrop = false;
		mPickListener = listener;
		activity.startActivity(new Intent(activity, ImagesGridActivity.class));
	}

	/**
	 * @param cropSize 裁出的正方形边长 (像素)
	 */
	public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
		mShowCamera = showCamera;
		mIsCrop = true;
		// The grid reads mCropSize when cropping, so it must be set before the grid opens.
		mCropSize = cropSize;
		mCropListener = listener;
	}

	/**
	 * 选图界面选好多张图后调用
	 */
	public void notifyImagePickComplete(List<ImageItem> items) {
		if (mPickListener != null) {
			mPickListener.onImagePickComplete(items);
			// Cleared after delivery, so a second completion for the same pick is dropped.
			mPickListener = null;
		}
	}

	/**
	 * 选图界面裁好图后调用
	 */
	public void notifyImageCropComplete(Bitmap bmp, float ratio, String path) {
		if (mCropListener != null) {
			mCropListener.onImageCropComplete(bmp, ratio, path);
			// Cleared after delivery, just like the pick listener.
			mCropListener = null;
		}
	}

	public interface OnImagePickCompleteListener {
		void onImagePickComplete(List<ImageItem> items);
	}

	public interface OnImageCropCompleteListener {
		/**
		 * @param bmp   裁好的正方形图
		 * @param ratio 裁出的图与原图中所取正方形的边长之比
		 * @param path  原图路径
		 */
		void onImageCropComplete(Bitmap bmp, float ratio, String path);
	}
}
