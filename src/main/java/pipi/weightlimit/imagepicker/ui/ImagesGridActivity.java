/*
 * Lists every MediaStore image path, newest first, in a three-column grid; when the picker asks
 * for it, the first cell is a camera cell. Mode and limits come from the AndroidImagePicker
 * singleton. In multi-select mode taps toggle items in mSelected, and "Done" hands the picker a
 * copy of the selection. In crop mode, a tapped image or a new camera photo is cropped to a square
 * and returned at once. The camera cell shifts every image position by one, and the adapter and
 * the click handler apply that same shift.
 */
package pipi.weightlimit.imagepicker.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.imagepicker.bean.ImageItem;
import pipi.weightlimit.imagepicker.bean.ImageSet;
import pipi.weightlimit.imagepicker.impl.DataSource;
import pipi.weightlimit.imagepicker.impl.OnImagesLoadedListener;
import pipi.weightlimit.imagepicker.widget.AndroidImagePicker;
import pipi.weightlimit.imagepicker.widget.ImgLoader;
import pipi.weightlimit.utils.ImageUtils;

/**
 * 选图界面: 按时间倒序列出相册 (MediaStore) 里的全部图片, 可带一个拍照格。
 * 多选模式下点图选中/取消 (最多 AndroidImagePicker.getSelectLimit() 张), 点"完成"返回所选;
 * 裁剪模式下点一张图 (或拍一张) 即把它裁成正方形返回。结果都经 AndroidImagePicker 的监听送回。
 */
