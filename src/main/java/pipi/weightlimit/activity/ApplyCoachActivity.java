/*
 * Collects a coach application (name, sex, birthday, phone, an optional mWxEdit value and at least
 * one lifestyle tag) and submits it through PiPiApplyCoachManager. The click handlers fill the
 * shared state mSex and mStates. Every input change runs checkData, which only sets the submit
 * button's selected state as a visual hint. A tap on submit always runs uploadData, which repeats
 * the checks and shows a toast for the first one that fails. After a successful submit, the name
 * and phone are saved, the application detail is requested, and if that request succeeds the
 * screen opens ApplyCoachProgressActivity and finishes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiApplyStep;
import pipi.weightlimit.model.managers.PiPiApplyCoachManager;
import pipi.weightlimit.pickerview.TimePickerView;
import pipi.weightlimit.pickerview.utils.Util;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 申请教练
 */
public class ApplyCoachActivity extends BaseActivity implements View.OnClickListener{

    //返回
    private ImageView mBackBtn;
    private TextView mTitle;
    //服务条款
    private TextView mServiceContent;
    //名字
    private EditText mNameEdit;
    //性别
    private ImageView mManCheck,mWomanCheck;

    private TextView mBirthdayText;
    private EditText mPhoneEdit;
    private EditText mWxEdit;

    /**
     * Four lifestyle toggles: each click flips the view's selected state and adds or removes the
     * matching tag in mStates.
     */
    private ImageView mTimeCheck,mHeartCheck;
    private ImageView mHealthyCheck,mLifeCheck;
    //协议服务
    private CheckBox mServiceChek;
    //提交按钮
    private View mSubmitLayout;
    //联网
    private PiPiLoadingDialog mLoadingDialog;

    /**
     * Null until a sex button is clicked, then "male" or "female"; both checks treat null or empty
     * as no sex chosen.
     */
    private String mSex;

