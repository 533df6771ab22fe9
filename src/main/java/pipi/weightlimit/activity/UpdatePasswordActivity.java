/*
 * Lets the user change their password on a screen with old, new and confirm fields. A submit tap
 * runs local checks, then hands the old and new values to the user manager singleton and closes
 * the screen on success. The loading dialog is shown just before the request and dismissed in its
 * callback, so it covers the span of the network call.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private EditText mOldEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;
    private PiPiLoadingDialog mLoadingDialog;
    private View mSubmitLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        init();
    }

    /**
     * Binds views once, after the layout is inflated; the back button and the submit layout both
     * use this activity as their click listener, and onClick routes them by view id.
     */
    private void init() {
        mLoadingDialog=new PiPiLoadingDialog(this);
        mBackBtn= (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle= (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("修改密码");
        mSubmitLayout=findViewById(R.id.activity_update_password_submit_layout);
        mSubmitLayout.setOnClickListener(this);
        mOldEdit=(EditText)findViewById(R.id.activity_update_password_old_edit);
        mNewEdit=(EditText)findViewById(R.id.activity_update_password_new_edit);
        mConfirmEdit=(EditText)findViewById(R.id.activity_update_password_confirm_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_update_password_submit_layout:
                updatePwd();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast appears: empty old,
     * empty new, empty confirm, then mismatch. Every field is trimmed before checking and before
     * sending, so "abc " and "abc" count as matching and "abc" is what gets sent.
     */
    private void updatePwd(){
        if(TextUtils.isEmpty(mOldEdit.getText().toString().trim())){
            AppUtil.showToast(this,"请输入旧密码");
        }else if(TextUtils.isEmpty(mNewEdit.getText().toString().trim())){
            AppUtil.showToast(this,"请输入新密码");
        }else if(TextUtils.isEmpty(mConfirmEdit.getText().toString().trim())){
            AppUtil.showToast(this,"请再次输入新密码");
        }else if(!mNewEdit.getText().toString().trim().equals(mConfirmEdit.getText().toString().trim())){
            AppUtil.showToast(this,"两次密码输入不一致");
        }else{
            mLoadingDialog.show();
            PiPiUserManager.getInstance().updatePwd(mOldEdit.getText().toString().trim(),
                    mNewEdit.getText().toString().trim(), new PiPiUserManager.UpdateUserInfoCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            // On success the screen closes after a toast; on failure it stays open
                            // with the server's message so the user can retry.
                            if(result.isSucceeded()){
                                AppUtil.showToast(UpdatePasswordActivity.this,"修改成功");
                                UpdatePasswordActivity.this.finish();
                            }else{
                                AppUtil.showToast(UpdatePasswordActivity.this,result.getMessage().toString());
                            }
                            // Runs on both branches; on success it still runs after finish(),
                            // which only schedules the close.
                            mLoadingDialog.dismiss();
                        }
                    });
        }
    }
}