public class ImagesGridActivity extends Activity implements OnImagesLoadedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code that matches the camera result in onActivityResult.
     */
    private static final int REQ_CAMERA = 1431;
    private static final int COLUMNS = 3;

    private AndroidImagePicker mPicker;
    /**
     * Replaced outright in onImagesLoaded by the list of the first image set.
     */
    private List<ImageItem> mImages = new ArrayList<ImageItem>();
    /**
     * ImageItem does not override equals, so contains and remove match only the same objects taken
     * from mImages.
     */
    private List<ImageItem> mSelected = new ArrayList<ImageItem>();
    private ImageAdapter mAdapter;
    private TextView mCompleteBtn;
    private ImgLoader mImgLoader;
    private int mItemSize;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the planned camera file when the activity is recreated while the camera app is
        // open, so onActivityResult can still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            mCameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.imagepicker_images_grid);
        mPicker = AndroidImagePicker.getInstance();
        // Cells are square, one third of the screen width; for example, a 1080 px width gives 360
        // px cells.
        mItemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        mImgLoader = new ImgLoader() {
            @Override
            public void onPresentImage(ImageView imageView, String path, int width) {
                // The width argument is not used; the image loads from a file URI built from the
                // path.
                ImageUtils.getImageLoader().displayImage(Uri.fromFile(new File(path)).toString(), imageView);
            }
        };

        findViewById(R.id.imagepicker_back).setOnClickListener(this);
        mCompleteBtn = findViewById(R.id.imagepicker_complete);
        mCompleteBtn.setOnClickListener(this);
        // In crop mode a single tap returns immediately, so the "Done" button is hidden.
        mCompleteBtn.setVisibility(mPicker.isCrop() ? View.GONE : View.VISIBLE);
        updateCompleteText();

        GridView gridView = findViewById(R.id.imagepicker_grid);
        mAdapter = new ImageAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);

        // The query runs inside this call, so the grid is filled before onCreate returns.
        new LocalDataSource(getContentResolver()).provideMediaItems(this);
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSets) {
        // Only the first set is used, and LocalDataSource always supplies exactly one set.
        mImages = imageSets.get(0).imageItems;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagepicker_back:
                finish();
                break;
            case R.id.imagepicker_complete:
                if (mSelected.isEmpty()) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    // A copy is passed, so later changes to mSelected do not reach the listener.
                    mPicker.notifyImagePickComplete(new ArrayList<ImageItem>(mSelected));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mPicker.isShowCamera()) {
            if (position == 0) {
                takePicture();
                return;
            }
            // Removes the camera cell's offset so the position indexes mImages.
            position--;
        }
        ImageItem item = mImages.get(position);
        if (mPicker.isCrop()) {
            cropAndReturn(item.path);
        } else if (mSelected.contains(item)) {
            mSelected.remove(item);
            mAdapter.notifyDataSetChanged();
            updateCompleteText();
        } else if (mSelected.size() >= mPicker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + mPicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(item);
            mAdapter.notifyDataSetChanged();
            updateCompleteText();
        }
    }

    private void updateCompleteText() {
        mCompleteBtn.setText("完成(" + mSelected.size() + "/" + mPicker.getSelectLimit() + ")");
    }

    /**
     * 拍照存到外部存储的 pipifit 目录
     */
    private void takePicture() {
        File dir = new File(Environment.getExternalStorageDirectory(), "pipifit");
        dir.mkdirs();
        // The file name is the current time in milliseconds. The field is kept, and saved across
        // recreation, because the camera writes to this path.
        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQ_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString("cameraFile", mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
            // mCameraFile is either set by takePicture or restored in onCreate from the saved
            // state.
            String path = mCameraFile.getAbsolutePath();
            if (mPicker.isCrop()) {
                cropAndReturn(path);
            } else {
                List<ImageItem> items = new ArrayList<ImageItem>();
                items.add(new ImageItem(path));
                mPicker.notifyImagePickComplete(items);
                finish();
            }
        }
    }

    /**
     * 取图片中间最大的正方形, 缩成 cropSize 见方, 连同原图路径返回。
     */
    private void cropAndReturn(String path) {
        int cropSize = mPicker.getCropSize();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only decode reads the size without loading pixels. A side of 0 or less means
        // the file could not be decoded.
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
            return;
        }
        // 先按 2 的幂缩小读入, 读入的正方形边长仍不小于 cropSize
        int sampleSize = 1;
        // The sample size doubles while the downsampled side stays at least cropSize. For example,
        // side 4000 and cropSize 300 go through 2000, 1000 and 500, then stop before 250, giving
        // 8.
        while (side / (sampleSize * 2) >= cropSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // The largest centered square is cut from the decoded bitmap and then scaled to exactly
        // cropSize.
        int decodedSide = Math.min(decoded.getWidth(), decoded.getHeight());
        Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - decodedSide) / 2,
                (decoded.getHeight() - decodedSide) / 2, decodedSide, decodedSide);
        Bitmap bitmap = Bitmap.createScaledBitmap(square, cropSize, cropSize, true);
        // The ratio is measured against the original, unsampled side; for example, 300 / 4000 =
        // 0.075.
        mPicker.notifyImageCropComplete(bitmap, (float) cropSize / side, path);
        finish();
    }

    /**
     * 图片格子; 开了拍照时第 0 格是"拍照"
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell is counted when the camera cell is shown.
            return mImages.size() + (mPicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built on every call and convertView is ignored; each cell is mItemSize
            // tall.
            FrameLayout layout = new FrameLayout(ImagesGridActivity.this);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
            if (mPicker.isShowCamera()) {
                if (position == 0) {
                    TextView camera = new TextView(ImagesGridActivity.this);
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(0xFF444444);
                    camera.setTextColor(0xFFFFFFFF);
                    camera.setText("拍照");
                    layout.addView(camera);
                    return layout;
                }
                position--;
            }
            ImageItem item = mImages.get(position);
            ImageView imageView = new ImageView(ImagesGridActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView);
            mImgLoader.onPresentImage(imageView, item.path, mItemSize);
            // Selected images get a translucent overlay with a check mark on top of the picture.
            if (mSelected.contains(item)) {
                TextView mark = new TextView(ImagesGridActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setBackgroundColor(0x884DC7A0);
                mark.setTextColor(0xFFFFFFFF);
                mark.setTextSize(24);
                mark.setText("✓");
                layout.addView(mark);
            }
            return layout;
        }
    }

    /**
     * 从 MediaStore 读出全部图片, 作为一个图片集 ("所有图片") 交给监听。
     */
    private static class LocalDataSource implements DataSource {
        private ContentResolver mResolver;

        LocalDataSource(ContentResolver resolver) {
            mResolver = resolver;
        }

        @Override
        public void provideMediaItems(OnImagesLoadedListener listener) {
            ImageSet all = new ImageSet();
            all.name = "所有图片";
            all.path = "/";
            all.imageItems = new ArrayList<ImageItem>();
            // Only the file path column is read, sorted by date added, newest first.
            Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    all.imageItems.add(new ImageItem(cursor.getString(0)));
                }
                cursor.close();
            }
            if (!all.imageItems.isEmpty()) {
                // The newest image becomes the cover; with no images, the cover stays unset.
                all.cover = all.imageItems.get(0);
            }
            List<ImageSet> imageSets = new ArrayList<ImageSet>();
            imageSets.add(all);
            listener.onImagesLoaded(imageSets);
        }
    }
}
