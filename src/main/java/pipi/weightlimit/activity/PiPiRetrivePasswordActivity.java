/*
 * First step of password recovery. The user enters a mobile number and a country code picked from
 * a fixed list, asks the server to send a verification code, then submits the number and code to
 * be checked. A successful send stores the server's session string in mSession and starts a
 * 60-second countdown that disables the send button. Meanwhile a Timer thread posts a message each
 * second, and mHandler updates the button on the UI thread. A successful verification closes this
 * screen and passes mobile, country code, code and session to PiPiRetrivePasswordStep2Activity.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class PiPiRetrivePasswordActivity extends BaseActivity implements
	View.OnClickListener {

    private TextView mLoginText;
    private TextView mAreaCode;
    private TextView mCheckText;
    private EditText mNumberEdit;
    private EditText mCodeEdit;
    private View mContentLayout;
    private View mRegisterLayout;
    /**
     * Session string from the last successful code send. It stays null until then and is passed
     * unchanged to verification and to the next screen.
     */
    private String mSession = null;
    /**
     * Country code without the leading plus. It is always changed together with the "+"-prefixed
     * text in mAreaCode, so the label and the value sent to the server match.
     */
    private String mCountryCode = null;
    
    private Timer mTimer;
    /**
     * Value shown on the next tick, then decremented. It runs 60, 59, ... 0, and reaching -1 ends
     * the countdown.
     */
    private int mCountDownSeconds;
    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and may touch views even though the ticks come from the Timer's own thread.
     */
    private Handler mHandler = new Handler() {             
	 @Override  
	 public void handleMessage(Message msg) {   
	  
		switch (msg.what) {   
			// Countdown tick posted once per second by mTimer
			case 1:   
				// Post-decrement shows the current value first. The tick that shows 0 leaves -1
				// behind, which triggers the reset, so after the immediate first tick the button
				// stays disabled for about 60 seconds.
				mCheckText.setText("重新发送" + (mCountDownSeconds--));
				if (mCountDownSeconds < 0) {
					resetTimer();
				}
				break;
		}   
	 }   
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	
        this.setContentView(R.layout.activity_retrieve_password);
        ((TextView)this.findViewById(R.id.home_title_text)).setText("找回密码");
        ImageView backBtn = (ImageView)this.findViewById(R.id.home_title_back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        
        mNumberEdit = (EditText)this.findViewById(R.id.activity_retrieve_password_number_edit);
        mCodeEdit = (EditText)this.findViewById(R.id.activity_retrieve_password_check_edit);
        mAreaCode = (TextView)findViewById(R.id.retrieve_password_area_code);
        mCheckText = (TextView)this.findViewById(R.id.activity_retrieve_password_check_text);
        mRegisterLayout = this.findViewById(R.id.activity_retrieve_password_register_layout);
        mRegisterLayout.setOnClickListener(this);
        mCheckText.setOnClickListener(this);
        mAreaCode.setOnClickListener(this);
        
        // Default selection, so a code can be requested without opening the area-code sheet.
        mCountryCode = "86";
        mAreaCode.setText("+86");
    }
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	switch (id) {
		case R.id.retrieve_password_area_code:
			this.showAreaCode();
			break;
		case R.id.home_title_back:
			this.finish();
			break;
		case R.id.activity_retrieve_password_check_text:
			this.sendMobileCode();
			break;
		case R.id.activity_retrieve_password_register_layout:
			this.next();
			break;
		}
    }
    
    @Override
    public void onBackPressed () {
    	// System back leads explicitly to the login screen, while the title back arrow only
    	// finishes this activity.
    	this.startActivity(new Intent(this, LoginActivity.class));
    	this.finish();
    }
    
    /**
     * Requires a non-empty number and code, then asks the server to verify the code against
     * mSession. Success moves on to the password-setting step; failure shows the server's message.
     */
    private void next () {
    	String tel = mNumberEdit.getText().toString().trim();
    	if (TextUtils.isEmpty(tel)) {
    		AppUtil.showToast(this, "请输入手机号码");
    	} else {
    		final String code = mCodeEdit.getText().toString().trim();
    		if (TextUtils.isEmpty(code)) {
        		AppUtil.showToast(this, "请输入验证码");
    		} else {
    			final String number = tel;
    			final PiPiLoadingDialog dialog = new PiPiLoadingDialog(this);
    			dialog.show();
    	    	PiPiUserManager.getInstance().requectRetrievePasswordMobileCodeVerify(number, mCountryCode, code, mSession, new PiPiUserManager.RegisterMobileCodeCallback() {
    				@Override
    				public void callback(PiPiResult result) {
    					dialog.dismiss();
    					
    					if (result.isSucceeded()) {
    						// Finishing before starting the next screen keeps this step off the
    						// back stack.
    						PiPiRetrivePasswordActivity.this.finish();
    						Intent intent = new Intent(PiPiRetrivePasswordActivity.this, PiPiRetrivePasswordStep2Activity.class);
    						intent.putExtra("mobile", number);
    						intent.putExtra("countryCode", mCountryCode);
    						intent.putExtra("code", code);
    						intent.putExtra("session", mSession);
    						PiPiRetrivePasswordActivity.this.startActivity(intent);
    					} else {
    						AppUtil.showToast(PiPiRetrivePasswordActivity.this, result.getMessage().toString());
    					}
    				}
    	    	});
    		}
    	}
    }

    private void startTimer () {
    	// A daemon timer, so it does not keep the process alive. A new one is made for each
    	// countdown because a cancelled Timer cannot be scheduled again.
    	mTimer = new Timer(true);
        mCountDownSeconds = 60;
    	TimerTask timerTask = new TimerTask() {
	    	@Override  
	    	public void run() {  
	          Message message = Message.obtain();   
	          message.what = 1;   
	          mHandler.sendMessage(message);  
	    	}  
    	};
    	mCheckText.setText("重新发送60s");
    	mCheckText.setTextColor(0xffb8b8b8);
    	// Disabling the view blocks further send requests while the countdown runs; resetTimer
    	// enables it again.
    	mCheckText.setEnabled(false);
		// Zero delay makes the first tick fire at once, so it replaces the label set above almost
		// immediately.
		mTimer.schedule(timerTask, 0L, 1000L);
    }
    
    private void resetTimer () {
    	// Null when no countdown has started yet, for example before any successful send.
    	if (mTimer != null) {
			mTimer.cancel();
    	}
    	mCheckText.setText("发送验证码");
    	mCheckText.setTextColor(0xfffdb551);
    	mCheckText.setEnabled(true);
    }
    
    @Override
    protected void onDestroy () {
    	super.onDestroy();
    	
    	// Stops the ticks so no more messages reach mHandler after the activity is destroyed.
    	if (mTimer != null) {
    		mTimer.cancel();
    	}
    }
    
    private void sendMobileCode () {
    	String tel = mNumberEdit.getText().toString().trim();
    	if (TextUtils.isEmpty(tel)) {
    		AppUtil.showToast(this, "请输入手机号码");
    	} else {
			final PiPiLoadingDialog dialog = new PiPiLoadingDialog(this);
			dialog.show();
	    	PiPiUserManager.getInstance().requectRetrievePasswordMobileCode(tel, mCountryCode, new PiPiUserManager.RetrievePasswordSendMobile() {
				@Override
				public void callback(PiPiResult result, String session) {
					dialog.dismiss();
					
					if (result.isSucceeded()) {
						// The session is stored, and the countdown started, only after the server
						// accepts the request. A failed send leaves the button enabled for another
						// try.
						mSession = session;
						PiPiRetrivePasswordActivity.this.startTimer();
				    	AppUtil.showToast(PiPiRetrivePasswordActivity.this, "手机号发送成功");
					} else {
						AppUtil.showToast(PiPiRetrivePasswordActivity.this, result.getMessage().toString());
					}
				}
	    	});
    	}
    }
    
    /**
     * Offers four fixed country codes. Each item updates the visible label and mCountryCode
     * together. The sheet cannot be dismissed with back but closes on a touch outside it.
     */
    private void showAreaCode () {
		ActionSheetDialog mDialog = new ActionSheetDialog(PiPiRetrivePasswordActivity.this);
		mDialog.builder();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.addSheetItem("+86", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				mAreaCode.setText("+86");
				mCountryCode = "86";
			}
		});
		mDialog.addSheetItem("+1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				mAreaCode.setText("+1");
				mCountryCode = "1";
			}
		});
		mDialog.addSheetItem("+852", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				mAreaCode.setText("+852");
				mCountryCode = "852";
			}
		});
		mDialog.addSheetItem("+81", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				mAreaCode.setText("+81");
				mCountryCode = "81";
			}
		});
		mDialog.show();
    }
}
