/*
 * Signs a user in, either with a phone number, area code and password or through third-party
 * authorization with the Umeng social SDK, and on success opens MainActivity with an "isLogin"
 * extra and finishes itself. onCreate sets the layout and calls init, which wires every clickable
 * view to the single onClick dispatcher and builds two auth listeners. Social login is a two-step
 * chain: startAuth shows the loading dialog and requests authorization through mAuthListener. Its
 * success callback requests the platform profile through mInfoListener, which passes the profile
 * map to the login manager. onActivityResult forwards results to the SDK, which it needs in order
 * to deliver these callbacks.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiLoginManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView mRegisterText;
    private TextView mForgetText;

    private UMShareAPI mShareAPI;

    private ImageView mWxBtn;
    private ImageView mQQBtn;
    private ImageView mSinaBtn;

    private EditText mNumberEdit;
    private EditText mPwdEdit;

    private View mLoginLayout;
    private View mContentView;

    private TextView mAreaCode;

    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Static flag shared by every instance of this activity; it is printed in the lifecycle logs
     * and written to the saved state under the key "logout".
     */
    public static boolean isLogout = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Records in shared preferences that the start state has been reached, writing only while
        // the stored flag is still false.
        if (!SharedPreferencesUtil.getStartState(this)) {
            SharedPreferencesUtil.saveStartState(this, true);
        }
        getIntent();
        System.out.println("LoginActeivity onCreate " + isLogout + "  " + savedInstanceState);
        init();
    }

    private void init() {
        // Created before anything else because both auth listeners and login() show or dismiss
        // this dialog.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mRegisterText = (TextView) findViewById(R.id.activity_login_register_text);
        mForgetText = (TextView) findViewById(R.id.activity_login_forget_pwd_text);
        mLoginLayout = findViewById(R.id.activity_login_layout);
        mWxBtn = (ImageView) findViewById(R.id.activity_login_wx);
        mQQBtn = (ImageView) findViewById(R.id.activity_login_qq);
        mSinaBtn = (ImageView) findViewById(R.id.activity_login_sina);
        mContentView = findViewById(R.id.activity_login_all_layout);

        mAreaCode = (TextView) findViewById(R.id.login_area_code);
        // The area code label doubles as a button: showAreaCode replaces its text, and login()
        // sends that text unchanged as the area code.
        mAreaCode.setOnClickListener(this);

        // Tapping the background layout only hides the soft keyboard, through the
        // activity_login_all_layout case in onClick.
        mContentView.setOnClickListener(this);
        mRegisterText.setOnClickListener(this);
        mForgetText.setOnClickListener(this);
        mLoginLayout.setOnClickListener(this);
        mWxBtn.setOnClickListener(this);
        mQQBtn.setOnClickListener(this);
        mSinaBtn.setOnClickListener(this);
        mNumberEdit = (EditText) findViewById(R.id.activity_login_number_edit);
        mPwdEdit = (EditText) findViewById(R.id.activity_login_pwd_edit);

        // mShareAPI must be assigned before the listeners run, since mAuthListener calls it to
        // fetch the profile.
        mShareAPI = UMShareAPI.get(this);
        // First step of social login: on success it leaves the loading dialog open and asks the
        // SDK for the profile of mPlatform, so mInfoListener takes over. On error or cancel it
        // closes the dialog and shows a toast.
        mAuthListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                mShareAPI.getPlatformInfo(LoginActivity.this, mPlatform, mInfoListener);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                mLoadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                mLoadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
            }
        };

        // Second step: the dialog is closed as soon as the profile arrives, before the server
        // call. The profile map goes to loginByWeChat. On success the returned user becomes the
        // current user and MainActivity starts with isLogin true; on failure the result message is
        // shown.
        mInfoListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                mLoadingDialog.dismiss();
                PiPiLoginManager.getInstance().loginByWeChat(map, new PiPiLoginManager.PiPiLoginCallback() {
                    @Override
                    public void callback(PiPiResult result, PiPiUser user) {
                        if (result.isSucceeded()) {
                            AppUtil.showToast(LoginActivity.this, getString(R.string.login_login_success));
                            PiPiCurrentUserManager.getInstance().setUser(user);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                            finish();
                        } else {
                            AppUtil.showToast(LoginActivity.this, result.getMessage().toString());
                        }
                    }
                });

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                mLoadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                mLoadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
            }
        };
    }


    private UMAuthListener mAuthListener;

    private UMAuthListener mInfoListener;

    /**
     * Platform picked by the last tap; mAuthListener reads it when authorization completes.
     */
    private SHARE_MEDIA mPlatform;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_login_all_layout:
                AppUtil.hideKeyboard(this);
                break;
            case R.id.login_area_code:
                showAreaCode();
                break;
            case R.id.activity_login_register_text:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.activity_login_forget_pwd_text:
                startActivity(new Intent(this, PiPiRetrivePasswordActivity.class));
                break;
            case R.id.activity_login_layout:
                login();
                break;
            case R.id.activity_login_wx:
                // Authorization starts before mPlatform is assigned; the field is only read later,
                // in the completion callback.
                startAuth(SHARE_MEDIA.WEIXIN);
                mPlatform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.activity_login_qq:
                mPlatform = SHARE_MEDIA.QQ;
                break;
            case R.id.activity_login_sina:
                mPlatform = SHARE_MEDIA.SINA;
                break;
        }

    }

    /**
     * Shows the loading dialog, which one of the listener callbacks later closes.
     */
    private void startAuth(SHARE_MEDIA platformtype) {
        mLoadingDialog.show();
        mShareAPI.doOauthVerify(this, platformtype, mAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social SDK receives the returned results here and delivers the authorization
        // callbacks from them.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a simple alert titled with the platform name plus a fixed suffix; its single button
     * only dismisses it.
     */
    private void showDialog(String platform, String content) {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(platform + " -- 用户信息")
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }


    /**
     * Number and password are trimmed at both ends, but the area code is sent as displayed, such
     * as "+86". Checks run in order: an empty number stops with a phone prompt, then an empty
     * password stops with a password prompt. Only when both are present is the dialog shown and
     * the request sent.
     */
    private void login() {
        String number = mNumberEdit.getText().toString().trim();
        String pwd = mPwdEdit.getText().toString().trim();
        String areaCode = mAreaCode.getText().toString();
        if (TextUtils.isEmpty(number)) {
            AppUtil.showToast(this, "请输入手机号码");
        } else if (TextUtils.isEmpty(pwd)) {
            AppUtil.showToast(this, "请输入密码");
        } else {
            mLoadingDialog.show();
            PiPiLoginManager.getInstance().requestLogin(number, areaCode, pwd, new PiPiLoginManager.PiPiLoginCallback() {
                @Override
                public void callback(PiPiResult result, PiPiUser user) {
                    if (result.isSucceeded()) {
                        AppUtil.showToast(LoginActivity.this, getString(R.string.login_login_success));

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        finish();
                    } else {
                        AppUtil.showToast(LoginActivity.this, result.getMessage().toString());
                    }
                    // Closed after either outcome, after MainActivity has been started and
                    // finish() requested on success.
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Page tracking opened here is closed by the matching onPageEnd and onPause calls in
        // onPause, so the two sets must stay paired.
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Offers four fixed codes; picking one overwrites mAreaCode, which login() reads. builder()
     * runs before any item is added. Back cannot cancel the sheet because of setCancelable(false),
     * but touching outside it can.
     */
    private void showAreaCode() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addSheetItem("+86", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mAreaCode.setText("+86");
                    }
                });
        dialog.addSheetItem("+1", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mAreaCode.setText("+1");
                    }
                });
        dialog.addSheetItem("+852", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mAreaCode.setText("+852");
                    }
                });
        dialog.addSheetItem("+81", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mAreaCode.setText("+81");
                    }
                });
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("LoginActeivity onSaveInstanceState " + isLogout);
        // The flag is stored before super saves the view state.
        outState.putBoolean("logout", isLogout);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super restores the view hierarchy; the logged flag comes from the static field, not from
        // the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("LoginActeivity onRestoreInstanceState " + isLogout);
    }

    @Override
    protected void onDestroy() {
        System.out.println("LoginActeivity onDestroy ");
        super.onDestroy();
    }
}
