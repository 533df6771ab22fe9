/*
 * Shows an image in a FrameLayout that stacks a full-size GifView under a small badge ImageView at
 * the bottom right. setUrl and setUrlforHead request the image from PiPiImageManager and, if the
 * reply still matches the latest url, show it (rounded for heads) or the shared default logo when
 * it is null. setPath shows a local thumbnail instead. mUrl filters out late replies, and mOwnUrl
 * swaps in the default image while a different url loads.
 */
package pipi.weightlimit.model.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.InputStream;

import pipi.weightlimit.R;
import pipi.weightlimit.gifview.GifView;
import pipi.weightlimit.utils.BitmapUtil;

/*
图片显示view

PiPiImageManager：图片管理，图片下载与缓存
文件缓存目录：Environment.getExternalStorageDirectory().getPath() + "/pipifit/Avatars/"，其下：
* 对URL进行MD5，单独保存为同名文件
* table.dat：保存URL->文件的映射表
PiPiMultiMediaObject：图片内在表述对象
PiPiMultiMediaFactory：上述对象生成工厂
PiPiGifObject：GIF格式图片
PiPiMemoryImage：BMP格式图片

用法
(1) 下载至myView：
myView.setUrl(url)
(2) 显示本地图片：
myView.setPath(path)
*/

@SuppressLint("NewApi") 
public class PiPiMultiMediaView extends FrameLayout {
	
	public enum PiPiMediaType {
		PICTURE,
		GIF,
		VIDEO
	}
	private static final String TAG = "PiPiMultiMediaView";
	/**
	 * Static, so one decoded logo bitmap is shared by every view.
	 */
	private static PiPiMemoryImage mDefaultImage = null;

	private String mUrl;
	/**
	 * The url most recently requested; when a new url differs from it, the default image is shown
	 * until the reply arrives.
	 */
	private String mOwnUrl;

	private Context mContext;
	private GifView mGifView;
	private ImageView mTagView;
	private PiPiMediaType mMediaType;

	public PiPiMultiMediaView(Context context) {
		super(context);
		init(context);
	}

