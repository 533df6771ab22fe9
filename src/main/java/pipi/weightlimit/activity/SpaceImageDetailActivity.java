/*
 * Shows one image full screen, from a local file path or a URL given in the Intent, and lets the
 * user save it. onCreate reads the is_url flag, then either path or url, hands the matching URI to
 * the shared image loader, and keeps the loading dialog up until the load completes, fails or is
 * cancelled. Only after a successful load does a long press open an action sheet whose single
 * entry writes the loaded bitmap to storage and asks the media scanner to index it. A tap on the
 * image or its container closes the screen.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 空间图片预览
 */
public class SpaceImageDetailActivity extends BaseActivity {

	private String mPath;
	private String mUrl;
	ImageView imageView = null;

	/**
	 * Chooses the source: true reads the url extra, false (the default) reads the path extra.
	 */
	private boolean mIsUrl = false;

	private PiPiLoadingDialog mPiPiLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_big);

		mPiPiLoadingDialog = new PiPiLoadingDialog(this);
		// Shown at once and again from onLoadingStarted; each end of loading dismisses it.
		mPiPiLoadingDialog.show();

		imageView = (ImageView) findViewById(R.id.activity_image_big_image);

		mIsUrl = getIntent().getBooleanExtra("is_url", false);

		if (mIsUrl == false) {
			mPath = getIntent().getStringExtra("path");
		} else {
			mUrl = getIntent().getStringExtra("url");
		}

		if(mIsUrl){
			ImageUtils.getImageLoader().displayImage(mUrl, imageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mPiPiLoadingDialog.show();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mPiPiLoadingDialog.dismiss();
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								View view, final Bitmap bitmap) {

							mPiPiLoadingDialog.dismiss();

							// The long press is set only here, so it opens the save sheet with the
							// bitmap the loader just delivered.
							view.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {

									showDialog(imageUri, bitmap);

									return true;
								}
							});
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mPiPiLoadingDialog.dismiss();
						}
					});

		}else{
			ImageUtils.getImageLoader().displayImage("file://" + mPath,
					imageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mPiPiLoadingDialog.show();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mPiPiLoadingDialog.dismiss();
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								View view, final Bitmap bitmap) {

							mPiPiLoadingDialog.dismiss();

							view.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {

									showDialog(imageUri, bitmap);

									return true;
								}
							});
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mPiPiLoadingDialog.dismiss();
						}
					});
		}
		
		// Taps on the image and on the layout both close the screen.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.activity_image_content_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}



	private void showDialog(final String imageUri, final Bitmap bitmap) {

		ActionSheetDialog dialog = new ActionSheetDialog(
				SpaceImageDetailActivity.this);
		dialog.builder();
		// Back cannot cancel the sheet, but a touch outside it can.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		dialog.addSheetItem("保存到本地", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {

						saveImage(imageUri, bitmap);
					}
				});

		dialog.show();

	}

	private void saveImage(String imageUri, Bitmap bitmap) {

		// The name comes from hashing the URI, so saving the same URI again reuses the same file
		// name.
		String saveImageName = new HashCodeFileNameGenerator()
				.generate(imageUri)
				+ ".jpeg";

		String folderPath;

		// On FROYO and later the file goes into the public Pictures folder under the app name;
		// otherwise into the app's own cache directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			folderPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getPath()
					+ "/"
					+ getResources().getString(R.string.app_name);

		} else {

			folderPath = StorageUtils.getOwnCacheDirectory(this,
					"pipifit/image").getPath();
		}
		File saveImageFile = AppUtil.saveFile(bitmap, saveImageName, folderPath);

		// A null file is treated as a failed save.
		if (saveImageFile != null) {

			AppUtil.showToast(SpaceImageDetailActivity.this, String.format(
					"%s%s/%s", "图片保存到", folderPath, saveImageName));

			// 通知图库更新
			Intent localIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The scan broadcast names the saved file by its file URI.
			Uri localUri = Uri.fromFile(saveImageFile);
			localIntent.setData(localUri);
			sendBroadcast(localIntent);

		} else {
			AppUtil.showToast(SpaceImageDetailActivity.this, "图片保存失败");
		}
	}
}
