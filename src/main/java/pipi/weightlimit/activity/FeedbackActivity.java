/*
 * Collects free-text feedback and, after checking that the text is not empty, posts it with the
 * current user's id to the server. The reply code selects one of three dialogs: a success dialog
 * that closes the screen on tap, a token-error dialog or a server-error dialog. A ProgressDialog
 * created before the post is shared with the callbacks, which dismiss it and do nothing once the
 * activity is finishing.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Same object as this; it is kept so the anonymous handlers can call finish and isFinishing on
	 * the activity.
	 */
	private FeedbackActivity activity;
	private Context mContext;
	private RelativeLayout back;
	private EditText feedback_content;
	private TextView submit_btn;
	/**
	 * Read once in init; its user id is sent with each submission.
	 */
	private User user;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		setListener();
	}

	private void init() {
		activity = this;
		mContext = this;
		back = (RelativeLayout) findViewById(R.id.back);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		user = User.getUser();
	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.submit_btn:
			// Empty input stops here with the given message, and no request is made.
			if (InputCheckUtil.checkNull(
					mContext,
					feedback_content.getText().toString(),
					getResources().getString(
							R.string.message_insert_feedback_null))) {
				UpdatefeedbackServer();
			}
			break;
		}
	}

	/**
	 * 提交意见反馈
	 */
	private void UpdatefeedbackServer() {
		// When offline, only the no-network dialog shows and nothing is sent.
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			// Creates dialog before posting so every callback below finds it set.
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", user.getUserId());
			mRequestParams.add("content", feedback_content.getText().toString());
			HttpUtil.post("/mycomment", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (activity.isFinishing()) {
								return;
							}
							// HTTP 200 alone is not success: the body's "code" must also be 200.
							// Other HTTP statuses go to the JSON onFailure.
							if (statusCode == 200) {
								try {
									final int code = responseBody
											.getInt("code");
									switch (code) {
									case 200:
										DialogUtil
												.successsDialogShow(
														mContext,
														getResources()
																.getString(
																		R.string.message_insert_feedback_success),
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// The screen closes only after the user taps the
																// success dialog.
																activity.finish();
															}
														});
										break;
									case 420:
										DialogUtil.showTokenErrorDialog(
												mContext,
												responseBody
														.getString("error_msg"));
										break;
									default:
										DialogUtil
												.serverErrorDialogShow(
														mContext,
														responseBody
																.getString("error_msg"));
										break;
									}
									// If getInt or getString throws before this line, for example
									// on a missing "code" field, the catch hands over to
									// onFailure. That handler dismisses the dialog and shows the
									// connection-failed message.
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
									mContext,
									getResources().getString(
											R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							// Failures that carry a plain-text body get the same handling as the
							// JSON variant above.
							if (activity.isFinishing()) {
								return;
							}
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(
									mContext,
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
		// The back key finishes the screen. Returning false leaves the key unconsumed, so the
		// cancelable dialog also handles it.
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
