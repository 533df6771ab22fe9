/*
 * Shows the current user's ranking within a class, one week at a time, on a card that can be saved
 * as an image. onCreate binds the views and listeners, then getMyWeekList requests
 * "/userrankinglist" and appends the returned weeks to weekList. The card and buttons become
 * visible, and refreshPage runs, only when the reply carries code 200. indexPage is the cursor
 * shared by every path: the arrow buttons and horizontal flings move it by one, and refreshPage
 * redraws the card and sets which arrows are enabled from it.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.bean.Userranking;
import pipi.weightlimit.bean.UserrankingList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

/**
 * 我同学的排名
 *
 * @class UserrankinglistActivity.java
 */
public class UserrankinglistActivity extends BaseActivity implements
        View.OnClickListener {

    private Context mContext;
    private RelativeLayout my_week_picture;
    private TextView weight_lost_num, rank_no;
    private ImageView week_no, last_week_button, save_button,
            next_week_button, back_btn;
    /**
     * Weeks of ranking data in the order the server sent them; position 0 gets the first-week
     * label in refreshPage.
     */
    private List<Userranking> weekList = new ArrayList<Userranking>();
    private User user;
    private Intent intent;
    /**
     * Starts at -1, which refreshPage reads as "last entry", so the first refresh after loading
     * shows the newest week.
     */
    private int indexPage = -1;
    /**
     * Created by progressShow before the request is sent; every response callback dismisses this
     * same instance.
     */
    private ProgressDialog dialog;
    private LinearLayout layout_buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches it.
        setContentView(R.layout.activity_my_weeklist);
        initView();
        setListener();
        // Runs after initView because the request reads user and intent, which initView assigns.
        getMyWeekList();

    }

    private void initView() {
        mContext = this;
        my_week_picture = (RelativeLayout) findViewById(R.id.my_week_picture);
        layout_buttons = (LinearLayout) findViewById(R.id.layout_buttons);
        week_no = (ImageView) findViewById(R.id.week_no);
        weight_lost_num = (TextView) findViewById(R.id.weight_lost_num);
        rank_no = (TextView) findViewById(R.id.rank_no);
        last_week_button = (ImageView) findViewById(R.id.last_week_button);
        save_button = (ImageView) findViewById(R.id.save_button);
        next_week_button = (ImageView) findViewById(R.id.next_week_button);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The user id of this user is sent with the ranking request.
        user = User.getUser();
        intent = getIntent();
        // dispatchTouchEvent feeds every touch to this detector; onGestureListener is a field
        // initializer, so it already exists when this line runs.
        gestureDetector = new GestureDetector(mContext, onGestureListener);
    }

    private void setListener() {
        back_btn.setOnClickListener(this);
        last_week_button.setOnClickListener(this);
        save_button.setOnClickListener(this);
        next_week_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;
        DateFormat mDateFormat;
        String strPictureTime;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_button:
                // Captures the rendered ranking card. The file name is the local time to the
                // second plus ".jpg", and "kk" is the 24-hour field.
                bitmap = CommonUtil.getBitmapFromView(my_week_picture);
                // The name is built from a Calendar in the device's default time zone;
                // Locale.CHINA only sets the calendar's locale.
                mDateFormat = new DateFormat();
                strPictureTime = mDateFormat.format("yyyyMMdd_kkmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";
                // saveBitmap2SD reports success as a boolean, which picks the failure or success
                // toast.
                if (!CommonUtil.saveBitmap2SD(bitmap, strPictureTime)) {
                    Toast.makeText(
                            mContext,
                            getResources().getString(
                                    R.string.save_picture_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mContext,
                            getResources().getString(
                                    R.string.save_picture_success),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.last_week_button:
                // refreshPage disables this button at index 0, and a disabled view receives no
                // clicks, so a tap cannot move before the first week.
                indexPage--;
                refreshPage(indexPage);
                break;
            case R.id.next_week_button:
                // Likewise, refreshPage disables the next button on the last week, which keeps the
                // index inside weekList.
                indexPage++;
                refreshPage(indexPage);
                break;
            default:
                break;
        }
    }

    /**
     * 获取同学排名信息
     *
     * @method getMyWeekList
     */
    private void getMyWeekList() {
        // Without a network only a dialog is shown; no request is sent, so the card and buttons
        // stay hidden.
        if (!CommonUtil.checkNetwork(this)) {
            DialogUtil.showNoNetWorkDialog(this);
        } else {
            // 显示提示框
            progressShow(R.string.message_loading);
            // The request carries the user id and the "classId" extra from the launching intent.
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.add("userId", user.getUserId());
            mRequestParams.add("classId", intent.getStringExtra("classId"));
            HttpUtil.get("/userrankinglist", mRequestParams,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject responseBody) {
                            // Both the HTTP status and the body's own "code" field must be 200
                            // before any data is used.
                            if (statusCode == 200) {
                                try {
                                    int code = responseBody.getInt("code");
                                    switch (code) {
                                        case 200:
                                            // The whole body is parsed with the shared Gson
                                            // instance, and getData supplies the list of weeks.
                                            UserrankingList userrankingList = WeightlimitApp.gson
                                                    .fromJson(responseBody
                                                                    .toString(),
                                                            UserrankingList.class);
                                            // Appended to a list that starts empty, because this
                                            // request runs once per onCreate.
                                            weekList.addAll(userrankingList
                                                    .getData());
                                            my_week_picture
                                                    .setVisibility(View.VISIBLE);
                                            layout_buttons
                                                    .setVisibility(View.VISIBLE);
                                            // indexPage is still -1 here, so the newest week is
                                            // shown first; with three weeks it becomes 2.
                                            refreshPage(indexPage);
                                            break;
                                        // 417 shows the week_null message instead of a card.
                                        case 417:
                                            DialogUtil
                                                    .serverErrorDialogShow(
                                                            mContext,
                                                            getResources()
                                                                    .getString(
                                                                            R.string.week_null));
                                            break;
                                        // 420 shows the server's own error_msg text in the token
                                        // error dialog.
                                        case 420:
                                            DialogUtil
                                                    .showTokenErrorDialog(
                                                            mContext,
                                                            responseBody
                                                                    .getString("error_msg"));
                                            break;
                                        // Other codes show nothing, but the dialog is still
                                        // dismissed below.
                                        default:
                                            break;
                                    }
                                    // 处理完响应后取消提示框
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    // Any exception raised while handling the reply, such as a
                                    // missing "code" field or a failed parse, goes to the JSON
                                    // failure handler, which dismisses the dialog and reports a
                                    // connection failure.
                                    onFailure(statusCode, headers, null,
                                            responseBody);
                                }
                            } else {
                                // A non-200 HTTP status takes the same failure path.
                                onFailure(statusCode, headers, null,
                                        responseBody);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {
                            // 取消提示框
                            dialog.dismiss();
                            // Both failure overloads show the same connection-failed message.
                            DialogUtil
                                    .serverErrorDialogShow(
                                            mContext,
                                            getResources()
                                                    .getString(
                                                            R.string.message_connection_failed));
                        }

                        // This overload receives failures whose body arrived as plain text rather
                        // than JSON.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String errorResponse, Throwable throwable) {
                            // 取消提示框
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
     * 显示同学排名页面
     *
     * @param page 页码，-1 表示最后一页
     * @method refreshPage
     */
    private void refreshPage(int page) {
        // -1 maps to the last index; for example, with 4 weeks indexPage becomes 3.
        if (page == -1) {
            this.indexPage = weekList.size() - 1;
        } else {
            this.indexPage = page;
        }
        // Only indexes 0 to 3 have a week image; a later week leaves whichever image was set last.
        switch (indexPage) {
            case 0:
                week_no.setImageResource(R.drawable.first_week);
                break;
            case 1:
                week_no.setImageResource(R.drawable.second_week);
                break;
            case 2:
                week_no.setImageResource(R.drawable.third_week);
                break;
            case 3:
                week_no.setImageResource(R.drawable.firth_week);
                break;
            default:
                break;
        }
        // The four branches cover first of several, last of several, the only week, and a middle
        // week. For example, with size 3, index 0 takes the first branch and index 2 the second;
        // with size 1, index 0 fails the first test (0 < 0) and takes the third.
        if (indexPage == 0 && indexPage < weekList.size() - 1) {
            last_week_button.setImageResource(R.drawable.last_week_null);
            next_week_button.setImageResource(R.drawable.next_week);
            last_week_button.setEnabled(false);
            next_week_button.setEnabled(true);
        } else if (indexPage == weekList.size() - 1 && indexPage > 0) {
            next_week_button.setImageResource(R.drawable.next_week_null);
            last_week_button.setImageResource(R.drawable.last_week);
            last_week_button.setEnabled(true);
            next_week_button.setEnabled(false);
        } else if (indexPage == 0 && indexPage == weekList.size() - 1) {
            last_week_button.setImageResource(R.drawable.last_week_null);
            next_week_button.setImageResource(R.drawable.next_week_null);
            last_week_button.setEnabled(false);
            next_week_button.setEnabled(false);
        } else {
            next_week_button.setImageResource(R.drawable.next_week);
            last_week_button.setImageResource(R.drawable.last_week);
            last_week_button.setEnabled(true);
            next_week_button.setEnabled(true);
        }
        // The rank is inserted into the rank_str format string, and the weight lost is shown as
        // returned by getWeightlose.
        rank_no.setText(mContext.getResources().getString(R.string.rank_str,
                weekList.get(indexPage).getRanking()));
        weight_lost_num.setText(weekList.get(indexPage).getWeightlose());
    }

    /**
     * 显示提示框
     *
     * @param messageId 提示文字的资源ID
     * @method progressShow
     */
    private void progressShow(int messageId) {
        // Each call builds a new dialog and stores it in the field that the response callbacks
        // dismiss.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(messageId));
        // Back can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Pressing Back while loading closes the whole screen; returning false lets the
                // dialog also handle the key and cancel itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
    }

    // /////////////////////////////////////////////////////////////////////////////
    // 手势监听

    private GestureDetector gestureDetector;

    /**
     * Direction codes passed to doResult; RIGHT comes from a leftward fling and LEFT from a
     * rightward one.
     */
    final int RIGHT = 0;

    final int LEFT = 1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the detector before normal dispatch, so flings over child views are
        // seen too, and clicks still go through super.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A fling counts only when it travels more than a fifth of the screen width
            // horizontally; for example, width 1080 gives 216 px.
            int move = WeightlimitApp.screenWidth / 5;
            // Flings are ignored until the weeks have loaded.
            if (weekList.size() != 0) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A positive dx means the finger moved right, which shows the previous week.
                if (dx > move) {
                    doResult(LEFT);
                } else if (dx < -move) {
                    doResult(RIGHT);
                }

            }
            // The return value is ignored by dispatchTouchEvent, so touches always continue to the
            // views.
            return false;
        }

    };

    /**
     * @param direction 方向
     * @method doResult
     */
    public void doResult(int direction) {
        // Each move first checks whether the matching arrow button is enabled, so swipes keep the
        // same limits refreshPage sets on the buttons; on the last week, for example, RIGHT does
        // nothing.
        switch (direction) {
            case RIGHT:
                // 向左滑动，显示下一周
                if (next_week_button.isEnabled()) {
                    indexPage++;
                    refreshPage(indexPage);
                }
                break;
            case LEFT:
                if (last_week_button.isEnabled()) {
                    indexPage--;
                    refreshPage(indexPage);
                }
                break;
            default:
                break;
        }
    }

}
