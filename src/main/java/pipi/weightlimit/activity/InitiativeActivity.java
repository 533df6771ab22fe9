/*
 * Lets the user create a new activity entry by choosing who proposes it, picking a month in a
 * MonPickerDialog and typing a subject. Submit then posts these with the user's id to the server's
 * /newactivity endpoint. A picked month is kept only if it is later than the month in which the
 * picker was first opened; otherwise the time label is cleared, so the empty-field check on submit
 * blocks sending. A progress dialog covers the request and is dismissed on every response path.
 */
package pipi.weightlimit.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.util.InputCheckUtil;
import pipi.weightlimit.view.MonPickerDialog;

/**
 *	名称：发起action界面 <br>
 */
public class InitiativeActivity extends BaseActivity implements View.OnClickListener {
    
	/**
	 * Kept so the anonymous dialog listeners can write back to this activity's fields.
	 */
	private InitiativeActivity activity;
	private Context mContext;
	
	private LinearLayout selected_me_layout,selected_pipi_layout;
	private TextView me_text,me_icon,pipi_icon,pipi_text,select_action_time,submit_button;
	private RelativeLayout back, initiative_time;
	private EditText initiative_content;
	private User user;
	/**
	 * Sent as-is: "0" for the me option, "1" for the pipi option; starts as "0" to match the
	 * selection made in init.
	 */
	private String promoter;
	private MonPickerDialog monPickerDialog;
	/**
	 * Empty until the picker first opens; afterwards it is non-empty, so later openings skip
	 * seeding from today and start at the last confirmed values.
	 */
	private String mSelectedDate;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * The current month as yyyy-MM, set once when the picker first opens and used as the lower
	 * bound for every later choice.
	 */
	private String day;
	
