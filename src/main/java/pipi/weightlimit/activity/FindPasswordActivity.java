/*
 * Shows the find-password screen with a back button and a next button, and binds its phone-number
 * field, check-code field and timer text. Back closes the screen; next opens SetPasswordActivity
 * without reading the fields.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private View mNextLayout;
    private EditText mNumberEdit,mCheckEdit;
    private TextView mTimeText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        init();
    }

    /**
     * Looks up the title-bar views and form views from the inflated layout and makes the back
     * button visible, since the shared title bar hides it by default.
     */
    private void init() {
        mBackBtn= (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle= (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("找回密码");
        mNextLayout=findViewById(R.id.activity_find_pwd_next_layout);
        mNextLayout.setOnClickListener(this);
        mNumberEdit= (EditText) findViewById(R.id.activity_find_pwd_number_edit);
        mCheckEdit= (EditText) findViewById(R.id.activity_find_pwd_check_edit);
        mTimeText= (TextView) findViewById(R.id.activity_find_pwd_check_text);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks on any other view are ignored.
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_find_pwd_next_layout:
                startActivity(new Intent(FindPasswordActivity.this,SetPasswordActivity.class));
                break;
        }
    }
}
