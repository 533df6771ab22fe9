/*
 * Displays the user's currency screen, whose layout holds a coach section and a student section.
 * init hides the student section and the product area, so only the coach entries are visible. It
 * also registers this activity as the click listener for the back button and all six entry views.
 * onClick starts the matching activity for the account, make-money and password entries, and
 * closes the screen on back.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;

/**
 * Description:我的货币activity界面，分教练以及学生两种布局
 */
public class MyCurrencyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both section containers come from one layout. Which one shows depends only on the visibility
     * calls in init.
     */
    private View mCoachLayout;
    private View mStudentLayout;
    private View mProductLayout;
    private ImageView mBackBtn;
    private TextView mTitle;

    private View mCoachMakeMoney; //我要赚钱
    private View mCoachUpdatePwd; //修改密码
    private View mCoachShop; //商城
    private View mCoachAccount; //账户详情

    private View mStudentShop; //商城
    private View mStudentAccount; //账户详情

    private ListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_currency);
        init();
    }

    private void init() {
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        // Unlike the coupons screen, the title's visibility is not set here, so it keeps the
        // visibility given by the layout.
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("我的货币");

        //教练view
        mCoachMakeMoney = findViewById(R.id.activity_my_currency_coach_make_money);
        mCoachUpdatePwd = findViewById(R.id.activity_my_currency_coach_update_pwd);
        mCoachShop = findViewById(R.id.activity_my_currency_coach_shop);
        mCoachAccount = findViewById(R.id.activity_my_currency_coach_account);

        //学生view
        mStudentShop = findViewById(R.id.activity_my_currency_student_shop);
        mStudentAccount = findViewById(R.id.activity_my_currency_student_account);

        mCoachLayout = findViewById(R.id.activity_my_currency_coach_layout);
        mStudentLayout = findViewById(R.id.activity_my_currency_student_layout);
        mProductLayout = findViewById(R.id.activity_my_currency_student_product);
        // GONE removes these views from layout entirely, so the coach section takes the freed
        // space rather than leaving a gap.
        mProductLayout.setVisibility(View.GONE);
        mStudentLayout.setVisibility(View.GONE);

        // All six entries share one listener, so onClick must tell them apart by view id.
        mCoachMakeMoney.setOnClickListener(this);
        mCoachUpdatePwd.setOnClickListener(this);
        mCoachShop.setOnClickListener(this);
        mCoachAccount.setOnClickListener(this);
        mStudentShop.setOnClickListener(this);
        mStudentAccount.setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.activity_my_currency_listview);
    }

    @Override
    public void onClick(View v) {
        // Only ids with a case do anything; any other registered view reaches the default branch
        // and nothing happens.
        switch (v.getId()) {
            case R.id.activity_my_currency_coach_account:
                startActivity(new Intent(MyCurrencyActivity.this, AccountDetailsActivity.class));
                break;
            case R.id.activity_my_currency_coach_make_money:
                startActivity(new Intent(MyCurrencyActivity.this, WithdrawalsActivity.class));
                break;
            case R.id.activity_my_currency_coach_update_pwd:
                startActivity(new Intent(MyCurrencyActivity.this, UpdateWithdrawalsPwdActivity.class));
                break;
            // The back button is also routed through this listener, since init registered it.
            case R.id.home_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
