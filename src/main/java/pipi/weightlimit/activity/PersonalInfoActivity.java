/*
 * Shows and edits the signed-in user's profile as a list whose rows at positions 0 to 10 each
 * stand for one field. On creation it fetches the profile from the server, copies the returned
 * fields into the shared User singleton and saves it, and only then binds the adapter to the
 * PersonalInfoList singleton. Tapping a row opens the text editor activity, the city picker, an
 * action sheet or a month picker. A chosen value that differs from the row's shown value is posted
 * by updatePersonalInfo, which on success writes it into User by reflection and rebuilds the rows.
 * One ProgressDialog field is shared by both requests and dismissed in their callbacks.
 */
package pipi.weightlimit.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.PersonalInfoAdapter;
import pipi.weightlimit.bean.PersonalInfo;
import pipi.weightlimit.bean.PersonalInfoList;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.view.MessageDialog;
import pipi.weightlimit.view.MonPickerDialog;

import zhangphil.iosdialog.widget.ActionSheetDialog;
import zhangphil.iosdialog.widget.ActionSheetDialog.OnSheetItemClickListener;
import zhangphil.iosdialog.widget.ActionSheetDialog.SheetItemColor;

public class PersonalInfoActivity extends BaseActivity implements
		OnClickListener, AMapLocationListener, OnItemClickListener {

	/**
	 * Both this and mContext point at this instance; they are set in initView and let the inner
	 * listeners reach the outer activity.
	 */
	private PersonalInfoActivity activity;
	private Context mContext;

	private ImageView backBtn;

	/**
	 * Set only by initData after a successful profile fetch; later refreshes call dataInit on it,
	 * so they assume that fetch has completed.
	 */
	private PersonalInfoList personalInfos;
	private PersonalInfoAdapter adapter;
	private ListView personal_info_list;
	/**
	 * Replaced on every progressShow call; request callbacks dismiss whichever dialog this field
	 * holds when they run.
	 */
	private ProgressDialog dialog;

	/**
	 * Row 5's value captured when the city picker opens; onActivityResult compares the picked city
	 * with it so an unchanged pick sends no request.
	 */
	private String city;

	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Picker state kept between dialog openings; monthOfYear is zero-based like DatePicker, so the
	 * third month is 2.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private MonPickerDialog monPickerDialog;
	/**
	 * Null until the first birthday dialog, which fills it with defaults; after a confirm it holds
	 * the picked month as yyyy-MM, so the defaults are computed only once.
	 */
	private String mSelectedDate;
	private MessageDialog msgdialog;
	/**
	 * Current month as yyyy-MM, set together with the defaults in showBirthDayDialog and used as
	 * the reference point for the age check.
	 */
	private String day;

	private Handler handler;

	/**
	 * Request codes for startActivityForResult; onActivityResult tests only the city code and
	 * treats every other OK result as a return from the text editor.
	 */
	private final int REQUEST_CEDE_CITY_SELECT = 2;
	private final int REQUEST_REAL_NAME_SELECT = 3;
	private final int REQUEST_NICK_NAME_SELECT = 4;
	private final int REQUEST_EMAIL = 5;
	private final int REQUEST_SCHOOL = 6;
	private final int REQUEST_HEIGHT = 7;
	private final int REQUEST_HOPE_WEIGHT = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		// initView must run first: the fetch callbacks use mContext, and initData binds the
		// adapter to the ListView found there.
		initView();
		getUserInfo();

		setListener();
	}

	private void initView() {
		activity = PersonalInfoActivity.this;
		mContext = PersonalInfoActivity.this;

		handler = new Handler();

		backBtn = (ImageView) findViewById(R.id.back_btn);

		personal_info_list = (ListView) findViewById(R.id.personal_info_list);
	}

	/**
	 * Calls dataInit on the PersonalInfoList singleton and binds a new adapter over it; runs only
	 * after the fetched profile has been copied into User and saved.
	 */
	private void initData() {
		personalInfos = PersonalInfoList.getInstance();
		personalInfos.dataInit();

		adapter = new PersonalInfoAdapter(mContext, personalInfos);
		personal_info_list.setAdapter(adapter);
	}

	private void setListener() {
		backBtn.setOnClickListener(this);

		personal_info_list.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows come from the static personalList by position, while the switch hard-codes which
		// field each position edits, so the two orders have to agree.
		PersonalInfo personalInfo = PersonalInfoList.personalList.get(position);

		switch (position) {
		case 0:
			startChange("真实姓名", "realName", REQUEST_REAL_NAME_SELECT,
					personalInfo);
			break;
		case 1:
			startChange("昵称", "nickname", REQUEST_NICK_NAME_SELECT,
					personalInfo);
			break;
		case 2:
			selectSex(personalInfo);
			break;
		case 3:
			showBirthDayDialog(personalInfo);
			break;
		case 4:
			startChange("邮箱", "email", REQUEST_EMAIL, personalInfo);
			break;
		case 5:
			// Remembered here so onActivityResult can skip the request when the same city comes
			// back.
			city = personalInfo.getPersonal_value();
			Intent intent = new Intent();
			intent.setClass(activity, CitySelectorActivity.class);
			startActivityForResult(intent, REQUEST_CEDE_CITY_SELECT);
			break;
		case 6:
			startChange("毕业(所在)院校", "college", REQUEST_SCHOOL, personalInfo);
			break;
		case 7:
			selectLifeStatus(personalInfo);
			break;
		case 8:
			selectSportsHobby(personalInfo);
			break;
		case 9:
			startChange("身高 cm", "height", REQUEST_HEIGHT, personalInfo);
			break;
		case 10:
			startChange("期望体重 kg", "hopeWeight", REQUEST_HOPE_WEIGHT,
					personalInfo);
			break;
		}
	}

	/**
	 * Launches the editor with the label to show, the User property name, the current value and
	 * the user id; onActivityResult later reads personalFieldNameProperty and personalFieldValue
	 * back from the result and writes them into User.
	 */
	private void startChange(String fieldName, String fieldNameProperty,
			int requestCode, PersonalInfo personalInfo) {
		Intent intent = new Intent();
		intent.setClass(activity, PersonalInfoChangeActivity.class);
		intent.putExtra("personalFieldNameLabel", fieldName);
		intent.putExtra("personalFieldNameProperty", fieldNameProperty);
		intent.putExtra("personalFieldValue", personalInfo.getPersonal_value());
		intent.putExtra("userId", User.getUser().getUserId());
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Both items share one listener class, which tells them apart by the index passed to onClick:
	 * 1 for the first item and 2 for the second, as its switch expects.
	 */
	private void selectSex(PersonalInfo personalInfo) {
		new ActionSheetDialog(mContext)
				.builder()
				.setTitle(getResources().getString(R.string.sex))
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getResources().getString(R.string.boy),
						SheetItemColor.Blue,
						new ActionSheetSexSelect(personalInfo))
				.addSheetItem(getResources().getString(R.string.girl),
						SheetItemColor.Blue,
						new ActionSheetSexSelect(personalInfo)).show();
	}

	private void selectLifeStatus(PersonalInfo personalInfo) {
		new ActionSheetDialog(mContext)
				.builder()
				.setTitle(getResources().getString(R.string.live_status))
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(
						getResources().getString(R.string.live_status_0),
						SheetItemColor.Blue,
						new ActionSheetLifeStatusSelect(personalInfo))
				.addSheetItem(
						getResources().getString(R.string.live_status_1),
						SheetItemColor.Blue,
						new ActionSheetLifeStatusSelect(personalInfo))
				.addSheetItem(
						getResources().getString(R.string.live_status_2),
						SheetItemColor.Blue,
						new ActionSheetLifeStatusSelect(personalInfo)).show();
	}

	/**
	 * Maps a 1-based sheet index to the label shown in the sheet, so the listener can compare it
	 * with the row's displayed text; any other index gives an empty string.
	 */
	private String getLifeStatusLabel(int which) {
		String value = "";
		switch (which) {
		case 1:
			value = getResources().getString(R.string.live_status_0);
			break;
		case 2:
			value = getResources().getString(R.string.live_status_1);
			break;
		case 3:
			value = getResources().getString(R.string.live_status_2);
			break;
		}
		return value;
	}

	private void selectSportsHobby(PersonalInfo personalInfo) {
		new ActionSheetDialog(mContext)
				.builder()
				.setTitle(getResources().getString(R.string.sports_habit))
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(
						getResources().getString(R.string.sports_habit_value1),
						SheetItemColor.Blue,
						new ActionSheetSportsHobbySelect(personalInfo))
				.addSheetItem(
						getResources().getString(R.string.sports_habit_value2),
						SheetItemColor.Blue,
						new ActionSheetSportsHobbySelect(personalInfo))
				.addSheetItem(
						getResources().getString(R.string.sports_habit_value3),
						SheetItemColor.Blue,
						new ActionSheetSportsHobbySelect(personalInfo)).show();
	}

	/**
	 * Same mapping as getLifeStatusLabel for the sports sheet: index 1, 2 or 3 gives that item's
	 * label, and anything else gives "".
	 */
	@SuppressWarnings("deprecation")
	private String getPractiseHobbyLabel(int which) {
		String value = "";
		switch (which) {
		case 1:
			value = getResources().getString(R.string.sports_habit_value1);
			break;
		case 2:
			value = getResources().getString(R.string.sports_habit_value2);
			break;
		case 3:
			value = getResources().getString(R.string.sports_habit_value3);
			break;
		}
		return value;
	}

	@SuppressWarnings("deprecation")
	private void showBirthDayDialog(final PersonalInfo personalInfo) {
		// Defaults apply only on the first opening: the picker starts at the stored birthday's
		// month if there is one, otherwise at the current month, with the day fixed at 1.
		if (mSelectedDate == null || "".equals(mSelectedDate)) {
			Date today = new Date();
			mSelectedDate = new SimpleDateFormat("yyyy年MM月dd日").format(today);
			// Date.getYear counts years from 1900, hence the offset; getMonth is zero-based.
			year = today.getYear()+1900;
			monthOfYear = today.getMonth();
			dayOfMonth = 1;
			// Zero-pads months before October: monthOfYear 2 gives "-03", while monthOfYear 10
			// gives "-11".
			if(monthOfYear<9){
				day = year+"-0"+(monthOfYear+1);
			}else{
				day = year+"-"+(monthOfYear+1);
			}

			// The stored birthday is split on "-" and its first two parts give the year and the
			// zero-based month, so a month part of 07 gives monthOfYear 6.
			if (!CommonUtil.isNullOrEmpty(User.getUser().getBirthday())) {
				mSelectedDate = User.getUser().getBirthday();
				year = Integer.parseInt(User.getUser().getBirthday()
						.split("-")[0]);
				monthOfYear = Integer.parseInt(User.getUser().getBirthday()
						.split("-")[1]) - 1;
			}
		}

		// The listener passed to the constructor does nothing; the chosen date is read in the
		// positive-button handler instead.
		monPickerDialog = new MonPickerDialog(activity, 3,
				new OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
					}
				}, year, monthOfYear, dayOfMonth);
		monPickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
				"确定",
				new DatePickerDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Writes go through activity, so the unqualified year and monthOfYear used
						// below read these same fields and the next opening starts from this
						// choice.
						activity.year = ((MonPickerDialog) dialog)
								.getDatePicker().getYear();
						activity.monthOfYear = ((MonPickerDialog) dialog)
								.getDatePicker().getMonth();
						activity.dayOfMonth = ((MonPickerDialog) dialog)
								.getDatePicker().getDayOfMonth();
						// Builds yyyy-MM with the same padding as the defaults, so it matches the
						// format daysBetween slices.
						if(monthOfYear<9){
							mSelectedDate = year + "-0"+(monthOfYear+1);
						}else{
							mSelectedDate = year + "-"+(monthOfYear+1);
						}
						// Whole years of age: with years 30 apart, a current month of 03 and a
						// birth month of 08, the result is 29.
						int years= daysBetween(mSelectedDate, day);
						// Ages from 18 to 70 inclusive update at once; any other age first shows a
						// message dialog, and its positive button then sends the same update.
						if(years>=18&&years<=70){
							// Skips the request when the picked month equals the value the row
							// already shows.
							if (!mSelectedDate.equals(personalInfo
									.getPersonal_value())) {
								updatePersonalInfo(
										personalInfo.getPersonal_field(),
										mSelectedDate);
							}
						}else{
							msgdialog = new MessageDialog(mContext);
							msgdialog.setMessage(getResources().getString(R.string.message_birthday_error));
							msgdialog.setPositiveClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									msgdialog.dismiss();
									if (!mSelectedDate.equals(personalInfo
											.getPersonal_value())) {
										updatePersonalInfo(
												personalInfo.getPersonal_field(),
												mSelectedDate);
									}
									
								}
								
							});
							msgdialog.showDialog();
						}
					}
				});
		monPickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
				"取消", new DatePickerDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The upper bound is the current moment, so no future month can be picked.
		DatePicker dpicker = monPickerDialog.getDatePicker();
		dpicker.setMinDate(-1577865600040L);
		dpicker.setMaxDate(new Date().getTime());
		monPickerDialog.setTitle("选择生日");
		monPickerDialog.show();
	}
	
	/**
	 * Returns whole years, not days: it subtracts the 4-digit year prefixes and takes one off when
	 * now's last two characters, read as a month, are smaller than sdate's. Equal months count as
	 * a full year, so "…-05" to "…-05" ten years later gives 10. Strings shorter than four
	 * characters or with non-digit slices throw.
	 */
	public static int daysBetween(String sdate, String now) {
		String syear = sdate.substring(0, 4);
		String smonth = sdate.substring(sdate.length()-2);
		String nyear = now.substring(0, 4);
		String nmonth = now.substring(now.length()-2);

		int years = Integer.parseInt(nyear) - Integer.parseInt(syear);
		if (Integer.parseInt(nmonth) < Integer.parseInt(smonth)) {
			years--;
		}
		return years;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. For the city picker the "city" extra must be non-null,
		// and it is posted only when it differs from the value captured on tap.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CEDE_CITY_SELECT) {
				String selectCity = data.getStringExtra("city");
				if (!selectCity.equals(city)) {
					updatePersonalInfo("city", selectCity);
				}
			} else {
				// Other codes come from the text editor; the returned property is set on User by
				// reflection and the rows are rebuilt locally, with no request sent from here.
				String propertyFieldName = data
						.getStringExtra("personalFieldNameProperty");
				String value = data.getStringExtra("personalFieldValue");
				try {
					CommonUtil.setPrivateField(User.class, User.getUser(),
							propertyFieldName, value);
				} catch (Exception e) {
					Log.e(PersonalInfoActivity.class.getSimpleName(),
							"PersonalInfoActivity-onActivityResult设定私有值错误");
				}
				personalInfos.dataInit();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void startLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(activity);
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000, 15, activity);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopLocation();
			}

		}, 5000);
	}

	/**
	 * The null check lets this run when no request is active, and the field is cleared so a second
	 * call does nothing.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(activity);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	protected void onStop() {
		// Ends any location request before the activity stops.
		stopLocation();
		super.onStop();
	}

	/**
	 * Posts one field plus the user id to /updateuserinfo. Only a body code of 200 changes local
	 * state; 420 shows a token error, and every other code shows the server's error_msg.
	 */
	private void updatePersonalInfo(final String personalField, final String value) {
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			progressShow(R.string.message_loading);

			RequestParams mRequestParams = new RequestParams();
			// The row field gender is sent to the server as sex; every other field name is sent
			// unchanged.
			mRequestParams.add(personalField.equals("gender") ? "sex"
					: personalField, value);
			mRequestParams.add("userId", User.getUser().getUserId());

			HttpUtil.post("/updateuserinfo", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							// An HTTP 200 is not enough; the JSON code field decides the outcome.
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
									case 200:
										// Uses the unrenamed personalField, so the User property
										// name must equal the row's field name, gender included.
										CommonUtil.setPrivateField(User.class,
												User.getUser(), personalField,
												value);

										personalInfos.dataInit();
										adapter.notifyDataSetChanged();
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
									// Reached after every handled code; a JSON or reflection
									// exception skips it and goes to onFailure, which dismisses
									// the dialog instead.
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
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							// Both onFailure overloads end the same way: dismiss the progress
							// dialog and show a generic connection-failure message, whatever the
							// status.
							dialog.dismiss();
							DialogUtil
									.serverErrorDialogShow(
											mContext,
											getResources()
													.getString(
															R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							dialog.dismiss();
							DialogUtil
									.serverErrorDialogShow(
											mContext,
											getResources()
													.getString(
															R.string.message_connection_failed));
						}
					});
		}
	}

	/**
	 * GETs /userinfo for the current user id. On code 200 the whole body is parsed by Gson as a
	 * User, but only the profile fields listed below are copied onto the existing singleton, so
	 * others such as userId keep their local values. Codes 417 and 420 show dialogs; any other
	 * code only dismisses progress and leaves the list without an adapter.
	 */
	private void getUserInfo() {
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		} else {
			progressShow(R.string.message_loading);

			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", User.getUser().getUserId());

			HttpUtil.get("/userinfo", mRequestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							Log.d("result", responseBody.toString());
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
									case 200:
										User jsonuser = WeightlimitApp.gson
												.fromJson(
														responseBody.toString(),
														User.class);

										User user = User.getUser();
										user.setRealName(jsonuser.getRealName());
										user.setNickname(jsonuser.getNickname());
										user.setGender(jsonuser.getGender());
										user.setBirthday(jsonuser.getBirthday());
										user.setEmail(jsonuser.getEmail());
										user.setCity(jsonuser.getCity());
										user.setSchool(jsonuser.getSchool());
										user.setLifeStatus(jsonuser
												.getLifeStatus());
										user.setPractiseHobby(jsonuser
												.getPractiseHobby());
										user.setHeight(jsonuser.getHeight());
										user.setCurWeight(jsonuser
												.getCurWeight());
										user.setFatori(jsonuser.getFatori());
										user.setHopeWeight(jsonuser
												.getHopeWeight());
										// Stored and saved before initData, so the rows are built
										// after User holds the fetched values.
										User.setUser(user);

										CommonUtil.saveUser(user, mContext);

										initData();
										break;
									case 417:
										DialogUtil
												.serverErrorDialogShow(
														mContext,
														responseBody
																.getString("error_msg"));
										break;
									case 420:
										DialogUtil.showTokenErrorDialog(
												mContext,
												responseBody
														.getString("error_msg"));
										break;
									}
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
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							dialog.dismiss();
							DialogUtil
									.serverErrorDialogShow(
											mContext,
											getResources()
													.getString(
															R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							dialog.dismiss();
							DialogUtil
									.serverErrorDialogShow(
											mContext,
											getResources()
													.getString(
															R.string.message_connection_failed));
						}
					});
		}
	}

	/**
	 * Creates a new dialog on each call and keeps it in the shared field. Pressing Back while it
	 * shows finishes the activity; returning false leaves the key unconsumed, so the cancelable
	 * dialog also closes. A touch outside does not close it.
	 */
	private void progressShow(int messageId) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, final int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false; // 默认返回 false
			}
		});
		dialog.show();
	}

	/**
	 * Maps the first item to "1" and the second to "0", and sends it only when it differs from the
	 * row's value; any other index yields "". changeSexFlag is set on CommonUtil before the
	 * request is sent.
	 */
	private class ActionSheetSexSelect implements OnSheetItemClickListener {
		private PersonalInfo personalInfo;

		public ActionSheetSexSelect(PersonalInfo personalInfo) {
			this.personalInfo = personalInfo;
		}

		@Override
		public void onClick(int which) {
			String value = "";
			switch (which) {
			case 1:
				value = "1";
				break;
			case 2:
				value = "0";
				break;
			}
			if (!value.equals(personalInfo.getPersonal_value())) {
				CommonUtil.changeSexFlag = true;
				updatePersonalInfo(personalInfo.getPersonal_field(), value);
			}
		}
	}

	/**
	 * Compares the item's label with the row value but sends the zero-based index, so the third
	 * item is checked against its label text and sends "2"; choosing the label already shown sends
	 * nothing.
	 */
	private class ActionSheetSportsHobbySelect implements
			OnSheetItemClickListener {

		private PersonalInfo personalInfo;

		public ActionSheetSportsHobbySelect(PersonalInfo personalInfo) {
			this.personalInfo = personalInfo;
		}

		@Override
		public void onClick(int which) {
			String value = getPractiseHobbyLabel(which);
			if (!value.equals(personalInfo.getPersonal_value())) {
				updatePersonalInfo(personalInfo.getPersonal_field(),
						String.valueOf(which - 1));
			}
		}
	}

	/**
	 * Works like ActionSheetSportsHobbySelect for living status: the label is compared and which -
	 * 1 is sent, so the first item sends "0".
	 */
	private class ActionSheetLifeStatusSelect implements
			OnSheetItemClickListener {

		private PersonalInfo personalInfo;

		public ActionSheetLifeStatusSelect(PersonalInfo personalInfo) {
			this.personalInfo = personalInfo;
		}

		@Override
		public void onClick(int which) {
			String value = getLifeStatusLabel(which);
			if (!value.equals(personalInfo.getPersonal_value())) {

				updatePersonalInfo(personalInfo.getPersonal_field(),
						String.valueOf(which - 1));
			}
		}
	}
}
