/*
 * Shows the archived record of one user in one course as a list that grows page by page. The
 * caller must pass the classId, userId, userName and date extras; sourcePage is optional and is
 * handed to the adapter. initView creates the adapter over three lists this activity owns and at
 * once loads the base record from /userrecord, which resets paging. Each load-more gesture then
 * increments pageNum and appends one page of remarks from /userremark. totalCount, taken from
 * remarkPage.pageCount in either response, is compared with the size of the shared remark list to
 * decide when loading stops.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import pipi.weightlimit.adapter.MyArchiveAdapter;
import pipi.weightlimit.bean.CardInfo;
import pipi.weightlimit.bean.LabelInfo;
import pipi.weightlimit.bean.LabelInfoList;
import pipi.weightlimit.bean.RemarkInfo;
import pipi.weightlimit.bean.RemarkInfoList;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.bean.UserInfo;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.view.PulltoRefreshRecyclerView;

/** 点开以前的课程的卡片详情列表archives */
public class ArchivesActivity extends BaseActivity implements PulltoRefreshRecyclerView.RefreshLoadMoreListener {
	private TextView title;// 标题
	private RelativeLayout back;// 返回按钮
	/**
	 * Pull-to-refresh is disabled and load-more is enabled on this list; this activity is its
	 * listener.
	 */
	private PulltoRefreshRecyclerView content_layout_archives_list;// 卡片详情
	/**
	 * The adapter holds references to labelList, remarkList and signCardList, so those lists are
	 * changed in place and never replaced.
	 */
	private MyArchiveAdapter myArchiveAdapter;
	/**
	 * Recreated by each progressShow call; each response handler in getMyCardInfo dismisses it.
	 */
	private ProgressDialog dialog;// 数据加载中的提示
	private ArchivesActivity mContext;
	/**
	 * Public, and set only from the userId extra.
	 */
	public String userId;// 用户身份

	/** intent参数 */
	private String classId;// 课程id
	private String userName;// 用户姓名
	private String selectedDate;// 日期

	/**
	 * Zero-based index of the last requested remark page; onLoadMore raises it before a request
	 * and failures lower it back.
	 */
	private int pageNum = 0;// 加载备注的页码
	/**
	 * Total remark count reported by the server; loading is finished when remarkList reaches this
	 * size.
	 */
	private int totalCount = 0;// 备注总条数

	private String startDateStr;
	private String endDateStr;

	/** 用户 */
	private User user;
	/** 用户信息 */
	private UserInfo userInfo;
	/** 标签 */
	private List<LabelInfo> labelList;
	/** 备注 */
	private ArrayList<RemarkInfo> remarkList;
	/** 获取列表基础数据 */
	private ArrayList<CardInfo> signCardList;
	/** 选择标签的请求码 */
	public static final int RequestCode_Labels = 23;

