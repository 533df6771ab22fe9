/*
 * Lets a logged-in user change their password. On Save, three fields are validated, then the user
 * id with the old and new password is posted to the server, and the reply decides which dialog
 * appears. Edits in any field recolour the Reset button and, when offline, show a no-network
 * dialog. A ProgressDialog created just before the request is shared with the response callbacks,
 * which dismiss it; every callback returns early once the activity is finishing.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.util.InputCheckUtil;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	/**
	 * Same object as this; it is kept so the anonymous handlers can call finish and isFinishing on
	 * the activity.
	 */
	private ChangePasswordActivity activity;
	private Context mcontext;
	private RelativeLayout back;
	private EditText old_password, new_password, resert_password;
	private Button save_button, resert_button;
	/**
	 * Taken once in init; its user id is sent with the change request, so getUser must already
	 * hold the logged-in user when the screen is created.
	 */
	private User user;
	/**
	 * Assigned by progressShow right before each request, so the response callbacks can dismiss
	 * it.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		init();
		setListener();
	}

	private void init() {
		activity = this;
		mcontext = this;
		back = (RelativeLayout) findViewById(R.id.back);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		resert_password = (EditText) findViewById(R.id.resert_password);
		save_button = (Button) findViewById(R.id.save_button);
		resert_button = (Button) findViewById(R.id.resert_button);

		user = User.getUser();
	}

	private void setListener() {
		back.setOnClickListener(this);
		save_button.setOnClickListener(this);
		resert_button.setOnClickListener(this);
		// One watcher serves all three fields, so onTextChanged re-reads every field instead of
		// relying on its arguments.
		old_password.addTextChangedListener(this);
		new_password.addTextChangedListener(this);
		resert_password.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.save_button:
			// The four checks are chained with &&, so they run in order: old, new, repeat, then
			// the new/repeat pair. The first one returning false stops the rest and no request is
			// sent. Each field check is handed the messages for an empty value and for an invalid
			// value.
			if (InputCheckUtil.checkChangePassword(mcontext, old_password
					.getText().toString(),
					getResources().getString(
							R.string.message_old_password_value_null),
					getResources().getString(
							R.string.message_old_password_value_error))
					&& InputCheckUtil.checkChangePassword(
							mcontext,
							new_password.getText().toString(),
							getResources().getString(
									R.string.message_new_password_value_null),
							getResources().getString(
									R.string.message_new_password_value_error))
					&& InputCheckUtil.checkChangePassword(
							mcontext,
							resert_password.getText().toString(),
							getResources().getString(
									R.string.message_resert_password_value_null),
							getResources()
									.getString(
											R.string.message_resert_password_value_error))
					&& InputCheckUtil
							.checkresertPassword(mcontext, new_password
									.getText().toString(), resert_password
									.getText().toString())) {
				UpdatepasswdServer();
			}
			break;
		case R.id.resert_button:
			resetInput();
			break;
		}
	}

	public void resetInput() {
		// Each setText fires onTextChanged, so after the third call all fields are empty and the
		// Reset button returns to its idle background.
		old_password.setText("");
		new_password.setText("");
		resert_password.setText("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The s argument holds only the field being edited, but the button state depends on all
		// three, so each field is read here.
		String old_pwd = old_password.getText().toString();
		String new_pwd = new_password.getText().toString();
		String resert_pwd = resert_password.getText().toString();
		// Example: old empty, new "a" and repeat empty gives true, so the shape_button background
		// is set; only all three empty picks the resert_button drawable.
		if ((old_pwd.length() > 0)
				|| (new_pwd.length() > 0 || resert_pwd.length() > 0)) {
			resert_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_button));
		} else {
			resert_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.resert_button));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit in any of the three fields, so typing while offline brings up the
		// no-network dialog on each change.
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		}
	}

	/**
	 * 修改密码
	 */
	private void UpdatepasswdServer() {
		// Checked again at submit time, because Save can still be tapped while offline.
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			// Must run before the post so that dialog is non-null when any callback dismisses it.
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", user.getUserId());
			mRequestParams.add("oldpassword", old_password.getText().toString());
			mRequestParams.add("newpassword", new_password.getText().toString());
			HttpUtil.post("/updatepasswd", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (activity.isFinishing()) {
								return;
							}
							// There are two levels of status. The HTTP status must be 200, and
							// then the body's "code" field picks the outcome. Any other HTTP
							// status goes to the JSON onFailure path.
							if (statusCode == 200) {
								try {
									final int code = responseBody
											.getInt("code");
									switch (code) {
									case 200:
										// The activity closes only when the user taps the success
										// dialog, not as soon as the reply arrives.
										DialogUtil
												.successsDialogShow(
														mcontext,
														getResources()
																.getString(
																		R.string.message_change_password_success),
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																activity.finish();
															}
														});
										break;
									case 420:
										DialogUtil.showTokenErrorDialog(
												mcontext,
												responseBody
														.getString("error_msg"));
										break;
									default:
										DialogUtil
												.serverErrorDialogShow(
														mcontext,
														responseBody
																.getString("error_msg"));
										break;
									}
									// Runs after whichever dialog was chosen. If getInt or
									// getString throws first, for example on a missing "code" or
									// "error_msg", the catch sends control to onFailure, which
									// dismisses the dialog and shows the connection-failed message
									// instead.
									dialog.dismiss();
								} catch (Exception e) {
									onFailure(statusCode, headers, null,
											responseBody);
								}
							} else {
								onFailure(statusCode, headers, null,
										responseBody);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							if (activity.isFinishing()) {
								return;
							}
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(
									mcontext,
									getResources().getString(
											R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							if (activity.isFinishing()) {
								return;
							}
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(
									mcontext,
									getResources().getString(
											R.string.message_connection_failed));
						}
					});
		}
	}

	private void progressShow(int messageId) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes the whole screen, not only the dialog. Returning false leaves the
		// key unconsumed, so the cancelable dialog also handles it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
		dialog.show();
	}
}
