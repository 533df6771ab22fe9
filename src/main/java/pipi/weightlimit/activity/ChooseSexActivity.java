/*
 * First step of the evaluation flow: the user picks boy or girl, and the commit layout then opens
 * ChooseInfoActivity with that choice and the incoming has_consultant flag. Tapping one image
 * marks it selected, clears the other and enables the commit layout. The jump layout skips ahead:
 * it asks PiPiUserManager for the evaluation state and opens PiPiEvaluationActivity with the
 * returned evaluation URL, showing a loading dialog while the request is pending.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBoyCheck;
    private ImageView mGrilCheck;
    private View mCommitLayout;
    private View mJumpLayout;
    /**
     * -1 until an image is tapped, then 0 for boy or 1 for girl, the same values
     * ChooseInfoActivity maps to "male" and "female".
     */
    private int mSex = -1;
    private PiPiLoadingDialog mLoadingDialog;
    private boolean mHasConsultant;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sex);
        init();
    }

    private void init() {
        this.mHasConsultant = getIntent().getBooleanExtra("has_consultant",false);
        this.mLoadingDialog = new PiPiLoadingDialog(this);
        this.mJumpLayout = findViewById(R.id.activity_choose_sex_jump_layout);
        this.mCommitLayout = findViewById(R.id.activity_choose_sex_commit_layout);
        this.mBoyCheck = (ImageView) findViewById(R.id.activity_choose_sex_boy);
        this.mGrilCheck = (ImageView) findViewById(R.id.activity_choose_sex_girl);
        this.mJumpLayout.setOnClickListener(this);
        this.mCommitLayout.setOnClickListener(this);
        // Stays disabled until one image is tapped, so a tap on commit can only ever forward 0 or
        // 1 as the sex.
        this.mCommitLayout.setEnabled(false);

        this.mBoyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting one image always deselects the other, so at most one is selected at
                // any time.
                mBoyCheck.setSelected(true);
                mGrilCheck.setSelected(false);
                mCommitLayout.setBackgroundResource(R.mipmap.next_bg_normal);
                mSex = 0;
                mCommitLayout.setEnabled(true);
            }
        });
        this.mGrilCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGrilCheck.setSelected(true);
                mBoyCheck.setSelected(false);
                mCommitLayout.setBackgroundResource(R.mipmap.next_bg_normal);
                mSex = 1;
                mCommitLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_choose_sex_jump_layout:
                getEvaluationState();
                break;
            case R.id.activity_choose_sex_commit_layout:
                // Each tap starts a new ChooseInfoActivity; this screen stays on the back stack,
                // and the back button there returns here.
                Intent intent = new Intent();
                intent.putExtra("sex", this.mSex);
                intent.putExtra("has_consultant",this.mHasConsultant);
                intent.setClass(ChooseSexActivity.this, ChooseInfoActivity.class);
                startActivity(intent);
                break;
        }
    }


    private void getEvaluationState() {
        this.mLoadingDialog.show();
        PiPiUserManager.getInstance().getEvaluationState(new PiPiUserManager.GetEvaluationStateCallback() {
            @Override
            public void callback(PiPiResult result, boolean hasEvaluation, boolean canConsult, String evaluationUrl, String resultUrl) {
                if (result.isSucceeded()) {
                    // When the URL is empty nothing opens, though the dialog below is still
                    // dismissed.
                    if (!TextUtils.isEmpty(evaluationUrl)) {
                        startWebActivity(evaluationUrl);
                    }
                } else {
                    AppUtil.showToast(ChooseSexActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
    /**
     * Unlike the version in ChooseInfoActivity, this passes only the URL, with no has_consultant
     * or send_report extras.
     */
    private void startWebActivity(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(ChooseSexActivity.this, PiPiEvaluationActivity.class);
        startActivity(intent);
    }
}
