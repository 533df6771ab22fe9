/*
 * First registration step: the user picks a gender and a birth year-month, both stored on the
 * shared User before RegisterStep2Activity starts with the Intent that launched this one. Gender
 * defaults to "1" and switches between "1" and "0" by selecting one layout-and-text pair and
 * deselecting the other. The birthday dialog allows dates from a fixed lower bound up to now. It
 * writes the chosen month as "yyyy-MM" and warns when daysBetween against the current month gives
 * an age outside 18 to 70, though it still shows the chosen month. The next button only proceeds
 * when InputCheckUtil.checkBirthday accepts the shown text.
 */
package pipi.weightlimit.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.InputCheckUtil;
import pipi.weightlimit.view.MonPickerDialog;

public class RegisterStep1Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Typed reference to this activity, used by the dialog listeners to write the year, month and
	 * day fields.
	 */
	private RegisterStep1Activity activity;
	private Context mContext;// 上下文
	private ImageView back_btn; // 返回
	private TextView next_register_btn; // 下一步
	private RelativeLayout mybirthday_layout; // 生日
	private RelativeLayout boy_layout; // 男
	private RelativeLayout girl_layout; // 女
	private TextView boy_txt; // 男性
	private TextView girl_txt; // 女性
	private TextView birth_day_value; // 生日值

	private MonPickerDialog monPickerDialog;// 日期选择控件
	/**
	 * Null until the dialog first opens. Then it holds today in a Chinese "yyyy年MM月dd日" pattern,
	 * and after a confirm it holds the picked "yyyy-MM".
	 */
	private String mSelectedDate;// 日期赋值
	/**
	 * Seeded from today on the first open, then from the last confirmed pick, so reopening starts
	 * at the previous choice. monthOfYear is 0-based.
	 */
	private int year, monthOfYear, dayOfMonth;// 生日年月日
	private String sex_value;// 性别选择
	/**
	 * Current year-month as "yyyy-MM", set once on the first open and used as "now" in the age
	 * check.
	 */
	private String day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);
		init();
		setListener();
	}

	private void init() {
		activity = this;
		mContext = this;
		mybirthday_layout = (RelativeLayout) findViewById(R.id.mybirthday_layout);

		boy_layout = (RelativeLayout) findViewById(R.id.boy_layout);
		girl_layout = (RelativeLayout) findViewById(R.id.girl_layout);
		boy_txt = (TextView) findViewById(R.id.boy_txt);
		girl_txt = (TextView) findViewById(R.id.girl_txt);
		birth_day_value = (TextView) findViewById(R.id.birth_day_value);

		// Boy starts selected, matching the default sex_value of "1".
		boy_layout.setSelected(true);
		girl_layout.setSelected(false);
		boy_txt.setSelected(true);
		girl_txt.setSelected(false);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		next_register_btn = (TextView) findViewById(R.id.next_register_btn);
		// 默认性别
		sex_value = "1";

	}

	private void setListener() {
		boy_layout.setOnClickListener(this);
		girl_layout.setOnClickListener(this);
		mybirthday_layout.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		next_register_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The launching Intent is reused, so its extras carry on to step 2. Only its target class
		// is changed.
		Intent intent = getIntent();
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			finish();
			break;

		case R.id.next_register_btn: // 下一步
			if (InputCheckUtil.checkBirthday(this, birth_day_value.getText()
					.toString())) {
				// 创建用户注册信息
				User user = User.getUser();
				// The gender code and the "yyyy-MM" birthday text go into the shared User, which
				// step 2 can read back.
				user.setGender(sex_value);
				user.setBirthday(birth_day_value.getText().toString());
				User.setUser(user);

				intent.setClass(activity, RegisterStep2Activity.class);
				startActivity(intent);
			}
			break;

		case R.id.boy_layout: // 男性
			boy_layout.setSelected(true);
			girl_layout.setSelected(false);
			boy_txt.setSelected(true);
			girl_txt.setSelected(false);
			sex_value = "1";
			break;

		case R.id.girl_layout: // 女性
			boy_layout.setSelected(false);
			girl_layout.setSelected(true);
			boy_txt.setSelected(false);
			girl_txt.setSelected(true);
			sex_value = "0";
			break;

		case R.id.mybirthday_layout: // 生日设定
			showBirthDayDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 生日设定
	 */
	@SuppressLint("SimpleDateFormat")
	private void showBirthDayDialog() {
		// After the first confirm this value is no longer empty, so the fields are not reset to
		// today on later opens.
		if (mSelectedDate == null
				|| "".equals(mSelectedDate)) {
			Date today = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			mSelectedDate = format.format(today);
			// Date.getYear counts from 1900 and getMonth is 0-based, matching what the picker
			// expects.
			year = today.getYear() + 1900;
			monthOfYear = today.getMonth();
			dayOfMonth = today.getDate();
			// A month index below 9 is months 1 to 9 and needs a leading zero: index 2 gives
			// "-03", index 10 gives "-11".
			if (monthOfYear < 9) {
				day = year + "-0" + (monthOfYear + 1);
			} else {
				day = year + "-" + (monthOfYear + 1);
			}

		}
		// The date-set listener does nothing. The chosen values are read from the picker in the
		// positive button handler.
		monPickerDialog = new MonPickerDialog(activity, 3,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
					}

				}, year, monthOfYear, dayOfMonth);
		monPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.year = ((MonPickerDialog) dialog)
								.getDatePicker().getYear();// 设置选择的年
						activity.monthOfYear = ((MonPickerDialog) dialog)
								.getDatePicker().getMonth();// 设置选择的月
						activity.dayOfMonth = ((MonPickerDialog) dialog)
								.getDatePicker().getDayOfMonth();// 设置选择的日
						if (monthOfYear < 9) {
							mSelectedDate = year + "-0" + (monthOfYear + 1);
						} else {
							mSelectedDate = year + "-" + (monthOfYear + 1);
						}
						// The result counts whole years: if now's year is 18 above the birth year
						// but now's month is earlier, it gives 17.
						int years = daysBetween(mSelectedDate, day);
						// Both ends are included, so ages 18 and 70 pass without the warning.
						if (years >= 18 && years <= 70) {
							birth_day_value.setText(mSelectedDate);
						} else {
							DialogUtil
									.serverErrorDialogShow(
											mContext,
											getResources()
													.getString(
															R.string.message_birthday_error));
							birth_day_value.setText(mSelectedDate);
						}

					}
				});
		// Cancel leaves the fields and the shown birthday unchanged.
		monPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		DatePicker dpicker = monPickerDialog.getDatePicker();
		dpicker.setMinDate(-1577865600040L);
		// The latest selectable date is the moment the dialog is built.
		dpicker.setMaxDate(new Date().getTime());
		monPickerDialog.setTitle("选择生日");
		monPickerDialog.show();
	}

	/**
	 * 获取两个年月之间相差的整年数
	 * 
	 * @param sdate
	 * @param now
	 * @return
	 */
	public static int daysBetween(String sdate, String now) {
		// Takes the first four characters as the year and the last two as the month, so both
		// arguments must look like "yyyy-MM". Other text makes parseInt throw
		// NumberFormatException.
		String syear = sdate.substring(0, 4);
		String smonth = sdate.substring(sdate.length() - 2);

		String nyear = now.substring(0, 4);
		String nmonth = now.substring(now.length() - 2);
		int years = Integer.parseInt(nyear) - Integer.parseInt(syear);
		if (Integer.parseInt(nmonth) < Integer.parseInt(smonth)) {
			years--;
		}
		return years;
	}
}
