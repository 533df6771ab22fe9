/*
 * Lets the user edit a signature text of up to 60 characters, prefilled from the launching intent
 * and shown with a live count of characters left. On submit it checks the text, sends it through
 * the shared user manager while a loading dialog is shown, and on success hands the text back to
 * the caller and closes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class EditAutographActivity extends BaseActivity implements View.OnClickListener {

    private static final int RESULT_CODE = 6;
    /**
     * Used both for the remaining-character counter and the submit check; the counter shows
     * MAX_LENGTH minus the current length, so 45 characters show 15 and 62 characters show -2.
     */
    private static final int MAX_LENGTH = 60;
    private ImageView mBackBtn;
    private TextView mTitle;
    private View mSubmitLayout;
    private EditText mEdit;
    private TextView mCountText;
    /**
     * Signature passed in under the "sign" extra; when it is null or empty the field and the
     * counter keep their layout defaults.
     */
    private String mAutograph;
    private PiPiLoadingDialog mLoadingDialog;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_autograph);
        init();
    }

    private void init() {
        mAutograph=getIntent().getStringExtra("sign");
        mLoadingDialog = new PiPiLoadingDialog(this);
        mBackBtn= (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle= (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("个性签名");
        mCountText= (TextView) findViewById(R.id.activity_edit_autograph_count);
        mSubmitLayout=findViewById(R.id.activity_edit_autograph_submit);
        mSubmitLayout.setOnClickListener(this);
        mEdit= (EditText) findViewById(R.id.activity_edit_autograph_edittext);
        // Prefill only non-empty text, so the counter is set for the prefilled signature (a
        // 20-character signature shows 40).
        if(!TextUtils.isEmpty(mAutograph)){
          mEdit.setText(mAutograph);
          mCountText.setText(MAX_LENGTH-mAutograph.length()+"");
        }
        // Added after the prefill, so the prefilled text does not fire it. The counter for the
        // prefilled text is set above.
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 文字改变的时候计算剩余的数量
            @Override
            public void afterTextChanged(Editable s) {
                String str=s.toString();
                mCountText.setText(MAX_LENGTH-str.length()+"");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_edit_autograph_submit:
                // Declared final so the update callback can return exactly the text that was
                // submitted, even if the field changes during the request.
                final String str=mEdit.getText().toString();
                if(TextUtils.isEmpty(str)){
                    AppUtil.showToast(EditAutographActivity.this,"请输入内容");
                }else{
                    // The length counts UTF-16 chars, the same measure the counter uses.
                    if(str.length()>MAX_LENGTH){
                        AppUtil.showToast(EditAutographActivity.this,"最多可输入60个字");
                    }else{
                        // A fresh user object carrying only the new signature is handed to the
                        // manager.
                        PiPiUser user=new PiPiUser();
                        user.setmAutograph(str);
                        mLoadingDialog.show();
                        PiPiUserManager.getInstance().updateUserInfo(true, user, new PiPiUserManager.UpdateUserInfoCallback() {
                            @Override
                            public void callback(PiPiResult result) {
                                // On success the text goes back to the caller under "autograph"
                                // with result code 4; on failure the screen stays open so the user
                                // can retry.
                                if(result.isSucceeded()){
                                    Intent intent=new Intent();
                                    intent.putExtra("autograph",str);
                                    setResult(4,intent);
                                    finish();
                                } else {
                                    AppUtil.showToast(EditAutographActivity.this,result.getMessage().toString());
                                }
                                // Runs after both outcomes, so the dialog shown before the request
                                // is closed once the callback arrives.
                                mLoadingDialog.dismiss();
                            }
                        });
                    }
                }

                break;
        }
    }
}
