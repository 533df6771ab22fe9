/*
 * Shows one qualification image for the user given by the "user_id" and "image_url" intent extras.
 * The title reads as "mine" when isMe matches that id, otherwise as "his". An absent, empty,
 * "null" or "[]" URL shows the placeholder view. Any other URL is loaded through the universal
 * image loader, with the loading dialog visible while it loads.
 */
package pipi.weightlimit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class MyAptitudeActivity extends BaseActivity {
    private ImageView mBackBtn;
    private TextView mTitle;
    private String mUserID;
    private String mUrl;

    private PiPiLoadingDialog mLoadingDialog;
    private ImageView mAptitude;
    private ImageView mNoAptitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_aptitude);
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Either extra can be absent; the URL check below treats an absent URL as having no image.
        mUserID = getIntent().getStringExtra("user_id");
        mUrl = getIntent().getStringExtra("image_url");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        if (PiPiCurrentUserManager.getInstance().isMe(mUserID)) {
            mTitle.setText("我的资质");
        } else {
            mTitle.setText("他的资质");
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAptitude = (ImageView) findViewById(R.id.activity_my_aptitude_imageview);
        mNoAptitude = (ImageView) findViewById(R.id.activity_my_aptitude_imageview_no);
        // The literal strings "null" and "[]" count as no image, so the placeholder is shown
        // instead of trying to load them.
        if (TextUtils.isEmpty(mUrl) || mUrl.equals("null") || mUrl == null || mUrl.equals("[]")) {
            mAptitude.setVisibility(View.GONE);
            mNoAptitude.setVisibility(View.VISIBLE);
        } else {
            mAptitude.setVisibility(View.VISIBLE);
            mNoAptitude.setVisibility(View.GONE);
            // The dialog opens when loading starts, and each of the three end callbacks closes it,
            // so it cannot stay up after a failure or a cancel.
            ImageUtils.getImageLoader().displayImage(mUrl, mAptitude, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    mLoadingDialog.show();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }
}
