/*
 * Shows a shopping cart screen, filled from the JSON text that AppUtil.getJson returns for
 * data.json. Each element of its "data" array is parsed into a cart item; sortData groups the
 * items by their product's shop ID in two TreeMaps, and map2List then copies the groups into two
 * lists, so index i of mShops and of mProducts refer to the same shop. The title bar's back view
 * closes the screen, its right text switches between edit and done labels, and the submit area
 * opens SubmitOrderActivity.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiShop;
import pipi.weightlimit.model.data.PiPiShoppingcartItem;
import pipi.weightlimit.utils.AppUtil;

public class ShoopingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private TextView mRightText;
    private ExpandableListView mListView;
    private CheckBox mAllChckBox;
    private TextView mMoneyText;
    private View mSubmitLayout;
    /**
     * Flipped by the right title text; in the code here it only decides which label that text
     * shows next.
     */
    private boolean mIsEdit = false;
    /**
     * Shop ID to shop; the TreeMap keeps IDs sorted, and when items share an ID the shop object
     * from the last such item wins.
     */
    private TreeMap<String, PiPiShop> mShopTable = new TreeMap<>();
    /**
     * Shop ID to that shop's items, filled with exactly the keys of mShopTable.
     */
    private TreeMap<String, ArrayList<PiPiShoppingcartItem>> mProductsTable = new TreeMap<>();
    private ArrayList<PiPiShop> mShops = new ArrayList<>();
    /**
     * Parallel to mShops: mProducts.get(i) holds the items of mShops.get(i).
     */
    private ArrayList<ArrayList<PiPiShoppingcartItem>> mProducts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        init();
    }

    private void init() {
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("购物车");
        mRightText = (TextView) findViewById(R.id.home_title_right_text);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText("编辑");
        mListView = (ExpandableListView) findViewById(R.id.activity_shopping_listview);
        mAllChckBox = (CheckBox) findViewById(R.id.activity_shopping_all_checkbox);
        mMoneyText = (TextView) findViewById(R.id.activity_shopping_money);
        mSubmitLayout = findViewById(R.id.activity_shopping_sunbmit);

        mBackBtn.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        mSubmitLayout.setOnClickListener(this);
        mAllChckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        // Loads the data synchronously on the UI thread, inside onCreate, after all views are
        // found.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
            case R.id.home_title_right_text:
                if (mIsEdit) {
                    mRightText.setText("编辑");
                    mIsEdit = false;
                } else {
                    mRightText.setText("完成");
                    mIsEdit = true;
                }
                break;
            case R.id.activity_shopping_sunbmit:
                startActivity(new Intent(this, SubmitOrderActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Malformed JSON is caught as JSONException and printed, leaving the tables and lists empty; a
     * missing "data" array gives an empty temp list, so the grouping runs over nothing.
     */
    private void getData() {
        ArrayList<PiPiShoppingcartItem> temp = new ArrayList<>();
        String str = AppUtil.getJson(this, "data.json");
        try {
            JSONObject obj = new JSONObject(str);
            if (obj != null) {
                JSONArray data = obj.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        // Elements are parsed in array order, which sets the order of items within
                        // each shop group.
                        temp.add(PiPiShoppingcartItem.parse(data.optJSONObject(i)));
                    }
                }
                // Order matters: sortData must fill both tables before map2List copies them.
                sortData(temp);
                map2List();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Groups the cart items by the ID of the shop their product belongs to
    private void sortData(ArrayList<PiPiShoppingcartItem> shoppingcartItems) {
        // First pass keeps one shop per distinct ID, e.g. items from shops b, a, b give the keys a
        // and b.
        for (PiPiShoppingcartItem shoppingcartItem : shoppingcartItems) {
            PiPiShop shop = shoppingcartItem.getmProduct().getmShop();
            mShopTable.put(shop.getID(), shop);
        }
        // Second pass scans every item once per shop, so each group keeps the array order: items
        // x(b), y(a), z(b) give a:[y] and b:[x, z].
        for (String key : mShopTable.keySet()) {
            ArrayList<PiPiShoppingcartItem> item = new ArrayList<PiPiShoppingcartItem>();
            for (PiPiShoppingcartItem shoppingcartItem : shoppingcartItems) {
                PiPiShop shop = shoppingcartItem.getmProduct().getmShop();
                System.out.println("ShoppingCarActivity shop = " + shop.toString());
                if (key.equals(shop.getID())) {
                    item.add(shoppingcartItem);
                }
            }
            mProductsTable.put(key, item);
        }
        System.out.println("ShoppingCarActivity mShopTable = " + mShopTable.toString());
        System.out.println("ShoppingCarActivity mProductsTable = " + mProductsTable.toString());
    }

    /**
     * Appends without clearing, so the lists only grow; both loops walk the same sorted key set,
     * which keeps the two lists index-aligned.
     */
    private void map2List() {
        for (String key : mShopTable.keySet()) {
            mShops.add(mShopTable.get(key));
        }
        for (String key : mProductsTable.keySet()) {
            mProducts.add(mProductsTable.get(key));
        }
    }
}
