/*
 * Shows the current user's profile: avatar, nickname, birthday, sex, weight, target weight and
 * fitness status. All values come from the user held by PiPiCurrentUserManager. init builds the
 * avatar image options, the title bar and the field views, then calls initUserInfo to fill them.
 * The edit button opens UpdateUserInfoActivity for a result, and on return initUserInfo runs again
 * to show the current values.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.Displayer;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 基本资料
 */
public class CurrentUserInfoActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult refreshes the fields when it sees it,
     * whatever the result code.
     */
    private static final int REQUEST_CODE = 6;
    private TextView mTitle;
    private ImageView mBackBtn;
    private ImageView mRightBtn;
    private ImageView mHeadImg;
    private TextView mName;
    private TextView mDate;
    private TextView mSex;
    private TextView mWeight;
    private TextView mTargetWeight;
    private TextView mStatus;
    private PiPiLoadingDialog mLoadingDialog;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_user_info);

        init();
    }

    private void init() {

        // The default male head is used while loading, for an empty URI and on failure.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.user_default_head_bg_man)
                .showImageForEmptyUri(R.mipmap.user_default_head_bg_man)
                .showImageOnFail(R.mipmap.user_default_head_bg_man)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new Displayer(0))
                .build();

        mLoadingDialog = new PiPiLoadingDialog(this);
        // Dismissed at the end of initUserInfo, which runs synchronously from init.
        mLoadingDialog.show();

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        
        mRightBtn = (ImageView) findViewById(R.id.home_title_img);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.mipmap.update_info_icon);

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("个人信息");

        // 头像
        mHeadImg = (ImageView) findViewById(R.id.activity_current_user_info_head_img);

        // 姓名
        mName = (TextView) findViewById(R.id.activity_current_user_info_name);

        // 出生日期
        mDate = (TextView) findViewById(R.id.activity_current_user_info_date);

        // 性别
        mSex = (TextView) findViewById(R.id.activity_current_user_info_sex);

        // 体重
        mWeight = (TextView) findViewById(R.id.activity_current_user_info_weight);

        // 目标体重
        mTargetWeight = (TextView) findViewById(R.id.activity_current_user_info_target_weight);

        // 阶段
        mStatus = (TextView) findViewById(R.id.activity_current_user_info_status);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CurrentUserInfoActivity.this, UpdateUserInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        initUserInfo();
    }

    private void initUserInfo() {
        // May be null; then every value stays an empty string.
        PiPiUser user = PiPiCurrentUserManager.getInstance().getUser();

        // Empty defaults mean a missing user or image gives an empty URL, which the loader answers
        // with the empty-URI image from mOptions.
        String url = "";
        String name = "";
        String birthday = "";
        String sex = "";
        String weight = "";
        String targetWeight = "";
        String status = "";

        if (user != null) {

            if (user.getMpiPiPiImage() != null) {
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

        // Each field is set only when its value is non-empty, so an empty value leaves whatever
        // text the view already shows, including after a refresh.
        if (name != null && !TextUtils.isEmpty(name)) {
            mName.setText(name);
        }

        if (birthday != null && !TextUtils.isEmpty(birthday)) {
            mDate.setText(birthday);
        }

        // Reaching here implies user was non-null. "female" shows 女 and any other non-empty value
        // shows 男, e.g. "male" or "unknown" both give 男.
        if (sex != null && !TextUtils.isEmpty(sex)) {

            String gender = "";

            if (user.getmSex() != null) {
                if (user.getmSex().equals("female")) {
                    gender = "女";
                } else {
                    gender = "男";
                }
            }

            mSex.setText(gender);
        }

        if (weight != null && !TextUtils.isEmpty(weight)) {
            // Appends the unit to the stored string, e.g. "65" shows as "65kg".
            mWeight.setText(weight + "kg");
        }

        if (targetWeight != null && !TextUtils.isEmpty(targetWeight)) {
            mTargetWeight.setText(targetWeight + "kg");
        }

        if (status != null && !TextUtils.isEmpty(status)) {
            mStatus.setText(status);
        }

        // Also runs on each refresh after the edit screen returns, when the dialog was not shown
        // again.
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes before passing the result to the base class, on any result code.
        if (REQUEST_CODE == requestCode) {
            initUserInfo();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
