/*
 * Third registration step: the user sets height, current weight and target weight on three
 * RulerView scales and picks one of three sports habits. These values are then stored on the
 * shared User and RegisterStep4Activity opens. initView must run before initRuler, because the
 * ruler setup reads the user fetched there. Each ruler's listener writes its value into a pointer
 * text view. The next button reads those text views rather than the rulers, so what gets saved is
 * the text last shown. The three habit tabs behave as a single choice, and its code is kept in
 * sport_habit.
 */
package pipi.weightlimit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.view.RulerView;

public class RegisterStep3Activity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView back_btn;
    private TextView next_register_btn;
    private TextView sports_habit_value1_text,sports_habit_value2_text,sports_habit_value3_text;
    private RulerView height_view;
    private RulerView ruler_view;
    private RulerView expect_view;
    private TextView now_height_pointer_text;
    private TextView now_ruler_pointer_text;
    private TextView expect_pointer_text;
    /**
     * Code "0", "1" or "2"; it starts at "0", matching the first tab being selected.
     */
    private String sport_habit;
    /**
     * Fetched in initView; initRuler reads only its gender.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step3);
        initView();
        initRuler();
        setListener();
    }

    private void initView() {
        mContext = this;
        back_btn = (ImageView) findViewById(R.id.back_btn);
        next_register_btn = (TextView) findViewById(R.id.next_register_btn);
        sports_habit_value1_text = (TextView) findViewById(R.id.sports_habit_value1_text);
        sports_habit_value2_text = (TextView) findViewById(R.id.sports_habit_value2_text);
        sports_habit_value3_text = (TextView) findViewById(R.id.sports_habit_value3_text);
        now_height_pointer_text = (TextView) findViewById(R.id.now_height_pointer_text);
        now_ruler_pointer_text = (TextView) findViewById(R.id.now_ruler_pointer_text);
        expect_pointer_text = (TextView) findViewById(R.id.expect_pointer_text);
        // Keeps the highlighted tab and the saved code consistent when the user never taps a tab.
        sports_habit_value1_text.setSelected(true);
        sport_habit = "0";
        mUser = User.getUser();
    }

    private void initRuler(){
        height_view = (RulerView) findViewById(R.id.height_view);
        ruler_view = (RulerView) findViewById(R.id.ruler_view);
        expect_view = (RulerView) findViewById(R.id.expect_view);
        // Both branches configure the rulers identically except for the origin values of the
        // current and target weight rulers. These are 70 and 65 when the gender is "1", and 60 and
        // 55 otherwise. Any other value, null included, takes the else branch, because
        // "1".equals(null) is false.
        if ("1".equals(mUser.getGender())){
            height_view.setStartValue(100);
            height_view.setEndValue(220);
            height_view.setPartitionWidthInDP(100);
            height_view.setPartitionValue(10);
            height_view.setSmallPartitionCount(10);
            height_view.setmValue(170);
            height_view.setOriginValue(160);
            height_view.setOriginValueSmall(5);

            ruler_view.setStartValue(35);
            ruler_view.setEndValue(200);
            ruler_view.setPartitionWidthInDP(100);
            ruler_view.setPartitionValue(1);
            ruler_view.setSmallPartitionCount(10);
            ruler_view.setmValue(170);
            ruler_view.setOriginValue(70);

            expect_view.setStartValue(35);
            expect_view.setEndValue(200);
            expect_view.setPartitionWidthInDP(100);
            expect_view.setPartitionValue(1);
            expect_view.setSmallPartitionCount(10);
            expect_view.setmValue(170);
            expect_view.setOriginValue(65);
        }else{
            height_view.setStartValue(100);
            height_view.setEndValue(220);
            height_view.setPartitionWidthInDP(100);
            height_view.setPartitionValue(10);
            height_view.setSmallPartitionCount(10);
            height_view.setmValue(170);
            height_view.setOriginValue(160);
            height_view.setOriginValueSmall(5);

            ruler_view.setStartValue(35);
            ruler_view.setEndValue(200);
            ruler_view.setPartitionWidthInDP(100);
            ruler_view.setPartitionValue(1);
            ruler_view.setSmallPartitionCount(10);
            ruler_view.setmValue(170);
            ruler_view.setOriginValue(60);

            expect_view.setStartValue(35);
            expect_view.setEndValue(200);
            expect_view.setPartitionWidthInDP(100);
            expect_view.setPartitionValue(1);
            expect_view.setSmallPartitionCount(10);
            expect_view.setmValue(170);
            expect_view.setOriginValue(55);
        }

        height_view.setValueChangeListener(new RulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(int intVal, int fltval) {
                // Height is shown as the plain integer sum, so intVal 160 and fltval 5 display as
                // "165".
                int value = intVal + fltval;
                now_height_pointer_text.setText("" + value);
            }
        });

        ruler_view.setValueChangeListener(new RulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(int intVal, int fltval) {
                // Both weight rulers share setRulerTextValue, so they display with one decimal
                // place, unlike height.
                setRulerTextValue(now_ruler_pointer_text, intVal, fltval);
            }
        });

        expect_view.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(int intVal, int fltval) {
                setRulerTextValue(expect_pointer_text, intVal, fltval);
            }
        });

    }

    private void setRulerTextValue(TextView textValue, int intVal, int fltval) {
        // Treats fltval as tenths: intVal 70 and fltval 5 give (700 + 5) / 10 = 70.5, shown as
        // "70.5". With fltval 0 the text is "70.0".
        float value = (intVal * 10 + fltval) / (float) 10;
        textValue.setText("" + value);
    }

    private void setListener() {
        back_btn.setOnClickListener(this);
        next_register_btn.setOnClickListener(this);
        sports_habit_value1_text.setOnClickListener(this);
        sports_habit_value2_text.setOnClickListener(this);
        sports_habit_value3_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.next_register_btn:
                // The height and weights are copied as the strings in the pointer text views, in
                // the formats the listeners above produce.
                User user = User.getUser();
                user.setHeight(now_height_pointer_text.getText().toString());
                user.setCurWeight(now_ruler_pointer_text.getText().toString());
                user.setHopeWeight(expect_pointer_text.getText().toString());
                user.setPractiseHobby(sport_habit);
                User.setUser(user);
                intent.setClass(mContext, RegisterStep4Activity.class);
                startActivity(intent);
                break;
            // Each tab selects itself and deselects the other two, so exactly one tab is
            // highlighted and sport_habit holds its code.
            case R.id.sports_habit_value1_text:
                sports_habit_value1_text.setSelected(true);
                sports_habit_value2_text.setSelected(false);
                sports_habit_value3_text.setSelected(false);
                sport_habit = "0";
                break;
            case R.id.sports_habit_value2_text:
                sports_habit_value2_text.setSelected(true);
                sports_habit_value1_text.setSelected(false);
                sports_habit_value3_text.setSelected(false);
                sport_habit = "1";
                break;
            case R.id.sports_habit_value3_text:
                sports_habit_value3_text.setSelected(true);
                sports_habit_value2_text.setSelected(false);
                sports_habit_value1_text.setSelected(false);
                sport_habit = "2";
                break;
        }
    }
}
