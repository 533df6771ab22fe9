/*
 * Lists the members of one class fetched from the server, and opens a member's sign-card screen
 * when a row is tapped. The class name and id come from the launching Intent. setClassName splits
 * the name around its first digit into three labels. userClassListServer GETs /classmemmberlist
 * with the class id and, on code 200, appends the parsed members to memberInfoList. The adapter
 * wraps that same list object, so appending and calling notifyDataSetChanged refreshes the rows. A
 * progress dialog covers the request, and every callback returns early once the activity is
 * finishing.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.PunchCardAdapter;
import pipi.weightlimit.bean.MemberInfo;
import pipi.weightlimit.bean.MemberInfoList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class PunchCardListActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;

	private ImageView back_btn;

	private ListView listview;

	/**
	 * Three parts of the class name: the text before the first digit, the digits up to the last
	 * character, and the last character followed by the list suffix string.
	 */
	private TextView class_name_defore, class_name_no, class_name_after;

	private ProgressDialog dialog;

	/**
	 * Built over memberInfoList itself, so later additions to that list show after a notify.
	 */
	private PunchCardAdapter padapter;

	private List<MemberInfo> memberInfoList;

	/**
	 * Launching Intent, kept so the class id can be read again for the request and for each row
	 * click.
	 */
	private Intent intent;

	private String className;

	/**
	 * Position of the first digit in the class name, or -1 when there is none.
	 */
	private int index_s = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card_list);
		initView();
		setClassName();
		userClassListServer();
		setListener();
	}

	private void initView() {
		mContext = this;
		back_btn = (ImageView) findViewById(R.id.back_btn);
		listview = (ListView) findViewById(R.id.listview);
		memberInfoList = new ArrayList<MemberInfo>();
		intent = getIntent();
		padapter = new PunchCardAdapter(mContext, memberInfoList);
		class_name_defore = (TextView) findViewById(R.id.class_name_defore);
		class_name_no = (TextView) findViewById(R.id.class_name_no);
		class_name_after = (TextView) findViewById(R.id.class_name_after);
	}

	private void setClassName() {
		className = intent.getStringExtra("classname");
		// 匹配到class名称中第一个数字的index。
		String re = "[0-9]";
		Pattern p = Pattern.compile(re);
		Matcher m = p.matcher(className);
		if (m.find()) {
			index_s = m.start();
		}
		// Without a digit, the split falls before the last character. "ClassA" gives "Class", ""
		// and "A". "Class12A" gives "Class", "12" and "A". "Class1" gives "Class", "" and "1". A
		// null or empty name makes these calls throw.
		int split = index_s >= 0 ? index_s : className.length() - 1;
		class_name_defore.setText(className.substring(0, split));
		class_name_after
				.setText(className.substring(className.length() - 1,
						className.length())
						+ getResources().getString(
								R.string.punch_card_directory_nameList));
		class_name_no.setText(className.substring(split,
				className.length() - 1));// 班名编号。
	}

	private void setListener() {
		back_btn.setOnClickListener(this);
		listview.setAdapter(padapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local intent hides the field, so the class id is read through
				// PunchCardListActivity.this.intent.
				Intent intent = new Intent(mContext,
						SignCardShowActivity.class);
				// The user id and nickname come from the tapped row's MemberInfo, at the same
				// index the adapter shows.
				intent.putExtra("userId", memberInfoList
						.get(position).getUserid());
				intent.putExtra("nickname", memberInfoList.get(
						position).getNickname());
				intent.putExtra("classId",
						PunchCardListActivity.this.intent
								.getStringExtra("classId"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void userClassListServer() {
		// Without a network, no request is made and the list stays empty.
		if (!CommonUtil.checkNetwork(mContext)) {
			DialogUtil.showNoNetWorkDialogFragment(mContext);
		} else {
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("classId",
					intent.getStringExtra("classId"));
			HttpUtil.get("/classmemmberlist", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							// The back key on the progress dialog can finish the activity before
							// the reply arrives. This guard then skips all dialog and list work.
							if (isFinishing()) return;
							if (statusCode == 200) {
								try {
									int code = responseBody
											.getInt("code");
									switch (code) {
									case 200:
										MemberInfoList infoList = WeightlimitApp.gson
												.fromJson(
														responseBody.toString(),
														MemberInfoList.class);
										// The list starts empty on each create, so appending gives
										// exactly the fetched members. An exception here, such as
										// a null data list, goes to the catch and the failure
										// path.
										memberInfoList.addAll(infoList
												.getData());
										padapter.notifyDataSetChanged();
										break;
									case 420:
										DialogUtil
												.showTokenErrorDialog(
														mContext,
														responseBody
																.getString("error_msg"));
										break;

									default:
										DialogUtil
												.serverErrorDialogShowFragment(
														mContext,
														responseBody
																.getString("error_msg"));
										break;
									}
									// Dismissed after every code branch. The catch and failure
									// paths dismiss it themselves.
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
								Throwable throwable, JSONObject errorResponse) {
							if (isFinishing()) return;
							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(
											R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							if (isFinishing()) return;
							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(
											R.string.message_connection_failed));
						}

					});
		}

	}

	private void progressShow(int messageId) {
		// The dialog is stored in a field so the response callbacks can dismiss it. Pressing back
		// while it shows finishes the activity.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PunchCardListActivity.this.finish();
				}
				return false;
			}
		});
		dialog.show();
	}

}
