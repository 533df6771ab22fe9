/*
 * A feedback form with an optional phone field and a required content field. Submitting trims both
 * fields and refuses empty content. It then shows a loading dialog while PiPiSendSuggestManager
 * sends the feedback, and it finishes the screen once the send succeeds.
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
import pipi.weightlimit.model.managers.PiPiSendSuggestManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class SendSuggestActivity extends BaseActivity {
    private TextView mTitle;
    private ImageView mBackBtn;
    private PiPiLoadingDialog mLoadingDialog;
    private EditText mPhone;
    private EditText mContent;
    private View mSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_suggest);
        init();
    }

    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("帮助与反馈");
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        // The title-bar back button simply finishes the screen; nothing typed is kept.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSuggestActivity.this.finish();
            }
        });
        mPhone = (EditText)findViewById(R.id.activity_send_suggest_phone);
        mContent = (EditText)findViewById(R.id.activity_send_suggest_content);
        mSubmit = findViewById(R.id.activity_send_suggest_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggest();
            }
        });
    }

    private void sendSuggest() {
        // Both inputs are trimmed, so content made only of spaces counts as empty. The phone is
        // not checked and may be sent empty.
        String phone = mPhone.getText().toString().trim();
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AppUtil.showToast(this,"请输入内容");
            return;
        }
        // The dialog stays open until the callback runs and is dismissed on either outcome; on
        // success that happens after finish.
        mLoadingDialog.show();
        PiPiSendSuggestManager.getInstance().sendSuggest(phone, content, new PiPiSendSuggestManager.SendSuggestCallback() {
            @Override
            public void callback(PiPiResult result) {
                // On failure the activity stays open with the typed text intact, so the user can
                // submit again.
                if (result.isSucceeded()) {
                    AppUtil.showToast(SendSuggestActivity.this,"提交成功");
                    SendSuggestActivity.this.finish();
                } else {
                    // The server's message is shown as the toast text.
                    AppUtil.showToast(SendSuggestActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
}
