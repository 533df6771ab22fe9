/*
 * Collects birthday, height and weight after the previous screen has chosen a sex, and submits
 * them as an evaluation. initData builds the height and weight option lists with their default
 * positions, and init then reads the intent extras and wires the views. Each picker stores its
 * choice in a string field and calls checkData, which enables the commit layout only once all
 * three values are present. Committing or skipping both open PiPiEvaluationActivity with a URL
 * from PiPiUserManager, and mSendReport tells that screen which path was taken.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.pickerview.TimePickerView;
import pipi.weightlimit.pickerview.utils.Util;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class ChooseInfoActivity extends BaseActivity implements View.OnClickListener {


    private View mJumpLayout;
    private View mCommitLayout;
    private ImageView mSexImg;
    private TextView mBirthdayText;
    private TextView mHeightText;
    private TextView mWeightText;
    private ArrayList<String> mHeightList;
    private ArrayList<String> mWeightList;
    /**
     * Default wheel position for weight: index 25, which is where "65kg" sits in a list starting
     * at "40kg". It is never changed after initData.
     */
    private int mWeightIndex;
    /**
     * Default wheel position for height: index 65, which is where "165cm" sits in a list starting
     * at "100cm". It is never changed after initData.
     */
    private int mHeightIndex;
    /**
     * 0 or 1 from the previous screen, or -1 when the "sex" extra is missing. It decides both the
     * icon shown and the gender string that is submitted.
     */
    private int mSex;
    private boolean mHasConsultant;
    private String mBirthday;
    /**
     * The picked strings keep their unit suffix (for example "70kg"), and they stay null until the
     * matching picker returns a value.
     */
    private String mWeight;
    private String mHeight;
    private ImageView mBackBtn;
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Set inside the server callbacks just before startWebActivity reads it: true after a
     * submitted evaluation, false after a skip.
     */
    private boolean mSendReport;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_info);
        // initData runs first, so the option lists and default indexes exist before any listener
        // set up in init can open a picker.
        initData();
        init();
    }

    private void init() {
        this.mHasConsultant = getIntent().getBooleanExtra("has_consultant", false);
        this.mLoadingDialog = new PiPiLoadingDialog(this);
        this.mSex = getIntent().getIntExtra("sex", -1);
        this.mBackBtn = (ImageView) findViewById(R.id.activity_choose_info_back_btn);
        this.mJumpLayout = findViewById(R.id.activity_choose_info_jump_layout);
        this.mSexImg = (ImageView) findViewById(R.id.activity_choose_info_sex_img);
        this.mBirthdayText = (TextView) findViewById(R.id.activity_choose_info_birthday);
        this.mHeightText = (TextView) findViewById(R.id.activity_choose_info_height);
        this.mWeightText = (TextView) findViewById(R.id.activity_choose_info_weight);
        this.mCommitLayout = findViewById(R.id.activity_choose_info_commit_layout);
        // Starts disabled; only checkData enables it, after all three values are picked.
        this.mCommitLayout.setEnabled(false);

        this.mBackBtn.setOnClickListener(this);
        this.mJumpLayout.setOnClickListener(this);
        this.mBirthdayText.setOnClickListener(this);
        this.mHeightText.setOnClickListener(this);
        this.mWeightText.setOnClickListener(this);
        this.mCommitLayout.setOnClickListener(this);

        // Any value other than 0 or 1 leaves the sex image as it is in the layout.
        if (mSex == 0) {
            this.mSexImg.setBackgroundResource(R.mipmap.icon_choose_sex_boy_selected);
        } else if (mSex == 1) {
            this.mSexImg.setBackgroundResource(R.mipmap.icon_choose_sex_girl_selected);
        }
    }

    private void initData() {
        this.mHeightList = new ArrayList<>();
        // 121 entries, from "100cm" up to "220cm".
        for (int i = 100; i < 221; i++) {
            mHeightList.add(i + "cm");
        }
        // A linear search for "165cm" finds index 65, since entry i holds (100 + i) cm.
        for (int i = 0; i < mHeightList.size(); i++) {
            if ("165cm".equals(mHeightList.get(i))) {
                this.mHeightIndex = i;
                System.out.println("ChooseInfoActivity index height= " + i);
            }
        }

        this.mWeightList = new ArrayList<>();
        // 110 entries, from "40kg" up to "149kg"; "65kg" is found at index 25 by the loop below.
        for (int i = 40; i < 150; i++) {
            mWeightList.add(i + "kg");
        }
        for (int i = 0; i < mWeightList.size(); i++) {
            if ("65kg".equals(mWeightList.get(i))) {
                this.mWeightIndex = i;
                System.out.println("ChooseInfoActivity index weight= " + i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_choose_info_back_btn:
                finish();
                break;
            case R.id.activity_choose_info_jump_layout:
                getEvaluationState();
                break;
            case R.id.activity_choose_info_birthday:
                showBirthdayPicker();
                break;
            case R.id.activity_choose_info_height:
                showHeightPicker();
                break;
            case R.id.activity_choose_info_weight:
                showWeightPicker();
                break;
            case R.id.activity_choose_info_commit_layout:
                submitEvaluation();
                break;
        }
    }

    private void submitEvaluation() {
        this.mLoadingDialog.show();
        // These defaults are what gets sent for any value that was never set: an empty gender, or
        // -1 for the date, height or weight.
        String gender = "";
        long date = -1;
        int height = -1;
        int weight = -1;
        if (this.mSex == 0) {
            gender = "male";
        } else if (this.mSex == 1) {
            gender = "female";
        }
        if (!TextUtils.isEmpty(mBirthday)) {
            date = AppUtil.getDateStamp(mBirthday);
        }
        if (!TextUtils.isEmpty(mHeight)) {
            // Removes the two-character unit, so "170cm" becomes "170" and parses to 170. The
            // strings always come from the generated lists, so the remaining part is numeric.
            String str = mHeight.substring(0, this.mHeight.length() - 2);
            height = Integer.valueOf(str);
        }
        if (!TextUtils.isEmpty(mWeight)) {
            String str = mWeight.substring(0, this.mWeight.length() - 2);
            weight = Integer.valueOf(str);
        }
        PiPiUserManager.getInstance().submitEvaluation(date, gender, height, weight, new PiPiUserManager.SubmitEvaluationCallback() {
            @Override
            public void callback(PiPiResult result, String evaluationUrl) {
                if (result.isSucceeded()) {
                    if (!TextUtils.isEmpty(evaluationUrl)) {
                        // The report flag is set before startWebActivity reads it. When the URL is
                        // empty nothing opens, but the dialog is still dismissed.
                        mSendReport = true;
                        startWebActivity(evaluationUrl);
                    }
                } else {
                    AppUtil.showToast(ChooseInfoActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }


    private void getEvaluationState() {
        this.mLoadingDialog.show();
        PiPiUserManager.getInstance().getEvaluationState(new PiPiUserManager.GetEvaluationStateCallback() {
            @Override
            public void callback(PiPiResult result, boolean hasEvaluation, boolean canConsult, String evaluationUrl, String resultUrl) {
                if (result.isSucceeded()) {
                    if (!TextUtils.isEmpty(evaluationUrl)) {
                        // Skipping sends false, so the evaluation screen can tell this path apart
                        // from a submission.
                        mSendReport = false;
                        startWebActivity(evaluationUrl);
                    }
                } else {
                    AppUtil.showToast(ChooseInfoActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    private void startWebActivity(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Forwards the has_consultant flag that was received from the previous screen.
        intent.putExtra("has_consultant", this.mHasConsultant);
        intent.putExtra("send_report", this.mSendReport); // true 点击完成按钮,false点击跳过评测按钮
        intent.setClass(ChooseInfoActivity.this, PiPiEvaluationActivity.class);
        startActivity(intent);
    }

    private void showBirthdayPicker() {
        String format = "yyyy年MM月dd日";
        // The picker opens on 1 January 1985. With the given format it returns strings such as
        // "1990年05月20日", which contain the 月 character that checkData looks for.
        java.util.Date date = AppUtil.getDate("1985年1月1日");
        TimePickerView.Type type = TimePickerView.Type.YEAR_MONTH_DAY;
        Util.alertTimerPicker(this, date, type, format, new Util.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String timeStr) {
                if (!TextUtils.isEmpty(timeStr)) {
                    mBirthday = timeStr;
                    mBirthdayText.setText(timeStr);
                    mBirthdayText.setTextColor(getResources().getColor(R.color.black));
                    checkData();
                }
            }
        });
    }

    private void showHeightPicker() {
        // The wheel always opens at the fixed default index (165cm), not at the last value picked.
        Util.alertBottomWheelOption(this, this.mHeightList, this.mHeightIndex, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View v, int position) {
                mHeightText.setText(mHeightList.get(position));
                mHeightText.setTextColor(getResources().getColor(R.color.black));
                mHeight = mHeightList.get(position);
                checkData();
            }
        });
    }


    private void showWeightPicker() {
        Util.alertBottomWheelOption(this, this.mWeightList, this.mWeightIndex, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View v, int position) {
                mWeightText.setText(mWeightList.get(position));
                mWeightText.setTextColor(getResources().getColor(R.color.black));
                mWeight = mWeightList.get(position);
                checkData();
            }
        });
    }


    private void checkData() {
        // All three values must be non-empty and carry their expected marker (月, kg, cm). The
        // enabled background is set only on the success branch.
        if (!TextUtils.isEmpty(this.mBirthday) && !TextUtils.isEmpty(this.mWeight) && !TextUtils.isEmpty(this.mHeight)) {
            if (mBirthday.contains("月") && this.mWeight.contains("kg") && this.mHeight.contains("cm")) {
                this.mCommitLayout.setBackgroundResource(R.mipmap.choose_info_next_bg_normal);
                this.mCommitLayout.setEnabled(true);
            } else {
                this.mCommitLayout.setEnabled(false);
            }
        } else {
            this.mCommitLayout.setEnabled(false);
        }
    }

}
