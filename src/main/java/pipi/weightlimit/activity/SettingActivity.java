/*
 * Runs the settings screen: each row opens its own screen or action through one click handler, and
 * the phone and password rows are hidden for WeChat logins. On start it shows the current cache
 * size and the app version; clearing the cache recomputes the size, and logout asks for
 * confirmation first. The alert dialog is kept in a field so its cancel button can dismiss it.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.activity.base.PiPiActivityManager;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.DataCleanManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiDeviceInfo;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn;
    private TextView mTitle;

    /**
     * Clickable rows; mLogout is bound to the view with ID fragment_mine_to_coach_layout, and its
     * click leads to the logout confirmation.
     */
    private View mUpdatePhone,mUpdatePwd,mCleanCache,mHelp,mAbout,mLogout;

    private TextView mVersion;
    private TextView mCacheText;

    private CheckBox mNoticeCheckBox;

    /**
     * Assigned by create() before show(), so it is set by the time the cancel button can be
     * pressed.
     */
    private AlertDialog mDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText(R.string.setting_title);

        mVersion = (TextView)findViewById(R.id.activity_setting_version_text);

        mUpdatePhone = findViewById(R.id.activity_setting_update_phone);
        mUpdatePwd = findViewById(R.id.activity_setting_update_pwd);
        mCleanCache = findViewById(R.id.activity_setting_clean_cache);
        mHelp = findViewById(R.id.activity_setting_help);
        mAbout = findViewById(R.id.activity_setting_about_us);
        mCacheText = (TextView)findViewById(R.id.activity_setting_cache_text);
        mLogout = findViewById(R.id.fragment_mine_to_coach_layout);

        mBackBtn.setOnClickListener(this);
        mUpdatePhone.setOnClickListener(this);
        mUpdatePwd.setOnClickListener(this);
        mCleanCache.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLogout.setOnClickListener(this);

        PiPiUser user = PiPiCurrentUserManager.getInstance().getUser();
        // With no current user the rows keep their visibility from the layout; any login type
        // other than "wechat" shows both rows.
        if(user!=null){
            String loginType = user.getmLoginType();
            System.out.println("logintype = " + loginType);
            // Phone and password cannot be changed for WeChat logins
            if(loginType.equals("wechat")){
                mUpdatePhone.setVisibility(View.GONE);
                mUpdatePwd.setVisibility(View.GONE);
            }else{
                mUpdatePhone.setVisibility(View.VISIBLE);
                mUpdatePwd.setVisibility(View.VISIBLE);
            }
        }

        mNoticeCheckBox = (CheckBox)findViewById(R.id.activity_setting_notice_checkbox);
        mNoticeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // If the cache size cannot be computed, the label keeps its layout text and the error is
        // dropped.
        try {
            mCacheText.setText(DataCleanManager.getTotalCacheSize(this));
        }catch (Exception e){}

        // Prefixes the version string with "V", so a version of "1.2" is shown as "V1.2".
        mVersion.setText("V" + PiPiDeviceInfo.getAppVersion());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_setting_update_phone:
                startActivity(new Intent(this,UpdatePhoneActivity.class));
                break;
            case R.id.activity_setting_update_pwd:
                startActivity(new Intent(this,UpdatePasswordActivity.class));
                break;
            case R.id.activity_setting_clean_cache:
                clearCache();
                break;
            case R.id.activity_setting_help:
                startActivity(new Intent(this,SendSuggestActivity.class));
                break;
            case R.id.activity_setting_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.fragment_mine_to_coach_layout:
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.setting_logout_alert)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login screen is opened through the activity manager before
                                // the current user is logged out, and this screen is finished
                                // last.
                                PiPiActivityManager.getInstance().showLogin(SettingActivity.this);
                                PiPiCurrentUserManager.getInstance().logout(SettingActivity.this);
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog, leaving the session and this
                                // screen as they are.
                                mDialog.dismiss();
                            }
                        }).setIcon(R.drawable.umeng_socialize_search_icon).create();
                mDialog.show();
                break;
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * Clears every cache, shows a success toast, then reads the size again so the label reflects
     * the cleared state; if that read fails, the trace is printed and the label keeps its old
     * value.
     */
    private void clearCache(){
        DataCleanManager.clearAllCache(this);
        AppUtil.showToast(this,"清除成功");
        try{
            mCacheText.setText(DataCleanManager.getTotalCacheSize(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's details page in the store through a market URI built from the package name;
     * FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
     */
    private void gotoMarket(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToMarket);
    }
}
