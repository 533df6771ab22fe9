/*
 * Shows an order confirmation for one product and submits it. The launching intent supplies the
 * product, the buyer's name and phone, and a buy-for-me flag; init fills the fixed views, then
 * asks PiPiOrderManager to prepare the order, and that reply fills the price fields through
 * refreshView. Tapping the submit area sends a confirm request with the same values plus the
 * trimmed remark, and a successful reply that carries an order opens CheckStandActivity. One
 * loading dialog is shown before each request and dismissed in its callback, whatever the outcome.
 * The discount picker and the code entry only change on-screen text.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiOrderManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.ActionSheetDialog;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackBtn;
    private TextView mTitle;

    private ScrollView mScrollView;
    private TextView mUserName;
    private TextView mUserPhone;
    private PiPiMultiMediaView mProductImage;
    private TextView mProductName;
    private TextView mProductDesc;
    private TextView mProductPrice;
    private TextView mProductCount;
    private EditText mRemarkEdit;
    private TextView mTotalPrice;
    private TextView mCutPrice;
    private View mDiscountLayout;
    private TextView mDiscountText;
    private EditText mDiscountCode;
    private View mCodeEditLayout;
    private ImageView mCodeSubmitBtn;
    private TextView mRealPrice;
    private View mSubmitLayout;

    /**
     * Read once from the launching intent in init; mName, mPhone, mIsBuyForMe and mProduct are
     * passed unchanged to both the prepare and the confirm request.
     */
    private PiPiProduct mProduct;
    private String mName;
    private String mPhone;
    private PiPiOrder mOrder;
    /**
     * One dialog is shared by both requests; each request shows it and its callback dismisses it.
     */
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Defaults to true when the intent has no "buyforme" extra.
     */
    private boolean mIsBuyForMe;

    /**
     * "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 5 gives "5.00" and
     * 0.5 gives "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        init();
    }

    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Shown before the views are bound so that it covers the prepare request that starts at
        // the end of init; that request's callback dismisses it.
        mLoadingDialog.show();
        mProduct = (PiPiProduct) getIntent().getSerializableExtra("product");
        mName = getIntent().getStringExtra("name");
        mPhone = getIntent().getStringExtra("mobile");
        mOrder = (PiPiOrder) getIntent().getSerializableExtra("order");
        mIsBuyForMe = getIntent().getBooleanExtra("buyforme", true);

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("提交订单");

        mScrollView = (ScrollView) findViewById(R.id.activity_submit_order_middle_layout);
        mUserName = (TextView) findViewById(R.id.activity_submit_order_name);
        mUserPhone = (TextView) findViewById(R.id.activity_submit_order_phone);
        mProductImage = (PiPiMultiMediaView) findViewById(R.id.activity_submit_order_image);
        mProductName = (TextView) findViewById(R.id.activity_submit_order_title);
        mProductDesc = (TextView) findViewById(R.id.activity_submit_order_content);
        mProductPrice = (TextView) findViewById(R.id.activity_submit_order_price);
        mProductCount = (TextView) findViewById(R.id.activity_submit_order_count);
        mRemarkEdit = (EditText) findViewById(R.id.activity_submit_order_remark_edit);
        mTotalPrice = (TextView) findViewById(R.id.activity_submit_order_total_price);
        mCutPrice = (TextView) findViewById(R.id.activity_submit_order_cut_price);
        mDiscountLayout = findViewById(R.id.activity_submit_order_discount_layout);
        mDiscountText = (TextView) findViewById(R.id.activity_submit_order_discount_text);
        mDiscountCode = (EditText) findViewById(R.id.activity_submit_order_discount_code_edit);
        mCodeEditLayout = findViewById(R.id.activity_submit_order_discount_code_layout);
        mCodeSubmitBtn = (ImageView) findViewById(R.id.activity_submit_order_discount_code_submit);
        mRealPrice = (TextView) findViewById(R.id.activity_submit_order_real_price);
        mSubmitLayout = findViewById(R.id.activity_submit_order_layout);

        mDiscountLayout.setOnClickListener(this);
        mCodeSubmitBtn.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);

        // With no product the name and description stay empty, and the image is set only when the
        // product has a thumbnail.
        if(mProduct != null) {
            mProductName.setText(mProduct.getmTitle());
            mProductDesc.setText(mProduct.getmDescription());
            if(mProduct.getmThumbnail() != null) {
                mProductImage.setUrl(mProduct.getmThumbnail().getmUrl());
            }
        }
        // The starting state matches the "不使用优惠券" sheet item: the label shows no coupon and the
        // code entry row is hidden.
        mDiscountText.setText("不使用优惠券");
        mCodeEditLayout.setVisibility(View.GONE);

        mUserName.setText(mName);
        // Appending "" makes a missing phone extra display as the text "null" instead of passing
        // null to setText.
        mUserPhone.setText(mPhone + "");

        // Called last so every view is bound before refreshView can run from the reply.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_submit_order_discount_layout:
                showDialog();
                break;
            case R.id.activity_submit_order_discount_code_submit:
                getDiscountCode();
                break;
            case R.id.activity_submit_order_layout:
                submitOrder();
                break;
            default:
                break;
        }
    }

    private void submitOrder() {
        // Shown again because the prepare callback already dismissed it.
        mLoadingDialog.show();
        String remark = mRemarkEdit.getText().toString().trim();
        PiPiOrderManager.getInstance().requestConfirmOrder(mName, mPhone, remark, mIsBuyForMe, mProduct, new PiPiOrderManager.PrepareProductCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPiOrder piPiOrder, PiPiResult result) {
                // On success with a null order nothing opens; the dialog still closes and the user
                // stays on this screen.
                if(result.isSucceeded()) {
                    if(piPiOrder != null) {
                        Intent intent = new Intent(SubmitOrderActivity.this, CheckStandActivity.class);
                        intent.putExtra("order", piPiOrder);
                        startActivity(intent);
                    }
                }
                else {
                    AppUtil.showToast(SubmitOrderActivity.this, result.getMessage().toString());
                }
                // Runs for success and failure alike, so the dialog never stays up after a reply.
                mLoadingDialog.dismiss();
            }
        });
    }

    private void getData() {
        PiPiOrderManager.getInstance().requestPrepareOrder(mName, mPhone, mIsBuyForMe, mProduct, new PiPiOrderManager.PrepareProductCallback() {
            @Override
            public void callback(PiPiHttpTask piPiHttpTask, PiPiOrder order, PiPiResult result) {
                if(result.isSucceeded()) {
                    if(order != null) {
                        refreshView(order);
                    }
                }
                else {
                    AppUtil.showToast(SubmitOrderActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }


    /**
     * Amounts arrive as integers in hundredths. Each is cast to float before dividing by 100, so
     * 12345 becomes 123.45 and prints as "￥123.45"; integer division would have given 123.
     */
    private void refreshView(PiPiOrder order) {
        if(order != null) {
            float oriPrice = (float)order.getmOriginalMoneySum() / 100;
            float discount = (float)order.getmDiscountAmmount() / 100;
            float realPrice = (float)order.getmMoneySum() / 100;
            String priceText = "￥" + mDecimalFormat.format(oriPrice);
            // The discount gets a minus sign after the currency mark, so 500 prints as "￥-5.00".
            String discountText = "￥-" + mDecimalFormat.format(discount);
            String realPriceText = "￥" + mDecimalFormat.format(realPrice);

            mProductPrice.setText(priceText);
            // The original price fills both the product price and the total field.
            mTotalPrice.setText(priceText);
            mCutPrice.setText(discountText);
            mRealPrice.setText(realPriceText);
        }
    }

    /**
     * An input that is empty after trimming only raises a toast and leaves the label and entry row
     * unchanged. Otherwise the code replaces the discount label and the entry row is hidden again.
     */
    private void getDiscountCode() {
        String discountCode = mDiscountCode.getText().toString().trim();
        if(TextUtils.isEmpty(discountCode)) {
            AppUtil.showToast(this, "请输入优惠码");
        }
        else {
            mDiscountText.setText(discountCode);
            mCodeEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-item action sheet, built as not cancelable and not closed by outside touches. The first
     * item restores the no-coupon state. The second shows the code entry row.
     */
    private void showDialog(){
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("不使用优惠券", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mDiscountText.setText("不使用优惠券");
                        mCodeEditLayout.setVisibility(View.GONE);
                    }
                })
                .addSheetItem("手动输入优惠码", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mDiscountText.setText("手动输入优惠码");
                        mCodeEditLayout.setVisibility(View.VISIBLE);
                        // Posting defers the scroll until after the layout pass started by making
                        // the entry row visible, so fullScroll reaches the new bottom that
                        // includes the row.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                })
                .show();
    }

}
