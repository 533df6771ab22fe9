/*
 * Renames a group. The group id comes from the "group_id" intent extra, and the title bar's "完成"
 * text starts updateName. updateName trims the input and refuses an empty name; otherwise it shows
 * a loading dialog and calls updateGroupName. On success it returns the new name under "name" with
 * result code 2 and finishes. On failure it shows the server message and keeps the screen open so
 * the user can retry.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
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
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class UpdateGroupInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private TextView mRightText;

    private EditText mEditText;
    private String mGroupID;
    private PiPiLoadingDialog mLoadingDialog;

    /**
     * Result code passed to setResult after a successful rename.
     */
    public static final int RESULT_CODE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group_info);
        init();
    }

    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        mGroupID = getIntent().getStringExtra("group_id");

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("群名称");
        mTitle.setVisibility(View.VISIBLE);
        mRightText = (TextView) findViewById(R.id.home_title_right_text);
        mRightText.setText("完成");
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.activity_update_group_info_edit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_title_back:
                finish();
                break;
            case R.id.home_title_right_text:
                updateName();
                break;
            default:
                break;
        }
    }

    private void updateName() {
        // Final so the callback can place the same trimmed name in the result intent.
        final String name = mEditText.getText().toString().trim();
        if(TextUtils.isEmpty(name)) {
            AppUtil.showToast(this, "请输入新名称");
        }
        else {
            mLoadingDialog.show();
            PiPiGroupDataManager.getInstance().updateGroupName(mGroupID, name, new PiPiGroupDataManager.UpdateGroupCallback() {
                @Override
                public void callback(PiPiResult result) {
                    if(result.isSucceeded()) {
                        AppUtil.showToast(UpdateGroupInfoActivity.this, "修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        // The result is set before finish so the caller receives the new name.
                        UpdateGroupInfoActivity.this.setResult(RESULT_CODE, intent);
                        finish();
                    }
                    else {
                        AppUtil.showToast(UpdateGroupInfoActivity.this, result.getMessage().toString());
                    }
                    // Also runs after finish on success, because finish does not destroy the
                    // activity immediately and the dialog must still be closed.
                    mLoadingDialog.dismiss();
                }
            });
        }
    }
}
