/*
 * Displays one order's details, fetched by the order id passed in the launching intent. init binds
 * the views, shows a loading dialog and calls getData, whose callback fills the views from the
 * first returned order and then dismisses the dialog. Prices arrive as whole cents and are shown
 * with two decimals. The bottom button's action is set per order state: open the checkout screen,
 * contact customer service, or return result code 2 to the caller and close. Contacting service
 * runs requestPiPiInfo, then talkWithPiPi, which gets a chat topic, subscribes to it, saves a
 * session and opens ClassChatActivity; one loading dialog stays up across this whole chain.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiShoppingcartItem;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiChatWithUserManager;
import pipi.weightlimit.model.managers.PiPiOrderManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    // 顶部标题栏，返回按钮
    private ImageView mBackBtn;
    // 顶部标题
    private TextView mTitle;
    // 联系客服
    private ImageView mServiceBtn;

    // 订单编号
    private TextView mOrderNumber;
    // 订单状态
    private TextView mOrderState;

    // 购买人姓名
    private TextView mUserName;
    // 购买人电话
    private TextView mUserPhone;

    // 商品图片
    private PiPiMultiMediaView mProductImage;
    // 商品名称
    private TextView mProductName;
    // 商品介绍
    private TextView mProductDesc;
    // 商品单价
    private TextView mProductPrice;
    // 购买数量
    private TextView mProductCount;

    // 支付方式
    private TextView mPayWay;

    // 商品备注
    private TextView mRemark;

    // 货品总价
    private TextView mProductTotalPrice;
    // 优惠折扣
    private TextView mCutPrice;
    // 实际付款
    private TextView mRealPrice;
    // 实际付款原则
    private TextView mPriceState;

    // 再次下单按钮
    private View mBottomSubmitLayout;
    private TextView mBottomText;

    // PiPi的id
    private String mPiPiID;

    // 订单id
    private String mOrderID;

    // decimal
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    // loading
    private PiPiLoadingDialog  mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        init();
    }

    private void init() {
        // intent数据
        mOrderID = getIntent().getStringExtra("order_id");

        // loading
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Shown before the request starts and dismissed in getData's callback on both the success
        // and the failure path.
        mLoadingDialog.show();

        // 标题栏相关
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("订单详情");

        // 订单编号
        mOrderNumber = (TextView) findViewById(R.id.activity_order_detail_number);

        // 订单状态
        mOrderState = (TextView) findViewById(R.id.activity_order_detail_state);

        // 购买人姓名
        mUserName = (TextView) findViewById(R.id.activity_order_detail_name);

        // 购买人电话
        mUserPhone = (TextView) findViewById(R.id.activity_order_detail_phone);

        // 商品图片
        mProductImage = (PiPiMultiMediaView) findViewById(R.id.activity_order_detail_image);

        // 商品名称
        mProductName = (TextView) findViewById(R.id.activity_order_detail_title);

        // 商品介绍
        mProductDesc = (TextView) findViewById(R.id.activity_order_detail_content);

        // 商品单价
        mProductPrice = (TextView) findViewById(R.id.activity_order_detail_price);

        // 购买数量
        mProductCount = (TextView) findViewById(R.id.activity_order_detail_count);

        // 支付方式
        mPayWay = (TextView) findViewById(R.id.activity_order_detail_pay_way);

        // 商品备注
        mRemark = (TextView) findViewById(R.id.activity_order_detail_remark_text);

        // 货品总价
        mProductTotalPrice = (TextView) findViewById(R.id.activity_order_detail_total_price);

        // 优惠折扣
        mCutPrice = (TextView) findViewById(R.id.activity_order_detail_cut_price);

        // 实际付款
        mRealPrice = (TextView) findViewById(R.id.activity_order_detail_real_price);

        // 实际付款原则
        mPriceState = (TextView) findViewById(R.id.activity_order_detail_price_state);

        // 联系客服
        mServiceBtn = (ImageView) findViewById(R.id.activity_order_detail_service);
        // The bottom layout gets its click listener only in refreshView, once the order's state is
        // known.
        mBottomSubmitLayout = findViewById(R.id.activity_order_detail_again_layout);
        mBottomText = (TextView) findViewById(R.id.activity_order_detail_bottom_text);

        mServiceBtn.setOnClickListener(this);

        // Called last because the callback's refreshView writes into the views bound above.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_order_detail_service:
                requestPiPiInfo();
                break;

            case R.id.home_title_back:
                finish();
                break;
        }
    }

    private void getData(){
        // Only the first order in the list is used, and pageIndex is ignored. A success with a
        // null or empty list leaves the views as laid out, but the dialog is still dismissed.
        PiPiOrderManager.getInstance().requestOrderDetail(mOrderID, new PiPiOrderManager.PiPiOrderListCallback() {
            @Override
            public void callback(PiPiHttpTask task, ArrayList<PiPiOrder> data, int pageIndex, PiPiResult result) {
                if(result.isSucceeded()){
                    if(data != null && !data.isEmpty()){
                        refreshView(data.get(0));
                    }
                }else {
                    AppUtil.showToast(OrderDetailActivity.this, result.getMessage().toString());
                }
                // Reached on both branches, so the loading dialog never outlives the request
                // callback.
                mLoadingDialog.dismiss();
            }
        });
    }

    private void requestPiPiInfo(){
        // The dialog stays up through talkWithPiPi and is dismissed there; it is dismissed here
        // only when this first step fails.
        mLoadingDialog.show();
        PiPiUserManager.getInstance().requestPiPi(new PiPiUserManager.PiPiUserInfoCallback() {
            @Override
            public void callback(PiPiResult result, final PiPiUser pipi) {
                // Needs both a successful result and a non-null user. A success with a null user
                // falls through to the error toast.
                if(result.isSucceeded() && pipi != null){
                    talkWithPiPi(pipi);
                }else{
                    mLoadingDialog.dismiss();
                    AppUtil.showToast(OrderDetailActivity.this, result.getMessage().toString());
                }
            }
        });
    }

    private void talkWithPiPi(final PiPiUser pipi){
        PiPiChatWithUserManager.getInstance().requestUserTopic(pipi.getID(), new PiPiChatWithUserManager.PiPiChatWithUserCallback() {
            @Override
            public void callback(PiPiResult result, String topic) {
                if(result.isSucceeded()){
                    // A successful result with an empty topic opens nothing and only dismisses the
                    // dialog below.
                    if(!TextUtils.isEmpty(topic)){
                        // The topic is subscribed before the chat screen is started.
                        PPEMQTTManager.getInstance().subscribe(topic);

                        Intent intent = new Intent(OrderDetailActivity.this, ClassChatActivity.class);

                        // 保存session
                        PiPiSession session = new PiPiSession();
                        session.setmUserID(pipi.getID());
                        // The session id is "user" plus the user id, so id 42 gives "user42". The
                        // same string is passed as the "session_id" extra below.
                        session.setID("user" + pipi.getID());
                        session.setmTitle(pipi.getmNickName());
                        session.setmTopic(topic);
                        // Times are stored in whole seconds, because integer division drops the
                        // milliseconds: 5999 ms becomes 5.
                        session.setmCreateTime(System.currentTimeMillis() / 1000);
                        session.setmLastUpdateTime(System.currentTimeMillis() / 1000);

                        intent.putExtra("session_id", "user" + pipi.getID());
                        startActivity(intent);
                        PiPiSessionManager.getInstance().insertSession(session);
                    }
                }else{
                    AppUtil.showToast(OrderDetailActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * A null order leaves every view unchanged.
     */
    private void refreshView(final PiPiOrder order){
        if(order != null){
            long orederSN = order.getmOrderSN();
            // The cast to float happens before dividing, so cents keep their fraction: 12345
            // becomes 123.45. Integer division would have given 123.
            float total = (float)order.getmOriginalMoneySum() / 100;
            float discount = (float)order.getmDiscountAmmount() / 100;
            float real = (float)order.getmMoneySum() / 100;
            String totalPrice = mDecimalFormat.format(total);
            String discountPrice = mDecimalFormat.format(discount);
            String realPrice = mDecimalFormat.format(real);
            String remark = order.getmMessage();

            mOrderNumber.setText("订单编号：" + orederSN);
            mProductTotalPrice.setText("￥" + totalPrice);
            // The discount is shown with a minus sign after the currency mark, so 500 cents shows
            // as "￥-5.00".
            mCutPrice.setText("￥-" + discountPrice + "");
            mRealPrice.setText("￥" + realPrice + "");

            // The remark is set only when it is non-empty; otherwise the layout's default text
            // stays.
            if(!TextUtils.isEmpty(remark)){
                mRemark.setText(remark);
            }

            // When the order has no address, the name and phone views keep their layout text.
            if(order.getmAddress() != null){
                String userName = order.getmAddress().getmName();
                String userPhone = order.getmAddress().getmCellPhone();
                mUserName.setText(userName);
                mUserPhone.setText(userPhone);
            }

            if(order.getmShoppingcartItems() != null){
                // Only the first cart item's product and count are shown, even if the order holds
                // more items.
                PiPiProduct product = order.getmShoppingcartItems().get(0).getmProduct();
                String productName = product.getmTitle();
                String productDesc = product.getmDescription();
                int productCount = order.getmShoppingcartItems().get(0).getmCount();
                mProductName.setText(productName);
                mProductDesc.setText(productDesc);
                mProductCount.setText("数量：" + productCount);
            }

            // A state not listed here leaves both the state text and the bottom button unchanged,
            // with no click listener set.
            switch (order.getmState()){
                case STATE_UNPAID:
                    // 待支付
                    mOrderState.setText("待支付");
                    mBottomText.setText("去支付");
                    mBottomSubmitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailActivity.this, CheckStandActivity.class);
                            // The whole order object goes to the checkout screen, so that screen
                            // does not need to fetch it again.
                            intent.putExtra("order", order);
                            startActivity(intent);
                        }
                    });
                    break;

                case STATE_WATTING:
                    // 等待开班
                    mOrderState.setText("等待开班");
                    // The waiting and started states both reuse the service-contact chain that the
                    // title-bar service button also uses.
                    mBottomText.setText("联系客服");
                    mBottomSubmitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPiPiInfo();
                        }
                    });
                    break;

                case STATE_START:
                    // 已开班
                    mOrderState.setText("已开班");
                    mBottomText.setText("联系客服");
                    mBottomSubmitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPiPiInfo();
                        }
                    });
                    break;

                case STATE_END:
                    // 已结束
                    mOrderState.setText("已结束");
                    mBottomText.setText("再次订单");
                    mBottomSubmitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ended and cancelled states both close with result code 2. The
                            // caller decides what "order again" means.
                            setResult(2);
                            finish();
                        }
                    });
                    break;

                case STATE_CANCEL:
                    // 已取消
                    mOrderState.setText("已取消");
                    mBottomText.setText("再次订单");
                    mBottomSubmitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(2);
                            finish();
                        }
                    });
                    break;
            }

        }
    }
}
