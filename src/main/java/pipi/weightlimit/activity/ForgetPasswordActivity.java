/*
 * Resets a forgotten password in three stages: the phone number is checked against the server's
 * /existUser endpoint, an SMS code is requested and later submitted through SMSSDK, and /resetPass
 * is posted with the number and new password only after SMSSDK reports the submission complete.
 * SMSSDK answers asynchronously through the EventHandler registered in onCreate. That handler
 * sends submit results to afterSubmit and starts the 60-second resend countdown once a code has
 * been sent. The inputs are copied into fields on every click, and the single dialog field holds
 * the latest progress dialog, which the callbacks dismiss.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.utils.SMSLog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.CountDownTimerUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.util.InputCheckUtil;

/**
 *	名称：忘记密码界面 <br>
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mContext;
	private ImageView back_btn;
	private TextView btn_commit,getVerifyNumber;
	private EditText phoneNumber;
	private EditText verifyNumber;
	private EditText password_value;
	/**
	 * Refreshed from the inputs at the start of every onClick, so resetPassword posts the values
	 * from the last tap on any control.
	 */
	private String mobnum;
	private String verifynumber;
	private String newpassword;
	
	/**
	 * Replaced by each progressShow call; every callback dismisses whichever dialog was shown
	 * last.
	 */
	private ProgressDialog dialog;
	private EventHandler handler;// 事件接收器
	
	private static final int RETRY_INTERVAL = 60;//获取验证码间隔时间
	/**
	 * Seconds left on the resend countdown; reset to RETRY_INTERVAL when the countdown starts and
	 * lowered by one on each tick.
	 */
	private int time = RETRY_INTERVAL;
	private TimeCount timeCount;//定时器
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        // The SMS handler is registered before the listeners are attached, so no button can start
        // an SMSSDK request whose result nobody receives.
        initSMSSDK();
        setListener();
    }

	private void initView() {
    	mContext = this;
    	back_btn = (ImageView)findViewById(R.id.back_btn);
    	btn_commit = (TextView)findViewById(R.id.btn_commit);
    	getVerifyNumber = (TextView)findViewById(R.id.getVerifyNumber);
    	
    	phoneNumber = (EditText)findViewById(R.id.phoneNumber);
    	verifyNumber = (EditText)findViewById(R.id.verifyNumber);
    	password_value = (EditText)findViewById(R.id.password_value);
    }
    
    private void setListener() {
    	btn_commit.setOnClickListener(this);
    	back_btn.setOnClickListener(this);
    	getVerifyNumber.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// All three fields are read before the switch, even for back, so the later requests see
		// the current text.
		mobnum = phoneNumber.getText().toString();
		newpassword = password_value.getText().toString();
		verifynumber = verifyNumber.getText().toString();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.getVerifyNumber:
			if(InputCheckUtil.checkPhoneNumber(mContext,mobnum)){
				checkUser();
			}
			break;
		case R.id.btn_commit:
			if(InputCheckUtil.checkPhoneNumber(mContext,mobnum) && 
					InputCheckUtil.checkVerifyNum(mContext,verifynumber) && 
						InputCheckUtil.checkPassword(mContext,newpassword)){
				
				// All three inputs must pass before the code is submitted; the password itself is
				// only sent after SMSSDK accepts the code.
				verifyVerifyNumber();
				
			}
			break;
		}
	}
	
	private void checkUser() {
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		}else{
			// Disabled while the lookup runs so repeated taps cannot start a second one; each
			// outcome below re-enables it, except the path that actually requests an SMS code,
			// where the countdown or the SMS error handler takes over.
			getVerifyNumber.setEnabled(false);
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("mobnum", mobnum);
			
			HttpUtil.post("/existUser",mRequestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					if (statusCode == 200) {
						try {
							int code = responseBody.getInt("code");
							switch (code) {
								case 200:
									// A type of 0 is the case answered with the user-not-exist
									// message and sends no SMS; any other type goes on to request
									// the code.
									int type = responseBody.getJSONObject("data").getInt("type");
									if(type == 0){
										Toast.makeText(mContext, getResources().getString(R.string.message_user_not_exist), Toast.LENGTH_SHORT).show();
										getVerifyNumber.setEnabled(true);
									}else{
										getVerifyNumber();
									}
									break;
								case 420:
									getVerifyNumber.setEnabled(true);
									DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
									break;
								default:
									getVerifyNumber.setEnabled(true);
									DialogUtil.serverErrorDialogShow(mContext, responseBody.getString("error_msg"));
									break;
							}
							// Reached for every handled code; a missing key or malformed body
							// throws instead and goes to onFailure, which also dismisses and
							// re-enables.
							dialog.dismiss();
						} catch (Exception e) {
							this.onFailure(statusCode, headers, null, responseBody);
						}
					} else {
						this.onFailure(statusCode, headers, null, responseBody);
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					getVerifyNumber.setEnabled(true);
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	String errorResponse, Throwable throwable) {
					dialog.dismiss();
					getVerifyNumber.setEnabled(true);
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
			});
		}
	}

	private void progressShow(int messageId) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(messageId));
		// Cancelable, but not by a touch outside; back while it shows finishes the whole activity,
		// and returning false leaves the key to the dialog's normal handling too.
		dialog.setCancelable(true);
		
		//设置点击进度对话框外的区域对话框不消失
		dialog.setCanceledOnTouchOutside(false);
		//设置返回键重写
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				}
				return false;
			}
		});
		dialog.show();
	}
	
	/**
	 * 名称：getVerifyNumber <br>
	 * 功能描述：获取正式验证码<br>
	 */
	private void getVerifyNumber() {
        // Only starts the request; its outcome arrives later through the handler registered in
        // initSMSSDK.
        SMSSDK.getVerificationCode("86", phoneNumber.getText().toString(), null);
	}
	
	/**
	 * 名称：verifyVerifyNumber <br>
	 * 功能描述：验证验证码<br>
	 */
	private void verifyVerifyNumber() {
		// This dialog stays up across the code check and the reset request, and is closed by
		// afterSubmit on a wrong code or by resetPassword's callbacks.
		progressShow(R.string.message_loading);
		SMSSDK.submitVerificationCode("86", phoneNumber.getText().toString(), verifyNumber.getText().toString());
	}
	
	private void resetPassword() {
		if (!CommonUtil.checkNetwork(this)) {
			// The dialog opened in verifyVerifyNumber is still showing here and is closed before
			// the no-network dialog.
			dialog.dismiss();
			DialogUtil.showNoNetWorkDialog(this);
		} else{
			
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("mobnum", mobnum);
			mRequestParams.add("newpassword", newpassword);
			
			HttpUtil.post("/resetPass",mRequestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					if (statusCode == 200) {
						try {
							int code = responseBody.getInt("code");
							switch (code) {
								case 200:
									Toast.makeText(mContext, getResources().getString(R.string.message_reset_pass_success), Toast.LENGTH_SHORT).show();
									// Unregistered before finishing so no further SMS events reach
									// this closing screen.
									SMSSDK.unregisterEventHandler(handler);
									finish();
									break;
								case 417:
									DialogUtil.serverErrorDialogShow(mContext, responseBody.getString("error_msg"));
									break;
								case 420:
									DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
									break;
							}
							// Codes other than 200, 417 and 420 show nothing and only close the
							// dialog.
							dialog.dismiss();
						} catch (Exception e) {
							this.onFailure(statusCode, headers, null, responseBody);
						}
					} else {
						this.onFailure(statusCode, headers, null, responseBody);
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	String errorResponse, Throwable throwable) {
					dialog.dismiss();
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
			});
		}
	}
	
	
	private void initSMSSDK() {
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET"); 
        handler = new EventHandler() {
            public void afterEvent(final int event, final int result, final Object data) {
                // The body is posted with runOnUiThread so views and dialogs are only touched on
                // the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
						// Submit events go to afterSubmit whatever their result; for other events
						// only a completed code request starts the countdown.
						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							afterSubmit(result, data);
						}else if(result == SMSSDK.RESULT_COMPLETE){
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								startTickTime();
							}
						}else{
							// Any failed non-submit event re-enables the button; the error is
							// shown unless it is a user interruption of a code request.
							getVerifyNumber.setEnabled(true);
							if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE
									|| !(data instanceof UserInterruptException)) {
								try {
									((Throwable) data).printStackTrace();
									Throwable throwable = (Throwable) data;
									// The failure's message is parsed as JSON and its detail
									// field, when non-empty, closes the dialog and appears as a
									// toast; a message that is not JSON is caught and logged.
									JSONObject object = new JSONObject(
											throwable.getMessage());
									String des = object.optString("detail");
									if (!TextUtils.isEmpty(des)) {
										dialog.dismiss();
										Toast.makeText(mContext, des,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									SMSLog.getInstance().w(e);
								}
							}
						}
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(handler); 
    }

	/**
	 * 名称：afterSubmit(提交验证后的回调) <br>
	 */
	private void afterSubmit(final int result,final Object data) {
 		runOnUiThread(new Runnable() {
            public void run() {
            	// Only a completed submission proceeds to the reset; otherwise the progress dialog
            	// is closed and the wrong-code message is shown.
            	if(result == SMSSDK.RESULT_COMPLETE){
            		resetPassword();
    			}else{
    				((Throwable) data).printStackTrace();
    				dialog.dismiss();
    				Toast.makeText(mContext, mContext.getResources().getString(R.string.message_verifynum_error), Toast.LENGTH_SHORT).show();
    			}
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler when the screen goes away so SMSSDK events stop reaching its views.
		SMSSDK.unregisterEventHandler(handler);
	}

	/**
	 * 名称：startTickTime <br>
	 * 功能描述：点击获取验证码时开启定时器<br>
	 */
	private void startTickTime(){
		// Sixty seconds in one-second steps, matching RETRY_INTERVAL; the button stays disabled
		// and selected until onFinish.
		timeCount = new TimeCount(60*1000, 1000);
        timeCount.start();//开始计时
        getVerifyNumber.setSelected(true);
        getVerifyNumber.setEnabled(false);
        time = RETRY_INTERVAL;
	}
	
	//获取验证码按钮的倒计时
	class TimeCount extends CountDownTimerUtil{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// Restores the original label and state so a new code can be requested.
			getVerifyNumber.setText(mContext.getResources().getString(R.string.get_verification_code));
			getVerifyNumber.setSelected(false);
			getVerifyNumber.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Each tick lowers time before formatting it into the label, so the first tick after a
			// reset shows 59, then 58 and so on.
			time--;
			getVerifyNumber.setText(mContext.getResources().getString(R.string.get_verification_code_time, time));
		}
	}
}
