/*
 * Drives the phone-number registration screen, with WeChat sign-in offered as an alternative. The
 * user picks an area code, requests an SMS code (which starts a one-second countdown on the send
 * button), then submits number, code and password. Submission goes through local checks before
 * calling the register manager. The session returned by the SMS request is kept in a field and
 * sent with the registration. The WeChat path runs OAuth, fetches the platform profile, and logs
 * in with it; either success opens MainActivity and finishes this screen.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiActivityManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiLoginManager;
import pipi.weightlimit.model.managers.PiPiRegisterManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mBackBtn;

    /**
     * register layout
     */
    private View mRegisterLayout;
    private View mContentLayout;
    private TextView mCheckText;
    private TextView mLoginText;
    private TextView mServiceText;
    private ImageView mWxBtn;
    private ImageView mQQBtn;
    private ImageView mSinaBtn;
    private CheckBox mCheckBox;
    /**
     * Mirrors the agreement checkbox. It starts true to match the setChecked(true) call in init,
     * and register refuses to submit while it is false.
     */
    private boolean mIsCheck = true;
    private EditText mNumberEdit;
    private EditText mCheckEdit;
    private EditText mPwdEdit;
    private ImageView mShowPasswordButton;
    private TextView mAreaCode;
    /**
     * Tracks whether the password field currently shows plain text; each tap on the eye icon flips
     * it.
     */
    private boolean mShowPassword;
    /**
     * Area code without the plus sign, sent with both the SMS-code request and the registration.
     * It stays "86" until another entry is picked in showAreaCode.
     */
    private String mCode = "86"; // 区号
    /**
     * Session handed back by a successful SMS-code request and passed unchanged to
     * requestRegister. It stays null until such a request succeeds, and a later successful request
     * replaces it.
     */
    private String mSession;
    /**
     * Countdown value shared by the timer task and the handler. The handler displays it and
     * decrements it; the task only reads it to decide when to cancel.
     */
    private int mCountDownSeconds; // 倒计时秒数
    private Timer mTimer;

    private UMShareAPI mShareAPI;
    /**
     * Platform chosen for the pending OAuth. mAuthListener reads it to request the profile, so it
     * must be set before startAuth runs.
     */
    private SHARE_MEDIA mPlatform;
    private UMAuthListener mAuthListener;
    private UMAuthListener mInfoListener;

    private PiPiLoadingDialog mLoadingDialog;

    /**
     * Runs on the main thread, so the timer thread can update the send button by posting message
     * 0x01 instead of touching views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    // Shows the current value, then post-decrements it. Starting from 60, the
                    // ticks display 60, 59 … 0; after 0 is shown the counter becomes -1.
                    mCheckText.setText("重新发送" + mCountDownSeconds--);
                    // At -1 the button is restored here, and the timer task cancels itself on its
                    // next run when it sees the negative value.
                    if (mCountDownSeconds < 0) {
                        resetTimer();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops any queued tick so the handler does not update views after
        // the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeMessages(0x01);
        super.onDestroy();
    }

    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("注册");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mRegisterLayout = findViewById(R.id.activity_register_register_layout);
        mCheckText = (TextView) findViewById(R.id.activity_register_check_text);
        mLoginText = (TextView) findViewById(R.id.activity_register_login_text);
        mServiceText = (TextView) findViewById(R.id.activity_register_service);
        mWxBtn = (ImageView) findViewById(R.id.activity_register_wx);
        mCheckBox = (CheckBox) findViewById(R.id.activity_register_checkbox);
        mNumberEdit = (EditText) findViewById(R.id.activity_register_number_edit);
        mCheckEdit = (EditText) findViewById(R.id.activity_register_check_edit);
        mPwdEdit = (EditText) findViewById(R.id.activity_register_pwd_edit);


        mContentLayout = findViewById(R.id.acitvity_register_content_layout);
        mShowPasswordButton = (ImageView) findViewById(R.id.activity_register_pwd_watch);
        mAreaCode = (TextView) findViewById(R.id.register_area_code);

        mAreaCode.setOnClickListener(this);
        mShowPasswordButton.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mRegisterLayout.setOnClickListener(this);
        mCheckText.setOnClickListener(this);
        mLoginText.setOnClickListener(this);
        mServiceText.setOnClickListener(this);
        mWxBtn.setOnClickListener(this);

        // The checkbox is checked in code so its state matches the initial mIsCheck value. The
        // listener keeps the two in step afterwards.
        mCheckBox.setChecked(true);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsCheck = isChecked;
            }
        });
        mShowPassword = false;

        mShareAPI = UMShareAPI.get(this);
        // First stage of WeChat sign-in: the OAuth result. Every outcome dismisses the loading
        // dialog shown by startAuth. Success chains into the profile request for the platform held
        // in mPlatform.
        mAuthListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Toast.makeText(RegisterActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                mLoadingDialog.dismiss();
                // 获取用户信息
                mShareAPI.getPlatformInfo(RegisterActivity.this, mPlatform, mInfoListener);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                mLoadingDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                mLoadingDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
            }
        };

        // Second stage: the profile map from the platform is passed to loginByWeChat. On success
        // the user is stored as current before MainActivity is opened with isLogin set.
        mInfoListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                mLoadingDialog.dismiss();
                PiPiLoginManager.getInstance().loginByWeChat(map, new PiPiLoginManager.PiPiLoginCallback() {
                    @Override
                    public void callback(PiPiResult result, PiPiUser user) {
                        if (result.isSucceeded()) {
                            AppUtil.showToast(RegisterActivity.this, getString(R.string.login_login_success));
                            PiPiCurrentUserManager.getInstance().setUser(user);
                            Intent data = new Intent(RegisterActivity.this, MainActivity.class);
                            data.putExtra("isLogin", true);
                            startActivity(data);
                            finish();
                        } else {
                            AppUtil.showToast(RegisterActivity.this, result.getMessage().toString());
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background content area only dismisses the soft keyboard.
            case R.id.acitvity_register_content_layout:
                AppUtil.hideKeyboard(this);
                break;
            case R.id.home_title_back:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.register_area_code:
                // 选择区号
                showAreaCode();
                break;
            case R.id.activity_register_service: // 服务条约
                Intent intent = new Intent();
                intent.setClass(this, PiPiWebViewActivity.class);
                intent.putExtra("mall", true);
                intent.putExtra("url", "http://h5.app.example/common/agreement");
                startActivity(intent);
                break;
            case R.id.activity_register_register_layout: // 注册
                register();
                break;
            case R.id.activity_register_login_text: // 登录
                // Asks the activity manager to finish LoginActivity before starting a new one; the
                // system back key does the same in onBackPressed.
                PiPiActivityManager.getInstance().finishActivity(LoginActivity.class);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.activity_register_check_text:
                sendMobileCode();
                break;
            case R.id.activity_register_pwd_watch: // 密码可见性
                mShowPassword = (!mShowPassword);
                // Switching between the visible-password and password variations toggles masking
                // without changing the text.
                if (mShowPassword) {
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = mPwdEdit.getText();
                // The caret is placed at the end of the text after the input type is swapped, so
                // typing continues after the last character.
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.activity_register_wx: // 微信
                // mPlatform is assigned first because the OAuth listener reads it when it requests
                // the profile.
                mPlatform = SHARE_MEDIA.WEIXIN;
                startAuth(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the register screen's login link: LoginActivity is finished through
        // the manager, then started fresh, then this screen closes.
        PiPiActivityManager.getInstance().finishActivity(LoginActivity.class);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 注册
     */
    private void register() {
        // All three inputs are trimmed, so a field holding only spaces counts as empty in the
        // checks below.
        String number = mNumberEdit.getText().toString().trim();
        String check = mCheckEdit.getText().toString().trim();
        String pwd = mPwdEdit.getText().toString().trim();
        // Checks run in a fixed order and only the first failure is toasted: number, code,
        // password, password rules, then agreement.
        if (TextUtils.isEmpty(number)) {
            AppUtil.showToast(this, "请输入手机号码");
        } else if (TextUtils.isEmpty(check)) {
            AppUtil.showToast(this, "请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            AppUtil.showToast(this, "请输入密码");
        } else {
            // verifyPassword returns a message when the password breaks a rule and null when it
            // passes; only null lets the flow continue.
            String alert = PiPiUtil.verifyPassword(pwd);
            if (alert != null) {
                AppUtil.showToast(this, alert);
            } else if (!mIsCheck) {
                AppUtil.showToast(this, "请先阅读并同意PiPi健康服务条款");
            } else {
                mLoadingDialog.show();
                // The registration call sends mSession and mCode as they stand at the moment of
                // the tap.
                PiPiRegisterManager.getInstance().requestRegister(mSession, number, mCode, check, pwd,
                        new PiPiRegisterManager.PiPiRegisterCallback() {
                    @Override
                    public void callback(PiPiResult result, PiPiUser user) {
                        if (result.isSucceeded()) {
                            AppUtil.showToast(RegisterActivity.this, "注册成功，正在登录...");
                            Intent data = new Intent(RegisterActivity.this, MainActivity.class);
                            data.putExtra("isLogin", true);
                            startActivity(data);
                            finish();
                        } else {
                            AppUtil.showToast(RegisterActivity.this, result.getMessage().toString());
                        }
                        // The dialog is dismissed after both outcomes. On success it runs after
                        // finish() has already been requested.
                        mLoadingDialog.dismiss();
                    }
                });
            }
        }
    }

    private void login(String number, String pwd) {
        PiPiLoginManager.getInstance().requestLogin(number, mCode, pwd, new PiPiLoginManager.PiPiLoginCallback() {
            @Override
            public void callback(PiPiResult result, PiPiUser user) {
                if (result.isSucceeded()) {
                    AppUtil.showToast(RegisterActivity.this, "登录成功");
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    finish();
                } else {
                    AppUtil.showToast(RegisterActivity.this, result.getMessage().toString());
                }
            }
        });
    }

    private void startTimer() {
        // Passing true creates a daemon timer. Keeping it in mTimer lets onDestroy cancel it,
        // while the task cancels through the local reference.
        final Timer timer = new Timer(true);
        mTimer = timer;
        // Resetting to 60 on every start means a new successful code request restarts the full
        // countdown.
        mCountDownSeconds = 60;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 倒计时结束后停止计时器
                if (mCountDownSeconds < 0) {
                    timer.cancel();
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 0x01;
                mHandler.sendMessage(msg);
            }
        };
        // Shows the starting value at once. The task fires with zero delay, so the handler then
        // replaces this text every second.
        mCheckText.setText("重新发送" + mCountDownSeconds + "s");
        mCheckText.setTextColor(0xffb8b8b8);
        // The button stays disabled until resetTimer runs, which prevents a second code request
        // during the countdown.
        mCheckText.setEnabled(false);
        timer.schedule(task, 0, 1000);
    }

    /**
     * Restores the send button's label, color and clickability. It is only reached from the
     * handler once the counter goes negative.
     */
    private void resetTimer() {
        mCheckText.setText("发送验证码");
        mCheckText.setTextColor(0xfffdb551);
        mCheckText.setEnabled(true);
    }

    /**
     * 发送短信验证码
     */
    private void sendMobileCode() {
        String number = mNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            AppUtil.showToast(this, "请输入手机号码");
        } else {
            // A separate local dialog is used here, so this request does not share mLoadingDialog
            // with registration or OAuth.
            final PiPiLoadingDialog dialog = new PiPiLoadingDialog(this);
            dialog.show();
            PiPiUserManager.getInstance().requectRegisterMobileCode(number, mCode, new PiPiUserManager.RetrievePasswordSendMobile() {
                @Override
                public void callback(PiPiResult result, String session) {
                    if (result.isSucceeded()) {
                        // The countdown starts only after the server reports success; a failed
                        // request leaves the button enabled and mSession unchanged.
                        startTimer();
                        mSession = session;
                    } else {
                        AppUtil.showToast(RegisterActivity.this, result.getMessage().toString());
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    private void startAuth(SHARE_MEDIA platform) {
        // This dialog is dismissed by each mAuthListener callback, or by mInfoListener once the
        // profile arrives.
        mLoadingDialog.show();
        mShareAPI.doOauthVerify(this, platform, mAuthListener);
    }

    private void showAreaCode() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder();
        // The back key does not close the sheet, but a touch outside it does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // Each entry sets both the code sent to the server (digits only) and the label shown with
        // a plus sign, so the two always change together.
        dialog.addSheetItem("+86", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCode = "86";
                mAreaCode.setText("+86");
            }
        });
        dialog.addSheetItem("+1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCode = "1";
                mAreaCode.setText("+1");
            }
        });
        dialog.addSheetItem("+852", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCode = "852";
                mAreaCode.setText("+852");
            }
        });
        dialog.addSheetItem("+81", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCode = "81";
                mAreaCode.setText("+81");
            }
        });
        dialog.show();
    }
}
