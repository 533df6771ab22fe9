/*
 * Fetches an order list from PiPiOrderManager when the screen is created and shows it in a
 * ListView, or shows an empty-state image if there are no orders. A loading dialog stays up from
 * init until a request callback returns. OrdersAdapter binds each order's state, serial number,
 * creation time, total and first product, and gives each row buttons that depend on the order's
 * state. These buttons cancel the order after a confirm dialog, pay through CheckStandActivity,
 * open a chat through a user lookup, a topic request and ClassChatActivity, or return RESULT_CODE.
 * Tapping a row opens OrderDetailActivity for a result, and a RESULT_CODE reply from it is passed
 * upward before this screen closes.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import pipi.weightlimit.utils.NoDoubleClickListener;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class MyOrdersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marks the OrderDetailActivity launch so onActivityResult can tell its reply apart from any
     * other result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * This value is both returned by this screen, directly from the again button or forwarded from
     * OrderDetailActivity, and expected back from OrderDetailActivity.
     */
    public static final int RESULT_CODE = 2;

    private TextView mTitle;
    private ImageView mBackBtn, mNoOrdersImage;
    private ListView mListView;
    private OrdersAdapter mAdapter;
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Formats totals with exactly two decimals and at least one integer digit: 12.5 becomes
     * "12.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        init();
    }

    private void init() {
        // Shown before the request starts. Every branch of the getData callback dismisses it, so
        // it never stays up after a reply.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("\u6211\u7684\u8ba2\u5355");
        mTitle.setVisibility(View.VISIBLE);

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mNoOrdersImage = (ImageView) findViewById(R.id.activity_my_orders_no);
        mListView = (ListView) findViewById(R.id.activity_my_orders_listview);
        mAdapter = new OrdersAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Called last, after mAdapter is attached to the list, so the callback finds the adapter
        // ready.
        getData();
    }

    private void getData() {
        PiPiOrderManager.getInstance().requestOrderList(new PiPiOrderManager.PiPiOrderListCallback() {
            @Override
            public void callback(PiPiHttpTask task, ArrayList<PiPiOrder> orders, int pageIndex, PiPiResult result) {
                // On success with a non-empty list, the list replaces the adapter data and becomes
                // visible. A null or empty list shows the image instead. On failure only a toast
                // appears, and the views keep their current visibility.
                if (result.isSucceeded()) {
                    if (orders != null && orders.size() > 0) {
                        if (mAdapter != null) {
                            mListView.setVisibility(View.VISIBLE);
                            mNoOrdersImage.setVisibility(View.GONE);
                            // setData keeps this same list reference. getView and the cancel
                            // callback therefore work on these same order objects, and mutating
                            // one of them changes what is shown.
                            mAdapter.setData(orders);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mListView.setVisibility(View.GONE);
                        mNoOrdersImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtil.showToast(MyOrdersActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * Caches a row's subviews. It is stored as the row view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView orderNumber;
        TextView orderTime;
        TextView orderState;
        PiPiMultiMediaView productImage;
        TextView productName;
        TextView productDesc;
        TextView totalPrice;
        View unpayLayout;
        ImageView cancelOrder;
        ImageView gotoPay;
        ImageView callService;
        ImageView again;
    }

    private class OrdersAdapter extends BaseAdapter {
        /**
         * This field is shared by all getView calls. Each call reassigns it before use, so it only
         * describes the row currently being bound.
         */
        ViewHolder viewHolder;
        private ArrayList<PiPiOrder> orders;

        public void setData(ArrayList<PiPiOrder> datas) {
            this.orders = datas;
        }

        public int getCount() {
            return orders != null ? orders.size() : 0;
        }

        public Object getItem(int position) {
            // When no list has been set, this returns the position itself boxed as an Integer, not
            // an order.
            return orders != null ? orders.get(position) : position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row in four steps: it reuses or inflates the view, sets the state label and
         * buttons, fills the number, time, price and product, and then re-attaches every click
         * listener.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyOrdersActivity.this).inflate(R.layout.activity_my_orders_listview_item_layout, null);
                viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_order_number);
                viewHolder.orderTime = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_order_time);
                viewHolder.orderState = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_order_state);
                viewHolder.productImage = (PiPiMultiMediaView) convertView.findViewById(R.id.activity_my_orders_listview_item_product_image);
                viewHolder.productName = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_product_name);
                viewHolder.productDesc = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_product_desc);
                viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.activity_my_orders_listview_item_total_price);
                viewHolder.unpayLayout = convertView.findViewById(R.id.activity_my_orders_listview_item_unpay_layout);
                viewHolder.cancelOrder = (ImageView) convertView.findViewById(R.id.activity_my_orders_listview_item_cancel_order);
                viewHolder.gotoPay = (ImageView) convertView.findViewById(R.id.activity_my_orders_listview_item_go_to_pay);
                viewHolder.callService = (ImageView) convertView.findViewById(R.id.activity_my_orders_listview_item_service);
                viewHolder.again = (ImageView) convertView.findViewById(R.id.activity_my_orders_listview_item_again);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Safe to index because getCount returns 0 while orders is null, so the ListView asks
            // for no rows then.
            final PiPiOrder order = orders.get(position);

            // Unpaid orders show the unpay layout with the cancel and pay buttons. Waiting and
            // started orders share one label and show the service button. Ended and cancelled
            // orders show the again button. A state outside these five sets nothing, so a recycled
            // row keeps the previous order's label and buttons.
            if (order.getmState() == PiPiOrder.OrderState.STATE_UNPAID) {
                viewHolder.orderState.setText("\u5f85\u4ed8\u6b3e");
                viewHolder.orderState.setTextColor(0xffffa641);
                viewHolder.unpayLayout.setVisibility(View.VISIBLE);
                viewHolder.callService.setVisibility(View.GONE);
                viewHolder.again.setVisibility(View.GONE);
            } else if (order.getmState() == PiPiOrder.OrderState.STATE_WATTING) {
                viewHolder.orderState.setText("\u7b49\u5f85\u5f00\u73ed");
                viewHolder.orderState.setTextColor(0xffffa641);
                viewHolder.unpayLayout.setVisibility(View.GONE);
                viewHolder.callService.setVisibility(View.VISIBLE);
                viewHolder.again.setVisibility(View.GONE);
            } else if (order.getmState() == PiPiOrder.OrderState.STATE_START) {
                viewHolder.orderState.setText("\u7b49\u5f85\u5f00\u73ed");
                viewHolder.orderState.setTextColor(0xffffa641);
                viewHolder.unpayLayout.setVisibility(View.GONE);
                viewHolder.callService.setVisibility(View.VISIBLE);
                viewHolder.again.setVisibility(View.GONE);
            } else if (order.getmState() == PiPiOrder.OrderState.STATE_END) {
                viewHolder.orderState.setText("\u5df2\u7ed3\u675f");
                viewHolder.orderState.setTextColor(0xff000000);
                viewHolder.unpayLayout.setVisibility(View.GONE);
                viewHolder.callService.setVisibility(View.GONE);
                viewHolder.again.setVisibility(View.VISIBLE);
            } else if (order.getmState() == PiPiOrder.OrderState.STATE_CANCEL) {
                viewHolder.orderState.setText("\u5df2\u53d6\u6d88");
                viewHolder.orderState.setTextColor(0xff000000);
                viewHolder.unpayLayout.setVisibility(View.GONE);
                viewHolder.callService.setVisibility(View.GONE);
                viewHolder.again.setVisibility(View.VISIBLE);
            }

            // The order ID is used for cancelling and for opening the detail screen. The separate
            // serial number is only displayed.
            final String orderNumber = order.getID();
            long orderSN = order.getmOrderSN();
            final String time = PiPiUtil.getTime(order.getmCreateAt());
            // The stored sum is in hundredths, so 1999 becomes 19.99 and is formatted as "19.99"
            // after the fixed prefix.
            float tmpPrice = (float) order.getmMoneySum() / (float) 100.0;
            final String price = "\u603b\u91d1\u989d\uff1a\uffe5" + mDecimalFormat.format(tmpPrice);
            viewHolder.orderNumber.setText("\u8ba2\u5355\u53f7\uff1a" + orderSN);

            // An empty time clears the text view.
            if (!TextUtils.isEmpty(time)) {
                viewHolder.orderTime.setText(time);
            } else {
                viewHolder.orderTime.setText("");
            }

            // The price string always starts with a non-empty literal prefix, so this check always
            // passes.
            if (!TextUtils.isEmpty(price)) {
                viewHolder.totalPrice.setText(price);
            }

            // Clears the product fields first, so a recycled row never shows the previous order's
            // product when this order's fields are empty or the lookup below throws.
            viewHolder.productName.setText("");
            viewHolder.productDesc.setText("");
            viewHolder.productImage.setVisibility(View.INVISIBLE);
            if (order.getmShoppingcartItems() != null) {
                // Only the first cart item is used. A missing first item, an element of another
                // type, or a null product or thumbnail throws here, and the exception is
                // swallowed, leaving the cleared fields in place.
                try {
                    PiPiProduct product = ((PiPiShoppingcartItem) order.getmShoppingcartItems().get(0)).getmProduct();
                    String title = product.getmTitle();
                    String content = product.getmDescription();
                    String url = product.getmThumbnail().getmUrl();
                    if (!TextUtils.isEmpty(title)) {
                        viewHolder.productName.setText(title);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        viewHolder.productDesc.setText(content);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        viewHolder.productImage.setUrl(url);
                        viewHolder.productImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }


            // Listeners are set again on every bind so each one captures this row's order and
            // orderNumber rather than the values of the order the recycled view last showed.
            viewHolder.cancelOrder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(MyOrdersActivity.this).setTitle("\u662f\u5426\u53d6\u6d88\u8ba2\u5355\uff1f").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // On success the order is marked cancelled in place, and
                            // notifyDataSetChanged rebinds the row so it switches to the again
                            // button. On failure only a toast appears. The loading dialog is
                            // dismissed either way.
                            mLoadingDialog.show();
                            PiPiOrderManager.getInstance().requestOrderCancel(orderNumber, new PiPiOrderManager.CancelOrderCallback() {
                                @Override
                                public void callback(PiPiHttpTask task, PiPiResult result) {
                                    if (result.isSucceeded()) {
                                        order.setmState(PiPiOrder.OrderState.STATE_CANCEL);
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                    } else {
                                        AppUtil.showToast(MyOrdersActivity.this, result.getMessage().toString());
                                    }
                                    mLoadingDialog.dismiss();
                                }
                            });
                        }
                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            viewHolder.gotoPay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MyOrdersActivity.this, CheckStandActivity.class);
                    // Passes the whole order object as the extra, not just its ID.
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            });

            viewHolder.callService.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestPiPiInfo();
                }
            });

            viewHolder.again.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns RESULT_CODE to whichever screen started this one, then closes.
                    setResult(RESULT_CODE);
                    finish();
                }
            });

            // Opens the detail screen with the order ID and waits for its result, which
            // onActivityResult handles.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MyOrdersActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_id", orderNumber);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            return convertView;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exact request and result pair closes this screen. Any other reply is ignored
        // and the list stays open.
        if (REQUEST_CODE == requestCode && RESULT_CODE == resultCode) {
            setResult(RESULT_CODE);
            finish();
        }
    }

    private void requestPiPiInfo() {
        // On failure this callback dismisses the dialog. On success talkWithPiPi's callback
        // dismisses it, so the two requests must stay chained.
        mLoadingDialog.show();
        PiPiUserManager.getInstance().requestPiPi(new PiPiUserManager.PiPiUserInfoCallback() {
            public void callback(PiPiResult result, final PiPiUser user) {
                if (result.isSucceeded() && user != null) {
                    talkWithPiPi(user);
                } else {
                    mLoadingDialog.dismiss();
                    AppUtil.showToast(MyOrdersActivity.this, result.getMessage().toString());
                }
            }
        });
    }

    private void talkWithPiPi(final PiPiUser user) {
        // Asks for a chat topic with the returned user. A successful reply with an empty topic
        // opens nothing and just dismisses the dialog.
        PiPiChatWithUserManager.getInstance().requestUserTopic(user.getID(), new PiPiChatWithUserManager.PiPiChatWithUserCallback() {
            public void callback(PiPiResult result, String topic) {
                if (result.isSucceeded()) {
                    if (!TextUtils.isEmpty(topic)) {
                        // Subscribes to the returned topic before the chat screen opens.
                        PPEMQTTManager.getInstance().subscribe(topic);
                        Intent intent = new Intent(MyOrdersActivity.this, ClassChatActivity.class);
                        PiPiSession s = new PiPiSession();
                        s.setmUserID(user.getID());
                        // The session ID is "user" followed by the user ID, the same string sent
                        // as the session_id extra. The intent carries only this ID, not the
                        // session object.
                        s.setID("user" + user.getID());
                        s.setmTitle(user.getmNickName());
                        s.setmTopic(topic);
                        s.setmCreateTime((long) System.currentTimeMillis() / 1000);//秒
                        s.setmLastUpdateTime((long) System.currentTimeMillis() / 1000);
                        intent.putExtra("session_id", "user" + user.getID());
                        startActivity(intent);
                        PiPiSessionManager.getInstance().insertSession(s);
                    }
                } else {
                    AppUtil.showToast(MyOrdersActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }
}