	/**
	 * Optional origin marker from the intent, passed unchanged to the adapter.
	 */
	private String sourcePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archives);
		getIntentData();
		initView();
		setListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mContext = ArchivesActivity.this;
		user = User.getUser();
		content_layout_archives_list = (PulltoRefreshRecyclerView) findViewById(R.id.content_layout_archives_list);
		// Only load-more is used, which is why onRefresh has an empty body.
		content_layout_archives_list.setPullRefreshEnable(false);
		content_layout_archives_list.setPullLoadMoreEnable(true);

		title = (TextView) findViewById(R.id.title);
		// The title string is formatted with the user name from the intent.
		title.setText(getResources().getString(R.string.title_archives, userName));
		back = (RelativeLayout) findViewById(R.id.back);// 返回按钮
		labelList = new ArrayList<LabelInfo>();
		remarkList = new ArrayList<RemarkInfo>();
		signCardList = new ArrayList<CardInfo>();

		// labelList is declared as List but created as an ArrayList, so this cast succeeds.
		myArchiveAdapter = new MyArchiveAdapter(mContext,(ArrayList<LabelInfo>) labelList, remarkList, signCardList,sourcePage);
		// The adapter must exist before this request, because the response callbacks fill it and
		// attach it.
		getMyCardInfo();
	}

	/** 获取enter传过来的值 */
	private void getIntentData() {
		// 接收值
		Intent intent = getIntent();
		// All four extras must be present; sourcePage is read only then and may still be null.
		if (intent.hasExtra("classId") && intent.hasExtra("userId") && intent.hasExtra("userName")
				&& intent.hasExtra("date")) {
			classId = intent.getStringExtra("classId");
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("userName");
			selectedDate = intent.getStringExtra("date");
			sourcePage = intent.getStringExtra("sourcePage");
		} else {// 若找不到数据就退出
			this.finish();
			return;
		}
	}

	/** 设置监听器 */
	private void setListener() {
		content_layout_archives_list.setRefreshLoadMoreListener(this);
		
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 获取归档数据 */
	private void getMyCardInfo() {
		// Without a network only a dialog appears: no progress dialog, no request and no adapter
		// attached.
		if (!CommonUtil.checkNetwork(ArchivesActivity.this)) {// 网络不可用
			DialogUtil.showNoNetWorkDialog(ArchivesActivity.this);
		} else {
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", userId);
			mRequestParams.add("classId", classId);

			// The adapter is attached to the list only once a response or a failure arrives.
			HttpUtil.get("/userrecord", mRequestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					if (statusCode == 200) {
						try {
							int code = responseBody.getInt("code");
							Log.d("result", responseBody.toString());
							switch (code) {
							case 200: // 获取数据成功
								// The server sends an empty string instead of an empty array for
								// label, card and remark; rewriting the raw text lets Gson and the
								// later JSON reads treat them as lists, so "label":"" becomes
								// "label":[].
								String responseStr = responseBody.toString().replace("\"label\":\"\"", "\"label\":[]");// 若响应包中标签为空字符串，用空数组替换
								responseStr=responseStr.replace("\"card\":\"\"", "\"card\":[]");//响应包里面卡片为空字符串，用空数组替换
								responseStr=responseStr.replace("\"remark\":\"\"", "\"remark\":[]");//响应包里面备注为空字符串，用空数组替换

								JSONObject responseJson = new JSONObject(responseStr);
								// Parsed from the rewritten text so that the list fields
								// deserialize.
								userInfo = WeightlimitApp.gson.fromJson(responseStr, UserInfo.class); // 用户基本数据
								// Read from the rewritten object; a missing remarkPage throws and
								// ends in onFailure.
								totalCount = responseJson.getJSONObject("remarkPage").getInt("pageCount");
								// A fresh base load restarts paging from page 0.
								pageNum = 0;

								// 用户数据赋值
								myArchiveAdapter.setResponseBody(responseJson);
								// Compares against the remark list shared with the adapter; for
								// example, pageCount 0 with an empty list ends loading at once.
								if (remarkList.size() == totalCount) {// 都已经加载完了
									myArchiveAdapter.setLoadfinish();
									content_layout_archives_list.onLoadFinish();
								}

								myArchiveAdapter.setSuccessFlag(true);
								content_layout_archives_list.setAdapter(myArchiveAdapter);

								break;
							// Code 417 means no such course group, so the adapter is attached in
							// its failure state.
							case 417:// 无该组课程
								myArchiveAdapter.setSuccessFlag(false);
								content_layout_archives_list.setAdapter(myArchiveAdapter);
								break;
							case 420:
								DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
								break;
							}
							// Dismissed for every code, including codes the switch does not
							// handle.
							dialog.dismiss();
						} catch (Exception e) {
							// A parse error shows the same failure state as a network error.
							onFailure(statusCode, headers, null, responseBody);
						}
					} else {
						onFailure(statusCode, headers, null, responseBody);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					myArchiveAdapter.setSuccessFlag(false);
					content_layout_archives_list.setAdapter(myArchiveAdapter);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					dialog.dismiss();
					myArchiveAdapter.setSuccessFlag(false);
					content_layout_archives_list.setAdapter(myArchiveAdapter);
				}

			});

		}
	}

	/** 获取备注列表 */
	private void getRemarkInfo() {
		if (!CommonUtil.checkNetwork(ArchivesActivity.this)) {// 网络不可用
			DialogUtil.showNoNetWorkDialog(ArchivesActivity.this);
			content_layout_archives_list.setLoadMoreCompleted();
			myArchiveAdapter.setLoadMoreComplete();
			// Undoes the increment from onLoadMore so the same page is asked for next time:
			// pageNum 1 drops back to 0, and the next load-more asks for 1 again.
			pageNum = pageNum - 1;
		} else {
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", userId);
			mRequestParams.add("classId", classId);
			mRequestParams.add("pageNum", pageNum + "");
			HttpUtil.get("/userremark", mRequestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					// The load-more spinners are stopped before the result is examined, whatever
					// the outcome.
					content_layout_archives_list.setLoadMoreCompleted();
					myArchiveAdapter.setLoadMoreComplete();
					if (statusCode == 200) {
						try {
							int code = responseBody.getInt("code");
							Log.d("result", responseBody.toString());
							switch (code) {
							case 200: // 获取数据成功
								String responseStr = responseBody.toString().replace("\"remark\":\"\"",
										"\"remark\":[]");// 若响应包中备注为空字符串，用空数组替换
								// Both the empty string and null become an empty array, so
								// getRemark yields a list to append.
								responseStr = responseStr.replace("\"remark\":null", "\"remark\":[]");
								RemarkInfoList remarkInfoList = WeightlimitApp.gson.fromJson(responseStr,
										RemarkInfoList.class);
								// Appends to the list shared with the adapter, so
								// notifyDataSetChanged below is enough to show the new rows.
								remarkList.addAll(remarkInfoList.getRemark());// 备注列表
								// The latest count from each page is the one used for the end
								// check.
								totalCount = responseBody.getJSONObject("remarkPage").getInt("pageCount");
								if (remarkList.size() == totalCount) {// 都已经加载完了
									myArchiveAdapter.setLoadfinish();
									content_layout_archives_list.onLoadFinish();
								}
								myArchiveAdapter.notifyDataSetChanged();
								break;
							case 420:
								DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
								break;
							}
							dialog.dismiss();
						} catch (Exception e) {
							// Parse errors go to onFailure, which rolls pageNum back; a 200
							// response carrying code 420 does not roll it back.
							onFailure(statusCode, headers, null, responseBody);
						}
					} else {
						onFailure(statusCode, headers, null, responseBody);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					content_layout_archives_list.setLoadMoreCompleted();
					myArchiveAdapter.setLoadMoreComplete();

					// Rolling back keeps pageNum equal to the last page that actually loaded.
					pageNum = pageNum - 1;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					content_layout_archives_list.setLoadMoreCompleted();
					myArchiveAdapter.setLoadMoreComplete();

					pageNum = pageNum - 1;
				}
			});
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param messageId
	 */
	private void progressShow(int messageId) {
		// Each call replaces the field, so only the most recent dialog can be dismissed through
		// it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 监听Key事件被传递给dialog
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// 重写dialog的onKey方法
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back while loading closes the whole activity and not only the dialog; returning
				// false still lets the dialog handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ArchivesActivity.this.finish();
				}
				return false;
			}
		});
		dialog.show();
	}

	/** 获取标签后初始化数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles results for the label request code, and only when the result is RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == RequestCode_Labels) {
			if (data.hasExtra("labels")) {
				// clear and addAll keep the same list object the adapter holds instead of
				// assigning a new list.
				labelList.clear();
				labelList.addAll(((LabelInfoList) data.getSerializableExtra("labels")).getBodyLabel());

				// The adapter rebuilds its label grid from the updated list.
				myArchiveAdapter.resetMyLabelGridAdapter();
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Marks the adapter as loading before the page number moves on.
		myArchiveAdapter.setIsloadmore();
		// Advancing first makes getRemarkInfo request the next page; its failure paths undo this.
		pageNum++;
		getRemarkInfo();
	}
}