	public PiPiMultiMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PiPiMultiMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mGifView = new GifView(context);
		mGifView.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams pa = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGifView.setLayoutParams(pa);
		addView(mGifView);	
		// Added after the GifView so the FrameLayout draws the badge on top of the picture.
		mTagView = new ImageView(context);
		FrameLayout.LayoutParams pa2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pa2.setMargins(0, 0, 5, 5);
		pa2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		mTagView.setLayoutParams(pa2);
		addView(mTagView);
	}

	private void setMultiMedia(PiPiMultiMediaObject obj) {
		setMultiMedia(obj, true, false);
	}

	private void setMultiMediaforRound(PiPiMultiMediaObject obj) {
		setMultiMedia(obj, true, true);
	}

	private void setMultiMedia(PiPiMultiMediaObject obj, boolean isPlay, boolean isRound) {
		if (obj == null)
			return;
		
		MultiMediaType type = obj.getType();
		// GIF对象不在此处显示
		if (type != MultiMediaType.GIF) {
			PiPiMemoryImage img = null;
			// The cast holds because the factory maps every non-GIF type to PiPiMemoryImage, and
			// the default image is one too.
			img = (PiPiMemoryImage)obj;
			Bitmap bitmap = img.getBitmap();
			
			// A null or recycled bitmap is skipped and the previous picture stays on screen.
			if (bitmap != null && !bitmap.isRecycled()) {
				if(!isRound){	
					mGifView.setImg(bitmap);
				}else{
					// Rounding is applied each time the image is shown; the stored object keeps
					// its original bitmap.
					mGifView.setImg(BitmapUtil.toRoundCorner(mContext, bitmap));
				}
				
			}
		}
	}

	/*
	 * 显示本地图片
	 */
	public void setPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				// A null result throws at isRecycled and is swallowed along with any other
				// exception, leaving the current image.
				Bitmap bitmap = BitmapUtil.getImageThumbnail(path, 100, 150);
				if (!bitmap.isRecycled()) {
					mGifView.setImg(bitmap);
				}
			} catch (Exception e) {

			}
		
		}
	}

	public void setUrl(String imgUrl) {
		mUrl = imgUrl;
		// Plays and does not round; setUrlforHead is the rounding variant.
		setUrl(imgUrl, true, false);
	}

	public void setUrlforHead(String imgUrl) {
		mUrl = imgUrl;
		setUrl(imgUrl, true, true);
	}

	@SuppressWarnings("static-access")
	public void setUrl(final String imgUrl, final boolean isPlay, final boolean isRound) {
		if (imgUrl != null) {
			Log.d(TAG, this + "set url[" + imgUrl + "]");

			// mUrl holds the latest request. The callback compares against it, so a late reply for
			// an older url is ignored instead of replacing the newer one.
			mUrl = imgUrl;
			System.out.println("YKMultiMediaView mOwnUrl = " + mOwnUrl + "  imgUrl = " + imgUrl);
			// Example: a reused view showing A gets setUrl(B), so the default logo appears until B
			// arrives; calling setUrl(A) again keeps A on screen.
			if (mOwnUrl != null && !mOwnUrl.equals(imgUrl)) {
				setDefaultImage();
			}
			// When not playing, a gif url is not requested, and because this returns early mOwnUrl
			// is not updated.
			if (!isPlay && imgUrl.endsWith(".gif"))
				return;
			PiPiImageManager.getInstance().requestImage(imgUrl, new Callback() {
				@Override
				public void callback(PiPiImageTask task, PiPiMultiMediaObject obj) {
					Log.d(TAG, this + "download callback for url[" + imgUrl + "]  media object = " + obj);
					// Example: setUrl(A), then setUrl(B); if A's reply comes last, mUrl is B, so A
					// is dropped.
					if (!mUrl.equals(imgUrl))
						return;
					mGifView.setScaleType(ScaleType.CENTER_CROP);
					// A failed load shows the default logo.
					if (obj == null)
						setDefaultImage();
					else {
						if (isRound)
							setMultiMediaforRound(obj);
						else
							setMultiMedia(obj, isPlay, false);
					}
				}
			});
			mOwnUrl = imgUrl;
		}
	}

	public void setScaleType(ScaleType scaleType) {
		mGifView.setScaleType(scaleType);
	}

	private void setDefaultImage() {
		// Decoded once on first use; every call also sets the GifView's background colour behind
		// the logo.
		if (mDefaultImage == null) {
			mDefaultImage = new PiPiMemoryImage();
			mDefaultImage.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo));
		}
		mGifView.setScaleType(ScaleType.CENTER_CROP);
		mGifView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
		setMultiMedia(mDefaultImage);
	}

	public void setMediaType(PiPiMediaType mediaType) {
		mMediaType = mediaType;
		// GIF and VIDEO both show the same launcher icon as a badge; PICTURE or null hides it.
		if (mMediaType == PiPiMediaType.GIF) {
			mTagView.setVisibility(View.VISIBLE);
			// 动态显示GIF标志
			// 动态显示时使用，现用静态资源
			mTagView.setImageResource(R.mipmap.ic_launcher);

		} else if (mMediaType == PiPiMediaType.VIDEO) {
			mTagView.setVisibility(View.VISIBLE);
			// 动态显示视频标签
			// 动态显示时使用，现用静态资源
			mTagView.setImageResource(R.mipmap.ic_launcher);
		} else {
			mTagView.setVisibility(View.GONE);
		}
	}


	public void setImgResouceForGifView(int imgResouce){
		mGifView.setImageResource(imgResouce);
	}
	
	public void setResouceForGifView(int imgResouce){
		mGifView.setResouceForGifView(imgResouce);
	}
	public void setIsForGifView(InputStream is){
		mGifView.setIsForGifView(is);
	}
	
	public void setBitmapForGifView(Bitmap bitmap){
		mGifView.setBitmapForGifView(bitmap);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
