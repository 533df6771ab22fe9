/*
 * Lets an operator view and edit one user's check-in record for a single date: three meal ratings,
 * four exercise toggles, body weight, body fat and a remark. onCreate binds the views, wires the
 * clicks and configures the two rulers, then fetches the stored record from /beforesigncard.
 * initData copies that record into both the selection states of the views and the string fields
 * that are later sent. Clicks on meal and exercise icons keep those fields in step with the views.
 * The submit button reads the ruler texts, posts everything to /coachsigncard and returns to
 * SignCardShowActivity on success, using the userId, classId, userName and date extras of the
 * launching intent.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.bean.Remark;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.bean.Usersigninfo;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;
import pipi.weightlimit.view.RulerView;

public class ManagerSignCardChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by both rulers. When false, the next value change from either ruler is ignored and
     * the flag goes back to true, so a clear button's reset keeps the placeholder text instead of
     * overwriting it with the reset value.
     */
    private boolean isUserScrollRuler;

    private Context mContext;

    private User user;

    private ImageView back_btn;

    private ImageView seven_img;
    private ImageView keep_img;
    private ImageView run_img;
    private ImageView other_img;

    private ImageView breakfast_qualified;
    private ImageView breakfast_unqualified;
    private ImageView breakfast_not_punchcard;
    private ImageView breakfast_openday;

    private ImageView lunch_qualified;
    private ImageView lunch_unqualified;
    private ImageView lunch_not_punchcard;
    private ImageView lunch_openday;

    private ImageView dinner_qualified;
    private ImageView dinner_unqualified;
    private ImageView dinner_not_punchcard;
    private ImageView dinner_openday;

    private RulerView ruler_view;
    private RulerView ruler_fat_view;

    private TextView submit_sign_card_btn;
    private TextView now_ruler_pointer_text;
    private TextView ruler_fat_pointer_text;
    private TextView clear_weight;
    private TextView clear_fat;

    private EditText card_content;

    /**
     * Meal codes sent to the server: "-1" nothing chosen, "0" not punched, "1" qualified, "2"
     * unqualified, "3" open day; headleData decodes the same codes.
     */
    private String breakfast_value;
    private String lunch_value;
    private String dinner_value;

    /**
     * "1" when the matching exercise icon is selected, "0" otherwise.
     */
    private String seven_img_value;
    private String keep_img_value;
    private String run_img_value;
    private String other_img_value;

    private TextView punch_today;
    private TextView title;
    /**
     * Replaced by each progressShow call; the response handlers dismiss whichever dialog is
     * current.
     */
    private ProgressDialog dialog;

    private String signinDate;
    /**
     * Weight and fat strings posted on submit, where "-1" means no value entered. initDataRule
     * also fills them, but submit overwrites both from the pointer texts before posting.
     */
    private String now_ruler_pointer_value;
    private String ruler_fat_pointer_value;

    private Intent intent;
    /**
     * Both stay null when the server returns an empty array, in which case initData leaves the
     * defaults set in initView.
     */
    private Usersigninfo cardinfo;
    private Remark remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_card_change_manager);

        // Order matters: setListener and initRule use views bound in initView, and
        // getPunchcardServer needs the intent, signinDate and user set there.
        initView();
        setListener();
        initRule();
        // The record arrives asynchronously and then overwrites the defaults set above.
        getPunchcardServer();
    }

    private void initRule() {

        isUserScrollRuler = true;

        // Weight ruler spans 35 to 200 in steps of 1 with 10 minor ticks between them, so one
        // minor tick is 0.1; its pointer starts at 70.0.
        ruler_view.setStartValue(35);      //数字刻度的起始数值
        ruler_view.setEndValue(200);     //数字刻度的结束数值
        ruler_view.setPartitionWidthInDP(100);  //设置每个数字刻度的间距
        ruler_view.setPartitionValue(1);        //设置刻度尺上每个刻度所代表的数值
        ruler_view.setSmallPartitionCount(10);   //设置每个大刻读之间小刻度的个数
        ruler_view.setmValue(170);
        ruler_view.setOriginValue(70);
        ruler_view.setOriginValueSmall(0);

        // Fat ruler spans 5 to 55 with the same tick layout; its pointer starts at 20.0.
        ruler_fat_view.setStartValue(5);      //数字刻度的起始数值
        ruler_fat_view.setEndValue(55);     //数字刻度的结束数值
        ruler_fat_view.setPartitionWidthInDP(100);  //设置每个数字刻度的间距
        ruler_fat_view.setPartitionValue(1);        //设置刻度尺上每个刻度所代表的数值
        ruler_fat_view.setSmallPartitionCount(10);   //设置每个大刻读之间小刻度的个数
        ruler_fat_view.setmValue(20);
        ruler_fat_view.setOriginValue(20);
        ruler_fat_view.setOriginValueSmall(0);

        ruler_view.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(int intVal, int fracVal) {
                // Only user-driven changes update the pointer text; a suppressed change just
                // re-arms the flag.
                if (isUserScrollRuler) {

                    setRulerTextValue(now_ruler_pointer_text, intVal, fracVal);

                } else {

                    isUserScrollRuler = true;
                }
            }
        });

        ruler_fat_view.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(int intVal, int fracVal) {
                if (isUserScrollRuler) {

                    setRulerTextValue(ruler_fat_pointer_text, intVal, fracVal);

                } else {

                    isUserScrollRuler = true;
                }
            }
        });
    }

    private void initView() {
        // mContext is used by the dialogs and intents created later in the network callbacks.
        mContext = this;

        user = User.getUser();
        intent = getIntent();

        seven_img                   = (ImageView) findViewById(R.id.seven_img);
        keep_img                    = (ImageView) findViewById(R.id.keep_img);
        run_img                     = (ImageView) findViewById(R.id.run_img);
        other_img                   = (ImageView) findViewById(R.id.other_img);

        breakfast_qualified         = (ImageView) findViewById(R.id.breakfast_qualified);
        lunch_qualified             = (ImageView) findViewById(R.id.lunch_qualified);
        dinner_qualified            = (ImageView) findViewById(R.id.dinner_qualified);

        breakfast_unqualified       = (ImageView) findViewById(R.id.breakfast_unqualified);
        lunch_unqualified           = (ImageView) findViewById(R.id.lunch_unqualified);
        dinner_unqualified          = (ImageView) findViewById(R.id.dinner_unqualified);

        breakfast_not_punchcard     = (ImageView) findViewById(R.id.breakfast_not_punchcard);
        lunch_not_punchcard         = (ImageView) findViewById(R.id.lunch_not_punchcard);
        dinner_not_punchcard        = (ImageView) findViewById(R.id.dinner_not_punchcard);

        breakfast_openday           = (ImageView) findViewById(R.id.breakfast_openday);
        lunch_openday               = (ImageView) findViewById(R.id.lunch_openday);
        dinner_openday              = (ImageView) findViewById(R.id.dinner_openday);

        punch_today                 = (TextView) findViewById(R.id.punch_today);
        submit_sign_card_btn        = (TextView) findViewById(R.id.submit_sign_card_btn);
        card_content                = (EditText) findViewById(R.id.card_content);
        now_ruler_pointer_text      = (TextView) findViewById(R.id.now_ruler_pointer_text);
        ruler_fat_pointer_text      = (TextView) findViewById(R.id.ruler_fat_pointer_text);

        clear_weight                = (TextView) findViewById(R.id.clearWeight);
        clear_fat                   = (TextView) findViewById(R.id.clearFat);

        ruler_view                  = (RulerView) findViewById(R.id.ruler_view);
        ruler_fat_view              = (RulerView) findViewById(R.id.ruler_fat_view);

        back_btn                    = (ImageView) findViewById(R.id.back_btn);
        title                      = (TextView) findViewById(R.id.title);


        // The date extra must be present: it is sent as signinDate in both requests and shown in
        // shortened form.
        signinDate = intent.getStringExtra("date");

        // Dashes become slashes before getToday drops the year, so a "yyyy-MM-dd" value shows as
        // "MM/dd".
        punch_today.setText(getToday(signinDate.replaceAll("-", "/")));
        title.setText(intent.getStringExtra("userName"));

        // Defaults before the server record loads: no meal rating chosen and no exercise ticked.
        breakfast_value = "-1";
        lunch_value     = "-1";
        dinner_value    = "-1";

        seven_img_value = "0";
        keep_img_value  = "0";
        run_img_value   = "0";
        other_img_value = "0";
    }

    private String getToday(String date) {

        // Drops the first five characters, a four-digit year and its separator. A string shorter
        // than five characters makes substring throw.
        String day = date.substring(5,date.length());

        return day;
    }

    private void setListener() {
        back_btn.setOnClickListener(this);

        seven_img.setOnClickListener(this);
        keep_img.setOnClickListener(this);
        run_img.setOnClickListener(this);
        other_img.setOnClickListener(this);

        breakfast_qualified.setOnClickListener(this);
        lunch_qualified.setOnClickListener(this);
        dinner_qualified.setOnClickListener(this);

        breakfast_unqualified.setOnClickListener(this);
        lunch_unqualified.setOnClickListener(this);
        dinner_unqualified.setOnClickListener(this);

        breakfast_not_punchcard.setOnClickListener(this);
        lunch_not_punchcard.setOnClickListener(this);
        dinner_not_punchcard.setOnClickListener(this);

        breakfast_openday.setOnClickListener(this);
        lunch_openday.setOnClickListener(this);
        dinner_openday.setOnClickListener(this);

        submit_sign_card_btn.setOnClickListener(this);

        clear_weight.setOnClickListener(this);
        clear_fat.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each meal has four icons that act as a radio group that can also be emptied. Selecting
        // one clears the other three and sets the meal code; tapping the selected one again clears
        // it and sets "-1".
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;

            // For example, tapping breakfast_qualified while breakfast_unqualified is selected
            // turns unqualified off and qualified on, and breakfast_value becomes "1".
            case R.id.breakfast_qualified:

                if(breakfast_qualified.isSelected()){
                    breakfast_qualified.setSelected(false);
                    breakfast_value = "-1";
                }else{
                    breakfast_qualified.setSelected(true);
                    breakfast_unqualified.setSelected(false);
                    breakfast_not_punchcard.setSelected(false);
                    breakfast_openday.setSelected(false);

                    breakfast_value = "1";
                }

                break;

            case R.id.lunch_qualified:

                if(lunch_qualified.isSelected()){
                    lunch_qualified.setSelected(false);
                    lunch_value = "-1";
                }else{
                    lunch_qualified.setSelected(true);
                    lunch_unqualified.setSelected(false);
                    lunch_not_punchcard.setSelected(false);
                    lunch_openday.setSelected(false);

                    lunch_value = "1";
                }

                break;

            case R.id.dinner_qualified:

                if(dinner_qualified.isSelected()){
                    dinner_qualified.setSelected(false);
                    dinner_value = "-1";
                }else{
                    dinner_qualified.setSelected(true);
                    dinner_unqualified.setSelected(false);
                    dinner_not_punchcard.setSelected(false);
                    dinner_openday.setSelected(false);

                    dinner_value = "1";
                }

                break;

            case R.id.breakfast_unqualified:

                if(breakfast_unqualified.isSelected()){
                    breakfast_unqualified.setSelected(false);
                    breakfast_value = "-1";
                }else{
                    breakfast_qualified.setSelected(false);
                    breakfast_unqualified.setSelected(true);
                    breakfast_not_punchcard.setSelected(false);
                    breakfast_openday.setSelected(false);

                    breakfast_value = "2";
                }

                break;

            case R.id.lunch_unqualified:

                if(lunch_unqualified.isSelected()){
                    lunch_unqualified.setSelected(false);
                    lunch_value = "-1";
                }else{
                    lunch_qualified.setSelected(false);
                    lunch_unqualified.setSelected(true);
                    lunch_not_punchcard.setSelected(false);
                    lunch_openday.setSelected(false);

                    lunch_value = "2";
                }

                break;

            case R.id.dinner_unqualified:

                if(dinner_unqualified.isSelected()){
                    dinner_unqualified.setSelected(false);
                    dinner_value = "-1";
                }else{
                    dinner_qualified.setSelected(false);
                    dinner_unqualified.setSelected(true);
                    dinner_not_punchcard.setSelected(false);
                    dinner_openday.setSelected(false);

                    dinner_value = "2";
                }

                break;

            case R.id.breakfast_not_punchcard:

                if(breakfast_not_punchcard.isSelected()){
                    breakfast_not_punchcard.setSelected(false);
                    breakfast_value = "-1";
                }else{
                    breakfast_qualified.setSelected(false);
                    breakfast_unqualified.setSelected(false);
                    breakfast_not_punchcard.setSelected(true);
                    breakfast_openday.setSelected(false);

                    breakfast_value = "0";
                }

                break;

            case R.id.lunch_not_punchcard:

                if(lunch_not_punchcard.isSelected()){
                    lunch_not_punchcard.setSelected(false);
                    lunch_value = "-1";
                }else{
                    lunch_qualified.setSelected(false);
                    lunch_unqualified.setSelected(false);
                    lunch_not_punchcard.setSelected(true);
                    lunch_openday.setSelected(false);

                    lunch_value = "0";
                }

                break;

            case R.id.dinner_not_punchcard:

                if(dinner_not_punchcard.isSelected()){
                    dinner_not_punchcard.setSelected(false);
                    dinner_value = "-1";
                }else{
                    dinner_qualified.setSelected(false);
                    dinner_unqualified.setSelected(false);
                    dinner_not_punchcard.setSelected(true);
                    dinner_openday.setSelected(false);

                    dinner_value = "0";
                }

                break;

            case R.id.breakfast_openday:

                if(breakfast_openday.isSelected()){
                    breakfast_openday.setSelected(false);
                    breakfast_value = "-1";
                }else{
                    breakfast_qualified.setSelected(false);
                    breakfast_unqualified.setSelected(false);
                    breakfast_not_punchcard.setSelected(false);
                    breakfast_openday.setSelected(true);

                    breakfast_value = "3";
                }

                break;

            case R.id.lunch_openday:

                if(lunch_openday.isSelected()){
                    lunch_openday.setSelected(false);
                    lunch_value = "-1";
                }else{
                    lunch_qualified.setSelected(false);
                    lunch_unqualified.setSelected(false);
                    lunch_not_punchcard.setSelected(false);
                    lunch_openday.setSelected(true);

                    lunch_value = "3";
                }

                break;

            case R.id.dinner_openday:

                if(dinner_openday.isSelected()){
                    dinner_openday.setSelected(false);
                    dinner_value = "-1";
                }else{
                    dinner_qualified.setSelected(false);
                    dinner_unqualified.setSelected(false);
                    dinner_not_punchcard.setSelected(false);
                    dinner_openday.setSelected(true);

                    dinner_value = "3";
                }

                break;

            case R.id.clearWeight:

                // Suppresses the value change the reset below may trigger, so the text keeps the
                // placeholder that submit maps to "-1".
                isUserScrollRuler = false;

                ruler_view.setIsTouchFlag(false);

                // The pointer goes back to 70.0, the same start as in initRule.
                ruler_view.setOriginValue(70);
                ruler_view.setOriginValueSmall(0);

                now_ruler_pointer_text.setText(getResources().getString(R.string.init_show));

                break;

            case R.id.clearFat:

                isUserScrollRuler = false;

                ruler_fat_view.setIsTouchFlag(false);

                // The fat pointer goes back to 20.0, its start in initRule.
                ruler_fat_view.setOriginValue(20);
                ruler_fat_view.setOriginValueSmall(0);

                ruler_fat_pointer_text.setText(getResources().getString(R.string.init_show));

                break;

            // Exercise icons are independent toggles between "0" and "1".
            case R.id.seven_img:

                if(seven_img.isSelected()){
                    seven_img.setSelected(false);
                    seven_img_value = "0";
                }else{
                    seven_img.setSelected(true);
                    seven_img_value = "1";
                }

                break;

            case R.id.keep_img:

                if(keep_img.isSelected()){
                    keep_img.setSelected(false);
                    keep_img_value = "0";
                }else{
                    keep_img.setSelected(true);
                    keep_img_value = "1";
                }

                break;

            case R.id.run_img:

                if(run_img.isSelected()){
                    run_img.setSelected(false);
                    run_img_value = "0";
                }else{
                    run_img.setSelected(true);
                    run_img_value = "1";
                }

                break;

            case R.id.other_img:

                if(other_img.isSelected()){
                    other_img.setSelected(false);
                    other_img_value = "0";
                }else{
                    other_img.setSelected(true);
                    other_img_value = "1";
                }

                break;

            case R.id.submit_sign_card_btn:

                // The placeholder text means no value. Any other text, such as "70.5" written by
                // setRulerTextValue, is sent as it stands.
                if(getResources().getString(R.string.init_show).equals(ruler_fat_pointer_text.getText().toString())){
                    ruler_fat_pointer_value = "-1";
                }else {
                    ruler_fat_pointer_value = ruler_fat_pointer_text.getText().toString();
                }

                if(getResources().getString(R.string.init_show).equals(now_ruler_pointer_text.getText().toString())){
                    now_ruler_pointer_value = "-1";
                }else {
                    now_ruler_pointer_value = now_ruler_pointer_text.getText().toString();
                }

                // Both values are read before the request is built, so the post carries the
                // current screen state.
                setPunchcardServer();

                break;

            default:break;
        }
    }

    /**
     * Called only after a successful fetch. It reproduces the stored record on screen and in the
     * fields, so submitting without changes sends the stored values back.
     */
    private void initData() {
        if(cardinfo != null){

            headleData(breakfast_qualified,breakfast_unqualified,breakfast_not_punchcard,breakfast_openday,cardinfo.getBreakfast());
            headleData(lunch_qualified,lunch_unqualified,lunch_not_punchcard,lunch_openday,cardinfo.getLunch());
            headleData(dinner_qualified,dinner_unqualified,dinner_not_punchcard,dinner_openday,cardinfo.getDinner());

            // The fields must match the view states, because submit sends the fields and never
            // reads the views.
            breakfast_value = cardinfo.getBreakfast();
            lunch_value = cardinfo.getLunch();
            dinner_value = cardinfo.getDinner();

            // Any exercise value other than "1", including null, counts as not done.
            if("1".equals(cardinfo.getSeven())){
                seven_img.setSelected(true);

                seven_img_value = "1";
            }else{
                seven_img.setSelected(false);

                seven_img_value = "0";
            }

            if("1".equals(cardinfo.getKeep())){
                keep_img.setSelected(true);

                keep_img_value = "1";
            }else{
                keep_img.setSelected(false);

                keep_img_value = "0";
            }

            if("1".equals(cardinfo.getRun())){
                run_img.setSelected(true);

                run_img_value = "1";
            }else{
                run_img.setSelected(false);

                run_img_value = "0";
            }

            if("1".equals(cardinfo.getOtherdetail())){
                other_img.setSelected(true);

                other_img_value = "1";
            }else{
                other_img.setSelected(false);

                other_img_value = "0";
            }

            // initDataRule reads cardinfo, so it runs only inside this null check.
            initDataRule();
        }

        // The remark loads independently of cardinfo and may be present on its own.
        if(remark != null){
            card_content.setText(remark.getRemark());
        }
    }

    //初始体重 体脂率 尺子指针设置
    private void initDataRule() {

        // A weight of zero or less counts as not recorded, and the ruler stays at its initRule
        // start. A null or non-numeric value throws here; the fetch handler catches it and shows
        // the connection-failed dialog.
        if(Double.valueOf(cardinfo.getBodyweight()) <= 0){

            ruler_view.setIsTouchFlag(false);

        }else{

            ruler_view.setIsTouchFlag(true);

            // Splits a one-decimal string into whole part and tenth. For example, 68.46 formats to
            // "68.5", giving origin 68 and small value 5. This relies on exactly one separator
            // character before a single decimal digit.
            now_ruler_pointer_value = String.format("%.1f", Double.parseDouble(cardinfo.getBodyweight()));

            ruler_view.setOriginValue(Integer.parseInt(now_ruler_pointer_value.substring(0, now_ruler_pointer_value.length()-2)));
            ruler_view.setOriginValueSmall(Integer.parseInt(now_ruler_pointer_value.substring(now_ruler_pointer_value.length()-1, now_ruler_pointer_value.length())));

        }

        if(Double.valueOf(cardinfo.getBodyfat()) <= 0){

            ruler_fat_view.setIsTouchFlag(false);

        }else{

            ruler_fat_view.setIsTouchFlag(true);

            // The same split for body fat: 22.0 gives "22.0", origin 22 and small value 0.
            ruler_fat_pointer_value = String.format("%.1f", Double.parseDouble(cardinfo.getBodyfat()));

            ruler_fat_view.setOriginValue(Integer.parseInt(ruler_fat_pointer_value.substring(0, ruler_fat_pointer_value.length()-2)));
            ruler_fat_view.setOriginValueSmall(Integer.parseInt(ruler_fat_pointer_value.substring(ruler_fat_pointer_value.length()-1, ruler_fat_pointer_value.length())));

        }
    }

    /**
     * 设置滚动尺子和显示文本
     *
     * @param textValue
     * @param intVal
     * @param fracVal
     */
    private void setRulerTextValue(TextView textValue, int intVal, int fracVal) {

        // Combines the whole part and the tenth into one number. For example, intVal 70 and
        // fracVal 5 give 705 / 10f = 70.5, shown as "70.5"; fracVal 0 shows as "70.0" because a
        // float's string form always keeps a decimal.
        float value = (intVal * 10 + fracVal) / 10f;
        textValue.setText(value + "");
    }

    private void headleData(ImageView qualified, ImageView unqualified, ImageView not_punchcard, ImageView openday, String value) {
        // Selects the icon that matches the server code and clears the rest, giving the same
        // states onClick produces. An unknown code leaves the icons unchanged, and a null value
        // makes the string switch throw.
        switch (value){
            case "-1":
                qualified.setSelected(false);
                unqualified.setSelected(false);
                not_punchcard.setSelected(false);
                openday.setSelected(false);
                break;
            case "0":
                qualified.setSelected(false);
                unqualified.setSelected(false);
                not_punchcard.setSelected(true);
                openday.setSelected(false);
                break;
            case "1":
                qualified.setSelected(true);
                unqualified.setSelected(false);
                not_punchcard.setSelected(false);
                openday.setSelected(false);
                break;
            case "2":
                qualified.setSelected(false);
                unqualified.setSelected(true);
                not_punchcard.setSelected(false);
                openday.setSelected(false);
                break;
            case "3":
                qualified.setSelected(false);
                unqualified.setSelected(false);
                not_punchcard.setSelected(false);
                openday.setSelected(true);
                break;
            default:break;
        }
    }


    /**
     * 获取个人打卡信息
     *
     *
     */

    private void getPunchcardServer() {
        // With no network only a dialog is shown, and the screen keeps its defaults.
        if (!CommonUtil.checkNetwork(mContext)) {
            DialogUtil.showNoNetWorkDialogFragment(mContext);
        } else {
            progressShow(R.string.message_loading);

            RequestParams mRequestParams = new RequestParams();
            // operatorId is the logged-in user; userId is the user whose record is being edited.
            mRequestParams.add("userId", intent.getStringExtra("userId"));
            mRequestParams.add("signinDate", signinDate);
            mRequestParams.add("classId", intent.getStringExtra("classId"));
            mRequestParams.add("operatorId", user.getUserId());
            HttpUtil.get("/beforesigncard", mRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                    // Stops the handler from touching views or dialogs once the activity is
                    // finishing.
                    if (isFinishing()) return;
                    if (statusCode == 200) {
                        try {
                            int code = responseBody.getInt("code");
                            JSONObject json;
                            switch (code) {

                                case 200:

                                    dialog.dismiss();

                                    // The server may send an empty string instead of an array for
                                    // these keys. Rewriting them to [] lets getJSONArray succeed
                                    // for an empty record; the match depends on the compact form
                                    // JSONObject.toString produces.
                                    String responseJson = responseBody.toString().replace("\"remarkinfo\":\"\"", "\"remarkinfo\":[]");

                                    responseJson = responseJson.replace("\"cardinfo\":\"\"", "\"cardinfo\":[]");

                                    json = new JSONObject(responseJson);

                                    JSONArray cardinfoJsonDataArray = json.getJSONArray("cardinfo");

                                    // Only the first element of each array is used.
                                    if (cardinfoJsonDataArray.length() > 0) {

                                        cardinfo = WeightlimitApp.gson.fromJson(cardinfoJsonDataArray.get(0).toString(), Usersigninfo.class);
                                    }

                                    JSONArray remarkJsonDataArray = json.getJSONArray("remarkinfo");

                                    if (remarkJsonDataArray.length() > 0) {

                                        remark = WeightlimitApp.gson.fromJson(remarkJsonDataArray.get(0).toString(), Remark.class);
                                    }

                                    // Runs inside the try, so an exception in initData is reported
                                    // as a connection failure.
                                    initData();

                                    break;

                                // Code 417 only closes the dialog, leaving the editor at its
                                // defaults.
                                case 417:

                                    dialog.dismiss();

                                    break;

                                default:
                                    // Any other code, any exception and any non-200 status fall
                                    // through to the generic connection-failed dialog.
                                    onFailure(statusCode, headers, null, responseBody);
                                    break;
                            }
                        } catch (Exception e) {
                            onFailure(statusCode, headers, null, responseBody);
                        }
                    } else {
                        onFailure(statusCode, headers, null, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (isFinishing()) return;
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShowFragment(mContext, getResources().getString(R.string.message_connection_failed));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    if (isFinishing()) return;
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShowFragment(mContext, getResources().getString(R.string.message_connection_failed));
                }
            });
        }
    }

    private void progressShow(int messageId) {
        // Makes a new dialog on each call and stores it in the shared field.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage(getResources().getString(messageId));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Back finishes the whole activity. Returning false also lets the dialog handle the key,
        // and since it is cancelable it closes too.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     *  提交打卡信息
     */

    private void setPunchcardServer() {
        // Same network check as the fetch; nothing is posted without a connection.
        if (!CommonUtil.checkNetwork(mContext)) {
            DialogUtil.showNoNetWorkDialogFragment(mContext);
        } else {
            progressShow(R.string.message_loading);

            RequestParams mRequestParams = new RequestParams();
            mRequestParams.add("userId", intent.getStringExtra("userId"));
            mRequestParams.add("signinDate", signinDate);
            mRequestParams.add("classId", intent.getStringExtra("classId"));
            mRequestParams.add("breakfast", breakfast_value);
            mRequestParams.add("lunch", lunch_value);
            mRequestParams.add("dinner", dinner_value);
            mRequestParams.add("seven", seven_img_value);
            mRequestParams.add("keep", keep_img_value);
            mRequestParams.add("run", run_img_value);
            mRequestParams.add("otherDetail", other_img_value);
            // "-1" for weight or fat tells the server no value was entered.
            mRequestParams.add("bodyWeight", now_ruler_pointer_value);
            mRequestParams.add("bodyFat", ruler_fat_pointer_value);
            mRequestParams.add("operatorId", user.getUserId());
            // The remark is sent even when it is empty.
            mRequestParams.add("remark", card_content.getText().toString());
            HttpUtil.post("/coachsigncard", mRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                    if (isFinishing()) return;
                    if (statusCode == 200) {
                        try {
                            int code = responseBody.getInt("code");
                            switch (code) {

                                case 200:

                                    dialog.dismiss();

                                    // Returns to SignCardShowActivity for the same user, class and
                                    // date. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above
                                    // an existing instance in the task, including this one.
                                    Intent intentBack = new Intent();
                                    intentBack.setClass(mContext, SignCardShowActivity.class);
                                    intentBack.putExtra("userId", intent.getStringExtra("userId"));
                                    intentBack.putExtra("classId", intent.getStringExtra("classId"));
                                    intentBack.putExtra("userName", intent.getStringExtra("userName"));
                                    // nickname receives the same userName value.
                                    intentBack.putExtra("nickname", intent.getStringExtra("userName"));
                                    intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentBack.putExtra("date", signinDate);
                                    startActivity(intentBack);
                                    Toast.makeText(mContext, getResources().getString(R.string.message_punchCard_submit_ok), Toast.LENGTH_SHORT).show();

                                    break;

                                default:
                                    dialog.dismiss();
                                    // Shows the server's error_msg. If that key is missing,
                                    // getString throws and the catch shows the generic failure
                                    // instead.
                                    DialogUtil.serverErrorDialogShowFragment(mContext, responseBody.getString("error_msg"));
                                    break;
                            }
                        } catch (Exception e) {
                            onFailure(statusCode, headers, null, responseBody);
                        }
                    } else {
                        onFailure(statusCode, headers, null, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (isFinishing()) return;
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShowFragment(mContext, getResources().getString(R.string.message_connection_failed));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    if (isFinishing()) return;
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShowFragment(mContext, getResources().getString(R.string.message_connection_failed));
                }
            });
        }
    }
}
