/*
 * Shows the user's daily check-in screen: four toggle icons and two scrollable rulers, one for
 * body weight and one for body fat. On start it fetches today's record from "/usersigninfo" and
 * loads it into the widgets. Submitting posts every value to "/usersigncard". The toggles keep
 * their state as "0"/"1" strings, and the ruler readouts are parsed back into form values on
 * submit, with "-1" when a readout still shows the placeholder. One shared flag,
 * isUserScrollRuler, lets a reset ruler swallow one change callback. onActivityCreated must bind
 * views and compute signinDate before the first request goes out.
 */
package pipi.weightlimit.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.bean.Usersigninfo;
import pipi.weightlimit.bean.UsersigninfoList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.view.RulerView;

public class MyPunchCardFragment extends BaseFragment implements
		View.OnClickListener {

	private MainActivity activity;

	private Context mContext;

	// 体重秤
	private RulerView ruler_view;

	// 体脂肪
	private RulerView ruler_fat_view;

	private ImageView seven_img;

	private ImageView keep_img;

	private ImageView run_img;

	private ImageView other_img;

	private TextView submit_sign_card_btn;

	/**
	 * 窗口
	 */
	private ProgressDialog dialog;
	
	private TextView start_date;

	/**
	 * Today's date as yyyy-MM-dd, set by getToday and sent with both the GET and the POST.
	 */
	private String signinDate;
	private TextView now_ruler_pointer_text;

	private TextView ruler_fat_pointer_text;

	/**
	 * Weight and fat values sent on submit; each is rebuilt from its readout text just before
	 * posting, and "-1" means no value was entered.
	 */
	private String now_ruler_pointer_value;

	private String ruler_fat_pointer_value;

	/**
	 * Each toggle value is "1" when its icon is selected and "0" otherwise; it is sent as a form
	 * field as it stands.
	 */
	private String seven_img_value;

	private String keep_img_value;

	private String run_img_value;

	private String other_img_value;

	/**
	 * Filled from the most recent GET response; only element 0 is ever read.
	 */
	private List<Usersigninfo> usersigninfoList = new ArrayList<Usersigninfo>();

	private Usersigninfo info;

	private TextView clear_Weight;

	private TextView clear_Fat;
	
	private User user;
	
	/**
	 * Starts true. A clear button sets it false so that the next value-change callback from either
	 * ruler only resets it to true and leaves the placeholder readout in place.
	 */
	private boolean isUserScrollRuler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView has to run first, because the later steps use the views, user and signinDate it
		// sets; the request is sent before the click listeners are attached.
		initView();
		
		initRule();
		
		getPunchcardServer();
		
		setListener();
		
		isRegisterDialog();
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		mContext = getActivity();		

		activity = (MainActivity) getActivity();
		
		start_date = (TextView)getView().findViewById(R.id.start_date);

		now_ruler_pointer_text = (TextView) getView().findViewById(
				R.id.now_ruler_pointer_text);
		ruler_fat_pointer_text = (TextView) getView().findViewById(
				R.id.ruler_fat_pointer_text);

		submit_sign_card_btn = (TextView) getView().findViewById(
				R.id.submit_sign_card_btn);

		ruler_view = (RulerView)getView().findViewById(R.id.ruler_view);

		ruler_fat_view = (RulerView)getView().findViewById(R.id.ruler_fat_view);

		seven_img = (ImageView)getView().findViewById(R.id.seven_img);

		keep_img = (ImageView)getView().findViewById(R.id.keep_img);

		run_img = (ImageView)getView().findViewById(R.id.run_img);

		other_img = (ImageView)getView().findViewById(R.id.other_img);

		clear_Weight = (TextView)getView().findViewById(R.id.clearWeight);

		clear_Fat = (TextView)getView().findViewById(R.id.clearFat);
		
		// getToday also sets signinDate as a side effect, which getPunchcardServer needs right
		// after this.
		start_date.setText(getToday());
        
		//数据
        user = User.getUser();
        
        // The toggles start unselected; initData overwrites them once the server record arrives.
        seven_img_value = "0";
        keep_img_value = "0";
        run_img_value = "0";
        other_img_value = "0";
        
        ruler_view.setMainActivity(activity);
		ruler_fat_view.setMainActivity(activity);
	}

	/**
	 * 监听事件的设置
	 */
	private void setListener() {

		seven_img.setOnClickListener(this);

		keep_img.setOnClickListener(this);

		run_img.setOnClickListener(this);

		other_img.setOnClickListener(this);

		submit_sign_card_btn.setOnClickListener(this);

		clear_Fat.setOnClickListener(this);

		clear_Weight.setOnClickListener(this);
	}
	

	/**
	 * Stores today's date as signinDate (yyyy-MM-dd) and returns it as MM/dd.
	 */
	private String getToday() {
		Date today = new Date();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
		String mSelectedDate = sdf.format(today);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		signinDate = sdf.format(today);
		// The first format gives "yyyy/MM/dd", so dropping the first five characters ("yyyy/")
		// leaves "MM/dd" for display.
		String day = mSelectedDate.substring(5, mSelectedDate.length());
		return day;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 清除体重值
		case R.id.clearWeight:
			// Puts the weight ruler back to 70.0 and shows the placeholder text, which submit
			// turns into "-1".
			isUserScrollRuler = false;
			ruler_view.setIsTouchFlag(false);
			ruler_view.setOriginValue(70);
			ruler_view.setOriginValueSmall(0);
			now_ruler_pointer_text.setText(getResources().getString(R.string.init_show));
			break;
		// 清除体脂值
		case R.id.clearFat:
			isUserScrollRuler = false;
			ruler_fat_view.setIsTouchFlag(false);
			ruler_fat_view.setOriginValue(20);
			ruler_fat_view.setOriginValueSmall(0);
			ruler_fat_pointer_text.setText(getResources().getString(R.string.init_show));
			break;
		case R.id.seven_img:
			// Each icon toggles between selected with "1" and unselected with "0", so its state
			// and its value stay in step.
			if (seven_img.isSelected()) {
				seven_img.setSelected(false);
				seven_img_value = "0";
			} else {
				seven_img.setSelected(true);
				seven_img_value = "1";
			}
			break;
		// 保持节奏
		case R.id.keep_img:
			if (keep_img.isSelected()) {
				keep_img.setSelected(false);
				keep_img_value = "0";
			} else {
				keep_img.setSelected(true);
				keep_img_value = "1";
			}
			break;
		// 运动
		case R.id.run_img:
			if (run_img.isSelected()) {
				run_img.setSelected(false);
				run_img_value = "0";
			} else {
				run_img.setSelected(true);
				run_img_value = "1";
			}
			break;
		case R.id.other_img:
			if (other_img.isSelected()) {
				other_img.setSelected(false);
				other_img_value = "0";
			} else {
				other_img.setSelected(true);
				other_img_value = "1";
			}
			break;
		// 提交
		case R.id.submit_sign_card_btn:
			// A readout that still equals the placeholder string is sent as "-1". Otherwise its
			// text is sent unchanged, for example "70.5" as setRulerTextValue wrote it.
			if(getResources().getString(R.string.init_show).equals(ruler_fat_pointer_text.getText().toString())){
				ruler_fat_pointer_value = "-1";
			}else{
				ruler_fat_pointer_value = ruler_fat_pointer_text.getText().toString();
			}
			if(getResources().getString(R.string.init_show).equals(now_ruler_pointer_text.getText().toString())){
				now_ruler_pointer_value = "-1";
			}else{
				now_ruler_pointer_value = now_ruler_pointer_text.getText().toString();
			}
			setPunchcardServer();
			break;
		default:

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout parameters of the layout's root element are not applied.
		View view = inflater.inflate(R.layout.activity_sign_card_change_user,
				null);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getPunchcardServer() {

		if (!CommonUtil.checkNetwork(mContext)) {

			DialogUtil.showNoNetWorkDialogFragment(mContext);

		} else {

			progressShow(R.string.message_loading);

			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", user.getUserId());
			mRequestParams.add("signinDate",signinDate);
			HttpUtil.get("/usersigninfo",
					mRequestParams, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							// The response can arrive after the fragment has left its activity,
							// and getResources would then throw, so such late callbacks do
							// nothing.
							if (getActivity() == null || getActivity().isFinishing()) return;
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
									case 200:
										UsersigninfoList signinfoList = WeightlimitApp.gson.fromJson(
												responseBody.toString(),
												UsersigninfoList.class);
										// The list is refilled with each response, and initData reads
										// element 0. An empty data list makes get(0) throw, which
										// the catch below reports as a connection failure.
										usersigninfoList.clear();
										usersigninfoList.addAll(signinfoList.getData());
										initData();
										break;
									// // Token认证
									case 420:
										// Code 420 shows the server's error_msg in the token error
										// dialog; any code other than 200 or 420 only closes the
										// progress dialog.
										DialogUtil.showTokenErrorDialog(
												mContext, responseBody.getString("error_msg"));
										break;

									default:
										break;
									}
									// Reached only when nothing above threw; otherwise onFailure
									// closes the dialog.
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
									// A parse error, a missing field, an empty list or a bad
									// number in setRuleData all end here and show the generic
									// connection-failed dialog.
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
							if (getActivity() == null || getActivity().isFinishing()) return;

							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							if (getActivity() == null || getActivity().isFinishing()) return;

							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(R.string.message_connection_failed));
						}

					});

		}
	}

	/**
	 * 
	 * 窗口等待
	 */
	private void progressShow(int messageId) {

		// A new dialog is made on each call and replaces the field, so the callbacks close only
		// the most recent dialog.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(getResources().getString(messageId));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Pressing back while loading finishes the whole activity. Returning false lets
				// the dialog still handle the key itself, since it is cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().finish();
				}
				return false;
			}

		});
		dialog.show();

	}

	private void initData() {

		info = usersigninfoList.get(0);
		
		// Only the exact string "1" selects an icon; null or any other value leaves it unselected
		// with "0".
		if("1".equals(info.getSeven())){
			seven_img.setSelected(true);
			seven_img_value = "1";
        }else{
        	seven_img.setSelected(false);
        	seven_img_value = "0";
        }
		if("1".equals(info.getKeep())){
			keep_img.setSelected(true);
			keep_img_value = "1";
        }else{
        	keep_img.setSelected(false);
        	keep_img_value = "0";
        }
		if("1".equals(info.getRun())){
			run_img.setSelected(true);
			run_img_value = "1";
        }else{
        	run_img.setSelected(false);
        	run_img_value = "0";
        }
		if("1".equals(info.getOtherdetail())){
			other_img.setSelected(true);
			other_img_value = "1";
        }else{
        	other_img.setSelected(false);
        	other_img_value = "0";
        }
		
		setRuleData();

	}
	
	private void setRuleData(){
		
		// A value of zero or less leaves the ruler at its current position with touch turned off.
		// Otherwise, for example, "68.25" is formatted as "68.3"; cutting off the last two
		// characters gives 68 for the integer part, and the last character gives 3 for the tenths.
		if(Double.valueOf(info.getBodyweight()) <= 0){
			ruler_view.setIsTouchFlag(false);
		}else{
			ruler_view.setIsTouchFlag(true);
			now_ruler_pointer_value = String.format("%.1f", Double.parseDouble(info.getBodyweight()));
			ruler_view.setOriginValue(Integer.parseInt(now_ruler_pointer_value.substring(0,now_ruler_pointer_value.length()-2)));
			ruler_view.setOriginValueSmall(Integer.parseInt(now_ruler_pointer_value.substring(now_ruler_pointer_value.length()-1,now_ruler_pointer_value.length())));
		}
		
		if(Double.valueOf(info.getBodyfat()) <= 0){
			ruler_fat_view.setIsTouchFlag(false);
		}else{
			ruler_fat_view.setIsTouchFlag(true);
			ruler_fat_pointer_value = String.format("%.1f", Double.parseDouble(info.getBodyfat()));
			ruler_fat_view.setOriginValue(Integer.parseInt(ruler_fat_pointer_value.substring(0,ruler_fat_pointer_value.length()-2)));
			ruler_fat_view.setOriginValueSmall(Integer.parseInt(ruler_fat_pointer_value.substring(ruler_fat_pointer_value.length()-1,ruler_fat_pointer_value.length())));
		}
	}
	
	private void initRule(){

		// Starts true so that scroll changes made by the user update the readouts right away.
		isUserScrollRuler = true;

		// Weight ranges from 35 to 200 with ten small steps per unit, so each step is 0.1; the
		// pointer starts at 70.0.
		ruler_view.setStartValue(35);
		ruler_view.setEndValue(200);
		ruler_view.setPartitionWidthInDP(100);
		ruler_view.setPartitionValue(1);
		ruler_view.setSmallPartitionCount(10);
		ruler_view.setmValue(170);
		ruler_view.setOriginValue(70);
		ruler_view.setOriginValueSmall(0);

		// Body fat ranges from 5 to 55 with the same 0.1 steps; the pointer starts at 20.0.
		ruler_fat_view.setStartValue(5);
		ruler_fat_view.setEndValue(55);
		ruler_fat_view.setPartitionWidthInDP(100);
		ruler_fat_view.setPartitionValue(1);
		ruler_fat_view.setSmallPartitionCount(10);
		ruler_fat_view.setmValue(20);
		ruler_fat_view.setOriginValue(20);

		ruler_fat_view.setOriginValueSmall(0);

		/**为滑块设置监听*/
		ruler_view.setValueChangeListener(new RulerView.OnValueChangeListener(){
			@Override
			public void onValueChange(int intVal, int fltval) {

				// Both rulers share this flag, so one clear suppresses one callback from whichever
				// ruler fires first.
				if(isUserScrollRuler){
					setRulerTextValue(now_ruler_pointer_text,intVal,fltval);
				}else{
					isUserScrollRuler = true;
				}
			}			
		});

		/**为滑块设置监听*/
		ruler_fat_view.setValueChangeListener(new RulerView.OnValueChangeListener(){
			@Override
			public void onValueChange(int intVal, int fltval) {
				if(isUserScrollRuler){
					setRulerTextValue(ruler_fat_pointer_text,intVal,fltval);
				}else{
					isUserScrollRuler = true;
				}
			}			
		});

	}

	/**
	 * 设置滚尺个位数值
	 * @param textValue
	 * @param intVal
	 * @param fltval
	 */	
	private void setRulerTextValue(TextView textValue, int intVal, int fltval) {

		// Joins the two parts into one decimal, for example 70 and 5 give 705 / 10.0 = 70.5, shown
		// as "70.5".
		float value = (intVal * 10 + fltval) / 10.0F;
		textValue.setText(value + "");
	}

	private void setPunchcardServer() {

		if (!CommonUtil.checkNetwork(mContext)) {

			DialogUtil.showNoNetWorkDialogFragment(mContext);

		} else {

			progressShow(R.string.message_loading);

			// classId is sent only on submit, and operatorId is the same user id as userId.
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("userId", user.getUserId());
			mRequestParams.add("signinDate", signinDate);
			mRequestParams.add("classId", user.getClassId());
			mRequestParams.add("seven", seven_img_value);
			mRequestParams.add("keep", keep_img_value);
			mRequestParams.add("run", run_img_value);
			mRequestParams.add("otherDetail", other_img_value);
			// These two fields carry the values that onClick computed from the readouts just
			// before this call.
			mRequestParams.add("bodyWeight", now_ruler_pointer_value);
			mRequestParams.add("bodyFat", ruler_fat_pointer_value);
			mRequestParams.add("operatorId", user.getUserId());
			
			HttpUtil.post("/usersigncard",
					mRequestParams, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responseBody) {
							if (getActivity() == null || getActivity().isFinishing()) return;
							if (statusCode == 200) {
								try {
									int code = responseBody.getInt("code");
									switch (code) {
									// // 顯示上傳成功畫面
									case 200:
										DialogUtil.serverSuccessDialogShowFragment(mContext,
												getResources().getString(R.string.message_myPunchCard_success));
										break;
									default:
										// Any code other than 200 shows the server's error_msg; if
										// that field is missing, the exception below leads to the
										// generic failure dialog.
										DialogUtil.serverErrorDialogShowFragment(mContext,
												responseBody.getString("error_msg"));
										break;
									}
									dialog.dismiss();
								} catch (Exception e) {
									// Unlike the GET handler, this one does not print the stack
									// trace before falling back to onFailure.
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
							if (getActivity() == null || getActivity().isFinishing()) return;

							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(R.string.message_connection_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable throwable) {
							if (getActivity() == null || getActivity().isFinishing()) return;

							dialog.dismiss();
							DialogUtil.serverErrorDialogShowFragment(mContext,
									getResources().getString(R.string.message_connection_failed));
						}

					});

		}
	}
	
	/**
	 * 
	 * @Description: 注册完成画面
	 */
	private void isRegisterDialog()
	{
		// The static flag is cleared once the dialog has been shown, so the registration message
		// appears a single time even if this fragment is created again.
		if(MainActivity.isRegister)
		{
			DialogUtil.serverSuccessDialogShow(mContext,
					getResources().getString(R.string.register_success_title),
					getResources().getString(R.string.register_success));
			
			MainActivity.isRegister = false;
		}
	}

}
