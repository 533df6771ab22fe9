/*
 * Shows the user's weight and fat history for a date window as two charts drawn by local HTML
 * pages in WebViews. initView sets the window to end now and start (7 - 1) × 0x5265c00 ms earlier,
 * shows the dates as MM/dd and requests "/mychange" with them formatted as yyyy-MM-dd. On success,
 * the response data and the user's weight values are kept in fields, the chart pages load, and
 * when each page finishes those values are passed to its script. Errors load an error page
 * instead. The left and right arrows shift the window and request again.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class MyChangeActivity extends BaseActivity implements View.OnClickListener {

	private WebView mychange_weight, mychange_fat;
	private TextView start_date, end_date;
	private View back;
	private MyChangeActivity mContext;
	private SimpleDateFormat yyyyMMdd, MMdd;
	/**
	 * today is fixed when the activity is created and limits how far forward the window may move.
	 */
	private Date endDate, startDate, today;
	/**
	 * Set by a successful response and read later by the page-finished callbacks.
	 */
	private String data, weightori, weighthope, fatori;
	private ProgressDialog dialog;
	private ImageView btn_left, btn_right;
	private String startDateStr, endDateStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_change);
		initView();
		setListener();
	}

	private void initView() {
		mContext = this;
		yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
		MMdd = new SimpleDateFormat("MM/dd");
		today = new Date();
		endDate = new Date();
		// The start is the end minus (7 - 1) × 0x5265c00 milliseconds.
		startDate = new Date(endDate.getTime() - (7 - 1) * 0x5265c00);

		startDateStr = yyyyMMdd.format(startDate);
		endDateStr = yyyyMMdd.format(endDate);
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		start_date.setText(MMdd.format(startDate));
		end_date.setText(MMdd.format(endDate));

		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		// The first window already ends now, so only moving backward is enabled.
		btn_left.setEnabled(true);
		btn_right.setEnabled(false);
		mychange_weight = (WebView) findViewById(R.id.mychange_weight);
		mychange_fat = (WebView) findViewById(R.id.mychange_fat);
		// 获取返回键
		back = findViewById(R.id.back);
		getMyChange();
	}

	/**
	 * 各种button的响应事件监听器
	 */
	private void setListener() {
		back.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * 根据successFlg,加载不同的页面内容
	 * 
	 * @param url
	 * @param successFlg
	 */
	private void loadWeightHtml(String url, final boolean successFlg) {
		WebSettings webSettings = mychange_weight.getSettings();
		// JavaScript must be on for the later "javascript:" call into the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置webviewclient
		mychange_weight.loadUrl(url);
		mychange_weight.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a successful response has filled the fields; the error page gets no script
				// call.
				if (successFlg)
					mychange_weight.loadUrl("javascript:loadWeight("
							+ toJsString(weightori) + ","
							+ toJsString(weighthope) + ","
							+ toJsString(data) + ")");
			}

			// Keeps any link the page follows inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

		});
	}

	/**
	 * 根据successFlg,加载不同的页面内容
	 * 
	 * @param url
	 * @param successFlg
	 */
	private void loadFatHtml(String url, final boolean successFlg) {
		WebSettings webSettings = mychange_fat.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置webviewclient
		mychange_fat.loadUrl(url);
		mychange_fat.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (successFlg)
					mychange_fat.loadUrl("javascript:loadFat(" + toJsString(data) + ")");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

		});
	}
	
	/**
	 * 将字符串转换为JavaScript字符串字面量
	 */
	private static String toJsString(String value) {
		// String.valueOf turns a null into the text "null", which is then quoted like any other
		// value.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * 从服务器获取体重变化信息
	 */
	  private void getMyChange() {
		// 显示一个进度条..
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", User.getUser().getUserId());
			mRequestParams.add("startDate", startDateStr);
			mRequestParams.add("endDate", endDateStr);
			HttpUtil.get("/mychange", mRequestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									Log.d("result", responseBody.toString());
									switch (code) {
										case 200:
											// The data array is kept as JSON text and passed
											// unchanged to both chart scripts.
											data = responseBody.getJSONArray("data").toString();
											JSONObject weightJson = responseBody.getJSONObject("user");
											weightori = weightJson.getString("weightori");
											weighthope = weightJson.getString("weighthope");
											fatori = weightJson.getString("fatori");
											loadWeightHtml("file:///android_asset/weightChart.html", true);
											loadFatHtml("file:///android_asset/fatChart.html", true);
											break;
										// Code 417 shows the error page in both charts.
										case 417:
											loadWeightHtml("file:///android_asset/error.html", false);
											loadFatHtml("file:///android_asset/error.html", false);
											break;
										case 420:
											DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
											break;
										// Other codes reload neither chart, but the dialog below
										// is still dismissed.
										default:
											break;
									}
									dialog.dismiss();
								} catch (Exception e) {
									// Missing fields or parse errors load the error page in both
									// charts through the JSON failure handler.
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
							loadWeightHtml(
									"file:///android_asset/error.html", false);
							loadFatHtml("file:///android_asset/error.html",
									false);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String res, Throwable t) {
							dialog.dismiss();
							loadWeightHtml(
									"file:///android_asset/error.html", false);
							loadFatHtml("file:///android_asset/error.html",
									false);
						}
					});
		}
	}
	

	/**
	 * 数据读取进度提示
	 */
	private void progressShow(int message) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(message));
		// 是否可以按"回退键"取消
		dialog.setCancelable(true);
		// 设置对话框是能否用户取消,如果设置true 点空白处能消失, false 点空白处不能消失
		// 对话框外点击无效
		dialog.setCanceledOnTouchOutside(false);
		// 设置取消键,在进行耗时操作时点击取消键能退出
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

	@Override
	public void onClick(View v) {
		new Intent();
		switch (v.getId()) {
		case R.id.back:
			// 结束Activity
			finish();
			break;
		case R.id.btn_left:
			// 上一周
			endDate = startDate;
			startDate = new Date(startDate.getTime() - (7 - 1) * 0x5265c00);
			// 显示
			start_date.setText(MMdd.format(startDate));
			end_date.setText(MMdd.format(endDate));
			startDateStr = yyyyMMdd.format(startDate);
			endDateStr = yyyyMMdd.format(endDate);
			// After moving back, moving forward becomes possible again.
			btn_right.setEnabled(true);
			getMyChange();
			break;
		case R.id.btn_right:
			// Forward moves happen only while the current end is before today; otherwise the
			// button is disabled.
			if (endDate.compareTo(today) < 0) {
				// 下一周
				startDate = endDate;
				endDate = new Date(endDate.getTime() + (7 - 1) * 0x5265c00);
				// 显示
				start_date.setText(MMdd.format(startDate));
				end_date.setText(MMdd.format(endDate));
				startDateStr = yyyyMMdd.format(startDate);
				endDateStr = yyyyMMdd.format(endDate);
				// The button is disabled here only when the new end compares exactly equal to
				// today; otherwise the else branch disables it on a later click.
				if (endDate.compareTo(today) == 0) {
					btn_right.setEnabled(false);
				}
				getMyChange();
			} else {
				btn_right.setEnabled(false);
				break;
			}
			break;
		default:
			break;
		}
	}
}
