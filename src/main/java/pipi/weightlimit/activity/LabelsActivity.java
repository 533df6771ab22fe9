/*
 * Lets the user pick body labels from a server-supplied list and save the choice. The launching
 * intent supplies a user id and the current labels. onCreate reads them, builds the views and
 * fetches "/labellist", whose entries fill labelList and are flagged selected when their ids match
 * the passed-in labels. Taps toggle each label's flag and enable the save button. Saving posts the
 * flagged ids to "/labelmod" and, on success, returns the flagged labels as the "labels" result
 * extra before finishing.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.LabelListAdapter;
import pipi.weightlimit.bean.LabelInfo;
import pipi.weightlimit.bean.LabelInfoList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class LabelsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LabelsActivity activity;
	private TextView save_button;
	private RelativeLayout back;
	private ListView label_list;
	/**
	 * Backing list shared with the adapter. It is filled only by getLabels, and its items'
	 * selected flags are changed in place by taps.
	 */
	private List<LabelInfo> labelList;
	private LabelListAdapter adapter;
	private LabelInfoList selectedLabelInfoList;
	private LabelInfoList labelInfoList;
	/**
	 * Holds the labels passed in by the intent until backToArchivesActivity rebuilds it from the
	 * current flags for the result.
	 */
	private List<LabelInfo> selectedLabelList;
	private String userId;
	/**
	 * Replaced by each progressShow call; the request callbacks dismiss whichever dialog is
	 * current.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_labels);
		// getIntentData runs first so selectedLabelList exists before the label request started in
		// init can answer.
		getIntentData();
		init();
		setListener();
	}

	private void init() {
		activity = this;
		back = (RelativeLayout) findViewById(R.id.back);
		save_button = (TextView) findViewById(R.id.save_button);
		// Save stays disabled until onItemClick records a tap.
		save_button.setEnabled(false);
		label_list = (ListView) findViewById(R.id.label_list);
		labelList = new ArrayList<LabelInfo>();
		// The adapter holds this same list instance, so a later addAll plus notifyDataSetChanged
		// is enough to show fetched labels.
		adapter = new LabelListAdapter(activity,(ArrayList<LabelInfo>) labelList);
		label_list.setAdapter(adapter);
		getLabels();
	}

	private void setListener() {
		save_button.setOnClickListener(this);
		label_list.setOnItemClickListener(this);
		back.setOnClickListener(this);
	}

	private void getIntentData() {
		final Intent intent = this.getIntent();
		selectedLabelList = new ArrayList<LabelInfo>();
		// Both extras are required; if either is missing, userId stays null and selectedLabelList
		// stays empty, so no fetched label starts selected.
		if (intent.hasExtra("labels") && intent.hasExtra("userId")) {
			userId = intent.getStringExtra("userId");
			selectedLabelInfoList = (LabelInfoList) intent
					.getSerializableExtra("labels");
			selectedLabelList.addAll(selectedLabelInfoList.getBodyLabel());
		}
		// These flags sit on the passed-in objects; the rows shown come from the fetched list,
		// whose flags resetSelectedData sets by matching ids.
		for(LabelInfo info:selectedLabelList){
			info.setSelectedFlag(true);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.save_button:
			setLabels();
			break;
		default:
			break;
		}
	}

	private void resetSelectedData(){
		// Each fetched label is checked against every selected label by id. For example, selected
		// ids {3, 7} and fetched ids 1, 3, 5 leave only label 3 flagged.
		for (LabelInfo labelInfo:labelList) {
			boolean hasSelected = false;
			for (LabelInfo selectedLabel:selectedLabelList) {
				if(labelInfo.getBodylabelid() == selectedLabel.getBodylabelid()){
					hasSelected = true;
					break;
				}
			}
			if(hasSelected){
				labelInfo.setSelectedFlag(true);
			} else {
				labelInfo.setSelectedFlag(false);
			}
		}
	}
	
	private void getLabels() {
		//显示一个进度条..
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			progressShow(R.string.message_loading);
			HttpUtil.get("/labellist", null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							// Success needs HTTP 200 and then the JSON "code" field; any other
							// HTTP status goes to the failure path.
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
										case 200:
											// Fetched labels are appended to the shared list, and
											// flags are reapplied before the adapter refresh.
											labelInfoList = WeightlimitApp.gson.fromJson(responseBody.toString(),
													LabelInfoList.class);
											labelList.addAll(labelInfoList.getBodyLabel());
											resetSelectedData();
											adapter.notifyDataSetChanged();
											break;
										case 420:
											DialogUtil.showTokenErrorDialog(activity, responseBody.getString("error_msg"));
											break;
										default:
											DialogUtil.serverErrorDialogShow(activity, responseBody.getString("error_msg"));
											break;
									}
									// Reached for every code, so the dialog closes after success,
									// a token error or a server error alike.
									dialog.dismiss();
								} catch (Exception e) {
									// A missing "code" or "error_msg" key or a parse error lands
									// here, dismissing the dialog and showing the generic
									// connection-failed message.
									onFailure(statusCode, headers, null, responseBody);
								}
							} else {
								onFailure(statusCode, headers, null, responseBody);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(activity,
									getResources().getString(R.string.message_connection_failed));
						}
						
						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String errorResponse,
								Throwable throwable) {
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(activity,
									getResources().getString(R.string.message_connection_failed));
						}
					});

		}
	}
	
	private void backToArchivesActivity() {
		LabelInfoList selectedLabels = new LabelInfoList();
		// Rebuilt from the current flags, so the result reflects the user's toggles rather than
		// the labels first passed in.
		selectedLabelList.clear();
		for (LabelInfo labelInfo : labelList) {
			if (labelInfo.getSelectedFlag()) {
				selectedLabelList.add(labelInfo);
			}
		}
		selectedLabels.setBodyLabel(selectedLabelList);
		Intent intent = new Intent();
		intent.putExtra("labels", selectedLabels);
		// Only sets the result; the caller must still finish the activity.
		this.setResult(RESULT_OK, intent);
	}

	private void setLabels() {

		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			progressShow(R.string.message_loading);
			// Ids are joined with a trailing comma that is then trimmed. For example, ids 3 and 7
			// selected give "3,7," and then "3,7"; with none selected an empty string is sent.
			String labels = "";
			for (LabelInfo labelInfo : labelList) {
				if (labelInfo.getSelectedFlag()) {
					labels += labelInfo.getBodylabelid() + ",";
				}
			}
			if(labels.length() > 0){
				labels = labels.substring(0, labels.length() - 1);
			}
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", userId);
			mRequestParams.add("label", labels);
			HttpUtil.post("/labelmod", mRequestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
										case 200:
											// The result is set before finish so the caller
											// receives the chosen labels.
											backToArchivesActivity();
											finish();
											break;
										case 420:
											DialogUtil.showTokenErrorDialog(activity, responseBody.getString("error_msg"));
											break;
										default:
											DialogUtil.serverErrorDialogShow(activity, responseBody.getString("error_msg"));
											break;
									}
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
									onFailure(statusCode, headers, null, responseBody);
								}
							} else {
								onFailure(statusCode, headers, null, responseBody);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(activity,
									getResources().getString(R.string.message_connection_failed));
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String res, Throwable t) {
							dialog.dismiss();
							DialogUtil.serverErrorDialogShow(activity,
									getResources().getString(R.string.message_connection_failed));
						}
					});
		}
	}

	/**
	 * 数据读取进度提示
	 */
	private void progressShow(int message) {
		// A new dialog is created on each call.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(message));
		//是否可以按"回退键"取消
		dialog.setCancelable(true);
		//设置对话框是能否用户取消,如果设置true 点空白处能消失, false 点空白处不能消失
		//对话框外点击无效
		dialog.setCanceledOnTouchOutside(false);
		//设置取消键,在进行耗时操作时点击取消键能退出
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				// Back ends the activity. Returning false leaves the key to the dialog's own
				// handling, which can also cancel it because it is cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
		dialog.show();

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LabelInfo labelInfo = labelList.get(position);
		if(labelInfo.getSelectedFlag()){
			labelInfo.setSelectedFlag(false);
		} else {
			labelInfo.setSelectedFlag(true);
		}
		adapter.notifyDataSetChanged();
		// Any tap enables saving, even one that toggles a label back to its original state.
		save_button.setTextColor(getResources().getColor(R.color.white));
		save_button.setEnabled(true);
	}

}
