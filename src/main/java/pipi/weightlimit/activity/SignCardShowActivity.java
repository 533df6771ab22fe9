/*
 * Shows one class member's sign-in card for a single day and lets the viewer step through days
 * with arrow buttons or horizontal flings. Intent extras supply the user, class, nickname and an
 * optional starting date. getSignInfo then asks the /signinfo endpoint for that day, and its reply
 * sets the shown date, the class start date and the server's current date. Those three dates, held
 * in fields, drive resetDateLayoutStatus, which enables the arrows and the change button, so day
 * navigation stays locked until the first reply arrives. Each day step updates signDate and
 * signDateStr together and then reloads.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.MySignCardAdapter;
import pipi.weightlimit.bean.RemarkInfo;
import pipi.weightlimit.bean.SignInfoShow;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class SignCardShowActivity extends BaseActivity implements View.OnClickListener {

    private SignCardShowActivity mContext;

    private ImageView btn_left;
    private TextView sign_date;
    private ImageView btn_right;
    private RecyclerView my_sign_card;
    private TextView change_sign_card_btn;
    private RelativeLayout back;

    /**
     * yyyyMMdd builds signDateStr as sent to the server and to other screens; MMdd builds the
     * short label shown in sign_date.
     */
    private SimpleDateFormat yyyyMMdd;
    private SimpleDateFormat MMdd;
    /**
     * Request code matched in onActivityResult to take back a date picked in ArchivesActivity.
     */
    private final int REQUEST_CODE_ARCHIVES = 66;

    private TextView see_detail;

    private String userId;
    private String classId;
    private String nickName;

    private TextView title;
    private MySignCardAdapter adapter;
    /**
     * Backs the adapter; it is cleared and refilled in place on each successful reply, so the
     * adapter keeps the same list instance.
     */
    private List<RemarkInfo> remarkInfoList;
    private Intent intent;
    /**
     * Date sent as signinDate in yyyy-MM-dd form; it stays at its initial value until a date
     * extra, a day step, an archive result or the first reply sets it.
     */
    private String signDateStr = "";
    private ProgressDialog dialog;
    private String systemtime;
    private String startclasstime;
    /**
     * systemDate, startDate and signDate are the bounds and current position checked by
     * resetDateLayoutStatus; if any of them is null, that method does nothing.
     */
    private Date systemDate;
    private Date startDate;
    /**
     * One-based count of days from the class start to signDate, shown in the title.
     */
    private int daycount = 1;
    private Date today;
    private String todayStr;
    private Date signDate;
    /**
     * Name of the launching screen; onCreate acts only on "ClassRankFragment".
     */
    private String sourcePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_card_show);
        init();
        // getIntentData writes to the views found in init, and setListener and getSignInfo use the
        // ids it reads, so this order is needed.
        getIntentData();
        setListener();
        // For this source page, signDate is parsed from the intent date before the request; the
        // reply later overwrites it.
        if ("ClassRankFragment".equals(sourcePage)) {
            signDate = new Date(CommonUtil.formatDate(signDateStr, "yyyy-MM-dd", "yyyy/MM/dd"));
            sign_date.setText(MMdd.format(signDate));
            resetDateLayoutStatus();
        }
        getSignInfo();
    }

    private void init() {

        mContext = this;
        yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        MMdd = new SimpleDateFormat("MM/dd");

        btn_left = (ImageView) findViewById(R.id.btn_left);
        sign_date = (TextView) findViewById(R.id.sign_date);
        btn_right = (ImageView) findViewById(R.id.btn_right);
        // Both arrows start disabled because stepping a day needs signDate, which may still be
        // null before the first reply.
        btn_left.setEnabled(false);
        btn_right.setEnabled(false);

        my_sign_card = (RecyclerView) findViewById(R.id.my_sign_card);
        back = (RelativeLayout) findViewById(R.id.back);
        change_sign_card_btn = (TextView) findViewById(R.id.change_sign_card_btn);
        see_detail = (TextView) findViewById(R.id.see_detail);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        my_sign_card.setLayoutManager(manager);

        remarkInfoList = new ArrayList<>();
        adapter = new MySignCardAdapter(this, remarkInfoList);
        my_sign_card.setAdapter(adapter);
        title = (TextView) findViewById(R.id.title);

        // The detector must exist before the first touch reaches dispatchTouchEvent, which calls
        // it without a null check.
        gestureDetector = new GestureDetector(mContext, onGestureListener);
    }

    private void getIntentData() {

        Intent intent = getIntent();
        // The date extra is kept as-is for requests and passed through CommonUtil.formatDate
        // before Date(String) parses it for the label.
        if (intent.hasExtra("date")) {
            signDateStr = intent.getStringExtra("date");
            todayStr = CommonUtil.formatDate(signDateStr, "yyyy-MM-dd", "yyyy/MM/dd");
            today = new Date(todayStr);
            sign_date.setText(MMdd.format(today));
        }
        if (intent.hasExtra("sourcePage")) {
            sourcePage = intent.getStringExtra("sourcePage");
        }

        // All three extras are required; if any is absent, finish() is called.
        if (intent.hasExtra("userId") && intent.hasExtra("classId") && intent.hasExtra("nickname")) {
            userId = intent.getStringExtra("userId");
            classId = intent.getStringExtra("classId");
            nickName = intent.getStringExtra("nickname");
            title.setText(nickName);
        } else {
            finish();
        }
    }

    private void setListener() {
        change_sign_card_btn.setOnClickListener(this);
        see_detail.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_left:
                //服务器查询数据
                leftClick2Server();
                break;
            case R.id.btn_right:
                //服务器查询数据
                rightClick2Server();
                break;
            case R.id.see_detail:
                intent = new Intent(mContext, ArchivesActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("classId", classId);
                intent.putExtra("userName", nickName);
                // signDateStr is passed so the archive screen opens on the day currently shown.
                intent.putExtra("date", signDateStr);
                startActivityForResult(intent, REQUEST_CODE_ARCHIVES);
                break;
            case R.id.change_sign_card_btn:
                intent = new Intent(mContext, ManagerSignCardChangeActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("classId", classId);
                intent.putExtra("date", signDateStr);
                intent.putExtra("userName", nickName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Moves one day forward; Calendar.add rolls across month and year ends. The string, label and
     * button states are updated before the reload so the request carries the new date.
     */
    private void rightClick2Server() {
        //服务器查询数据
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(signDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        signDate = calendar.getTime();
        signDateStr = yyyyMMdd.format(signDate);
        sign_date.setText(MMdd.format(signDate));
        resetDateLayoutStatus();
        getSignInfo();
    }

    /**
     * Mirror of rightClick2Server, stepping one day back toward the class start.
     */
    private void leftClick2Server() {
        //服务器查询数据
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(signDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        signDate = calendar.getTime();
        signDateStr = yyyyMMdd.format(signDate);
        sign_date.setText(MMdd.format(signDate));
        resetDateLayoutStatus();
        getSignInfo();
    }

    private void getSignInfo() {
        // With no network only a dialog is shown, and the fields and list keep the previous day's
        // content.
        if (!CommonUtil.checkNetwork(this)) {
            DialogUtil.showNoNetWorkDialog(this);
        } else {
            // The dialog shown here is dismissed on every reply path, including codes other than
            // 200 and 420.
            progressShow(R.string.message_loading);
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.add("userId", userId);
            mRequestParams.add("classId", classId);
            mRequestParams.add("signinDate", signDateStr);
            HttpUtil.get("/signinfo", mRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject responseBody) {
                    if (statusCode == 200) {
                        try {
                            int code = responseBody.getInt("code");
                            Log.d("result", responseBody.toString());
                            switch (code) {
                                case 200:
                                    // Where the server sends an empty string for remarkinfo or
                                    // cardinfo, rewriting it to [] lets Gson read an array there
                                    // when mapping onto SignInfoShow.
                                    String responseJson = responseBody.toString().replace("\"remarkinfo\":\"\"", "\"remarkinfo\":[]").replace("\"cardinfo\":\"\"", "\"cardinfo\":[]");
                                    SignInfoShow signInfoShow = WeightlimitApp.gson.fromJson(responseJson, SignInfoShow.class);
                                    startclasstime = responseBody.getString("startclasstime");
                                    systemtime = responseBody.getString("systemtime");
                                    // When no date has been set yet, signDateStr is still its
                                    // initial value, so the server's systemtime becomes the shown
                                    // day.
                                    if ("".equals(signDateStr)) {
                                        signDateStr = systemtime;
                                    }
                                    systemtime = CommonUtil.formatDate(systemtime, "yyyy-MM-dd", "yyyy/MM/dd");
                                    systemDate = new Date(systemtime);

                                    todayStr = CommonUtil.formatDate(signDateStr, "yyyy-MM-dd", "yyyy/MM/dd");
                                    startDate = new Date(CommonUtil.formatDate(startclasstime, "yyyy-MM-dd", "yyyy/MM/dd"));

                                    today = new Date(todayStr);
                                    signDate = today;
                                    sign_date.setText(MMdd.format(today));
                                    // Whole days between the start and the shown day, plus one so
                                    // the start day counts as day 1; for example, a shown day 3
                                    // days after the start gives 3 days of milliseconds / 86400000
                                    // = 3, then 4.
                                    daycount = (int) ((signDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000)) + 1;

                                    title.setText(getString(R.string.title_sign_in, "" + daycount, nickName));

                                    resetDateLayoutStatus();

                                    // Cleared before refilling so remarks from the previous day
                                    // never remain; a null remark list leaves it empty.
                                    remarkInfoList.clear();
                                    if (signInfoShow.getRemarkinfo() != null) {
                                        remarkInfoList.addAll(signInfoShow.getRemarkinfo());
                                    }

                                    adapter.setSignInfoShow(signInfoShow);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case 420:
                                    DialogUtil.showTokenErrorDialog(mContext, responseBody.getString("error_msg"));
                                    break;
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Any JSON or Gson error is routed to the failure handler, so the
                            // progress dialog still closes.
                            onFailure(statusCode, headers, null, responseBody);
                        }
                    } else {
                        onFailure(statusCode, headers, null, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // Failures only close the dialog; the previous content stays on screen.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String errorResponse, Throwable throwable) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Creates a new dialog on each call and stores it in the field that the response handlers
     * dismiss.
     */
    private void progressShow(int messageId) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(messageId));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Pressing back while loading closes the whole screen, not just the dialog;
                    // returning false lets the dialog still handle the key itself.
                    finish();
                }
                return false;
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ARCHIVES) {
            if (resultCode == RESULT_OK) {
                // ArchivesActivity returns a yyyy-MM-dd date; both date fields and the label are
                // rebuilt from it, and the card is reloaded.
                signDateStr = data.getStringExtra("date");
                signDate = new Date(CommonUtil.formatDate(signDateStr, "yyyy-MM-dd", "yyyy/MM/dd"));
                sign_date.setText(MMdd.format(signDate));
                resetDateLayoutStatus();
                getSignInfo();
            }
        }
    }

    private void resetDateLayoutStatus() {
        // server dates are not known until the first response arrives
        if (systemDate == null || startDate == null || signDate == null) {
            return;
        }
        //是否开始日期和结束日期
        if ((systemDate.getTime() - signDate.getTime()) / (24 * 60 * 60 * 1000) >= 7) {
            change_sign_card_btn.setEnabled(false);
            change_sign_card_btn.setBackgroundResource(R.drawable.resert_button);
        } else {
            change_sign_card_btn.setEnabled(true);
            change_sign_card_btn.setBackgroundResource(R.drawable.round_btn);
        }

        // The back arrow stops at the class start date and the forward arrow at the server's
        // current date, so the reachable range runs from the start to today.
        if (signDate.compareTo(startDate) <= 0) {
            btn_left.setEnabled(false);
        } else {
            btn_left.setEnabled(true);
        }

        if (systemDate.compareTo(signDate) <= 0) {
            btn_right.setEnabled(false);
        } else {
            btn_right.setEnabled(true);
        }
    }

    /**
     * Receives every touch from dispatchTouchEvent; its listener turns long horizontal flings into
     * day steps.
     */
    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //关键,将手势交给gestureDetector处理
        gestureDetector.onTouchEvent(ev);
        // The detector only observes; the event still goes through normal dispatch, so the list
        // and buttons keep working.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Direction codes for doResult: RIGHT steps to the next day and LEFT to the previous day.
     */
    final int RIGHT = 0;
    final int LEFT = 1;

    /**
     * Checks the arrow's enabled state so flings obey the same start and today limits as the
     * buttons.
     */
    public void doResult(int action) {
        switch (action) {
            case RIGHT:
                if (btn_right.isEnabled()) {
                    rightClick2Server();
                }
                break;
            case LEFT:
                if (btn_left.isEnabled()) {
                    leftClick2Server();
                }
                break;
        }
    }

    //监听
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            // The threshold is a fifth of the screen width, for example 216 px on a 1080 px
            // screen. A 300 px drag to the right then goes back one day, and a 300 px drag to the
            // left goes forward one day.
            int moveTrue = WeightlimitApp.screenWidth / 5;

            if (x > moveTrue) {
                //右滑
                doResult(LEFT);
            } else if (x < -moveTrue) {
                //左滑
                doResult(RIGHT);
            }
            // Returning false leaves the fling unconsumed.
            return false;
        }
    };

}
