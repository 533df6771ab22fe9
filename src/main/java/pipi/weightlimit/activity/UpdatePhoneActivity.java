/*
 * Drives a phone-number change in two passes of the same screen. The first pass, opened without
 * the is_new_number extra, checks the current number with an SMS code and then relaunches this
 * screen for the new number, which is checked the same way to complete the change. Each pass sends
 * its code request and its check request through the user manager singleton, together with the
 * chosen area code. A successful send starts a 60-second resend countdown on a background Timer
 * whose ticks reach the UI thread through a Handler. A separate contact link fetches a support
 * user, opens a chat with them and records the session.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiChatWithUserManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private View mSubmitLyaout;
    private View mChooseLayout;
    private View mCheckCodeLayout;
    private View mCyCodeLayout;
    private TextView mSubmitText;
    private EditText mCyCode;
    private EditText mPhoneNumber;
    private TextView mCodeText;
    private TextView mGetCodeText;
    private View mTextLayout;
    private TextView mPhoneText;
    private TextView mCallService;
    private String mPiPiID;
    /**
     * Area code without the plus sign, sent with every request; it starts as "86" and only the
     * picker dialog changes it.
     */
    private String mAreaCode;
    /**
     * Seconds left in the resend countdown; it is written only on the UI thread, by startTimer and
     * the handler.
     */
    private int mCountDownSeconds;
    /**
     * The running countdown timer, or null when none runs; resetTimer and onDestroy cancel and
     * clear it.
     */
    private Timer mTimer;
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * True on the second pass, which checks the new number; it is read from the launching intent
     * and passed to both server calls so they act on the right number.
     */
    private boolean mIsNewNumber;
    /**
     * Pairs with RESULT_CODE: the second pass returns 7 only on success, and the first pass closes
     * only when it sees request code 6 together with result 7.
     */
    private static final int REQUEST_CODE=6;
    private static final int RESULT_CODE=7;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        init();
    }

    private void init() {
        mLoadingDialog=new PiPiLoadingDialog(this);
        mTitle= (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("修改手机号");
        mBackBtn= (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);


        mPhoneText=(TextView)findViewById(R.id.activity_update_phone_new);
        mSubmitLyaout=findViewById(R.id.activity_update_phone_submit);
        mSubmitLyaout.setOnClickListener(this);
        mSubmitText= (TextView) findViewById(R.id.activity_update_phone_submit_text);
        mTextLayout=findViewById(R.id.activity_update_phone_text_layout);

        // mChooseLayout below looks up the same id, so both fields refer to one view; this
        // reference is the one that carries the click listener.
        mCyCodeLayout=findViewById(R.id.activity_update_phone_choose_code_layout);
        mCyCodeLayout.setOnClickListener(this);

        mCheckCodeLayout=findViewById(R.id.activity_update_phone_check_code_layout);
        mCheckCodeLayout.setOnClickListener(this);

        mChooseLayout=findViewById(R.id.activity_update_phone_choose_code_layout);
        mCodeText=(TextView)findViewById(R.id.activity_update_phone_choose_code);
        mGetCodeText=(TextView)findViewById(R.id.activity_update_phone_check_code);
        mPhoneNumber=(EditText)findViewById(R.id.activity_update_phone_new_number);
        mCyCode=(EditText)findViewById(R.id.activity_update_phone_check_edit);
        mCallService=(TextView)findViewById(R.id.activity_update_phone_call_service);
        mCallService.setOnClickListener(this);
        mCodeText.setText("+86");
        mAreaCode="86";
        // Defaults to false, so a launch without the extra starts at the first pass.
        mIsNewNumber=getIntent().getBooleanExtra("is_new_number",false);
        if(mIsNewNumber){
            mPhoneText.setText("新手机号");
            mPhoneNumber.setHint("请输入新手机号");
            mSubmitText.setText("确定");
            mTextLayout.setVisibility(View.GONE);

        }else{
            mPhoneText.setText("原手机号");
            mPhoneNumber.setHint("请输入原手机号");
            mSubmitText.setText("下一步");
            mTextLayout.setVisibility(View.VISIBLE);

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_update_phone_choose_code_layout:
                showCodeDialog();
                break;
            case R.id.activity_update_phone_check_code_layout:
                getCheckCode();
                break;
            case R.id.activity_update_phone_call_service:
                requestPiPiInfo();
                break;
            case R.id.activity_update_phone_submit:
                checkCode();
                break;
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * The loading dialog shown here stays up across two requests: this method dismisses it only on
     * failure, and otherwise talkWithPiPi's callback does.
     */
    private void requestPiPiInfo(){
        mLoadingDialog.show();
        PiPiUserManager.getInstance().requestPiPi(new PiPiUserManager.PiPiUserInfoCallback() {
            @Override
            public void callback(PiPiResult result, PiPiUser user) {
                if(result.isSucceeded()&&user!=null){
                    talkWithPiPi(user);
                }else{
                    mLoadingDialog.dismiss();
                    AppUtil.showToast(UpdatePhoneActivity.this,result.getMessage().toString());
                }
            }
        });
    }

    /**
     * On success with a non-empty topic, this subscribes to the topic and opens the chat screen
     * keyed by "user" plus the user ID (ID 42 gives "user42"). It also stores a session under that
     * same key, with a creation time in seconds. A successful reply with an empty topic only
     * dismisses the dialog.
     */
    private void talkWithPiPi(final PiPiUser user){
        PiPiChatWithUserManager.getInstance().requestUserTopic(user.getID(), new PiPiChatWithUserManager.PiPiChatWithUserCallback() {
            @Override
            public void callback(PiPiResult result, String topic) {
                if(result.isSucceeded()){
                    if (!TextUtils.isEmpty(topic)){
                        PPEMQTTManager.getInstance().subscribe(topic);
                        Intent intent=new Intent(UpdatePhoneActivity.this,ClassChatActivity.class);
                        PiPiSession session=new PiPiSession();
                        session.setmUserID(user.getID());
                        session.setID("user" + user.getID());
                        session.setmTitle(user.getmNickName());
                        session.setmTopic(topic);
                        session.setmCreateTime(System.currentTimeMillis()/1000);
                        intent.putExtra("session_id", "user" + user.getID());
                        startActivity(intent);
                        PiPiSessionManager.getInstance().insertSession(session);
                    }

                }else{
                    AppUtil.showToast(UpdatePhoneActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Only the number is checked locally; the countdown starts only once the server reports that
     * the code was sent.
     */
    private void getCheckCode(){
        String number=mPhoneNumber.getText().toString().trim();
        if(TextUtils.isEmpty(number)){
            AppUtil.showToast(this,"请输入手机号");
        }else{
            mLoadingDialog.show();
            PiPiUserManager.getInstance().getCheckCode(mIsNewNumber, number, mAreaCode, new PiPiUserManager.UpdateUserInfoCallback() {
                @Override
                public void callback(PiPiResult result) {
                    if(result.isSucceeded()){
                        AppUtil.showToast(UpdatePhoneActivity.this,"验证码已发送");
                        startTimer();
                    }else{
                        AppUtil.showToast(UpdatePhoneActivity.this,result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * On the first pass a checked code opens a second instance of this screen for the new number.
     * On the second pass the screen sets RESULT_CODE and closes, which lets the first pass close
     * too through onActivityResult.
     */
    private void checkCode(){
        String number=mPhoneNumber.getText().toString().trim();
        String code=mCyCode.getText().toString().trim();
        if(TextUtils.isEmpty(number)){
            AppUtil.showToast(this,"请输入手机号码");
        }else if(TextUtils.isEmpty(code)){
            AppUtil.showToast(this,"请输入验证码");
        }else{
            mLoadingDialog.show();
            PiPiUserManager.getInstance().checkCode(mIsNewNumber, code, number, mAreaCode, new PiPiUserManager.UpdateUserInfoCallback() {
                @Override
                public void callback(PiPiResult result) {
                    if(result.isSucceeded()){
                        if(mIsNewNumber){
                            AppUtil.showToast(UpdatePhoneActivity.this,"修改成功");
                            setResult(RESULT_CODE);
                            finish();
                        }else{
                            Intent intent=new Intent();
                            intent.setClass(UpdatePhoneActivity.this,UpdatePhoneActivity.class);
                            intent.putExtra("is_new_number",true);
                            startActivityForResult(intent,REQUEST_CODE);
                        }

                    }else{
                        AppUtil.showToast(UpdatePhoneActivity.this,result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * The timer is a daemon, and its task never touches views: starting at once, it posts what=1
     * every second for the handler to apply on the UI thread. Disabling the send layout keeps a
     * second timer from starting while one is counting down.
     */
    private void startTimer(){
        Timer timer=new Timer(true);
        mTimer=timer;
        mCountDownSeconds=60;
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                Message msg= Message.obtain();
                msg.what=1;
                mHandler.sendMessage(msg);
            }
        };
        mGetCodeText.setText("重新发送" + "60s");
        mCheckCodeLayout.setEnabled(false);
        timer.schedule(task, 0, 1000);
    }

    private void resetTimer(){
        // Stop the countdown so a later request does not run two timers at once
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        mGetCodeText.setText("发送验证码");
        mCheckCodeLayout.setEnabled(true);
    }


    /**
     * Created as a field with no Looper argument, so it binds to the thread that builds the
     * activity. Each tick shows the current value and then decrements it. The first tick shows 60
     * and leaves 59, and the tick that shows 0 leaves -1, which triggers resetTimer, so 61 ticks
     * span about 60 seconds.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    mGetCodeText.setText("重新发送" + mCountDownSeconds--);
                    if(mCountDownSeconds<0){
                        resetTimer();
                    }
                    break;
            }
        }
    };



    @Override
    protected void onDestroy() {
        // Cancels the timer and drops any queued ticks, so no message reaches the handler after
        // the views are gone.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE&&resultCode==RESULT_CODE){
            finish();
        }
    }

    /**
     * Each item sets both the shown label and mAreaCode together; closing the sheet without
     * choosing keeps the previous code.
     */
    private void showCodeDialog() {
        new ActionSheetDialog(this).builder().setTitle("请选择区号").setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("+86", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mCodeText.setText("+86");
                        mAreaCode="86";
                    }
                }).addSheetItem("+1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCodeText.setText("+1");
                mAreaCode="1";
            }
        }).addSheetItem("+852", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCodeText.setText("+852");
                mAreaCode="852";
            }
        }).addSheetItem("+81", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mCodeText.setText("+81");
                mAreaCode="81";
            }
        })
                .show();
    }
}
