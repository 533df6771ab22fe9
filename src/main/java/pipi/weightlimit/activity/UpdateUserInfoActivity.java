/*
 * Shows the signed-in user's profile in editable fields and pickers, and submits the edited
 * values. On creation, init finds the views, wires them all to the single onClick, and then
 * initUserInfo fills them from PiPiCurrentUserManager's user. Picking an avatar only previews it
 * and stores its path in mImagePath. On submit, that path decides whether uploadImage runs first
 * and hands its returned image to updateUserInfo, or updateUserInfo runs directly with no image. A
 * second chain of gallery or camera, then system crop, then preview, is driven through
 * onActivityResult and shares mTempFile between its steps.
 */
package pipi.weightlimit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.imagepicker.ui.ImagesGridActivity;
import pipi.weightlimit.imagepicker.widget.AndroidImagePicker;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiUploadImageManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.BitmapUtil;
import pipi.weightlimit.utils.Displayer;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.MyAlertDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.wheelview.cityview.JudgeDate;
import pipi.weightlimit.wheelview.cityview.ScreenInfo;
import pipi.weightlimit.wheelview.dateview.WheelMain;

/**
 * Every clickable view registers this activity as its listener, so onClick tells them apart by
 * view id.
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBackBtn;
    private TextView mTitle;
    private ImageView mHeadImg;
    private EditText mName;
    private EditText mWeight;
    private EditText mTargettWeight;
    private TextView mDate;
    private TextView mSex;
    private TextView mStatus;
    private View mDateLayout;
    private View mSexLayout;
    private View mStatusLayout;
    private View mSubmitLayout;
    /**
     * Set only by the crop callback, and only when it gets a non-empty path; submit reads it to
     * decide whether to upload before updating.
     */
    private String mImagePath;
    /**
     * Shown before each network call and dismissed in that call's callback, whether it succeeded
     * or failed.
     */
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * The default head image stands in while loading, for an empty URI and on failure; loaded
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;
    /**
     * Rebuilt from scratch on every submit, so only fields set in that pass are carried to the
     * update call.
     */
    private PiPiUser mPiPiUser;
    // 图片选择页的请求码
    private final int REQ_IMAGE = 1433;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_update_user_info);
        init();
    }

    private void init(){
        // Built before initUserInfo, which always calls displayImage with these options, even with
        // an empty URL.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.user_default_head_bg_man)
                .showImageForEmptyUri(R.mipmap.user_default_head_bg_man)
                .showImageOnFail(R.mipmap.user_default_head_bg_man)
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new Displayer(0)).build();
        mLoadingDialog = new PiPiLoadingDialog(this);
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("编辑个人信息");
        mHeadImg = (ImageView) findViewById(R.id.activity_update_user_info_head_img);
        mName = (EditText) findViewById(R.id.activity_update_user_info_name);
        // The caret goes to the end of whatever text the layout supplies; initUserInfo sets the
        // real text only later, at the end of init.
        mName.setSelection(mName.getText().length());
        mWeight = (EditText) findViewById(R.id.activity_update_user_info_weight);
        mWeight.setSelection(mWeight.getText().length());
        mTargettWeight = (EditText) findViewById(R.id.activity_current_update_info_target_weight);
        mTargettWeight.setSelection(mTargettWeight.getText().length());
        mDate = (TextView) findViewById(R.id.activity_update_user_info_date);
        mSex = (TextView) findViewById(R.id.activity_update_user_info_sex);
        mStatus = (TextView) findViewById(R.id.activity_update_user_info_status);
        mDateLayout = findViewById(R.id.activity_update_user_info_date_layout);
        mSexLayout = findViewById(R.id.activity_update_user_info_sex_layout);
        mStatusLayout = findViewById(R.id.activity_update_user_info_status_layout);
        mSubmitLayout = findViewById(R.id.activity_update_user_info_submit);
        mBackBtn.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mStatusLayout.setOnClickListener(this);
        // Runs last because it writes into views that are looked up above.
        initUserInfo();
    }

    //初始化
    private void initUserInfo(){
        // If there is no current user, or the user has no image, every value stays "", so fields
        // keep their layout text and the avatar shows the empty-URI default.
        PiPiUser user = PiPiCurrentUserManager.getInstance().getUser();
        String url = "";
        String name = "";
        String birthday = "";
        String sex = "";
        String weight = "";
        String targetWeight = "";
        String status = "";
        if(user != null){
            if(user.getMpiPiPiImage() != null){
                url = user.getMpiPiPiImage().getmUrl();
            }
            name = user.getmNickName();
            birthday = user.getmBirthday();
            sex = user.getmSex();
            weight = user.getmWeight();
            targetWeight = user.getmTargetWeight();
            status = user.getmFitStatus();
        }
        ImageUtils.getImageLoader().displayImage(url, mHeadImg, mOptions);
        if(!TextUtils.isEmpty(name)){
            mName.setText(name);
        }
        if(!TextUtils.isEmpty(birthday)){
            mDate.setText(birthday);
        }
        // A non-empty sex here means user was non-null. A stored "female" shows 女, and any other
        // non-empty value, e.g. "male", shows 男.
        if(!TextUtils.isEmpty(sex)){
            String gender = "";
            if(user.getmSex()!= null) {
                if (user.getmSex().equals("female")) {
                    gender = "女";
                } else {
                    gender = "男";
                }
            }
            mSex.setText(gender);
        }
        if(!TextUtils.isEmpty(weight)){
            mWeight.setText("" + weight);
        }
        if(!TextUtils.isEmpty(targetWeight)){
            mTargettWeight.setText("" + targetWeight);
        }
        // A missing or empty status, or the literal text "null", falls back to 朝九晚五.
        if(status != null && !TextUtils.isEmpty(status) && !"null".equals(status)){
            mStatus.setText(status);
        }else {
            mStatus.setText("朝九晚五");
        }
    }

    //更改用户信息
    private void updateUserInfo(PiPiImage piPiImage){
        // Values are read from the on-screen views, and each setter runs only for a non-empty
        // value, so blank fields stay unset on the new PiPiUser. Sex is sent as its displayed
        // text, 男 or 女.
        mLoadingDialog.show();
        mPiPiUser = new PiPiUser();
        String name = mName.getText().toString().trim();
        String date = mDate.getText().toString().trim();
        String sex = mSex.getText().toString().trim();
        String weight = mWeight.getText().toString().trim();
        String targetWeight = mTargettWeight.getText().toString().trim();
        String status = mStatus.getText().toString().trim();
        if(piPiImage != null){
            mPiPiUser.setMpiPiPiImage(piPiImage);
        }
        if(!TextUtils.isEmpty(name)){
            mPiPiUser.setmNickName(name);
        }
        if(!TextUtils.isEmpty(sex)){
            mPiPiUser.setmSex(sex);
        }
        if(!TextUtils.isEmpty(date)){
            mPiPiUser.setmBirthday(date);
        }
        if(!TextUtils.isEmpty(weight)){
            mPiPiUser.setmWeight(weight);
        }
        if(!TextUtils.isEmpty(targetWeight)){
            mPiPiUser.setmTargetWeight(targetWeight);
        }
        if(!TextUtils.isEmpty(status)){
            mPiPiUser.setmFitStatus(status);
        }
        //更新
        PiPiUserManager.getInstance().updateUserInfo(false, mPiPiUser, new PiPiUserManager.UpdateUserInfoCallback() {
            @Override
            public void callback(PiPiResult result) {
                if(result.isSucceeded()){
                    AppUtil.showToast(UpdateUserInfoActivity.this, "修改成功");
                    finish();
                }else {
                    AppUtil.showToast(UpdateUserInfoActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    //上传图片
    private void uploadImage(String path){
        // An empty path does nothing; no dialog is shown and no update follows.
        if(!TextUtils.isEmpty(path)){
            mLoadingDialog.show();
            //上传
            PiPiUploadImageManager.getInstance().uploadUserAvatar(ImageUtils.scalImage(path), new PiPiUploadImageManager.UploadSingleImageCallback() {
                @Override
                public void callback(PiPiResult result, ArrayList<PiPiImage> image) {
                    if(result.isSucceeded()){
                        // The first returned image becomes the user's new avatar in the update. If
                        // the list is null, no update is made.
                        if(image != null){
                            updateUserInfo(image.get(0));
                        }
                    }else {
                        AppUtil.showToast(UpdateUserInfoActivity.this, result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back arrow closes the screen and drops any unsaved edits.
            case R.id.home_title_back:
                finish();
                break;
            // Registers the crop listener on the shared picker before opening the grid. The
            // listener shows a rounded preview and keeps the path; nothing is uploaded until
            // submit.
            case R.id.activity_update_user_info_head_img:
                //头像添加
                AndroidImagePicker.getInstance().pickAndCrop(UpdateUserInfoActivity.this,
                        true, 120, new AndroidImagePicker.OnImageCropCompleteListener() {
                            @Override
                            public void onImageCropComplete(Bitmap bmp, float ratio, String path) {
                                if(mHeadImg != null && bmp != null){
                                    mHeadImg.setImageBitmap(BitmapUtil
                                            .toRoundCorner(UpdateUserInfoActivity.this, bmp));
                                    if(!TextUtils.isEmpty(path)){
                                        mImagePath = path;
                                    }
                                }
                            }
                        });
                Intent intent = new Intent();
                intent.setClass(UpdateUserInfoActivity.this, ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE);
                break;
            case R.id.activity_update_user_info_date_layout:
                showDateDialog();
                break;
            case R.id.activity_update_user_info_sex_layout:
                showSexDialog();
                break;
            // Opens the signature editor with request code 5; onActivityResult accepts its reply
            // only with result code 6.
            case R.id.activity_update_user_info_autograph:
                Intent autographIntent = new Intent(UpdateUserInfoActivity.this, EditAutographActivity.class);
                startActivityForResult(autographIntent, REQUEST_CODE);
                break;
            case R.id.activity_update_user_info_status_layout:
                showStatusDialog();
                break;
            // With a chosen avatar, the update waits for the upload and carries the returned
            // image. Otherwise the profile is updated at once without an image.
            case R.id.activity_update_user_info_submit:
                //提交修改
                if(!TextUtils.isEmpty(mImagePath)){
                    uploadImage(mImagePath);
                }else {
                    updateUserInfo(null);
                }
                break;
            default:
                break;
        }
    }


    //选择时间
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Kept in a field so the save button's listener reads the wheel built for the dialog now open.
     */
    private WheelMain wheelMain;
    private void showDateDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // The wheel starts at the date already shown if it matches yyyy-MM-dd, otherwise at today.
        String time = mDate.getText().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                // If parsing throws, the stack trace is printed and the calendar keeps the current
                // date.
                calendar.setTime(dateFormat.parse(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so "1990-05-20" yields year 1990, month 4 and day 20 for
        // initDateTimePicker.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year,month,day);
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择时间")
                .setView(timepickerview)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the wheel's time string into mDate, which submit later sends as the
                // birthday, and echoes it in a toast.
                mDate.setText(wheelMain.getTime());
                Toast.makeText(getApplicationContext(),
                        wheelMain.getTime(), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    //性别
    private void showSexDialog(){
        // Back cannot dismiss the sheet, but a touch outside it can; either item writes its label
        // into mSex.
        new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择性别")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mSex.setText("男");
                    }
                }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mSex.setText("女");
                    }
                }).show();
    }

    //生存状态
    private void showStatusDialog(){
        // The chosen label is the exact text submit sends as the fit status.
        new ActionSheetDialog(this)
                .builder()
                .setTitle("生存状态")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("朝九晚五", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mStatus.setText("朝九晚五");
                    }
                })
                .addSheetItem("苦逼加班汪", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mStatus.setText("苦逼加班汪");
                            }
                        })
                .addSheetItem("睡到自醒，数钱抽筋", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mStatus.setText("睡到自醒，数钱抽筋");
                            }
                        })
                .show();
    }

    //获取图片路径
    private File mTempFile;
    /**
     * Gallery picks any image type through ACTION_GET_CONTENT under code 0. The camera uses code 1
     * and writes to mTempFile only when PiPiUtil.hasSdcard is true.
     */
    private void showChooseImageDialog(){
        new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择图片")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mTempFile = new File(Environment.getExternalStorageDirectory() + "/user_head");
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                            }
                        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Reset on each choice, so the later crop step reads the file named for
                        // this pick.
                        mTempFile = new File(Environment.getExternalStorageDirectory() + "/user_head");
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (PiPiUtil.hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(mTempFile));
                        }
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    }
                }).show();
    }


    /**
     * Codes 0, 1 and 2 chain gallery or camera into crop. Code 5 is the signature request, and 6
     * is the result code expected back from it.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int REQUEST_CODE = 5;
    private static final int RESULT_CODE = 6;
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Checked before the switch and apart from it; request code 5 matches none of the cases
        // below.
        if(REQUEST_CODE == requestCode && RESULT_CODE == resultCode){
            //获取编辑
            String content = data.getStringExtra("autograph");
            if(!TextUtils.isEmpty(content)){
                //签名
            }

        }
        // Gallery and camera results go to cropping only with RESULT_OK. The crop result is used
        // whenever data is present, whatever its result code.
        switch(requestCode) {
            // 如果是直接从相册获取
            case IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    startPhotoZoom(data.getData());
                }
                break;
            // 如果是调用相机拍照时
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera step crops mTempFile, so without a storage card the flow stops
                    // with a toast.
                    if (PiPiUtil.hasSdcard()) {
                        startPhotoZoom(Uri.fromFile(mTempFile));
                    } else {
                        Toast.makeText(UpdateUserInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            // 取得裁剪后的图片
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    getImageToView(data);
                }
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 1:1 crop at 320 by 320. return-data true asks for the
        // bitmap in the result extras, and EXTRA_OUTPUT also points it at mTempFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        // The result returns under RESULT_REQUEST_CODE and is handled by getImageToView.
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    // 将进行剪裁后的图片显示到UI界面上
    public void getImageToView(Intent data) {
        // Reads the bitmap from the "data" extra and shows it rounded. It does not set mImagePath,
        // so submit does not upload this bitmap.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if(mHeadImg != null) {
                mHeadImg.setImageBitmap(BitmapUtil.toRoundCorner(this, photo));
            }
        }
    }
}
