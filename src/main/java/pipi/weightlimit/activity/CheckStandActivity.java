/*
 * Shows a checkout screen for the order passed in the launching intent under "order" and starts a
 * WeChat payment for it. init registers the app with the WeChat API and fills the order number and
 * price views. pay asks PiPiWXPayManager for payment parameters, copies them into a PayReq and
 * sends it through the same IWXAPI. The loading dialog is shown before that request and dismissed
 * in its callback whatever the outcome.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiWxConfig;
import pipi.weightlimit.model.managers.PiPiWXPayManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class CheckStandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Registered with the WeChat API in init, so registration has already happened before pay can
     * call sendReq.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private PiPiOrder mOrder;
    private TextView mOrderNumber;
    private TextView mOrderPrice;
    private IWXAPI mIwxapi;
    /**
     * Always two decimal places with at least one integer digit, so 0.5 is shown as "0.50" and
     * 19.9 as "19.90".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
    private TextView mTitle;
    private ImageView mBackBtn;
    private View mWechat;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_stand);
        init();
    }

    private void init() {
        this.mLoadingDialog = new PiPiLoadingDialog(this);
        this.mIwxapi = WXAPIFactory.createWXAPI(this, null);
        this.mIwxapi.registerApp(APP_ID);
        // Null when the extra is missing; the number and price views then keep their layout text,
        // and pay returns without doing anything.
        this.mOrder = (PiPiOrder) getIntent().getSerializableExtra("order");

        this.mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        this.mBackBtn.setVisibility(View.VISIBLE);
        this.mBackBtn.setOnClickListener(this);

        this.mTitle = (TextView) findViewById(R.id.home_title_text);
        this.mTitle.setVisibility(View.VISIBLE);
        this.mTitle.setText("收银台");

        this.mOrderNumber = (TextView) findViewById(R.id.activity_check_stand_order_number);
        this.mOrderPrice = (TextView) findViewById(R.id.activity_check_stand_order_price);
        this.mWechat = findViewById(R.id.activity_check_stand_pay_layout);
        this.mWechat.setOnClickListener(this);

        if (this.mOrder != null) {
            // Concatenating with "" turns the serial number into a String, so the CharSequence
            // overload of setText is the one called.
            this.mOrderNumber.setText(mOrder.getmOrderSN() + "");
            // The stored sum is divided by 100, so a sum of 1999 becomes 19.99 and is shown as
            // "￥19.99".
            float tmpPrice = this.mOrder.getmMoneySum() / 100F;
            String price = "￥" + this.mDecimalFormat.format(tmpPrice);
            this.mOrderPrice.setText(price);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_check_stand_pay_layout:
                pay();
                break;
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    private void pay() {
        // With no order there is no ID to request payment data for, so the loading dialog is never
        // shown.
        if (this.mOrder == null) {
            return;
        }
        this.mLoadingDialog.show();
        PiPiWXPayManager.getInstance().requestPayData(mOrder.getID(), new PiPiWXPayManager.PiPiWxPayCallback() {
            @Override
            public void callback(PiPiResult result, PiPiWxConfig wxConfig) {
                // Both a successful result and a non-null config are needed to build the request;
                // any other case shows the result message as a toast instead.
                if (result.isSucceeded() && wxConfig != null) {
                    System.out.println("CheckStandActivity config = " + wxConfig.toString());
                    PayReq request = new PayReq();
                    request.appId = wxConfig.getmAppID();
                    request.partnerId = wxConfig.getmPartnerID();
                    request.prepayId = wxConfig.getmPrepayID();
                    request.packageValue = wxConfig.getmPackage();
                    request.nonceStr = wxConfig.getmNonceStr();
                    request.timeStamp = wxConfig.getmTimeStamp();
                    request.sign = wxConfig.getmSign();
                    mIwxapi.sendReq(request);
                    // The order ID is recorded only after the request has been handed to WeChat,
                    // never on the failure branch.
                    SharedPreferencesUtil.saveOrderID(mOrder.getID());
                } else {
                    AppUtil.showToast(CheckStandActivity.this, result.getMessage().toString());
                }
                // Runs on both branches, so the dialog shown in pay is always closed once the
                // callback arrives.
                mLoadingDialog.dismiss();
            }
        });
    }
}