    /**
     * Tags of the selected lifestyle toggles, sent as they are on submit. A tag is only added when
     * its view was unselected and only removed when it was selected, so the list holds no
     * duplicates.
     */
    private ArrayList<String> mStates;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coach);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void init(){
        mStates = new ArrayList<>();
        mLoadingDialog = new PiPiLoadingDialog(this);
        mBackBtn = findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("申请教练");

        mServiceContent = findViewById(R.id.activity_apply_coach_service_content);
        // The underline flag is added to the paint's existing flags, keeping anti-aliasing.
        mServiceContent.getPaint().setFlags(mServiceContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);


        mBirthdayText = findViewById(R.id.activity_apply_coach_birthday_text);
        mNameEdit = findViewById(R.id.activity_apply_coach_name_edit);
        mPhoneEdit = findViewById(R.id.activity_apply_coach_phone_edit);
        mWxEdit = findViewById(R.id.activity_apply_coach_wx_edit);

        mManCheck = findViewById(R.id.activity_apply_coach_man_check);
        mWomanCheck = findViewById(R.id.activity_apply_coach_woman_check);
        mTimeCheck = findViewById(R.id.activity_apply_coach_time_check);
        mHeartCheck = findViewById(R.id.activity_apply_coach_heart_check);
        mHealthyCheck = findViewById(R.id.activity_apply_coach_healthy_check);
        mLifeCheck = findViewById(R.id.activity_apply_coach_life_check);
        mServiceChek = findViewById(R.id.activity_apply_coach_service_check);
        mSubmitLayout = findViewById(R.id.activity_apply_coach_submit_layout);


        mBackBtn.setOnClickListener(this);
        mServiceContent.setOnClickListener(this);
        mBirthdayText.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);

        mManCheck.setOnClickListener(this);
        mWomanCheck.setOnClickListener(this);
        // Name and phone share one watcher so typing re-runs checkData; the mWxEdit field gets no
        // watcher because neither check reads it.
        mNameEdit.addTextChangedListener(mTextWatcher);
        mPhoneEdit.addTextChangedListener(mTextWatcher);
        mServiceChek.setOnCheckedChangeListener(onCheckedChangeListener);
        // The toggles start unselected to match the empty mStates list created above.
        mTimeCheck.setSelected(false);
        mHeartCheck.setSelected(false);
        mHealthyCheck.setSelected(false);
        mLifeCheck.setSelected(false);
        mTimeCheck.setOnClickListener(this);
        mHeartCheck.setOnClickListener(this);
        mHealthyCheck.setOnClickListener(this);
        mLifeCheck.setOnClickListener(this);
        mNameEdit.setOnClickListener(this);
        mPhoneEdit.setOnClickListener(this);
        mWxEdit.setOnClickListener(this);

        //设置光标不显示
        mNameEdit.setCursorVisible(false);
        mPhoneEdit.setCursorVisible(false);
        mWxEdit.setCursorVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_apply_coach_name_edit://光标显示
                mNameEdit.setCursorVisible(true);
                break;
            // Man and woman act as a radio pair: selecting one clears the other, and mSex holds
            // the value that gets submitted.
            case R.id.activity_apply_coach_man_check:
                mManCheck.setSelected(true);
                mWomanCheck.setSelected(false);
                mSex = "male";
                checkData();
                break;
            case R.id.activity_apply_coach_woman_check:
                mManCheck.setSelected(false);
                mWomanCheck.setSelected(true);
                mSex = "female";
                checkData();
                break;
            case R.id.activity_apply_coach_birthday_text:
                showBirthdayPicker();
                break;
            case R.id.activity_apply_coach_phone_edit://光标显示
                mPhoneEdit.setCursorVisible(true);
                break;
            case R.id.activity_apply_coach_wx_edit://光标显示
                mWxEdit.setCursorVisible(true);
                break;
            case R.id.activity_apply_coach_time_check:
                // Example: the first tap on time adds "time" so mStates is ["time"]; a second tap
                // removes it, leaving [] so checkData unselects the button.
                if(mTimeCheck.isSelected()){
                    mTimeCheck.setSelected(false);
                    if(mStates.contains("time")){
                        mStates.remove("time");
                    }
                }else{
                    mTimeCheck.setSelected(true);
                    mStates.add("time");
                }
                checkData();
                break;
            case R.id.activity_apply_coach_heart_check:
                if(mHeartCheck.isSelected()){
                    mHeartCheck.setSelected(false);
                    if(mStates.contains("heart")){
                        mStates.remove("heart");
                    }
                }else{
                    mHeartCheck.setSelected(true);
                    mStates.add("heart");
                }
                checkData();
                break;
            case R.id.activity_apply_coach_healthy_check:
                if(mHealthyCheck.isSelected()){
                    mHealthyCheck.setSelected(false);
                    if(mStates.contains("healthy")){
                        mStates.remove("healthy");
                    }
                }else{
                    mHealthyCheck.setSelected(true);
                    mStates.add("healthy");
                }
                checkData();
                break;
            case R.id.activity_apply_coach_life_check:
                if(mLifeCheck.isSelected()){
                    mLifeCheck.setSelected(false);
                    if(mStates.contains("life")){
                        mStates.remove("life");
                    }
                }else{
                    mLifeCheck.setSelected(true);
                    mStates.add("life");
                }
                checkData();
                break;
            // Opens the service terms in PiPiWebViewActivity, passing the page address under "url"
            // and a "mall" flag as extras.
            case R.id.activity_apply_coach_service_content:
                Intent intent = new Intent(this,PiPiWebViewActivity.class);
                intent.putExtra("url","http://h5.coach-app.example/common/coachesAgree");
                intent.putExtra("mall",true);
                startActivity(intent);
                break;
            // Runs uploadData whatever the button's selected state is, so the checks are repeated
            // there before anything is sent.
            case R.id.activity_apply_coach_submit_layout:
                uploadData();
                break;
        }
    }

    /**
     * Ticking or unticking the terms checkbox re-runs checkData, because the terms are one of its
     * conditions.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkData();
        }
    };

    /**
     * On a finger-down, if AppUtil decides the touch should hide the keyboard for the focused view
     * and hiding succeeds, the event is consumed by returning true and never reaches the touched
     * view; otherwise normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (AppUtil.isShouldHideInput(v, ev)){
                if (AppUtil.hideInputMethod(this, v)){
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the tag list when the screen is destroyed.
        if(mStates != null){
            mStates.clear();
        }
    }

    /**
     * 显示生日界面
     */
    private void showBirthdayPicker(){
        AppUtil.hideKeyboard(this);
        // The format string is given to the picker along with an initial date parsed from the 1
        // January 1985 string.
        String format = "yyyy年MM月dd日";
        Date date = AppUtil.getDate("1985年1月1日");
        TimePickerView.Type type = TimePickerView.Type.YEAR_MONTH_DAY;
        Util.alertTimerPicker(this, date, type, format, new Util.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String timer) {
                // An empty result leaves the prompt text in place, so the birthday check still
                // fails; a non-empty one replaces the prompt and turns the text black.
                if(!TextUtils.isEmpty(timer)){
                    mBirthdayText.setText(timer);
                    mBirthdayText.setTextColor(getResources().getColor(R.color.black));
                    checkData();
                }
            }
        });
    }

    /**
     * Only afterTextChanged does work here; the other two callbacks are required by the interface.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkData();
        }
    };

    /**
     * Leaves the submit button unselected at the first missing item, in the order name, sex,
     * birthday, phone, terms, tags. The birthday counts as unchosen while its text still contains
     * the prompt phrase. Example: name "Li", male, a picked date, a phone, terms ticked and
     * mStates ["heart"] make it selected; clearing the phone unselects it.
     */
    private void checkData(){
        String name = mNameEdit.getText().toString().trim();
        String birthday = mBirthdayText.getText().toString().trim();
        String phone = mPhoneEdit.getText().toString().trim();
       if(TextUtils.isEmpty(name)){
            mSubmitLayout.setSelected(false);
        }else if(TextUtils.isEmpty(mSex)){
            mSubmitLayout.setSelected(false);
        }else if(birthday.contains("请选择您的出生")){
            mSubmitLayout.setSelected(false);
        }else if(TextUtils.isEmpty(phone)){
            mSubmitLayout.setSelected(false);
        }else if(!mServiceChek.isChecked()){
            mSubmitLayout.setSelected(false);
        } else if(mStates != null && mStates.size() < 1){
           mSubmitLayout.setSelected(false);
       }else{
           mSubmitLayout.setSelected(true);
        }
    }

    /**
     * Applies the same checks as checkData but shows a toast for the first failure. Here tags are
     * checked before terms, so if both are missing the user sees the tag message. When everything
     * passes it shows the loading dialog and submits.
     */
    private void uploadData(){
        final String name = mNameEdit.getText().toString().trim();
        String birthday = mBirthdayText.getText().toString().trim();
        final String phone = mPhoneEdit.getText().toString().trim();
        String wx = mWxEdit.getText().toString().trim();

        if(TextUtils.isEmpty(name)){
            AppUtil.showToast(this,"请填写姓名");
        }else if(TextUtils.isEmpty(mSex)){
            AppUtil.showToast(this,"请选择性别");
        }else if(birthday.contains("请选择您的出生")){
            AppUtil.showToast(this,"请选择出生日期");
        }else if(TextUtils.isEmpty(phone)){
            AppUtil.showToast(this,"请输入手机号");
        }else if(mStates != null && mStates.size() < 1){
            AppUtil.showToast(this,"生活状态至少勾选一项");
        }else if(!mServiceChek.isChecked()){
            AppUtil.showToast(this,"请勾选PiPi健康服务条款");
        }else{
            mLoadingDialog.show();
            PiPiApplyCoachManager.getInstance().submitData(name, mSex, birthday, phone, wx,
                    mStates, new PiPiApplyCoachManager.ApplyCoachSubmitDataCallback() {
                        @Override
                        public void callback(PiPiResult piPiResult) {
                            // On success the name and phone are stored in shared preferences, the
                            // detail request is started, and mStates is then cleared. On failure
                            // the server message is shown. The dialog is dismissed in both cases.
                            if(piPiResult.isSucceeded()){
                                SharedPreferencesUtil.saveUserName(name);
                                SharedPreferencesUtil.saveUserMobile(phone);
                                requestApplyDetail();
                                mStates.clear();
                            }else{
                                AppUtil.showToast(ApplyCoachActivity.this,piPiResult.getMessage().toString());
                            }
                            mLoadingDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * On success opens ApplyCoachProgressActivity with the returned step under "step" and
     * finishes, so Back does not return to the form; on failure the form stays open with no
     * message.
     */
    private void requestApplyDetail(){
        PiPiApplyCoachManager.getInstance().requestApplyDetail(new PiPiApplyCoachManager.ApplyCoachDetailCallback() {
            @Override
            public void callback(PiPiResult piPiResult, int position, PiPiApplyStep step) {
                if(piPiResult.isSucceeded()){
                    Intent intent = new Intent();
                    intent.setClass(ApplyCoachActivity.this,ApplyCoachProgressActivity.class);
                    intent.putExtra("step",step);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

}