	private ProgressDialog dialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiative);
        init();
        setListener();
    }
	
	
    private void init() {
    	activity = this;
    	mContext = this;
    	
    	selected_me_layout = (LinearLayout)findViewById(R.id.selected_me);
    	selected_pipi_layout = (LinearLayout)findViewById(R.id.selected_pipi);
    	
    	me_text = (TextView)findViewById(R.id.me_text);
    	me_icon = (TextView)findViewById(R.id.me);
    	pipi_icon = (TextView)findViewById(R.id.pipi);
    	pipi_text = (TextView)findViewById(R.id.pipi_text);
    	back = (RelativeLayout)findViewById(R.id.back);
    	initiative_time = (RelativeLayout)findViewById(R.id.initiative_time);
    	select_action_time = (TextView)findViewById(R.id.select_action_time);
    	initiative_content = (EditText)findViewById(R.id.initiative_content);
    	submit_button = (TextView)findViewById(R.id.submit_button);
    	
    	user = User.getUser();
    	
    	me_icon.setSelected(true);
    	me_text.setSelected(true);
    	
    	promoter = "0";
    }
    
    private void setListener() {
    	initiative_time.setOnClickListener(this);
    	selected_me_layout.setOnClickListener(this);
    	selected_pipi_layout.setOnClickListener(this);
    	back.setOnClickListener(this);
    	submit_button.setOnClickListener(this);
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.selected_me:
			me_icon.setSelected(true);
        	me_text.setSelected(true);
        	
        	pipi_icon.setSelected(false);
        	pipi_text.setSelected(false);
        	
        	promoter = "0";
			break;
		case R.id.selected_pipi:
			me_icon.setSelected(false);
        	me_text.setSelected(false);
        	
        	pipi_icon.setSelected(true);
        	pipi_text.setSelected(true);
        	
        	promoter = "1";
			break;
		case R.id.initiative_time:
			showInitiative();
			break;
		case R.id.submit_button:
			// Both fields must be non-empty; a month rejected by the picker leaves the time label
			// empty and fails the first check.
			if(InputCheckUtil.checkNull(mContext,select_action_time.getText().toString(),getResources().getString(R.string.message_initiative_select_time_null)) && 
					InputCheckUtil.checkNull(mContext,initiative_content.getText().toString(),getResources().getString(R.string.message_initiative_content_null))
					){
				UpdatepasswdServer();
			}
			break;
		}
	}
    
    
    private void showInitiative(){
    	if(mSelectedDate ==null || "".equals(mSelectedDate)){
        	Date today=new Date();
        	mSelectedDate=new SimpleDateFormat("yyyy年MM月dd日").format(today);
        	// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 here and the +1
        	// below.
        	year = today.getYear()+1900;
        	monthOfYear = today.getMonth();
        	dayOfMonth = today.getDate();
        	// Months are zero-padded because daysBetween reads the last two characters as the
        	// month; index 8 gives "-09" and index 9 gives "-10".
        	if(monthOfYear < 9){
        		day = year+"-0"+(monthOfYear+1);
        	}else{
        		day = year+"-"+(monthOfYear+1);
        	}
    	}
    	// The date listener is left empty; the positive button set below replaces the default
    	// action and reads the picker itself.
    	monPickerDialog = new MonPickerDialog(activity, MonPickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int aYear, int aMonth, int aDay) {

                    }
                }, year, monthOfYear, dayOfMonth);
    		monPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
    		    	// Stores the picked values so the next opening starts from them.
    		    	activity.year = ((MonPickerDialog) dialog).getDatePicker().getYear();
    		    	activity.monthOfYear = ((MonPickerDialog) dialog).getDatePicker().getMonth();
    		    	activity.dayOfMonth = ((MonPickerDialog) dialog).getDatePicker().getDayOfMonth();
    		    	if(monthOfYear < 9){
    		    		mSelectedDate = year+"-0"+(monthOfYear+1);
    		    	}else{
    		    		mSelectedDate = year+"-"+(monthOfYear+1);
    		    	}
    		    	// Same-year example: a pick of month 11 against a first-opened month of 10 is
    		    	// accepted, while month 10 itself or any earlier month shows the error and
    		    	// clears the label.
    		    	if(!daysBetween(mSelectedDate,day)){
    		    		DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_initiative_select_time));
    		    		select_action_time.setText("");
    		    	}else{
    		    		select_action_time.setText(mSelectedDate);
    		    	}
    		    }
    		});

    		// Does nothing beyond the dialog's own dismissal, leaving the previous choice and
    		// label untouched.
    		monPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
    		        new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int whichButton) {
    		        }
    		    });
    		
    		DatePicker dpicker = monPickerDialog.getDatePicker();
    		dpicker.setMinDate(-1577865600040L);
    		Calendar calendar = Calendar.getInstance();
    		Date date = new Date(System.currentTimeMillis());
    		calendar.setTime(date);
    		calendar.add(Calendar.YEAR, 10);
    		// The upper bound of the picker is ten years from now.
    		dpicker.setMaxDate(calendar.getTime().getTime());
    		monPickerDialog.setTitle(getResources().getString(R.string.select_action_time));
    		monPickerDialog.show();
    }
    
    /**
     * 判断 sdate（yyyy-MM）所在月份是否晚于 now（yyyy-MM）所在月份
     */
    public static boolean daysBetween(String sdate, String now) {
    	// Both strings need four year digits first and a two-digit month last; shorter input
    	// throws from substring and non-digits from parseInt.
    	String syear = sdate.substring(0, 4);
    	String smonth = sdate.substring(sdate.length()-2);
    	String nyear = now.substring(0, 4);
    	String nmonth = now.substring(now.length()-2);
    	int years = Integer.parseInt(syear) - Integer.parseInt(nyear);
    	
    	// A later year wins regardless of month; in the same year the month must be strictly
    	// greater.
    	if(years > 0 || (years == 0 && Integer.parseInt(smonth) > Integer.parseInt(nmonth)) ){
    		return true;
    	}
        return false;
    }
    
    private void UpdatepasswdServer() {
		if (!CommonUtil.checkNetwork(this)) {
			DialogUtil.showNoNetWorkDialog(this);
		}else{
			progressShow(R.string.message_loading);
			RequestParams mRequestParams = new RequestParams();
			// The promoter code and the time text go out exactly as held, for example "1" and a
			// yyyy-MM string.
			mRequestParams.add("userId", user.getUserId());
			mRequestParams.add("promoter", promoter);
			
			mRequestParams.add("time", select_action_time.getText().toString());
			mRequestParams.add("subject", initiative_content.getText().toString());
			
			HttpUtil.post("/newactivity",mRequestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
					if (statusCode == 200) {
						try {
							int code = responseBody.getInt("code");
							switch (code) {
								case 200:
									// The screen closes only when the user taps the success
									// dialog, not as soon as the response arrives.
									DialogUtil.successsDialogShow(mContext, getResources().getString(R.string.message_initiative_content_success), new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											finish();
										}
									});
									break;
								case 420:
									DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
									break;
								default:
									DialogUtil.serverErrorDialogShow(mContext, responseBody.getString("error_msg"));
									break;
							}
							// Reached for every code; a body without code or error_msg throws and
							// goes to onFailure, which also dismisses.
							dialog.dismiss();
						} catch (Exception e) {
							this.onFailure(statusCode, headers, null, responseBody);
						}
					} else {
						this.onFailure(statusCode, headers, null, responseBody);
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,	String errorResponse, Throwable throwable) {
					dialog.dismiss();
					DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
				}
			});
		}
	}
    
    /**
     * Back while this dialog shows finishes the activity; returning false lets the dialog handle
     * the key as well.
     */
    private void progressShow(int messageId) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		
		//设置点击进度对话框外的区域对话框不消失
		dialog.setCanceledOnTouchOutside(false);
		//设置返回键重写
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				}
				return false;
			}
		});
		dialog.show();
	}
    
}
