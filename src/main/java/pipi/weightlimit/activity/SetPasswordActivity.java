/*
 * Builds a password screen: a title bar with a back button, a number label, a password field, a
 * login area and a loading dialog created up front. The back button and the login area both send
 * clicks to onClick, which acts on the back button's ID by finishing the activity.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn;
    private TextView mTitle;

    private TextView mNumberText;

    private EditText mPwdEdit,mConfirmEdit;

    private View mLoginLayout;

    private PiPiLoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        init();
    }

    /**
     * The loading dialog is created first, bound to this activity, so it exists before any view
     * setup; the view lookups need the layout set in onCreate.
     */
    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mLoginLayout = findViewById(R.id.activity_set_pwd_login_layout);
        mLoginLayout.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("设置密码");

        mNumberText = (TextView)findViewById(R.id.activity_set_pwd_number_text);

        mPwdEdit = (EditText)findViewById(R.id.activity_set_pwd_password_edit);

    }

    @Override
    public void onClick(View v) {
        // Only the back button's ID has a case here; clicks from any other registered view fall
        // through the switch.
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
        }
    }
}
