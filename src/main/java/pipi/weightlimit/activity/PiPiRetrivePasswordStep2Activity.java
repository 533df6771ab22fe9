/*
 * Second step of password recovery. It reads the mobile number, country code, verification code
 * and session handed over by the first step, lets the user type a new password with a show/hide
 * toggle, and sends all five values to the server. PiPiUtil.verifyPassword checks the password
 * locally before any request is made. On server success the screen closes with a confirmation
 * toast; otherwise the server's message is shown.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class PiPiRetrivePasswordStep2Activity extends BaseActivity implements View.OnClickListener {

	private String mMobile;
    private String mCountryCode;
    private String mCode;
    private String mSession;
	private EditText mPassowrdEditText;
	private TextView mInfoTextView;
	private ImageView mShowPasswordImageView;
	private boolean mShowPassword;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are read before the layout is set so the info text below can include the mobile
		// number. Each field is null if the caller did not supply that extra.
		Intent intent = this.getIntent();
		mMobile = intent.getStringExtra("mobile");
		mCountryCode = intent.getStringExtra("countryCode");
		mCode = intent.getStringExtra("code");
		mSession = intent.getStringExtra("session");
		
		this.setContentView(R.layout.activity_retrieve_password_step2);
        ((TextView)this.findViewById(R.id.home_title_text)).setText("找回密码");
        ImageView backBtn = (ImageView)this.findViewById(R.id.home_title_back);
        backBtn.setVisibility(View.VISIBLE);
        
        mPassowrdEditText = (EditText)this.findViewById(R.id.activity_retrieve_password_number_edit);
        mInfoTextView = (TextView)this.findViewById(R.id.acitvity_retrieve_password_info);
        mInfoTextView.setText("请为您的帐号" + mMobile + "设置密码，以保证下次正常登录");
        mShowPasswordImageView = (ImageView)this.findViewById(R.id.acitvity_retrieve_password_pwd_watch);
        mShowPasswordImageView.setOnClickListener(this);
        View contentLayout = this.findViewById(R.id.acitvity_retrieve_password_confirm_container);
        contentLayout.setOnClickListener(this);
        
        // Starts masked, and the input type on the next line matches this false state; the toggle
        // relies on the two staying in step.
        mShowPassword = false;
        mPassowrdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.acitvity_retrieve_password_pwd_watch:
				// Flips between visible and masked input while the text stays in place.
				mShowPassword = !mShowPassword;
				if (mShowPassword) {
					mPassowrdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPassowrdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// typed text.
				Editable etable = mPassowrdEditText.getText();
				Selection.setSelection(etable, etable.length());
				break;
			case R.id.acitvity_retrieve_password_confirm_container:
				this.confirm();
				break;
			case R.id.home_title_back:
				this.finish();
				break;
		}
	}
	
	private void confirm () {
		String password = mPassowrdEditText.getText().toString().trim();
		// A null result means the password passed; any other value is the message to show instead
		// of sending a request.
		String warning = PiPiUtil.verifyPassword(password);
		if (warning != null) {
			AppUtil.showToast(this, warning);
		} else {
			final PiPiLoadingDialog loadingDialog = new PiPiLoadingDialog(this);
			loadingDialog.show();
			// Sends the verification code and session from the first step along with the new
			// password, so the server can tie the reset to the code it issued.
			PiPiUserManager.getInstance().requectRetrievePassword(mMobile, mCountryCode, mCode, password, mSession, new PiPiUserManager.RegisterMobileCodeCallback() {
				@Override
				public void callback(PiPiResult result) {
					loadingDialog.dismiss();
					
					String tip = null;
					if (result.isSucceeded()){
						tip = "修改密码成功";
						// Only success closes the screen; on failure the typed password stays for
						// another attempt.
						PiPiRetrivePasswordStep2Activity.this.finish();
					} else {
						tip = result.getMessage().toString();
					}
					
					// A toast appears in both cases: fixed text on success, the server's message
					// on failure.
					AppUtil.showToast(PiPiRetrivePasswordStep2Activity.this, tip);
				}
			});
		}
	}
}
