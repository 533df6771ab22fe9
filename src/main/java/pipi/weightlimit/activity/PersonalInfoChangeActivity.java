/*
 * Lets the user edit one profile field named in the launching Intent and posts the new value to
 * the server. onCreate binds the views, reads the label, property key, current value and user id
 * from the extras, then installs listeners. The label picks the keyboard type and strips a unit
 * suffix from the shown value. Each text change turns the save button off while the text equals
 * the starting value, and trims weight input to one decimal. Saving checks the value by property
 * key, posts it to /updateuserinfo, and on code 200 hands the key and value back through setResult
 * before finishing.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.util.InputCheckUtil;

public class PersonalInfoChangeActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private TextView save_personal_info;
	private TextView title;
	private ImageView btn_back;
	private EditText editText;
	private ProgressDialog dialog;
	
	private Context mContext;
	/**
	 * Server-side property key of the field being edited. It is the request parameter name, and it
	 * also selects the validation, the rounding and the decimal trimming.
	 */
	private String filedProperty;
	/**
	 * Starting value with any unit suffix removed. onTextChanged compares the current text against
	 * it to decide whether saving is allowed.
	 */
	private String fieldValue;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_change);
		initView();
		getIntentData();
		// Listeners are attached last, so the setText in getIntentData does not reach
		// onTextChanged and the save button stays off until the user types.
		setListener();
	}

	private void initView() {
		mContext = this;
		btn_back = (ImageView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit_text);
		save_personal_info = (TextView) findViewById(R.id.save_personal_info);
		// Saving stays off until the text differs from the starting value.
		enableSaveBtn(false);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		String fieldName = intent.getStringExtra("personalFieldNameLabel");
		filedProperty = intent.getStringExtra("personalFieldNameProperty");
		fieldValue = intent.getStringExtra("personalFieldValue");
		userId = intent.getStringExtra("userId");
		// The display label, not the property key, chooses the input type. A label matching none
		// of the three branches keeps the layout's own input type.
		if("邮箱".equals(fieldName))
		{
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else if("身高 cm".equals(fieldName))
		{
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Leaves only the number, so "170cm" becomes "170". onTextChanged then compares
			// against this stripped text.
			if(fieldValue!=null) fieldValue = fieldValue.replaceAll("cm", "");
		}
		else if("期望体重 kg".equals(fieldName))
		{
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if(fieldValue!=null) fieldValue = fieldValue.replaceAll("kg", "");
		}
		title.setText(fieldName);
		editText.setText(fieldValue);
		// Puts the cursor at the end of the text, or at 0 when there is no value.
		editText.setSelection(fieldValue!=null?fieldValue.length():0);
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		save_personal_info.setOnClickListener(this);
		editText.addTextChangedListener(this);
	}

	private void enableSaveBtn(boolean status) {
		save_personal_info.setEnabled(status);
		// Colour follows the enabled state: the theme colour when enabled, grey when disabled.
		save_personal_info.setTextColor(getResources().getColor(status?R.color.theme_color:R.color.grey));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_personal_info:
			String value = editText.getText().toString();
			// Rounds weight to one decimal. "65.27" becomes 652.7, rounds to 653 and divides back
			// to 65.3. "65" is sent as "65.0" because a float is turned into a string.
			if("hopeWeight".equals(filedProperty)&&!CommonUtil.isNullOrEmpty(value))
			{
				try {
					float weight = ((float) Math.round(Float.parseFloat(value)*10))/10;
					value = weight+"";
				} catch (NumberFormatException e) {
					// Not a number: the text is kept as typed for the check below.
				}
			}
			updatePersonalInfo(value);
			break;
		default:
			break;
		}
	}

	private void updatePersonalInfo(final String value) {
		// The six property keys are distinct and && short-circuits, so only the check for the
		// current key runs. For an unknown key or a failed check, no request is sent.
		if(("email".equals(filedProperty)&&InputCheckUtil.checkEmail(mContext, value))||
				("nickname".equals(filedProperty)&&InputCheckUtil.checkPersonalNickname(mContext, value))||
				("realName".equals(filedProperty)&&InputCheckUtil.checkRealName(mContext, value))||
				("height".equals(filedProperty)&&InputCheckUtil.checkHeight(mContext, value))||
				("hopeWeight".equals(filedProperty)&&InputCheckUtil.checkWeight(mContext, value))||
				("college".equals(filedProperty)&&InputCheckUtil.checkSchool(mContext, value)))
		{
			if(!CommonUtil.checkNetwork(this)){
				DialogUtil.showNoNetWorkDialog(this);
			}else{
				// The progress dialog is kept in a field so that every callback path can dismiss
				// it.
				progressShow(R.string.message_loading);
				RequestParams mRequestParams = new RequestParams();
				// The property key itself is the parameter name, for example nickname=value.
				mRequestParams.add(filedProperty, value);
				mRequestParams.add("userId", userId);
				HttpUtil.post("/updateuserinfo", mRequestParams , new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode,Header[] headers, JSONObject responseBody) {
						
		   				// "code" in the body is an application status, separate from the HTTP
		   				// status checked here.
		   				if(statusCode==200){
		   					try {
		   						int code = responseBody.getInt("code");
		   						switch (code) {
								case 200:
									// After a nickname change, the shared flag in CommonUtil is
									// set.
									if("nickname".equals(filedProperty))
									{
										CommonUtil.changeNickNameFlag = true;
									}
									Intent intent = new Intent();
									intent.putExtra("personalFieldNameProperty", filedProperty);
									// The caller receives the value exactly as sent, which may be
									// the rounded weight text.
									intent.putExtra("personalFieldValue",value);
									setResult(RESULT_OK, intent);
									finish();
									break;
								// Code 420 shows the token error dialog with the server's
								// error_msg.
								case 420:
									DialogUtil.showTokenErrorDialog(mContext,
				   							responseBody.getString("error_msg"));
									break;

								default:
									DialogUtil.serverErrorDialogShow(mContext,
			   							responseBody.getString("error_msg"));
									break;
								}
			   					// Runs after every code branch. For 200 the activity is already
			   					// finishing.
			   					dialog.dismiss();
							} catch (Exception e) {
								// Any exception while reading the body, such as a missing code or
								// error_msg, takes the connection-failed path, which also
								// dismisses the dialog.
								onFailure(statusCode,headers, null, responseBody);
							}
		   				}else{
		   					onFailure(statusCode,headers, null, responseBody);
		   				}
					}
					
					@Override
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						dialog.dismiss();
						DialogUtil.serverErrorDialogShow(mContext, getResources()
								.getString(
										R.string.message_connection_failed));
					}

					@Override
					public void onFailure(int statusCode,Header[] headers, String errorResponse,
							Throwable throwable) {
						dialog.dismiss();
						DialogUtil.serverErrorDialogShow(mContext, getResources()
								.getString(
										R.string.message_connection_failed));
					}
					

				});
			}
		}
	}

	

	/**
	 * Each call creates a new dialog and replaces the field. Pressing back while it shows finishes
	 * the activity. Returning false lets the cancelable dialog handle back as well.
	 */
	private void progressShow(int messageId) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PersonalInfoChangeActivity.this.finish();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Required by TextWatcher; nothing is done before a change.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// Typing the starting value back in turns saving off again.
		if(text.equals(fieldValue))
		{
			enableSaveBtn(false);
		}
		else
		{
			// Caps weight at one decimal. In "65.27" the dot is at index 2, and 2+2=4 < 5, so the
			// text is cut to "65.2".
			if("hopeWeight".equals(filedProperty)&&text.contains("."))
			{
				int index = text.indexOf(".");
				if(index+2 < text.length())
				{
					text = text.substring(0,index+2);
					// setText calls onTextChanged again with the cut text, and that call sets the
					// button state. The return skips a second enable.
					editText.setText(text);
					editText.setSelection(text.length());
					return ;
				}
			}
			enableSaveBtn(true);
		}
			
	}
	/**
	 * Required by TextWatcher; all handling is in onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

}
