/*
 * Shows how far a coach application has progressed, as a five-stage tracker plus a separate
 * rejected state. The step passed in the launching intent is drawn at once in init. Each onResume
 * then asks PiPiApplyCoachManager for fresh detail and redraws when the request succeeds.
 * refreshView stores the step in mStep and, by its numeric ID, calls one of six setMode methods;
 * each resets every tracker view, so the screen depends only on the current step. Modes two to
 * five then call setBottomTime to date earlier stages from mStep's history. From here the user can
 * buy the step's product, apply again, or open a web page.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiApplyStep;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiApplyCoachManager;
import pipi.weightlimit.model.managers.PiPiOrderManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class ApplyCoachProgressActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mBackBtn;

    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
    private PiPiLoadingDialog mLoadingDialog;

    /**
     * Current step. It starts as the intent extra and is replaced by each non-null step given to
     * refreshView. The setMode methods, setBottomTime and prepareOrder all read it.
     */
    private PiPiApplyStep mStep;

    /**
     * One top layout per stage. Modes one to five show only the current stage's layout; mode six
     * keeps all five invisible.
     */
    private View mTopOneLayout, mTopTwoLayout, mTopThreeLayout, mTopFourLayout;
    private View mTopFiveLayout;
    private TextView mTopOneTitle, mTopTwoTitle, mTopThreeTitle, mTopFourTitle;
    private TextView mTopFiveTitle;
    /**
     * Time labels inside the top layouts. Each mode writes the current step's date into its own
     * label only.
     */
    private TextView mTopOneTtime, mTopTwoTtime, mTopThreeTtime, mTopFourTtime;
    private TextView mTopFiveTtime;
    /**
     * One dot per stage. Every stage up to and including the current one gets the selected
     * drawable; later stages get the normal one.
     */
    private ImageView mMiddleOnePoint, mMiddleTwoPoint, mMiddleThreePoint;
    private ImageView mMiddleFourPoint, mMiddleFivePoint;
    /**
     * Bottom stage labels. The current stage's label is hidden because that stage is shown in the
     * top row instead.
     */
    private TextView mBottomOneTitle, mBottomTwoTitle, mBottomThreeTitle, mBottomFourTitle, mBottomFiveTitle;
    /**
     * Only stages one to four have a bottom time, and setBottomTime fills exactly these four.
     */
    private TextView mBottomOneTime, mBottomTwoTime, mBottomThreeTime, mBottomFourTime;

    /**
     * Picture and caption image for the current state. Both are swapped per mode through
     * setBackgroundResource.
     */
    private ImageView mStateCover, mStateCoverText;

    /**
     * Product block with price, title and buy button. Only mode two shows it.
     */
    private View mProductLayout;
    private TextView mProductPrice, mProductTitle;
    private ImageView mBuyBtn;
    /**
     * Rejection reason, shown only in mode six next to the re-apply button.
     */
    private TextView mReasonText;
    private ImageView mReApplyBtn;
    private TextView mCoachMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coach_progress);

        // init has to follow setContentView, since every findViewById lookup needs the inflated
        // layout.
        init();
    }

    /**
     * Looks up all views, wires the click handlers and draws the step that came with the intent,
     * so content appears before the network reply from onResume.
     */
    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);

        // This is null when the extra is absent. refreshView then does nothing, and the layout
        // keeps its defaults until onResume's request succeeds.
        mStep = (PiPiApplyStep) getIntent().getSerializableExtra("step");

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("申请教练");

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTopOneLayout = findViewById(R.id.activity_apply_coach_progress_top_one_layout);
        mTopTwoLayout = findViewById(R.id.activity_apply_coach_progress_top_two_layout);
        mTopThreeLayout = findViewById(R.id.activity_apply_coach_progress_top_three_layout);
        mTopFourLayout = findViewById(R.id.activity_apply_coach_progress_top_four_layout);
        mTopFiveLayout = findViewById(R.id.activity_apply_coach_progress_top_five_layout);

        mTopOneTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_top_one_title);
        mTopTwoTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_top_two_title);
        mTopThreeTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_top_three_title);
        mTopFourTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_top_four_title);
        mTopFiveTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_top_five_title);

        mTopOneTtime = (TextView) findViewById(R.id.activity_apply_coach_progress_top_one_time);
        mTopTwoTtime = (TextView) findViewById(R.id.activity_apply_coach_progress_top_two_time);
        mTopThreeTtime = (TextView) findViewById(R.id.activity_apply_coach_progress_top_three_time);
        mTopFourTtime = (TextView) findViewById(R.id.activity_apply_coach_progress_top_four_time);
        mTopFiveTtime = (TextView) findViewById(R.id.activity_apply_coach_progress_top_five_time);

        mMiddleOnePoint = (ImageView) findViewById(R.id.activity_apply_coach_progress_middle_one_point);
        mMiddleTwoPoint = (ImageView) findViewById(R.id.activity_apply_coach_progress_middle_two_point);
        mMiddleThreePoint = (ImageView) findViewById(R.id.activity_apply_coach_progress_middle_three_point);
        mMiddleFourPoint = (ImageView) findViewById(R.id.activity_apply_coach_progress_middle_four_point);
        mMiddleFivePoint = (ImageView) findViewById(R.id.activity_apply_coach_progress_middle_five_point);

        mBottomOneTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_one_title);
        mBottomTwoTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_two_title);
        mBottomThreeTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_three_title);
        mBottomFourTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_four_title);
        mBottomFiveTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_five_title);

        mBottomOneTime = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_one_time);
        mBottomTwoTime = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_two_time);
        mBottomThreeTime = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_three_time);
        mBottomFourTime = (TextView) findViewById(R.id.activity_apply_coach_progress_bottom_four_time);

        mStateCover = (ImageView) findViewById(R.id.activity_apply_coach_progress_state_cover);
        mStateCoverText = (ImageView) findViewById(R.id.activity_apply_coach_progress_state_text);

        mProductLayout = findViewById(R.id.activity_apply_coach_progress_state_product_layout);
        mProductPrice = (TextView) findViewById(R.id.activity_apply_coach_progress_state_product_price);
        mProductTitle = (TextView) findViewById(R.id.activity_apply_coach_progress_state_product_title);
        mBuyBtn = (ImageView) findViewById(R.id.activity_apply_coach_progress_state_product_buy);
        mReasonText = (TextView) findViewById(R.id.activity_apply_coach_progress_state_reason);
        mReApplyBtn = (ImageView) findViewById(R.id.activity_apply_coach_progress_state_reapply_btn);
        mCoachMoney = (TextView) findViewById(R.id.activity_apply_coach_progress_state_coach_money);
        // The underline flag is added to the paint's existing flags, keeping anti-aliasing.
        mCoachMoney.getPaint().setFlags(mCoachMoney.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The buy button, re-apply button and money link share this activity's onClick. The back
        // button was wired above.
        mBuyBtn.setOnClickListener(this);
        mReApplyBtn.setOnClickListener(this);
        mCoachMoney.setOnClickListener(this);

        // onResume runs after onCreate, so this first draw is always followed by a refresh from
        // the server.
        refreshView(mStep);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view ID. IDs not listed here fall through and are ignored.
        switch (v.getId()) {
            case R.id.activity_apply_coach_progress_state_reapply_btn:
                reApplyCoach();
                break;
            case R.id.activity_apply_coach_progress_state_product_buy:
                prepareOrder();
                break;
            case R.id.activity_apply_coach_progress_state_coach_money:
                // Opens the web view screen with a fixed page address and the "mall" flag set to
                // true.
                Intent intent = new Intent(this, PiPiWebViewActivity.class);
                intent.putExtra("url", "http://h5.fitapp.example/common/coachesUp");
                intent.putExtra("mall", true);
                startActivity(intent);
                break;
            case R.id.home_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen comes back to the front, for example after returning from the
        // order screen, so the shown stage follows the server's current state.
        PiPiApplyCoachManager.getInstance().requestApplyDetail(new PiPiApplyCoachManager.ApplyCoachDetailCallback() {
            @Override
            public void callback(PiPiResult result, int status, PiPiApplyStep step) {
                if (result.isSucceeded()) {
                    refreshView(step);
                } else {
                    // On failure the toast shows the server message and the screen keeps its last
                    // drawn state.
                    AppUtil.showToast(ApplyCoachProgressActivity.this, result.getMessage().toString());
                }
            }
        });
    }

    /**
     * Picks a layout mode from the step's ID. A null step leaves both mStep and the views
     * unchanged.
     */
    private void refreshView(PiPiApplyStep step) {
        if (step != null) {
            // the mode setters read their data from mStep
            mStep = step;
            // The ID is a string. Integer.valueOf throws NumberFormatException for a null or
            // non-numeric ID, and nothing here catches it.
            int stepID = Integer.valueOf(step.getID());
            switch (stepID) {
                case 1:
                    setModeOne();
                    break;
                case 2:
                    setModeTwo();
                    break;
                case 3:
                    setModeThree();
                    break;
                case 4:
                    setModeFour();
                    break;
                case 5:
                    setModeFive();
                    break;
                case 6:
                    setModeSix();
                    break;
                // An ID outside 1 to 6 leaves the views as they were, even though mStep has
                // already been replaced.
                default:
                    break;
            }
        }
    }

    /**
     * Opens the application form again and finishes this screen, so pressing back from the form
     * does not return to an old progress view.
     */
    private void reApplyCoach() {
        Intent intent = new Intent();
        intent.setClass(this, ApplyCoachActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the order manager to prepare an order for the step's product, using the applicant's
     * nickname and mobile number. When user or product is missing, the click does nothing and no
     * dialog appears.
     */
    private void prepareOrder() {
        if (mStep.getmUser() != null && mStep.getmProduct() != null) {
            // The loading dialog is dismissed in the callback on both the success and the failure
            // path.
            mLoadingDialog.show();
            final String name = mStep.getmUser().getmNickName();
            final String mobile = mStep.getmUser().getmMobile();
            PiPiOrderManager.getInstance().requestPrepareOrder(name, mobile, true, mStep.getmProduct(), new PiPiOrderManager.PrepareProductCallback() {
                @Override
                public void callback(PiPiHttpTask task, PiPiOrder order, PiPiResult result) {
                    if (result.isSucceeded()) {
                        Intent intent = new Intent(ApplyCoachProgressActivity.this, SubmitOrderActivity.class);
                        // mStep is read when the callback runs. If onResume replaced it in the
                        // meantime, this product comes from the newer step.
                        intent.putExtra("product", mStep.getmProduct());
                        intent.putExtra("order", order);
                        intent.putExtra("name", name);
                        intent.putExtra("mobile", mobile);
                        // Matches the true passed as the third argument of requestPrepareOrder
                        // above.
                        intent.putExtra("buyforme", true);
                        startActivity(intent);
                    } else {
                        AppUtil.showToast(ApplyCoachProgressActivity.this, result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stage one: only the first dot is selected, and all later stage labels are grey. No stage
     * precedes it, so setBottomTime is not called and every bottom time stays hidden.
     */
    private void setModeOne() {
        mTopOneLayout.setVisibility(View.VISIBLE);
        mTopTwoLayout.setVisibility(View.GONE);
        mTopThreeLayout.setVisibility(View.GONE);
        mTopFourLayout.setVisibility(View.GONE);
        mTopFiveLayout.setVisibility(View.GONE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);

        // The first bottom title is hidden here, so its colour is never set in this mode.
        mBottomOneTitle.setVisibility(View.GONE);
        mBottomTwoTitle.setVisibility(View.VISIBLE);
        mBottomThreeTitle.setVisibility(View.VISIBLE);
        mBottomFourTitle.setVisibility(View.VISIBLE);
        mBottomFiveTitle.setVisibility(View.VISIBLE);

        mBottomOneTime.setVisibility(View.GONE);
        mBottomTwoTime.setVisibility(View.GONE);
        mBottomThreeTime.setVisibility(View.GONE);
        mBottomFourTime.setVisibility(View.GONE);

        mStateCover.setVisibility(View.VISIBLE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.GONE);
        mReasonText.setVisibility(View.GONE);
        mProductLayout.setVisibility(View.GONE);

        // 0xFFB9B9B9 is opaque light grey, used for pending stages. Finished stages use opaque
        // black, 0xFF000000.
        mBottomTwoTitle.setTextColor(0xFFB9B9B9);
        mBottomThreeTitle.setTextColor(0xFFB9B9B9);
        mBottomFourTitle.setTextColor(0xFFB9B9B9);
        mBottomFiveTitle.setTextColor(0xFFB9B9B9);

        mStateCover.setBackgroundResource(R.mipmap.icon_apply_progress_one);
        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_one_text);

        mTopOneTtime.setText(AppUtil.getDate(mStep.getmTime()));
    }

    /**
     * Stage two is the purchase stage. The state picture is hidden and the product block with its
     * buy button takes its place, while the caption image stays visible.
     */
    private void setModeTwo() {
        mTopOneLayout.setVisibility(View.GONE);
        mTopTwoLayout.setVisibility(View.VISIBLE);
        mTopThreeLayout.setVisibility(View.GONE);
        mTopFourLayout.setVisibility(View.GONE);
        mTopFiveLayout.setVisibility(View.GONE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);

        mBottomOneTitle.setVisibility(View.VISIBLE);
        mBottomTwoTitle.setVisibility(View.GONE);
        mBottomThreeTitle.setVisibility(View.VISIBLE);
        mBottomFourTitle.setVisibility(View.VISIBLE);
        mBottomFiveTitle.setVisibility(View.VISIBLE);

        // Stage one's bottom time is made visible here. setBottomTime then fills its text if the
        // history holds a step "1".
        mBottomOneTime.setVisibility(View.VISIBLE);
        mBottomTwoTime.setVisibility(View.GONE);
        mBottomThreeTime.setVisibility(View.GONE);
        mBottomFourTime.setVisibility(View.GONE);

        mBottomOneTitle.setTextColor(0xFF000000);
        mBottomTwoTitle.setTextColor(0xFFB9B9B9);
        mBottomThreeTitle.setTextColor(0xFFB9B9B9);
        mBottomFourTitle.setTextColor(0xFFB9B9B9);
        mBottomFiveTitle.setTextColor(0xFFB9B9B9);

        mStateCover.setVisibility(View.GONE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.GONE);
        mReasonText.setVisibility(View.GONE);
        mProductLayout.setVisibility(View.VISIBLE);

        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_two_text);

        mTopTwoTtime.setText(AppUtil.getDate(mStep.getmTime()));
        // Assumes the step carries a product. A null product throws here, while prepareOrder
        // checks it.
        mProductTitle.setText(mStep.getmProduct().getmSubTitle());
        // Concatenating with an empty string turns the price into its plain text form, with no
        // currency or decimal formatting.
        mProductPrice.setText("" + mStep.getmProduct().getmPrice());

        setBottomTime();
    }

    /**
     * Stage three: dots one to three are selected, and stages one and two have black labels with
     * visible times.
     */
    private void setModeThree() {
        mTopOneLayout.setVisibility(View.GONE);
        mTopTwoLayout.setVisibility(View.GONE);
        mTopThreeLayout.setVisibility(View.VISIBLE);
        mTopFourLayout.setVisibility(View.GONE);
        mTopFiveLayout.setVisibility(View.GONE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);

        mBottomOneTitle.setVisibility(View.VISIBLE);
        mBottomTwoTitle.setVisibility(View.VISIBLE);
        mBottomThreeTitle.setVisibility(View.GONE);
        mBottomFourTitle.setVisibility(View.VISIBLE);
        mBottomFiveTitle.setVisibility(View.VISIBLE);

        mBottomOneTime.setVisibility(View.VISIBLE);
        mBottomTwoTime.setVisibility(View.VISIBLE);
        mBottomThreeTime.setVisibility(View.GONE);
        mBottomFourTime.setVisibility(View.GONE);

        mBottomOneTitle.setTextColor(0xFF000000);
        mBottomTwoTitle.setTextColor(0xFF000000);
        mBottomThreeTitle.setTextColor(0xFFB9B9B9);
        mBottomFourTitle.setTextColor(0xFFB9B9B9);
        mBottomFiveTitle.setTextColor(0xFFB9B9B9);

        mStateCover.setVisibility(View.VISIBLE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.GONE);
        mReasonText.setVisibility(View.GONE);
        mProductLayout.setVisibility(View.GONE);

        mStateCover.setBackgroundResource(R.mipmap.icon_apply_progress_three);
        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_three_text);

        mTopThreeTtime.setText(AppUtil.getDate(mStep.getmTime()));

        setBottomTime();
    }

    /**
     * Stage four: dots one to four are selected, and stages one to three have black labels with
     * visible times.
     */
    private void setModeFour() {
        mTopOneLayout.setVisibility(View.GONE);
        mTopTwoLayout.setVisibility(View.GONE);
        mTopThreeLayout.setVisibility(View.GONE);
        mTopFourLayout.setVisibility(View.VISIBLE);
        mTopFiveLayout.setVisibility(View.GONE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);

        mBottomOneTitle.setVisibility(View.VISIBLE);
        mBottomTwoTitle.setVisibility(View.VISIBLE);
        mBottomThreeTitle.setVisibility(View.VISIBLE);
        mBottomFourTitle.setVisibility(View.GONE);
        mBottomFiveTitle.setVisibility(View.VISIBLE);

        mBottomOneTime.setVisibility(View.VISIBLE);
        mBottomTwoTime.setVisibility(View.VISIBLE);
        mBottomThreeTime.setVisibility(View.VISIBLE);
        mBottomFourTime.setVisibility(View.GONE);

        mBottomOneTitle.setTextColor(0xFF000000);
        mBottomTwoTitle.setTextColor(0xFF000000);
        mBottomThreeTitle.setTextColor(0xFF000000);
        mBottomFourTitle.setTextColor(0xFFB9B9B9);
        mBottomFiveTitle.setTextColor(0xFFB9B9B9);

        mStateCover.setVisibility(View.VISIBLE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.GONE);
        mReasonText.setVisibility(View.GONE);
        mProductLayout.setVisibility(View.GONE);

        mStateCover.setBackgroundResource(R.mipmap.icon_apply_progress_four);
        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_four_text);

        mTopFourTtime.setText(AppUtil.getDate(mStep.getmTime()));

        setBottomTime();
    }

    /**
     * Stage five: all five dots are selected and all four bottom times are visible. The fifth
     * bottom title is hidden, so its colour is left as it was.
     */
    private void setModeFive() {
        mTopOneLayout.setVisibility(View.GONE);
        mTopTwoLayout.setVisibility(View.GONE);
        mTopThreeLayout.setVisibility(View.GONE);
        mTopFourLayout.setVisibility(View.GONE);
        mTopFiveLayout.setVisibility(View.VISIBLE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_selected_bg);

        mBottomOneTitle.setVisibility(View.VISIBLE);
        mBottomTwoTitle.setVisibility(View.VISIBLE);
        mBottomThreeTitle.setVisibility(View.VISIBLE);
        mBottomFourTitle.setVisibility(View.VISIBLE);
        mBottomFiveTitle.setVisibility(View.GONE);

        mBottomOneTime.setVisibility(View.VISIBLE);
        mBottomTwoTime.setVisibility(View.VISIBLE);
        mBottomThreeTime.setVisibility(View.VISIBLE);
        mBottomFourTime.setVisibility(View.VISIBLE);

        mBottomOneTitle.setTextColor(0xFF000000);
        mBottomTwoTitle.setTextColor(0xFF000000);
        mBottomThreeTitle.setTextColor(0xFF000000);
        mBottomFourTitle.setTextColor(0xFF000000);

        mStateCover.setVisibility(View.VISIBLE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.GONE);
        mReasonText.setVisibility(View.GONE);
        mProductLayout.setVisibility(View.GONE);

        mStateCover.setBackgroundResource(R.mipmap.icon_apply_progress_five);
        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_five_text);

        mTopFiveTtime.setText(AppUtil.getDate(mStep.getmTime()));

        setBottomTime();
    }

    /**
     * Rejected state, ID 6. Every dot is normal and every label grey, and the reason and re-apply
     * button appear.
     */
    private void setModeSix() {
        // INVISIBLE rather than GONE keeps the top row's space in the layout while showing nothing
        // in it.
        mTopOneLayout.setVisibility(View.INVISIBLE);
        mTopTwoLayout.setVisibility(View.INVISIBLE);
        mTopThreeLayout.setVisibility(View.INVISIBLE);
        mTopFourLayout.setVisibility(View.INVISIBLE);
        mTopFiveLayout.setVisibility(View.INVISIBLE);

        mMiddleOnePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleTwoPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleThreePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFourPoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);
        mMiddleFivePoint.setBackgroundResource(R.drawable.apply_coach_point_normal_bg);

        mBottomOneTitle.setVisibility(View.VISIBLE);
        mBottomTwoTitle.setVisibility(View.VISIBLE);
        mBottomThreeTitle.setVisibility(View.VISIBLE);
        mBottomFourTitle.setVisibility(View.VISIBLE);
        mBottomFiveTitle.setVisibility(View.VISIBLE);

        mBottomOneTime.setVisibility(View.GONE);
        mBottomTwoTime.setVisibility(View.GONE);
        mBottomThreeTime.setVisibility(View.GONE);
        mBottomFourTime.setVisibility(View.GONE);

        mBottomOneTitle.setTextColor(0xFFB9B9B9);
        mBottomTwoTitle.setTextColor(0xFFB9B9B9);
        mBottomThreeTitle.setTextColor(0xFFB9B9B9);
        mBottomFourTitle.setTextColor(0xFFB9B9B9);
        mBottomFiveTitle.setTextColor(0xFFB9B9B9);

        mStateCover.setVisibility(View.VISIBLE);
        mStateCoverText.setVisibility(View.VISIBLE);
        mReApplyBtn.setVisibility(View.VISIBLE);
        mReasonText.setVisibility(View.VISIBLE);
        mProductLayout.setVisibility(View.GONE);

        mStateCover.setBackgroundResource(R.mipmap.icon_apply_progress_six);
        mStateCoverText.setBackgroundResource(R.mipmap.apply_progress_six_text);

        // The reason is appended to a fixed prefix, so a null reason prints as the text "null".
        mReasonText.setText("拒绝原因：" + mStep.getmReason());
    }

    /**
     * Writes a date into the bottom-time label of each earlier stage found in mStep's history.
     * Visibility was already set by the mode, except where a date label is switched on here. For
     * example, with current ID "3" and history steps "1", "2" and "3", the labels for one and two
     * get their dates, and "3" is skipped because it is the current stage. The current stage's
     * date goes in the top row, and its bottom time stays hidden.
     */
    private void setBottomTime() {
        if (mStep != null && mStep.getmSteps() != null) {
            for (int i = 0; i < mStep.getmSteps().size(); i++) {
                // List entries are cast to PiPiApplyStep, so an element of any other type throws
                // ClassCastException.
                PiPiApplyStep step = (PiPiApplyStep) mStep.getmSteps().get(i);
                // equals is called on this ID, so a history step with a null ID throws
                // NullPointerException. IDs other than "1" to "4" are ignored.
                String stepID = step.getID();
                if (stepID.equals("1")) {
                    if (!(mStep.getID().equals("1"))) {
                        mBottomOneTime.setVisibility(View.VISIBLE);
                        mBottomOneTime.setText(AppUtil.getDate(step.getmTime()));
                    }
                } else if (stepID.equals("2")) {
                    if (!(mStep.getID().equals("2"))) {
                        mBottomTwoTime.setVisibility(View.VISIBLE);
                        mBottomTwoTime.setText(AppUtil.getDate(step.getmTime()));
                    }
                } else if (stepID.equals("3")) {
                    if (!(mStep.getID().equals("3"))) {
                        mBottomThreeTime.setVisibility(View.VISIBLE);
                        mBottomThreeTime.setText(AppUtil.getDate(step.getmTime()));
                    }
                } else if (stepID.equals("4")) {
                    if (!(mStep.getID().equals("4"))) {
                        mBottomFourTime.setVisibility(View.VISIBLE);
                        mBottomFourTime.setText(AppUtil.getDate(step.getmTime()));
                    }
                }
            }
        }
    }
}
