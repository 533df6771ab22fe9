/*
 * Lists a class's course documents page by page. The first request runs on create, and each
 * load-more from the list fetches the next page number and appends its documents to one list
 * shared with the adapter. A progress dialog is shown only for the first page. A failed request
 * rolls pageNum back so the next load-more retries the same page. Tapping a row opens its document
 * URL in PiPiWebViewActivity.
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

import com.android.widget.LoadMoreListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.CourseDataAdapter;
import pipi.weightlimit.bean.CourseDataInfo;
import pipi.weightlimit.bean.CourseDataInfoList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

/**
 * 资料列表
 */
public class CourseDataActivity extends BaseActivity implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
	private static final int firstPage = 1;
	private Context mContext;
	private Intent intent;
	/**
	 * Number of the page most recently requested; it starts at firstPage and grows by one for each
	 * accepted load-more.
	 */
	private int pageNum;
	private ProgressDialog dialog;
	/**
	 * Backing list of the adapter. It is only appended to, so earlier pages stay, and
	 * notifyDataSetChanged must follow each change.
	 */
	private List<CourseDataInfo> courseDataInfosList;
	private LoadMoreListView listview;
	private CourseDataAdapter cadapter;
	private ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_data);
		initView();
		courseListServer();
		setListener();
	}

	private void initView() {
		pageNum = firstPage;
		mContext = this;
		intent = getIntent();
		back_btn = (ImageView) findViewById(R.id.back_btn);
		listview = (LoadMoreListView) findViewById(R.id.loadmoreListview);
		courseDataInfosList = new ArrayList<CourseDataInfo>();
		cadapter = new CourseDataAdapter(mContext, courseDataInfosList);
	}

	private void setListener() {
		back_btn.setOnClickListener(this);
		listview.setAdapter(cadapter);
		listview.setOnLoadMoreListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the loaded item count are ignored, so get never goes out of
				// range.
				if (courseDataInfosList.size() > position) {
					Intent intentCourse = new Intent(mContext,
							PiPiWebViewActivity.class);
					intentCourse.putExtra(
							"url",
							courseDataInfosList.get(position)
									.getDocurl());
					startActivity(intentCourse);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// pageNum is advanced only when isFastDoubleClick returns false; a rejected trigger
		// requests nothing.
		if (!CommonUtil.isFastDoubleClick()) {
			pageNum++;
			courseListServer();
		}
	}

	/**
	 * 分页获取课程资料
	 */
	private void courseListServer() {
		if (!CommonUtil.checkNetwork(mContext)) {
			DialogUtil.showNoNetWorkDialogFragment(mContext);
			// Undoes the increment made by onLoadMore. Example: pageNum 3 while offline becomes 2,
			// so the next load-more asks for page 3 again. The first page is never decremented.
			if (pageNum > firstPage) {
				pageNum--;
			}
			// Tells the list the load attempt has ended even though nothing was fetched, so it can
			// accept another load-more.
			listview.onLoadMoreComplete();
		} else {
			if (pageNum == firstPage) {
				progressShow(R.string.message_loading);
			}
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("classId", intent.getStringExtra("classId"));
			// Sent as a string, for example "2" for the second page.
			mRequestParams.add("pagenum", "" + pageNum);
			HttpUtil.get("/document", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (isFinishing()) return;
							if (statusCode == 200) {
								try {
									final int code = responseBody
											.getInt("code");
									switch (code) {
									case 200:
										// doccount is the total document count reported by the
										// server; it is compared below with the running list size.
										final int doccount = responseBody
												.getInt("doccount");
										CourseDataInfoList infoList = WeightlimitApp.gson
												.fromJson(
														responseBody.toString(),
														CourseDataInfoList.class);
										courseDataInfosList.addAll(infoList
												.getDocument());
										// Example: with doccount 25 and pages bringing 10, 10 and
										// 5 items, the sizes run 10, 20 and 25, so only the third
										// response ends paging. If the size never equals doccount
										// exactly, only a 417 reply ends it.
										if (courseDataInfosList.size() == doccount) {
											listview.onLoadFinish();
										}
										cadapter.notifyDataSetChanged();
										break;
									// Code 417 ends paging without adding any items.
									case 417:
										listview.onLoadFinish();
										cadapter.notifyDataSetChanged();
										break;
									case 420:
										DialogUtil.showTokenErrorDialog(
												mContext,
												responseBody
														.getString("error_msg"));
										break;
									default:
										// 失败
										DialogUtil
												.serverErrorDialogShowFragment(
														mContext,
														responseBody
																.getString("error_msg"));
										break;
									}
									// For later pages, dialog is either unset or still refers
									// to the first-page dialog, which was already dismissed, so
									// this call has nothing left to hide.
									if (dialog != null) {
										dialog.dismiss();
									}
									// Reached for every handled code, so the list leaves its
									// loading state after each parsed reply.
									listview.onLoadMoreComplete();
								} catch (Exception e) {
									// A parsing or dialog exception is treated like a connection
									// failure, so the page number is rolled back as well.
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
							if (dialog != null) {
								dialog.dismiss();
							}
							// Same rollback as in the offline case, so a failed page is requested
							// again next time.
							if (pageNum > firstPage) {
								pageNum--;
							}
							listview.onLoadMoreComplete();
							DialogUtil.serverErrorDialogShowFragment(
									mContext,
									getResources().getString(
											R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							// Casts null to JSONObject to pick the other overload, so both kinds
							// of failure share one cleanup path.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
		}

	}

	private void progressShow(int messageId) {
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key finishes the screen. Returning false leaves the key to the
				// cancelable dialog as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
		dialog.show();
	}
}
